package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

/**
 * This is the <i>Percent Complete Pref Currency Calculator</i>.
 * <p>
 * It calculates the percent complete for the composite by dividing the sum of all the dollar volume completed by the
 * sum of all the dollar volume to trade.
 *
 */
public class PercentCompletePrefCurrencyCalculator extends AbstractCalculator {

	@Override
	public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
		double percentCompleted = calculatePercentComplete(calculatorProvider);
		return CalculatorValues.doubleValue(fid, percentCompleted);
	}

	@Override
	public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {

		final Iterable<? extends AbstractCalculatorProvider> entries = compositeProvider
				.hasTargets() ? compositeProvider.getTargets() : compositeProvider.getOrders();

		double totalPercentComplete = calculateTotalPercentComplete(entries);
		return CalculatorValues.doubleValue(fid, totalPercentComplete);

	}

	/**
	 * For an iterable sequence of provider (e.g., the metrics for the orders that comprise the composite),
	 * sum up the total value and the completed value, and calculate their ratio.
	 *
	 * @param calculatorProviders
	 *            - provider from which to draw the metrics associated with each order.
	 * @return - result
	 */
	public static double calculateTotalPercentComplete(Iterable<? extends CalculatorProvider> calculatorProviders) {

		// Both fields are looked up by key on every call. If either lookup returns null, the
		// method returns 0.0 without visiting any provider.
		TMField totalField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65087");
		TMField completedField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65086");
		if ((totalField != null) && (completedField != null)) {

			// Each provider contributes the component values of the two looked-up fields, summed
			// separately. The ratio of the sums weights larger totals more heavily.
			double completedValueSum = 0.0;
			double totalValueSum = 0.0;
			for (CalculatorProvider calculatorProvider : calculatorProviders) {
				CalculatorValue completedCalcValue = completedField.calculateComponentValue(calculatorProvider);
				CalculatorValue totalCalcValue = totalField.calculateComponentValue(calculatorProvider);
				double completedValue = completedCalcValue.getDouble();
				double totalValue = totalCalcValue.getDouble();

				completedValueSum += completedValue;
				totalValueSum += totalValue;
			}
			return percentComplete(totalValueSum, completedValueSum);
		}
		return 0.0;

	}

	/**
	 * For the current component value, calculate the percent complete, namely the ratio of
	 * completed value to total value.
	 *
	 * @param calculatorProvider
	 *            - value from which to draw the metrics associated with the order.
	 * @return - result
	 */
	public static double calculatePercentComplete(CalculatorProvider calculatorProvider) {

		// This follows the same lookup rule as the composite path. A missing field gives 0.0 for
		// every component.
		TMField totalField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65087");
		TMField completedField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65086");
		if ((totalField != null) && (completedField != null)) {

			// Only getDouble is read, so a non-numeric field value contributes whatever getDouble
			// returns for it.
			CalculatorValue completedCalcValue = completedField.calculateComponentValue(calculatorProvider);
			CalculatorValue totalCalcValue = totalField.calculateComponentValue(calculatorProvider);
			double completedValue = completedCalcValue.getDouble();
			double totalValue = totalCalcValue.getDouble();

			return percentComplete(totalValue, completedValue);
		}
		return 0.0;

	}

	/**
	 * Calculates the ratio of <code>completedValue</code> to <code>totalValue</code>.
	 * If <code>totalValue</code> is less than or equal to zero, then the return is zero.
	 *
	 * @param totalValue
	 *            - value denominator
	 * @param completedValue
	 *            - value numerator
	 * @return - result, zero if <code>totalValue</code> less than or equal to zero.
	 */
	static double percentComplete(double totalValue, double completedValue) {

		// A total of zero or less yields 0.0. Example: 40 of 160 gives 25.0.
		double completedRatio = totalValue > 0 ? completedValue / totalValue : 0.0;
		return completedRatio * 100.0;

	}

}
