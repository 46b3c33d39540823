/*
 * Table renditor that shows a cell's value as a button and, while editing, turns a click into the
 * next of the choices. Drawn cells and the edited cell use separate buttons, and only the editing
 * one listens for clicks. A click replaces the edited text with its successor and stops the edit,
 * which hands that string back as the cell's new value.
 */
package com.rentazo.fa.view.common.ui.xtable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Shows the value as a button; a click steps the value to the next of the choices (after the
 * last comes the first again) and ends the edit.
 */
public class ToggleButtonRenditor extends XTableRenditor implements ActionListener {
    private final String[] choices;
    private final JButton editor = new JButton();
    private final JButton renderer = new JButton();
    private String currentValue;

    public ToggleButtonRenditor(String[] choices) {
        this.choices = choices;
        configureEditor(editor);
        configureEditor(renderer);
        editor.setFocusPainted(false);
        editor.addActionListener(this);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The base renditor still runs for each drawn cell, but the button is what gets painted.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setRendererColors(renderer, table, isSelected, row, column);
        renderer.setText(formatForRendering(value));
        return renderer;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        currentValue = value == null ? null : value.toString();
        editor.setText(formatForRendering(value));
        return editor;
    }

    @Override
    public Object getCellEditorValue() {
        return currentValue;
    }

    /**
     * One click is enough to reach the button.
     */
    @Override
    public boolean isCellEditable(EventObject e) {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        currentValue = next(currentValue);
        editor.setText(currentValue);
        stopCellEditing();
    }

    private String next(String value) {
        if (choices == null || choices.length == 0)
            return value;
        for (int i = 0; i < choices.length; i++) {
            // A match steps forward and wraps: with choices Buy and Sell, Sell is at index 1 and
            // (1 + 1) % 2 gives index 0, Buy.
            if (choices[i].equals(value))
                return choices[(i + 1) % choices.length];
        }
        // A value found in no choice, null included, starts over at the first choice.
        return choices[0];
    }
}
