/*
 * Wraps an immutable set of row composites together with the column fields they are computed for.
 * Set methods forward to the row copy, and getTMFields returns the fields. Both inputs are copied
 * at construction, so later changes to the caller's collections do not show through, and
 * duplicates collapse.
 */
package com.rentazo.fa.data.tm.calculator.row;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.field.TMField;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public class ComputeColumnRows extends ForwardingSet<RowComposite> implements Serializable {

    final Set<TMField> columnFields;
    final Set<RowComposite> rowComposites;


    public ComputeColumnRows(Collection<TMField> columnFields, Collection<RowComposite> rowComposites) {
        this.columnFields = ImmutableSet.copyOf(columnFields);
        this.rowComposites = ImmutableSet.copyOf(rowComposites);
    }


    @Override
    protected Set<RowComposite> delegate() {
        return this.rowComposites;
    }

    public Set<TMField> getTMFields() {
        return this.columnFields;
    }


}
