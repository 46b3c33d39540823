/*
 * Speeds up or slows down the scrolling of the TickerView that owns the firing toolbar button or
 * menu item, finding the view the same way AddTickerAction does. The choice depends on the view
 * interface's master direction: 1 increases the speed and every other value decreases it. The same
 * click can therefore speed up or slow down depending on the current direction. Sources that lead
 * to no TickerView are ignored.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.scrollticker.data.TickerViewInterface;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class ChangeSpeedLeftTickerAction extends ViewAction {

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
            TickerViewInterface viewInterface = tickerView.getTickerViewInterface();
            // For example, master direction 0 takes the else branch and calls
            // decreaseScrollSpeed().
            if (viewInterface.getMasterDirection() == 1)
            {
                viewInterface.increaseScrollSpeed();
            }
            else
            {
                viewInterface.decreaseScrollSpeed();
            }
        }
    }
}
