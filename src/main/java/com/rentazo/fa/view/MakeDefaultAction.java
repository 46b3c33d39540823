/*
 * Saves the current layout as the default for whatever window the action came from, then returns
 * focus. The parent view comes from a toolbar button's toolbar or from a menu item. A parent popup
 * takes precedence over the main frame, and an HtmlBaseView's HTML frame is used when no main
 * frame is found.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class MakeDefaultAction extends ViewAction {
	private static final long serialVersionUID = -7078446934635963122L;
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		MainFrame parentFrame = null;
		View parentView = null;

		if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
			if (toolBar != null) {
				parentView = toolBar.getParentView();
			}
		}
		else if (source instanceof NTBMenuItem) {
			parentView = ((NTBMenuItem) source).getParentView();
		}

		NPopup popup = findParentPopup(e);
		if (popup != null) {
			popup.saveDefaultLayout();
		}
		else {
			parentFrame = getParentMainFrame(e);
			if (parentFrame == null) {
				if (parentView instanceof HtmlBaseView) {
					HtmlBaseFrame htmlFrame = ((HtmlBaseView) parentView).getHtmlParentFrame();
					if (htmlFrame != null) {
						parentFrame = htmlFrame;
					}
				}
			}
			if (parentFrame != null) {
				parentFrame.saveDefaultLayout();
			}
		}
		// Focus goes to the view when one was found, otherwise to the main frame; the popup branch
		// leaves parentFrame null.
		if (parentView != null) {
			parentView.setInitialFocus();
		}
		else if (parentFrame != null) {
			parentFrame.setInitialFocus();
		}
	}
}
