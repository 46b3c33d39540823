/*
 * Opens the widget setup dialog for a quick-quote view. It finds the view through the toolbar
 * button or menu item that fired, then falls back to the view given to the constructor.
 */
package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class QuickQuoteHtmlWidgetAction extends ViewAction {
	QuickQuoteHtmlView htmlView;
	
	public QuickQuoteHtmlWidgetAction() {
	}
	
	public QuickQuoteHtmlWidgetAction( QuickQuoteHtmlView view ) {
		htmlView = view;
	}
	
	/**
	 * If the source yields no view, htmlView is used; if the result is not a QuickQuoteHtmlView,
	 * nothing happens.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		View parentView = null;
		Object source = e.getSource();
		if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
			if (toolBar != null) {
				parentView = toolBar.getParentView();
			}
		} else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem) source;
			parentView = menuItem.getParentView();
		}

		if (	parentView == null	)
			parentView = htmlView;
		if (	parentView instanceof QuickQuoteHtmlView )
		{
			QuickQuoteHtmlView view = (QuickQuoteHtmlView) parentView;
			QuickQuoteHtmlWidgetDialog.editWidgetSetupAction( view );
		} 
	}
}
