package com.rentazo.fa.data.oe;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.service.response.RefIdByAccount;
import com.rentazo.service.response.ResponseUtil;
import com.rentazo.service.tpp.TPPService;
import com.rentazo.service.tpp.TPPServiceUtil;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the ref ids loaded from the settings, the ref id files and the end points.
 *
 * @see OERefIDsSymbolResolver
 * @see OERefIDsSymbolResolver#getResolveSymbolKey
 */
public class OERefIDsData {

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String SETTINGS = "ItemListFiles";
    public static final String PREF_ITEMS_FILE_LID = "ReferenceIdItems.file";
    public static final String PREF_ITEMS_BY_SYMBOL_FILE_LID = "RefIdBySymbolItems.file";
    public static final String PREF_ITEMS_BY_ACCOUNT_FILE_LID = "RefIdByAccountItems.file";
    public static final String SETTINGS_END_POINT = theStringBundle.getString("end_point");
    public static final String REFIDS_BY_ENDPOINT_LID = theStringBundle.getString("refIdEndPoint");
    public static final String REFIDS_BY_SYMBOL_ENDPOINT_LID = theStringBundle.getString("refIdEndPointSymbol");
    public static final String REFIDS_BY_ACCOUNT_ENDPOINT_LID = theStringBundle.getString("refIdEndPointAccount");

    private static final String REFID_NAME_LID = "RefIDName";
    private static final String NUM_REFIDS_LID = "NumRefIDs";
    private static final String REFID_PREF_LID = "RefIDs";
    private static final String VM_REFID_FILEPATH = "RefIdFilePath";
    private static final String VM_DEFAULT_FILE = "UserRefIds.txt";

    /**
     * The list keeps the original spelling and order. The set holds the lower-case forms used for
     * lookups, and the two are cleared and filled together.
     */
    private static List<String> settingsRefIdList = new ArrayList<>();
    private static HashSet<String> settingsRefIdSet = new HashSet<>();

    private static List<String> prefsFileRefIdList = new ArrayList<>();
    private static HashSet<String> prefsFileRefIdSet = new HashSet<>();
    private static String prefsFileDefault = "";
    private static volatile HashMap<String, String> prefsFileRefIdBySymbol = new HashMap<>();

    private static List<String> prefsEndPointRefIdList = new ArrayList<>();
    private static HashSet<String> prefsEndPointIdSet = new HashSet<>();
    private static String prefsEndPointDefault = "";
    private static volatile HashMap<String, String> prefsEndPointRefIdBySymbol = new HashMap<>();
    /**
     * Each account's list starts with "" so a blank choice is offered first.
     */
    private static HashMap<String, ArrayList<String>> prefsEndPointRefIdByAccount = new HashMap<>();

    private static List<String> vmFileRefIdList = new ArrayList<>();
    private static HashSet<String> vmFileRefIdSet = new HashSet<>();
    private static HashMap<String, ArrayList<String>> prefsFileRefIdByAccount = new HashMap<>();

    private static List<RefIDUpdateListener> listeners = new ArrayList<>();
    private static File loadFilePref = null;
    /**
     * A timestamp of 0 means not loaded or unreadable, so any real timestamp counts as a change.
     */
    private static long loadFileLastModified = 0;
    private static File loadFilePrefBySymbol = null;
    private static long loadFileBySymbolLastModified = 0;
    private static File loadFilePrefByAccount = null;
    private static long loadFileByAccountLastModified = 0;

    /**
     * When false, the next loadItems call performs a full load.
     */
    private static AtomicBoolean itemsLoaded = new AtomicBoolean(false);


    /**
     * Load the values once, in the right sequence, when the class is initialized.
     */
    static {
        // This runs on first use of the class. Without a master user the end point loads are
        // skipped and the settings list stays empty.
        loadItems();
    } // END: static initializer

    /**
    * Reload RefIds.
    *
    */
    public static boolean reloadItems() {
        // Clearing the flag lets loadItems pass its guard and reload every source.
        itemsLoaded.set(false);
        return loadItems();
    } // END: reloadItems


    /**
     * Check RefIds to see if they need to be reloaded.
     * @return true if no reload is needed, otherwise the result of the reload
     */
    public static boolean checkReload() {
        // All three checks run before the test because each one can reset its stored timestamp to
        // 0 when its file has gone.
        boolean isRefIdBySymbol = isBySymbolFileModifiedSinceLastLoad();
        boolean isRefId = isFileModifiedSinceLastLoad();
        boolean isRefIdByAccount = isByAccountFileModifiedSinceLastLoad();

        // If files haven't changed, we are fine
        if (!isRefIdBySymbol && !isRefId && !isRefIdByAccount) {
            return true;
        }

        // reload all files
        return reloadItems();
    } // END: checkReload


    /**
     * Reset the refIDs list from the account manager settings.
     *
     */
    public static void resetRefIDs() {
        settingsRefIdList.clear();
        settingsRefIdSet.clear();
        loadSettingsDataRefIDs();
    } // END: reset refIDs

    /**
     * Refresh the RefIds from the end points and files, and reset the user name and strategy refs.
     */
    public static boolean refreshRefIdsAndUsernameRefs() {
        // Only the result of loadPrefEndPoint reaches the caller, because the symbol and account
        // results are each overwritten by the next call. The file loads return nothing, and unlike
        // loadItems this neither reloads the account manager settings nor touches itemsLoaded.
        boolean listLoaded = true;
        listLoaded = loadPrefEndPointBySymbol();
        listLoaded = loadPrefEndPointByAccount();
        listLoaded = loadPrefEndPoint();
        loadPrefBySymbolListFile();
        loadPrefByAccountListFile();
        loadPrefItemListFile();
        loadVmItemListFile();
        resetUserNameAndStrategyRefs();
        return listLoaded;
    }

    /**
     * The REFIDs saved by the account manager
     */
    public static String[] getSettingsDataRefIDs() {
        List<String> list = getSettingsDataRefIDsPrivate();
        return list.toArray(new String[list.size()]);
    } // END: getSettingsDataRefIDs


    public static String[] getRefIDsIncludingOnesFromFile() {
        return getRefIDsIncludingOnesFromFile(true);
    } // END: getRefIDsIncludingOnesFromFile


    public static String[] getRefIDsIncludingOnesFromFile(boolean includeBlank) {
        checkReload();

        List<String> extraList = new ArrayList<>();
        // Only the first non-empty source is used: the end point, then the preferences file, then
        // the VM file. Sources are never merged.
        if (prefsEndPointRefIdList.size() > 0) {
            extraList.addAll(prefsEndPointRefIdList);
        } else if (prefsFileRefIdList.size() > 0) {
            extraList.addAll(prefsFileRefIdList);
        } else if (vmFileRefIdList.size() > 0) {
            extraList.addAll(vmFileRefIdList);
        }

        List<String> retList = new ArrayList<>(settingsRefIdList);

        if (includeBlank) {
            retList.add(0, "");
        }

        // Extras are matched against the lower-case settings set, so "abc" from a file is dropped
        // when settings hold "ABC". Settings entries keep their own order and the extras follow
        // them. For example, settings [ABC] plus end point [abc, XYZ] gives ["", ABC, XYZ].
        if (extraList.size() > 0) {
            HashSet<String> duplicateCheck = new HashSet<>(settingsRefIdSet);
            for (String refID : extraList) {
                String lowerRefID = refID.toLowerCase();
                if (duplicateCheck.add(lowerRefID)) {
                    retList.add(refID);
                }
            }
        }
        return retList.toArray(new String[retList.size()]);
    } // END: getRefIDsIncludingOnesFromFile


    public static String[] getRefIDsIncludingOnesFromFile(OEMessageAccount account) {
        checkReload();

        // Both branches make the same lookup, and getRefIdByAccount itself prefers the end point
        // list. Account lists already start with "".
        if (prefsEndPointRefIdByAccount != null && !prefsEndPointRefIdByAccount.isEmpty()) {
            // Check to see if the account has its own refId list
            String[] refIdList = getRefIdByAccount(account);
            if (refIdList != null && refIdList.length > 0) {
                return refIdList;
            }
        } else if (prefsFileRefIdByAccount != null && !prefsFileRefIdByAccount.isEmpty()) {
            // Check to see if the account has its own refId list
            String[] refIdList = getRefIdByAccount(account);
            if (refIdList != null && refIdList.length > 0) {
                return refIdList;
            }
        }

        // An account without its own list gets the general list with a leading blank.
        return getRefIDsIncludingOnesFromFile(true);
    } // END: getRefIDsIncludingOnesFromFile


    public static boolean containsRefID(SymbolData symbolData, String refID) {
        if (refID == null) {
            return false;
        }

        if (containsRefID(refID)) {
            return true;
        }

        // If the refID isn't one of the standard ones, see if it is one tied
        // to the symbol.
        if (symbolData != null && hasRefIdBySymbol()) {
            String symbolResolveKey = OERefIDsSymbolResolver.getResolveSymbolKey(symbolData);
            if (symbolResolveKey != null) {
                // The end point value is tried before the file value. A match ignores case, just
                // as the lists do.
                String value = prefsEndPointRefIdBySymbol.get(symbolResolveKey);
                if (value != null && value.equalsIgnoreCase(refID)) {
                    return true;
                }

                value = prefsFileRefIdBySymbol.get(symbolResolveKey);
                if (value != null && value.equalsIgnoreCase(refID)) {
                    return true;
                }
            }
        }

        // We didn't find any matches
        return false;
    } // END: containsRefID


    public static boolean containsRefID(String refID) {
        if (refID == null) {
            return false;
        }

        // Every set stores lower-case text, so membership ignores case.
        String lowerRefID = refID.toLowerCase();
        if (settingsRefIdSet.contains(lowerRefID)) {
            return true;
        }

        // Only the first non-empty set is consulted: the end point, then the preferences file,
        // then the VM file, matching the list that is offered.
        if (prefsEndPointIdSet.size() > 0) {
            if (prefsEndPointIdSet.contains(lowerRefID)) {
                return true;
            }
        } else if (prefsFileRefIdSet.size() > 0) {
            if (prefsFileRefIdSet.contains(lowerRefID)) {
                return true;
            }
        } else if (vmFileRefIdSet.size() > 0) {
            if (vmFileRefIdSet.contains(lowerRefID)) {
                return true;
            }
        }
        return false;
    } // END: containsRefID


    private static boolean loadItems() {
        boolean listLoaded = true;
        // This is a double-checked load. The flag is read again under the class lock, so two
        // callers racing after reloadItems load only once. The flag is set last, so a load that
        // throws is retried on the next call.
        if (!itemsLoaded.get()) {
            synchronized (OERefIDsData .class) {
                if (!itemsLoaded.get()) {
                    // The end points load first, then the files, then the account manager
                    // settings. The returned flag reflects only loadPrefEndPoint, since each
                    // assignment replaces the last.
                    listLoaded = loadPrefEndPointBySymbol();
                    listLoaded = loadPrefEndPointByAccount();
                    listLoaded = loadPrefEndPoint();
                    loadPrefBySymbolListFile();
                    loadPrefByAccountListFile();
                    loadPrefItemListFile();
                    loadVmItemListFile();
                    loadSettingsDataRefIDs();
                    itemsLoaded.set(true);
                }
            }
        }
        return listLoaded;
    } // END: loadItems

    /**
     * This method will load optional list of refIDs associated with an individual symbol.
     * <p>
     * The property specifies a single text file.  Each line of the file contains symbol|refID.
     * <p>
     * The refIDs will be cached in a map so that a quicker lookup can be
     * performed later.  If a duplicate symbol is found in the file, it will be ignored and
     * a warning will be printed with the symbol and subsequent refID.
     *
     * If the file is changed, the cache is rebuilt on the next load.
     */
    private static void loadPrefBySymbolListFile() {

        // Has the file already been loaded and is it still valid? If not, lets rebuild the cache
        if (isBySymbolFileModifiedSinceLastLoad() || loadFilePrefBySymbol == null) {

            prefsFileRefIdBySymbol.clear();
            debug("Symbol/RefIds cache has been cleared");

            String filepath = getFilePreference(PREF_ITEMS_BY_SYMBOL_FILE_LID);
            File file = getIfValidFile(filepath);

            if (file != null) {
                long startTime = System.currentTimeMillis();

                // The file and its timestamp are recorded before reading, so later checks compare
                // against the version that was actually read.
                loadFilePrefBySymbol = file;
                loadFileBySymbolLastModified = loadFilePrefBySymbol.lastModified();
                final List<OERefIDsSymbolResolver> refIdBySymbolList = loadRefIdBySymbolList(file);
                if (refIdBySymbolList != null && !refIdBySymbolList.isEmpty()) {
                    debug("File read " + refIdBySymbolList.size() + " symbols/RefIds");
                } else {
                    debug(file.getName() + " was not loaded as the file can not be read.");
                    // A timestamp of 0 makes the next check see a change, so an empty or
                    // unreadable file is retried. loadFilePrefBySymbol stays set, so the change
                    // checks keep watching this path.
                    loadFileBySymbolLastModified = 0;
                    return;
                }

                // The cache is filled on a common-pool thread after this method has returned, so
                // lookups made straight after a load may not find entries yet. The resolvers are
                // released only after caching, because caching reads their keys.
                CompletableFuture.runAsync(() -> {
                    HashMap<String, String> refIdBySymbolMap = new HashMap<>();
                    cacheRefIdBySymbol(refIdBySymbolList, refIdBySymbolMap, false);
                    prefsFileRefIdBySymbol = refIdBySymbolMap;
                    dispose(refIdBySymbolList);
                    final long millisToLoad = System.currentTimeMillis() - startTime;
                    debug(millisToLoad + " milliseconds to complete caching of symbol/refIds");
                });

            } else {
                debug(filepath + " was not loaded as it doesn't exist.");
                loadFilePrefBySymbol = null;
                loadFileBySymbolLastModified = 0;
            }
        }
    } // END: loadPrefBySymbolListFile

    /**
     * This method will load the list of refIds by account from the text file specified in the settings.
     * <p>
     * Each line of the file contains the account, followed by '~' and the refIDs, delimited by a comma.
     * <p>
     *
     */
    private static void loadPrefByAccountListFile() {

        // Has the file already been loaded and is it still valid? If not, lets rebuild the cache
        if (isByAccountFileModifiedSinceLastLoad() || loadFilePrefByAccount == null) {

            prefsFileRefIdByAccount.clear();
            debug("Account/RefIds cache has been cleared");

            String filepath = getFilePreference(PREF_ITEMS_BY_ACCOUNT_FILE_LID);
            File file = getIfValidFile(filepath);

            if (file != null) {
                long startTime = System.currentTimeMillis();

                loadFilePrefByAccount = file;
                loadFileByAccountLastModified = loadFilePrefByAccount.lastModified();
                // The map is replaced, not filled, so it may become null. hasRefIdByAccount and
                // the lookup guards allow for that.
                prefsFileRefIdByAccount = loadRefIdByAccountList(file);
                long millisToLoad = System.currentTimeMillis() - startTime;
                debug(millisToLoad + " milliseconds to complete loading refIds by account lists");
                if (prefsFileRefIdByAccount == null || prefsFileRefIdByAccount.isEmpty()) {
                    debug(file.getName() + " was not loaded as the file can not be read.");
                    loadFileByAccountLastModified = 0;
                    return;
                }
            } else {
                debug(filepath + " was not loaded as it doesn't exist.");
                loadFilePrefByAccount = null;
                loadFileByAccountLastModified = 0;
            }
        }
    } // END: loadPrefByAccountListFile


    private static void cacheRefIdBySymbol(final List<OERefIDsSymbolResolver> refIdBySymbolList,
            HashMap<String, String> refIdBySymbolMap, boolean isTpp) {

        // Resolvers still not ready after the wait are judged by whatever error code they hold at
        // that moment.
        waitForResolveSymbols(refIdBySymbolList);

        int duplicateCount = 0;
        int errorCount = 0;
        String extraMsg = isTpp ? " - TPP End Point" : "";

        for (OERefIDsSymbolResolver resolver : refIdBySymbolList) {
            if (resolver.getErrorCode() == 0) {
                String symbolResolveKey = resolver.getSymbolResolveKey();
                // The first entry for a key wins. Later duplicates are counted and skipped, never
                // overwritten.
                if (refIdBySymbolMap.containsKey(symbolResolveKey)) {
                    debug(resolver.getOrigSymbolString() + " " + resolver.getRefId() + " not loaded as symbol was duplicate." + extraMsg);
                    duplicateCount++;
                    continue;
                }
                refIdBySymbolMap.put(symbolResolveKey, resolver.getRefId());
            } else {
                debug(resolver.getOrigSymbolString() + " " + resolver.getRefId() + " not loaded as symbol did not resolve." + extraMsg);
                errorCount++;
            }
        }
        debug("Not Cached : " + duplicateCount + " symbol/refIds were duplicates" + extraMsg);
        debug("Not Cached : " + errorCount + " symbol/refIds were unresolved" + extraMsg);
        debug(refIdBySymbolMap.size() + " symbol/refIds were cached" + extraMsg);
    } // END: cacheRefIdBySymbol

    private static void dispose(final List<OERefIDsSymbolResolver> refIdBySymbolList) {
        // Release each of the resolvers once they are all cached
        for (OERefIDsSymbolResolver resolver : refIdBySymbolList) {
            resolver.dispose();
        }
    } // END: dispose


    private static void waitForResolveSymbols(final List<OERefIDsSymbolResolver> refIdBySymbolList) {
        // The check polls every 20 ms for at most 5000 ms, about 250 checks. The wait can run one
        // sleep past the limit.
        long maxTime = 5000; //wait a maximum number of milliseconds
        long startTime = System.currentTimeMillis();
        long elapsedTime = 0;
        boolean allReady = false;

        do {
            allReady = true;
            for (OERefIDsSymbolResolver resolver : refIdBySymbolList) {
                if (!resolver.isReady()) {
                    allReady = false;
                    break;
                }
            }
            if (!allReady) {
                try {
                    Thread.sleep(20); //wait 20 millis for next check
                } catch (InterruptedException e) {}
            }
            elapsedTime = System.currentTimeMillis() - startTime;
        } while (!allReady && elapsedTime < maxTime);

    } // END: waitForResolveSymbols


    private static List<OERefIDsSymbolResolver> loadRefIdBySymbolList(File file) {
        List<OERefIDsSymbolResolver> refSymbolList = new ArrayList<>();

        if (file == null || !file.isFile()) {
            return null;
        }

        boolean hasError = false;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));

            while (reader.ready()) {
                String line = reader.readLine().trim();
                if (!line.isEmpty() && !line.startsWith("[")) {
                    // Exactly one '|' is required. "A|B|C" splits to three parts and "A|" to one,
                    // since split drops trailing empties, so both are rejected.
                    String[] symbolRef = line.split("\\|");
                    if (symbolRef.length == 2) {
                        String symbol = symbolRef[0].trim();
                        String refId = symbolRef[1].trim();
                        refSymbolList.add(new OERefIDsSymbolResolver(symbol, refId));
                    } else {
                            debug(line + " was not added for having invalid format = symbol|refId.");
                    }
                }
            }
            // The reader is nulled after a clean close, so the finally block closes it only when
            // reading threw.
            reader.close();
            reader = null;
        } catch (Exception ex) {
            debug(ex);
            hasError = true;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }

        // After a failed read the partial list is released and null is returned, so the caller
        // logs "can not be read" and resets the timestamp.
        if (hasError) {
            // Release each of the resolvers if we had a failure
            if (!refSymbolList.isEmpty()) {
                for (OERefIDsSymbolResolver resolver : refSymbolList) {
                    resolver.dispose();
                }
            }
            refSymbolList = null;
        }

        return refSymbolList;
    } // END: loadRefIdBySymbolList


    private static HashMap<String, ArrayList<String>> loadRefIdByAccountList(File file) {
        HashMap<String, ArrayList<String>> refByAccountList = new HashMap<>();

        if (file == null || !file.isFile()) {
            return null;
        }

        boolean hasError = false;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));

            while (reader.ready()) {
                String line = reader.readLine().trim();
                if (!line.isEmpty() && !line.startsWith("[")) {
                    // Only the text between the first and second '~' is used. For "ACC~A, B" the
                    // list is ["", "A", "B"], because each id is trimmed here. "ACC~" splits
                    // to one part and is rejected.
                    String[] refByAccount = line.split("~");
                    if (refByAccount.length >= 2) {
                        String account = refByAccount[0].trim();
                        String refIds = refByAccount[1];
                        String[] refIdList = refIds.split(",");
                        for (int i = 0; i < refIdList.length; i++) {
                            refIdList[i] = refIdList[i].trim();
                        }
                        // A later line for the same account replaces the earlier one.
                        if (refIdList.length >= 1) {
                            ArrayList<String> aRefIDs = new ArrayList<>(Arrays.asList(refIdList));
                            aRefIDs.add(0, "");
                            refByAccountList.put(account, aRefIDs);
                        }
                    } else {
                        debug(line + " was not added for having invalid format = account~refId,refId,refID...");
                    }
                }
            }
            reader.close();
            reader = null;
        } catch (Exception ex) {
            debug(ex);
            hasError = true;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }

        // On a read error this returns an empty map, not null. Null comes back only when the path
        // is not a file.
        if (hasError) {
            refByAccountList.clear();
        }
        return refByAccountList;
    } // END: loadRefIdByAccountList


    private static void loadPrefItemListFile() {

        // This file is re-read on every load, with no timestamp test. When the preference no
        // longer resolves, the lists stay empty but loadFilePref keeps the last file found.
        prefsFileRefIdList.clear();
        prefsFileRefIdSet.clear();
        prefsFileDefault = "";   // Make sure that we reset the default

        String filepath = getFilePreference(PREF_ITEMS_FILE_LID);
        File file = getIfValidFile(filepath);

        if (file != null) {
            loadFilePref = file;
            loadFileLastModified = loadFilePref.lastModified();

            List<String> tmpList = getValuesFromFile(file);
            // This can be null when the file had lines but none survived, so the default lookups
            // treat null like "".
            prefsFileDefault = loadItems(tmpList, prefsFileRefIdList, prefsFileRefIdSet, true);
        }
    } // END: loadPrefItemListFile


    private static void loadVmItemListFile() {
        vmFileRefIdList.clear();
        vmFileRefIdSet.clear();

        // The system property path is tried first, then UserRefIds.txt in the working directory. A
        // starred default in this file is ignored.
        String filepath = System.getProperty(VM_REFID_FILEPATH);
        File file = getIfValidFile(filepath);
        if (file == null) {
            file = getIfValidFile(VM_DEFAULT_FILE);
        }

        if (file != null) {
            List<String> tmpList = getValuesFromFile(file);
            loadItems(tmpList, vmFileRefIdList, vmFileRefIdSet, true);
        }
    } // END: loadVmItemListFile


    private static void loadSettingsDataRefIDs() {
        settingsRefIdList.clear();
        settingsRefIdSet.clear();
        List<String> tmpList = getSettingsDataRefIDsPrivate();
        // No sort is applied, so account manager ids keep their saved order.
        loadItems(tmpList, settingsRefIdList, settingsRefIdSet, false);
    } // END: loadSettingsDataRefIDs


    private static List<String> getSettingsDataRefIDsPrivate() {
        List<String> tmpList = new ArrayList<>();
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            SettingsCollection setColl = userData.getSettingsCollection(0);
            SettingsData settingsData = setColl.get(REFID_PREF_LID);
            if (settingsData != null) {
                int numRefIDs = settingsData.getInt(NUM_REFIDS_LID, 0);
                // The keys are RefIDName0 through RefIDName(NumRefIDs-1). Null or blank entries
                // are skipped and the original order is kept.
                for (int i = 0; i < numRefIDs; i++) {
                    String refId = settingsData.get(REFID_NAME_LID + i);
                    if (refId != null) {
                        refId = refId.trim();
                        if (!refId.isEmpty()) {
                            tmpList.add(refId);
                        }
                    }
                }
            }
        }
        return tmpList;
    } // END: getSettingsDataRefIDsPrivate


    /**
     * Save the updated list of refIDs from the account manager
     */
    public static void saveRefIDs(String[] newRefIDs) {
        // Entries are written exactly as given, blanks included. Blanks are dropped when read
        // back.
        SettingsData refIDsLayout = new SettingsData(0, REFID_PREF_LID, true);
        int numOfRefIDs = newRefIDs.length;
        refIDsLayout.putInt(NUM_REFIDS_LID, numOfRefIDs);
        for (int i = 0; i < numOfRefIDs; i++) {
            refIDsLayout.put(REFID_NAME_LID + i, newRefIDs[i]);
        }

        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            userData.saveSetting(refIDsLayout);
        }

        // The reload happens before listeners are notified, so they read the new lists. It also
        // repeats the end point calls, and it runs even when no master user saved anything.
        reloadItems();
        notifyListeners();
    } // END: saveRefIDs

    /**
     * Add the trimmed items to the list (and to the lower case set, when given).
     * Returns the item marked with '*' as the default, or null when nothing was added.
     */
    private static String loadItems(List<String> inItems, List<String> toList, HashSet<String> toSet, boolean doSort) {
        String tmpDefaultItem = "";

        // Returns "" for null or empty input. It returns null only when there was input but
        // nothing was added, for example lines that were all "*".
        if (inItems == null || inItems.isEmpty()) {
            return tmpDefaultItem;
        }

        for (String itemName : inItems) {
            if (itemName != null) {
                itemName = itemName.trim();

                // A leading '*' marks the default, and the last starred item wins. "*A" stores A,
                // and "*" alone makes the default "" and adds no item.
                if (itemName.startsWith("*")) {
                    itemName = itemName.substring(1).trim();
                    tmpDefaultItem = itemName;
                }

                // Duplicates are found ignoring case and the first spelling is kept. For example,
                // ["b", "*A", "a"] gives the list {b, A} before sorting, the set {b, a} and the
                // default A. Without a set, nothing is deduplicated.
                if (!itemName.isEmpty()) {
                    if (toSet != null) {
                        if (toSet.add(itemName.toLowerCase())) {
                            toList.add(itemName);
                        }
                    } else {
                        toList.add(itemName);
                    }
                }
            }
        }

        if (toList.size() > 0) {
            if (doSort) {
                Collections.sort(toList, new StringComparator());
            }
        } else {
            tmpDefaultItem = null;
        }

        return tmpDefaultItem;
    } // END: loadItems


    public static void notifyListeners() {
        // The size is re-read on each pass, so a listener added during notification is also
        // called. Removing one during the loop can skip the next listener.
        for (int i = 0; i < listeners.size(); i++) {
            RefIDUpdateListener listener = listeners.get(i);
            listener.refIDsUpdated();
        }
    } // END: notifyListeners

    /**
     * Add Listener for when the list is updated
     * @param listener RefIDUpdateListener
     */
    public static void addRefIDUpdateListener(RefIDUpdateListener listener) {
        listeners.add(listener);
    } // END: addRefIDUpdateListener

    public static void removeRefIDUpdateListener(RefIDUpdateListener listener) {
        listeners.remove(listener);
    } // END: removeRefIDUpdateListener


    /**
     * Return the preferences value for editing the ref id
     * @return boolean
     */
    public static boolean isEditableOnConfirm() {
        return getBooleanValue("oe.key.refrence.id.allow.edit", false);
    } // END: isEditableOnConfirm

    /**
     * Return the preferences value to display the ref id in the ticket
     * @return boolean
     */
    public static boolean displayInTicket() {
        return getBooleanValue("oe.key.refrence.id.display", false);
    } // END: displayInTicket

    /**
     * Return the preferences value for editing the cb ref id
     * @return boolean
     */
    public static boolean isEditableCB() {
        return getBooleanValue("oe.key.refrence.id.allow.edit.cb", false);
    } // END: isEditableCB

    public static String getDefaultID() {
        // A null symbol skips the symbol, underlier and symbol-default steps.
        return getDefaultRefIDorEmpty(null, false);
    }

    public static String getDefaultID(SymbolData symbolData) {
        return getDefaultRefIDorEmpty(symbolData, true);
    }

    public static String getDefaultIDorEmpty(OEMessageAccount account) {
        if (!hasRefIdByAccount()) {
            return "";
        }

        String defaultRefId = null;

        String[] refIDArray = getRefIdByAccount(account);
        if (refIDArray != null && refIDArray.length > 0) {
            ArrayList<String> refIDList = new ArrayList<>(refIDArray.length);
            for (String refId : refIDArray) {
                if (refId.trim().startsWith("*")) {
                    // The star is replaced with a space and trimmed, so "*B" and " * B" both give
                    // "B". For example, ["", "A", "*B"] returns B.
                    defaultRefId = refId.replaceFirst("\\*", " ").trim();
                    refIDList.add(defaultRefId);
                } else {
                    refIDList.add(refId.trim());
                }
            }
            // With no starred entry, the global default is used only if the account's list
            // contains it. Otherwise the result is "". A blank global default matches the leading
            // "" entry.
            if (defaultRefId == null || defaultRefId.isEmpty()) {
                defaultRefId = getDefaultID();
            }
            if (refIDList.contains(defaultRefId)) {
                return defaultRefId;
            } else {
                return "";
            }
        }
        // An account without its own list falls back to the global default.
        return getDefaultID();
    } // END: getDefaultIDorEmpty


    public static String getDefaultRefIDorEmpty(SymbolData symbolData, boolean cycleSymbolDefaults) {
        SymbolData underlierSymbolData = getOptionUnderlier(symbolData);
        return getDefaultRefIDorEmpty(symbolData, cycleSymbolDefaults, underlierSymbolData);
    } // END: getDefaultRefIDorEmpty


    public static SymbolData getOptionUnderlier(SymbolData symbolData) {
        SymbolData underlierSymbolData = null;
        // Non-options, and options without underlier data, return null, so the underlier step is
        // skipped.
        if (symbolData != null && symbolData.isAnyOption()) {
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            OptionData optionData = null;
            if (optionDataAD != null) {
                optionData = (OptionData) optionDataAD.getValue();
                if (optionData != null) {
                    underlierSymbolData = optionData.getUnderlierSymbolData();
                }
            }
        }
        return underlierSymbolData;
    } // END: getOptionUnderlier

    /**
     * Return the default refID, checking the symbol, its underlier, the symbol defaults,
     * the end point, the refIds file and finally the settings.
     * @return String
     */
    public static String getDefaultRefIDorEmpty(SymbolData symbolData, boolean cycleSymbolDefaults, SymbolData underlier) {
        // The order is: the symbol's own id, the option underlier's id, the symbol defaults, the
        // end point default, the file default, then the settings property. The first non-empty
        // value that is not "[exchange]" wins.
        String refID = getRefIdBySymbol(symbolData);
        if (refID != null) {
            return refID;
        }

        if (underlier != null) {
            refID = getRefIdBySymbol(underlier);
            if (refID != null) {
                return refID;
            }
        }

        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();

        // First try the value set in the symbol specified defaults
        if (cycleSymbolDefaults) {
            if (symbolData != null) {
                OrderDefaultSet defaultSet = oeDefaults.getOrderDefaultSet(symbolData.getSubscribedSymbolString());
                if (defaultSet != null) {
                    refID = CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, defaultSet, "oe.default.ref.id");
                }
            }
        }

        // "[exchange]" counts as unset at each step. The settings property at the last step is
        // returned even when it is "[exchange]".
        if (refID == null || refID.isEmpty() || refID.equals("[exchange]")) {
            // If there was no symbol specific defaults then we will check the prefs switch endPoint
            refID = getPrefsEndPointDefaultRefID();
        }

        if (refID == null || refID.isEmpty() || refID.equals("[exchange]")) {
            // If there was no symbol specific defaults then we will check the prefs switch file
            refID = getPrefsFileDefaultRefID();
        }

        if (refID == null || refID.isEmpty() || refID.equals("[exchange]")) {
            // If there wasn't any symbol specific defaults, then we will use the default in the settings
            refID = oeDefaults.getProperty(null, "oe.key.refrence.id", null);
        }
        // Make sure we don't send back a null value
        if (refID == null) {
            refID="";
        }
        return refID;
    } // END: getDefaultRefIDorEmpty

    /**
     * Return the default refID as specified in the refIds file.
     * @return String refID
     */
    public static String getPrefsFileDefaultRefID() {
        return prefsFileDefault;
    } // END: getPrefsFileDefaultRefID

    /**
     * Return the default refID as specified in the refIds end point.
     * @return String refID
     */
    public static String getPrefsEndPointDefaultRefID() {
        return prefsEndPointDefault;
    } // END: getPrefsEndPointDefaultRefID

    /**
     * Return the specified default refID in the settings.
     * @return String
     */
    public static String getSettingsDefaultRefID() {
        String refID = null;
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        refID = oeDefaults.getProperty(null, "oe.key.refrence.id", null);
        return refID;
    } // END: getSettingsDefaultRefID

    /**
     * Return a boolean value from the order entry defaults
     * @param propertyKey String propertyKey
     * @param defaultValue boolean defaultValue
     * @return boolean
     */
    private static boolean getBooleanValue(String propertyKey, boolean defaultValue) {

        boolean returnValue = defaultValue;

        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        // Missing defaults fall back to the given value.
        if (defaults != null) {
            returnValue = defaults.getBooleanProperty(null, propertyKey, defaultValue);
        }

        return returnValue;
    } // END: getBooleanValue


    /**
    * Returns the file if the path resolves to an existing file, otherwise null.
    *
    */
    private static File getIfValidFile(String fileStr) {
        File file = null;
        if (fileStr != null && !fileStr.isEmpty()) {
            // The path goes through Util.resolveWindowsVariables. Relative paths resolve against
            // the working directory, and directories are rejected.
            String filepath = Util.resolveWindowsVariables(fileStr);
            if (filepath != null && !filepath.isEmpty()) {
                File tmp = new File(filepath);
                if (tmp.exists() && tmp.isFile()) {
                    file = tmp;
                }
            }
        }
        return file;
    } // END: getIfValidFile


    /**
    * Returns true if the loaded refIds file has changed or disappeared since the last load.
    *
    */
    private static boolean isFileModifiedSinceLastLoad() {
        // isModified means that we will need to reload the refIds from the file
        boolean isModified = false;

        // If we don't have a file name yet, then we don't need to reload anything (false)
        if (loadFilePref != null) {
            // Has the file already been loaded and is it still valid?
            if (loadFilePref.exists() && loadFilePref.isFile()) {
                // Only the timestamp is compared. A changed ReferenceIdItems.file preference is
                // not noticed here until the file it used to name changes or disappears.
                long modified = loadFilePref.lastModified();
                isModified = (modified != loadFileLastModified);
            } else {
                // we had a valid file, but now it appears to be missing
                isModified = true;

                // Make sure that we reset the timestamp to 0, so when the file comes back
                // it will be seen as a change.
                loadFileLastModified = 0;
            }
        }
        return isModified;
    } // END: isFileModifiedSinceLastLoad

    /**
    * Returns true if the refIds by symbol file has changed, moved or disappeared since the last load.
    *
    */
    private static boolean isBySymbolFileModifiedSinceLastLoad() {
        // isModified means that we will need to reload the refIds from the file
        boolean isModified = false;

        // If we don't have a file name yet, then we don't need to reload anything (false)
        if (loadFilePrefBySymbol != null) {
            String fileName = getFilePreference(PREF_ITEMS_BY_SYMBOL_FILE_LID);
            // The raw preference text is compared, ignoring case, with the path stored from
            // getIfValidFile. If Util.resolveWindowsVariables changes that text, the two never
            // match and every check reports a change.
            if (fileName != null && fileName.equalsIgnoreCase(loadFilePrefBySymbol.getPath())) {
                // Has the file already been loaded and is it still valid?
                if (loadFilePrefBySymbol.exists() && loadFilePrefBySymbol.isFile()) {
                    long modified = loadFilePrefBySymbol.lastModified();
                    isModified = (modified != loadFileBySymbolLastModified);
                } else {
                    // we had a valid file, but now it appears to be missing
                    isModified = true;

                    // Make sure that we reset the timestamp to 0, so when the file comes back
                    // it will be seen as a change.
                    loadFileBySymbolLastModified = 0;
                }
            } else {
                // Either the property is removed, or the file has been changed.  Either way,
                // the cache will be reloaded.
                isModified = true;
            }
        }
        return isModified;
    } // END: isBySymbolFileModifiedSinceLastLoad


    /**
    * Returns true if the refIds by account file has changed, moved or disappeared since the last load.
    *
    */
    private static boolean isByAccountFileModifiedSinceLastLoad() {
        // isModified means that we will need to reload the refIds from the file
        boolean isModified = false;

        // If we don't have a file name yet, then we don't need to reload anything (false)
        if (loadFilePrefByAccount != null) {
            String fileName = getFilePreference(PREF_ITEMS_BY_ACCOUNT_FILE_LID);
            if (fileName != null && fileName.equalsIgnoreCase(loadFilePrefByAccount.getPath())) {
                // Has the file already been loaded and is it still valid?
                if (loadFilePrefByAccount.exists() && loadFilePrefByAccount.isFile()) {
                    long modified = loadFilePrefByAccount.lastModified();
                    isModified = (modified != loadFileByAccountLastModified);
                } else {
                    // we had a valid file, but now it appears to be missing
                    isModified = true;

                    // Make sure that we reset the timestamp to 0, so when the file comes back
                    // it will be seen as a change.
                    loadFileByAccountLastModified = 0;
                }
            } else {
                // Either the property is removed, or the file has been changed.  Either way,
                // the cache will be reloaded.
                isModified = true;
            }
        }
        return isModified;
    } // END: isByAccountFileModifiedSinceLastLoad


    /**
    * Returns the non-empty lines of the file that don't start with '[', or null on a read error.
    *
    */
    private static ArrayList<String> getValuesFromFile(File file) {
        ArrayList<String> list = new ArrayList<>();

        // A missing file yields an empty list, while a read error yields null. Lines are trimmed,
        // and blank lines and lines starting with '[' are skipped.
        if (file == null || !file.isFile()) {
            return list;
        }

        boolean hasError = false;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            while (reader.ready()) {
                String line = reader.readLine().trim();
                if (!line.isEmpty() && !line.startsWith("[")) {
                    list.add(line);
                }
            }
            reader.close();
            reader = null;
        } catch (Exception ex) {
            debug(ex);
            hasError = true;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }

        if (hasError) {
            list = null;
        }

        return list;
    } // END: getValuesFromFile



    private static String getFilePreference(String prefName) {
        String filepath = null;
        SettingsData settings = getItemListFilesSettingsData(false);
        if (settings != null && prefName != null && !prefName.isEmpty()) {
            filepath = settings.get(prefName, null);
        }
        return filepath;
    } // END: getFilePreference


    private static SettingsData getItemListFilesSettingsData(boolean createIfMissing) {
        SettingsData settingsData = null;
        if (UserData.getMasterUser() != null) {
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if (settingsCollection != null) {
                settingsData = settingsCollection.get(SETTINGS);
                if (settingsData == null && createIfMissing) {
                    settingsData = SettingsData.createSettings(0, SETTINGS, true);
                }
            }
        }
        return settingsData;
    } // END: getItemListFilesSettingsData


    private static SettingsData getItemEndPointSettingsData(boolean createIfMissing) {
        SettingsData settingsData = null;
        if (UserData.getMasterUser() != null) {
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if (settingsCollection != null) {
                settingsData = settingsCollection.get(SETTINGS_END_POINT);
                if (settingsData == null && createIfMissing) {
                    settingsData = SettingsData.createSettings(0, SETTINGS_END_POINT, true);
                }
            }
        }
        return settingsData;
    } // END: getItemEndPointSettingsData


    private static void debug(String text) {
        StringOut.println(OERefIDsData.class.getSimpleName() + " - " + text);
    } // END: debug

    private static void debug(String string, int debugLevel) {
        // This prints only at or above the given OEDebug level. The one-argument form always
        // prints.
        if (OEDebug.debug >= debugLevel) {
            debug(string);
        }
    } // END: debug

    private static void debug(Exception e) {
        StringOut.printException(OERefIDsData.class.getSimpleName() + " - ", e);
    } // END: debug

    /**
     * A map is published only after its asynchronous caching has finished, never part-filled.
     */
    public static boolean hasRefIdBySymbol() {
        return ((prefsEndPointRefIdBySymbol != null && !prefsEndPointRefIdBySymbol.isEmpty())
                || (prefsFileRefIdBySymbol != null && !prefsFileRefIdBySymbol.isEmpty()));
    } // END: hasRefIdBySymbol


    public static String getRefIdBySymbol(SymbolData symbolData) {
        if (symbolData != null && hasRefIdBySymbol()) {
            String symbolResolveKey = OERefIDsSymbolResolver.getResolveSymbolKey(symbolData);
            // The end point entry is preferred over the file entry for the same key.
            if (prefsEndPointRefIdBySymbol.containsKey(symbolResolveKey)) {
                return prefsEndPointRefIdBySymbol.get(symbolResolveKey);
            } else if (prefsFileRefIdBySymbol.containsKey(symbolResolveKey)) {
                return prefsFileRefIdBySymbol.get(symbolResolveKey);
            } else {
                return null;
            }
        } else {
            return null;
        }
    } // END: getRefIdBySymbol


    public static boolean hasRefIdByAccount() {
        return ((prefsEndPointRefIdByAccount != null && !prefsEndPointRefIdByAccount.isEmpty())
                || (prefsFileRefIdByAccount != null && !prefsFileRefIdByAccount.isEmpty()));
    } // END: hasRefIdByAccount


    public static String[] getRefIdByAccount(OEMessageAccount account) {
        if (account != null) {
            try {
                // For each source the account name is tried before the display name. A non-empty
                // end point list wins over the file list.
                ArrayList<String> refIDList = prefsFileRefIdByAccount.get(account.getAccountName());
                ArrayList<String> tppRefIDList = prefsEndPointRefIdByAccount.get(account.getAccountName());
                if (tppRefIDList == null || tppRefIDList.isEmpty()) {
                    tppRefIDList = prefsEndPointRefIdByAccount.get(account.getDisplayName());
                }
                if (refIDList == null || refIDList.isEmpty()) {
                    refIDList = prefsFileRefIdByAccount.get(account.getDisplayName());
                }
                if (tppRefIDList != null && !tppRefIDList.isEmpty()) {
                    return tppRefIDList.toArray(new String[tppRefIDList.size()]);
                } else if (refIDList != null && !refIDList.isEmpty()) {
                    return refIDList.toArray(new String[refIDList.size()]);
                }
            } catch (Exception e) {
                StringOut.println("RefId by Account not found for given account");
            }
        }
        return null;
    } // END: getRefIdByAccount


    private static String getEndPointPreference(boolean isBySymbol, boolean isByAccount) {
        String entitlementId = null;
        SettingsData settings = getItemEndPointSettingsData(false);

        if (settings != null) {
            if (isBySymbol) {
                // If both flags are true, the symbol entitlement wins. These settings hold
                // entitlement ids, not URLs.
                entitlementId = settings.get(REFIDS_BY_SYMBOL_ENDPOINT_LID, null);
            } else if (isByAccount) {
                entitlementId = settings.get(REFIDS_BY_ACCOUNT_ENDPOINT_LID, null);
            } else {
                entitlementId = settings.get(REFIDS_BY_ENDPOINT_LID, null);
            }
        }

        return entitlementId;
    } // END: getEndPointPreference



    private static boolean loadPrefEndPointBySymbol() {
        final DataSource user = UserData.getMasterUser();
        // The end point applies only to identity-provider, integrated or PMS logins with
        // third-party access. For anyone else the cached map is left as it was and true is
        // returned.
        if (user != null && (user.isUsingIdentityProvider() || user.isIntegratedLogin() || user.isPmsIntegratedLogin()) && user.isThirdPartyEnabled()) {
            prefsEndPointRefIdBySymbol.clear();
            debug("End Point Symbol/RefIds cache has been cleared");

            String entitlementId = getEndPointPreference(true, false);
            if (!Strings.isNullOrEmpty(entitlementId)) {
                final long startTime = System.currentTimeMillis();
                RestEntitlement entitlement = user.getRestServiceEntitlementById(entitlementId);
                if (entitlement != null) {
                    try {
                        TPPService tppService = TPPServiceUtil.getTppService(user, entitlement, entitlementId);
                        if (tppService != null && tppService.isServiceInitialized()) {
                            debug("Calling rest end point for refIds by Symbol, using entitlement id: " + entitlementId);
                            final JsonNode returnedList = (JsonNode) tppService.callRestService();
                            if (ResponseUtil.isListValid(returnedList, entitlementId)) {
                                final List<OERefIDsSymbolResolver> refIdBySymbolList = loadRefIdFromEndPointBySymbol(entitlement, returnedList);

                                debug("TPP JSON read " + returnedList.size() + " symbols/RefIds");

                                // The method returns true before the symbol map is filled, so
                                // hasRefIdBySymbol can still be false for up to the resolve wait
                                // and the caching time.
                                CompletableFuture.runAsync(() -> {
                                    HashMap<String, String> refIdBySymbolMap = new HashMap<>();
                                    cacheRefIdBySymbol(refIdBySymbolList, refIdBySymbolMap, true);
                                    prefsEndPointRefIdBySymbol = refIdBySymbolMap;
                                    dispose(refIdBySymbolList);
                                    final long millisToLoad = System.currentTimeMillis() - startTime;
                                    debug(millisToLoad + " milliseconds to complete caching of end point symbol/refIds - TPP");
                                });
                                return true;
                            }
                            return false;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        debug(e);
                        return false;
                    }
                } else {
                    debug(entitlementId + " was not loaded as it doesn't exist. - TPP");
                }
            }
        }
        // True is also returned when no entitlement id is configured or the entitlement is
        // missing, so "false" means only a failed or empty call.
        return true;
    } // END: loadPrefEndPointBySymbol


    private static boolean loadPrefEndPointByAccount() {
        final DataSource user = UserData.getMasterUser();
        if (user != null && (user.isUsingIdentityProvider() || user.isIntegratedLogin() || user.isPmsIntegratedLogin()) && user.isThirdPartyEnabled()) {
            prefsEndPointRefIdByAccount.clear();
            debug("End Point Account/RefIds cache has been cleared");

            String entitlementId = getEndPointPreference(false, true);
            if (!Strings.isNullOrEmpty(entitlementId)) {
                final long startTime = System.currentTimeMillis();
                RestEntitlement entitlement = user.getRestServiceEntitlementById(entitlementId);
                if (entitlement != null) {
                    try {
                        TPPService tppService = TPPServiceUtil.getTppService(user, entitlement, entitlementId);
                        if (tppService != null && tppService.isServiceInitialized()) {
                            debug("Calling rest end point for refIds by account, using entitlement id: " + entitlementId);
                            final JsonNode returnedList = (JsonNode) tppService.callRestService();
                            if (!ResponseUtil.isListValid(returnedList, entitlementId)) {
                                return false;
                            }

                            List<RefIdByAccount> refIdByAccountList = ResponseUtil.getRefIdByAccountList(entitlement, returnedList);
                            // An empty response returns false and leaves the map cleared.
                            if (!refIdByAccountList.isEmpty()) {
                                debug("TPP JSON read " + returnedList.size() + " accounts/RefIds");
                                prefsEndPointRefIdByAccount = loadRefIdByAccountEndPointList(refIdByAccountList);
                                refIdByAccountList.clear();
                                long millisToLoad = System.currentTimeMillis() - startTime;
                                debug(millisToLoad + " milliseconds to complete caching of end point account/refIds - TPP");
                                return true;
                            }
                            return false;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        debug(e);
                        return false;
                    }
                } else {
                    debug(entitlementId + " was not loaded as it doesn't exist. - TPP");
                }
            }
        }
        return true;
    } // END: loadPrefEndPointByAccount

    private static HashMap<String, ArrayList<String>> loadRefIdByAccountEndPointList(final List<RefIdByAccount> refIdByAccountList) {

        HashMap<String, ArrayList<String>> refByAccountList = new HashMap<>();
        if (refIdByAccountList != null && !refIdByAccountList.isEmpty()) {
            for (RefIdByAccount accountList : refIdByAccountList) {
                String account = accountList.getAccountName();
                ArrayList<String> refIdList = (ArrayList<String>) accountList.getRefIdList();
                // The blank is inserted into the list held by RefIdByAccount itself, and that same
                // list is stored. Clearing the outer list afterwards leaves the stored lists
                // intact.
                refIdList.add(0, "");
                // A later entry for the same account replaces the earlier one.
                refByAccountList.put(account, refIdList);
            }

            return refByAccountList;
        }

        return refByAccountList;
    } // END: loadRefIdByAccountEndPointList


    private static boolean loadPrefEndPoint() {
        final DataSource user = UserData.getMasterUser();
        if (user != null && (user.isUsingIdentityProvider() || user.isIntegratedLogin() || user.isPmsIntegratedLogin()) && user.isThirdPartyEnabled()) {
            prefsEndPointRefIdList.clear();
            prefsEndPointIdSet.clear();
            prefsEndPointDefault = "";   // Make sure that we reset the default

            String entitlementId = getEndPointPreference(false, false);
            if (!Strings.isNullOrEmpty(entitlementId)) {
                RestEntitlement entitlement = user.getRestServiceEntitlementById(entitlementId);
                if (entitlement != null) {
                    try {
                        TPPService tppService = TPPServiceUtil.getTppService(user, entitlement, entitlementId);
                        if (tppService != null && tppService.isServiceInitialized()) {
                            debug("TPP calling Rest EndPoint for refIds, using entitlement id: " + entitlementId);
                            final JsonNode returnedList = (JsonNode) tppService.callRestService();
                            if (ResponseUtil.isListValid(returnedList, entitlementId)) {
                                prefsEndPointDefault = loadRefIdFromEndPoint(entitlement, returnedList, prefsEndPointRefIdList, prefsEndPointIdSet, true);
                                return true;
                            }
                            return false;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        debug(e);
                        return false;
                    }
                } else {
                    debug(entitlementId + " was not loaded as it doesn't exist. - TPP");
                }
            }
        }
        return true;
    } // END: loadPrefEndPoint



    private static List<OERefIDsSymbolResolver> loadRefIdFromEndPointBySymbol(RestEntitlement entitlement, JsonNode returnedList) {
        List<OERefIDsSymbolResolver> refSymbolList = new ArrayList<>();
        if (returnedList == null || returnedList.isNull()) {
            ResponseUtil.postAlert(entitlement.getEntitlementName() + " will not add ref ids by symbol as no list was returned.");
            return refSymbolList;
        } else {
            if (!entitlement.hasReceiveMap()) {
                return refSymbolList;
            }

            Map<String, String> fieldNames = entitlement.getReceiveMap();
            String symbolName = "";
            String refIdName = "";
            // The field names are chosen by first letter. If several keys start with the same
            // letter, the one iterated last wins.
            for (String key : fieldNames.keySet()) {
                if (key.startsWith("S") || key.startsWith("s")) {
                    symbolName = key;
                } else if (key.startsWith("r") || key.startsWith("R")) {
                    refIdName = key;
                }
            }
            if (symbolName.isEmpty() || refIdName.isEmpty()) {
                ResponseUtil.postAlert(entitlement.getEntitlementName() + " will not add ref ids by symbol for invalid jason tags");
                return refSymbolList;
            }

            Iterator<JsonNode> node = returnedList.iterator();
            boolean printFirstNode = true;
            while (node.hasNext()) {
                JsonNode n = node.next();
                // A node missing either field throws here. The caller's catch turns that into a
                // false result.
                String symbol = n.get(symbolName).asText(null);
                String refId = n.get(refIdName).asText(null);
                refSymbolList.add(new OERefIDsSymbolResolver(symbol, refId));
                if (printFirstNode) {
                    debug("TPP - RefId and Symbol - First refId: " + refId + "; symbol: " + symbol, 2);
                    printFirstNode = false;
                }
            }
        }
        return refSymbolList;
    } // END: loadRefIdFromEndPointBySymbol




    private static String loadRefIdFromEndPoint(RestEntitlement entitlement, JsonNode inItems, List<String> toList, HashSet<String> toSet, boolean doSort) {
        // Unlike loadItems, this returns "" rather than null when nothing was added. The last
        // starred id becomes the default.
        String defaultItm = "";
        if (inItems == null || inItems.isNull()) {
            ResponseUtil.postAlert(entitlement.getEntitlementName() + " will not add ref ids as no list was returned.");
            return defaultItm;
        } else {
            Map<String, String> fieldNames = entitlement.getReceiveMap();
            String refIdName = "";
            for (String key : fieldNames.keySet()) {
                if (key.startsWith("r") || key.startsWith("R")) {
                    refIdName = key;
                }
            }
            if (refIdName.isEmpty()) {
                ResponseUtil.postAlert(entitlement.getEntitlementName() + " will not add ref ids for invalid jason tags");
                return defaultItm;
            }
            Iterator<JsonNode> node = inItems.iterator();
            boolean printFirstNode = true;
            while (node.hasNext()) {
                JsonNode n = node.next();
                // A node without the ref id field throws, and loadPrefEndPoint catches it and
                // returns false.
                String refId = n.get(refIdName).asText(null);
                if (refId != null) {
                    refId = refId.trim();

                    if (refId.startsWith("*")) {
                        refId = refId.substring(1).trim();
                        defaultItm = refId;
                    }
                    if (!refId.isEmpty()) {
                        if (printFirstNode) {
                            debug("TPP - RefId Only - First Ref ID: " + refId, 2);
                            printFirstNode = false;
                        }
                        if (toSet != null) {
                            if (toSet.add(refId.toLowerCase())) {
                                toList.add(refId);
                            }
                        } else {
                            toList.add(refId);
                        }
                    }
                }
            }

            if (toList.size() > 0) {
                if (doSort) {
                    Collections.sort(toList, new StringComparator());
                }
            } else {
                defaultItm = "";
            }
        }

        return defaultItm;
    } // END: loadRefIdFromEndPoint


    private static final String VM_USER_NAME_REF_FILEPATH = "UserNameRefFilePath";
    private static final String VM_STRATEGY_REF_FILEPATH = "StrategyRefFilePath";

    private static ArrayList<String> userNameRefs = null;
    private static ArrayList<String> strategyRefList = null;

    private static void resetUserNameAndStrategyRefs() {
        userNameRefs = null;
        strategyRefList = null;
    } // END: resetUserNameAndStrategyRefs

    public static ArrayList<String> getUserNameRefs() {
        if (userNameRefs == null) {
            userNameRefs = new ArrayList<>();

            // This test is always true for a freshly built list. The blank is added after loading,
            // so it stays at index 0.
            if (userNameRefs.isEmpty()) {
                addVmFileDataToList(userNameRefs, VM_USER_NAME_REF_FILEPATH, "UserNameRef.properties", "USER_NAME_REF_FILE: ");
            }

            userNameRefs.add(0, "");
        }

        // This returns the cached list itself, so callers' changes persist until the next reset.
        return userNameRefs;
    } // END: getUserNameRefs

    private static ArrayList<String> loadStrategyRefsIfNeeded() {
        if (strategyRefList == null) {
            strategyRefList = new ArrayList<>();
            ArrayList<String> tmpList = new ArrayList<>();

            if (tmpList.isEmpty()) {
                addVmFileDataToList(tmpList, VM_STRATEGY_REF_FILEPATH, "StrategyRefs.txt", "STRATEGY_REF_FILE: ");
            }

            HashSet<String> set = new HashSet<>();
            for (String item : tmpList) {
                // Deduplication here respects case, unlike the ref id lists. The blank is added
                // after sorting so it stays first.
                if (set.add(item)) {
                    strategyRefList.add(item);
                }
            }
            Collections.sort(strategyRefList, new StringComparator());
            strategyRefList.add(0, "");
        }
        return strategyRefList;
    } // END: loadStrategyRefsIfNeeded

    public static String[] getStrategyRefs() {
        // A copy is made so the returned array cannot alter the cache.
        ArrayList<String> list = new ArrayList<>(loadStrategyRefsIfNeeded());
        return list.toArray(new String[list.size()]);
    } // END: getStrategyRefs


    private static void addVmFileDataToList(ArrayList<String> inList, String vmFile, String defaultFile, String debugPrefix) {
        String filepath = System.getProperty(vmFile);
        File file = getIfValidFile(filepath);

        if (file == null) {
            // A property that is set but unresolved is logged before falling back to the default
            // file.
            if (filepath != null && !filepath.isEmpty()) {
                StringOut.println(debugPrefix + " vm file not found " + filepath);
            }
            file = getIfValidFile(defaultFile);
        }

        if (file != null) {
            StringOut.println(debugPrefix + " loading from file " + file.getPath());
            List<String> tmpList = getValuesFromFile(file);
            // With no set there is no deduplication, and a leading '*' is only stripped.
            loadItems(tmpList, inList, null, false);
        }
    } // END: addVmFileDataToList

    public static boolean isRefIDMandatory() {
        // This assumes UserData.getMasterUser() is non-null.
        return UserData.getMasterUser().isFeatureEnabled(189);
    }

}
