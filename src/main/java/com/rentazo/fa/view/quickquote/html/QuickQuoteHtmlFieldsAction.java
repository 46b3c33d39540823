/*
 * Handles the Select Fields action. It finds the owning view from the toolbar button or menu item
 * that fired the event, falls back to the view passed to the constructor, and calls
 * handleSelectFieldsAction only when that view is a QuickQuoteHtmlView.
 */
package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class QuickQuoteHtmlFieldsAction extends ViewAction
{
QuickQuoteHtmlView htmlView;

public QuickQuoteHtmlFieldsAction()
{}

public QuickQuoteHtmlFieldsAction(QuickQuoteHtmlView view)
{
	htmlView = view;
}

@Override
public void actionPerformed(ActionEvent e)
{
	View view = null;
	Object source = e.getSource();

	if (source instanceof ToolBarButton)
	{
		ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();

		if (null != toolBar)
		{
			view = toolBar.getParentView();
		}
	}
	else if (source instanceof NTBMenuItem)
	{
		NTBMenuItem menuItem = (NTBMenuItem) source;
		view = menuItem.getParentView();
	}

	// Used for any other event source and when the toolbar has no parent, so the instance built by
	// the no-argument constructor only works through a toolbar button or menu item.
	if (null == view)
	{
		view = htmlView;
	}

	if (view instanceof QuickQuoteHtmlView)
	{
		((QuickQuoteHtmlView) view).handleSelectFieldsAction();
	}
}
}
