package com.rentazo.fa.view.unused.customTicket;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sorted list of available ticket fields, supporting drag and drop.
 */
public class CustomTicketContextualFieldList extends JList implements DropTargetListener,
        DragSourceListener,
        DragGestureListener {
	ICustomTicketBuilder builder;
	private DefaultListModel model; // List data model. Holds the current list
	// of available fields
	Dimension minDimension = new Dimension(100, 300);
	Hashtable<String, CustomTicketField> fields = new Hashtable<String, CustomTicketField>(); // Known
	// fields, by name
	Logger log = LoggerFactory.getLogger(CustomTicketContextualFieldList.class);

	/**
	 * Constructor
	 *
	 * @param builder The parent Custom Ticket
	 */
	public CustomTicketContextualFieldList(ICustomTicketBuilder builder) {
		this.builder = builder;
		model = new DefaultListModel();
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		getAvailableFields();

		// Fields dragged off the ticket can be dropped here to return them to the list.
		new DropTarget(this, this);

		// Allow this list to be a Drag source
		DragSource dragSource = DragSource.getDefaultDragSource();
		// Drags started here reach dragGestureRecognized().
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	@Override
	public Dimension getMinimumSize() {
		return minDimension;
	}

	@Override
	public Dimension getPreferredSize() {
		return minDimension;
	}

	/**
	 * Add field to the list of available fields
	 */
	public void addAvailableField(String fieldName) {
		// Add into list in sorted order
		int idx = 0;
		// This is a linear scan for the first entry not less than the name, using case-sensitive
		// compareTo. For example, "Price" goes into [Account, Size] at index 1, and a name already
		// present is inserted before its twin.
		for (; idx < model.getSize(); idx++) {
			if (fieldName.compareTo((String) model.get(idx)) <= 0) {
				break;
			}
		}
		model.add(idx, fieldName);
		// The inserted entry becomes the selection.
		setSelectedIndex(idx);
	}

	/**
	 * Remove element from the list of available fields.
	 */
	public void removeAvailableField(String fieldName) {
		log.debug("removing field from list of available fields: " + fieldName);
		// Only the first equal entry is removed. A name not in the list leaves it unchanged.
		model.removeElement(fieldName);
	}

	// Drag source support

	/**
	 * Drag source events are ignored.
	 */
	@Override
	public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
		// Unused
	}

	@Override
	public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
		// Unused
	}

	@Override
	public void dragExit(DragSourceEvent dragSourceEvent) {
		// Unused
	}

	@Override
	public void dragOver(DragSourceDragEvent dragSourceDragEvent) {
		// Unused
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
		// Unused
	}

	// Drop target support

	@Override
	public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
		// Any drag entering the list is accepted as copy or move.
		dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}

	@Override
	public void dragExit(DropTargetEvent dropTargetEvent) {
		// Unused
	}

	@Override
	public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
		// Unused
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
		// Unused
	}

	/**
	 * Called when the drop is received
	 */
	@Override
	public synchronized void drop(DropTargetDropEvent dropTargetDropEvent) {
		try {
			Transferable tr = dropTargetDropEvent.getTransferable();

			if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

				String fieldName = (String) tr.getTransferData(DataFlavor.stringFlavor);

				// The drop is reported complete before the list and ticket are updated.
				dropTargetDropEvent.getDropTargetContext().dropComplete(true);

				// Re-insert into available fields list
				addAvailableField(fieldName);

				// Remove from ticket
				builder.removeTicketField(fieldName);
			} else {
				System.err.println("Rejected");
				dropTargetDropEvent.rejectDrop();
			}
		} catch (IOException io) {
			io.printStackTrace();
			dropTargetDropEvent.rejectDrop();
		} catch (UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
			dropTargetDropEvent.rejectDrop();
		}
	}

	// Drag gesture support

	@Override
	public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
		// -1 means nothing is selected, so there is nothing to drag.
		if (getSelectedIndex() == -1) {
			// No selection
			System.out.println("dragGestureRecognized: Nothing selected - beep");
			getToolkit().beep();
		} else {
			// The drag carries only the field name as a plain string, which drop() reads back with
			// stringFlavor.
			StringSelection transferable = new StringSelection((String) getSelectedValue());
			System.out.println("dragGestureRecognized, selected: " + (String) getSelectedValue());
			dragGestureEvent.startDrag(DragSource.DefaultCopyDrop, transferable, this);
		}
	}

	private void getAvailableFields() {
	}

	/**
	 * Add this field to the list of known fields.
	 */
	private void createField(String name, JComponent comp) {
		// Fields are keyed by name, so a repeated name replaces the earlier field. Hashtable
		// rejects a null name.
		fields.put(name, new CustomTicketField(name, comp));
	}
}
