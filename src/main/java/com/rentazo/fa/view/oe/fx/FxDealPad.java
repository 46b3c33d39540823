/*
 * Builds an FX order-entry pad with these parts: an optional allocation-account list, BUY/SELL
 * buttons, a numeric keypad, an optional currency grid with a Ccy/Contra toggle, optional tenor
 * buttons and optional action buttons. Each click becomes an FxDealPadEvent that carries a group
 * id and the button's action command, and it goes to the one ActionListener given to the
 * constructor. The constructor adds a FormLayout row for each part it includes, stacks the parts
 * in column 2 and puts currencies in a tall column 4. Being registered with the frame, the pad
 * refills and resizes the account list when the frame reports ACCT_COMPLETE.
 */
package com.rentazo.fa.view.oe.fx;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.msg.FxTrading.Ccy;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FxDealPad extends JPanel implements FxAllocationMsgHandler.Listener
{
  /**
   * The THOU key goes through the append branch of processKeypadInput, so it multiplies the typed
   * value by a thousand: "25" becomes "25000".
   */
  private static final String THOU = "000";
  public static final String ZERO = "0";
  public static final String BACK = "Back";
  public static final String DECIMAL_POINT = ".";
  /**
   * Whichever of these two radio buttons is selected decides whether the next currency click is
   * reported as CCY_ID or CONTRA_ID. CcyListener flips the selection after every click.
   */
  JRadioButton btnCcy = new JRadioButton("Ccy", true);
  JRadioButton btnContra = new JRadioButton("Contra");
  JList acctList;
  JPanel acctPanel;
  /**
   * The renderer stores the height of the last cell it rendered here. While it is still 0,
   * dataReceived assumes rows are 15 pixels high.
   */
  int acctListItemHeight = 0;

  ActionListener listener;

  FxTradingFrame frame;

  public FxDealPad(final FxTradingFrame frame, final String[] actions, final ActionListener acctListener,
                   final boolean showCcys, final boolean showTenors)
  {
    this(frame, actions, acctListener, true, showCcys, showTenors);
  }

  public FxDealPad(final FxTradingFrame frame, final String[] actions, final ActionListener listener,
                   final boolean showAccounts,
                   final boolean showCcys, final boolean showTenors)
  {
    super();
    this.frame = frame;
    this.listener = listener;
    // Registration happens before acctList exists. dataReceived checks acctList for null, so an
    // early callback, or any callback when accounts are hidden, is ignored.
    frame.addMsgListener(this);
    // This font is two points smaller than the panel's own font and is used only for the currency
    // and tenor buttons.
    final Font smallFont = new Font("Arial", Font.PLAIN, getFont().getSize() - 2);

    int ccyButtonWidth = 75;
    int row = 0;
    int col = 0;
    CellConstraints cc = new CellConstraints();
    // Both specs start with a 2px margin. Each included left-column part appends a content row and
    // a 2px gap, so the parts fall on rows 2, 4, 6 and so on.
    String rowSpec = "2px";
    String colSpec = "2px, default:grow, 2px";
    // Part 1:  Account ids (if shown)
    if (showAccounts)
    {
      rowSpec += ", default, 2px";

      AccountListener acctListener = new AccountListener();
      acctList = new JList(frame.getAllocationAccounts());
      JScrollPane acctScrollPane = new JScrollPane(acctList);

      acctPanel = new JPanel(new BorderLayout());
      acctPanel.add(acctScrollPane, BorderLayout.CENTER);
      acctList.addListSelectionListener(acctListener);
      acctList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      AccountListCellRenderer cellRenderer = new AccountListCellRenderer();
      acctList.setCellRenderer(cellRenderer);
      acctList.setBackground(getBackground());
      acctPanel.setBorder(BorderFactory.createTitledBorder("Allocation Accounts"));
    }

    // Part 2:  Sides
    rowSpec += ", default, 2px";
    // One thrower per button group stamps every event with the group's id, so the listener can
    // tell a side click from a keypad or tenor click.
    FXDealPadEventThrower sideListener = new FXDealPadEventThrower(FxDealPadEvent.SIDE_ID);
    JPanel sidePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    sidePanel.add(new JLabel(" "));
    JButton btnBuy = new JButton("BUY");
    JButton btnSell = new JButton("SELL");
    btnBuy.setName("button.buy");
    btnSell.setName("button.sell");
    btnBuy.addActionListener(sideListener);
    btnSell.addActionListener(sideListener);
    btnBuy.setForeground(FxTradingView.getSideColor("BUY"));
    btnSell.setForeground(FxTradingView.getSideColor("SELL"));
    sidePanel.add(btnBuy);
    sidePanel.add(btnSell);
    sidePanel.add(new JLabel(" "));
    sidePanel.setBorder(BorderFactory.createTitledBorder("Sides"));

    // Part 3:  KeyPads
    rowSpec += ", default, 2px";
    FXDealPadEventThrower amtListener = new FXDealPadEventThrower(FxDealPadEvent.KEYPAD_ID);
    JPanel amtPanel = new JPanel(new FormLayout("2dlu, pref:grow, 2dlu, pref:grow, 2dlu, pref:grow, 2dlu:",
                                                "2dlu, pref:grow, 2dlu, pref:grow, 2dlu, pref:grow, 2dlu, pref:grow, 2dlu, pref:grow, 2dlu"));
    // Keys fill columns 2, 4 and 6, then wrap to the next content row. The 13 keys take rows 2, 4,
    // 6 and 8 three at a time, and Back sits alone on row 10, which uses all five pref:grow rows
    // of amtPanel.
    String[] amounts = {"7", "8", "9", "4", "5", "6", "1", "2", "3", ZERO, DECIMAL_POINT, THOU, BACK};
    row = 2;
    col = 2;
    for (String s : amounts)
    {
      class KeyPadButton extends JButton
      {
        public KeyPadButton(String s)
        {
          super(s);
          setName("button.keypad." + s);

        }

        /**
         * Every key gets at least the width of "Back" plus 20 pixels, and never less than 44 by
         * 16. This gives all keys the same size whatever their label.
         */
        public Dimension getPreferredSize()
        {
          int prefWidth = 44;
          int prefHeight = 16;
          if (getFont() != null)
          {
            prefWidth = Math.max(prefWidth, getFontMetrics(getFont()).stringWidth("Back") + 20);
            prefHeight = Math.max(prefHeight, getFontMetrics(getFont()).getHeight() + 4);
          }
          return new Dimension(prefWidth, prefHeight);
        }
      }
      KeyPadButton b = new KeyPadButton(s);
      b.addActionListener(amtListener);
      amtPanel.add(b, cc.xy(col, row));
      col += 2;
      if (col > 6)
      {
        col = 2;
        row += 2;
      }
    }
    amtPanel.setBorder(BorderFactory.createTitledBorder("Amount"));


    // Part 4:  Currencies
    JPanel ccyPanel = new JPanel(new BorderLayout());
    if (showCcys)
    {
      rowSpec += ", default:grow, 2px";
      colSpec += ", default, 2px";
      CcyListener ccyListener = new CcyListener();
      JPanel ccyGridPanel = new JPanel(new GridLayout(0, 2));
      // USD and EUR are taken out of the alphabetical list and put back at positions 0 and 1, so
      // the two-column grid opens with them.
      List<Ccy> list = Ccy.getAlphaCcyList();
      Ccy usd = null;
      Ccy eur = null;
      for (Ccy c : list)
      {
        if (c.getCode().equals("USD"))
        {
          usd = c;
        }
        else if (c.getCode().equals("EUR"))
        {
          eur = c;
        }
      }
      list.remove(usd);
      list.remove(eur);
      list.add(0, usd);
      list.add(1, eur);

      for (Ccy c : list)
      {
        // Currencies with an empty code get no button.
        if (c.getCode().length() == 0)
        {
          continue;
        }
        JButton b = new JButton(c.getCode());
        b.setFont(smallFont);
        b.setToolTipText(c.getName());
        b.setIconTextGap(2);
        // The left and right margins are cut to 2 pixels so the code and flag icon fit in the
        // fixed 75-pixel button.
        Insets insets = b.getMargin();
        insets.left = 2;
        insets.right = 2;
        b.setMargin(insets);
        b.addActionListener(ccyListener);
        b.setPreferredSize(new Dimension(ccyButtonWidth, 18));
        b.setMaximumSize(new Dimension(ccyButtonWidth, 18));

        if (c.getFlagImage() != null)
        {
          ImageIcon imgIcon = new ImageIcon(c.getFlagImage());
          b.setIcon(imgIcon);
        }
        ccyGridPanel.add(b);
      }
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      ButtonGroup bg = new ButtonGroup();
      bg.add(btnCcy);
      bg.add(btnContra);
      buttonPanel.add(btnCcy);
      buttonPanel.add(btnContra);
      ccyPanel.add(buttonPanel, BorderLayout.NORTH);

      JScrollPane scrollPane = new JScrollPane(ccyGridPanel);
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      ccyPanel.add(scrollPane, BorderLayout.CENTER);
      ccyPanel.setBorder(BorderFactory.createTitledBorder("Currencies"));
    }

    // Part 5: Tenor buttons
    JPanel tenorsPanel = new JPanel(new GridLayout(0, 3));
    if (showTenors)
    {
      rowSpec += ", default, 2px";
      FXDealPadEventThrower tenorListener = new FXDealPadEventThrower(FxDealPadEvent.TENOR_ID);
      for (Tenor t : Tenor.getTenors())
      {
        JButton b = new JButton(t.getCode());
        b.addActionListener(tenorListener);
        b.setFont(smallFont);
        tenorsPanel.add(b);
      }
      tenorsPanel.setBorder(BorderFactory.createTitledBorder("Tenors"));
    }

    // Part 6: Action buttons
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    if (actions != null)
    {
      rowSpec += ", default, 2px";
      FXDealPadEventThrower btnListener = new FXDealPadEventThrower(FxDealPadEvent.ACTION_ID);
      for (String action : actions)
      {
        JButton btn = new JButton(action);
        btn.setName("button." + action);
        btn.addActionListener(btnListener);
        buttonPanel.add(btn);
      }
    }
    // The layout is set only after every optional part has added its rows and columns, so the
    // specs match the parts placed below.
    setLayout(new FormLayout(colSpec, rowSpec));
    row = 0;
    if (showAccounts)
    {
      add(acctPanel, cc.xy(2, row += 2));
    }
    add(sidePanel, cc.xy(2, row += 2));
    add(amtPanel, cc.xy(2, row += 2));
    if (showCcys)
    {
      // The currency panel starts at row 2 and spans two rows for each left-column part after the
      // first. For example, with no accounts but with tenors and actions, height is 4 + 2 + 2 = 8,
      // which covers rows 2 to 9.
      int height = 4;
      height += (showAccounts ? 2 : 0);
      height += (showTenors ? 2 : 0);
      height += (actions != null ? 2 : 0);
      add(ccyPanel, cc.xywh(4, 2, 1, height));
    }
    if (showTenors)
    {
      add(tenorsPanel, cc.xy(2, row += 2));
    }
    if (actions != null)
    {
      add(buttonPanel, cc.xy(2, row += 2, CellConstraints.RIGHT, CellConstraints.TOP));
    }

  }

  /*
  *  Listener implementations
  */
  class FXDealPadEventThrower implements ActionListener
  {
    int id;

    public FXDealPadEventThrower(int id)
    {
      this.id = id;
    }

    public void actionPerformed(ActionEvent evt)
    {
      // Every button here is created with a label and no explicit action command, and JButton then
      // uses the label as the command. So keypad events carry strings such as "7", "000" or
      // "Back".
      FxDealPadEvent e = new FxDealPadEvent(FxDealPad.this, id, evt.getActionCommand());
      if (listener != null)
      {
        listener.actionPerformed(e);
      }
    }
  }

  class CcyListener implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      // Clicks alternate between currency and contra. With Ccy selected, USD is sent as CCY_ID and
      // Contra becomes selected. A following EUR is sent as CONTRA_ID and Ccy is selected again.
      int id = FxDealPadEvent.CONTRA_ID;
      if (btnCcy.isSelected())
      {
        btnContra.setSelected(true);
        id = FxDealPadEvent.CCY_ID;
      }
      else
      {
        btnCcy.setSelected(true);
      }
      FxDealPadEvent e = new FxDealPadEvent(FxDealPad.this, id, evt.getActionCommand());
      if (listener != null)
      {
        listener.actionPerformed(e);
      }
    }
  }

  class AccountListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent evt)
    {
      // Events fired while the selection is still adjusting are skipped, so each finished
      // selection sends exactly one ACCT_ID event.
      if (!evt.getValueIsAdjusting())
      {
        JList list = (JList) evt.getSource();
        Object listSelection = list.getSelectedValue();
        if (listSelection != null)
        {
          FxDealPadEvent e = new FxDealPadEvent(FxDealPad.this, FxDealPadEvent.ACCT_ID, listSelection.toString());
          if (listener != null)
          {
            listener.actionPerformed(e);
          }
          // After 125 ms a one-shot Swing timer clears the selection, so the list behaves like a
          // set of buttons and the same account can be picked again. The clear fires valueChanged
          // with no selected value, and the null check above drops that event.
          Timer t = new Timer(125, new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              acctList.clearSelection();
            }
          });
          t.setRepeats(false);
          t.start();
        }
      }
    }
  }

  /**
   * A null result means the key is rejected: a second decimal point, or "0" typed into an empty
   * value. Back removes the last character and gives "" once one or no characters remain. Every
   * other key is appended, so "1.5" plus "." gives null and "12" plus Back gives "1".
   */
  public String processKeypadInput(String input, String currentValue)
  {
    String newValue = null;
    if (input.equals(DECIMAL_POINT) && currentValue.indexOf(DECIMAL_POINT) > -1)
    {
      return newValue;
    }
    else if (input.equals(ZERO) && currentValue.length() == 0)
    {
      return newValue;
    }
    else if (input.equals(BACK))
    {
      if (currentValue.length() <= 1)
      {
        newValue = "";
      }
      else
      {
        newValue = currentValue.substring(0, currentValue.length() - 1);
      }
    }
    else
    {
      newValue = currentValue + input;
    }
    return newValue;
  }


  /*
   * This method manages message data pushed from the frame
   */
  public void dataReceived(FxAllocationMsgHandler.EventType eventType, OEMessage msg)
  {
    if (acctList != null)
    {
      if (eventType == FxAllocationMsgHandler.EventType.ACCT_COMPLETE)
      {
        // A fresh model replaces the old one, so accounts from the previous load do not stay in
        // the list.
        acctList.setModel(new DefaultListModel());
        int count = 0;
        for (String s : frame.getAllocationAccounts())
        {
          ((DefaultListModel) acctList.getModel()).addElement(s);
          count++;
        }
        // The row count used for sizing is kept between 1 and 5, so the panel shows from one to
        // five accounts. Longer lists scroll.
        if (count == 0)
        {
          count = 1;
        }
        if (count > 5)
        {
          count = 5;
        }
        Dimension d = acctPanel.getPreferredSize();
        int rowHeight = (acctListItemHeight == 0 ? 15 : acctListItemHeight);
        // The height is two extra row heights plus 5 pixels on top of the visible rows. With 3
        // accounts and the default 15, this gives (3 + 2) * 15 + 5 = 80.
        d.height = (count + 2) * rowHeight + 5;
        acctPanel.setPreferredSize(d);
        acctPanel.setMinimumSize(d);
        // revalidate makes the FormLayout pick up the new preferred and minimum sizes.
        revalidate();
      }
    }
  }

  /*
   * Inner classes
   */
  public class AccountListCellRenderer extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean hasFocus)
    {
      // Each cell gets a one-pixel bottom line in a darker shade of its background, and unselected
      // cells are brightened. Both together make the rows look striped and separated.
      Component c = super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
      ((JComponent) c).setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, c.getBackground().darker()));
      if (!isSelected)
      {
        ((JComponent) c).setBackground(((JComponent) c).getBackground().brighter());
      }
      // The component's current height is recorded for dataReceived to use when sizing the account
      // panel.
      acctListItemHeight = c.getSize().height;
      return c;
    }

    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;
      Stroke origStroke = g2.getStroke();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);
      Paint origPaint = g2.getPaint();
      Composite origAlpha = g2.getComposite();

      int w = getSize().width;
      int h = getSize().height;
      int left = 5;
      // A cyclic vertical gradient from light to dark is laid over the cell at 10% opacity. After
      // that the saved paint, stroke and composite are restored, so later painting is not tinted.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .1f));
      Color dark = getBackground().darker();
      Color light = getBackground().brighter();
      GradientPaint gradient = new GradientPaint(left, 1, light, left, h, dark, true);
      g2.setPaint(gradient);
      g2.fillRect(0, 0, w, h);
      // put back the original properties
      g2.setPaint(origPaint);
      g2.setStroke(origStroke);
      g2.setComposite(origAlpha);
    }
  }
}
