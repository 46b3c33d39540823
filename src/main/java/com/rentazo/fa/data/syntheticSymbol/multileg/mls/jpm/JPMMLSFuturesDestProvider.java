/*
 * Acts as the futures destination provider for JPM multi-leg spreads. It lists the supported
 * strategy names and maps each to a class name. It parses spread JSON into a JPMMLSSpread POJO and
 * copies that POJO's fields into the generic MultiLegSpread attribute map. Later it reads those
 * attributes back to configure pricing. Spread-level values are stored under string keys and
 * per-leg values under a leg index, with numeric fields typed through getAttrValue.
 * initTermsConfig and getDOBLegMultipliers read attributes such as Rounding, Tick_Size, Price
 * Ratio and Coefficient, which toMultiLegSpread or addDestDefaultLegAttrs must have written first.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm;

import com.rentazo.fa.data.SymbolData;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class JPMMLSFuturesDestProvider extends MLSDestProvider implements JPMMLSConstants {

    /**
     * Registers the given destination name under the "Futures" category; the second constructor
     * also hands the field destination to the base class.
     */
    public JPMMLSFuturesDestProvider(String destName){ super(destName, "Futures"); }

    public JPMMLSFuturesDestProvider(String destName, OEFieldDestination destField){ super(destName, "Futures", destField); }

    @Override
    public boolean supportsOptionLegs() {
        // Spreads from this provider carry no option legs, so this flag is always false.
        return false;
    }

    /**
     * getStrategyNames
     *
     * Returns the list of Strategy names that are supported
     * for the Futures class of secDefs.
     *
     * @return - List of names of Multi-Leg Spread types supported by external dest server.
     */
    @Override
    public List<String> getStrategyNames() {
        // A new list is built on every call, so a caller may modify the result without affecting
        // later calls.
        List<String> list = new ArrayList<>();
        list.add("In-line");
        list.add("Ratio");
        list.add("Difference");
        list.add("PnL Neutral Difference");
        list.add("US Basis");
        list.add("US Basis Fly");
        list.add("OILSHARES");
        list.add("Yield Difference");

        return list;
    }

    @Override
    public String getStrategyFullClassName(String pkg, String strategy, String suffix) {
        String classBaseName = null;

        // Several names share one class: Difference, US Basis and US Basis Fly all resolve to
        // JPMMLSDIFFERENCE. Example: pkg "a.b.", strategy "Ratio" and suffix "X" give
        // "a.b.JPMMLSRATIOX". The parts are joined as given, so pkg must already end with its own
        // separator.
        switch (strategy) {
            case "In-line":
                classBaseName = "JPMMLSINLINE";
                break;

            case "Ratio":
                classBaseName = "JPMMLSRATIO";
                break;

            case "Difference":
            case "US Basis":
            case "US Basis Fly":
                classBaseName = "JPMMLSDIFFERENCE";
                break;

            case "PnL Neutral Difference":
                classBaseName = "JPMMLSPNLNEUTRALDIFFERENCE";
                break;

            case "OILSHARES":
                classBaseName = "JPMMLSOILSHARES";
                break;

            case "Yield Difference":
                classBaseName = "JPMMLSYIELDDIFFERENCE";
                break;
        }
            // A strategy that matches no case yields null rather than a class name built from a
            // null base.
            if (classBaseName == null) return null;

        return pkg + classBaseName + suffix;
    }

    /**
     * Convert JSON String into its corresponding MultiLegSpread object used on external dest server.
     *
     *
     * @param jsonString    - JSON representation of the spread
     *
     * @return MultiLegSpread object configured correctly for external dest server.
     */
    @Override
    public MultiLegSpread jsonToMultiLegSpread(String jsonString, Map jsonMap, List<String> errors) {
        // If the JSON cannot be mapped, the message goes to errors when that list is given, and an
        // empty MultiLegSpread is still returned rather than null.
        MultiLegSpread mlSpread = new MultiLegSpread();
        JPMMLSSpread jpmSpread = mapJSONtoMLSSpread(jsonString, errors);
        if (jpmSpread != null) {
            toMultiLegSpread(jpmSpread, mlSpread);
        }
        return mlSpread;
    }

    /**
     * Convert JPMMLSSpread POJO object to its corresponding MultiLegSpread object used on external dest server.
     *
     *
     * @param spreadObject - JPMMLSSpread POJO object that was populated from JSON.
     * @param spread       - MultiLegSpread to update with values from JPMMLSSpread POJO.
     */
    public static void toMultiLegSpread(JPMMLSSpread spreadObject, MultiLegSpread spread) {
        // Copies the POJO into spread, overwriting name, uuid and both destinations. Spread-level
        // values are keyed by name, and each leg's values are keyed by its list index.
        String dest = spreadObject.getDest();

        String exDest = spreadObject.getExDest();
        spread.setName(spreadObject.getName());
        spread.setUuid(spreadObject.getUuid());
        spread.setDest(dest);
        spread.setExDest(exDest);

        // A missing or empty templateType falls back to "Futures".
        if (!Util.isEmpty(spreadObject.getTemplateType())) {
            spread.putAttribute("templateType", spreadObject.getTemplateType());
        }
        else {
            spread.putAttribute("templateType", "Futures");
        }

        spread.putAttribute("Base_Ccy", spreadObject.getBaseCcy());
        spread.putAttribute("Default_Start_Time", spreadObject.getStartTime());
        spread.putAttribute("Default_End_Time", spreadObject.getEndTime());

        // Order size and order percent are exclusive here: when both flags are true, only the size
        // attributes are written.
        boolean useOrderSize = spreadObject.getUseOrderSize();
        boolean useOrderPercent = spreadObject.getUseOrderPercent();

        if (useOrderSize) {
            spread.putAttribute("Default_Use_Order_Size", useOrderSize);

            if (spreadObject.getOrderSizeMin() != null) {
                spread.putAttribute("Default_Order_Size_Min", getAttrValue("Default_Order_Size_Min", spreadObject.getOrderSizeMin()));
            }

            if (spreadObject.getOrderSizeMax() != null) {
                spread.putAttribute("Default_Order_Size_Max", getAttrValue("Default_Order_Size_Max", spreadObject.getOrderSizeMax()));
            }
        }
        else if (useOrderPercent) {
            spread.putAttribute("Default_Use_Order_Percent", useOrderPercent);

            if (spreadObject.getOrderPercentMin() != null) {
                spread.putAttribute("Default_Order_Percent_Min", getAttrValue("Default_Order_Percent_Min", spreadObject.getOrderPercentMin()));
            }

            if (spreadObject.getOrderPercentMax() != null) {
                spread.putAttribute("Default_Order_Percent_Max", getAttrValue("Default_Order_Percent_Max", spreadObject.getOrderPercentMax()));
            }
        }

        // The type getAttrValue gives Decimals matters, because initTermsConfig keeps its default
        // of 4 unless the stored value is an Integer.
        spread.putAttribute("Decimals", getAttrValue("Decimals", spreadObject.getDecimals()));

        if (spreadObject.getDefaultQty() != null) {
            spread.putAttribute("Default_Qty", spreadObject.getDefaultQty());
        }

        spread.putAttribute("Exec_Style", spreadObject.getExecStyle());
        String execValue = spreadObject.getExecStyle();

        // "Lead Passive", in any letter case, is stored as "Passive"; the Exec_Style attribute
        // ends up holding this mapped value.
        if (execValue != null && execValue.equalsIgnoreCase("Lead Passive")) {
            execValue = "Passive";
        }

        spread.putAttribute("Exec_Style", execValue);
        // Leg_Out_Order_Type defaults to "LMT" whenever Util.isEmpty(value, true) reports the
        // value as empty.
        spread.putAttribute("Leg_Out_Order_Type", Util.isEmpty(spreadObject.getLegOutOrderType(), true) ? "LMT" : spreadObject.getLegOutOrderType());

        // The optional numeric fields below are written only when present, so absent ones leave
        // their keys unset instead of storing null.
        if (spreadObject.getStopLossTicks() != null) {
            spread.putAttribute("Stop_Loss_Ticks", getAttrValue("Stop_Loss_Ticks", spreadObject.getStopLossTicks()));
        }

        if (spreadObject.getLegOutTicks() != null) {
            spread.putAttribute("Leg_Out_Ticks", getAttrValue("Leg_Out_Ticks", spreadObject.getLegOutTicks()));
        }

        if (spreadObject.getLegOutTime() != null) {
            spread.putAttribute("Leg_Out_Time", getAttrValue("Leg_Out_Time", spreadObject.getLegOutTime()));
        }

        if (spreadObject.getHedgeQtyFloor() != null) {
            spread.putAttribute("Default_Hedge_Qty_Floor", getAttrValue("Default_Hedge_Qty_Floor", spreadObject.getHedgeQtyFloor()));
        }

        if (spreadObject.getMaxPercentVol() != null) {
            spread.putAttribute("Default_MAX_Percent_Vol", getAttrValue("Default_MAX_Percent_Vol", spreadObject.getMaxPercentVol()));
        }

        if (spreadObject.getHedgeTimer() != null) {
            spread.putAttribute("Default_Hedge_Timer", getAttrValue("Default_Hedge_Timer", spreadObject.getHedgeTimer()));
        }

        if (spreadObject.getTargetQtyRatio() != null) {
            spread.putAttribute("Default_Hedge_Target_Qty_Ratio", getAttrValue("Default_Hedge_Target_Qty_Ratio", spreadObject.getTargetQtyRatio()));
        }

        if (spreadObject.getNearTouchRatio() != null) {
            spread.putAttribute("Default_Hedge_Near_Touch_Ratio", getAttrValue("Default_Hedge_Near_Touch_Ratio", spreadObject.getNearTouchRatio()));
        }

        // Default_Use_Hedge is written only when true; a false flag leaves the key absent.
        if (spreadObject.getUseHedge()) {
            spread.putAttribute("Default_Use_Hedge", spreadObject.getUseHedge());
        }

        // This key is stored only when non-empty, because initTermsConfig treats the mere presence
        // of Ignore_Ratios_When_Pricing as the flag being on, whatever its value.
        if(!Util.isEmpty(spreadObject.getIgnoreRatiosWhenPricing())){
            spread.putAttribute("Ignore_Ratios_When_Pricing", spreadObject.getIgnoreRatiosWhenPricing());
        }

        // These four are written unconditionally; initTermsConfig later reads Rounding and
        // Tick_Size back.
        spread.putAttribute("Manage_Legging", spreadObject.getManageLegging());
        spread.putAttribute("Region", spreadObject.getRegion());
        spread.putAttribute("Rounding", spreadObject.getRounding());
        spread.putAttribute("Tick_Size", spreadObject.getTickSize());

        List<JPMMLSLegAttributes> legs = spreadObject.getLegAttributes();

        if (legs != null) {
            // Each leg is keyed by its position i in the list, so the leg order in the JSON fixes
            // the index getDOBLegMultipliers later reads.
            for (int i = 0; i < legs.size(); i++) {
                JPMMLSLegAttributes legAttr = legs.get(i);

                spread.putAttribute(i, "Side", legAttr.getSide().toUpperCase());
                spread.putAttribute(i, "Ratio", getAttrValue("Ratio", legAttr.getRatio()));

                // The display name fills both SYMBOL and SymbolDisplay; the leg's symbolDropdown
                // object is not copied.
                spread.putAttribute(i, "SYMBOL", legAttr.getSymbolName());
                spread.putAttribute(i, "SymbolDisplay", legAttr.getSymbolName());
                spread.putAttribute(i, "SymbolSubscribe", legAttr.getSymbolSubscribe());

                spread.putAttribute(i, "LeadingLeg", legAttr.getLeadLeg());
                // pxMulti1 and pxMulti2 become Price Ratio and Coefficient, the two multipliers
                // that getDOBLegMultipliers returns.
                spread.putAttribute(i, "Price Ratio", getAttrValue("Price Ratio", legAttr.getPxMulti1()));
                spread.putAttribute(i, "Coefficient", getAttrValue("Coefficient", legAttr.getPxMulti2()));
                spread.putAttribute(i, "Display_Multiplier", getAttrValue("Display_Multiplier", legAttr.getQuoteMulti()));
                spread.putAttribute(i, "FX_Rate", legAttr.getFxRate());
                // A missing currency is stored as an empty string, so every leg has a Ccy key.
                spread.putAttribute(i, "Ccy", legAttr.getCcy() != null ? legAttr.getCcy() : "");

                if (legAttr.getSubAccount() != null) {
                    // The sub-account name is replaced by its display name when OESubAccountsData
                    // finds a match; otherwise the raw name is kept.
                    SubAccount subAcct = OESubAccountsData.getSubAccountByName(legAttr.getSubAccount());
                    spread.putAttribute(i, "Sub_Acct", subAcct != null ? subAcct.getDisplayName() : legAttr.getSubAccount());
                }

                if (legAttr.getRefId() != null) {
                    spread.putAttribute(i, "Ref_ID", legAttr.getRefId());
                }

                if (legAttr.getMaxCancels() != null) {
                    spread.putAttribute(i, "Max_Cxls", legAttr.getMaxCancels());
                }

                if (legAttr.getPosition() != null) {
                    spread.putAttribute(i, "Position", legAttr.getPosition());
                }

                if (legAttr.getSpeculateType() != null) {
                    spread.putAttribute(i, "Speculate_Type", legAttr.getSpeculateType());
                }

                if (legAttr.getDependentCcy() != null) {
                    spread.putAttribute(i, "DependentCcy", legAttr.getDependentCcy());
                }

                if (legAttr.getCcyPricingFactor() != null) {
                    spread.putAttribute(i, "CcyPricingFactor", legAttr.getCcyPricingFactor());
                }

                if (legAttr.getChildOrderType() != null) {
                    spread.putAttribute(i, "Child_Order_Type", legAttr.getChildOrderType());
                }

                // These three use Util.isNotEmpty rather than a null check, so empty strings are
                // also skipped.
                if (Util.isNotEmpty(legAttr.getOptionPos())) {
                    spread.putAttribute(i, "Option_Pos", legAttr.getOptionPos());
                }

                if (Util.isNotEmpty(legAttr.getUnderlierPos())) {
                    spread.putAttribute(i, "Underlier_Pos", legAttr.getUnderlierPos());
                }

                if(Util.isNotEmpty(legAttr.getInstrumentType())){
                    spread.putAttribute(i, "InstrumentType", legAttr.getInstrumentType());
                }
            }
        }
    }

    /**
     * Convert JSON String into its corresponding JPMMLSSpread POJO object used to communicate with external dest server.
     *
     *
     * @param jsonString    - JSON representation of the spread
     * @param errors        - List that mapping errors are added to, may be null.
     *
     * @return JPMMLSSpread object, or null if mapping failed.
     */
    public static JPMMLSSpread mapJSONtoMLSSpread(String jsonString, List<String> errors) {
        // Any exception from mapping is caught, added to errors when that list is given, and
        // printed; the method then returns null instead of throwing.
        JPMMLSSpread gsSpread = null;
        try {
            gsSpread = mapJSONToObject(jsonString, JPMMLSSpread.class);
        }
        catch (Exception e) {
            if (errors != null) {
                errors.add("Error mapping JSON to JPMMLSSpread: " + e);
            }
            StringOut.printException("Error mapping JSON to JPMMLSSpread: ", e);
        }

        return gsSpread;
    }

    /**
     * Convert JPMMLSSpread POJO object into its corresponding JSON representation to communicate to external dest server.
     *
     *
     * @param jpmSpread  - JPMMLSSpread object to convert
     * @param pretty     - whether to pretty-print the JSON
     *
     * @return jsonString    - JSON representation of JPMMLSSpread object, or null if mapping failed
     */
    public static String mapMLSSpreadToJSON(JPMMLSSpread jpmSpread, boolean pretty) {
        String jsonString = null;
        try {
            // Failures are only printed, and there is no errors list, so a null return is the
            // caller's only sign that mapping failed.
            jsonString = mapObjectToJSON(jpmSpread, pretty);
        }
        catch (Exception e) {
            StringOut.printException("Error mapping JPMMLSSpread to JSON: ", e);
        }

        return jsonString;
    }

    //--------------------------------------------
    // Leg Attribute related utility methods
    //--------------------------------------------

    @Override
    public Object convertStringToAttrValue(String attrName, String attrStringValue, MultiLegSpread spread) {
        // The spread argument is not used; the conversion depends on the attribute name alone.
        return JPMMLSFuturesDestProvider.getAttrValue(attrName, attrStringValue);
    }

    /**
     * Empty input is returned unchanged. A name in doubleAttributes gives a Double, and a name in
     * integerAttributes gives an Integer. Because the integer check runs second, it wins if a name
     * is in both lists. A name in neither list keeps its String value.
     */
    public static Object getAttrValue(String attrName, String stringValue) {
        Object retValue = stringValue;

        if (!Util.isEmpty(stringValue)) {
            for (String doubleName : doubleAttributes) {
                if (doubleName.compareTo(attrName) == 0) {
                    retValue = Double.valueOf(stringValue);
                    break;
                }
            }

            for (String integerName : integerAttributes) {
                if (integerName.compareTo(attrName) == 0) {
                    try {
                        retValue = Integer.valueOf(stringValue);
                    }
                    catch (NumberFormatException e) {
                        // Example: "2.7" for an integer attribute fails Integer.valueOf, is parsed
                        // as the double 2.7 and truncated to 2.
                        Double doubleValue = Double.valueOf(stringValue);
                        retValue = doubleValue.intValue();
                    }
                    break;
                }
            }
        }

        return retValue;
    }

    @Override
    public void addDestDefaultLegAttrs(MultiLegSpread spread, int legIndex) {
        String empty = "";

        // The multipliers are stored as Double here, so getDOBLegMultipliers reads them back
        // through toString as "1.0". Max_Cxls gets an empty string rather than being left absent.
        spread.putAttribute(legIndex, "Price Ratio", 1.00);
        spread.putAttribute(legIndex, "Coefficient", 1.00);
        spread.putAttribute(legIndex, "Max_Cxls", empty);
        spread.putAttribute(legIndex, "FX_Rate", "PClose");
        spread.putAttribute(legIndex, "Child_Order_Type", "LMT");
        spread.putAttribute(legIndex, "Display_Multiplier", 1.0);
        spread.putAttribute(legIndex, "LeadingLeg", "N");
    }

    /*****************************************************************************
     * getTermsConfig
     *
     * <p>  Gets the Terms order configuration values.
     *
     * @param spread                MultiLegSpread
     * @param config                TermConfig that will be filled from MultiLegSpread values.
     *****************************************************************************/
    @Override
    public void getTermsConfig(MultiLegSpread spread, MultiLegSpread.TermsConfig config) {
        initTermsConfig(spread, config);
    }

    public static void initTermsConfig(MultiLegSpread spread, MultiLegSpread.TermsConfig config) {
        String tickSizeAttr;
        Object attr;

        // None turns rounding off and marks the config passive. Passive rounds passively, and
        // Aggressive rounds with isPassive false. Any other value leaves the config's existing
        // flags untouched.
        attr = spread.getAttribute("Rounding").toString();

        switch (attr.toString()) {
            case "None":
                config.useRounding = false;
                config.isPassive = true;
                break;

            case "Passive":
                config.useRounding = true;
                config.isPassive = true;
                break;

            case "Aggressive":
                config.useRounding = true;
                config.isPassive = false;
                break;
        }

        // Tick_Size must be stored as a String for this cast to succeed. A zero tick is replaced
        // by 1 so the config never holds a zero increment.
        tickSizeAttr = (String) spread.getAttribute("Tick_Size");
        config.tickIncrement = new BigDecimal(tickSizeAttr);

        if (config.tickIncrement == null || config.tickIncrement.compareTo(BigDecimal.ZERO) == 0) {
            config.tickIncrement = BigDecimal.ONE;
        }

        // Defaults to 4 decimals when the attribute is absent. When present, only an Integer
        // value replaces the default.
        config.decimals = 4;
        attr = spread.getAttribute("Decimals");

        if (attr instanceof Integer) {
            config.decimals = (Integer) attr;
        }

        // Only the presence of the key sets isIgnoreRatios; its stored value is not inspected.
        config.isIgnoreRatios = spread.getAttribute("Ignore_Ratios_When_Pricing") != null;
    }

    /**
     * getDOBLegMultipliers
     *
     * Used to pull out the BigDecimal 1st & 2nd multipliers from the spread specific
     * leg attributes.
     *
     * @param spread    - Multi-Leg Spread entry, containing Strategy type & Leg Attributes
     * @param legIndex  - Leg Index.
     * @return  List of BigDecimals.
     */
    @Override
    public List<BigDecimal> getDOBLegMultipliers(MultiLegSpread spread, int legIndex,
                                                 SymbolData legSymbolData,
                                                 List<FXRate> fxRates, AtomicBoolean fxRateHandled) {

        // This provider does not apply FX rates to the multipliers, so fxRateHandled is cleared
        // and fxRates and legSymbolData go unread.
        fxRateHandled.set(false);
        List<BigDecimal> multiplierList = new ArrayList<>();

        // Each attribute is turned into text with toString before conversion, so Double defaults
        // and String values from JSON take the same path. The list always holds the price ratio
        // first and the coefficient second.
        BigDecimal priceRatioBD = MultiLegEntity.getBigDecimal(spread.getAttribute(legIndex, "Price Ratio").toString());
        BigDecimal coeffBD = MultiLegEntity.getBigDecimal(spread.getAttribute(legIndex, "Coefficient").toString());

        multiplierList.add(priceRatioBD);
        multiplierList.add(coeffBD);

        return multiplierList;
    }
}
