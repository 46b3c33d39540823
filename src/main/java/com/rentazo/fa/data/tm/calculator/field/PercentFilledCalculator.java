/*
 * Computes percent filled as a double on a 0 to 100 scale. For a single provider, pending or
 * position messages that carry long field 24640 use that value directly. Otherwise the percentage
 * comes from completed over original quantity. For a composite of several entries, quantities are
 * summed across entries before dividing. Any result of zero or below is reported through the zero
 * value, not a plain double value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.OriginalQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

/**
 * This is the <i>Percent Filled</i> calculator.
 *
 */
public class PercentFilledCalculator implements Calculator
{

	@Override
	public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider)
	{

		double percentFilled = percentFilled(calculatorProvider);
		// Zero or negative percentages collapse to the dedicated zero value.
		return percentFilled <= 0.0
			? CalculatorValues.zeroDoubleValue(fid)
			: CalculatorValues.doubleValue(fid, percentFilled);

	}

	@Override
	public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider)
	{

		final Collection<? extends AbstractCalculatorProvider> calculatorValues = compositeProvider.hasTargets()
			? compositeProvider.getTargets()
			: compositeProvider.getOrders();

		// Empty collections are not special-cased. percentFilledTotal then sums nothing and gets 0
		// over 0, which returns 0.0 and becomes the zero value.
		if (calculatorValues.size() == 1)
		{
			return calculateComponentValue(fid, calculatorValues.iterator().next());
		}

		double percentFilled = percentFilledTotal(calculatorValues);
		return percentFilled <= 0.0
			? CalculatorValues.zeroDoubleValue(fid)
			: CalculatorValues.doubleValue(fid, percentFilled);
	}

	public static double percentFilled(CalculatorProvider calculatorProvider)
	{
		OrderMessage message = calculatorProvider.getOrderMessage();
		if (OrderMessages.isPendingOrPositionMessage(message))
		{
			OEFieldLong percentFilledField = message.getLong(24640);
			if (percentFilledField != null)
			{
				// The integer stored on the message takes precedence and is returned without
				// recomputing from quantities.
				return percentFilledField.getInteger();
			}

		}

		// Reached for other message kinds, or when field 24640 is absent.
		long originalQuantity = OriginalQuantityCalculator.originalQuantity(calculatorProvider.getOrderMessage());
		long completedQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(calculatorProvider.getOrderMessage());
		return calculatePercentFilled(completedQuantity, originalQuantity);

	}

	public static double percentFilledTotal(Iterable<? extends CalculatorProvider> calculatorProviders)
	{
		// The accumulators are long, so summing many int quantities cannot overflow int.
		long totalCompletedQuantity = 0;
		long totalOriginalQuantity = 0;

		for (CalculatorProvider calculatorProvider : calculatorProviders)
		{

			OrderMessage message = calculatorProvider.getOrderMessage();
			int completedQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(message);
			int originalQuantity = OriginalQuantityCalculator.originalQuantity(message);

			// An entry with no original quantity counts as fully filled. For example, entries (50
			// completed, 0 original) and (25, 100) total 75 over 150, giving 50.0.
			if (originalQuantity == 0)
			{
				originalQuantity = completedQuantity;
			}

			totalCompletedQuantity += completedQuantity;
			totalOriginalQuantity += originalQuantity;
		}

		return calculatePercentFilled(totalCompletedQuantity, totalOriginalQuantity);
	}

	public static double calculatePercentFilled(long completedQuantity, long originalQuantity)
	{
		if (originalQuantity <= 0)
		{
			// With no positive denominator, any positive fill reads as 100, otherwise 0.
			return completedQuantity <= 0 ? 0.0 : 100.0;
		}

		// The cast forces floating division. For example, 30 of 120 gives 25.0; completed above
		// original can exceed 100.
		return completedQuantity / (double)originalQuantity * 100.0;
	}

}
