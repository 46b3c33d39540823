package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

/**
 * Marks the multi-leg strategy tickets whose legs are options; the ticket view checks for it to
 * offer option legs. It has no methods: implementing it is the whole mark.
 */
public interface MLSOptionsType
{
}
