package com.rentazo.fa.view.chart;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Draws and edits the input column of the study setup table. Each row's input is its own
 * component, added in row order: a combo box of the parameter's input choices, or an empty label
 * when it has none. The component is both the cell's value and its editor.
 */
public class StudyInputTableCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    private final List<Component> components = new ArrayList<>();
    private final JLabel blank = new JLabel();
    private Component editing;

    public void addComboBox(Component component) {
        components.add(component);
    }

    private Component componentFor(int row) {
        return row >= 0 && row < components.size() && components.get(row) != null ? components.get(row) : blank;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return componentFor(row);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editing = componentFor(row);
        return editing;
    }

    @Override
    public Object getCellEditorValue() {
        return editing;
    }
}
