package com.rentazo.allocationBunching.data.commission;

/**
 * The "no account" entry of the allocation account lists: an empty account (number -99, no names
 * and no commission data) that leaves a leg unallocated.
 */
public class EmptyABCommissionInfo extends ABCommissionInfo
{
    public EmptyABCommissionInfo()
    {
        super();
    }
}
