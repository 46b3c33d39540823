/*
 * Shows a trade-status cell by mapping the superclass's cell text through
 * SymbolDataUtil.getQuoteTradeStatusString.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolDataUtil;

public class TradeStatusQuoteTableCellRenderer extends StringQuoteTableCellRenderer
{
	/**
	 * Constructor
	 */
	public TradeStatusQuoteTableCellRenderer()
	{
		super();
	}

	
	/**
	 * Gets the text for the cell.
	 */
	public String getCellText()
	{
		String cellString = super.getCellText();
		// The mapped string is returned as the display text.
		cellString = SymbolDataUtil.getQuoteTradeStatusString(cellString); 
		return cellString;
	}	
}
