/*
 * Opens the field-selection dialog for a notify view when a toolbar button or a view-menu item
 * fires. It finds the owning NotifyView from the event source, then passes that view's content
 * pane and table provider to NotifyFieldSelectPanel, which builds the dialog that is shown here.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Container;
import java.awt.event.ActionEvent;

public class NotifyFieldsAction extends ViewAction
{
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
                    view = (NotifyView)parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem) //open dialog from view menu
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof NotifyView)
            {
                view = (NotifyView)parentView;
            }
        }

        // view stays null when the source is neither kind, or when its parent is not a NotifyView;
        // instanceof is false for null, so no dialog opens then.
        if (view instanceof Container)
            createDialog(view);
    }


    private void createDialog(NotifyView view)
    {
      // The dialog is built against the view's current table provider, so the fields it lists come
      // from that table.
      NDialog dialog = NotifyFieldSelectPanel.createDialog (view.getContentPane(), view.getTableProvider());
        dialog.setVisible(true);
    }
}
