/*
 * Supplies the editor for the Accept column: every cell edit returns one shared button, enabled
 * only for an unaccepted TargetNotifyMessage. A click on the button runs actionPerformed, which
 * stops editing so the table takes getCellEditorValue, always true. Releasing the mouse off the
 * button cancels editing instead. shouldSelectCell returning false keeps the click from changing
 * the row selection, and fireCellRepaint queues a repaint of the edited cell on the event thread.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class NotifyAcceptCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private static ResourceHandler imageHandler = Resource.getResource(TMImageBundle.class);
	private static ResourceHandler stringHandler = Resource.getResource(TradeManagerLangBundle.class);
	
	private static final String ACCEPT = stringHandler.getResourceString("tm.notify.target.accept");
	
	private static final Icon ACCEPT_ICON = ViewDefaults.getGreenCheckSmall();
	
	/**
	 * One button instance serves every row, so its enabled state must be reset on each
	 * getTableCellEditorComponent call.
	 */
	private final JButton accept = new JButton(ACCEPT, ACCEPT_ICON);

	
	/**
	 * Constructs a NotifyAcceptCellEditor object.
	 */
	public NotifyAcceptCellEditor() {
		super();
		accept.setActionCommand(ACCEPT);
		accept.addActionListener(this);
		accept.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
		accept.addMouseListener(new MouseAdapter() {
			@Override
            public void mouseReleased(MouseEvent e) {
				Component source = e.getComponent();
				if (source.isShowing()) {
					Point buttonLocation = source.getLocationOnScreen();
					int height = source.getHeight();
					int width = source.getWidth();
					Point clickLocation = e.getLocationOnScreen();
					// Edges are inclusive: with the button at x=100 and width 80, a release at
					// x=180 counts as inside and x=181 as outside.
					boolean inside = ((clickLocation.x >= buttonLocation.x)
							&& (clickLocation.x <= (buttonLocation.x + width)) 
							&& (clickLocation.y >= buttonLocation.y) 
							&& (clickLocation.y <= (buttonLocation.y + height)));
					if (!inside) {
						// Cancelling ends the edit without a value, so a press dragged off the
						// button before release commits nothing.
						fireEditingCanceled();
					}
				}
			}
		});
	}


	/** {@inheritDoc} */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		boolean enabled = false;
		if (value instanceof TargetNotifyMessage) {
			TargetNotifyMessage targetNotifyEvent = (TargetNotifyMessage) value;
			
			//disable the button if the event has been accepted
			boolean accepted = targetNotifyEvent.isAccepted();
			// Any other value, including null, leaves enabled false, so the button shows disabled.
			enabled = accepted ? false : true;
		}
		
		accept.setEnabled(enabled);
		accept.repaint();
		
		// The rectangle includes intercell spacing, and the queued repaint runs only after this
		// method has returned the button.
		fireCellRepaint(table, table.getCellRect(row, column, true));
		
		return accept;

	}
		
	
	/** {@inheritDoc} */
	public Object getCellEditorValue() {
		// Every committed edit hands the table true, whatever row was clicked.
		return true;
	}
    
	

	/** {@inheritDoc} */
	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}

    /** {@inheritDoc} */
	public void actionPerformed(ActionEvent e) {
		fireEditingStopped();
	}
	
	
	static void fireCellRepaint(final JTable table, final Rectangle rect) {

		//thread-safe: run on EDT
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				//repaint the cell for disabling the button
				table.repaint(rect);
			}
		});
		
	}
	


}
