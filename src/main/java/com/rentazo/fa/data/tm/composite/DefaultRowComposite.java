/*
 * Holds one view row's key, its domain, what changed in it, and fixed copies of the targets,
 * orders and synthetic heads that Composite's default methods read. A row is built either empty
 * with a structure update or through compose, which takes a UnitComposite's lists and the domain
 * of the row key. Nothing changes after construction. isSummary reads the stored domain, not the
 * key's, so the two can differ only through the full constructor.
 */
package com.rentazo.fa.data.tm.composite;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowKey;

import java.util.Collection;
import java.util.Objects;

/**
 * The composite of a row, holding its own copies of the targets, orders and synthetic heads.
 */
public class DefaultRowComposite implements RowComposite {

    private final RowKey rowKey;
    /**
     * Kept apart from the key's own domain; SummaryRowComposite always passes SUMMARY here, and a
     * null makes isSummary false.
     */
    private final RowKey.KeyDomain keyDomain;
    private final UpdateType updateType;
    private final ImmutableList<TargetCalculatorProvider> targets;
    private final ImmutableList<OrderCalculatorProvider> orders;
    private final ImmutableList<OrderCalculatorProvider> synthetics;

    /**
     * An empty row, such as a parent row made before its children's values arrive.
     */
    public DefaultRowComposite(RowKey rowKey, RowKey.KeyDomain keyDomain) {
        this(rowKey, keyDomain, UpdateType.STRUCTURE_UPDATE, ImmutableList.of(), ImmutableList.of(), ImmutableList.of());
    }

    public DefaultRowComposite(RowKey rowKey, RowKey.KeyDomain keyDomain, UpdateType updateType,
            Iterable<TargetCalculatorProvider> targets, Iterable<OrderCalculatorProvider> orders,
            Iterable<OrderCalculatorProvider> synthetics) {
        // A null key throws at once, since getID and toString read it; ImmutableList.copyOf below
        // likewise rejects a null iterable or null elements.
        this.rowKey = Objects.requireNonNull(rowKey);
        this.keyDomain = keyDomain;
        this.updateType = updateType;
        this.targets = ImmutableList.copyOf(targets);
        this.orders = ImmutableList.copyOf(orders);
        this.synthetics = ImmutableList.copyOf(synthetics);
    }

    /**
     * @return the row of the key standing for all of the unit's targets, orders and synthetic heads
     */
    public static DefaultRowComposite compose(RowKey rowKey, UnitComposite unitComposite, UpdateType updateType) {
        // Only the unit's three lists carry over, copied again; its id and symbol group are
        // dropped.
        return new DefaultRowComposite(rowKey, rowKey.getKeyDomain(), updateType, unitComposite.getTargets(),
                unitComposite.getOrders(), unitComposite.getSynthetics());
    }

    @Override
    public RowKey getRowKey() {
        return rowKey;
    }

    @Override
    public UpdateType getUpdateType() {
        return updateType;
    }

    @Override
    public Collection<TargetCalculatorProvider> getTargets() {
        return targets;
    }

    @Override
    public Collection<OrderCalculatorProvider> getOrders() {
        return orders;
    }

    @Override
    public Collection<OrderCalculatorProvider> getSynthetics() {
        return synthetics;
    }

    @Override
    public String getID() {
        return rowKey.getId();
    }

    @Override
    public boolean isSummary() {
        // ROOT counts as a summary too, so the top row is treated like a rollup; only DETAILS rows
        // are not.
        return keyDomain == RowKey.KeyDomain.SUMMARY || keyDomain == RowKey.KeyDomain.ROOT;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public String toString() {
        // Shows the key's id and the list sizes, not the providers themselves.
        return MoreObjects.toStringHelper(this)
                .add("rowKey", rowKey.getId())
                .add("updateType", updateType)
                .add("targets", targets.size())
                .add("orders", orders.size())
                .add("synthetics", synthetics.size())
                .toString();
    }
}
