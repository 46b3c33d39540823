/*
 * Opens the target notify preferences dialog for a NotifyView when a toolbar button or a view-menu
 * item fires. It finds the view from the event source in the same way as the field action, then
 * builds a modal NotifySettingsDialog. The dialog is seeded with the view's font and color scheme
 * and uses the view as its parent.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Container;
import java.awt.event.ActionEvent;

public class NotifyOptionsAction extends ViewAction
{

    private static final long serialVersionUID = -8328680082740421646L;

    @Override
    public void actionPerformed(ActionEvent e)
    {
        NotifyView view = null;
        Object source = e.getSource();
        if (source instanceof ToolBarButton)//open dialog from toolbar
        {
            ToolBarButton button = (ToolBarButton) source;
            ToolBar toolBar = button.getParentToolBar();
            if (toolBar != null)
            {
                View parentView = toolBar.getParentView();
                if (parentView instanceof NotifyView)
                {
                    view = (NotifyView) parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem) //open dialog from view menu
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof NotifyView)
            {
                view = (NotifyView) parentView;
            }
        }

        // A null view means the source was neither kind or had no NotifyView parent, and then
        // nothing opens.
        if (view instanceof Container)
            createDialog(view);
    }

    /**
     * Because the dialog is modal and shows itself, this call blocks until the dialog closes.
     * Passing the view as parent is what lets OK apply the chosen font back to it.
     */
    static void createDialog(NotifyView toolbarView)
    {
        // the dialog shows itself from its constructor
        new NotifySettingsDialog(toolbarView, true, toolbarView.getFont(), toolbarView.getCurrentColorScheme());
    }

}
