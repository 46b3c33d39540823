package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.UpdateAutoSendOrderPanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Abstract base for stock order entry views. It holds the side buttons, size and price spinners,
 * sub account fields and target details panel, builds basket import examples and performs
 * auto-send after update actions.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {
    // destination and strategy fields

    protected final JLabel jlDestination = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);
    protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);
    protected final OETermComboBox jcbExpire = new OETermComboBox(this);

    /**
     * The numeric values given to these buttons are the same ones matched in the auto-send switch,
     * so they must stay in step.
     */
    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
    protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
    protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3);
    protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6);
    protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99);

    protected final JTextField memoTextField = new JTextField();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();

    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    protected OEView.ChangeOrderAdjTarget adjTargetField = new OEView.ChangeOrderAdjTarget(this);

    protected JPanel targetDetailsHolderPanel = new JPanel();

    /**
     * Holds the auto-send handler whose completion is still pending after a scheduled side click.
     */
    private AutoSendOrderActionHandler autoSendOrderTicketAction = null;
    private boolean inOrderTicketUpdateDestAction = false;

    // this is just a reference to the custom ticket layout, if so configured
    private OECustomTicket customTicket = null;

    private class SubAccountListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateSubAccountDependentFields();
        }
    }

    private SubAccountListener subAccountListener;

    /**
     * DR criteria changes always reach the DR instance first, even when the window is unlinked or
     * the ticket is incomplete. A DR message is only cycled to the linked window when symbol data,
     * account, side, a positive size and a non-blank symbol are all present. Any exception while
     * building the message means nothing is cycled.
     */
    private void cycleDestRecommendMessage(int event) {

        getDRInstance().handleDRCriteriaChange(event);

        int linked = getLinked();
        if (linked == 0)
            return;
        SymbolData symbolData = getSymbolData();
        if (symbolData == null) {
            return;
        }

        OEMessageAccount currentAccount = getAccountInfo();
        if (currentAccount == null) {
            return;
        }

        try {

            String symbol = null;
            if (getSymbolTextField() != null)
                symbol = getSymbolTextField().getText();

            // don't send if it doesn't meet DR minimum criteria
            if (getSelectedTradeType() == null
                    || getSizeField().getInteger() <= 0
                    || symbol == null
                    || symbol.trim().length() <= 0) {
                return;
            }

            OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, currentAccount);

            orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
            orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));

            // Built from both the symbol data's symbol and the typed text in the symbol field.
            orderMessage.addField(createFieldString(19, symbolData
                    .getRentazoSymbol(), getSymbolTextField().getText(), getSymbolTextField()));

            orderMessage.addField(new OEFieldTradeType(getSelectedTradeType()
                    .getValue().intValue()));

            orderMessage.addField(createField(22, getSizeField()
                    .getText(), getSizeField()));

            com.rentazo.fa.event.CycleEventManager.cycle(
                    new com.rentazo.fa.event.CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
                            .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
                            .put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the current account to the linked window. Does nothing when unlinked, or when symbol
     * data or account is missing.
     */
    private void cycleAccountMessage() {
        int linked = getLinked();
        if (linked == 0)
            return;
        SymbolData symbolData = getSymbolData();
        if (symbolData == null) {
            return;
        }

        OEMessageAccount currentAccount = getAccountInfo();
        if (currentAccount == null) {
            return;
        }

        com.rentazo.fa.event.CycleEventManager.cycle(
                new com.rentazo.fa.event.CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString(), true)
                        .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
                        .put(CycleEventManager.PARAMS.ACCOUNT_MESSAGE, currentAccount));
    }

    private void cycleIOISide() {
        // this event is only sent for the SAC brand
        if (!CompanyBrand.isSAC())
            return;

        int linked = getLinked();
        if (linked == 0)
            return;
        SymbolData symbolData = getSymbolData();
        if (symbolData == null) {
            return;
        }
        TradeType ttype = getSelectedTradeType();
        // Nothing is cycled while no side is selected.
        if (ttype != null) {
            com.rentazo.fa.event.CycleEventManager.cycle(
                    new com.rentazo.fa.event.CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
                            .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
                            .put(CycleEventManager.PARAMS.IOI_SIDE_CYCLE, ttype.getValue()));
        }
    }

    // set the defaults for the adjustment target details
    @Override
    public void updateAdjTargetDefaults() {

        if (adjTargetField != null) {
            adjTargetField.updateDefaults(getDefaults());
        }
    }

    /**
     * Header and order are parallel lists, so every header.add is paired with exactly one
     * order.add to keep the columns aligned. Optional columns (display size, algo parameters, sub
     * account, memo, custom texts) add both entries or neither.
     */
    @Override
    public void createBasketImportExample(List<String> header, List<String> order, List<String> notesAndHints) {

        try {
            // symbol and exchange are included as optional fields
            addImportTemplateSymbolAndExchange(header, order, notesAndHints);

            // there is no generic way to get the side because this depends on the view
            String side = getSideForExampleImport();

            // capturing the side
            header.add(OEBasketFieldBundle.SIDE_TITLE);
            order.add(side);

            // add size
            int size = jtfSize.getInteger();
            header.add(OEBasketFieldBundle.ORDER_SIZE_TITLE);
            order.add(Integer.toString(size));

            // add account
            String account = null;
            OEMessageAccount currentAccount = super.getAccountInfo();
            if (currentAccount != null) {
                account = currentAccount.getAccountName();
            }
            // A placeholder keeps the account column filled when no account is selected.
            if (account == null) {
                account = "account";
            }
            header.add(OEBasketFieldBundle.ACCOUNT_TITLE);
            order.add(account);

            // add the order type string
            String orderTypeStr = null;
            OEFieldOrderType orderTypeField = getOrderType();
            if (orderTypeField != null) {
                orderTypeStr = orderTypeField.getDisplayString();
            }
            if (orderTypeStr == null) {
                // default - user has not selected non default order type
                orderTypeStr = "MKT";
                // The field is replaced as well as the string, so the price step below always
                // receives a non-null order type.
                orderTypeField = new OEFieldOrderType("MKT");
            }
            header.add(OEBasketFieldBundle.ORDER_TYPE_TITLE);
            order.add(orderTypeStr);

            // add the prices
            addImportTemplateOrderPrice(header, order, orderTypeField, jtfLimitPrice, jtfStopPrice);

            // add the display size - only if reserve is selected and has a value, and if it's ENABLED
            if (jcbReserve.isSelected()) {
                int reserve = jtfReserve.getInteger();
                // A display size column appears only when reserve is checked, the value is
                // positive and the spinner is enabled.
                if ((reserve > 0) && (jtfReserve.isEnabled())) {
                    header.add(OEBasketFieldBundle.DISPLAY_SIZE_TITLE);
                    order.add(Integer.toString(reserve));
                }
            }

            // add the time in force
            OEFieldTerm termField = null;
            String term = (String) jcbExpire.getSelectedItem();
            if (term == null) {
                // default - user has not selected a time in force
                termField = new OEFieldTerm(0);
                term = termField.getDisplayString();
            }
            header.add(OEBasketFieldBundle.TIF_TITLE);
            order.add(term);

            // destination:
            // display the actual destination.  if it is custom, display the custom name
            String dest = null;
            // Destination precedence is: the custom name, then the destination code unless it is
            // "None" (any case), then the label text. For example, a label of " Smart " is written
            // as "smart".
            if (isCustomDest) {
                dest = customDestName;
            }
            // if none was set, look at the code
            if (dest == null) {
                OEFieldDestination destField = getSelectedDestination();
                if (destField != null) {
                    dest = destField.getDestination();
                    if ("None".equalsIgnoreCase(dest))
                        dest = null;
                }
            }
            if (dest == null) {
                dest = jlDestination.getText().toLowerCase().trim();
            }
            header.add(OEBasketFieldBundle.DESTINATION_TITLE);
            order.add(dest);

            // strategy:
            header.add(OEBasketFieldBundle.BROKER_STRATEGY_TITLE);
            boolean strategyAdded = false;

            AlgoStrategy strategy = null;
            if (jcbSubDestination.isEnabled()) {
                strategy = currentAlgoStrategy;
                if (strategy != null) {
                    // save the current strategy view's values into the strategy
                    if (currentAlgoStrategyView != null) {
                        // Saving first makes the example parameters reflect the values currently
                        // on screen rather than stale ones.
                        currentAlgoStrategyView.saveToStrategy();
                    }

                    String name = strategy.getName();
                    if (isCustomDest) {
                        //if a custom destination, the algo strategy name is not reliable.
                        name = customDestStrategy;
                    }

                    // Clearing the strategy here also suppresses the algo parameter column below.
                    // The name is only written when the destination uses a strategy list.
                    if ((name == null) || (name.equals(AlgoStrategyNone.NONE_NAME))) {
                        // setting none to null - same as "none parameters."
                        strategy = null;
                    } else if (isStrategyList) {
                        order.add(name);
                        strategyAdded = true;
                    }
                }
            }

            if (!strategyAdded) {
                // strategy combo box might be disabled
                // but memory might contain a algo strategy selection that can't be mapped
                order.add("");
            }

            // Custom destinations never get an algo parameter column, even when a strategy is
            // selected.
            if (!isCustomDest && (strategy != null)) {
                String algoParameterStr = strategy.getExamplePipedImportString();
                if ((algoParameterStr != null) && (algoParameterStr.length() > 0)) {
                    header.add(OEBasketFieldBundle.ALGO_PARAMETERS_TITLE);
                    order.add(algoParameterStr);

                    // add hints for the algo parameters
                    addImportTempleteAlgoStrategyHints(notesAndHints);
                }
            }

            // Sub Account
            SubAccount subAccount = null;
            boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
            if (subAccountFieldUsed) {
                header.add("Sub Account");
                subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                // A "none" sub account, or one with no name, is written as an empty value so the
                // column still lines up.
                if ((subAccount != null) && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                    order.add(subAccount.getName());
                } else {
                    order.add("");
                }
            }

            //memo
            boolean fieldUsed = isLayoutFieldUsed("field.memo");

            if (fieldUsed) {
                header.add("Memo");
                String memo = memoTextField.getText();
                // Text that is blank after trimming is written as an empty value. Otherwise it is
                // written trimmed.
                if (Util.isNotEmpty(memo, true)) {
                    memo = memo.trim();
                    order.add(memo);
                } else {
                    order.add("");
                }
            }

            //custom text1
            fieldUsed = isLayoutFieldUsed("field.custom.text1");

            if (fieldUsed) {
                header.add("CustomText1");
                String customText = customText1.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                } else {
                    order.add("");
                }
            }

            //custom text2
            fieldUsed = isLayoutFieldUsed("field.custom.text2");

            if (fieldUsed) {
                header.add("CustomText2");
                String customText = customText2.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                } else {
                    order.add("");
                }
            }

            //custom text3
            fieldUsed = isLayoutFieldUsed("field.custom.text3");

            if (fieldUsed) {
                header.add("CustomText3");
                String customText = customText3.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                } else {
                    order.add("");
                }
            }
        } catch (Exception ex) {
            // An exception ends the build part way, so the lists can hold only some of the
            // columns.
            ex.printStackTrace();
        }
    }

    /**
     * Uses the selected trade type's name, or the placeholder "BUY or SELL" when there is none.
     */
    private String getSideForExampleImport() {
        String side = null;
        TradeType tradeType = getSelectedTradeType();
        if (tradeType != null) {
            side = tradeType.getName();
        }
        if (side == null) {
            side = "BUY or SELL";
        }
        return side;
    }


    /**
     * The target details panel is rebuilt once the master view is set.
     */
    @Override
    public void setMasterView(com.rentazo.fa.view.oe.OEMasterView masterView) {
        super.setMasterView(masterView);

        initTargetDetailsPanel();
    }

    @Override
    public void notifyCurrentActiveView(boolean currentActiveView) {
        super.notifyCurrentActiveView(currentActiveView);

        // when an active tab gets switched, refresh the target details panel
        initTargetDetailsPanel();
    }

    /**
     * The target details panel content depends on whether the layout uses "target.plugin.panel".
     */
    private void initTargetDetailsPanel() {
        super.initTargetDetailsPanel(targetDetailsHolderPanel, isLayoutFieldUsed("target.plugin.panel"), OECustomTicket.SecurityType.TARGET_STOCK);

    }


    /**
     * Runs only when the sub account feature is on and the layout has the sub account field.
     * During a destination update action, the fields are left untouched unless the selected
     * destination has sub accounts configured by destination.
     */
    private void updateSubAccountDependentFields() {
        if (OESubAccountsData.isFeatureEnabled() && isLayoutFieldUsed("field.subAccount")) {
            if (inOrderTicketUpdateDestAction) { // to prevent the sub account from being wiped out
                OEFieldDestination destField = getSelectedDestination();
                if (destField == null) {
                    return;
                } else if (!OESubAccountsData.hasSubAccountsByDestConfigured(destField)) {
                    return;
                }
            }
            // All four fields are cleared first, so a null or "none" sub account leaves them empty
            // rather than keeping the previous account's values.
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
                // Moving the caret to 0 shows the start of text that is longer than the field.
                memoTextField.setCaretPosition(0);
                customText1.setCaretPosition(0);
                customText2.setCaretPosition(0);
                customText3.setCaretPosition(0);
            }
        }
    }

    /**
     * Repopulates for the current symbol, destination and account, then refreshes the memo and
     * custom text fields from the new selection.
     */
    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.populateSubAccountCombo(getOrderSymbolData(),
                    getDefaults(),
                    getSelectedDestination(),
                    getAccountInfo(), false, subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    /**
     * The selection is cleared even when the feature is off. Defaults are applied and the
     * dependent fields refreshed only when it is on.
     */
    private void setDefaultSubAccount() {
        // clear the current selection before applying the default
        subAccountCombo.setSelectedIndex(-1);
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.setDefaultSubAccount(subscribedSymbolData,
                    getDefaults(),
                    getSelectedDestination(),
                    getAccountInfo());
            updateSubAccountDependentFields();
        }
    }

    /**
     * Only fills an empty or "none" selection. Dependent fields are refreshed only when the combo
     * reports that it applied a default.
     */
    private void setDestDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            // set this destination's default if nothing is already selected
            if ((current == null || current.isNoneSubAccount())
                    && subAccountCombo.setDestDefaultSubAccount(getSelectedDestination()))
                updateSubAccountDependentFields();
        }
    }

    /**
     * Same rule as the destination default: an existing real selection is never replaced.
     */
    private void setAcctDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            // set this account's default if nothing is already selected
            if ((current == null || current.isNoneSubAccount())
                    && subAccountCombo.setAcctDefaultSubAccount(getAccountInfo()))
                updateSubAccountDependentFields();
        }
    }

    /**
     * The default memo is looked up in the order default set for the subscribed symbol's security
     * and exchange set. With no subscribed symbol or no configured property, the field is set to
     * "".
     */
    private void setDefaultMemoField() {

        String memo = null;

        // look up the default memo for the symbol's security and exchange set
        if( subscribedSymbolData !=null ){
            String exchangeId = OrderEntryDefaults
                    .getSecurityAndExchangeSetID(subscribedSymbolData
                            .getExchangeInt());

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
     * Auto-send contract: when no side click is scheduled, this method itself calls
     * notifyAutoSendComplete(false) exactly once. When a click is scheduled, the handler is kept
     * in autoSendOrderTicketAction and completion is left to the send path. Change tickets and a
     * null side always abort.
     */
    @Override
    public void handleAfterUpdateAutoSendAction(
            TradeType ttype,
            AutoSendOrderActionHandler autoSendAction) {
        // The side must be defined
        if (isChangeTicket() || ttype == null) {
            // the action needs to notify when it is complete
            autoSendAction.notifyAutoSendComplete(false);  // Abort

            return;
        }

        // otherwise implement the auto send
        boolean sendAborted = true; // default to send aborted

        // get the command notation
        String autoSendCommand = UpdateAutoSendOrderPanel.AUTO_SEND_ORDER_COMMAND;

        // get the error message to report, if there is no send
        String errorMessage = null;

        int side = ttype.getValue();
        // "Use Ticket Side" requires a custom ticket with exactly one trade button. A null button
        // is reported as the multiple-button case.
        if (side == 0) {  // "Use Ticket Side"
            if (!isCustomTicket()) {
                errorMessage = "Your action button is configured to send the order after applying the \naction updates. However, the order ticket must be a custom ticket to \nuse the action \"Use Ticket Side\" setting.";
            } else {
                // get the only trade button on the order ticket
                JButton tradeButton = getOneAndOnlyTradeButton(customTicket, getLayoutComponentMap());
                if (tradeButton != null) {
                    StringOut.println("The Order Ticket Update action button is running the ["
                            + autoSendCommand + "] command using the action configured Ticket Side with Send button");

                    this.autoSendOrderTicketAction = autoSendAction;

                    sendAborted = false;

                    // press the single Side button later on the EDT to simulate the user action
                    final JButton fButton = tradeButton;  // a final reference to the tradeButton
                    // invokeLater lets the current event finish before the click. doClick holds
                    // the button pressed for 400 ms, as a user press would.
                    SwingUtilities.invokeLater(() -> fButton.doClick(400));

                } else {
                    errorMessage = "Your action button is configured with \"Use Ticket Side\" to Send the Order \nafter applying the action updates. However, the order ticket has multiple \nSide buttons for sending the order. The \"Use Ticket Side\" setting requires \nthe ticket have only a single Send button.";
                }
            }
        } else {
            TradeTypeButton sideButton = null;
            // These cases match the values given to each side button's constructor. Any other
            // value leaves sideButton null with no error message, so the send is aborted silently
            // with no popup.
            switch (side) {
                case 1:
                    sideButton = jbBuy;
                    break;
                case 2:
                    sideButton = jbSell;
                    break;
                case 3:
                    sideButton = jbSellShort;
                    break;
                case 6:
                    sideButton = jbSSX;
                    break;
                case 99:
                    sideButton = jbBuyCover;
                    break;
            }
            if (sideButton != null) {
                // A side that is disabled on this ticket is reported to the user instead of being
                // clicked.
                if (sideButton.isEnabled()) {
                    StringOut.println("The Order Ticket Update action button is running the ["
                            + autoSendCommand + "] command using the action configured Side: " + ttype.getName()
                    );
                    this.autoSendOrderTicketAction = autoSendAction;

                    // From here, the click's send handling is responsible for notifying completion
                    // through the stored handler.
                    sendAborted = false; // the completion is notified by the actual send

                    final TradeTypeButton fsendButton = sideButton;  // final ref to the sendButton
                    // press the side button later on the EDT to simulate the user action
                    SwingUtilities.invokeLater(() -> fsendButton.doClick(300));

                } else {
                    errorMessage = "Your action button is configured to trigger a " + ttype.getName()
                            + " order after applying \n"
                            + "the action updates. However, the side is currently not enabled for the ticket.";
                }
            }
        }
        if (errorMessage != null) {
            // log the error and notify the user to the error
            String warnMessage = "The Order Ticket Update action was unable to Auto-Send the Order";
            String popupMessage = warnMessage + " \n\n" + errorMessage;
            // The log line is flattened to one line. For example, "ticket. \nHowever" becomes
            // "ticket.  However" and then "ticket. However". Only non-overlapping pairs of spaces
            // are collapsed, so three spaces become two.
            String debugLogMsg = warnMessage + ". " + errorMessage.replace("\n", " ").replace("  ", " ");
            StringOut.println(debugLogMsg);
            // show the dialog later on the EDT
            SwingUtilities.invokeLater(() ->  JOptionPane.showMessageDialog(this, popupMessage, "Action Warning!", JOptionPane.WARNING_MESSAGE));
        }

        // finalize the auto send if there was no trade sent through the usual areas
        if (sendAborted) {
            // the action needs to notify when it is complete and that there was no order sent
            autoSendAction.notifyAutoSendComplete(false);
        }
    }
}
