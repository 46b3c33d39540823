package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.Component;

/* *
 * This is the definition of a settings data admin tab
 *
 * @see com.rentazo.fa.view.settingsdata.SDCTabbedPaneContainer
 */
public interface SDAdminTab {

	/**
	 * Tells resetInfo whether to reset the source side, the destination side, or both.
	 */
	public enum RESET_VALUE { SRC, DEST, BOTH }

	/**
	 * @return The component of this tab
	 */
	public Component getTabComponent();

	/**
	 * @return The tab text of this tab
	 */
	public String getTabText();

	/**
	 * @return The tittle text of this tab
	 */
	public String getPanelTitle();

	/**
	 * This function is called when the save button is pressed and the focus is in this tab
	 */
	public void adminTabSave();

	/**
	 * This function is called with the src and dest protocol and the tab can do whatever
	 * resets that are required
	 *
	 * @param srcData - The src SettingsDataContainer
	 * @param destData - The dest SettingsDataContainer
	 * @param resetValue - The reset value
	 */
	public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, RESET_VALUE resetValue);

}
