package com.rentazo.fa.data.ranking;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;

/**
 * One criterion of a ranking: a symbol field, its weight, and whether smaller values rank higher.
 */
public class RankingItem implements Cloneable {

    private String fieldIDName;
    private int weighting = 1;
    private boolean ascending;

    public RankingItem() {
    }

    /**
     * @param fieldIDName the field's title
     */
    public RankingItem(String fieldIDName, int weighting, boolean ascending) {
        this.fieldIDName = fieldIDName;
        this.weighting = weighting;
        this.ascending = ascending;
    }

    public String getFieldIDName() {
        return fieldIDName;
    }

    /**
     * @return the field, null when its title names none
     */
    public FieldID getFieldID() {
        return fieldIDName == null ? null : FieldIDList.get(fieldIDName);
    }

    public int getWeighting() {
        return weighting;
    }

    public boolean isAscending() {
        return ascending;
    }

    /**
     * @return true when the item names a field and counts
     */
    public boolean isValid() {
        return getFieldID() != null && weighting > 0;
    }

    @Override
    public RankingItem clone() {
        return new RankingItem(fieldIDName, weighting, ascending);
    }
}
