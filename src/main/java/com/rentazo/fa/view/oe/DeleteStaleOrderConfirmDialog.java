/*
 * Modal Yes/No confirmation with Proceed and Abort buttons and a text input; it is shown, waited
 * on and closed entirely inside the constructor. The clicked option and the typed text are saved
 * before the dialog is disposed. The getters only return those saved values, so creating an
 * instance is what shows the dialog.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal confirmation dialog for deleting stale orders, with an optional note input.
 */
public class DeleteStaleOrderConfirmDialog {
    private JOptionPane pane;

    private Object buttonClickedValue;
    private Object noteValue;

    private static final String NOTES = OrderEntryStrings.resourceHandler.getString("message.notes");
    private static final String CONFIRM_DELETE_STALE_ORDER_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.confirm.delete.stale.order");


    public DeleteStaleOrderConfirmDialog(Component parentComponent, String message) {
        Icon warningIcon = ViewUtil.getImageIcon("images/SVG/warning001.svg");

        // Because options are supplied, getValue yields the clicked string ("Proceed" or "Abort")
        // rather than an integer code.
        pane = new JOptionPane(message + "\n" + NOTES, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, warningIcon, new String[]{"Proceed", "Abort"}, null);
        pane.setWantsInput(true);

        JDialog dialog = pane.createDialog(parentComponent, CONFIRM_DELETE_STALE_ORDER_TITLE);

        // The dialog from createDialog is modal, so this blocks until the user closes it.
        dialog.setVisible(true);
        // Both values are read here, before dispose, and kept for the getters.
        buttonClickedValue = pane.getValue();
        noteValue = pane.getInputValue();
        dialog.dispose();
    }

    public Object getValue() {
        return buttonClickedValue;
    }

    public Object getInputValue() {
        return noteValue;
    }
}
