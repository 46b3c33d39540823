/*
 * Supplies the confirm-prep step for the trade analyzer plugin. performAbility finds the confirm
 * order panel in the plugin's UI component map, registers the plugin with it, and publishes a new
 * TradeAnalyzerConfirmPanel under ConfirmPrepAbilityConfirmPanel. cleanup later releases that
 * panel's parent reference.
 */
package com.rentazo.fa.plugin.tradeAnalyzer;

import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.plugin.tradeAnalyzer.view.TradeAnalyzerConfirmPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.util.StringOut;

import java.util.Map;

/**
 * ConfirmPrepAbility for PretradeAnalytics.
 */
public class TradeAnalyzerPluginConfirmPrepAbility implements ConfirmPrepAbility {

	TradeAnalyzerConfirmPanel pluginPanel;

	public TradeAnalyzerPluginConfirmPrepAbility() {
	}

	public void cleanup() {
		if (pluginPanel != null)
			pluginPanel.cleanup();
	}

	public boolean performAbility(NeoPlugin plugin) {
		StringOut.println("TradeAnalyzerPluginConfirmPrepAbility is on the job");
		boolean abilityWithstoodTest = true;
		Map<Object, Object> uiComponents = plugin.getUiComponents();

		// The map must hold a PluginParentPanelInterface under ConfirmOrderPanel; a missing entry
		// makes the next line throw NullPointerException.
		PluginParentPanelInterface parentPanel = (PluginParentPanelInterface) uiComponents.get("ConfirmOrderPanel");
		parentPanel.registerHelperPlugin(plugin);
		// Each call replaces pluginPanel, so cleanup reaches only the panel from the latest call.
		pluginPanel = new TradeAnalyzerConfirmPanel();
		pluginPanel.setParentPanel(parentPanel);

		uiComponents.put("ConfirmPrepAbilityConfirmPanel", pluginPanel);

	

		// This is always true, since nothing here can fail the check.
		return abilityWithstoodTest;
	}



	/**
	 * Object.clone gives a shallow copy that shares pluginPanel; if cloning is refused, the trace
	 * is printed and null is returned.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}


}
