/*
 * Opens a settings dialog for the depth ticket view's preferences, centered on the view's frame
 * and kept within screen bounds. When the dialog reports that OK was clicked, the preferences
 * object is passed back to the view.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;

import javax.swing.JFrame;

/**
 * Action for the preferences button in the quick quote view.<br>
 * 
 */
public class DepthTicketPrefsAction extends DepthTicketBaseAction {
	/**
	 * Creates the action without a view.
	 */
	public DepthTicketPrefsAction () {
	}

	/**
	 * Creates the action for the given view.
	 */
	public DepthTicketPrefsAction (View view) {
		super(view);
	}


	@Override
	protected void doAction () {
		if (depthTicketView != null) {
            DepthTradingPrefs prefs = depthTicketView.getPreferences();
            // A view without preferences gets a fresh DepthTradingPrefs, so the panel always has
            // an object to edit; the view receives it only if OK is pressed.
            if (prefs == null) {
                prefs = new DepthTradingPrefs();
            }

			DepthTicketPrefsPanel prefsPanel = new DepthTicketPrefsPanel(depthTicketView, prefs);
			JFrame parentFrame = depthTicketView.getParentILFrame().getJFrame();

			SettingsDialog aDialog = new SettingsDialog(parentFrame, depthTicketView, prefsPanel);

			ViewUtil.centerDialogOnParentFrame(aDialog, depthTicketView.getParentILFrame());
			ViewUtil.checkScreenBounds(aDialog);
			aDialog.setVisible(true);
			// The check runs after setVisible returns, and setPreferences receives the same object
			// that was given to the panel.
			if (prefsPanel.getOkButtonClicked()) {
                depthTicketView.setPreferences(prefs);
			}
		}
	}
}
