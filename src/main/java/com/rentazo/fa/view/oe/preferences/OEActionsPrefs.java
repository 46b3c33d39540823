/*
 * Builds a preferences page for order-entry action buttons, with one ActionsOptionsPane per ticket
 * type (stock, options, futures), each filled from its own OrderEntryActions. A row of buttons at
 * the top picks which pane is shown in the centre. One shared listener restyles the buttons and
 * swaps the centre pane. The constructor runs init and then clicks the button for the requested
 * ticket type, so the first view is set by the same listener path. The getters copy each pane's
 * current choices back into the matching OrderEntryActions and return it.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ActionsOptionsPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class OEActionsPrefs
    extends View
{
    /**
     * Background of the highlighted ticket-type button; the listener never replaces it with a
     * theme colour.
     */
    private static final Color SELECTED_COLOR = new Color(138, 172, 254);

    /**
     * Background of the other buttons when no look-and-feel theme is active.
     */
    private static final Color NOT_SELECTED_COLOR = new Color(220, 220, 220);

    private final String ACTIONS_STR = "Actions";

    private final String STOCKS_STR = "Stock";

    private final String OPTIONS_STR = "Options";

    private final String FUTURES_STR = "Futures";

    /**
     * One constraints object, reused for every cc.xy call in the button panel.
     */
    private final CellConstraints cc = new CellConstraints();

    /**
     * These are the instances given to the constructor; the getters write the pane state into them
     * and return the same objects.
     */
    OrderEntryActions stocksOrderEntryActions;

    OrderEntryActions optionsOrderEntryActions;

    OrderEntryActions futuresOrderEntryActions;

    /**
     * Controls whether the options button is placed in the button row and whether the constructor
     * may select it.
     */
    boolean isShowOptionsPreferences;

    /**
     * The two labels only supply fonts: the normal font for unselected buttons and, once made
     * bold, the font for the selected one.
     */
    private NLabel fontNormalLabel = new NLabel();

    private NLabel fontBoldLabel = new NLabel();

    private NColoredButton stocksButton;

    private NColoredButton optionsButton;
    
    private NColoredButton futuresButton;

    private ActionsOptionsPane stocksActionsPane;

    private ActionsOptionsPane optionsActionsPane;

    private ActionsOptionsPane futuresActionsPane;

    /**
     * A single listener shared by all three buttons; it tells them apart by event source.
     */
    private ButtonActionListener buttonActionListener = new ButtonActionListener();

    public OEActionsPrefs(OrderEntryActions stocksOrderEntryActions,
                          OrderEntryActions optionsOrderEntryActions,
                          OrderEntryActions futuresOrderEntryActions,
                          boolean isShowOptionsPreferences,
                          String selectedTicketType)
    {
        this.stocksOrderEntryActions = stocksOrderEntryActions;
        this.optionsOrderEntryActions = optionsOrderEntryActions;
        this.futuresOrderEntryActions = futuresOrderEntryActions;
        this.isShowOptionsPreferences = isShowOptionsPreferences;
        init();
        // A null type becomes empty, which matches neither comparison below and so falls through
        // to stocks.
        if (selectedTicketType == null)
        {
            selectedTicketType = "";
        }
        // Matching ignores case. Options is chosen only when its button is shown, so "OPTIONS"
        // with the flag off falls through to stocks. doClick fires the listener, which highlights
        // the button and puts its pane in the centre.
        if ("options".equalsIgnoreCase(selectedTicketType) && isShowOptionsPreferences)
        {
            optionsButton.doClick();
        }
        else if ("futures".equalsIgnoreCase(selectedTicketType) && futuresButton != null)
        {
            futuresButton.doClick();
        }
        else if (stocksButton != null)
        {
            stocksButton.doClick();
        }
    }

    /**
     * Reads the show flags, swappable choices and fonts from the futures pane and writes them into
     * the stored object, changing it in place. Callers holding the same reference see the new
     * values, and repeated calls simply write the same values again.
     */
    public OrderEntryActions getFuturesOrderEntryActions()
    {
        futuresOrderEntryActions.setShowActionLeft(futuresActionsPane.showLeft());
        futuresOrderEntryActions.setShowActionRight(futuresActionsPane.showRight());
        futuresOrderEntryActions.setShowActionTop(futuresActionsPane.showTop());
        futuresOrderEntryActions.setShowActionBottom(futuresActionsPane.showBottom());
        futuresOrderEntryActions.setSwappableActionLeft(futuresActionsPane.getSwappableLeft());
        futuresOrderEntryActions.setSwappableActionRight(futuresActionsPane.getSwappableRight());
        futuresOrderEntryActions.setSwappableActionTop(futuresActionsPane.getSwappableTop());
        futuresOrderEntryActions.setSwappableActionBottom(futuresActionsPane.getSwappableBottom());
        futuresOrderEntryActions.setActionButtonFont(futuresActionsPane.getActionFont());
        futuresOrderEntryActions.setActionButtonListFont(futuresActionsPane.getActionListFont());
        return futuresOrderEntryActions;
    }

    /**
     * Same copy-back as the futures getter, taken from the options pane.
     */
    public OrderEntryActions getOptionsOrderEntryActions()
    {
        optionsOrderEntryActions.setShowActionLeft(optionsActionsPane.showLeft());
        optionsOrderEntryActions.setShowActionRight(optionsActionsPane.showRight());
        optionsOrderEntryActions.setShowActionTop(optionsActionsPane.showTop());
        optionsOrderEntryActions.setShowActionBottom(optionsActionsPane.showBottom());
        optionsOrderEntryActions.setSwappableActionLeft(optionsActionsPane.getSwappableLeft());
        optionsOrderEntryActions.setSwappableActionRight(optionsActionsPane.getSwappableRight());
        optionsOrderEntryActions.setSwappableActionTop(optionsActionsPane.getSwappableTop());
        optionsOrderEntryActions.setSwappableActionBottom(optionsActionsPane.getSwappableBottom());
        optionsOrderEntryActions.setActionButtonFont(optionsActionsPane.getActionFont());
        optionsOrderEntryActions.setActionButtonListFont(optionsActionsPane.getActionListFont());
        return optionsOrderEntryActions;
    }

    /**
     * Same copy-back as the futures getter, taken from the stocks pane.
     */
    public OrderEntryActions getStocksOrderEntryActions()
    {
        stocksOrderEntryActions.setShowActionLeft(stocksActionsPane.showLeft());
        stocksOrderEntryActions.setShowActionRight(stocksActionsPane.showRight());
        stocksOrderEntryActions.setShowActionTop(stocksActionsPane.showTop());
        stocksOrderEntryActions.setShowActionBottom(stocksActionsPane.showBottom());
        stocksOrderEntryActions.setSwappableActionLeft(stocksActionsPane.getSwappableLeft());
        stocksOrderEntryActions.setSwappableActionRight(stocksActionsPane.getSwappableRight());
        stocksOrderEntryActions.setSwappableActionTop(stocksActionsPane.getSwappableTop());
        stocksOrderEntryActions.setSwappableActionBottom(stocksActionsPane.getSwappableBottom());
        stocksOrderEntryActions.setActionButtonFont(stocksActionsPane.getActionFont());
        stocksOrderEntryActions.setActionButtonListFont(stocksActionsPane.getActionListFont());
        return stocksOrderEntryActions;
    }

    /**
     * Order matters: initGUI creates the buttons and panes, so adding listeners or setting names
     * before it would dereference null fields.
     */
    private void init()
    {
        setName(ACTIONS_STR);
        initGUI();
        initListeners();
        setComponentNames();
    }

    private JPanel initButtonPanel()
    {
        // Made bold first, so the getFont calls below return the bold font.
        fontBoldLabel.setFontBold();

        stocksButton = new NColoredButton(STOCKS_STR);
        optionsButton = new NColoredButton(OPTIONS_STR);
        futuresButton = new NColoredButton(FUTURES_STR);
        stocksButton.setFont(fontBoldLabel.getFont());
        // Stocks starts highlighted to match the stocks pane that initGUI places in the centre.
        stocksButton.setBackground(SELECTED_COLOR);
        optionsButton.setFont(fontNormalLabel.getFont());
        optionsButton.setBackground(NOT_SELECTED_COLOR);
        futuresButton.setFont(fontNormalLabel.getFont());
        futuresButton.setBackground(NOT_SELECTED_COLOR);

        // Not focusable, so clicking a ticket-type button does not take keyboard focus from the
        // pane.
        stocksButton.setFocusable(false);
        optionsButton.setFocusable(false);
        futuresButton.setFocusable(false);

        JPanel panel = new JPanel();
        
        if (isShowOptionsPreferences)
        {
            // Seven columns: the growing 5px columns at 1 and 7 centre the row, and columns 2, 4
            // and 6 hold the buttons. Each button column is at least 100px or its preferred width,
            // whichever is larger, with 5dlu gaps between columns.
            FormLayout layout = new FormLayout("5px:grow, fill:[100px, default], 5dlu, fill:[100px, default], 5dlu, fill:[100px, default], 5px:grow", "default");
            panel.setLayout(layout);
            // The column group gives the three buttons one common width, that of the widest.
            layout.setColumnGroups(new int[][] {{2, 4, 6}});
            panel.add(stocksButton, cc.xy(2, 1));
            panel.add(optionsButton, cc.xy(4, 1));
            panel.add(futuresButton, cc.xy(6, 1));
        }
        else
        {
            // Without options there are five columns and only stocks and futures are placed. The
            // options button is still created, listened to and named.
            FormLayout layout = new FormLayout("5px:grow, fill:[100px, default], 5dlu, fill:[100px, default], 5px:grow", "default");
            panel.setLayout(layout);
            layout.setColumnGroups(new int[][] {{2, 4}});
            panel.add(stocksButton, cc.xy(2, 1));
            panel.add(futuresButton, cc.xy(4, 1));
        }
        
        return panel;
    }

    private void initGUI()
    {
        // All three panes are built up front from the stored settings, with every swappable type
        // allowed. Switching only changes which pane is displayed, so edits on a hidden pane
        // persist until a getter reads them.
        stocksActionsPane = new ActionsOptionsPane(stocksOrderEntryActions.isShowActionLeft(),
                                                   stocksOrderEntryActions.isShowActionRight(),
                                                   stocksOrderEntryActions.isShowActionTop(),
                                                   stocksOrderEntryActions.isShowActionBottom(),
                                                   stocksOrderEntryActions.getActionButtonFont(),
                                                   stocksOrderEntryActions.getActionButtonListFont(),
                                                   ActionButtonListPanel.SWAPPABLE_TYPES_ALL,
                                                   stocksOrderEntryActions.getSwappableActionLeft(),
                                                   stocksOrderEntryActions.getSwappableActionRight(),
                                                   stocksOrderEntryActions.getSwappableActionTop(),
                                                   stocksOrderEntryActions.getSwappableActionBottom());
        optionsActionsPane = new ActionsOptionsPane(optionsOrderEntryActions.isShowActionLeft(),
                                                    optionsOrderEntryActions.isShowActionRight(),
                                                    optionsOrderEntryActions.isShowActionTop(),
                                                    optionsOrderEntryActions.isShowActionBottom(),
                                                    optionsOrderEntryActions.getActionButtonFont(),
                                                    optionsOrderEntryActions.getActionButtonListFont(),
                                                    ActionButtonListPanel.SWAPPABLE_TYPES_ALL,
                                                    optionsOrderEntryActions.getSwappableActionLeft(),
                                                    optionsOrderEntryActions.getSwappableActionRight(),
                                                    optionsOrderEntryActions.getSwappableActionTop(),
                                                    optionsOrderEntryActions.getSwappableActionBottom());
        futuresActionsPane = new ActionsOptionsPane(futuresOrderEntryActions.isShowActionLeft(),
                                                    futuresOrderEntryActions.isShowActionRight(),
                                                    futuresOrderEntryActions.isShowActionTop(),
                                                    futuresOrderEntryActions.isShowActionBottom(),
                                                    futuresOrderEntryActions.getActionButtonFont(),
                                                    futuresOrderEntryActions.getActionButtonListFont(),
                                                    ActionButtonListPanel.SWAPPABLE_TYPES_ALL,
                                                    futuresOrderEntryActions.getSwappableActionLeft(),
                                                    futuresOrderEntryActions.getSwappableActionRight(),
                                                    futuresOrderEntryActions.getSwappableActionTop(),
                                                    futuresOrderEntryActions.getSwappableActionBottom());

        // The 5px vertical gap separates the button row from the pane below it.
        setLayout(new BorderLayout(0, 5));
        // Add order fixes the children: the button panel is child 0 and the pane is child 1, which
        // the listener's remove(1) depends on.
        add(initButtonPanel(), BorderLayout.NORTH);
        add(stocksActionsPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    private void initListeners()
    {
        // All three share one listener; the options button gets it even when it is not displayed.
        stocksButton.addActionListener(buttonActionListener);
        optionsButton.addActionListener(buttonActionListener);
        futuresButton.addActionListener(buttonActionListener);
    }

    private void setComponentNames()
    {
        // Fixed names let each button and pane be found through getName.
        stocksButton.setName("button.stocks");
        optionsButton.setName("button.options");
        futuresButton.setName("button.futures");
        stocksActionsPane.setName("actions.pane.stocks");
        optionsActionsPane.setName("actions.pane.options");
        futuresActionsPane.setName("actions.pane.futures");
    }

    protected class ButtonActionListener
        implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Defaults: unselected buttons are grey on black, and the selected one is blue on
            // black.
            Color bg1 = NOT_SELECTED_COLOR;
            Color fg1 = Color.BLACK;
            Color bg2 = SELECTED_COLOR;
            Color fg2 = Color.BLACK;

            // A current theme overrides only the unselected colours; the selected button keeps
            // SELECTED_COLOR and black text.
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null)
            {
                bg1 = theme.getButtonBgColor();
                fg1 = theme.getButtonFgColor();
            }

            // Every button is reset to the unselected style before the source is highlighted. If
            // the source is none of the three, all stay unselected and the centre pane is left
            // unchanged.
            stocksButton.setBackground(bg1);
            optionsButton.setBackground(bg1);
            futuresButton.setBackground(bg1);
            stocksButton.setForeground(fg1);
            optionsButton.setForeground(fg1);
            futuresButton.setForeground(fg1);
            stocksButton.setFont(fontNormalLabel.getFont());
            optionsButton.setFont(fontNormalLabel.getFont());
            futuresButton.setFont(fontNormalLabel.getFont());
            Object source = e.getSource();
            // Index 1 is the actions pane in the center; index 0 is the button panel
            if (source == stocksButton)
            {
                stocksButton.setBackground(bg2);
                stocksButton.setForeground(fg2);
                stocksButton.setFont(fontBoldLabel.getFont());

                // Removes whatever pane is at index 1 before adding the chosen one, so clicking
                // the current button removes and re-adds the same pane.
                remove(1);
                add(stocksActionsPane, BorderLayout.CENTER);
            }
            else if (source == optionsButton)
            {
                optionsButton.setBackground(bg2);
                optionsButton.setForeground(fg2);
                optionsButton.setFont(fontBoldLabel.getFont());

                remove(1);
                add(optionsActionsPane, BorderLayout.CENTER);
            }
            else if (source == futuresButton)
            {
                futuresButton.setBackground(bg2);
                futuresButton.setForeground(fg2);
                futuresButton.setFont(fontBoldLabel.getFont());

                remove(1);
                add(futuresActionsPane, BorderLayout.CENTER);
            }
            // validate lays out the new child and repaint redraws it; without these, the swapped
            // pane may not appear until the next layout.
            validate();
            repaint();
        }
    }
}
