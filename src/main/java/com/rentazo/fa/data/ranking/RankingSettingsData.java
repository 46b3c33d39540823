/*
 * Keeps one process-wide list of rankings, filled lazily from the master user's settings and
 * written back as a single flat key/value record. The record holds a top-level "count"; ranking i
 * sits under the prefix "ranking<i>." (uid, name, seconds, items), and its item j under
 * "ranking<i>.item<j>." (field, weight, ascending). getRankingList and getRanking call
 * loadSettings before reading. setRankingVector replaces the list and marks it loaded, and
 * saveSettings must be called on its own to store it. Every public method synchronizes on the
 * class, so loading, replacing and saving do not interleave.
 */
package com.rentazo.fa.data.ranking;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's rankings, kept in the user's settings.
 */
public final class RankingSettingsData {

    private static final String SETTINGS_NAME = "Rankings";
    private static final int SETTINGS_TYPE = 0;

    /**
     * The shared list: getRankingList copies only the list, so the RankingCollection objects it
     * holds are the same instances that getRanking returns and saveSettings writes.
     */
    private static final List<RankingCollection> rankings = new ArrayList<RankingCollection>();
    private static boolean loaded;

    private RankingSettingsData() {
    }

    /**
     * Reads the rankings from the settings, once.
     */
    public static synchronized void loadSettings() {
        // Once the flag is set, here or by setRankingVector, later calls return at once and
        // nothing is reread.
        if (loaded) {
            return;
        }
        final DataSource userData = UserData.getMasterUser();
        // A null at any step leaves sd null, so the list is cleared and still marked loaded,
        // giving an empty list.
        final SettingsCollection collection = userData == null ? null : userData.getSettingsCollection(SETTINGS_TYPE);
        final SettingsData sd = collection == null ? null : collection.get(SETTINGS_NAME);
        rankings.clear();
        if (sd != null) {
            final int count = sd.getInt("count", 0);
            for (int i = 0; i < count; i++) {
                final String prefix = "ranking" + i + ".";
                // A missing uid reads as 0, so several rankings stored without one share that id.
                final RankingCollection ranking = new RankingCollection(sd.getLong(prefix + "uid", 0L));
                ranking.setName(sd.get(prefix + "name"));
                // A missing seconds value keeps the collection's own default.
                ranking.setSeconds(sd.getInt(prefix + "seconds", ranking.getSeconds()));
                final int items = sd.getInt(prefix + "items", 0);
                for (int j = 0; j < items; j++) {
                    final String itemPrefix = prefix + "item" + j + ".";
                    // A missing weight reads as 1 and a missing ascending flag as false.
                    ranking.add(new RankingItem(sd.get(itemPrefix + "field"), sd.getInt(itemPrefix + "weight", 1),
                            sd.getBoolean(itemPrefix + "ascending", false)));
                }
                rankings.add(ranking);
            }
        }
        loaded = true;
    }

    /**
     * Writes the rankings to the settings.
     */
    public static synchronized void saveSettings() {
        final DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            return;
        }
        // A new record holds only the keys put below. Saving two rankings after three leaves
        // nothing under "ranking2.".
        final SettingsData sd = new SettingsData(SETTINGS_TYPE, SETTINGS_NAME);
        userData.deleteSetting(sd);
        // count and each "items" value tell loadSettings how many prefixes to read. For example,
        // one ranking with two items writes count=1, ranking0.items=2, and keys ranking0.item0.*
        // and ranking0.item1.*.
        sd.putInt("count", rankings.size());
        for (int i = 0; i < rankings.size(); i++) {
            final RankingCollection ranking = rankings.get(i);
            final String prefix = "ranking" + i + ".";
            sd.putLong(prefix + "uid", ranking.getUID());
            if (ranking.getName() != null) {
                sd.put(prefix + "name", ranking.getName());
            }
            sd.putInt(prefix + "seconds", ranking.getSeconds());
            final List<RankingItem> items = ranking.getRankingList();
            sd.putInt(prefix + "items", items.size());
            for (int j = 0; j < items.size(); j++) {
                final String itemPrefix = prefix + "item" + j + ".";
                sd.put(itemPrefix + "field", items.get(j).getFieldIDName());
                sd.putInt(itemPrefix + "weight", items.get(j).getWeighting());
                sd.putBoolean(itemPrefix + "ascending", items.get(j).isAscending());
            }
        }
        userData.saveSetting(sd);
    }

    public static synchronized List<RankingCollection> getRankingList() {
        loadSettings();
        // The copy lets callers change their list without touching the shared one.
        return new ArrayList<RankingCollection>(rankings);
    }

    /**
     * @return the ranking with the id, null when there is none
     */
    public static synchronized RankingCollection getRanking(long uid) {
        loadSettings();
        // Ids are matched in list order, so when two rankings share an id the earlier one is
        // returned.
        for (RankingCollection ranking : rankings) {
            if (ranking.getUID() == uid) {
                return ranking;
            }
        }
        return null;
    }

    /**
     * Replaces the rankings.
     */
    public static synchronized void setRankingVector(RankingCollection[] rankingArray) {
        // The array must not be null; it is read after the old list has been cleared.
        rankings.clear();
        for (RankingCollection ranking : rankingArray) {
            rankings.add(ranking);
        }
        // Marking the list loaded keeps a later getRankingList from replacing these rankings with
        // the stored ones.
        loaded = true;
    }
}
