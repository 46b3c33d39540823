package com.rentazo.fa.data.tm.tmjobs;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The master user of a test: the program's own user data, logged in nowhere. Its settings server
 * is a map that keeps each saved setting as the zipped bytes the server would send back.
 */
public class LocalSettingsUser extends UserDataImpl {

    private final Map<Integer, SettingsCollection> collections = new HashMap<>();

    public static LocalSettingsUser install() {
        LocalSettingsUser user = new LocalSettingsUser();
        user.setDomain("TESTCO");
        UserData.setMasterUser(user);
        return user;
    }

    @Override
    public SettingsCollection getSettingsCollection(int settingsType) {
        return collections.computeIfAbsent(settingsType, type -> new SettingsCollection());
    }

    @Override
    public String saveSetting(SettingsData sd) {
        sd.put("Name", sd.getName());
        SettingsData stored = SettingsData.createSettings(sd.getType(), sd.getName(), false);
        stored.setUnZippedData(SettingsData.getZippedData(sd.getName(), sd.createByteArray()));
        getSettingsCollection(sd.getType()).add(stored);
        return null;
    }

    @Override
    public String deleteSetting(SettingsData sd) {
        getSettingsCollection(sd.getType()).remove(sd);
        return null;
    }
}
