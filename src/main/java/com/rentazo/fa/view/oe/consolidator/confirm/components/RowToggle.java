/*
 * A one-cell JTable that shows and edits a single expanded-or-collapsed flag. ToggleModel keeps
 * the flag in its own field, the renderer turns it into the expanded or collapsed icon from
 * ToggleCellResource, and the editor wraps that resource's editor component. isExpanded and
 * setExpanded read and write cell (0, 0), so callers can use the flag without working with the
 * table API.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class RowToggle extends JTable {

    private ToggleModel model;
    /**
     * With the grid off, painting the table in the panel background lets the cell blend into its
     * container.
     */
    private Color bgColor = UIManager.getDefaults().getColor("Panel.background");

    public RowToggle() {
        model = new ToggleModel();
        setModel(model);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setShowGrid(false);
        setBackground(bgColor);

        // The model reports one column, so column 0 is the only one to set up; it is fixed at 20
        // pixels and cannot be resized.
        TableColumn col = getColumnModel().getColumn(0);
        col.setPreferredWidth(20);
        col.setResizable(false);
        col.setCellRenderer(new ToggleRenderer());
        col.setCellEditor(new ToggleEditor());
    }

    public boolean isExpanded() {
        // The model ignores the row and column arguments and always returns a Boolean, so this
        // cast cannot fail.
        Boolean b = (Boolean) model.getValueAt(0, 0);
        return b.booleanValue();
    }

    public void setExpanded(boolean expanded) {
        model.setValueAt(Boolean.valueOf(expanded), 0, 0);
    }

    /**
     * Every cell query is answered from the expanded field rather than DefaultTableModel's own
     * storage, and the one cell is always editable so the editor can flip the flag.
     */
    private class ToggleModel extends DefaultTableModel {
        private boolean expanded;

        public Class<?> getColumnClass(int columnIndex) {
            return Boolean.class;
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int columnIndex) {
            return " ";
        }

        public int getRowCount() {
            return 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return Boolean.valueOf(expanded);
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        public void setValueAt(Object expanded, int rowIndex, int columnIndex) {
            // Null and non-Boolean values count as false. An event fires only when the stored
            // value actually changes, so setting the same state twice notifies listeners once.
            boolean b = expanded != null;
            if (b) {
                b = expanded instanceof Boolean
                        ? ((Boolean) expanded).booleanValue() : false;
            }
            if (b != this.expanded) {
                this.expanded = b;
                fireTableDataChanged();
            }
        }
    }

    private class ToggleRenderer implements TableCellRenderer {
        ToggleCellResource resource = ToggleCellResource.getInstance();

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            boolean open = false;
            // Any value that is not a Boolean renders as collapsed.
            if (value instanceof Boolean) {
                open = ((Boolean) value).booleanValue();
            }
            // The icon is chosen only from the value; selection and focus do not change the look.
            Icon icon = open ? resource.getExpanded() : resource.getCollapsed();
            JLabel label = resource.getRenderer();
            label.setIcon(icon);
            return label;
        }

    }

    private class ToggleEditor extends DefaultCellEditor {

        public ToggleEditor() {
            super(ToggleCellResource.getInstance().getEditor());
        }
    }

    // restore the default focus traversal keys after each selection change
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        super.changeSelection(row, column, toggle, extend);
        setFocusTraversalKeys(
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        setFocusTraversalKeys(
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
    }
}
