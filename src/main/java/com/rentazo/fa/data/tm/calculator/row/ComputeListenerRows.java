/*
 * Wraps an immutable list of row composites, keeping their order and duplicates, together with a
 * listener column format. List methods forward to the row copy. The format is stored as given, not
 * copied, and getTMFields returns it typed as a list of fields, which ListenerColumnFormat must be
 * for this to compile.
 */
package com.rentazo.fa.data.tm.calculator.row;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class ComputeListenerRows extends ForwardingList<RowComposite> implements Serializable {
    final ListenerColumnFormat listenerColumnFormat;
    final List<RowComposite> rowComposites;

    public ComputeListenerRows(ListenerColumnFormat listenerColumnFormat, Collection<RowComposite> rowComposites) {
        this.listenerColumnFormat = listenerColumnFormat;
        this.rowComposites = ImmutableList.copyOf(rowComposites);
    }

    @Override
    protected List<RowComposite> delegate() {
        return this.rowComposites;
    }

    public List<TMField> getTMFields() {
        return this.listenerColumnFormat;
    }

    public ListenerColumnFormat getListenerColumnFormat() {
        return listenerColumnFormat;
    }
}
