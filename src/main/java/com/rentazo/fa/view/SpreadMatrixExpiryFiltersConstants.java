/*
 * Names three string keys for spread matrix settings: filters, show CSIZE and pricing mode.
 */
package com.rentazo.fa.view;

public interface SpreadMatrixExpiryFiltersConstants {
    String SPREAD_MATRIX_FILTERS_SETTINGS = "SPREAD_MATRIX_FILTER_SETTINGS";
    String SPREAD_MATRIX_SHOW_CSIZE_SETTINGS = "SPREAD_MATRIX_SHOW_CSIZE_SETTINGS";
    String SPREAD_MATRIX_PRICING_MODE_SETTINGS = "SPREAD_MATRIX_PRICING_MODE_SETTINGS";
}
