/*
 * Declares a listener contract with a single no-argument notification method.
 */
package com.rentazo.fa.view.spinnerkeys;

public interface SpinnerKeyTypeChangeListener {
    void typeChanged();
}
