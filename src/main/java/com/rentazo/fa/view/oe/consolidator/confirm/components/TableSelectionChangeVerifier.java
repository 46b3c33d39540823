package com.rentazo.fa.view.oe.consolidator.confirm.components;

import javax.swing.JTable;

/**
 * Decides whether a selection change in a table is allowed.
 */
public interface TableSelectionChangeVerifier {
    /**
     * Parameters mirror JTable.changeSelection, so a change can be checked before it happens.
     */
    public boolean isSelectionChangeAllowed(JTable table, int row, int column, boolean toggle, boolean extend);
}
