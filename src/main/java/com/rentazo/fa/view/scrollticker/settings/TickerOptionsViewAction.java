/*
 * Opens the ticker settings dialog from either a toolbar button or a menu item. It first works out
 * which TickerView the event came from. If the user confirms with OK, it applies the edited
 * settings to that view's TrackModel.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.scrollticker.TickerView;
import com.rentazo.fa.view.scrollticker.data.TickerViewInterface;
import com.rentazo.fa.view.scrollticker.data.TrackModel;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionEvent;

public class TickerOptionsViewAction extends ViewAction {

    private static final ResourceHandler resource = Resource.getResource(IdeaLinkBundle.class);
    private static final String TITLE = resource.getResourceString("STS_PrefTitle");

    public void actionPerformed(ActionEvent e) {
        TickerView tickerView = null;

        // This Action can be accessed from either a Toolbar Button or a
        // submenu item
        Object source = e.getSource();
        // The owning view is found through the button's toolbar or the menu item's parent view.
        // Any other source, or a parent that is not a TickerView, leaves tickerView null and the
        // action does nothing.
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof TickerView) {
                    tickerView = (TickerView) parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View menuParentView = menuItem.getParentView();
            if (menuParentView instanceof TickerView) {
                tickerView = (TickerView) menuParentView;
            }
        }
        if (tickerView != null) {
            TickerViewInterface viewInterface = tickerView.getTickerViewInterface();
            // Only a view whose interface is a TrackModel can be configured, since the dialog
            // reads and writes its settings through it.
            if (viewInterface instanceof TrackModel) {
                TrackModel trackModel = (TrackModel) viewInterface;
                TickerOptionsParentFrame props = new TickerOptionsParentFrame(trackModel, View.getParentILFrame(tickerView), TITLE, true);
                // The dialog is built modal, so setVisible blocks until a button disposes it; only
                // then is the OK flag read and the settings pushed back to the model.
                props.setVisible(true);
                if (props.getOkButtonClicked()) {
                    trackModel.setProperties(props.getTickerSettingsData());
                }
            }
        }
    }
}
