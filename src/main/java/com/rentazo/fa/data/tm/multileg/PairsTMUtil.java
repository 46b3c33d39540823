package com.rentazo.fa.data.tm.multileg;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.calculator.provider.PairsOrderCalculatorProvider;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Finds and disposes the pairs calculator providers of composites and rows. A pairs provider
 * listens to its monitored pair until it is disposed, so each one a row or composite drops must be
 * disposed, unless the newer row or composite still holds that same provider.
 */
public final class PairsTMUtil {

    private PairsTMUtil() {
    }

    /**
     * Disposes every pairs provider of the composite.
     */
    public static void disposeCompositePairs(UnitComposite unitComposite) {
        pairsProviders(unitComposite).forEach(PairsOrderCalculatorProvider::disposePairsProvider);
    }

    /**
     * Disposes the pairs providers of a row that was removed.
     */
    public static void disposePairsCalculatorProvider(TreeTableRow treeTableRow) {
        if (treeTableRow == null) {
            return;
        }
        pairsProviders(treeTableRow.getRowComposite()).forEach(PairsOrderCalculatorProvider::disposePairsProvider);
    }

    /**
     * Disposes the pairs providers of a row that was replaced, except those the new row still
     * holds.
     */
    public static void disposePairsCalculatorProvider(TreeTableRow oldTreeTableRow, TreeTableRow newTreeTableRow) {
        if (oldTreeTableRow == null) {
            return;
        }
        RowComposite newComposite = newTreeTableRow == null ? null : newTreeTableRow.getRowComposite();
        getPairsDisposeList(oldTreeTableRow.getRowComposite(), newComposite)
                .forEach(PairsOrderCalculatorProvider::disposePairsProvider);
    }

    /**
     * @return the first pairs provider among the composite's orders and synthetics, or null if it
     *         has none
     */
    public static PairsOrderCalculatorProvider getFirstPairsProvider(RowComposite rowComposite) {
        return pairsProviders(rowComposite).findFirst().orElse(null);
    }

    /**
     * @return the pairs providers of the previous composite the new one no longer holds; empty if
     *         there is no previous composite
     */
    public static List<PairsOrderCalculatorProvider> getPairsDisposeList(RowComposite prevComposite, RowComposite newComposite) {
        if (prevComposite == null) {
            return ImmutableList.of();
        }
        Set<PairsOrderCalculatorProvider> kept = Collections.newSetFromMap(new IdentityHashMap<>());
        pairsProviders(newComposite).forEach(kept::add);
        return pairsProviders(prevComposite)
                .filter(p -> !kept.contains(p))
                .collect(ImmutableList.toImmutableList());
    }

    private static Stream<PairsOrderCalculatorProvider> pairsProviders(Composite composite) {
        if (composite == null) {
            return Stream.empty();
        }
        return Stream.concat(composite.getOrders().stream(), composite.getSynthetics().stream())
                .filter(p -> p instanceof PairsOrderCalculatorProvider)
                .map(p -> (PairsOrderCalculatorProvider) p)
                .distinct();
    }
}
