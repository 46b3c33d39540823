/*
 * Renders a trader action accept button with a fixed label and a green check icon.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.Icon;

public class TMTraderActionAcceptRenderer extends TMButtonCellRenderer {
	private static final String ACCEPT = STRINGS.getResourceString("tm.trader.action.accept");
	private static final Icon ACCEPT_ICON = ViewDefaults.getGreenCheckSmall();

	public TMTraderActionAcceptRenderer() {
        super(ACCEPT, ACCEPT_ICON);
    }
}
