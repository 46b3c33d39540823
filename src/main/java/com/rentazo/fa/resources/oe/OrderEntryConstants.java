package com.rentazo.fa.resources.oe;

/**
 * Marks the order entry fields, tickets and preference views that share the order entry
 * settings (order types, terms and restrictions as the OE server numbers them).
 */
public interface OrderEntryConstants
{
}
