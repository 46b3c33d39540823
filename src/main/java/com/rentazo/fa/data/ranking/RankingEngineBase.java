package com.rentazo.fa.data.ranking;

/**
 * Something that ranks with a ranking that can be chosen, and turned on and off.
 */
public interface RankingEngineBase {

    RankingCollection getRankingCollection();

    boolean isRankingEnabled();

    /**
     * @param rankingCollection the ranking, null for none
     * @param enableRanking whether to rank with it
     */
    void setRankingCollection(RankingCollection rankingCollection, boolean enableRanking);
}
