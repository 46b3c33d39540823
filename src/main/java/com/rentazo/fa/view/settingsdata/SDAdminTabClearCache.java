package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This class provides the ability to clear the cache for selected users.
 *
 */
public class SDAdminTabClearCache extends SDAdminTabPanelWithNoLeftSide {

	/**
	 * Constructor to initialize this admin tool view.
	 *
	 * @param sdcTabs - The parent tabbedpane object
	 * @param tabText - The tool tip text of the tab when moused over
	 * @param panelTitle - The Titled Border of the right side panel to display
	 * @param desc - Tooltips for the left side labels
	 */
	public SDAdminTabClearCache(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, String desc) {
		super(sdcTabs, tabText, panelTitle, desc);
	}

/*
 * (non-Javadoc)
 *
 * @see com.rentazo.fa.view.settingsdata.SDAdminTab#adminTabSave()
 */
@Override
public void adminTabSave() {
	// Clearing happens only after the user confirms, and it runs on a background thread.
	List<SettingsDataContainer> destUserList = this.getSettingsDataContainerList();
	if (destUserList.isEmpty()) {
		String msg = "There are no users selected.";
		LogFile2.println(msg);
		JOptionPane.showMessageDialog(this, msg);
	}
	else {
		String listStr = SettingsDataUtils.getStringFromList(destUserList);
		String msg =
			"<html>"
			+ "Are you sure you want the caches of the following users to be cleared on their next start up?"
			+ "<br>"
			+ listStr
			+ "</html>";

		int reply = JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION);

		if (reply != JOptionPane.YES_OPTION) {
			// no do nothing
		}
		else {
			Thread t = new Thread(() -> {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				doProcessOnAnotherThread(destUserList);
				setCursor(Cursor.getDefaultCursor());
			});
			t.start();
		}
	}
}

/**
 * Nothing is cleared here directly. A reset-data tag is inserted, and the caches are cleared on
 * each user's next start up. The settings collection is fetched only to confirm the user has data.
 */
private void doProcessOnAnotherThread(List<SettingsDataContainer> destUserList) {
	StatusComponent statusComp  = sdcTabs.getStatusComponent();
	ArrayList<String> errorList = new ArrayList<>();
	long beginMillis            = System.currentTimeMillis();

	for (SettingsDataContainer destUser : destUserList) {
		statusComp.setStatusLater("Updating " + destUser.getDisplayName());
		long userId              = destUser.getUserIDLong();
		boolean noData           = false;
		SettingsCollection sc    = null;

		// Invalid ids are reported in the status line and counted as errors below.
		if (userId <= 0) {
			noData = true;
			statusComp.setStatusLater("Invalid User: " + destUser.getDisplayName());
		}
		else {
			if (destUser.getUses2017Tables()) {
				sc = destUser.getSettingsCollection2017DirectDBCall(1);
			} else {
				sc = destUser.getSettingsCollection(22);
			}
		}

		// A null collection is reported the same way as an invalid user.
		if (noData || sc == null) {
			errorList.add("ERROR: No data for user " + destUser);
		}
		else {
			try
			{
				// A failure for one user is recorded and the loop goes on with the rest.
				destUser.insertResetDataTag();
			}
			catch (Exception ex) {
				LogFile2.printStackTrace(ex);
				errorList.add(ex.toString());
			}
		}
	}

	LogFile2.println("TOTAL seconds =" + (System.currentTimeMillis() - beginMillis) / 1000);
	String dlgMsg = SettingsDataUtils.getSaveResultsDialogMessage(destUserList, errorList);
	SettingsDataUtils.showSaveResultsDialogLater(dlgMsg, errorList, statusComp);
}

}
