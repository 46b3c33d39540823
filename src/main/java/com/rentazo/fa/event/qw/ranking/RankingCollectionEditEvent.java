/*
 * Wraps one edited ranking collection for listeners. The reference is kept as given, so a listener
 * reads the collection's current state, not a snapshot.
 */
package com.rentazo.fa.event.qw.ranking;

import com.rentazo.fa.data.ranking.RankingCollection;

import java.util.EventObject;

/**
 * A ranking collection was edited or renamed; posted as "RankingCollectionEditEvent".
 */
public class RankingCollectionEditEvent extends EventObject
{

    private final RankingCollection rankingCollection;

    /**
     * A null source makes EventObject throw IllegalArgumentException.
     */
    public RankingCollectionEditEvent(Object source, RankingCollection rankingCollection)
    {
        super(source);
        this.rankingCollection = rankingCollection;
    }

    public RankingCollection getRankingCollection()
    {
        return rankingCollection;
    }
}
