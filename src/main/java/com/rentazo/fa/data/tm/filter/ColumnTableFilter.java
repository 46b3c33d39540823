/*
 * Accepts a tree table row only when, for each filtered column, at least one of that column's
 * predicates accepts the row's value: predicates of a column are or-ed, columns are and-ed. The
 * filter data is copied into an immutable multimap when the filter is built, so later changes to
 * the caller's multimap do not reach it. An empty filter accepts every row, and isEmpty reports
 * that.
 */
package com.rentazo.fa.data.tm.filter;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Filters rows by the values of their columns: a row is shown when, for every filtered column,
 * its value meets one of the column's predicates.
 */
public final class ColumnTableFilter extends TableFilter {

    /**
     * Keyed by column, with a set of predicates per column, so a predicate equal to one already
     * held (equality ignores the data source) is kept once.
     */
    private final ImmutableSetMultimap<TMField, FieldPredicate> filterData;

    private ColumnTableFilter(SetMultimap<TMField, FieldPredicate> filterData) {
        this.filterData = ImmutableSetMultimap.copyOf(filterData);
    }

    public static ColumnTableFilter create(SetMultimap<TMField, FieldPredicate> filterData) {
        return new ColumnTableFilter(filterData);
    }

    /**
     * @return the predicates of each filtered column
     */
    public Multimap<TMField, FieldPredicate> getFilterData() {
        return filterData;
    }

    @Override
    public boolean apply(TreeTableRow treeTableRow) {
        for (Map.Entry<TMField, Collection<FieldPredicate>> entry : filterData.asMap().entrySet()) {
            // The row calculates the value if it has none yet, so each filtered column costs one
            // lookup or calculation per row.
            CalculatorValue value = treeTableRow.getOrCalculateValue(entry.getKey());
            if (entry.getValue().stream().noneMatch(p -> p.test(value))) {
                // The first column no predicate accepts rejects the row, and the remaining columns
                // are not evaluated.
                return false;
            }
        }
        // Reached with no columns checked when the filter is empty, so such a filter shows every
        // row.
        return true;
    }

    @Override
    public FilterDomain getFilterDomain() {
        return FilterDomain.COLUMN;
    }

    @Override
    public boolean isEmpty() {
        return filterData.isEmpty();
    }

    /**
     * @return the filter as the banner shows it, e.g. "Symbol: IBM|MSFT"
     */
    public String getDisplayString() {
        // Columns are joined by ", " and each predicate is shown by its toString, e.g. "Symbol:
        // IBM|MSFT, Side: Buy".
        return filterData.asMap().entrySet().stream()
                .map(e -> TMFields.getAliasTitle(e.getKey()) + ": "
                        + Joiner.on('|').join(e.getValue()))
                .collect(Collectors.joining(", "));
    }

    @Override
    public String toDebugString() {
        return "ColumnTableFilter[filterDomain=" + getFilterDomain() + ", " + getDisplayString() + "]";
    }
}
