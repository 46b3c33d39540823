package com.rentazo.fa.view.tm.preferences.fields;

import com.rentazo.fa.textField.NumericTextField;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This dispatcher catches keyboard events destined for the various field panels and redirects them to a field search
 * text field when appropriate.
 */
public class TMFieldsKeyEventDispatcher implements KeyEventDispatcher
{
    private final JPanel fieldSelectPanel;
    private final JTextField searchField;

    /**
     *
     * @param fieldSelectPanel panel of available, inserted and unselected lists of fields to listen to keyboard
     * selection events on
     * @param searchField field to forward keyboard events when any of the field lists have focus
     */
    public TMFieldsKeyEventDispatcher(JPanel fieldSelectPanel, JTextField searchField)
    {
        this.fieldSelectPanel = fieldSelectPanel;
        this.searchField = searchField;
    }

    /**
     * Returning true stops further dispatch, so an event that is already consumed is swallowed
     * here.
     */
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        if (e.isConsumed())
            return true;

        boolean consumed = false;
        boolean forwardEvent = false;

        final Component focusOwner =
            KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        // A container forwards keys only while its selected panel is this dispatcher's panel.
        if (focusOwner instanceof SelectTMFieldsContainer)
        {
            final SelectTMFieldsContainer parent = (SelectTMFieldsContainer)focusOwner;

            forwardEvent = parent.getSelectedPanel() == fieldSelectPanel;
        }
        else if (focusOwner instanceof NumericTextField)
        {
            // All text fields keep their own typing. Each of these branches gives false, so their
            // order does not matter.
            forwardEvent = false;
        }
        else if (focusOwner instanceof JFormattedTextField)
        {
            forwardEvent = false;
        }
        else if (focusOwner instanceof JTextField)
        {
            forwardEvent = false;
        }
        else
        {
            // Other focus owners forward keys only when inside the field select panel. A null
            // focus owner is not an ancestor, so nothing is forwarded.
            forwardEvent =  fieldSelectPanel.isAncestorOf(focusOwner);
        }

        if (forwardEvent)
        {
            // Backspace is the only pressed key sent on, so arrow keys still move through the
            // lists. Typed characters all go to the search field.
            if (e.getID() == KeyEvent.KEY_PRESSED)
            {
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .redispatchEvent(searchField, e);

                    consumed = true;
                }
            }
            else if (e.getID() == KeyEvent.KEY_TYPED)
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .redispatchEvent(searchField, e);

                consumed = true;
            }
        }

        return consumed;
    }
}
