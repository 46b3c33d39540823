/*
 * Wires Ctrl+C to a CopySelectedAction built for the given TMTable. The binding goes onto the
 * listening table when one is given, otherwise onto the TMTable's component, and uses
 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so it fires while focus is in that component or any of its
 * children. The localized menu label serves as both the action's name and its action-map key, and
 * uninstall takes the keystroke back out of the input maps.
 */
package com.rentazo.fa.view.tm.keyboard;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.oe.CopySelectedAction;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * KeyboardCopySelectedAction. Binds copy of the selected rows to Ctrl+C.
 */
public class KeyboardCopySelectedAction {

    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Resolved once when the class loads, so every instance shares the same label and action-map
     * key.
     */
    static final String COPY_SELECTED_MENU = STRINGS.getResourceString("tm.menu.copy_selected");

    final TMTable tmTable;
    final JTable table;
    final CopySelectedAction copyAction;

    /**
     * Constructor.
     *
     * @param tmTable    A table.
     * @param listeningTable The table receiving the key binding, or null to use the table component.
     */
    public KeyboardCopySelectedAction(TMTable tmTable, JTable listeningTable) {
        this.tmTable = tmTable;
        this.table = listeningTable;
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        copyAction = new CopySelectedAction(tmTable, COPY_SELECTED_MENU);
        copyAction.putValue(AbstractAction.ACCELERATOR_KEY, keyStroke);
        // Only one component gets the binding, and the listening table takes precedence; if both
        // arguments are null, nothing is bound.
        if (table != null) {
            table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
            table.getActionMap().put(COPY_SELECTED_MENU, copyAction);
        } else if (this.tmTable != null) {
            this.tmTable.getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
            this.tmTable.getComponent().getActionMap().put(COPY_SELECTED_MENU, copyAction);
        }
    }

    /**
     * Copy selected.
     *
     * @param tmTable    A table.
     */
    public KeyboardCopySelectedAction(TMTable tmTable) {
        this(tmTable, null);
    }

    /**
     * Remove the key binding.
     */
    public void uninstall() {
        if (tmTable != null) {
            // The keystroke is read back from the action's accelerator, so it matches the one
            // bound in the constructor.
            tmTable.getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(
                (KeyStroke)copyAction.getValue(Action.ACCELERATOR_KEY));
        }
        if (table != null) {
            table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove((KeyStroke)copyAction.getValue(Action.ACCELERATOR_KEY));
        }
    }
}
