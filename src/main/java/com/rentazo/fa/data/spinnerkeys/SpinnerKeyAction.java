package com.rentazo.fa.data.spinnerkeys;

/**
 * The direction a spinner key was turned.
 */
public enum SpinnerKeyAction {
    INCREMENTED,
    DECREMENTED
}
