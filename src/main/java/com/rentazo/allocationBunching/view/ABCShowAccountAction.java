/*
 * Swing action that toggles the account overlay on an ABCMainFrame, either given at construction
 * or taken from the first event whose source is that frame.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ABCShowAccountAction extends ViewAction {
	private ABCMainFrame frame;

	public ABCShowAccountAction(ABCMainFrame frame) {
		this.frame = frame;
		putValue(Action.NAME, "ABCShowAccountAction");
	}

	public ABCShowAccountAction() {
		// the frame is taken from the event source on the first action
		putValue(Action.NAME, "ABCShowAccountAction");
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		// The frame is cached after the first lookup, so later events from other sources still
		// toggle the same frame.
		if (frame == null) {
			Object source = e.getSource();
			if (source instanceof ABCMainFrame) {
				frame = (ABCMainFrame) source;
			}
		}

		// With no frame given and a source that is not an ABCMainFrame, the action does nothing.
		if (frame != null) {
			frame.toggleAccountOverlay();
		}
	}
}
