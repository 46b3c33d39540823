/*
 * Supplies the options variant of the JPM MLS destination. It names four strategies and maps each
 * to a class under an "options." subpackage. It also seeds default per-leg attributes and returns
 * per-leg multipliers read back from those attributes. JSON parsing, attribute conversion and
 * terms setup are delegated to static helpers on JPMMLSFuturesDestProvider, so both providers read
 * the same JSON format.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.dob.mls.fx.FXRate;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <code>MultiLegSpreadDestProvider</code> that has JPM as a destination.
 *
 */
public class JPMMLSOptionsDestProvider extends MLSDestProvider implements JPMMLSConstants
{
    public JPMMLSOptionsDestProvider(String destName)
    {
        // Both constructors pass the fixed "Options" label to the superclass along with the
        // caller's destination name.
        super(destName, "Options");
    }

    public JPMMLSOptionsDestProvider(String destName, OEFieldDestination destField)
    {
        super(destName, "Options", destField);
    }

    @Override
    public boolean supportsOptionLegs()
    {
        return true;
    }

    @Override
    public List<String> getStrategyNames()
    {
        // A new list is built on each call, so callers may change it freely; the four names must
        // match the case labels in getStrategyFullClassName.
        List<String> list = new ArrayList<>();
        list.add("In-line");
        list.add("Ratio");
        list.add("Difference");
        list.add("PnL Neutral Difference");

        return list;
    }

    @Override
    public String getStrategyFullClassName(String pkg, String strategy, String suffix)
    {
        // pkg is concatenated as is, so it must end with a dot; for example pkg "a.b.", strategy
        // "Ratio" and suffix "X" give "a.b.options.JPMMLSRATIOOptionX".
        String optionPkg = pkg + "options.";
        String classBaseName = null;

        // Matching is exact and case-sensitive, and a null strategy makes the String switch throw
        // NullPointerException.
        switch (strategy)
        {
            case "In-line":
                classBaseName = "JPMMLSINLINEOption" + suffix;
                break;
            case "Ratio":
                classBaseName = "JPMMLSRATIOOption" + suffix;
                break;
            case "Difference":
                classBaseName = "JPMMLSDIFFERENCEOption" + suffix;
                break;
            case "PnL Neutral Difference":
                classBaseName = "JPMMLSPNLNEUTRALDIFFOption" + suffix;
                break;
        }

        // Any name outside the four cases leaves classBaseName null, so the method returns null
        // rather than a class name.
        if (classBaseName == null)
        {
            return null;
        } else
        {
            return optionPkg + classBaseName;
        }
    }

    /**
     * Convert the JSON meta-data into a spread object.
     *
     * @param jsonString representation of the spread
     * @param errors     flag errors
     * @return a representation of the spread
     */
    @Override
    public MultiLegSpread jsonToMultiLegSpread(String jsonString, Map jsonMap, List<String> errors)
    {
        MultiLegSpread mlSpread = new MultiLegSpread();
        JPMMLSSpread jpmSpread = JPMMLSFuturesDestProvider.mapJSONtoMLSSpread(jsonString, errors);
        // When parsing yields null, the caller still gets an empty MultiLegSpread rather than
        // null; the errors list is handed to the parser.
        if (jpmSpread != null) {
            JPMMLSFuturesDestProvider.toMultiLegSpread(jpmSpread, mlSpread);
        }
        return mlSpread;
    }

    @Override
    public void addDestDefaultLegAttrs(MultiLegSpread spread, int legIndex)
    {
        final String empty = "";

        spread.putAttribute(legIndex, "Price Ratio", 1.0);
        spread.putAttribute(legIndex, "Coefficient", 1.0);
        spread.putAttribute(legIndex, "Max_Cxls", empty);
        spread.putAttribute(legIndex, "FX_Rate", "PClose");
        spread.putAttribute(legIndex, "Child_Order_Type", "LMT");
        spread.putAttribute(legIndex, "Display_Multiplier", 1.0);
        spread.putAttribute(legIndex, "LeadingLeg", "N");
    }

    @Override
    public Object convertStringToAttrValue(String attrName, String attrStringValue, MultiLegSpread spread)
    {
        return JPMMLSFuturesDestProvider.getAttrValue(attrName, attrStringValue);
    }

    @Override
    public void getTermsConfig(MultiLegSpread spread, MultiLegSpread.TermsConfig config)
    {
        JPMMLSFuturesDestProvider.initTermsConfig(spread, config);
    }

    @Override
    public List<BigDecimal> getDOBLegMultipliers(MultiLegSpread spread, int legIndex, SymbolData legSymbolData, List<FXRate> fxRates, AtomicBoolean fxRateHandled)
    {
        // No FX conversion is applied to these multipliers, so the flag is reported as not handled
        // and fxRates is not read.
        fxRateHandled.set(false);

        List<BigDecimal> multiplierList = new ArrayList<>();

        // Both attributes are read through toString, so a leg lacking either one throws
        // NullPointerException. With the defaults set above, each parses from 1.0, and the list
        // order is always price ratio then coefficient.
        BigDecimal priceRatioBD = MultiLegEntity.getBigDecimal(spread.getAttribute(legIndex, "Price Ratio").toString());
        BigDecimal coeffBD = MultiLegEntity.getBigDecimal(spread.getAttribute(legIndex, "Coefficient").toString());

        multiplierList.add(priceRatioBD);
        multiplierList.add(coeffBD);

        return multiplierList;
    }

}
