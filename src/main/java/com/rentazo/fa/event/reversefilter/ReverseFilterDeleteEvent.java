/*
 * Reports a symbol with the IDs of the filters it dropped out of. The IDs are read by count and
 * index only.
 */
package com.rentazo.fa.event.reversefilter;

import com.rentazo.common.data.TSymInfo;

import java.util.EventObject;

/**
 * A symbol no longer passes some filters: their IDs.
 */
public class ReverseFilterDeleteEvent extends EventObject
{

    private final TSymInfo symbol;
    private final int[] filterIDs;

    public ReverseFilterDeleteEvent(Object source, TSymInfo symbol, int[] filterIDs)
    {
        super(source);
        this.symbol = symbol;
        // The clone keeps later changes to the caller's array out of the event. A null array
        // becomes empty, so the count is 0.
        this.filterIDs = (filterIDs != null) ? filterIDs.clone() : new int[0];
    }

    public TSymInfo getSymbol()
    {
        return symbol;
    }

    public int getNumberRankings()
    {
        return filterIDs.length;
    }

    /**
     * An index outside 0 to getNumberRankings() - 1 throws ArrayIndexOutOfBoundsException.
     */
    public int getFilterID(int index)
    {
        return filterIDs[index];
    }
}
