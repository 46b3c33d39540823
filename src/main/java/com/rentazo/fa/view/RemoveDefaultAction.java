/*
 * Removes the default layout of the window that owns the triggering toolbar button or menu item,
 * then restores focus. The owning view is found from the event source. A frame is then resolved
 * from the field, the event, or the HTML view's parent frame. A containing popup takes the removal
 * ahead of the frame.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Removes the default layout for the view.
 */
public class RemoveDefaultAction extends ViewAction
{
	private static final long serialVersionUID = -6664573982203218288L;
	/**
	 * Cached: once an event resolves it, later events skip the frame lookup.
	 */
	protected MainFrame parentFrame;

	public void setParentFrame(MainFrame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		View parentView = null;
		if (o instanceof ToolBarButton)
		{
			ToolBar tb = ((ToolBarButton) o).getParentToolBar();
			if (tb != null)
			{
				//  Get the parent view
				parentView = tb.getParentView();
			}
		}
		else if (o instanceof NTBMenuItem)
		{
			parentView = ((NTBMenuItem) o).getParentView();
		}

		if (parentFrame == null)
		{
			parentFrame = getParentMainFrame(e);
			if (parentFrame == null)
			{
				if (parentView instanceof HtmlBaseView)
				{
					HtmlBaseFrame htmlFrame = ((HtmlBaseView) parentView).getHtmlParentFrame();
					if (htmlFrame != null)
					{
						parentFrame = htmlFrame;
					}
				}
			}
		}

		// When the source sits in a popup, only the popup's layout is removed and the frame is
		// left untouched.
		NPopup popup = findParentPopup(e);
		if (popup != null)
		{
			popup.removeDefaultLayout();
		}
		else if (parentFrame != null)
		{
			parentFrame.removeDefaultLayout();
		}

		// The view gets focus when one was found; the frame gets focus only as a fallback.
		if (parentView != null)
		{
			parentView.setInitialFocus();
		}
		else
		{
			if (parentFrame != null)
			{
				parentFrame.setInitialFocus();
			}
		}
	}
}
