package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.ContrSizeAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.PLUtil;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class StartOfDayPandLCalculator extends AbstractCalculator
{
	/**
	 * Calculates the Start of Day P&L value depending on if the underlying
	 * instrument is of type stock, option, future option, or future. Only used with
	 * components.
	 * 
	 * @param fid
	 *            the field
	 * @param calculatorProvider
	 *            the provider of symbol data etc.
	 * @return the calculated value
	 */
	@Override
	public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
	{
		//if symbol is future and can't find tick value, there is no way of calculating sod
		SymbolData symbolData = calculatorProvider.getSymbolData();
		// A non-positive tick value gives a null cell rather than 0, so an uncomputable future
		// stays distinguishable from a flat position.
		if (symbolData.isFuture() && Calculators.tickValue(symbolData) <= 0)
		{
			return CalculatorValues.nullValue(fid);

		}

		return CalculatorValues.doubleValue(fid, startOfDayPlValue(calculatorProvider));
	}

	/**
	 * Calculates the Start of Day P&L value for composites as the summary of
	 * their orders.
	 * 
	 * @param fid
	 *            the field
	 * @param compositeProvider
	 *            the provider of the leg providers
	 * @return the calculated value
	 */
	@Override
	public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider)
	{

		return getSummaryValue(fid, compositeProvider.getOrders());
	}

	/**
	 * Calculates the start of day P&L for future, stock, and option
	 * instruments.
	 * 
	 * @param calculatorProvider
	 *            the calculator provider
	 * @return the start of day P&L
	 */
	public static double startOfDayPlValue(final CalculatorProvider calculatorProvider)
	{
		double sod = 0;
		final SymbolData symbolData = calculatorProvider.getSymbolData();

		final double marketPrice = MarketPriceCalculator.marketPriceFromPositionDefaults(calculatorProvider);

		final int sodPosition = StartOfDayPositionCalculator.startOfDayPosition(calculatorProvider);

		// Future options are tested first, so they never reach the option or future branches even
		// if those tests would also match.
		if (symbolData.isFutureOption())
		{
			sod = futureOptionSod(marketPrice, sodPosition, calculatorProvider);
		}
		else if (symbolData.isOption())
		{
			sod = optionSod(marketPrice, sodPosition, calculatorProvider);
		}
		else if (symbolData.isFuture())
		{
			sod = futureSod(marketPrice, sodPosition, symbolData);
		}
		else
		{
			sod = stockSod(marketPrice, sodPosition, symbolData);
		}

		return sod;
	}

	private static double futureOptionSod(final double marketPrice, final int sodPosition, final CalculatorProvider calculatorProvider)
	{
		final int contractSize = getOptionsContractMultiplier(calculatorProvider);
		final double midPrice = Calculators.getPrice(calculatorProvider.getSymbolData(), 3887, 0);

		// Example: market 2.40, mid 2.10, position 5, contract size 100 gives (0.30 × 5 × 100) =
		// 150.0.
		return (marketPrice - midPrice) * sodPosition * contractSize;
	}

	private static double optionSod(final double marketPrice, final int sodPosition, final CalculatorProvider calculatorProvider)
	{
		final int contractSize = getOptionsContractMultiplier(calculatorProvider);
		final double midPrice = Calculators.getPrice(calculatorProvider.getSymbolData(), 3887, 0);

		return (marketPrice - midPrice) * sodPosition * contractSize;
	}

	private static double futureSod(final double marketPrice, final int sodPosition, final SymbolData symbolData)
	{
		Double tickInc = 0.0;
		Double tickValue = 0.0;

		tickInc = symbolData.getTickIncrement(marketPrice);
		tickValue = PLUtil.getTickValue(symbolData);

		double closePrice = Calculators.getPrice(symbolData, 121, 0);

		// Price change is converted to ticks, then to money. Example: market 101.00, close 100.50,
		// increment 0.25, tick value 12.50, position 2 gives 2 ticks × 12.50 × 2 = 50.0.
		return (marketPrice - closePrice) / tickInc * tickValue * sodPosition;
	}

	private static double stockSod(final double marketPrice, final int sodPosition, final SymbolData symbolData)
	{
		double closePrice = Calculators.getPrice(symbolData, 121, 0);

		// No multiplier for stocks. Example: market 10.50, close 10.00, position 200 gives 100.0.
		return (marketPrice - closePrice) * sodPosition;
	}

	/**
	 * Always returns at least 1. Non-options get 1. Options use attribute 1795 when it is
	 * positive, otherwise order field 1298, which defaults to 100. If that value is not positive,
	 * the result falls back to 1.
	 */
	private static int getOptionsContractMultiplier(final CalculatorProvider calculatorProvider)
	{
		final SymbolData sd = calculatorProvider.getSymbolData();

		final boolean isOptionType = sd.isOption() || sd.isFutureOption();

		if (!isOptionType)
		{
			return 1;
		}

		final ContrSizeAD contractSize = (ContrSizeAD) sd.getAttribute(1795);

		if (contractSize != null && contractSize.getIntValue() > 0)
		{
			return contractSize.getIntValue();
		}

		final int multiplier = OrderMessages.getInteger(calculatorProvider.getOrderMessage(), 1298, 100);
		if (multiplier <= 0)
		{
			return 1;

		}
		return multiplier;
	}
}
