/*
 * After every change it rebuilds one ColumnTableFilter from the whole predicate map and installs
 * it on the TreeTMTable, or clears the table's COLUMN filter domain when nothing is left. The set,
 * append and single-field clear methods then tell the registered ColumnFilterListeners which field
 * changed and its new predicates. verifyColumnFiltersMatchSelected drops predicates for fields
 * that are no longer among the selected or frozen columns. copyFiltersForColumns is a static
 * helper that reads predicates out of any ColumnFilterDataProvider.
 */
package com.rentazo.fa.view.tm.filter;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.filter.ColumnTableFilter;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.treetable.TreeTableRowSpeaker;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class stores field filters that applied to columns that have been added to the details table.
 */
public class ColumnsFilterableTable implements ColumnFilterDataProvider {

    /**
     * Set semantics keep one copy of each equal predicate per field. The synchronized wrapper
     * locks single calls; under Guava's contract, iterating its views, such as the key set
     * returned by getColumnFilterFields, needs the caller to hold the map's lock.
     */
    final SetMultimap<TMField, FieldPredicate> columnFilters = Multimaps.synchronizedSetMultimap(HashMultimap.<TMField, FieldPredicate>create());
    /**
     * Copy-on-write: notification loops walk a snapshot, so adding or removing a listener during a
     * callback does not disturb them, and a listener added twice is kept once.
     */
    final CopyOnWriteArraySet<TMTableUtil.ColumnFilterListener> columnFilterListeners = new CopyOnWriteArraySet<>();

    final TreeTMTable tmTable;


    public ColumnsFilterableTable(TreeTMTable tmTable) {
        this.tmTable = tmTable;
    }

    @Override
    public void setColumnFieldPredicates(Multimap<TMField, FieldPredicate> fieldPredicates) {
        this.columnFilters.clear();
        this.columnFilters.putAll(fieldPredicates);
        createAndSetFilterPredicate();
        for (TMField field : fieldPredicates.keySet()) {
            for (TMTableUtil.ColumnFilterListener columnFilterListener : this.columnFilterListeners) {
                columnFilterListener.columnFilterChanged(new TMTableUtil.ColumnFilterPair(field, fieldPredicates.get(field)));
            }
        }
    }

    @Override
    public void appendColumnFieldPredicates(TMField field, Iterable<FieldPredicate> fieldPredicates) {
        this.columnFilters.removeAll(field);
        this.columnFilters.putAll(field, fieldPredicates);
        createAndSetFilterPredicate();
        for (TMTableUtil.ColumnFilterListener columnFilterListener : this.columnFilterListeners) {
            columnFilterListener.columnFilterChanged(new TMTableUtil.ColumnFilterPair(field, fieldPredicates));
        }

    }

    @Override
    public void clearColumnFieldPredicates(TMField field) {
        this.columnFilters.removeAll(field);
        if (this.columnFilters.isEmpty()) {
            this.tmTable.clearTableFilter(TableFilter.FilterDomain.COLUMN);
        } else {
            createAndSetFilterPredicate();
            for (TMTableUtil.ColumnFilterListener columnFilterListener : this.columnFilterListeners) {
                columnFilterListener.columnFilterChanged(new TMTableUtil.ColumnFilterPair(field, ImmutableList.<FieldPredicate>of()));
            }
        }
    }

    @Override
    public TreeTableRowSpeaker.FieldCalculatorValues getColumnCalculatorValues(TMField field) {
        return tmTable.getColumnCalculatorValues(field);
    }

    @Override
    public List<FieldPredicate> getColumnFieldPredicates(TMField field) {
        return ImmutableList.copyOf(this.columnFilters.get(field));
    }

    @Override
    public boolean isColumnFiltered(int column) {
        TMField fid = this.tmTable.getFieldByViewIndex(column);

        if (fid != null) {
            return this.columnFilters.containsKey(fid);
        } else {
            return false;
        }

    }

    /**
     * Built from the whole map, not one field. An empty result clears the filter domain it reports
     * instead of installing an empty filter.
     */
    private void createAndSetFilterPredicate() {
        ColumnTableFilter columnFilter = ColumnTableFilter.create(this.columnFilters);

        if (columnFilter.isEmpty()) {
            this.tmTable.clearTableFilter(columnFilter.getFilterDomain());
        } else {
            this.tmTable.setTableFilter(columnFilter);
        }
    }

    @Override
    public Set<TMField> getColumnFilterFields() {
        // A live view of the map's keys, so it reflects later changes.
        return columnFilters.keySet();
    }

    @Override
    public void clearAllColumnFieldPredicates() {
        // Clears the COLUMN domain directly and notifies no listeners.
        this.columnFilters.clear();
        this.tmTable.clearTableFilter(TableFilter.FilterDomain.COLUMN);
    }

    /**
     * Since when the filtered column gets removed the filter associated with the
     * column gets removed from the data provider, but the data provider does not
     * get re-called, so the filters in the data provider need to be checked and
     * removed if they don't correspond to filtered columns
     *
     * @param selectedColumnFields       the selected column fields for the panel
     * @param selectedFrozenColumnFields the selected frozen column fields for the panel
     */
    @Override
    public void verifyColumnFiltersMatchSelected(Collection<TMField> selectedColumnFields, Collection<TMField> selectedFrozenColumnFields) {
        // Copies the keys so that removing from this set leaves the map untouched. For example,
        // with filters on A, B and C, selected {A} and frozen {C}, only B is cleared.
        Set<TMField> missingColumnCBFieldIDs = Sets.newHashSet(this.columnFilters.keySet());

        if (missingColumnCBFieldIDs.isEmpty()) {
            return;
        }

        for (TMField fid : selectedColumnFields) {
            missingColumnCBFieldIDs.remove(fid);
        }

        for (TMField fid : selectedFrozenColumnFields) {
            missingColumnCBFieldIDs.remove(fid);
        }

        // all the filters that were not removed from the missing set are no longer relevant
        if (!missingColumnCBFieldIDs.isEmpty()) {
            for (TMField fid : missingColumnCBFieldIDs) {
                // Each call rebuilds the table filter; the call that empties the map clears the
                // COLUMN domain instead.
                clearColumnFieldPredicates(fid);
            }
        }
    }


    public AbstractTMPanel getParentContainer() {
        return TMTableUtil.getParentContainer(this.tmTable);
    }

    public void addColumnFilterListener(TMTableUtil.ColumnFilterListener columnFilterListener) {
        this.columnFilterListeners.add(columnFilterListener);
    }

    public void removeColumnFilterListener(TMTableUtil.ColumnFilterListener columnFilterListener) {
        this.columnFilterListeners.remove(columnFilterListener);
    }

    /**
     * Returns an empty map for a null provider or no fields. Only fields with at least one
     * predicate are included. A field listed twice with predicates makes
     * ImmutableMap.Builder.build throw IllegalArgumentException.
     */
    public static Map<TMField, Iterable<FieldPredicate>> copyFiltersForColumns(Iterable<TMField> columnFields,
                                                                               ColumnFilterDataProvider filterDataProvider) {
        ImmutableMap.Builder<TMField, Iterable<FieldPredicate>> columnFilterBuilder = ImmutableMap.builder();

        if (filterDataProvider == null) {
            return columnFilterBuilder.build();
        }

        if (Iterables.isEmpty(columnFields)) {
            return columnFilterBuilder.build();
        }

        for (TMField fid : columnFields) {
            List<FieldPredicate> filterData = filterDataProvider.getColumnFieldPredicates(fid);
            if (!filterData.isEmpty()) {
                columnFilterBuilder.put(fid, filterData);
            }
        }

        return columnFilterBuilder.build();
    }
}
