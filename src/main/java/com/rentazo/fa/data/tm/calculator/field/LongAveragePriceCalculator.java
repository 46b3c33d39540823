/*
 * Works out the long-side average price of a composite as a quantity-weighted mean over its
 * orders. Each order's own average price comes from the inherited component calculation. Its
 * weight is its day quantity plus its long-side carry, and only orders whose weight is positive
 * count. Only buy-side providers pass test.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

import java.util.Collection;

public class LongAveragePriceCalculator extends PosAveragePriceCalculator {

  @Override
  public boolean test(final CalculatorProvider provider) {
    return SideValueCalculator.isBuySide(provider.getOrderMessage());
  }

  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
    final Collection<OrderCalculatorProvider> calculatorProviders = compositeProvider.getOrders();
    double avgPriceSum = 0.0;
    double posQuantSum = 0.0;
    // Example: order A averages 10.0 on 100 shares and order B averages 20.0 on 300, giving (1000
    // + 6000) / 400 = 17.5.
    for(final OrderCalculatorProvider calculatorProvider : calculatorProviders) {
      final CalculatorValue avgPrice = calculateComponentValue(fid, calculatorProvider);
      if (avgPrice != null) {

        double quantityDay = 0.0;
        long overnight = 0;
        long quantity = 0;

        final CalculatorValue quantityValue = Calculators.calculateComponentValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24848"), calculatorProvider);
        final CalculatorValue longSideCarry = Calculators.calculateComponentValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65383"), calculatorProvider);

        if (quantityValue != null) {
          quantityDay = quantityValue.getDouble();
        }

        if (longSideCarry != null) {
          overnight = longSideCarry.getLong();
        }

        // The day quantity is cut to a whole number before the overnight carry is added. A missing
        // value on either side counts as zero.
        quantity = (long) quantityDay + overnight;

        // Orders with zero or negative combined quantity add nothing, so they cannot pull the mean
        // the wrong way.
        if (quantity > 0) {
          avgPriceSum += (avgPrice.getDouble() * quantity);
          posQuantSum += quantity;
        }
      }
    }

    double avgPriceRoll = 0.0d;
    // With no counted orders, or an empty composite, the result is 0.0 rather than a division by
    // zero.
    if (posQuantSum != 0.0d) {
      avgPriceRoll = avgPriceSum / posQuantSum;
    }

    return CalculatorValues.doubleValue(fid, Double.valueOf(avgPriceRoll));
  }
}
