package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.NumberField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Draws and edits the value column of the study setup table. Each row's value is its own
 * NumberField (null when the parameter has no value), added in row order; the field is both the
 * cell's value and its editor.
 */
public class StudyValueCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    private final List<NumberField> fields = new ArrayList<>();
    private final JLabel blank = new JLabel();
    private NumberField editing;

    public void addNumberField(NumberField field) {
        fields.add(field);
    }

    private NumberField fieldFor(int row) {
        return row >= 0 && row < fields.size() ? fields.get(row) : null;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        NumberField field = fieldFor(row);
        return field != null ? field : blank;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editing = fieldFor(row);
        return editing != null ? editing : blank;
    }

    @Override
    public Object getCellEditorValue() {
        return editing;
    }
}
