package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.Icon;

/**
 * Fixed label and red circle-slash icon, the same for every cell.
 */
public class TMTraderActionRejectRenderer extends TMButtonCellRenderer {
	private static final String REJECT = STRINGS.getResourceString("tm.trader.action.reject");
	private static final Icon REJECT_ICON = ViewDefaults.getRedCircleSlashSmall();

	public TMTraderActionRejectRenderer() {
        super(REJECT, REJECT_ICON);
    }
}
