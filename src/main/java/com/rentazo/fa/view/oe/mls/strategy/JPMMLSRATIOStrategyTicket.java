/*
 * Prices a two-leg spread as the ratio term1 / term2, rejecting a near-zero divisor. Ticks-away
 * pricing starts from the spread price, with zero leg start prices, and derives each leg's price
 * from that ratio.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Formatter;

public class JPMMLSRATIOStrategyTicket extends JPMMLSBasePricedStrategyTicket
{
	@Override
	protected String getOperatorString()
	{
		return "/";
	}

	@Override
	protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals)
	{
		// Example: 50 / 40 = 1.25, computed to 15 places with half-up rounding. The decimals
		// argument is not used.
		return term1.divide(term2, 15, RoundingMode.HALF_UP);
	}

	@Override
	protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2)
	{
		// A divisor within 1e-7 of zero is invalid, which keeps the division above from dividing
		// by zero.
		return (Math.abs(term2.doubleValue()) > 0.0000001);
	}

	@Override
	protected BigDecimal getTicksAwayStartPrice(BigDecimal spreadPrice, boolean isBuyingSpread)
	{
		return spreadPrice;
	}

	@Override
	protected BigDecimal getTicksAwayLegStartPrice(BigDecimal spreadPrice, boolean isLegBuy)
	{
		return ZERO;
	}

	@Override
	protected BigDecimal getTicksAwayLegPrice(	BigDecimal spreadPrice,
												Boolean isBuyingSpread,
												MultiLegSpread.LegTerms legTerms,
												boolean isBuy,
												boolean isFirstBuy,
												Formatter formatter) throws InsufficientLiquidityException
	{
		BigDecimal legPrice = legTerms.result.get();
		// A leg on the first leg's side is negated. Otherwise the result is divided by the spread
		// price when the spread side matches the first leg's side, e.g. 50 / 1.25 = 40, and
		// multiplied by it when not, e.g. 40 * 1.25 = 50.
		if (isBuy == isFirstBuy)
		{
			legPrice = legPrice.multiply(MINUS_ONE);
			formatter.format(" - (%f * %f)", legTerms.price.get(), legTerms.factor.get());
		}
		else if (isBuyingSpread == isFirstBuy)
		{
			if (spreadPrice.compareTo(ZERO) == 0)
			{
				legPrice = ZERO;
			}
			else
			{
				legPrice = legPrice.divide(spreadPrice, 8, RoundingMode.HALF_UP);
			}
			formatter.format(" + (%f * %f)/%f", legTerms.price.get(), legTerms.factor.get(), spreadPrice.doubleValue());
		}
		else
		{
			legPrice = legPrice.multiply(spreadPrice);
			formatter.format(" + (%f * %f)*%f", legTerms.price.get(), legTerms.factor.get(), spreadPrice.doubleValue());
		}
		return legPrice;
	}
}
