/*
 * A docking window listener that adds nothing of its own and passes the root window, settings
 * provider and optional toolbar to AbstractDockingWindowListener.
 */
package com.rentazo.fa.view.tm;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;

import java.util.Optional;

import net.infonode.docking.RootWindow;

public class SuperDockingWindowListener extends AbstractDockingWindowListener {

	SuperDockingWindowListener(RootWindow rootWindow, TMSettingsProvider settingsProvider, Optional<ToolBar> toolbarOptional) {
		super(rootWindow, settingsProvider, toolbarOptional);
	}

}
