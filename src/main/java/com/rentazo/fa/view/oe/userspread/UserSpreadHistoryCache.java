/*
 * Keeps a process-wide, newest-first list of user spreads keyed by client reference id, stored in
 * the master user's general settings and pruned of entries older than fourteen days. All access to
 * the list happens under cacheLock, and every public read or write first calls checkCacheReady,
 * which loads the list from settings on the first successful call and prunes it on later calls.
 * Writes and prunes bump lastUpdatedTimestamp and restart a three-second timer; when the timer
 * fires, the whole list is saved back to settings off the event thread and the name cache is
 * reloaded. Leg validity is checked through market-data subscriptions whose callbacks may flag an
 * entry after the call returns.
 */
package com.rentazo.fa.view.oe.userspread;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.userspread.UDSNameADCache;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadSubscriber;
import com.rentazo.fa.view.oe.userspread.data.LegMarketData;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadPlusOEMessage;
import com.rentazo.util.StringOut;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Timer;

/**
 * Keeps a history of spreads in a cache.<br>
 * The cache keeps spread entries for two weeks.
 */
public class UserSpreadHistoryCache {

    /**
     * Name of the settings entry that holds the whole history; the same name is used for loading
     * and for saving.
     */
    private static final String UDS_HISTORY_SETTINGS = "UserDefinedSpreadsHistory";

    /**
     * Keys are built from this prefix plus the entry's index: entry 2 uses prefix "uds2", with
     * timestamp key "uds2.cachedTimestamp" and hidden key "uds2.isHidden", while the count lives
     * under "uds.count".
     */
    private static final String UDS_PREFIX_LID = "uds";
    private static final String UDS_COUNT_LID = "uds.count";
    private static final String CACHED_TIMESTAMP_LID = ".cachedTimestamp";
    private static final String IS_HIDDEN_LID = ".isHidden";

    private static final long KEEP_DAYS = 14L;
    /**
     * 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms; the product is computed in long.
     */
    private static final long KEEP_DAYS_MSEC = KEEP_DAYS * 24L * 60L * 60L * 1000L;

    /**
     * Kept sorted newest first by cached timestamp and guarded by cacheLock, including during the
     * lazy load and pruning.
     */
    private List<UserSpreadHistoryEntry> cache = new ArrayList<>();
    private Object cacheLock = new Object();
    /**
     * Stays false while settings are unavailable, so each later access tries the load again.
     */
    private boolean cacheLoaded = false;
    /**
     * Change marker set to the current time on every add, update, prune, load and invalid-leg
     * flag, so a view can compare it with the value it last saw to know when to refresh.
     */
    private AtomicLong lastUpdatedTimestamp = new AtomicLong(0);

    private TimestampComparator newestFirstComparator = new TimestampComparator();
    private RetriggerDelayedSave retriggerDelayedSave = new RetriggerDelayedSave();
    /**
     * Shared by every leg-validity check; once it is disposed, the checks are skipped.
     */
    private UserSpreadSubscriber subscriber = new UserSpreadSubscriber(null);


    // Singleton method
    private static UserSpreadHistoryCache singleton = new UserSpreadHistoryCache();
    /**
     * Tries the lazy load on each call, so a singleton obtained before settings existed loads as
     * soon as they do.
     */
    public static UserSpreadHistoryCache getSingleton() {
        singleton.checkInitialized();
        return singleton;
    }

    // use Singleton method to create
    private UserSpreadHistoryCache() {
    }


    private void checkInitialized() {
        synchronized (cacheLock) {
            if (!cacheLoaded) {
                loadCache();
            }
        }
    }


    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp.get();
    }



    /**
     * Returns a snapshot of the list in newest-first order; the entries themselves are shared with
     * the cache, so changing one in place needs triggerSave to persist.
     */
    public List<UserSpreadHistoryEntry> getListCopy() {
        List<UserSpreadHistoryEntry> list = null;

        synchronized(cacheLock) {
            checkCacheReady();
            list = new ArrayList<>(cache);
        }

        return list;
    }


    /**
     * Matches on symbols normalized through parseSymbol, ignoring case, skips entries flagged with
     * an invalid leg, and returns every match newest first; an empty symbol gives an empty list.
     */
    public List<UserSpread> findAllBySymbol(String findSymbol) {

        List<UserSpread> list = new ArrayList<>();

        findSymbol = parseSymbol(findSymbol);
        if (findSymbol == null || findSymbol.isEmpty()) {
            return list;
        }

        synchronized(cacheLock) {
            checkCacheReady();

            for (UserSpreadHistoryEntry entry : cache) {
                if (entry.hasInvalidLeg()) {
                    continue;
                }

                String entrySymbol = entry.getUserSpread().getSymbolSubscribeString();
                entrySymbol = parseSymbol(entrySymbol);

                if (entrySymbol == null || entrySymbol.isEmpty()) {
                    continue;
                }

                if (findSymbol.equalsIgnoreCase(entrySymbol)) {
                    UserSpread spread = entry.getUserSpread();
                    list.add(spread);
                }
            }
        }

        // symbol not found - return empty list
        return list;
    }


    /**
     * Same matching as findAllBySymbol but stops at the first hit, which is the newest match
     * because the cache is kept newest first; returns null when nothing matches.
     */
    public UserSpread findBySymbol(String findSymbol) {

        UserSpread spread = null;

        findSymbol = parseSymbol(findSymbol);
        if (findSymbol == null || findSymbol.isEmpty()) {
            return spread;
        }

        synchronized(cacheLock) {
            checkCacheReady();

            for (UserSpreadHistoryEntry entry : cache) {
                if (entry.hasInvalidLeg()) {
                    continue;
                }

                String entrySymbol = entry.getUserSpread().getSymbolSubscribeString();
                entrySymbol = parseSymbol(entrySymbol);

                if (entrySymbol == null || entrySymbol.isEmpty()) {
                    continue;
                }

                if (findSymbol.equalsIgnoreCase(entrySymbol)) {
                    spread = entry.getUserSpread();
                    break;
                }
            }
        }

        // symbol not found - return null
        return spread;
    }


    /**
     * Case-insensitive match on client reference id; entries with an invalid leg are never
     * returned, so a flagged spread yields null here.
     */
    public UserSpread findByClientRefId(String clientRefId) {

        UserSpread spread = null;

        if (clientRefId == null || clientRefId.isEmpty()) {
            return spread;
        }

        synchronized(cacheLock) {
            checkCacheReady();

            for (UserSpreadHistoryEntry entry : cache) {
                if (entry.hasInvalidLeg()) {
                    continue;
                }

                if (clientRefId.equalsIgnoreCase(entry.getUserSpread().getClientRefID())) {
                    spread = entry.getUserSpread();
                    break;
                }
            }
        }

        return spread;
    }


    /**
     * Null when the id is null or empty, not cached, or its entry has an invalid leg.
     */
    public String getUserNote(String clientRefId) {
        String userNote = null;

        UserSpread spread = findByClientRefId(clientRefId);
        if (spread != null) {
            userNote = spread.getUserNote();
        }

        return userNote;
    }


    /**
     * Inserts a new entry, or replaces the spread of the existing entry with the same client
     * reference id (ignoring case), then rechecks legs, bumps the change marker and restarts the
     * delayed save. Input without a spread or a client reference id is ignored.
     */
    public void addOrUpdate(UserSpreadPlusOEMessage spreadPlusMessage) {

        if (spreadPlusMessage == null || spreadPlusMessage.getSpread() == null) {
            return;
        }

        UserSpread sourceSpread = spreadPlusMessage.getSpread();

        String clientRefId = sourceSpread.getClientRefID();

        if (clientRefId == null || clientRefId.isEmpty()) {
            return;
        }

        // The stored entry holds this settings copy, never the caller's object.
        UserSpread copySpread = new UserSpread();
        copySpread.copyForSettingsDataFrom(sourceSpread);

        synchronized(cacheLock) {
            checkCacheReady();

            UserSpreadHistoryEntry spreadHistory = null;

            // if one found - replace old with new
            for (UserSpreadHistoryEntry entry : cache) {

                if (clientRefId.equalsIgnoreCase(entry.getUserSpread().getClientRefID())) {
                    spreadHistory = entry;
                    break;
                }
            }


            if (spreadHistory == null) {
                // was not found in cache, so lets add it to the top ...
                spreadHistory = new UserSpreadHistoryEntry();
                spreadHistory.setUserSpread(copySpread);

                // check if spread plus has timestamp, else use systemnow
                long timestamp = spreadPlusMessage.getLastTimestamp();
                // A zero timestamp means the message carried none; the current time is used so the
                // new entry starts a full fourteen-day retention.
                if (timestamp == 0L) {
                    timestamp = System.currentTimeMillis();
                }

                spreadHistory.setCachedTimestamp(timestamp);
                // Inserting at the head and then sorting keeps the list newest first; the sort is
                // stable, so among equal timestamps the new entry stays ahead, while an older
                // message timestamp moves it further down.
                cache.add(0, spreadHistory);

                Collections.sort(cache, newestFirstComparator);
            }
            else {
                // if we have an old note, but no new note, then use old note
                UserSpread prev = spreadHistory.getUserSpread();

                // An updated entry keeps its original cached timestamp, so its place in the list
                // and its expiry do not change.
                spreadHistory.setUserSpread(copySpread);

                String copyNote = copySpread.getUserNote();
                if (copyNote == null) {
                    copyNote = "";
                }

                String prevNote = prev.getUserNote();
                if (prevNote == null) {
                    prevNote = "";
                }

                // keep the prev user note in spread if not updated
                if (copyNote.isEmpty() && !prevNote.isEmpty()) {
                    // The kept note is also written back to the caller's spread; null notes were
                    // turned into empty strings above, so either side may have been null.
                    copySpread.setUserNote(prevNote);
                    sourceSpread.setUserNote(prevNote);
                }

                // Only a null symbol falls back to the previous one; an empty string on the new
                // spread is kept as given.
                if (copySpread.getSymbolSubscribeString() == null) {
                    // keep the prev symbol if the new spread has none
                    if (prev.getSymbolSubscribeString() != null) {
                        copySpread.setSymbolSubscribeString(prev.getSymbolSubscribeString());
                    }
                }

            }

            // recheck - if history cache is marked valid/invalid on last used
            checkValidLegs(spreadHistory, subscriber);

            // Set after the leg check has been started; a subscription callback from that check
            // may set it again later.
            lastUpdatedTimestamp.set(System.currentTimeMillis());

            // Each call pushes the three-second save deadline out again, so a burst of updates is
            // written once.
            retriggerDelayedSave.triggerSave();
        }

        // also put the symbol and user note into the uds name cache
        String symbol = copySpread.getSymbolSubscribeString();
        // The name cache is updated outside cacheLock, and only when both the symbol and the note
        // are non-empty.
        String note = copySpread.getUserNote();
        if (symbol == null || symbol.isEmpty()) {
            return;
        }
        if (note == null || note.isEmpty()) {
            return;
        }

        UDSNameADCache.getSingleton().addOrUpdate(symbol, note);
    }


    /**
     * For callers that changed an entry in place, such as its hidden flag: bumps the change marker
     * and restarts the delayed save without touching the list.
     */
    public void triggerSave() {
        lastUpdatedTimestamp.set(System.currentTimeMillis());
        retriggerDelayedSave.triggerSave();
    }


    /**
     * Skips null entries, a missing or disposed subscriber and entries already flagged, so this
     * method never clears the flag. Legs without symbol data are subscribed and judged in the
     * callback, while legs that have data are judged at once by expiry. Any failing leg flags the
     * whole entry, which the finders then skip.
     */
    private void checkValidLegs(final UserSpreadHistoryEntry spreadHistory, UserSpreadSubscriber subscriber) {
        if (spreadHistory == null || spreadHistory.getUserSpread() == null) {
            return;
        }

        if (subscriber == null || subscriber.isDisposed()) {
            return;
        }

        if (spreadHistory.hasInvalidLeg()) {
            return;
        }

        UserSpread spread = spreadHistory.getUserSpread();

        for (final UserSpreadLeg leg : spread.getLegs()) {
            if (leg.getLegSymbolData() == null) {

                // The callback may run after this method returns and after cacheLock is released;
                // the flag and change marker it sets are atomic.
                subscriber.subscribeLegMarketData(leg.getLegSymbolSubscribeString(), false, new RequestCompleteListener<LegMarketData>() {
                    @Override
                    public void handleRequestComplete(final LegMarketData legMarketData, int ccode) {
                        leg.setLegMarketData(legMarketData, true);

                        // A leg is bad if the request failed (nonzero ccode), produced no symbol
                        // data, or its data is expired.
                        boolean invalidLeg = (ccode != 0) || (leg.getLegSymbolData() == null) || leg.getLegSymbolData().isExpired();

                        if (invalidLeg) {
                            spreadHistory.setHasInvalidLeg(true);
                            lastUpdatedTimestamp.set(System.currentTimeMillis());
                        }
                    }
                });

            }
            else {
                // subscription exist - lets check if expired
                boolean invalidLeg = leg.getLegSymbolData().isExpired();

                if (invalidLeg) {
                    spreadHistory.setHasInvalidLeg(true);
                    lastUpdatedTimestamp.set(System.currentTimeMillis());
                }
            }
        }
    }


    /**
     * Runs with cacheLock held and walks from the end so that removing index x does not shift
     * entries not yet visited. An entry cached fifteen days ago has elapsed 1,296,000,000 ms,
     * above the limit, and is removed; one exactly fourteen days old is kept because the test is
     * strict, and a future timestamp gives a negative elapsed value and is kept.
     */
    private void cleanOldCacheEntries() {
        long now = System.currentTimeMillis();
        boolean anyRemoved = false;

        for (int x = cache.size() - 1; x >= 0; x--) {
            UserSpreadHistoryEntry entry = cache.get(x);

            long elapsed = now - entry.getCachedTimestamp();

            if (elapsed > KEEP_DAYS_MSEC) {
                println("Removing spread from history cache - retain time done for: " + entry.getUserSpread().toString());
                cache.remove(x);
                anyRemoved = true;
            }
        }

        // Only a real removal bumps the marker and schedules a save, so the prune run on every
        // read changes nothing otherwise.
        if (anyRemoved) {
            lastUpdatedTimestamp.set(System.currentTimeMillis());
            retriggerDelayedSave.triggerSave();
        }
    }


    /**
     * Called with cacheLock held by every reader and writer: calls before a successful load try to
     * load, and every call after that prunes expired entries.
     */
    private void checkCacheReady() {
        if (!cacheLoaded) {
            loadCache();
        }
        else {
            // clean the cache for old cache entries
            cleanOldCacheEntries();
        }
    }


    /**
     * Runs with cacheLock held. Stored entries are appended, pruned, sorted newest first and then
     * submitted for leg checks before the cache is marked loaded.
     */
    private void loadCache() {
        println("Loading UDS History Cache from Settings Data");
        List<UserSpreadHistoryEntry> list = loadListFromSettingsData();
        // settings not available yet - leave unloaded so a later call retries
        if (list == null) {
            return;
        }

        cache.addAll(list);
        cleanOldCacheEntries();

        // Sorting restores newest-first order whatever order the entries were stored in.
        Collections.sort(cache, newestFirstComparator);

        for (UserSpreadHistoryEntry spreadPlus : list) {
            checkValidLegs(spreadPlus, subscriber);
        }

        // Set only after a successful read; a null list returns earlier and leaves the load to be
        // retried.
        cacheLoaded = true;
        lastUpdatedTimestamp.set(System.currentTimeMillis());
    }


    /**
     * Returns null when there is no master user or general settings collection, which loadCache
     * treats as not ready; a missing history entry gives an empty list, which counts as loaded.
     */
    private static List<UserSpreadHistoryEntry>  loadListFromSettingsData() {
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            println("Error: No UserData. Unable to load UDS History Cache.");
            return null;
        }

        SettingsCollection settingsCollection = userData.getSettingsCollection(0);
        if (settingsCollection == null) {
            println("Error: General SettingsCollection missing. Unable to load UDS History Cache.");
            return null;
        }

        List<UserSpreadHistoryEntry> spreadPlusList = new ArrayList<>();

        SettingsData settings = settingsCollection.get(UDS_HISTORY_SETTINGS);
        if (settings != null) {
            int count = settings.getInt(UDS_COUNT_LID, 0);
            long now = System.currentTimeMillis();

            for (int x=0; x < count; x++) {

                String prefix = UDS_PREFIX_LID + x;
                UserSpreadHistoryEntry entry = new UserSpreadHistoryEntry();
                UserSpread spread = new UserSpread();
                spread.loadFrom(prefix, settings);

                entry.setUserSpread(spread);
                // An entry without a stored timestamp gets the load time, so it is kept for a full
                // fourteen days from now.
                entry.setCachedTimestamp(settings.getLong(prefix + CACHED_TIMESTAMP_LID, now));
                entry.setHidden(settings.getBoolean(prefix + IS_HIDDEN_LID, false));

                spreadPlusList.add(entry);
            }
        }
        else {
            println("No UDS History cache found in settings data " + UDS_HISTORY_SETTINGS);
        }

        return spreadPlusList;
    }


    /**
     * Stops any pending timer, then prunes and writes under cacheLock, and reloads the name cache
     * after the lock is released.
     */
    private void saveCache() {
        synchronized(cacheLock) {
            retriggerDelayedSave.stop();

            println("Saving UDS History Cache to Settings Data");
            cleanOldCacheEntries();

            // now save the history cache to settings object
            saveListToSettingsData(cache);
        }

        UDSNameADCache.getSingleton().reloadCache();
    }



    /**
     * Writes a fresh settings entry holding the whole history: index keys follow list order, so
     * with the newest-first list uds0 is the newest entry, and the count is written last. Nothing
     * is saved if the master user or the general collection is missing.
     */
    private static void saveListToSettingsData(List<UserSpreadHistoryEntry> spreadHistoryList) {
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            println("Error: No UserData. Unable to save UDS History Cache.");
            return;
        }

        SettingsCollection settingsCollection = userData.getSettingsCollection(0);
        if (settingsCollection == null) {
            println("Error: General SettingsCollection missing. Unable to save UDS History Cache.");
            return;
        }

        // create spread plus data
        SettingsData settings = SettingsData.createSettings(0, UDS_HISTORY_SETTINGS, true);

        int count = 0;

        for (UserSpreadHistoryEntry entry : spreadHistoryList) {
            String prefix = UDS_PREFIX_LID + count;
            settings.putLong(prefix + CACHED_TIMESTAMP_LID, entry.getCachedTimestamp());
            settings.putBoolean(prefix + IS_HIDDEN_LID, entry.isHidden());
            entry.getUserSpread().saveTo(prefix, settings);
            ++count;
        }

        // remember the count
        settings.putInt(UDS_COUNT_LID, count);

        // save the settings
        UserData.getMasterUser().saveSetting(settings);
    }



    /**
     * Debounces saves with a one-shot Swing timer of 2 × 1500 = 3000 ms: each triggerSave restarts
     * it, so the save runs three seconds after the last trigger. The timer fires on the Swing
     * event thread, and the listener hands saveCache to CompletableFuture's default pool so the
     * settings write does not run on that thread.
     */
    private class RetriggerDelayedSave {
        Timer timer;

        public RetriggerDelayedSave() {
            ActionListener lis = e -> CompletableFuture.runAsync(() -> {
                timer.stop();
                println("Delayed save fired now");
                saveCache();
            });

            timer = new Timer(2 * 1500, lis);
            timer.setRepeats(false);
            timer.setCoalesce(true);
        }


        public void stop() {
            timer.stop();
        }

        public void triggerSave() {
            println("Trigger restart for delayed save");
            timer.restart();
        }
    }


    /**
     * Orders newest first: timestamps 2000 and 1000 compare as -1, so 2000 comes first; a null
     * entry sorts ahead of any non-null one.
     */
    private static final class TimestampComparator implements Comparator<UserSpreadHistoryEntry> {

        @Override
        public int compare(UserSpreadHistoryEntry o1, UserSpreadHistoryEntry o2) {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }
            if (o2 == null) {
                return 1;
            }

            // latest timestamp first
            if (o1.getCachedTimestamp() > o2.getCachedTimestamp()) {
                return -1;
            }

            if (o1.getCachedTimestamp() < o2.getCachedTimestamp()) {
                return 1;
            }

            return 0;
        }
    }



    /**
     * One cached spread with its cache time, which drives expiry and ordering, plus two atomic
     * flags, the invalid-leg one being set from subscription callbacks.
     */
    public static final class UserSpreadHistoryEntry {
        private UserSpread userSpread;
        private AtomicBoolean hasInvalidLeg = new AtomicBoolean(false);
        private AtomicBoolean isHidden = new AtomicBoolean(false);
        private long cachedTimestamp;

        public UserSpreadHistoryEntry() {

        }

        public UserSpread getUserSpread() {
            return userSpread;
        }

        public void setUserSpread(UserSpread userSpread) {
            this.userSpread = userSpread;
        }

        /**
         * Symbol normalized through parseSymbol, or null when there is no spread.
         */
        public String getSymbolDisplayString() {
            String symbol = null;

            if (userSpread != null) {
                symbol = parseSymbol(userSpread.getSymbolSubscribeString());
            }

            return symbol;
        }


        public String getClientRefID() {
            String clientID = null;

            if (userSpread != null) {
                clientID = userSpread.getClientRefID();
            }

            return clientID;
        }

        public long getCachedTimestamp() {
            return cachedTimestamp;
        }

        public void setCachedTimestamp(long cachedTimestamp) {
            this.cachedTimestamp = cachedTimestamp;
        }

        public boolean hasInvalidLeg() {
            return hasInvalidLeg.get();
        }

        public void setHasInvalidLeg(boolean hasInvalidLeg) {
            this.hasInvalidLeg.set(hasInvalidLeg);
        }

        public boolean isHidden() {
            return isHidden.get();
        }

        public void setHidden(boolean isHidden) {
            this.isHidden.set(isHidden);
        }
    }



    private static void println(String text) {
        StringOut.println(UserSpreadHistoryCache.class.getSimpleName() + " - " + text);
    }


    /**
     * Normalizes a symbol string through SymbologyInfo; null and empty input are returned
     * unchanged, so callers can treat both as no symbol.
     */
    private static String parseSymbol(String inSymbolStr) {
        String symbol = inSymbolStr;

        if (inSymbolStr != null && !inSymbolStr.isEmpty()) {
            SymbologyInfo info = new SymbologyInfo(inSymbolStr);
            symbol = info.getSymbologySymbolString();
        }

        return symbol;
    }

}
