/*
 * Opens the trade manager settings panel for the view that fired the action. That view is found
 * either as a menu item's parent view or as the event source itself; any other source does
 * nothing.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.preferences.TMSettingsPanel;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

public class CBColumnFilterCueAction extends ViewAction {

	public CBColumnFilterCueAction() {
		putValue(NAME, "CBColumnFilterCueAction");
	}

   /**
    * It uses the same action name as the no-argument constructor and also binds the given
    * accelerator key.
    */
   public CBColumnFilterCueAction(KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
        putValue(NAME, "CBColumnFilterCueAction");
    }

	/**
	 * Opens the settings panel for the parent TradeManagerView of the event source.
	 */
	public void actionPerformed(ActionEvent ev) {
		TradeManagerView view = null;

		Object source = ev.getSource();
		// A menu item counts only when its parent view is a TradeManagerView; otherwise view stays
		// null.
		if (source instanceof NTBMenuItem) {
			NTBMenuItem mi = (NTBMenuItem) source;
			View parentView = mi.getParentView();
			if (parentView instanceof TradeManagerView) {
				view = (TradeManagerView) parentView;
			}
		}
		else if (source instanceof TradeManagerView) {
			view = (TradeManagerView) source;
		}
		
		if (view != null) {
			TMSettingsPanel dlg = new TMSettingsPanel(view);
			dlg.setPrefData(true);
		}
	}
}
