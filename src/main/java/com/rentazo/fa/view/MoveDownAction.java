/*
 * Moves the selection down in the focused table of a QWView, finding that view through the toolbar
 * button or menu item that fired the action.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.qw.QWView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class MoveDownAction extends ViewAction
{
	public void actionPerformed(ActionEvent e)
	{
		QWView qwView = null;
		View parentView = null;
		Object source = e.getSource();

		if (source instanceof ToolBarButton)
		{
			ToolBar parentToolBar = ((ToolBarButton) source).getParentToolBar();
			if (parentToolBar != null)
			{
				parentView = parentToolBar.getParentView();
				if (parentView instanceof QWView)
				{
					qwView = (QWView) parentView;
				}
			}
		}
		else if (source instanceof NTBMenuItem)
		{
			NTBMenuItem menuItem = (NTBMenuItem) source;
			parentView = menuItem.getParentView();
			if (parentView instanceof QWView)
			{
				qwView = (QWView) parentView;
			}
		}
		// Any other source, a button without a toolbar, or a parent that is not a QWView leaves
		// qwView null, and nothing happens.
		if (qwView != null)
		{
			qwView.getActiveFocusedTable().moveSelectionDown();
		}
	}
}
