package com.rentazo.fa.event.mm;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.MontageEntry;

/**
 * The montage entries of one symbol, sorted: bids, asks and the field rows.
 */
public class MMSortInfo
{

    private final MontageEntry[] bidSort;
    private final MontageEntry[] askSort;
    private final MontageEntry[] dataSort;
    private final TSymInfo tSymInfo;

    public MMSortInfo(MontageEntry[] bidSort, MontageEntry[] askSort, MontageEntry[] dataSort, TSymInfo tSymInfo)
    {
        this.bidSort = bidSort;
        this.askSort = askSort;
        this.dataSort = dataSort;
        this.tSymInfo = tSymInfo;
    }

    public MontageEntry[] getBidSort()
    {
        return bidSort;
    }

    public MontageEntry[] getAskSort()
    {
        return askSort;
    }

    /**
     * @return the field rows, or null when there are none
     */
    public MontageEntry[] getDataSort()
    {
        return dataSort;
    }

    public TSymInfo getTSymInfo()
    {
        return tSymInfo;
    }
}
