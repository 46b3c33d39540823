package com.rentazo.fa.data;

/**
 * The display options of a market-maker montage that decide how its entries show their ID and
 * size; each montage view passes its own options to the entries.
 */
public interface MontageEntryOptions
{
}
