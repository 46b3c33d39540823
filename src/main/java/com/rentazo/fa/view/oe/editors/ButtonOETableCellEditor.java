package com.rentazo.fa.view.oe.editors;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Editor of the button columns of the order tables (Change, Cancel, Accept, Reject). A click on
 * the cell presses the button, which stops editing at once; the cell editor listener of the view
 * then reads the row and column of the pressed button and acts on that order. The cell value
 * itself is not changed.
 */
public class ButtonOETableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final JButton button = new JButton();
    private Object currentValue;
    private int row = -1;
    private int column = -1;

    public ButtonOETableCellEditor() {
        button.setName("Editor_Button");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
            }
        });
    }

    /**
     * The row of the button last pressed, in the table's view.
     */
    public int getRow() {
        return row;
    }

    /**
     * The column of the button last pressed, in the table's view.
     */
    public int getColumn() {
        return column;
    }

    public Object getCellEditorValue() {
        return currentValue;
    }

    /**
     * Shows the button as the column's renderer draws it, with the renderer's icon, text and
     * tooltip.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.currentValue = value;
        this.row = row;
        this.column = column;
        TableCellRenderer renderer = table.getCellRenderer(row, column);
        Component drawn = renderer.getTableCellRendererComponent(table, value, isSelected, true, row, column);
        if (drawn instanceof AbstractButton) {
            AbstractButton rendered = (AbstractButton) drawn;
            button.setIcon(rendered.getIcon());
            button.setText(rendered.getText());
            button.setToolTipText(rendered.getToolTipText());
        }
        button.setFont(table.getFont());
        button.setEnabled(true);
        return button;
    }

    /**
     * A mouse event starts editing on the first click when the table allows editing the cell under
     * the pointer; other events always may.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent && anEvent.getSource() instanceof JTable) {
            JTable table = (JTable) anEvent.getSource();
            Point point = ((MouseEvent) anEvent).getPoint();
            return table.isCellEditable(table.rowAtPoint(point), table.columnAtPoint(point));
        }
        return true;
    }
}
