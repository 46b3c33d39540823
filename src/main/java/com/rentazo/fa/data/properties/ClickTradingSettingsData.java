/*
 * Stored settings record for one click-trading binding, always created under type code 34.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.SettingsData;

public class ClickTradingSettingsData extends ExtendedSettingsData {

	public ClickTradingSettingsData(String name, boolean createProperties) {
		super(name, 34, createProperties);
	} // end constructor

	/**
	 * Passes false so the base constructor creates no properties, then takes those of the given
	 * record.
	 */
	public ClickTradingSettingsData(SettingsData settingsData) {
		this(settingsData.getName(), false);
		setProperties(settingsData.getProperties());
	}

	/**
	 * Copies only the name and key sequence from the properties object.
	 */
	public static ClickTradingSettingsData createSettingsData(
			ClickTradingProperties props) {
		ClickTradingSettingsData clickTradingSettingsData = new ClickTradingSettingsData(
				props.getPropertyKey(), true);
		clickTradingSettingsData.setKeySequence(props.getKeySequence());
		return clickTradingSettingsData;
	}

} // end class
