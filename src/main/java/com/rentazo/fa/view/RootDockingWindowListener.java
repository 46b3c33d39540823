/*
 * Relays InfoNode docking window events to the application's DockingView objects. A DockingView
 * target is notified directly. Any other window notifies each DockingView beneath it, as listed by
 * DockingLayout, with the matching shown, hidden, closing or closed call. A pending rename is then
 * copied to the tab title. Undocking restores a saved default size and hooks the floating window.
 * windowClosing throws on every path, so the library aborts each close it reports here.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.List;

import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.TabWindow;
import net.infonode.docking.util.DockingUtil;

class RootDockingWindowListener extends DockingWindowAdapter
{
	/**
	 * Returns 0 for a null window without calling DockingLayout; otherwise it returns the number
	 * of DockingView descendants.
	 */
	public static int countChildDockingViews(DockingWindow dockWindow)
	{
		int count = 0;

		if (null != dockWindow)
		{
			List<DockingView> l = DockingLayout.getChildDockingViews(dockWindow);
			count = l.size();
		}
		
		return count;
	}
	
	private static void callDockingViewsShown(DockingWindow parentWindow)
	{
		List<DockingView> l = DockingLayout.getChildDockingViews(parentWindow);
		if (null != l)
		{
			for (DockingView dv : l)
			{
				dv.shown();
				if (dv.wasViewRenamed())
				{
					dv.getViewProperties().setTitle(dv.getNewViewName());
				}
			}
		}
	}

	private static void callDockingViewsClosing(DockingWindow parentWindow)
	{
		List<DockingView> l = DockingLayout.getChildDockingViews(parentWindow);
		if (null != l)
		{
			for (DockingView dv : l)
			{
				// Placeholder views are closed outright instead of being given the closing
				// notification; windowClosing follows the same rule.
				if (!dv.isPlaceHolder())
				{
					dv.closing();
				}
				else
				{
					dv.close();
				}
				if (dv.wasViewRenamed())
				{
					dv.getViewProperties().setTitle(dv.getNewViewName());
				}
			}
		}
	}

	private static void callDockingViewsClosed(DockingWindow parentWindow)
	{
		List<DockingView> l = DockingLayout.getChildDockingViews(parentWindow);
		if (null != l)
		{
			for (DockingView dv : l)
			{
				dv.closed();
				if (dv.wasViewRenamed())
				{
					dv.getViewProperties().setTitle(dv.getNewViewName());
				}
			}
		}
	}

	private static void callDockingViewsHidden(DockingWindow parentWindow)
	{
		List<DockingView> l = DockingLayout.getChildDockingViews(parentWindow);
		if (null != l)
		{
			for (DockingView dv : l)
			{
				dv.hidden();
				if (dv.wasViewRenamed())
				{
					dv.getViewProperties().setTitle(dv.getNewViewName());
				}
			}
		}
	}

	@Override
	public void windowUndocking(DockingWindow window) throws OperationAbortedException
	{
		if (window instanceof DockingView)
		{
			DockingView view = (DockingView)window;
			renameDockingWindowTab(window);

			ILFrame cont = view.getIlFrame();
			// Sizing applies only when the view lives in a MainFrame; settings come from the
			// master user's collection at index 0.
			if (cont instanceof MainFrame)
			{
				MainFrame mf = (MainFrame)cont;
				String windowID = mf.getLayoutID();
				SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
				if (setColl != null)
				{
					SettingsData settingsData = setColl.get(windowID + "Default");
					if (settingsData != null)
					{
						// Keys join the layout ID, "Default" and "WH" or "WW". For layout ID
						// "main", the entry "mainDefault" supplies "mainDefaultWH" and
						// "mainDefaultWW", falling back to the view's current height and width.
						int height = settingsData.getInt(windowID + "Default" + "WH", view.getHeight());
						int width = settingsData.getInt(windowID + "Default" + "WW", view.getWidth());
						view.setSize(width, height);
					}
				}
			}

		}
		super.windowUndocking(window);
	}

	@Override
	public void windowUndocked(final DockingWindow window)
	{
		if (window instanceof DockingView)
		{
			final DockingView view = (DockingView)window;
			renameDockingWindowTab(window);

			FloatingWindow floatingWindow = DockingUtil.getFloatingWindowFor(window);
			if (floatingWindow != null)
			{
				// When the floating window closes, this view is docked instead if its docking
				// state includes CLOSE_TO_DOCK. The inner window parameter shadows the outer one
				// and is the window being closed.
				floatingWindow.addListener(new DockingWindowAdapter()
				{
					public void windowClosing(DockingWindow window) throws OperationAbortedException
					{
						if (view.dockingStateContains(DockingState.CLOSE_TO_DOCK))
						{
							window.dock();
						}
					}
				});
				
				//  Add the main menu key events to the floating window in case
				//  keyboard navigation is activated.
				DockingLayout.addMainKeyEvents(floatingWindow);				
			}
			// Deferred to a later pass of the event-dispatch thread, after this callback returns.
			SwingUtilities.invokeLater(view::requestFocusForChild);
		}
	}

	@Override
	public void windowHidden(DockingWindow window)
	{
		if (window instanceof DockingView)
		{
			((DockingView)window).hidden();
			renameDockingWindowTab(window);
		}
		else
		{
			callDockingViewsHidden(window);
		}
	}

	@Override
	public void windowShown(DockingWindow window)
	{
		if (window instanceof DockingView)
		{
			((DockingView)window).shown();
			renameDockingWindowTab(window);
		}
		else
		{
			callDockingViewsShown(window);
		}
	}

	@Override
	public void windowClosing(DockingWindow window) throws OperationAbortedException
	{
		if (window instanceof DockingView)
		{
			DockingView view = (DockingView)window;
			if (!view.isPlaceHolder())
			{
				view.closing();
			}
			else
			{
				view.close();
			}
			renameDockingWindowTab(window);
		}
		else
		{
			callDockingViewsClosing(window);
		}
		// Thrown after the views have been notified, so the docking library treats every close
		// reported here as aborted.
		throw new OperationAbortedException();
	}

	@Override
	public void windowClosed(DockingWindow window)
	{
		if (window instanceof DockingView)
		{
			((DockingView)window).closed();
			renameDockingWindowTab(window);
		}
		else
		{
			callDockingViewsClosed(window);
		}
		// Undo of the main key events that windowUndocked added to floating windows.
		if(window instanceof FloatingWindow)
			DockingLayout.removeMainKeyEvents(window);
		}

	@Override
	public void windowAdded(DockingWindow addedToWindow, DockingWindow addedWindow)
	{
		// Tab titles are recomputed for every view in the receiving tab window or, failing that,
		// in an added floating window.
		if (addedToWindow instanceof TabWindow)
		{
			List<DockingView> l = DockingLayout.getChildDockingViews(addedToWindow);
			for (DockingView dv : l)
			{
				dv.computeTabTitle();
			}
		}
		else if (addedWindow instanceof FloatingWindow)
		{
			List<DockingView> l = DockingLayout.getChildDockingViews(addedWindow);
			for (DockingView dv : l)
			{
				dv.computeTabTitle();
			}
		}
		renameDockingWindowTab(addedToWindow);
		renameDockingWindowTab(addedWindow);
	}

	@Override
	public void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow)
	{
		// Only a tab window that lost a child has its remaining views' titles recomputed.
		if (removedFromWindow instanceof TabWindow)
		{
			List<DockingView> l = DockingLayout.getChildDockingViews(removedFromWindow);
			for (DockingView dv : l)
			{
				dv.computeTabTitle();
			}
		}
		renameDockingWindowTab(removedFromWindow);
		renameDockingWindowTab(removedWindow);
	}
	
	/**
	 * Applies a pending rename only. Non-DockingView windows, including null, are ignored because
	 * instanceof is false for them.
	 */
	private void renameDockingWindowTab(DockingWindow window)
	{
		if (window instanceof DockingView && ((DockingView)window).wasViewRenamed())
		{
			((DockingView)window).getViewProperties().setTitle(((DockingView)window).getNewViewName());
		}
	}
}
