/*
 * Lets a user lay out ticket fields on a panel in edit mode. Field names arrive as strings through
 * drag and drop, become CustomTicketField components fetched from the builder, and are placed with
 * SpringLayout X/Y constraints snapped to a grid. A drag that starts on a placed field exports its
 * name, so dropping it back here moves the field instead of adding it. The offset between the
 * press point and the field's corner, kept in dragOffset, stops the field from jumping to the
 * cursor. Mouse presses, drag gestures and additions all route through setSelectedField, which
 * keeps the highlighted field and the builder's selection in step.
 */
package com.rentazo.fa.view.unused.customTicket;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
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
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomTicketEditorPanel extends CustomTicketPanel implements DropTargetListener, DragSourceListener, DragGestureListener, MouseListener {

	/**
	 * Supplies new field components, the default label style and the background color, and is told
	 * of every selection change.
	 */
	ICustomTicketBuilder builder;
	/**
	 * Snap step in pixels for placement; with 1, every point maps to itself, so fields land
	 * exactly where they are dropped.
	 */
	int gridx = 1;
	int gridy = 1;

	/**
	 * Currently highlighted field, or null; it is changed through setSelectedField so that the
	 * field's own selected flag matches.
	 */
	CustomTicketField selectedField = null;
	Logger log = LoggerFactory.getLogger(CustomTicketEditorPanel.class);


	public CustomTicketEditorPanel(ICustomTicketBuilder builder) {
		this.builder = builder;
		mode = Mode.EDIT_MODE;

		// Registering this panel as both its own drop target and drag gesture listener lets fields
		// be dropped in from elsewhere and also dragged around within it.
		new DropTarget(this, this);
		DragSource ds = DragSource.getDefaultDragSource();
		ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

		// The key bindings below use the default focused input map, so they fire only while this
		// panel has focus; addField and moveField request focus for that reason.
		setFocusable(true);
		setEnabled(true);
		getInputMap().put(KeyStroke.getKeyStroke("UP"), "moveUp");
		getInputMap().put(KeyStroke.getKeyStroke("DOWN"), "moveDown");
		getInputMap().put(KeyStroke.getKeyStroke("LEFT"), "moveLeft");
		getInputMap().put(KeyStroke.getKeyStroke("RIGHT"), "moveRight");
		// Nudges the selected field by (x, y) pixels. The target goes straight to
		// moveField(CustomTicketField, Point), so arrow-key moves skip grid snapping. For a field
		// at (30, 45), DOWN moves it to (30, 46).
		class MoveFieldAction extends AbstractAction {
			int x;
			int y;
			public MoveFieldAction(int x, int y) {
				this.x = x;
				this.y = y;
			}
			public void actionPerformed(ActionEvent evt) {
				if (selectedField == null)
					return;
				Point p = selectedField.getLocation();
				p.x += x;
				p.y += y;
				moveField(selectedField, p);
			}
		}
		getActionMap().put("moveUp", new MoveFieldAction(0, -1));
		getActionMap().put("moveDown", new MoveFieldAction(0, 1));
		getActionMap().put("moveLeft", new MoveFieldAction(-1, 0));
		getActionMap().put("moveRight", new MoveFieldAction(1, 0));

		addMouseListener(this);
	}

	/**
	 * Each label style setter applies to every placed field; each field rebuilds its layout and
	 * records the style in its description.
	 */
	public void setHideLabels() {
		for (CustomTicketField field : fields.values()) {
			field.setLabelStyle(CustomTicketField.LabelStyle.NONE);
		}
	}

	public void setLabelsTop() {
		for (CustomTicketField field : fields.values()) {
			field.setLabelStyle(CustomTicketField.LabelStyle.TOP);
		}
	}

	public void setLabelsLeft() {
		for (CustomTicketField field : fields.values()) {
			field.setLabelStyle(CustomTicketField.LabelStyle.LEFT);
		}
	}

	/**
	 * Returns null for a null or blank name. The name is trimmed before lookup, so " total " and
	 * "total" refer to the same field.
	 */
	public CustomTicketField addField(String fieldName, Point location) {
		if ((fieldName == null) || (fieldName.trim().length() == 0)) {
			return null;
		}
		fieldName = fieldName.trim();
		CustomTicketField field = builder.getAvailableField(fieldName);
		// Fields that cannot carry a label are forced to NONE, whatever the builder's default
		// style is.
		if (field.hasLabel()) {
			field.setLabelStyle(builder.getLabelStyle());
		} else {
			field.setLabelStyle(CustomTicketField.LabelStyle.NONE);
		}

		// remove the mouse listeners of the field component
		field.removeMouseListeners();
		field.setBackgroundColor(builder.getBackgroundColor());

		// Example: with gridx and gridy of 15, a drop at (37, 52) places the field at (30, 45);
		// with the default of 1 it stays at (37, 52).
		Point gridPoint = getGridLocation(location);
		log.debug("Adding field: " + fieldName + " at (" + gridPoint.x + "," + gridPoint.y + ")");
		// Stored under the trimmed name, which drop() checks to choose between adding and moving.
		fields.put(fieldName, field);
		add(field);
		// The X/Y springs are constants, so the field keeps this position until moveField replaces
		// them.
		SpringLayout.Constraints constraints = layout.getConstraints(field);
		constraints.setX(Spring.constant(gridPoint.x));
		constraints.setY(Spring.constant(gridPoint.y));
		revalidate();


		// remove the field added to the panel from the list of available fields
		builder.removeAvailableField(fieldName);

		// mark the new field as the selected field
		setSelectedField(field);

		// Restores focus so the arrow-key bindings act on the new selection right away.
		requestFocusInWindow();

		return field;
	}

	/**
	 * Converts a drop point to the field's top-left corner. The saved drag offset is subtracted,
	 * which changes the caller's Point, and the result is then snapped. With offset (20, 10), a
	 * drop at (110, 90) moves the field to (90, 80). dragOffset is null until a drag on a field
	 * has been recognized; after that, the last offset applies to each later call.
	 */
	public void moveField(String fieldName, Point location) {
		if ((fieldName == null) || (fieldName.trim().length() == 0)) {
			return;
		}
		fieldName = fieldName.trim();
		CustomTicketField field = fields.get(fieldName);

		// if there is a drag offset, adjust the location
		if (dragOffset != null) {
			location.x -= dragOffset.x;
			location.y -= dragOffset.y;
		}

		Point gridPoint = getGridLocation(location);

		moveField(field, gridPoint);
	}

	/**
	 * Places the field's panel at the given point exactly, without snapping; callers that want
	 * grid positions snap first.
	 */
	public void moveField(CustomTicketField field, Point location) {
		log.debug("Moving field: " + field.getFieldName() + " to (" + location.x + "," + location.y + ")");
		SpringLayout.Constraints constraints = layout.getConstraints(field.getJComponent());
		constraints.setX(Spring.constant(location.x));
		constraints.setY(Spring.constant(location.y));
		revalidate();

		requestFocusInWindow();
	}

	public void removeField(String fieldName) {
		log.debug("Removing field: " + fieldName);
		CustomTicketField field = fields.get(fieldName);
		if (field != null) {

			// before removing the field, restore the mouse listeners
			field.addMouseListeners();

			// remove the field fom the panel
			fields.remove(fieldName);
			// Invalidating, removing and validating re-run the layout before the repaint shows the
			// freed space.
			invalidate();
			remove(field);
			validate();
			repaint();
		}
		// The selection is cleared even when no field has this name.
		setSelectedField(null);
	}

	public CustomTicketField getSelectedField() {
		return selectedField;
	}

	/**
	 * Accepts null to clear the selection. The previous field is unflagged before the new one is
	 * flagged, so it loses its handles.
	 */
	public void setSelectedField(CustomTicketField field) {
		log.debug("Setting selected field to: " + field);
		builder.setSelectedField(field);

		if (selectedField != null) {
			selectedField.setSelected(false);
		}
		if (field != null) {
			field.setSelected(true);
		}
		selectedField = field;

		// set the selected field on the builder again later in the EDT
		class SetFieldRunnable implements Runnable {
			CustomTicketField field;
			public SetFieldRunnable(CustomTicketField field) {
				this.field = field;
			}

			public void run() {
				builder.setSelectedField(field);
			}
		}
		SwingUtilities.invokeLater(new SetFieldRunnable(field));
	}

	/**
	 * Rounds each coordinate down to a multiple of the step using integer division. Negative
	 * values truncate toward zero, so with a step of 15, -7 becomes 0 and 37 becomes 30.
	 */
	private Point getGridLocation(int x, int y) {
		int x0 = (x / gridx) * gridx;
		int y0 = (y / gridy) * gridy;
		return new Point(x0, y0);
	}

	private Point getGridLocation(Point pt) {
		return getGridLocation(pt.x, pt.y);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		// super.paint draws the children and the dots are drawn over them; paintChildren then
		// draws the children again, so the dots do not show on top of a field.
		super.paint(g);

		// These locals shadow the snap fields, so the dots use a fixed 15-pixel spacing whatever
		// step placement uses.
		int gridx = 15;
		int gridy = 15;
		g.setColor(Color.black);
		//draw points on each grid square
		for (int y = 0; y < getSize().height; y += gridy) {
			for (int x = 0; x < getSize().width; x += gridx) {
				g.drawLine(x, y, x, y);
			}
		}
		paintChildren(g);		
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragDropEnd(java.awt.dnd.DragSourceDropEvent)
	 */
	@Override
	public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragEnter(java.awt.dnd.DragSourceDragEvent)
	 */
	@Override
	public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
	 */
	@Override
	public void dragExit(DragSourceEvent dragSourceEvent) {}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragOver(java.awt.dnd.DragSourceDragEvent)
	 */
	@Override
	public void dragOver(DragSourceDragEvent dragSourceDragEvent) {}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dropActionChanged(java.awt.dnd.DragSourceDragEvent)
	 */
	@Override
	public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
		// Every drag entering the panel is accepted; the data type is checked only on drop.
		dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragExit(DropTargetEvent dropTargetEvent) {}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragOver(DropTargetDragEvent dropTargetDragEvent) {}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	@Override
	public void drop(DropTargetDropEvent dropTargetDropEvent) {
		try {
			Transferable tr = dropTargetDropEvent.getTransferable();
			// Only string data is accepted, and the string is taken as a field name.
			if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				String fieldName = (String) tr.getTransferData(DataFlavor.stringFlavor);
				log.debug("drop received: field name: " + fieldName);
				dropTargetDropEvent.getDropTargetContext().dropComplete(true);
				// A name already on the panel means a field is being dragged within it, so it is
				// moved; any other name adds a new field from the builder.
				if (fields.containsKey(fieldName)) {
					moveField(fieldName, dropTargetDropEvent.getLocation());
				} else {
					addField(fieldName, dropTargetDropEvent.getLocation());
					if (dropTargetDropEvent.getSource() instanceof CustomTicketStandardFieldList) {
						((CustomTicketStandardFieldList) dropTargetDropEvent.getSource()).removeAvailableField(fieldName);
					}
				}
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

	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
	 */
	@Override
	public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
		log.debug("Drag origin: (" + dragGestureEvent.getDragOrigin().x + "," + dragGestureEvent.getDragOrigin().y + ")");
		// getComponentAt returns the direct child under the point, which is the CustomTicketField
		// panel; a gesture on empty space starts no drag.
		Component c = getComponentAt(dragGestureEvent.getDragOrigin());
		CustomTicketField field = null;
		if ((c != null) && (c instanceof CustomTicketField)) {
			field = (CustomTicketField) c;

			StringSelection transferable = new StringSelection(field.getFieldName());
			dragGestureEvent.startDrag(DragSource.DefaultMoveDrop, transferable, this);

			// Saves the grab point relative to the field's corner so that moveField can subtract
			// it on drop.
			setCurrentDragOffset(dragGestureEvent.getDragOrigin(), field.getLocation());
		}
		log.debug("dragGestureRecognized, dragging field: " + field);
		// Runs for every gesture, so a drag on empty space clears the selection.
		setSelectedField(field);
	}

	Point dragOffset;
	/**
	 * Example: a grab at (50, 40) on a field whose corner is at (30, 30) gives an offset of (20,
	 * 10).
	 */
	public void setCurrentDragOffset(Point dragOrigin, Point componentLocation) {
		dragOffset = new Point();
		dragOffset.x = dragOrigin.x - componentLocation.x;
		dragOffset.y = dragOrigin.y - componentLocation.y;
		log.debug("Drag offset: (" + dragOffset.x + "," + dragOffset.y + ")");
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		log.debug("mouse ");
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		log.debug("mouse ");
	}

	@Override
	public void mouseExited(MouseEvent e) {
		log.debug("mouse ");
	}

	@Override
	public void mousePressed(MouseEvent e) {
		log.debug("mouse pressed at: " + e.getPoint());
		// select the field where the click occurred
		Component c = getComponentAt(e.getPoint());
		CustomTicketField field = null;
		if ((c != null) && (c instanceof CustomTicketField)) {
			field = (CustomTicketField) c;
		}
		// A press outside every field passes null, which deselects the current field.
		setSelectedField(field);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		log.debug("mouse ");
	}

}
