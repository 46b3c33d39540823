/*
 * Supplies size settings to the spinner renderer: field ID 61730 and a fixed size increment that
 * starts at the default size step.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysDefaults;

import javax.swing.table.TableModel;

public class SizeSpinnerTableCellRenderer extends SpinnerTableCellRenderer {
    int getFieldID() {
        return 61730;
    }

    IncrementType getInitialIncrementType() {
        return IncrementType.SIZE_FIXED;
    }

    Number getInitialIncrementValue() {
        return SpinnerKeysDefaults.SIZE_INCREMENT_100;
    }

    /**
     * Unlike the price spinner, no row is ever excluded.
     */
    boolean allowEnable(TableModel inTableModel, int inRow) {
        // always allow sizes to be edited
        return true;
    }
}
