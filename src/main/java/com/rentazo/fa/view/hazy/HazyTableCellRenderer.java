package com.rentazo.fa.view.hazy;

import com.rentazo.fa.view.ColorSchemeCollection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Cell renderer for the Hazy table; colors cells from their HazyItem and outlines selected rows.
 **/
public class HazyTableCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Read once when the class loads; a later color scheme change does not alter it.
	 */
	private static final Color hiliteColor = ColorSchemeCollection.getMasterList().getCurrentColorScheme().getColor("HILITE");

	/**
	 * One renderer instance serves many cells, so these fields carry the position of the cell
	 * currently being painted.
	 */
	public boolean isSelected           = false;
	protected int row                   = 0;
	protected int col                   = 0;
    private HazyItem hazyData;
	private HazyTable hazyTable;

	/**
	 * Records the cell position and selection state, then lets the superclass render the cell.
	 */
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
	{
		// Stored before the superclass call because that call invokes setValue, which reads row
		// and col.
		isSelected = inIsSelected;
		row        = inRow;
		col        = inColumn;

		// Let the super-class get the text and assign borders, etcetera...
		Component aCell = super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		//capture the table itself if we can
		if(inTable instanceof HazyTable)
			hazyTable = (HazyTable)inTable;

		return aCell;
	}

	/**
	 * Sets the cell value and applies the row item's colors.
	 */
	public void setValue(Object value)
	{
		// Let the superclass set the value...
		super.setValue(value);

		if(hazyTable != null)
		{
            HazyTableModel hazyModel = (HazyTableModel)hazyTable.getModel();
            TableColumn column = hazyTable.getColumnModel().getColumn(col);
            // Overwrites col: the view index becomes the model column ID, which is what the item's
            // color lookups take.
            col = hazyModel.getColumnID(column.getModelIndex());

            // Fetch the underlying container object.
            hazyData = hazyModel.getRowDataAt(row);

            if (hazyData != null)
			{
                setBackground(hazyData.getBGColor(row, col));
				setForeground(hazyData.getFGColor(row, col));
                // Drops the focus border so the outline below is the only selection mark.
                setBorder(noFocusBorder);
			}
		}
	}

	/**
	 * Paints the cell and draws top and bottom highlight lines when selected.
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		int cellRectX      = 0;
		int cellRectY      = 0;
		int cellRectWidth  = this.getWidth();
		int cellRectHeight = this.getHeight();

		// Selection is shown by lines because setValue replaces the background with the item's own
		// color.
		if(isSelected)
		{
			g.setColor(hiliteColor);

			g.drawLine(cellRectX, cellRectY, cellRectWidth, cellRectY);              // Top
			g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth, cellRectHeight-1);  // Bottom
		}
	}
}
