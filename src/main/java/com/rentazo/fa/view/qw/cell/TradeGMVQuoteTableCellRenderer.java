/*
 * Paints a cell with the day's gross market value for the row's SymbolData: three average prices
 * and three position quantities are read as attributes, each price is multiplied by its quantity,
 * and the three products are added. A nonzero total is converted to the system currency, formatted
 * with OEDataUtil.formatDoubleIgnoreParenthesis and drawn right-aligned in the scheme's FG colour.
 * getCellText returns null, so the figure has no plain-text form here.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.settings.OESettingsData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class TradeGMVQuoteTableCellRenderer extends QuoteTableCellRenderer
{
	/**
	 * Constructor
	 */
	public TradeGMVQuoteTableCellRenderer()
	{
		super();
	}
	

    /**
     * Draws the quote value string into the given graphics context.
     */
    public void drawString(Graphics g)
    {
    	// Any other cell value, including null, draws no text at all.
    	if ( theCellValue instanceof SymbolData ) {
    		
    		// Every price and quantity starts at 0, so a leg whose attribute is absent or of the
    		// wrong type contributes nothing to the sum.
    		double buyPrice = 0;
    		double buyQuantity = 0;
    		
        	double soldPrice = 0;
    		double soldQuantity = 0;
        	
    		double shortPrice = 0;
    		double shortQuantity = 0;
    		
        	
    		// longAvgPriceDay
        	int subkey = OEColumnFields.longAveragePriceDay.getID();
        	// Prices are taken only from DoubleAD attributes and quantities only from LongAD
        	// attributes, read as doubles; any other attribute type is skipped by the instanceof
        	// checks.
        	SymbolAttributeData sad = ((SymbolData)theCellValue).getAttribute(subkey);
        	if ( sad instanceof DoubleAD ) {
        		
        		// Get the price
    			buyPrice = ((DoubleAD)sad).getDoubleValue();
        	}    		
        	
    		// mmLongPositionDay
        	subkey = OEColumnFields.mmLongPositionDay.getID();
        	sad = ((SymbolData)theCellValue).getAttribute(subkey);
        	if ( sad instanceof LongAD ) {

        		// Get the quantity
    			buyQuantity = ((LongAD)sad).getDoubleValue();
        	}   		
        	

    		// sellAvgPriceDay
        	subkey = OEColumnFields.sellAveragePriceDay.getID();
        	sad = ((SymbolData)theCellValue).getAttribute(subkey);
        	if ( sad instanceof DoubleAD ) {
        		
        		// Get the price
    			soldPrice = ((DoubleAD)sad).getDoubleValue();
        	}    		
        	
    		// mmSoldPosition
        	subkey = OEColumnFields.mmSoldPosition.getID();
        	sad = ((SymbolData)theCellValue).getAttribute(subkey);
        	if ( sad instanceof LongAD ) {

        		// Get the quantity
    			soldQuantity = ((LongAD)sad).getDoubleValue();
        	}   
        	

    		// shortAvgPriceDay
        	subkey = OEColumnFields.shortAveragePriceDay.getID();
        	sad = ((SymbolData)theCellValue).getAttribute(subkey);
        	if ( sad instanceof DoubleAD ) {
        		
        		// Get the price
    			shortPrice = ((DoubleAD)sad).getDoubleValue();
        	}    		
        	
    		// mmShortPositionDay
        	subkey = OEColumnFields.mmShortPositionDay.getID();
        	sad = ((SymbolData)theCellValue).getAttribute(subkey);
        	if ( sad instanceof LongAD ) {

        		// Get the quantity
    			shortQuantity = ((LongAD)sad).getDoubleValue();
        	}   
        	
        	
        	// Calculate GMV
        	// GMV = (AvgBuyByDay * TotalBuyByDay) + (AvgSellByDay * TotalSellByDay) + (AvgShortByDay * TotalShortByDay);
        	double value = (buyPrice * buyQuantity) + (soldPrice * soldQuantity) + (shortPrice * shortQuantity);
        	
        	// convert the value to system currency
    		if ( value != 0 ) {

    			// Conversion runs only for a nonzero total, so a zero result is formatted without
    			// any currency lookup. Example: buy 10.5 x 100 = 1050, sold 10 x 40 = 400, short
    			// 11 x 20 = 220 gives 1670 before conversion.
    			String symbolString = ((SymbolData)theCellValue).getSymbologyInfo().getSubscribedString();
    			// The source currency is the name of the currency registered under the "usd_key"
    			// ID, and the target is the system currency symbol from the default settings.
    			String baseCurrency = Currencies.getCurrencyByID("usd_key").getName();
    			String convertToCurrency = Currencies.getSystemCurrencySymbol( OESettingsData.getDefaults() );
    			
    			try {
					value = Currencies.convertCurrency(value, symbolString, baseCurrency, convertToCurrency);
				} catch (CurrencySubscriptionException e) {

					// On a CurrencySubscriptionException the trace is printed and value keeps its
					// unconverted amount, which is then formatted and drawn.
					e.printStackTrace();
				}
        		
        	}    		    		
    		
        	// Format the string
    		String cellString = OEDataUtil.formatDoubleIgnoreParenthesis(value, 2, 2);


    		//set the color
    		Color fgColor = this.colorScheme.getColor("FG");
    		// The colour and the RIGHT alignment are fixed here and do not depend on selection,
    		// focus or the column's alignment hint.
    		g.setColor(fgColor);

    		//draw the cell text
    		drawAlignedString((Graphics2D)g, cellString, AlignmentHint.RIGHT);    		
    	}
    }


	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer#getCellText()
	 */
	String getCellText()
	{
		// Returns null rather than a text form of the computed value.
		return null;
	}
}
