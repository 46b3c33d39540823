/*
 * Switches an order entry view's master view to the stock view when triggered from a toolbar
 * toggle button or a toolbar menu item. actionPerformed finds the owning OEView from the event
 * source and calls setCurrentView with STOCK_VIEW and false. Any other source, or an owner that is
 * not an OEView or has no master view, leaves everything unchanged.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Switches the order entry master view to the stock view.
 */

public class StockTicketAction extends ViewAction
{
	public StockTicketAction()
	{

	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		OEView oeView = null;
		Object source = e.getSource();
		if (source instanceof NeboToggleButton)
		{
			ToolBar toolBar = ((NeboToggleButton) source).getParentToolBar();
			if (toolBar != null)
			{
				View parentView = toolBar.getParentView();
				if (parentView instanceof OEView)
				{
					oeView = (OEView) parentView;
				}
			}
		}
		else if (source instanceof NTBMenuItem)
		{
			View parentView = ((NTBMenuItem) source).getParentView();
			if (parentView == null)
			{
				// A menu item without its own parent view falls back to the view of the toolbar
				// that holds its button.
				ToolBarButton btn = (ToolBarButton) ((NTBMenuItem) source).getButton();
				if (btn != null)
				{
					ToolBar tb = btn.getParentToolBar();
					if (tb != null)
					{
						parentView = tb.getParentView();
					}
				}
			}
			if (parentView instanceof OEView)
			{
				oeView = (OEView) parentView;
			}
		}

		if (oeView != null)
		{
			OEMasterView masterView = oeView.getMasterView();
			if (masterView != null)
			{
				masterView.setCurrentView(OEMasterView.STOCK_VIEW, false);
			}
		}
	}
}
