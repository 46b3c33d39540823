package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Abstract base for stock-ticket order entry views. It holds the shared ticket controls and builds
 * one order message from them in doOrder.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants,
        SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface,
        PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate,
        RESTExampleImportTemplate {

    protected final JLabel jlSymbol = new LAFFocusLabel(OrderEntryStrings.SYMBOL_STRING);
    protected final JLabel jlSize = new LAFFocusLabel(OrderEntryStrings.SIZE_STRING);
    protected final JLabel jlDestination = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();
    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            5);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL,
            5);
    protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);
    protected final JComboBox jcbPegging = new JComboBox<>();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);
    protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();
    protected final OETermComboBox jcbExpire = new OETermComboBox(this);
    protected final ActiveCurrencyComboBox jcbSettleCcy = new ActiveCurrencyComboBox(true);
    protected final EnumComboBox jcbSettleType = new EnumComboBox<>(SettlementType.class, true);
    protected final JTextField memoTextField = new JTextField();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();
    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
    protected final LAFFocusCheckBox jcbDiscrQty = new LAFFocusCheckBox(OrderEntryStrings.DISCR_QTY_STRING);
    protected final LAFFocusCheckBox jcbDiscrOffset = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_OFFSET_STRING);
    protected final SizeIncrementEditor jtfDiscrQty = new SizeIncrementEditor(5);
    protected final PriceIncrementEditor jtfDiscrOffset = new PriceIncrementEditor(false, 5);
    protected final SizeIncrementEditor jtfDisplayRange = new SizeIncrementEditor(5);
    protected final JComboBox jcbNewPriority = new JComboBox<>(OrderEntryView.priorityList);
    protected final LAFFocusCheckBox jcbPrefMM = new LAFFocusCheckBox(OrderEntryStrings.PREF_MM_STRING);
    protected final JTextField jtfPrefMM = new JTextField();
    protected final PriceIncrementEditor jtfDisplayPrice = new PriceIncrementEditor(false, 6);
    protected final JTextField jtfSessions = new JTextField();
    protected final JToggleButton jtbAccountType = new NColoredToggleButton();
    protected final JCheckBox jcbSolicited = new JCheckBox(OrderEntryStrings.SOLICITED_STRING);
    protected final JCheckBox jcbProactive = new JCheckBox(OrderEntryStrings.PROACTIVE_STRING);
    protected HeldCheckBox jcbHeld = new HeldCheckBox();
    protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
    protected ShortLocateFields shortLocateFields = new ShortLocateFields();
    /**
     * Holds check box that instructs to use compliance override
     */
    protected ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
    /**
     * When true, doOrder skips the target-symbol and ticket/target account checks that apply to
     * new orders.
     */
    private boolean isChangeOrder = false;
    /**
     * When true, a successful send outside an OEMM parent frame always disposes the parent,
     * whatever the push-pin state.
     */
    private boolean wasResend = false;
    protected final OEViewMorph viewMorph;

    /**
     * Validates the ticket, builds an order message from the controls in use and sends it, or
     * hands it to the interceptor. Returns true only when sendOrder reported the message sent.
     * Every validation failure, the intercept path, a lost connection and any exception thrown
     * before the send return false. A user-facing error is shown in every case except
     * interception. If sendOrder succeeds and a later after-send step throws, true is still
     * returned.
     */
    private boolean doOrder(DoOrderParams params, RequestCompleteListener<OEMessage> oeMessageInterceptListener) {
        int action = params.getAction();
        int tradeType = params.getTradeType();
        final int origTradeType = tradeType;
        // Stays -1 when there is no override and the ticket has no order-type field.
        // checkDestination and the later "orderType == 0" test then see -1.
        int orderType = -1;
        OEToolBar oetb = getToolBar();
        boolean fieldUsed = false;
        boolean wasSent = false;
        try {
            // Taken before any validation so field 434 records the button time. Field 435 is taken
            // just before sending, so the two differ by the time spent building the message.
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
            if (OEServerConnection.isConnected()) {
                SymbolData sd;
                // An override order type takes precedence over the ticket's order-type field. The
                // same override test later decides how the price is filled in.
                if (params.getOverrideOrderType() != null) {
                    orderType = params.getOverrideOrderType().intValue();
                } else {
                    OEFieldOrderType orderTypeField = getOrderType();
                    if (orderTypeField != null) {
                        orderType = orderTypeField.getInteger();
                    }
                }
                sd = getSymbolData();
                // Order matters: null data is rejected first, then options, cash items and futures
                // spreads, none of which belong on this ticket.
                if (sd == null) {
                    OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);

                    return false;
                } else if (sd.isOption()) {
                    OEViewLogUtil.showErrorMessage("message.error.option.wrong.ticket", this);

                    return false;
                } else if (sd.isCashItem()) {
                    OEViewLogUtil.showErrorMessage("message.error.fx.wrong.ticket", this);

                    return false;
                } else if (SymbolDataUtil.isFuturesRelated(sd) && SymbolDataUtil.isSpreadOrMultiLegType(sd)) {
                    OEViewLogUtil.showErrorMessage("message.error.noFuturesSpreadFromStockTicket", this);

                    return false;
                }

                final OESymbolTextField symbolTextField = getSymbolTextField();
                // The symbol text can change after symbol data was loaded. A mismatch is reported
                // as missing symbol data, so data for another symbol is never sent.
                if ((symbolTextField != null) && !symbolTextField.isThisTheCurrentSymbol(sd)) {
                    OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);

                    return false;
                }

                TSymInfo ts = sd.getTSymInfo();
                if (ts == null) {
                    OEViewLogUtil.showErrorMessage("message.error.invalid.price", this);

                    return false;
                }

                // checkDestination is expected to report its own error, since no message is shown
                // here.
                if (!checkDestination(orderType)) {
                    return false;
                }

                // The user can decline the size confirmation, which aborts the order. The dialog
                // is parented to the window that holds the size spinner.
                if (shortLocateFields.isUsed()) {
                    int size = jtfSize.getInteger();
                    boolean sizeOK = shortLocateFields.confirmSizeChange(SwingUtilities.windowForComponent(jtfSize), size, true);
                    if (!sizeOK) {
                        return false;
                    }
                }

                // Built before the remaining checks. Any later failure just discards it, since
                // nothing is sent until the end.
                OEMessage oeMessage = DataOEMessageFactory.createOEMessage(23, getAccountInfo());
                addTerm(oeMessage, jcbExpire);

                // Change orders skip both target validations (symbol here, account below).
                if (!isChangeOrder && !validateTargetSymbol()) {
                    return false;
                }

                NTarget selectedTarget = getCurrentSelectedTarget();

                // An order term that fails the check against the selected target's own expiry is
                // rejected.
                if (selectedTarget != null && !isOrdersExpireAgainstTargetsExpireValid(jcbExpire, selectedTarget.getOEMessage())) {
                    OEViewLogUtil.showErrorMessage("message.error.target.expire.before.order", this);
                    return false;
                }

                // A toolbar account combo with no selection throws. The catch below reports this
                // through missingValueError instead of a generic order error.
                if (oetb != null) {
                    AccountComboBox cb = oetb.getAccountComboBox();

                    if (cb != null) {
                        OEMessageAccount acct = cb.getSelectedAccount();

                        if (acct == null) {
                            throw new ValueUndefinedException(24, "Account", null);
                        }
                    }
                }
                OEMessageAccount currentAccount = getAccountInfo();
                if (currentAccount == null) {
                    throw new ValueUndefinedException(24, "Account", null);
                }

                oeMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
                oeMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
                oeMessage.addField(createFieldAccountType(jtbAccountType.getText()));

                if (!isChangeOrder && !validateTicketAndTargetAccount(currentAccount, null)) {
                    return false;
                }

                if (FeatureData.useClearingBroker()) {
                    oeMessage.addField(new OEFieldString(826, oetb.getSelectedClearingBroker()));
                }


                // replaceField and deleteField keep at most one urgency value in the message. An
                // empty wire value removes any field 277 present instead of sending a blank one.
                if (OECustomTargetTicketDefs.isAllowTargetUrgency() && isLayoutFieldUsed("field.p72.dr.urgency") && urgencyComboBox != null) {
                    final String urgencyWireValue = urgencyComboBox.getSelectedWireValue();
                    if (!Strings.isNullOrEmpty(urgencyWireValue)) {
                        oeMessage.replaceField(createFieldString(277, urgencyWireValue, urgencyLabel, urgencyComboBox));
                    } else {
                        oeMessage.deleteField(277);
                    }
                }


                oeMessage.addField(createFieldString(19, sd.getRentazoSymbol(), jlSymbol.getText(), jtfSymbol));
                oeMessage.addField(new OEFieldLong(350, getSymbolDisplayPriceBase()));
                // Fields 42 and 885 are both filled from the same destination combo and label.
                oeMessage.addField(createField(42, jlDestination.getText(), jcbDestination, true));
                oeMessage.addField(createField(885, jlDestination.getText(), jcbDestination, true));
                oeMessage.addField(OESettingsData.getIDNum());
                oeMessage.addField(new OEFieldOrderID(17, getConnectID(), getSeqNum()));

                // Override path: order type 0 is priced at the last trade price and type 1 at the
                // override price. Any other override type adds no price field.
                if (params.getOverrideOrderType() != null) {
                    OEFieldOrderType oTypeField = new OEFieldOrderType(orderType);
                    oeMessage.addField(oTypeField);

                    if (orderType == 0) {
                        oeMessage.addField(new OEFieldDouble(61, getLastTradePrice()));
                    } else if (orderType == 1) {
                        oeMessage.addField(new OEFieldDouble(61, params.getOverridePrice().doubleValue()));
                    }
                } else {
                    OEFieldOrderType oTypeField = getOrderType();
                    oeMessage.addField(oTypeField);

                    // The side-specific limit spinners are used only when their layout field is in
                    // use. Otherwise the shared limit spinner applies. The stop price always comes
                    // from the same spinner.
                    if (OEFieldTradeType.isBuyType(tradeType) && isBuyLimitPriceFieldUsed()) {
                        addPrice(oeMessage, oTypeField, jtfLimitPriceBuy, jtfStopPrice);
                    } else if (OEFieldTradeType.isSellType(tradeType) && isSellLimitPriceFieldUsed()) {
                        addPrice(oeMessage, oTypeField, jtfLimitPriceSell, jtfStopPrice);
                    } else {
                        addPrice(oeMessage, oTypeField, jtfLimitPrice, jtfStopPrice);
                    }
                }

                // replaceField overwrites any value already in the message. The tick increment is
                // taken at the last trade price.
                oeMessage.replaceField(new OEFieldLong(1201, sd.getVolAve20())); // AVG VOL if applicable
                oeMessage.replaceField(new OEFieldDouble(1202, sd.getTickIncrement(getLastTradePrice())));
                
                // if the issuer attribute exists then copy its value into field 882
                final SymbolAttributeData issuerAD = sd.getAttribute(1589);
                if (issuerAD != null) {
                    oeMessage.addField(new OEFieldString(882, issuerAD.toString()));
                }
            
                oeMessage.addField(createField(22, jlSize.getText(), jtfSize));

                // reserve qty
                if (jcbReserve.isSelected()) {
                    int reserve = jtfReserve.getEditorValue().intValue();
                    // A reserve of zero is still sent. Only negative values and a disabled
                    // checkbox suppress field 105.
                    if (reserve >= 0 && jcbReserve.isEnabled()) { // double check reserve value and enabling
                        oeMessage.addField(new OEFieldLong(105, reserve));
                    }
                }

                oeMessage.addField(new OEFieldAction(action)); // Buy or Sell        
                oeMessage.addField(createFieldExchange());
                oeMessage.addField(getAON()); // All or None
                
                // Trade types 3 and 6 replace the account type added from the toggle button with
                // 4. Trade type 99 does the same below.
                if ((tradeType == 3) || (tradeType == 6)) {
                    //locate logic
                    oeMessage.replaceField(new OEFieldAccountType(4));

                    // Only when feature 70 is off is the borrow locate code copied from the
                    // selected target. It is never copied over an existing field 384. The code is
                    // trimmed, and a blank result is not sent.
                    if (!UserData.getMasterUser().isFeatureEnabled(70)) {
                    	// see if target was used to generate this order. If it was,
                    	// use the borrow locate code that it has.
                    	NTarget t = this.getCurrentSelectedTarget();
                    	if ((t != null) && (oeMessage.findField(384) == null)) {
                    		String borrowLocateCode = t.getVolatileShortLocate();
                    		if (borrowLocateCode != null) {
                                borrowLocateCode = borrowLocateCode.trim();
                            }
                    		if (Util.isNotEmpty(borrowLocateCode)) {
                    			oeMessage.addField(new OEFieldString(384, borrowLocateCode));
                    		}
                    	}
                    }
                }

                if (tradeType == 99) {
                    oeMessage.replaceField(new OEFieldAccountType(4));
                }

                oeMessage.addField(new OEFieldTradeType(tradeType));
                oeMessage.addField(new OEFieldLong(51, getConnectID()));
                OEUtil.addCurrentPrice(oeMessage, sd);
                OEUtil.addCurrency(oeMessage, sd);

                if (!checkMandatoryRefIDValid()) {
                    OEViewLogUtil.showErrorString(getRefIDMandatoryErrorMessage(), this);
                    return false;
                }

                addUserData(oeMessage);

                // Field 892 is always present. It is 1 only when the held box is in the layout,
                // enabled and checked, and feature 74 is enabled. Every other case sends 0.
                fieldUsed = isLayoutFieldUsed("checkbox.held");
                if (fieldUsed && jcbHeld.isEnabled()) {
                    if (jcbHeld.isHeld() && UserData.getMasterUser().isFeatureEnabled(74)) {
                        oeMessage.addField(new OEFieldLong(892, 1));
                    } else {
                        oeMessage.addField(new OEFieldLong(892, 0));
                    }
                } else {
                    oeMessage.addField(new OEFieldLong(892, 0));
                }

                fieldUsed = isLayoutFieldUsed("field.special.instructions");
                if (fieldUsed && specialHandlingInstructions.isSupported()) {
                    String si = specialHandlingInstructions.getInstructions();

                    if (Util.isNotEmpty(si)) {
                        oeMessage.addField(new OEFieldString(713, si));
                    }
                }

                // MIN FILL
                fieldUsed = isLayoutFieldUsed("field.min.fill");
                if (fieldUsed && jtfMinFill.isEnabled()) {
                    int minFill = jtfMinFill.getInteger();

                    // Zero or negative minimum fill is left out of the message.
                    if (minFill > 0) {
                        oeMessage.addField(new OEFieldLong(172, minFill));
                    }
                }

                // PEGGING + PEGGING OFFSET
                fieldUsed = isLayoutFieldUsed("field.pegging");
                if (fieldUsed && jcbPegging.isEnabled()) {
                	String pegg = (String) jcbPegging.getSelectedItem();
                    oeMessage.addField(getRestrictionPegging((String) jcbPegging.getSelectedItem()));
                    fieldUsed = isLayoutFieldUsed("field.peg.offset");
                    // No peg offset is sent when the selected pegging is "WinPeg".
                    if (fieldUsed && jtfPegOffset.isEnabled() && !pegg.equals("WinPeg")) {
                        oeMessage.addField(new OEFieldDouble(155, jtfPegOffset.getPrice()));
                    }
                }

                // Field 888 is always added. It is empty when no custom destination is set and the
                // selected item is not an OEFieldDestination.
                String userDest = "";
                if (isCustomDest) {
                    userDest = customDestName;
                } else {
                    Object dest  = jcbDestination.getSelectedItem();
                    if (dest instanceof OEFieldDestination) {
                        userDest = ((OEFieldDestination)dest).getDisplayString();
                    }
                }
                oeMessage.addField(new OEFieldString(888, userDest));

                // COMMON DEST STRATEGY
                fieldUsed = isLayoutFieldUsed("field.broker.strategy");
                // Strategy handling depends only on whether the sub-destination combo is enabled.
                // A custom destination replaces the strategy name but keeps the combo's display
                // name.
                if (jcbSubDestination.isEnabled()) {
                    String name = jcbSubDestination.getSelectedStrategyName();
                    final String displayName = jcbSubDestination.getSelectedStrategyDisplayName();
                    if (isCustomDest) {
                        name = customDestStrategy;
                    }
                    // Null, empty and the "none" strategy send nothing. In strategy-list mode the
                    // name goes to 106 with its display name in 1244. Otherwise the name goes to
                    // 173.
                    if ((name != null) && (name.length() > 0) && !name.equals(AlgoStrategyNone.NONE_NAME)) {
                        if (isStrategyList) {
                            oeMessage.addField(new OEFieldString(106, name));
                            oeMessage.addField(new OEFieldString(1244, displayName));
                        } else {
                            oeMessage.addField(new OEFieldString(173, name));
                        }
                    }
                } else {
                	 
                	// With the combo disabled, a strategy name is still sent as 173. This happens
                	// only for destination kind 2 with order type 0.
                	Object dest  = jcbDestination.getSelectedItem();
                    if ((dest instanceof OEFieldDestination) && destinationIs((OEFieldDestination) dest, 2)) {
                        if (orderType == 0) {
                            String instruction = jcbSubDestination.getSelectedStrategyName();

                            if (Util.isNotEmpty(instruction)) {
                                oeMessage.addField(new OEFieldString(173, instruction));
                            }
                        }
                    }
                }

                // DISPLAY RANGE
                fieldUsed = isLayoutFieldUsed("field.display.name");
                if (fieldUsed && jtfDisplayRange.isEnabled()) {
                    int displayRange = jtfDisplayRange.getInteger();

                    if (displayRange > 0) {
                        oeMessage.addField(new OEFieldLong(187, displayRange));
                    }
                }

                // DISCRETIONARY QUANTITY
                fieldUsed = isLayoutFieldUsed("field.disc.qty");
                if (fieldUsed && jcbDiscrQty.isEnabled() && jcbDiscrQty.isSelected()) {
                    int value = jtfDiscrQty.getInteger();

                    if (value > 0) {
                        oeMessage.addField(createField(159, jcbDiscrQty.getText(), jtfDiscrQty));
                    }
                }

                // DISPLAY OFFSET
                fieldUsed = isLayoutFieldUsed("field.display.offset");
                if (fieldUsed && jtfDiscrOffset.isEnabled() && jcbDiscrOffset.isSelected()) {
                    oeMessage.addField(new OEFieldDouble(157, jtfDiscrOffset.getPrice()));
                }

                // PRIORITY
                fieldUsed = isLayoutFieldUsed("field.priority");
                if (fieldUsed && jcbNewPriority.isEnabled()) {
                    String priority = (String) jcbNewPriority.getSelectedItem();

                    // Only the three listed priority strings map to a field 213 value. Anything
                    // else sends no priority.
                    if (priority != null && priority.length() > 0) {
                        if (priority.equals("ECN")) {
                            oeMessage.addField(new OEFieldLong(213, 69));
                        } else if (priority.equals("TIME")) {
                            oeMessage.addField(new OEFieldLong(213, 84));
                        } else if (priority.equals("SIZE")) {
                            oeMessage.addField(new OEFieldLong(213, 90));
                        }
                    }
                }

                // PREFERRED MARKET MAKER
                fieldUsed = isLayoutFieldUsed("field.pref.mm");
                if (fieldUsed && jcbPrefMM.isSelected()) {
                    // Trimmed and upper-cased before sending. Field 106 is also written by the
                    // strategy-list branch above, so both paths can add it.
                    String prefMM = jtfPrefMM.getText().trim().toUpperCase();

                    if (prefMM.length() > 0) {
                        oeMessage.addField(new OEFieldString(106, prefMM));
                    }
                }

                // DISPLAY PRICE
                fieldUsed = isLayoutFieldUsed("field.display.price");
                if (fieldUsed && jtfDisplayPrice.isEnabled()) {
                    oeMessage.addField(new OEFieldDouble(158, jtfDisplayPrice.getPrice()));
                }

                // SESSIONS
                fieldUsed = isLayoutFieldUsed("field.sessions");
                if (fieldUsed && jtfSessions.isEnabled()) {
                    String session = jtfSessions.getText().trim();

                    if (session.length() > 0) {
                        oeMessage.addField(new OEFieldString(214, session));
                    }
                }

                // SOLICITED
                fieldUsed = isLayoutFieldUsed("checkbox.solicited");
                if (fieldUsed && jcbSolicited.isEnabled() && jcbSolicited.isSelected()) {
                    oeMessage.addField(new OEFieldLong(127, 8));
                }

                // PROACTIVE
                fieldUsed = isLayoutFieldUsed("checkbox.proactive");
                if (fieldUsed && jcbProactive.isEnabled() && jcbProactive.isSelected()) {
                    // 0 when the destination selection is an OEFieldDestination, 1 for any other
                    // selection, including none.
                    Object dest  = jcbDestination.getSelectedItem();
                    if (dest instanceof OEFieldDestination) {
                        oeMessage.addField(new OEFieldLong(186, 0));
                    } else {
                        oeMessage.addField(new OEFieldLong(186, 1));
                    }
                }

                // SETTLEMENT CURRENCY
                fieldUsed = isLayoutFieldUsed("field.settlement.currency");
                if (fieldUsed && jcbSettleCcy.isEnabled()) {
                    oeMessage.addField(new OEFieldString(1216, jcbSettleCcy.getSelectedCurrency().getName()));
                }
                fieldUsed = isLayoutFieldUsed("field.settlementtype.combo");
                // The instanceof test skips the field when the combo holds no SettlementType
                // selection.
                if (fieldUsed && jcbSettleType.isEnabled() && jcbSettleType.getSelectedItem() instanceof SettlementType) {
                    oeMessage.addField(new OEFieldLong(1302, ((SettlementType) jcbSettleType.getSelectedItem()).getValue()));
                }

                int securityType = OEUtil.getSecurityType(sd);
                oeMessage.addField(new OEFieldLong(245, securityType));
                OEUtil.addInstrumentType(oeMessage, sd);

                // Options were rejected above, so only futures add contract size and tick value
                // here.
                if (sd.isOption() || sd.isFuture()) {
                    OEUtil.addContractSize(oeMessage, sd);
                    OEUtil.addTickValue(oeMessage, sd);
                }
                OEUtil.addCMEMultiplier(oeMessage, sd);
                OEUtil.appendSymbology(sd, oeMessage);

                // validate the algo strategy fields
                if (!validateAlgoStrategyFields(oeMessage, sd)) {
                    return false; // validation failure, abort
                }
                // populate the algo parameters to the order message
                appendAlgoParameters(oeMessage);
                // if the currently selected algo strategy does not support replace, explicitly set the corresponding field flag
                if (currentAlgoStrategy != null && !currentAlgoStrategy.supportsReplace()) {
                    oeMessage.addField(new OEFieldBoolean(1241, true));
                }

                // Runs after the trade type has been finalised, since the trade type is passed in.
                shortLocateFields.saveToMessage(oeMessage, tradeType);

                SubAccount subAccount = null;
                // subAccount stays null unless the layout shows the field and a named, non-none
                // sub-account is chosen. That null state picks the custom-text source below.
                final boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
                if (subAccountFieldUsed) {
                    subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                    if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                        oeMessage.addField(new OEFieldString(1327, subAccount.getName()));
                    } else {
                        subAccount = null;
                    }
                }

                fieldUsed = isLayoutFieldUsed("field.memo");
                if (fieldUsed) {
                    String memo = memoTextField.getText();
                    // The trimmed memo is sent twice, as fields 883 and 1320.
                    if (Util.isNotEmpty(memo, true)) {
                        memo = memo.trim();
                        oeMessage.addField(new OEFieldString(883, memo));
                        oeMessage.addField(new OEFieldString(1320, memo));
                    }
                }

                // The on-screen field wins when it is in the layout. Otherwise, with the
                // always-send flag set, a selected sub-account's text is used, falling back to the
                // text field. Texts 2 and 3 follow the same rule with fields 1319 and 1563.
                String customText = null;
                fieldUsed = isLayoutFieldUsed("field.custom.text1");
                if (fieldUsed) {
                    customText = customText1.getText();
                } else if (OESubAccountsData.isAlwaysSendCustomText1()) {
                    customText = subAccount == null
                            ? customText1.getText()
                            : subAccount.getCustomText1();
                }
                addCustomTextToMessage(customText, oeMessage, 1318);

                customText = null;
                fieldUsed = isLayoutFieldUsed("field.custom.text2");
                if (fieldUsed) {
                    customText = customText2.getText();
                } else if (OESubAccountsData.isAlwaysSendCustomText2()) {
                    customText = subAccount == null
                            ? customText2.getText()
                            : subAccount.getCustomText2();
                }
                addCustomTextToMessage(customText, oeMessage, 1319);

                customText = null;
                fieldUsed = isLayoutFieldUsed("field.custom.text3");
                if (fieldUsed) {
                    customText = customText3.getText();
                } else if (OESubAccountsData.isAlwaysSendCustomText3()) {
                    customText = subAccount == null
                            ? customText3.getText()
                            : subAccount.getCustomText3();
                }
                addCustomTextToMessage(customText, oeMessage, 1563);


                // Compliance override checkbox
                fieldUsed = isLayoutFieldUsed("checkbox.compliance.override");
                // The override is applied only when the checkbox is in the layout. saveToOrder
                // decides whether a flag is written.
                if (fieldUsed) {
                    // Check to see if we should set flag that instructs to make
                    // order with a compliance override
                    complianceOverrideCheckBox.saveToOrder(oeMessage, sd);
                }

                long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
                oeMessage.addField(new OEFieldDateTime(434, buttonTimeL));
                oeMessage.addField(new OEFieldDateTime(435, sentTimeL));

                // Example: a montage ticket launched by click trading sends
                // "oe-montage,stock-ticket,click-trade".
                String sourceString = isOEMontage() ? "oe-montage,stock-ticket" : "stock-ticket";

                if (launchedByClickTrading() ) {
                        sourceString += ",click-trade";
                }
                String style = null;
                if (viewMorph != null) {
                    style = viewMorph.getOrderSourceTicketStyle();
                }
                OEUtil.appendOrderSource(oeMessage, sourceString, style);

                //Add PMS fields here for Compliance
                super.appendPMSComplianceFields(oeMessage, selectedTarget);



                // The interceptor receives the finished message with 0 instead of it being sent.
                // The method then returns false whether or not the handler throws. Short locate
                // fields are not reset and the ticket stays open.
                if (oeMessageInterceptListener != null) {
                    try {
                        // Instead of sending the message normally, we are going to pass it out to someone else.
                        oeMessageInterceptListener.handleRequestComplete(oeMessage, 0);
                        return false;
                    } catch (Exception e) {
                        StringOut.printException(e);

                        return false;
                    }
                } else { //No OE Message Interceptor
                    wasSent = sendOrder(oeMessage);

                    // Short locate fields are reset only after a confirmed send.
                    if (wasSent) {
                        shortLocateFields.reset(false);

                        // An OEMM frame is disposed when close-on-send is set. It is hidden when a
                        // push pin exists but is not selected. Otherwise the after-send actions
                        // run with the trade type captured at entry.
                        if (mainFrame instanceof OEMMParentFrame) {
                            OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) mainFrame;
                            OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
                            if (oeMMParentFrame.isCloseOnSend()) {
                                oeMMParentFrame.dispose();
                            } else {
                                if (oeMMParentView.isPushPinAvailable() && !oeMMParentView.isPushPinSelected()) {
                                    oeMMParentFrame.setVisible(false);
                                } else {
                                    applyAfterSendActions(origTradeType);
                                }
                            }
                        } else if (wasResend || isActionTicket() || !oetb.isPushPinSelected()) {
                            disposeParent();
                        } else {
                            applyAfterSendActions(origTradeType);
                        }
                    } // if (wasSent)
                } //if (oeMessageInterceptListener != null)
            } else {
                // Shown without a parent component, and nothing is built or sent.
                OEViewLogUtil.showErrorMessage("message.error.not.connected");
            } //if (OEServerConnection.isConnected())
        } catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
        } catch (ValueUndefinedException vue) {
            missingValueError(vue);
        } catch (Exception e) {
            e.printStackTrace();
            orderError();
        }

        return wasSent;
    }
}
