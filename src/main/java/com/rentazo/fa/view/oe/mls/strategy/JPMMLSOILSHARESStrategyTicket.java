/*
 * Prices a two-leg spread as one term's share of the sum of both terms. Whether the spread is
 * selling oil decides which term is the numerator. The same choice drives the HTML formula and
 * calculation text, so the displayed formula matches the number getBidAskResult computes.
 * Ticks-away pricing starts from the spread price itself, with zero leg start prices. The overload
 * that takes both legs' terms back-solves a leg price from the spread price.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Formatter;

public class JPMMLSOILSHARESStrategyTicket extends JPMMLSBasePricedStrategyTicket
{
	@Override
	protected String getOperatorString()
	{
		return "/";
	}

	@Override
	protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals)
	{
		if (this.spread.isSellingOil())
		{
			// Example: selling oil with term1 60 and term2 40 gives 40 / 100 = 0.4; otherwise the
			// result is 60 / 100 = 0.6. Fifteen places with half-up rounding are used whatever
			// decimals is.
			return term2.divide(term1.add(term2), 15, RoundingMode.HALF_UP);
		}
		return term1.divide(term2.add(term1), 15, RoundingMode.HALF_UP);
	}

	@Override
	protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2)
	{
		// A sum within 1e-7 of zero, e.g. terms 5 and -5, is invalid, which keeps the division
		// above from dividing by zero.
		return (Math.abs(term1.add(term2).doubleValue()) > 0.0000001);
	}

	@Override
	protected BigDecimal getTicksAwayStartPrice(BigDecimal spreadPrice, boolean isBuyingSpread)
	{
		return spreadPrice;
	}

	@Override
	protected BigDecimal getTicksAwayLegStartPrice(BigDecimal spreadPrice, boolean isLegBuy)
	{
		// Leg ticks-away prices start at zero whatever the side.
		return ZERO;
	}

	/**
	 * There are three cases. A leg on the first leg's side gets its negated result. Otherwise, if
	 * the spread side matches the first leg's side, the result is divided by the spread price and
	 * the result is subtracted. Otherwise the sum of both legs' results is multiplied by the
	 * spread price. Each case appends a matching fragment to formatter.
	 */
	protected BigDecimal getTicksAwayLegPrice(	BigDecimal spreadPrice,
												Boolean isBuyingSpread,
												MultiLegSpread.LegTerms firstLegTerms,
												MultiLegSpread.LegTerms secondLegTerms,
												boolean isBuy,
												boolean isFirstBuy,
												Formatter formatter) throws InsufficientLiquidityException
	{
		BigDecimal legPrice = firstLegTerms.result.get();
		if (isBuy == isFirstBuy)
		{
			legPrice = legPrice.multiply(MINUS_ONE);
			formatter.format(" - (%f * %f)", firstLegTerms.price.get(), firstLegTerms.factor.get());
		}
		else if (isBuyingSpread == isFirstBuy)
		{
			// A zero spread price gives a zero leg price instead of a division by zero.
			if (spreadPrice.compareTo(ZERO) == 0)
			{
				legPrice = ZERO;
			}
			else
			{
				// Example: first-leg result 60 and spread price 0.6 give 60 / 0.6 - 60 = 40. That
				// is the other leg's value for which 60 is a 0.6 share of the total.
				legPrice = (legPrice.divide(spreadPrice, 8, RoundingMode.HALF_UP)).subtract(firstLegTerms.result.get());
			}
			formatter.format(" + (%f * %f)/%f", firstLegTerms.price.get(), firstLegTerms.factor.get(), spreadPrice.doubleValue());
		}
		else
		{
			// Example: results 60 and 40 with spread price 0.6 give (60 + 40) * 0.6 = 60.
			legPrice = (legPrice.add(secondLegTerms.result.get())).multiply(spreadPrice);
			formatter.format(" + (%f * %f)*%f", firstLegTerms.price.get(), firstLegTerms.factor.get(), spreadPrice.doubleValue());
		}
		return legPrice;
	}

	@Override
	protected BigDecimal getTicksAwayLegPrice(	BigDecimal spreadPrice,
												Boolean isBuyingSpread,
												MultiLegSpread.LegTerms firstLegTerms,
												boolean isBuy,
												boolean isFirstBuy,
												Formatter formatter) throws InsufficientLiquidityException
	{
		return null;
	}

	/**
	 * These pieces are shared by the formula and calculation text builders below.
	 */
	private static final String	leftParenth		= "(";
	private static final String	rightParenth	= ")";
	private static final String	plusOperator	= "+";

	@Override
	protected String getRuleFormulaHtmlText(boolean isBuyingSpread, String buyString, String sellString)
	{
		String formulaText = null;

		// The spread side picks the layout, and selling oil swaps which side is the numerator. So
		// buying while selling oil gives 'sell / (buy + sell)', and selling while selling oil
		// gives 'buy / (sell + buy)'.
		boolean isBuysFirst = isBuyingSpread;

		if (isBuysFirst)
		{
			if (this.spread.isSellingOil())
			{
				formulaText = "<html><body>" + sellString + "&nbsp&nbsp " + getOperatorString() + "&nbsp&nbsp " + leftParenth + buyString + "&nbsp&nbsp " + plusOperator + "&nbsp&nbsp " + sellString + rightParenth + "</body></html>";
			}
			else
			{
				formulaText = "<html><body>" + buyString + "&nbsp&nbsp " + getOperatorString() + "&nbsp&nbsp " + leftParenth + sellString + "&nbsp&nbsp " + plusOperator + "&nbsp&nbsp " + buyString + rightParenth + "</body></html>";

			}
		}
		else
		// if isSellingSpread
		{
			if (this.spread.isSellingOil())
			{
				formulaText = "<html><body>" + buyString + "&nbsp&nbsp " + getOperatorString() + "&nbsp&nbsp " + leftParenth + sellString + "&nbsp&nbsp " + plusOperator + "&nbsp&nbsp " + buyString + rightParenth + "</body></html>";
			}
			else
			{
				formulaText = "<html><body>" + sellString + "&nbsp&nbsp " + getOperatorString() + "&nbsp&nbsp " + leftParenth + buyString + "&nbsp&nbsp " + plusOperator + "&nbsp&nbsp " + sellString + rightParenth + "</body></html>";
			}
		}

		return formulaText;
	}

	@Override
	protected String getCalculationText(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2)
	{
		String calculationText = null;
		if (this.spread.isSellingOil())
		{
			// If the first term is empty, only the second term is shown. Otherwise the text
			// mirrors the selling-oil numerator choice, e.g. 'B / (A + B)'.
			calculationText = firstTerm.isEmpty() ? secondTerm : secondTerm + "&nbsp&nbsp " + getOperatorString() + "&nbsp&nbsp " + leftParenth + firstTerm + "&nbsp&nbsp " + plusOperator + "&nbsp&nbsp " + secondTerm + rightParenth;
		}
		else
		{
			calculationText = secondTerm.isEmpty() ? firstTerm : firstTerm + "&nbsp&nbsp " + getOperatorString() + "&nbsp&nbsp " + leftParenth + secondTerm + "&nbsp&nbsp " + plusOperator + "&nbsp&nbsp " + firstTerm + rightParenth;
		}
		return calculationText;

	}

	@Override
	protected String getCalculation2Text(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2)
	{
		String calculation2Text = null;
		if (this.spread.isSellingOil())
		{
			// Same layout as getCalculationText, but built from the second set of term strings.
			// The emptiness tests still look at firstTerm and secondTerm.
			calculation2Text = firstTerm.isEmpty() ? secondTerm2 : secondTerm2 + "&nbsp&nbsp " + getOperatorString() + "&nbsp&nbsp " + leftParenth + firstTerm2 + "&nbsp&nbsp " + plusOperator + "&nbsp&nbsp " + secondTerm2 + rightParenth;
		}
		else
		{
			calculation2Text = secondTerm.isEmpty() ? firstTerm2 : firstTerm2 + "&nbsp&nbsp " + getOperatorString() + "&nbsp&nbsp " + leftParenth + secondTerm2 + "&nbsp&nbsp " + plusOperator + "&nbsp&nbsp " + firstTerm2 + rightParenth;
		}
		return calculation2Text;
	}

}
