/*
 * Renders a target modify button with a blue icon. The button stays disabled while the master user
 * has feature 79 enabled; that flag is read once, when the class loads.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.Icon;

public class TMTargetModifyRenderer extends TMButtonCellRenderer {
	private static final String MODIFY = STRINGS.getResourceString("tm.target.modify");
	private static final Icon MODIFY_ICON = ViewDefaults.getBlueC();
	final static boolean canModify = !UserData.getMasterUser().isFeatureEnabled(79);

	public TMTargetModifyRenderer() {
		super(MODIFY, MODIFY_ICON);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(canModify && isEnabled);
	}
}
