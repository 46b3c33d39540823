package com.rentazo.fa.data.alert.groups;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

/**
 * The alert context groups of the user (which accounts, users and destinations an order alert
 * covers) and the user names offered when a group is edited. Both are kept in the master user's
 * alert settings (type 28) under the name "AlertContextGroups", and loaded back by
 * {@link #loadLayout()}. The include-all group is always present and cannot be edited or removed.
 */
public final class AlertGroupCollection {
    public static final AlertContextGroup INCLUDE_ALL_GROUP = createIncludeAllGroup();

    private static final int SETTINGS_TYPE = 28;
    private static final String SETTINGS_NAME = "AlertContextGroups";
    private static final String GROUP_COUNT = "group.count";
    private static final String GROUP_PREFIX = "group.";
    private static final String USER_COUNT = "user.count";
    private static final String USER_PREFIX = "user.";

    private static final AlertGroupCollection INSTANCE = new AlertGroupCollection();

    private final Map<String, AlertContextGroup> groups = new LinkedHashMap<String, AlertContextGroup>();
    private final List<String> userNames = new ArrayList<String>();
    private final List<AlertGroupListener> listeners = new CopyOnWriteArrayList<AlertGroupListener>();

    private AlertGroupCollection() {
        groups.put(INCLUDE_ALL_GROUP.getId(), INCLUDE_ALL_GROUP);
    }

    public static AlertGroupCollection instance() {
        return INSTANCE;
    }

    private static AlertContextGroup createIncludeAllGroup() {
        AlertContextGroup group = new AlertContextGroup("INCLUDE_ALL");
        group.setName("All Accounts and Users");
        group.setIsAllAccounts(true);
        group.setIsAllUsers(true);
        group.setEditable(false);
        return group;
    }

    public void addListener(AlertGroupListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AlertGroupListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the group under the ID, replacing any group already there, and tells the listeners.
     */
    public void addGroup(String id, AlertContextGroup group) {
        if (id == null || group == null) {
            return;
        }
        synchronized (this) {
            groups.put(id, group);
        }
        for (AlertGroupListener listener : listeners) {
            listener.groupAdded(id);
        }
    }

    /**
     * Replaces the group of the ID and tells the listeners it changed. An unknown ID adds it.
     */
    public void modifyGroup(String id, AlertContextGroup group) {
        if (id == null || group == null) {
            return;
        }
        boolean existed;
        synchronized (this) {
            existed = groups.containsKey(id);
            groups.put(id, group);
        }
        for (AlertGroupListener listener : listeners) {
            if (existed) {
                listener.groupChanged(id);
            } else {
                listener.groupAdded(id);
            }
        }
    }

    /**
     * Removes the group of the ID. The include-all group stays.
     */
    public void removeGroup(String id) {
        if (id == null || id.equals(INCLUDE_ALL_GROUP.getId())) {
            return;
        }
        AlertContextGroup removed;
        synchronized (this) {
            removed = groups.remove(id);
        }
        if (removed != null) {
            for (AlertGroupListener listener : listeners) {
                listener.groupDeleted(id);
            }
        }
    }

    public synchronized AlertContextGroup getGroup(String id) {
        return id == null ? null : groups.get(id);
    }

    /**
     * @return the group with the name (case-insensitive), or null
     */
    public synchronized AlertContextGroup getGroupByName(String name) {
        if (name == null) {
            return null;
        }
        for (AlertContextGroup group : groups.values()) {
            if (name.equalsIgnoreCase(group.getName())) {
                return group;
            }
        }
        return null;
    }

    /**
     * @return the groups, include-all group first and the others sorted by name
     */
    public synchronized AlertContextGroup[] allGroups() {
        List<AlertContextGroup> others = new ArrayList<AlertContextGroup>();
        for (AlertContextGroup group : groups.values()) {
            if (group != INCLUDE_ALL_GROUP) {
                others.add(group);
            }
        }
        AlertContextGroup[] sorted = others.toArray(new AlertContextGroup[others.size()]);
        Arrays.sort(sorted);
        AlertContextGroup[] all = new AlertContextGroup[sorted.length + 1];
        all[0] = INCLUDE_ALL_GROUP;
        System.arraycopy(sorted, 0, all, 1, sorted.length);
        return all;
    }

    /** Adds the user name unless it is already known. */
    public synchronized void addUserName(String userName) {
        if (userName != null && !userName.isEmpty() && !userNames.contains(userName)) {
            userNames.add(userName);
        }
    }

    public synchronized void removeAllUserNames(Collection<String> names) {
        if (names != null) {
            userNames.removeAll(names);
        }
    }

    /**
     * @return a copy of the known user names
     */
    public synchronized List<String> getAllUserNames() {
        return new ArrayList<String>(userNames);
    }

    /** Removes every group except the include-all group. The user names stay. */
    public void clearGroups() {
        synchronized (this) {
            groups.clear();
            groups.put(INCLUDE_ALL_GROUP.getId(), INCLUDE_ALL_GROUP);
        }
        fireContextChanged();
    }

    /** Removes every group except the include-all group, and every user name. */
    public void clearAll() {
        synchronized (this) {
            userNames.clear();
        }
        clearGroups();
    }

    /**
     * Replaces the groups and user names with those saved in the settings. Without saved settings
     * the collection is left as it is.
     */
    public void loadLayout() {
        SettingsData settings = getSettings(false);
        if (settings == null) {
            return;
        }
        Map<String, AlertContextGroup> loaded = new LinkedHashMap<String, AlertContextGroup>();
        loaded.put(INCLUDE_ALL_GROUP.getId(), INCLUDE_ALL_GROUP);
        int count = settings.getInt(GROUP_COUNT, 0);
        for (int i = 0; i < count; i++) {
            String prefix = GROUP_PREFIX + i + ".";
            String id = settings.get(prefix + "id", null);
            if (id == null || id.equals(INCLUDE_ALL_GROUP.getId())) {
                continue;
            }
            AlertContextGroup group = new AlertContextGroup(id);
            group.setName(settings.get(prefix + "name", ""));
            group.setIsAllAccounts(settings.getBoolean(prefix + "allAccounts", true));
            group.setIsAllUsers(settings.getBoolean(prefix + "allUsers", true));
            group.setEditable(settings.getBoolean(prefix + "editable", true));
            group.loadFromLayout(settings.get(prefix + "layout", null), true);
            loaded.put(id, group);
        }
        List<String> users = new ArrayList<String>();
        int userCount = settings.getInt(USER_COUNT, 0);
        for (int i = 0; i < userCount; i++) {
            String user = settings.get(USER_PREFIX + i, null);
            if (user != null && !users.contains(user)) {
                users.add(user);
            }
        }
        synchronized (this) {
            groups.clear();
            groups.putAll(loaded);
            userNames.clear();
            userNames.addAll(users);
        }
        fireContextChanged();
    }

    /**
     * Writes the groups (except the include-all group) and the user names to the settings.
     */
    public void saveLayout() {
        SettingsData settings = getSettings(true);
        if (settings == null) {
            StringOut.println("ALERTS", "No user settings, alert groups not saved");
            return;
        }
        List<AlertContextGroup> toSave = new ArrayList<AlertContextGroup>();
        List<String> users;
        synchronized (this) {
            for (AlertContextGroup group : groups.values()) {
                if (group != INCLUDE_ALL_GROUP) {
                    toSave.add(group);
                }
            }
            users = new ArrayList<String>(userNames);
        }
        Properties properties = settings.getProperties();
        if (properties != null) {
            for (Object key : new ArrayList<Object>(properties.keySet())) {
                String name = String.valueOf(key);
                if (name.startsWith(GROUP_PREFIX) || name.startsWith(USER_PREFIX)) {
                    properties.remove(key);
                }
            }
        }
        settings.putInt(GROUP_COUNT, toSave.size());
        for (int i = 0; i < toSave.size(); i++) {
            AlertContextGroup group = toSave.get(i);
            String prefix = GROUP_PREFIX + i + ".";
            settings.put(prefix + "id", group.getId());
            settings.put(prefix + "name", group.getName());
            settings.putBoolean(prefix + "allAccounts", group.isAllAccounts());
            settings.putBoolean(prefix + "allUsers", group.isAllUsers());
            settings.putBoolean(prefix + "editable", group.isEditable());
            settings.put(prefix + "layout", group.getLayoutString());
        }
        settings.putInt(USER_COUNT, users.size());
        for (int i = 0; i < users.size(); i++) {
            settings.put(USER_PREFIX + i, users.get(i));
        }
        if (settings.getUserData() != null) {
            settings.getUserData().saveSetting(settings);
        }
    }

    /**
     * After the groups were replaced as a whole, every listener hears of each group now held.
     */
    private void fireContextChanged() {
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<String>(groups.keySet());
        }
        for (AlertGroupListener listener : listeners) {
            for (String id : ids) {
                listener.groupChanged(id);
            }
        }
    }

    private static SettingsData getSettings(boolean create) {
        DataSource masterUser = UserData.getMasterUser();
        SettingsCollection collection = masterUser == null ? null : masterUser.getSettingsCollection(SETTINGS_TYPE);
        if (collection == null) {
            return null;
        }
        SettingsData settings = collection.get(SETTINGS_NAME);
        if (settings == null && create) {
            settings = SettingsData.createSettings(SETTINGS_TYPE, SETTINGS_NAME, true);
            settings.setUserData(masterUser);
            collection.add(settings);
        } else if (settings != null && settings.getUserData() == null) {
            settings.setUserData(masterUser);
        }
        return settings;
    }
}
