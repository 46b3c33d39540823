/*
 * Base action for controls on an FX ticket view: initView follows the event's source to its
 * toolbar or menu parent view and keeps that view only if it is an FXTicketLiteViewNew. Subclasses
 * call initView first and act on the view only when it was found.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBJCheckBoxMenuItem;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class FxTicketAction extends ViewAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Cached after the first successful lookup, so later events skip the search and this action
	 * stays bound to that view.
	 */
	FXTicketLiteViewNew fxTicketLiteViewNew;

    // resolves the owning FX ticket view from the component that fired the event
    protected void initView(ActionEvent e) {
	    if (this.fxTicketLiteViewNew == null) {
		    Object source = e.getSource();

		    // A source of any other type, or one without a parent toolbar, leaves the field null,
		    // which is why subclasses check it before use.
		    if (source instanceof NeboToggleButton) {
			    ToolBar toolBar  = ((NeboToggleButton) source).getParentToolBar();
			    if (toolBar != null) {
				    View parentView = toolBar.getParentView();
				    initParent(parentView);
			    }
		    }
		    else if (source instanceof NTBMenuItem)  {
			    NTBMenuItem menuItem = (NTBMenuItem) source;
			    View menuParentView = menuItem.getParentView();
			    initParent(menuParentView);
		    }
		    else if (source instanceof NTBJCheckBoxMenuItem) {
			    NTBJCheckBoxMenuItem menuItem = (NTBJCheckBoxMenuItem) source;
			    View menuParentView = menuItem.getParentView();
			    initParent(menuParentView);
		    }
		    else if (source instanceof ToolBarButton) {
			    ToolBarButton toolBarButton = (ToolBarButton) source;
			    ToolBar toolBar  = toolBarButton.getParentToolBar();
			    if (toolBar != null) {
					    View parentView = toolBar.getParentView();
					    initParent(parentView);
				    }
			    }
	    }
    }

	/**
	 * Views of any other type are ignored, leaving the cached view unchanged.
	 */
	private void initParent(View parentView) {
		if (parentView instanceof FXTicketLiteViewNew) {
			this.fxTicketLiteViewNew = (FXTicketLiteViewNew) parentView;
		}
	}

	/**
	 * Does nothing here; subclasses override it with the actual ticket operation.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

    }
}
