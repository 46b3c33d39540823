package com.rentazo.fa.view.depthtrade;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.NCalendar;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import javax.swing.JLabel;
import javax.swing.JTextField;

/*
 * Click-pad order ticket of the depth trader.
 */
public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
        OKButtonNotifier {

    private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
    private final JLabel orderTypeLabel = new LAFFocusLabel(ORDER_TYPE_LABEL);
    private final JLabel expireLabel = new LAFFocusLabel("Expire");
    private final SymbolDescField symbolDescLabel = new SymbolDescField();

    private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
    private final ExpiresComponent expiresField = new ExpiresComponent();
    private final JTextField memoTextField = new JTextField();
    private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
    private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);
    private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(
            SpinnerSkin.Style.NORMAL, 7);
    private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();
    private TradeTypeToggleButton buyTradeTypeToggle = new TradeTypeToggleButton(buySides);
    private TradeTypeToggleButton sellTradeTypeToggle = new TradeTypeToggleButton(sellSides);
    private final HeldCheckBox jcbHeld = new HeldCheckBox();

    // Custom Text fields
    private final JTextField customText1 = new JTextField();
    private final JTextField customText2 = new JTextField();
    private final JTextField customText3 = new JTextField();

    // SubAccount and Compliance section
    private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
    private final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;
    private boolean inOrderTicketUpdateDestAction = false;
    private OECustomTicket customTicket = null;
    private SubAccountListener subAccountListener;
    private OptionData optionData;
    private DepthTicketView parentView = null;

    /**
     * Without a custom ticket there is no button bar; otherwise the ticket's layout decides.
     */
    private boolean hasButtonBar() {
        boolean hasButtonBar = false;
        if (customTicket != null) {
            hasButtonBar = customTicket.hasButtonBar();
        }
        return hasButtonBar;
    }

    /**
     * Without a custom ticket every layout field counts as used, so checks gated on this method
     * stay active on a plain ticket.
     */
    public boolean isLayoutFieldUsed(String layoutFieldKey) {
        boolean used = true;
        if (customTicket != null) {
            used = customTicket.containsFieldKey(layoutFieldKey);
        }
        return used;
    }

    /**
     * The price field counts as used if either its normal or its big-button variant is in the
     * layout.
     */
    protected boolean isLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.limit.price") ||
                isLayoutFieldUsed("field.limit.price.bigButton");
    }

    protected boolean isStopPriceFieldUsed() {
        return isLayoutFieldUsed("field.stop.price") ||
                isLayoutFieldUsed("field.stop.price.bigButton");
    }

    /**
     * applyAfterSendActions
     * <p/>
     * Trigger anything that should be done after order is sent (like clear
     * fields and trigger the visual effect).
     */
    private void applyAfterSendActions(int tradeType) {
        // clear the compliance override check box after sending
        this.complianceOverrideCheckBox.setSelected(false);

        // Without a custom ticket, clearing the compliance override is the only after-send action.
        if (customTicket != null) {
            OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
            if (onSend.isShowVisualEffectOnSend() && (this.sweepOverLayerUI != null)) {
                this.sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
            }

            if (onSend.isCycleDefaultsOnSend()) {
                resetDefaults();
            }

            // Resetting to the default size takes precedence over setting a fixed size; only one
            // of the two is applied.
            if (onSend.isDefaultSizeOnSend()) {
                resetDefaultSize();
            } else if (onSend.isSetSizeOnSend()) {
                int size = onSend.getSizeOnSendValue();
                this.sizeField.setValue(Double.valueOf(size));
                // Plugins are told about the new size because setting the spinner value here does
                // not go through user input.
                notifyPlugins(this, new AutoPluginActionEvent(this.sizeField, 4,
                        String.valueOf(this.sizeField.getDouble())));
            }
            // The held flag is cleared only when the held checkbox is in the layout, so a hidden
            // box is never changed behind the user's back.
            if (isLayoutFieldUsed("checkbox.held")) {
                if (onSend.isClearHeldOnSend()) {
                    this.jcbHeld.setHeld(false);
                }
            }
        }
    }

    // Buy trade types get the buy button colour, sell trade types the sell button colour
    private Color getTradeTypeColor(int tradeType) {
        // Any trade type not listed below keeps the light gray fallback.
        Color color = Color.LIGHT_GRAY;
        if (tradeType == 1 || tradeType == 99) {
            color = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
        } else if (tradeType == 2 || tradeType == 3 || tradeType == 6) {
            color = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
        }
        return color;
    }

    /**
     * Without a parent view the update is dropped entirely and the option data is not stored
     * either. The option data is stored before the parent's actions and the description are
     * refreshed.
     */
    private void handleOptionDataReady(OptionData data) {
        if (parentView == null) {
            return;
        }
        optionData = data;
        parentView.updateActionsForSymbol(getOrderSymbolData());
        updateSymbolDescription(getOrderSymbolData());
    }

    /**
     * Descriptions are tried in order: the option string for options, then the symbol description,
     * then the second description. The first non-empty one wins.
     */
    private void updateSymbolDescription(SymbolData sd) {
        String symbolDesc = null;
        if (sd != null) {
            if (sd.isAnyOption()) {
                symbolDesc = getBloombergOptionStr(sd);
                if (symbolDesc == null || symbolDesc.isEmpty()) {
                    symbolDesc = getSymbolDescription(sd);
                }
            } else {
                symbolDesc = getSymbolDescription(sd);
            }
            if (Util.isEmpty(symbolDesc)) {
                symbolDesc = SymbolDataUtil.getSymbolDescription2(sd);
            }
        }
        // With every source empty, the field shows a single space while the symbol label is
        // visible.
        if (Util.isEmpty(symbolDesc)) {
            // with the symbol label hidden, its text stands in for the description
            if (!symbolLabel.isVisible()) {
                symbolDescLabel.setText(symbolLabel.getText());
            } else {
                symbolDescLabel.setText(" ");
            }
        } else {
            symbolDescLabel.setText(symbolDesc);
        }
    }

    private class SubAccountListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updateSubAccountDependentFields();
        }
    }

    /**
     * Memo and custom text fields are refilled from the selected sub account. The refill is
     * skipped while the feature is off or the sub account field is not in the layout.
     */
    private void updateSubAccountDependentFields() {
        // If the feature is not enabled or if the field's not used, do not do anything
        if (!OESubAccountsData.isFeatureEnabled() || !isLayoutFieldUsed("field.subAccount")) {
            return;
        }
        // During a destination update, the fields are left as they are unless the selected
        // destination has sub accounts configured for it.
        if (this.inOrderTicketUpdateDestAction) {
            OEFieldDestination destField = getSelectedDestination();
            // if there is no destination selected, then don't do anything
            if (destField == null) {
                return;
            }

            // if no sub accounts by destination are configured, then don't do anything
            if (!OESubAccountsData.hasSubAccountsByDestConfigured(destField)) {
                return;
            }
        }

        // The fields are cleared first so that a null or "None" sub account leaves them empty
        // rather than holding a previous account's values.
        memoTextField.setText(null);
        customText1.setText(null);
        customText2.setText(null);
        customText3.setText(null);
        SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
        if ((subAccount != null) && !subAccount.isNoneSubAccount()) {
            memoTextField.setText(subAccount.getMemo());
            customText1.setText(subAccount.getCustomText1());
            customText2.setText(subAccount.getCustomText2());
            customText3.setText(subAccount.getCustomText3());
            // The caret is moved to the start so that the beginning of long text is what shows.
            memoTextField.setCaretPosition(0);
            customText1.setCaretPosition(0);
            customText2.setCaretPosition(0);
            customText3.setCaretPosition(0);
        }
    }

    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            this.subAccountCombo.populateSubAccountCombo(
                    getOrderSymbolData(), getDefaults(), getSelectedDestination(), getAccountInfo(), false,
                    this.subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    private void setDefaultSubAccount() {
        // The selection is cleared even when the feature is off, so no stale sub account stays
        // selected.
        this.subAccountCombo.setSelectedIndex(-1);
        if (OESubAccountsData.isFeatureEnabled()) {
            this.subAccountCombo.setDefaultSubAccount(subscribedSymbolData, getDefaults(), getSelectedDestination(),
                    getAccountInfo());
            updateSubAccountDependentFields();
        }
    }

    /**
     * The destination default is applied only when nothing or "None" is selected, so a user's
     * choice is never replaced. Dependent fields are refreshed only when a default was found.
     */
    private void setDestDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) this.subAccountCombo.getSelectedItem();
            if ((current == null) || current.isNoneSubAccount()) {
                boolean found = this.subAccountCombo.setDestDefaultSubAccount(getSelectedDestination());
                if (found) {
                    updateSubAccountDependentFields();
                }
            }
        }

    }

    /**
     * Same rule as for the destination default, but keyed by the account.
     */
    private void setAcctDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) this.subAccountCombo.getSelectedItem();
            if ((current == null) || current.isNoneSubAccount()) {
                boolean found = this.subAccountCombo.setAcctDefaultSubAccount(getAccountInfo());
                if (found) {
                    updateSubAccountDependentFields();
                }
            }
        }

    }

    /**
     * Without subscribed symbol data or a configured default, the memo is set to an empty string.
     */
    private void setDefaultMemoField() {
        String memo = null;
        if (subscribedSymbolData != null) {
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(subscribedSymbolData.getExchangeInt());
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(exchangeId);
            memo = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
                    defaultSet, "oe.default.memo");
        }
        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }

    }

    /**
     * Each method adds any problems to errorMessages and returns false, but still writes its value
     * into orderData. This lets every check run and all errors be reported together.
     */
    private class DepthOrderDataProvider {

        /**
         * A synthetic symbol passes the TSymInfo check but is rejected further down. Symbol and
         * option data are stored even when the result is invalid.
         */
        private boolean getSymbolData(DepthOrderData orderData, List<String> errorMessages) {
            boolean isValid = true;
            SymbolData symbolData = getOrderSymbolData();
            // The option data comes from the enclosing view; this local shadows that field.
            OptionData optionData = ClickPadView.this.optionData;

            if (symbolData == null) {
                errorMessages.add("Order Symbol data is missing");
                isValid = false;
            } else {
                if (symbolData.getTSymInfo() == null &&
                        !symbolData.isSyntheticSymbol()) {
                    errorMessages.add("Order Symbol Data is missing TSymInfo");
                    isValid = false;
                } else {
                    OESymbolTextField symbolTextField = getSymbolTextField();
                    if ((symbolTextField != null) && !symbolTextField.isThisTheCurrentSymbol(symbolData)) {
                        errorMessages.add("Mismatch on Symbol field symbol data and Order symbol data.");
                        isValid = false;
                    }
                }

                if (symbolData.isSyntheticSymbol()) {
                    errorMessages.add("Cannot submit order for this symbol using the depth ticket");
                    isValid = false;
                }
                if (symbolData.isAnyOption() && (optionData == null)) {
                    errorMessages.add("Missing Option Data information required for Options order.");
                    isValid = false;
                }
            }

            orderData.setSymbolData(symbolData);
            orderData.setOptionData(optionData);
            return isValid;


        }


        // OrderType

        public boolean getOrderType(DepthOrderData orderData, List<String> errorMessages) {
            boolean isValid = true;
            OEFieldOrderType orderType = orderTypeField.getSelectedItem();

            if (orderType != null) {
                orderData.setOrderType(orderType.getInteger());
            } else {
                // When an order type override is present, a missing selection is valid and the
                // order type is left untouched. Otherwise the order is invalid and falls back to
                // type 1.
                if (orderData.getOrderTypeOveride() == null) {
                    isValid = false;
                    errorMessages.add("Order is missing [" + orderTypeLabel.getText() + "]");
                    orderData.setOrderType(1);
                }
            }

            return isValid;
        }

        // OrderSize

        public boolean getOrderQuantity(DepthOrderData orderData, List<String> errorMessages) {
            boolean isValid = true;

            // The size type must be set before the ticket size, because the resulting order size
            // depends on it.
            orderData.setOrderSizeType(orderSizeTypeField.getOrderSizeType());

            int qty = sizeField.getInteger();
            // Set what we get from the ticket
            orderData.setTicketOrderSize(qty);

            // Check the refreshed size after we set the ticket field quantity
            int orderSize = orderData.getOrderSize();
            // Anything below 1, including a negative spinner value, is rejected. The message names
            // where the size came from.
            if (orderSize < 1) {
                isValid = false;
                DepthOrderData.OrderSizeType orderSizeType = orderData.getOrderSizeType();
                if (orderSizeType == DepthOrderData.OrderSizeType.LEVEL_SIZE) {
                    errorMessages.add("Order quantity cannot be 0 (using quantity from Level ASize/BSize)");
                } else if (orderSizeType == DepthOrderData.OrderSizeType.LEVEL_SWEEP_SIZE) {
                    errorMessages.add("Order quantity cannot be 0 (using quantity from Level Sweep ASize/BSize)");
                } else {
                    errorMessages.add("Order quantity cannot be 0 (using quantity from Ticket field)");
                }
            }
            return isValid;
        }

        // DisplaySize

        public boolean getDisplaySize(DepthOrderData orderData, List<String> errorMessages) {

            boolean valid = true;

            // The display size is reset to 0 first, so a disabled, unchecked or hidden field
            // always results in 0.
            orderData.setDisplaySize(0);

            if ((isLayoutFieldUsed("field.display") || isLayoutFieldUsed("field.display.bigButton")) &&
                    displaySizeCheckBox.isSelected() && displaySizeField.isEnabled()) {
                int displaySize = displaySizeField.getInteger();
                // Only positive values are used; zero or negative entries leave the display size
                // at 0.
                if (displaySize > 0) {
                    orderData.setDisplaySize(displaySize);
                }
            }

            // The display size never makes an order invalid.
            return valid;
        }

        // RefID

        public boolean getRefID(DepthOrderData orderData, List<String> errorMessages) {

            boolean valid = true;

            // Only checks the mandatory reference ID; nothing is written to orderData.
            if (!checkMandatoryRefIDValid()) {
                String errormsg = getRefIDMandatoryErrorMessage();
                errorMessages.add(errormsg);
                valid = false;
            }
            return valid;
        }

        // Account

        public boolean getAccount(DepthOrderData orderData, List<String> errorMessages) {
            boolean isValid = true;
            OEMessageAccount account = getAccountInfo();
            if (account == null) {
                errorMessages.add("Order is missing [Account]");
                isValid = false;
            }
            // The account is stored even when null, matching the other providers.
            orderData.setAccount(account);
            return isValid;
        }

        // Destination

        public boolean getDestination(DepthOrderData orderData, List<String> errorMessages) {
            boolean isValid = true;

            // Set the pointer to the algo destination data wrapper in the order message
            AlgoDestination algoDest = getSelectedDestination(false);
            // A destination whose display name is "None", in any letter case, counts as missing.
            if ((algoDest == null) || "None".equalsIgnoreCase(algoDest.getDisplayName())) {
                errorMessages.add("Order is missing [Destination]");
                isValid = false;
            } else {
                // Check that the destination is specified in the active Destination list
                if (!OEServerConnectionImpl.isActiveDestination(algoDest.getDestinationField())) {
                    errorMessages.add("Destination is inactive: " + algoDest.getDisplayName());
                    isValid = false;
                }

            }

            orderData.setDestination(algoDest);
            return isValid;
        }

        // Expires

        private boolean getOrderExpires(DepthOrderData orderData, List<String> errorMessages) {
            boolean isValid = true;
            int expireTerm = 0;
            OEFieldDateTime expireDateTime = null;
            String term = expiresField.getSelectedItem();

            // With no term selected, the term stays 0 and no expiry time is set.
            if (term == null) {
                errorMessages.add("Order is missing [" + expireLabel.getText() + "]");
                isValid = false;
            } else {
                expireTerm = OEFieldTerm.getTerm(term);

                // Only GTD terms need an end date; for other terms the date/time passed on is
                // null.
                if (OETermComboBox.isGTD(term)) {
                    TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
                    GregorianCalendar cal = new NCalendar(timeZone);
                    //get the current time in Eastern time zone + the minimum gap
                    long currentTime = cal.getTimeInMillis() + (long) minExpirationGap * 60 * 1000;
                    OEFieldDateTime endTime = expiresField.expireCombo.getGTDEndDate();

                    if (endTime == null) {
                        isValid = false;
                        errorMessages.add(OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value") +
                                "\nThe expiration date/time is required for " +
                                term + " orders. \n" +
                                "Please reselect the order expiration to enter the date/time.");
                    } else if (endTime.getTime() <= currentTime) {
                        isValid = false;
                        errorMessages.add(OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value") +
                                "\nExpire Time has to be greater than Current Time + " +
                                minExpirationGap + " minutes.");
                    } else {
                        expireDateTime = endTime;
                    }
                }
            }
            orderData.setExpires(expireTerm, expireDateTime);
            return isValid;
        }
    }

    // Cancel Controller

    @Override
    protected void cancelLastAction() {
        String errMsg;

        if (parentView == null) {
            return;
        } else {
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null) {
                errMsg = "Cannot cancel orders - symbol data is missing";
                parentView.showErrorMessage(errMsg);
            } else {
                OEMessage orderMessage = parentView.getMostRecentOrder();
                if (orderMessage == null) {
                    parentView.showErrorMessage(
                            "Cancel Most Recent Order\n  - could not determine the most recent order for the current " +
                                    "symbol");
                } else {

                    boolean answer = verifyCancelAction("Cancel Most Recent Order in Depth Trader?", orderMessage);
                    if (answer) {
                        parentView.cancelOrder(orderMessage);
                    }
                }
            }
        }
    }

    /**
     * Cancels the user's buy orders after confirming with the symbol's display string filled into
     * the prompt.
     */
    @Override
    protected void cancelSymbolBuysAction() {
        String errMsg;

        if (parentView == null) {
            return;
        } else {
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null) {
                errMsg = "Cannot cancel orders - symbol data is missing";
                parentView.showErrorMessage(errMsg);
            } else {
                String prompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.buy.symbol");
                String confirm = MessageFormat.format(prompt, symbolData.getDisplaySymbolString());
                boolean answer = verifyCancelAction(confirm);
                if (answer) {
                    parentView.cancelMyBuyOrders();
                }
            }
        }
    }

    /**
     * Cancels the user's sell orders after confirming with the symbol's display string filled into
     * the prompt.
     */
    @Override
    protected void cancelSymbolSellsAction() {
        String errMsg;

        if (parentView == null) {
            return;
        } else {
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null) {
                errMsg = "Cannot cancel orders - symbol data is missing";
                parentView.showErrorMessage(errMsg);
            } else {
                String prompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.sell.symbol");
                String confirm = MessageFormat.format(prompt, symbolData.getDisplaySymbolString());
                boolean answer = verifyCancelAction(confirm);
                if (answer) {
                    parentView.cancelMySellOrders();
                }
            }
        }
    }

    /**
     * Despite its name, this cancels all of the user's orders via the parent, using the cancel-all
     * prompt.
     */
    @Override
    protected void cancelSymbolAction() {
        String errMsg;
        String confirmPrompt;

        if (parentView == null) {
            return;
        } else {
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null) {
                errMsg = "Cannot cancel orders - symbol data is missing";
                parentView.showErrorMessage(errMsg);
            } else {
                confirmPrompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.all.mine");
                boolean answer = verifyCancelAction(confirmPrompt);
                if (answer) {
                    parentView.cancelAllMyOrders();
                }
            }
        }
    }

    /**
     * Uses the same prompt and parent call as cancelSymbolAction.
     */
    @Override
    protected void cancelAllAction() {
        String errMsg;
        String confirmPrompt;

        SymbolData symbolData = getOrderSymbolData();
        if (symbolData == null) {
            errMsg = "Cannot cancel orders - symbol data is missing";
            parentView.showErrorMessage(errMsg);
        } else {
            confirmPrompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.all.mine");
            boolean answer = verifyCancelAction(confirmPrompt);
            if (answer) {
                parentView.cancelAllMyOrders();
            }
        }
    }

    /**
     * Confirms without naming a single order.
     */
    @Override
    protected boolean verifyCancelAction(String confirmCancelPrompt) {
        return parentView.confirmCancel(confirmCancelPrompt, null);
    }

    /**
     * Passes the order so the confirmation can refer to that order.
     */
    protected boolean verifyCancelAction(String confirmCancelPrompt, OEMessage singleOrderCancel) {
        return parentView.confirmCancel(confirmCancelPrompt, singleOrderCancel);
    }

    /**
     * Reapplies each toggle's own side as its current side, so the toggles refresh their state.
     */
    private void updateToggleButtons() {
        buyTradeTypeToggle.setCurrentSide(buyTradeTypeToggle.getSide());
        sellTradeTypeToggle.setCurrentSide(sellTradeTypeToggle.getSide());
    }

}
