package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.function.Predicate;

/**
 * The average price (24601) of the positions of one side; the subclass tells by {@link #test}
 * which rows are of its side.
 */
public abstract class PosAveragePriceCalculator extends AbstractCalculator implements Predicate<CalculatorProvider> {

    /**
     * @return the row's average price when it is of the side, else null
     */
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        if (!test(calculatorProvider)) {
            return null;
        }
        final OEFieldDouble averagePrice = calculatorProvider.getOrderMessage().getOEFieldDouble(OEFieldIDs.POS_AVERAGE_PRICE);
        if (averagePrice == null) {
            return null;
        }
        return CalculatorValues.doubleValue(fid, averagePrice.getDouble());
    }
}
