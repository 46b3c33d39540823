/*
 * Sets up an integer table cell renderer and editor that installs an AGIntegerDocument in the
 * inherited default editor. The minimum value decides which negatives and zeros that document
 * accepts, and rendering can blank cells the table reports as not editable. The maximum and blank
 * flags are stored, set together through config and read back through getters.
 */
package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.data.algoGenetics.documents.AGIntegerDocument;

import java.awt.Component;

import javax.swing.JTable;

public class IntegerRenditor extends XTableRenditor
{
	private int minimumValue = Integer.MIN_VALUE;
	private int maximumValue = Integer.MAX_VALUE;
	
	AGIntegerDocument doc = new AGIntegerDocument();
	boolean allowBlank = true;
	boolean allowBlankWhenNotEditable = false;
	boolean showBlankWhenNotEditable = false;
	
	public IntegerRenditor()
	{
		super();
		
		// set and configure document
		doc = new AGIntegerDocument();
		// The editor gets the same document that doc refers to, so later setMinimumValue calls
		// change what it accepts; allowing negatives matches the Integer.MIN_VALUE default
		// minimum.
		defaultEditor.setDocument(doc);
		doc.setAllowNegative(true);
	}
	
	
	public void config(int min, int max, boolean allowBlank, boolean allowBlankWhenNotEditable, boolean showBlankWhenNotEditable)
	{
		setMinimumValue(min);
		setMaximumValue(max);
		setAllowBlank(allowBlank);
		setAllowBlankWhenNotEditable(allowBlankWhenNotEditable);
		setShowBlankWhenNotEditable(showBlankWhenNotEditable);
	}
	
	
	public long getMinimumValue()
	{
		return minimumValue;
	}


	public void setMinimumValue(int minimumValue)
	{
		this.minimumValue = minimumValue;
		// Example: min 0 gives no negatives but allows zero, min 1 allows neither, min -5 allows
		// both.
		doc.setAllowNegative(minimumValue < 0);
		doc.setAllowZero(minimumValue < 1);
	}


	public long getMaximumValue()
	{
		return maximumValue;
	}


	public void setMaximumValue(int maximumValue)
	{
		this.maximumValue = maximumValue;
	}


	public boolean isAllowBlank()
	{
		return allowBlank;
	}


	public void setAllowBlank(boolean allowBlank)
	{
		this.allowBlank = allowBlank;
	}


	public boolean isAllowBlankWhenNotEditable()
	{
		return allowBlankWhenNotEditable;
	}


	public void setAllowBlankWhenNotEditable(boolean allowBlankWhenNotEditable)
	{
		this.allowBlankWhenNotEditable = allowBlankWhenNotEditable;
	}


	public boolean isShowBlankWhenNotEditable()
	{
		return showBlankWhenNotEditable;
	}


	public void setShowBlankWhenNotEditable(boolean showBlankWhenNotEditable)
	{
		this.showBlankWhenNotEditable = showBlankWhenNotEditable;
	}
	
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Editability is asked of the table for each painted cell, so blanking follows per-row
		// editability.
		if (showBlankWhenNotEditable && !table.isCellEditable(row, column))
		{
			value = "";
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

}
