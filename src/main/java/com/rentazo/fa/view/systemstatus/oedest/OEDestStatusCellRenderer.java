package com.rentazo.fa.view.systemstatus.oedest;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is only used to display Icons in the table cells.  The cell data itself is stored in a
 * TableField object.
 */
public class OEDestStatusCellRenderer extends DefaultTableCellRenderer {

    protected JTable table;
    protected OEDestStatusTableField value;
    protected boolean isSelected;
    protected boolean hasFocus;
    protected int row;
    protected int column;

    public OEDestStatusCellRenderer() {
        super();
    }

    /**
     * Stores the call's arguments in fields so toString can report the cell rendered last. The
     * value must be an OEDestStatusTableField or null; any other type makes the cast throw
     * ClassCastException.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        this.table = table;
        this.value = (OEDestStatusTableField)value;
        this.isSelected = isSelected;
        this.hasFocus = hasFocus;
        this.row = row;
        this.column = column;

        // The superclass sets the text, colors and border for selection and focus before the icon
        // is applied.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        JLabel thisLabel = (JLabel)component;

        // Need to clear this every time because the RenderedComponent seems to be shared between cells
        thisLabel.setIcon(null);

        if (value != null) {
            OEDestStatusTableField field = (OEDestStatusTableField)value;

            if (field.getIcons() != null) {                   
                ImageIcon[] flashIcons = field.getIcons();
                // getIconNum picks one entry of the icon array, so it must stay within the array's
                // bounds.
                thisLabel.setIcon(flashIcons[field.getIconNum()]);
            }
        }

        return thisLabel;
    }

    /**
     * This method returns the String representation of the cell being rendered.  We have to override this because super
     * class is too clever for its own good and only returns Strings.  Since we are rendering JLabels that could be
     * images rather than text, the super class method returns null for some cells.  Copying and Printing cells data
     * should return a text value for each cell, rather than try to dump the image into the clip board or onto the
     * printer.
     *
     * @return The String representation of the cell we are rendering.
     */
    public String toString() {
        return value != null ? value.toString() : "";
    }
}
