package com.rentazo.settingsdata.layoutreader;

import com.rentazo.fa.data.NSettingsPopulatedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Records, for one user, the layout IDs of the open windows from theme settings into the window
 * counter's report.
 */
public class LR_ThemeSettingsLayoutListener implements NSettingsPopulatedListener {
	private final LR_UserDomain userDomain;
	private final LR_WindowCounter windowCounter;

	public LR_ThemeSettingsLayoutListener(LR_UserDomain userDomain, LR_WindowCounter windowCounter) {
		super();
		this.userDomain = userDomain;
		this.windowCounter = windowCounter;
	}

	@Override
	public void settingPopulated(SettingsData settingsData) {
		LogFile2.println("********************************** userDomain=" + userDomain + ", settingsData=" + settingsData);
		ArrayList<String> windowsOpen = null;
		try {
			windowCounter.addLineToReport("Processing theme settings for " + userDomain);
			if (settingsData != null) {
				if (settingsData.getErrorCode() == 0) {
					Properties properties = settingsData.getProperties();
					ArrayList<String> keyList = new ArrayList<String>();
					// The list is created only for non-null settings with error code 0. Otherwise
					// windowsOpen stays null when it is reported in finally.
					windowsOpen = new ArrayList<String>();
					String windowValue = settingsData.get("NumWindows");
					int windowNum = 0;
					// set windowNum to become and int equal to windowValue
					if (windowValue != null) {
						// A non-numeric NumWindows throws and is caught, and the report then gets
						// the empty list.
						windowNum = Integer.parseInt(windowValue);
					}
					if (windowNum != 0) {
						// Calls to add a string key in the keyList to get the values for windows opened
						for (int onWindow = 0; onWindow < windowNum; onWindow++) {
							// For example, NumWindows 2 gives the keys Frame0LayoutID and
							// Frame1LayoutID.
							keyList.add("Frame" + onWindow + "LayoutID");
						} 
						// end for onWindow
	
						LogFile2.println("***aaaaaaaaaaaaaaaaaaaaaaaaaaaa userDomain=" + userDomain + ", settingsData=" + settingsData);
						// call to find windows open from the user
						windowsOpen = findWindowsOpen(keyList, properties);
						// Only users with a nonzero window count are counted here.
						windowCounter.incrementNumUsersWithWindows();
						
					} else {
						// if the windowNum is not !=0 Thats means there is only
						// the Home layout open
						windowsOpen.add("No Windows Open in Home Layout");

					}
				}
			}
		} catch (Exception e) {
			StringOut.printException(e);
		} finally {
			// Each user is counted and checkIfFinished is called even when processing fails.
			windowCounter.incrementTotalUsers();
			windowCounter.println(userDomain, windowsOpen);
			LogFile2.println("Processed theme settings for " + userDomain);
			LogFile2.println("windowsOpen=" + windowsOpen);
			windowCounter.decrementNumUser();
			windowCounter.checkIfFinished();
		}

	}


	// Find the windows opened and puts it in the window open array
	private ArrayList<String> findWindowsOpen(ArrayList<String> keyList, Properties properties) {
		ArrayList<String> windowsOpen = new ArrayList<String>();
		//get the properties of each window from the user then add it to windowsOpen
		for (int frame = 0; frame < keyList.size(); frame++) {
			// A missing frame key adds null to the list.
			String window = properties.getProperty(keyList.get(frame));
			windowsOpen.add(window);
		}
		return windowsOpen;
	}

}
