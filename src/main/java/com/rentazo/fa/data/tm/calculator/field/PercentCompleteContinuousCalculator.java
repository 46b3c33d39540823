/*
 * Computes an integer percent complete for one provider, and for a composite of providers. For one
 * provider, the kind of order message picks the quantity pair. Portfolio messages use target
 * completed quantity against target shares. Pending messages use cumulative shares against pending
 * shares. Position messages use cumulative shares against position original quantity. A composite
 * draws its targets when it has any, otherwise its orders. An empty composite yields a null value,
 * one entry goes through the component path, and several entries go to
 * PercentCompleteCalculator.percentCompleteAverage.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

/**
 * This is the <i>Percent Complete Continuous</i> calculator.
 *
 */
public class PercentCompleteContinuousCalculator implements Calculator
{

	@Override
	public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider)
	{
		int percentCompleteContinous = percentCompleteContinuous(calculatorProvider);
		return CalculatorValues.integerValue(fid, percentCompleteContinous);
	}

	@Override
	public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider)
	{

		final Collection<? extends AbstractCalculatorProvider> calculatorProviders = compositeProvider.hasTargets()
			? compositeProvider.getTargets()
			: compositeProvider.getOrders();

		if (calculatorProviders.isEmpty())
		{
			return CalculatorValues.nullValue(fid);
		}

		if (calculatorProviders.size() == 1)
		{
			// A lone entry reuses the component path, so the composite shows the same number as
			// that entry's own row.
			return calculateComponentValue(fid, calculatorProviders.iterator().next());
		}

		int percentComplete = PercentCompleteCalculator.percentCompleteAverage(calculatorProviders);
		return CalculatorValues.integerValue(fid, percentComplete);

	}

	public static int percentCompleteContinuous(CalculatorProvider calculatorProvider)
	{

		OrderMessage message = calculatorProvider.getOrderMessage();
		
		// The checks run in a fixed order and the first match wins, so a message that meets more
		// than one predicate is treated as portfolio before pending before position.
		if(OrderMessages.isPortfolioMessage(message))
		{
			return targetPercentCompleteContinous(message);
		}
		if (OrderMessages.isPendingMessage(message))
		{
			return pendingPercentCompleteContinuous(message);
		}

		if (OrderMessages.isPositionMessage(message))
		{
			return positionPercentCompleteContinuous(message);
		}

		// Messages of none of the three kinds count as 0 percent rather than failing.
		return 0;
	}

	static int positionPercentCompleteContinuous(OrderMessage message)
	{
		int positionCompletedQuantityContinuous = orderCompletedQuantityContinuous(message);

		int positionOriginalQuantityContinuous = PercentCompleteCalculator.positionOriginalQuantity(message);

		return PercentCompleteCalculator.percentComplete(positionCompletedQuantityContinuous, positionOriginalQuantityContinuous);
	}

	private static int pendingPercentCompleteContinuous(OrderMessage message)
	{

		int pendingCompletedQuantityContinuous = orderCompletedQuantityContinuous(message);

		// Unlike the position branch, the denominator here is the pending share count from
		// SharesCalculator.
		int pendingOriginalQuantity = SharesCalculator.pendingShares(message);

		return PercentCompleteCalculator.percentComplete(pendingCompletedQuantityContinuous, pendingOriginalQuantity);

	}
	
	private static int targetPercentCompleteContinous(OrderMessage message)
	{
		int targetCompletedQuantity = PercentCompleteCalculator.targetCompletedQuantity(message);
		
		int targetOriginalQuantity = SharesCalculator.targetShares(message);
		
		return PercentCompleteCalculator.percentComplete(targetCompletedQuantity, targetOriginalQuantity);
	}

	/**
	 * A message without a cumulative shares field reads as 0, so an order with no fills yields 0
	 * completed.
	 */
	static int orderCompletedQuantityContinuous(OrderMessage message)
	{
		return OrderMessages.getInteger(message, OEFieldIDs.iOE_SHARES_CUMULATIVE, 0);
	}

}
