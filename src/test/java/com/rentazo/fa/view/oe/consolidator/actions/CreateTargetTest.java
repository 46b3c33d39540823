/*
 * Checks that the Create Target dialog's symbol field comes back capitalised when focus leaves it,
 * both on first entry and after the panel is reset. The dialog is built and driven on the event
 * thread. The field is located by component name, and leaving it is simulated by calling its focus
 * listeners directly.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Create Target dialog of the Trade Manager.
 */
class CreateTargetTest {

    @Test
    void theSameSymbolEnteredAfterAResetIsSubscribedAgain() throws Exception {
        LocalSettingsUser.install();
        // invokeAndWait blocks until the block finishes, and a failed assertion inside it reaches
        // the test wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            CreateTargetDialog dialog = new CreateTargetDialog(null, TargetTradeType.BUY, null, false, null, CreateTargetDialog.TargetDialogMode.NEW);
            TargetEquitiesPanel panel = dialog.getTargetEquitiesPanel(0);
            // If no component has this name, find returns null, and the cast keeps it null, so
            // setText below throws NullPointerException.
            JTextField symbolField = (JTextField) find(panel, "field.symbol");

            // Leaving the field subscribes the typed symbol, which also writes it in capitals.
            symbolField.setText("ibm");
            leave(symbolField);
            assertEquals("IBM", symbolField.getText());

            panel.resetPanelToDefaults();
            symbolField.setText("ibm");
            leave(symbolField);
            assertEquals("IBM", symbolField.getText());
            dialog.dispose();
        });
    }

    private static void leave(JTextField field) {
        for (FocusListener listener : field.getFocusListeners()) {
            // No real focus change happens, so the field never has to be shown or focusable.
            listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Searches depth-first in component order, checking each child before its own children, and
     * returns the first name match.
     */
    private static Component find(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
