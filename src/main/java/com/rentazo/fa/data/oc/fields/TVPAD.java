package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;

/**
 * The option's theoretical value premium ("TVP"): its price less its theoretical value, as a
 * percentage of the theoretical value. With a price of 2.20 and a theoretical value of 2.00 it is
 * 10.
 */
public class TVPAD extends DoubleAD {
    private static final long serialVersionUID = 1L;

    @Override
    public double getDoubleValue() {
        SymbolData symbolData = getParent();
        OptionData optionData = OPTVAD.findOptionData(symbolData);
        if (optionData == null) {
            return 0.0;
        }
        double theoreticalValue = optionData.getCurrentTheoreticalValue();
        if (theoreticalValue == 0.0) {
            return Double.NaN;
        }
        double price = OPTVAD.findOptionPrice(symbolData, optionData);
        return (price - theoreticalValue) / theoreticalValue * 100.0;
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
