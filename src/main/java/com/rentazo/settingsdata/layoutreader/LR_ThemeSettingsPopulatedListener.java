/*
 * Checks a user's theme settings for the two order status labels, "Replace Rejected" and "Cancel
 * Rejected". Any label set to "Working" (ignoring case) is restored to its own name, and the
 * settings are saved unless LR_LayoutCorrector is read-only. For settings with error code zero, it
 * then registers one more changed user and requests the user's settings list, handing the reply to
 * an LR_SettingsNamesListener. In its finally block it writes one report line with an empty
 * template name, lowers the corrector's user count and asks whether all work is done.
 */
package com.rentazo.settingsdata.layoutreader;

import com.rentazo.fa.data.NSettingsPopulatedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.StringOut;

public class LR_ThemeSettingsPopulatedListener implements NSettingsPopulatedListener {
	private LR_UserDomain userDomain;

	public LR_ThemeSettingsPopulatedListener(LR_UserDomain userDomain) {
		super();
		this.userDomain = userDomain;
	}

	@Override
	public void settingPopulated(SettingsData settingsData) {
		LogFile2.println("********************************** userDomain=" + userDomain + ", settingsData=" + settingsData);
		boolean replaceRejectedChanged = false;
		boolean cancelRejectedChanged = false;
		try {
			if(settingsData != null && settingsData.getErrorCode() == 0){
				// A label key that is absent returns null and is left untouched.
				String replaceValue = settingsData.get("order.status.custom.label.Replace Rejected");
				String cancelValue = settingsData.get("order.status.custom.label.Cancel Rejected");

				if (replaceValue != null && replaceValue.equalsIgnoreCase("Working")) {
					settingsData.put("order.status.custom.label.Replace Rejected", "Replace Rejected");
					replaceRejectedChanged = true;
				}
				if (cancelValue != null && cancelValue.equalsIgnoreCase("Working")) {
					settingsData.put("order.status.custom.label.Cancel Rejected", "Cancel Rejected");
					cancelRejectedChanged = true;
				}
				// A single save after both checks covers one or both changes.
				if ((replaceRejectedChanged || cancelRejectedChanged) && !LR_LayoutCorrector.instance().isReadonly()) {
					settingsData.setUserID(userDomain.getUser());
					settingsData.setDomain(userDomain.getDomain());
					UserData.getMasterUser().saveSetting(settingsData);
				}
				// Runs even when no label changed, so template processing starts for every user
				// whose settings loaded with error code zero.
				orderStatusTemplate(userDomain);
			}
		} catch (Exception e) {
			StringOut.printException(e);
		} finally {
			// Both flags stay false if an exception struck before they were set, giving "No Change
			// Necessary".
			boolean changed = replaceRejectedChanged|cancelRejectedChanged;
			LR_LayoutCorrector.instance().println(userDomain.getUser(), userDomain.getDomain(), "", getChangedString(changed));
			LogFile2.println("Processed theme settings for " + userDomain);
			// Inside finally, so each callback lowers the count once, including for a null
			// settings object or a non-zero error code.
			LR_LayoutCorrector.instance().decrementNumUser();
			LR_LayoutCorrector.instance().checkIfFinished();
		}
	}

	private String getChangedString(boolean changed) {
		String returnString = "";
		if (changed) {
			if(LR_LayoutCorrector.instance().isReadonly()){
				returnString = "Needs Correcting";
			} else {
				returnString = "Changed";
			}
		} else {
			returnString = "No Change Necessary";
		}
		return returnString;
	}

	protected void orderStatusTemplate(LR_UserDomain userDomain) {
		// Counted before the request is sent, so the corrector knows of the pending user before
		// any reply can arrive.
		LR_LayoutCorrector.instance().incrementChangedUsers();
		UserData.getMasterUser().getCurrentServerConnection().sendSettingsListRequest(userDomain.getDomain(), userDomain.getUser(), 0, new LR_SettingsNamesListener(userDomain));
	}
}
