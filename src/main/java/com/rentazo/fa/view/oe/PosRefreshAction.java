/*
 * Refreshes the account of the OEPositionsFrame that hosts this action and returns focus to that
 * frame.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

/**
 * An action class to handle refreshes of the position screen.
 *
 */
public class PosRefreshAction extends ViewAction {

	private static final long serialVersionUID = 7794310373902714997L;
	OEPositionsFrame parentFrame = null;

	public PosRefreshAction() {
		super();
	}

	private OEPositionsFrame findParentFrame() {
		OEPositionsFrame parent = null;
		ILFrame container = this.getRootILFrame();
		if (container instanceof OEPositionsFrame) {
			parent = (OEPositionsFrame) container;
		}
		return parent;
	}

	/**
	 * The do method of the ViewAction instance
	 */
	public void actionPerformed(ActionEvent e) {
		// The frame is looked up on first use and cached. If the root frame is not an
		// OEPositionsFrame, the lookup repeats on each action and nothing happens.
		if (this.parentFrame == null) {
			this.parentFrame = this.findParentFrame();
		}
		if (this.parentFrame != null) {
			this.parentFrame.refreshAccount();
			this.parentFrame.setInitialFocus();
		}
	}
}
