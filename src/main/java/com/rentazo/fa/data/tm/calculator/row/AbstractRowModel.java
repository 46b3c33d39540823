/*
 * Tracks which row keys each unit composite feeds and which calculator providers sit behind each
 * row key, along with per-call sets of added, updated and removed keys. Subclasses fill the two
 * maps in addUnitComposites, and deleteUnitComposites detaches providers and drops rows that end
 * up empty. The public getters expose the key sets, and compileRowComposites passes one of them to
 * the subclass's createRowComposites. Add and delete both flush the key caches first, so the
 * caches describe only the most recent change.
 */
package com.rentazo.fa.data.tm.calculator.row;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.compose.AbstractCompose;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.RollupField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractRowModel {
    /**
     * Selects the key set that getCache returns: ALL is the live key set of rowKeyCalculators, and
     * the others are the per-call caches.
     */
    enum KeyCache {ALL, ADD, UPDATE, REMOVE}

    /**
     * HashMultimap keeps each (unit, key) pair at most once, and get returns an empty view rather
     * than null for an unknown unit.
     */
    final HashMultimap<UnitComposite, RowKey> unitRowKeys = HashMultimap.create();
    /**
     * Its key set is the ALL cache, and size, isEmpty and toString all read it.
     */
    final HashMap<RowKey, RowCalculatorProviders> rowKeyCalculators = new HashMap<>();

    /**
     * These three sets and compositesCache are cleared by flushKeyCaches at the start of each add
     * or delete, so they hold only the latest call's results.
     */
    final Set<RowKey> addRowsCache = Sets.newHashSet();
    final Set<RowKey> deleteRowsCache = Sets.newHashSet();
    final Set<RowKey> updateRowsCache = Sets.newHashSet();
    final List<RowComposite> compositesCache = new ArrayList<>();
    /**
     * Emptied rows are collected here and removed from unitRowKeys after the loops, so unitRowKeys
     * is not changed while its get views are being iterated.
     */
    private final Multimap<UnitComposite, RowKey> deleteUnitCompositesCache = HashMultimap.create();                 // for deleting unit composites

    final DebugId debug = DebugId.fromClass(this).toDebugId();

    // setters ___________________________________________________
    abstract void setRollupFields(final Iterable<RollupField> rollupFields);

    abstract void addUnitComposites(final Collection<UnitComposite> unitComposites);

    // getters ___________________________________________________
    abstract RowCalculator.RowComposites createRowComposites(final Set<RowKey> rowKeys, final UpdateType updateType);

    abstract boolean isRangeFormat();

    abstract void setMultilegSymbolType(MultilegSymbolType multilegSymbolType);


    /**
     * Works in two passes so emptiness is judged only after every listed unit has detached its
     * providers. For example, unit U has rows A and B, and after detaching, A is empty while B
     * still holds another unit's orders. A goes to the delete cache and is removed from
     * rowKeyCalculators and from U's keys, while B goes to the add cache.
     */
    public void deleteUnitComposites(AbstractCompose.DeleteComposites deleteComposites) {
        flushKeyCaches();

        // delete orders ...
        for (UnitComposite unitComposite : deleteComposites.getUnitComposites()) {
            Set<AbstractCalculatorProvider> calculatorProviders = deleteComposites.get(unitComposite);
            Set<RowKey> rowKeys = unitRowKeys.get(unitComposite);

            // delete orders from calculators
            for (RowKey rowKey : rowKeys) {
                RowCalculatorProviders rowCalculator = rowKeyCalculators.get(rowKey);

                // calculators already deleted, so delete rowKey
                if (rowCalculator == null) {
                    // A key with no calculator entry has nothing left behind it, so it is only
                    // scheduled for deletion.
                    deleteRowsCache.add(rowKey);
                } else {
                    // detach orders and targets from calculator
                    rowCalculator.detachCalculatorProviders(calculatorProviders);
                }
            }
        }

        // delete rows
        for (UnitComposite unitComposite : deleteComposites.getUnitComposites()) {
            Set<RowKey> rowKeys = this.unitRowKeys.get(unitComposite);

            for (RowKey rowKey : rowKeys) {
                RowCalculatorProviders rowCalculator = rowKeyCalculators.get(rowKey);

                // calculators already deleted, so delete rowKey
                if (rowCalculator == null) {
                    deleteRowsCache.add(rowKey);
                } else
                    if (rowCalculator.isEmpty()) {
                        deleteRowsCache.add(rowKey);
                        // Keeps a key from sitting in both the add and the delete cache.
                        addRowsCache.remove(rowKey);
                        deleteUnitCompositesCache.put(unitComposite, rowKey);
                    } else {
                        // Rows that still hold providers changed content, so they are reported
                        // through the add cache.
                        addRowsCache.add(rowKey);
                    }
            }
        }

        // delete rowKeys from Calculator Map
        for (RowKey deleteRowKey : deleteRowsCache) {
            // Removal waits until both passes are done, so the emptiness checks above see an
            // unchanged map.
            rowKeyCalculators.remove(deleteRowKey);
        }

        // delete unit composite row keys
        for (Map.Entry<UnitComposite, RowKey> entry : deleteUnitCompositesCache.entries()) {
            UnitComposite unitComposite = entry.getKey();
            // Multimap.remove returns false when the pair is absent; that case is logged, not
            // thrown.
            boolean isRemoved = this.unitRowKeys.remove(unitComposite, entry.getValue());

            if (!isRemoved) {
                debug.warn("<deleteUnitComposite> Failed to delete unitRowKey. UnitComposite=" + entry.getKey() + ", RowKey=" + entry.getValue());
            }
        }
        // flushKeyCaches does not touch this multimap, so it is emptied here before the next call.
        deleteUnitCompositesCache.clear();
    }

    // GETTER ___________________________________________________________________

    private Set<RowKey> getCache(KeyCache keyCache) {
        // ALL returns the HashMap's live keySet view, not a copy. The other cases return the cache
        // sets themselves, which the next flush empties.
        switch (keyCache) {
            case ALL:
                return this.rowKeyCalculators.keySet();
            case ADD:
                return this.addRowsCache;
            case UPDATE:
                return this.updateRowsCache;
            case REMOVE:
                return this.deleteRowsCache;
        }
        // Needed because the compiler does not treat a switch statement over an enum as
        // exhaustive.
        return ImmutableSet.of();
    }

    public Set<RowKey> getAddCache() {
        return getCache(KeyCache.ADD);
    }

    public Set<RowKey> getUpdateCache() {
        return getCache(KeyCache.UPDATE);
    }

    public Set<RowKey> getRemoveCache() {
        return getCache(KeyCache.REMOVE);
    }

    public Set<RowKey> getAllCache() {
        return getCache(KeyCache.ALL);
    }

    RowCalculator.RowComposites compileRowComposites(KeyCache keyCache, UpdateType updateType) {
        final Set<RowKey> rowKeys = getCache(keyCache);
        return createRowComposites(rowKeys, updateType);
    }

    // ___________________________________________________________________
    void clear() {
        // Wipes both maps as well as the caches; DetailsRowModel.setRollupFields relies on this to
        // rebuild from scratch.
        this.rowKeyCalculators.clear();
        this.unitRowKeys.clear();

        flushKeyCaches();
    }

    void flushKeyCaches() {
        addRowsCache.clear();
        deleteRowsCache.clear();
        updateRowsCache.clear();
        compositesCache.clear();
    }

    public boolean isEmpty() {
        // Counts as empty only when both maps are empty.
        return this.rowKeyCalculators.isEmpty() && this.unitRowKeys.isEmpty();
    }

    public Set<RowKey> getRowKeys(UnitComposite unitComposite) {
        return this.unitRowKeys.get(unitComposite);
    }

    public int size() {
        // Counts rows that have calculators, not unit composites.
        return this.rowKeyCalculators.size();
    }

    @Override
    public String toString() {
        // Lists row ids sorted by RowKey.ID_COMPARATOR, one per line.
        return this.rowKeyCalculators.keySet()
                .stream()
                .sorted(RowKey.ID_COMPARATOR)
                .map(k -> k.getId())
                .collect(Collectors.joining(System.lineSeparator()));
    }
}
