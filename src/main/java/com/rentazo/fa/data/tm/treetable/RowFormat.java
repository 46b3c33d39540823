package com.rentazo.fa.data.tm.treetable;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.field.RollupField;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.List;

/**
 * The rollup levels of a trade manager table, outermost first: row level n groups its rows by the
 * field of the n-th rollup.
 */
public final class RowFormat extends ForwardingList<RollupField> {

    private static final RowFormat EMPTY = new RowFormat(ImmutableList.of());

    private final ImmutableList<RollupField> rollupFields;

    private RowFormat(ImmutableList<RollupField> rollupFields) {
        this.rollupFields = rollupFields;
    }

    public static RowFormat empty() {
        return EMPTY;
    }

    public static RowFormat of(List<RollupField> rollupFields) {
        return rollupFields.isEmpty() ? EMPTY : new RowFormat(ImmutableList.copyOf(rollupFields));
    }

    @Override
    protected List<RollupField> delegate() {
        return rollupFields;
    }

    /**
     * @return the field of the rollup level
     */
    public TMField getTMField(int level) {
        return rollupFields.get(level).getField();
    }
}
