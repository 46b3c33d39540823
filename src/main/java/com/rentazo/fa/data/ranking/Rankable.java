package com.rentazo.fa.data.ranking;

import com.rentazo.fa.data.SymbolData;

import java.util.List;

/**
 * A view whose symbols can be ranked: it gives its ranking engines and its lists of symbols, and
 * hears when the ranking starts, changes and stops.
 */
public interface Rankable {

    /**
     * A list of symbols ranked on its own (a section of a quote window).
     */
    interface RankableSymbolProvider {

        List<SymbolData> getSymbolDataForRanking();

        /**
         * @param symbolDatas the list's symbols in ranked order
         */
        void rankingComplete(List<SymbolData> symbolDatas);
    }

    List<RankingEngineBase> getRankingEngines();

    List<? extends RankableSymbolProvider> getRankableSymbolProviders();

    void rankingStarted();

    void rankingChanged(List<? extends RankableSymbolProvider> list);

    void rankingStopped(boolean isChange, boolean cleanup);

    void rankingStatusChanged();
}
