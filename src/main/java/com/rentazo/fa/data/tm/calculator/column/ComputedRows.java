/*
 * Immutable, serializable list of computed rows that a worker sends to the listener as one
 * message.
 */
package com.rentazo.fa.data.tm.calculator.column;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

public class ComputedRows extends ForwardingList<ComputedRow> implements Serializable {
    final List<ComputedRow> computedRows;

    public ComputedRows(List<ComputedRow> computedRows) {
        this.computedRows = ImmutableList.copyOf(computedRows);
    }

    @Override
    protected List<ComputedRow> delegate() {
        return computedRows;
    }
}
