package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OCGreekOptions;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;

/**
 * The option's price less its theoretical value ("OP-TV"): how far the market prices the option
 * above (positive) or below its theoretical value. The option's price is the one its greek
 * options price the option with (last, bid, ask, mid or previous close).
 */
public class OPTVAD extends DoubleAD {
    private static final long serialVersionUID = 1L;

    /**
     * @return the option of the parent symbol, or null when it is not an option or has no option
     *         data
     */
    static OptionData findOptionData(SymbolData symbolData) {
        if (symbolData == null || !symbolData.isOption()) {
            return null;
        }
        SymbolAttributeData ad = symbolData.getAttribute(3868);
        if (!(ad instanceof OptionDataAD)) {
            return null;
        }
        return (OptionData) ((OptionDataAD) ad).getValue();
    }

    /**
     * @return the option's market price by its greek options' price type (the last price when they
     *         use a fixed price), NaN when the option has none
     */
    static double findOptionPrice(SymbolData symbolData, OptionData optionData) {
        OCGreekOptions greekOptions = optionData.findGreekOptions();
        int priceType = greekOptions != null && greekOptions.isUseOptionPriceType() ? greekOptions.getOptionPriceType() : OCGreekOptions.PRICE_LAST;
        SymbolAttributeData price = symbolData.getAttribute(priceType);
        return price instanceof PriceAD ? ((PriceAD) price).getDoubleValue() : Double.NaN;
    }

    @Override
    public double getDoubleValue() {
        SymbolData symbolData = getParent();
        OptionData optionData = findOptionData(symbolData);
        if (optionData == null) {
            return 0.0;
        }
        return findOptionPrice(symbolData, optionData) - optionData.getCurrentTheoreticalValue();
    }

    @Override
    public String toString() {
        SymbolData symbolData = getParent();
        if (symbolData == null) {
            return "";
        }
        if (!symbolData.isOption()) {
            return "n/a";
        }
        double value = getDoubleValue();
        return Double.isNaN(value) || Double.isInfinite(value) ? "n/a" : super.toString();
    }
}
