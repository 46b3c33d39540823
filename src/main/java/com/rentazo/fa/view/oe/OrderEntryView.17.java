package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.EnumSet;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Highlighter;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants,
        SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate,
        RESTExampleImportTemplate {

    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);

    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);

    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);

    protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);

    protected final JComboBox jcbPegging = new JComboBox();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);

    protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();

    protected final OETermComboBox jcbExpire = new OETermComboBox(this);

    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy",
            1);

    protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell",
            2);

    protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort",
            3);

    protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx",
            6);

    protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover",
            99);

    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();

    final JButton jbClear = new NColoredTextButton(OrderEntryStrings.CLEAR_ESC_BUTTON_STRING);

    final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);

    protected final OEView.OEViewMorph viewMorph;

    private final boolean bSplitButtons;

    // property to define the custom ticket object that contain user defined
    // ticket information when this view is associated with a special
    // custom ticket
    private OECustomTicket customTicket = null;

    private final boolean isCustomTicketWizard;

    /**
     * Both the enabled state and the target-enabled state are set on all five side buttons before
     * updateSideButtons runs, so it sees the final state.
     */
    private void setAllSideButtonsEnabled(boolean b) {
        jbBuy.setEnabled(b);
        jbSell.setEnabled(b);
        jbSellShort.setEnabled(b);
        jbSSX.setEnabled(b);
        jbBuyCover.setEnabled(b);

        jbBuy.setEnabledForTarget(b);
        jbSell.setEnabledForTarget(b);
        jbSellShort.setEnabledForTarget(b);
        jbSSX.setEnabledForTarget(b);
        jbBuyCover.setEnabledForTarget(b);

        updateSideButtons();
    }

    protected OEView.OEViewMorph getViewMorph() {
        return viewMorph;
    }

    @Override
    public String getCustomTicketKey() {
        // This is null when the view has no custom ticket.
        if (customTicket != null)
            return customTicket.getTicketKey();
        return null;
    }

    @Override
    public OECustomTicket getCustomTicket() {
        return customTicket;
    }

    protected boolean isCustomTicketWizard() {
        return isCustomTicketWizard;
    }

    protected boolean getSplitButtons() {
        return bSplitButtons;
    }

    class TradeTypeComboBox extends JComboBox implements ActionListener {
        private static final long serialVersionUID = -3103540650149823812L;

        private TradeType maxWidthTradeType;
        private boolean allowSellShort = true;
        private boolean allowBuyCover = true;
        private boolean allowSSX = true;
        private boolean disableAction = false;

        public TradeTypeComboBox() {
            super();
            setRenderer(new TradeTypeComboBoxRenderer());
            setKeySelectionManager(new ProKeySelectionManager());
            addActionListener(this);
        }

        public void setSelectedItemQuietly(TradeType tradeType) {
            disableAction = true;
            try {
                // The finally block always re-enables actions, even if selection throws.
                super.setSelectedItem(tradeType);
            } finally {
                disableAction = false;
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only user-driven changes reach selectedTradeTypeChanged; programmatic changes set
            // disableAction first.
            if (!disableAction)
                selectedTradeTypeChanged(this, true);
        }

        public void setPrototypeDisplayValue() {
            maxWidthTradeType = getMaxWidthTradeType();
            // The trailing space gives the widest name a character of slack in the prototype
            // width.
            super.setPrototypeDisplayValue(maxWidthTradeType.getName() + " ");
        }

        private TradeType getMaxWidthTradeType() {
            TradeType rValue = TradeType.BUY;
            for (TradeType tradeType : TradeType.values()) {
                // Width is judged by character count, not pixels. Ties keep the earlier constant,
                // starting from BUY.
                if (tradeType.getName().length() > rValue.getName().length()) {
                    rValue = tradeType;
                }
            }
            return rValue;
        }

        /***************************************************************************************************************
         * fires an item state change for the current selection so listeners run again even when
         * the selected value itself has not changed
         **************************************************************************************************************/
        public void selfUpdate() {
            fireItemStateChanged(new ItemEvent(this, 0,
                    getSelectedItem(), ItemEvent.SELECTED));
        }

        public void setAllows(boolean allowBuyCover, boolean allowSellShort, boolean allowSSX) {
            this.allowBuyCover = allowBuyCover;
            this.allowSellShort = allowSellShort;
            this.allowSSX = allowSSX;
            // Repainting makes the renderer re-check isTradeTypeEnabled with the new flags.
            repaint();
        }

        /**
         * Only SELL_SHORT, SELL_SHORT_EXEMPT and BUY_COVER can be disallowed; every other trade
         * type always reports enabled.
         */
        public boolean isTradeTypeEnabled(TradeType tradeType) {
            if (tradeType == TradeType.SELL_SHORT)
                return allowSellShort;
            if (tradeType == TradeType.SELL_SHORT_EXEMPT)
                return allowSSX;

            if (tradeType == TradeType.BUY_COVER)
                return allowBuyCover;
            return true;
        }

        public void showTradeTypes(EnumSet<TradeType> supportedTradeTypes, boolean notifyIfSelectionChanged) {
            // disable firing the itemStateChanged / actionPerformed events so we don't need a
            // separate flag to make sure we don't execute the logic for this during this random
            // event.
            disableAction = true;
            try {
                TradeType prevSelection = (TradeType) getSelectedItem();
                removeAllItems();

                // Items are always added in this fixed order (BUY, BUY_COVER, SELL, SELL_SHORT,
                // SELL_SHORT_EXEMPT), whatever order the set iterates in. Index 0 below relies on
                // it.
                if (supportedTradeTypes.contains(TradeType.BUY)) {
                    addItem(TradeType.BUY);
                }

                if (supportedTradeTypes.contains(TradeType.BUY_COVER)) {
                    addItem(TradeType.BUY_COVER);
                }

                if (supportedTradeTypes.contains(TradeType.SELL)) {
                    addItem(TradeType.SELL);
                }

                if (supportedTradeTypes.contains(TradeType.SELL_SHORT)) {
                    addItem(TradeType.SELL_SHORT);
                }

                if (supportedTradeTypes.contains(TradeType.SELL_SHORT_EXEMPT)) {
                    addItem(TradeType.SELL_SHORT_EXEMPT);
                }

                //
                // try to restore the previous selection; if it is no longer in the list the
                // selection stays empty and is handled below.
                //
                setSelectedItem(null);
                // Clearing first matters because adding to the emptied model auto-selects the
                // first item added. Without this, a previous choice that is no longer offered
                // would silently become the first entry instead of leaving the selection empty.
                setSelectedItem(prevSelection);

                TradeType selectionNow = (TradeType) getSelectedItem();
                // This is true only when the selection ended up empty and there was something to
                // pick. That means either a previous choice vanished or the list is non-empty.
                // Example: previous SELL_SHORT, new set {BUY, SELL} selects BUY at index 0. An
                // empty previous selection with an empty set changes nothing.
                boolean handleChanged = (selectionNow == null) &&
                        ((prevSelection != null) ||
                                ((prevSelection == null) && (getItemCount() > 0)));
                if (handleChanged) {
                    if (getItemCount() > 0)
                        setSelectedIndex(0);

                    // actionPerformed is muted by disableAction here, so this explicit call is the
                    // only notification a caller gets for the forced change.
                    if (notifyIfSelectionChanged)
                        selectedTradeTypeChanged(this, true);
                }
            } finally {
                //
                // enable the firing of the itemStateChanged / actionPerformed events
                //
                disableAction = false;
            }
        }

        private class TradeTypeComboBoxRenderer extends DefaultListCellRenderer {
            private static final long serialVersionUID = -5173744337940587415L;

            Font italicFont = null;

            Border origBorder = null;
            Border emptyBorder = new EmptyBorder(2, 1, 2, 1);
            Border selectedBorder = BorderFactory.createMatteBorder(2, 1, 2, 1, Color.BLACK);
            Color tradeColor = null;

            public TradeTypeComboBoxRenderer() {
                super();
                setBorder(emptyBorder);
            }

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public Component getListCellRendererComponent(
                    JList list,
                    Object value,            // value to display
                    int index,               // cell index
                    boolean isSelected,      // is the cell selected
                    boolean cellHasFocus) {  // the list and the cell have the focus
                // A null value renders as empty text and is treated as enabled.
                String viewString = (value == null) ? "" : value.toString();

                boolean isEnabled = true;
                // if this is actually a tradetype then really do validate it
                if (value instanceof TradeType) {
                    TradeType tradeType = (TradeType) value;
                    if (tradeType != null)
                        isEnabled = isTradeTypeEnabled(tradeType);
                }

                // call super first even though we may change the result later
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // record the border of combo just once to restore for combo not popup
                if (origBorder == null)
                    origBorder = getBorder();

                // check the selected flag first
                if (index < 0) {
                    setBorder(origBorder);
                } else if (!isSelected) {
                    setBorder(emptyBorder);
                } else {
                    setBorder(selectedBorder);
                }

                Color fg = Color.BLACK;
                if (value instanceof TradeType) {
                    tradeColor = getTradeTypeBGColor(((TradeType) value).getValue());
                } else {
                    tradeColor = list.getBackground();
                }
                // A disallowed trade type stays in the list but is drawn grey on light grey. It is
                // also italic below.
                if (!isEnabled) {
                    tradeColor = Color.LIGHT_GRAY;
                    fg = Color.GRAY;
                }

                setForeground(fg);
                if (index < 0) {
                    setOpaque(true);
                    setBackground(UIManager.getColor("control"));
                } else {
                    setOpaque(true);
                    setBackground(tradeColor);
                }

                Font font = list.getFont();
                if (!isEnabled) {
                    // cache a copy
                    if (italicFont == null)
                        italicFont = font.deriveFont(Font.ITALIC | font.getStyle());
                    font = italicFont;
                }

                setFont(font);

                setText(viewString);

                return this;
            }

            @Override
            public void paint(Graphics g) {
                super.paint(g);
                // if we aren't poping up but we are in focus then show we have focus.
                if (hasFocus() && !isPopupVisible() && LAFSettings.isSystemLookAndFeel()) {
                    Graphics2D g2d = (Graphics2D) g;
                    int w = getWidth() - 1;
                    int h = getHeight() - 1;
                    Rectangle2D rectangle = new Rectangle2D.Double(0, 0, w, h);
                    g2d.setColor(getForeground());
                    g2d.setStroke(
                            new BasicStroke(1,
                                    BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_MITER,
                                    1,
                                    new float[] { 1 },
                                    0));
                    g2d.draw(rectangle);
                }
            }

            @Override
            public void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g.create();
                int w = getWidth();
                int h = getHeight();
                if (LAFSettings.isNimbusLookAndFeel()) {
                    // Alpha 220 lets a little of what is underneath show through. The rectangle is
                    // 10 pixels wider than the cell and clipped, so only the left corners show
                    // rounded. Cells 10 pixels or smaller get a plain fill.
                    g2d.setColor(new Color(tradeColor.getRed(), tradeColor.getGreen(), tradeColor
                            .getBlue(), 220));
                    Shape clip = new Rectangle2D.Float(0, 0, w, h);
                    g2d.clip(clip);
                    if (w > 10 && h > 10)
                        g2d.fillRoundRect(+2, +1, w + 10, h - 2, 4, 3);
                    else
                        g2d.fillRect(0, 0, w, h);
                } else {
                    g2d.setColor(tradeColor);
                    g2d.fillRect(0, 0, w, h);
                }
                // Painting uses a copy of the Graphics, so the colour and clip set here do not
                // leak into super.paintComponent, which then draws the text on top.
                g2d.dispose();
                super.paintComponent(g);
            }
        }

        /***************************************************************************************************************
         * processes a key stroke and determines if it is one of our hot keys
         **************************************************************************************************************/
        private class ProKeySelectionManager implements KeySelectionManager {
            @Override
            public int selectionForKey(char aKey, ComboBoxModel model) {
                int rValue = -1;
                int modelSize = model.getSize();
                TradeType itemToFind = null;
                switch (aKey) {
                case 'b':
                case 'B':
                    itemToFind = TradeType.BUY;
                    break;
                case 'c':
                case 'C':
                    itemToFind = TradeType.BUY_COVER;
                    break;
                case 'l':
                case 'L':
                case 't':
                case 'T':
                    itemToFind = TradeType.SELL_SHORT;
                    break;
                case 's':
                case 'S':
                    itemToFind = TradeType.SELL;
                    break;
                case 'x':
                case 'X':
                    itemToFind = TradeType.SELL_SHORT_EXEMPT;
                    break;
                default:
                    break;
                }
                if (itemToFind != null) {
                    for (int index = 0; index < modelSize; index++) {
                        // Identity comparison is enough because trade types are enum constants.
                        // Both 'L' and 'T' select SELL_SHORT.
                        if (model.getElementAt(index) == itemToFind) {
                            rValue = index;
                            break;
                        }
                    }
                }
                // -1 means the key is not a hot key, or its trade type is not in the list. The
                // combo then keeps its current selection.
                return rValue;
            }
        }
    }

    // enter and escape key handling for the order entry fields
    private class JaneStreetKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent keyEvent) {
            // Events already consumed by the focused component are left alone, so a field can
            // claim Enter or Escape for itself.
            if (!keyEvent.isConsumed()) {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    handleEscapeKey(keyEvent);
                } else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                    handleEnterKey(keyEvent);
                }
            }
        }

        private void handleEscapeKey(KeyEvent keyEvent) {
            Object source = keyEvent.getSource();
            if (source instanceof JTextField) {
                JTextField textField = (JTextField) source;
                Container parent = textField.getParent();
                if (parent instanceof JComboBox) {
                    JComboBox jComboBox = (JComboBox) parent;
                    // An open popup keeps Escape so the combo can close it; the ticket is not
                    // cleared.
                    if (jComboBox != null && jComboBox.isPopupVisible()) {
                        return;
                    }
                }
            } else if (source instanceof JComboBox) {
                JComboBox jComboBox = (JComboBox) source;
                if (jComboBox != null && jComboBox.isPopupVisible()) {
                    return;
                }
            }
            // ? else we assume if it's just about anything other than a text control
            // with a popped up combo box then button handle like reset kind of thing
            jbClear.doClick();
            keyEvent.consume();
        }

        private void handleEnterKey(KeyEvent keyEvent) {
            Object source = keyEvent.getSource();
            if (source instanceof JTextField) {
                JTextField textField = (JTextField) source;
                Container parent = textField.getParent();
                if (parent instanceof JComboBox) {
                    JComboBox jComboBox = (JComboBox) parent;
                    // An open popup keeps Enter so the combo can accept the choice; nothing is
                    // sent and the event is not consumed.
                    if (jComboBox != null && jComboBox.isPopupVisible()) {
                        return;
                    }
                }
                //
                // with no highlighted text, only move the focus away and back to the field
                // instead of sending.
                //
                Highlighter highlighter = textField.getHighlighter();
                // Enter sends only when the field has highlighted text. Otherwise focus goes to
                // the trade type combo and back to the field, and nothing is sent.
                Highlighter.Highlight[] highlights = highlighter.getHighlights();
                if (highlights == null || highlights.length == 0) {
                    jcbTradeType.requestFocus();
                    textField.requestFocusInWindow();
                    return;
                }
            } else if (source instanceof JComboBox) {
                JComboBox jComboBox = (JComboBox) source;
                if (jComboBox != null && jComboBox.isPopupVisible())
                    return;
            } else if (source instanceof JButton) {
                // if we have a focused button we assume we want to use the
                // enter to go into the button and not blather it up to the
                // main send button
                return;
            }
            // Consuming the event stops further Enter handling once the order has been sent.
            jbSend.doClick();
            keyEvent.consume();
        }
    }

    // fixed focus order for the order entry fields
    @SuppressWarnings("rawtypes")
    private class JaneStreetFocusTraversalPolicy extends FocusTraversalPolicy {
        private final Vector<Component> focusOrderCollection = new Vector<Component>();

        /**
         * This list fixes the Tab order, which is independent of the layout. A component that is
         * not listed is reached only through its listed ancestor.
         */
        JaneStreetFocusTraversalPolicy() {
            focusOrderCollection.add(OrderEntryView.this.jcbTradeType);
            focusOrderCollection.add(OrderEntryView.this.jtfSize);
            focusOrderCollection.add(OrderEntryView.this.jtfSymbol);
            focusOrderCollection.add(OrderEntryView.this.jtfLimitPrice);
            focusOrderCollection.add(OrderEntryView.this.jcbDestination);
            focusOrderCollection.add(OrderEntryView.this.jcbExpire);
            focusOrderCollection.add(OrderEntryView.this.jcbOrderType);
            focusOrderCollection.add(OrderEntryView.this.jcbReserve);
            focusOrderCollection.add(OrderEntryView.this.jtfReserve);
            focusOrderCollection.add(OrderEntryView.this.jcbSubDestination);
            focusOrderCollection.add(OrderEntryView.this.jtfStopPrice);
            focusOrderCollection.add(OrderEntryView.this.jcbPegging);
            focusOrderCollection.add(OrderEntryView.this.jtfPegOffset);
            focusOrderCollection.add(OrderEntryView.this.jtfMinFill);
        }

        @Override
        public Component getComponentAfter(Container aContainer, Component aComponent) {
            // Events often come from a child, such as a spinner's text field, so climb to the
            // listed ancestor. If no ancestor is listed, indexOf returns -1 and traversal restarts
            // at the first entry.
            Component owningParent = aComponent;
            while (owningParent != null && !focusOrderCollection.contains(owningParent)) {
                owningParent = owningParent.getParent();
            }
            int index = (focusOrderCollection.indexOf(owningParent) + 1) % focusOrderCollection.size();
            Component nextFocusOwner = focusOrderCollection.get(index);
            //
            // walk forward until the component is focusable and enabled
            //
            while (!nextFocusOwner.isFocusable() || !nextFocusOwner.isEnabled()) {
                nextFocusOwner = focusOrderCollection.get(++index % focusOrderCollection.size());
            }
            return nextFocusOwner;
        }

        @Override
        public Component getComponentBefore(Container aContainer, Component aComponent) {
            Component owningParent = aComponent;
            while (owningParent != null && !focusOrderCollection.contains(owningParent)) {
                owningParent = owningParent.getParent();
            }
            // An unlisted starting component gives -2 here, which wraps to the last entry.
            int index = focusOrderCollection.indexOf(owningParent) - 1;
            if (index < 0)
                index = focusOrderCollection.size() - 1;
            Component nextFocusOwner = focusOrderCollection.get(index);
            //
            // walk backward until the component is focusable and enabled
            //
            while (!nextFocusOwner.isFocusable() || !nextFocusOwner.isEnabled()) {
                // floorMod keeps the index non-negative when stepping back past 0. With 14
                // entries, -1 becomes 13.
                nextFocusOwner = focusOrderCollection.get(Math.floorMod(--index, focusOrderCollection.size()));
            }
            return nextFocusOwner;
        }

        @Override
        public Component getDefaultComponent(Container aContainer) {
            return getFirstComponent(aContainer);
        }

        @Override
        public Component getFirstComponent(Container aContainer) {
            // This returns the trade type combo even when it is disabled or not focusable; no
            // check is made here.
            return focusOrderCollection.get(0);
        }

        @Override
        public Component getLastComponent(Container aContainer) {
            return focusOrderCollection.lastElement();
        }
    }

    // set checkbox to minimum size
    private void initCheckBox(final JCheckBox checkbox) {
        // Removing the border and margin lets the checkbox shrink to its box and text.
        checkbox.setBorder(BorderFactory.createEmptyBorder());
        checkbox.setMargin(new Insets(0, 0, 0, 0));
    }

    // init spinner minimum size
    private void initSpinnerMinimumSize(final JSpinner spinner) {
        initCompMinimumSize(spinner, 40);
    }

    // init combo minimum size
    private void initComboMinimumSize(final JComboBox combo) {
        initCompMinimumSize(combo, 60);
    }

    // init label minimum size
    private void initLabelMinimumSize(final JLabel label) {
        initCompMinimumSize(label, 40);
    }

    // set minimum size
    private void initCompMinimumSize(final JComponent comp, int minWidth) {
        // Every minimum size uses the same fixed height of 18; only the width varies by component
        // kind.
        comp.setMinimumSize(new Dimension(minWidth, 18));
    }
}
