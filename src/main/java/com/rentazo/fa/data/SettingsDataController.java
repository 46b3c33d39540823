package com.rentazo.fa.data;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.chart.TrendLineCollection;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.oe.OEDescriptionStrData;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.properties.ActionSettingsData;
import com.rentazo.fa.data.properties.AlertSettingsData;
import com.rentazo.fa.data.properties.ClickTradingSettingsData;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.properties.NavSettingsData;
import com.rentazo.fa.data.properties.OrderManagementSettingData;
import com.rentazo.fa.data.properties.TargetSettingsData;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.neovestworld.common.SettingsDataConstants;
import com.rentazo.settingsdata.api.DataController;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataUser;
import com.rentazo.settingsdata.api.StatusComponent;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

/**
 * Handles save, delete and load requests for settings. Depending on server settings, this class delegates to
 * DataController or NServerConnection.
 */
public class SettingsDataController
        implements com.rentazo.fa.data.SettingsDataSource {

    /**
     * Indexed by settings type, from 0 to SETTINGS_TYPE_COUNT - 1. Slots are null after
     * clearAllSettings empties them until initializeSettingsLists refills them, and most readers
     * dereference a slot without checking.
     */
    private final SettingsCollection[] scA = new SettingsCollection[SettingsDataConstants.SETTINGS_TYPE_COUNT];
    /**
     * Holds the logged-in user's own collections while another account's settings occupy scA. It
     * is filled only when switching away from the user's own account and is emptied again by
     * restoreMySettings.
     */
    private final SettingsCollection[] scACopy = new SettingsCollection[SettingsDataConstants.SETTINGS_TYPE_COUNT];
    /**
     * Supplies the server connection, the first-time-load flag, the user ID store and the domain
     * used throughout this class.
     */
    private final DataSource userData;
    private final CryptStore user;
    /**
     * Read once in the constructor, so it always names the logged-in user's domain and never the
     * currently viewed account's.
     */
    private final String domain;
    // Currently selected domain and user for settings. Unless we're using another user's account
    // (power users) these will be null.
    private String currentSettingsDomain;
    /**
     * When null, getCurrentSettingsUserID falls back to the logged-in user, which is how
     * isOtherUsersSetting decides that no other account is being viewed.
     */
    private String currentSettingsUser;
    // used for the new 2017 server settings
    private boolean uses2017Tables = false;
    /**
     * getLastLoginInfo returns this value unchanged, and nothing in this class assigns it after
     * initialisation.
     */
    private String lastLoginStr = "";
    /**
     * Incremented by each list listener by the number of names it received, and handed to the
     * master user at the end of validateSettingsData.
     */
    private int settingCount = 0;
    // Saves and deletes held back while the first 2017 load is in progress.
    private static LinkedList<SaveQueue> saveSettingsList2017 = new LinkedList<>();
    /**
     * Set to true by the type 0 listener when a first 2017 load begins, and set to false in
     * validateSettingsData. While it is true, saveSetting and deleteSetting append to
     * saveSettingsList2017 on the non-settings-server path instead of sending.
     */
    private static AtomicBoolean queueUp2017Settings = new AtomicBoolean(false);


    /**
     * Creates new SettingsDataController.
     */

    public SettingsDataController(UserData inUserData) {
        // The user ID store and domain are captured here once, so later changes made through
        // inUserData are not seen by this controller.
        userData = inUserData;
        user = userData.getUserIDStore();
        domain = userData.getDomain();

        LogFile2.status();
        LogFile2.println("SettingsDataController created with user = " + user + ", domain = " + domain);
    }

    /**
     * Initializes lists of settings.
     */

    public void initializeSettingsLists() {
        // Must run before any list listener fires, because the listeners call methods on
        // getSettingsCollection(type) without a null check.
        SettingsDataUtil.initializeSettingsCollectionArray(scA, domain, user.getString());
    }

    /**
     * Returns the current userID as it is held in the user ID store.
     *
     * @return the userID
     */

    @Override
    @Deprecated //use the getUserIDStore method
    public String getUserID() {
        // Reads the plain user ID out of the crypt store each time it is called, rather than
        // caching it.
        return user.getString();
    }

    @Override
    public CryptStore getUserIDStore() {
        return user;
    }

    /**
     * Returns the current domain.
     *
     * @return the domain
     */

    @Override
    public String getDomain() {
        return domain;
    }

    /**
     * Destroys the stored user ID.
     */
    public void destroy() {
        // Guards against a null store here only; the other methods of this class call
        // user.getString() directly.
        if (user != null) {
            user.destroy();
        }
    }

    /**
     * Return all settings of a given type.
     */
    @Override
    public SettingsCollection getSettingsCollection(int settingsType) {
        // No range check is made, so a type outside the array throws
        // ArrayIndexOutOfBoundsException. The result can be null when the slot has been emptied.
        return scA[settingsType];
    }

    /**
     * Same as getSettingsCollection.
     */
    @Override
    public SettingsCollection getSettingsCollection2017(int settingsType) {
        // The 2017 and non-2017 variants share the single scA array.
        return getSettingsCollection(settingsType);
    }

    /**
     * Waits until all settings lists have been filled from the server, then validates them.
     */

    public void waitForSettingsLists()
            throws IOException {
        getSettingsDataTheOldWay();
    }

    /**
     * Logs an interruption and returns early, so a polling caller simply carries on with its loop.
     */
    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            LogFile2.printStackTrace(ex);
        }
    }

    private void getSettingsDataTheOldWay() {
        // Polls with no timeout and returns only once every non-null collection other than type 46
        // reports its list bodies completed.
        boolean done = true;
        do {
            done = true;

            // The loop condition "&& done" stops a pass at the first incomplete type. After a
            // one-second sleep, the next pass starts again from type 0. For example, if types 0 to
            // 9 are complete and type 10 is not, each pass rechecks types 0 to 10 before sleeping
            // again.
            for (int i = 0; i < SettingsDataConstants.SETTINGS_TYPE_COUNT && done; i++) {
                if (i != 46) { // type 46 is not waited for
                    SettingsCollection sc = getSettingsCollection(i);
                    // Empty slots are treated as complete, so a type that was never initialised
                    // cannot stall the wait.
                    if (sc != null) {
                        if (!sc.isListBodiesCompleted()) {
                            done = false;
                            sleep(1000);  // for 1 second intervals
                        }
                    }
                }
            }
        } while (!done);

        // Runs only after every awaited list has completed, so the layout clean-up sees the fully
        // loaded type 1 collection.
        validateSettingsData();

    }

    private void validateSettingsData() {
        // The clean-up and the queue release happen only on a first 2017 load; otherwise only the
        // setting count is published.
        if (userData.getIs2017LoadFirstTime()) {
            // Remove any blanks on layouts
            SettingsCollection sc = getSettingsCollection(1);
            if (sc != null) {
                // Iterates over the names so that entries can be removed from sc inside the loop.
                List<String> nameList = sc.getSettingNamesNoSort();
                if (nameList != null) {
                    for (String name : nameList) {
                        try {
                            SettingsData sd = sc.get(name);
                            // Drops a layout when its name is blank or when the stored object is
                            // not a LayoutSettingsData.
                            if (name.trim().isEmpty() || !(sd instanceof LayoutSettingsData)) {
                                LogFile2.println("Removing bad settingsdata: has a blank name.");
                                sc.remove(sd);
                            }
                            // An entry that is still present but has no properties is also
                            // removed. Each entry is inside its own try, so one failure is logged
                            // and the loop moves on to the next name.
                            Properties props = sd.getProperties(true);
                            if (props == null) {
                                LogFile2.println("Removing bad settingsdata: has no data.");
                                sc.remove(sd);
                            }
                        } catch (Exception ex) {
                            LogFile2.printStackTrace(ex);
                        }
                    }
                }
            }
            // Since this was a first time load, saves and deletes were queued until
            //  all the settings finished loading. Release and process them now.
            synchronized (SettingsDataController.class) {
                // Cleared under the same class lock that saveSetting, deleteSetting and
                // processQueueList use. A concurrent save therefore either queues before this
                // point or is sent directly after it, and is never lost between the two.
                queueUp2017Settings.set(false);
            }
            StringOut.println("Set queueUp2017Settings = false");
            // The flag is already false here, so saves arriving from now on are no longer queued;
            // they are sent under the same lock the replay thread holds while the queue drains.
            if (!saveSettingsList2017.isEmpty()) {
                // The replay runs on its own thread so the loading caller is not blocked. The new
                // thread takes the class lock, so direct sends wait until the queue has drained.
                new Thread(() -> {
                    processQueueList();
                }).start();
            }
        }
        // Publishes the total collected by every list listener, including the old-table ones used
        // during a first load.
        UserData.getMasterUser().setSettingLoadCount(settingCount);
    }

    public int getCacheUpdateCnt() {
        // Pass-through to a static counter held by DataController.
        return DataController.cacheUpdateCnt;
    }

    public int getServerSettingsCnt() {
        return DataController.headerCnt;
    }

    public String getSDErrorMsg() {
        return DataController.getErrorThrown();
    }

    public void setSDErrorMsg(String errorMsg) {
        DataController.setErrorThrown(errorMsg);
    }

    private void getSettingsDataTheNewWay()
            throws IOException {


        // Fetches the whole per-type array in one call from the DataController cache. A null
        // result is logged and reported as an IOException instead of leaving scA partly replaced.
        SettingsCollection[] scA2 = DataController.initCacheSettingsCollectionArray(
                user.getString(), domain);
        if (scA2 == null) {
            String errMsg = "Could not retrieve Settings Data for " + user + "/" + domain;
            LogFile2.println(errMsg);
            throw new IOException(errMsg);
        } else {

            // Converts the plain entries into their typed classes before any of them reach scA or
            // listeners.
            fixSettingsCollectionArray(scA2, user.getString(), domain, userData);

            for (int type = 0; type < SettingsDataConstants.SETTINGS_TYPE_COUNT; ++type) {
                scA[type] = scA2[type];
                // One SettingsEvent is posted per type after its slot is replaced, so listeners
                // receive the collection that is now live.
                SettingsEvent event = new SettingsEvent(this, 5, scA[type]);

                EventRegistry.postEvent("SettingsEvent", event);

            }
        }


    }

    /**
     * Walks every type index, replaces the plain entries of the converted types with typed
     * wrappers, and passes all other types through unchanged. A null or empty array is logged and
     * left alone. Otherwise the array must hold at least SETTINGS_TYPE_COUNT slots, with a
     * non-null collection at each converted index.
     */
    public static void fixSettingsCollectionArray(
            SettingsCollection[] scA2,
            String user,
            String domain,
            DataSource userData) {
        if (scA2 == null || scA2.length == 0) {
            LogFile2.println("Nothing to do with scA2=" + scA2);
            return;
        }
        for (int type = 0; type < SettingsDataConstants.SETTINGS_TYPE_COUNT; ++type) {
            SettingsCollection sc = scA2[type];
            switch (type) {
                case 1:
                    scA2[type] = convertCollectionTo_1_LAYOUT_TYPE(sc);
                    break;
                case 2:
                    scA2[type] = convertCollectionTo_2_STOCK_LIST_TYPE(sc);
                    break;
                case 5:
                    scA2[type] = convertCollectionTo_5_FILTER_LIST_TYPE(sc);
                    break;
                case 12:
                    scA2[type] = convertCollectionTo_12_ACTION_TYPE(sc);
                    break;
                case 13:
                    scA2[type] = convertCollectionTo_13_NAV_TYPE(sc);
                    break;
                case 15:
                    // Type 15 keeps its entries as they are but gets a TrendLineCollection helper
                    // built from userData and the collection itself.
                    sc.setSettingsHelper(new TrendLineCollection(userData, sc));
                    scA2[type] = sc;
                    break;
                case 16:
                    scA2[type] = convertCollectionTo_16_ALERT_TYPE(sc);
                    break;
                case 21:
                    scA2[type] = convertCollectionTo_21_TARGET_TYPE(sc);
                    break;
                case 34:
                    scA2[type] = convertCollectionTo_34_CLICKTRADING_HOTKEY_TYPE(sc);
                    break;
                case 35:
                    scA2[type] = convertCollectionTo_35_ORDER_MANAGEMENT_HOTKEY_TYPE(sc);
                    break;
                default:
                    scA2[type] = sc;
                    break;
            }
        }
    }

    private static SettingsCollection convertCollectionTo_1_LAYOUT_TYPE(SettingsCollection sc) {

        // Each entry is wrapped by building a LayoutSettingsData from it. The original is removed
        // before the wrapper is added, so the collection ends up holding only wrapped instances.
        // The other convert methods below follow the same pattern with their own class.
        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            SettingsData value = new LayoutSettingsData(sd);
            sc.remove(sd);
            sc.add(value);
        }
        return sc;
    }

    private static SettingsCollection convertCollectionTo_2_STOCK_LIST_TYPE(SettingsCollection sc) {

        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            // Stock list entries become GroupList instances.
            GroupList value = new GroupList(sd);
            sc.remove(sd);
            sc.add(value);

        }
        return sc;
    }

    private static SettingsCollection convertCollectionTo_5_FILTER_LIST_TYPE(SettingsCollection sc) {

        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            // Filter list entries become FilterList instances.
            FilterList value = new FilterList(sd);
            sc.remove(sd);
            sc.add(value);

        }
        return sc;
    }

    private static SettingsCollection convertCollectionTo_12_ACTION_TYPE(SettingsCollection sc) {

        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            // Action entries become ActionSettingsData instances.
            ActionSettingsData value = new ActionSettingsData(sd);
            sc.remove(sd);
            sc.add(value);

        }
        return sc;

    }

    private static SettingsCollection convertCollectionTo_13_NAV_TYPE(SettingsCollection sc) {

        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            // Nav entries become NavSettingsData instances.
            SettingsData value = new NavSettingsData(sd);
            sc.remove(sd);
            sc.add(value);
        }
        return sc;
    }

    private static SettingsCollection convertCollectionTo_16_ALERT_TYPE(SettingsCollection sc) {

        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            // Alert entries become AlertSettingsData instances.
            SettingsData value = new AlertSettingsData(sd);
            sc.remove(sd);
            sc.add(value);

        }
        return sc;
    }

    private static SettingsCollection convertCollectionTo_21_TARGET_TYPE(SettingsCollection sc) {
        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            // Target entries become TargetSettingsData instances.
            SettingsData value = new TargetSettingsData(sd);
            sc.remove(sd);
            sc.add(value);
        }
        return sc;
    }

    private static SettingsCollection convertCollectionTo_34_CLICKTRADING_HOTKEY_TYPE(SettingsCollection sc) {
        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            // Entries of type 34 become ClickTradingSettingsData instances.
            SettingsData value = new ClickTradingSettingsData(sd);
            sc.remove(sd);
            sc.add(value);
        }
        return sc;
    }

    private static SettingsCollection convertCollectionTo_35_ORDER_MANAGEMENT_HOTKEY_TYPE(SettingsCollection sc) {
        List<SettingsData> list = sc.getSettingsList();
        for (SettingsData sd : list) {
            // Entries of type 35 become OrderManagementSettingData instances.
            OrderManagementSettingData value = new OrderManagementSettingData(sd);
            sc.remove(sd);
            sc.add(value);
        }
        return sc;
    }


    /**
     * Empties scA, builds fresh collections, requests the lists for the given account, and then
     * deletes whatever has arrived. The fixed three-second pauses take the place of waiting for
     * completion, so only entries loaded within the first pause are deleted.
     */
    public void clearAllSettings(final String userName, final String domainName) {
        for (int i = 0; i < scA.length; i++) {
            scA[i] = null;
        }
        initializeSettingsLists();
        requestSettingsLists(domainName, userName);
        waitABit();
        // On the settings-server path the deletes go to the account given by the arguments.
        deleteAllSettings(userName, domainName);
        waitABit();
    }

    @Override
    public void clearAllSettings() {
        // Targets the logged-in account (getUserID and getDomain), not the currently viewed
        // account.
        clearAllSettings(getUserID(), getDomain());
    }

    @Override
    public void clearAllSettings(UserObject userObj) {
        clearAllSettings(userObj.getUser(), userObj.getDomain());
    }

    @Override
    public void clearAllSettings2017() {
        // Behaves exactly like clearAllSettings(), with no separate 2017 handling.
        clearAllSettings(getUserID(), getDomain());
    }

    @Override
    public void clearAllSettings2017(UserObject userObj) {
        clearAllSettings(userObj.getUser(), userObj.getDomain());
    }

    private void waitABit() {
        // A fixed three-second pause used after request, delete and resave bursts, since those
        // replies arrive asynchronously.
        sleep(3000);
    }

    /**
     * Requests the type 0 settings list from the 2017 tables. The results come in asynchronously; the listener then
     * requests the remaining settings types.
     */

    public void requestSettingsLists(String domainName, String userName) {

        // With no current connection nothing is requested and uses2017Tables keeps its previous
        // value.
        NServerConnection nscon = userData.getCurrentServerConnection();
        if (nscon != null) {

            int settingsType = 0;
            // Set before any reply arrives, and it stays true even when the type 0 listener falls
            // back to the old tables.
            uses2017Tables = true;
            // The listener's fields default to the logged-in account; they are overwritten here so
            // that the follow-up requests go to the requested account.
            UD2017SettingsListType0ResultsListener listener = new UD2017SettingsListType0ResultsListener();
            listener.reqDomain = domainName;
            listener.reqUser = userName;
            nscon.send2017SettingsListRequest(domainName, userName, settingsType, listener);

            StringOut.println("requestSettingsListHeaders (2017) for " + userName + " | " + domainName + "|" + settingsType);

        }
    }

    // Request all the settings for userObject but save / restore for the current user's
    // settings if necessary.
    @Override
    public void moveSettingsAndRequestNew(UserObject userObj) {
        String userName = userObj.getUser();
        String domainName = userObj.getDomain();

        // The stash is taken only when leaving the user's own account. Moving from one other
        // account to another therefore keeps the original collections in scACopy instead of
        // overwriting them with the intermediate account's collections.
        if (!isOtherUsersSetting()) {
            // Save settings for logged in user
            for (int i = 0; i < scACopy.length; i++) {
                scACopy[i] = scA[i];
                scA[i] = null;
            }
        }

        // Once these are set to another account, isOtherUsersSetting returns true, which
        // saveCurrentSettings and restoreMySettings depend on.
        setCurrentSettingsDomainID(domainName);
        setCurrentSettingsUserID(userName);
        initializeSettingsLists();
        requestSettingsLists(domainName, userName);

        // The per-user caches are reset only after the pause, so they are reloaded against the
        // newly requested account. Unlike the other reset paths, this one also reloads the custom
        // fields.
        waitABit();
        OESettingsData.resetSettings();
        NeoPluginNamedListCollection.clearUserLists();
        OEShortLocationsData.resetLocations();
        OERefIDsData.resetRefIDs();
        OEDescriptionStrData.resetDescriptionStrings();
        TargetNotes.resetTargetNotes();
        FieldIDList.reloadCustomFields();
    }

    // If you logged in another user's account, (power user) restores your own settings
    @Override
    public void restoreMySettings() {
        if (isOtherUsersSetting()) {
            // clearAllSettings() reloads and deletes the lists of getUserID()/getDomain(), the
            // logged-in account, through scA. The stashed collections then replace scA and every
            // collection is resaved.
            clearAllSettings(); // clear settings for the new user
            for (int i = 0; i < scACopy.length; i++) {
                scA[i] = scACopy[i];
                scACopy[i] = null;
            }

            // feed the real settings to the server
            setCurrentSettingsDomainID(null);
            setCurrentSettingsUserID(null);

            for (int i = 0; i < scA.length; i++) {
                // Expects every slot to hold a collection, since reSaveAllSettings is called on
                // each slot without a null check.
                scA[i].reSaveAllSettings(userData);
            }
            waitABit();
        }
        // These caches are reset even when no other account was being viewed.
        OESettingsData.resetSettings();
        NeoPluginNamedListCollection.clearUserLists();
        OEShortLocationsData.resetLocations();
        OERefIDsData.resetRefIDs();
        OEDescriptionStrData.resetDescriptionStrings();
        TargetNotes.resetTargetNotes();
    }

    private void setCurrentSettingsDomainID(String value) {
        currentSettingsDomain = value;
    }

    private void setCurrentSettingsUserID(String value) {
        currentSettingsUser = value;
    }

    @Override
    public String getCurrentSettingsDomainID() {
        // A null value means the logged-in user's own domain.
        String retval = currentSettingsDomain;
        if (retval == null) {
            retval = domain;
        }
        return retval;
    }

    @Override
    public String getCurrentSettingsUserID() {
        String retval = currentSettingsUser;
        if (retval == null) {
            retval = user.getString();
        }
        return retval;
    }

    @Override
    public void saveCurrentSettings() {
        saveCurrentSettings(false);
    }

    @Override
    public void saveCurrentSettings(boolean force) {    // saves settings without restoring them
        // The resave happens only when forced or while another account is being viewed. Otherwise
        // only the caches are reset.
        boolean saveAll = force || isOtherUsersSetting();
        // save all the current settings for this userID !!

        if (saveAll) {
            for (int i = 0; i < scA.length; i++) {
                // Like restoreMySettings, this expects every slot of scA to be non-null.
                scA[i].reSaveAllSettings(userData);
            }
            waitABit();
        }

        OESettingsData.resetSettings();
        NeoPluginNamedListCollection.clearUserLists();
        OEShortLocationsData.resetLocations();
        OERefIDsData.resetRefIDs();
        OEDescriptionStrData.resetDescriptionStrings();
        TargetNotes.resetTargetNotes();

    }

    /*
     * Deletes every setting currently held in scA; on the settings-server path from the given
     * account.
     */
    private void deleteAllSettings(String userName, String domainName) {
        // Null slots are skipped. On the settings-server path the deletes target the given account
        // and each entry is removed locally. Otherwise deleteSetting is used, which queues or
        // sends for the current connection and removes the entry itself.
        for (int i = 0; i < scA.length; i++) {
            if (scA[i] != null) {
                List<SettingsData> settingsArrayList = scA[i].getSettingsList();
                for (SettingsData settingsData : settingsArrayList) {
                    if (SettingsData.getUseSettingsServer()) {
                        DataController.deleteSetting(userName, domainName, settingsData.getType(), settingsData.getName());
                        scA[i].remove(settingsData);
                    } else {
                        deleteSetting(settingsData);
                    }
                }
            }
        }
    }

    @Override
    public String deleteSetting(SettingsData sd) {
        // Every path returns null.
        String retval = null;

        if (sd == null) {
            return retval;
        }

        int type = sd.getType();

        // The settings-server path always deletes from the logged-in user's account and domain,
        // never the currently viewed one.
        if (SettingsData.getUseSettingsServer()) {
            DataController.deleteSetting(user.getString(), domain, type, sd.getName());
        } else synchronized (SettingsDataController.class) {
            if (queueUp2017Settings.get()) {
                // first 2017 load in progress; queue until it is done
                saveSettingsList2017.add(new SaveQueue(sd, false));
                StringOut.println("adding to saveSettingsList2017");
            } else {
                innerDeleteSetting(sd);
            }
        }

        // The entry is removed locally on every path, including when the server delete was only
        // queued.
        SettingsCollection sc = getSettingsCollection(type);
        sc.remove(sd);

        return retval;
    }

    private void innerDeleteSetting(SettingsData sd) {
        NServerConnection nscon = userData.getCurrentServerConnection();
        // Without a connection or a SettingsData the call does nothing and reports nothing.
        if (nscon != null) if (sd != null) {
            nscon.delete2017Setting(sd, true);
        }
    }

    @Override
    public String deleteSetting2017(SettingsData sd) {
        // Sends directly, bypassing both the first-load queue and the removal from the local
        // collection.
        innerDeleteSetting(sd);
        return null;
    }

    @Override
    public boolean isOtherUsersSetting() {
        // Starts as true and becomes false only when both the current user ID and the current
        // domain equal the logged-in user and domain. With both current fields null, the result is
        // false.
        boolean isOther = true;
        if (user.getString().equals(getCurrentSettingsUserID()) && domain.equals(getCurrentSettingsDomainID())) {
            isOther = false;
        }
        return isOther;
    }

    public void closeSettingCache() {
        // Closes the cache only on the settings-server path; otherwise nothing happens.
        if (SettingsData.getUseSettingsServer()) {
            DataController.closeCache();
        }
    }

    @Override
    public String saveSetting(SettingsData sd) {
        // Saves always target the logged-in account, even while another account's settings are
        // being viewed.
        String userName = getUserID();
        String domainName = getDomain();
        String sname = sd.getName();

        SettingsCollection settingsList = getSettingsCollection(sd.getType());
        // The "Name" property is stamped from getName() before the entry is stored or serialised,
        // so the saved bytes carry the name.
        sd.put("Name", sname);
        // Added locally first, so the collection reflects the save even when sending is queued or
        // there is no connection.
        settingsList.add(sd);

        if (SettingsData.getUseSettingsServer()) {
            DataController.saveSetting(sd, userName, domainName);
        } else synchronized (SettingsDataController.class) {
            if (queueUp2017Settings.get()) {
                // first 2017 load in progress; queue until it is done
                saveSettingsList2017.add(new SaveQueue(sd, true));
            } else {
                innerSaveSetting(userName, domainName, sname, sd);
            }
        }
        // The event is posted on every path, including a queued save, and its source is this
        // controller.
        SettingsEvent event = new SettingsEvent(this, 5, settingsList);
        EventRegistry.postEvent("SettingsEvent", event);
        return null;
    }

    private void innerSaveSetting(String userName, String domainName, String sname, SettingsData sd) {
        // Uses the connection of the setting's own user data, not this controller's userData.
        NServerConnection nscon = sd.getUserData().getCurrentServerConnection();
        if (nscon != null) {
            // The setting is serialised, then compressed together with its name, and only the
            // compressed bytes are sent.
            byte[] uncompressedData = sd.createByteArray();

            byte[] data = SettingsData.getZippedData(sname, uncompressedData);

            nscon.saveSetting(sd.getType(), sname, data, userName, domainName);
        }
    }

    private void processQueueList() {
        StringOut.println("Processing saved 2017 settings queue start...");
        // Replayed saves target the logged-in account, matching how saveSetting chose the account
        // when it queued them.
        String userName = getUserID();
        String domainName = getDomain();
        // The class lock is held for the whole replay, so saveSetting and deleteSetting wait
        // instead of sending ahead of older queued entries.
        synchronized (SettingsDataController.class) {
            // Entries are replayed in the order they were queued, with saves and deletes
            // interleaved as they arrived.
            for (SaveQueue setting : saveSettingsList2017) {
                if (setting.isSave) {
                    SettingsData sd = setting.sd;
                    innerSaveSetting(userName, domainName, sd.getName(), sd);
                } else {
                    innerDeleteSetting(setting.sd);
                }

            }
            // The list is replaced rather than cleared, all while still holding the lock.
            saveSettingsList2017 = new LinkedList<>();
        }
        StringOut.println("Processing saved 2017 settings queue finish...");
    }


    @Override
    public String saveSetting2017(SettingsData sd) {
        // Always throws ArithmeticException before the return is reached.
        blowUpToFixThis();
        return null;
    }

    @Override
    public SettingsCollection[] getSettingsCollectionArray(UserObject userObj) {
        // Ignores userObj and returns the live scA array itself, so a caller's writes to it change
        // this controller's state.
        return scA;
    }

    @Override
    public SettingsCollection[] getSettingsCollectionArray2017(UserObject userObj) {
        return getSettingsCollectionArray(userObj);
    }

    public static void sendSystemMessage(Object inEventSource, String errorMsg) {

        // A null or empty message posts nothing.
        if (errorMsg != null && !errorMsg.isEmpty()) {

            ServerMessageEvent sev = new ServerMessageEvent(inEventSource, 8,
                    11,
                    40, errorMsg);
            EventRegistry.postEvent("ServerMessage", sev);

        }

    }

    @Override
    public List<LayoutSettingsData> getLayouts() {
        // Layouts are read from the type 1 collection, the one validateSettingsData cleans.
        return SettingsDataUser.getLayouts(scA[1]);
    }

    @Override
    public List<TemplateLayout> getTemplates(TemplateType ttype) {
        // Templates are read from the type 0 collection and matched against the logged-in user's
        // ID.
        return SettingsDataUser.getTemplates2(ttype, scA[0], user.getString());
    }

    @Override
    public boolean getUses2017Tables() {
        return uses2017Tables;
    }

    @Override
    public String getLastLoginInfo() {
        return lastLoginStr;
    }

    @Override
    public void triggerByMessage(String msg) {
        DataController.triggerByMessageDataQ(msg);
    }


    /**
     * The integer division by zero throws ArithmeticException on every call, so no method that
     * calls this ever returns normally.
     */
    public static void blowUpToFixThis() {
        // anything that calls this needs to be ditched; deliberately throws ArithmeticException
        int aa = 1/0;
    }

    /**
     * Not supported; always throws.
     */
    @Override
    public List<String> batchSave(List<HasASettingsData> hsdList, UserObject userObj, boolean save2017Tables,
            StatusComponent sc) {
        blowUpToFixThis();
        return null;
    }

    /**
     * Not supported; always throws.
     */
    @Override
    public List<String> batchDelete(List<HasASettingsData> hsdList, UserObject userObj, boolean delete2017Tables,
            StatusComponent sc) {
        blowUpToFixThis();
        return null;
    }

    @Override
    public long getUserIDLong() {
        // Always returns -1.
        return -1;
    }

    @Override
    public String getAuthServerName() {
        // Always returns null.
        return null;
    }

    @Override
    public String getSSServerName() {
        blowUpToFixThis();
        return null;
    }

    @Override
    public int getSSPort() {
        blowUpToFixThis();
        return -1;
    }

    @Override
    public void setTempView2017Tables(boolean value) {
        // Throws on every call, so uses2017Tables cannot be changed through this interface.
        blowUpToFixThis();
    }

    @Override
    public boolean getTempView2017Tables() {
        // Reports uses2017Tables, the value requestSettingsLists sets.
        return getUses2017Tables();
    }

    /**
     * Logs the failure, tells the user, and then ends the JVM, so a listener that calls this never
     * returns.
     */
    private void printSettingsListenerError(int errorCode, int settingType) {
        StringOut.println(
                "Error Getting Auth Server Settings Lists: " + user + " | " + domain + "|" + settingType
                        + "|errorCode="
                        + errorCode);

        StringOut.println(
                "ErrorDialog printed for user on getting auth server settings, having them call customer support and closing ExampleTrader");

        String msg = "\nError getting settings list from auth server, error code = " + errorCode +
                "\n\nPlease call customer support, closing ExampleTrader.\n\n";

        // On Unix the message goes to standard error instead of a modal dialog. Elsewhere the
        // dialog blocks the listener thread until it is dismissed, and only then does the process
        // exit.
        if (OSUtil.isUnix()) {
            StringOut.println("Causes tests to faile in Jenkins which is Linux");
            System.err.println(msg);
        } else {
            JOptionPane.showMessageDialog(null, msg, "Settings Error: Auth Server", JOptionPane.ERROR_MESSAGE);
        }

        // The exit status is the server's error code, which is nonzero because every caller
        // reaches this only when errorCode != 0.
        System.exit(errorCode);
    }

    //
    // Listener for settings lists from the pre-2017 tables - the AuthServer tables.
    //
    class UDSettingsListResultsListener implements NSettingsListResultsListener {
        /**
         * Fills one collection from a name list read from the old tables; this listener is used
         * only during a first 2017 load.
         */
        public void settingsListResult(int errorCode, int settingsType, List<String> settingsNames) {
            int cntSettings = 0;

            if (errorCode == 0) {
                SettingsCollection settingsList = getSettingsCollection(settingsType);
                // Locks the collection so that notifyAll is legal (it needs the monitor) and so
                // that readers never see a half-filled list.
                synchronized (settingsList) {
                    // removing all collected settings of a given type before adding loaded items of same type
                    // clears problem with layouts or templates becoming corrupted
                    settingsList.removeAll();
                    for (String settingsName : settingsNames) {
                        // Only names arrive here; each becomes a SettingsData created through the
                        // factory with false as its third argument and bound to this controller's
                        // userData.
                        SettingsData setting = SettingsData.createSettings(settingsType, settingsName, false);
                        setting.setUserData(userData);
                        settingsList.add(setting);
                        cntSettings++;
                    }
                    settingsList.notifyAll();   // maybe not needed, but should not hurt
                    settingsList.listCompleted();
                    StringOut.println("Requested " + cntSettings + " properties for settingType " + settingsType);
                }
                // Updated after the collection lock is released, so listeners for different types
                // can add to it concurrently.
                settingCount += cntSettings;
                // Inside this inner class, "this" is the listener object, so the event's source is
                // the listener, not the controller.
                SettingsEvent event = new SettingsEvent(this, 5, settingsList);
                EventRegistry.postEvent("SettingsEvent", event);
            } else {

                printSettingsListenerError(errorCode, settingsType);
            }
        }
    }

    //
    // Listener for settings lists from the 2017 tables.
    //
    class UD2017SettingsListResultsListener implements NSettingsListResultsListener {
        /**
         * Same fill sequence as the old-table listener, but it is used for the types requested
         * from the 2017 tables.
         */
        public void settingsListResult(int errorCode, int settingsType, List<String> settingsNames) {
            int cntSettings = 0;

            if (errorCode == 0) {
                SettingsCollection settingsList = getSettingsCollection(settingsType);
                synchronized (settingsList) {
                    // removing all collected settings of a given type before adding loaded items of same type
                    // clears problem with layouts or templates becoming corrupted
                    settingsList.removeAll();
                    for (String settingsName : settingsNames) {
                        SettingsData setting = SettingsData.createSettings(settingsType, settingsName, false);
                        setting.setUserData(userData);
                        settingsList.add(setting);
                        cntSettings++;
                    }
                    settingsList.notifyAll();   // maybe not needed, but should not hurt
                    settingsList.listCompleted();
                    StringOut.println(
                            "2017 - Requested " + cntSettings + " properties for settingType " + settingsType);
                }
                settingCount += cntSettings;
                SettingsEvent event = new SettingsEvent(this, 5, settingsList);
                EventRegistry.postEvent("SettingsEvent", event);
            } else {

                printSettingsListenerError(errorCode, settingsType);
            }
        }
    }

    //
    // Listener for the type 0 settings list from the 2017 tables; decides whether to load from the old
    // or the 2017 tables and requests the remaining types.
    class UD2017SettingsListType0ResultsListener implements NSettingsListResultsListener {
        /**
         * These defaults name the logged-in account; requestSettingsLists overwrites them before
         * sending.
         */
        private String reqDomain = domain;
        private String reqUser = user.getString();

        public void settingsListResult(int errorCode, int settingsType, List<String> settingsNames) {
            // for first time logins, tell processing to queue everything up until these settings are added in.
            // Sometimes we have a first time login where the list is null.

            if (errorCode == 0) {
                // A null or empty type 0 list is treated as a first 2017 load.
                if (settingsNames == null || settingsNames.isEmpty()) {
                    // move everything over to new setting
                    userData.setIs2017LoadFirstTime(true);
                    // The flag is raised before the other types are requested, so saves and
                    // deletes made from this point on are queued until validateSettingsData runs.
                    queueUp2017Settings.set(true);
                    StringOut.println("Set queueUp2017Settings = true");

                }

                NServerConnection nscon = userData.getCurrentServerConnection();
                if (nscon != null) {
                    // The branch follows the user-data flag, which may already have been true
                    // before this reply, not only the emptiness of this list.
                    if (userData.getIs2017LoadFirstTime()) {
                        // first 2017 load, so download the old tables
                        StringOut.println(
                                "Settings List is not 2017, pulling from non-2017 and saving out to 2017 " + user + " | " + domain);
                        // Every type, including 0 and 46, is requested from the old tables, each
                        // with its own listener.
                        for (int i = 0; i < scA.length; i++) {
                            nscon.sendSettingsListRequest(reqDomain, reqUser, i,
                                    new UDSettingsListResultsListener());
                            StringOut.println(
                                    "requestSettingsListHeaders for " + user + " | " + domain + "|" + i);
                        }
                    } else {
                        StringOut.println(
                                "Settings List is USING 2017 Tables. " + user + " | " + domain);
                        // Starts at 1 because type 0 arrived with this reply, and skips type 46,
                        // which waitForSettingsLists also skips.
                        for (int i = 1; i < scA.length; i++) {
                            if (i != 46) {
                                nscon.send2017SettingsListRequest(reqDomain, reqUser, i,
                                        new UD2017SettingsListResultsListener());
                                StringOut.println(
                                        "requestSettingsListHeaders (2017) for " + user + " | " + domain + "|" + i);
                            }
                        }

                        // In this branch settingsNames is non-null, since a null list would have
                        // set the first-load flag and taken the other branch.
                        SettingsCollection settingsList = getSettingsCollection(settingsType);
                        int cntSettings = 0;
                        synchronized (settingsList) {
                            // removing all collected settings of a given type before adding loaded items of same type
                            // clears problem with layouts or templates becoming corrupted
                            settingsList.removeAll();
                            for (String settingsName : settingsNames) {
                                SettingsData setting = SettingsData.createSettings(settingsType, settingsName, false);
                                setting.setUserData(userData);
                                settingsList.add(setting);
                                cntSettings++;
                            }
                            settingsList.notifyAll();   // maybe not needed, but should not hurt
                            settingsList.listCompleted();
                            StringOut.println("2017 - Requested " + cntSettings + " properties for settingType " +
                                    settingsType);
                            // Unlike the other listeners, this one updates the count and posts the
                            // event while still holding the collection lock.
                            settingCount += cntSettings;
                            SettingsEvent event = new SettingsEvent(this, 5, settingsList);
                            EventRegistry.postEvent("SettingsEvent", event);
                        }
                    }
                }
            } else {
                printSettingsListenerError(errorCode, settingsType);
            }
        }
    }

    /**
     * Pairs a held-back setting with the operation to replay on it.
     */
    private class SaveQueue {
        private final SettingsData sd;
        /**
         * True means replay as a save and false means replay as a delete.
         */
        private final boolean isSave;

        SaveQueue(SettingsData sd, boolean isSave) {
            this.sd = sd;
            this.isSave = isSave;
        }
    }
}
