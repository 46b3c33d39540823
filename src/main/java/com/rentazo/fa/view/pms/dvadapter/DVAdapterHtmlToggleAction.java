/*
 * Toolbar-toggle action for the DV Adapter HTML view. actionPerformed looks for the target view
 * through the toolbar button's parent toolbar or the menu item that fired the event. If neither
 * yields a view, it falls back to the view given at construction. It calls sendToggleToolbar only
 * when the result is a DVAdapterHtmlView.
 */
package com.rentazo.fa.view.pms.dvadapter;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class DVAdapterHtmlToggleAction extends ViewAction
{
    /**
     * Fallback target, left null by the no-argument constructor.
     */
    DVAdapterHtmlView htmlView;

    public DVAdapterHtmlToggleAction() {
        // default constructor
    }

    public DVAdapterHtmlToggleAction(final DVAdapterHtmlView view) {
        this.htmlView = view;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        View view = null;
        final Object source = e.getSource();
        if(source instanceof ToolBarButton) {
            final ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
            if(toolBar != null) {
                view = toolBar.getParentView();
            }
        } else if(source instanceof NTBMenuItem) {
            final NTBMenuItem menuItem = (NTBMenuItem)source;
            view = menuItem.getParentView();
        }

        // Used when the source is neither kind or yields no view. If this field is also null, the
        // instanceof check below skips the call.
        if(view == null) {
            view = this.htmlView;
        }

        // Any other kind of view is ignored.
        if(view instanceof DVAdapterHtmlView) {
            ((DVAdapterHtmlView)view).sendToggleToolbar();
        }
    }
}
