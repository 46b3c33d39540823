package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SyntheticSymbolMgr;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the in-memory list of monitored pairs and saves them to settings collection 23 of the
 * master user. Pairs handled by the pairs handler are each saved as their own setting, named after
 * the pair. Legacy pairs are saved together as XML values in the single "PAIRS" setting, keyed by
 * uuid. All state is static; the single instance exists only so it can be registered as a
 * symbol-change listener on each pair.
 */
public class MonitoredPairMgr implements NSymbolChangedListener {

    private static final String OLD_PAIRS_KEY = "PAIRS";

    private static final String PRINT_LINE_HD = "MonitoredPairMgr - ";

    // keep a list of the monitored pairs.
    private static List<MonitoredPair> mPairs = new CopyOnWriteArrayList<MonitoredPair>();
    /**
     * Set to true before the load runs, so the load happens at most once per run, even when it
     * returns early without reading anything.
     */
    private static AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Shared by every save and load, and cleared at the start of each one. It holds only the
     * errors of the most recent operation.
     */
    private static ArrayList<String> lastErrors = new ArrayList<String>();

    /**
     * The manager listens to the pairs only while this list is non-empty; see addChangeListener
     * and removeChangeListener.
     */
    private static List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();

    // singleton instance
    private final static MonitoredPairMgr instance = new MonitoredPairMgr();


    private MonitoredPairMgr() {}


    /**
     * Loads the pairs first, so the first listener causes the manager to be attached to every
     * existing pair.
     */
    public static void addChangeListener(ChangeListener listener) {
        initList();
        changeListeners.add(listener);
        // Pairs created or loaded later attach the manager themselves whenever this list is
        // non-empty.
        if (changeListeners.size() == 1) {

            for (MonitoredPair p : mPairs) {
                p.addListener(instance);
            }
        }
    }


    public static void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
        // Once the last listener is removed, the manager detaches from every pair, so pair symbol
        // changes are no longer forwarded.
        if (changeListeners.size() == 0) {

            for (MonitoredPair p : mPairs) {
                p.removeListener(instance);
            }
        }
    }


    public static void addOrUpdateMonitoredPair(MonitoredPair mPair, int sourceOwnerId) {
        addOrUpdateMonitoredPair(mPair, sourceOwnerId, null);
    }


    /**
     * origName is the pair's name before the edit. When it differs from the new name, ignoring
     * case, the setting saved under the old name is deleted after the new one is saved.
     */
    public static void addOrUpdateMonitoredPair(MonitoredPair mPair, int sourceOwnerId, String origName) {
        instance.doAddOrUpdateEvent(mPair, sourceOwnerId, origName);
    }


    public static void deleteMonitoredPair(MonitoredPair mPair, int sourceOwnerId) {
        instance.doDeleteEvent(mPair, sourceOwnerId);
    }


    /**
     * Listeners are notified even when doEvent could not save the pair; check getLastErrors
     * afterwards.
     */
    public static void throwEvent(MonitoredPair mPair, int ownerId, SyntheticSymbolEvent.Type type) {
        SyntheticSymbolEvent mpe = new SyntheticSymbolEvent(mPair, ownerId, type);
        instance.doEvent(mpe);
        notifyListeners(mpe);
    }


    private static int notifyListeners(SyntheticSymbolEvent mpe) {

        ChangeEvent changeEvent = new ChangeEvent(mpe);

        // The count includes listeners that threw, because each failure is caught and logged so
        // the remaining listeners still run.
        int count = 0;
        for (ChangeListener listener : changeListeners) {
            try {
                listener.stateChanged(changeEvent);
            } catch (Exception ex) {
                println("Error notifying listener of change event: " + ex.getMessage(), ex);
            }
            count++;
        }

        return count;
    }


    /**
     * Returns the pairs that are not handled by the pairs handler, i.e. the pairs
     * stored in the legacy format. The list is empty unless legacy pairs are enabled.
     *
     * @return
     */
    public static List<MonitoredPair> getPairsListLegacy() {
        return getPairsListPrivate(true);
    }


    /**
     * Returns the pairs that are handled by the pairs handler, excluding the pairs
     * stored in the legacy format.
     *
     * @return
     */
    public static List<MonitoredPair> getPairsList() {
        return getPairsListPrivate(false);

    }


    private static List<MonitoredPair> getPairsListPrivate(boolean legacyPairs) {
        initList();

        // copy the list
        List<MonitoredPair> alllist = new ArrayList<MonitoredPair>(mPairs);

        // return list
        List<MonitoredPair> retlist = new ArrayList<MonitoredPair>();

        // Pairs with no handler count as handled by the pairs handler, because isPairsHandlerXML
        // returns true for them. When legacy pairs are disabled, the legacy list is always empty.
        boolean enableOldPairs = isEnableOldPairs();

        for (MonitoredPair pair : alllist) {
            // it should already be associated, but do it to make sure
            if (pair.getHandler() == null) {
                // This also fixes the handler for later calls, because getHandler is no longer
                // null after it.
                pair.associateHandler(false);
            }

            if (legacyPairs) {
                if (enableOldPairs && (!isPairsHandlerXML(pair))) {
                    retlist.add(pair);
                }
            } else {
                if (isPairsHandlerXML(pair)) {
                    retlist.add(pair);
                }
            }
        }

        return retlist;
    }


    public static MonitoredPair getPair(String name) {
        initList();

        if (name != null && name.length() > 0) {
            for (MonitoredPair p : mPairs) {
                // The name match ignores case. contains and symbolChanged compare
                // case-sensitively.
                if (name.equalsIgnoreCase(p.getName())) {
                    return p;
                }
            }
        }

        return null;
    }


    public static MonitoredPair getPairByUuid(String uuid) {
        initList();

        if (uuid != null && uuid.length() > 0) {
            for (MonitoredPair p : mPairs) {
                // This lookup ignores case; getActivePairForUuid, which the save and delete paths
                // use, does not.
                if (uuid.equalsIgnoreCase(p.getUuid())) {
                    return p;
                }
            }
        }

        return null;
    }


    /**
     * Returns a copy of the pair for editing.
     *
     * @param pair
     * @return MonitoredPair
     */
    public static MonitoredPair getCopyForEdit(MonitoredPair pair) {
        if (pair == null) {
            return null;
        }
        
        return pair.copy(); 
    }


    /**
     * Returns a copy of the pair to be saved as a new pair, without a uuid and
     * with a unique name.
     *
     * @param pair
     * @return MonitoredPair
     */
    public static MonitoredPair getCopyForNew(MonitoredPair pair) {
        if (pair == null) {
            return null;
        }
        
        MonitoredPair copy = pair.copy();
        // With a null uuid, the save paths assign a new random uuid and treat the copy as a new
        // pair.
        copy.setUuid(null);
        String name = getUniqueName(copy.getName());
        copy.setName(name);
        
        return copy;
    }


    /**
     * @param name
     * @return boolean
     */
    private static boolean contains(String name) {
        initList();
        
        if (name == null) {
            return false;
        }

        for (MonitoredPair p : mPairs) {
            // This is a case-sensitive match, so "#ibm/msft" does not block "#IBM/MSFT".
            if (name.equals(p.getName())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Checks that the new name is unique.
     */
    public static boolean isNameValid(MonitoredPair mPair) {
        initList();
        
        if (mPair == null) {
            return false;
        }
        
        List<String> errors = new ArrayList<String>();
        checkNameValid(mPair, errors);
        if (errors.size() > 0) {
            println("invalid pair symbol name: " + errors.toString());
            return false;
        }
        
        return true;
    }


    /**
     * Checks that the new name is unique.
     */
    public static boolean isNameValidForNewPair(String name) {
        initList();
        
        if (name == null) {
            return false;
        }
        
        List<String> errors = new ArrayList<String>();
        checkNameValidForNewPair(name, errors);
        if (errors.size() > 0) {
            println("invalid pair symbol name: " + errors.toString());
            return false;
        }
        
        return true;
    }


    /**
     * Checks that the new name is unique.
     */
    private static boolean checkNameValid(MonitoredPair mPair, List<String> errors) {
        initList();
        
        // A name is valid if it is not empty and no synthetic symbol of any kind has it, unless
        // that symbol has the same uuid as this pair.
        String name = mPair.getName();
        
        if (Util.isEmpty(name)) {
            errors.add("pair symbol name is missing");
            return false;
        }
        
        // check for unique name
        SyntheticSymbol ssym = SyntheticSymbolMgr.getSyntheticSymbol(name);

        if (ssym != null) {
            // the name already exists. If this is an update operation, make sure
            // its the same pair
            String uuid = mPair.getUuid();
            // A pair with a null uuid never matches, so a new pair cannot take an existing name.
            boolean uuidMatches = (uuid != null && uuid.equals(ssym.getUuid()));
            if (uuidMatches == false) {
                errors.add("pair symbol name is not unique - another pair has the name: " + name);
                return false;
            }
        }
        
        return true;
    }


    /**
     * Checks that the new name is unique.
     */
    private static boolean checkNameValidForNewPair(String name, List<String> errors) {
        initList();
        
        if (Util.isEmpty(name)) {
            errors.add("pair symbol name is missing");
            return false;
        }

        // check for unique name
        SyntheticSymbol ssym = SyntheticSymbolMgr.getSyntheticSymbol(name);

        // Any existing synthetic symbol with this name rejects it; there is no uuid exception
        // here.
        if (ssym != null) {
            errors.add("pair symbol name is not unique - another pair has the name: " + name);
            return false;
        }
        
        return true;
    }


    /**
     * This returns a unique name to use as the default name for this Synthetic Symbol,
     * built from its two symbols.
     * 
     * Returns null if the name is already set to a non-empty value, or if either
     * symbol is empty.
     * 
     * @param mPair
     * @return String
     */
    public static String getDefaultName(MonitoredPair mPair) {
        initList();
        
        // Returns null when the pair already has a name, so a name the user entered is never
        // replaced.
        if (Util.isEmpty(mPair.getName()) == false) {
            return null;
        }
        
        if (Util.isEmpty(mPair.getSymbol1()) || Util.isEmpty(mPair.getSymbol2())) {
            return null;
        }
        
        String prefix = getBaseDefaultName(mPair.getSymbol1(), mPair.getSymbol2());
        String defaultName = prefix;
        int idx = 1;

        // For example, if "#IBM/MSFT" and "#IBM/MSFT#1" are taken, this returns "#IBM/MSFT#2".
        while (contains(defaultName)) {
            defaultName = prefix + "#" + idx;
            idx++;
        }
        return defaultName;
    }


    public static String getDefaultName(SymbolData sd1, SymbolData sd2) {
        initList();
        
        if (sd1 == null || sd2 == null) {
            return null;
        }

        String symbol1 = sd1.getDisplaySymbolString(false);
        String symbol2 = sd2.getDisplaySymbolString(false);

        if (Util.isEmpty(symbol1) || Util.isEmpty(symbol2)) {
            return null;
        }

        String prefix = getBaseDefaultName(symbol1, symbol2);
        return getUniqueName(prefix);    
    }



    public static String getDefaultName(String symbol1, String symbol2) {
        initList();
        
        if (symbol1 == null || Util.isEmpty(symbol1) || symbol2 == null || Util.isEmpty(symbol2)) {
            return null;
        }

        String prefix = getBaseDefaultName(symbol1, symbol2);
        return getUniqueName(prefix);
    }


    /**
     * @param name
     */
    private static String getUniqueName(String name) {
        initList();
        
        if (Util.isEmpty(name)) {
            return name;
        }
        
        String prefix = name;
        String defaultName = prefix;
        int idx = 1;

        // For example, for "#IBM/MSFT" with "#IBM/MSFT" taken, this returns "#IBM/MSFT#1". Because
        // the prefix itself is kept, copying "#IBM/MSFT#1" can give "#IBM/MSFT#1#1".
        while (contains(defaultName)) {
            defaultName = prefix + "#" + idx;
            idx++;
        }
        return defaultName;
    }


    /**
     * Checks if the pair symbol name may be changed to a new default. This is true
     * if the previous name is null or empty, equals the base default name for the two
     * symbols, or starts with that base default name followed by a hash. It is also true
     * if the previous name equals the base default name built with one or both symbols
     * left blank.
     * 
     * For example with symbols "IBM" and "MSFT" the base default name is "#IBM/MSFT",
     * so "#IBM/MSFT", "#IBM/MSFT#1", "#/", "#IBM/" and "#/MSFT" may be replaced, while a
     * name the user set himself is kept.
     * 
     * @param symbol1
     * @param symbol2
     * @param prevName
     * @return
     */
    public static boolean canSetNewDefaultName(String symbol1, String symbol2, String prevName) {
        if (Util.isEmpty(prevName)) {
            return true;
        }
        
        // Base names are always uppercase, so the previous name is uppercased before comparing.
        String prevNameUppercase = prevName.toUpperCase();
        
        // this is what the default name would be set to based on the symbol 1 and 2
        String basename =  getBaseDefaultName(symbol1, symbol2);
        // The "#" suffix check also accepts "#IBM/MSFT#1" when the symbols are "IBM" and "MSFT".
        if (prevNameUppercase.equals(basename) || prevNameUppercase.startsWith(basename + "#")) {
            return true;
        }

        // if either symbol was blanked out, then the new default would not have been changed.
        // Allow the change if the prev name was blanked out for one or the other or both.

        // b1 = #/
        // b2 = #IBM/
        // b3 = #/MSFT
        String b1 =  getBaseDefaultName(null, null);
        String b2 =  getBaseDefaultName(symbol1, null);
        String b3 =  getBaseDefaultName(null, symbol2);

        if (prevNameUppercase.equals(b3) || prevNameUppercase.equals(b2) || prevNameUppercase.equals(b1)) {
            return true;
        }

        // these names should not be replaced
        return false;
    }


    /**
     * Returns a default name based on the two symbols. This is similar to getDefaultName, but that
     * method checks if the name is also unique. In that case it will be
     * "#IBM/MSFT#1" for example if "#IBM/MSFT" is already taken. This method does not check
     * for a unique name. This name is just "#IBM/MSFT" in that case.
     * 
     * @param symbol1
     * @param symbol2
     * @return String
     */
    private static String getBaseDefaultName(String symbol1, String symbol2) {
        if (symbol1 == null) {
            symbol1 = "";
        }

        if (symbol2 == null) {
            symbol2 = "";
        }

        // For example, "ibm" and "msft" give "#IBM/MSFT", and null and null give "#/".
        String basename = "#" + symbol1 + "/" + symbol2;

        basename = basename.toUpperCase();
        
        return basename;
    }


    /**
     * This returns the live shared list, not a copy; the next save or load clears it.
     */
    public static ArrayList<String> getLastErrors() {
        return lastErrors;
    }


    public static void clearLastErrors() {
        lastErrors.clear();
    }


    /**
     * Saves, updates or deletes the pair in settings and in memory. It does not notify listeners;
     * throwEvent does that afterwards.
     */
    private void doEvent(SyntheticSymbolEvent mpe) {
        if (mpe == null) {
            return;
        }

        if ((mpe.getSyntheticSymbol() instanceof MonitoredPair) == false) {
            return;
        }

        MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();

        //
        // Saving.
        //
        if (mpe.typeEquals(SyntheticSymbolEvent.Type.CREATE) || mpe.typeEquals(SyntheticSymbolEvent.Type.MODIFY)) {

            DataSource userData = UserData.getMasterUser();
            SettingsCollection collection = userData.getSettingsCollection(23);

            // see if this is a new uuid
            if (mpe.typeEquals(SyntheticSymbolEvent.Type.CREATE)) {
                // The uuid must be set before saving, because the legacy branch uses it as the
                // property key and later lookups match on it.
                if (mPair.getUuid() == null) {
                    mPair.setUuid(UUID.randomUUID().toString());
                }
            }

            // save the pair
            lastErrors.clear();

            if (isPairsHandlerXML(mPair)) {
                String pairSymbolName = mPair.getName();

                // Only pairs handled by the pairs handler are name-checked; legacy pairs are saved
                // under their uuid with no name check.
                if (checkNameValid(mPair, lastErrors)) {

                    SettingsData settingsData = collection.get(pairSymbolName);

                    if (settingsData == null) {

                        settingsData = new SettingsData(23, pairSymbolName);
                    }

                    // save returns any errors in lastErrors. If there are no errors, then save.
                    mPair.saveToSettingsData(settingsData, lastErrors);

                    if (lastErrors.size() == 0) {

                        userData.saveSetting(settingsData);

                        if (mpe.typeEquals(SyntheticSymbolEvent.Type.CREATE)) {

                            // associate the handler with this pair
                            mPair.associateHandler(false);

                            // store in the list
                            mPairs.add(mPair);

                            if (changeListeners.size() > 0) {
                                mPair.addListener(instance);
                            }
                        } else {

                            // "replace" the pair in our active list - pick up any real time attribute changes. This also
                            // makes sure both copies get any attrib changes.
                            MonitoredPair p = getActivePairForUuid(mPair.getUuid());

                            // The active pair may be a different object than the edited one;
                            // copying the fields keeps both in step.
                            if (p != null) {
                                // if the name is changing, then the setting under the old name should be deleted
                                String origName = p.getName();
                                if (origName != null && pairSymbolName.equalsIgnoreCase(origName) == false) {
                                    SettingsData oldSettingsName = collection.get(origName);
                                    if (oldSettingsName != null) {
                                        userData.deleteSetting(oldSettingsName);
                                    }
                                }
                                p.replaceFields(mPair);
                            }
                        }
                    }
                }
            } else {

                String xml = mPair.toXML(lastErrors);

                if (lastErrors.size() == 0) {
                    println(2, mpe.getActionCommand() + " monitored pair: \r\n" + xml);

                    SettingsData settingsData = collection.get(OLD_PAIRS_KEY);

                    if (settingsData == null) {
                        settingsData = new SettingsData(23, OLD_PAIRS_KEY);
                    }

                    // Adds or replaces this pair's entry, then saves the whole "PAIRS" setting,
                    // including every other legacy pair.
                    settingsData.put(mPair.getUuid(), xml);

                    userData.saveSetting(settingsData);

                    if (mpe.typeEquals(SyntheticSymbolEvent.Type.CREATE)) {

                        // associate the handler with this pair
                        mPair.associateHandler(false);

                        // store in the list
                        mPairs.add(mPair);

                        if (changeListeners.size() > 0) {
                            mPair.addListener(instance);
                        }
                    } else {

                        // "replace" the pair in our active list - pick up any real time attribute changes. This also
                        // makes sure both copies get any attrib changes.
                        MonitoredPair p = getActivePairForUuid(mPair.getUuid());

                        if (p != null) {
                            p.replaceFields(mPair);
                        }
                    }
                }
            }

            if (lastErrors.size() > 0) {
                println("Error saving new or edited pair: " + lastErrors.toString());
            }
        }
        //
        // Deleting.
        //
        else if (mpe.typeEquals(SyntheticSymbolEvent.Type.DELETE)) {

            DataSource userData = UserData.getMasterUser();
            SettingsCollection sc = userData.getSettingsCollection(23);

            if (isPairsHandlerXML(mPair)) {
                String pairSymbolName = mPair.getName();

                if (pairSymbolName != null && pairSymbolName.length() > 0) {

                    // The setting is found by the name the pair has now. If that name was changed,
                    // nothing is found and the pair stays in memory.
                    SettingsData sd = sc.get(pairSymbolName);

                    if (sd == null) {
                        return;
                    }

                    userData.deleteSetting(sd);

                    // remove the pair from the list.
                    MonitoredPair p = getActivePairForUuid(mPair.getUuid());
                    if (p != null) {
                        mPairs.remove(p);
                        p.cleanup();
                        p = null;
                    }
                }
            } else {

                SettingsData sd = sc.get(OLD_PAIRS_KEY);

                if (sd == null) {
                    return;
                }

                // Only this pair's entry is removed; the remaining legacy pairs are saved again.
                sd.getProperties().remove(mPair.getUuid());

                // make the server call to update this list
                UserData.getMasterUser().saveSetting(sd);

                // remove the pair from the list.
                MonitoredPair p = getActivePairForUuid(mPair.getUuid());
                if (p != null) {
                    mPairs.remove(p);
                    p.cleanup();
                    p = null;
                }
            }
        }
    }


    private void doAddOrUpdateEvent(MonitoredPair mPair, int sourceOwnerId, String origName) {
        if (mPair == null) {
            return;
        }
        
        // clear the last errors
        lastErrors.clear();
        
        // see if this is existing
        if (mPair.getUuid() == null) {
            // The uuid is assigned before the lookup below, so a new pair finds no active pair and
            // is treated as a create.
            mPair.setUuid(UUID.randomUUID().toString());
        }

        // The original pair, null if this is a new symbol
        MonitoredPair origPair = getActivePairForUuid(mPair.getUuid());
        
        // The user data store to write to
        DataSource userData = UserData.getMasterUser();

        // the user data settings collection to write to
        SettingsCollection collection = userData.getSettingsCollection(23);

        /**
         * write out the new symbol
         */
        if (isPairsHandlerXML(mPair)) {
            
            String pairSymbolName = mPair.getName();
            // On a name error, nothing is saved, memory is left unchanged and listeners are not
            // notified.
            if (checkNameValid(mPair, lastErrors)) {
                SettingsData settingsData = collection.get(pairSymbolName);

                if (settingsData == null) {
                    settingsData = new SettingsData(23, pairSymbolName);
                }

                // save serializes to settingsData and returns any errors in lastErrors. 
                mPair.saveToSettingsData(settingsData, lastErrors);

                if (lastErrors.size() == 0) {
                    // save to the user data
                    userData.saveSetting(settingsData);

                    // if this is an update, and the name is changing, then the setting under the old name should be deleted
                    if (origName != null && pairSymbolName.equalsIgnoreCase(origName) == false) {

                        // The old setting is deleted only after the new one is saved, so a failure
                        // between the two steps leaves two settings rather than none.
                        SettingsData oldSettingsName = collection.get(origName);
                        if (oldSettingsName != null) {
                            userData.deleteSetting(oldSettingsName);
                        }
                    }
                }
            }
        } else {
            // The legacy branch skips the name check and only requires the XML to serialize
            // without errors.
            String xml = mPair.toXML(lastErrors);

            if (lastErrors.size() == 0) {
                println(2, "add/modify monitored pair: \n" + xml);

                SettingsData settingsData = collection.get(OLD_PAIRS_KEY);

                if (settingsData == null) {
                    settingsData = new SettingsData(23, OLD_PAIRS_KEY);
                }

                settingsData.put(mPair.getUuid(), xml);

                // save to the user data
                userData.saveSetting(settingsData);

            }
        }

        // Saving to settings happens before the memory change, so a failed save never changes the
        // active list.
        if (lastErrors.size() > 0) {
            println("Error saving new or edited pair: " + lastErrors.toString());
            return;
        }

        /**
         * write into runtime memory
         */
        if (origPair == null) {
            // associate the handler with this pair
            mPair.associateHandler(false);

            // store in the list
            mPairs.add(mPair);

            if (changeListeners.size() > 0) {
                mPair.addListener(instance);
            }
        } else {
            // "replace" the pair in our active list - pick up any real time attribute changes. This also
            // makes sure both copies get any attrib changes.
            origPair.replaceFields(mPair);
        }

        /**
         * notify listeners
         */
        if (origPair != null) {
            // On an update, listeners receive the active pair, not the edited copy passed in.
            notifyListeners(new SyntheticSymbolEvent(origPair, sourceOwnerId, SyntheticSymbolEvent.Type.MODIFY));
        } else {
            notifyListeners(new SyntheticSymbolEvent(mPair, sourceOwnerId, SyntheticSymbolEvent.Type.CREATE));
        }
    }


    /**
     * Only pairs already in the active list can be deleted; an unknown uuid is logged and nothing
     * changes.
     */
    private void doDeleteEvent(MonitoredPair inPair, int sourceOwnerId) {
        if (inPair == null) {
            return;
        }
        
        MonitoredPair origPair = getActivePairForUuid(inPair.getUuid());
        if (origPair == null) {
            println("Error deleting pair, could not find existing Pair with uuid: " + inPair.getUuid());
            return;
        }

        /**
         * Delete from User Settings
         */
        DataSource userData = UserData.getMasterUser();
        SettingsCollection sc = userData.getSettingsCollection(23);
        if (sc != null) {
            if (isPairsHandlerXML(inPair)) {
                // The name comes from the active pair, because the passed-in copy may carry an
                // edited name that has no setting.
                String pairSymbolName = origPair.getName();

                if (pairSymbolName != null && pairSymbolName.length() > 0) {

                    SettingsData sd = sc.get(pairSymbolName);
                    if (sd != null) {
                        userData.deleteSetting(sd);
                    }
                }
            } else {

                SettingsData sd = sc.get(OLD_PAIRS_KEY);
                if (sd != null) {
                    sd.getProperties().remove(origPair.getUuid());
                    userData.saveSetting(sd);
                }
            }
        }

        /**
         * cleanup the runtime architecture
         */
        // remove the pair from the list.
        mPairs.remove(origPair);

        // Cleanup runs before listeners are notified, so they receive a pair that has already been
        // cleaned up.
        origPair.cleanup();

        /**
         * notify the listeners
         */
        notifyListeners(new SyntheticSymbolEvent(origPair, sourceOwnerId, SyntheticSymbolEvent.Type.DELETE));
    }


    /**
     * Associates a handler as a side effect. A pair with no handler even after association counts
     * as handled by the pairs handler.
     */
    public static boolean isPairsHandlerXML(MonitoredPair mPair) {
        if (mPair.getHandler() == null) {
            mPair.associateHandler(false);
        }

        SyntheticSymbolHandler handler = mPair.getHandler();

        // The handler is matched by simple class name, so renaming that class changes which
        // storage format is used.
        return ((handler == null) || handler.getClass().getSimpleName().equals("PairsSyntheticSymbolHandler"));

    }


    /**
     * Re-associates the handler of each pair and publishes the pairs whose attributes changed.
     */
    public static void checkHandlers() {

        // The list is copy-on-write, so pairs added or removed during the loop do not affect it.
        for (MonitoredPair pair : mPairs) {
            boolean changed = false;
            pair.associateHandler(false);
            if (pair.getHandler() != null) {
                changed = pair.getHandler().calculateSyntheticSymbolDataAttributes(pair);
            }
            if (changed) {
                // Publishes only when the handler reports that the attributes changed.
                pair.publish(26);
            }
        }
    }


    private MonitoredPair getActivePairForUuid(String uuid) {
        if (uuid != null && uuid.length() > 0) {
            for (MonitoredPair mPair : mPairs) {
                // Case-sensitive uuid match, unlike getPairByUuid.
                if (uuid.equals(mPair.getUuid())) {
                    return mPair;
                }
            }
        }

        return null;
    }


    /**
     * Synchronized together with the flag, so concurrent first callers wait until the first load
     * ends.
     */
    private static synchronized void initList() {
        if (!isInitialized.compareAndSet(false, true)) {
            return;
        }

        println("loading monitored pairs (synthetic symbols)");

        DataSource userData = UserData.getMasterUser();

        SettingsCollection pairsCollection = null;
        // If there is no master user or collection yet, the flag stays set and the list stays
        // empty.
        if (userData == null) {
            return;
        }

        pairsCollection = userData.getSettingsCollection(23);
        if (pairsCollection == null) {
            return;
        }

        int count = 0;
        long startTime = System.currentTimeMillis();

        // The legacy pairs are read before the "PAIRS" setting may be deleted below.
        if (isEnableOldPairs()) {

            SettingsData settingsData = null;
            Properties properties = null;

            settingsData = pairsCollection.get(OLD_PAIRS_KEY);

            if (settingsData != null) {
                properties = settingsData.getProperties();
            }

            // loop through the pairs and parse the xml, and add the pairs to the list of pairs
            if (properties != null) {
                // Each property except "Name" is a uuid mapped to one pair's XML.
                for (String propName : properties.stringPropertyNames()) {

                    // skip the name property of the settings
                    if (propName.equals("Name")) {
                        continue;
                    }

                    String mPairXML = properties.getProperty(propName);

                    if (mPairXML != null) {
                        // Each entry is parsed on its own, and an exception is caught per entry,
                        // so one bad entry does not stop the rest.
                        lastErrors.clear();
                        try {
                            MonitoredPair mPair = MonitoredPair.fromXML(mPairXML, lastErrors);
                            if (mPair != null) {
                                // An entry with parse errors or no uuid is logged and skipped.
                                if ((lastErrors.size() > 0) || (mPair.getUuid() == null)) {
                                    println("Error loading monitored pair, " + lastErrors.toString());
                                } else {
                                    println(1, "loaded monitored pair: " + mPair.getName());

                                    if (changeListeners.size() > 0) {
                                        mPair.addListener(instance);
                                    }

                                    mPairs.add(mPair);
                                    count++;
                                }
                            }
                        } catch (Exception ex) {
                            println("Error loading monitored pair", ex);
                        }
                    }
                }
            }

        }

        // load the pairs stored as individual settings named with a leading '#'
        if (isPairsFeatureEnabled()) {

            Enumeration<SettingsData> enumeration = pairsCollection.elements();

            while (enumeration.hasMoreElements()) {
                lastErrors.clear();
                SettingsData settings = enumeration.nextElement();

                if (settings == null) {
                    continue;
                }

                String name = settings.getSettingsName();
                // Only settings whose names start with "#" are read as individual pairs; the
                // legacy "PAIRS" setting is skipped.
                if ((name == null) || OLD_PAIRS_KEY.equalsIgnoreCase(name) || !name.startsWith("#")) {
                    continue;
                }

                try {

                    MonitoredPairBean bean = new MonitoredPairBean();

                    bean.loadFromSettingsData(settings, lastErrors);

                    if (lastErrors.size() > 0) {
                        println("Error loading monitored pair, " + lastErrors.toString());
                        continue;
                    }

                    MonitoredPair mPair = new MonitoredPair(bean);

                    // A pair without a uuid could never be found for an update or delete, so it is
                    // skipped.
                    if (mPair.getUuid() == null) {
                        println("Error loading monitored pair -- uuid is null");
                        continue;
                    }

                    println(1, "loaded monitored pair: " + mPair.getName());

                    if (changeListeners.size() > 0) {
                        mPair.addListener(instance);
                    }

                    mPairs.add(mPair);
                    count++;

                } catch (Exception ex) {
                    println("Error loading monitored pair", ex);
                }
            }
        }

        // With legacy pairs disabled, the "PAIRS" setting is deleted from the store. Its pairs
        // were not loaded, so they are gone.
        if (!isEnableOldPairs()) {
            SettingsData settingsData = null;
            settingsData = pairsCollection.get(OLD_PAIRS_KEY);

            if ((settingsData != null) && (userData != null)) {

                // delete from the SettingsCollection
                userData.deleteSetting(settingsData);

                println("removing legacy monitored pairs");
            }
        }

        println("load complete - " + count + " pair(s) loaded, elapsed time: " + (System.currentTimeMillis() - startTime) + "msec");

    }


    @Override
    public int getChangeTypeMask() {
        return 25;
    }


    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        // Only pairs are checked, by comparing the uppercased display symbol with the pair name,
        // case-sensitively.
        String symbolString = event.getSymbolData().getDisplaySymbolString();

        if (symbolString == null || symbolString.length() <= 0) {
            return;
        }

        symbolString = symbolString.toUpperCase();

        MonitoredPair foundPair = null;

        // look for the symbol in the pairs - we are currently only processing changes for pairs
        for (MonitoredPair mPair : mPairs) {
            if (symbolString.equals(mPair.getName())) {
                foundPair = mPair;
                break;
            }
        }

        // if the symbol was found, then publish the change
        if (foundPair != null) {
            // Owner id 0 is used for market updates that no caller started.
            notifyListeners(new SyntheticSymbolEvent(foundPair, 0, SyntheticSymbolEvent.Type.MKT_UPDATE));
        }
    }


    private static void println(String msg, Exception e) {
        StringOut.println(PRINT_LINE_HD + msg);
        StringOut.printException(e);
    }


    private static void println(String msg) {
        StringOut.println(PRINT_LINE_HD + msg);
    }


    private static void println(int level, String msg) {
        // Prints only when the level is at or above the current dev level.
        if (level >= StringOut.getDevLevel()) {
            StringOut.println(PRINT_LINE_HD + msg);
        }
    }

    public static final boolean isPairsFeatureEnabled() {
        return UserData.getMasterUser().isFeatureEnabled(57);
    }

    public static final boolean isEnableOldPairs() {
        return UserData.getMasterUser().isFeatureEnabled(147);
    }
    

}
