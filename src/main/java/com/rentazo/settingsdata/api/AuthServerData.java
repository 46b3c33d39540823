package com.rentazo.settingsdata.api;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.microservice.db.UserObject;

import java.io.IOException;
import java.util.List;

/**
 * What the settings admin tool does with one user's settings where they are stored: the auth
 * server's tables (the 7.x tables and the 2017 tables) and the settings server, reached through
 * the settings server's REST interface. A SettingsDataContainer hands its saves, deletes, batch
 * copies and admin calls to it.
 */
public interface AuthServerData {

    String getAuthServerName();

    String getSSServerName();

    int getSSPort();

    long getUserIDLong();

    String getCurrentSettingsUserID();

    String getCurrentSettingsDomainID();

    boolean isOtherUsersSetting();

    boolean getUses2017Tables();

    /**
     * Whether the user's settings are kept on the settings server rather than in the auth
     * server's tables.
     */
    boolean usesSettingsServerData();

    String getLastLoginInfo();

    /**
     * The user's settings by type (the settings server's, or the 7.x tables'), kept until set
     * again.
     */
    SettingsCollection[] getSettingsCollectionArray(UserObject userObj) throws IOException;

    SettingsCollection[] getSettingsCollectionArray2017(UserObject userObj) throws IOException;

    void setSettingsCollectionArray(SettingsCollection[] scA);

    void setSettingsCollectionArray2017(SettingsCollection[] scA);

    /** Reads the settings of one type straight from the auth server's 7.x tables. */
    SettingsCollection getSettingsCollectionDirectDBCall(String authServer, String user, String domain, int sType) throws IOException;

    /** Reads the settings of one type straight from the auth server's 2017 tables. */
    SettingsCollection getSettingsCollection2017DirectDBCall(String authServer, String user, String domain, int sType) throws IOException;

    void clearAllSettings(UserObject userObj);

    void clearAllSettings2017(UserObject userObj);

    void moveSettingsAndRequestNew(UserObject userObj);

    String saveSetting(SettingsData settingsData);

    String saveSetting2017(SettingsData settingsData);

    String deleteSetting(SettingsData settingsData);

    String deleteSetting2017(SettingsData settingsData);

    /**
     * Saves the settings to the user; returns the error messages, empty on success.
     */
    List<String> batchSave(List<HasASettingsData> hsdList, UserObject userObj, boolean save2017Tables, StatusComponent sc);

    /**
     * Deletes the settings of the user, and from the user's loaded collections; returns the error
     * messages, empty on success.
     */
    List<String> batchDelete(List<HasASettingsData> hsdList, UserObject userObj, boolean use2017Tables, StatusComponent sc);

    /** Deletes all the user's settings on the settings server; null on success, else the error. */
    String deleteSettingsServerData(UserObject userObj);

    /** Deletes the user's settings in the 2017 tables; null on success, else the error. */
    String delete2017Tables();

    /**
     * Puts the reset tag among the user's settings on the settings server, so the client reloads
     * them all at its next start.
     */
    void insertResetDataTag(UserObject userObj) throws IOException;

    /** The user's features, each as "id - name". */
    List<String> getFeatureListOfUser();

    List<String> deleteFeaturesOfUser(List<Integer> idList);

    List<String> addFeaturesToUser(List<Integer> idList);

    /** The user's exchanges, each as "id - name". */
    List<String> getExchangeListOfUser();

    List<String> deleteExchangesOfUser(List<Integer> idList);

    List<String> addExchangesToUser(List<Integer> idList);
}
