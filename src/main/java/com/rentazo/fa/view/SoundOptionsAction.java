/*
 * Opens the sound options dialog when the action fires, using the tab key provider found for the
 * event or, failing that, a fallback provider with a fixed tab key and the main frame's window as
 * parent. Once the dialog has been constructed, focus is set back on the view of a menu item
 * source or on the toolbar of a toolbar button source.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Container;
import java.awt.event.ActionEvent;

//------------------------------------------------------------------------------------------------------------------------------------------------
public class SoundOptionsAction
	extends ViewAction
{
	private static final long serialVersionUID = 8462111560122814482L;

	//--------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void actionPerformed( final ActionEvent e )
	{
		SoundOptionsTabKeyProvider soundOptionsTabKeyProvider = getSoundOptionsTabKeyProvider( e );
		if ( soundOptionsTabKeyProvider != null )
		{
			new SoundOptionsDialog( soundOptionsTabKeyProvider, true );
		}
		else
		{
			new SoundOptionsDialog( new SoundOptionsTabKeyProvider()
			{
				@Override
				public String getSoundOptionsTabKey()
				{
					// Fixed key used whenever the event yields no provider.
					return "ORDER_ENTRYTypeName";
				}

				@Override
				public Container getParentContainer()
				{
					MainFrame mainframe = findParentMainFrame( e );
					// With no main frame found for the event the parent container is null.
					if ( mainframe != null )
					{
						return mainframe.getFrame();
					}
					else
					{
						return null;
					}
				}
			}, true );
		}

		// Sources of any other type get no focus change.
		Object source = e.getSource();
		View parentView = null;
		if ( source instanceof NTBMenuItem )
		{
			parentView = ( (NTBMenuItem) source ).getParentView();
			if ( parentView != null )
			{
				parentView.setInitialFocus();
			}
		}
		else if ( source instanceof ToolBarButton )
		{
			ToolBar toolBar = ( (ToolBarButton) source ).getParentToolBar();
			if ( toolBar != null )
			{
				toolBar.setInitialFocus();
			}
		}
	}
}
