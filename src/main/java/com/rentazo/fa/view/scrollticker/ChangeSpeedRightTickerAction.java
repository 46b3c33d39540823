/*
 * Mirrors ChangeSpeedLeftTickerAction with the test reversed. It finds the TickerView behind the
 * firing toolbar button or menu item, then calls increaseScrollSpeed() when the master direction
 * is 0 and decreaseScrollSpeed() for any other value. Events whose source leads to no TickerView
 * change nothing.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.scrollticker.data.TickerViewInterface;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class ChangeSpeedRightTickerAction extends ViewAction {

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
            // Direction 1 decreases here while the left action would increase it, so for
            // directions 0 and 1 the two actions move the speed in opposite ways; any other value
            // makes both of them decrease it.
            if (viewInterface.getMasterDirection() == 0)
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
