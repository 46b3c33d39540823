/*
 * Supplies the difference rule for the priced base ticket: its in-the-money calculation passes the
 * buy and sell term totals here, ordered by spread side, and gets back their plain subtraction,
 * along with the header, HTML formula and calculation lines shown in the rule panel.
 */
package com.rentazo.fa.view.oe.mls.strategy.bluecrest;

import com.rentazo.util.StringOut;

import java.math.BigDecimal;

/**
 * A multi-legged order ticket whose activation rule is the difference between the buy and sell terms
 *
 */
public class BCMLSDifferenceStrategyTicket extends BCMLSBasePricedStrategyTicket
{

    //-------------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------------
    private static final String SPACES = "&nbsp&nbsp ";

    public BCMLSDifferenceStrategyTicket()
    {
        StringOut.println("BCMLSDifferenceStrategyTicket");
    }

    //-------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    //-------------------------------------------------------------------------
    @Override
    protected boolean isBidAskValid(BigDecimal term1, BigDecimal term2)
    {
        // for a '-' (Difference) no preliminary checking is required
        return true;
    }

    /**
     * Subtracts with no rounding and ignores decimals; the base class rounds the result to the
     * spread increment afterwards. For example, buys 101.25 and sells 100.50 give 0.75 when buying
     * the spread.
     */
    @Override
    protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals)
    {
        return term1.subtract(term2);
    }

    @Override
    protected String getRuleHeaderText()
    {
        return "term:  (Symbol * Price Ratio * FX Rate)";
    }

    /**
     * The base class passes isBuyAtAsk as true, so buys carry the ask subscript and sells the bid.
     * For a seller the sells term is written first, matching the term order the base class
     * subtracts.
     */
    @Override
    protected String getRuleFormulaHtmlText(boolean isBuyingSpread, boolean isBuyAtAsk)
    {
        String buyString, sellString;
        if (isBuyAtAsk)
        {
            buyString = "&Sigma;Buys<sub>ask</sub>";
            sellString = "&Sigma;Sells<sub>bid</sub>";
        }
        else
        {
            buyString = "&Sigma;Buys<sub>bid</sub>";
            sellString = "&Sigma;Sells<sub>ask</sub>";
        }
        String formulaText = null;
        if (isBuyingSpread)
        {
            formulaText = "<html><body><strong>" + buyString + SPACES + "-" + SPACES + sellString + "</strong></body></html>";
        }
        else
        {
            formulaText = "<html><body><strong>" + sellString + SPACES + "-" + SPACES + buyString + "</strong></body></html>";
        }
        return formulaText;
    }

    @Override
    protected String getCalculationTextLine1(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2)
    {
        // Without a second term only the first is shown, so no dangling minus sign appears; when
        // no terms were set both strings are empty.
        return secondTerm.isEmpty() ? firstTerm :  firstTerm + SPACES + "-" + SPACES + secondTerm;
    }

    @Override
    protected String getCalculationTextLine2(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2)
    {
        // Applies the same rule to the second description strings of each term.
        return secondTerm2.isEmpty() ? firstTerm2 : firstTerm2 + SPACES + "-" + SPACES + secondTerm2;
    }

}
