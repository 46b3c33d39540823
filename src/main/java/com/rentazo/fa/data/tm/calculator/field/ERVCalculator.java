/*
 * Computes a volume figure for a symbol from Calculators.volAve60, volAve20PctW and cumVol, and
 * returns it as a double field value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class ERVCalculator extends AbstractCalculator
{

    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
    {
        return CalculatorValues.doubleValue(field, ervValue(calculatorProvider));
    }

    /**
     * The same SymbolData instance feeds all three lookups.
     */
    private static double ervValue(CalculatorProvider calcProvider)
    {
        SymbolData symbolData = calcProvider.getSymbolData();
        long volAve = Calculators.volAve60(symbolData);
        double volAvePct = Calculators.volAve20PctW(symbolData);
        long volume = Calculators.cumVol(symbolData);
        return erv(volAve, volAvePct, volume);
    }

    /**
     * The long average is promoted to double before the product. For example, 1,000,000 × 0.5 −
     * 300,000 gives 200,000, which is above zero, while a volume of 600,000 gives −100,000.
     */
    private static double erv(long volAve, double volAvePercentW, long volume)
    {
        //    Rule of Thumb for Unusual Volume; Compare to:  (Avg V 60) X (Avg V Pct 20 W) - Cumulative Volume.
        //    Greater than zero: significant
        return (volAve * volAvePercentW) - volume;
    }
}
