/*
 * While connected to the order-entry server, asks the owning account frame to refresh its account
 * and then returns focus to that frame.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

public class OERefreshAction extends ViewAction
{
	private static final long	serialVersionUID	= 575780515804315657L;
	protected static ResourceHandler helpBundle =  com.rentazo.resources.ResourceManager.getResourceHandler("com.rentazo.fa.resources.HelpBundle",IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
	protected OEAccountFrame		tabbedFrame			= null;
	
	public OERefreshAction()
	{
	}
	
	public void setMMParentView(OEAccountFrame frame)
	{
		tabbedFrame = frame;
	}
	
	/**
	 * Uses the root ILFrame and returns null when that root is not an OEAccountFrame.
	 */
	protected OEAccountFrame findAccountFrame(ActionEvent event)
	{
		OEAccountFrame tFrame = null;
		ILFrame container = getRootILFrame();
		if(container instanceof OEAccountFrame)
		{
			tFrame = (OEAccountFrame) container;
		}
		
		return tFrame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// When disconnected nothing happens, including no focus change.
		if(OEServerConnection.isConnected())
		{
			// A frame found once is kept for later invocations.
			if(tabbedFrame == null)
			{
				tabbedFrame = findAccountFrame(e);
			}
			
			if(tabbedFrame != null)
			{
				// Only the OEAccountTabbedFrame branch also requests data for classic account
				// windows.
				if (tabbedFrame instanceof OEAccountTabbedFrame)
				{
					((OEAccountTabbedFrame) tabbedFrame).refreshAccount();
					WindowManager.getInstance().requestDataForAccountClassicWindows();
				}
				else if (tabbedFrame instanceof OEAccountTabbedFrameZ)
				{
					((OEAccountTabbedFrameZ) tabbedFrame).refreshAccount();
				}				
				// Runs for any found frame, including types neither branch refreshes.
				tabbedFrame.setInitialFocus();
			}
		}
	}
}
