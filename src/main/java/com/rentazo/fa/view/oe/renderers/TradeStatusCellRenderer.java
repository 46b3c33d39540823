/*
 * Paints a trade status cell by drawing whatever SymbolDataUtil.getQuoteTradeStatusString returns
 * for the cell value's string form.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.SymbolDataUtil;

import java.awt.Graphics;

public class TradeStatusCellRenderer extends StringOETableCellRenderer
{
	@Override
	public void drawString(Graphics inGraphics)
	{
		String cellString = getCellText();

		drawString(inGraphics, cellString);
	}

	String getCellText()
	{
		String code = theCellObject.toString();

		return SymbolDataUtil.getQuoteTradeStatusString(code);
	}

}
