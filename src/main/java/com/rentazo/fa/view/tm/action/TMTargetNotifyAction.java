/*
 * Opens the target-notify screen when the event comes from a button or menu item owned by a
 * TMToolbarView.
 */
package com.rentazo.fa.view.tm.action;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.target.notify.TargetNotify;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TMToolbar;

import java.awt.Container;
import java.awt.event.ActionEvent;

/**
 * 
 * shows the targetNotify screen
 */
public class TMTargetNotifyAction extends ViewAction {

	private static final long serialVersionUID = -8328680082740421646L;

	@Override
	public void actionPerformed(ActionEvent e) {
		// The view is found only to check that the source belongs to a TMToolbarView. It is never
		// passed on, because the shared TargetNotify instance is opened the same way for every
		// view.
		TMToolbar.TMToolbarView view = null;

		Object source = e.getSource();
		if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
			if (toolBar != null) {
				View parentView = toolBar.getParentView();
				if (parentView instanceof TMToolbar.TMToolbarView) {
					view = (TMToolbar.TMToolbarView) parentView;
				}
			}
		} else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem) source;
			View parentView = menuItem.getParentView();
			if (parentView instanceof TMToolbar.TMToolbarView) {
				view = (TMToolbar.TMToolbarView) parentView;
			}
		}

        // False for null, so events from other sources open nothing.
        if (view instanceof Container) {
            TargetNotify.getInstance().openTargetNotify();
        }
    }
}
