/*
 * Percent form of the inherited spread strategy. It swaps in a percent spread limit, lays out the
 * limit row, and recomputes both the rule text and the limit prices as a percentage spread.
 * setInTheMoneyDisplay reads price and price ratio from the otherQtyLeg and mainQtyLeg legs. It
 * then shows the rule with placeholders, with partly filled values, or with a full result,
 * comparing (a - b + cash) / b * 100 against the limit in a direction set by the mode.
 * calculateLimitPrices returns that percent spread minus the limit for setup and unwind, so zero
 * means the spread equals the limit.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;

import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JPMPAIRSRISKARBPCTStrategy extends JPMPAIRSRISKARBABSStrategy {

	@Override
	protected PairsBasketAttribute getSpreadLimitAttribute() {
		SpinnerBasketAttribute attr = new SpinnerBasketAttribute( getTicketId(), "Spread Limit", //$NON-NLS-1$
				SpinnerBasketAttribute.Flavor.PERCENT, true );
		// The limit spinner uses the percent flavor with decimal places set to 0 and 2, and is
		// passed through dxform before it is returned.
		attr.setDecimalPlaces( 0, 2 );
		attr.transform( dxform );
		return attr;
	}

    @Override
	protected JPanel getSpreadLimitPanelPanel()	{
		// The label sits in column 2, the spinner in column 4 and the suggest button in column 6,
		// while the last column grows to take spare width; the cash attribute is placed through
		// addToPanel with arguments 4 and 2.
		JPanel panel = new JPanel( new FormLayout( "2dlu, left:[125px,default], 2dlu, fill:default, 1dlu, default, 2dlu:grow", //$NON-NLS-1$
				twoRowsSpec ) );
			panel.add( new JLabel( "Spread Limit (%): " ), cc.xy( 2, 2, CellConstraints.RIGHT, CellConstraints.CENTER ) ); //$NON-NLS-1$
			panel.add( spreadLimitAttr.getComponent(), cc.xy( 4, 2 ) );
			panel.add( btnSuggestLimitPrice, cc.xy( 6, 2 ) );
			addToPanel( panel, cc, cashAttr, 4, 2 );
		return panel;
	}

	@Override
	public void setInTheMoneyDisplay() {
		// symbolCount counts legs whose price is not NaN; it decides how much of the rule can be
		// filled in and whether a result is computed at all.
		int symbolCount = 0;
		// Normally the short is leg 1 which is the 'other' quantity leg
		String termADesc = "(Sell * Sell Ratio)"; //$NON-NLS-1$
		String termBDesc = "(Buy * Buy Ratio)"; //$NON-NLS-1$
		String comp = " &ge; "; //$NON-NLS-1$
		// ...but if unwind mode, the 'buy to cover' represents the short...
		if ( getCurrentMode().equals( AbstractMultiLegStrategy.Mode.UNWIND ) ) {
			termADesc = "(Buy * Buy Ratio)"; //$NON-NLS-1$
			termBDesc = "(Sell * Sell Ratio)"; //$NON-NLS-1$
			comp = " &le; "; //$NON-NLS-1$
		}

    	PairsLeg leg1 = getModel( false ).getLeg( otherQtyLeg );
    	Double price1 = PairsUtils.getPrice( leg1 );
    	Double ratio1 =  leg1.getLegAttribute( "Price Ratio" ).getDoubleValue(); //$NON-NLS-1$
    	if ( !price1.isNaN() ) { symbolCount++; }

    	PairsLeg leg2 = getModel( false ).getLeg( mainQtyLeg );
    	Double price2 = PairsUtils.getPrice( leg2 );
    	Double ratio2 = leg2.getLegAttribute( "Price Ratio" ).getDoubleValue(); //$NON-NLS-1$
    	if ( !price2.isNaN() ) { symbolCount++; }

    	Double limit = spreadLimitAttr.getDoubleValue();
    	Double cash = cashAttr.getDoubleValue();
    	// cashStr is fixed before cash is defaulted, so a missing cash shows the word "Cash" in
    	// the text while the math uses 0.0; a missing limit is likewise compared as 0.0.
    	String cashStr = ( cash != null && !cash.isNaN() ) ? MessageFormat.format( "{0, number, #.00}", cash ) : "Cash"; //$NON-NLS-1$
    	if ( limit == null || limit.isNaN() ) { limit = 0.0; }
    	if ( cash == null || cash.isNaN() ) { cash = 0.0; }

    	// Build up the string terms...
	    String termA = price1.isNaN() ? termADesc : MessageFormat.format( "({0} @ {1, number, #.00} * {2, number, #.00})",leg1.getSymbolData().getDisplaySymbolString(), price1, ratio1 ); //$NON-NLS-1$
	    String termB = price2.isNaN() ? termBDesc : MessageFormat.format( "({0} @ {1, number, #.00} * {2, number, #.00})", leg2.getSymbolData().getDisplaySymbolString(), price2, ratio2 ); //$NON-NLS-1$
	    String formula = "[" + termADesc + " - " + termBDesc + " + " + cashStr + "] / " + termBDesc + " * 100"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	    String intermediateResult =
	    	"[" + termA + " - " + termB + " + " + cashStr + "] / " + termB + " * 100"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	    String intermediateResult2 = ""; //$NON-NLS-1$
		// termA and termB are reused to hold the evaluated products for the third line of the
		// rule; a leg with no price keeps its descriptive term.
		termA = price1.isNaN() ? termADesc : MessageFormat.format( "{0, number, #.00}", new Double( price1 * ratio1 ) );
		termB = price2.isNaN() ? termBDesc : MessageFormat.format( "{0, number, #.00}", new Double( price2 * ratio2 ) );
		intermediateResult2 = "[" + termA + " - " + termB + " + " + cashStr + "] / " + termB + " * 100 = "; //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-4$
		Double result = 0.0;

		// A result is computed only when both prices are known, otherwise it stays 0.0. Example:
		// price1 50 with ratio 1 and price2 40 with ratio 1.2 give a=50 and b=48; with cash 0 that
		// is 2/48*100 ≈ 4.17, so a limit of 4 in SETUP is in the money.
		if ( symbolCount == 2 ) {
			Double a = price1 * ratio1;
			Double b = price2 * ratio2;
			result = ( a - b + cash ) / b * 100.0;
		}

	    switch ( symbolCount ) {
	    case 0:
	      	rulePanel.setFormulaText( MessageFormat.format(
	      		"<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}</table></body></html>", //$NON-NLS-1$
      			formula, comp, "Limit" ) ); //$NON-NLS-1$
	    	rulePanel.setInTheMoney( null );
	    	setTicketStatusText( "" ); //$NON-NLS-1$
	    	break;
	    // With one price, all three lines are shown but the result is still the default 0.0, so
	    // the in-the-money flag stays null and the status is cleared.
	    case 1:
	      	rulePanel.setFormulaText( MessageFormat.format(
	      		"<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}" + //$NON-NLS-1$
	      			"<tr><td align=\"right\">{4}<td>{1}<td>{3}" + //$NON-NLS-1$
	      			"<tr><td align=\"right\">{5} {6, number, #.00}<td>{1}<td>{3}</table></body></html>", //$NON-NLS-1$
      			formula, comp, "Limit", limit, intermediateResult, intermediateResult2, result ) ); //$NON-NLS-1$
	    	rulePanel.setInTheMoney( null );
	    	setTicketStatusText( "" ); //$NON-NLS-1$
	    	break;
	    case 2:
	    	{
		      	rulePanel.setFormulaText( MessageFormat.format(
		      		"<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}" + //$NON-NLS-1$
	  		      		"<tr><td align=\"right\">{4}<td>{1}<td>{3}" + //$NON-NLS-1$
	  		      		"<tr><td align=\"right\">{5} {6, number, #.00}<td>{1}<td>{3}</table></body></html>", //$NON-NLS-1$
	      			formula, comp, "Limit", limit, intermediateResult, intermediateResult2, result ) ); //$NON-NLS-1$
		    	// Only SETUP with result >= limit or UNWIND with result <= limit counts as in the
		    	// money; any other mode yields false.
		    	boolean inTheMoney =
		    		( getCurrentMode().equals( AbstractMultiLegStrategy.Mode.SETUP ) && result >= limit )
		    		|| ( getCurrentMode().equals( AbstractMultiLegStrategy.Mode.UNWIND ) && result <= limit );
		    	rulePanel.setInTheMoney( inTheMoney );
		    	setTicketStatusText(
		    		"<html><body><b><font size=+1 color=" //$NON-NLS-1$
		    		+ ( inTheMoney ? "green>In the Money" : "gray>Out of the Money" ) //$NON-NLS-1$ //$NON-NLS-2$
		    		+ "</font></b></body></html>" ); //$NON-NLS-1$
	    	}
	    	break;
	    }
	    // Suggesting a limit needs both prices, so the button follows the same two-price
	    // condition.
	    btnSuggestLimitPrice.setEnabled( symbolCount == 2 );
    }

	@Override
	public double[] calculateLimitPrices(
		SymbolData symbolData1,
		SymbolData symbolData2,
		double[] params,
		boolean switchSymbolsForUnwind ) {
		double[] results = null;

		// Returns null unless both symbols are present and params holds exactly four values, read
		// as limit, cash, buy ratio and sell ratio in that order.
		if ( symbolData1 != null && symbolData2 != null && params.length == 4 ) {		// Should be exactly four parameters
			// The buy price comes from attribute 34 of the first symbol and the sell price from
			// attribute 35 of the second.
			Double buy = ((PriceAD)symbolData1.getAttribute( 34 )).getDoubleValue();
			Double sell = ((PriceAD)symbolData2.getAttribute( 35 )).getDoubleValue();
			Double limit =  params[0];
			Double cash =  params[1];
			Double buyRatio =  params[2];
			Double sellRatio =  params[3];
			results = new double[2];


			// The short is here leg 1
			double denom =  buy * buyRatio;
			// The setup value is the sell-over-buy spread as a percent of the buy side, minus the
			// limit. Example: sell 50*1 and buy 40*1.2=48, cash 1, limit 2 give (50-48+1)/48*100 =
			// 6.25, and 6.25 - 2 = 4.25.
			results[0] = 100 * ( ( sell * sellRatio - denom + cash ) / denom ) - limit;
			if ( showCalcs ) {
				System.out.println( "risk arb pct setup: ((" + sell + "*" + sellRatio + " - " + buy + "*" + buyRatio + " + " + cash + ") / (" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						buy + "*" + buyRatio + ")) * 100 - " + limit + " = " + results[0] ); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Unwind scenario
			if ( switchSymbolsForUnwind ) {
				buy = ((PriceAD)symbolData2.getAttribute( 34 )).getDoubleValue();
				sell = ((PriceAD)symbolData1.getAttribute( 35 )).getDoubleValue();
				buyRatio =  params[3];
				sellRatio =  params[2];
			}
			// The long is here leg 2
			denom =  sell * sellRatio;
			// The unwind value uses the sell side as denominator. Example: products buy 48 and
			// sell 50, cash 1, limit 2 give (48-50+1)/50*100 = -2, and -2 - 2 = -4.
			results[1] = 100 * ( ( buy * buyRatio - denom + cash ) / denom ) - limit;

			if ( showCalcs ) {
				System.out.println( "risk arb pct unwind: ((" + buy + "*" + buyRatio + " - " + sell + "*" + sellRatio + " + " + cash + ") / (" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						sell + "*" + sellRatio + ")) * 100 - " + limit + " = " + results[1] ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Index 0 holds the setup value and index 1 the unwind value; in the rejected case the
		// array is still null.
		return results;

    }

}
