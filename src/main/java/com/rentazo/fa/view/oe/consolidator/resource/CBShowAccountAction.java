/*
 * Toolbar action that checks a global account-selection flag from NotifyToggleSButton on each
 * click. If the flag is on, it toggles the account selection of its TMToolbarView; if not, it
 * shows the read-only account list dialog. The view can be given at construction, or it is
 * resolved on the toggle path from a toolbar button, menu item or view source and then cached. The
 * read-only path uses the view's parent frame when a view is known, otherwise the applet's main
 * window container.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.OEAccountListDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;

import java.awt.Container;
import java.awt.event.ActionEvent;

import org.jdesktop.swingx.JXButton;

public class CBShowAccountAction extends ViewAction {

	private TMToolbar.TMToolbarView view;
	
	public CBShowAccountAction(TMToolbar.TMToolbarView view) {
		this.view = view;
		putValue(NAME, "CBShowAccountAction");
	}

	public CBShowAccountAction() {
		putValue(NAME, "CBShowAccountAction");
	}

	/**
	 *  Toggle the account selection if it is enabled, otherwise show the read-only account list.
	 * @param e event
	 */
	public void actionPerformed(ActionEvent e) {
		// The flag is read on every action, so the chosen path can change between clicks.
		boolean isAcctSelectable = NotifyToggleSButton.isAcctSelectionEnabled();
		if (isAcctSelectable) {
			handleAccountTreeToggle(e);
		}
		else {
			handleShowReadOnlyAccountList(e);
		}
	}
	
	public void handleAccountTreeToggle(ActionEvent e) {
		// derive the parent TMToolbarView reference if the parent is not already set.
		 Object source = e.getSource();
		 // The view is resolved only while it is null; after that, the cached view is reused for
		 // all later events.
		 if (view == null) {
		 	if (source instanceof ToolBarButton) {
			 	ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
				if (toolBar != null) {
				 	View parentView = toolBar.getParentView();
					if (parentView instanceof TMToolbar.TMToolbarView) {
				 		view = (TMToolbar.TMToolbarView) parentView;
					}
				}
			}
			else if (source instanceof NTBMenuItem) {
				NTBMenuItem menuItem = (NTBMenuItem) source;
				View parentView = menuItem.getParentView();
				if (parentView instanceof TMToolbar.TMToolbarView) {
				 	view = (TMToolbar.TMToolbarView) parentView;
				}
			}
			else if (source instanceof TMToolbar.TMToolbarView) {
			 	view = (TMToolbar.TMToolbarView)source;
			}
		 }
		 if (view != null) {
			view.toggleAccountSelection();
		 }
	
	}
	
	public void handleShowReadOnlyAccountList(ActionEvent e) {
		Object source = e.getSource();
		// Stays null when the source is not a JXButton, and is passed on to the dialog either way.
		JXButton button = null;
		if (source instanceof JXButton) {
			button  = (JXButton)source;
		}
		Container parent = null;
		// This path never resolves the view from the event source, so it depends on the
		// constructor or an earlier toggle having set it.
		if (view != null) {
			parent = view.getParentFrame();
		}
		if (parent != null) {
			OEAccountListDialog dialog = OEAccountListDialog.getInstance(parent, button);
			// getInstance can return null, and then nothing is shown.
			if (dialog != null) {
				dialog.setVisible(true);
			}
		}
		else {
			// Fallback when there is no view or the view has no parent frame.
			OEAccountListDialog dialog = OEAccountListDialog.getInstance(AllApplet.getMainWindowContainer(), button);
			if (dialog != null) {
				dialog.setVisible(true);
			}			
		}
	}
	
}
