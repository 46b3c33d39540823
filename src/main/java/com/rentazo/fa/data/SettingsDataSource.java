package com.rentazo.fa.data;

import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.StatusComponent;

import java.util.List;

/**
 * Reads, saves and deletes a user's settings, and can switch to another user's settings and back.
 */
public interface SettingsDataSource
{

	void saveCurrentSettings();

	void saveCurrentSettings(boolean copyVersions);

	String getUserID();

	CryptStore getUserIDStore();

	long getUserIDLong();

	String getDomain();

	String getAuthServerName();

	String getSSServerName();

	int getSSPort();

	String getCurrentSettingsUserID();

	String getCurrentSettingsDomainID();

	/**
	 * this implementation is provided to act partially as a signal to this
	 * interface that the caller of this method is prepared to side effect this
	 * instance of this class, i.e. "moveSettingsAndRequestNew" as this user data
	 * object will be transmogrified and it should therefore NOT be used anymore
	 */
	void moveSettingsAndRequestNew(UserObject userObject);

	/**
	 * this implementation is provided to act partially as a signal to this
	 * interface that the restoration of original user's settings after a
	 * "view other users settings" has occurred with a "moveSettingsAndRequestNew"
	 * call, i.e. "no view sub portfolios of other users". This user data object
	 * should be functional thereafter but it may represent a different user than
	 * the original instance before "moveSettingsAndRequestNew" was called
	 */
	void restoreMySettings();
	
	SettingsCollection getSettingsCollection(int type);

	/**
	 * Each operation below has a plain form and a 2017 form with the same parameters.
	 */
	SettingsCollection getSettingsCollection2017(int type);

	SettingsCollection[] getSettingsCollectionArray(UserObject userObject);

	SettingsCollection[] getSettingsCollectionArray2017(UserObject userObject);

	void clearAllSettings();

	void clearAllSettings2017();

	void clearAllSettings(UserObject userObject);

	void clearAllSettings2017(UserObject userObject);

	String saveSetting(final SettingsData aSettingsData);

	String saveSetting2017(SettingsData setting);

	String deleteSetting(SettingsData setting);

	String deleteSetting2017(SettingsData setting);

	/**
	 * The batch forms name the target user and a status component explicitly. The single-setting
	 * forms take neither.
	 */
	List<String> batchSave(List<HasASettingsData> settings, UserObject userObject, boolean userInteraction, StatusComponent statusComponent);

	List<String> batchDelete(List<HasASettingsData> settings, UserObject userObject, boolean userInteraction, StatusComponent statusComponent);

	/**
	 * Per the notes above, can be true after moveSettingsAndRequestNew until restoreMySettings.
	 */
	boolean isOtherUsersSetting();

	List<LayoutSettingsData> getLayouts();

	List<TemplateLayout> getTemplates(TemplateType templateType);

	String getLastLoginInfo();

	void triggerByMessage(String messageType);

	boolean getUses2017Tables();

	/**
	 * Separate from getUses2017Tables; getTempView2017Tables reads this value back.
	 */
	void setTempView2017Tables(boolean tempView);

	boolean getTempView2017Tables();
}
