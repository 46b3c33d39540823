/*
 * Extends the shared docking window listener so that showing a window that holds an
 * AbstractTMPanel updates the toolbar's lock-ticket button.
 */
package com.rentazo.fa.view.tm;

import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;

import java.util.Optional;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;

public class TMDockingWindowListener extends AbstractDockingWindowListener {

	TMDockingWindowListener(RootWindow rootWindow, TMSettingsProvider settingsProvider, Optional<ToolBar> toolbarOptional) {
		super(rootWindow, settingsProvider, toolbarOptional);
	}

	/**
	 * Determines if lock ticket is visible based on whether the locked order panel is enabled in mode 3 and the
	 * shown view has one of its action panels (left, right, top or bottom) turned on.
	 */
	@Override
	public void windowShown(DockingWindow window) {
		// The base handling runs first. The method returns early when the shown window holds no
		// AbstractTMPanel.
		super.windowShown(window);

		Optional<AbstractTMPanel> panelOptional = getWindowTMPanel(window);
		if (!panelOptional.isPresent())
			return;

		AbstractTMPanel panel = panelOptional.get();
		TMView  viewType = panel.getViewType();
		// Each key is the view type's string form followed by the suffix, e.g. a type printing as
		// X reads "Xdash2.view.action.show.left". A missing setting counts as false.
		boolean showLeft =   TMSettingsPanel.getDefaultBoolean(defaultProperties(), viewType+"dash2.view.action.show.left", false);
		boolean showRight =  TMSettingsPanel.getDefaultBoolean(defaultProperties(), viewType+"dash2.view.action.show.right",false);
		boolean showTop =    TMSettingsPanel.getDefaultBoolean(defaultProperties(), viewType+"dash2.view.action.show.top", false);
		boolean showBottom = TMSettingsPanel.getDefaultBoolean(defaultProperties(), viewType+"dash2.view.action.show.bottom",false);

		// Without a toolbar the flags are read but not used.
		if (toolbarOptional.isPresent()) {
			ToolBar toolbar = toolbarOptional.get();
			// The button is visible only when the locked order panel is on, its mode is 3 and at
			// least one side is shown. For example, mode 3 with only showTop true shows it, while
			// any other mode hides it whatever the flags are.
			boolean doLock = OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3;
			toolbar.setLockTicketButtonVisible(doLock && (showLeft || showRight || showTop || showBottom));
		}
	}

}
