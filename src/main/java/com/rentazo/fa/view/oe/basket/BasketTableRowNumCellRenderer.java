package com.rentazo.fa.view.oe.basket;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This renderer presents itself exactly as the default (very plain) renderer, with the exception that it prints a
 * number for each row (this is a "row number column").
 */
public class BasketTableRowNumCellRenderer extends BasketTableCellRenderer
{
    /**
     * Returns the renderer component showing the row number.
     *
     * @param inTable      The <code>JTable</code>.
     * @param inValue      The value to assign to the cell at
     *                     <code>[row, column]</code>.
     * @param inIsSelected True if cell is selected.
     * @param inHasFocus   True if cell has focus.
     * @param inRow        The row of the cell to render.
     * @param inColumn     The column of the cell to render.
     * @return this renderer
     */
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
    {
        // The 1-based row index replaces the model value, so view row 0 shows "1". Selection and
        // focus are forced off, so this column never uses selection colors.
        String number = Integer.toString(inRow + 1);
        return super.getTableCellRendererComponent(inTable, number, false, false, inRow, inColumn);
    }

    public String toString()
    {
        // This reports the row prepared last, which matches the text shown.
        return Integer.toString(row + 1);
    }
}
