package com.rentazo.fa.view.tsgroup;

/**
 * start or pause the TSGroup view
 */
public class TSGroupPauseAction extends TSGroupAction {
	/**
	 * Does nothing when no table view is attached; otherwise the table view handles pause.
	 */
	public void doAction() {
		if (tqTableView != null) {
			tqTableView.handlePausedAction();
		}
	}
}
