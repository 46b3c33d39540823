package com.rentazo.fa.data.oe;

/**
 * The filter of the positions window.
 */
public class PosFilterData extends ToolBarFilterData {

    public PosFilterData() {
        super();
    }
}
