/*
 * Reports a symbol with its ranking in each filter it passes. The rankings are read by count and
 * index only.
 */
package com.rentazo.fa.event.reversefilter;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.common.filter.FilterRanking;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * The filters a symbol passes changed: its ranking in each.
 */
public class ReverseFilterUpdateEvent extends EventObject
{

    private final TSymInfo symbol;
    private final List<FilterRanking> rankings;

    public ReverseFilterUpdateEvent(Object source, TSymInfo symbol, List<FilterRanking> rankings)
    {
        super(source);
        this.symbol = symbol;
        // Copying the list keeps later changes to the caller's list out of the event, though the
        // FilterRanking objects are shared. A null list becomes empty, so the count is 0 and any
        // getFilterRanking call throws IndexOutOfBoundsException.
        this.rankings = (rankings != null) ? new ArrayList<>(rankings) : new ArrayList<>();
    }

    public TSymInfo getSymbol()
    {
        return symbol;
    }

    public int getNumberRankings()
    {
        return rankings.size();
    }

    public FilterRanking getFilterRanking(int index)
    {
        return rankings.get(index);
    }
}
