/*
 * Extends the admin tab contract for tabs that work on a list of destination users. It adds
 * resetting from a source alone, reading the destination list, wiring to a tri-list panel,
 * loading, and radio-button handling for the source and copy type.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.List;

public interface SDAdminTabMultiDest extends SDAdminTab
{
	public void resetInfoIgnoringParentDestData   (SettingsDataContainer srcData);
	public List<SettingsDataContainer> getDestUsersList();
	public void init(SDCTriListPanel triListPanel);
	public SettingsDataTypePanel getSettingsDataTypePanel();
	public SSUserInfoPanel getSSUserInfoPanel();
	public void enable2017RadioButtonsSrc(boolean newValue);
	public void selectSrcRadioButton(SettingsDataSource settingsDataSource);
	public SSUserInfoPanel.CopyType getCopyTypeBasedOnRadioButtonSelected();
	public void setDestSelectedRadioButtonBasedOnCopyType(SSUserInfoPanel.CopyType copyType);
	public void load(RESET_VALUE resetValue);
}
