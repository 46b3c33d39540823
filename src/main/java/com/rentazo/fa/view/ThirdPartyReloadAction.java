/*
 * Reloads the customer integration view the action was triggered from. getLiteView walks from the
 * event source (a toolbar button, a toolbar menu item or a toggle button) to the owning view, and
 * actionPerformed reloads that view when one is found.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class ThirdPartyReloadAction
        extends ViewAction
{
    /* --- Private Member Fields --- */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the last view resolved and is never cleared, so a source that resolves to no matching
     * view returns the previous one, or null if none was found yet.
     */
    protected ThirdPartyHTMLLiteView liteView;

    /* --- Public / Protected Member Functions --- */
    protected ThirdPartyHTMLLiteView getLiteView(final ActionEvent e)
    {
        /* Because this action may come from the buttons in the toolbar, or from the toolbar pop-up menu. */
        Object source = e.getSource();
        if (source instanceof ToolBarButton)
        {
            final ToolBarButton templateButton = (ToolBarButton) source;
            ToolBar toolBar = templateButton.getParentToolBar();
            if (toolBar != null)
            {
                View parentView = toolBar.getParentView();
                if (parentView instanceof ThirdPartyHTMLLiteView)
                    liteView = (ThirdPartyHTMLLiteView) parentView;
            }
        }
        else if (source instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View menuParentView = menuItem.getParentView();
            if (menuParentView instanceof ThirdPartyHTMLLiteView)
                liteView = (ThirdPartyHTMLLiteView) menuParentView;
        }
        else if(source instanceof NeboToggleButton)
        {
            NeboToggleButton button = (NeboToggleButton) source;
            ToolBar toolBar = button.getParentToolBar();
            if (toolBar != null)
            {
                View parentView = toolBar.getParentView();
                if (parentView instanceof ThirdPartyHTMLLiteView)
                    liteView = (ThirdPartyHTMLLiteView) parentView;
            }
        }

        return liteView;
    }

    public void actionPerformed(final ActionEvent e)
    {
        ThirdPartyHTMLLiteView parentView = getLiteView(e);

        // Null when no event so far has resolved to a ThirdPartyHTMLLiteView, and the event is
        // then ignored.
        if( parentView != null )
            parentView.reloadView();
    }
}
