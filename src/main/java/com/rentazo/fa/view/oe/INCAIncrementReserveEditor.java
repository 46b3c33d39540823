package com.rentazo.fa.view.oe;

/**
 * Spinner for the reserve (display) size of an order. It steps by the symbol's round lot, so the
 * shown part of the order stays a whole number of lots; callers cap it at the order size with
 * setMaximum.
 */
public class INCAIncrementReserveEditor extends INCAIncrementEditor {

    public INCAIncrementReserveEditor() {
        setLotSizeSpinning(true);
    }
}
