package com.rentazo.fa.data.oe;

/**
 * The filter of an order view whose tool bar also sets criteria (the search criteria's tool bar
 * symbol, user, reference id, destination and exchanges).
 */
public class ToolBarFilterData extends OEFilterData {

    public ToolBarFilterData() {
        super();
    }
}
