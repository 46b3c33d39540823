package com.rentazo.fa.data.tm.field;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * A field the rows of a view are grouped by, with the interval that groups its values into
 * ranges.
 */
public class RollupField {

    private final TMField field;
    private final Number interval;

    /**
     * Groups by the field, in the field's own default range.
     */
    public RollupField(TMField field) {
        this(field, (Number) null);
    }

    /**
     * @param interval the range the values are grouped in; null for the field's default range
     */
    public RollupField(TMField field, Number interval) {
        this.field = Objects.requireNonNull(field);
        this.interval = interval;
    }

    /**
     * @param interval the range the values are grouped in; empty for the field's default range
     */
    public RollupField(TMField field, Optional<Number> interval) {
        this(field, interval.orElse(null));
    }

    public TMField getField() {
        return field;
    }

    /**
     * @return the interval given to this rollup, or the field's default range
     */
    public Optional<Number> getInterval() {
        return interval != null ? Optional.of(interval) : field.getDefaultRange();
    }

    /**
     * @return the default rollups of the views of the domain and basket, keyed by their fields in
     * rollup order
     */
    public static ImmutableMap<TMField, RollupField> createDefaultRollupsFields(ComputeDomain computeDomain,
            BasketType basketType) {
        List<RollupField> rollups = computeDomain == ComputeDomain.SUMMARY
                ? TMFields.createDefaultSummaryRollupFields()
                : TMFields.createDefaultDetailsRollupFields(basketType);
        Map<TMField, RollupField> byField = new LinkedHashMap<>();
        rollups.forEach(r -> byField.putIfAbsent(r.getField(), r));
        return ImmutableMap.copyOf(byField);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RollupField)) {
            return false;
        }
        RollupField that = (RollupField) o;
        return field.equals(that.field) && Objects.equals(interval, that.interval);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, interval);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("field", field.getStringID()).add("interval", interval).toString();
    }
}
