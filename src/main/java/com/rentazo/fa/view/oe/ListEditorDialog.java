/*
 * Shows a modal dialog in which the user edits a sorted list of strings: a text field with an Add
 * button inserts new entries at their sorted position, a Remove button deletes the selected
 * entries, and Cancel or OK close the dialog. Every add or remove sets dataChanged; Cancel clears
 * it, and OK with changes sends a dirty event to the listener passed in. Because the dialog is
 * modal, showListEditorDialog returns only after the dialog is hidden, so the caller can then read
 * dataChanged() and getElements(). The list, its model and the buttons are fields shared by the
 * dialog and its inner listeners.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Listens to its own OK and Cancel buttons and to list selection changes, which switch the Remove
 * button on and off.
 */
class ListEditorDialog extends JDialog implements ActionListener, ListSelectionListener {
	/**
	 * Builds a new dialog and keeps it in the static dialog field; setVisible(true) blocks until
	 * OK or Cancel hides the modal dialog, so the returned dialog already holds the user's final
	 * list.
	 */
	public static ListEditorDialog showListEditorDialog(Component frameComp, Component locationComp, ActionListener dirtyListener, String title, Collection<String> possibleValues, String defaultValue) {
		final Frame frame = JOptionPane.getFrameForComponent(frameComp);

		dialog = new ListEditorDialog(frame, locationComp, dirtyListener, title, possibleValues, defaultValue);

		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * True once an entry has been added or removed since the dialog opened, and false again after
	 * Cancel.
	 */
	public boolean dataChanged() {
		return dataChanged;
	}

	/**
	 * Sends dirtyListener an ACTION_PERFORMED event whose source is this dialog and whose command
	 * is CMTAELWD_setDirty.
	 */
	private void signalDirty(boolean value) {
		dirtyListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CMTAELWD_setDirty"));
	}

	/**
	 * The third super argument makes the dialog modal, so showing it blocks the caller; components
	 * are built before pack() so the packed size covers them, and the text field gets focus so
	 * typing can start at once.
	 */
	private ListEditorDialog(Frame frame, Component locationComp, ActionListener dirtyListener, String title, Collection<String> currentValues, String defaultValue) {
		super(frame, title, true);
		this.dirtyListener = dirtyListener;
		initComponents(currentValues, defaultValue);
		setLocationRelativeTo(locationComp);
		pack();
		textField.requestFocusInWindow();
	}

	private void initComponents(Collection<String> currentValues, String defaultValue) {
		// The list goes in the left column and the edit controls in the right, with the
		// confirmation buttons spanning both columns in the second row.
		final FormLayout layout = new FormLayout("2dlu, p, 2dlu, p, 2dlu", "2dlu, p:grow, 2dlu, p, 2dlu");
		final CellConstraints constraints = new CellConstraints();
		getContentPane().setLayout(layout);
		// The list controls must be built first, because initEditControls reads list to set the
		// Remove button's starting state.
		getContentPane().add(initListControls(currentValues, defaultValue), constraints.xy(2, 2));
		getContentPane().add(initEditControls(), constraints.xy(4, 2));
		getContentPane().add(initConfirmationControls(), constraints.xyw(2, 4, 3));
	}

	/**
	 * Copies the values into a new list and sorts them in natural String order, leaving the
	 * caller's collection untouched; the add logic relies on the model starting sorted when it
	 * looks for insertion points.
	 */
	private Component initListControls(Collection<String> currentValues, String defaultValue) {
		listModel = new DefaultListModel<String>();
		List<String> sorted = new ArrayList<String>(currentValues);
		Collections.sort(sorted);
		for (String item : sorted) {
			listModel.addElement(item);
		}

		list = new JList<String>(listModel);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		list.setVisibleRowCount(-1);
		list.addListSelectionListener(this);
		final JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(100, 150));
		listScroller.setAlignmentX(LEFT_ALIGNMENT);

		final JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		listPane.add(listScroller);
		return listPane;
	}

	private Component initConfirmationControls() {
		// create buttons
		final JButton cancelButton = new JButton(CMTAEditableListWithDefault.editAccountsBundle.getString("OEEAD_CancelEdits")); //$NON-NLS-1$
		cancelButton.setActionCommand(CANCEL_ACTION);
		cancelButton.addActionListener(this);
		final JButton okButton = new JButton(CMTAEditableListWithDefault.editAccountsBundle.getString("OEEAD_AcceptEdits")); //$NON-NLS-1$
		okButton.setActionCommand(OK_ACTION);
		okButton.addActionListener(this);

		// layout them
		final FormLayout layout = new FormLayout("1dlu:grow, p, 5dlu, p, 1dlu:grow", "p");
		final CellConstraints constraints = new CellConstraints();

		final JPanel buttonPane = new JPanel(layout);
		buttonPane.add(cancelButton, constraints.xy(2, 1));
		buttonPane.add(okButton, constraints.xy(4, 1));
		return buttonPane;
	}

	/**
	 * One AddItemListener serves the Add button, Enter in the text field and edits to the text, so
	 * all three paths share the same add logic; Remove starts disabled because the new list has no
	 * selection.
	 */
	private Component initEditControls() {
		// Create the text field with add and remove buttons
		final FormLayout layout = new FormLayout("1dlu:grow, p, 1dlu:grow", "1dlu:grow, p, 3dlu, p, 10dlu, p, 1dlu:grow");
		final CellConstraints constraints = new CellConstraints();
		final JPanel buttonPane = new JPanel(layout);
		final AddItemListener addItemListener = new AddItemListener(addButton);
		addButton.addActionListener(addItemListener);
		textField.addActionListener(addItemListener);
		textField.getDocument().addDocumentListener(addItemListener);
		final RemoveItemListener removeItemListener = new RemoveItemListener(removeButton);
		removeButton.addActionListener(removeItemListener);
		if (list.getSelectedIndex() == -1) {
			removeButton.setEnabled(false);
		}

		buttonPane.add(textField, constraints.xy(2, 2));
		buttonPane.add(addButton, constraints.xy(2, 4));
		buttonPane.add(removeButton, constraints.xy(2, 6));
		return buttonPane;
	}

	/**
	 * Returns a new collection of the model's String entries in displayed order, which stays
	 * sorted because adds insert at their sorted position.
	 */
	Collection<String> getElements() {
		final Collection<String> result = new ArrayList<String>();
		for (Enumeration<?> enumerator = listModel.elements(); enumerator.hasMoreElements();) {
			final Object element = enumerator.nextElement();
			if (element instanceof String) {
				result.add((String) element);
			}
		}
		return result;
	}

	/**
	 * OK keeps dataChanged and fires the dirty event only when something changed; Cancel only
	 * resets dataChanged and does not undo edits already made to the model.
	 */
	public void actionPerformed(ActionEvent event) {
		if (OK_ACTION.equals(event.getActionCommand())) {
			if (dataChanged()) {
				signalDirty(true);
			}
			setVisible(false);
		} else if (CANCEL_ACTION.equals(event.getActionCommand())) {
			dataChanged = false;
			setVisible(false);
		}
	}

	//Listens to the list
    public void valueChanged(ListSelectionEvent event) {
        // Acts only on the final event of a selection gesture, enabling Remove while at least one
        // row is selected.
        if (!event.getValueIsAdjusting()) {
            if (list.getSelectedIndex() == -1) {
		        //No selection, disable remove button.
		        removeButton.setEnabled(false);

		    } else {
		        //Selection, enable the remove button.
		        removeButton.setEnabled(true);
		    }
		}
	}

	/**
	 * Handles Add clicks, Enter in the text field and document edits; the document callbacks
	 * disable Add while the field is empty.
	 */
	private class AddItemListener implements ActionListener, DocumentListener {
		private boolean alreadyEnabled = false;
		private final JButton button;

		public AddItemListener(JButton b) {
			button = b;
		}

		public void actionPerformed(ActionEvent e) {
		    final String name = textField.getText();

		    //User didn't type in a unique name...
		    if (name.equals("") || alreadyInList(name)) { //$NON-NLS-1$
		        Toolkit.getDefaultToolkit().beep();
		        textField.requestFocusInWindow();
		        textField.selectAll();
		        return;
		    }

		    //Find the sorted insertion position.
		    int index = -1;
		    boolean done = false;
		    while (!done) {
		    	index++;
		    	if (index == list.getModel().getSize()) {
		    		done = true;
		    	} else {
			    	final String currentItem = (String) list.getModel().getElementAt(index);
			    	if (textField.getText().compareTo(currentItem) < 0) {
			    		done = true;
		    		}
		    	}
		    }

		    listModel.insertElementAt(textField.getText(), index);

		    //Reset the text field.
		    textField.requestFocusInWindow();
		    // Clearing the text fires removeUpdate, which disables Add until new text is typed.
		    textField.setText(""); //$NON-NLS-1$

		    //Select the new item and make it visible.
		    list.setSelectedIndex(index);
		    list.ensureIndexIsVisible(index);
		    dataChanged = true;
		}

		//This method tests for string equality.
		protected boolean alreadyInList(String name) {
		    return listModel.contains(name);
		}

		//Required by DocumentListener.
		@Override
		public void insertUpdate(DocumentEvent event) {
		    enableButton();
		}

		//Required by DocumentListener.
		@Override
		public void removeUpdate(DocumentEvent event) {
			handleEmptyTextField(event);
		}

		//Required by DocumentListener.
		@Override
		public void changedUpdate(DocumentEvent event) {
		    // When the field is empty, Add is disabled; otherwise it is enabled.
		    if (!handleEmptyTextField(event)) {
		    	enableButton();
		    }
		}

		private void enableButton() {
		    if (!alreadyEnabled) {
		    	button.setEnabled(true);
		    }
		}

		/**
		 * Returns true after disabling Add when the document has no characters left, so the caller
		 * can skip re-enabling it.
		 */
		private boolean handleEmptyTextField(DocumentEvent event) {
			boolean result = false;
		    if (event.getDocument().getLength() <= 0) {
		    	button.setEnabled(false);
		    	alreadyEnabled = false;
		    	result = true;
		    }
		    return result;
		}
	}

	/**
	 * Deletes every selected row, then selects a nearby row that remains.
	 */
	private class RemoveItemListener implements ActionListener {
        /**
         * Stores the button in the inner class's own removeButton field, which hides the dialog
         * field of the same name.
         */
        RemoveItemListener(JButton rb) {
            removeButton = rb;
        }

		public void actionPerformed(ActionEvent e) {
			// computeFutureSelection reads indices[0], so this runs with at least one row
			// selected; valueChanged disables Remove when nothing is selected.
			final int[] indices = list.getSelectedIndices();
			// figure this out here because the indices array will be wrong as soon as the
			// first element gets removed from the list.
			final String futureSelection = computeFutureSelection(indices, list);
			// Removes from the highest index down, so each removal leaves the lower indices still
			// waiting to be removed pointing at the same rows.
			for (int indexRef = indices.length - 1; indexRef >= 0; indexRef--) {
		    	listModel.remove(indices[indexRef]);
		    	dataChanged = true;
			}

			final int size = listModel.getSize();

		    if (size == 0) { //Nothing left, disable removing.
		    	removeButton.setEnabled(false);

		    } else { //Select an index.
		    	// The new row is selected by value because it was read before the removals shifted
		    	// the indices; setSelectedValue also scrolls it into view.
		    	if (futureSelection != null) {
		    		list.setSelectedValue(futureSelection, true);
		    	}
		    }
		}

		// if indices are contiguous, select items near the beginning/end of the range.
		// otherwise, select the item immediately beneath the first discontiguous range.
		private String computeFutureSelection(int[] indices, JList list) {
			String result = null;
			// A span from first to last index wider than the count minus one means there is a gap.
			// With [2, 3, 5], 5-2=3 is more than 2; the gap after 3 picks the item at index 4,
			// which stays after removal.
			if (indices[indices.length - 1] - indices[0] > indices.length - 1) {
				// see if there's any discontiguous range.
				for (int i = 0; i < indices.length; i++) {
					if (i + 1 < indices.length) {
						if (indices[i + 1] - indices[i] > 1) {
							result = (String) list.getModel().getElementAt(indices[i] + 1);
							break;
						}
					}
				}
			} else {
				// elements are contiguous, so select a neighbour of the range.
				if (indices[0] == 0) {
					// The run starts at row 0, so the row after it is taken; [0, 1] in a list of
					// five picks row 2. If the run covers the whole list, result stays null.
					final int newIndex = indices[indices.length - 1] + 1;
					if (newIndex < list.getModel().getSize()) {
						result = (String) list.getModel().getElementAt(newIndex);
					}
				} else if (indices[indices.length - 1] == list.getModel().getSize() - 1) {
					// The run ends at the last row, so the row before it is taken; [3, 4] in a
					// list of five picks row 2.
					final int newIndex = indices[0] - 1;
					if (newIndex >= 0) {
						result = (String) list.getModel().getElementAt(newIndex);
					}
				} else {
					// The run lies in the middle, so a row after it always exists; [1, 2] in a
					// list of five picks row 3.
					result = (String) list.getModel().getElementAt(indices[indices.length - 1] + 1);
				}
			}
			return result;
		}

		private final JButton removeButton;
	}

	/**
	 * The text field's document accepts an insert only if the whole inserted string is one or more
	 * ASCII letters or digits. A typed space, or a pasted string containing one, is dropped
	 * entirely, and null inserts are ignored.
	 */
	private static class NumericStringField extends JTextField {
		protected Document createDefaultModel() {
			return new PlainDocument() {
				public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
					if (str == null) {
						return;
					}
					if (str.matches("\\p{Alnum}+")) { //$NON-NLS-1$
						super.insertString(offset, str, a);
					}
				}
			};
		}
	}

	private static final String CANCEL_ACTION = "LED_cancelAction"; //$NON-NLS-1$
	private static final String OK_ACTION = "LED_okAction"; //$NON-NLS-1$
	/**
	 * Holds the most recently shown dialog; each call to showListEditorDialog replaces it.
	 */
	private static ListEditorDialog dialog;
    private JList list;
    private DefaultListModel listModel;
    private boolean dataChanged = false;
    private final NumericStringField textField = new NumericStringField();
    private final JButton addButton = new JButton(CMTAEditableListWithDefault.editAccountsBundle.getString("OEEAD_AddCMTAValue")); //$NON-NLS-1$
	private final JButton removeButton = new JButton(CMTAEditableListWithDefault.editAccountsBundle.getString("OEEAD_RemoveSelection")); //$NON-NLS-1$
	private final ActionListener dirtyListener;
}
