/*
 * Table cell renderer and editor that shows each non-empty cell as a button. Two buttons are kept:
 * renderer paints the cells and editor receives clicks. A click runs the supplied listener or
 * Action and then stops editing, so the table reads back the editor text. Empty or null values
 * fall back to the superclass component.
 */
package com.rentazo.fa.view.common.ui.xtable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Renders a table cell as a JButton.
 */
public class ButtonRenditor extends XTableRenditor implements ActionListener {
    /**
     * A single button shared by every edited cell; its text and selection are reset on each edit.
     */
    JButton editor = new JButton();
    JButton renderer = new JButton();
    ActionListener actionListener;
    Icon icon = null;
    /**
     * With an icon, true blanks the text; false leaves the button text as it was last set.
     */
    boolean showIconOnly = false;

    public ButtonRenditor(final ActionListener actionListener) {
        this.actionListener = actionListener;
        configureEditor(editor);
        configureEditor(renderer);
        editor.addActionListener(this);
    }

    public ButtonRenditor(final ActionListener actionListener, final Icon icon) {
        this(actionListener, icon, false);
    }

    public ButtonRenditor(final ActionListener actionListener, final Icon icon, final boolean showIconOnly) {
        this(actionListener);
        this.showIconOnly = showIconOnly;
        this.icon = icon;
        editor.setIcon(icon);
        renderer.setIcon(icon);
        editor.setIconTextGap(0);
        renderer.setIconTextGap(0);
    }

    /**
     * This constructor neither configures the buttons nor registers this as a listener, so clicks
     * run only the Action and actionPerformed does not stop editing.
     */
    public ButtonRenditor(final Action action, final Icon icon, final boolean showIconOnly) {
        editor.setAction(action);
        this.showIconOnly = showIconOnly;
        this.icon = icon;
        editor.setIcon(icon);
        renderer.setIcon(icon);
        editor.setIconTextGap(0);
        renderer.setIconTextGap(0);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
            final int row, final int column) {
        final Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);

        if (value == null || value.toString().isEmpty()) {
            // -- no value
            return c;
        }
        // With no icon, the value becomes the label. With an icon and showIconOnly false, the text
        // is not updated here.
        if (icon == null) {
            editor.setText(value.toString());
        } else if (showIconOnly) {
            editor.setText("");
        }
        editor.setSelected(isSelected);
        return editor;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value == null || value.toString().isEmpty()) {
            // -- no value
            return c;
        }

        // The renderer takes the table's row and selection colors before its state is set.
        setRendererColors(renderer, table, isSelected, row, column);

        renderer.setSelected(isSelected);
        if (icon == null) {
            renderer.setText(value.toString());
        } else if (showIconOnly) {
            renderer.setText("");
        }
        return renderer;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the cell text when there is no icon, or empty text in icon-only mode.
        return editor.getText();
    }

    @Override
    public boolean isCellEditable(final EventObject e) {
        // Any event, including a single click, starts editing, so the button can be pressed at
        // once.
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        actionListener.actionPerformed(e);
        // Stopping after the listener runs ends the edit, so the next click starts a new one.
        fireEditingStopped();
    }
}
