/*
 * Confirms with the user and then removes the done-away orders selected in a table, optionally
 * attaching a typed note to each. actionPerformed only proceeds when a table was given.
 * deleteDoneAway filters the selection, shows the question dialog and loops over the chosen
 * messages. doRemoveDoneAway pulls the order fields from each message and passes them to the
 * server connection.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DeleteDoneAwayAction extends AbstractAction {

	private static final String CONFIRM_REMOVE_DONE_AWAY = OrderEntryStrings.resourceHandler.getString("message.confirm.remove.done.away");

	private static final String CONFIRM_REMOVE_DONE_AWAYS = OrderEntryStrings.resourceHandler.getString("message.confirm.remove.done.aways");

	private static final String CONFIRM_REMOVE_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.confirm.done.away");

	private static final String NOTES = OrderEntryStrings.resourceHandler.getString("message.notes");

	private TMTable table = null;

	public DeleteDoneAwayAction(TMTable table, String name) {
		putValue("Name", name);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (table != null) {
			deleteDoneAway();
		}
	}

	private void deleteDoneAway() {
		// Keeps only done-away messages from the selected nodes, so any other selected rows are
		// dropped without notice as long as at least one matches.
		List<OrderMessage> messages = table.getSelectedNodes()
				                           .orderCalculatorProviderStream()
				                           .map(c -> c.getOrderMessage())
				                           .filter(m -> m.isDoneAway())
				                           .collect(Collectors.toList());

		if (messages.size() > 0) {
			// Picks the plural wording when two or more orders are affected.
			final String removeMessage = (messages.size() > 1) ? CONFIRM_REMOVE_DONE_AWAYS : CONFIRM_REMOVE_DONE_AWAY;
			final JOptionPane pane = new JOptionPane(removeMessage + "\n" + NOTES, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);

			pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
			// Adds a text field to the question pane, and what the user types there becomes the
			// note sent with each removal.
			pane.setWantsInput(true);

			final JDialog dialog = pane.createDialog(table.getParentView(), CONFIRM_REMOVE_TITLE);

			// The dialog from createDialog is modal, so this call blocks until it closes, and the
			// value and input read below are final.
			dialog.setVisible(true);

			Object returnValue = pane.getValue();
			Object value = pane.getInputValue();

			dialog.dispose();

			// Only an explicit Yes (option 0) removes anything. A null or uninitialized value
			// means no button was chosen.
			if ((returnValue != null) && !returnValue.equals(JOptionPane.UNINITIALIZED_VALUE)) {
				if (((Integer) returnValue).intValue() == 0) {
					// A note counts only when the typed text is non-empty.
					boolean haveNotes = (value != null) && !value.equals(JOptionPane.UNINITIALIZED_VALUE) && (value.toString()
			                                                                                                   .length() > 0);

					for (OrderMessage message : messages) {
						if (haveNotes) {
							// The message returned by addOEField, carrying the note as field 1203,
							// is the one passed on for removal.
							message = message.addOEField(new OEFieldString(1203, (String) value));
						}
						doRemoveDoneAway(message);
					}
				}
			}
		} else {
			JOptionPane.showMessageDialog(table.getParentView(), "None of the selected items are 'Done Away' orders.", "Warning", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * @param message
	 */
	private void doRemoveDoneAway(OrderMessage message) {
		// Field 17 must be an OEFieldOrderID and field 60 an OEFieldLong. Otherwise no request is
		// made for this message, and nothing is reported.
		OEField orderID = message.findField(17);
		OEField tmpField = message.findField(60);
		OEField exchangeField = message.findField(29);
		OEField notesField = message.findField(1203);
		String notes = null;
		
		// Notes stay null when the message has no field 1203, which is the case when no note was
		// typed.
		if(notesField != null) {
			notes = ((OEFieldString) notesField).getDisplayString();
		}

		if ((orderID instanceof OEFieldOrderID) && (tmpField instanceof OEFieldLong)) {
			try {
				OEServerConnectionImpl.removeDoneAway(((OEFieldLong) tmpField).getInteger(), (OEFieldOrderID) orderID, message.getSymbol(), ((OEFieldLong) exchangeField).getInteger(), notes);
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so the caller's loop goes on with the
				// remaining messages.
				StringOut.printException(e);
			}
		}
	}
}
