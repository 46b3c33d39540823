package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionTypeToggleButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that builds and sends a done-away option order, either as a new order or as an edit of an
 * existing one.
 */
public class OEAccountOptionsDoneAway
        extends NDialog
        implements OCDataReceivedListener, OptionDataRefreshListener, OEAccountDoneAwayInterface, PluginParentPanelInterface
{

    private static final Logger logger = LoggerFactory.getLogger(OEAccountOptionsDoneAway.class);

    private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
    private static final String sizeErrorStr = doneAwayBundle.getString("DoneAway_SizeError");
    private static final String PRICE_ERR = doneAwayBundle.getString("DoneAway_PriceError");
    private static final String DEST_ERR = doneAwayBundle.getString("DoneAway_DestinationError");
    private static final String COMM_ERR = doneAwayBundle.getString("DoneAway_CommissionError");
    private static final String OTHER_FEE_ERR = doneAwayBundle.getString("DoneAway_OtherFeeError");
    private static final String ACCOUNT_ERR = doneAwayBundle.getString("DoneAway_AccountError");
    private static final String AODA_POS_ERR = doneAwayBundle.getString("AODA_Position_Error");

    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    private final NumberField incPrice = new NumberField(new DecimalFormat("0.#########"));
    private final NJComboBox<String> destinationComboBox = new NJComboBox<>();
    private final JCheckBox clearOrderCheckbox
            = new JCheckBox(doneAwayBundle.getString("DoneAway_Clear"));
    private final RefIDComboBox refIDCB = new RefIDComboBox();
    private final AccountComboBox accountComboBox = new AccountComboBox(false);
    private final JRadioButton cashRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Cash"));
    private final JRadioButton marginRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Margin"));
    private final JRadioButton centsRadio
            = new JRadioButton(doneAwayBundle.getString("OptionsDoneAway_Cents"));
    private final JRadioButton flatRateRadio
            = new JRadioButton(doneAwayBundle.getString("DoneAway_FlatRate"));

    private final NumberField centsText = new NumberField(centsTextFormat);

    private final NumberField otherFeeText = new NumberField(priceFormat);
    private final NJComboBox<String> positionComboBox = new NJComboBox<>();
    private final JTextField underlierTextField = new JTextField();
    private final NJComboBox<ExpireMonthComboBoxItem> expMonthCB = new NJComboBox<>(expMonthModel);
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<>(strikePriceModel);
    private final NJComboBox exchangeComboBox = new NJComboBox<>();
    private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();
    private final JTextField symbolField = new JTextField();
    private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();
    private final NJComboBox<String> blotterCodeComboBox = new NJComboBox<>(BlotterCodes.getCodes().toArray(new String[0]));

    private NJComboBox subAccountComboBox = null;

    private JTextField memoTextField = null;

    private JTextField customText1TextField = null;
    private JTextField customText2TextField = null;
    private JTextField customText3TextField = null;
    private Date orderDate = new Date();
    private double strikePrice = -1;

    //////////////////////////////////////////////////////////////////
    ///////////////  Inner Classes  //////////////////////
    //////////////////////////////////////////////////////////////////
    private class StrikePriceItem
    {

        private final OptionData optionData;

        public StrikePriceItem(OptionData optionData)
        {
            this.optionData = optionData;
        }

        public OptionData getOptionData()
        {
            return optionData;
        }

        @Override
        public String toString()
        {
            return optionData.getStrikePriceString() + " " + optionData.getDisplaySymbolString();
        }
    }

    //////////////////////////////////////////////////////////////////
    ///////////////  Instance Variables  //////////////////////
    //////////////////////////////////////////////////////////////////
    private SymbolData subscribedSymbolData = null;
    private OptionChain optionChain;
    private OEAccountDoneAway.MODE currentMode;
    private OEMessage originalMessage = null;
    private OEFieldOrderID sourceOrderID = null;
    private boolean isTargetRelated = false;
    private long selectedPortfolioTargetID = 0L;
    private String selectedTargetID = null;
    private String selectedTargetIDStr = null;
    private String selectedTargetRefID = "";
    private NeoAction orderAction;
    protected ClearingBrokerPanel clearingBrokerPanel;

    //////////////////////////////////////////////////////////////////
    ///////////////  Bean Get/Set Methods: properties  //////////////////////
    //////////////////////////////////////////////////////////////////
    @Override
    public void setAccount(OEMessageAccount account)
    {
        // A null account leaves the current selection unchanged. Failures while selecting are
        // printed, not propagated.
        try {
            if (account != null) {
                accountComboBox.setSelectedAccount(account.getAccountNumber());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void cancelButtonActionPerformed()
    {
        close();
    }

    /**
     * Expiry and strike are validated before the message is built. The dialog closes only when the
     * send succeeded and otherwise stays open with its input.
     */
    public void okButtonActionPerformed()
    {
        if (!validateExpMonth()) {
            return;
        }
        if (!validateStrikePrice()) {
            return;
        }
        if (doSend()) {
            close();
        }
    }

    //////////////////////////////////////////////////////////////////
    ///////////////  Private Helper Methods  //////////////////////
    //////////////////////////////////////////////////////////////////
    private void showError(String errorStr)
    {
        // Error text is shown over the parent window under the informational title, with the error
        // icon.
        JOptionPane.showMessageDialog(
                getParent(),
                errorStr,
                OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                JOptionPane.ERROR_MESSAGE
        );
    }

    /**
     * Returns null after showing an error for any invalid input, so callers must check for null.
     * On success the message holds the order, option, commission and optional fields.
     */
    private OEMessage createDoneAwayMessage(int messageType)
    {
        OEMessage message = OEMessageFactory.createOEMessage(messageType);
        int side = getSide();
        message.addField(new OEFieldTradeType(side));
        SymbolData selectedOptionSD = getSelectedOptionSymbolData();
        if (selectedOptionSD != null) {
            OEUtil.appendSymbology(selectedOptionSD, message);
        }
        // Order size must be positive in every mode. A fractional value is truncated by
        // intValue().
        int orderSize = ((Number) incOrderSize.getValue()).intValue();
        if (orderSize > 0) {
            message.addField(new OEFieldLong(22, orderSize));
        } else {
            showError(sizeErrorStr);
            return null;
        }
        // A fill size of zero is allowed only in create mode. Edit mode needs a positive fill, and
        // a zero or negative fill in any mode adds no field 36.
        int fillSize = ((Number) incFillSize.getValue()).intValue();
        if (fillSize > 0) {
            message.addField(new OEFieldLong(36, fillSize));
        } else if (!currentMode.isCreate()) {
            showError(sizeErrorStr);
            return null;
        }
        // When no option is selected, parsing falls back to fixed price bases instead of the
        // symbol's own.
        String valueStr = incPrice.getText();
        double price = 0.0;
        if (!Util.isEmpty(valueStr)) {
            try {
                price = Util.parsePrice(
                        valueStr,
                        (selectedOptionSD != null ? selectedOptionSD.getServerPriceBase() : -1),
                        (selectedOptionSD != null ? selectedOptionSD.getDisplayPriceBase() : 22)
                );
            } catch (NumberFormatException e) {
                // an unparsable price is treated as no price
            }
        }
        // A price is required only when there is a fill. An empty or unparsable price stays 0.0
        // and is rejected only in that case. Field 62 is likewise sent only with a fill.
        if (price <= 0.0 && fillSize > 0) {
            showError(PRICE_ERR);
            return null;
        }
        message.addField(new OEFieldLong(27, 1));
        if (fillSize > 0) {
            message.addField(new OEFieldDouble(62, price));
        }

        // The contract size is sent only when positive.
        int contrSize = getCurrentContractSize();
        if (contrSize > 0) {
            message.addField(new OEFieldLong(1298, contrSize));
        }

        Object obj = accountComboBox.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            OEMessageAccount oema = (OEMessageAccount) obj;
            try {
                message.addField(new OEFieldString(24, oema.getAccountName()));
                message.addField(new OEFieldLong(60, oema.getAccountNumber()));
                // The message type is replaced by one carrying the account's ref ID. If reading
                // any account value throws, the whole message is dropped with an account error. A
                // selection that is not an OEMessageAccount adds no account fields.
                OEFieldLong typeRefID = new OEFieldLong(messageType, oema.getRefID());
                message.setType(typeRefID);
            } catch (Exception e) {
                showError(ACCOUNT_ERR);
                return null;
            }
        }
        // 1 for cash and 2 for margin. 0 is sent when neither radio is selected.
        int atype = 0;
        if (cashRadio.isSelected()) {
            atype |= 1;
        } else if (marginRadio.isSelected()) {
            atype |= 2;
        }
        message.addField(new OEFieldAccountType(atype));
        message.addField(new OEFieldDateTime(orderDate.getTime()));

        String destStr = "";
        obj = destinationComboBox.getSelectedItem();
        if (obj instanceof String) {
            destStr = (String) obj;
            if (destStr.length() > 0) {
                message.addField(new OEFieldString(42, destStr));
            }
        }
        // A blank ref ID adds no field 104.
        valueStr = (String) refIDCB.getSelectedItem();
        if (valueStr.trim().length() > 0) {
            message.addField(new OEFieldString(104, valueStr));
        }
        // The clear flag is always sent, true or false. A destination is required only when
        // clearing an order that has a fill.
        if (clearOrderCheckbox.isSelected()) {
            message.addField(new OEFieldBoolean(226, true));
            if ((destStr.length() <= 0) && (fillSize > 0)) {
                showError(DEST_ERR);
                return null;
            }
        } else {
            message.addField(new OEFieldBoolean(226, false));
        }
        // Unlike price and fee, unparsable commission text is an error, not zero. Flat rate goes
        // in 93 and cents in 92. When neither radio is selected the amount goes in 894.
        valueStr = centsText.getText();
        try {
            double commAmount = Util.parseDouble(valueStr);
            if (flatRateRadio.isSelected()) {
                message.addField(new OEFieldDouble(93, commAmount));
            } else {
                if (centsRadio.isSelected()) {
                    message.addField(new OEFieldDouble(92, commAmount));
                } else {
                    message.addField(new OEFieldDouble(894, commAmount));
                }
            }
        } catch (NumberFormatException e) {
            showError(COMM_ERR);
            return null;
        }
        // An empty or unparsable fee counts as zero and adds no field. Only a negative fee is
        // rejected, and only a positive one is sent in 877.
        valueStr = otherFeeText.getText();
        double otherFee = 0.0;
        if (!Util.isEmpty(valueStr)) {
            try {
                otherFee = Util.parseDouble(valueStr);
            } catch (NumberFormatException e) {
                // an unparsable fee is treated as no fee
            }
        }
        if (otherFee < 0) {
            showError(OTHER_FEE_ERR);
            return null;
        } else if (otherFee > 0) {
            message.addField(new OEFieldDouble(877, otherFee));
        }
        // The ID number and the connection ID are always sent.
        message.addField(OESettingsData.getIDNum());
        message.addField(
                new OEFieldLong(
                        51,
                        OEServerConnection.getConnectionID()
                )
        );

        // Every option-specific field is nested under a non-blank underlier. The checks run in
        // this order: missing underlier, then position, then symbol. Only the first failure is
        // shown.
        valueStr = underlierTextField.getText().toUpperCase();
        if (valueStr.trim().length() > 0) {
            message.addField(new OEFieldString(388, valueStr));
            // A chain expiry sends both month (377) and day (836). A plain String selection sends
            // no expiry fields. Otherwise only a null editor text is rejected.
            Object expMonth = expMonthCB.getSelectedItem();
            if (expMonth instanceof ExpireMonthComboBoxItem) {
                ExpireMonthComboBoxItem exp1Month = (ExpireMonthComboBoxItem) expMonth;
                GregorianCalendar expires = exp1Month.getCalendar();
                message.addField(new OEFieldString(377, OptionData.getExpireMonthOEString(expires)));
                message.addField(new OEFieldString(836, OptionData.getExpireDayOEString(expires)));
            } else if (expMonth instanceof String) {
                // ok
            } else {
                JTextField editor = (JTextField) expMonthCB.getEditor().getEditorComponent();
                String inputEditorString = editor.getText();
                if (inputEditorString == null) {
                    showError(doneAwayBundle.getString("AODA_Expire_Error"));
                    return null;
                }
            }
            // The strike comes either from a chain item or from typed text. Unparsable typed text
            // is only printed, and the message then goes out without field 379.
            try {
                Object item = strikePriceCB.getSelectedItem();
                if (item instanceof StrikePriceItem) {
                    double strikePrice = ((StrikePriceItem) strikePriceCB.getSelectedItem()).getOptionData().getStrikePrice();
                    message.addField(new OEFieldDouble(379, strikePrice));
                } else if (item instanceof String) {
                    String strikePrice = (String) strikePriceCB.getSelectedItem();
                    message.addField(new OEFieldDouble(379, Double.valueOf(strikePrice)));
                }

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            int putCall = 0;

            if (callPutButton.isCallSelected()) {
                putCall = 1;
            }
            message.addField(new OEFieldLong(378, putCall));
            // Open maps to 0 and close to 1. Any other label adds no field 376 and does not stop
            // the message.
            String positionStr = positionComboBox.getSelectedItem().toString();
            if (positionStr != null) {
                if (OptionsStrings.OPEN_LABEL.compareTo(positionStr) == 0) {
                    message.addField(new OEFieldLong(376, 0));
                } else if (OptionsStrings.CLOSE_LABEL.compareTo(positionStr) == 0) {
                    message.addField(new OEFieldLong(376, 1));
                }

                // The typed symbol replaces the symbology fields 19 and alt id "T" that may
                // already have been set from the selected option.
                valueStr = symbolField.getText().toUpperCase();
                if (valueStr.trim().length() > 0) {
                    message.replaceField(new OEFieldString(19, valueStr));
                    message.replaceField(new OEFieldSymbolAltId("T", valueStr));
                    if (subscribedSymbolData != null) {
                        SymbolAttributeData issuerAD = subscribedSymbolData.getAttribute(1589);
                        if (issuerAD != null) {
                            message.addField(new OEFieldString(882, issuerAD.toString()));
                        }
                    }
                    // Instrument and exercise type come from the chain item. A typed strike sends
                    // exercise type -1 and no instrument type.
                    if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
                        OptionData optionData = ((StrikePriceItem) strikePriceCB.getSelectedItem()).getOptionData();
                        if (optionData != null) {
                            OEUtil.addInstrumentType(message, optionData.getTSymInfo().getType());
                            message.addField(new OEFieldOptionExerciseType(1397, optionData.getExerciseType()));
                        }
                    } else {
                        message.addField(new OEFieldOptionExerciseType(1397, -1));
                    }
                    // Future options are sent with 4 in field 245, all other options with 2.
                    if (selectedOptionSD.isFutureOption()) {
                        message.addField(new OEFieldLong(245, 4));
                    } else {
                        message.addField(new OEFieldLong(245, 2));
                    }

                    OEUtil.addCurrency(message, currencyComboBox.getSelectedCurrency());
                    ExchangeCode exchangeCode = (ExchangeCode) exchangeComboBox.getSelectedItem();
                    int exchangeId = exchangeCode.getExchangeCodeInt();
                    message.addField(new OEFieldExchange(exchangeId));

                    String blotterCode = (String) blotterCodeComboBox.getSelectedItem();
                    if ((blotterCode != null) && (blotterCode.length() > 0)) {
                        message.replaceField(new OEFieldString(813, blotterCode));
                    }

                    // The subscribed symbol's exchange goes in 694 only when it is nonzero.
                    if (subscribedSymbolData != null) {
                        int exchange = subscribedSymbolData.getExchangeInt();
                        if (exchange != 0) {
                            message.addField(new OEFieldExchange(694, exchange));
                        }
                    }

                    // selectedTargetRefID starts as "", so a target-related order carries field
                    // 271 even when no ref ID was chosen. The long ID is sent only when nonzero.
                    if (isTargetRelated) {
                        if (selectedPortfolioTargetID != 0) {
                            message.addField(new OEFieldLong(36903, selectedPortfolioTargetID));
                        }
                        if (selectedTargetID != null) {
                            message.addField(new OEFieldString(270, selectedTargetID));
                        }
                        if (selectedTargetIDStr != null) {
                            message.addField(new OEFieldString(194, selectedTargetIDStr));
                        }
                        if (selectedTargetRefID != null) {
                            message.addField(new OEFieldString(271, selectedTargetRefID));
                        }
                    }

                } else {
                    showError(doneAwayBundle.getString("DoneAway_SymbolError"));
                    return null;
                }
            } else {
                showError(AODA_POS_ERR);
                return null;
            }
        } else {
            showError(doneAwayBundle.getString("DoneAway_UnderlyerError"));
            return null;
        }
        // Feature 103 gates sub-account, memo and the three custom texts. Sub-account index 0 is
        // treated as no sub-account, and empty texts add no field.
        if (UserData.getMasterUser().isFeatureEnabled(103)) {
            if (subAccountComboBox.getSelectedIndex() > 0) {
                SubAccount subAccount = (SubAccount) subAccountComboBox.getSelectedItem();
                message.replaceField(new OEFieldString(1327, subAccount.getName()));
            }
            String memo = memoTextField.getText();
            if (!Strings.isNullOrEmpty(memo)) {
                message.replaceField(new OEFieldString(883, memo));
            }
            String customText1 = customText1TextField.getText();
            if (!Strings.isNullOrEmpty(customText1)) {
                message.replaceField(new OEFieldString(1318, customText1));
            }
            String customText2 = customText2TextField.getText();
            if (!Strings.isNullOrEmpty(customText2)) {
                message.replaceField(new OEFieldString(1319, customText2));
            }
            String customText3 = customText3TextField.getText();
            if (!Strings.isNullOrEmpty(customText3)) {
                message.replaceField(new OEFieldString(1563, customText3));
            }
        }

        // The clearing broker is sent only when the feature is on and one is selected.
        if (FeatureData.useClearingBroker()) {
            String clrBkr = clearingBrokerPanel.getSelectedClearingBroker();
            if (clrBkr != null) {
                message.addField(new OEFieldString(826, clrBkr));
            }
        }
        return message;
    }

    private boolean doSend()
    {
        boolean messageSent = false;
        // EDIT builds message type 497 and decides the action from the original message's leaves.
        if (currentMode == OEAccountDoneAway.MODE.EDIT) {
            OEMessage message = createDoneAwayMessage(497);
            if (message != null) {
                // The original message's field 110 is carried into the edit when present.
                OEField origTime
                        = (originalMessage == null)
                        ? null
                        : originalMessage.getOEField(110);
                if (origTime != null) {
                    message.replaceField(origTime);
                }

                boolean success = true;
                // The edit carries the source order's ID, not a new one.
                message.replaceField(sourceOrderID);

                if (originalMessage != null) {
                    int orderSize = incOrderSize.getInteger();
                    int fillSize = incFillSize.getInteger();
                    // Whether the original has fills is read from field 37, or from field 24639
                    // when 37 is absent. With neither field the edit is refused and nothing is
                    // sent. A value of zero counts as no fills.
                    OEFieldLong leavesField = originalMessage.getLong(37);
                    boolean hasFills = false;
                    if (leavesField != null) {
                        hasFills = leavesField.getInteger() > 0;
                    } else {
                        // we don't have the orders leaves, we must have fillSize for replace
                        leavesField = originalMessage.getLong(24639);
                        if (leavesField != null) {
                            hasFills = leavesField.getInteger() > 0;
                        }  else {
                            success = false;
                            showError(sizeErrorStr);
                        }
                    }
                    if (success) {
                        // Worked example: order 100 with fill 100 and positive leaves, or order
                        // 100 with fill 0, gets action 9. Order 100 with fill 40 gets action 12,
                        // and so does fill 100 when the original shows no leaves.
                        if (((fillSize == orderSize) && hasFills) || ((fillSize == 0) && (orderSize > 0))) {
                            message.addField(new OEFieldAction(9));
                        } else {
                            message.addField(new OEFieldAction(12));
                        }
                    }
                }
                if (success) {
                    // Sending is gated on every sub-action completing after finish(). The server
                    // send happens only when the first action is an OrderAction.
                    MultiOrderAction multiOrderAction = setAction(message);
                    multiOrderAction.finish();
                    messageSent = multiOrderAction.allSubActionsCompleted();
                    if (messageSent) {
                        List<NeoAction> actionList = multiOrderAction.getActions();
                        if (!actionList.isEmpty()) {
                            NeoAction action = actionList.get(0);
                            if (action instanceof OrderAction) {
                                OrderAction orderAction = (OrderAction) action;
                                OEMessage actionMessage = orderAction.getOEMessage();
                                // Fields 26, 87 and 384 are copied from the first sub-action's
                                // message into this message. This message, not the action's own,
                                // is the one sent to the server.
                                message.replaceField(actionMessage.findField(26));
                                message.replaceField(actionMessage.findField(87));
                                message.replaceField(actionMessage.findField(384));
                                OEServerConnection.sendMessage(message);
                                messageSent = true;
                                multiOrderAction.setOrderCompleted(true);

                            }
                        }
                    }
                }

            } else {
                messageSent = false;
            }
        } else {
            // Any mode other than EDIT builds a new order with message type 197.
            messageSent = createThenSend();
        }
        // If messageSent is false the dialog stays open without telling the user why.
        if (!messageSent) {
            logger.warn("Option Done Away order not sent");
        }
        return messageSent;

    }

    private boolean createThenSend()
    {
        boolean messageSent = false;
        OEMessage message = createDoneAwayMessage(197);
        if (message != null) {
            // New orders get a fresh ID built from the connection ID and the next sequence number.
            message.replaceField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));
            MultiOrderAction multiOrderAction = setAction(message);
            multiOrderAction.finish();
            messageSent = multiOrderAction.allSubActionsCompleted();
            if (messageSent) {
                List<NeoAction> actionList = multiOrderAction.getActions();
                if (!actionList.isEmpty()) {
                    NeoAction action = actionList.get(0);
                    if (action instanceof OrderAction) {
                        OrderAction orderAction = (OrderAction) action;
                        OEMessage actionMessage = orderAction.getOEMessage();
                        message.replaceField(actionMessage.findField(26));
                        message.replaceField(actionMessage.findField(87));
                        message.replaceField(actionMessage.findField(384));
                        OEServerConnection.sendMessage(message);
                        messageSent = true;
                        multiOrderAction.setOrderCompleted(true);
                    }
                }
            }
        } else {
            messageSent = false;
        }
        return messageSent;
    }

    // Exchange of the typed option symbol from the chain, exchange code 12 when the chain doesn't know it.
    private OEField createExchangeField()
    {
        int exchange = 12;
        String optionString = symbolField.getText().toUpperCase();
        OptionData optionData = optionChain.findOptionData(optionString);
        if (optionData != null) {
            exchange = optionData.getTSymInfo().getExchangeInt();
        }
        OEField exchangeField = new OEFieldExchange(exchange);
        return exchangeField;
    }

}
