/*
 * Turns a destination's JSON spread definition into the generic MultiLegSpread attribute map, and
 * answers the base provider's questions about strategies, attribute parsing, leg defaults, pricing
 * terms and depth-of-book multipliers. JSON text is parsed by mapJSONtoMLSSpread into a
 * BCMLSSpread with its BCMLSLegAttributes list. toMultiLegSpread then copies the spread-level and
 * per-leg values into attributes keyed by BCMLSConstants names, filling in defaults where values
 * are missing. convertStringToAttrValue parses single edited values with the same fallbacks.
 * getDOBLegMultipliers reads each leg's price ratio attribute, so that attribute must already have
 * been set by toMultiLegSpread or addDestDefaultLegAttrs.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest;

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

/**
 * Implements BCMLSConstants only to use its keys unqualified; it holds no state of its own.
 */
public class BCMLSDestProvider extends MLSDestProvider implements BCMLSConstants
{
    public BCMLSDestProvider(String destName)
    {
        super(destName, "Destination");  // no Destination Field data
    }

    public BCMLSDestProvider(String destName, OEFieldDestination destField)
    {
        super(destName, "Destination", destField);
    }

    @Override
    public boolean supportsOptionLegs()
    {
        return false;
    }

    @Override
    public List<String> getStrategyNames()
    {
        // Builds a new list on each call, in the order Difference then Yield Difference; callers
        // may change it without affecting later calls.
        List<String> list = new ArrayList<String>();
        list.add(BLUECREST_TYPE_DIFFERENCE);
        list.add(BLUECREST_TYPE_YIELD_DIFFERENCE);
        return list;
    }

    @Override
    public String getStrategyFullClassName(String pkg, String strategy, String suffix)
    {
        // The pkg argument must end with a dot, because the subpackage is appended directly; e.g.
        // pkg "a.b.", strategy "Difference" and suffix "X" give "a.b.bluecrest.BCMLSDifferenceX".
        String destPkg = pkg + "bluecrest.";
        String classBaseName = null;

        // The strategy must not be null, because a switch on a null String throws
        // NullPointerException.
        switch(strategy)
        {
            case BLUECREST_TYPE_DIFFERENCE:
                classBaseName = "BCMLSDifference";
                break;

            case BLUECREST_TYPE_YIELD_DIFFERENCE:
                classBaseName = "BCMLSYieldDifference";
                break;

            default:
                break;
        }
        // Any name other than the two strategies yields null instead of a class name.
        if(classBaseName == null)
        {
            return null;
        }
        else
        {
            return destPkg + classBaseName + suffix;
        }
    }

    @Override
    public MultiLegSpread jsonToMultiLegSpread(String jsonString, Map jsonMap, List<String> errors)
    {
        // A spread object is returned even when parsing fails; it then gets no attributes here,
        // and any error text has been added to errors.
        MultiLegSpread mlSpread = new MultiLegSpread();
        BCMLSSpread bcSpread = mapJSONtoMLSSpread(jsonString, errors);
        if(bcSpread != null)
        {
            toMultiLegSpread(bcSpread, mlSpread);
        }
        return mlSpread;
    }
    
    /**
     * Fills spread from bcSpread. Every leg must have a non-null side, because it is upper-cased
     * without a check.
     */
    public static void toMultiLegSpread(BCMLSSpread bcSpread, MultiLegSpread spread)
    {
        String dest = bcSpread.getDest();
        String exDest = bcSpread.getExDest();
        
        spread.setName(bcSpread.getName());
        spread.setUuid(bcSpread.getUuid());
        spread.setDest(dest); 
        spread.setExDest(exDest);
        spread.putAttribute("templateType", "Destination");

        // Because BCMLSSpread.setBaseCcy ignores its input, this is always the field's initial
        // "USD".
        spread.putAttribute(BASE_CCY, bcSpread.getBaseCcy());  
        
        // When the value is empty or absent, no attribute key is written at all.
        if(!Util.isEmpty(bcSpread.getIgnoreRatiosWhenPricing()))
        {
            spread.putAttribute("Ignore_Ratios_When_Pricing", bcSpread.getIgnoreRatiosWhenPricing());
        }

        // Decimals and tick size always come from the defaults, whatever the JSON holds.
        spread.putAttribute(DECIMALS, BCMLSConstants.DEFAULT_DECIMALS);
        spread.putAttribute(TICK_SIZE, BCMLSConstants.DEFAULT_TICK_SIZE);
        spread.putAttribute(PRICE_ROUNDING, bcSpread.getRounding());
        
        spread.putAttribute(REGION, bcSpread.getRegion());

        // Missing JSON gives 1 through getLegOutTicks, and negatives are raised to 0: -3 becomes
        // 0, missing becomes 1, and 5 stays 5.
        int legOutTicks = bcSpread.getLegOutTicks();
        
        if(legOutTicks < 0)
        {
            legOutTicks = 0;
        }
        spread.putAttribute(LEG_OUT_TICKS, legOutTicks);
        
        // A null or empty choice falls back to AGGRESS_IMMEDIATELY.
        if(Util.isEmpty(bcSpread.getManageLegging()))
        {
            spread.putAttribute(MANAGE_LEGGING, AGGRESS_IMMEDIATELY);
        }
        else
        {
            spread.putAttribute(MANAGE_LEGGING, bcSpread.getManageLegging());
        }
            
        List<BCMLSLegAttributes> legs = bcSpread.getLegAttributes();
        
        // With a null or empty leg list, the spread gets only spread-level attributes.
        if(legs != null && !legs.isEmpty())
        {
            int legIndex = 0;

            for(BCMLSLegAttributes legAttr : legs)
            {
                // Leg indexes start at zero and follow the order of the JSON "leg" array.
                int i = legIndex++;

                // Upper-casing makes a JSON "buy" match the BUY constant.
                spread.putAttribute(i, LEG_SIDE, legAttr.getSide().toUpperCase());
                // Both the symbol and the display keys take symbolName, which is bound from the
                // JSON "SymbolDisplay".
                spread.putAttribute(i, LEG_SYMBOL, legAttr.getSymbolName());
                spread.putAttribute(i, LEG_SYMBOL_DISPLAY, legAttr.getSymbolName());
                spread.putAttribute(i, LEG_SYMBOL_SUBSCRIBE, legAttr.getSymbolSubscribe());

                // A missing currency is stored as an empty string, so the key is always present.
                spread.putAttribute(i, LEG_CCY, emptyIfNull(legAttr.getCcy()));

                // Missing ratios default to 1.0. The FX rate is held as text with an initial
                // "1.0", so it is parsed here with the same 1.0 fallback.
                spread.putAttribute(i, LEG_QTY_RATIO_MLS, toDoubleValue(legAttr.getQtyRatio(), 1.0));
                spread.putAttribute(i, LEG_PRICE_RATIO, toDoubleValue(legAttr.getPriceRatio(), 1.0));
                spread.putAttribute(i, FX_RATE_MLS, toDoubleValue(legAttr.getFxRate(), 1.0));

                // Optional leg attributes:

                if(legAttr.getInstrumentType() != null)
                {
                    // Optional values are written only when present, so an absent one leaves no
                    // key for that leg.
                    spread.putAttribute(i, LEG_INSTRUMENT_TYPE, legAttr.getInstrumentType());
                }
                
                if(legAttr.getSubAccount() != null)
                {
                    // If the name matches a known sub-account, its display name is stored;
                    // otherwise the raw JSON text is kept.
                    SubAccount subAcct = OESubAccountsData.getSubAccountByName(legAttr.getSubAccount());
                    spread.putAttribute(i, SUB_ACCOUNT_MLS, subAcct != null ? subAcct.getDisplayName() : legAttr.getSubAccount());
                }
                if(legAttr.getRefId() != null)
                {
                    spread.putAttribute(i, LEG_REF_ID_MLS, legAttr.getRefId());
                }
            }
        }
    }
    
    /**
     * Never throws: on any mapping error it returns null, adds a message to errors when a list is
     * given, and prints the exception.
     */
    public static BCMLSSpread mapJSONtoMLSSpread(String jsonString, List<String> errors)
    {    
        BCMLSSpread gsSpread = null;
        
        try
        {
            gsSpread = mapJSONToObject(jsonString, BCMLSSpread.class);            
        }
        catch(Exception e)
        {
            if(errors != null)
            {
                errors.add("Error mapping JSON to BCMLSSpread: " + e);
            }
            StringOut.printException("Error mapping JSON to BCMLSSpread: ", e);
        }        
        return gsSpread;
    }
    
    /**
     * Returns null when serialization fails; the exception is printed.
     */
    public static String mapMLSSpreadToJSON(BCMLSSpread bcSpread, boolean pretty)
    {    
        String jsonString = null;
        
        try
        {
            jsonString = mapObjectToJSON(bcSpread, pretty);            
        }
        catch(Exception e)
        {
            StringOut.printException("Error mapping BCMLSSpread to JSON: ", e);
        }        
        return jsonString;
    }
    
    // Returns the specified String parameter converted to the type used for the
    // value of the named attribute, or null if the value can't be used.
    @Override
    public Object convertStringToAttrValue(String attrName, String stringValue, MultiLegSpread spread)
    {
        // A null name or a null value gives null.
        if(attrName == null || stringValue == null)
        {
            return null;
        }
        // OE Table String values:
        Object retValue = stringValue;
        
        // Attribute names not listed below fall through to default and return the string
        // unchanged.
        switch(attrName)
        {
            case BASE_CCY:
            {
                retValue = stringValue;
                break;
            }
            case DECIMALS:            
                // Text that cannot be used falls back to 4 decimals, and a bad tick size falls
                // back to 0.0001.
                retValue = toIntegerValue(stringValue, DEFAULT_DECIMALS);
                break;

            case TICK_SIZE:
                retValue = toDoubleValue(stringValue, DEFAULT_TICK_SIZE);
                break;
                
            case LEG_INSTRUMENT_TYPE:
                retValue = stringValue;
                break;

            case MANAGE_LEGGING:
            {
                retValue = stringValue;
                if(Util.isEmpty(stringValue))
                {
                    retValue = AGGRESS_IMMEDIATELY;
                }
                break;
            }
            case LEG_OUT_TICKS:
                // The fallback here is 1, the same as a missing JSON value. A parsed negative
                // number passes through unchanged; only toMultiLegSpread raises negatives to 0.
                retValue = toIntegerValue(stringValue, 1);
                break;

            case LEG_SIDE:
                // Stored upper-case to match the form written by toMultiLegSpread.
                retValue = stringValue.toUpperCase();
                break;

            case LEG_QTY_RATIO_MLS:
            case LEG_PRICE_RATIO:
                retValue = toDoubleValue(stringValue, 1.0);
                break;

            case LEG_CCY:
            case LEG_SYMBOL:
            case LEG_SYMBOL_DISPLAY:
            case LEG_SYMBOL_SUBSCRIBE:
            {
                retValue = stringValue;
                break;
            }
            case FX_RATE_MLS:
                retValue = toDoubleValue(stringValue, 1.0);
                break;

            case SUB_ACCOUNT_MLS:
                // The text is checked first as a sub-account name, then as a display name; if
                // neither matches, or the text is empty, null is returned so the value is cleared.
                // Unlike toMultiLegSpread, a match returns the input text itself rather than the
                // display name.
                if(Util.isNotEmpty(stringValue))
                {
                    SubAccount subAcct = OESubAccountsData.getSubAccountByName(stringValue);
                    if(subAcct == null)
                    {
                        subAcct = OESubAccountsData.getSubAccountByDisplayName(stringValue);
                    }
                    retValue = subAcct != null ? stringValue : null;    // If no match, clear the value
                }
                else
                {
                    retValue = null;
                }
                break;

            case LEG_REF_ID_MLS:
            {
                retValue = stringValue;
                break;
            }
            default:
            {
                // no-op
                break;
            }
        }
        return retValue;
    }

    @Override
    public void addDestDefaultLegAttrs(MultiLegSpread spread, int legIndex)
    {
        String empty = "";
        
        // New legs get a price ratio and an FX rate of 1.0, so getDOBLegMultipliers finds a price
        // ratio to read.
        spread.putAttribute(legIndex, LEG_PRICE_RATIO, 1D);
        spread.putAttribute(legIndex, FX_RATE_MLS, 1D);
    }

    @Override
    public void getTermsConfig(MultiLegSpread spread, MultiLegSpread.TermsConfig config)
    {
        // Delegates to the static form, so the same terms can be built without a provider
        // instance.
        initTermsConfig(spread, config);
    }
    
    public static void initTermsConfig(MultiLegSpread spread, MultiLegSpread.TermsConfig config)
    {
        // The terms are fixed; the spread's own Decimals, Tick_Size and Rounding attributes are
        // not consulted.
        config.useOppositeSide = false;
        config.includeDescriptions = false;       
        config.useRounding = false;
        config.isPassive = true;
        // BigDecimal.valueOf uses the double's canonical string form, so 0.0001 is kept exactly.
        config.tickIncrement = BigDecimal.valueOf(DEFAULT_TICK_SIZE);
        config.decimals = DEFAULT_DECIMALS;
        config.mathRoundingPrecision = BCMLSConstants.MATH_PRECISION;
        config.isIgnoreRatios = true;
    }

    @Override
    public List<BigDecimal> getDOBLegMultipliers(MultiLegSpread spread, int legIndex, SymbolData legSymbolData, List<FXRate> fxRates, AtomicBoolean fxRateHandled)
    {
        // Setting the flag to false tells the caller that the returned multiplier does not include
        // the FX rates; the fxRates list is not read here.
        fxRateHandled.set(false);
        List<BigDecimal> multiplierList = new ArrayList<>();

        // Returns one element, the leg's price ratio, parsed from its string form; e.g. a stored
        // 0.5 gives [0.5]. The attribute must exist, because a missing value makes toString throw
        // NullPointerException.
        BigDecimal priceRatioBD = MultiLegEntity.getBigDecimal(spread.getAttribute(legIndex, LEG_PRICE_RATIO).toString());
        multiplierList.add(priceRatioBD);
        return multiplierList;
    }

}
