/*
 * One log cell's field ID and display text, with a tooltip that stays null until set and a header
 * flag; toString returns the text.
 */
package com.rentazo.fa.view.log;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.event.SymbologyInfo;

public class LogItem
{
	private final FieldID fieldID;
	private final String value;
	/**
	 * Null means no tooltip; LogCellRenderer passes this value to setToolTipText.
	 */
	private String tooltip = null;
	private boolean isHeader = false;
	private SymbologyInfo symInfo;

	public LogItem(FieldID fid, String value)
	{
		this.fieldID = fid;
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	public void setHeader(boolean value)
	{
		this.isHeader = value;
	}

	public boolean isHeader()
	{
		return isHeader;
	}
}
