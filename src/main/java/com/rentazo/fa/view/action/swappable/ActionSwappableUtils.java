/*
 * Stores a toolbar layout as a settings record of type 32 keyed by its uID. The system variant
 * first deletes the record under the dialog's current uID, then saves under a "rentazo."-prefixed
 * uID.
 */
package com.rentazo.fa.view.action.swappable;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;

public class ActionSwappableUtils {
	/**
	 * Boolean.getBoolean reads the JVM system property once at class load; it is true only when
	 * the property is set to "true", ignoring case.
	 */
	static private final boolean saveAsSystem = Boolean.getBoolean("SystemActionToolbars");

	static public boolean getSaveAsSystemToolbars() {
		return (saveAsSystem);
	}

	static public String saveAsSystemToolbar(ActionSwappableEditToolbarDialog dialog, DataSource userData) {
		String toolbarName = dialog.getToolbarName();
		String uID = dialog.getUID();
		// Clearing the record under the old uID keeps a rename from leaving the previous copy
		// behind.
		SettingsData oldSettingsData = userData.getSettingsCollection(32).get(uID);
		if (oldSettingsData != null) {
			// remove the existing setting stored under this uID
			userData.deleteSetting(oldSettingsData);
		}
		// For example, the name "Main" is saved under "rentazo.Main", which isSystemToolbar
		// recognises.
		return (saveActionToolbar(dialog, userData, "rentazo." + toolbarName));
	}

	static public String saveActionToolbar(ActionSwappableEditToolbarDialog dialog, DataSource userData, String uID) {
		String toolbarName = dialog.getToolbarName();
		// The panel writes the layout into the record first, then the toolbar name is added under
		// "<uID>.toolbarName" before the whole record is saved.
		SettingsData settingsData = new SettingsData(32, uID, true);
		dialog.getActionListPanel().saveLayout(uID, settingsData);
		settingsData.put(uID + ".toolbarName", toolbarName);
		userData.saveSetting(settingsData);
		return (uID);
	}

}
