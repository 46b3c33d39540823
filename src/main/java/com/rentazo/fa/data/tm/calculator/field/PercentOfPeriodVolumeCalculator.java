package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.field.analytics.AnalyticsCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multileg;

/**
 * This is the <i>Percent of Period Volume</i> calculator.
 *
 */
public class PercentOfPeriodVolumeCalculator extends AbstractCalculator
{
	@Override
	public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider)
	{
		double pctOfPeriodVolume = percentOfPeriodVolume(calculatorProvider);

		return CalculatorValues.doubleValue(fid, pctOfPeriodVolume);
	}

	@Override
	public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider)
	{

		// this field/column is not applicable for a pair/oms
		if (compositeProvider.isHeadFor(Multileg.PAIRS))
		{
			return CalculatorValues.nullValue(fid);
		}

		// Targets take precedence; orders are used only when the composite has no targets.
		final Iterable<? extends AbstractCalculatorProvider> calculatorProviders = compositeProvider.hasTargets()
			? compositeProvider.getTargets()
			: compositeProvider.getOrders();

		double pctOfPeriodVolume = percentOfPeriodVolume(calculatorProviders);

		return CalculatorValues.doubleValue(fid, pctOfPeriodVolume);
	}

	public static double percentOfPeriodVolume(Iterable<? extends CalculatorProvider> calcProviders)
	{
		// Numerator and denominator are summed separately. A provider whose delta volume is
		// unavailable adds 0 to the denominator but still adds its completed quantity.
		long completedSum = 0;
		long deltaVolSum = 0;

		for (CalculatorProvider calcProvider : calcProviders)
		{
			long completedQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(calcProvider.getOrderMessage());
			long deltaVolume = deltaVolume(calcProvider);

			completedSum += completedQuantity;
			deltaVolSum += deltaVolume;
		}

		return percentOfPeriodVolume(completedSum, deltaVolSum);
	}

	public static double percentOfPeriodVolume(CalculatorProvider calcProvider)
	{
		long completedQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(calcProvider.getOrderMessage());
		long deltaVolume = deltaVolume(calcProvider);

		return percentOfPeriodVolume(completedQuantity, deltaVolume);
	}

	/**
	 * percent of period volume calculation
	 * <p>
	 * pct of period volume is calculated as:
	 * <p>
	 * completed quantity divided by the quantity added to the market during the delta
	 *
	 * @param completedQuantity		number of shares that this order has traded
	 * @param deltaVolume		number of shares that transpired during this period
	 * @return					result
	 */
	public static double percentOfPeriodVolume(long completedQuantity, long deltaVolume)
	{
		// A zero delta volume yields 0.0 instead of dividing. The result is a plain ratio, not
		// scaled by 100. Example: 500 completed over 2000 delta gives 0.25. A negative delta
		// passes the check and gives a negative result.
		if (deltaVolume != 0)
		{

			return completedQuantity / (double)deltaVolume;
		}

		return 0.0;
	}

	/**
	 * Cached after the first successful lookup. While the lookup returns null, it is retried on
	 * every call.
	 */
	static TMField deltaVolumeField = null;

	public static long deltaVolume(CalculatorProvider calcProvider)
	{
		if (deltaVolumeField == null)
		{
			// analytics delta volume field
			deltaVolumeField = TMFields.getFieldByIntegerKey(41552);
		}

		if (deltaVolumeField != null)
		{
			CalculatorValue deltaVolumeValue = AnalyticsCalculator.analyticsFieldValue(deltaVolumeField, calcProvider);

			// A non-numeric analytics value, or a missing field, is treated as 0 delta volume.
			if (deltaVolumeValue.isNumeric())
			{
				return deltaVolumeValue.getLong();
			}
		}

		return 0;
	}

}
