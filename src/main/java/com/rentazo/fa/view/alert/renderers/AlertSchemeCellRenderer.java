package com.rentazo.fa.view.alert.renderers;

import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.alert.AlertModelInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * For any table based class that uses AlertScheme objects (to get the name/id)
 * 
 */
@SuppressWarnings("serial")
public class AlertSchemeCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * For tables whose cells hold AlertScheme values. A scheme's own colours take precedence over
	 * stripes and colour-scheme defaults.
	 */
	private Color alternateColor = Color.LIGHT_GRAY.brighter();
	private Color hiliteColor = Color.GRAY;
	private Color normalFg = null;				// external potential fg/bg default
	private Color normalBg = null;
	
	/**
	 * hiliteColor must be declared above this line.
	 */
	private Border selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, this.hiliteColor);
	private Border unselectedBorder = BorderFactory.createEmptyBorder(1, 0, 1, 0);

	private Object value = "";
	
	public AlertSchemeCellRenderer()
	{
		super();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Selection and focus are passed as false so the superclass applies no selection colours
		// or focus border; selection is shown by the border only.
		Component comp = super.getTableCellRendererComponent(table, value, false, false, row, column);
		
		Color fg = this.normalFg;
		Color bg = this.normalBg;
		
		if (value != null && value instanceof AlertScheme)
		{
			AlertScheme scheme = (AlertScheme)value;
			String text = scheme.getName();
			int linked = scheme.getLinkedValue();
			
			// 0 adds no suffix and 1 adds "[ALL]"; any other value n shows n-1. For example, a
			// linked value of 3 gives "Name  [2]".
			if (0 != linked)
			{
				// 1 means linked to all
				if (1 == linked)
					text += ("  [" + "ALL" + "]");
				
				else
					text += ("  [" + (linked - 1) + "]");
			}
			
			setText(text);
		}
		else
			setText("");
		
		int modelRow = table.convertRowIndexToModel(row);
		
		// now apply the color scheme w/alternate rows...
		// use bold if alert is active...if we are the table model use it
		boolean isActive = true;
		
		AlertScheme alertScheme = null;
		
 		TableModel tableModel = table.getModel();
		
		if (tableModel instanceof AlertModelInterface)
		{
			AlertModelInterface model = (AlertModelInterface)tableModel; 
			
			isActive = model.isAlertActive(modelRow, 0);
			alertScheme = model.getAlertScheme(modelRow);
		}
		
		// is even or odd...
		if (0 != row % 2)
			bg = this.alternateColor;
		
		// A scheme replaces both colours, stripe included; a null from it falls back to the
		// table's colours, not the stripe.
		if (alertScheme != null)
		{
			//pick up custom user bg/fg
			fg = alertScheme.getPopupMsgFgColor();
			bg = alertScheme.getPopupMsgBgColor();
		}
		
		// in case we leave cells unmanaged...
		if (fg == null)
			fg = table.getForeground();
		
		if (bg == null)
			bg = table.getBackground();
		
		setForeground(fg);
		setBackground(bg);		
		
		if (isActive == true)
		{
			setFont(table.getFont().deriveFont(Font.BOLD));
		}
		else
		{
			setFont(table.getFont().deriveFont(Font.ITALIC));
		}
		
		if (isSelected == true)
		{
			setBorder(this.selectedBorder);
		}
		else
		{
			setBorder(this.unselectedBorder);
		}
		
		return comp;
	}
	
	/**
	 * Just get the values needed to display (fg/bg)...
	 * @param colorScheme
	 */
	public void setColorScheme(ColorScheme colorScheme)
	{
		//for color scheme values ---
		this.normalFg = colorScheme.getColor("FG"); 
		this.normalBg = colorScheme.getColor("BG");
		
		String boolKey = "BG1"; 	//only alter rows...
		this.alternateColor = colorScheme.getColor(boolKey);
	
		Color color = colorScheme.getColor("HILITE");
		if (this.hiliteColor != color)
		{
			this.hiliteColor = color;
			this.selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, this.hiliteColor);
		}
	}
	
	@Override
	public String toString()
	{
		return this.getText();
	}	
}
