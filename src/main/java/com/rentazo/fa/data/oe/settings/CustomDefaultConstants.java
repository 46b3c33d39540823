package com.rentazo.fa.data.oe.settings;

/**
 * Common type of the custom order defaults classes (the per symbol, issuer, underlier, currency
 * pair and UDS exchange defaults kept under the "custom.defaults." keys of the order entry
 * settings): CustomDefaultsUtil, CustomOrderDefaultsUtil, CustomDefaultsSettings, the editor,
 * dialog, table panel and action.
 *
 * Each of those classes declares the keys, tab names and column names it works with itself, so
 * nothing is shared through this interface; it only marks the classes as belonging to the custom
 * defaults feature.
 */
public interface CustomDefaultConstants
{
}
