package com.rentazo.fa.data.oe;

/**
 * A table that keeps its selected rows across a refresh of its data.
 */
public interface RowPreservationListener {

    /** remembers the selected rows before the data changes */
    void saveRowSelection();

    /** selects the remembered rows again after the data changed */
    void restoreRowSelection();
}
