/*
 * Runs an order ticket for a multi-leg spread whose price is the sum of the buy legs minus the sum
 * of the sell legs. Each leg's "Price Mult" is the product of Price Mult1, Price Mult2, the FX
 * rate and a normalized value-of-one-point ratio. The fields are registered in
 * addLegAttributesForStrategy and filled from the spread's saved settings, and field interactions
 * recompute Price Mult whenever one of those factors changes. openTicketEvent resolves FX rates
 * either from constants or from live subscriptions, which report back through handleRate.
 * setInTheMoneyDisplay packs each leg's quantity ratio and multipliers into reusable TermsLegInfo
 * objects, asks the spread for bid/ask terms, and shows the resulting price and whether the
 * entered limit is in the money.
 */
package com.rentazo.fa.view.oe.mls.strategy.gs;

import com.google.common.base.Optional;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs.GSMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs.GSMLSDestProvider;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;

/**
 * Receives FX rates as a FxRateSubscriber.Listener. The terms, termsConfig and termsLegInfoList
 * objects are reused by every recalculation and released only in cleanup.
 */
public class GSMLSSpreaderStrategyTicket extends GSMLSBaseStrategyTicket
        implements FxRateSubscriber.Listener {

    /**
     * Slot layout of each TermsLegInfo multiplier list. resetMultiplierValues(MULTIPLIER_COUNT)
     * creates five slots, so get(MULTIPLIER_VAL_ONE_PT), which is index 4, exists.
     */
    public static final int MULTIPLIER_COUNT = 5;
    public static final int MULTIPLIER_QTY_RATIO = 0;
    public static final int MULTIPLIER_PRICE_MULT1 = 1;
    public static final int MULTIPLIER_PRICE_MULT2 = 2;
    public static final int MULTIPLIER_FX_RATE = 3;
    public static final int MULTIPLIER_VAL_ONE_PT = 4;

    /**
     * Separator placed on each side of the operator in the HTML formula and calculation strings.
     */
    private static final String SPACES = "&nbsp ";
    /**
     * Minimum gap in milliseconds between in-the-money recalculations. It applies only once
     * isInTheMoneyCalcThrottled is set, which setSpread does for spreads with more than 10 legs.
     */
    private static final long IN_THE_MONEY_THROTTLE_THRESHOLD = 500;
    private static final boolean useCalculatedLegQtyForRatios = true;

    /**
     * Time of the last recalculation that got past the throttle check in setInTheMoneyDisplay.
     */
    private long lastInTheMoneyUpdateTime = 0;
    private boolean isInTheMoneyCalcThrottled = false;

    /**
     * Set when getFxRateValues actually initializes rates. While it is false, setInTheMoneyDisplay
     * calls getFxRateValues again, for example after ticket mode 1 skipped it.
     */
    private boolean isFxInitialized = false;

    /**
     * Decimal places used when rounding ratios. Price Mult is rounded to PRECISION - 1, which is 9
     * places.
     */
    private final int PRECISION = 10;// precision for doubles involving money
    /**
     * Smallest ValOnePt among the legs from the last updateAllValOnePt run, or 1.0 when a leg has
     * no symbol data. It is the divisor for the ValOnePt Ratio column.
     */
    private double minValOnePt = 1.0;
    /**
     * Boolean.getBoolean reads a JVM system property, so this is true only when
     * showExtraMLSDebugFields=true is set. It adds the normalized quantity ratio column and
     * enables its updates.
     */
    private boolean showExtraMLSDebugFields = Boolean.getBoolean("showExtraMLSDebugFields");
    /**
     * Output holder that spread.getTerms fills on each in-the-money calculation. It is disposed
     * and set to null in cleanup.
     */
    private MultiLegSpread.Terms terms = new MultiLegSpread.Terms();
    private MultiLegSpread.TermsConfig termsConfig = new MultiLegSpread.TermsConfig();
    /**
     * One TermsLegInfo per leg, indexed by the 0-based leg number. checkTermsLegInfoList keeps its
     * size equal to the leg count.
     */
    private final List<MultiLegSpread.TermsLegInfo> termsLegInfoList =
            new ArrayList<MultiLegSpread.TermsLegInfo>();

    /**
     * compareAndSet on this flag lets only the first cleanup call dispose the terms objects, even
     * if cleanup is called repeatedly or from several threads.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /*
     * Overrides
     */

    @Override
    public boolean init() {
        // Configures the base ticket (price shown, activation rule shown, leg quantities not
        // editable) and supplies a borderless rule panel before delegating to super.init().
        super.showPrice = true;
        super.showActivationRule = true;
        super.isLegQtyEditable = false;
        this.rulePanel = new ActivationRulePanel();
        this.rulePanel.setBorder(BorderFactory.createEmptyBorder());
        return super.init();
    }

    @Override
    public void cleanup() {
        // Only the first caller flips the flag and disposes. The base cleanup runs before the
        // terms objects and every per-leg info are disposed and dropped.
        if (disposed.compareAndSet(false, true)) {
            super.cleanup();
            terms.dispose();
            terms = null;
            termsConfig.dispose();
            termsConfig = null;
            for (MultiLegSpread.TermsLegInfo termLegInfo : termsLegInfoList) {
                termLegInfo.dispose();
            }
            termsLegInfoList.clear();
        }
    }

    @Override
    public void setSpread(MultiLegSpread spread) {
        super.setSpread(spread);
        // A null spread skips resizing the leg info list and normalizing ratios.
        if (spread != null) {
            int legCount = spread.getLegCount();
            checkTermsLegInfoList(legCount);
            // Spreads with more than 10 legs get throttled in-the-money updates, at most one per
            // 500 ms. The flag is only ever set to true here.
            if (legCount > 10) {
                isInTheMoneyCalcThrottled = true;
            }
            // This only has an effect when the debug column is shown, because
            // updateAllNormalizedQtyRatios checks showExtraMLSDebugFields.
            updateAllNormalizedQtyRatios();
        }
    }

    /**
     * Registers the per-leg columns. The title strings double as lookup keys for getAttr,
     * getLegAttribute and the field interactions, so renaming one means changing every string that
     * refers to it.
     */
    @Override
    protected void addLegAttributesForStrategy() {

        // actual leg qty ratios
        DoubleLegAttribute actualQtyRatioAttribute = new DoubleLegAttribute(getTicketId(), null,
                "Actual Qty Ratio", false, false);
        // Read-only ratio of each leg's Qty to the smallest leg Qty, written by
        // updateAllActualQtyRatios.
        actualQtyRatioAttribute.defaultValue(1.0d);
        actualQtyRatioAttribute.setDecimalPlaces(PRECISION);
        actualQtyRatioAttribute.setMinDecimalPlaces(2);
        actualQtyRatioAttribute.transform(dxform);
        actualQtyRatioAttribute.setEditable(false);
        addLegAttribute(actualQtyRatioAttribute);

        // Debug-only column; updateAllNormalizedQtyRatios writes it when the system property is
        // set.
        if (showExtraMLSDebugFields) {
            // normalized leg qty ratios
            DoubleLegAttribute normalizedQtyRatioAttribute = new DoubleLegAttribute(getTicketId(),
                    null, "Qty Ratio (normalized)", false, false);
            normalizedQtyRatioAttribute.defaultValue(1.0d);
            normalizedQtyRatioAttribute.setDecimalPlaces(PRECISION);
            normalizedQtyRatioAttribute.setMinDecimalPlaces(2);
            normalizedQtyRatioAttribute.transform(dxform);
            normalizedQtyRatioAttribute.setEditable(false);
            addLegAttribute(normalizedQtyRatioAttribute);
        }

        // price multipliers for leg
        DoubleLegAttribute priceMulti1Attribute = new DoubleLegAttribute(getTicketId(), null,
                "Price Mult1", true, false);
        // Price Mult1 and Price Mult2 are loaded from the spread's PXMult1 and PXMult2 settings.
        // They are two of the four factors multiplied into Price Mult.
        priceMulti1Attribute.defaultValue(1.0d);
        priceMulti1Attribute.setDecimalPlaces(PRECISION);
        priceMulti1Attribute.setMinDecimalPlaces(2);
        priceMulti1Attribute.transform(dxform);
        priceMulti1Attribute.setEditable(false);
        addLegAttribute(priceMulti1Attribute);
        DoubleLegAttribute priceMult2Attribute = new DoubleLegAttribute(getTicketId(), null,
                "Price Mult2", true, false);
        priceMult2Attribute.defaultValue(1.0d);
        priceMult2Attribute.setDecimalPlaces(PRECISION);
        priceMult2Attribute.setMinDecimalPlaces(2);
        priceMult2Attribute.transform(dxform);
        priceMult2Attribute.setEditable(false);
        addLegAttribute(priceMult2Attribute);
        // The only editable double column here, shown with 5 decimals. getFxRateValues and
        // handleRate fill it, and its value is a factor of Price Mult.
        DoubleLegAttribute fxRateAttribute = new DoubleLegAttribute(getTicketId(), null, "FxRate",
                false, false);
        fxRateAttribute.setDisplayLabel("FX Rate");
        fxRateAttribute.defaultValue(1.0);
        fxRateAttribute.setDecimalPlaces(5);
        fxRateAttribute.transform(dxform);
        fxRateAttribute.setEditable(true);

        addLegAttribute(fxRateAttribute);
        // ValOnePt holds the raw value taken from the symbol data. ValOnePt Ratio holds that value
        // divided by the smallest leg's value: raw values 50 and 12.5 give ratios 4.0 and 1.0.
        DoubleLegAttribute valOnePtAttribute1 = new DoubleLegAttribute(getTicketId(), null,
                "ValOnePt", false, false);
        valOnePtAttribute1.defaultValue(1.0);
        valOnePtAttribute1.setDecimalPlaces(PRECISION);

        valOnePtAttribute1.transform(dxform);
        valOnePtAttribute1.setEditable(false);
        addLegAttribute(valOnePtAttribute1);
        DoubleLegAttribute valOnePtAttribute2 = new DoubleLegAttribute(getTicketId(), null,
                "ValOnePt Ratio", true, false);
        valOnePtAttribute2.defaultValue(1.0);
        valOnePtAttribute2.setDecimalPlaces(PRECISION);
        valOnePtAttribute2.setMinDecimalPlaces(2);

        valOnePtAttribute2.transform(dxform);
        valOnePtAttribute2.setEditable(false);
        addLegAttribute(valOnePtAttribute2);
        // OE defined leg attributes
        DoubleLegAttribute priceMultAttribute2 = new DoubleLegAttribute(getTicketId(), null,
                "Price Mult", false, false);
        // Combined multiplier computed by handlePriceMultNeedsUpdate. It is mapped to an
        // order-entry field id through getFixIdForTitle, so its value goes out with the leg order.
        priceMultAttribute2.defaultValue(1.0d);
        priceMultAttribute2.setDecimalPlaces(PRECISION);
        priceMultAttribute2.oeId(getFixIdForTitle("Price Multiplier"));
        priceMultAttribute2.transform(dxform);
        priceMultAttribute2.setEditable(false);
        addLegAttribute(priceMultAttribute2);
        // Optional per-leg display size with a minimum of 1 that can be changed on modify.
        // validateStrategyLegAttributes rejects a value above the leg Qty.
        IntegerLegAttribute displayQtyAttribute = new IntegerLegAttribute(getTicketId(), null,
                "DispQty");
        displayQtyAttribute.setDisplayLabel("Display Qty");
        displayQtyAttribute.setAllowBlank(true);
        displayQtyAttribute.defaultValue("");
        displayQtyAttribute.setMinimumValue(1L);
        displayQtyAttribute.oeId(getFixIdForTitle("DisplayQuantity"));
        displayQtyAttribute.transform(ixform);
        displayQtyAttribute.setEditable(true);
        displayQtyAttribute.setCanEditOnModify(true);
        addLegAttribute(displayQtyAttribute);
        // Optional cap with the same rules as Display Qty; validateStrategyLegAttributes also
        // checks it against the leg Qty.
        IntegerLegAttribute maxLeggedQtyAttribute = new IntegerLegAttribute(getTicketId(), null,
                "MaxLeggedQty");
        maxLeggedQtyAttribute.setDisplayLabel("Max Legged Qty");
        maxLeggedQtyAttribute.setAllowBlank(true);
        maxLeggedQtyAttribute.defaultValue("");
        maxLeggedQtyAttribute.setMinimumValue(1L);
        maxLeggedQtyAttribute.oeId(getFixIdForTitle("MaxLeggedQuantity"));
        maxLeggedQtyAttribute.transform(ixform);
        maxLeggedQtyAttribute.setEditable(true);
        maxLeggedQtyAttribute.setCanEditOnModify(true);
        addLegAttribute(maxLeggedQtyAttribute);
    }

    /**
     * Copies saved spread settings into the leg fields. The spread keys differ from the column
     * keys, for example Price Mult1 is read from PXMult1 and FxRate from FX_Rate. FX_Rate may be a
     * number or a mode string such as "PClose"; getFxRateValues later resolves it to a rate.
     */
    @Override
    protected void setLegAttributesForStrategy(MultiLegSpread spread, int leg) {
        // copy the saved spread leg settings into the leg attributes

        // Price Mult 1
        PairsAttribute attr = getAttr(leg, "Price Mult1");
        if (attr != null) {
            attr.setValue(spread.getAttribute(leg, "PXMult1"));
        }

        // Price Mult 2
        attr = getAttr(leg, "Price Mult2");
        if (attr != null) {
            attr.setValue(spread.getAttribute(leg, "PXMult2"));
        }

        // FX Rate
        attr = getAttr(leg, "FxRate");
        if (attr != null) {
            attr.setValue(spread.getAttribute(leg, "FX_Rate"));
        }

        // Display Qty
        attr = getAttr(leg, "DispQty");
        if (attr != null) {
            attr.setValue(spread.getAttribute(leg, "DispQty"));
        }

        // Max Legged Qty
        attr = getAttr(leg, "MaxLeggedQty");
        if (attr != null) {
            attr.setValue(spread.getAttribute(leg, "MaxLeggedQty"));
        }

    }

    @Override
    public void setOrdersIsCompleted() {
        super.setOrdersIsCompleted();
    }

    /**
     * After the base interactions, adds leg-level interactions so that a change to any of the four
     * factors recomputes that leg's Price Mult.
     */
    @Override
    public void defineFieldInteractions() {
        super.defineFieldInteractions();

        // Price Mult. 1
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Price Mult1") {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                handlePriceMultNeedsUpdate(leg);
            }
        });

        // Price Mult. 2
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Price Mult2") {

            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                handlePriceMultNeedsUpdate(leg);
            }
        });

        // FX Rate
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "FxRate") {

            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                handlePriceMultNeedsUpdate(leg);
            }
        });
        // ValOnePt Ratio
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "ValOnePt Ratio") {

            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                handlePriceMultNeedsUpdate(leg);
            }
        });

    }

    /**
     * A new order size changes the leg quantities, so the actual ratios are recomputed, and that
     * step may also reset the price.
     */
    @Override
    protected void handleOrderSizeChanged() {
        super.handleOrderSizeChanged();
        updateAllActualQtyRatios();
    }

    /**
     * Refreshes ValOnePt for every leg first, because the smallest value may have changed and
     * Price Mult reads ValOnePt Ratio. Only the changed leg's Price Mult is then recomputed.
     */
    @Override
    protected void handleLegSymbolUpdated(PairsAttribute attr, PairsLeg leg) {
        super.handleLegSymbolUpdated(attr, leg);
        updateAllValOnePt();
        handlePriceMultNeedsUpdate(leg);
    }

    /**
     * Reuses the leg's TermsLegInfo multiplier slots as scratch space and writes the product of
     * the four factors to Price Mult. Legs with no matching TermsLegInfo are ignored. Example: 1.0
     * * 0.5 * 1.25 * 4.0 gives 2.5.
     */
    private void handlePriceMultNeedsUpdate(PairsLeg leg) {
        int legIndex = leg.getLegNum();
        if (legIndex < termsLegInfoList.size()) {
            // populate terms multipliers needed to update the Price Mult field
            MultiLegSpread.TermsLegInfo info = termsLegInfoList.get(legIndex);
            MultiLegSpread.TermsLegMultiplier pxMult1Term =
                    initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_PRICE_MULT1), leg,
                            "Price Mult1", null);
            MultiLegSpread.TermsLegMultiplier pxMult2Term =
                    initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_PRICE_MULT2), leg,
                            "Price Mult2", null);
            MultiLegSpread.TermsLegMultiplier fxRateTerm =
                    initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_FX_RATE), leg, "FxRate",
                            1.0);
            MultiLegSpread.TermsLegMultiplier valOnePtTerm =
                    initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_VAL_ONE_PT), leg,
                            "ValOnePt Ratio", 1.0);
            // The product falls back to 1 when any factor is null. Only Price Mult1 and Price
            // Mult2 can be null here, since FxRate and ValOnePt Ratio default to 1.0.
            BigDecimal result = BigDecimal.ONE;
            if ((pxMult1Term.ratio != null) && (pxMult2Term.ratio != null)
                    && (fxRateTerm.ratio != null) && (valOnePtTerm.ratio != null)) {
                // MathContext.DECIMAL64 limits each intermediate product to 16 significant digits
                // with half-even rounding.
                result =
                        result.multiply(pxMult1Term.ratio, MathContext.DECIMAL64)
                                .multiply(pxMult2Term.ratio, MathContext.DECIMAL64)
                                .multiply(fxRateTerm.ratio, MathContext.DECIMAL64)
                                .multiply(valOnePtTerm.ratio, MathContext.DECIMAL64);
            }
            // Rounded to PRECISION - 1 = 9 decimal places before it is shown.
            double priceMultValue = roundValue(result.doubleValue(), PRECISION - 1);
            DoubleLegAttribute attr =
                    (DoubleLegAttribute) leg.getLegAttribute("Price Mult");
            if (attr != null) {
                attr.setValue(priceMultValue);
            }
        }


    }

    @Override
    public void creatingMessageFromLeg(List<PairsLegAttribute> attributes) {
        super.creatingMessageFromLeg(attributes);
    }

    /**
     * The parent order carries the spread price both as a double and as its Double.toString text,
     * plus an order type of 1. A blank or unparsable price is sent as 0.0.
     */
    @Override
    public void parentMessageCreated(OEMessage message) {
        super.parentMessageCreated(message);
        Double price = getSpreadPrice();
        message.replaceField(new OEFieldDouble(61, price));
        message.replaceField(new OEFieldString(360, price.toString()));
        message.replaceField(new OEFieldOrderType(1));
    }

    /**
     * Every leg order gets the same full spread price rather than a price of its own.
     */
    @Override
    public void messageCreatedFromLeg(OEMessage legMessage) {
        super.messageCreatedFromLeg(legMessage);

        // all legs get the full MLS price
        Double price = getSpreadPrice();
        legMessage.replaceField(new OEFieldDouble(61, price));
        legMessage.replaceField(new OEFieldString(360, price.toString()));
        legMessage.replaceField(new OEFieldOrderType(1));
        // send the FX Rate of this leg with the leg message
        Long legNo = legMessage.getLongValue(682);
        if (legNo != null) {
            int legIndex = (int) (legNo - 1);
            String fxRate = getAttrStringValue(legIndex, "FxRate");
            if (fxRate != null) {
                legMessage.replaceField(new OEFieldString(423, fxRate));
            }
        }

    }

    /**
     * Returns 0.0 when the price field is blank, unparsable or NaN; infinite values are passed
     * through.
     */
    private Double getSpreadPrice() {
        Double price = MLSDestProvider.toDoubleValue(priceField.getValue(), null);
        if (price == null || price.isNaN()) {
            price = 0.0;
        }
        return price;
    }

    /**
     * Returns the error count (0 or 1) and appends a title and message for the first failing
     * check. The checks run in order: failed last spinner commit, empty text, unparsable value.
     */
    @Override
    int validateStrategyParentAttributes(StringBuilder dlgTitle, StringBuilder dlgText) {
        // This check also clears the spinner's commit-failed flag, so a second validation pass
        // will not report the same failure.
        if (!checkSpinnerLastCommitValid(priceField)) {
            dlgTitle.append("Spread Price");
            dlgText.append("An invalid spread Price value was detected. <br>"
                    + "The field was reset to the last valid value. <br>"
                    + "Please review and re-enter the value if needed. ");
            return 1;
        }


        String priceText = priceField.getText();
        if ((priceText == null) || priceText.isEmpty()) {
            dlgTitle.append("Spread Price");
            dlgText.append("The spread Price value is required. <br/>");
            return 1;
        } else {
            Double price = MLSDestProvider.toDoubleValue(priceField.getValue(), null);
            if (price == null || price.isNaN()) {
                dlgTitle.append("Spread Price");
                dlgText.append("Unable to verify spread Price value. <br/>"
                        + "Please review and re-enter the value if needed. ");
                return 1;
            }
        }
        return 0;
    }

    /**
     * A failed commit counts only while the spinner is enabled. The flag is read and reset in
     * either case.
     */
    protected boolean checkSpinnerLastCommitValid(NumberSpinner spinner) {
        boolean valid = true;
        boolean commitFailed = spinner.getAndResetLastCommitFailed();
        if (commitFailed) {
            if (spinner.isEnabled()) {
                valid = false;
            }
        }
        return valid;
    }


    /**
     * legNum is 1-based for the messages. Checks run only when the leg Qty is positive, and both
     * can fail on the same leg, so up to 2 errors come back per leg.
     */
    @Override
    int validateStrategyLegAttributes(int legIndex, StringBuilder dlgTitle, StringBuilder dlgText) {
        int errorCount = 0;
        int legNum = legIndex + 1;

        int legQty = getAttr(legIndex, "Qty").getIntegerValue();
        if (legQty > 0) {
            Integer displaySize = getAttr(legIndex, "DispQty").getIntegerValue();
            // A blank Display Qty reads as null and passes. Example: Qty 100 with Display Qty 150
            // is an error, while Display Qty 100 passes.
            if (displaySize != null && legQty < displaySize) {
                dlgTitle.append("Display Qty");
                dlgText.append("Leg " + legNum + ": " + "Display Qty"
                        + " must be less than or equal to the Leg " + "Qty" + "<br/>");
                errorCount++;
            }
            Integer maxLeggedQty = getAttr(legIndex, "MaxLeggedQty").getIntegerValue();
            if (maxLeggedQty != null && legQty < maxLeggedQty) {
                dlgTitle.append("Max Legged Qty");
                dlgText.append("Leg " + legNum + ": " + "Max Legged Qty"
                        + " must be less than or equal to the Leg " + "Qty" + "<br/>");
                errorCount++;
            }
        }
        return errorCount;
    }

    /*
     * TicketEvent Interface
     */

    /**
     * Opens the ticket for the event without target legs.
     * 
     * @param data, the click trading data
     * @param mpe, the synthetic symbol event
     */
    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe) {
        // Same as the three-argument form with no target legs.
        openTicketEvent(data, mpe, null);
    }

    /**
     * isPriceInitialized is set before the base method runs so that it does not fill in a price.
     * In-the-money updates stay off until the FX rates and price are in place, then are turned
     * back on at the end.
     */
    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs) {
        isPriceInitialized = true; // prevent auto setting price from super method
        isInTheMoneyCalcReady = false; // prevent inTheMoney calculations when values are not set
        super.openTicketEvent(data, mpe, targetLegs);

        // set FX rates for the multi leg spread
        getFxRateValues(spread);

        // The price from the click data is applied first, then cleared for a new order that is not
        // a resend. So only resends and existing orders keep that price.
        if (data != null) {
            setPrice(data.getPrice(), spread);
        }

        // clear the price for a new order if we aren't resending
        if (isNewOrder() && !isResend()) {
            setPrice(null, spread);
        }

        // Send enablement is refreshed while in-the-money updates are still off.
        checkEnableSend();
        isInTheMoneyCalcReady = true;
    }

    /**
     * Decides each leg's FX rate from its FX_Rate setting. A Double or a non-mode string becomes a
     * constant passed straight to handleRate. "PClose" or "Last+" starts a live subscription, and
     * a missing setting is treated as "Last+". Any other type is left alone.
     */
    private void getFxRateValues(MultiLegSpread spread) {
        if (spread == null) {
            return;
        }

        // leave the current FX values alone for ticket mode 1
        if ((ticketView != null) && (ticketView.getMode() == 1)) {
            return;
        } else {
            isFxInitialized = true;
            StringOut.println("Initializing FX rates for: " + spread.getName());
        }

        String baseCcy = (String) spread.getAttribute("Base_Ccy");

        for (int legIndex = 0; legIndex < spread.getLegCount(); legIndex++) {
            // get the FX_Rate settings property for the leg and decide how to set it
            // -constant
            // -PClose, code 121
            // -Last+, code 202
            Object fxSetting =
                    spread.getAttribute(legIndex, "FX_Rate");
            // A missing setting falls back to a live "Last+" subscription.
            if (fxSetting == null) {
                fxSetting = "Last+";
            }
            // Numeric settings are converted by MultiLegEntity.getFxRateBigDecimal and applied
            // right away, wrapped in a Guava Optional that always has a value.
            if (fxSetting instanceof Double) {
                Optional<BigDecimal> googleOptional =
                        Optional.of(MultiLegEntity.getFxRateBigDecimal(((Double) fxSetting).doubleValue()));
                handleRate(legIndex, googleOptional);
            } else if (fxSetting instanceof String) {
                String fxValueStr = (String) fxSetting;
                boolean isPCloseOrLastPlus =
                        fxValueStr.equalsIgnoreCase("PClose")
                                || fxValueStr
                                        .equalsIgnoreCase("Last+");
                // Any string other than the two mode names is parsed as a constant rate.
                if (!isPCloseOrLastPlus) {
                    // Constant value was specified
                    Optional<BigDecimal> googleOptional =
                            Optional.of(MultiLegEntity.getFxRateBigDecimal(fxValueStr));
                    handleRate(legIndex, googleOptional);
                } else {
                    String legCcy =
                            (String) spread.getAttribute(legIndex, "Ccy");
                    // PClose maps to 121 and Last+ to 202, the codes listed in the comment above.
                    // The subscriber gets this leg's Ccy and the spread's Base_Ccy, and its rate
                    // arrives later through handleRate with this leg index.
                    int fieldId =
                            fxValueStr
                                    .equalsIgnoreCase("PClose") ? 121
                                    : 202;

                    // subscribe to FX quote for this leg
                    new FxRateSubscriber(fieldId, legIndex, legCcy, baseCcy, this);
                }
            }
        }
    }

    /**
     * callback for FX rate
     */
    @Override
    public void handleRate(int legIndex, Optional<BigDecimal> googleOptional) {
        // An absent rate only logs a message and leaves the leg's current FX value unchanged.
        if (googleOptional.isPresent()) {
            PairsAttribute attr = getAttr(legIndex, "FxRate");
            if (attr != null) {
                attr.setValue(googleOptional.get().doubleValue());
            }
        } else {
            StringOut.println("ccy rate for leg: %d: not available", legIndex);
        }
    }

    /*
     * In The Money Price
     */

    @Override
    public void setInTheMoneyDisplay() {

        // do nothing if not ready
        if (!isInTheMoneyCalcReady) {
            // Skipped while openTicketEvent is populating fields, because it clears
            // isInTheMoneyCalcReady until setup ends.
            return;
        }

        // throttle if necessary and ok to do so
        long now = System.currentTimeMillis();
        // Calls inside the throttle window are dropped, not deferred. Example: after a run at 1000
        // ms, a call at 1300 is skipped and a call at 1500 runs.
        if (isInTheMoneyCalcThrottled && (now - lastInTheMoneyUpdateTime < IN_THE_MONEY_THROTTLE_THRESHOLD)) {
            return;
        }
        // The timestamp is taken before the work, so a run that ends in an exception still counts
        // for throttling.
        lastInTheMoneyUpdateTime = now;

        // Set price to null for now - it will be updated if a valid result is produced
        inTheMoneyPriceAttribute.setValueQuietly((Double) null);

        // Selling the spread makes the terms use the opposite leg sides and puts the sells term
        // first in the formula and the subtraction.
        boolean isBuyingSpread = super.isBuySpread();
        boolean isInvertLegSides = !isBuyingSpread;
        boolean isBuysFirst = isBuyingSpread;

        // isBuyAtAsk is fixed at true, so the labels are always buys at ask and sells at bid, and
        // the first pair of strings is always replaced.
        boolean isBuyAtAsk = true;

        try {

            // check if fx rate values need to be updated
            if (!isFxInitialized) {
                getFxRateValues(spread);
            }

            // set the leg price selection info for this activation rule
            String buyString = "<strong>&Sigma;Buys<sub>bid</sub>";
            String sellString = "&Sigma;Sells<sub>ask</sub></strong>";
            if (isBuyAtAsk) {
                buyString = "<strong>&Sigma;Buys<sub>ask</sub>";
                sellString = "&Sigma;Sells<sub>bid</sub></strong>";
            }
            String formula = getRuleFormulaHtmlText(isBuyingSpread, buyString, sellString);
            this.rulePanel.setFormulaText(formula);
            // clear the panel if necessary
            if (this.spread == null || this.getModel(false) == null) {
                this.rulePanel.clear();
                return;
            }
            this.rulePanel.setResultDecimals(this.spread.getDecimals());

            // initialize values
            java.util.Optional<BigDecimal> result = java.util.Optional.empty();
            long legCount = this.getModel(false).getLegs().size();

            // init termsConfig fields
            this.termsConfig.useOppositeSide = isInvertLegSides;
            this.termsConfig.includeDescriptions = true;
            this.termsConfig.useRounding = false;
            this.termsConfig.isIgnoreRatios = true; // Don't use ratios in calculations
            this.termsConfig.isPassive = true;
            this.termsConfig.tickIncrement = getAttrTickIncrement();
            this.termsConfig.decimals = getAttrDecimals();
            // set mathContext precision for the price terms
            this.termsConfig.mathRoundingPrecision = PRECISION;

            // initialize terms legs info
            checkTermsLegInfoList((int) legCount);
            // The leg info list is resized to the model's leg count. Each entry is reset to five
            // empty multiplier slots and then refilled from the current leg fields.
            for (int legIndex = 0; legIndex < legCount; legIndex++) {
                PairsLeg leg = this.getModel(false).getLeg(legIndex);
                MultiLegSpread.TermsLegInfo info = termsLegInfoList.get(legIndex);

                // init leg multipliers
                info.resetMultiplierValues(MULTIPLIER_COUNT);

                // init basic leg info
                info.symbol = spread.getSymbol(legIndex);
                info.symbolData = leg.getSymbolData();

                // quantity ratio info
                MultiLegSpread.TermsLegMultiplier qtyRatioTerm =
                        info.multipliers.get(MULTIPLIER_QTY_RATIO);
                // When the smallest leg Qty is positive, the ratio is the leg Qty divided by that
                // minimum. Otherwise it is the Qty Ratio field divided by the inherited minRatio.
                // Example: Qty 300 and 100 give 3.0 and 1.0.
                double minRatioDivider = minRatio;
                boolean doDefaultRatio = true;
                // We need to recalculate the leg quantities to the smallest integers
                // based on the smallest quantity currently on any of the legs (and ignore ratios)
                this.minLegQty = getMinLegQuantity();
                // The title is overwritten so that the description shows "Actual Qty Ratio"
                // instead of the Qty field label.
                if (minLegQty > 0) {
                    minRatioDivider = minLegQty;
                    doDefaultRatio = false;
                    initTermsLegMultiplier(qtyRatioTerm, leg, "Qty", 1.0);
                    qtyRatioTerm.title = "Actual Qty Ratio";
                }
                // This is the normal (fall-back) behavior
                if (doDefaultRatio) {
                    // Used when some leg has a Qty of 0 or there are no legs, since
                    // getMinLegQuantity then returns 0.
                    initTermsLegMultiplier(qtyRatioTerm, leg, "Qty Ratio", 1.0);
                }

                // normalize the qty ratio
                double normalizedRatio = qtyRatioTerm.ratio.doubleValue() / minRatioDivider;
                normalizedRatio = roundValue(normalizedRatio, PRECISION);
                // new BigDecimal(double) keeps the exact binary value of the rounded double, not
                // its shortest decimal text.
                qtyRatioTerm.ratio = new BigDecimal(normalizedRatio);
                info.qtyRatio = qtyRatioTerm;

                // initialize variable multipliers from the leg fields
                initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_PRICE_MULT1), leg,
                        "Price Mult1", null);
                initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_PRICE_MULT2), leg,
                        "Price Mult2", null);
                initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_FX_RATE), leg, "FxRate",
                        1.0);
                initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_VAL_ONE_PT), leg,
                        "ValOnePt Ratio", 1.0);
            }

            // get terms for bid and ask leg prices
            this.terms.clearValues((int) legCount);
            // getTerms fills the optional buysAtAsk and sellsAtBid sums, their text forms and
            // isComplete.
            this.spread.getTerms(this.termsConfig, termsLegInfoList, this.terms);

            // clear formatted in-the-money prices
            this.rulePanel.setInTheMoney(null, null, null);

            // display unique terms needed for the bid or ask result
            String firstTerm = "";
            String firstTerm2 = "";
            String secondTerm = "";
            String secondTerm2 = "";
            // Buying takes buysAtAsk minus sellsAtBid, and selling the reverse; both sums must be
            // present. Example when buying: 105.25 - 100.00 = 5.25. If either sum is missing, the
            // result stays empty and the panel reports insufficient liquidity.
            if (isBuysFirst) {
                if (this.terms.buysAtAsk.isPresent() && this.terms.sellsAtBid.isPresent()) {
                    if (isBidAskValid(this.terms.buysAtAsk.get(), this.terms.sellsAtBid.get())) {
                        result =
                                java.util.Optional.of(getBidAskResult(this.terms.buysAtAsk.get(),
                                        this.terms.sellsAtBid.get(), this.spread.getDecimals()));
                    }
                    firstTerm = this.terms.sBuysAtAsk;
                    firstTerm2 = this.terms.sBuysAtAsk2;
                    secondTerm = this.terms.sSellsAtBid;
                    secondTerm2 = this.terms.sSellsAtBid2;
                }
            } else {
                if (this.terms.buysAtAsk.isPresent() && this.terms.sellsAtBid.isPresent()) {
                    if (isBidAskValid(this.terms.sellsAtBid.get(), this.terms.buysAtAsk.get())) {
                        result =
                                java.util.Optional.of(getBidAskResult(this.terms.sellsAtBid.get(),
                                        this.terms.buysAtAsk.get(), this.spread.getDecimals()));
                    }
                    firstTerm = this.terms.sSellsAtBid;
                    firstTerm2 = this.terms.sSellsAtBid2;
                    secondTerm = this.terms.sBuysAtAsk;
                    secondTerm2 = this.terms.sBuysAtAsk2;
                }
            }

            // set calculation formula for 4 or less legs
            if (legCount <= 4) {
                String qtyRatioName = "Actual Qty Ratio";
                NLabel header =
                        this.rulePanel.setHeaderText("Symbol * (" + qtyRatioName + " * "
                                + "Price Mult1" + " * "
                                + "Price Mult2" + " * "
                                + "FX Rate" + " * "
                                + "ValOnePt Ratio" + ")");
                header.setFontStylePct(3, 0.8);
                String calc1 = getCalculation1Text(firstTerm, firstTerm2, secondTerm, secondTerm2);
                String calc2 = getCalculation2Text(firstTerm, firstTerm2, secondTerm, secondTerm2);
                this.rulePanel.setCalculationText(calc1);
                this.rulePanel.setCalculation2Text(calc2);
            }



            // spread.round receives true as its second argument when selling the spread and false
            // when buying.
            if (result.isPresent()) {
                // if the result is present, update the price attributes
                // round the result to the minimum tick increment
                result = java.util.Optional.of(spread.round(result.get(), !isBuyingSpread));

                // show the final result in the activation rule panel
                if (this.terms.isComplete) {
                    // convert result value to double
                    rulePanel.setResult(result.get().doubleValue());
                    // Shown only when the terms are complete. Otherwise the in-the-money price
                    // stays null, as cleared at the start.
                    inTheMoneyPriceAttribute.setValueQuietly(result.get().doubleValue());
                    double spreadLimit = Double.NaN;
                    Double valueDbl = MLSDestProvider.toDoubleValue(priceField.getValue(), null);
                    if (valueDbl != null && !valueDbl.isNaN() && !valueDbl.isInfinite()) {
                        spreadLimit = roundValue(valueDbl, PRECISION);
                    }
                    // A blank or unusable limit price clears the in-the-money indicator instead of
                    // comparing.
                    if (Double.isNaN(spreadLimit)) {
                        this.rulePanel.setInTheMoney(null, null, null);
                    } else {
                        // Both sides are rounded to the spread's decimals before comparing. Buying
                        // is in the money when calc <= limit, selling when calc >= limit. Example
                        // when buying: calc 5.25 with limit 5.30 gives true and "<= 5.30".
                        int decimals = this.spread.getDecimals();
                        double resultValue = result.get().doubleValue();
                        double spreadLimitRounded = roundValue(spreadLimit, decimals);
                        double calcResultRounded = roundValue(resultValue, decimals);
                        String spreadLimitStr = StrictRoundDecimalFormat.format(spreadLimit, decimals);
                        if (isBuyingSpread) {
                            this.rulePanel.setInTheMoney(Boolean.valueOf(
                                    calcResultRounded <= spreadLimitRounded), "<=", spreadLimitStr);
                        } else {
                            this.rulePanel.setInTheMoney(Boolean.valueOf(
                                    calcResultRounded >= spreadLimitRounded), ">=", spreadLimitStr);
                        }
                    }
                }
            } else {
                rulePanel.setResult("Insufficient liquidity for one or more legs");
            }

        } catch (Exception e) {
            // Errors are logged and not rethrown, so the panel may be left with partly updated
            // text.
            StringOut.printException("Error calculating activation rule", e);
        }
    }

    /**
     * Runs two passes. The first writes each raw ValOnePt into both columns and finds the
     * smallest. The second, which runs only if every leg has symbol data, divides each value by
     * that smallest one. If any leg lacks data, the ratio column keeps the raw values.
     */
    private void updateAllValOnePt() {

        boolean missing = false;
        double minVal = Integer.MAX_VALUE;
        PairsModel model = getModel(false);
        int legCount = model.getLegs().size();
        // set the actual ValOnePt fields in ValOnePt and set a temporary ValOnePt Ratio in
        // ValOnePt Ratio
        for (int legIndex = 0; legIndex < legCount; legIndex++) {
            PairsLeg leg = model.getLeg(legIndex);
            double valOnePt = 1.0;
            if (leg.getSymbolData() == null) {
                missing = true;
            } else {
                valOnePt = GSMLSDestProvider.getValOnePt(leg.getSymbolData());
            }
            minVal = Math.min(minVal, valOnePt);
            DoubleLegAttribute attr1 =
                    (DoubleLegAttribute) leg.getLegAttribute("ValOnePt");
            DoubleLegAttribute attr2 =
                    (DoubleLegAttribute) leg.getLegAttribute("ValOnePt Ratio");
            if (attr1 != null) {
                attr1.setValueQuietly(valOnePt);
            }
            if (attr2 != null) {
                attr2.setValueQuietly(valOnePt);
            }
        }
        // Integer.MAX_VALUE marks that no leg was seen, for example when there are zero legs. Both
        // that case and a missing leg reset the divisor to 1.0.
        if (missing || minVal == Integer.MAX_VALUE) {
            minVal = 1.0;
        }
        minValOnePt = minVal;

        // normalize the ValOnePt ratios
        if (!missing) {
            for (int legIndex = 0; legIndex < legCount; legIndex++) {
                PairsLeg leg = model.getLeg(legIndex);
                DoubleLegAttribute attr1 =
                        (DoubleLegAttribute) leg.getLegAttribute("ValOnePt");
                DoubleLegAttribute attr2 =
                        (DoubleLegAttribute) leg.getLegAttribute("ValOnePt Ratio");
                if (attr1 != null && attr2 != null) {
                    Double valOnePt = attr1.getDoubleValue();
                    if (valOnePt != null) {
                        double normalizedValOnePt = valOnePt / minValOnePt;
                        normalizedValOnePt = roundValue(normalizedValOnePt, PRECISION);
                        attr2.setValueQuietly(normalizedValOnePt);
                    }
                }
            }
        }
    }

    /**
     * Fills the debug column with Qty Ratio divided by the inherited minRatio. The 1e-9 guard
     * skips the update when minRatio is zero or tiny. Example: ratios 2 and 3 with minRatio 2 give
     * 1.0 and 1.5.
     */
    private void updateAllNormalizedQtyRatios() {
        // normalize the quantity ratios and set that value in the normalized qty ratio field
        if (showExtraMLSDebugFields && minRatio > 1e-9) {
            PairsModel model = getModel(false);
            int legCount = model.getLegs().size();
            for (int legIndex = 0; legIndex < legCount; legIndex++) {
                PairsLeg leg = model.getLeg(legIndex);
                DoubleLegAttribute attr1 =
                        (DoubleLegAttribute) leg.getLegAttribute("Qty Ratio");
                DoubleLegAttribute attr2 =
                        (DoubleLegAttribute) leg
                                .getLegAttribute("Qty Ratio (normalized)");
                if (attr1 != null && attr2 != null) {
                    Double ratio = attr1.getDoubleValue();
                    if (ratio != null) {
                        double normalizedRatio = ratio / minRatio;
                        normalizedRatio = roundValue(normalizedRatio, PRECISION);
                        attr2.setValueQuietly(normalizedRatio);
                    }
                }
            }
        }
    }

    /**
     * Cached smallest leg Qty, refreshed by updateAllActualQtyRatios and setInTheMoneyDisplay.
     */
    private int minLegQty = 1;

    /**
     * Sets each leg's Actual Qty Ratio to Qty / smallest Qty and stores it in the spread as
     * OrderQtyRatio. Example: quantities 200, 300 and 100 give 2.0, 3.0 and 1.0. If any ratio
     * changed or the price is blank, it then tries to derive the price.
     */
    private void updateAllActualQtyRatios() {
        boolean ratioChanged = false; // Set this flag to determine whether to reset the Price
        // value in the ticket or not
        // NOTE: We don't want to set the price value if neither the ratios have changed nor
        // the price is currently null

        // We need to recalculate the leg quantities based on the smallest quantity currently on any
        // of the legs (and ignore ratios)
        this.minLegQty = getMinLegQuantity();
        // A minimum of 0 (a zero-Qty leg, or no legs) skips the ratio update, but the price step
        // below still runs.
        if (minLegQty > 0) {
            PairsModel model = getModel(false);
            int legCount = model.getLegs().size();
            for (int legIndex = 0; legIndex < legCount; legIndex++) {
                PairsLeg leg = model.getLeg(legIndex);
                // Set the actual leg ratios
                SizeLegAttribute attr1 = (SizeLegAttribute) leg.getLegAttribute("Qty");
                if (attr1 != null) {
                    Integer legQty = attr1.getIntegerValue();
                    if (legQty != null) {
                        double normalizedActualLegRatio = ((double) legQty) / minLegQty;
                        normalizedActualLegRatio = roundValue(normalizedActualLegRatio, PRECISION);
                        DoubleLegAttribute attr2 =
                                (DoubleLegAttribute) leg
                                        .getLegAttribute("Actual Qty Ratio");
                        if (attr2 != null) {
                            Double currentValue = attr2.getDoubleValue();
                            // A ratio counts as changed when it had no value before or differs by
                            // more than 5e-9, so rounding noise does not trigger a price reset.
                            if (currentValue == null) {
                                ratioChanged = true;
                            }

                            else if (Math.abs(normalizedActualLegRatio - currentValue.doubleValue()) > 5e-9) {
                                ratioChanged = true;
                            }
                            // The same ratio is also written to the spread's OrderQtyRatio, even
                            // when the Actual Qty Ratio column is missing.
                            attr2.setValue(normalizedActualLegRatio);
                        }
                        // set the quantity ratio for commit
                        spread.putAttribute(legIndex, "OrderQtyRatio",
                                MLSDestProvider.toDoubleValue(normalizedActualLegRatio));
                    }
                }
            }
        }
        boolean priceEmpty = false;
        String priceText = this.priceField.getText();
        if (priceText == null || priceText.isEmpty()) {
            priceEmpty = true;
        }
        // A blank price triggers the update even when no ratio changed, so the first quantity
        // change can fill in an initial price.
        if ((ratioChanged) || priceEmpty) {

            // Change tickets keep their price. The alert is shown only when
            // updatePriceFromInTheMoney reports that it set a price, and its text says why.
            if (!isChangeTicket()) {
                boolean priceUpdated = updatePriceFromInTheMoney();
                if (priceUpdated) {
                    if (ratioChanged) {
                        priceField.showPriceSetToDefaultAlert("Price adjusted due to Leg Qty Ratios change");
                    } else { // price was originally null but now it was updated
                        priceField.showPriceSetToDefaultAlert("Price initialized based on Leg Qty Ratios");
                    }

                }
            }
        }
    }

    /**
     * Each leg's Qty is looked up by its 0-based leg number and the smallest is returned. A
     * zero-Qty leg gives 0, which callers treat as "no usable minimum".
     */
    private int getMinLegQuantity() {
        int minLegQty = Integer.MAX_VALUE;
        // First we need to ascertain the smallest leg quantity
        for (PairsLeg leg : getModel(false).getLegs()) {
            int legIndex = leg.getLegNum();// 0-based
            int legQty = getAttr(legIndex, "Qty").getIntegerValue();
            minLegQty = Math.min(minLegQty, legQty);
        }
        // With no legs the sentinel survives and is turned into 0.
        if (minLegQty == Integer.MAX_VALUE) {
            minLegQty = 0;
        }
        return minLegQty;
    }

    /**
     * Reads the spread-level Tick_Size.
     */
    private BigDecimal getAttrTickIncrement() {
        BigDecimal tickIncrement = null;
        Double value = null;

        // get the tick size attribute value, falling back to one
        PairsAttribute attr = getAttr("Tick_Size");
        if (attr != null) {
            value = attr.getDoubleValue();
        }
        if (value != null) {
            tickIncrement = MultiLegSpread.getBigDecimal(value);
        }
        // A missing, unparsable or zero tick size falls back to 1.
        if (tickIncrement == null || tickIncrement.compareTo(BigDecimal.ZERO) == 0) {
            tickIncrement = BigDecimal.ONE;
        }
        return tickIncrement;
    }

    /**
     * Reads the spread-level Decimals.
     */
    private Integer getAttrDecimals() {
        Integer value = null;

        // get decimal places
        PairsAttribute attr = getAttr("Decimals");
        if (attr != null) {
            value = attr.getIntegerValue();
        }
        // A missing value or one below 1 falls back to GSMLSConstants.DEFAULT_DECIMALS.
        if (value == null || value.intValue() < 1) {
            value = GSMLSConstants.DEFAULT_DECIMALS;
        }
        return value;
    }

    /**
     * Grows the list with fresh five-slot infos and shrinks it from the end, disposing each
     * removed info. Existing entries are kept and reused by index.
     */
    private void checkTermsLegInfoList(int legCount) {
        // add missing term leg info objects
        while (termsLegInfoList.size() < legCount) {
            MultiLegSpread.TermsLegInfo info = new MultiLegSpread.TermsLegInfo();
            // init leg multipliers
            info.resetMultiplierValues(MULTIPLIER_COUNT);
            termsLegInfoList.add(info);
        }
        // remove unneeded terms leg info objects
        while (termsLegInfoList.size() > legCount) {
            int lastIndex = termsLegInfoList.size() - 1;
            MultiLegSpread.TermsLegInfo info = termsLegInfoList.remove(lastIndex);
            info.dispose();
        }
    }

    /**
     * Loads one factor into a multiplier slot from the named leg field, using defaultIfNull when
     * the field is missing or blank. A null default leaves the ratio null, which makes
     * handlePriceMultNeedsUpdate use 1. The description uses the field's display label, such as
     * "FX Rate" for FxRate, when one is set.
     */
    private MultiLegSpread.TermsLegMultiplier initTermsLegMultiplier(
            MultiLegSpread.TermsLegMultiplier multiplier, PairsLeg leg, String attrName,
            Double defaultIfNull) {
        BigDecimal bdValue = null;
        Double value = null;

        // get the saved leg mult value
        PairsAttribute attr = leg.getLegAttribute(attrName);
        if (attr != null) {
            value = attr.getDoubleValue();
        }
        if (value == null) {
            value = defaultIfNull;
        }
        if (value != null) {
            // new BigDecimal(double) keeps the exact binary expansion of the double, so 0.1
            // becomes slightly more than one tenth.
            bdValue = new BigDecimal(value.doubleValue());
        }
        String displayName = null;
        if (attr != null) {
            displayName = attr.getDisplayLabel();
        }
        if (displayName == null) {
            displayName = attrName;
        }
        multiplier.setMultiplier(displayName, bdValue);
        return multiplier;
    }


    /**
     * Used by the formula and both calculation lines, so changing it changes all three displays
     * together.
     */
    private String getOperator() {
        // the operator is the same regardless of spread side
        return "-";
    }

    /**
     * Plain difference of the two terms with no rounding. Rounding to the tick increment happens
     * afterwards through spread.round.
     */
    private BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals) {
        return term1.subtract(term2);
    }

    private boolean isBidAskValid(BigDecimal buyAtAsk, BigDecimal sellAtBid) {
        // every bid/ask combination is accepted
        return true;
    }



    /**
     * Wraps the two labels in an HTML body in the same order as the subtraction: buys first when
     * buying, sells first when selling.
     */
    private String getRuleFormulaHtmlText(boolean isBuyingSpread, String buyString,
            String sellString) {
        String formulaText = null;
        boolean isBuysFirst = isBuyingSpread;
        if (isBuysFirst) {
            formulaText = "<html><body>" + buyString + SPACES + this.getOperator() + SPACES
                    + sellString + "</body></html>";
        } else {
            formulaText = "<html><body>" + sellString + SPACES + this.getOperator() + SPACES
                    + buyString + "</body></html>";
        }
        return formulaText;
    }

    /**
     * When there is no second term, only the first term is shown, without an operator.
     */
    private String getCalculation1Text(String firstTerm, String firstTerm2, String secondTerm,
            String secondTerm2) {
        // for single rows
        return secondTerm.isEmpty() ? firstTerm : firstTerm + SPACES + this.getOperator() + SPACES
                + secondTerm;

    }

    private String getCalculation2Text(String firstTerm, String firstTerm2, String secondTerm,
            String secondTerm2) {
        // second calculation line, only the first term when there is no second term
        return secondTerm.isEmpty() ? firstTerm2 : (firstTerm2 + SPACES + this.getOperator()
                + SPACES + secondTerm2);
    }

    /**
     * Static pass-through to MultiLegSpread.roundValue, where precision is the number of decimal
     * places kept.
     */
    public static double roundValue(double value, int precision) {
        return MultiLegSpread.roundValue(value, precision);
    }
}
