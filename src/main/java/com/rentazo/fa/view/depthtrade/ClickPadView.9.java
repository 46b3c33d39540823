package com.rentazo.fa.view.depthtrade;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.depthtrade.prefs.DepthTicketPrefsAction;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.DestinationRecommendationsPanel;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

/**
 * This is the order entry panel of the depth ticket. Order type and expire are each offered both
 * as a combo and as a click pad, and the two are kept in step.
 */
public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier {
    // Order type components
    private final JLabel orderTypeLabel = new LAFFocusLabel(ClickPadView.ORDER_TYPE_LABEL);

    // Expires components
    private final JLabel expireLabel = new LAFFocusLabel("Expire");

    private final OrderTypeComponent orderTypeField = new OrderTypeComponent();

    private final ExpiresComponent expiresField = new ExpiresComponent();

    // Memo components
    private final JTextField memoTextField = new JTextField();

    private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");

    private ActiveCurrencyComboBox settleCcyCombo = new ActiveCurrencyComboBox(true);
    private EnumComboBox settleTypeCombo = new EnumComboBox<>(SettlementType.class, true);

    private DepthTradeToolBar depthToolBar = null;
    private OECustomTicket customTicket = null;

    // Our parent
    private DepthTicketView parentView = null;

    /**
     * This view has no short locate field, so the value is discarded.
     */
    @Override
    public void setOEActionShortLocate(String shortLocate) {
    }

    @Override
    public String getOEActionShortLocate() {
        return null;
    }

    /**
     * This view has no approval code field, so the value is discarded.
     */
    @Override
    public void setOEActionApprovalCode(String shortLocate) {
    }

    @Override
    public String getOEActionApprovalCode() {
        return null;
    }

    /**
     * The Display check box plays the role of the reserve check box.
     */
    @Override
    public JCheckBox getReserveCheckBox() {
        return this.displaySizeCheckBox;
    }

    /**
     * This view has no discretionary offset control, so callers must accept null.
     */
    @Override
    public JCheckBox getDiscrOffsetCheckBox() {
        return null;
    }

    /**
     * This view has no discretionary quantity control, so callers must accept null.
     */
    @Override
    public JCheckBox getDiscrQtyCheckBox() {
        return null;
    }

    @Override
    public ActiveCurrencyComboBox getSettlementCcyCB() {
        return this.settleCcyCombo;
    }

    @Override
    public EnumComboBox getSettlementTypeCB() {
        return this.settleTypeCombo;
    }

    /**
     * This view has no destination recommendations panel, so callers must accept null.
     */
    @Override
    public DestinationRecommendationsPanel getDRPanel() {
        return null;
    }

    /**
     * This button shows a price. Only the price text variant takes focus and displays its text;
     * the others are square pad buttons.
     */
    protected class PriceButton extends NColoredButton implements FocusListener {
        private Component focusGainedOppositeComponent = null;
        String priceString = null;
        boolean isPriceText = false;
        double price = 0.0;

        public PriceButton(String text, boolean isPriceText) {
            super(text);
            this.isPriceText = isPriceText;

            // only the priceText field ever gets focus
            this.setFocusable(isPriceText);

            // leave the insets as is for the price text field
            if (!isPriceText) {
                this.setBorderInsets(new Insets(2, 2, 2, 2));
            }

            this.addFocusListener(this);
        }

        public void setPrice(double price, String priceString) {
            this.price = price;
            this.priceString = priceString;

            if (isPriceText) {
                if (Util.isEmpty(priceString)) {
                    // Only the local parameter becomes a single space so the button never shows
                    // blank text; the priceString field keeps the original empty or null value,
                    // and getPriceString returns that.
                    priceString = " "; // don't show blank
                }

                super.setText(priceString);
            }
        }

        public double getPrice() {
            return this.price;
        }

        public String getPriceString() {
            return this.priceString;
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            if (this.isPriceText) {
                FontMetrics fm = this.getFontMetrics(this.getFont());

                // price text field is wide
                int w = fm.stringWidth("999,999.99");
                // The width is at least that of "999,999.99" plus 6 pixels of padding.
                if (pref.width < w + 6) {
                    pref.width = w + 6;
                }
            } else {
                // accommodate the memo textfield's bottom border
                Dimension dim = ClickPadView.this.memoTextField.getPreferredSize();
                // The height is at least the memo field's height plus 1. Squaring then uses the
                // larger side, for example 22x18 becomes 22x22.
                if (pref.height < dim.height + 1) {
                    pref.height = dim.height + 1;
                }

                // make the button square
                if (pref.height > pref.width) {
                    pref.width = pref.height;
                } else {
                    pref.height = pref.width;
                }
            }

            return pref;
        }

        @Override
        public Dimension getMinimumSize() {
            // The minimum equals the preferred size, so layouts cannot shrink the buttons.
            return this.getPreferredSize();
        }

        @Override
        public void focusGained(FocusEvent e) {

        }

        @Override
        public void focusLost(FocusEvent e) {

        }

        public Component getFocusGainedOppositeComponent() {
            return this.focusGainedOppositeComponent;
        }
    }

    private class PriceButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {

        }
    }

    /**
     * This pairs the order type combo with its keypad. Both show only the keypad-allowed subset of
     * the destination's types.
     */
    private class OrderTypeComponent {
        private final List<String> keypadAllowedOrderTypes = new ArrayList<>(
                Arrays.asList(new String[]{"LOB", "LOC", "LMT", "MLM", "SLMT", "STOP"}));
        private final List<OEFieldOrderType> destSupportedOrderTypes = new ArrayList<>();

        private int suppressListenersCount = 0;

        private OrderTypeActionListener orderTypeActionListener = new OrderTypeActionListener();
        private OrderTypeComboBox orderTypeCombo = null;
        private ClickPadButtonsPanel orderTypeKeyPad = null;
        private ClickPadData orderTypeKeyPadData = null;

        public OrderTypeComponent() {
        }

        public void init() {
            this.orderTypeCombo = new OrderTypeComboBox(ClickPadView.this);
            // The prototype value fixes the combo width regardless of which items are loaded.
            this.orderTypeCombo.setPrototypeDisplayValue("XXXXXXXX");
            this.orderTypeCombo.setMaximumRowCount(15);
            ListCellRenderer origRenderer = this.orderTypeCombo.getRenderer();
            this.orderTypeCombo.setRenderer(new OrderTypeComboRenderer(origRenderer));

            ClickPadView.this.initComboMinimumSize(this.orderTypeCombo);

            ClickPadView.this.orderTypeLabel.setLabelFor(this.orderTypeCombo);
            this.orderTypeCombo.setName("field.combobox.order.type");

            this.orderTypeKeyPadData = ClickPadData.getOrderTypeInstance();
            this.orderTypeKeyPad = new ClickPadButtonsPanel(this.orderTypeKeyPadData);
        }

        public void loadFromCustomTicket(OECustomTicket customTicket) {
            this.orderTypeKeyPadData.loadFromCustomTicket(customTicket, "field.order.types");
            this.orderTypeKeyPad.setClickPadData(this.orderTypeKeyPadData);
        }

        public void setOrderTypeList(Vector<OEFieldOrderType> destOrderTypes) {
            this.destSupportedOrderTypes.clear();
            // The full destination list is kept for isDestSupportedOrderType, even though the
            // widgets only show the filtered subset.
            this.destSupportedOrderTypes.addAll(destOrderTypes);

            Vector<OEFieldOrderType> keypadList = new Vector<>();
            for (OEFieldOrderType orderType : destOrderTypes) {
                // Matching is on display string; types missing from keypadAllowedOrderTypes are
                // left out of both the keypad and the combo.
                if (this.keypadAllowedOrderTypes.contains(orderType.getDisplayString())) {
                    keypadList.add(orderType);
                }
            }

            this.orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(keypadList));
            this.orderTypeKeyPadData.initSupportedValues(keypadList);
            this.orderTypeKeyPad.updateSupported();
        }

        /**
         * This checks against every type the destination supports, not just those shown in the
         * combo or keypad.
         */
        public boolean isDestSupportedOrderType(int orderType) {
            for (OEFieldOrderType otypeField : this.destSupportedOrderTypes) {
                if (otypeField != null && otypeField.getInteger() == orderType) {
                    return true;
                }
            }
            return false;
        }

        public OEFieldOrderType getSelectedItem() {
            return (OEFieldOrderType) this.orderTypeCombo.getSelectedItem();
        }

        public void setSelectedItem(Object orderType) {
            if (orderType == null || orderType instanceof OEFieldOrderType) {
                this.setSelectedItemPrivate((OEFieldOrderType) orderType);
            } else if (orderType instanceof String) {
                this.setSelectedItemPrivate((String) orderType);
            }
        }

        private void setSelectedItemPrivate(OEFieldOrderType field) {
            // The combo is cleared first so that a value it cannot match leaves it empty rather
            // than keeping the previous choice; the keypad then mirrors whatever the combo
            // actually ended up with.
            this.orderTypeCombo.setSelectedItem(null);
            if (field != null) {
                this.orderTypeCombo.setSelectedItem(field.getDisplayString());
            }
            this.orderTypeKeyPad.select(this.getSelectedItem());
        }

        private void setSelectedItemPrivate(String orderTypeStr) {
            this.orderTypeCombo.setSelectedItem(null);
            if (orderTypeStr != null) {
                this.orderTypeCombo.setSelectedItem(orderTypeStr);
            }
            this.orderTypeKeyPad.select(this.getSelectedItem());
        }

        /**
         * Listener for order type combo box (and keypad)
         */
        private class OrderTypeActionListener implements ActionListener {
            AtomicBoolean inAction = new AtomicBoolean(false);

            public OrderTypeActionListener() {
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // A counter rather than a flag, so suppress and release calls nest; every suppress
                // must be paired with a release. While suppressed, orderTypeChanged is not called
                // either.
                if (OrderTypeComponent.this.suppressListenersCount > 0) {
                    return;
                }
                // Picking a button sets the combo, and picking a combo item selects a button;
                // either call can raise a nested event here, which finds the flag set and skips
                // the mirroring instead of looping.
                if (this.inAction.compareAndSet(false, true)) {
                    Object source = e.getSource();
                    if (source == OrderTypeComponent.this.orderTypeKeyPad) { // key pad
                        Object selection = OrderTypeComponent.this.orderTypeKeyPadData.getCurrentSelection();
                        OrderTypeComponent.this.orderTypeCombo.setSelectedItem(selection);
                    } else { // combo
                        Object selection = OrderTypeComponent.this.getSelectedItem();
                        OrderTypeComponent.this.orderTypeKeyPad.select(selection);
                    }
                    this.inAction.set(false);
                }
                // This runs on every event that is not suppressed, including nested ones that
                // skipped the mirroring above.
                ClickPadView.this.orderTypeChanged();
            }
        }

        private class OrderTypeComboRenderer implements ListCellRenderer {
            ListCellRenderer origRenderer = null;

            OrderTypeComboRenderer(ListCellRenderer origRendere) {
                this.origRenderer = origRendere;
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                String str = null;
                if (value != null) {
                    str = value.toString();
                }
                // Only the rendered text changes; the model item stays STOP or SLMT.
                if ("STOP".equalsIgnoreCase(str)) {
                    str = "STOP MKT";
                } else if ("SLMT".equalsIgnoreCase(str)) {
                    str = "STOP LMT";
                }
                return this.origRenderer.getListCellRendererComponent(list, str, index, isSelected, cellHasFocus);
            }
        }

        public void addOrderTypeListeners() {
            this.orderTypeCombo.addActionListener(this.orderTypeActionListener);
            this.orderTypeKeyPad.addActionListener(this.orderTypeActionListener);
        }

        public void removeOrderTypeListeners() {
            this.orderTypeCombo.removeActionListener(this.orderTypeActionListener);
            this.orderTypeKeyPad.removeActionListener(this.orderTypeActionListener);
        }

        public void suppressOrderTypeListeners() {
            this.suppressListenersCount++;
        }

        public void releaseOrderTypeListeners() {
            this.suppressListenersCount--;
        }

        public void removeAllItems() {
            this.orderTypeCombo.removeAllItems();
        }
    }

    private void updateOrderTypesCheckStrategy(OEFieldDestination destination) {
        this.updateOrderTypes(destination, false);// don't reset the default order type
    }

    private void updateOrderTypes(OEFieldDestination destination, boolean resetDefaults) {
        Vector<OEFieldOrderType> list = this.getOrderTypeListPrivate(destination);
        Object currentSelection = this.orderTypeField.getSelectedItem();
        String defaultSelection = CustomDefaultsUtil.getStringProperty(this.getSymbolData(), this.getDefaults(),
                this.getSetID(), "oe.default.orderType");

        // update combo
        this.orderTypeField.suppressOrderTypeListeners();
        // The try/finally guarantees the release, so an exception cannot leave the order type
        // listener permanently suppressed.
        try {
            this.orderTypeField.removeAllItems();
            this.orderTypeField.setOrderTypeList(list);

            this.updateComboSelection(this.orderTypeField.orderTypeCombo, defaultSelection, currentSelection,
                    resetDefaults);
            // Refresh the keypad selection
            this.orderTypeField.setSelectedItem(this.orderTypeField.orderTypeCombo.getSelectedItem());
        } finally {
            this.orderTypeField.releaseOrderTypeListeners();
        }
    }

    private Vector<OEFieldOrderType> getOrderTypeListPrivate(OEFieldDestination destination) {

        Vector<OEFieldOrderType> list = this.getOrderTypeList(destination);

        // A null destination returns the list with no strategy filter and no sorting.
        if (destination != null) {
            // filter for strategies
            if (this.currentAlgoStrategy != null && !this.currentAlgoStrategy.isNoneStrategy()
                    && !this.currentAlgoStrategy.isInstruction()) {

                List<OEFieldOrderType> strategyList = this.currentAlgoStrategy.getOrderTypes(list);
                // The identity check matters: if the strategy hands back the same list, clearing
                // it first would leave it empty before addAll runs.
                if (strategyList != null && strategyList != list) {
                    list.clear();
                    list.addAll(strategyList);
                }
            }

            // and sort them
            Collections.sort(list, new OEFieldComparator());
        }

        return list;
    }

    /**
     * This pairs the expire combo with its keypad and shows the GTD end value in expireGTDLabel.
     */
    private class ExpiresComponent {
        // Expire combo box data
        private List<String> keypadAllowedExpireTypes = null;
        private List<String> comboAllowedExpireTypes = null;
        private String currentExpires = null;
        private OETermComboBox expireCombo = new OETermComboBox(this);
        private JLabel expireGTDLabel = null;
        private ClickPadButtonsPanel expiresKeyPad = null;
        private ClickPadData expiresKeyPadData = null;
        private int suppressListeners = 0;

        private TermComboActionListener listener = new TermComboActionListener();

        public ExpiresComponent() {

        }

        public void init() {

            this.keypadAllowedExpireTypes = ClickPadData.getKeypadExpiresAvailList();
            this.comboAllowedExpireTypes = ClickPadData.getComboExpiresAvailList();

            // expire combobox
            this.expireCombo.setPrototypeDisplayValue("XXXXXXX");

            this.expireGTDLabel = new JLabel() {

                @Override
                public void setFont(Font font) {
                    // This uses 90% of the given size, rounded, with a floor of 9 but never larger
                    // than the given size. Examples: 14 gives 13, 12 gives 11, and 8 stays 8
                    // because the floor of 9 is capped back to 8.
                    int size = (int) (font.getSize() * 0.9 + .5);
                    if (size < 9) {
                        size = 9;
                    }
                    if (size > font.getSize()) {
                        size = font.getSize();
                    }
                    font = font.deriveFont((float) size);
                    super.setFont(font);
                }
            };

            this.expireGTDLabel.setText("");
            this.expireGTDLabel.setForeground(new Color(32, 64, 180));
            this.expireGTDLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 0, 0, 0));

            ClickPadView.this.initComboMinimumSize(this.expireCombo);
            ClickPadView.this.expireLabel.setLabelFor(this.expireCombo);
            this.expireCombo.setName("field.combobox.expire");

            this.expiresKeyPadData = ClickPadData.getOrderExpiresInstance();
            this.expiresKeyPad = new ClickPadButtonsPanel(this.expiresKeyPadData);
            // With duplicate clicks allowed, pressing the button that is already selected still
            // fires, which reaches setCurrentExpires with the keypad as source and forceGTD true.
            this.expiresKeyPad.setAllowDuplicateClicks(true);
        }

        public void dispose() {
            this.removeListeners();
        }

        public void loadFromCustomTicket(OECustomTicket customTicket) {
            // Reloading the keypad data can fire events, so they are suppressed for the duration.
            this.suppressListeners();
            try {
                this.expiresKeyPadData.loadFromCustomTicket(customTicket, "field.expire.types");
                this.expiresKeyPad.setClickPadData(this.expiresKeyPadData);
            } finally {
                this.releaseListeners();
            }
        }

        /**
         * The combo model and keypad data are replaced, so the caller should suppress listeners
         * around this call.
         */
        public void setExpiresList(Vector<String> fullList) {
            List<String> keypadList = new ArrayList<>();
            Vector<String> comboList = new Vector<>();

            // Each item may go to the keypad, the combo, both, or neither, depending on the two
            // allowed lists.
            for (String item : fullList) {
                if (this.keypadAllowedExpireTypes.contains(item)) {
                    keypadList.add(item);
                }
                if (this.comboAllowedExpireTypes.contains(item)) {
                    comboList.add(item);
                }
            }

            this.expireCombo.setModel(new DefaultComboBoxModel<String>(comboList));
            this.expiresKeyPadData.initSupportedValues(keypadList);
            this.expiresKeyPad.updateSupported();
        }

        public String getSelectedItem() {
            return (String) this.expireCombo.getSelectedItem();
        }

        public void setSelectedItem(Object item) {
            if (item == null || item instanceof OEFieldTerm) {
                this.setSelectedItemPrivate((OEFieldTerm) item);
            } else if (item instanceof String) {
                this.setSelectedItemPrivate((String) item);
            }
        }

        private void setSelectedItemPrivate(OEFieldTerm field) {
            // The combo is cleared first so that an unmatched expire leaves it empty instead of
            // keeping the old choice; the keypad then follows the combo's real selection.
            this.expireCombo.setSelectedItem(null);
            if (field != null) {
                this.expireCombo.setSelectedItem(field.getDisplayString());
            }
            this.expiresKeyPad.select(this.getSelectedItem());
        }

        private void setSelectedItemPrivate(String expireStr) {
            this.expireCombo.setSelectedItem(null);
            if (expireStr != null) {
                this.expireCombo.setSelectedItem(expireStr);
            }
            this.expiresKeyPad.select(this.getSelectedItem());
        }

        public void suppressListeners() {
            ++this.suppressListeners;
        }

        public void releaseListeners() {
            --this.suppressListeners;
        }

        public void addListeners() {
            this.expireCombo.addActionListener(this.listener);
            this.expiresKeyPad.addActionListener(this.listener);
        }

        public void removeListeners() {
            this.expireCombo.removeActionListener(this.listener);
            this.expiresKeyPad.removeActionListener(this.listener);
        }

        public void removeAllItems() {
            this.expireCombo.removeAllItems();
        }

        /**
         * This records the new expire. For a GTD it sets the end value on the combo and shows it
         * in the label as date and time or date only; for anything else the label is cleared.
         */
        private void setCurrentExpires(String newExpires, Component source) {
            boolean isGTD = OETermComboBox.isGTD(newExpires);
            this.currentExpires = newExpires;

            String displayText = ""; // used to show GTD end time
            if (isGTD) {
                boolean showTime = true; // time by default
                OEFieldDestination dest = ClickPadView.this.getSelectedDestination();
                // The display is date-only only when the destination fails allows(512) and also
                // passes allows3(8192); every other case shows the time.
                if (!dest.allows(512)) {
                    if (dest.allows3(8192)) {
                        showTime = false; // date only
                    }
                }

                // set value
                boolean forceGTD = (source != this.expireCombo);
                this.expireCombo.setGTD(ClickPadView.this.getSymbolData(), showTime, false, forceGTD, source);

                // get value and format it
                OEFieldDateTime gtd = this.expireCombo.getGTDEndDate();
                // With no end date the label stays empty even though GTD is selected.
                if (gtd != null) {
                    if (showTime) {
                        displayText = gtd.getDisplayString();
                    } else {
                        displayText = gtd.getDateDisplayString();
                    }
                }
            }

            this.expireGTDLabel.setText(displayText);
        }

        /**
         * Listener for expire combo box (and keypad)
         */
        private class TermComboActionListener implements ActionListener {
            AtomicBoolean inAction = new AtomicBoolean(false);

            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike the order type listener, nothing at all runs here while suppressed or
                // re-entered, so setCurrentExpires and the GTD label are only updated from a
                // user-driven change.
                if (ExpiresComponent.this.suppressListeners < 1 && this.inAction.compareAndSet(false, true)) {
                    Object source = e.getSource();
                    if (source == ExpiresComponent.this.expiresKeyPad) {
                        // keypad
                        Object selection = ExpiresComponent.this.expiresKeyPadData.getCurrentSelection();
                        StringOut.println("Expires clickpad selected: " + selection);
                        ExpiresComponent.this.expireCombo.setSelectedItem(selection);
                        ExpiresComponent.this.setCurrentExpires((String) selection, ExpiresComponent.this.expiresKeyPad);
                    } else {
                        // combo
                        Object selection = ExpiresComponent.this.getSelectedItem();
                        StringOut.println("Expires combobox selected: " + selection);
                        ExpiresComponent.this.expiresKeyPad.select(selection);
                        ExpiresComponent.this.setCurrentExpires((String) selection, ExpiresComponent.this.expireCombo);
                    }
                    this.inAction.set(false);
                }
            }
        }

        /**
         * Selects the target message's expire value (and GTD end time) when the combo offers it,
         * otherwise reselects the default expire.
         */
        private void doTargetExpiresOverride(NTarget target) {
            if (target != null && target.getOEMessage() != null) {
                // With no destination selected, nothing changes, not even the default.
                if (!ClickPadView.this.isDestinationSelected()) {
                    return;
                }
                boolean doSelectDefault = true;

                OEMessage targetMessage = target.getOEMessage();
                String targetExpire = null;
                OEField expireField = targetMessage.findField(31);
                if (expireField != null) {
                    targetExpire = expireField.getDisplayString();
                }

                if (targetExpire != null) {
                    for (int i = 0; i < this.expireCombo.getItemCount(); i++) {
                        if (targetExpire.equals(this.expireCombo.getItemAt(i).toString())) {
                            doSelectDefault = false;
                            // The GTD prompt is turned off while the target's expire is selected
                            // and is turned back on below, so this selection happens without
                            // prompting.
                            this.expireCombo.setEnablePromptIfGTD(false);
                            this.expireCombo.setSelectedItem(targetExpire);

                            OEFieldDateTime expireTime = null;
                            OEField endField = targetMessage.findField(111);
                            if (endField != null) {
                                expireTime = new OEFieldDateTime(endField);
                            }

                            // The target's end time is applied only when the item just selected is
                            // a GTD.
                            if (expireTime != null && this.expireCombo.isGTD()) {
                                this.expireCombo.setGTDEndDate(expireTime);
                            }
                            this.expireCombo.setEnablePromptIfGTD(true);
                            break;
                        }
                    }
                }

                // If we didn't find a replacement, then reselect default
                if (doSelectDefault) {
                    this.expireCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(ClickPadView.this.getSymbolData(),
                            ClickPadView.this.getDefaults(), ClickPadView.this.getSetID(), "oe.default.tif"));
                }
            }
        }
    }

    private void updateExpireList(OEFieldDestination destination, boolean resetDefaults) {
        Vector<String> expireList = this.getExpireList(destination);
        // This is a natural String order, applied before the keypad and combo lists are split out.
        Collections.sort(expireList); // sort it

        String defaultSelection = CustomDefaultsUtil.getStringProperty(this.getSymbolData(), this.getDefaults(),
                this.getSetID(), "oe.default.tif");
        Object currentSelection = this.expiresField.getSelectedItem();

        // don't keep the current selection when expire is currently set to a GTD
        if (currentSelection != null && this.expiresField.expireCombo.isGTD()) {
            currentSelection = null;
        }

        // This blocks the expire listener while items are removed and re-added; it must stay
        // paired with the release at the end of this method.
        this.expiresField.suppressListeners();
        this.expiresField.removeAllItems();
        this.expiresField.setExpiresList(expireList);

        this.updateComboSelection(this.expiresField.expireCombo, defaultSelection, currentSelection, resetDefaults);

        Object item = this.expiresField.expireCombo.getSelectedItem();
        this.expiresField.setSelectedItem(item);
        this.expiresField.releaseListeners();
    }

    /**
     * This returns null when there is no parent view.
     */
    private DepthTradingPrefs getDepthTicketPrefs() {
        DepthTradingPrefs prefs = null;
        if (this.parentView != null) {
            prefs = this.parentView.getPreferences();
        }
        return prefs;
    }

    public void depthTicketPrefsChanged(DepthTradingPrefs prefs) {
        if (prefs != null) {
            this.updateViewStyle(prefs);
            this.changeFont(prefs.getViewFont());
            // depthToolBar must already be set whenever non-null prefs arrive; null prefs are
            // ignored entirely.
            this.depthToolBar.updateViewMenuWithPrefs(prefs);
            this.updateToggleButtons();
        }
    }

    @Override
    protected JPopupMenu getOEPopupMenu() {
        JPopupMenu popup = super.getOEPopupMenu();

        return popup;
    }

    @Override
    protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu) {
        JPopupMenu popup = super.getPopupMenu(defaultOEPopupMenu);
        // This never returns null, so callers always get a menu to add to.
        if (popup == null) {
            popup = new JPopupMenu();
        }
        return popup;
    }

    @Override
    protected void handlePreferencesAction(ActionEvent event) {
        // The action is built with parentView, which may be null.
        DepthTicketPrefsAction action = new DepthTicketPrefsAction(this.parentView);
        action.actionPerformed(event);
    }
}
