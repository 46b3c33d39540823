package com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb;

import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.dob.mls.fx.FXRate;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class that provides QB MLS destination specific logic.
 */
public class QBMLSDestProvider extends MLSDestProvider implements QBMLSConstants {

    //**************************************************************************************************
    // MLS Edit form related methods
    //**************************************************************************************************

    public QBMLSDestProvider(String destName) {
        super(destName, "Destination");
    }

    public QBMLSDestProvider(String destName, OEFieldDestination destField) {
        super(destName, "Destination", destField);
    }

    /**
     * This method is used by UI (to present MLS Edit form) to determine whether this destination provider
     * presents Option Legs. QB MLS does not support options.
     * MLS code requiring this information cannot access specific destination directly, this is due to the
     * fact the both client and mid tier can use the MLS code.<br>
     *
     * @return true - specific destination provider supports option legs, false - does not support<br>
     */
    @Override
    public boolean supportsOptionLegs() {
        return false;
    }

    /**
     * Method used by MLS Edit form to get list of strategies. The QB MLS provides list of strategies.
     *
     * @return List&lt;String&gt; - list of strategies
     */
    @Override
    public List<String> getStrategyNames() {
        // Only Legger is offered to the editor, although getStrategyFullClassName also resolves
        // Roll and Striker.
        List<String> list = new ArrayList<>();
        list.add("Legger");
        return list;
    }

    /**
     * This method returns the full class name which is used to load other classes required by the
     * specific destination strategy.
     *
     * @param baseClassPackage   package name prefix for the destination and it's helper classes
     * @param destExStrategy     destination strategy name
     * @param baseClassExtension base extension for the classes that will be loaded with the class prefix and strategy name
     * @return full class name, or null if the strategy is not handled<br>
     */
    @Override
    public String getStrategyFullClassName(String baseClassPackage, String destExStrategy, String baseClassExtension) {
        // For example, package "p." with strategy "Legger" and extension "X" gives
        // "p.qb.QBMLSLeggerX". A null strategy makes the switch throw NullPointerException.
        String className = baseClassPackage + "qb.";
        String classNamePart = null;
        switch (destExStrategy) {
            case "Legger":
                classNamePart = "QBMLSLegger";
                break;
            case "Roll":
                classNamePart = "QBMLSRoll";
                break;
            case "Striker":
                classNamePart = "QBMLSStriker";
                break;
        }
        if (classNamePart == null) return null;  // indicate that we are not supporting this QB MLS class extension
        className += classNamePart + baseClassExtension;
        return className;
    }

    /**
     * Specific destination provider is generating a concrete class MultiLegSpread based on the
     * provided JSON string.
     *
     * @param jsonString JSON string representing the spread
     * @param jsonArgs   additional arguments
     * @param errors     List&lt;String&gt; where error reporting is accumulated
     * @return MultiLegSpread reference to the MultiLegSpread instance<br>
     */
    @Override
    public MultiLegSpread jsonToMultiLegSpread(String jsonString, Map jsonArgs, List<String> errors) {
        // After a JSON mapping failure the error is already in errors, and the empty spread is
        // returned.
        MultiLegSpread mlSpread = new MultiLegSpread();
        QBMLSSpread qbSpread = mapJSONtoMLSSpread(jsonString, errors);
        if (qbSpread != null) toMultiLegSpread(qbSpread, mlSpread);
        return mlSpread;
    }

    /**
     * qbSpread must be non-null. mapJSONtoMLSSpread returns null after a mapping error. Each leg's
     * list position becomes its attribute index, and each leg needs a non-null side because it is
     * upper-cased.
     */
    public static void toMultiLegSpread(QBMLSSpread qbSpread, MultiLegSpread mlSpread) {
        String dest = qbSpread.getDest();
        String exDest = qbSpread.getExDest();
        mlSpread.setName(qbSpread.getName());
        mlSpread.setUuid(qbSpread.getUuid());
        mlSpread.setDest(dest); // synthetic symbol destination name
        mlSpread.setExDest(exDest); // QB MLS destination strategy
        // the following two attributes are required, set them up as needed
        String value;
        // An empty template type is treated the same as a missing one.
        if (Util.isNotEmpty(qbSpread.getTemplateType())) {
            mlSpread.putAttribute("templateType", qbSpread.getTemplateType());
        } else {
            mlSpread.putAttribute("templateType", "Destination");
        }
        // Kept consistent with isIgnoreRatios in initTermsConfig.
        mlSpread.putAttribute("Ignore_Ratios_When_Pricing", "TRUE");
        // QB MLS spread attributes
        mlSpread.putAttribute("Default_Start_Time", qbSpread.getStartTime() == null ? "NOW" : qbSpread.getStartTime());
        mlSpread.putAttribute("Default_End_Time", qbSpread.getEndTime() == null ? "" : qbSpread.getEndTime());
        if (qbSpread.getDuration() != null) {
            mlSpread.putAttribute("Duration", qbSpread.getDuration());
        } else {
            mlSpread.putAttribute("Duration", 0.0);
        }
        mlSpread.putAttribute("Base_Ccy", emptyIfNull(qbSpread.getBaseCcy()));
        //NOTE: Decimals and Tick_Size attributes are used by the MLS Editor form
        mlSpread.putAttribute("Decimals", toIntegerValue(qbSpread.getDecimals(), DEFAULT_DECIMALS));
        mlSpread.putAttribute("Tick_Size", toDoubleValue(qbSpread.getTickSize(), DEFAULT_TICK_SIZE));
        // based on the strategy ExDest map the required destination specific attributes
        if ("Legger".equalsIgnoreCase(exDest)) {
            // Matching ignores case but stores the canonical spelling. Null or unrecognised
            // benchmarks become "Target Price".
            String inValue = qbSpread.getBenchmark();
            value = "Target Price"; // default
            if ("Target Price".equalsIgnoreCase(inValue)) {
                value = "Target Price";
            } else if ("Arrival".equalsIgnoreCase(inValue)) {
                value = "Arrival";
            } else if ("TWAP".equalsIgnoreCase(inValue)) {
                value = "TWAP";
            }
            mlSpread.putAttribute("Benchmark", value);
            value = " ";
            mlSpread.putAttribute("Flatten", value);
            if (qbSpread.getMaxClipPercent() != null) {
                mlSpread.putAttribute("MaxClip", toIntegerValue(qbSpread.getMaxClipPercent()));
            }
            if (qbSpread.getLegRiskTolerance() != null) {
                mlSpread.putAttribute("LegRiskTolerance", toDoubleValue(qbSpread.getLegRiskTolerance()));
            }
            // convert mustComplete value ("TRUE" or "FALSE") to 1 (TRUE) or 0 (FALSE)
            String shouldComplete = (String) getAttrTrueFalseStringValue(qbSpread.isMustComplete(), "1", "0", "0");
            // A null or unrecognised mustComplete value maps to "0".
            mlSpread.putAttribute("MustComplete", shouldComplete);
            if (qbSpread.getPausePrice() != null)
                mlSpread.putAttribute("PausePrice", toDoubleValue(qbSpread.getPausePrice()));
        }
        // A null or empty leg list produces a spread with spread-level attributes only.
        List<QBMLSLegAttributes> legs = qbSpread.getLegAttributes();
        if (legs != null && !legs.isEmpty()) {
            int legIndex = 0;
            for (QBMLSLegAttributes leg : legs) {
                int index = legIndex++;
                // these are the base attributes that apply to any meaningful leg
                mlSpread.putAttribute(index, "Side", leg.getSide().toUpperCase());
                // NOTE: SymbolSubscribe is stored in legs below and is used for symbol subscription
                mlSpread.putAttribute(index, "SYMBOL", leg.getSymbolName());
                mlSpread.putAttribute(index, "SymbolDisplay", leg.getSymbolName());
                mlSpread.putAttribute(index, "SymbolSubscribe", leg.getSymbolSubscribe());
                mlSpread.putAttribute(index, "Ccy", emptyIfNull(leg.getCcy()));
                mlSpread.putAttribute(index, "Ratio", toDoubleValue(leg.getQtyRatio(), 1.0));
                if (leg.getInstrumentType() != null)
                    mlSpread.putAttribute(index, "InstrumentType", leg.getInstrumentType());
                if (Util.isNotEmpty(leg.getSubAccount())) {
                    SubAccount subAcct = OESubAccountsData.getSubAccountByName(leg.getSubAccount());
                    // Stores the display name when the sub-account is known, otherwise the name as
                    // given.
                    mlSpread.putAttribute(index, "Sub_Acct", subAcct != null ? subAcct.getDisplayName() : leg.getSubAccount());
                }
                if (leg.getRefId() != null) mlSpread.putAttribute(index, "Ref_ID", leg.getRefId());
                // put the leg specific attributes related to the underlying strategy being used
                if ("Legger".equalsIgnoreCase(exDest)) {
                    // convert baseLeg value ("TRUE" or "FALSE") to 1 (TRUE) or 0 (FALSE)
                    String baseLegValue = (String) getAttrTrueFalseStringValue(leg.isBaseLeg(), "1", "0", "0");
                    // Stored as the string "1"/"0", which is the form getBaseLegIndex looks for.
                    mlSpread.putAttribute(index, "BaseLeg", baseLegValue);
                    String fxRateObj = leg.getFxRate();
                    // Null defaults to "Last+", the same default addDestDefaultLegAttrs uses for
                    // new legs. The two keywords are normalised to their canonical case. Any other
                    // text is parsed as a fixed numeric rate, with 1.0 when it does not parse.
                    if (fxRateObj == null) fxRateObj = "Last+"; //default
                    if ("PClose".equalsIgnoreCase(fxRateObj)) fxRateObj = "PClose";
                    else if ("Last+".equalsIgnoreCase(fxRateObj)) fxRateObj = "Last+";
                    if ("PClose".equals(fxRateObj) || "Last+".equals(fxRateObj))
                        mlSpread.putAttribute(index, "FX_Rate", fxRateObj);
                    else mlSpread.putAttribute(index, "FX_Rate", toDoubleValue(fxRateObj, 1.0));
                    mlSpread.putAttribute(index, "PXMult1", toDoubleValue(leg.getPriceMult1(), 1.0));
                    if (leg.getPercentVolume() != null) {
                        // PercentVolume is stored only when it converts to an integer. An
                        // unparsable value leaves the attribute absent.
                        Integer pctVol = toIntegerValue(leg.getPercentVolume(), null);
                        if (pctVol != null) mlSpread.putAttribute(index, "PercentVolume", pctVol);
                    }
                }
                if ("Roll".equalsIgnoreCase(exDest)) {
                    // no leg attributes mapped for this strategy
                }
                if ("Striker".equalsIgnoreCase(exDest)) {
                    // no leg attributes mapped for this strategy
                }
            }
        }
    }

    /**
     * Returns null on failure and adds the message to errors when a list is supplied.
     */
    public static QBMLSSpread mapJSONtoMLSSpread(String jsonString, List<String> errors) {
        QBMLSSpread gsSpread = null;
        try {
            gsSpread = mapJSONToObject(jsonString, QBMLSSpread.class);
        } catch (Exception e) {
            if (errors != null) errors.add("Error mapping JSON to QBMLSSpread: " + e);
            StringOut.printException("Error mapping JSON to QBMLSSpread: ", e);
        }
        return gsSpread;
    }

    /**
     * Returns null on failure. The exception is only printed, because there is no error list to
     * add it to.
     */
    public static String mapMLSSpreadToJSON(QBMLSSpread gsSpread, boolean pretty) {
        String jsonString = null;
        try {
            jsonString = mapObjectToJSON(gsSpread, pretty);
        } catch (Exception e) {
            StringOut.printException("Error mapping QBMLSSpread to JSON: ", e);
        }
        return jsonString;
    }

    /**
     * This method let's specific destination to add destination specific attributes into provided spread.
     * NOTE: UI is not able to dynamically load destination specific information. The specific destination
     * can provide implementation that knows what destination specific information should be added.<br>
     *
     * @param spread       MultiLegSpread reference to the MultiLegSpread instance
     * @param legToBeAdded integer leg index of leg to be added to the spread (existing or new)<br>
     */
    @Override
    public void addDestDefaultLegAttrs(MultiLegSpread spread, int legToBeAdded) {
        // Only the FX rate gets a default. The other leg attributes are left to the caller.
        spread.putAttribute(legToBeAdded, "FX_Rate", "Last+");
        return;
    }

    /**
     * This method is called by MLS Edit form logic and cache.
     * It converts the string retrieved from the source (attribute name to attribute value mapping)
     * to the actual object type used by the cache.
     *
     * @param attr    attribute Name identifying the name of specific attribute Name to convert
     * @param attrObj String representing the attribute to be converted
     * @param spread  MultiLegSpread reference to the MultiLegSpread instance
     * @return Object the converted object<br>
     */
    @Override
    public Object convertStringToAttrValue(String attr, String attrObj, MultiLegSpread spread) {
        // Any attribute not listed below keeps its raw string value.
        if (attr == null || attrObj == null) return null; // required for error check and recovery
        Object attrValue = attrObj; // default is the value itself
        switch (attr) {
            case "Default_Start_Time":
            case "Default_End_Time":
            case "Base_Ccy":
                attrValue = attrObj;
                break;
            case "Duration":
                // Unparsable duration becomes 0.0, the same default used when mapping from JSON.
                attrValue = toDoubleValue(attrObj, null);
                if (attrValue == null) attrValue = 0.0;  // default duration
                break;
            case "Decimals":
                attrValue = toIntegerValue(attrObj, DEFAULT_DECIMALS);
                break;
            case "Tick_Size":
                attrValue = toDoubleValue(attrObj, DEFAULT_TICK_SIZE);
                break;
            case "MaxClip":
                attrValue = toIntegerValue(attrObj, null);
                break;
            case "LegRiskTolerance":
                attrValue = toDoubleValue(attrObj, null);
                break;
            case "PausePrice":
                attrValue = toDoubleValue(attrObj, null);
                break;
            case "MustComplete":
                attrValue = getAttrTrueFalseStringValue(attrObj, "1", "0", "0");
                break;
            case "Benchmark":
                attrValue = "Target Price";
                // Empty or unrecognised text yields "Target Price", as in toMultiLegSpread.
                if (!attrObj.isEmpty()) {
                    if ("Target Price".equalsIgnoreCase(attrObj))
                        attrValue = "Target Price";
                    else if ("Arrival".equalsIgnoreCase(attrObj))
                        attrValue = "Arrival";
                    else if ("TWAP".equalsIgnoreCase(attrObj))
                        attrValue = "TWAP";
                }
                break;
            case "Flatten":
                attrValue = " ";
                break;
            case "Side":
                attrValue = attrObj.toUpperCase();
                break;
            case "Ccy":
            case "SYMBOL":
            case "SymbolDisplay":
            case "SymbolSubscribe":
            case "InstrumentType":
            case "Ref_ID":
                attrValue = attrObj;
                break;
            case "FX_Rate":
                if ("PClose".equalsIgnoreCase(attrObj))
                    attrValue = "PClose";
                else if ("Last+".equalsIgnoreCase(attrObj))
                    attrValue = "Last+";
                else
                    attrValue = toDoubleValue(attrObj, 1.0);
                break;
            case "Ratio":
            case "PXMult1":
                attrValue = toDoubleValue(attrObj, 1.0);
                break;
            case "PercentVolume":
                attrValue = toIntegerValue(attrObj, null);
                break;
            case "BaseLeg":
                attrValue = getAttrTrueFalseStringValue(attrObj, "1", "0", "0");
                break;
            case "Sub_Acct":
                // Empty input clears the sub-account. Otherwise it is kept only when it matches a
                // known sub-account by name or by display name, and the text is stored as given.
                if (!Util.isNotEmpty(attrObj)) {
                    attrValue = null;
                    break;
                }
                SubAccount subAcct = OESubAccountsData.getSubAccountByName(attrObj);
                if (subAcct == null) subAcct = OESubAccountsData.getSubAccountByDisplayName(attrObj);
                if (subAcct != null) attrValue = attrObj;
                else attrValue = null;
                break;
            default:
                break;
        }

        return attrValue;
    }

    //**************************************************************************************************
    // Destination specific logic (per specific destination logic required to validate correct spread)
    //**************************************************************************************************

    /**
     * Returns the terms configuration based on data specific to the specific destination.<br>
     *
     * @param spread MultiLegSpread reference to the MultiLegSpread instance
     * @param cfg    TermsConfig reference to the TermsConfig instance
     */
    @Override
    public void getTermsConfig(MultiLegSpread spread, MultiLegSpread.TermsConfig cfg) {
        // The settings do not depend on strategy: ratios are ignored, and there is no rounding and
        // no opposite-side pricing.
        initTermsConfig(spread, cfg);
    }

    public static void initTermsConfig(MultiLegSpread spread, MultiLegSpread.TermsConfig cfg) {
        cfg.useOppositeSide = false;    // instruct the terms calc logic to not use opposite side of spread leg for calculations
        cfg.includeDescriptions = false;  // instruct the terms calc logic to not include ratio leg descriptions
        cfg.useRounding = false;          // instruct the terms calc logic to not use rounding
        cfg.isIgnoreRatios = true; // ignore the ratios

        cfg.tickIncrement = getAttrTickSizeBD(spread); // used for rounding if rounding is enabled
        cfg.decimals = getAttrDecimals(spread); // desired decimal precision
        cfg.mathRoundingPrecision = 10; // precision used for calculations
    }

    public static BigDecimal getAttrTickSizeBD(MultiLegSpread ms) {
        Double value = getAttrTickSize(ms, DEFAULT_TICK_SIZE);
        // here we have the information in double, but terms config uses BigDecimal
        return MultiLegSpread.getBigDecimal(value);
    }

    public static Double getAttrTickSize(MultiLegSpread spread, Double defaultValue) {
        Double value = null;
        Object attr = spread.getAttribute("Tick_Size");
        value = toDoubleValue(attr, null);
        // A tick size of exactly 0.0 is treated as unset and replaced by the default.
        if (value == null || value == 0.0) value = defaultValue;
        return value;
    }

    public static Integer getAttrDecimals(MultiLegSpread spread) {
        Integer value = null;
        Object attr = spread.getAttribute("Decimals");
        value = toIntegerValue(attr, null);
        // Decimals below 1 are replaced by DEFAULT_DECIMALS.
        if (value == null || value < 1) value = DEFAULT_DECIMALS;
        return value;
    }

    //**************************************************************************************************
    // Destination specific calculations
    //**************************************************************************************************

    @Override
    public List<BigDecimal> getDOBLegMultipliers(MultiLegSpread spread, int legIndex, SymbolData legSymbolData, List<FXRate> fxRates, AtomicBoolean fxRateHandled) {
        // Builds the depth multiplier for one leg relative to the base leg: (ratio × PXMult1 ×
        // value of one point × FX rate) of this leg divided by the same product of the base leg.
        // For example, a leg with ratio 0.95 and value of one point 1000 over a base leg with
        // ratio 1.0 and value of one point 1000, all other factors 1, gives 0.95. The base leg
        // itself always gets 1. The flag is set before any work, so it is true even for non-Legger
        // strategies and when an exception occurs.
        fxRateHandled.set(true);  // indicates that this call will handle fx-rates
        List<BigDecimal> multiplierList = new ArrayList<>();
        String exDest = spread.getExDest();
        if ("Legger".equalsIgnoreCase(exDest)) {
            // Never -1, because getBaseLegIndex falls back to leg 0. The division by the base leg
            // therefore always takes place.
            int baseLegIndex = getBaseLegIndex(spread);
            try {
                // Scale 15 is the starting precision. The products below use 16 significant digits
                // (DECIMAL64), and each division is rounded back to scale 15 with HALF_UP.
                BigDecimal result = BigDecimal.ONE.setScale(15, RoundingMode.HALF_UP);

                // STEP #1 - get multiplier for current leg
                BigDecimal legQtyRatio = getLegQtyRatio(spread, legIndex);
                BigDecimal priceMult = getLegPriceMult(spread, legIndex);
                BigDecimal val1Pt = getValOnePt(spread, legSymbolData);
                result = result.multiply(legQtyRatio, MathContext.DECIMAL64);  // qty ratio
                result = result.multiply(priceMult, MathContext.DECIMAL64); // price multiplier
                result = result.multiply(val1Pt, MathContext.DECIMAL64); // value of one point

                // STEP #2 - Handle FX Rate
                Optional<BigDecimal> fxRateOptional = fxRates.get(legIndex).getRate();
                // A missing or empty rate leaves the product unscaled. This is the same as a rate
                // of 1.
                if (fxRateOptional != null && fxRateOptional.isPresent()) {
                    BigDecimal fxRate = fxRateOptional.get();
                    result = result.multiply(fxRate, MathContext.DECIMAL64);
                }

                // STEP #3 - after all multipliers and fx rate are applied, divide by the base leg
                if (baseLegIndex != -1) {
                    SymbolData baseLegSymbolData = spread.getSubscribedSymbolData(baseLegIndex);

                    BigDecimal baseLegQtyRatio = getLegQtyRatio(spread, baseLegIndex);
                    BigDecimal basePriceMult = getLegPriceMult(spread, baseLegIndex);
                    BigDecimal baseVal1Pt = getValOnePt(spread, baseLegSymbolData);

                    // Division by zero cannot happen here, because ratio, price multiplier and
                    // value of one point are each replaced by 1 when they are zero.
                    result = result.divide(baseLegQtyRatio, 15, RoundingMode.HALF_UP);
                    result = result.divide(basePriceMult, 15, RoundingMode.HALF_UP);
                    result = result.divide(baseVal1Pt, 15, RoundingMode.HALF_UP);

                    // The base leg's FX rate is divided out only when present, mirroring how this
                    // leg's rate was applied.
                    Optional<BigDecimal> baseFxRateOptional = fxRates.get(baseLegIndex).getRate();
                    if (baseFxRateOptional != null && baseFxRateOptional.isPresent()) {
                        BigDecimal fxRate = baseFxRateOptional.get();
                        result = result.divide(fxRate, 15, RoundingMode.HALF_UP);
                    }
                }

                // The list holds exactly one element on success. It is empty for any strategy
                // other than Legger, or when an exception was caught, for example when fxRates has
                // no entry for the leg or base leg index.
                multiplierList.add(result);
            } catch (Exception ex) {
                StringOut.println("QB-MLS Legger Depth getDOBLegMultipliers exception: " + ex.getMessage());
            }
        }
        return multiplierList;
    }

    public static boolean isLegSideBuy(MultiLegSpread spread, int legIndex) {
        // use spread method to determine is incoming leg side is a BUY or SELL!
        return spread.isBuy(legIndex, false);
    }

    /**
     * Returns the first leg whose BaseLeg attribute is the string "1", or 0 when no leg is
     * flagged. Later flagged legs are ignored. The value is compared as a String, so BaseLeg must
     * be stored as "1"/"0" and not as a Boolean or number.
     */
    public static int getBaseLegIndex(MultiLegSpread spread) {
        int baseLegIndex = 0;
        int legCount = spread.getLegCount();
        for (int legIndex = 0; legIndex < legCount; legIndex++) {
            Object valueObj = spread.getAttribute(legIndex, "BaseLeg");
            if ("1".equals(valueObj)) {
                baseLegIndex = legIndex;
                break;
            }
        }
        return baseLegIndex;
    }

    /**
     * Buy legs give +1 and sell legs give -1.
     */
    public static BigDecimal getLegSideMultiplier(MultiLegSpread spread, int legIndex) {
        boolean isBuy = spread.isBuy(legIndex, false);
        Double sideMult = isBuy ? 1.0 : -1.0;
        return toBigDecimal(sideMult, BigDecimal.ONE);
    }

    /**
     * A missing, unparsable or zero ratio becomes 1.0, which keeps the base-leg division defined.
     */
    public static BigDecimal getLegQtyRatio(MultiLegSpread spread, int legIndex) {
        Double qty = toDoubleValue(spread.getAttribute(legIndex, "Ratio"), 1.0);
        if (isDoubleZeroOrNull(qty)) qty = 1.0;
        return toBigDecimal(qty, BigDecimal.ONE);
    }

    /**
     * Same zero/missing rule as the ratio: PXMult1 defaults to 1.0.
     */
    public static BigDecimal getLegPriceMult(MultiLegSpread spread, int legIndex) {
        Double qty = toDoubleValue(spread.getAttribute(legIndex, "PXMult1"), 1.0);
        if (isDoubleZeroOrNull(qty)) qty = 1.0;
        return toBigDecimal(qty, BigDecimal.ONE);
    }

    /**
     * Rounds to 10 significant digits before conversion. For example, 12.3456789012345 becomes
     * 12.34567890. A null symbol yields 1.
     */
    public static BigDecimal getValOnePt(MultiLegSpread spread, SymbolData symbolData) {
        double valOnePt = 1.0;
        if (symbolData != null) {
            valOnePt = getValOnePt(symbolData);
            valOnePt = roundValue(valOnePt, 10);
        }
        return toBigDecimal(valOnePt, BigDecimal.ONE);
    }

    /**
     * Falls back to the first leg of a spread whose own value of one point is zero. Only one
     * nesting level is tried, and any remaining zero becomes 1.0 so it can be used as a divisor.
     */
    public static double getValOnePt(SymbolData symbolData) {
        double valOnePt = 0.0;
        if (symbolData != null) {
            valOnePt = SymbolDataUtil.getValOnePoint(symbolData);
            // for nested spreads the value is 0.0 - fall back to the first underlying leg
            if (isDoubleZero(valOnePt) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                SymbolData sd = getNestedSpreadLegSymbolData(symbolData, 0);
                if (sd != null) valOnePt = SymbolDataUtil.getValOnePoint(sd); // if there is a 2nd level underlying spread the valOnePoint will be 0.0
            }
        }

        if (isDoubleZero(valOnePt)) valOnePt = 1.0; // for nested spreads the default could be 0.0, which is incorrect
        return valOnePt;
    }

    /**
     * Spread legs data takes priority over spread info data. An index at or beyond the leg count,
     * or a symbol with neither attribute, returns null.
     */
    private static SymbolData getNestedSpreadLegSymbolData(SymbolData sd, int legIndex) {
        SymbolData nestedLegSD = null;
        if (sd != null) {
            FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) sd.getAttribute(4140); // spread legs
            FutureSpreadInfoAD spreadInfoAD = (FutureSpreadInfoAD) sd.getAttribute(1803); // spread info
            FutureSpreadRatioAD spreadRatioAD = (FutureSpreadRatioAD) sd.getAttribute(1811); // spread ratio
            if (spreadLegsAD != null) {
                if (legIndex < spreadLegsAD.getLegCount()) {
                    nestedLegSD = spreadLegsAD.getLeg(legIndex).getSymbolData();
                }
            } else if (spreadInfoAD != null) {
                if (legIndex < spreadInfoAD.getLegCount()) {
                    nestedLegSD = spreadInfoAD.getLegSymbolData(legIndex);
                }
            }
        }
        return nestedLegSD;
    }


    // helper methods
    public static BigDecimal toBigDecimal(Object attr, BigDecimal defaultValue) {
        // Falls back to defaultValue when attr is null or does not convert to a Double.
        BigDecimal retValue = null;
        if (attr != null) {
            Double d = toDoubleValue(attr);
            if (d != null) {
                retValue = MultiLegEntity.getBigDecimal(d);
            }
        }
        if (retValue == null) {
            retValue = defaultValue;
        }
        return retValue;
    }

    // rounding helper methods
    private static final MathContext mc9 = new MathContext(9, RoundingMode.HALF_UP);
    private static final MathContext mc10 = new MathContext(10, RoundingMode.HALF_UP);

    /**
     * Precision counts decimal places for values of 6 or less (strictRound), but significant
     * digits above that (MathContext). NaN is returned unchanged. Infinity is rejected by
     * BigDecimal.valueOf and throws NumberFormatException.
     */
    public static double roundValue(double value, int precision) {
        if (Double.isNaN(value)) return value;
        if (precision <= 6) { // we have strict round for a reasonable presentation precision
            return Util.strictRound(value, precision);
        }
        MathContext mc = null;
        // Contexts for the two common precisions are reused. Any other precision above 6 allocates
        // a new one.
        if (precision == 9) {
            mc = mc9;
        } else if (precision == 10) {
            mc = mc10;
        } else {
            mc = new MathContext(precision, RoundingMode.HALF_UP);
        }
        return BigDecimal.valueOf(value).round(mc).doubleValue();
    }

    /**
     * Values within 1e-9 of zero count as zero, so a ratio of 1e-10 is treated like 0.
     */
    public static boolean isDoubleZeroOrNull(Double d) {
        if (d == null) return true;
        return Math.abs(d) < 1e-09;
    }

    public static boolean isDoubleZero(double d) {
        return Math.abs(d) < 1e-09;
    }

    //**************************************************************************************************
    // Helper methods to return sample spread (test spread) for use: this is used for development purposes
    //**************************************************************************************************

    public static QBMLSSpread getTestMLSSpread(String destExStrategy) {
        return getTestMLSSpread(destExStrategy, "#QB-" + destExStrategy.toUpperCase());
    }

    public static QBMLSSpread getTestMLSSpread(String destExStrategy, String spreadSymbol) {
        // define default test spread parameters to cover the required cases
        QBMLSSpread spread = new QBMLSSpread();
        spread.setName(spreadSymbol);
        spread.setDest("QB-MLS");
        spread.setUuid(spread.getName() + "-uuid");
        spread.setExDest(destExStrategy);
        spread.setTemplateType("Destination");
        spread.setTickSize(0.001);
        spread.setBaseCcy("USD");
        spread.setDecimals(3);
        spread.setBenchmark("Target Price");
        spread.setFlattenMode(" ");
        spread.setMaxClipPercent(3);
        spread.setLegRiskTolerance(0.05);
        spread.setDuration(-99.0);

        QBMLSLegAttributes leg1 = new QBMLSLegAttributes();
        QBMLSLegAttributes leg2 = new QBMLSLegAttributes();

        leg1.setSide("BUY");
        leg1.setCcy("USD");
        leg1.setRefId("");
        leg1.setQtyRatio(1.0);
        leg1.setFxRate("1.0");
        leg1.setSymbol("ZNH5");
        leg1.setSymbolName("ZNH5");
        leg1.setSymbolSubscribe("T|ZNH5||19|||");
        leg1.setInstrumentType(0);
        QBMLSExchange exchange1 = new QBMLSExchange();
        exchange1.setName("CBOT Futures (CBT)");
        exchange1.setCode("CBT");
        exchange1.setExchange("cbtFutures");
        leg1.setExchange(exchange1);


        // The mixed-case side is accepted because sides are upper-cased during conversion.
        leg2.setSide("Sell");
        leg2.setCcy("USD");
        leg2.setRefId("");
        leg2.setQtyRatio(0.95);
        leg2.setFxRate("1.0");
        leg2.setSymbol("ZNM5");
        leg2.setSymbolName("ZNM5");
        leg2.setSymbolSubscribe("T|ZNM5||19|||");
        leg2.setInstrumentType(0);
        QBMLSExchange exchange2 = new QBMLSExchange();
        exchange2.setName("CBOT Futures (CBT)");
        exchange2.setCode("CBT");
        exchange2.setExchange("cbtFutures");
        leg2.setExchange(exchange2);

        // Base leg and percent volume are set only for Legger, the only strategy that maps them.
        if ("Legger".equals(destExStrategy)) {
            leg1.setBaseLeg(true);
            leg2.setBaseLeg(false);
            leg1.setPercentVolume(1);
            leg2.setPercentVolume(2);
        }

        List<QBMLSLegAttributes> legs = new ArrayList<>();
        legs.add(leg1);
        legs.add(leg2);
        spread.setLegAttributes(legs);
        return spread;
    }

}
