/*
 * Repairs one template's column filter settings. When a "col.filter.value.25" entry reads
 * "Working" (ignoring case), it appends "Replace Rejected" and "Cancel Rejected" entries to the
 * DETAILS and SUMMARY filter lists that lack them, raises each list's count, and saves the
 * template unless LR_LayoutCorrector is read-only. In settingPopulated, findKeyToCorrect collects
 * the matching keys, doChange derives each list's prefix and count key from them, and
 * addFilterAndChangeNumSelected performs the check, append and save. Each callback writes at most
 * one report line and, in its finally block, lowers the corrector's pending-template count so
 * checkIfFinished can tell when every template is done.
 */
package com.rentazo.settingsdata.layoutreader;

import com.rentazo.fa.data.NSettingsPopulatedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class LR_TemplateSettingsListener implements NSettingsPopulatedListener {
	/**
	 * The user and domain this template belongs to, used for logging, the report line and as the
	 * user ID and domain on every save.
	 */
	private final LR_UserDomain userDomain;

	public LR_TemplateSettingsListener(LR_UserDomain userDomain) {
		super();
		this.userDomain = userDomain;
	}

	@Override
	public void settingPopulated(SettingsData settingsData) {
		try {
			LogFile2.println("Processing template " + settingsData.getName() + " for " + userDomain);

			ArrayList<String> keyList = new ArrayList<String>();
			Properties properties = settingsData.getProperties();
			String templateName = settingsData.getSettingsName();
			// keyList receives each filter-value key that reads "Working" and whose group has a
			// positive count; the result is true exactly when keyList is non-empty.
			boolean needsCorrecting = findKeyToCorrect(keyList, properties);

			boolean wasReplaceChanged = false;
			boolean wasCancelChanged = false;
			if (needsCorrecting == true) {
				// Call doChange
				wasReplaceChanged = doChange(keyList, settingsData, "Replace Rejected", properties);
				// Both labels are checked against the same key list, and each call reports whether
				// it added anything to either list.
				wasCancelChanged = doChange(keyList, settingsData, "Cancel Rejected", properties);
			}

			String user = userDomain.getUser();
			String domain = userDomain.getDomain();

			// Check the bools
			if (needsCorrecting == true && (wasReplaceChanged || wasCancelChanged)) {
				// Send them back up to the server
				if (!LR_LayoutCorrector.instance().isReadonly()) {
					// In read-only mode nothing is sent, and the report then says "Needs
					// Correcting" instead of "Changed".
					settingsData.setUserID(user);
					settingsData.setDomain(domain);
					UserData.getMasterUser().saveSetting(settingsData);
				}
				// Print report to file
				LR_LayoutCorrector.instance().println(user, domain, templateName, getChangedString(true));
			} else {
				// Reached both when no filter reads "Working" and when every target list already
				// held both labels.
				LR_LayoutCorrector.instance().println(user, domain, templateName, "Correction not needed");
			}

		} catch (Exception e) {
			// A key with fewer than seven dot-separated parts, or a non-numeric or missing count,
			// lands here; the report line is then skipped, but the finally block still runs.
			StringOut.printException(e);
		} finally {
			LogFile2.println("Processed template " + settingsData.getName() + " for " + userDomain);
			// Runs on success and on failure, so the corrector's pending count drops once per
			// callback and checkIfFinished is not left waiting.
			LR_LayoutCorrector.instance().decrementChangedTemplates();
			LR_LayoutCorrector.instance().checkIfFinished();
		}
	}

	private String getChangedString(boolean changed) {
		String returnString = "";
		if (changed) {
			if (LR_LayoutCorrector.instance().isReadonly()) {
				returnString = "Needs Correcting";
			} else {
				returnString = "Changed";
			}
		} else {
			returnString = "No Change Necessary";
		}
		return returnString;
	}

	/**
	 * Splits each key on dots to build the list prefix and count key. Example:
	 * "t.GRID_DETAILS.col.filter.value.25.3" has seven parts, and part 6 "3" is parsed. The count
	 * key becomes "t.GRID_DETAILS.col.filter.num.values.25" and the prefix becomes
	 * "t.GRID_DETAILS.col.filter.value.25.". When several keys fall in one group, the last one
	 * visited sets the prefix and count key. Returns true if either list got the label.
	 */
	private boolean doChange(ArrayList<String> keyList, SettingsData layoutsData, String oneToAdd,
			Properties properties) {
		boolean wasChanged = false;
		ArrayList<Integer> detailsList = new ArrayList<Integer>();
		ArrayList<Integer> summaryList = new ArrayList<Integer>();
		String detailsString = "";
		String summaryString = "";
		String numberOfFiltersKey = "";
		String detailsNumKey = "";
		String summaryNumKey = "";

		for (String key : keyList) {
			String keyArray[] = key.split(Pattern.quote("."));
			// Part 6 must parse as an int, or NumberFormatException ends the whole callback; the
			// number only marks that the group was seen.
			String stringNum = keyArray[6];
			int keyNumber = Integer.parseInt(stringNum);
			
			
			numberOfFiltersKey = keyArray[0] + "." + keyArray[1] + ".col.filter.num.values.25";
			// Keys whose second part contains neither DETAILS nor SUMMARY are ignored, and a part
			// containing both counts as DETAILS because that test comes first.
			if (keyArray[1].contains("DETAILS")) {
				detailsList.add(keyNumber);
				detailsNumKey = numberOfFiltersKey;
				detailsString = keyArray[0] + "." + keyArray[1] + "." + keyArray[2] + "." + keyArray[3] + "."
						+ keyArray[4] + "." + keyArray[5] + ".";

			} else if (keyArray[1].contains("SUMMARY")) {
				summaryList.add(keyNumber);
				summaryNumKey = numberOfFiltersKey;
				summaryString = keyArray[0] + "." + keyArray[1] + "." + keyArray[2] + "." + keyArray[3] + "."
						+ keyArray[4] + "." + keyArray[5] + ".";
			}
		}

		if (detailsList.size() != 0) {
			wasChanged = addFilterAndChangeNumSelected(properties, detailsNumKey, oneToAdd, detailsString,
					layoutsData);
		}

		if (summaryList.size() != 0) {
			// The |= keeps a true from the DETAILS list even when the SUMMARY list needed nothing.
			wasChanged |= addFilterAndChangeNumSelected(properties, summaryNumKey, oneToAdd, summaryString,
					layoutsData);
		}
		return wasChanged;

	} // end doChange

	private boolean findKeyToCorrect(ArrayList<String> keyList, Properties properties) {
		boolean needsCorrecting = false;
		Set<Object> keys = properties.keySet();

		for (Object keyObject : keys) {
			String key = (String) keyObject;
			// In this regex each dot matches any character, so the pattern accepts any key
			// containing col, filter, value and 25 separated by single characters.
			if ((key.matches("(.*)(col.filter.value.25)(.*)") && isWorkingInRange(properties, key))) {
				keyList.add(key);
			}
		}

		// A Loop to check if Working is within the keyList
		for (String key : keyList) {
			// Every key here already passed isWorkingInRange, which required "Working", so this
			// loop sets the flag whenever keyList is non-empty.
			if (properties.getProperty(key).equalsIgnoreCase("Working")) {
				needsCorrecting = true;
			}
		}
		return needsCorrecting;
	} // end findKeyToCorrect

	/**
	 * True only when the group's count key exists, parses to a number above zero, and the key's
	 * own value is "Working" ignoring case; a missing or non-numeric count gives false.
	 */
	private boolean isWorkingInRange(Properties properties, String key) {
		boolean inRange = false;
		String[] keyArray = key.split(Pattern.quote("."));
		String numberOfFiltersKey = keyArray[0] + "." + keyArray[1] + ".col.filter.num.values.25";
		String numberOfFiltersString = properties.getProperty(numberOfFiltersKey);
		int numberOfFilters;
		if (numberOfFiltersString != null) {
			try {
				numberOfFilters = Integer.parseInt(numberOfFiltersString);

				for (int i = 0; i < numberOfFilters; i++) {
					if (properties.getProperty(key).equalsIgnoreCase("Working")) {
						inRange = true;
					}
				}
			} catch (Exception e) {

			}
		}
		return inRange;
	}

	private int getFiltersChecked(Properties properties, String numSelectedKey) {
		String numSelected = properties.getProperty(numSelectedKey);
		// Integer.parseInt throws NumberFormatException when the count key is absent or
		// non-numeric, and that exception reaches settingPopulated's catch.
		return Integer.parseInt(numSelected);
	}

	// Add filters checks to see if they already exists and if not adds them
	// along with increasing the Number selected
	private boolean addFilterAndChangeNumSelected(Properties properties, String numSelectedKey, String oneToAdd,
			String filterString, SettingsData layoutsData) {
		boolean wasChanged = false;

		int filtersSelected = getFiltersChecked(properties, numSelectedKey);

		// The label goes at index filtersSelected, the first slot past the counted entries. With a
		// count of 2, entries 0 and 1 are compared, the label is written at index 2, and the count
		// becomes 3.
		if (entryExists(properties, filtersSelected, oneToAdd, filterString) == false) {
			wasChanged = true;
			addFilter(oneToAdd, filtersSelected, filterString, layoutsData);
			// In read-only mode the new entry is still put into layoutsData, but the count is not
			// raised and nothing is saved; wasChanged still reports true.
			if (!LR_LayoutCorrector.instance().isReadonly()) {
				changeSelectedKey(filtersSelected + 1, numSelectedKey, layoutsData);
			}
		}

		return wasChanged;
	}

	private void addFilter(String oneToAdd, int numSelectedToAdd, String filterString, SettingsData layoutsData) {
		layoutsData.put(filterString + numSelectedToAdd, oneToAdd);
	}

	private void changeSelectedKey(int filtersSelected, String numSelectedKey, SettingsData layoutsData) {
		String filtersSelectedString = Integer.toString(filtersSelected);
		layoutsData.put(numSelectedKey, filtersSelectedString);
		layoutsData.setUserID(userDomain.getUser());
		layoutsData.setDomain(userDomain.getDomain());
		// Saves the template immediately, and settingPopulated saves it once more after both
		// labels when not read-only.
		UserData.getMasterUser().saveSetting(layoutsData);
	}

	// Checks whether the given filter (one to add) already exists among the
	// selected filter entries
	private boolean entryExists(Properties properties, int filtersSelected, String oneToAdd, String filterString) {
		boolean exists = false;
		try {
			// Only indexes below the count are compared. A missing entry throws
			// NullPointerException, which ends the scan with exists still false, so the label is
			// then added.
			for (int i = 0; i < filtersSelected; i++) {
				String theEntry = properties.getProperty(filterString + i);
				if (theEntry.equals(oneToAdd)) {
					exists = true;
					break;
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return exists;
	}
}
