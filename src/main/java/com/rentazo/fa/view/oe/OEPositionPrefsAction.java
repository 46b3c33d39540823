/*
 * Opens preferences on the positions frame for a toolbar or menu action, then returns focus to the
 * view that owns the button or menu item that fired it.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

public class OEPositionPrefsAction extends ViewAction
{
	private static final long	serialVersionUID		= -2450417558861967497L;
	protected static ResourceHandler helpBundle =  com.rentazo.resources.ResourceManager.getResourceHandler("com.rentazo.fa.resources.HelpBundle",IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
	protected OEPositionsFrame	tabbedFrame	= null;
	
	public OEPositionPrefsAction()
	{
	}
	
	public void setMMParentView(OEPositionsFrame frame)
	{
		tabbedFrame = frame;
	}
	
	/**
	 * Uses the root ILFrame and returns null when that root is not an OEPositionsFrame.
	 */
	protected OEPositionsFrame findTabbedFrame(ActionEvent event)
	{
		OEPositionsFrame tFrame = null;
		ILFrame container = getRootILFrame();
		if(container instanceof OEPositionsFrame)
		{
			tFrame = (OEPositionsFrame) container;
		}
		
		return tFrame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A frame found once is kept for later invocations.
		if(tabbedFrame == null)
		{
			tabbedFrame = findTabbedFrame(e);
		}
		
		if(tabbedFrame != null)
		{

			tabbedFrame.doPreferences();
			
		}
		// Focus is restored even when no frame was found; sources other than the two checked leave
		// focus unchanged.
		Object source = e.getSource();
		View sourceView = null;
		if (source instanceof ToolBarButton)
		{
			ToolBarButton button = (ToolBarButton) source;
			ToolBar toolBar = button.getParentToolBar();
			if (toolBar != null)
			{
				sourceView = toolBar.getParentView();
			}
		}
		else if (source instanceof NTBMenuItem)
		{
			NTBMenuItem menuItem = (NTBMenuItem) source;
			sourceView = menuItem.getParentView();
		}
		if (sourceView != null)
		{
			sourceView.setInitialFocus();
		}
	}
}
