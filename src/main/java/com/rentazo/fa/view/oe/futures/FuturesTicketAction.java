/*
 * Switches an order-entry view to its futures ticket when a toolbar toggle button or a toolbar
 * menu item fires. The owning order-entry view is found through the button's toolbar or through
 * the menu item's parent view. Any other source, a view that is not an OEView, or a missing master
 * view leaves everything unchanged.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class FuturesTicketAction extends ViewAction {

	@Override
	public void actionPerformed( ActionEvent e )
	{
		OEView oeView = null;

		Object source = e.getSource();
		// A toggle button reaches its view through its parent toolbar, while a menu item holds its
		// parent view directly.
		if (source instanceof NeboToggleButton)
		{
			NeboToggleButton button = (NeboToggleButton) source;
			ToolBar toolBar = button.getParentToolBar();
			if (toolBar != null)
			{
				View parentView = toolBar.getParentView();
				if(parentView instanceof OEView)
					oeView = (OEView) parentView;
			}
		}
		else if (source instanceof NTBMenuItem)
		{
			NTBMenuItem menuItem = (NTBMenuItem) source;
			View parentView = menuItem.getParentView();
			if(parentView instanceof OEView)
				oeView = (OEView) parentView;
		}

		if(oeView != null)
		{
			OEMasterView masterView = oeView.getMasterView();
			
			if(masterView != null)
			{
				masterView.setCurrentView( OEMasterView.FUTURES_VIEW, false);
			}
		}
	}
}
