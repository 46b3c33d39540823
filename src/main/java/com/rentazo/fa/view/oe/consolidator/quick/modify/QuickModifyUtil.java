/*
 * Turns accumulated quick-modify button presses, which are price and size steps, into replace or
 * cancel requests for orders and into modify requests for targets. sendMessage checks the type of
 * the button info's calculator provider and hands order providers to doOrderChange and target
 * providers to doTargetChange. Both read current values through Calculators, step them with the
 * SpinnerKeysHelper wrappers, and only send after validation or user verification. The other
 * helpers scale raw step counts by tick increment or lot size for display and totals. The static
 * accumulator and the per-thread NumberFormat are shared by all callers.
 */
package com.rentazo.fa.view.oe.consolidator.quick.modify;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyAction;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeysHelper;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetMessage;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.consolidator.basket.CBSpinnerChangeValidator;
import com.rentazo.fa.view.oe.consolidator.confirm.CBSpinnerChangesConfirmDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.CBSpinnerChangesConfirmDialogData;
import com.rentazo.fa.view.oe.consolidator.ui.TMSpinnerKeys;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class QuickModifyUtil {

    /**
     * Supplies the localized texts that doOrderChange places into failed confirm-dialog entries.
     */
    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    /**
     * Static initializers run in source order, so this bundle is set before the four strings below
     * are read from it.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * This prefix and the response prefix below label the verification question and the user's
     * answer when doTargetChange logs them.
     */
    private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");

    private static final String USER_VERIFICATION_RESPONSE = theStringBundle.getString("USER_VERIFICATION_Response");

    private static final String YES_STR = theStringBundle.getString("Yes_Str");

    private static final String NO_STR = theStringBundle.getString("No_Str");

    /**
     * A single accumulator instance for the whole application, handed out by getAccumulator.
     */
    protected static final ChangeButtonPressAccumulator changeButtonPressAccumulator = new ChangeButtonPressAccumulator();

    /**
     * NumberFormat instances are not synchronized, so each thread gets its own through
     * ThreadLocal. formatForDisplay uses it for tick counts when no tick increment is known.
     */
    protected static volatile ThreadLocal<NumberFormat> numberFormatter = new ThreadLocal<NumberFormat>() {
        @Override
        protected NumberFormat initialValue() {
            // Uses the default locale, so in an English locale a count of 1500 formats as "1,500".
            return NumberFormat.getNumberInstance();
        }
    };

    public static ChangeButtonPressAccumulator getAccumulator() {
        return changeButtonPressAccumulator;
    }

    /**
     * If checkOEDefaults is true, derives a tick increment from the symbol's low price when no positive tick
     * increment attribute is found for the symbol.
     */
    public static double getTickIncrement(SymbolData symData, boolean checkOEDefaults) {
        // Starting at zero lets a missing symbol or a missing attribute fall through to the
        // default branch below.
        BigDecimal tickIncrement = BigDecimal.ZERO;

        if (symData != null) {
            // Attribute 3888 is read as a TickIncrementAD; when it is absent the value stays zero.
            TickIncrementAD tickIncrementAD = (TickIncrementAD) symData.getAttribute(3888);
            if (tickIncrementAD != null) {
                double tickIncrementDouble = tickIncrementAD.getDoubleValue();
                // BigDecimal.valueOf goes through the double's canonical string, so 0.01 becomes
                // exactly 0.01 and the comparison with zero below is exact.
                tickIncrement = BigDecimal.valueOf(tickIncrementDouble);
            }
        }

        // BigDecimal.compareTo returns only -1, 0 or 1, so only a strictly positive increment
        // keeps the attribute value; zero and negative values such as -0.05 both take the default
        // branch.
        switch (tickIncrement.compareTo(BigDecimal.ZERO)) {
            case 1:

                break;
            default:
                // With checkOEDefaults set, the spinner increment derived from the symbol's low
                // price is used instead. Otherwise the result is 0, which formatForDisplay and
                // getTotalValue treat as "no tick increment".
                if (checkOEDefaults && (symData != null)) {
                    tickIncrement = BigDecimal.valueOf(symData.getTickIncrementForUISpinnersOnly(symData
                            .getLowDouble()));
                }
                else {
                    tickIncrement = BigDecimal.valueOf(0);
                }
                break;

        }

        return tickIncrement.doubleValue();
    }

    /**
     * sd must be non-null because both price bases are read first. Static formats the value as a
     * price. Tick multiplies it by the increment, so 3 ticks at 0.05 display as 0.15, or as "3X"
     * when the increment is not positive. Any other unit appends nothing and returns an empty
     * string.
     */
    public static String formatForDisplay(ChangeTMField.Unit type, Number value, SymbolData sd, double tickIncrement) {
        StringBuilder rValue = new StringBuilder();
        int serverPriceBase = sd.getServerPriceBase();
        int displayPriceBase = sd.getDisplayPriceBase();

        switch (type) {
            case Static:
                rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue(), serverPriceBase, displayPriceBase));
                break;
            case Tick:
                if (tickIncrement > 0.0) {
                    double convertedValue = value.doubleValue() * tickIncrement;
                    rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(convertedValue, serverPriceBase, displayPriceBase));
                }
                else {
                    rValue.append(numberFormatter.get().format(value.intValue())).append("X");
                }
                break;
        }

        return rValue.toString();
    }

    public static Number getTotalValue(ChangeTMField.Unit type, ChangeTMField.Type changeType, ChangeTMField.IncType incType, Number value, SymbolData sd) {
        Number totalValue;
        // IncType.Inc gives +1; any other IncType, including null, gives -1.
        int negative = (incType == ChangeTMField.IncType.Inc ? 1 : -1);
        // Falls back to the low-price-based increment. With a null sd this is 0, and the display
        // price base is also 0.
        double tickIncrement = getTickIncrement(sd, true);
        int displayPriceBase = sd == null ? 0 : sd.getDisplayPriceBase();

        switch (type) {
            case Static:
                switch (changeType) {
                    case Price:
                        // Static price steps are rounded to the display price base. Other static
                        // types go through intValue, so a decreasing step of 2.7 gives -2.
                        totalValue = NumberFormatUtil.roundToDollarDisplay((value.doubleValue() * negative), displayPriceBase);
                        break;
                    default:
                        totalValue = value.intValue() * negative;
                        break;
                }
                break;

            case Lot:
                // Without symbol data the plain lot count is the result.
                totalValue = value.intValue();
                // get the lot size for symbol
                if (sd != null) {
                    SymbolAttributeData roundLotSize = sd.getAttribute(2352);
                    // A missing or zero lot attribute 2352 falls back to the "oe.default.size"
                    // property, with 100 as its default. For example, 2 lots decreasing gives 2 ×
                    // -1 × 100 = -200.0, a Double.
                    if ((roundLotSize == null) || ((Long) roundLotSize.getValue() == 0)) {
                        // no lot size, use the default order entry size as the lot size
                        OrderEntryDefaults defaults = OESettingsData.getDefaults();
                        totalValue = value.intValue() * negative * CustomDefaultsUtil.getDoubleProperty(sd, defaults, sd.getSubscribedSymbolString(), "oe.default.size", 100.);
                    }
                    else {
                        // With a lot attribute of 100, 3 lots increasing give 300, boxed as a
                        // Long.
                        totalValue = value.intValue() * negative * (Long) roundLotSize.getValue();
                    }
                }
                break;
            default:
                // Tick and any other unit: 4 increasing ticks at 0.25 give 1.0. Without a positive
                // increment, the signed raw value is rounded instead.
                if (tickIncrement > 0.0) {
                    totalValue = NumberFormatUtil.roundToDollarDisplay((value.doubleValue()) * tickIncrement * negative,
                            displayPriceBase);
                }
                else {
                    totalValue = NumberFormatUtil.roundToDollarDisplay((value.doubleValue()) * negative,
                            displayPriceBase);
                }
        }
        return totalValue;
    }

    public static double getPriceModifiedByFixedAmount(SymbolData symbolData, double currentPrice, Number incrementValue, TradeType tradeType) {
        // Always passes INCREMENTED and a fixed 1, so a decrease has to be expressed through
        // incrementValue itself.
        return SpinnerKeysHelper.getPriceModifiedByFixedAmount(symbolData, currentPrice, SpinnerKeyAction.INCREMENTED, incrementValue, 1, tradeType);
    }

    public static int getSizeModifiedByFixedAmount(int size, Number incrementValue) {
        // Uses the same fixed INCREMENTED action and 1 as the price wrapper above.
        return SpinnerKeysHelper.getSizeModifiedByFixedAmount(size, SpinnerKeyAction.INCREMENTED, incrementValue, 1);
    }

    public static void sendMessage(ChangeButtonPressAccumulator.ChangeButtonInfo buttonInfo) {
        // A null button info, a null provider, or a provider of any other type leads to nothing
        // being sent.
        if (buttonInfo == null) {
            return;
        }
        AbstractCalculatorProvider entry = buttonInfo.getCalculatorProvider();

        if (entry != null) {
            if (entry instanceof OrderCalculatorProvider) {
                doOrderChange(buttonInfo);
            }
            else if (entry instanceof TargetCalculatorProvider) {
                doTargetChange(buttonInfo);
            }
        }
    }

    /**
     * Modify an existing order with the provided change button info.
     *
     * @param buttonInfo button info
     */
    @SuppressWarnings({ "ObjectAllocationInLoop" })
    public static void doOrderChange(ChangeButtonPressAccumulator.ChangeButtonInfo buttonInfo) {
        AbstractCalculatorProvider calculatorProvider = buttonInfo.getCalculatorProvider();
        TMTable tmTable = buttonInfo.getTMTable();
        // The table is required because its component parents every dialog shown below.
        if ((calculatorProvider == null) || (tmTable == null)) {
            return;
        }
        JComponent tableComponent = tmTable.getComponent();
        AbstractCalculatorProvider entry;

        // use multi-leg logic for handling multileg messages
        try {
            entry = buttonInfo.getCalculatorProvider();
            // If the order has siblings in the table, the whole group goes to
            // replaceMultiLegOrder, and the single-order path below is skipped.
            Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(tmTable, Lists.newArrayList(entry.getOrderMessage()));

            if (siblings.size() > 0) {
                // TODO: see if we can delegate the new changes to a subclass of this class
                OEMultiLegOrderUtils.replaceMultiLegOrder(tableComponent, siblings, null);
                return;
            }
        }
        catch (IllegalStateException ise) {
            // An IllegalStateException from the sibling lookup or the multi-leg replace is shown
            // to the user and aborts the change.
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tableComponent), ise.getMessage());
            return;
        }

        // Collects failed entries, which are unselected and carry a message, plus at most one
        // passing, selected entry that lists every changed field.
        List<CBSpinnerChangesConfirmDialogData> validatedCandidates = new ArrayList<>();

        boolean candidateFailedValidation = false;
        // Both fields are computed up front. Each is null when its current value cannot be
        // calculated.
        OEField modifiedPriceField = getModifiedField(calculatorProvider, buttonInfo, ChangeTMField.Type.Price);
        OEField modifiedSizeField = getModifiedField(calculatorProvider, buttonInfo, ChangeTMField.Type.Size);
        // Field 27 is read as an int and compared against the values checked on the next line.
        int oType = calculatorProvider.getOrderMessage().findField(27).getDataAsInt();

        // The checks that follow still run after this one, so several failure entries can be
        // collected for one press.
        if ((buttonInfo.getPriceValue().doubleValue() != 0.) && (oType == 0 || oType == 255 || oType == 4))
        { // don't try changing the price on market order
            validatedCandidates.add(new CBSpinnerChangesConfirmDialogData(calculatorProvider, modifiedPriceField, STRINGS.getString("CBBP_NoPriceChgOnMktOrder"), false));
            candidateFailedValidation = true;
        }

        // A non-pending order adds a failed entry with an empty field list.
        if (!PendingCalculators.isPending(calculatorProvider.getOrderMessage())) {
            validatedCandidates.add(new CBSpinnerChangesConfirmDialogData(calculatorProvider, ImmutableList.of(), "Order not pending", false));
            candidateFailedValidation = true;
        }

        // Only an editable provider gets changed fields built. Otherwise a single failed entry
        // with a null field is added.
        if (calculatorProvider.canEdit()) {
            List<OEField> changedFields = Lists.newArrayList();
            if ((modifiedPriceField != null) && (buttonInfo.getPriceValue().doubleValue() != 0.))
            {
                //compare with previous value and do nothing if not changes
                OEField oldPriceField = calculatorProvider.getOEField(modifiedPriceField.getID());
                // A step that lands back on the current value adds no field and no entry.
                if (!oldPriceField.equals(modifiedPriceField)) {

                    // validateEntry returns null for an acceptable field; any message it returns
                    // becomes a failed, unselected entry.
                    String errorMessage = CBSpinnerChangeValidator.validateEntry(calculatorProvider,
                            modifiedPriceField);
                    if (errorMessage == null) {
                        changedFields.add(modifiedPriceField);
                    }
                    else {
                        validatedCandidates.add(new CBSpinnerChangesConfirmDialogData(calculatorProvider, modifiedPriceField, errorMessage, false));
                        candidateFailedValidation = true;
                    }
                }
            }
            if ((modifiedSizeField != null) && (buttonInfo.getSizeValue().intValue() != 0)) {
                //compare with previous value and do nothing if not changes
                OEField oldSizeField = calculatorProvider.getOEField(modifiedSizeField.getID());
                if (!oldSizeField.equals(modifiedSizeField)) {
                    String errorMessage = CBSpinnerChangeValidator.validateEntry(calculatorProvider,
                            modifiedSizeField);
                    if (errorMessage == null) {
                        changedFields.add(modifiedSizeField);
                    }
                    else {
                        validatedCandidates.add(new CBSpinnerChangesConfirmDialogData(calculatorProvider, modifiedSizeField, errorMessage, false));
                        candidateFailedValidation = true;
                    }
                }
            }
            // All passing fields are combined into one selected entry, so a single replace carries
            // both the price and the size change.
            if (changedFields.size() > 0) {
                validatedCandidates.add(new CBSpinnerChangesConfirmDialogData(calculatorProvider, changedFields, "", true));
            }
        }
        else {
            // A typed null variable picks the constructor overload that takes a single OEField; a
            // bare null would be ambiguous with the list overload.
            OEField nullField = null;
            validatedCandidates.add(new CBSpinnerChangesConfirmDialogData(calculatorProvider, nullField, STRINGS.getString("CBBP_OrderNotPending"), false));
            candidateFailedValidation = true;
        }

        if (candidateFailedValidation) {
            // The dialog is only shown when something failed. The loop below reads each entry's
            // selected flag after this call.
            new CBSpinnerChangesConfirmDialog(View.getParentILFrame(tableComponent).getJFrame(), validatedCandidates, true);

        }

        for (CBSpinnerChangesConfirmDialogData candidate : validatedCandidates) {
            // Only selected entries whose order is not multi-leg of any type are acted on.
            if (candidate.getSelected() && !Multileg.isMultilegAnyType(candidate.getEntry().getOrderMessage())) {

                // A nonzero size step that shouldSizeChangeCancel approves cancels the order.
                // Every other selected entry goes through confirmAndSendReplaceOrder.
                if ((buttonInfo.getSizeValue().intValue() != 0) && TMSpinnerKeys.shouldSizeChangeCancel(candidate.getEntry().getOrderMessage(), buttonInfo.getSizeValue().intValue(), tableComponent)) {
                    TMSpinnerKeys.cancelOrder(candidate.getEntry(), true, tableComponent);
                }
                else {
                    TMSpinnerKeys.confirmAndSendReplaceOrder(candidate, tableComponent);
                }
            }
        }

    }

    /**
     * Reads the current consolidated value of the given type, steps it by the button's amount, and
     * wraps the result in a new field. It returns null when the value is unavailable.
     */
    private static OEField getModifiedField(AbstractCalculatorProvider candidate, ChangeButtonPressAccumulator.ChangeButtonInfo info, ChangeTMField.Type type) {
        OEField newValueField = null;
        SymbolData symbolData = candidate.getSymbolData();
        switch (type) {
            case Price:
                // The current price comes from "CONSOLIDATED_FIELD-61". It is stepped using the
                // order's trade type and stored as a double in field 61.
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-61", candidate);
                if (value != null) {
                    double currentPrice = value.getDouble();
                    candidate.getOrderMessage().getTradeType();
                    double newPrice = getPriceModifiedByFixedAmount(symbolData, currentPrice,
                            info.getPriceValue(), TradeType.fromValue(candidate.getOrderMessage().getTradeType()));
                    newValueField = new OEFieldDouble(61, newPrice);
                }
                break;
            case Size:
                // The size normally comes from "CONSOLIDATED_FIELD-22", and the stepped result is
                // stored as a long in field 22.
                value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-22", candidate);
                // held orders take their current size from a different field
                CalculatorValue heldState = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-892", candidate);
                // Only an integer value of 1 switches the source; a null or any other value keeps
                // the field read above.
                if (null != heldState && 1 == heldState.getInteger()) {
                    value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36884", candidate);
                }
                if (value != null) {
                    int currentSize = value.getInteger();
                    int newSize = getSizeModifiedByFixedAmount(currentSize, info.getSizeValue());
                    newValueField = new OEFieldLong(22, newSize);
                }
                break;
        }
        return newValueField;
    }

    /**
     * Modify an existing target message with the provided change button info.
     *
     * @param buttonInfo button info
     */
    public static void doTargetChange(ChangeButtonPressAccumulator.ChangeButtonInfo buttonInfo) {
        AbstractCalculatorProvider calculator = buttonInfo.getCalculatorProvider();
        // Both modify flags are set up front, but shares and price are only given to the builder
        // when they actually change.
        ModifyTargetMessage.Builder builder = new ModifyTargetMessage.Builder(calculator.provideRequiredModifyFields()).isModifyShares(true).isModifyPrice(true);
        // This becomes true only when the size or the price differs. The verification prompts
        // below can override it either way.
        boolean sendChange = false;

        //handle size
        CalculatorValue value = Calculators.calculateComponentValue(TMFields.getFieldByIntegerKey(22), buttonInfo.getCalculatorProvider());

        // Non-numeric size values are skipped. An unchanged quantity, for example from a zero
        // step, leaves shares unset.
        if ((value != null) && value.isNumeric()) {
            int oldQuantity = value.getInteger();
            int newQuantity = getSizeModifiedByFixedAmount(oldQuantity, buttonInfo.getSizeValue());
            if (oldQuantity != newQuantity) {
                sendChange = true;
                builder.shares(newQuantity);
            }
        }

        //handle price
        value = Calculators.calculateComponentValue(TMFields.getFieldByIntegerKey(61), buttonInfo.getCalculatorProvider());

        if (value != null) {
            // The price is parsed from its display string with the symbol's price bases rather
            // than taken from the numeric value.
            String priceStr = value.getDisplayString();
            if (priceStr.startsWith("(") && priceStr.endsWith(")")) {
                // needed because value.getDouble() does not return correct value for formatted negative numbers (e.g.,
                // $(1,500.50))
                priceStr = "-" + priceStr.substring(1, priceStr.length() - 1);
            }
            // A ParseException skips only the price step; the size handling above has already run.
            try {
                double oldPrice = getUniversalNumberFormatDouble(priceStr, calculator.getSymbolData());
                double newPrice = getPriceModifiedByFixedAmount(calculator.getSymbolData(), oldPrice,
                        buttonInfo.getPriceValue(), TradeType.fromValue(calculator.getOrderMessage().getTradeType()));
                if (oldPrice != newPrice) {
                    builder.price(newPrice);
                    sendChange = true;
                }
            }
            catch (ParseException ignore) {
                // A price that does not parse is left unchanged; a size change is still sent.
            }
        }

        // set the OatsOrderTimeCapture data
        OatsOrderTimeCapture oatsCapture = new OatsOrderTimeCapture();
        // The capture is loaded from the target's current message and stamped with the server's
        // current time before the message is built.
        oatsCapture.loadFrom(calculator.getOrderMessage().toOEMessage());
        oatsCapture.setOrderReceivedTime(OatsOrderTimeCapture.getNowOfServer());
        builder.oats(oatsCapture);
        ModifyTargetMessage targetModify = builder.build();

        // use the price base of the target, or the symbol's display price base if the target has none
        int priceBase = -1;
        OEFieldLong priceBaseField = (OEFieldLong) calculator.getOEField(350);
        SymbolData symbolData = calculator.getSymbolData();
        if (priceBaseField == null) {
            if (symbolData != null) {
                priceBase = symbolData.getDisplayPriceBase();
            }
        }
        else {
            priceBase = priceBaseField.getInteger();
        }
        if (priceBase != -1) {
            OrderMessage msg = targetModify.getOrderMessage();
            // Replaces field 350 on the built message, which is the message later sent.
            msg.replaceOEField(new OEFieldLong(350, priceBase));
        }

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // The modify-specific setting defaults to the general target verification setting, so
        // enabling only the general one still prompts.
        boolean oldVerifyTargetSetting = defaults.getBooleanProperty(null, "tms.requireVerificationOfTarget", false);
        if (defaults.getBooleanProperty(null, "tms.requireVerificationOfModifyTarget", oldVerifyTargetSetting)) {
            String side = "";
            // Trade types 1, 2, 3 and 99 map to side labels; any other value leaves the side
            // empty.
            switch (targetModify.getOrderMessage().getTradeType()) {
                case 1:
                    side = OrderEntryStrings.BUY_STRING;
                    break;
                case 2:
                    side = OrderEntryStrings.SELL_STRING;
                    break;
                case 3:
                    side = OrderEntryStrings.SSHORT_STRING;
                    break;
                case 99:
                    side = OrderEntryStrings.BCOVER_STRING;
                    break;
            }

            // options are shown as underlier, expiry, strike and put/call
            String symbol = "";
            // Options are described from fields 388, 377, 379 and 378 of the calculator's message.
            // Other symbols use the symbology string, falling back to the raw symbol text when
            // that string is empty.
            if (targetModify.getOrderMessage().isOption()) {
                OrderMessage tgtMsg = calculator.getOrderMessage();
                OEField underlierField = tgtMsg.findField(388);
                OEField expireDateField = tgtMsg.findField(377);
                OEField strikeField = tgtMsg.findField(379);
                OEField putOrCallField = tgtMsg.findField(378);
                symbol = underlierField.getDisplayString() + " " + expireDateField.getDisplayString() + " " + strikeField.getDisplayString() + " " + putOrCallField.getDisplayString();
            }
            else {
                String symbolText = targetModify.getOrderMessage().getSymbol();
                symbol = SymbologyInfo.getSymbolString(symbolText);
                symbol = symbol.isEmpty() ? symbolText : symbol;
            }

            OrderMessage targetMessage = targetModify.getOrderMessage();
            // Quantity defaults to 0 when field 22 is absent. The prompt then reads like "Change
            // Buy target on XYZ to be 200 at 10.50?".
            int quantity = OrderMessages.getInteger(targetMessage, 22, 0);
            OEField price = targetModify.getOrderMessage().findField(61);
            StringBuilder sb = new StringBuilder();
            sb.append("Change ");
            sb.append(side).append(" target on ").append(symbol);
            sb.append(" to be ").append(quantity).append(" at ");
            sb.append(price.getDisplayString()).append('?');
            String verificationText = sb.toString();
            int answer = JOptionPane.showConfirmDialog(buttonInfo.getTMTable().getComponent(), verificationText,
                    "Verification Required", JOptionPane.YES_NO_OPTION);

            // The prompt and the answer are both logged, whatever the answer was.
            StringOut.println(USER_VERIFICATION_PROMPT + verificationText);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((answer == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            // A Yes sends the message even when neither size nor price differed, unless the
            // odd-lot check below turns it down.
            if (answer == JOptionPane.YES_OPTION) {
                sendChange = true;
                // optionally ask for confirmation of odd lot quantities
                if (OESettingsData.getDefaults().getBooleanProperty(null, "tms.requireVerificationOfOddLotQtyTarget", false)) {
                    if (symbolData != null) {
                        SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
                        // With a lot attribute of 100, a quantity of 150 leaves a remainder of 50
                        // and triggers a second prompt; 200 does not. A missing or zero attribute
                        // skips the check.
                        if ((roundLotSize != null) && ((Long) roundLotSize.getValue() != 0L) && (quantity % ((Long) roundLotSize.getValue()) != 0L)) {
                            String oddLotVerificationText = "Target Qty is an odd lot size: " + quantity + "\nRound Lot Size for " + symbolData.getDisplaySymbolString() + ": "
                                    + roundLotSize.getValue() + "\nDo you want to create this target?";
                            int oddLotVerify = JOptionPane.showConfirmDialog(buttonInfo.getTMTable().getComponent(), oddLotVerificationText,
                                    "Verification Required", JOptionPane.YES_NO_OPTION);
                            if (oddLotVerify == JOptionPane.YES_OPTION) {
                                sendChange = true;
                            }
                            else {
                                sendChange = false;
                            }
                        }
                    }
                }
            }
            else {
                // Answering No sends nothing.
                sendChange = false;
            }
        }

        // The message reaches the service only when sendChange is still true at this point.
        if (sendChange) {
            targetModify.sendToService();
        }
    }

    /**
     * Parses a display price using the symbol's server and display price bases, or the format's
     * own defaults when symbolData is null. A ParseException goes back to the caller.
     */
    private static double getUniversalNumberFormatDouble(String priceStr, SymbolData symbolData)
            throws ParseException {
        UniversalNumberFormat format = new UniversalNumberFormat();
        if (symbolData != null) {
            format.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
        }
        Number priceObj = (Number) format.parseObject(priceStr);
        return priceObj.doubleValue();
    }

}
