/*
 * Adds a ticker to the TickerView that the triggering control belongs to. A toolbar button leads
 * to the view through its toolbar's parent view, and a menu item through its own parent view. Any
 * other source, a missing toolbar or a parent that is not a TickerView leaves the view null, and
 * the action then does nothing.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class AddTickerAction extends ViewAction {

    public void actionPerformed(ActionEvent e)
    {
        TickerView tickerView = null;
        Object source = e.getSource();
        if (source instanceof ToolBarButton)
        {
            ToolBar toolBar = ((ToolBarButton) e.getSource()).getParentToolBar();
            if (toolBar != null)
            {
                View parentView = toolBar.getParentView();
                if (parentView instanceof TickerView)
                {
                    tickerView = (TickerView) parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View menuParentView = menuItem.getParentView();
            if (menuParentView instanceof TickerView)
            {
                tickerView = (TickerView) menuParentView;
            }
        }

        if (tickerView != null)
        {
            tickerView.addTicker();
        }
    }
}
