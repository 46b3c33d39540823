package com.rentazo.fa.view.depthtrade.prefs;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Base class for the depth view's popup menu actions.<br>
 * 
 */
public abstract class DepthTicketBaseAction extends ViewAction {

	/**
	 * Package-private so subclasses in this package read them directly.
	 */
	View view = null;
	DepthTicketView depthTicketView = null;

	public DepthTicketBaseAction () {
	}

	public DepthTicketBaseAction (View view) {
		super();
		this.view = view;
		// view must not be null.
		this.setParentFrame(view.getMainFrame());
	}

	/**
	 * The source's toolbar or menu item gives the parent view. Otherwise the view from the
	 * constructor is used; if that is also null, nothing is found.
	 */
	protected void initDepthTicketView (ActionEvent e) {
		DepthTicketView foundView = null;
		View parentView = null;
		Object source = e.getSource();

		if (source instanceof ToolBarButton) {
			ToolBarButton toolBarButton = (ToolBarButton) source;
			ToolBar toolBar = toolBarButton.getParentToolBar();

			if (toolBar != null) {
				parentView = toolBar.getParentView();
			}
		}
		// Determine the parent view for a menu item:
		else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem) source;
			parentView = menuItem.getParentView();
		}

		if (parentView == null) {
			parentView = view;
		}

		// walk the component hierarchy starting at our parent view to find the DepthTicketView corresponding to this action.
		Component comp = parentView;
		// The walk does not stop at the first match, so the outermost DepthTicketView up the
		// hierarchy wins.
		while (comp != null) {
			// if we find the view, capture it.
			if (comp instanceof DepthTicketView) {
				foundView = (DepthTicketView) comp;
			}
			comp = comp.getParent();
		}
		depthTicketView = foundView;

		// view is replaced even when nothing was found, so it may become null.
		this.view = depthTicketView;
	}

	@Override
	public void actionPerformed (ActionEvent e) {	
		// The lookup runs only until it succeeds. Later events reuse the cached view whatever
		// their source.
		if (depthTicketView == null) {
			initDepthTicketView(e);
		}
		if (depthTicketView != null) {
			doAction();
		}
	}

	/**
	 * Do the appropriate action in the subclass.
	 */
	protected abstract void doAction ();
}
