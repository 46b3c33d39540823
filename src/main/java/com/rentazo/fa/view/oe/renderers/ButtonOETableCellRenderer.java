package com.rentazo.fa.view.oe.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A class for rendering button objects in table cells.
 */
public class ButtonOETableCellRenderer extends DefaultTableCellRenderer {

    /**
     * The button presently being used for drawing the cell.
     *
     */
    JButton button;

    /**
     * Constructor for an Button OETableCellRenderer.
     *
     */
    public ButtonOETableCellRenderer(JButton button) {
        // Uses the caller's button as given. It is not a TableCellButton, so its toString() is
        // JButton's own.
        super();
        this.button = button;
    }

    /**
     * Constructor for an Button OETableCellRenderer.
     *
     */
    public ButtonOETableCellRenderer() {
        this.button = new TableCellButton();
    }

    /**
     * Constructor for an Button OETableCellRenderer.
     *
     */
    public ButtonOETableCellRenderer(Icon icon) {
        super();
        if (icon != null) {
            this.button = new TableCellButton(icon);
        } else {
            this.button = new TableCellButton();
        }
    }

    /**
     * This method is used to retrieve the component for the table cell renderer.
     * @param inTable The table which is causing the call to be retrieved
     * @param inValue the value at the specified (row, column) coordinates in
     * the table.
     * @param inIsSelected True if the cell is selected.
     * @param inHasFocus True if the cell has the input focus.
     * @param inRow The row coordinate for this cell in the table.
     * @param inColumn The column coordinate for this cell in the table.
     * @return The Component that contains the button for display in this cell.
     */
    @Override
    public Component getTableCellRendererComponent(JTable inTable, Object inValue,
            boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {

        // One button instance draws every cell, so its enabled state must be reset on each call to
        // match that cell's editability.
        if (inTable.isCellEditable(inRow, inColumn)) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }

        // setValue sets the inherited label's text, not the button's. Only the button is returned,
        // so the value text is not drawn.
        setValue(inValue);
        return button;
    }

    /**
     * Set the tooltip text for this Component.
     * @param text String object containing the tooltip text.
     */
    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        // These overrides can run from the superclass constructor before the button field is
        // assigned, hence the null check. Afterwards they copy each property onto the button that
        // is actually drawn.
        if (button != null) {
            button.setToolTipText(text);
        }
    }

    /**
     * Set the icon for this Component.
     * @param icon Icon object containing the icon for this Component.
     */
    @Override
    public void setIcon(Icon icon) {
        super.setIcon(icon);
        if (button != null) {
            button.setIcon(icon);
        }
    }

    /**
     * Set the name for this Component. This is not used in rendering the
     * table cell, but may be used in retrieving pointers to the columns that
     * are defined to use cell renderers.
     * @param name String object containing the name.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        if (button != null) {
            button.setName(name);
        }
    }

    /**
     *
     * This class provides the button that is used to draw the row in the table.
     * Since DefaultTableCellRenderer is used for the base class we don't want
     * buttons in table cells to be active they should just draw.
     */
    class TableCellButton extends JButton {

        /**
         * Constuctor for a default button.
         *
         */
        public TableCellButton() {
            super();
        }

        /**
         * Constructor for a button with the specified icon.
         * @param icon An object containing the Icon for the button.
         */
        public TableCellButton(Icon icon) {
            super(icon);
        }

        @Override
        public String toString() {
            // Returns the name given through setName, or null if none was set.
            return getName();
        }
    }

}
