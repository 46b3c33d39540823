/*
 * Combo box listing the Tenor items with a renderer that shows descriptions. Outside its own
 * layout pass, getSize reports a width at least as wide as the widest item text plus 15 pixels, so
 * anything sized from it fits the descriptions, while layout itself sees the real size.
 */
package com.rentazo.fa.view.oe.fx;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TenorComboBox extends JComboBox
{
	int dropdownWidth;
	
	public TenorComboBox()
	{
		super(Tenor.getTenors());
		TenorComboBoxRenderer renderer = new TenorComboBoxRenderer(getRenderer());
		setRenderer(renderer);
	}
	
	/**
	 * True only during doLayout, so the combo's own layout uses its real width; the finally block
	 * resets it even if layout throws.
	 */
	private boolean layingOut = false;
	public void doLayout()
	{
		try
		{
			layingOut = true;
			super.doLayout();
		}
		finally
		{
			layingOut = false;
		}
	}
	
	public Dimension getSize()
	{
		Dimension dim = super.getSize();
		if (!layingOut)
		{
			// Recomputed on every call, so later changes to items or font are picked up.
			calcDropdownWidth();
			//have to do this here because this function can be called after 
			//rendering the drop down popup, since it is after the initial 
			//population of the combobox
			if (dropdownWidth > 0)
			{
				dim.width = Math.max(dim.width, dropdownWidth);
			}
			else
			{
				// Used when there are no items, since the computed width is then 0.
				dim.width = Math.max(dim.width, this.getPreferredSize().width);
			}
		}
		return dim;
	}
	
	//widest item text plus some padding
	private void calcDropdownWidth()
	{
		// Measures each item's text in the current font and keeps the widest; with no items it
		// stays 0.
		dropdownWidth = 0;
		
		FontMetrics fm = getFontMetrics(getFont());
		
		for (int i = 0; i < getItemCount(); i++)
		{
			String str = getItemAt(i).toString();
			int w = fm.stringWidth(str);
			if (w > dropdownWidth)
			{
				dropdownWidth = w;
			}
		}
		if (dropdownWidth > 0)
			dropdownWidth += 15; 
	}
	
	private class TenorComboBoxRenderer implements ListCellRenderer
	{
		ListCellRenderer origRenderer = null; 
		
		public TenorComboBoxRenderer(ListCellRenderer origRenderer)
		{
			this.origRenderer = origRenderer;
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// A negative index means the selected value shown in the combo itself rather than a
			// popup row, so a Tenor is turned into its description before the original renderer
			// draws it.
			if (index < 0 && value instanceof Tenor)
			{
				value = ((Tenor)value).getDescription();
			}
			return origRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
		
		/**
		 * Replaces the renderer that all cell drawing is passed to.
		 */
		public void setOriginalRenderer(ListCellRenderer origRenderer)
		{
			this.origRenderer = origRenderer;
		}
		
	}

}
