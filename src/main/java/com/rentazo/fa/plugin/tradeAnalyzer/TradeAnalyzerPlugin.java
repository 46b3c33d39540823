/*
 * Defines a plugin that starts enabled and always shown, and whose initAction makes setup depend
 * on feature 47 of the master user. When that feature is on, it builds an ability collection
 * naming the confirm-prep, confirm and finish ability classes by fully qualified name, then
 * installs an empty OrderAttributes. When it is off, enabled and showAlways are turned off
 * instead. cleanup later tears down the confirm-prep ability and empties that collection.
 */
package com.rentazo.fa.plugin.tradeAnalyzer;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAutoPluginTag;

public class TradeAnalyzerPlugin extends NeoPlugin implements
		BrokerActionAutoPluginTag, MultiOrderAutoPluginTag,
		SingleOrderAutoPluginTag {

	public static final String PLUGIN_NAME = "TradeAnalyticsPlugin";

	/**
	 * These true defaults stay in effect unless initAction finds the feature off or a setter
	 * changes them; initAction never touches hideAtStartup.
	 */
	private boolean enabled = true;
	private boolean showAlways = true;
	private boolean hideAtStartup = true;

	public TradeAnalyzerPlugin() {
		// Passes NeoPlugin.class rather than this class to the superclass, and initAbilities
		// builds its collection with the same class.
		super(NeoPlugin.class);
		setName(PLUGIN_NAME);
	}

	public void cleanup() {
		PluginAbilityCollection helperAbilities = this.getAbilityCollection();
		// The null check covers a plugin that has no ability collection set.
		if (helperAbilities != null) {
			PluginAbility confirmPrepAbility = helperAbilities
					.getConfirmPrepAbility();
			if (confirmPrepAbility != null)
				confirmPrepAbility.cleanup();
			// The confirm-prep ability is cleaned up before clear, while it can still be reached
			// through the collection.
			helperAbilities.clear();
		}
	}

	public Class getComponentVarietyClass() {
		return TradeAnalyzerPlugin.class;
	}

	/**
	 * @return String, the description of this object
	 */

	public String getComponentVarietyDescription() {
		return PLUGIN_NAME;
	}

	public Class getPluginVarietyClass() {
		return TradeAnalyzerPlugin.class;
	}

	public String getPluginVarietyDescription() {
		return PLUGIN_NAME;
	}

	public boolean isEnabled() {

		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean hideAtStartup() {
		return hideAtStartup;
	}

	public void setHideAtStartup(boolean hideAtStartup) {
		this.hideAtStartup = hideAtStartup;
	}

	public boolean isShowAlways() {
		return showAlways;
	}

	public void setShowAlways(boolean showAlways) {
		this.showAlways = showAlways;
	}

	public String getDisplayName() {
		return "Trade Analytics";
	}

	public void initAction() {

		// feature 47 enables the trade analyzer plugin
		if (UserData.getMasterUser().isFeatureEnabled(47)) {
			initAbilities();
			initAttributes();
		} else {
			// Only these two flags change, and no abilities or attributes are installed.
			enabled = false;
			showAlways = false;
		}

	}

	private void initAttributes() {
		OrderAttributes attributes = new OrderAttributes();
		
		// The OrderAttributes passed here has no entries added.
		super.setAttributes(attributes);
	}

	protected void initAbilities() {
		PluginAbilityCollection abilities = new PluginAbilityCollection(
				NeoPlugin.class);

		try {
			// Ability classes are named as strings, so a renamed or moved class is not caught at
			// compile time.
			abilities
					.setConfirmPrepAbility("com.rentazo.fa.plugin.tradeAnalyzer.TradeAnalyzerPluginConfirmPrepAbility");
			abilities
					.setConfirmAbility("com.rentazo.fa.plugin.tradeAnalyzer.TradeAnalyzerPluginConfirmAbility");
			abilities
					.setFinishAbility("com.rentazo.fa.plugin.tradeAnalyzer.TradeAnalyzerPluginFinishAbility");
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {			
			e.printStackTrace();
		}
		// This runs even after a caught exception, so the plugin may get a collection in which
		// later abilities were never set.
		super.setAbilityCollection(abilities);

	}

}
