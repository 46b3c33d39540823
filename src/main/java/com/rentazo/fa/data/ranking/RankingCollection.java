package com.rentazo.fa.data.ranking;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A named ranking: the criteria symbols are ranked by, and how many seconds apart the ranking is
 * done again. Each ranking has a unique id that layouts store.
 */
public class RankingCollection implements Cloneable, Iterable<RankingItem> {

    private static final AtomicLong LAST_UID = new AtomicLong();

    private long uid;
    private String name;
    private int seconds = 5;
    private final List<RankingItem> rankingList = new ArrayList<RankingItem>();

    public RankingCollection() {
        this(newUID());
    }

    RankingCollection(long uid) {
        this.uid = uid;
        LAST_UID.accumulateAndGet(uid, Math::max);
    }

    /**
     * @return an id greater than every one given or loaded, from the clock
     */
    private static long newUID() {
        return LAST_UID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    public long getUID() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public synchronized void add(RankingItem item) {
        rankingList.add(item);
    }

    public synchronized void removeAllRankings() {
        rankingList.clear();
    }

    public synchronized int size() {
        return rankingList.size();
    }

    /**
     * @return a copy of the criteria
     */
    public synchronized List<RankingItem> getRankingList() {
        return new ArrayList<RankingItem>(rankingList);
    }

    @Override
    public Iterator<RankingItem> iterator() {
        return getRankingList().iterator();
    }

    /**
     * @return a copy with its own id
     */
    @Override
    public synchronized Object clone() {
        final RankingCollection copy = new RankingCollection();
        copy.name = name;
        copy.seconds = seconds;
        for (RankingItem item : rankingList) {
            copy.rankingList.add(item.clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
