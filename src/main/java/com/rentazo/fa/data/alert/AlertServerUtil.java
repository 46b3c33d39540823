/*
 * Reports whether the master user's stored settings still hold alert counts that need porting. Its
 * single method checks the BASIC_ALERT, CUSTOM_ALERT and ORDER_ALERT entries of settings
 * collection 0 in that order, then ORDER_ALERT in collection 28. It logs the first positive count
 * it finds and stops there.
 */
package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

public class AlertServerUtil {
	// looks for any of the old alert style settings in the master user
	// returns true if any were found
	public static boolean areThere63AlertsToBePortedToTheServer () {
		boolean existAlertsToBePorted = false;
		final DataSource dataSource = UserData.getMasterUser ();
		SettingsCollection setColl = dataSource.getSettingsCollection (0);
		SettingsData setDat = setColl.get ("BASIC_ALERT");
		int alertCount = 0;
		if (setDat != null) {
			// A missing count key reads as 0, so an absent entry and a zero count both move on to
			// the next check.
			alertCount = setDat.getInt ("BASIC_ALERTnum", 0);
			if (alertCount > 0) {
				StringOut.println ("Detected " + alertCount + " basic alerts for porting (LayoutID: GENERAL_PREF_TYPE)");
				existAlertsToBePorted = true;
			}
		}
		// Example: with BASIC_ALERTnum 0 and CUSTOM_ALERTnum 3, the custom count is logged, the
		// result becomes true, and no order entries are read.
		if (!existAlertsToBePorted) {
			setDat = setColl.get ("CUSTOM_ALERT");
			if (setDat != null) {
				alertCount = setDat.getInt ("CUSTOM_ALERTnum", 0);
				if (alertCount > 0) {
					StringOut.println ("Detected " + alertCount + " custom alerts for porting (LayoutID: GENERAL_PREF_TYPE)");
					existAlertsToBePorted = true;
				}
			}
			if (!existAlertsToBePorted) {
				setDat = setColl.get ("ORDER_ALERT");
				if (setDat != null) {
					alertCount = setDat.getInt ("ORDER_ALERTnum", 0);
					if (alertCount > 0) {
						StringOut.println ("Detected " + alertCount + " order alerts for porting (LayoutID: GENERAL_PREF_TYPE)");
						existAlertsToBePorted = true;
					}
				}
			}
		}
		if (!existAlertsToBePorted) {
			// Collection 28 is read only after all checks in collection 0 found nothing; its log
			// line names a different layout.
			setColl = dataSource.getSettingsCollection (28);
			setDat = setColl.get ("ORDER_ALERT");
			if (setDat != null) {
				alertCount = setDat.getInt ("ORDER_ALERTnum", 0);
				if (alertCount > 0) {
					StringOut.println ("Detected " + alertCount + " order alerts for porting (LayoutID: ALERTS_2_TYPE)");
					existAlertsToBePorted = true;
				}
			}
		}
		if (!existAlertsToBePorted) {
			StringOut.println ("Did not find any legacy alerts to be ported");
		}
		return existAlertsToBePorted;
	}
}
