/*
 * Keeps the master user's list of order-type names in a static cache, loaded lazily from a
 * settings entry and written back by saveTargetNotes. Entries are stored as a count plus one
 * indexed name per slot, and the getters can add a leading blank for pickers. resetTargetNotes
 * drops the cache and reloads it at once.
 */
package com.rentazo.fa.data.tm.misc;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class TargetNotes {
    protected static final String ORDER_TYPE_NAME_LID = "OrderTypeName";
    protected static final String NUM_ORDER_TYPES_LID = "NumOrderTypes";
    protected static final String ORDER_TYPE_PREF_LID = "OrderTypes";
    protected static final String EMPTY_STRING = "";

    /**
     * Shared cache; null means not yet loaded or no master user, so the load is retried on later
     * reads.
     */
    private static String[] targetNotes = null;

    public TargetNotes() {
        // Do Nothing
    }

    /**
     * @return An array containing order types, with an empty String as the first element of the array.
     */
    public static String[] getTargetNotesWithBlank() {
        int numOfOrderTypes = 0;
        String[] userOrderTypes = getTargetNotes();
        if (userOrderTypes != null) {
            numOfOrderTypes = userOrderTypes.length;
        }

        // A null list gives a one-element array holding just the blank.
        String[] returnOrderTypes = new String[numOfOrderTypes + 1];
        returnOrderTypes[0] = EMPTY_STRING;

        for (int i = 0; i < numOfOrderTypes; i++) {
            returnOrderTypes[i + 1] = userOrderTypes[i];
        }

        return returnOrderTypes;
    }

    public static List<String> getTargetNotesList(boolean includeEmptyItem) {
        List<String> list = new ArrayList<String>();

        if (includeEmptyItem)
            list.add(EMPTY_STRING);

        String[] notes = getTargetNotes();

        if (notes != null && notes.length > 0) {
            for (int i = 0; i < notes.length; i++) {
                list.add(notes[i]);
            }
        }
        return list;
    }

    /**
     * @return null if there is no master user, an empty array if there are no order types configured for this user,
     * otherwise an array containing all the user's order types.
     */
    public static String[] getTargetNotes() {
        if (targetNotes == null)
            targetNotes = loadTargetNotes();

        return targetNotes;
    }

    public static void saveTargetNotes(String[] newOrderTypes) {
        // The setting name matches ORDER_TYPE_PREF_LID, which the loader reads back.
        SettingsData orderTypesLayout = new SettingsData(0, "OrderTypes", true);
        // The cache is updated before the write, so readers see the new list even when no master
        // user exists to store it.
        TargetNotes.targetNotes = newOrderTypes;

        // newOrderTypes must not be null; reading its length throws otherwise.
        int numOfOrderTypes = newOrderTypes.length;
        orderTypesLayout.putInt(NUM_ORDER_TYPES_LID, numOfOrderTypes);

        for (int i = 0; i < numOfOrderTypes; i++) {
            // Keys are the name prefix plus the index, e.g. three types store "OrderTypeName0" to
            // "OrderTypeName2" beside a count of 3.
            orderTypesLayout.put(ORDER_TYPE_NAME_LID + i, newOrderTypes[i]);
        }

        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            userData.saveSetting(orderTypesLayout);
        }

        //should we build up an inverse map now?
    }

    protected static String[] loadTargetNotes() {
        String[] userOrderTypes = null;

        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            SettingsCollection setColl = userData.getSettingsCollection(0);
            SettingsData settingsData = setColl.get(ORDER_TYPE_PREF_LID);

            if (settingsData != null) {
                // A missing count reads as 0, giving an empty array; a missing indexed name
                // becomes an empty string.
                int numOrderTypes = settingsData.getInt(NUM_ORDER_TYPES_LID, 0);
                userOrderTypes = new String[numOrderTypes];

                for (int i = 0; i < numOrderTypes; i++) {
                    userOrderTypes[i] = settingsData.get(ORDER_TYPE_NAME_LID + i);
                    if (userOrderTypes[i] == null) {
                        userOrderTypes[i] = EMPTY_STRING;
                    }
                }
            } else {
                userOrderTypes = new String[0];
            }

        }

        return userOrderTypes;
    }

    /**
     * Reads only the cache, so before the first load it returns false without loading; matching is
     * exact and case-sensitive.
     */
    public static boolean contains(String orderType) {
        if (targetNotes == null)
            return false;
        for (String s : targetNotes) {
            if (s.equals(orderType))
                return true;
        }
        return false;
    }

    public static void resetTargetNotes() {
        TargetNotes.targetNotes = null;
        getTargetNotes();
    }

}
