/*
 * Answers the settings admin tool's questions about the signed-in user's settings by routing each
 * call one of two ways: single saves, deletes, clears and the switch to another user go to the
 * user's DataSource; reads of the auth server's tables, the settings server's data, features,
 * exchanges and batch copies go to DataController and DataControllerAdminUtils. The user object
 * and the two settings arrays are created lazily and cached in fields guarded by the instance
 * lock. Batch saves and deletes first write to the chosen store, then mirror the items that were
 * stored into the target SettingsUserObject's loaded collections, reporting progress through an
 * optional StatusComponent. Most admin calls log an IOException and turn it into an error string,
 * -1 or an empty list instead of throwing.
 */
package com.rentazo.settingsdata.api;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.neovestworld.APISettingsData;
import com.rentazo.neovestworld.APIVerb;
import com.rentazo.neovestworld.api.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The auth server data of the signed-in user. Saves, deletes and the switch to another user's
 * settings go through the user's own data source; the admin calls (the tables of the auth server,
 * the settings server's data, features and exchanges, batch copies) go to the settings server's
 * REST interface through DataController and DataControllerAdminUtils.
 */
public class AuthServerDataImpl implements AuthServerData {

    /**
     * Batch loops post a progress line after every tenth item: 25 items give "count= 10 of 25" and
     * "count= 20 of 25", and the last 5 show nothing until the status is cleared at the end.
     */
    private static final int STATUS_EVERY = 10;

    /**
     * Source of the signed-in user's identity and of the single-setting saves, deletes and clears;
     * fixed at construction.
     */
    private final DataSource ds;
    /**
     * Built once by getUserObject and reused for every admin call about the signed-in user; the
     * batch and settings-array methods instead take the user object from the caller.
     */
    private UserObject userObj = null;
    /**
     * Cache for getSettingsCollectionArray, filled on its first call and replaced or reset only by
     * setSettingsCollectionArray; scA2017 does the same for the 2017 tables.
     */
    private SettingsCollection[] scA = null;
    private SettingsCollection[] scA2017 = null;

    public AuthServerDataImpl(DataSource ds) {
        this.ds = ds;
    }

    /** The signed-in user as the settings server knows it; the user id is fetched on first use. */
    private synchronized UserObject getUserObject() {
        // The lock keeps two first callers from building two user objects; the server names and
        // port are captured here at first use and not read again.
        if (userObj == null) {
            userObj = new SettingsUserObject(ds.getUserID(), -1L, ds.getDomain(), getAuthServerName(), getSSServerName(), getSSPort());
        }
        return userObj;
    }

    @Override
    public String getAuthServerName() {
        // The client's own source does not name its auth server: it is the one the market data
        // connection logged into.
        String retval = ds.getAuthServerName();
        return retval == null ? DataController.getMDServer() : retval;
    }

    @Override
    public String getSSServerName() {
        return SettingsDataVMOptions.getSettingsServerIP();
    }

    @Override
    public int getSSPort() {
        return SettingsDataVMOptions.getSettingsServerPort();
    }

    @Override
    public long getUserIDLong() {
        try {
            // A failed lookup is logged and gives -1 rather than an exception, so callers must
            // treat -1 as no id.
            return DataControllerAdminUtils.getUserId(getUserObject());
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            return -1L;
        }
    }

    @Override
    public String getCurrentSettingsUserID() {
        return ds.getCurrentSettingsUserID();
    }

    @Override
    public String getCurrentSettingsDomainID() {
        return ds.getCurrentSettingsDomainID();
    }

    @Override
    public boolean isOtherUsersSetting() {
        return ds.isOtherUsersSetting();
    }

    @Override
    public boolean getUses2017Tables() {
        return ds.getUses2017Tables();
    }

    @Override
    public boolean usesSettingsServerData() {
        return SettingsDataVMOptions.getUseSettingsServer();
    }

    /**
     * The LastLoginInfo value the client stores in its type 0 setting of that name at each login;
     * empty when there is none, or while its body is still being read (this is asked from the
     * screens, which must not wait for the server).
     */
    @Override
    public String getLastLoginInfo() {
        SettingsCollection sc = ds.getSettingsCollection(0);
        SettingsData sd = sc == null ? null : sc.get(SystemCheck.LAST_LOGIN_INFO_SNAME);
        String retval = sd == null ? null : sd.get(SystemCheck.LAST_LOGIN_INFO_SNAME, false);
        return retval == null ? "" : retval;
    }

    @Override
    public synchronized SettingsCollection[] getSettingsCollectionArray(UserObject userObj) throws IOException {
        // Once filled, the cached array is answered as is, whatever userObj is passed later;
        // setSettingsCollectionArray(null) makes the next call read again for a new user.
        if (scA == null) {
            String user = userObj.getUser();
            String domain = userObj.getDomain();
            // The VM option picks the store: the settings server's copy, or the auth server's
            // tables through getSettingsFromAuth with false, where the 2017 variant below passes
            // true.
            if (usesSettingsServerData()) {
                scA = DataController.getSettingsCollectionArray(user, domain, userObj.getSSServer(), userObj.getSSPort(), false);
            } else {
                scA = SettingsUserObject.createSettingsCollectionArray(DataControllerAdminUtils.getSettingsFromAuth(userObj, false), domain, user);
            }
        }
        return scA;
    }

    @Override
    public synchronized SettingsCollection[] getSettingsCollectionArray2017(UserObject userObj) throws IOException {
        if (scA2017 == null) {
            // Always read from the auth server's 2017 tables, whether or not the settings server
            // is in use.
            scA2017 = SettingsUserObject.createSettingsCollectionArray(DataControllerAdminUtils.getSettingsFromAuth(userObj, true),
                    userObj.getDomain(), userObj.getUser());
        }
        return scA2017;
    }

    @Override
    public synchronized void setSettingsCollectionArray(SettingsCollection[] scA) {
        this.scA = scA;
    }

    @Override
    public synchronized void setSettingsCollectionArray2017(SettingsCollection[] scA) {
        this.scA2017 = scA;
    }

    @Override
    public SettingsCollection getSettingsCollectionDirectDBCall(String authServer, String user, String domain, int sType) {
        return getSettingsCollectionFromAuth(authServer, user, domain, sType, false);
    }

    @Override
    public SettingsCollection getSettingsCollection2017DirectDBCall(String authServer, String user, String domain, int sType) {
        return getSettingsCollectionFromAuth(authServer, user, domain, sType, true);
    }

    /** A failed read gives an empty array from the admin utilities, and null here. */
    private SettingsCollection getSettingsCollectionFromAuth(String authServer, String user, String domain, int sType, boolean use2017) {
        SettingsCollection[] scArray = DataControllerAdminUtils.getSettingsFromAuth(getSSServerName(), getSSPort(), user, domain, authServer, sType, use2017);
        // The type is the array index: asking for type 5 when the read gave 3 collections, or for
        // a negative type, answers null instead of throwing.
        return (sType >= 0 && sType < scArray.length) ? scArray[sType] : null;
    }

    @Override
    public void clearAllSettings(UserObject userObj) {
        ds.clearAllSettings(userObj);
    }

    @Override
    public void clearAllSettings2017(UserObject userObj) {
        ds.clearAllSettings2017(userObj);
    }

    @Override
    public void moveSettingsAndRequestNew(UserObject userObj) {
        ds.moveSettingsAndRequestNew(userObj);
    }

    @Override
    public String saveSetting(SettingsData settingsData) {
        return ds.saveSetting(settingsData);
    }

    @Override
    public String saveSetting2017(SettingsData settingsData) {
        return ds.saveSetting2017(settingsData);
    }

    @Override
    public String deleteSetting(SettingsData settingsData) {
        return ds.deleteSetting(settingsData);
    }

    @Override
    public String deleteSetting2017(SettingsData settingsData) {
        return ds.deleteSetting2017(settingsData);
    }

    /**
     * To the 2017 tables, or the 7.x tables, one setting at a time; to the settings server in one
     * post. The saved settings are added to the user's loaded collections.
     */
    @Override
    public List<String> batchSave(List<HasASettingsData> hsdList, UserObject userObj, boolean save2017Tables, StatusComponent sc) {
        List<String> retval = new ArrayList<String>();
        List<HasASettingsData> saved = new ArrayList<HasASettingsData>();
        // The settings server path is taken only for the 7.x side: a 2017 save always goes to the
        // auth server's tables, even when the settings server is in use.
        if (!save2017Tables && usesSettingsServerData()) {
            setStatusLater(sc, "Saving " + hsdList.size() + " settings to " + userObj.getDisplayName());
            // One PUT for the whole list; any returned error marks the whole batch as failed, so
            // none of its items are mirrored into the loaded collections.
            retval.addAll(DataController.ssBatchAction(hsdList, userObj, APIVerb.PUT, userObj.getAuthServer()));
            if (retval.isEmpty()) {
                saved.addAll(hsdList);
            }
        } else {
            int count = 0;
            for (HasASettingsData hsd : hsdList) {
                SettingsData sd = hsd.getSettingsData();
                try {
                    // Each setting is stored on its own, so one failure is logged, recorded as
                    // "name: exception", and the loop goes on with the rest.
                    DataControllerAdminUtils.addSettingToAuth(userObj, sd, save2017Tables);
                    saved.add(hsd);
                } catch (IOException ex) {
                    LogFile2.printStackTrace(ex);
                    retval.add(sd.getSettingsName() + ": " + ex);
                }
                count++;
                if (count % STATUS_EVERY == 0) {
                    setStatusLater(sc, "Save count= " + count + " of " + hsdList.size());
                }
            }
        }
        // Only a SettingsUserObject carries loaded collections; for other user objects the store
        // is changed but nothing local is updated.
        if (userObj instanceof SettingsUserObject) {
            SettingsCollection[] userScA = getLoadedArray((SettingsUserObject) userObj, save2017Tables);
            for (HasASettingsData hsd : saved) {
                // Items are skipped when the array has not been loaded (null) or has no collection
                // at their type.
                SettingsCollection typeSc = getCollection(userScA, hsd.getSettingsData().getType());
                if (typeSc != null) {
                    typeSc.add(hsd.getSettingsData());
                }
            }
        }
        // A single space clears the status line once the batch is finished.
        setStatusLater(sc, " ");
        return retval;
    }

    /**
     * From the 2017 tables, or the 7.x tables, one setting at a time; from the settings server in
     * one post. The deleted settings leave the user's loaded collections.
     */
    @Override
    public List<String> batchDelete(List<HasASettingsData> hsdList, UserObject userObj, boolean use2017Tables, StatusComponent sc) {
        List<String> retval = new ArrayList<String>();
        List<HasASettingsData> deleted = new ArrayList<HasASettingsData>();
        // Same store choice as batchSave: only non-2017 deletes go to the settings server, as one
        // DELETE for the whole list, and any error keeps every item in the loaded collections.
        if (!use2017Tables && usesSettingsServerData()) {
            setStatusLater(sc, "Deleting " + hsdList.size() + " settings of " + userObj.getDisplayName());
            List<String> errList = DataController.ssBatchAction(hsdList, userObj, APIVerb.DELETE, userObj.getAuthServer());
            retval.addAll(errList);
            if (errList.isEmpty()) {
                deleted.addAll(hsdList);
            }
        } else {
            int count = 0;
            for (HasASettingsData hsd : hsdList) {
                SettingsData sd = hsd.getSettingsData();
                try {
                    // Deleted by name and type only, so the rest of the record's contents play no
                    // part in what is removed.
                    DataControllerAdminUtils.deleteSettingFromAuth(userObj, sd.getSettingsName(), sd.getType(), use2017Tables);
                    deleted.add(hsd);
                } catch (IOException ex) {
                    LogFile2.printStackTrace(ex);
                    retval.add(sd.getSettingsName() + ": " + ex);
                }
                count++;
                if (count % STATUS_EVERY == 0) {
                    setStatusLater(sc, "Delete count= " + count + " of " + hsdList.size());
                }
            }
        }
        if (userObj instanceof SettingsUserObject) {
            SettingsCollection[] userScA = getLoadedArray((SettingsUserObject) userObj, use2017Tables);
            for (HasASettingsData hsd : deleted) {
                SettingsCollection typeSc = getCollection(userScA, hsd.getSettingsData().getType());
                if (typeSc != null) {
                    typeSc.remove(hsd.getSettingsData());
                }
            }
        }
        setStatusLater(sc, " ");
        return retval;
    }

    private static SettingsCollection[] getLoadedArray(SettingsUserObject userObj, boolean use2017Tables) {
        // Picks the 7.x or 2017 collections loaded in the user object, matching the table set the
        // batch just wrote.
        return use2017Tables ? userObj.getSettingsCollectionA2017() : userObj.getSettingsCollectionA();
    }

    private static SettingsCollection getCollection(SettingsCollection[] scArray, int sType) {
        // Null for a missing array or a type outside it, so the batch loops need no bounds checks
        // of their own.
        return (scArray == null || sType < 0 || sType >= scArray.length) ? null : scArray[sType];
    }

    private static void setStatusLater(StatusComponent sc, String msg) {
        // The status component is optional; null means progress is not shown.
        if (sc != null) {
            sc.setStatusLater(msg);
        }
    }

    @Override
    public String deleteSettingsServerData(UserObject userObj) {
        try {
            // Uses the settings server and port held in the user object, not the ones read from
            // the VM options.
            DataController.deleteRemoteSettings(userObj.getUser(), userObj.getDomain(), userObj.getSSServer(), userObj.getSSPort());
            return null;
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            return ex.toString();
        }
    }

    @Override
    public String delete2017Tables() {
        // Acts on the signed-in user from getUserObject, not on a user passed in; a false answer
        // becomes a message naming that user.
        UserObject user = getUserObject();
        try {
            return DataControllerAdminUtils.deleteAuthSettings(user, true) ? null
                    : "The 2017 tables of " + user.getDisplayName() + " were not deleted.";
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            return ex.toString();
        }
    }

    @Override
    public void insertResetDataTag(UserObject userObj) throws IOException {
        // Unlike the other admin calls here, a failure to build or save the tag reaches the caller
        // as an IOException instead of being logged.
        SettingsData sd = SettingsDataUtil.getADMIN_TAG_SNAME(userObj.getUser(), userObj.getDomain());
        APISettingsData asd = DataController.getAPISettingsDataFromSettingsData(sd, userObj.getAuthServer());
        Header hdr = asd.getHeader();
        // The header is given the user object's settings server and port, which may differ from
        // the ones in the VM options.
        hdr.setSettingsServer(userObj.getSSServer());
        hdr.setSettingsServerPort(userObj.getSSPort());
        DataController.saveRemoteSettingsData(asd);
    }

    @Override
    public List<String> getFeatureListOfUser() {
        try {
            // Any read failure gives an empty list, which callers cannot tell apart from a user
            // with no features.
            return DataControllerAdminUtils.getStringListFromMap(DataControllerAdminUtils.getFeatureMapOfUser(getUserObject()));
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            return new ArrayList<String>();
        }
    }

    @Override
    public List<String> deleteFeaturesOfUser(List<Integer> idList) {
        List<String> retval = new ArrayList<String>();
        // An empty list deletes nothing; a null list deletes them all.
        if (idList != null && idList.isEmpty()) {
            return retval;
        }
        try {
            // A false answer is reported with the whole id list, since which ids failed is not
            // known here; a null list prints as "null".
            if (!DataControllerAdminUtils.deleteFeaturesOfUser(getUserObject(), idList)) {
                retval.add("Not all features were deleted: " + idList);
            }
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            retval.add(ex.toString());
        }
        return retval;
    }

    @Override
    public List<String> addFeaturesToUser(List<Integer> idList) {
        List<String> retval = new ArrayList<String>();
        // Unlike deleteFeaturesOfUser, a null list is treated as empty, so nothing is added and no
        // server call is made.
        if (idList == null || idList.isEmpty()) {
            return retval;
        }
        try {
            if (!DataControllerAdminUtils.addFeaturesToUser(getUserObject(), idList)) {
                retval.add("Not all features were added: " + idList);
            }
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            retval.add(ex.toString());
        }
        return retval;
    }

    @Override
    public List<String> getExchangeListOfUser() {
        try {
            // As with features, a read failure ends as an empty list.
            return DataControllerAdminUtils.getStringListFromMap(DataControllerAdminUtils.getExchangeMapOfUser(getUserObject()));
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            return new ArrayList<String>();
        }
    }

    @Override
    public List<String> deleteExchangesOfUser(List<Integer> idList) {
        List<String> retval = new ArrayList<String>();
        // An empty list deletes nothing; a null list deletes them all.
        if (idList != null && idList.isEmpty()) {
            return retval;
        }
        try {
            // A false answer reports the whole id list, as for features.
            if (!DataControllerAdminUtils.deleteExchangesOfUser(getUserObject(), idList)) {
                retval.add("Not all exchanges were deleted: " + idList);
            }
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            retval.add(ex.toString());
        }
        return retval;
    }

    @Override
    public List<String> addExchangesToUser(List<Integer> idList) {
        List<String> retval = new ArrayList<String>();
        // Null or empty adds nothing and makes no server call.
        if (idList == null || idList.isEmpty()) {
            return retval;
        }
        try {
            if (!DataControllerAdminUtils.addExchangesToUser(getUserObject(), idList)) {
                retval.add("Not all exchanges were added: " + idList);
            }
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            retval.add(ex.toString());
        }
        return retval;
    }

    @Override
    public String toString() {
        // Goes through getAuthServerName, so a source with no auth server name shows the market
        // data server here.
        return "authServer=" + getAuthServerName() + ", ssServer=" + getSSServerName() + ":" + getSSPort();
    }
}
