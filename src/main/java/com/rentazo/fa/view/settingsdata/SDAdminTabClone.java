package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.Component;
import java.lang.reflect.Method;

/**
 * This class shows the main panel of a settings data copier as an admin tab.
 *
 */
public class SDAdminTabClone extends SDAdminTabPanel {

	/**
	 * Constructor.<br>
	 * Instantiates the given copier class and adds its main panel to this tab.
	 *
	 * @param settingsDataCopierClass - The class for this settings copier
	 * @param tabText - The text of this tab
	 * @param panelTitle - The panel title of this tab
	 */
	public SDAdminTabClone(Class<?> settingsDataCopierClass, String tabText, String panelTitle) {
		super(null, tabText, panelTitle);

		// With no copier class the tab is left empty.
		if (settingsDataCopierClass != null) {
			try {
				// The copier needs a public no-arg constructor and must itself declare
				// getMainPanel(AdminMode) returning a Component. getDeclaredMethod does not see
				// inherited methods. Any failure is printed and the tab stays empty.
				Class<?>[] params = new Class[1];
				params[0] = SettingsAdminParent.AdminMode.class;
				Object settingsDataCopier = settingsDataCopierClass.newInstance();
				Method method = settingsDataCopierClass.getDeclaredMethod("getMainPanel", params);
				Object mainPanel = method.invoke(settingsDataCopier, SettingsAdminParent.AdminMode.ADMIN_TOOL);
				this.add((Component) mainPanel);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentazo.fa.view.settingsdata.SDAdminTab#adminTabSave()
	 */
	@Override
	public void adminTabSave() {
		// The copier's own panel handles saving, so the shared save button has no work here.
		LogFile2.println("Do nothing as save is done elsewhere.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentazo.fa.view.settingsdata.SDAdminTab#resetInfo(com.rentazo.settingsdata.api.SettingsDataContainer, com.rentazo.settingsdata.api.SettingsDataContainer, com.rentazo.fa.view.settingsdata.SDAdminTab.RESET_VALUE)
	 */
	@Override
	public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, RESET_VALUE resetValue) {
	}
}
