/*
 * Toggles auto-cycling on the view that owns whichever control fired the action. The parent view
 * is found through the control's toolbar for toolbar and toggle buttons, or directly from a menu
 * item, and is then handed to the matching view type.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.filter.FilterView;
import com.rentazo.fa.view.qw.QWTableParentView;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * a basic action for auto cycle <p/>
 * 
 */
public class AutocycleAction extends ViewAction {
	// by default the min is 3
	public static final int MINIMUM_AUTOCYCLE_SECONDS = 3;

	public AutocycleAction() {
	}

	public void actionPerformed(ActionEvent e) {
		QWTableParentView qwView = null;
		View parentView = null;

		Object source = e.getSource();

		// Toolbar-hosted controls reach their view only through the parent toolbar; a missing
		// toolbar leaves both views null, so nothing is toggled.
		if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
			if (toolBar != null) {
				parentView = toolBar.getParentView();
				if (parentView instanceof QWTableParentView) {
					qwView = (QWTableParentView) parentView;
				}
			}
		} else if (source instanceof NeboToggleButton) {
			ToolBar toolBar = ((NeboToggleButton) source).getParentToolBar();
			if (toolBar != null) {
				parentView = toolBar.getParentView();
				if (parentView instanceof QWTableParentView) {
					qwView = (QWTableParentView) parentView;
				}
			}
		} else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem) source;
			parentView = menuItem.getParentView();
			if (parentView instanceof QWTableParentView) {
				qwView = (QWTableParentView) parentView;
			}
		}

		// A QWView takes priority; otherwise the parent view is tried as a FilterView, and any
		// other source or view type makes the action do nothing.
		if ((qwView != null) && (qwView instanceof QWView)) {
			((QWView) qwView).toggleAutocycle();
		} else if ((parentView != null) && (parentView instanceof FilterView)) {
			((FilterView) parentView).toggleAutocycle();
		}
	}
}
