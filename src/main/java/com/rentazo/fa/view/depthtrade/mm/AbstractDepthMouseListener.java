package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.common.Log;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

/**
 * Default mouse listener for table components created by instances of
 * DepthTablePanel. Clicking on a valid cell within the table will result in a
 * call to handleDepthTableEvent on the reference to a DepthTablePanel implementation
 * passed at construction. This handle* method may be overridden to customize the panel's behavior.
 * Error cases may be handled by overriding the interceptMouseClick method.
 * 
 */
public abstract class AbstractDepthMouseListener extends MouseAdapter implements
		ActionListener {
	/**
	 * Must be set through setClickEvents before the first click. Every loop here iterates it
	 * unchecked.
	 */
	protected DepthTableEvent[] clickEvents;
	protected Point cell;
	protected DepthTablePanel tablePanel;

	protected int mousePressedRow = -1;
	protected int mousePressedCol = -1;
	protected boolean isLoud = false;

	/** Maximum time between clicks (ms) constituting a double-click. */
	private int doubleClickInterval = 250;

	/**
	 * Keyed map of deferred click events.
	 */
	private Map<String, DeferredEvent> deferredEvents = new HashMap<String, DeferredEvent>();

	public AbstractDepthMouseListener(DepthTablePanel tablePanel) {
		this.tablePanel = tablePanel;
	}

	protected void setClickEvents(DepthTableEvent[] events) {
		clickEvents = events;
	}

	protected boolean hasOrderAt(int y, int x) {
		return tablePanel.hasOrdersAt(y, x);
	}

	/**
	 * Prevents the default click handling in handleMouseClick
	 */
	protected abstract boolean interceptMouseClick(MouseEvent mevent,
                                                   DepthTableEvent depthTableEvent);

	/**
	 * Arrow rows and filler rows consume the click before any event matching. Every event that
	 * matches fires, so one click can raise several.
	 */
	protected void handleMouseClick(MouseEvent e) {

		int y = getRowIndex(e);
		int x = getColumnIndex(e);
		// first check if we are clicking in arrow row
		
		DepthTableRow thisRow = tablePanel.getRow(y);
		if (thisRow.isArrowRow()){
			// this click should trigger an arrow row expansion or contraction
			tablePanel.handleExpandTable(y);
			return;
		}	
        if (thisRow.isEmptyFillerRow()){
        	// this row is just a filler-element, so there is no actionable event
        	return;
        }
		
		
        

		for (DepthTableEvent depthTableEvent : clickEvents) {

			if (depthTableEvent.isMatch(e, x)) {
				// Set row-object into the event
				// Change dynamically to reflect any changes to the row-list
				depthTableEvent.setRowObject(thisRow);
				if (interceptMouseClick(e, depthTableEvent)) {
					Log.put(this, 16L, "mouse click handled by sub-class");
				} else if (e.getClickCount() == 1) {
					// A single click is held back for 250 ms when the same column also has a
					// double-click of the same button. This way a double click does not first run
					// the single-click action.
					if (this.hasDoubleClickEvent(depthTableEvent)) {
						// defer single click event
						Log.put(
								this,
								16L,
								"deferring single-click "
										+ System.currentTimeMillis());
						depthTableEvent.setMouseEvent(e);
						depthTableEvent.setRow(y);
						DeferredEvent de = new DeferredEvent(depthTableEvent, y, e, thisRow);
						// The key is "row:col". For example, row 3, column 5 gives "3:5". A double
						// click on that cell looks the deferred event up by this key.
						this.deferredEvents.put(de.getKey(), de);
						de.startTimer();
					} else {
						// if no double-click event is expected, handle
						// immediately
						Log.put(this, 16L, "single-click "
								+ System.currentTimeMillis());
						this.throwDepthTableEvent(y, depthTableEvent, e);
					}
				} else if (e.getClickCount() == 2) {
					// handle double-click immediately
					Log.put(this, 16L, "handling double-click");

					// cancel any deferred single-click, if present
					DeferredEvent de = this.deferredEvents
							.get(this.getDeferredEventKey(y,
									depthTableEvent.getColumn()));
					// Cancelling stops the timer, so the deferred single-click never fires after
					// the double.
					if (de != null)
						de.cancel();
					this.throwDepthTableEvent(y, depthTableEvent, e);
				}
			}
		}
	}

	protected boolean hasClickEvent(int column) {
		for (DepthTableEvent depthTableEvent : clickEvents) {

			if (depthTableEvent.getColumn() == column
					&& depthTableEvent.isClickEvent()) {
				return true;
			}
		}
		return false;
	}

	protected void addPreviewEvents(DepthTableEvent depthTableEvent) {
		// Rebuilds the linked list every time. Each click event in the same column is linked and
		// given this event's row and row object.
		depthTableEvent.clearLinkedEvents();
		for (DepthTableEvent event : clickEvents) {
			if (event.getColumn() == depthTableEvent.getColumn()
					&& event.isClickEvent()) {
				event.setRow(depthTableEvent.getRow());
				// Set row-object as well to handle changes in the row list
				event.setRowObject(depthTableEvent.getRowObject());
				depthTableEvent.addLinkedEvent(event);
			}
		}
	}

	/**
	 * Test for the presence of a double-click mouse event associated with this
	 * column.
	 */
	private boolean hasDoubleClickEvent(DepthTableEvent depthTableEvent) {
		// currently only support DC events for simple left & right click
		if (depthTableEvent.getType() == DepthTableEvent.Type.LEFT_CLICK
				|| depthTableEvent.getType() == DepthTableEvent.Type.RIGHT_CLICK) {
			for (DepthTableEvent event : clickEvents) {
				if (event.getColumn() == depthTableEvent.getColumn()) {
					if (event.getType() == DepthTableEvent.Type.LEFT_DOUBLE_CLICK
							&& depthTableEvent.getType() == DepthTableEvent.Type.LEFT_CLICK) {
						return true;
					} else if (event.getType() == DepthTableEvent.Type.RIGHT_DOUBLE_CLICK
							&& depthTableEvent.getType() == DepthTableEvent.Type.RIGHT_CLICK) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void throwDepthTableEvent(DepthTableEvent depthTableEvent) {
		// Handling is queued rather than run inside the mouse callback.
		new InvokeLater(depthTableEvent) {
			public void run() {
				handleDepthTableEvent((DepthTableEvent) getObject());
			}
		}.invoke();
	}

	/**
	 * Invoke later call to handle depth table event.
	 */
	protected void throwDepthTableEvent(int y, DepthTableEvent depthTableEvent,
			MouseEvent me) {
		depthTableEvent.setMouseEvent(me);
		depthTableEvent.setRow(y);
		throwDepthTableEvent(depthTableEvent);
	}

	/**
	 * Prevents the default action defined in handleDepthTableEvent
	 */
	protected abstract boolean interceptDepthTableEvent(
			DepthTableEvent depthTableEvent);

	/**
	 * Returns false when the subclass intercepts. Otherwise it forwards to the panel and returns
	 * true.
	 */
	protected boolean handleDepthTableEvent(DepthTableEvent depthTableEvent) {
		Log.put(this, 16L, depthTableEvent == null ? "null"
				: depthTableEvent.toString());
		if (interceptDepthTableEvent(depthTableEvent)) {
			return false;
		} else {
			tablePanel.handleDepthTableEvent(depthTableEvent);
		}
		return true;
	}

	private String getDeferredEventKey(int row, int col) {
		return row + ":" + col;
	}

	/** Internal class to hold deferred event details */
	private class DeferredEvent implements ActionListener {
		private Timer doubleClickTimer;
		private DepthTableEvent deferredDepthTableEvent;
		private final int deferredRow;
		private final MouseEvent deferredMouseEvent;
		private final DepthTableRow deferredRowObject;

		protected DeferredEvent(DepthTableEvent e, int row, MouseEvent me,
				DepthTableRow rowObject) {
			this.deferredDepthTableEvent = e;
			this.deferredRow = row;
			this.deferredMouseEvent = me;
			this.deferredRowObject = rowObject;
		}

		private String getKey() {
			return getDeferredEventKey(deferredRow,
					deferredDepthTableEvent.getColumn());
		}

		private void startTimer() {
			// One-shot timer of doubleClickInterval ms. If it is not cancelled first, it fires the
			// single-click.
			doubleClickTimer = new Timer(doubleClickInterval, this);
			doubleClickTimer.setRepeats(false);
			doubleClickTimer.start();
		}

		private void cancel() {
			if (doubleClickTimer != null) {
				doubleClickTimer.stop();
				doubleClickTimer = null;
			}
			deferredEvents.remove(getKey());
			// Dropping the event also makes any late timer callback a no-op.
			deferredDepthTableEvent = null;
		}

		/**
		 * Process deferred event after timeout.
		 */
		@Override
		public void actionPerformed(final ActionEvent evt) {
			// The source check ignores a timer this object no longer owns.
			if (evt.getSource().equals(doubleClickTimer)
					&& deferredDepthTableEvent != null) {
				Log.put(this, 16L, "handling deferred single-click "
						+ System.currentTimeMillis());
				deferredDepthTableEvent.setRowObject(deferredRowObject);
				throwDepthTableEvent(deferredRow, deferredDepthTableEvent,
						deferredMouseEvent);
				// do cleanup operation
				cancel();
			}
		}
	}

	protected int getRowIndex(MouseEvent e) {
		return tablePanel.getTable().rowAtPoint(e.getPoint());
	}

	protected int getColumnIndex(MouseEvent e) {
		return tablePanel.getTable().columnAtPoint(e.getPoint());
	}

}
