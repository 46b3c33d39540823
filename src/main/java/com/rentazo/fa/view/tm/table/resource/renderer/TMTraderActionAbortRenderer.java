/*
 * Renders a trader action abort button with a fixed label and a red X icon.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.Icon;

public class TMTraderActionAbortRenderer extends TMButtonCellRenderer {
	private static final String ABORT = STRINGS.getResourceString("tm.trader.action.abort");
	private static final Icon ABORT_ICON = ViewDefaults.getRedXSmall();

	public TMTraderActionAbortRenderer() {
		super(ABORT, ABORT_ICON);
	}
}
