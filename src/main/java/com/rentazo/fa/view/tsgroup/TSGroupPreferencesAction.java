package com.rentazo.fa.view.tsgroup;

/**
 * handles the tsgroup preferences action
 */
public class TSGroupPreferencesAction extends TSGroupAction {
	/**
	 * Does nothing when no table view is attached; otherwise the table view opens preferences.
	 */
	public void doAction() {
		if (tqTableView != null) {
			tqTableView.handlePreferencesAction();
		}
	}

}
