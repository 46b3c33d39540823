/*
 * Callback through which a checkbox editor runs its toggled action.
 */
package com.rentazo.fa.view.oe.editors;

public interface CheckBoxCellEditor {
    void doToggledAction();
}
