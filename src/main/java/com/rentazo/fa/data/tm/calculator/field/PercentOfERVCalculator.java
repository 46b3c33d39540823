/*
 * Computes a percent of ERV as a fraction, not scaled by 100. For one provider it is leaves
 * divided by (volAve60 times volAve20PctW, minus cumulative volume, plus leaves), or 0 when that
 * denominator is not positive. Composites headed for multileg pairs get a null value. A single
 * target in a non-summary composite, or a single order, goes through the component path. Otherwise
 * each order's fraction is weighted by its leaves times lastPlus over the composite's total cost
 * sum, and the weighted fractions are added.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.LeavesQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Collection;

/**
 * This is the <i>Percent of ERV</i> calculator.
 *
 */
public class PercentOfERVCalculator extends AbstractCalculator
{

	@Override
	public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider)
	{
		return CalculatorValues.doubleValue(fid, percentOfErv(calculatorProvider));
	}

	/**
	 * Calculates the weighted PercentOfErv, namely sum((leaves cost / total cost) * % of ERV) over the orders.
	 */
	@Override
	public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider)
	{

		// this field/column is not applicable for multileg pairs nor its oms
		if (compositeProvider.isHeadFor(Multileg.PAIRS))
		{
			// Pair heads return null here, before any targets or orders are read.
			return CalculatorValues.nullValue(fid);
		}

		Collection<TargetCalculatorProvider> targets = compositeProvider.getTargets();
		// In a summary composite a single target is not used; control falls through to the order
		// checks.
		if (targets.size() == 1) {
			if(!compositeProvider.isSummary())
				return calculateComponentValue(fid, targets.iterator().next());
		}
		Collection<OrderCalculatorProvider> orders = compositeProvider.getOrders();

		{
			if (orders.size() == 1)
			{
				// A single order is delegated even for summary composites.
				return calculateComponentValue(fid, orders.iterator().next());
			}
		}
	
		// Total cost comes from the whole composite while the weighted sum runs over its orders
		// only.
		double totalCost = TotalCostCalculator.totalCostSum(compositeProvider);
		double weightedErvSum = weightedErvSum(orders, totalCost);
		return CalculatorValues.doubleValue(fid, weightedErvSum);
	}
	
	private static double percentOfErv(CalculatorProvider calculatorProvider)
	{
		SymbolData symbolData = calculatorProvider.getSymbolData();
		OrderMessage orderMessage = calculatorProvider.getOrderMessage();

		return percentOfErv(
				LeavesQuantityCalculator.leaves(orderMessage),
				Calculators.volAve60(symbolData),
				Calculators.volAve20PctW(symbolData),
				Calculators.cumVol(symbolData));
	}

	private static double percentOfErv(long leaves, long volAve20, double volAve20_PercentW, long cumVol)
	{
		// For example, 1000 times 0.5 gives 500. With cumVol 300 and leaves 100, erv is 300 and
		// the result is about 0.333.
		double volAve = volAve20 * volAve20_PercentW;
		double erv = volAve - cumVol + leaves;

		// A zero or negative erv yields 0.0 instead of a division by it.
		return erv > 0 ? leaves / erv : 0.0;
	}

	private static double weightedErvSum(Collection<? extends CalculatorProvider> calculatorProviders, double totalCost)
	{
		// Each order is weighted independently; percentOfErv reads leaves from the message a
		// second time.
		return calculatorProviders.stream().mapToDouble(c ->
		{
			int leaves = LeavesQuantityCalculator.leaves(c.getOrderMessage());
			double pctErv = percentOfErv(c);
			double lastPlus = Calculators.lastPlus(c.getSymbolData());

			return weightedErv(pctErv, leaves, lastPlus, totalCost);
		}).sum();
	}

	private static double weightedErv(double percentERV, long leaves, double lastPlus, double totalCostSum)
	{
		// This prevents division by zero, and then every weight is 0.
		if (totalCostSum == 0.0)
		{
			return 0.0;
		}

        // For example, 200 leaves at 10.0 cost 2000. Over a total of 8000 that is 0.25, and times
        // a fraction of 0.4 it gives 0.1.
        double leavesCost = leaves * lastPlus;
        double leavesCostPct = leavesCost / totalCostSum;
		return leavesCostPct * percentERV;
	}

}
