/*
 * ViewAction that finds the HazyView behind a toolbar button or menu item, caches it, and asks it
 * to refresh and take focus. findHazyView resolves the view from the event source, and
 * actionPerformed dispatches on the action command.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Action that refreshes a HazyView.
 **/
public class HazyRefreshAction extends ViewAction
{
    protected HazyView hazyView;

	// Try to locate the HazyView associated with the incoming ActionEvent
	protected HazyView findHazyView(ActionEvent e)
	{
        HazyView foundView = null;
        Object source      = e.getSource();
        View parentView    = null;

		// Clearing rollover stops the toolbar button from still showing as rolled over after the
		// click.
		if(source instanceof ToolBarButton)
		{
			JButton button = (JButton)source;
			ButtonModel buttonModel = button.getModel();
			buttonModel.setRollover(false);
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
	        if(toolBar != null)
			    parentView = toolBar.getParentView();
		}
		else if(source instanceof NTBMenuItem)
		{
            NTBMenuItem menuItem = (NTBMenuItem)source;
	        parentView = menuItem.getParentView();
		}
		// A source of any other type, a missing toolbar, or a parent view that is not a HazyView
		// all result in null.
		if(parentView instanceof HazyView)
		    foundView = (HazyView)parentView;
		return foundView;
	}

    public void actionPerformed(ActionEvent e)
    {
        // The view is looked up once and then cached; later events reuse it whatever their source.
        if(hazyView == null)
            hazyView = findHazyView(e);

        if(hazyView != null)
        {
            String cmd = e.getActionCommand();

            // Only the "refresh" command triggers a global refresh; the focus reset below runs for
            // every command.
            if(cmd.equals("refresh"))
            {
                hazyView.performGlobalRefresh();
            }

            // Tell the view to set its focus
            hazyView.setInitialFocus();
        }
	}

    public HazyView getHazyView()
    {
        return hazyView;
    }

    public void setHazyView(HazyView hazyView)
    {
        this.hazyView = hazyView;
    }
}
