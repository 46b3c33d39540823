package com.rentazo.settingsdata.api;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.neovestworld.APISettingsData;
import com.rentazo.neovestworld.common.SettingsDataConstants;

import java.util.List;
import java.util.zip.DataFormatException;

/**
 * A user of the settings admin tool together with the user's settings as loaded: one array of the
 * settings server's collections and one of the auth server's 2017 tables, each indexed by
 * settings type.
 */
public class SettingsUserObject extends UserObject {

    private SettingsCollection[] settingsCollectionA;
    private SettingsCollection[] settingsCollectionA2017;

    public SettingsUserObject(String userObjectJson) {
        super(userObjectJson);
    }

    public SettingsUserObject(String name, long userId, String domain, String authServer, String settingsServer,
                              int settingsServerPort) {
        super(name, userId, domain, authServer, settingsServer, settingsServerPort);
    }

    /**
     * A collection per settings type, filled with the settings of the list; a setting whose data
     * cannot be read is logged and left out.
     */
    public static SettingsCollection[] createSettingsCollectionArray(List<APISettingsData> asdList, String domain, String user) {
        SettingsCollection[] retval = new SettingsCollection[SettingsDataConstants.SETTINGS_TYPE_COUNT];
        SettingsDataUtil.initializeSettingsCollectionArray(retval, domain, user);
        if (asdList != null) {
            for (APISettingsData asd : asdList) {
                try {
                    SettingsData sd = DataController.getSettingsDataFromAPISettingsData(asd);
                    int type = sd.getType();
                    if (type >= 0 && type < SettingsDataConstants.SETTINGS_TYPE_COUNT) {
                        retval[type].add(sd);
                    }
                } catch (RuntimeException e) {
                    LogFile2.printException(e);
                }
            }
        }
        return retval;
    }

    /**
     * The setting's data, unzipped when it came compressed; null when it does not unzip.
     */
    public static byte[] getUncompressedBytes(APISettingsData asd) {
        byte[] blob = asd.getBlob();
        if (blob == null || blob.length == 0 || !asd.isCompressed()) {
            return blob;
        }
        try {
            return SettingsData.getUnzippedData(asd.toKey(), blob);
        } catch (DataFormatException e) {
            LogFile2.printException(e);
            return null;
        }
    }

    public SettingsCollection[] getSettingsCollectionA() {
        return settingsCollectionA;
    }

    public SettingsCollection[] getSettingsCollectionA2017() {
        return settingsCollectionA2017;
    }

    /**
     * The loaded settings server collections of this user; null for another user, or before they
     * are loaded. A null user means this one.
     */
    public SettingsCollection[] getSettingsCollectionArray(UserObject userObj) {
        return isThisUser(userObj) ? settingsCollectionA : null;
    }

    /**
     * The loaded 2017 collections of this user; null for another user, or before they are loaded.
     */
    public SettingsCollection[] getSettingsCollectionArray2017(UserObject userObj) {
        return isThisUser(userObj) ? settingsCollectionA2017 : null;
    }

    public void setSettingsCollectionArray(SettingsCollection[] settingsCollectionA) {
        this.settingsCollectionA = settingsCollectionA;
    }

    public void setSettingsCollectionArray2017(SettingsCollection[] settingsCollectionA2017) {
        this.settingsCollectionA2017 = settingsCollectionA2017;
    }

    /** The loaded collection of the type, or null. */
    public SettingsCollection getSettingsCollection(int sType) {
        SettingsCollection[] collections = settingsCollectionA;
        return (collections == null || sType < 0 || sType >= collections.length) ? null : collections[sType];
    }

    /**
     * Removes the setting from the loaded collection of its type and from the settings server.
     */
    public void deleteSetting(SettingsData sd) {
        try {
            DataController.deleteRemoteSetting(getUser(), getDomain(), getSSServer(), getSSPort(), sd.getType(), sd.getSettingsName());
        } catch (java.io.IOException e) {
            LogFile2.printException(e);
            throw new java.io.UncheckedIOException(e);
        }
        SettingsCollection collection = getSettingsCollection(sd.getType());
        if (collection != null) {
            collection.remove(sd);
        }
    }

    /** Drops the loaded settings. */
    public void cleanup() {
        settingsCollectionA = null;
        settingsCollectionA2017 = null;
    }

    /** The servers the user's settings come from, as shown to people. */
    public String getDisplayServerName() {
        return getAuthServer() + " / " + getSSServer() + ":" + getSSPort();
    }

    private boolean isThisUser(UserObject userObj) {
        return userObj == null || userObj.matches(getUser(), getDomain());
    }
}
