/*
 * Rebuilds alert schemes from the master user's settings collection 28, where each scheme is
 * stored under a numbered prefix such as "alertScheme.0". Each scheme is first given its level's
 * system defaults, and every key missing from the settings keeps that default. Older key names are
 * read whenever their newer replacements are absent. findSchemeFromName parses the stored schemes
 * and returns the first whose name matches. loadAlertSchemesFromLayout puts five built-in system
 * schemes ahead of the stored ones and sends the whole list through AlertServerMessageUtil. Both
 * methods also pass any stored default scheme name to the AlertSchemeCollection singleton.
 */
package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;

public class AlertSchemeUtil {
	// Constants
	public static final String MUST_ACKNOWLEDGE_OLD_LID = ".popup.mustAcknowledgeAlert";
	/**
	 * These suffixes are appended to a numbered prefix, so scheme 3's key is read from
	 * "alertScheme.3.general.key".
	 */
	public static final String ALERT_LEVEL_LID = ".general.alertLevel";	
	public static final String KEY_LID = ".general.key";
	public static final String NAME_LID = ".general.name";
	public static final String IS_SYSTEM_LID = ".general.isSystem";
	public static final String TIMESTAMP_LID = ".general.timestamp";
	public static final String MUST_ACKNOWLEDGE_LID = ".general.mustAcknowledgeAlert";
	public static final String IS_EDITABLE = ".general.isEditable";
	public static final String FLASH_LOG_ROW_LID = ".log.flashLogRow";
	public static final String FLASH_LOG_ROW_UNTIL_LID = ".log.flashLogRowUntil";
	public static final String FLASH_LOG_ROW_SECONDS_LID = ".log.flashLogRowUntilSeconds";
	public static final String FLASH_LOG_WINDOW_LID = ".log.flashLogWindow";
	public static final String FLASH_LOG_WINDOW_UNTIL_LID = ".log.flashLogWindowUntil";
	public static final String FLASH_LOG_WINDOW_SECONDS_LID = ".log.flashLogWindowUntilSeconds";
	public static final String SHOW_SUMMARY_POPUP_LID = ".popup.showSummaryPopup";
	public static final String SHOW_CONFIRMATION_POPUP_LID = ".popup.showConfirmationPopup";
	public static final String SUMMARY_POPUP_SECONDS_LID = ".popup.summaryPopupSeconds";
	public static final String SUMMARY_POPUP_MSECS_LID = ".popup.summaryPopupMilliSeconds";
	public static final String FLASH_POPUP_WINDOW_LID = ".popup.flashPopupWindow";
	public static final String FLASH_POPUP_UNTIL_LID = ".popup.flashPopupUntil";
	public static final String FLASH_POPUP_SECONDS_LID = ".popup.flashPopupUntilSeconds";
	public static final String DO_EMAIL_ALWAYS_ADDRESSES = ".email.doAlwaysEmail";
	public static final String DO_EMAIL_AWAY_ADDRESSES = ".email.doAwayEmail";
	public static final String EMAIL_ALWAYS_ADDRESS_N = ".email.alwaysEmailAddress.";
	public static final String EMAIL_AWAY_ADDRESS_N = ".email.awayEmailAddress.";
	public static final String POPUP_MSG_FONT_LID = ".popup.popupMsgFont";
	public static final String POPUP_MSG_FG_COLOR_LID = ".popup.popupMsgFgColor";
	public static final String POPUP_MSG_BG_COLOR_LID = ".popup.popupMsgBgColor";
	public static final String PLAY_ALERT_SOUND_LID = ".sound.play";
	public static final String REPEAT_ALERT_SOUND_LID = ".sound.repeat";

	/**
	 * Settings name tried only when the collection holds no entry named ALERT_SCHEME_PREF_NAME.
	 */
	private static final String ALERT_SCHEME_STR = "AlertScheme";

	public static final String ALERT_SCHEME_PREF_NAME = "AlertSchemes";
	public static final String ALERT_SCHEME_PREFIX_LID = "alertScheme.";
	/**
	 * Joined with the prefix this gives "alertScheme.default", which holds the default scheme's
	 * name rather than a numbered scheme.
	 */
	public static final String ALERT_SCHEME_DEFAULT = "default";
		
	/**
	 * Parses every stored scheme on each call and keeps no cache. It returns the first scheme
	 * whose name matches, ignoring case, or null when there is no master user, no settings entry
	 * or no match. As a side effect it also updates the collection's default scheme.
	 */
	public static AlertScheme findSchemeFromName(String nameToSearchFor) {
		String settingsString;
		ArrayList<AlertScheme> alertSchemes;

		alertSchemes = new ArrayList<AlertScheme>();

		DataSource masterUser = UserData.getMasterUser();
		if (masterUser != null) {
			SettingsCollection settingsCollection = masterUser.getSettingsCollection(28);
			SettingsData settings = null;
			// The newer settings name wins when both are present.
			if (settingsCollection.contains(ALERT_SCHEME_PREF_NAME)) {
				settings = settingsCollection.get(ALERT_SCHEME_PREF_NAME);
			} else {
				settings = settingsCollection.get(ALERT_SCHEME_STR);
			}

			// With neither settings entry the list stays empty, so the method ends up returning
			// null.
			if (settings != null) {
				int x = 0;
				int notFoundCount = 0;
				String defaultScheme = settings.get(ALERT_SCHEME_PREFIX_LID + ALERT_SCHEME_DEFAULT);

				if (defaultScheme != null) {
					AlertSchemeCollection.instance().setDefaultAlertScheme(defaultScheme);
				}

				// notFoundCount is never reset, so the scan stops after five missing indices in
				// total, not five in a row. With schemes at 0, 1, 3 and 7, the gaps 2, 4, 5, 6 and
				// 8 end the loop after index 8, and a scheme at 9 is never read.
				while (notFoundCount < 5) {
					String layoutName = ALERT_SCHEME_PREFIX_LID + x;
					// Only the presence of the key decides whether this index holds a scheme; the
					// other fields are optional.
					settingsString = settings.get(layoutName + KEY_LID, null);
					if (settingsString == null) {
						notFoundCount++;
					} else {
						AlertScheme scheme = new AlertScheme();

						// The level key is set before resetSystemDefaults, so the getters used as
						// fallbacks below return the defaults that reset produced.
						scheme.setAlertLevelKey(settings.get(layoutName + ALERT_LEVEL_LID, null));						
						scheme.resetSystemDefaults();

						scheme.setKey(settings.get(layoutName + KEY_LID, null));
						scheme.setName(settings.get(layoutName + NAME_LID, null));
						// Stored schemes count as non-system and get a timestamp of 0 unless their
						// keys say otherwise.
						scheme.setSystem(settings.getBoolean(layoutName + IS_SYSTEM_LID, false));
						scheme.setTimestamp(settings.getLong(layoutName + TIMESTAMP_LID, 0L));
						// Testing get without a default only checks whether the newer key exists;
						// if it doesn't, the old ".popup" key is read instead.
						if (settings.get(layoutName + MUST_ACKNOWLEDGE_LID) != null) {
							scheme.setMustAcknowledegAlert(settings.getBoolean(layoutName + MUST_ACKNOWLEDGE_LID, scheme.isMustAcknowledegAlert()));
						} else {
							scheme.setMustAcknowledegAlert(settings.getBoolean(layoutName + MUST_ACKNOWLEDGE_OLD_LID, scheme.isMustAcknowledegAlert()));
						}
						scheme.setFlashLogRow(settings.getBoolean(layoutName + FLASH_LOG_ROW_LID, scheme.isFlashLogRow()));
						// "Until" settings are stored as key strings, so the current value's
						// getKey() serves as the default.
						scheme.setFlashLogRowUntil(settings.get(layoutName + FLASH_LOG_ROW_UNTIL_LID, scheme.getFlashLogRowUntil().getKey()));
						scheme.setFlashLogRowSeconds(settings.getInt(layoutName + FLASH_LOG_ROW_SECONDS_LID, scheme.getFlashLogRowSeconds()));
						scheme.setFlashLogWindow(settings.getBoolean(layoutName + FLASH_LOG_WINDOW_LID, scheme.isFlashLogWindow()));
						scheme.setFlashLogWindowUntil(settings.get(layoutName + FLASH_LOG_WINDOW_UNTIL_LID, scheme.getFlashLogWindowUntil().getKey()));
						scheme.setFlashLogWindowSeconds(settings.getInt(layoutName + FLASH_LOG_WINDOW_SECONDS_LID, scheme.getFlashLogWindowSeconds()));
						scheme.setShowSummaryPopup(settings.getBoolean(layoutName + SHOW_SUMMARY_POPUP_LID, scheme.isShowSummaryPopup()));
						// When the newer key is absent this reads the same old key as the
						// must-acknowledge flag above, so one stored value sets both flags.
						if (settings.get(layoutName + SHOW_CONFIRMATION_POPUP_LID) != null) {
							scheme.setShowConfirmationPopup(settings.getBoolean(layoutName + SHOW_CONFIRMATION_POPUP_LID, scheme.isShowConfirmationPopup()));
						} else {
							scheme.setShowConfirmationPopup(settings.getBoolean(layoutName + MUST_ACKNOWLEDGE_OLD_LID, scheme.isShowConfirmationPopup()));
						}
						// -1 marks a missing value. Milliseconds are tried first, then seconds are
						// scaled by 1000, then the default is kept. For example, a stored 5
						// seconds with no milliseconds key gives 5000. A stored millisecond value
						// of -1 is treated as missing.
						int mSecs = settings.getInt(layoutName + SUMMARY_POPUP_MSECS_LID, -1);
						if (mSecs == -1) {
							int secs = settings.getInt(layoutName + SUMMARY_POPUP_SECONDS_LID, -1);
							if (secs == -1) {
								mSecs = scheme.getSummaryPopupMsecs();
							} else {
								mSecs = secs * 1000;
							}
						}
						scheme.setSummaryPopupMsecs(mSecs);
						scheme.setFlashPopup(settings.getBoolean(layoutName + FLASH_POPUP_WINDOW_LID, scheme.isFlashPopup()));
						scheme.setFlashPopupUntil(settings.get(layoutName + FLASH_POPUP_UNTIL_LID, scheme.getFlashPopupUntil().getKey()));
						scheme.setFlashPopupSeconds(settings.getInt(layoutName + FLASH_POPUP_SECONDS_LID, scheme.getFlashPopupSeconds()));
						scheme.setPopupMsgFont(settings.getFont(layoutName + POPUP_MSG_FONT_LID, scheme.getPopupMsgFont(), false));
						scheme.setPopupMsgFgColor(settings.getColor(layoutName + POPUP_MSG_FG_COLOR_LID, scheme.getPopupMsgFgColor()));
						scheme.setPopupMsgBgColor(settings.getColor(layoutName + POPUP_MSG_BG_COLOR_LID, scheme.getPopupMsgBgColor()));
						alertSchemes.add(scheme);
					}
					x++;
				}
			}
		}

		// Schemes are checked in index order, so when names repeat, the lowest index wins.
		for (AlertScheme alertScheme : alertSchemes) {
			if (alertScheme.getName().equalsIgnoreCase(nameToSearchFor)) {
				return alertScheme;
			}
		}

		return null;
	}
	
	/**
	 * Builds the full scheme list, the five system schemes followed by every stored scheme, and
	 * hands it to AlertServerMessageUtil.sendModifyUserSettings. Unlike findSchemeFromName it
	 * returns nothing to the caller.
	 */
	public static void loadAlertSchemesFromLayout() {
		String settingsString;
		ArrayList<AlertScheme> alertSchemes;
		
		alertSchemes = new ArrayList<AlertScheme>();
		
		// The second argument only numbers the name and key, so these five get the keys "System-0"
		// to "System-4" in level order.
		alertSchemes.add(createSystemAlertScheme(AlertScheme.AlertLevel.NONE, 0));
		alertSchemes.add(createSystemAlertScheme(AlertScheme.AlertLevel.LOW, 1));
		alertSchemes.add(createSystemAlertScheme(AlertScheme.AlertLevel.MEDIUM, 2));
		alertSchemes.add(createSystemAlertScheme(AlertScheme.AlertLevel.HIGH, 3));
		alertSchemes.add(createSystemAlertScheme(AlertScheme.AlertLevel.CRITICAL, 4));
		
		DataSource masterUser = UserData.getMasterUser();
		if (masterUser != null) {
			SettingsCollection settingsCollection = masterUser.getSettingsCollection(28);
			SettingsData settings = null;
			if (settingsCollection.contains(ALERT_SCHEME_PREF_NAME)) {
				settings = settingsCollection.get(ALERT_SCHEME_PREF_NAME);
			} else {
				settings = settingsCollection.get(ALERT_SCHEME_STR);
			}
		  	
			if (settings != null) {
				int x = 0;
				int notFoundCount = 0;
				String defaultScheme = settings.get(ALERT_SCHEME_PREFIX_LID + ALERT_SCHEME_DEFAULT);

				if (defaultScheme != null) {
					AlertSchemeCollection.instance().setDefaultAlertScheme(defaultScheme);
				}
								
				// Same parsing and stopping rule as in findSchemeFromName; a change to any key
				// name or fallback has to be made in both loops.
				while (notFoundCount < 5) {
					String layoutName = ALERT_SCHEME_PREFIX_LID + x;
					settingsString = settings.get(layoutName + KEY_LID, null);
					if (settingsString == null) {
						notFoundCount++;
					} else {
						AlertScheme scheme = new AlertScheme();

						scheme.setAlertLevelKey(settings.get(layoutName + ALERT_LEVEL_LID, null));						
						scheme.resetSystemDefaults();

						scheme.setKey(settings.get(layoutName + KEY_LID, null));
						scheme.setName(settings.get(layoutName + NAME_LID, null));
						scheme.setSystem(settings.getBoolean(layoutName + IS_SYSTEM_LID, false));
						scheme.setTimestamp(settings.getLong(layoutName + TIMESTAMP_LID, 0L));
						if (settings.get(layoutName + MUST_ACKNOWLEDGE_LID) != null) {
							scheme.setMustAcknowledegAlert(settings.getBoolean(layoutName + MUST_ACKNOWLEDGE_LID, scheme.isMustAcknowledegAlert()));
						} else {
							scheme.setMustAcknowledegAlert(settings.getBoolean(layoutName + MUST_ACKNOWLEDGE_OLD_LID, scheme.isMustAcknowledegAlert()));
						}
						scheme.setFlashLogRow(settings.getBoolean(layoutName + FLASH_LOG_ROW_LID, scheme.isFlashLogRow()));
						scheme.setFlashLogRowUntil(settings.get(layoutName + FLASH_LOG_ROW_UNTIL_LID, scheme.getFlashLogRowUntil().getKey()));
						scheme.setFlashLogRowSeconds(settings.getInt(layoutName + FLASH_LOG_ROW_SECONDS_LID, scheme.getFlashLogRowSeconds()));
						scheme.setFlashLogWindow(settings.getBoolean(layoutName + FLASH_LOG_WINDOW_LID, scheme.isFlashLogWindow()));
						scheme.setFlashLogWindowUntil(settings.get(layoutName + FLASH_LOG_WINDOW_UNTIL_LID, scheme.getFlashLogWindowUntil().getKey()));
						scheme.setFlashLogWindowSeconds(settings.getInt(layoutName + FLASH_LOG_WINDOW_SECONDS_LID, scheme.getFlashLogWindowSeconds()));
						scheme.setShowSummaryPopup(settings.getBoolean(layoutName + SHOW_SUMMARY_POPUP_LID, scheme.isShowSummaryPopup()));
						if (settings.get(layoutName + SHOW_CONFIRMATION_POPUP_LID) != null) {
							scheme.setShowConfirmationPopup(settings.getBoolean(layoutName + SHOW_CONFIRMATION_POPUP_LID, scheme.isShowConfirmationPopup()));
						} else {
							scheme.setShowConfirmationPopup(settings.getBoolean(layoutName + MUST_ACKNOWLEDGE_OLD_LID, scheme.isShowConfirmationPopup()));
						}
						int mSecs = settings.getInt(layoutName + SUMMARY_POPUP_MSECS_LID, -1);
						if (mSecs == -1) {
							int secs = settings.getInt(layoutName + SUMMARY_POPUP_SECONDS_LID, -1);
							if (secs == -1) {
								mSecs = scheme.getSummaryPopupMsecs();
							} else {
								mSecs = secs * 1000;
							}
						}
						scheme.setSummaryPopupMsecs(mSecs);
						scheme.setFlashPopup(settings.getBoolean(layoutName + FLASH_POPUP_WINDOW_LID, scheme.isFlashPopup()));
						scheme.setFlashPopupUntil(settings.get(layoutName + FLASH_POPUP_UNTIL_LID, scheme.getFlashPopupUntil().getKey()));
						scheme.setFlashPopupSeconds(settings.getInt(layoutName + FLASH_POPUP_SECONDS_LID, scheme.getFlashPopupSeconds()));
						scheme.setPopupMsgFont(settings.getFont(layoutName + POPUP_MSG_FONT_LID, scheme.getPopupMsgFont(), false));
						scheme.setPopupMsgFgColor(settings.getColor(layoutName + POPUP_MSG_FG_COLOR_LID, scheme.getPopupMsgFgColor()));
						scheme.setPopupMsgBgColor(settings.getColor(layoutName + POPUP_MSG_BG_COLOR_LID, scheme.getPopupMsgBgColor()));
						alertSchemes.add(scheme);
					}
					x++;
				}
			}
		}

		// Runs even when there is no master user or no settings entry, in which case only the five
		// system schemes are sent.
		AlertServerMessageUtil.sendModifyUserSettings(null, alertSchemes);
	}
	
	/**
	 * Makes one built-in scheme with its level's defaults. For example, LOW with 1 gives the name
	 * "1-" plus LOW's display string and the key "System-1". The level is set before
	 * resetSystemDefaults, and the system flag, name and key are set after it.
	 */
	private static AlertScheme createSystemAlertScheme(AlertScheme.AlertLevel alertLevel, int x) {
		AlertScheme scheme;
		scheme = new AlertScheme();
		scheme.setAlertLevel(alertLevel);
		scheme.resetSystemDefaults();
		scheme.setSystem(true);
		scheme.setName("" + x + "-"  + alertLevel.getDisplayString());
		scheme.setKey("System-" + x);
		return scheme;
	}
}
