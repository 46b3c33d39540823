/*
 * Refreshes a trade-manager or supervisor view. A view set through setRefreshView is used first;
 * otherwise the view is found from the event source. Any view found gets initial focus, but only
 * TMToolbarView and SupervisorView are refreshed.
 */
package com.rentazo.fa.view.tm.action;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.TradeManagerView;

import java.awt.event.ActionEvent;

public class TMRefreshAction extends ViewAction {

	/**
	 * Optional override; while it is non-null, the event source is ignored.
	 */
	private View refreshView;

	public TMRefreshAction() {
		putValue(NAME, "TMRefresh");
	}
	
	public void setRefreshView(View view) {
		this.refreshView = view;
	}
	
	public View getRefreshView() {
		return this.refreshView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		View view = null;
		
		Object source = e.getSource();
		if(refreshView != null && refreshView instanceof View) {
			view = refreshView; 
		}
		else if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
			if (toolBar != null) {
				View parentView = toolBar.getParentView();
				if (parentView instanceof View) {
					view = parentView;
				}
			}
		} else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem) source;
			View parentView = menuItem.getParentView();
			if (parentView instanceof View) {
				view = parentView;
			}
		} else if (source instanceof TradeManagerView) {
			view = (View) source;
		}

        // Focus is set before the refresh, and it is set even when the view is of neither
        // refreshable type.
        if (view != null) {
            view.setInitialFocus();
        }

		if (view instanceof TMToolbar.TMToolbarView) {
			TMToolbar.TMToolbarView tmView = (TMToolbar.TMToolbarView) view;
			tmView.refresh();
		} else if (view instanceof SupervisorView) {
			SupervisorView superView = (SupervisorView) view;
			superView.refresh();
		}
	}
}
