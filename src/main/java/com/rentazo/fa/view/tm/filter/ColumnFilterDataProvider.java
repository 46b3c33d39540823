package com.rentazo.fa.view.tm.filter;

import com.google.common.collect.Multimap;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.treetable.TreeTableRowSpeaker;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Source and store of per-column filter predicates for a TM table, keyed by field.
 */
public interface ColumnFilterDataProvider {

    Set<TMField> getColumnFilterFields();

    TreeTableRowSpeaker.FieldCalculatorValues getColumnCalculatorValues(TMField tmField);

    List<FieldPredicate> getColumnFieldPredicates(TMField tmField);

    /**
     * Replaces the predicates for all columns with the map's contents. appendColumnFieldPredicates
     * adds to a single column instead.
     */
    void setColumnFieldPredicates(Multimap<TMField, FieldPredicate> colFiltersMap);

    void appendColumnFieldPredicates(TMField tmField, Iterable<FieldPredicate> fieldPredicateIt);

    void clearColumnFieldPredicates(TMField tmField);

    void clearAllColumnFieldPredicates();

    /**
     * Verify that filters applied to columns match the selected columns.
     * Any column that has filters and is not selected will be updated.
     */
    void verifyColumnFiltersMatchSelected(Collection<TMField> tmViewFields, Collection<TMField> selectedFields);

    /**
     * Takes a column index, not a TMField like the other methods.
     */
    boolean isColumnFiltered(int columnIndex);

}
