/*
 * Keeps the target, order and synthetic calculator providers of one row in mutable hash sets, and
 * hands out immutable list snapshots that are built on first read. Every attach or detach changes
 * a set and nulls the matching snapshot, so the next getter rebuilds it from the current set.
 * Instances are ordered by their row key alone.
 */
package com.rentazo.fa.data.tm.calculator.row;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.composite.UnitComposite;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the targets, orders and synthetics of a row, with cached immutable copies of each.
 */

final class RowCalculatorProviders implements Comparable<RowCalculatorProviders> {
    final RowKey rowKey;
    final HashSet<TargetCalculatorProvider> targets;
    final HashSet<OrderCalculatorProvider> orders;
    final HashSet<OrderCalculatorProvider> synthetics;

    /**
     * Null marks a stale snapshot; a snapshot already returned is not updated by later changes, so
     * a caller sees the set as it was when the getter ran.
     */
    private Collection<TargetCalculatorProvider> cachedTargets = null;
    private Collection<OrderCalculatorProvider> cachedOrders = null;
    private Collection<OrderCalculatorProvider> cachedSynthetics = null;

    RowCalculatorProviders(RowKey rowKey, final UnitComposite unitComposite) {
        this.rowKey = rowKey;
        // Providers in the composite that are equal to each other collapse to one entry.
        targets = Sets.newHashSet(unitComposite.getTargets());
        orders = Sets.newHashSet(unitComposite.getOrders());
        synthetics = Sets.newHashSet(unitComposite.getSynthetics());
    }

    RowCalculatorProviders(RowKey rowKey) {
        this.rowKey = rowKey;
        targets = Sets.newHashSet();
        orders = Sets.newHashSet();
        synthetics = Sets.newHashSet();
    }

    Collection<TargetCalculatorProvider> getTargets() {
        if (cachedTargets == null) {
            // The snapshot follows the HashSet's iteration order, which is not sorted.
            cachedTargets = ImmutableList.copyOf(targets);
        }
        return cachedTargets;
    }

    Collection<OrderCalculatorProvider> getOrders() {
        if (cachedOrders == null) {
            cachedOrders = ImmutableList.copyOf(orders);
        }

        return cachedOrders;
    }

    Collection<OrderCalculatorProvider> getSynthetics() {
        if (cachedSynthetics == null) {
            cachedSynthetics = ImmutableList.copyOf(synthetics);
        }

        return cachedSynthetics;
    }

    /**
     * Removing before adding stores the incoming instance: add on its own keeps the old object
     * whenever an equal provider is already present, so any newer state carried by the new object
     * would be lost.
     */
    void attachUnitComposite(UnitComposite unitComposite) {
        targets.removeAll(unitComposite.getTargets());      // HashSet does not update existing objects.
        targets.addAll(unitComposite.getTargets());
        orders.removeAll(unitComposite.getOrders());        // HashSet does not update existing objects.
        orders.addAll(unitComposite.getOrders());
        synthetics.removeAll(unitComposite.getSynthetics());
        synthetics.addAll(unitComposite.getSynthetics());

        cachedTargets = null;
        cachedOrders = null;
        cachedSynthetics = null;
    }

    /**
     * Each provider is removed from whichever of the three sets holds it, and all three snapshots
     * are reset even if nothing was removed.
     */
    void detachCalculatorProviders(Collection<AbstractCalculatorProvider> calculatorProviders) {
        targets.removeAll(calculatorProviders);
        orders.removeAll(calculatorProviders);
        synthetics.removeAll(calculatorProviders);

        cachedTargets = null;
        cachedOrders = null;
        cachedSynthetics = null;
    }

    /**
     * For example, a composite whose single order is in this row but whose targets are not returns
     * true, while a composite sharing nothing with this row returns false.
     */
    boolean detachUnitComposite(UnitComposite newUnitComposite) {
        final boolean isTargetsRemoved = targets.removeAll(newUnitComposite.getTargets());
        final boolean isOrdersRemoved = orders.removeAll(newUnitComposite.getOrders());
        final boolean isSyntheticsRemoved = synthetics.removeAll(newUnitComposite.getSynthetics());

        cachedTargets = null;
        cachedOrders = null;
        cachedSynthetics = null;

        return isTargetsRemoved || isOrdersRemoved || isSyntheticsRemoved;
    }

    RowCalculatorProviders attachTarget(TargetCalculatorProvider target) {
        // HashSet does not do an update.
        targets.remove(target);
        targets.add(target);
        cachedTargets = null;
        return this;
    }

    RowCalculatorProviders attachTargets(Collection<TargetCalculatorProvider> targets) {
        this.targets.removeAll(targets);
        this.targets.addAll(targets);
        cachedTargets = null;
        return this;
    }

    /**
     * Only the target snapshot is reset, because the other two sets are not touched.
     */
    void detachTargets(Set<TargetCalculatorProvider> targets) {
        this.targets.removeAll(targets);
        cachedTargets = null;
    }

    RowCalculatorProviders attachOrder(OrderCalculatorProvider order) {
        // HashSet does not do an update.
        orders.remove(order);
        orders.add(order);
        cachedOrders = null;
        return this;
    }

    RowCalculatorProviders attachOrders(Collection<OrderCalculatorProvider> orders) {
        this.orders.removeAll(orders);
        this.orders.addAll(orders);
        cachedOrders = null;
        return this;
    }


    public void detachOrders(Set<OrderCalculatorProvider> orders) {
        this.orders.removeAll(orders);
        cachedOrders = null;
    }

    RowCalculatorProviders attachSynthetic(OrderCalculatorProvider synthetic) {
        // HashSet does not do an update.
        synthetics.remove(synthetic);
        synthetics.add(synthetic);
        cachedSynthetics = null;
        return this;
    }

    RowCalculatorProviders attachSynthetics(Collection<OrderCalculatorProvider> synthetics) {
        this.synthetics.removeAll(synthetics);
        this.synthetics.addAll(synthetics);
        cachedSynthetics = null;
        return this;
    }

    public void detachSynthetics(Set<OrderCalculatorProvider> synthetics) {
        this.synthetics.removeAll(synthetics);
        cachedSynthetics = null;
    }

    /**
     * A row counts as empty only when it holds no provider of any kind.
     */
    boolean isEmpty() {
        return targets.isEmpty() && orders.isEmpty() && synthetics.isEmpty();
    }

    boolean containsSynthetics() {
        return !synthetics.isEmpty();
    }

    RowKey getAggregateKey() {
        return rowKey;
    }

    @Override
    public int compareTo(RowCalculatorProviders o) {
        return rowKey.compareTo(o.rowKey);
    }

    /**
     * A provider present in more than one set is counted once for each set.
     */
    int size() {
        return targets.size() + orders.size() + synthetics.size();
    }
}
