package com.rentazo.fa.data.oe.settings;

/**
 * The order entry defaults of foreign exchange orders.
 */
public class FxOrderDefaultSet extends OrderDefaultSet {

    /** key and name of the forex set */
    private static final String FOREX_SET_ID = "forex";

    public FxOrderDefaultSet() {
        super(FOREX_SET_ID, FOREX_SET_ID);
    }
}
