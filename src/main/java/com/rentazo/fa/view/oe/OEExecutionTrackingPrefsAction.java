/*
 * Opens the execution-tracking preferences dialog for the view that fired the action.
 * actionPerformed resolves that view from the event source, either a toolbar button through its
 * toolbar or a menu item directly. When a view is found, it builds an ExecTrackPrefsDialog over
 * that view's defaults and shows it; otherwise nothing happens.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.preferences.ExecTrackPrefsDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

public class OEExecutionTrackingPrefsAction extends ViewAction
{

	private static final long serialVersionUID = -4617118905996496795L;

	protected static ResourceHandler helpBundle = ResourceManager
			.getResourceHandler("com.rentazo.fa.resources.HelpBundle", //$NON-NLS-1$
					IdeaLinkResourceLocationIdentifier
							.getResourceLocationIdentifier());

	/**
	 * Overwritten on every action with the defaults of the view that fired it.
	 */
	private OrderEntryDefaults defaults;

	public void actionPerformed(ActionEvent e)
	{
		OEExecutionTrackingView oeExecutionTrackingView = getParentView(e);

		if (oeExecutionTrackingView != null)
		{

			defaults = oeExecutionTrackingView.getDefaults();

			ExecTrackPrefsDialog preference = new ExecTrackPrefsDialog(
					oeExecutionTrackingView, defaults);
			preference.setVisible(true);
		}
	}

	/**
	 * Returns null for any other source type, or when the source's parent view is neither tracking
	 * view type.
	 */
	private OEExecutionTrackingView getParentView(ActionEvent e)
	{
		OEExecutionTrackingView oeExecutionTrackingView = null;
		Object source = e.getSource();
		View parentView = null;

		if (source instanceof ToolBarButton)
		{
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();

			if (toolBar != null)
			{
				parentView = toolBar.getParentView();
			}
		}
		else if (source instanceof NTBMenuItem)
		{
			parentView = ((NTBMenuItem) source).getParentView();
		}

		// An ExecutionTrackingView is unwrapped to its owning OEExecutionTrackingView, while an
		// OEExecutionTrackingView is used as is.
		if (parentView instanceof ExecutionTrackingView)
			oeExecutionTrackingView = ((ExecutionTrackingView) parentView)
					.getParentView();

		if (parentView instanceof OEExecutionTrackingView)
			oeExecutionTrackingView = (OEExecutionTrackingView) parentView;

		return oeExecutionTrackingView;
	}

}
