/*
 * Runs an order ticket for a multi-leg spread that adds per-leg Price Mult, FX Rate, ValOnePt,
 * Base Leg and Vol Cap % attributes and works out a live activation-rule price from current leg
 * prices. getFxRateValues fills each leg's FX rate, either at once from a configured value or
 * later through FxRateSubscriber callbacks into handleRate. setInTheMoneyDisplay then builds
 * per-leg multipliers and base-leg divisors in termsLegInfoList, has the spread compute buy and
 * sell terms into the shared terms object, and shows the summed result against the ticket price.
 * The same pass caches per-leg value ratios, which creatingMessageFromLeg later puts into each
 * leg's order message. The calculator dialog reuses the leg setup with static reference prices
 * through calculateWithRefPricesFromTicket. The disposed flag lets cleanup run once and makes late
 * rate callbacks and display refreshes do nothing afterwards.
 */
package com.rentazo.fa.view.oe.mls.strategy.qb;

import com.google.common.base.Optional;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.StaticLegPrices;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb.QBMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb.QBMLSDestProvider;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.mlshtml.MLSCalculatorDialog;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.BlankableDoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.BooleanLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 * Acting as FxRateSubscriber.Listener lets the subscribers created in getFxRateValues deliver each
 * leg's rate to handleRate, tagged with the leg index they were created for.
 */
public class QBMLSLeggerStrategyTicket extends QBMLSBaseStrategyTicket implements FxRateSubscriber.Listener
{
    // custom price multiplication ..below are the elements of the "multiplier" array of TermsLegInfo
    public static final int MULTIPLIER_COUNT = 5;           // count of multipliers
    /**
     * Index 0 of both the multiplier and divisor lists holds the side multiplier.
     * getFormulaLegParts sets it to +1 for a buy leg and -1 for a sell leg, so sell legs count
     * negatively when the terms are added.
     */
    public static final int MULTIPLIER_SIDE_TYPE = 0;       
    public static final int MULTIPLIER_RATIO = 1;           // "Leg Ratio" term for formula
    public static final int MULTIPLIER_PRICE_MULT = 2;      // "Price Mult/Price Mult1" term for formula
    public static final int MULTIPLIER_FX_RATE = 3;         // "FX rate" term for formula
    public static final int MULTIPLIER_VAL_ONE_PT = 4;      // "Value 1 Pt" term for formula
    
    /**
     * An HTML non-breaking space entity followed by a space, used to pad the operator in the
     * formula and calculation HTML strings.
     */
    private static final String SPACES = "&nbsp ";
    /**
     * Applies only when isInTheMoneyCalcThrottled is set. For example, with calls at 0 ms, 300 ms
     * and 600 ms, the 300 ms call is skipped because 300 < 500, and the 600 ms call runs.
     */
    private static final long IN_THE_MONEY_THROTTLE_THRESHOLD = 500;    // throttle protection ..in millis
    /**
     * Updated only when a calculation actually goes ahead, so skipped calls do not push the
     * throttle window forward.
     */
    private long lastInTheMoneyUpdateTime = 0;
    /**
     * Turned on by setSpread for spreads of more than 10 legs. Nothing in this class clears it
     * again.
     */
    private boolean isInTheMoneyCalcThrottled = false;
    /**
     * Set once getFxRateValues gets past its early returns. While it is false,
     * setInTheMoneyDisplay calls getFxRateValues again, which covers a ticket opened with no
     * spread or in view mode 1.
     */
    private boolean isFxInitialized = false;
    
    /**
     * The decimal count used to round FX rates and the price sent in messages, to format
     * LegValueRatio, and as mathRoundingPrecision for the term calculations.
     */
    private static final int PRECISION = 10; // bd math precision for rounding calcs
    
    // cached (or working) data for in the money calc
    private MultiLegSpread.Terms terms = new MultiLegSpread.Terms();
    /**
     * Reused by every activation-rule calculation. setInTheMoneyDisplay overwrites all of the
     * fields it relies on before each getTerms call.
     */
    private MultiLegSpread.TermsConfig termsConfig = new MultiLegSpread.TermsConfig();
    /**
     * Holds one entry per leg, with the list position equal to the leg index.
     * checkTermsLegInfoList grows or shrinks it and disposes any entry it removes.
     */
    private final List<MultiLegSpread.TermsLegInfo> termsLegInfoList = new ArrayList<>();
    /** The list of results for the traders ratios. Set from the list created for the terms data. */ 
    private final List<Double> legValueRatios = new ArrayList<>();    
    
    /**
     * An AtomicBoolean so that compareAndSet in cleanup lets only the first call dispose. Late
     * rate callbacks and display refreshes check it because terms and termsConfig are null after
     * cleanup.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    
    /**
     * The display flags and the rule panel are assigned before super.init() runs, so they are
     * already in place during base initialisation. Leg quantities are made read-only for this
     * strategy.
     */
    @Override
    public boolean init() 
    {
        showPrice = true;
        showActivationRule = true;
        showCalculatorButton = true;
        isLegQtyEditable = false;
        this.rulePanel = new ActivationRulePanel();
        this.rulePanel.setBorder(BorderFactory.createEmptyBorder());
        return super.init();
    }
    
    /**
     * compareAndSet makes the body run only for the first caller. After it, terms and termsConfig
     * are null, so any new code path that uses them must check disposed first, as handleRate and
     * setInTheMoneyDisplay do.
     */
    @Override
    public void cleanup() 
    {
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
            legValueRatios.clear();
        }
    }
    
    /**
     * A null spread leaves the leg info list and the throttle flag as they were.
     */
    @Override
    public void setSpread(MultiLegSpread spread) 
    {
        super.setSpread(spread);
    
        if (spread != null) {
            int legCount = spread.getLegCount();
            
            // Sizes termsLegInfoList to the spread's leg count, disposing any extra entries and
            // clearing the cached ratios before any calculation uses them.
            checkTermsLegInfoList(legCount);            // assure data is ready
            // Throttling starts above 10 legs: a 12-leg spread is throttled, a 10-leg spread is
            // not.
            if (legCount > 10) {
                isInTheMoneyCalcThrottled = true; // enable for > 10 legs          
            }
        }
    }

    /**
     * Copies one leg's strategy values from the spread into the ticket's attributes. Each
     * attribute is touched only if the ticket has it.
     */
    @Override
    protected void setLegAttributesForStrategy(MultiLegSpread spread, int leg)
    {
        PairsAttribute attr = getAttr(leg, "Price Mult1");
        if(attr != null) {
            // The spread attribute is named PXMult1, while the ticket attribute is named Price
            // Mult1.
            attr.setValue(spread.getAttribute(leg, "PXMult1"));
        }
        // try to set base leg
        attr = getAttr(leg, "BaseLeg");
        if(attr != null) {
            attr.setValue(spread.getAttribute(leg, "BaseLeg"));
        }
        // try to set Vol Cap % (or percentVolume); blank unless a non-zero value is present
        attr = getAttr(leg, "PercentVolume");
        if(attr != null) {
            // Cleared first, so a missing, zero or non-integer PercentVolume leaves Vol Cap %
            // blank instead of keeping an older value. For example, 25 is shown as 25 and 0 is
            // shown as blank.
            attr.setValue("");
            Object obj = spread.getAttribute(leg, "PercentVolume");
            if (obj != null) {
                Integer tmpValue = QBMLSDestProvider.toIntegerValue(obj, null);
                if (tmpValue != null && tmpValue != 0) {
                    attr.setValue(tmpValue);
                }
            }
        }
    }
    
    /**
     * Price Mult, FX Rate and ValOnePt default to 1, so a leg without its own value leaves the
     * multiplier product of getFormulaLegParts unchanged.
     */
    @Override
    protected void addLegAttributesForStrategy()
    {
        // Price Mult
        DoubleLegAttribute priceMulti1Attribute = new DoubleLegAttribute(getTicketId(), null, "Price Mult1", false, false);
        priceMulti1Attribute.setDisplayLabel("Price Mult");
        priceMulti1Attribute.defaultValue(1d);
        priceMulti1Attribute.setDecimalPlaces(10);
        priceMulti1Attribute.setMinDecimalPlaces(2);
        // dxform is the shared transform also applied to the FX Rate, ValOnePt and LegValueRatio
        // attributes.
        priceMulti1Attribute.transform(dxform);
        priceMulti1Attribute.setEditable(false);
        priceMulti1Attribute.setCanEditOnModify(false);
        addLegAttribute(priceMulti1Attribute);
        
        // FX RATE
        DoubleLegAttribute fxRateAttribute = new DoubleLegAttribute(getTicketId(), null, "FxRate", false, false);
        fxRateAttribute.setDisplayLabel("FX Rate");
        fxRateAttribute.defaultValue(1d);
        fxRateAttribute.setDecimalPlaces(5);
        fxRateAttribute.transform(dxform);
        // FX Rate is the only one of these values the trader can edit. It is overwritten whenever
        // handleRate receives a rate for the leg.
        fxRateAttribute.setEditable(true);
        addLegAttribute(fxRateAttribute);
        
        // VALUE ONE PT
        DoubleLegAttribute valOnePtAttribute1 = new DoubleLegAttribute(getTicketId(), null, "ValOnePt", false, false);
        valOnePtAttribute1.defaultValue(1d);
        valOnePtAttribute1.setDecimalPlaces(10);
        valOnePtAttribute1.transform(dxform);
        valOnePtAttribute1.setEditable(false);
        valOnePtAttribute1.setCanEditOnModify(false);
        addLegAttribute(valOnePtAttribute1);
        
        // BaseLeg
        BooleanLegAttribute baseLegAttribute = new BooleanLegAttribute(getTicketId(), null, "BaseLeg", "1", "0");
        baseLegAttribute.setDisplayLabel("Base Leg");
        baseLegAttribute.defaultValue("0");
        // Of the five attributes added here, only BaseLeg and PercentVolume get an oeId from
        // getFixIdForTitle. FxRate is written to leg messages separately by messageCreatedFromLeg.
        baseLegAttribute.oeId(getFixIdForTitle("BaseLeg"));
        baseLegAttribute.setEditable(false);
        baseLegAttribute.setCanEditOnModify(false);
        
        addLegAttribute(baseLegAttribute);
        
        // Percent Volume 
        BlankableDoubleLegAttribute percentVolumeAttr = new BlankableDoubleLegAttribute(getTicketId(), null, "PercentVolume", 1d, 1d, 100d, 1d, 0);
        percentVolumeAttr.setDisplayLabel("Vol Cap %");
        percentVolumeAttr.oeId(getFixIdForTitle("PercentVolume"));
        // Blank by default, and unlike the read-only attributes above it can still be changed when
        // modifying an existing order.
        percentVolumeAttr.defaultValue("");
        percentVolumeAttr.addValueTransformer(new PercentAsDecimalTransformer(2));
        percentVolumeAttr.setEditable(true);
        percentVolumeAttr.setCanEditOnModify(true);
        percentVolumeAttr.setLoadNullAttrValueIfMissingOEFieldInMessage(true);
        addLegAttribute(percentVolumeAttr);
    }

    @Override
    public void setOrdersIsCompleted()
    {
        super.setOrdersIsCompleted();
    }

    /**
     * Changes to Price Mult1, FxRate or ValOnePt on any leg are routed to
     * handlePriceMultNeedsUpdate together with the leg that changed.
     */
    @Override
    public void defineFieldInteractions() 
    {
        super.defineFieldInteractions();
        
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Price Mult1")
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) 
            {
                handlePriceMultNeedsUpdate(leg);
            }
        });
        
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "FxRate")
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) 
            {
                handlePriceMultNeedsUpdate(leg);
            }
        });
        
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "ValOnePt")
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) 
            {
                handlePriceMultNeedsUpdate(leg);
            }
        });
    }
    
    @Override
    protected void handleOrderSideChanged()
    {
        super.handleOrderSideChanged();
    }

    @Override
    protected void handleOrderSizeChanged() 
    {
        super.handleOrderSizeChanged();
        
        // Runs after the base class has applied the new order size.
        updateAllActualQtyRatios();
    }

    @Override        
    protected void handleLegSymbolUpdated(PairsAttribute attr, PairsLeg leg)
    {
        // The base class applies the new symbol first, so the new symbol data is available when
        // ValOnePt is refreshed.
        super.handleLegSymbolUpdated(attr, leg);
        
        // Refreshes ValOnePt for every leg, not only the one whose symbol changed.
        updateAllValOnePt();
        
        handlePriceMultNeedsUpdate(leg);
    }

    private void handlePriceMultNeedsUpdate(PairsLeg leg)
    {
        // nothing to do for legger as yet
    }
    
    /**
     * Adds a read-only LegValueRatio attribute to the attributes used to build one leg's message.
     * Its value comes from legValueRatios, which the last setInTheMoneyDisplay pass filled.
     */
    @Override
    public void creatingMessageFromLeg(List<PairsLegAttribute> attributes)
    {
        super.creatingMessageFromLeg(attributes);
        
        // The leg number of the first attribute identifies the leg, so the list must not be empty.
        int legIndex = attributes.get(0).getLeg().getLegNum();
        
        DoubleLegAttribute legValueRatio = new DoubleLegAttribute(getTicketId(), null, "LegValueRatio", false, false);
        legValueRatio.defaultValue(1.0d);
        legValueRatio.oeId(getFixIdForTitle("LegValueRatio"));
        legValueRatio.setDecimalPlaces(PRECISION);
        legValueRatio.setMinDecimalPlaces(2);
        legValueRatio.transform(dxform);
        legValueRatio.setEditable(false);
        legValueRatio.setCanEditOnModify(false);
        
        // Note: ratios should match the original leg indexes
        if (legIndex >= 0 && legIndex < legValueRatios.size()) {
            legValueRatio.setValueQuietly(legValueRatios.get(legIndex));
        }
        // Inserts at position legIndex rather than appending, so legIndex must not be greater than
        // the list size.
        attributes.add(legIndex, legValueRatio);
    }
    
    /**
     * Completes a leg message by adding the shared price fields, order type 0 and the leg's FX
     * rate.
     */
    @Override
    public void messageCreatedFromLeg(OEMessage legMessage)
    {
        super.messageCreatedFromLeg(legMessage);
        addPriceFieldsToMessage(legMessage);

        legMessage.replaceField(new OEFieldOrderType(0)); 
        
        // Field 682 is read as a 1-based leg number. For example, a value of 1 maps to leg index 0
        // for the FxRate lookup.
        Long legNo = legMessage.getLongValue(682);
        if(legNo != null)
        {
            int legIndex = (int) (legNo - 1);
            String fxRate = getAttrStringValue(legIndex, "FxRate");
            if (fxRate != null) {
                // Field 423 is written with the FxRate attribute text only when the leg has that
                // attribute.
                legMessage.replaceField(new OEFieldString(423, fxRate));            
            }
        }
    }

    /**
     * The parent message gets the same price fields and order type 0 as each leg message.
     */
    @Override
    public void parentMessageCreated(OEMessage message)
    {
        super.parentMessageCreated(message);
        addPriceFieldsToMessage(message);
        
        message.replaceField(new OEFieldOrderType(0)); 
    }

    /**
     * Always writes field 61. Field 360 is written only for the Target Price benchmark.
     */
    private void addPriceFieldsToMessage(OEMessage message) 
    {
        String benchmark = getBenchmark();
        // getSpreadPrice turns an empty or NaN price into 0.0, so field 61 always holds a number.
        double spreadPriceDbl = Util.round(getSpreadPrice(), PRECISION); // always send a valid double for price
        message.replaceField(new OEFieldDouble(61, spreadPriceDbl));
        if("Target Price".equalsIgnoreCase(benchmark)) {
            // Double.toString output, for example "1.25" for 1.25 and "1.0E-4" for 0.0001.
            String priceStr = Double.toString(spreadPriceDbl); // unformatted double as string
            message.replaceField(new OEFieldString(360, priceStr));
        }
        else {
            // for new orders, reset price to the latest activation rule value
            if (!isChangeTicket()) {
                // Only for new orders on other benchmarks: when updatePriceFromInTheMoney reports
                // a change, field 61 written above is overwritten with the new price and the user
                // is alerted.
                boolean priceUpdated = updatePriceFromInTheMoney();
                if (priceUpdated) {
                    message.replaceField(new OEFieldDouble(61, Util.round(getSpreadPrice(), PRECISION)));
                    priceField.showPriceSetToDefaultAlert("Price shows latest Activation Rule value for order");
                }
            }
        }
    }

    private double getSpreadPrice() // return as double is easier at the moment
    {
        Double valueDbl = MLSDestProvider.toDoubleValue(priceField.getValue(), null);
        if(valueDbl == null || valueDbl.isNaN())
        {
            valueDbl = 0.0;
        }
        return valueDbl;
    }
    
    /**
     * Returns the number of problems found and appends each problem's title and HTML text to the
     * two builders. The price checks add at most one error and the base-leg check at most one, so
     * the result ranges from 0 to 2.
     */
    @Override
    int validateStrategyParentAttributes(StringBuilder dlgTitle, StringBuilder dlgText)
    {
        int errorCount = 0;

        // A failed spinner commit takes priority; in that case the Target Price text and value
        // checks are skipped.
        if(!checkSpinnerLastCommitValid(priceField))
        {
            dlgTitle.append("Target Price");
            dlgText.append("An invalid spread Price value was detected. <br>The field was reset to the last valid value. <br>" +
                           "Please review and re-enter the value if needed. ");
            errorCount++;
        }
        else
        {
            String benchmark = getBenchmark();
            if("Target Price".equalsIgnoreCase(benchmark))
            {
                String priceText = priceField.getText();
                if(priceText == null || priceText.isEmpty())
                {
                    dlgTitle.append("Target Price");
                    dlgText.append("The Target Price value is required. <br/>");
                    errorCount++;
                }
                else
                {
                    Double valueDbl = MLSDestProvider.toDoubleValue(priceField.getValue(), null);
                    if(valueDbl == null || valueDbl.isNaN())
                    {
                        dlgTitle.append("Target Price");
                        dlgText.append("Unable to verify the Target Price value. <br/>Please review and re-enter the value if needed. ");
                        errorCount++;
                    }
                }
                // Compares the spinner price with targetPriceAttr through isDoubleEQ, so the value
                // that goes on the order matches what the field shows. The check is skipped if
                // either value is null.
                if(errorCount == 0) // use the 'targetPriceAttr' to verify value was properly transferred to order
                {
                    Double spreadPriceDblA = getSpreadPrice();
                    Double spreadPriceDblB = targetPriceAttr.getDoubleValue();
                    if(spreadPriceDblA != null && spreadPriceDblB != null && !isDoubleEQ(spreadPriceDblA, spreadPriceDblB)) {
                        dlgTitle.append("Target Price");
                        dlgText.append("Unable to verify the Target Price attribute value. <br/>Please review and re-enter the value if needed. ");
                        errorCount++;
                    }
                }
            }
        }
        // Runs whatever happened in the price checks. Exactly one leg must have BaseLeg "1": zero
        // legs gives the "Must have" message and two or more give the "Can only" message.
        int baseLegCount = 0;
        for(PairsLeg leg : getModel().getLegs())
        {
            int legIndex = leg.getLegNum();
            String primaryLegValue = getAttrStringValue(legIndex, "BaseLeg");
            if(primaryLegValue != null && primaryLegValue.equals("1")) {
                baseLegCount++;
            }
        }
        if(baseLegCount != 1) {
            dlgTitle.append("BaseLeg");
            if(baseLegCount > 1) {
                dlgText.append("Can only have one leg selected as a BaseLeg.<br/>");
            } else {
                dlgText.append("Must have one leg selected as a BaseLeg.<br/>");
            }
            errorCount++;
        }
        return errorCount;
    }
    
    /**
     * Reading the spinner's commit-failed flag also resets it, so a later validation passes unless
     * another commit fails. A disabled spinner always counts as valid, but its flag is still
     * reset.
     */
    protected boolean checkSpinnerLastCommitValid(NumberSpinner spinner) 
    {
        boolean valid = true;
        boolean commitFailed = spinner.getAndResetLastCommitFailed();
        if(commitFailed && spinner.isEnabled()) {
            valid = false;
        }
        return valid;
    }
    
    @Override
    int validateStrategyLegAttributes(int legIndex, StringBuilder dlgTitle, StringBuilder dlgText) 
    {
        // Legs add no errors of their own here; the base-leg rule is checked once in
        // validateStrategyParentAttributes.
        return 0;
    }

    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe)
    {
        // The two-argument form opens the ticket with no target legs.
        openTicketEvent(data, mpe, null);
    }
    
    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs)
    {
        // isInTheMoneyCalcReady stays false while the base class opens the ticket and the FX rates
        // load, so setInTheMoneyDisplay calls made during that time return at once.
        isPriceInitialized = true;
        isInTheMoneyCalcReady = false; // not ready until FX rates are initialized
        super.openTicketEvent(data, mpe, targetLegs);
        
        getFxRateValues(spread);
            
        if (data != null) {
            // honor the quoted price hint if given
            setPrice(data.getPrice(), spread);
        }
        checkEnableSend();
        updateStates();
        // Set to true even if getFxRateValues returned early; the next setInTheMoneyDisplay call
        // then retries the rate load because isFxInitialized is still false.
        isInTheMoneyCalcReady = true;
    }
    
    /**
     * Loads each leg's FX rate as set by the spread's per-leg FX_Rate attribute. A Double or a
     * literal string is applied at once through handleRate, while PClose and Last+ start a
     * FxRateSubscriber that reports back later.
     */
    private void getFxRateValues(MultiLegSpread spread)
    {
        if (spread == null) {
            return;
        }
        // Returning here leaves isFxInitialized false, so the load is tried again on a later
        // activation-rule refresh.
        if (this.ticketView != null && this.ticketView.getMode() == 1) {
            return;
        }
        isFxInitialized = true;
        
        StringOut.println("Initializing FX rates for: " + spread.getName());
        
        String baseCcy = (String) spread.getAttribute("Base_Ccy");
        
        for (int legIndex=0; legIndex < spread.getLegCount(); ++legIndex)
        {
            Object fxSetting = spread.getAttribute(legIndex, "FX_Rate");
            if (fxSetting == null)
            {
                // assume Last+
                fxSetting = "Last+";
            }
            if (fxSetting instanceof Double) {
                Optional<BigDecimal> googleOptional = Optional.of(MultiLegEntity.getFxRateBigDecimal((Double) fxSetting));
                handleRate(legIndex, googleOptional);
            } else if (fxSetting instanceof String) {
                String fxValueStr = (String) fxSetting;
                // The comparison ignores case, so "pclose" and "LAST+" also start subscriptions.
                // Values that are neither a Double nor a String are skipped, and that leg keeps
                // its current FxRate.
                boolean isPCloseOrLastPlus = fxValueStr.equalsIgnoreCase("PClose") || fxValueStr.equalsIgnoreCase("Last+");
                if (isPCloseOrLastPlus) {
                    // Use subscriber to request the rate
                    String legCcy = (String) spread.getAttribute(legIndex, "Ccy");
                    
                    // Field id 121 is passed for PClose and 202 for Last+, together with the leg
                    // and base currencies.
                    int fieldId = fxValueStr.equalsIgnoreCase("PClose") ? 121 : 202;
                    // The subscriber is not kept here; its rate reaches handleRate on this
                    // listener with the same leg index.
                    new FxRateSubscriber(fieldId, legIndex, legCcy, baseCcy, this);                    
                } else {
                    Optional<BigDecimal> googleOptional = Optional.of(MultiLegEntity.getFxRateBigDecimal(fxValueStr));
                    handleRate(legIndex, googleOptional);
                }
            }
        }
    }
    
    /**
     * Writes a received rate into the leg's FxRate attribute. It does nothing after cleanup, and
     * an absent rate is only logged, so the attribute keeps its earlier value (1 by default).
     */
    @Override
    public void handleRate(int legIndex, Optional<BigDecimal> googleOptional)
    {
        if (disposed.get())
        {
            return;
        }
        if (googleOptional.isPresent()) {
            PairsAttribute attr = getAttr(legIndex, "FxRate");
            if (attr != null) {
                double fxRate = googleOptional.get().doubleValue();
                // Rounded to PRECISION (10) places before the zero test. A rate of 0.00000000001
                // rounds to zero and is replaced by 1.0, so it cannot zero out the leg's
                // multiplier product.
                fxRate = roundValue(fxRate, PRECISION);
                if (isZero(fxRate)) {
                    fxRate = 1.0d; // override to avoid bad calc
                }
                attr.setValue(fxRate);
            }
            
        } else {
            StringOut.println("ccy rate for leg: %d: not available", legIndex);
        }
    }

    /**
     * Recomputes the activation-rule price and the in-the-money indicator from current leg prices,
     * and refreshes the cached legValueRatios used in leg messages. Any exception is logged, so
     * the displayed value stays cleared.
     */
    @Override
    public void setInTheMoneyDisplay() 
    {
        if (disposed.get())
        {
            return;
        }
        if (!isInTheMoneyCalcReady) 
        {
            return; // skip for now
        }
        long now = System.currentTimeMillis();
        // For example, with throttling on and the last run 200 ms ago, this call returns and
        // leaves the previous display as it is.
        if (isInTheMoneyCalcThrottled && (now - lastInTheMoneyUpdateTime) < IN_THE_MONEY_THROTTLE_THRESHOLD)
        {
            return;
        }
        lastInTheMoneyUpdateTime = now;

        // Cleared before any calculation, so if the result turns out missing or incomplete no old
        // price remains in the attribute.
        inTheMoneyPriceAttribute.setValueQuietly(null);     // clear old value ASAP 

        boolean isBuyingSpread = isBuySpread();
        // Fixed to true, so the formula always labels buys with ask and sells with bid. The legs
        // are priced on the opposite side when the spread is being sold.
        boolean isBuyAtAsk = true;
        boolean isInvertLegSides = !isBuyingSpread;
        boolean isBuysFirst = isBuyingSpread;

        try {
            if (!isFxInitialized)
            {
                getFxRateValues(spread);
            }
            
            // Build html text segments for formula ..actually constants for now
            String buyString = "<strong>&Sigma;Buys<sub>" + "bid" + "</sub>";
            String sellString = "&Sigma;Sells<sub>" + "ask" + "</sub></strong>";
    
            if (isBuyAtAsk) {
                buyString = "<strong>&Sigma;Buys<sub>" + "ask" + "</sub>";
                sellString = "&Sigma;Sells<sub>" + "bid" + "</sub></strong>";
            }
            String formula = getRuleFormulaHtmlText(isBuyingSpread, buyString, sellString);
            rulePanel.setFormulaText(formula);
            if ((spread == null) || (getModel(false) == null))
            {
                rulePanel.clear();
                return;
            }

            rulePanel.setResultDecimals(spread.getDecimals());

            // Build config for proper call to getTerms()
            java.util.Optional<BigDecimal> result = java.util.Optional.empty();

            int legCount = getModel(false).getLegs().size();
            
            // The leg parts are rebuilt below and terms is cleared for legCount legs before
            // spread.getTerms fills it, so values from the previous run cannot carry over.
            termsConfig.useOppositeSide = isInvertLegSides;
            termsConfig.includeDescriptions = true;
            termsConfig.useRounding = false; // rounding is applied at the end
            termsConfig.isIgnoreRatios = true; // ratios are folded directly into the ratio term
            termsConfig.isPassive = true;
            termsConfig.tickIncrement = getAttrTickIncrement();
            termsConfig.decimals = getAttrDecimals();
            termsConfig.mathRoundingPrecision = PRECISION;

            getFormulaLegParts(legCount);            // sets up the leg terms info
                        
            terms.clearValues(legCount);
            spread.getTerms(termsConfig, termsLegInfoList, terms);
            
            legValueRatios.clear();
            // Rebuilt on every full calculation from each leg's ask-side factor, one value per leg
            // index, with 1.0 where a factor is missing so later legs keep their positions.
            for (int leg = 0; leg < legCount; ++leg) 
            {
                MultiLegSpread.LegTerms legInfoAsk = terms.asks.get(leg);
                if (legInfoAsk.factor.isPresent()) {
                    BigDecimal legValueRatio = legInfoAsk.factor.get();
                    legValueRatios.add(legValueRatio.doubleValue());
                } else {
                    legValueRatios.add(1.0d); // placeholder keeps ratios aligned with leg indexes
                }
            }
            
            // Reset before the new result is checked, so an incomplete result shows no stale
            // in-the-money state.
            rulePanel.setInTheMoney(null, null, null);
            
            String firstTerm = ""; 
            String firstTerm2 = ""; 
            String secondTerm = ""; 
            String secondTerm2 = ""; 
            
            // Buying puts the buy terms first and selling puts the sell terms first. The operator
            // is "+", so the numeric result is the same and only the display order changes. A
            // result exists only when both buysAtAsk and sellsAtBid are present.
            if (isBuysFirst) 
            {
                if (   terms.buysAtAsk.isPresent() 
                    && terms.sellsAtBid.isPresent()) 
                {
                    if (isBidAskValid(terms.buysAtAsk.get(), terms.sellsAtBid.get())) {
                        result = java.util.Optional.of(getBidAskResult(terms.buysAtAsk.get(), terms.sellsAtBid.get(), spread.getDecimals()));  
                    }              
                    firstTerm = terms.sBuysAtAsk;
                    firstTerm2 = terms.sBuysAtAsk2;            
                    secondTerm = terms.sSellsAtBid;
                    secondTerm2 = terms.sSellsAtBid2;
                }
            }
            else 
            {
                if (   terms.buysAtAsk.isPresent() 
                    && terms.sellsAtBid.isPresent()) 
                {
                    if (isBidAskValid(terms.sellsAtBid.get(), terms.buysAtAsk.get())) {
                        result = java.util.Optional.of(getBidAskResult(terms.sellsAtBid.get(), terms.buysAtAsk.get(), spread.getDecimals()));  
                    }              
                    firstTerm = terms.sSellsAtBid;
                    firstTerm2 = terms.sSellsAtBid2;            
                    secondTerm = terms.sBuysAtAsk;
                    secondTerm2 = terms.sBuysAtAsk2;
                }
            }

            // calculation detail text is only shown for up to 4 legs
            if (legCount <= 4)
            {
                NLabel header = rulePanel.setHeaderText("Symbol * (Leg: SideMult * Ratio * Price Mult * FX Rate * ValOnePt) / ( BaseLeg: SideMult * Ratio * Price Mult * FX Rate * ValOnePt)");
                header.setFontStylePct(3, 0.8);
    
                String calc1 = getCalculation1Text(firstTerm, firstTerm2, secondTerm, secondTerm2);
                String calc2 = getCalculation2Text(firstTerm, firstTerm2, secondTerm, secondTerm2);
                
                rulePanel.setCalculationText(calc1);
                rulePanel.setCalculation2Text(calc2);
            }
        
            // Continue with final results and determine if passes bid/ask test
            if (result.isPresent()) 
            {
                // Rounded by the spread; the flag passed is true when selling the spread.
                result = java.util.Optional.of(spread.round(result.get(), !isBuyingSpread));

                // An incomplete term set leaves both the result display and
                // inTheMoneyPriceAttribute empty.
                if (terms.isComplete) 
                {
                    rulePanel.setResult(result.get().doubleValue());
                    inTheMoneyPriceAttribute.setValueQuietly(result.get().doubleValue());
    
                    double spreadLimit = Double.NaN; 
                    Double valueDbl = MLSDestProvider.toDoubleValue(priceField.getValue(), null); 
                    if (valueDbl != null && !valueDbl.isNaN() && !valueDbl.isInfinite()) { // assure its a real number here
                        spreadLimit = roundValue(valueDbl, PRECISION);
                    }
                    
                    // A blank, NaN or infinite ticket price gives no in-the-money verdict.
                    if (Double.isNaN(spreadLimit)) {
                        rulePanel.setInTheMoney(null, null, null);
                    }
                    else 
                    {
                        int decimals = spread.getDecimals();
                        double resultValue = result.get().doubleValue();
                        double spreadLimitRounded = roundValue(spreadLimit, decimals);
                        double calcResultRounded = roundValue(resultValue, decimals);
                        String spreadLimitStr = StrictRoundDecimalFormat.format(spreadLimit, decimals);
                        // Both values are rounded to the spread's decimals before comparing. For
                        // example, with a limit of 1.25 and a result of 1.23, a buyer is in the
                        // money (1.23 <= 1.25) and a seller is not (1.23 is not >= 1.25).
                        if (isBuyingSpread) 
                        {
                            rulePanel.setInTheMoney(calcResultRounded <= spreadLimitRounded, "<=", spreadLimitStr);
                        } 
                        else 
                        {
                            rulePanel.setInTheMoney(calcResultRounded >= spreadLimitRounded, ">=", spreadLimitStr);
                        }
                    }
                }
            } 
            else 
            {
                rulePanel.setResult("Insufficient liquidity for one or more legs");
            }
        } catch (Exception e) {
            StringOut.printException("Error calculating activation rule", e);
        }
    }
    
    /**
     * Sets every leg's ValOnePt from QBMLSDestProvider for its symbol data, or 1 when the leg has
     * no symbol data yet.
     */
    private void updateAllValOnePt()
    {
        PairsModel model = getModel(false);
        int legCount = model.getLegs().size();
        for (int legIndex=0; legIndex < legCount; ++legIndex) {
            PairsLeg leg = model.getLeg(legIndex);
            double valOnePt = 1d;
            if (leg.getSymbolData() != null) {
                valOnePt = QBMLSDestProvider.getValOnePt(leg.getSymbolData());
            }
            DoubleLegAttribute attr1 = (DoubleLegAttribute) leg.getLegAttribute("ValOnePt");
            if (attr1 != null) {
                attr1.setValueQuietly(valOnePt);
            }
        }
    }
    
    /**
     * Reads the spread-level Tick_Size attribute. A missing or zero value becomes 1; for example,
     * 0.25 gives 0.25 and 0 gives 1.
     */
    private BigDecimal getAttrTickIncrement()
    {
        BigDecimal tickIncrement = null;
        Double value = null;
        PairsAttribute attr = getAttr("Tick_Size");
        if (attr != null) {
            value = attr.getDoubleValue();
        }
        if(value != null)
        {
            tickIncrement = MultiLegSpread.getBigDecimal(value);
        }
        if ((tickIncrement == null) || (tickIncrement.compareTo(BigDecimal.ZERO) == 0)) // paranoid, but just in case
        {
            tickIncrement = BigDecimal.ONE;
        }
        return tickIncrement;
    }
    
    /**
     * Reads the Decimals attribute. A missing value, 0 or a negative value falls back to
     * QBMLSConstants.DEFAULT_DECIMALS, so the result is always an integer.
     */
    private Integer getAttrDecimals()
    {
        Integer value = null;
        PairsAttribute attr = getAttr("Decimals");
        if (attr != null) {
            value = attr.getIntegerValue();
        }
        if (value == null || value < 1) 
        {
            value = QBMLSConstants.DEFAULT_DECIMALS;
        }
        return value;
    }

    /**
     * Fills one multiplier slot from a leg attribute, using the default when the attribute is
     * absent or has no value. The display name is the attribute's label when it has one, for
     * example "Price Mult" for Price Mult1. Every caller in this class passes 1.0 as the default,
     * so the value is never null here.
     */
    private MultiLegSpread.TermsLegMultiplier initTermsLegMultiplier(MultiLegSpread.TermsLegMultiplier multiplier, PairsLeg leg, String attrName, Double defaultIfNull) 
    {
        BigDecimal bdValue = null;
        Double value = null;
        PairsAttribute attr = leg.getLegAttribute(attrName);
        if(attr != null) {
            value = attr.getDoubleValue();
        }
        if(value == null) {
            value = defaultIfNull;
        }
        if(value != null) {
            bdValue = MultiLegSpread.getBigDecimal(value);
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
     * Builds the value with new BigDecimal(double), which is exact for the ±1.0 side multipliers
     * passed to it.
     */
    private MultiLegSpread.TermsLegMultiplier initTermsLegMultiplier(MultiLegSpread.TermsLegMultiplier multiplier, double value, String displayName) 
    {
        BigDecimal bdValue = new BigDecimal(value);
        multiplier.setMultiplier(displayName, bdValue);
        return multiplier;
    }
    
    /**
     * Terms are added, matching the "+" from getOperator; sell legs already carry a -1 side
     * multiplier. For example, terms of 10.5 and -4.25 give 6.25.
     */
    private BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals)
    {
        return term1.add(term2); 
    }
    
    private boolean isBidAskValid(BigDecimal term1, BigDecimal term2)
    {
        return true; // always considered valid for now
    }
    
    /**
     * Puts the buy string first when buying and the sell string first when selling, joined by the
     * padded operator.
     */
    private String getRuleFormulaHtmlText(boolean isBuyingSpread, String buyString, String sellString)
    {
        String formulaText = null;
        boolean isBuysFirst = isBuyingSpread;
        if (isBuysFirst)
        {
            formulaText = "<html><body>" + buyString  + SPACES + getOperator() + SPACES + sellString + "</body></html>";    
        }
        else
        {
            formulaText = "<html><body>" + sellString + SPACES + getOperator() + SPACES + buyString  + "</body></html>";
        }
        return formulaText;
    }

    /**
     * When there is no second term, only the first term is shown. Otherwise the two are joined by
     * the padded operator. getCalculation2Text does the same with the second description of each
     * term.
     */
    private String getCalculation1Text(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2) 
    {
        return secondTerm.isEmpty() ? firstTerm : (firstTerm + SPACES + getOperator() + SPACES + secondTerm);
    }
    
    private String getCalculation2Text(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2) 
    {
        return secondTerm.isEmpty() ? firstTerm2 : (firstTerm2 + SPACES + getOperator() + SPACES + secondTerm2);
    }
    
    private String getOperator()
    {
        return "+";
    }
    
    /** Rounds the value to the given precision via MultiLegSpread.roundValue. */
    public static double roundValue(double value, int precision)
    {
        return MultiLegSpread.roundValue(value, precision);
    }

    /**
     * Only loads ticket values into termsLegInfoList, without computing any terms.
     */
    void getFormulaLegParts(int legCount) 
    { 
        getFormulaLegParts(legCount, null, null);
    }
    
    /** sets up the termsLegInfoList
        @param legCount should match spread.getLegCount
        @param refPrices can be null if just merging data from ticket or can be an array of static prices per leg to derive a reference price
        @param termsOut optional output, filled when reference prices are provided
    */
    private void getFormulaLegParts(int legCount, BigDecimal[] refPrices, MultiLegSpread.Terms termsOut)
    {
        // Resizing here also clears legValueRatios; setInTheMoneyDisplay rebuilds them right after
        // its getTerms call.
        checkTermsLegInfoList(legCount);
        
        // Every leg's divisors come from this one leg. Per the header text in
        // setInTheMoneyDisplay, a sell leg with ratio 2, FX rate 1.1 and ValOnePt 50 over a buy
        // base leg with ratio 1, FX rate 1 and ValOnePt 50 gives (-1*2*1*1.1*50)/(1*1*1*1*50) =
        // -2.2.
        PairsLeg baseLeg = getBaseLeg();
        for (int legIndex=0; legIndex < legCount; ++legIndex)
        {
            // The model is expected to have at least legCount legs, matching spread.getLegCount.
            PairsLeg leg = getModel(false).getLeg(legIndex);
            MultiLegSpread.TermsLegInfo info = termsLegInfoList.get(legIndex);
            
            // Both lists are reset to MULTIPLIER_COUNT entries, so the slot indexes 0 to 4 used
            // below exist. With no base leg, the divisors keep these reset values.
            info.resetMultiplierValues(MULTIPLIER_COUNT);
            info.resetDivisorsValues(MULTIPLIER_COUNT);
     
            info.symbol = spread.getSymbol(legIndex);
            info.symbolData = leg.getSymbolData();
            
            // set up side mult.
            String sideMultiplierName = "SideMult";
            
            MultiLegSpread.TermsLegMultiplier sideMult = info.multipliers.get(MULTIPLIER_SIDE_TYPE);      
            initTermsLegMultiplier(sideMult, leg.isBuySide() ? 1.0d : -1.0d, sideMultiplierName);

            MultiLegSpread.TermsLegMultiplier qtyTerm = info.multipliers.get(MULTIPLIER_RATIO);
            // The quantity-ratio slot is also kept as info.qtyRatio.
            initTermsLegMultiplier(qtyTerm, leg, "Qty Ratio", 1.0);
            info.qtyRatio = qtyTerm;
            
            initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_PRICE_MULT), leg, "Price Mult1", 1.0);
            
            initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_FX_RATE), leg, "FxRate", 1.0);
            
            initTermsLegMultiplier(info.multipliers.get(MULTIPLIER_VAL_ONE_PT), leg, "ValOnePt", 1.0);

            // divisors come from the base leg
            if (baseLeg != null) 
            {
                sideMult = info.divisorMultipliers.get(MULTIPLIER_SIDE_TYPE);
                initTermsLegMultiplier(sideMult, baseLeg.isBuySide() ? 1.0d : -1.0d, sideMultiplierName);

                qtyTerm = info.divisorMultipliers.get(MULTIPLIER_RATIO);
                initTermsLegMultiplier(qtyTerm, baseLeg, "Qty Ratio", 1.0d);

                initTermsLegMultiplier(info.divisorMultipliers.get(MULTIPLIER_PRICE_MULT), baseLeg, "Price Mult1", 1.0d);
                
                initTermsLegMultiplier(info.divisorMultipliers.get(MULTIPLIER_FX_RATE), baseLeg, "FxRate", 1.0d);
                
                initTermsLegMultiplier(info.divisorMultipliers.get(MULTIPLIER_VAL_ONE_PT), baseLeg, "ValOnePt", 1.0d);
            }
        }
        
        // Uses a local config with the reference prices and without descriptions, so the
        // termsConfig used for the live display is left as it was. termsLegInfoList itself is
        // shared and has just been rewritten; the next display pass rebuilds it.
        if (refPrices != null && termsOut != null) {
            MultiLegSpread.TermsConfig localConfig = new MultiLegSpread.TermsConfig();
            
            localConfig.useOppositeSide = !isBuySpread();
            localConfig.includeDescriptions = false;
            localConfig.useRounding = false;
            localConfig.isIgnoreRatios = true;
            localConfig.isPassive = true;
            localConfig.tickIncrement = getAttrTickIncrement();
            localConfig.decimals = getAttrDecimals();
            localConfig.mathRoundingPrecision = PRECISION;
            localConfig.staticLegPrices = new StaticLegPrices(refPrices);
            spread.getTerms(localConfig, termsLegInfoList, termsOut);
        }

    }
    
    /** Calculates the spread price from the given static per-leg reference prices; null if not computable. */             
    public BigDecimal calculateWithRefPricesFromTicket(BigDecimal[] refPrices)
    {
        // The reference prices must match the spread's leg count. Passed to the calculator dialog
        // as its pricing function; it returns null when the count is wrong, the terms are
        // incomplete or a side is missing.
        if (refPrices == null || refPrices.length != spread.getLegCount())
        {
            return null;
        }
                
        int legCount = getModel(false).getLegs().size();
        
        MultiLegSpread.Terms localTerms = new MultiLegSpread.Terms();
        getFormulaLegParts(legCount, refPrices, localTerms);
        
        boolean isBuyingSpread = isBuySpread();
        boolean isBuysFirst = isBuyingSpread; 
        if (localTerms.isComplete) {
            Integer decimals = getAttrDecimals();
            if (isBuysFirst)
            {
                if (localTerms.buysAtAsk.isPresent() &&
                    localTerms.sellsAtBid.isPresent()) 
                {
                    BigDecimal refPrice = getBidAskResult(localTerms.buysAtAsk.get(), localTerms.sellsAtBid.get(), decimals);
                    return spread.round(refPrice, 35);
                }
            }
            else 
            {
                if (localTerms.sellsAtBid.isPresent() && 
                    localTerms.buysAtAsk.isPresent()) 
                {
                    BigDecimal refPrice = getBidAskResult(localTerms.sellsAtBid.get(), localTerms.buysAtAsk.get(),  decimals);
                    return spread.round(refPrice, 35);
                }
            }              
        }
        return null;
    }

    /**
     * Grows or shrinks the list to exactly legCount entries, disposing removed entries. For
     * example, with 3 entries, a legCount of 5 adds two and a legCount of 2 removes the last one.
     */
    private void checkTermsLegInfoList(int legCount) 
    {
        while (termsLegInfoList.size() < legCount) 
        {
            MultiLegSpread.TermsLegInfo info = new MultiLegSpread.TermsLegInfo();
            info.resetMultiplierValues(MULTIPLIER_COUNT);
            info.resetDivisorsValues(MULTIPLIER_COUNT);
            termsLegInfoList.add(info);
        }
        while (termsLegInfoList.size() > legCount) 
        {
            int lastIndex = termsLegInfoList.size() - 1;
            MultiLegSpread.TermsLegInfo info = termsLegInfoList.remove(lastIndex);
            info.dispose();
        }
        // Clears the cached ratios, so until the next calculation leg messages use the 1.0 default
        // instead of ratios meant for a different leg layout.
        clearLegValueRatios(legCount);
    }
    
    private void clearLegValueRatios(int legCount) 
    {
        legValueRatios.clear();
    }
    
    /**
     * Returns the first leg whose BaseLeg is "1", or null if none is set. Validation requires
     * exactly one before an order is sent.
     */
    PairsLeg getBaseLeg() 
    {
        PairsLeg baseLeg = null;
        for(PairsLeg leg : getModel(false).getLegs())
        {
            int legIndex = leg.getLegNum();
            String primaryLegValue = getAttrStringValue(legIndex, "BaseLeg");
            if(primaryLegValue != null && primaryLegValue.equals("1")) {
                baseLeg = leg;
                break;
            }
        }
        return baseLeg;

    }

    /**
     * Opens the calculator with each spread leg's symbol data and copies its result into the price
     * field. A null result, such as a cancelled dialog, leaves the price unchanged.
     */
    @Override
    protected void openCalculatorDialog() 
    {
        if ((spread == null) || (ticketView == null))
        {
            return;
        }

        List<SymbolData> initialLegSymbolData = new ArrayList<>(spread.getLegCount());
        PairsModel model = getModel(false);

        // One entry per spread leg, in spread order. Each entry comes from the matching ticket leg
        // or, failing that, from the master user's portfolio by subscribed symbol. It stays null
        // if neither source has it.
        for (int i = 0; i < spread.getLegCount(); ++i)
        {
            SymbolData legSymbolData = null;
            String subscribedSymbol = spread.getSymbolSubscribeString(i);

            if (model != null)
            {
                PairsLeg leg = findMatchingTicketLeg(model, i, subscribedSymbol);
                if (leg != null)
                {
                    legSymbolData = leg.getSymbolData();
                }
            }

            if (legSymbolData == null 
                && subscribedSymbol != null
                && !subscribedSymbol.isEmpty()
                && UserData.getMasterUser() != null
                && UserData.getMasterUser().getPortfolio() != null)
            {
                legSymbolData = UserData.getMasterUser().getPortfolio().getSymbol(new SymbologyInfo(subscribedSymbol));
            }

            initialLegSymbolData.add(legSymbolData);
        }

        Container parentContainer = resolveCalculatorParentContainer();
        if (parentContainer == null)
        {
            StringOut.println("MLS calculator: unable to resolve parent container");
            return;
        }

        boolean isBuy = isBuySpread();
        BigDecimal result = MLSCalculatorDialog.showDialogAction(
            parentContainer, spread, isBuy, this::calculateWithRefPricesFromTicket, initialLegSymbolData);

        if (result != null)
        {
            priceField.setValue(result.doubleValue());
        }
    }
    
    /**
     * Uses the ticket view when it is a Container, otherwise the price field's window, and
     * otherwise the price field itself. Since Window extends Container, the window check only
     * filters out a missing ancestor.
     */
    private Container resolveCalculatorParentContainer()
    {
        if (ticketView instanceof Container)
        {
            return (Container) ticketView;
        }

        Window ownerWindow = priceField != null ? SwingUtilities.getWindowAncestor(priceField)
                                                : null;
        if (ownerWindow instanceof Container)
        {
            return ownerWindow;
        }

        Component sourceComponent = priceField;
        if (sourceComponent instanceof Container)
        {
            return (Container) sourceComponent;
        }

        return null;
    }

    /**
     * Matching by subscribed symbol takes priority over position, and the first matching leg wins.
     * For example, if ticket leg 0 carries spread leg 2's symbol, leg 0 is returned. Without a
     * symbol match, the ticket leg at the same index is returned if it exists.
     */
    private PairsLeg findMatchingTicketLeg(PairsModel model, int fallbackIndex, String subscribedSymbol)
    {
        if (model == null || model.getLegs() == null)
        {
            return null;
        }

        if (subscribedSymbol != null && !subscribedSymbol.isEmpty())
        {
            for (PairsLeg leg : model.getLegs())
            {
                if (leg == null)
                {
                    continue;
                }

                SymbolData symbolData = leg.getSymbolData();
                if (symbolData != null && subscribedSymbol.equals(symbolData.getSubscribedSymbolString()))
                {
                    return leg;
                }
            }
        }

        if (fallbackIndex >= 0 && fallbackIndex < model.getLegs().size())
        {
            return model.getLeg(fallbackIndex);
        }

        return null;
    }

    private void updateAllActualQtyRatios()
    {
    }
}
