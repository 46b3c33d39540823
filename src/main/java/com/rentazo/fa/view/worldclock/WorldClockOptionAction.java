/*
 * Opens the world clock settings dialog for a WorldClockParentView and applies the edited settings
 * only when OK was clicked. The target view is either set in advance with setParentView or found
 * from the event source: a toolbar button's parent toolbar or an NTBMenuItem's parent view.
 */
package com.rentazo.fa.view.worldclock;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class WorldClockOptionAction extends ViewAction
{
	protected WorldClockParentView worldClockParentView = null;

	public WorldClockOptionAction()
	{
		super();
	}

	public void setParentView( WorldClockParentView worldClockParentView )
	{
		this.worldClockParentView = worldClockParentView;
	}

    /**
     * Returns null when the source is neither kind or its parent view is not a
     * WorldClockParentView; actionPerformed then does nothing.
     */
    protected WorldClockParentView findParentView( ActionEvent e )
    {
        WorldClockParentView view = null;

        Object source = e.getSource();

        if( source instanceof ToolBarButton )
        {
            ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();

            if( toolBar != null )
            {
                View parentView = toolBar.getParentView();
                if( parentView instanceof WorldClockParentView )
                    view = (WorldClockParentView)parentView;
            }
        }
        else if( source instanceof NTBMenuItem )
        {
            NTBMenuItem menuItem = (NTBMenuItem)source;
            View parentView = menuItem.getParentView();
            if( parentView instanceof WorldClockParentView )
                view = (WorldClockParentView)parentView;
        }

        return view;
    }

	public void actionPerformed( ActionEvent e )
	{
        // The lookup runs only while no view is stored; the first view found is kept in the field
        // and reused by every later event.
        if( worldClockParentView == null )
            worldClockParentView = findParentView(e);

		if( worldClockParentView != null )
		{
            WorldClockParentView view = worldClockParentView;

			// The dialog panel starts from the view's live settings and font; a cancelled dialog
			// leaves the view as it was.
			WorldClockSettingsDialogPanel dialog = new WorldClockSettingsDialogPanel(View.getParentILFrame(view).getFrame(), view.getFont(), view.getSettings());
			SettingsDialog aDialog = new SettingsDialog(view.getParentILFrame().getJFrame(), view.getParentILFrame().getContentPane(), dialog);
			aDialog.setVisible(true);
			if( dialog.getOkButtonClicked() )
			{
				WorldClockSettings settings = dialog.getSettings();
				view.applySettings(settings);
			}
		}
	}
}
