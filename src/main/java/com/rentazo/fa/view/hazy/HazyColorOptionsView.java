/*
 * Builds a Swing options panel for choosing trade-row colors. The top section has a whole-row
 * checkbox and text, background and symbol-side color buttons. The bottom is a grid of pending and
 * hazy color buttons for the buy, sell, sell short and buy cover rows. The constructor reads a
 * HazyColorProperties, builds the widgets, wires the listeners and then loads the eight cell
 * colors, in that order because each step uses fields the previous one sets. Clicking a cell
 * button opens a color dialog; a row whose link checkbox is ticked is marked through its panel
 * tooltip, and a color picked there spreads across the row with rising brightness.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.HazyLangBundle;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.wonderly.awt.Packer;

public class HazyColorOptionsView extends View {

    /**
     * Supplies the link checkbox texts, the pending and hazy headers and the note text.
     */
    protected static final ResourceHandler theStringBundle = Resource.getResource(HazyLangBundle.class);

    /**
     * Supplies the top-section labels, the dialog title and the blend tooltip text.
     */
    protected static final ResourceHandler colorStringBundle = Resource.getResource(OEColorDefaultsBundle.class);

    /**
     * Serves both as the tooltip of a linked row panel and as the marker that
     * jbColorButtonActionPerformed compares against to decide whether to blend, so the two uses
     * must stay the same string.
     */
    private static final String COLOR_BLEND = colorStringBundle.getString("OECDV_ColorBlend");

    /**
     * Height in pixels of the vertical strut added below the color view.
     */
    private static final int GAP_SIZE = 20;

    private static final String COLOR_STATIC = "";

    private static final String DOT = ".";

    /**
     * Title of the color dialog opened by every cell button.
     */
    private String colorDialogString = colorStringBundle.getString("OECDV_BackgroundColorLabel");

    private final static String HAZY_STRING = "HAZY";

    private static String LINK_BUY = theStringBundle.getString("HazyLinkBuy");

    private static String LINK_SELL = theStringBundle.getString("HazyLinkSell");

    private static String LINK_SSHORT = theStringBundle.getString("HazyLinkSShort");

    private static String LINK_BCOVER = theStringBundle.getString("HazyLinkBCover");

    private static String HAZY_LABEL = theStringBundle.getString("HazyLabel");

    private static String PENDING_LABEL = theStringBundle.getString("HazyTradeableLabel");

    private static String COLOR_NOTE = theStringBundle.getString("HazyColorNote");

    private JCheckBox colorWholeRowCheckbox;

    /**
     * Top-section color buttons, seeded from the constructor's properties and read back by the
     * getters below.
     */
    private NColorChooserButton textColorButton, bgColorButton, symSideColorButton;

    private JCheckBox jcbRowBuy;

    private JCheckBox jcbRowSell;

    private JCheckBox jcbRowSellShort;

    private JCheckBox jcbRowBuyCover;

    private JPanel jpColorView;

    private JPanel bottomColorPanel;

    /**
     * One panel per order side, each holding its pending and hazy buttons side by side; the
     * panel's border and tooltip carry the linked state set by setLock.
     */
    private JPanel buyButtonPanel, sellButtonPanel, sshortButtonPanel, bcoverButtonPanel;

    private HazyColorButton hcbBuyPending, hcbSellPending, hcbSellShortPending, hcbBuyCoverPending;

    private HazyColorButton hcbBuyHazy, hcbSellHazy, hcbSellShortHazy, hcbBuyCoverHazy;

    /**
     * Serves only as a holder for the component whose button was clicked, so the dialog result can
     * be applied to that component afterwards.
     */
    private CustomJColorChooser colorChooser = new CustomJColorChooser();

    /**
     * The properties given to the constructor, used to seed the cell colors in initColors;
     * getColorProperties builds a new object rather than changing this one.
     */
    private HazyColorProperties colorProperties;

    public HazyColorOptionsView(Component parent, HazyColorProperties colorProperties) {

        this.colorProperties = colorProperties;

        boolean colorWholeRow = colorProperties.getColorRow();

        Color fgColor = colorProperties.getTextColor();
        Color bgColor = colorProperties.getBackgroundColor();
        Color symSideColor = colorProperties.getSymSideTextColor();

        // The three steps must run in this order: initComponents creates the buttons and row
        // panels, initListeners attaches to those panels, and initColors sets colors on the
        // buttons.
        initComponents(colorWholeRow, fgColor, bgColor, symSideColor);
        initListeners();
        initColors();
    }

    /**
     * Builds the top and bottom sections into jpColorView. getBottomColorPanel must run before the
     * action commands below are set, because it is what creates the eight cell buttons.
     */
    public void initComponents(boolean colorWholeRow, Color fgColor, Color bgColor, Color symSideColor) {

        jpColorView = new JPanel();
        jpColorView.setName("jpColorView");
        jpColorView.setLayout(new BorderLayout());

        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.setBorder(ViewDefaults.getTitleBorder("", 0, 5));
        borderPanel.add(getBottomColorPanel(), BorderLayout.CENTER);

        jpColorView.add(getTopColorPanel(colorWholeRow, fgColor, bgColor, symSideColor), BorderLayout.NORTH);
        jpColorView.add(borderPanel, BorderLayout.CENTER);

        add(Box.createVerticalStrut(GAP_SIZE), BorderLayout.SOUTH);
        add(jpColorView, BorderLayout.CENTER);

        // Pending buttons get the command STATUS_ACKNOWLEDGED + "." + side; the hazy button of the
        // same side gets the same text with "." + "HAZY" appended.
        hcbBuyPending.setActionCommand(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT +
            OrderEntryStrings.BUY_STRING);
        hcbBuyHazy.setActionCommand(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT +
            OrderEntryStrings.BUY_STRING + DOT + HAZY_STRING);

        hcbSellPending.setActionCommand(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT +
            OrderEntryStrings.SELL_STRING);
        hcbSellHazy.setActionCommand(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT +
            OrderEntryStrings.SELL_STRING + DOT + HAZY_STRING);

        hcbBuyCoverPending.setActionCommand(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT +
            OrderEntryStrings.BCOVER_STRING);
        hcbBuyCoverHazy.setActionCommand(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT +
            OrderEntryStrings.BCOVER_STRING + DOT + HAZY_STRING);

        hcbSellShortPending.setActionCommand(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT +
            OrderEntryStrings.SSHORT_STRING);
        hcbSellShortHazy.setActionCommand(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT +
            OrderEntryStrings.SSHORT_STRING + DOT + HAZY_STRING);
    }

    /**
     * Creates the whole-row checkbox and the three top color buttons seeded with the given colors.
     * The labelled buttons go in one horizontal row with fixed struts: 20 pixels of indent, 4
     * between each label and its button, 15 between pairs and 10 at the end.
     */
    private JPanel getTopColorPanel(boolean colorWholeRow, Color fgColor, Color bgColor, Color symSideColor) {

        colorWholeRowCheckbox = new JCheckBox(colorStringBundle.getString("OECDV_LineColorLabel"));

        textColorButton = new NColorChooserButton();
        bgColorButton = new NColorChooserButton();
        symSideColorButton = new NColorChooserButton();

        JLabel textColorLabel = new JLabel(colorStringBundle.getString("OECDV_textColorLabel"));
        textColorButton.setColor(fgColor);

        JLabel bgColorLabel = new JLabel(colorStringBundle.getString("OECDV_BackgroundColorLabel"));
        bgColorButton.setColor(bgColor);

        JLabel symSideColorLabel = new JLabel(colorStringBundle.getString("OECDV_symSideTextColorLabel"));
        symSideColorButton.setColor(symSideColor);

        JPanel lineColorPanel = new JPanel();
        lineColorPanel.setLayout(new BoxLayout(lineColorPanel, BoxLayout.X_AXIS));
        lineColorPanel.add(Box.createHorizontalStrut(20));
        lineColorPanel.add(textColorLabel);
        lineColorPanel.add(Box.createHorizontalStrut(4));
        lineColorPanel.add(textColorButton);
        lineColorPanel.add(Box.createHorizontalStrut(15));
        lineColorPanel.add(bgColorLabel);
        lineColorPanel.add(Box.createHorizontalStrut(4));
        lineColorPanel.add(bgColorButton);
        lineColorPanel.add(Box.createHorizontalStrut(15));
        lineColorPanel.add(symSideColorLabel);
        lineColorPanel.add(Box.createHorizontalStrut(4));
        lineColorPanel.add(symSideColorButton);
        lineColorPanel.add(Box.createHorizontalStrut(10));

        colorWholeRowCheckbox.setSelected(colorWholeRow);

        JPanel colorWholeRowPanel = new JPanel(new BorderLayout());
        colorWholeRowPanel.add(colorWholeRowCheckbox, BorderLayout.NORTH);

        JPanel topColorPanel = new JPanel(new BorderLayout());
        topColorPanel.setName("topColorPanel");
        topColorPanel.add(colorWholeRowPanel, BorderLayout.NORTH);
        topColorPanel.add(lineColorPanel, BorderLayout.CENTER);
        // The empty border adds 10 pixels below the top section, separating it from the bordered
        // bottom grid.
        topColorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        return topColorPanel;
    }

    /**
     * Creates the eight cell buttons in four two-column row panels, pending first and hazy second
     * in each; that child order is what setAllLighter walks. Also builds the link checkboxes and
     * the read-only note and places everything in a grid.
     */
    private JPanel getBottomColorPanel() {

        JLabel jlPending = new JLabel(PENDING_LABEL);
        JLabel jlHazy = new JLabel(HAZY_LABEL);

        hcbBuyPending = new HazyColorButton();
        hcbBuyPending.setName("hcbBuyPending");
        hcbBuyHazy = new HazyColorButton();
        buyButtonPanel = new JPanel(new GridLayout(1, 2));
        buyButtonPanel.add(hcbBuyPending);
        buyButtonPanel.add(hcbBuyHazy);

        hcbSellPending = new HazyColorButton();
        hcbSellHazy = new HazyColorButton();
        sellButtonPanel = new JPanel(new GridLayout(1, 2));
        sellButtonPanel.add(hcbSellPending);
        sellButtonPanel.add(hcbSellHazy);

        hcbSellShortPending = new HazyColorButton();
        hcbSellShortHazy = new HazyColorButton();
        sshortButtonPanel = new JPanel(new GridLayout(1, 2));
        sshortButtonPanel.add(hcbSellShortPending);
        sshortButtonPanel.add(hcbSellShortHazy);

        hcbBuyCoverPending = new HazyColorButton();
        hcbBuyCoverHazy = new HazyColorButton();
        bcoverButtonPanel = new JPanel(new GridLayout(1, 2));
        bcoverButtonPanel.add(hcbBuyCoverPending);
        bcoverButtonPanel.add(hcbBuyCoverHazy);

        jcbRowBuy = new JCheckBox(LINK_BUY);
        // Right-to-left orientation puts each checkbox's box after its text, so the box sits next
        // to the row of buttons it links.
        jcbRowBuy.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        jcbRowSell = new JCheckBox(LINK_SELL);
        jcbRowSell.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        jcbRowSellShort = new JCheckBox(LINK_SSHORT);
        jcbRowSellShort.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        jcbRowBuyCover = new JCheckBox(LINK_BCOVER);
        jcbRowBuyCover.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        JTextArea jtaNote = new JTextArea(COLOR_NOTE);
        jtaNote.setEditable(false);
        jtaNote.setWrapStyleWord(true);
        jtaNote.setLineWrap(true);
        // The note borrows the checkbox font so its text matches the surrounding controls.
        jtaNote.setFont(jcbRowBuy.getFont());
        jtaNote.setRows(3);
        jtaNote.setColumns(20);
        jtaNote.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        bottomColorPanel = new JPanel();

        // print out a textArea that doesn't look like it can be modified
        jtaNote.setOpaque(false);
        // Under Nimbus the panel's color is copied with alpha 0, so nothing is filled behind the
        // note; other looks and feels get the panel's own background, so the text area blends into
        // it.
        Color bg = bottomColorPanel.getBackground();
        if (LookAndFeelUtil.isLookAndFeelNimbus()) {
            jtaNote.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 0));
        }
        else {
            jtaNote.setBackground(bg);
        }

        DividerTitle separator = new DividerTitle("");
        Packer packer = new Packer(bottomColorPanel);
        // Column 0 holds the link checkboxes in rows 1 to 4, anchored east, and row 0 holds the
        // pending and hazy headers in columns 1 and 2. Each row panel spans columns 1 and 2, so
        // its pending and hazy buttons sit under their headers; the divider and note span four
        // columns in rows 5 and 6.
        packer.pack(jcbRowBuy).gridx(0).gridy(1).east();
        packer.pack(jcbRowSell).gridx(0).gridy(2).east();
        packer.pack(jcbRowSellShort).gridx(0).gridy(3).east();
        packer.pack(jcbRowBuyCover).gridx(0).gridy(4).east();
        packer.pack(jlPending).gridx(1).gridy(0);
        packer.pack(jlHazy).gridx(2).gridy(0);
        packer.pack(buyButtonPanel).gridx(1).gridy(1).gridw(2);
        packer.pack(sellButtonPanel).gridx(1).gridy(2).gridw(2);
        packer.pack(sshortButtonPanel).gridx(1).gridy(3).gridw(2);
        packer.pack(bcoverButtonPanel).gridx(1).gridy(4).gridw(2);
        packer.pack(separator).gridx(0).gridy(5).gridw(4).fillx().inset(2, 2, 2, 2);
        packer.pack(jtaNote).gridx(0).gridy(6).gridw(4).fillboth().inset(2, 2, 2, 2);

        return bottomColorPanel;
    }

    /**
     * Each link checkbox toggles only its own row panel. One shared ColorButtonActionListener is
     * added to every JButton found inside the four row panels.
     */
    private void initListeners() {
        jcbRowBuy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jcbBuyActionPerformed(e);
            }
        });

        jcbRowSell.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jcbSellActionPerformed(e);
            }
        });

        jcbRowSellShort.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jcbSellShortActionPerformed(e);
            }
        });

        jcbRowBuyCover.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jcbBuyCoverActionPerformed(e);
            }
        });

        ActionListener cbl = new ColorButtonActionListener();
        initActionListener(buyButtonPanel, cbl);
        initActionListener(sellButtonPanel, cbl);
        initActionListener(sshortButtonPanel, cbl);
        initActionListener(bcoverButtonPanel, cbl);
    }

    /**
     * Widens a label's preferred size by addWidth pixels and keeps its height; a label preferred
     * at 60 wide grows to 75 with addWidth 15.
     */
    protected void addLabelWidth(JLabel label, int addWidth) {
        Dimension dim = label.getPreferredSize();
        dim.width += addWidth;
        label.setPreferredSize(dim);
    }

    /**
     * Forwards every cell-button click to jbColorButtonActionPerformed.
     */
    class ColorButtonActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            jbColorButtonActionPerformed(e);
        }
    }

    /**
     * Adds only a slot for a component reference, set before the dialog opens and read after it
     * closes.
     */
    class CustomJColorChooser extends JColorChooser {

        public JComponent comp;

        public CustomJColorChooser() {
        }

        public void setComponent(JComponent comp) {
            this.comp = comp;
        }

        public JComponent getComponent() {
            return comp;
        }

    }

    /**
     * Demo launcher: it tries the system look and feel, prints any failure and carries on with the
     * installed one, then shows the view in a frame with sample properties.
     */
    public static void main(String[] args) {

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }

        JFrame frame = new JFrame();

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        HazyColorOptionsView view = new HazyColorOptionsView(frame, new HazyColorProperties(true, Color.WHITE,
            Color.BLACK, Color.WHITE));

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(view, BorderLayout.CENTER);
        frame.pack();

        frame.setVisible(true);

    }

    /**
     * These getters read the live widget state, so they reflect edits made since construction.
     */
    public boolean getColorWholeRow() {
        return colorWholeRowCheckbox.isSelected();
    }

    public Color getForegroundColor() {
        return textColorButton.getColor();
    }

    public Color getBackgroundColor() {
        return bgColorButton.getColor();
    }

    public Color getSymbolSideForeGroundColor() {
        return symSideColorButton.getColor();
    }

    /**
     * Builds a fresh properties object from the current widgets. Slots 0 to 3 hold the pending
     * colors and slots 4 to 7 the hazy colors, each group in buy, sell, sell short, buy cover
     * order. initColors reads the same slots, so the two mappings must change together.
     */
    public HazyColorProperties getColorProperties() {
        HazyColorProperties colorProperties = new HazyColorProperties(getColorWholeRow(), getForegroundColor(),
            getBackgroundColor(), getSymbolSideForeGroundColor());
        colorProperties.putCellColor(0, hcbBuyPending.getColor());
        colorProperties.putCellColor(1, hcbSellPending.getColor());
        colorProperties.putCellColor(2, hcbSellShortPending.getColor());
        colorProperties.putCellColor(3, hcbBuyCoverPending.getColor());
        colorProperties.putCellColor(4, hcbBuyHazy.getColor());
        colorProperties.putCellColor(5, hcbSellHazy.getColor());
        colorProperties.putCellColor(6, hcbSellShortHazy.getColor());
        colorProperties.putCellColor(7, hcbBuyCoverHazy.getColor());

        return colorProperties;
    }

    /**
     * Loads slots 0 to 7 into the cell buttons, using the same mapping as getColorProperties, and
     * sets each tooltip to its red,green,blue values, for example "255,0,0" for pure red. Each
     * slot must hold a non-null Color, because its components are read directly.
     */
    private void initColors() {
        Color color = colorProperties.getCellColor(0);
        hcbBuyPending.setColor(color);
        hcbBuyPending.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());

        color = colorProperties.getCellColor(1);
        hcbSellPending.setColor(color);
        hcbSellPending.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());

        color = colorProperties.getCellColor(2);
        hcbSellShortPending.setColor(color);
        hcbSellShortPending.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());

        color = colorProperties.getCellColor(3);
        hcbBuyCoverPending.setColor(color);
        hcbBuyCoverPending.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());

        color = colorProperties.getCellColor(4);
        hcbBuyHazy.setColor(color);
        hcbBuyHazy.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());

        color = colorProperties.getCellColor(5);
        hcbSellHazy.setColor(color);
        hcbSellHazy.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());

        color = colorProperties.getCellColor(6);
        hcbSellShortHazy.setColor(color);
        hcbSellShortHazy.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());

        color = colorProperties.getCellColor(7);
        hcbBuyCoverHazy.setColor(color);
        hcbBuyCoverHazy.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());
    }

    /**
     * Arguments that are not JComponents are silently ignored.
     */
    private void setBackgroundColor(Object comp, Color color) {
        if (comp instanceof JComponent) {
            ((JComponent) comp).setBackground(color);
        }
    }

    /**
     * The checkbox's selected state becomes the lock state of the buy row; events from any other
     * source do nothing. The sell, sell short and buy cover handlers below work the same way on
     * their own rows.
     */
    public void jcbBuyActionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj instanceof JCheckBox) {
            setLock(buyButtonPanel, ((JCheckBox) obj).isSelected());
        }
    }

    /**
     * Locking gives the row panel a round border and the COLOR_BLEND tooltip, which later marks
     * the row as linked for color picks. Unlocking clears both with an empty border and
     * COLOR_STATIC.
     */
    private void setLock(Container cont, boolean lock) {
        Component[] comps = cont.getComponents();
        if (cont instanceof JComponent) {
            JComponent comp = (JComponent) cont;
            if (lock) {
                comp.setBorder(new SimpleRoundBorder());
                comp.setToolTipText(COLOR_BLEND);
            }
            else {
                comp.setBorder(BorderFactory.createEmptyBorder());
                comp.setToolTipText(COLOR_STATIC);
            }
        }
    }

    public void jcbSellActionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj instanceof JCheckBox) {
            setLock(sellButtonPanel, ((JCheckBox) obj).isSelected());
        }
    }

    public void jcbSellShortActionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj instanceof JCheckBox) {
            setLock(sshortButtonPanel, ((JCheckBox) obj).isSelected());
        }
    }

    public void jcbBuyCoverActionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj instanceof JCheckBox) {
            setLock(bcoverButtonPanel, ((JCheckBox) obj).isSelected());
        }
    }

    /**
     * The clicked component is stored in colorChooser, then the modal dialog opens over it with
     * the component's current background as the start color. A null result means the dialog was
     * cancelled and nothing changes; otherwise the component gets the new background and an r,g,b
     * tooltip.
     */
    public void jbColorButtonActionPerformed(ActionEvent e) {

        Object obj = e.getSource();
        if (obj instanceof JComponent) {
            colorChooser.setComponent((JComponent) obj);
            Color newColor = JColorChooser.showDialog((JComponent) obj, colorDialogString, colorChooser.getComponent()
                .getBackground());
            if (newColor != null) {
                JComponent comp = colorChooser.getComponent();
                comp.setToolTipText(newColor.getRed() + "," + newColor.getGreen() + "," + newColor.getBlue());
                setBackgroundColor(comp, newColor);
                // a linked row gets a brightness gradient across its buttons
                Container parent = comp.getParent();
                // The parent's tooltip is the only linked-state flag, so it is compared with
                // COLOR_BLEND, and a null tooltip counts as unlinked. setAllLighter then recolors
                // the whole row, including the button just set.
                if (parent instanceof JComponent) {
                    String toolTipText = ((JComponent) parent).getToolTipText();
                    if (toolTipText != null && toolTipText.equals(COLOR_BLEND)) {
                        setAllLighter(parent, newColor);
                    }
                }
            }
        }
    }

    /**
     * Walks the row's direct children in add order. Each JButton gets col and a matching tooltip,
     * then col is brightened by 0.075 before the next one; in a two-button row the pending button
     * keeps the picked color and the hazy one is a step brighter. Children that are not JButtons
     * are skipped and do not advance the step.
     */
    private void setAllLighter(Container cont, Color col) {
        Component[] comps = cont.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JButton) {
                setBackgroundColor(comps[i], col);
                ((JButton) comps[i]).setToolTipText(col.getRed() + "," + col.getGreen() + "," + col.getBlue());
                col = changeBrightness(col, 0.075f);
            }
        }
    }

    /**
     * Converts to HSB, shifts the brightness, clamps it to 0..1 and converts back, keeping hue and
     * saturation. For RGB 0,0,128 the brightness 128/255 ≈ 0.502 becomes 0.577, giving about RGB
     * 0,0,147; a brightness of 0.98 would clamp to 1.0.
     */
    private Color changeBrightness(Color colorIn, float brightDelta) {
        float[] hsb = new float[3];
        hsb = Color.RGBtoHSB(colorIn.getRed(), colorIn.getGreen(), colorIn.getBlue(), hsb);
        float bright = hsb[2] + brightDelta;
        if (bright > 1.0) {
            bright = 1.0f;
        }
        else if (bright < 0.0) {
            bright = 0.0f;
        }
        return Color.getHSBColor(hsb[0], hsb[1], bright);
    }

    /**
     * Recursively attaches l to buttons. A JButton gets the listener directly and is not descended
     * into, and because JButton is itself a Container, that test must come first; any other
     * container is searched in turn.
     */
    private void initActionListener(Container cont, ActionListener l) {
        Component[] comps = cont.getComponents();

        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JButton) {
                ((JButton) comps[i]).addActionListener(l);
            }
            else if (comps[i] instanceof Container) {
                initActionListener((Container) comps[i], l);
            }
        }
    }

}
