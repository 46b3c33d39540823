/*
 * Handles the left-to-right command from a toolbar button or a menu item. It finds the owning
 * TickerView through the button's toolbar or the item's parent view, sets the direction to 0, and,
 * when the ticker is paused, unpauses it and clears the current selection.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.scrollticker.data.TickerViewInterface;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class LeftRightTickerAction extends ViewAction {

    public LeftRightTickerAction() {
    }

    public void actionPerformed(ActionEvent e) {

        TickerView tickerView = null;
        // Other kinds of source, or a parent that is not a TickerView, leave tickerView null, and
        // nothing happens.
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
            TickerViewInterface viewInterface = tickerView.getTickerViewInterface();
            viewInterface.changeDirection(0);
            // Selection is cleared only together with unpausing, so a ticker that was already
            // running keeps its selection.
            if ( viewInterface.isPaused() ) {
	            viewInterface.setPaused( false );
	            viewInterface.clearCurrSelection();
            }
        }
    }
}
