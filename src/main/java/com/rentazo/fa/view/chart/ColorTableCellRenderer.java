/*
 * Renders and edits the colour column with one button per row. Buttons are registered through
 * addButton in row order, so the row index picks the button. The same button serves as the row's
 * renderer and editor. When its "color" property changes while it is the button being edited,
 * editing stops and the table reads the new colour through getCellEditorValue. Rows beyond the
 * registered buttons show an empty label.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.common.ui.NColorChooserButton;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Draws and edits the colour column of the study setup table with one colour button per row,
 * added in row order. Clicking a button opens the colour chooser; the colour picked becomes the
 * cell's value.
 */
public class ColorTableCellRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    private final List<NColorChooserButton> buttons = new ArrayList<>();
    private final JLabel blank = new JLabel();
    private NColorChooserButton editing;

    public void addButton(NColorChooserButton button) {
        // Only a change on the button being edited ends the edit; colour changes on any other
        // button are ignored here.
        button.addPropertyChangeListener("color", e -> {
            if (button == editing) {
                stopCellEditing();
            }
        });
        buttons.add(button);
    }

    private NColorChooserButton buttonFor(int row) {
        // A negative row or one past the registered buttons gives null, which the callers turn
        // into the blank label.
        return row >= 0 && row < buttons.size() ? buttons.get(row) : null;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        NColorChooserButton button = buttonFor(row);
        if (button == null) {
            return blank;
        }
        if (value instanceof Color) {
            button.setColor((Color) value);
        }
        return button;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Kept so that getCellEditorValue and the colour listener know which row's button is live.
        // With no button for the row, the editor value is null.
        editing = buttonFor(row);
        if (editing == null) {
            return blank;
        }
        if (value instanceof Color) {
            editing.setColor((Color) value);
        }
        return editing;
    }

    @Override
    public Object getCellEditorValue() {
        return editing == null ? null : editing.getColor();
    }
}
