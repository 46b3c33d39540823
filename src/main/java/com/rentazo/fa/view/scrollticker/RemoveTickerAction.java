/*
 * Removes the ticker of the TickerView that owns the event source. The view is found either
 * through a ToolBarButton's parent toolbar or through an NTBMenuItem's parent view.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class RemoveTickerAction extends ViewAction {

    public RemoveTickerAction() {
    }

    public void actionPerformed(ActionEvent e) {

        TickerView tickerView = null;
		// Unknown sources, or a parent that is not a TickerView, do nothing.
		Object source = e.getSource();
        if (source instanceof ToolBarButton) {
	        ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
	        if ( toolBar != null ) {
	            View parentView = toolBar.getParentView();
	            if ( parentView instanceof TickerView ) {
	                tickerView = (TickerView)parentView;
	            }
	        }
        } else if (source instanceof NTBMenuItem) {
        	NTBMenuItem menuItem = (NTBMenuItem)source;
        	View menuParentView = menuItem.getParentView();
        	if (menuParentView instanceof TickerView) {
        		tickerView = (TickerView)menuParentView;
        	}
        }
        if (tickerView != null ) {
        	tickerView.removeTicker();
        }
    }
}
