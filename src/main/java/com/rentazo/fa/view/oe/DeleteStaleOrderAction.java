/*
 * Swing action that deletes pending orders chosen in a table, behind a confirmation dialog and an
 * owner check. When fired, it takes the order messages of the selected rows and keeps those whose
 * isPending is true. If there are any, it shows DeleteStaleOrderConfirmDialog, which can also take
 * a note. Only when Proceed is clicked does it call doAuthentication, and only when that passes
 * does it send one server delete request per message. If no selected row is pending, it shows a
 * warning instead.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("WeakerAccess")
public class DeleteStaleOrderAction extends AbstractAction {
    private static final String CONFIRM_DELETE_STALE_ORDER = OrderEntryStrings.resourceHandler.getString("message.confirm.delete.stale.order");
    private static final String AUTHENTICATION_NOTE = OrderEntryStrings.resourceHandler.getString("message.authenticate.delete.stale.order");

    /**
     * When this is null, actionPerformed does nothing, so no dialog appears.
     */
    private TMTable table = null;

    public DeleteStaleOrderAction(TMTable table) {
        putValue(Action.NAME, StaleOrderActions.DELETE_STALE_ORDER.toString());
        this.table = table;
    }

    /**
     * Sets the label from the given constant; the enum has a single value, so the label matches
     * the other constructor's.
     */
    @Deprecated
    public DeleteStaleOrderAction(TMTable table, StaleOrderActions action) {
        putValue(Action.NAME, action.toString());
        this.table = table;
    }


    public void actionPerformed(ActionEvent e) {
        if (table != null)
            deleteStaleOrder();
    }

    private void deleteStaleOrder() {

        // The list is built once, before any dialog opens, so every later step works on the
        // selection as it was when the action fired.
        final List<OrderMessage> messages = table.getSelectedNodes().orderCalculatorProviderStream()
                .map(OrderCalculatorProvider::getOrderMessage).filter(OrderMessage::isPending).collect(Collectors.toList());
        int size = messages.size();
        if (size > 0) {
            // display confirm dialog
            DeleteStaleOrderConfirmDialog confirmDialog = new DeleteStaleOrderConfirmDialog(table.getParentView(), CONFIRM_DELETE_STALE_ORDER);
            Object buttonClickedValue = confirmDialog.getValue();
            Object noteValue = confirmDialog.getInputValue();
            // The pane returns the chosen option string, so this holds only for the Proceed
            // button; Abort or closing the window gives another value or null.
            if (buttonClickedValue != null && buttonClickedValue.equals("Proceed")) {
                // pop up a dialog to authenticate the order delete request
                if (doAuthentication()) {
                    // JOptionPane reports UNINITIALIZED_VALUE when no input was committed; that
                    // and empty text both become null. For example, blank input becomes "", then
                    // null, then an empty Optional, and the request is sent with a null note.
                    if (noteValue != null && (noteValue.equals(JOptionPane.UNINITIALIZED_VALUE) || noteValue.toString().length() == 0))
                        noteValue = null;

                    // Each message gets its own request; doDeleteStaleOrder catches its own
                    // exceptions, so one failure does not stop the rest.
                    for (OrderMessage message : messages)
                        doDeleteStaleOrder(message, Optional.ofNullable((String) noteValue));
                }
            }
        } else {
            JOptionPane.showMessageDialog(table.getParentView(), "None of the selected items are 'Stale' orders.", "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Sends a delete request for a single stale order to the server.
     *
     * @param message order message object
     * @param note    optional note attached to the request
     */
    static void doDeleteStaleOrder(OrderMessage message, Optional<String> note) {
        // Fields are looked up by numeric id; the instanceof test below decides whether anything
        // is sent.
        OEField orderID = message.findField(17);
        OEField longField = message.findField(60);
        OEFieldExchange exchangeField = (OEFieldExchange) message.findField(29);

        // If either field is missing or of another type, nothing is sent and nothing is reported.
        if (orderID instanceof OEFieldOrderID && longField instanceof OEFieldLong) {
            try {
                OEServerConnectionImpl.deleteStaleOrder(((OEFieldLong) longField).getInteger(), (OEFieldOrderID) orderID, exchangeField, note.orElse(null));
            } catch (Exception e1) {
                // The exception is printed and swallowed, so callers cannot tell a failed request
                // from a sent one.
                StringOut.printException(e1);
            }
        }
    }

    /**
     * Returns true only when verifyOwner returns 1; every other result, including unknown codes,
     * returns false.
     */
    public static boolean doAuthentication() {
        boolean isValid = false;
        JLabel noteLabel = new JLabel("Note:");
        JTextArea note = new JTextArea(AUTHENTICATION_NOTE);
        note.setLineWrap(true);
        note.setWrapStyleWord(true);
        note.setEditable(false);
        // A null cursor makes the text area use its parent's cursor, so the read-only note does
        // not show a text cursor.
        note.setCursor(null);
        note.setOpaque(true);
        note.setFocusable(false);

        JPanel noteComponent = new JPanel(new MigLayout("fillx"));
        noteComponent.add(noteLabel);
        noteComponent.add(note, "top,grow,w 90%");

        // For -1, the error message is shown and logged, then execution continues into case 0, so
        // "Cancel" is logged as well.
        switch (OEViewLogUtil.verifyOwner(null, "username.password.order.entry.dialog.title", noteComponent)) {
            case -1:
                OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                StringOut.println("DeleteStaleOrderAction Verification Response: Not Authorized");
                // falls through
            case 0:
                StringOut.println("DeleteStaleOrderAction Verification Response: Cancel");
                break;
            case 1:
                StringOut.println("DeleteStaleOrderAction Verification Response: Pass");
                isValid = true;
                break;
            default:
                // NO-OP
        }
        return isValid;
    }

    ////////////////////////////
    // SUPPORTING CLASSES
    ////////////////////////////

    public enum StaleOrderActions {

        /**
         * This label becomes the action's name through toString.
         */
        DELETE_STALE_ORDER("Delete Stale Order");

        private final String actionName;

        StaleOrderActions(String actionName) {
            this.actionName = actionName;
        }

        public String toString() {
            return actionName;
        }
    }
}
