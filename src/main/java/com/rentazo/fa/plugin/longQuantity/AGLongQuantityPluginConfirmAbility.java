/*
 * Runs at order confirmation to copy the values entered in the long-quantity confirm panel into
 * the order being confirmed.
 */
package com.rentazo.fa.plugin.longQuantity;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.util.StringOut;

import java.util.HashMap;

public class AGLongQuantityPluginConfirmAbility implements ConfirmAbility {

	public boolean performAbility(NeoPlugin plugin) {
		StringOut.println("AGLongQuantityPluginOrderConfirmAbility.performAbility()");
		HashMap<?, ?> uiComponents = plugin.getUiComponents();
		// Both components are looked up by string key in the plugin's UI map. If either is absent,
		// nothing is copied, yet the ability still returns true.
		AGLongQuantityPluginConfirmPanel plugincp = (AGLongQuantityPluginConfirmPanel)uiComponents.get("ConfirmPrepAbilityConfirmPanel");
 		PluginParentPanelInterface cop = (PluginParentPanelInterface)uiComponents.get("ConfirmOrderPanel");
 		if (cop != null && (plugincp != null)) {
	 		plugincp.updateOrderFromPanel(plugin, cop.getConfirmingAction(), cop.getOrderAction());
 		}
		return true;
	}

	public Object clone() {
		Object returnObject = null;
		try {
			// If super.clone throws, the stack trace is printed and null is returned to the
			// caller.
			returnObject = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	public void cleanup() {
		// no op
	}

}
