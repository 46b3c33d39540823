/*
 * Prices a two-leg spread as the difference of its terms, and supplies the sign handling that the
 * priced base class uses for ticks-away prices and formula text. Every pair of terms is accepted,
 * and a sell side or same-side leg is negated.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import java.math.BigDecimal;
import java.util.Formatter;

public class JPMMLSDIFFERENCEStrategyTicket extends JPMMLSBasePricedStrategyTicket
{
	@Override
	protected String getRuleHeaderText()
	{
		return "(Symbol * Price Mult1 * Price Mult2 * FX Rate)";
	}

	@Override
	protected String getOperatorString()
	{
		return "-";
	}

	@Override
	protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals)
	{
		// Example: term1 10.50 and term2 10.20 give 0.30. The decimals argument is not used, so
		// the result is not rounded.
		return term1.subtract(term2);
	}

	@Override
	protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2)
	{
		// Subtraction cannot fail, so every pair of terms is valid, unlike the ratio tickets that
		// reject a near-zero divisor.
		return true;
	}

	@Override
	protected BigDecimal getTicksAwayStartPrice(BigDecimal spreadPrice, boolean isBuyingSpread)
	{
		// A sell start price is negated, e.g. 0.30 becomes -0.30.
		return isBuyingSpread ? spreadPrice : spreadPrice.multiply(MINUS_ONE);
	}

	@Override
	protected BigDecimal getTicksAwayLegStartPrice(BigDecimal spreadPrice, boolean isBuyLeg)
	{
		return isBuyLeg ? spreadPrice : spreadPrice.multiply(MINUS_ONE);
	}

	@Override
	protected BigDecimal getTicksAwayLegPrice(	BigDecimal spreadPrice,
												Boolean isBuyingSpread,
												MultiLegSpread.LegTerms firstLegTerms,
												boolean isBuy,
												boolean isFirstBuy,
												Formatter formatter)
	{
		BigDecimal legPrice = firstLegTerms.result.get();
		if (isBuy == isFirstBuy)
		{
			// A leg on the first leg's side is negated, and the sign of the result picks the + or
			// - written before '(price * factor)'. Example: result 5.00 on that side appends ' -
			// (price * factor)'.
			legPrice = legPrice.multiply(MINUS_ONE);
		}
		formatter.format(" %s (%s * %s)", (legPrice.compareTo(ZERO) >= 0 ? "+" : "-"), firstLegTerms.price.get(), firstLegTerms.factor.get());
		return legPrice;
	}
}
