package com.rentazo.fa.data.tm.treetable;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * One row of a trade manager table as the calculators send it to the view: its key, the columns
 * it was computed for, the computed values, and the orders and targets it stands for.
 * Rows are immutable; an update of a row is a new row with the same key.
 */
public final class TreeTableRow {

    private final RowKey rowKey;
    private final ColumnFormat columnFormat;
    private final ImmutableMap<TMField, CalculatorValue> calculatorValues;
    private final RowComposite rowComposite;

    public TreeTableRow(RowKey rowKey, ColumnFormat columnFormat, Map<TMField, CalculatorValue> calculatorValues,
            RowComposite rowComposite) {
        this.rowKey = Objects.requireNonNull(rowKey);
        this.columnFormat = Objects.requireNonNull(columnFormat);
        this.calculatorValues = ImmutableMap.copyOf(calculatorValues);
        this.rowComposite = Objects.requireNonNull(rowComposite);
    }

    public RowKey getRowKey() {
        return rowKey;
    }

    public ColumnFormat getColumnFormat() {
        return columnFormat;
    }

    public RowComposite getRowComposite() {
        return rowComposite;
    }

    public int getLevel() {
        return rowKey.getLevel();
    }

    public UpdateType getUpdateType() {
        return rowComposite.getUpdateType();
    }

    /**
     * @return the value computed for the field, or null when the row holds none
     */
    public CalculatorValue getCalculatorValue(TMField field) {
        return field == null ? null : calculatorValues.get(field);
    }

    public boolean hasCalculatorValue(TMField field) {
        return field != null && calculatorValues.containsKey(field);
    }

    /**
     * @return the value computed for the field, or else the field's value computed now from the
     * row's composite
     */
    public CalculatorValue getOrCalculateValue(TMField field) {
        CalculatorValue value = getCalculatorValue(field);
        if (value != null) {
            return value;
        }
        return field.calculateCompositeValue(rowComposite);
    }

    public boolean hasTargets() {
        return rowComposite.hasTargets();
    }

    public boolean hasOrders() {
        return rowComposite.hasOrders();
    }

    public boolean hasSynthetics() {
        return rowComposite.hasSynthetics();
    }

    /**
     * @return the first target, order or synthetic head of the row, as the domain names
     */
    public Optional<AbstractCalculatorProvider> first(ProviderDomain domain) {
        return rowComposite.findFirst(domain);
    }

    /**
     * @return the side of the first target, or else of the first order, of the row; null when it
     * has neither
     */
    public Integer getSide() {
        Optional<AbstractCalculatorProvider> provider = first(ProviderDomain.TARGET);
        if (!provider.isPresent()) {
            provider = first(ProviderDomain.ORDER);
        }
        return provider.map(p -> OrderMessages.getInteger(p.getOrderMessage(), 26, 0)).orElse(null);
    }

    /**
     * @return true if the first target of the row has been accepted
     */
    public boolean isTargetAccepted() {
        return first(ProviderDomain.TARGET)
                .map(p -> TargetUtil.isTargetAccepted(p.getOrderMessage()))
                .orElse(false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TreeTableRow)) {
            return false;
        }
        TreeTableRow other = (TreeTableRow) o;
        return rowKey.equals(other.rowKey)
                && calculatorValues.equals(other.calculatorValues)
                && rowComposite.equals(other.rowComposite);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowKey, calculatorValues);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rowKey", rowKey)
                .add("values", calculatorValues.size())
                .add("composite", rowComposite)
                .toString();
    }
}
