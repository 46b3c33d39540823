package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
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
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants,
        SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener,
        QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {
    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();
    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);

    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);
    protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);
    protected final JComboBox jcbPegging = new JComboBox<>();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);
    protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();

    protected final OETermComboBox jcbExpire = new OETermComboBox(this);
    protected final ActiveCurrencyComboBox jcbSettleCcy = new ActiveCurrencyComboBox(true);

    protected final EnumComboBox<SettlementType> jcbSettleType = new EnumComboBox<>(SettlementType.class, true);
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
    protected final JComboBox jcbNewPriority = new JComboBox<>(priorityList);
    protected final PriceIncrementEditor jtfDisplayPrice = new PriceIncrementEditor(false, 6);
    protected final JTextField jtfSessions = new JTextField();
    protected final JCheckBox jcbSolicited = new JCheckBox(OrderEntryStrings.SOLICITED_STRING);
    protected final JCheckBox jcbProactive = new JCheckBox(OrderEntryStrings.PROACTIVE_STRING);

    protected HeldCheckBox jcbHeld = new HeldCheckBox();
    protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

    private boolean isChangeOrder = false;
    private OEMessage resendOrderMessage = null;
    private boolean wasResend = false;

    /**
     * Builds the layout field keys for the standard ticket. With isProStyle, the per-side buy and
     * sell buttons are replaced by a trade type combo plus clear and send buttons. Both variants
     * end with the three cancel buttons.
     */
    private List<String> getStdAltProTicketFields(boolean isProStyle) {
        ArrayList<String> list = new ArrayList<>();
        list.add("field.symbol");
        list.add("field.size");
        list.add("button.quantity.calculator");
        list.add("field.order.type");
        list.add("field.limit.price");
        list.add("field.stop.price");
        list.add("field.destination");
        list.add("field.broker.strategy");
        list.add("price.button.last");
        list.add("price.button.bid");
        list.add("price.button.ask");
        list.add("field.pegging");
        list.add("field.peg.offset");
        list.add("field.display");
        list.add("field.min.fill");
        list.add("field.expire");
        list.add("field.disc.qty");
        list.add("field.display.name");
        list.add("field.display.offset");
        list.add("field.priority");
        list.add("field.pref.mm");
        list.add("field.display.price");
        list.add("field.sessions");
        list.add("button.account.type");
        list.add("button.part");
        list.add("checkbox.solicited");
        list.add("checkbox.proactive");
        if (isProStyle) {
            list.add("field.tradeType.combo");
            list.add("button.clear");
            list.add("button.send");
        } else {
            list.add("button.buy");
            list.add("button.buycover");
            list.add("button.sell");
            list.add("button.sellshort");
            list.add("button.ssx");
        }
        list.add("button.cancel.last");
        list.add("button.cancel.symbol");
        list.add("button.cancel.all");
        return list;
    }

    /**
     * A field counts as used if either its normal key or its bigButton key is in the layout. The
     * next three methods follow the same rule.
     */
    protected boolean isLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.limit.price") ||
                isLayoutFieldUsed("field.limit.price.bigButton");
    }

    protected boolean isBuyLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.buy.limit.price") ||
                isLayoutFieldUsed("field.buy.limit.price.bigButton");
    }

    protected boolean isSellLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.sell.limit.price") ||
                isLayoutFieldUsed("field.sell.limit.price.bigButton");
    }

    protected boolean isStopPriceFieldUsed() {
        return isLayoutFieldUsed("field.stop.price") ||
                isLayoutFieldUsed("field.stop.price.bigButton");
    }

    /**
     * Stores the message for handleLoadResendOrderMessage and loads its symbol. When field 29 is
     * absent, the exchange passed with the symbol stays -1.
     */
    @Override
    public void resendOrderMessage(OEMessage message) {
        setLinked(0, true);
        resendOrderMessage = message;

        jtfSymbol.setText("", false);
        resendOrderMessage = message;
        wasResend = true;
        String subscribedSymbol = OEUtil.getFullSymbol(message);
        OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
        int exchange = -1;
        if (exchangeField != null) {
            exchange = exchangeField.getDataAsInt();
        }
        jtfSymbol.setText(subscribedSymbol, false, false, true, exchange);
    }

    /**
     * Takes the pending resend message and nulls it before reading it, so each message loads at
     * most once. If nothing is pending, the view is left unchanged.
     */
    private void handleLoadResendOrderMessage() {
        OEMessage message = resendOrderMessage;
        resendOrderMessage = null;
        if (message == null) {
            return;
        }
        // A resend loads with isChangeOrder false, and updateSpecialHandlingInstructions passes
        // that value on to the instructions.
        isChangeOrder = false;
        OEField field = message.findField(60);
        if (field instanceof OEFieldLong) {
            int accountNum = ((OEFieldLong) field).getInteger();
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);
            setAccount(account);
            try {
                setAccount(account.getAccountName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        field = message.findField(26);
        if (field instanceof OEFieldTradeType) {
            int side = ((OEFieldTradeType) field).getInteger();
            setTradeTypeComboSide(side);
        }
        // The destination comes from field 510, or from field 42 when 510 is absent. When a
        // destination list is loaded and holds a match, that destination object is selected;
        // otherwise the raw string is.
        OEField destField = message.findField(510);
        if (destField == null) {
            destField = message.findField(42);
        }
        if (destField instanceof OEFieldString) {
            if (destField instanceof OEFieldString) {
                OEDestinations destinations = OEServerConnection.getDestinations();
                if (destinations != null) {
                    OEFieldDestination destination = destinations.findDestination(((OEFieldString) destField).getString());
                    if (destination != null) {
                        jcbDestination.setSelectedItem(destination, true);
                    } else {
                        jcbDestination.setSelectedItem(((OEFieldString) destField).getString(), true);
                    }
                } else {
                    jcbDestination.setSelectedItem(((OEFieldString) destField).getString(), true);
                }
            }
        }

        OEField settleCcyField = message.findField(1216);
        if (settleCcyField != null) {
            jcbSettleCcy.setSelectedCurrency(((OEFieldString) settleCcyField).toString());
        }
        // A settlement type value that SettlementType does not recognise leaves the combo on its
        // current item.
        OEField settleTypeField = message.findField(1302);
        if (settleTypeField != null) {
            int settleTypeVal = settleTypeField.getDataAsInt();
            SettlementType settleType = SettlementType.fromValue(settleTypeVal);
            if (settleType != null) {
                jcbSettleType.setSelectedItem(settleType);
            }
        }
        // The size comes from field 22, falling back to 24638. It is stored as the spinner's
        // default size rather than typed in.
        field = message.findField(22);
        if (field == null) {
            field = message.findField(24638);
        }
        if (field instanceof OEFieldLong) {
            int originalSize = ((OEFieldLong) field).getInteger(); // save original size
            jtfSize.setDefaultSize(originalSize);
        }
        jtfSize.addDocumentListener(new SizeDocListener());

        int orderType = 0;
        field = message.findField(27);
        if (field instanceof OEFieldOrderType) {
            orderType = ((OEFieldOrderType) field).getInteger();
            String fieldValue = ((OEFieldOrderType) field).getDisplayString();
            jcbOrderType.setSelectedItem(fieldValue);
            // These three display strings disable all limit price editors, matching the market
            // branch of the price step below.
            if (fieldValue.equals("MKT") || fieldValue.equals("MOC") || fieldValue.equals("MOO")) {
                jtfLimitPrice.setLimitPriceFieldEnabled(false);
                jtfLimitPriceBuy.setEnabled(false);
                jtfLimitPriceSell.setEnabled(false);
            }
        }

        // The price is read from field 61, or from 62 when 61 is absent. If field 27 is missing,
        // orderType stays 0, so any price found is treated as a market order.
        field = message.findField(61);
        if (field == null) {
            field = message.findField(62);
        }
        if (field instanceof OEFieldDouble) {
            double price = ((OEFieldDouble) field).getDouble();
            // For order types 0, 4 and 255, the message price is ignored and every limit editor is
            // set to the market price.
            if (orderType == 0 || orderType == 4 || orderType == 255) { // Market order
                jtfLimitPrice.setToMarketPrice();
                jtfLimitPriceBuy.setToMarketPrice();
                jtfLimitPriceSell.setToMarketPrice();
            } else { // Limit order
                jtfLimitPrice.setPrice(price);
                jtfLimitPriceBuy.setPrice(price);
                jtfLimitPriceSell.setPrice(price);
            }

        }
        // Without a stop price field, the stop spinner is disabled, not cleared.
        field = message.findField(63);
        if (field instanceof OEFieldDouble) {
            double price = ((OEFieldDouble) field).getDouble();
            jtfStopPrice.setPrice(price);
        } else {
            jtfStopPrice.setEnabled(false);
        }

        // make sure sub destination/broker strategy is the same as in order resend message
        if (isStrategyList) {
            field = message.findField(106);
        } else {
            field = message.findField(173);
        }
        jcbSubDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);
        if (field instanceof OEFieldString) {
            String strategyName = ((OEFieldString) field).getString();
            // Hunter combined with destination 2 shows an error and disposes the view.
            if (strategyName.equals("Hunter") && destinationIs(2)) {
                OEViewLogUtil.showErrorMessage("message.user.error.brut.hunter");
                dispose();
            }
            jcbSubDestination.setSelectedItem(strategyName);
        }

        setMaxFloorSize(message);
        field = message.findField(172);
        if (field instanceof OEFieldLong) {
            jtfMinFill.setValue((double) ((OEFieldLong) field).getInteger());
        }

        // The peg offset is zeroed before the restrictions are read, so it stays 0 unless a peg
        // restriction sets it.
        jtfPegOffset.setPrice(0.0, getSymbolData());
        Object itemObj = jcbOrderType.getSelectedItem();
        // This reads the combo's selected item, which was set from field 27 above. Pegging is
        // loaded only when that item resolves to order type 24.
        if (itemObj instanceof OEFieldOrderType) {
            int type = ((OEFieldOrderType) itemObj).getInteger();
            if (type == 24) {
                // Every field 30 entry is scanned, and only peg restrictions are used. If several
                // are pegs, the last one wins.
                Enumeration<OEField> restrictions = message.findFields(30);
                while (restrictions.hasMoreElements()) {
                    OEField obj = restrictions.nextElement();
                    if (obj instanceof OEFieldRestrictions) {
                        OEFieldRestrictions rest = (OEFieldRestrictions) obj;
                        if (rest.isPeg()) {
                            String pegg = rest.getDisplayString();
                            jcbPegging.setSelectedItem(pegg);
                            // WinPeg takes no offset, so for it field 155 is ignored and the
                            // offset stays 0.
                            if (!pegg.equals("WinPeg")) {
                                field = message.findField(155);
                                if (field instanceof OEFieldDouble) {
                                    jtfPegOffset.setPrice(((OEFieldDouble) field).getDouble(), getSymbolData());
                                }
                            }
                        }
                    }
                }
            }
        }

        field = message.findField(31);
        if (field instanceof OEFieldTerm) {
            jcbExpire.setSelectedItem(((OEFieldTerm) field).getDisplayString(), true);
            if (jcbExpire.isGTD()) {
                jcbExpire.setGTDEndDate((OEFieldDateTime) message.findField(111));
            }
        }

        // This is set when any advanced field is present, and it selects the expert toolbar item
        // further down. Each advanced field below is reset when absent, so values from an earlier
        // order do not carry over.
        boolean displayExpertMode = false;

        field = message.findField(159);
        if (field instanceof OEFieldLong) {
            displayExpertMode = true;
            jtfDiscrQty.setDouble(((OEFieldLong) field).getInteger());
            jcbDiscrQty.setSelected(true);
        } else {
            jtfDiscrQty.setDouble(0);
            jcbDiscrQty.setSelected(false);
        }

        field = message.findField(157);
        if (field instanceof OEFieldDouble) {
            displayExpertMode = true;
            jtfDiscrOffset.setValue(Double.valueOf(((OEFieldDouble) field).getDouble()));
            jcbDiscrOffset.setSelected(true);
        } else {
            jtfDiscrOffset.setPrice(0.0, getSymbolData());
            jcbDiscrOffset.setSelected(false);
        }

        field = message.findField(158);
        if (field instanceof OEFieldDouble) {
            displayExpertMode = true;
            jtfDisplayPrice.setPrice(((OEFieldDouble) field).getDouble(), getSymbolData());
        } else {
            jtfDisplayPrice.setPrice(0.0, getSymbolData());
        }

        field = message.findField(127);
        if (field instanceof OEFieldLong) {
            int flags = ((OEFieldLong) field).getInteger();
            // Only bit 0x08 marks the order solicited. For example, flags 0x0C gives 0x0C & 0x08 =
            // 0x08, so the box is checked; flags 0x04 gives 0, so it is unchecked.
            boolean checkIt = (flags & 0x08) == 0x08;
            jcbSolicited.setSelected(checkIt);
            if (jcbSolicited.isSelected()) {
                displayExpertMode = true;
            }
        } else {
            jcbSolicited.setSelected(false);
        }
        field = message.findField(186);
        if (field instanceof OEFieldLong) {
            int value = ((OEFieldLong) field).getInteger();
            // Proactive is checked when the value is 0, and any other value clears it.
            jcbProactive.setSelected(value == 0);
            if (jcbProactive.isSelected()) {
                displayExpertMode = true;
            }
        } else {
            jcbProactive.setSelected(false);
        }

        field = message.findField(213);
        if (field instanceof OEFieldLong) {
            displayExpertMode = true;
            String priorityStr = OrderEntryStrings.NONE_STRING;
            int priority = ((OEFieldLong) field).getInteger();
            // The priority arrives as a character code: 'T' (84) becomes TIME, 'E' becomes ECN and
            // 'Z' becomes SIZE. Any other code selects NONE but still turns on expert mode.
            switch (priority) {
                case (int) 'T':
                    priorityStr = "TIME";
                    break;
                case (int) 'E':
                    priorityStr = "ECN";
                    break;
                case (int) 'Z':
                    priorityStr = "SIZE";
                    break;
            }
            jcbNewPriority.setSelectedItem(priorityStr);
        } else {
            jcbNewPriority.setSelectedItem(OrderEntryStrings.NONE_STRING);
        }

        field = message.findField(214);
        if (field instanceof OEFieldString) {
            displayExpertMode = true;
            jtfSessions.setText(((OEFieldString) field).getString());
        } else {
            // An absent sessions field empties the text, so no sessions carry over from an earlier
            // order.
            jtfSessions.setText(null);
        }

        field = message.findField(187);
        if (field instanceof OEFieldLong) {
            displayExpertMode = true;
            jtfDisplayRange.setDouble(((OEFieldLong) field).getInteger());
        } else {
            jtfDisplayRange.setDouble(0);
        }

        field = message.findField(30);
        if (field instanceof OEFieldRestrictions) {
            String fieldRest = ((OEFieldRestrictions) field).getDisplayString();
            // The restriction is always passed to setAON, but only AON, compared
            // case-insensitively, turns on expert mode.
            setAON(fieldRest);
            if (fieldRest.equalsIgnoreCase("AON")) {
                displayExpertMode = true;
            }
        }
        field = message.findField(87);
        if (field instanceof OEFieldAccountType) {
            OEFieldAccountType accountType = (OEFieldAccountType) field;
            // Only cash or margin account types are applied, and of these only cash turns on
            // expert mode.
            if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_CASH) || accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_MARGIN)) {
                setcashMargin(accountType.getDisplayString());
            }
            if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_CASH)) {
                displayExpertMode = true;
            }
        }

        // The expert item is selected or cleared to match the fields found, so its state is set on
        // every load.
        Component comp = getToolBar().getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
        if (comp instanceof AbstractButton) {
            ((AbstractButton) comp).setSelected(displayExpertMode);
        }

        loadAlgoFieldsFromMessage(message);

        field = message.findField(892);
        if (field instanceof OEFieldLong) {
            // Held is set only when the field equals 1 and feature 74 is enabled for the master
            // user. Every other case clears it.
            jcbHeld.setHeld(((OEFieldLong) field).getInteger() == 1 && (UserData.getMasterUser().isFeatureEnabled(74)));
        } else {
            jcbHeld.setHeld(false);
        }

        // The sub account is cleared first, so a message without field 1327 leaves no selection.
        subAccountCombo.setSelectedIndex(-1);
        field = message.findField(1327);
        if (field instanceof OEFieldString) {
            subAccountCombo.loadFromMessage(message);
        }

        setCustomTextFromOEField(customText1, message.findField(1318));
        setCustomTextFromOEField(customText2, message.findField(1319));
        setCustomTextFromOEField(customText3, message.findField(1563));

        // The memo is cleared first so that a missing or empty memo does not keep old text.
        memoTextField.setText(null);
        field = message.findField(883);
        if (field instanceof OEFieldString) {
            String memo = field.getDataAsString();
            if (Util.isNotEmpty(memo)) {
                memoTextField.setText(memo);
                //position memo from the start
                memoTextField.setCaretPosition(0);
            }
        }

        field = message.findField(713);
        if (field instanceof OEFieldString) {
            String instruction = ((OEFieldString) field).getString();
            specialHandlingInstructions.setInstructions(instruction);
        } else {
            specialHandlingInstructions.setInstructions(null);
        }

        // The reference ID is always enabled and filled from the message. It is editable only when
        // the defaults property is true, and it defaults to false.
        String refId = message.getReferenceID();
        boolean refIDEditable = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
        OEToolBar toolbar = getToolBar();
        toolbar.setRefIDEnabled(true);
        toolbar.setRefID(refId);
        toolbar.setRefIDEditable(refIDEditable);
        // Focus is requested last, after every field has been filled.
        requestInitialFocus();
    }

    /**
     * The reserve checkbox follows whether field 105 is present. When it is absent, the spinner
     * keeps its current value and only the box is unchecked.
     */
    private void setMaxFloorSize(OEMessage sourceMessage) {
        OEField field = sourceMessage.findField(105);
        if (field instanceof OEFieldLong) {
            jtfReserve.setValue((double)((OEFieldLong) field).getInteger());
            jcbReserve.setSelected(true);
        } else {
            jcbReserve.setSelected(false);
        }
    }

    /**
     * Applies the layout and destination to the special handling instructions. With clearFields
     * set, the entered instructions are dropped first.
     */
    protected void updateSpecialHandlingInstructions(OEFieldDestination destination, boolean clearFields) {

        if (specialHandlingInstructions != null) {
            if (clearFields) {
                specialHandlingInstructions.clear();
            }

            boolean wasVisible = isVisible();

            // When the layout has no instructions field, the component is hidden and its state is
            // not updated for the destination.
            if (!isLayoutFieldUsed("field.special.instructions")) {
                specialHandlingInstructions.setVisible(false);
            } else {
                specialHandlingInstructions.setVisible(true);
                specialHandlingInstructions.updateState(destination, isChangeOrder, null);
                // The urgency check runs only for a visible instructions component.
                if (isUrgencySupported()) {
                    checkUrgencySpecialInstructions(specialHandlingInstructions);
                }
            }

            // The view repacks only when its visibility differs from before the update, which
            // avoids a resize on every call.
            if (wasVisible != isVisible()) {
                packVertically();
            }
        }
    }
}
