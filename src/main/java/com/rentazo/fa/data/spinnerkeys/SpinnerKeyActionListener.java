package com.rentazo.fa.data.spinnerkeys;

/**
 * Told when a spinner key is turned.
 */
public interface SpinnerKeyActionListener {

    void applySpinnerKeyAction(SpinnerKeyActionEvent event);
}
