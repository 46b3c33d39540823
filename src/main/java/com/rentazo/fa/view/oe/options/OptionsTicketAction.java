/*
 * A toolbar or menu action that switches an order-entry master view to the option ticket. It finds
 * the OEView that owns the toggle button's toolbar or the menu item, then asks that view's master
 * view to show OPTION_VIEW. It does nothing for other event sources, or when no OEView or master
 * view is found.
 */
package com.rentazo.fa.view.oe.options;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class OptionsTicketAction extends ViewAction {

	@Override
	public void actionPerformed(ActionEvent e) {

		OEView oeView = null;

		Object source = e.getSource();
		if (source instanceof NeboToggleButton) {

			ToolBar toolBar = ((NeboToggleButton) e.getSource())
					.getParentToolBar();
			if (toolBar != null) {

				View parentView = toolBar.getParentView();
				if (parentView instanceof OEView) {

					oeView = (OEView) parentView;
				}
			}
		} else if (source instanceof NTBMenuItem) {

			View parentView = ((NTBMenuItem) e.getSource()).getParentView();
			if (parentView instanceof OEView) {

				oeView = (OEView) parentView;
			}
		}

		if (oeView != null) {
			OEMasterView masterView = oeView.getMasterView();
			if (masterView != null) {

				masterView.setCurrentView(OEMasterView.OPTION_VIEW, false);
			}
		}
	}
}
