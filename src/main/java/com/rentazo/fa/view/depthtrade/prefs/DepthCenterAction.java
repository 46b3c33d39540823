package com.rentazo.fa.view.depthtrade.prefs;

/**
 * Action for the auto-centering depth button in the quick quote view.<br>
 * 
 */
public class DepthCenterAction extends DepthTicketBaseAction {

	/**
	 * Centers the depth view; only runs once actionPerformed has found a DepthTicketView.
	 */
	@Override
	protected void doAction () {
		if (depthTicketView != null) {
			depthTicketView.centerDepthViewAction(true);
		}
	}
}
