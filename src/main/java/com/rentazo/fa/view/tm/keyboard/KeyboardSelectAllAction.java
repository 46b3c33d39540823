/*
 * Adds Ctrl+A to a SelectAllAction and binds it on the given event source and on the table, either
 * of which may be null.
 */
package com.rentazo.fa.view.tm.keyboard;

import com.rentazo.fa.view.tm.table.tree.SelectAllAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * KeyboardSelectAllAction. Binds select-all to Ctrl+A on the table and an optional event source.
 */
public class KeyboardSelectAllAction extends SelectAllAction {

    /**
     * Constructor.
     *
     * @param table  A table.
     * @param source A source of the event.
     */
    public KeyboardSelectAllAction(JTable table, JComponent source) {
        super(table);
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        putValue(Action.ACCELERATOR_KEY, keyStroke);
        if (source != null) {
            // Binding under all three input-map conditions makes Ctrl+A fire whether focus is on
            // this component, on one of its children or anywhere in its window.
            source.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, keyStroke.toString());
            source.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStroke.toString());
            source.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, keyStroke.toString());
            // The keystroke's string form is the key shared by the input and action maps, so both
            // must use the same string.
            source.getActionMap().put(keyStroke.toString(), this);
        }

        if (table != null) {
            table.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, keyStroke.toString());
            table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStroke.toString());
            table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, keyStroke.toString());
            table.getActionMap().put(keyStroke.toString(), this);
        }
    }
}
