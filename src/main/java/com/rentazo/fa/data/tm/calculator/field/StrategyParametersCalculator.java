/*
 * Produces the strategy parameters value of an order message. The value comes from field 351 when
 * present and is otherwise built by OEUtil as a display field. A composite with exactly one order
 * shows that order's own value, several orders are rolled up by CalculatorValues.rollupValue, and
 * no orders gives a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.OEUtil;

import java.util.Optional;

public class StrategyParametersCalculator implements Calculator
{

	@Override
	public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider)
	{
		final CalculatorValue value;

		final Iterable<OrderCalculatorProvider> orderCalculatorProviders = compositeProvider.getOrders();

		if (Iterables.size(orderCalculatorProviders) == 1) // just one leg
		{
			// A single leg is computed as a component, so it keeps its own field value rather than
			// going through a rollup.
			value = calculateComponentValue(fid, orderCalculatorProviders.iterator().next());

		}
		else if (Iterables.size(orderCalculatorProviders) > 0)
		{
			value = CalculatorValues.rollupValue(fid, orderCalculatorProviders);
		}
		else
		{
			value = CalculatorValues.nullValue(fid);
		}

		return value;
	}

	@Override
	public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
	{
		Optional<OEFieldString> strategyParameters = calculateStrategyParameters(calculatorProvider.getOrderMessage());

		return CalculatorValues.valueOf(fid, strategyParameters.orElse(null));
	}

	private static Optional<OEFieldString> calculateStrategyParameters(final OrderMessage message)
	{
		OEFieldString strategyParameters = message.getOEFieldString(351);
		if (strategyParameters == null)
		{
			// The display field is built only when 351 is absent. Any exception is printed and the
			// method falls through to Optional.ofNullable(null), an empty Optional. The component
			// value then becomes valueOf with null.
			try
			{
				return OEUtil.getStrategyParametersDisplayField(message, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return Optional.ofNullable(strategyParameters);
	}
}
