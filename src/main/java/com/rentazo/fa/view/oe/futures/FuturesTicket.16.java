package com.rentazo.fa.view.oe.futures;

import com.google.common.base.Strings;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FuturesTicket extends OEView implements OrderEntryConstants,
                                                     SymbolTextFieldChangedListener,
                                                     OKButtonNotifier,
                                                     HasExampleImportTemplate,
                                                     QuantityCalculatorListener,
                                                     RESTExampleImportTemplate
{
    private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
    private final JLabel sizeLabel = new LAFFocusLabel("Size");
    private final JLabel destinationLabel = new LAFFocusLabel("Destination");

    protected OESymbolTextField symbolField = new OESymbolTextField();
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
    protected final FuturesTicket.FuturesTermComboBox expireCombo = new FuturesTicket.FuturesTermComboBox();
    protected final JTextField memoTextField = new JTextField();

    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final HeldCheckBox jcbHeld = new HeldCheckBox();
    protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
    protected final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();
    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    private boolean isChangeTicket = false;

    protected FuturesTicket.ViewStyle viewStyle = FuturesTicket.DEFAULT_FUTURES_VIEW_STYLE;

    private UDSTargetPanel udsTargetPanel = new UDSTargetPanel(this);
    private UDSTargetLaunchSettings udsTargetSettings = null;

    private boolean bFuturesSpread = false;

    /**
     * Builds the futures order message from the ticket's fields. Every rejection shows its own
     * error and returns null, and so does a thrown exception once it has been reported. A message
     * is returned only when every check passes.
     */
    protected OEMessage createOrderMessage(OEView.DoOrderParams param) {
        // Reset on every call so a spread flag from an earlier order never carries over; it
        // becomes true only after spread legs have been added below.
        bFuturesSpread = false;

        OEFieldOrderType orderTypeField = null;

        try {

            // This may be null. The account type and fill defaults below then use their fixed
            // fallbacks.
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());
            if (OEServerConnection.isConnected()) {
                // An override order type from the caller takes precedence over the ticket's own
                // order type selection.
                if (param.getOverrideOrderType() != null) {
                    orderTypeField = new OEFieldOrderType(param.getOverrideOrderType().intValue());
                } else {
                    orderTypeField = getOrderType();
                }

                SymbolData symbolData = getSymbolData();

                if (symbolData != null) {
                    if (symbolData.isOption()) {
                        OEViewLogUtil.showErrorMessage("message.error.option.wrong.ticket", this);
                        return null;
                    } else if (symbolData.isCashItem()) {
                        OEViewLogUtil.showErrorMessage("message.error.fx.wrong.ticket", this);
                        return null;
                    }

                    OESymbolTextField symbolTextField = getSymbolTextField();
                    // Rejects the order when the text field says the loaded symbol data is not its
                    // current symbol, so the order is not built from another symbol's data.
                    if (symbolTextField != null && !symbolTextField.isThisTheCurrentSymbol(symbolData)) {
                        OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                        return null;
                    }

                    TSymInfo symInfo = symbolData.getTSymInfo();
                    if (symInfo == null) {
                        OEViewLogUtil.showErrorMessage("message.error.invalid.price", this);
                        return null;
                    }

                    //USE new Leg verification here:
                    if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                        // A non-empty error means the leg data is not ready. The retry hint is
                        // added because the cause may only be a delay in the data arriving.
                        String error = verifyLegSymbolDataReady();
                        if (error != null && !error.isEmpty()) {
                            error = error + "\n\nThis may be due to a slow connection or delayed response.\nYou can try resending the order in a few seconds.";
                            OEViewLogUtil.showErrorString(error, this);
                            return null;
                        }

                    }
                    // target size check
                    if (udsTargetSettings != null) {
                        // Target size is validated only when target launch settings are present.
                        boolean isValid = udsTargetPanel.validateOrderSizeTargetSize();

                        if (!isValid) {
                            OEViewLogUtil.showErrorString("Unable to send the order. \nPlease review your Target errors. "
                                                                      + "  \n", this);
                            return null;
                        }
                    }

                    // Checks run in this order: a destination must be selected, then it must be
                    // active, then the base class checks it against the order type and term. Each
                    // failure stops the order.
                    OEFieldDestination dest = getSelectedDestination();

                    if (dest == null) {
                        OEViewLogUtil.showErrorString("Unable to send the order. \nDestination is Required. "
                                                              + "  \n", this);
                        return null;
                    } else if (!OEServerConnectionImpl.isActiveDestination(dest)) {
                        OEViewLogUtil.showErrorMessage("message.error.destination.cant.trade", this);
                        return null;
                    } else {
                        if (!super.checkDestination(orderTypeField, dest, expireCombo)) {
                            return null;
                        }
                    }

                    OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23,
                                                                                  super.getAccountInfo());

                    orderMessage.addField(new OEFieldAction(param.getAction()));

                    OEMessageAccount currentAccount = super.getAccountInfo();
                    // A missing account is tolerated only on a change ticket, and then the account
                    // name and number fields are left out. A new order throws, and the exception
                    // is reported by missingValueError.
                    if (currentAccount == null) {
                        if (!isChangeTicket) {
                            throw new ValueUndefinedException(24, "Account", null);
                        }
                    } else {
                        orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
                        orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
                    }
                    
                    if (FeatureData.useClearingBroker()) {
                        OEToolBar toolbar =   getToolBar();
                        orderMessage.addField(new OEFieldString(826, toolbar.getSelectedClearingBroker()));
                    }

                    orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), symbolLabel
                            .getText(), symbolField));

                    orderMessage.addField(new OEFieldLong(350, getSymbolDisplayPriceBase()));

                    // The same destination combo supplies both field 42 and field 885.
                    orderMessage.addField(createField(42, destinationLabel.getText(), destinationCombo,
                                                      true));

                    orderMessage.addField(createField(885, destinationLabel.getText(),
                                                      destinationCombo, true));

                    orderMessage.addField(OESettingsData.getIDNum());

                    orderMessage.addField(new OEFieldOrderID(17, getConnectID(), getSeqNum()));


                    // Only override types 0 and 1 put a price in field 61: type 0 uses the last
                    // trade price and type 1 uses the override price. Any other override type
                    // sends no price.
                    if (param.getOverrideOrderType() != null) {
                        orderMessage.addField(orderTypeField);
                        int overrideOrderType = param.getOverrideOrderType();
                        if (overrideOrderType == 0) {
                            orderMessage.addField(new OEFieldDouble(61, getLastTradePrice()));
                        } else if (overrideOrderType == 1) {
                            orderMessage.addField(new OEFieldDouble(61, param.getOverridePrice().doubleValue()));
                        }
                    } else {
                        //check for buy/sell or normal limit
                        orderMessage.addField(orderTypeField);

                        // The separate buy or sell limit field is used only when it matches the
                        // trade's side and is in use. Every other case falls back to the normal
                        // limit field.
                        if (OEFieldTradeType.isBuyType(param.getTradeType()) && isBuyLimitPriceFieldUsed()) {
                            addPrice(orderMessage, orderTypeField, buyLimitPriceField, stopPriceField);
                        } else if (OEFieldTradeType.isSellType(param.getTradeType()) && isSellLimitPriceFieldUsed()) {
                            addPrice(orderMessage, orderTypeField, sellLimitPriceField, stopPriceField);
                        } else {
                            addPrice(orderMessage, orderTypeField, limitPriceField, stopPriceField); // normal
                            // behavior

                        }

                    }

                    orderMessage.addField(createField(22, sizeLabel.getText(), sizeField));
                    orderMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
                    // The tick increment is taken at the last trade price.
                    orderMessage.addField(new OEFieldDouble(1202, symbolData
                            .getTickIncrement(getLastTradePrice())));

                    // Reserve size is sent only when the display checkbox is selected, the field
                    // is enabled and the value is above 0.
                    if (displaySizeCheckBox.isSelected()) {
                        int reserve = displaySizeField.getInteger();
                        if (reserve > 0 && displaySizeField.isEnabled()) {
                            orderMessage.addField(new OEFieldLong(105, reserve));
                        }
                    }

                    orderMessage.addField(createFieldExchange());

                    addTerm(orderMessage, expireCombo);

                    // Starts at 1 and stays 1 when there is no account, when the account is
                    // neither margin nor cash, or when it is both and there is no default set.
                    // Margin only gives 2 and cash only gives 1. When it is both, the
                    // "oe.default.accountType" default decides, and an unmatched value keeps 1.
                    int accountType = 1;
                    OEMessageAccount account = getAccountInfo();
                    if (account != null) {
                        boolean marginAccount = account.isTypeMargin();
                        boolean cashAccount = account.isTypeCash();
                        if (marginAccount && !cashAccount) {
                            accountType = 2;
                        } else if (!marginAccount && cashAccount) {
                            accountType = 1;
                        } else if (marginAccount && cashAccount && defaultSet != null) // both
                        {
                            String atype = CustomDefaultsUtil.getStringProperty(symbolData,
                                                                                getDefaults(),
                                                                                defaultSet,
                                                                                "oe.default.accountType");
                            if (Util.equals(atype, OrderEntryFieldStrings.LABEL_ATYPE_MARGIN)) {
                                accountType = 2;
                            } else if (Util.equals(atype, OrderEntryFieldStrings.LABEL_ATYPE_CASH)) {
                                accountType = 1;
                            }
                        }
                    }

                    orderMessage.replaceField(new OEFieldAccountType(accountType));

                    // The fill restriction falls back to "Part" when there is no default set or
                    // the "oe.default.part" default is empty.
                    String fill = null;
                    if (defaultSet != null) {
                        fill = CustomDefaultsUtil.getStringProperty(symbolData, getDefaults(),
                                                                    defaultSet,
                                                                    "oe.default.part");
                    }

                    if (Util.isEmpty(fill)) {
                        fill = "Part"; // hardcoded for futures
                    }
                    orderMessage.addField(new OEFieldRestrictions(fill));
                    orderMessage.addField(new OEFieldTradeType(param.getTradeType()));
                    orderMessage.addField(new OEFieldLong(51, getConnectID()));
                    OEUtil.addCurrentPrice(orderMessage, symbolData);
                    OEUtil.addCurrency(orderMessage, symbolData);
                    OEUtil.addInstrumentType(orderMessage, symbolData);
                    OEUtil.addSecurityType(orderMessage, symbolData);
                    OEUtil.addFuturesMaturityDay(orderMessage, symbolData);

                    // The mandatory reference ID is enforced only for new orders; a change ticket
                    // may go out without it.
                    if (!checkMandatoryRefIDValid()) {
                        if (!isChangeTicket()) {
                            //don't make this a valueUndefinedException
                            OEViewLogUtil.showErrorString(getRefIDMandatoryErrorMessage(), this);
                            return null;
                        }
                    }

                    addUserData(orderMessage);

                    String destName;
                    // A custom destination's name replaces the selected destination's display
                    // string in field 888.
                    if (isCustomDest) {
                        destName = customDestName;
                    } else {
                        destName = dest.getDisplayString();
                    }
                    orderMessage.addField(new OEFieldString(888, destName));

                    // A custom destination replaces the strategy name but not the display name
                    // taken from the combo. The "none" strategy sends nothing. A strategy list
                    // sends fields 106 and 1244; otherwise only field 173 is sent.
                    if (exDestCombo.isEnabled()) {
                        String name = exDestCombo.getSelectedStrategyName();
                        String displayName = exDestCombo.getSelectedStrategyDisplayName();
                        if (isCustomDest) {
                            name = customDestStrategy;
                        }
                        if (name != null && !name.equals(AlgoStrategyNone.NONE_NAME)) {
                            if (isStrategyList) {
                                orderMessage.addField(new OEFieldString(106, name));
                                orderMessage.addField(new OEFieldString(1244, displayName));
                            } else {
                                orderMessage.addField(new OEFieldString(173, name));
                            }

                        }
                    } else if (dest != null && orderTypeField != null
                               && destinationIs(dest, 2)
                               && orderTypeField.getInteger() == 0) {
                        // the disabled strategy combo still supplies the instruction for this destination
                        String instruction = exDestCombo.getSelectedStrategyName();
                        if (Util.isNotEmpty(instruction)) {
                            orderMessage.addField(new OEFieldString(173, instruction));
                        }
                    }

                    OEUtil.appendSymbology(symbolData, orderMessage);

                    // New orders only. These checks run after the message is mostly built because
                    // the algo strategy check reads the message itself.
                    if (!isChangeTicket) {
                        if (!validateTargetSymbol()) {
                            return null;
                        }

                        if (!validateTicketAndTargetAccount(currentAccount, null)) {
                            return null;
                        }

                        if (!validateAlgoStrategyFields(orderMessage, symbolData)) {
                            return null;
                        }
                    }

                    //  add urgency when combo is enabled (is allowed)
                    if (OECustomTargetTicketDefs.isAllowTargetUrgency() &&
                                                                                isLayoutFieldUsed("field.p72.dr.urgency")
                                && urgencyComboBox != null) {
                        // A blank wire value deletes field 277 so no urgency is left on the
                        // message. A non-blank value replaces any existing 277.
                        String urgencyWireValue = urgencyComboBox.getSelectedWireValue();
                        if (!Strings.isNullOrEmpty(urgencyWireValue)) {
                            orderMessage.replaceField(createFieldString(277,
                                                                        urgencyWireValue,
                                                                        urgencyLabel,
                                                                        urgencyComboBox));
                        } else {
                            // remove tag in any such case - when field is invisible etc
                            orderMessage.deleteField(277);
                        }
                    }
                    appendAlgoParameters(orderMessage);
                    // Field 1241 marks an order whose current algo strategy does not support
                    // replace.
                    if (currentAlgoStrategy != null && !currentAlgoStrategy.supportsReplace()) {
                        orderMessage.addField(new OEFieldBoolean(1241, true));
                    }
                    // Spreads carry legs instead of a contract size and tick value. Only future
                    // option spreads also need every rounded leg quantity to be at least 1.
                    if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                        bFuturesSpread = true;
                        addLegMessages(orderMessage);
                        if (symbolData.isFutureOptionSpread()) {
                            if (!checkValidSpreadLegQuantities(orderMessage)) {
                                return null;
                            }
                        }
                    } else {
                        OEUtil.addContractSize(orderMessage, symbolData);
                        OEUtil.addTickValue(orderMessage, symbolData);
                    }

                    OEUtil.addCMEMultiplier(orderMessage, symbolData);

                    //Add Held Details:
                    boolean fieldUsed = isLayoutFieldUsed("checkbox.held");
                    // Field 892 is always sent. It is 1 only when the layout uses the held
                    // checkbox, the checkbox is enabled and held, and user feature 74 is enabled.
                    // In every other case it is 0.
                    if (fieldUsed && jcbHeld.isEnabled()) {
                        if (jcbHeld.isHeld() && UserData.getMasterUser().isFeatureEnabled(74)) {
                            orderMessage.addField(new OEFieldLong(892, 1));
                        } else {
                            orderMessage.addField(new OEFieldLong(892, 0));
                        }
                    } else {
                        orderMessage.addField(new OEFieldLong(892, 0));
                    }

                    fieldUsed = isLayoutFieldUsed("field.special.instructions");
                    if (fieldUsed && specialHandlingInstructions.isSupported()) {
                        String instructions = specialHandlingInstructions.getInstructions();
                        if (Util.isNotEmpty(instructions)) {
                            orderMessage.addField(new OEFieldString(713, instructions));
                        }
                    }


                    //Add this before the customtext fields!
                    SubAccount subAccount = null;
                    // This must run before the custom text fields, because their always-send
                    // fallback reads the chosen sub-account. A null, unnamed or "none" sub-account
                    // is kept as null so those fallbacks use the text fields instead.
                    boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
                    if (subAccountFieldUsed) {
                        subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                        if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                            orderMessage.addField(new OEFieldString(1327, subAccount.getName()));
                        } else {
                            subAccount = null;
                        }
                    }

                    fieldUsed = isLayoutFieldUsed("field.memo");
                    if (fieldUsed) {
                        // The memo is trimmed and sent twice, as field 883 and as field 1320.
                        String memo = memoTextField.getText();
                        if (Util.isNotEmpty(memo, true)) {
                            memo = memo.trim();
                            orderMessage.addField(new OEFieldString(883, memo));
                            orderMessage.addField(new OEFieldString(1320, memo)); // memo is also sent in sub-account slot 1
                        }
                    }

                    String customText = null;

                    // Each of the three custom texts follows the same rule. If the layout shows
                    // the field, its text is used. Otherwise, when the always-send flag is set,
                    // the sub-account's text is used, or the hidden field's text if there is no
                    // sub-account. Otherwise null is passed on.
                    fieldUsed = isLayoutFieldUsed("field.custom.text1");
                    if (fieldUsed) {
                        customText = customText1.getText();
                    } else if (OESubAccountsData.isAlwaysSendCustomText1()) {
                        customText = (subAccount == null ? customText1.getText() : subAccount.getCustomText1());
                    }
                    addCustomTextToMessage(customText, orderMessage, 1318);

                    customText = null;
                    fieldUsed = isLayoutFieldUsed("field.custom.text2");
                    if (fieldUsed) {
                        customText = customText2.getText();
                    } else if (OESubAccountsData.isAlwaysSendCustomText2()) {
                        customText = (subAccount == null ? customText2.getText() : subAccount.getCustomText2());
                    }
                    addCustomTextToMessage(customText, orderMessage, 1319);

                    customText = null;
                    fieldUsed = isLayoutFieldUsed("field.custom.text3");
                    if (fieldUsed) {
                        customText = customText3.getText();
                    } else if (OESubAccountsData.isAlwaysSendCustomText3()) {
                        customText = (subAccount == null ? customText3.getText() : subAccount.getCustomText3());
                    }
                    addCustomTextToMessage(customText, orderMessage, 1563);


                    if (isLayoutFieldUsed("checkbox.compliance.override")) {
                        complianceOverrideCheckBox.saveToOrder(orderMessage, symbolData);
                    }

                    fieldUsed = isLayoutFieldUsed("field.commodity.risk");
                    if (fieldUsed && comdtyRiskCombo.isEnabled()) {
                        comdtyRiskCombo.saveToMessage(orderMessage);
                    }

                    // Builds a comma-separated source list, for example
                    // "oe-montage,futures-ticket,click-trade" from the montage with click trading.
                    String sourceString = isOEMontage() ? "oe-montage,futures-ticket" : "futures-ticket";
                    if (launchedByClickTrading())
                        sourceString += ",click-trade";
                    String style = null;
                    if (viewStyle != null)
                        style = viewStyle.getOrderSourceTicketStyle();
                    OEUtil.appendOrderSource(orderMessage, sourceString, style);
                    super.appendPMSComplianceFields(orderMessage,getCurrentSelectedTarget());

                    return orderMessage;

                } else {
                    OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                    return null;
                }
            } else {
                // Not connected: the error is shown and the method falls through to return null.
                OEViewLogUtil.showErrorMessage("message.error.not.connected");
            }
        } catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
        } catch (ValueUndefinedException vue) {
            missingValueError(vue);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            orderError();
        } catch (Exception ex) {
            ex.printStackTrace();
            orderError();
        }

        return null;
    }

    /**
     * Returns false after showing an error as soon as any leg has a quantity below 1. For example,
     * an order size of 1 with a leg ratio of 0.25 gives 0.25, which rounds to 0. A missing or
     * empty leg list, or a null leg message, passes.
     */
    private boolean checkValidSpreadLegQuantities(OEMessage orderMessage) {

        List<OEFieldMessage> legMessageFieldList = orderMessage.getNestedMessageList(673);

        if (legMessageFieldList != null && !legMessageFieldList.isEmpty()) {
            for (OEFieldMessage legMessageField : legMessageFieldList) {
                OEMessage legMessage = legMessageField.getMessage();
                if (legMessage != null) {
                    int legQty = legMessage.getNumShares();
                    if (legQty < 1) {
                        String sizeLabelText = sizeLabel.getText();
                        // Falls back to "Size" so the error text still names the field when the
                        // label is empty.
                        if (sizeLabelText == null || sizeLabelText.isEmpty()) {
                            sizeLabelText = "Size";
                        }
                        String error = "Error!\nThe spread " + legMessage.getSymbol() +
                                               " Leg quantity is 0 after rounding \"Order " + sizeLabelText + " * " +
                                               "Leg Ratio\" " +
                                               "\nYou will need a larger Order " + sizeLabelText +
                                               ".\n\nNote:  You can add the Symbol Description field to a custom ticket " +
                                               "\nto see the leg information.";
                        OEViewLogUtil.showErrorString(error, this);
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
