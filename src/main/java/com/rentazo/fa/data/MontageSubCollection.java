package com.rentazo.fa.data;

/**
 * One side-split collection of montage entries (the bids and asks of a depth book), keyed by
 * the aggregate ID of each entry.
 */
public interface MontageSubCollection
{
    void put(MontageEntry inEntry);

    void update(MontageEntry inEntry);

    MontageEntry remove(MontageEntry inEntry);

    MontageEntry get(Object inAggregateID, boolean inIsIncludingSells);

    void updateLastChangedTime();
}
