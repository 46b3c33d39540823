/*
 * Groups unit composites into summary rows. Each rollup field's value for a composite becomes one
 * level of a row key. Keys form a chain with one key per level, or, in flat mode, a single leaf
 * key that records every field. Adding a composite recomputes its keys, adjusts a per-key
 * reference count and links the composite to one RowCalculatorProviders per key, while the
 * inherited add, update and delete caches record what changed. createRowComposites turns requested
 * keys into summary composites and splits symbol rows of synthetic orders into head and leg
 * composites according to the multileg symbol type. Numeric fields with a default range are
 * bucketed into interval labels.
 */
package com.rentazo.fa.data.tm.calculator.row;

import com.google.common.base.Joiner;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multisets;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.SymbolCalculatorValue;
import com.rentazo.fa.data.tm.compose.AbstractCompose;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.composite.SummaryRowComposite;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.field.RollupField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.format.NoDecimalFormat;
import com.rentazo.fa.data.tm.format.RoundPercentFormat;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class SummaryRowModel extends AbstractRowModel {

    /**
     * Symbol field. When a composite has synthetic orders, this level is expanded according to
     * multilegSymbolType instead of always yielding one key.
     */
    private final static TMField SYMBOL_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");
    /**
     * Placeholder label for a missing or unbucketable value. The rollup value path fills it with
     * the field title; the range path fills it with the field's toString.
     */
    private static final String NO_VALUE = "No Value (%s)";
    /**
     * Separates per-level ids inside a key id, so level ids A1 and IBM become A1{::}IBM.
     */
    private static final Joiner ID_JOINER = Joiner.on("{::}");
    /**
     * Separates level titles in the flat view title, so A1 and IBM become A1 | IBM.
     */
    private static final Joiner TITLE_JOINER = Joiner.on(" | ");
    /**
     * Its presence among the rollup fields switches the model to flat keys. A title equal to its
     * own title is left out of flat titles.
     */
    private static final TMField FLAT_FIELD = TMFields.getSummaryFlatField();
    /**
     * Marks the grand-total level, which maps to the shared RowKey.ALL_ROW_KEY.
     */
    private static final TMField ALL_FIELD = TMFields.getSummaryAllField();

    /**
     * Decides whether a synthetic symbol level yields a head key, head plus leg keys, or leg keys
     * only.
     */
    private MultilegSymbolType multilegSymbolType = MultilegSymbolType.getDefault();
    /**
     * Rollup fields keyed by their TMField. ImmutableMap keeps insertion order, and that order
     * fixes the level order of every key.
     */
    private Map<TMField, RollupField> rollupFields = ImmutableMap.of();
    /**
     * True when any rollup field has a default range, so its values are bucketed into interval
     * labels.
     */
    private boolean isRangeFormat = false;
    private boolean isFlat = false;

    /**
     * Counts how many unit composites currently map to each key. A deleted key is only dropped
     * from rowKeyCalculators once nothing counts it.
     */
    final HashMultiset<RowKey> countingRowKeys = HashMultiset.create();
    /**
     * Reverse index from a unit composite to every row calculator it is attached to. It is used to
     * detach the composite when its keys change or it is deleted.
     */
    final Multimap<UnitComposite, RowCalculatorProviders> unitCompositeCalculators = HashMultimap.create();

    /**
     * Scratch entries to unlink from unitCompositeCalculators. They are collected while iterating
     * a live view of that multimap and removed afterwards, so the view is not changed during
     * iteration.
     */
    private final Multimap<UnitComposite, RowCalculatorProviders> unitCompositeCalculatorsCache = HashMultimap.create();

    public SummaryRowModel() {
        // Derives the range and flat flags from the default rollup fields before any composite is
        // added.
        setRollupFields(TMFields.createDefaultSummaryRollupFields());
    }

    @Override
    void clear() {
        // Resets both local indexes together with the inherited state, so a following
        // addUnitComposites rebuilds every key from nothing.
        super.clear();
        unitCompositeCalculators.clear();
        countingRowKeys.clear();
    }

    @Override
    public void addUnitComposites(Collection<UnitComposite> unitComposites) {
        flushKeyCaches();
        for (UnitComposite unitComposite : unitComposites) {
            addComposite(unitComposite);
        }

        // Resolves keys that some composite in this batch stopped mapping to. A key still counted
        // by another composite stays and becomes an update; otherwise its calculator is discarded.
        // Example: composites U1 and U2 both map to K and U1 moves elsewhere; K still has count 1,
        // so it is reported as updated, not deleted.
        for (RowKey deleteRowKey : deleteRowsCache) {
            if (!countingRowKeys.contains(deleteRowKey)) {
                rowKeyCalculators.remove(deleteRowKey);
            } else {
                updateRowsCache.add(deleteRowKey);
            }
        }
        // A key is never reported as both updated and deleted, and a newly added key is reported
        // only as added.
        deleteRowsCache.removeAll(updateRowsCache);
        updateRowsCache.removeAll(addRowsCache);
    }

    private void addComposite(UnitComposite unitComposite) {
        // The returned set is the shared buildCache, so it stays valid only until the next key
        // calculation. Every use below happens before that.
        Set<RowKey> newRowKeys = calculateRowKeys(unitComposite);
        addRowsCache.addAll(newRowKeys);

        // Returns the keys this composite mapped to before. For a composite seen for the first
        // time the set is empty, so all its keys count as additions.
        Set<RowKey> oldRowKeys = unitRowKeys.removeAll(unitComposite);
        unitRowKeys.removeAll(unitComposite);
        unitRowKeys.putAll(unitComposite, newRowKeys);

        // Each old key loses one count and each new key gains one, so a key the composite keeps
        // ends with an unchanged count.
        Multisets.removeOccurrences(countingRowKeys, oldRowKeys);
        countingRowKeys.addAll(newRowKeys);
        // Keys the composite no longer reaches. This is a Guava view over both sets and is
        // consumed right away.
        Set<RowKey> removedRowKeys = Sets.difference(oldRowKeys, newRowKeys);

        deleteRowsCache.addAll(removedRowKeys);

        // When any key was lost, the composite is detached from all its calculators, and
        // calculators left empty are unlinked. The loop below reattaches it to every key it still
        // has.
        if (!removedRowKeys.isEmpty()) {
            Collection<RowCalculatorProviders> removeRowCalculators = unitCompositeCalculators.get(unitComposite);
            for (RowCalculatorProviders rowCalculatorProviders : removeRowCalculators) {
                rowCalculatorProviders.detachUnitComposite(unitComposite);
                if (rowCalculatorProviders.isEmpty()) {
                    unitCompositeCalculatorsCache.put(unitComposite, rowCalculatorProviders);
                }
            }
            for (Map.Entry<UnitComposite, RowCalculatorProviders> entry : unitCompositeCalculatorsCache.entries()) {
                unitCompositeCalculators.remove(entry.getKey(), entry.getValue());
            }
            unitCompositeCalculatorsCache.clear();
        }

        // All composites mapping to a key share one RowCalculatorProviders; the first composite
        // creates it and later ones attach to it.
        for (RowKey rowKey : newRowKeys) {
            RowCalculatorProviders calculatorComposite = rowKeyCalculators.get(rowKey);
            if (calculatorComposite == null) {
                calculatorComposite = new RowCalculatorProviders(rowKey, unitComposite);
            } else {
                calculatorComposite.attachUnitComposite(unitComposite);
            }
            rowKeyCalculators.put(rowKey, calculatorComposite);
            unitCompositeCalculators.put(unitComposite, calculatorComposite);
        }
    }

    @Override
    public void deleteUnitComposites(AbstractCompose.DeleteComposites deleteComposites) {
        super.deleteUnitComposites(deleteComposites);

        // After the inherited removal, each element of deleteRowsCache takes one occurrence off
        // its key's count.
        Multisets.removeOccurrences(countingRowKeys, deleteRowsCache);

        for (UnitComposite unitComposite : deleteComposites.getUnitComposites()) {

            // Calculators already empty after the inherited removal are queued and unlinked
            // afterwards, because unitCompositeCalculators.get returns a live view.
            Collection<RowCalculatorProviders> rowCalalculators = unitCompositeCalculators.get(unitComposite);
            rowCalalculators.stream()
                    .filter(r -> r.isEmpty())
                    .forEach(r -> unitCompositeCalculatorsCache.put(unitComposite, r));
        }
        for (Map.Entry<UnitComposite, RowCalculatorProviders> entry : unitCompositeCalculatorsCache.entries()) {
            unitCompositeCalculators.remove(entry.getKey(), entry.getValue());
        }
        unitCompositeCalculatorsCache.clear();
    }

    @Override
    public void setRollupFields(Iterable<RollupField> rollupFields) {
        // ImmutableMap.Builder throws on build if two rollup fields share the same TMField.
        ImmutableMap.Builder<TMField, RollupField> builder = ImmutableMap.builder();
        for (RollupField rollupField : rollupFields) {
            builder.put(rollupField.getField(), rollupField);
        }
        this.rollupFields = builder.build();
        isRangeFormat = this.rollupFields.keySet().stream().anyMatch(f -> f.getDefaultRange().isPresent());
        isFlat = this.rollupFields.keySet().stream().anyMatch(f -> f.equals(FLAT_FIELD));
        // The composites are copied before clear, then all re-added so every key is rebuilt with
        // the new fields and flags.
        final Set<UnitComposite> unitCompositesCopy = ImmutableSet.copyOf(unitRowKeys.keySet());
        clear();
        addUnitComposites(unitCompositesCopy);
    }

    @Override
    void setMultilegSymbolType(MultilegSymbolType multilegSymbolType) {
        this.multilegSymbolType = multilegSymbolType;
    }

    @Override
    boolean isRangeFormat() {
        return isRangeFormat;
    }

    @Override
    RowCalculator.RowComposites createRowComposites(Set<RowKey> rowKeys, UpdateType updateType) {
        // Under HEADLEG and LEG, symbol keys of synthetic orders become head or leg composites.
        // Their keys are collected so they are not also built as summary rows; with HEAD or any
        // other type no key is excluded.
        final Set<RowKey> legKeys;
        switch (multilegSymbolType) {
            case MULTILEG_SYMBOL_HEADLEG:
                final List<RowComposite> headLegComposites = createHeadLegComposites(rowKeys, updateType);
                compositesCache.addAll(headLegComposites);
                legKeys = headLegComposites.stream()
                        .map(row -> row.getRowKey())
                        .collect(Collectors.toSet());
                break;
            case MULTILEG_SYMBOL_LEG:
                final List<RowComposite> legOnlyComposites = createLegComposites(rowKeys, updateType);
                compositesCache.addAll(legOnlyComposites);
                legKeys = legOnlyComposites.stream()
                        .map(row -> row.getRowKey())
                        .collect(Collectors.toSet());
                break;
            default:
                legKeys = ImmutableSet.of();
        }

        // Remaining keys become SummaryRowComposites over all targets, orders and synthetics
        // attached to the key. A key with no calculator, such as one already discarded, is
        // skipped.
        rowKeys.stream()
                .filter(r -> !legKeys.contains(r))
                .forEach(rowKey -> {
                    RowCalculatorProviders calculatorComposite = rowKeyCalculators.get(rowKey);
                    if (calculatorComposite != null) {
                        SummaryRowComposite rollupComposite = new SummaryRowComposite(rowKey, updateType, calculatorComposite.getTargets(),
                                calculatorComposite.getOrders(), calculatorComposite.getSynthetics());
                        compositesCache.add(rollupComposite);
                    }
                });
        // compositesCache is cleared after wrapping so the next call starts with an empty list.
        RowCalculator.RowComposites calculationComposites = new RowCalculator.RowComposites(compositesCache);
        compositesCache.clear();
        return calculationComposites;
    }

    RowCalculatorProviders getCalculatorRow(RowKey rowKey) {
        // Returns null for a key that no composite maps to.
        return rowKeyCalculators.get(rowKey);
    }

    private Set<RowKey> calculateRowKeys(UnitComposite unitComposite) {
        // One value per rollup field, in field order. The flat flag picks between a parent chain
        // of keys and a single leaf key.
        List<CalculatorValue> rollupValues = calculateRollupValues(unitComposite, rollupFields.values());
        final Set<RowKey> rowKeys;
        if (!isFlat) {
            rowKeys = calculateRollupKeys(rollupValues, unitComposite);
        } else {
            rowKeys = calculateFlatKeys(rollupValues, unitComposite);
        }
        return rowKeys;
    }

    private List<CalculatorValue> calculateRollupValues(UnitComposite unitComposite, Collection<RollupField> rollupFields) {
        // A missing value becomes a string value of the form No Value (field title), so composites
        // lacking the field still share one key per level.
        return rollupFields.stream()
                .map(r -> r.getField())
                .map(f -> f.calculateCompositeValue(unitComposite, () -> CalculatorValues.stringValue(f, String.format(NO_VALUE, f.getTitle()))))
                .collect(Collectors.toList());
    }

    /**
     * Scratch state shared by the key builders. idCache holds the ids of every level so far,
     * titleCache the titles being joined, and buildCache the returned set. Reusing them makes key
     * calculation non-reentrant and means the returned set is overwritten on the next call.
     */
    private final List<String> idCache = new ArrayList<>();
    private final List<String> titleCache = new ArrayList<>();
    private final Set<RowKey> buildCache = new HashSet<>();

    private Set<RowKey> calculateRollupKeys(List<CalculatorValue> rollupValues, UnitComposite unitComposite) {

        // Builds one key per level, each one the parent of the next. Ids accumulate but titles do
        // not: for Account then Symbol with values A1 and IBM, the keys get ids A1 and A1{::}IBM
        // and titles A1 and IBM.
        idCache.clear();
        titleCache.clear();
        buildCache.clear();
        boolean isSynthetic = unitComposite.hasSynthetics();

        int level = 0;
        RowKey parentKey = null;
        RowKey currentKey = null;

        for (CalculatorValue rollupValue : rollupValues) {
            // The grand-total level adds the shared all-row key, puts its title into the id chain
            // and becomes the parent of the next level.
            if (rollupValue.getField() == ALL_FIELD) {
                currentKey = RowKey.ALL_ROW_KEY;
                buildCache.add(currentKey);
                parentKey = currentKey;
                idCache.add(ALL_FIELD.getTitle());
                titleCache.clear();
                ++level;
                continue;
            }

            final String keyId;
            final String title;
            TMField rollupField = rollupValue.getField();
            // Ranged fields use the bucket label as both id and title. Symbols key on the
            // subscribed value but show the display string. Other fields use the display string
            // for both.
            if (rollupField.getDefaultRange().isPresent()) {
                keyId = rangeKeyId(rollupValue);
                title = keyId;
            } else if (rollupValue instanceof SymbolCalculatorValue) {
                keyId = ((SymbolCalculatorValue) rollupValue).getSubscribedValue();
                title = rollupValue.getDisplayString();
            } else {
                keyId = rollupValue.getDisplayString();
                title = keyId;
            }
            idCache.add(keyId);
            titleCache.add(title);

            // The builder takes the previous level as parent. Leg keys built from it below share
            // that parent and level with the head key rather than hanging under it.
            final RowKey.Builder keyBuilder = RowKey.summaryBuilder()
                    .field(rollupField)
                    .level(level)
                    .parentKey(parentKey);
            // Only the symbol level of a composite with synthetic orders is expanded by multileg
            // type; every other level yields exactly one key.
            final boolean isSyntheticSymbolFid = isSynthetic && rollupField.equals(SYMBOL_FID);
            if (!isSyntheticSymbolFid) {
                currentKey = calculateSingleKey(keyBuilder);
                buildCache.add(currentKey);
                parentKey = currentKey;
            } else {
                switch (multilegSymbolType) {
                    case MULTILEG_SYMBOL_HEAD:
                        currentKey = calculateSingleKey(keyBuilder);
                        buildCache.add(currentKey);
                        parentKey = currentKey;
                        break;
                    case MULTILEG_SYMBOL_HEADLEG:
                        currentKey = calculateSingleKey(keyBuilder);
                        buildCache.add(currentKey);
                        parentKey = currentKey;
                        final Iterable<OrderCalculatorProvider> headLegOrders = unitComposite.getOrders();
                        final List<RowKey> headLegKeys = calculateLegKeys(keyBuilder, headLegOrders);
                        buildCache.addAll(headLegKeys);
                        break;
                    // LEG adds only leg keys and leaves parentKey unchanged, so a later level
                    // would hang under the previous level.
                    case MULTILEG_SYMBOL_LEG:
                        final Iterable<OrderCalculatorProvider> legOrders = unitComposite.getOrders();
                        final List<RowKey> legKeys = calculateLegKeys(keyBuilder, legOrders);
                        buildCache.addAll(legKeys);
                        break;
                }
            }
            // Titles belong to a single level in the tree, so they are cleared here, while ids
            // keep accumulating.
            titleCache.clear();
            ++level;
        }
        return buildCache;
    }

    Set<RowKey> calculateFlatKeys(List<CalculatorValue> rollupValues, UnitComposite unitComposite) {
        // Builds a single leaf key from all fields. Ids and titles accumulate over every value,
        // and only the last value creates a key, with level 0, no parent and all fields as
        // filters. For A1 then IBM the key has id A1{::}IBM, title IBM and flat title A1 | IBM.
        // The all field gets no special handling here.
        idCache.clear();
        titleCache.clear();
        buildCache.clear();
        ImmutableList.Builder<TMField> filterFieldsBuilder = ImmutableList.builder();
        boolean isSynthetic = unitComposite.hasSynthetics();

        int level = 0;
        RowKey parentKey = null;
        RowKey currentKey = null;

        for (Iterator<CalculatorValue> iterator = rollupValues.iterator(); iterator.hasNext(); ) {
            CalculatorValue rollupValue = iterator.next();

            final String keyId;
            final String title;
            TMField field = rollupValue.getField();

            if (field.getDefaultRange().isPresent()) {
                keyId = rangeKeyId(rollupValue);
                title = keyId;
            } else if (rollupValue instanceof SymbolCalculatorValue) {
                keyId = ((SymbolCalculatorValue) rollupValue).getSubscribedValue();
                title = rollupValue.getDisplayString();
            } else {
                keyId = rollupValue.getDisplayString();
                title = keyId;
            }
            idCache.add(keyId);
            // A title equal to the flat field's title is kept out of the titles, but its id still
            // goes into the key id.
            if (!title.equals(FLAT_FIELD.getTitle())) {
                titleCache.add(title);
            }
            filterFieldsBuilder.add(field);
            final boolean isLeaf = !iterator.hasNext();
            if (isLeaf) {
                final RowKey.Builder keyBuilder = RowKey.summaryBuilder()
                        .field(field)
                        .level(level)
                        .filterFields(filterFieldsBuilder.build())
                        .parentKey(parentKey);
                final boolean isSyntheticSymbolFid = isSynthetic && field.equals(SYMBOL_FID);
                if (!isSyntheticSymbolFid) {
                    currentKey = calculateSingleKey(keyBuilder);
                    buildCache.add(currentKey);
                    parentKey = currentKey;
                } else {
                    switch (multilegSymbolType) {
                        case MULTILEG_SYMBOL_HEAD:
                            currentKey = calculateSingleKey(keyBuilder);
                            buildCache.add(currentKey);
                            parentKey = currentKey;
                            break;
                        case MULTILEG_SYMBOL_HEADLEG:
                            currentKey = calculateSingleKey(keyBuilder);
                            buildCache.add(currentKey);
                            parentKey = currentKey;
                            final Iterable<OrderCalculatorProvider> headLegOrders = unitComposite.getOrders();
                            final List<RowKey> headLegKeys = calculateLegKeys(keyBuilder, headLegOrders);
                            buildCache.addAll(headLegKeys);
                            break;
                        case MULTILEG_SYMBOL_LEG:
                            final Iterable<OrderCalculatorProvider> legOrders = unitComposite.getOrders();
                            final List<RowKey> legKeys = calculateLegKeys(keyBuilder, legOrders);
                            buildCache.addAll(legKeys);
                            break;
                    }
                }
                titleCache.clear();
                ++level;
            }
        }
        return buildCache;
    }

    private RowKey calculateSingleKey(RowKey.Builder keyBuilder) {
        // Not flat: the title is the first entry of titleCache, which then holds only the current
        // level, and the flat title is empty. Flat: the title is the last entry and the flat title
        // joins all entries. An empty titleCache yields empty strings in both modes.
        String id = ID_JOINER.join(idCache);
        String flatTitle = isFlat ? TITLE_JOINER.join(titleCache) : "";
        String keyTitle = isFlat ? Iterables.getLast(titleCache, flatTitle) : Iterables.getFirst(titleCache, flatTitle);
        return keyBuilder
                .id(id)
                .title(keyTitle)
                .flatViewTitle(flatTitle)
                .build();
    }

    private List<RowKey> calculateLegKeys(RowKey.Builder legKeyBuilder, Iterable<OrderCalculatorProvider> orders) {
        ImmutableList.Builder<RowKey> rowKeysBuilder = ImmutableList.builder();
        // Drops the last id, the synthetic symbol's own, so each leg takes its place: ids A1 and
        // SYN with leg IBM give A1{::}IBM. idCache always has an entry here, since callers add the
        // current id first.
        String parentId = ID_JOINER.join(Iterables.limit(idCache, Iterables.size(idCache) - 1));
        for (OrderCalculatorProvider order : orders) {
            // Each order is expected to yield a SymbolCalculatorValue; the cast fails otherwise.
            SymbolCalculatorValue value = (SymbolCalculatorValue) SYMBOL_FID.getCalculator().calculateComponentValue(SYMBOL_FID, order);
            String legId = value.getSubscribedValue();
            String keyId = ID_JOINER.join(parentId, legId);
            String legTitle = value.getDisplayString();
            // The same builder is changed and built again for every leg, keeping the level and
            // parent set by the caller.
            legKeyBuilder
                    .id(keyId)
                    .title(legTitle)
                    .field(SYMBOL_FID);
            if (isFlat) {
                // The flat title likewise swaps the last title for the leg's, so titles A1 and SYN
                // with leg IBM give A1 | IBM.
                String parentTitle = TITLE_JOINER.join(Iterables.limit(titleCache, Iterables.size(titleCache) - 1));
                String flatTitle = TITLE_JOINER.join(parentTitle, legTitle);
                legKeyBuilder.flatViewTitle(flatTitle);
            }
            RowKey legKey = legKeyBuilder.build();
            rowKeysBuilder.add(legKey);
        }
        return rowKeysBuilder.build();
    }

    private List<RowComposite> createHeadLegComposites(Set<RowKey> rowKeys, UpdateType updateType) {
        // Applies to symbol keys whose calculator has synthetic orders. If a synthetic's symbol
        // matches the key value, the key is a head row and gets those synthetics plus all orders
        // as legs. Otherwise it is a leg row and gets only the orders whose symbol matches.
        return rowKeys.stream()
                .filter(rowKey -> rowKey.getField().equals(SYMBOL_FID))
                .filter(rowKey -> rowKeyCalculators.containsKey(rowKey) && rowKeyCalculators.get(rowKey).containsSynthetics())
                .map(rowKey -> {
                    TMField field = rowKey.getField();
                    RowCalculatorProviders calculatorComposite = rowKeyCalculators.get(rowKey);
                    ImmutableList.Builder<OrderCalculatorProvider> syntheticsBuilder = ImmutableList.builder();
                    ImmutableList.Builder<OrderCalculatorProvider> legsBuilder = ImmutableList.builder();
                    boolean isMatchingSynthetic = false;
                    final Iterable<OrderCalculatorProvider> synthetics = calculatorComposite.getSynthetics();
                    for (OrderCalculatorProvider orderCalculatorProvider : synthetics) {
                        CalculatorValue calculatorValue = field.getCalculator().calculateComponentValue(field, orderCalculatorProvider);
                        // Matching compares the computed value's toString with the key value.
                        if (calculatorValue.toString().equals(rowKey.getValue())) {
                            syntheticsBuilder.add(orderCalculatorProvider);
                            isMatchingSynthetic = true;
                        }
                    }
                    if (isMatchingSynthetic) {
                        legsBuilder.addAll(calculatorComposite.getOrders());
                    } else {
                        final Iterable<OrderCalculatorProvider> orderCalculatorProviders = calculatorComposite.getOrders();
                        for (OrderCalculatorProvider orderCalculatorProvider : orderCalculatorProviders) {
                            CalculatorValue calculatorValue = field.getCalculator().calculateComponentValue(field, orderCalculatorProvider);
                            if (calculatorValue.toString().equals(rowKey.getValue())) {
                                legsBuilder.add(orderCalculatorProvider);
                            }
                        }
                    }
                    RowComposite subComposite = new DefaultRowComposite(rowKey, RowKey.KeyDomain.SUMMARY, updateType,
                            ImmutableList.of(), legsBuilder.build(), syntheticsBuilder.build());
                    return subComposite;
                }).collect(Collectors.toList());
    }

    private List<RowComposite> createLegComposites(Set<RowKey> rowKeys, UpdateType updateType) {
        // Keeps only orders whose symbol matches the key and attaches no synthetics, because in
        // LEG mode the synthetic symbol level produces leg keys only.
        return rowKeys.stream()
                .filter(rowKey -> rowKey.getField().equals(SYMBOL_FID))
                .filter(rowKey -> rowKeyCalculators.containsKey(rowKey) && rowKeyCalculators.get(rowKey).containsSynthetics())
                .map(rowKey -> {
                    List<OrderCalculatorProvider> legOrders = rowKeyCalculators.get(rowKey).orders.stream()
                            .filter(c -> rowKey.getField().calculateComponentValue(c).toString().equals(rowKey.getValue()))
                            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
                    RowComposite subComposite = new DefaultRowComposite(rowKey, RowKey.KeyDomain.SUMMARY, updateType,
                            ImmutableList.of(), legOrders, ImmutableList.of());
                    return subComposite;
                }).collect(Collectors.toList());
    }

    private String rangeKeyId(CalculatorValue value) {
        // Turns a ranged value into a label of the form lower...upper(field). Empty values,
        // non-numeric types and null or infinite doubles get the No Value label instead.
        if (CalculatorValues.isNullOrEmpty(value)) {
            return String.format(NO_VALUE, value.getField());
        }
        TMField field = value.getField();
        RollupField rollupField = rollupFields.get(field);
        Optional<Number> interval = rollupField.getInterval();
        // The configured interval applies only to fields marked as summary rollups; otherwise
        // buckets are 1 wide.
        Number intervalValue = verifyInterval(field, interval);

        CalculatorValue.BasicValueType valueType = value.getBasicValueType();
        String rangeKey;
        switch (valueType) {
            case LONG:
            case INTEGER:
                rangeKey = createLongRangeKey(value, intervalValue);
                break;
            case DOUBLE:
                Double doubleValue = value.getDouble();
                if (doubleValue == null || doubleValue.isInfinite()) {
                    rangeKey = String.format(NO_VALUE, value.getField());
                } else {
                    rangeKey = createDoubleRangeKey(value, intervalValue);
                }
                break;
            default:
                rangeKey = String.format(NO_VALUE, value.getField());
                break;
        }
        return rangeKey;
    }

    private static Number verifyInterval(TMField fid, Optional<Number> interval) {

        if (fid.isSummaryRollup() && interval.isPresent()) {
            return interval.get();
        }
        return 1;
    }

    private static String createLongRangeKey(CalculatorValue calculatorValue, Number interval) {
        TMField field = calculatorValue.getField();
        final long value = calculatorValue.getLong();

        final long rangeBlock = interval.longValue();

        // multiple is the quotient truncated toward zero: 27 with interval 10 gives 2, so 20...30.
        // For -27 it gives -2, and the step below moves the bucket to -30...-20. Buckets include
        // their lower bound, so 20 lands in 20...30 and -20 in -20...-10. An interval of 0 throws
        // ArithmeticException.
        final int multiple = (int) ((value / rangeBlock) + (int) (value < 0 ? -0.5 : 0.5));

        final long lowerBound = rangeBlock * multiple;
        final long upperBound = rangeBlock * multiple + rangeBlock;

        long lb = lowerBound;
        long ub = upperBound;
        // For negative values the quotient was truncated toward zero, so unless the value is a
        // multiple of the interval its bucket starts one interval below lowerBound.
        if (value < 0) {
            lb = value % rangeBlock == 0 ? lowerBound : lowerBound - rangeBlock;
            ub = lb + rangeBlock;
        }

        final StringBuilder builder = new StringBuilder();
        builder.append(lb);
        builder.append("...");
        builder.append(ub);
        builder.append('(');
        builder.append(field.toString());
        builder.append(')');
        return builder.toString();
    }

    private static String createDoubleRangeKey(CalculatorValue calculatorValue, final Number range) {
        TMField field = calculatorValue.getField();
        double value = calculatorValue.getDouble();
        // Unless the format is one of the three listed, the value is multiplied by 100 and passed
        // through Util.strictRound with precision 2 before bucketing.
        if (!(calculatorValue.getFormat() instanceof NoDecimalFormat)
                && !(calculatorValue.getFormat() instanceof StrictRoundDecimalFormat)
                && !(calculatorValue.getFormat() instanceof RoundPercentFormat)) {
            value *= 100;
            value = Util.strictRound(value, 2);
        }
        double rangeBlock = range.doubleValue();
        // Nudges the magnitude by .005, up for positives and down for negatives, then buckets by
        // truncating magnitude divided by interval. With interval 5, 12.3 and 9.997 both land in
        // 10.0...15.0. For -10 the magnitude becomes 9.995, so multiple is 1 and the label is
        // -10.0...-5.0.
        final double roundToValue = value < 0 ? Math.abs(value) - .005 : value + .005;

        final int multiple = (int) (Math.abs(roundToValue) / rangeBlock);

        double upperBlock = rangeBlock;
        double lowerBound = Util.strictRound(rangeBlock * multiple, 2);
        double upperBound = Util.strictRound(rangeBlock * (multiple) + upperBlock, 2);

        double lb = lowerBound;
        double ub = upperBound;
        // Negative values mirror the positive bucket with bounds swapped and negated: -12.3 lands
        // in -15.0...-10.0.
        if (value < 0) {
            lb = upperBound * -1;
            ub = lowerBound * -1;
        }

        final StringBuilder builder = new StringBuilder();
        // Doubles print with a decimal point, so labels read like 10.0...15.0(field).
        builder.append(lb);
        builder.append("...");
        builder.append(ub);
        builder.append('(');
        builder.append(field.toString());
        builder.append(')');
        return builder.toString();
    }
}
