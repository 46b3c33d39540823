package com.rentazo.fa.view.depthtrade.prefs;

import com.rentazo.fa.view.quickquote.QQView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action for the "Select Fields..." button in the quick quote view.<br>
 * 
 */
public class DepthQQFieldsAction extends DepthTicketBaseAction {

	@Override
	protected void doAction () {
		// depthTicketView is non-null here, because actionPerformed calls doAction only after
		// finding one.
		QQView qqView = depthTicketView.getQqView();
		if (qqView != null) {

			ActionListener actionListener = qqView.getSelectFieldsListener();
			ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Select Fields...");
			// Reuse the standard QQView's select-fields listener.
			actionListener.actionPerformed(ae);
			// Focus goes back to the depth view after the select-fields listener returns.
			depthTicketView.setInitialFocus();
		}
	}
}
