/*
 * Edits plain basket cells in a borderless text field that starts on one click, uses the table's
 * font and takes focus when keys reach it.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NBasketTableCellEditor extends DefaultCellEditor implements KeyListener {
    private static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);

    public NBasketTableCellEditor() {
        this(new JTextField());
    }

    /**
     * The border and the key listener go on the given field, so a caller can supply its own
     * JTextField subclass.
     */
    public NBasketTableCellEditor(JTextField field) {
        super(field);
        setClickCountToStart(1);
        Component comp = getComponent();
        ((JTextField) comp).setBorder(emptyBorder);
        ((JTextField) comp).addKeyListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        Component comp
                = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The table's font is copied only when the superclass returned a component.
        if (comp != null) {
            comp.setFont(table.getFont());
        }
        return comp;
    }

    public void setKeyListener(KeyListener keyListener) {
        Component comp = getComponent();
        ((JTextField) comp).addKeyListener(this);
    }

    public boolean isCellEditable(EventObject anEvent) {
        return super.isCellEditable(anEvent);
    }

    /**
     * A typed key reaching the editor while the field lacks focus moves focus there, so the
     * character goes into the field.
     */
    public void keyTyped(KeyEvent e) {
        Component comp = getComponent();
        if (!comp.hasFocus()) {
            comp.requestFocus();
        }
    }

    /**
     * Same focus rule for key presses.
     */
    public void keyPressed(KeyEvent e) {
        Component comp = getComponent();
        if (!comp.hasFocus()) {
            comp.requestFocus();
        }
    }

    /**
     * Key releases need no handling.
     */
    public void keyReleased(KeyEvent e) {
    }
}
