/*
 * Opens the settings dialog for the trade-manager toolbar view that owns the button or menu item
 * that fired the event. The view is found through the button's parent toolbar or the menu item's
 * parent view, and only a TMToolbarView is accepted. The static createDialog builds a
 * TMSettingsPanel for that view and wraps it in a SettingsDialog owned by the view's parent frame.
 */
package com.rentazo.fa.view.tm.action;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.preferences.TMSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * shows the settings dialog for the toolbar view
 */
public class TMPreferencesAction extends ViewAction {

	private static final long serialVersionUID = -8328680082740421646L;

	@Override
	public void actionPerformed(ActionEvent e) {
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

		// The instanceof test is also false when view is null, so unknown sources open nothing.
		if (view instanceof Container) {
			SettingsDialog dialog = createDialog(view);
			dialog.setVisible(true);
		}
	}

	/**
	 * Package-visible and static, so it can be called without an event.
	 */
	static SettingsDialog createDialog(TMToolbar.TMToolbarView toolbarView) {
		TMSettingsPanel prefs = new TMSettingsPanel(toolbarView);
		
		JPanel insetsPanel = new JPanel(new BorderLayout());
		insetsPanel.add(prefs, BorderLayout.CENTER);
		insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

		// The dialog is given the settings panel and the view's underlying View.
		return new SettingsDialog(toolbarView.getParentFrame(), toolbarView.getView(), prefs);
	}
}
