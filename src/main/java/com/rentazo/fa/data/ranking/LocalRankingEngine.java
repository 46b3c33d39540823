package com.rentazo.fa.data.ranking;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks lists of symbols with a ranking. For each criterion the symbols are ordered by the
 * field's value (smallest first for an ascending criterion, largest first otherwise), and a symbol
 * scores its place times the criterion's weight; symbols without a value take the last place.
 * The symbols are then ordered by their total score, the lowest first; equal scores keep the
 * list's order.
 */
public class LocalRankingEngine {

    private final String debugTitle;
    private volatile RankingCollection rankingCollection;
    private volatile boolean rankingEnabled;

    public LocalRankingEngine(String debugTitle) {
        this.debugTitle = debugTitle;
    }

    /**
     * @return the ranking's name, null without a ranking
     */
    public String getName() {
        final RankingCollection collection = rankingCollection;
        return collection == null ? null : collection.getName();
    }

    public RankingCollection getRankingCollection() {
        return rankingCollection;
    }

    public void setRankingCollection(RankingCollection rankingCollection) {
        this.rankingCollection = rankingCollection;
    }

    public boolean isRankingEnabled() {
        return rankingEnabled;
    }

    public void setRankingEnabled(boolean rankingEnabled) {
        this.rankingEnabled = rankingEnabled;
    }

    /**
     * @return true when ranking is on and the ranking has criteria
     */
    public boolean shouldDoRanking() {
        final RankingCollection collection = rankingCollection;
        return rankingEnabled && collection != null && collection.size() > 0;
    }

    /**
     * @return the symbols in ranked order; the list itself is left as it is
     */
    public List<SymbolData> doRanking(List<SymbolData> symbolDatas) {
        final RankingCollection collection = rankingCollection;
        final List<SymbolData> ranked = new ArrayList<SymbolData>(symbolDatas);
        if (collection == null) {
            return ranked;
        }
        final Map<SymbolData, Double> scores = new HashMap<SymbolData, Double>();
        for (SymbolData symbolData : ranked) {
            scores.put(symbolData, Double.valueOf(0));
        }
        for (RankingItem item : collection) {
            final FieldID fieldID = item.getFieldID();
            if (fieldID == null) {
                continue;
            }
            final Map<SymbolData, Double> values = new HashMap<SymbolData, Double>();
            final List<SymbolData> withValue = new ArrayList<SymbolData>();
            for (SymbolData symbolData : ranked) {
                final Double value = getValue(symbolData, fieldID);
                if (value != null) {
                    values.put(symbolData, value);
                    withValue.add(symbolData);
                }
            }
            final Comparator<SymbolData> byValue = Comparator.comparing(values::get);
            withValue.sort(item.isAscending() ? byValue : byValue.reversed());
            final Map<SymbolData, Integer> places = new HashMap<SymbolData, Integer>();
            for (int i = 0; i < withValue.size(); i++) {
                // equal values share the better place
                final boolean tie = i > 0 && values.get(withValue.get(i)).equals(values.get(withValue.get(i - 1)));
                places.put(withValue.get(i), tie ? places.get(withValue.get(i - 1)) : Integer.valueOf(i));
            }
            for (SymbolData symbolData : ranked) {
                final Integer place = places.get(symbolData);
                final int p = place == null ? ranked.size() : place.intValue();
                scores.put(symbolData, scores.get(symbolData) + (double) p * item.getWeighting());
            }
        }
        Collections.sort(ranked, Comparator.comparing(scores::get));
        return ranked;
    }

    /**
     * @return the field's value on the symbol as a number, null when it has none
     */
    private static Double getValue(SymbolData symbolData, FieldID fieldID) {
        if (symbolData == null) {
            return null;
        }
        final SymbolAttributeData attribute = symbolData.getAttribute(fieldID.getID());
        if (attribute == null || attribute.getValue() == null) {
            return null;
        }
        final Object value = attribute.getValue();
        if (value instanceof Number) {
            return Double.valueOf(attribute instanceof NumberAD ? ((NumberAD) attribute).getDoubleValue() : ((Number) value).doubleValue());
        }
        try {
            return Double.valueOf(attribute.toString().replace(",", "").replace("%", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Drops the ranking.
     */
    public void cleanup() {
        rankingEnabled = false;
        rankingCollection = null;
    }

    @Override
    public String toString() {
        return debugTitle + " ranking " + getName() + (rankingEnabled ? " on" : " off");
    }
}
