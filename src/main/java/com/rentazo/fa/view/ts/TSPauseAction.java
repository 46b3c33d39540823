package com.rentazo.fa.view.ts;

import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class TSPauseAction extends ViewAction {

	private static final long serialVersionUID = -1815173705450408164L;

	// TSView
	private TSView tsView;

    /**
     * The view is found from the first event and cached, so later events toggle that same view.
     */
    public void actionPerformed(ActionEvent e) {
    	
    	// find the view if necessary
		if (tsView == null) {
			tsView = TSView.findTSView(e);
		}
		
		// toggle the pause state of the view
		if (tsView != null){
			tsView.setPaused(!tsView.isPaused(), true);

			// Returns focus to the symbol field after the toggle.
			tsView.getParentView().requestSymbolTextFocus();
		}
    }
}
