package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataAdminToolImpl;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * This class provides the ability to convert all the layouts of the users to docking mode.
 *
 */
public class SDAdminTabConvertLayouts extends SDAdminTabPanelWithNoLeftSide {

	/**
	 * Constructor to initialize this admin tool view.
	 *
	 * @param sdcTabs - The parent tabbedpane object
	 * @param tabText - The tool tip text of the tab when moused over
	 * @param panelTitle - The Titled Border of the right side panel to display
	 * @param desc - Tooltips for the left side labels
	 */
	public SDAdminTabConvertLayouts(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, String desc) {
		super(sdcTabs, tabText, panelTitle, desc);
	}

/*
 * (non-Javadoc)
 *
 * @see com.rentazo.fa.view.settingsdata.SDAdminTab#adminTabSave()
 */
@Override
public void adminTabSave() {
	// Conversion runs only after the user confirms, and it runs on a background thread.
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
			+ "Are you sure you want to CONVERT to DOCKING MODE the layouts of the following user(s)?"
			+ "<br>"
			+ listStr + "</html>";
		int reply = JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION);

		if (reply != JOptionPane.YES_OPTION) {
			// no do nothing
		}
		else {
			Thread t = new Thread(() -> {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				doConvertOnAnotherThread(destUserList);
				setCursor(Cursor.getDefaultCursor());
			});
			t.start();
		}
	}
}

private void doConvertOnAnotherThread(List<SettingsDataContainer> destUserList) {
	StatusComponent    statusComp  = sdcTabs.getStatusComponent();
	ArrayList<String>  errorList   =  new ArrayList<>();
	long               beginMillis = System.currentTimeMillis();
	ArrayList<HasASettingsData> removeList = new ArrayList<>();
	ArrayList<HasASettingsData> addList    = new ArrayList<>();
	SSUserInfoPanel.CopyType copyType;

	for (SettingsDataContainer destUser : destUserList) {
		statusComp.setStatusLater("Updating " + destUser);
		long userId              = destUser.getUserIDLong();
		boolean noData           = false;
		SettingsCollection sc    = null;
		// Cleared on each pass so an invalid user never carries over the previous user's copy
		// type.
		copyType                 = null;
		addList.clear();
		removeList.clear();

		if (userId <= 0) {
			noData = true;
			statusComp.setStatusLater("Invalid User: " + destUser.getDisplayName());
		}
		else {
			// The copy type picks the store that is read: the 2017 tables, a direct database call,
			// or the settings server.
			copyType = SSUserInfoPanel.getCopyType(destUser);
			if (copyType == SSUserInfoPanel.CopyType.COPY_2017) {
				sc = destUser.getSettingsCollection2017DirectDBCall(1);
			}
			else if (copyType == SSUserInfoPanel.CopyType.COPY_AUTH) {
				 sc = destUser.getSettingsCollectionDirectDBCall(1);
			}
			else {
				sc = destUser.getSettingsCollection(1);
			}
		}

		if (noData || sc == null) {
			errorList.add("ERROR: No data for user " + destUser);
		}
		else {
			// Makes this user the master user for the conversion and save that follow. It is
			// replaced on each pass, so the last processed user stays set afterwards.
			UserData.setMasterUser(new UserDataAdminToolImpl(destUser));
			loadVecsForConvertLayoutsToDockingMode(addList, removeList, sc, destUser.getUserID(), destUser.getDomain());

			// The save runs on this same thread, and its errors are added to the ones shown at the
			// end.
			errorList.addAll(SDCTabCopy.doSaveOnAnotherThread(statusComp, null, destUser, addList, removeList, false, copyType));
		}
	}

	LogFile2.println("TOTAL seconds =" + (System.currentTimeMillis() - beginMillis) / 1000);
	String dlgMsg = SettingsDataUtils.getSaveResultsDialogMessage(destUserList, errorList);
	SettingsDataUtils.showSaveResultsDialogLater(dlgMsg, errorList, sdcTabs.getStatusComponent());
}

/**
 * Treats every setting in the collection as a layout and stamps it with the user and domain. A
 * layout that is already a LayoutSettingsData is changed in place. Each non-docking layout is
 * queued as a docking copy to add and the original to remove.
 */
public static void loadVecsForConvertLayoutsToDockingMode(List<HasASettingsData> addList,
	List<HasASettingsData> removeList, SettingsCollection sc, String user, String domain) {

	List<SettingsData> sdList = sc.getSettingsList();
	for (SettingsData sd : sdList) {
		LayoutSettingsData lsd =
			(sd instanceof LayoutSettingsData) ? (LayoutSettingsData) sd : new LayoutSettingsData(sd);
		lsd.setUserID(user);
		lsd.setDomain(domain);

		// if the layout is not already a docking layout, create a new docking layout and get rid of the
		// old layout
		boolean isADockingLayout = DockingLayout.isLayoutADockingLayout(lsd);
		if (!isADockingLayout) {
			LayoutSettingsData lsdNew = getDockingLayoutFromLayout(lsd);

			// add the new layout and remove the existing one
			addList.add(lsdNew);
			removeList.add(lsd);
		}
	}

	// add the docking window type so that the next time the layout loads, it will be in docking mode
	SettingsData sd = new SettingsData(0, "windowtype");
	sd.setUserID(user);
	sd.setDomain(domain);
	Properties props = sd.getProperties();
	props.setProperty("windowtype", "" + NFrameType.DOCKING);

	// Skipped when addList already holds a setting with the same name, user and domain.
	if (!hasASettingsDataListContains(addList, sd)) {
		addList.add(sd);
	}
}

/**
 * A null or empty list, or a null sd, gives false.
 */
private static boolean hasASettingsDataListContains(List<HasASettingsData> list, SettingsData sd) {
	boolean retval = false;
	if (list != null && !list.isEmpty() && sd != null) {
		for (HasASettingsData hsd : list) {
			SettingsData sd2 = hsd.getSettingsData();
			if (isSettingsDataSame(sd, sd2)) {
				retval = true;
				break;
			}
		}
	}

	return retval;
}

/**
 * Compares name, user and domain, ignoring case. User and domain go through "" +, so two nulls
 * match as "null". sd1 must have a non-null settings name.
 */
private static boolean isSettingsDataSame(SettingsData sd1, SettingsData sd2) {
	boolean retval = false;
	if (sd1 != null && sd2 != null) {
		String value1 = sd1.getSettingsName();
		String value2 = sd2.getSettingsName();

		if (value1.equalsIgnoreCase(value2)) {
			value1 = ("" + sd1.getUserID());
			value2 = ("" + sd2.getUserID());

			if (value1.equalsIgnoreCase(value2)) {
				value1 = ("" + sd1.getDomain());
				value2 = ("" + sd2.getDomain());

				if (value1.equalsIgnoreCase(value2)) {
					retval = true;
				}
			}
		}
	}

	return retval;
}

/**
 * NumWindows is dropped from the converted layout, then the original properties are copied over
 * it. On a shared key the original value wins, e.g. new X=1 and original X=2 give X=2, and an
 * original NumWindows comes back.
 */
public static LayoutSettingsData getDockingLayoutFromLayout(LayoutSettingsData origSD) {
	dumpProperties("*********** ORIGINAL layout=", origSD);
	Properties origProps = origSD.getProperties();

	WindowManager mgr = WindowManager.getInstance();
	LayoutSettingsData retval = mgr.getDockingLayoutFromLayout(origSD);

	// dump the new layout
	dumpProperties("*********** NEW layout=", retval);
	Properties newProps = retval.getProperties();

	// get rid of NumWindows in the new layout
	newProps.remove("NumWindows");
	// merge the other values from the original layout
	newProps.putAll(origProps);
	retval.setProperties(newProps);

	// dump the merged layout
	dumpProperties("*********** MERGED layout=", retval);

	return retval;
}

private static void dumpProperties(String msg, LayoutSettingsData lsd) {
	LogFile2.println(msg);

	// A null layout or null properties logs only the header line.
	Properties props = (lsd == null) ? null : lsd.getProperties();
	if (props != null) {
		props.forEach((key, value) -> LogFile2.println(key + "=" + value));
	}
}

}
