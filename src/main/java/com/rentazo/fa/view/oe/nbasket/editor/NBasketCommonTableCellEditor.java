/*
 * Declares a single cleanup hook that basket cell editors implement.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

public interface NBasketCommonTableCellEditor {

    void cleanup();
}
