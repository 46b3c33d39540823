package com.rentazo.fa.view.alert.renderers;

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
 * The DEFAULT table renderer for ALL alert panels.
 * 
 * Background based on selection state and row
 * 
 * Foreground based on selection state and isActive status
 *
 */
@SuppressWarnings("serial")
public class AlertDefaultTableCellRenderer extends DefaultTableCellRenderer 
{
	/**
	 * Null means use the table's own colours; setColorScheme can also set these to null.
	 */
	private Color normalFg = null;							// external potential fg/bg default
	private Color normalBg = null;
	
	private Color alternateColor = Color.BLACK;				// color of alternate rows (also derived from scheme)
	private Color hiliteColor = Color.GRAY;					// color to use for highlight when selected

	/**
	 * hiliteColor must be declared above this line, or the border is built with a null colour.
	 */
	private Border selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, hiliteColor);
	/**
	 * Same 1-pixel insets as the selected border, so cell text does not shift when selection
	 * changes.
	 */
	private Border unselectedBorder = BorderFactory.createEmptyBorder(1, 0, 1, 0);

	public AlertDefaultTableCellRenderer()
	{
		super();

		setOpaque(true);	// paint all the pixels...
	}
	
	/**
	 * Takes a scheme and applies its colors to this renderer 
	 * @param scheme
	 */
	public AlertDefaultTableCellRenderer(ColorScheme scheme)
	{
		this();		//call the default constructor first
		
		setColorScheme(scheme);
	}
	
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The background and foreground the superclass picks are overwritten below; selection is
		// shown only by the border.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		Color fg = this.normalFg;
		Color bg = this.normalBg;
		
		// we display everything as text...
		if (value != null)
			setText(value.toString());
		
		// is even or odd...
		if (row % 2 != 0)
			bg = this.alternateColor;
		
		// in case we leave cells un-managed...
		if (fg == null)
			fg = table.getForeground();
		
		if (bg == null)
			bg = table.getBackground();
		
		setForeground(fg);
		setBackground(bg);		
		
		// isAlertActive takes model indices, which differ from view indices once the table is
		// sorted or columns are moved.
		int modelRow = table.convertRowIndexToModel(row);
		int modelColumn = table.convertColumnIndexToModel(column);
		
		// now apply the color scheme w/alternate rows...
		// use bold if alert is active...if we are the table model use it
		boolean active = false;

		TableModel model = table.getModel();
		
		if (model instanceof AlertModelInterface)
		{
			AlertModelInterface alertModel = (AlertModelInterface)model;
			active = alertModel.isAlertActive(modelRow, modelColumn);
		}
		
		// Models that are not an AlertModelInterface always render italic.
		if (active == true)
		{
			setFont(table.getFont().deriveFont(Font.BOLD));
		}
		else
		{
			// non active gets this font.... 
			setFont(table.getFont().deriveFont(Font.ITALIC));
		}
			
		// if selected we'll use a border...
		if (isSelected == true)
		{
			this.setBorder(this.selectedBorder);
		}
		else
		{
			this.setBorder(this.unselectedBorder);
		}
		
		return this;
	}

	/**
	 * colorScheme must not be null.
	 */
	public void setColorScheme(ColorScheme colorScheme)
	{
		//for color scheme values ---
		this.normalFg = colorScheme.getColor("FG"); 
		this.normalBg = colorScheme.getColor("BG");
		
		String boolKey = "BG1"; 	//only alter rows...
		this.alternateColor = colorScheme.getColor(boolKey);
	
		Color color = colorScheme.getColor("HILITE");
		// A reference comparison; the border is rebuilt only when a different Color object
		// arrives.
		if (this.hiliteColor != color)
		{
			this.hiliteColor = color;
			this.selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, this.hiliteColor);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Component#toString()
	 */
	@Override
	public String toString()
	{
		// Returns the rendered text, so the renderer shows up as its cell's content.
		return this.getText();
	}	

	
	/************************************************************************************
	 * 
	 * For Efficiency -- DefaultTableCellRenderer is a JLabel...Overridding for efficiency reasons
	 * 
	 */

	@Override
    public void validate()
	{
		//empty
	}
	
	@Override
    public void revalidate()
	{
		//empty
	}
	
	/**
	 * Property change listeners on this renderer are never notified.
	 */
	@Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		//empty
	}
	
	@Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
	{
		//empty
	}
}
