/*
 * Base action for the base metals view's toolbar and menu commands, holding the view it acts on.
 * The view is either passed to the constructor or found by initView from the component that fired
 * the event. Subclasses call initView first and act only when a view was found. The base
 * actionPerformed does nothing.
 */
package com.rentazo.fa.view.basemetals;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBJCheckBoxMenuItem;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class BMTicketAction extends ViewAction {

    private static final long serialVersionUID = 1L;

    /**
     * Package-visible so subclasses read it directly; once set, it is never looked up again.
     */
    BaseMetalsHtmlView ticketView;

    public BMTicketAction() {

    }

    public BMTicketAction(BaseMetalsHtmlView view) {
        ticketView = view;
    }

    protected void initView(ActionEvent e) {

        // The first matching source type wins. Toggle and toolbar buttons reach the view through
        // their parent toolbar and menu items reach it directly; any other source leaves the view
        // null.
        if( ticketView == null ) {
            Object source = e.getSource();

            if( source instanceof NeboToggleButton ) {
                NeboToggleButton testButton = (NeboToggleButton) source;
                ToolBar toolBar = testButton.getParentToolBar();
                if( toolBar != null ) {
                    View parenView = toolBar.getParentView();
                    initParent(parenView);
                }
            } else if( source instanceof NTBMenuItem ) {
                NTBMenuItem menu = (NTBMenuItem) source;
                View menuParent = menu.getParentView();
                initParent(menuParent);
            } else if( source instanceof NTBJCheckBoxMenuItem ) {
                NTBJCheckBoxMenuItem menu = (NTBJCheckBoxMenuItem) source;
                View menuParent = menu.getParentView();
                initParent(menuParent);
            } else if( source instanceof ToolBarButton ) {
                ToolBarButton tb = (ToolBarButton) source;
                ToolBar toolBar = tb.getParentToolBar();

                if( toolBar != null ) {
                    View tbView = toolBar.getParentView();
                    initParent(tbView);
                }
            }
        }
    }

    private void initParent(View parentView) {
        // A parent of any other type is ignored, so ticketView stays null.
        if( parentView instanceof BaseMetalsHtmlView ) {
            ticketView = (BaseMetalsHtmlView) parentView;
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {

    }

}
