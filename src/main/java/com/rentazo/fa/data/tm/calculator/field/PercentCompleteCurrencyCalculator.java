package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * This is the <i>Percent Complete Currency Calculator</i>.
 * <p>
 * It calculates the percent complete for the composite by dividing the sum of all the dollar volume completed by the
 * sum of all the dollar volume to trade.
 *
 */
public class PercentCompleteCurrencyCalculator extends AbstractCalculator
{

	@Override
	public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider)
	{
		double percentCompleted = calculatePercentComplete(calculatorProvider);
		return CalculatorValues.doubleValue(fid, percentCompleted);
	}

	/**
	 * Always aggregates by summing the values, with no single-entry shortcut. For one entry the
	 * sum gives the same result as calculateComponentValue.
	 */
	@Override
	public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider)
	{

		final Iterable<? extends AbstractCalculatorProvider> entries = compositeProvider.hasTargets()
			? compositeProvider.getTargets()
			: compositeProvider.getOrders();

		double totalPercentComplete = calculateTotalPercentComplete(entries);
		return CalculatorValues.doubleValue(fid, totalPercentComplete);

	}

	/**
	 * For an iterable sequence of provider (e.g., the metrics for the orders that comprise the composite),
	 * sum up the total value and the completed value, and calculate their ratio.
	 *
	 * @param calculatorProviders	provider from which to draw the metrics associated with each order.
	 * @return						result
	 */
	public static double calculateTotalPercentComplete(Iterable<? extends CalculatorProvider> calculatorProviders)
	{

		// The result is value-weighted, not a mean of per-entry percents. For example, A at 50 of
		// 100 and B at 0 of 900 give 50/1000 = 5.0, not 25.0. An empty iterable leaves both sums
		// at 0 and returns 0.0.
		double completedValueSum = 0.0;
		double totalValueSum = 0.0;

		for (CalculatorProvider calculatorProvider : calculatorProviders)
		{
			completedValueSum += CompletedValueCalculator.completedValue(calculatorProvider);
			totalValueSum += TotalValueCalculator.totalValue(calculatorProvider);
		}

		return percentComplete(totalValueSum, completedValueSum);

	}

	/**
	 * For the current component value, calculate the percent complete, namely the ratio of
	 * completed value to total value.
	 *
	 * @param calculatorProvider	value from which to draw the metrics associated with the order.
	 * @return						result
	 */
	public static double calculatePercentComplete(CalculatorProvider calculatorProvider)
	{

		double completedValue = CompletedValueCalculator.completedValue(calculatorProvider);
		double totalValue = TotalValueCalculator.totalValue(calculatorProvider);

		return percentComplete(totalValue, completedValue);

	}

	/**
	 * Calculates the ratio of <code>completedValue</code> to <code>totalValue</code>.
	 * If <code>totalValue</code> is less than or equal to zero, then the return is zero.
	 *
	 * @param totalValue		value denominator
	 * @param completedValue	value numerator
	 * @return					result, zero if <code>totalValue</code> less than or equal to zero.
	 */
	static double percentComplete(double totalValue, double completedValue)
	{

		// A zero or negative total returns 0.0 instead of dividing. Example: 250 completed of 1000
		// total gives 0.25 * 100 = 25.0, scaled to percent.
		double completedRatio = totalValue > 0 ? completedValue / totalValue : 0.0;
		return completedRatio * 100.0;

	}

}
