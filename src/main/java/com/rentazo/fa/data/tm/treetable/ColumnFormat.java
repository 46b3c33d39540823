package com.rentazo.fa.data.tm.treetable;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The columns of a trade manager table: the freeze fields first, then the base fields, each field
 * once. It may also name a currency the currency columns are to be shown in instead of the
 * system currency.
 */
public class ColumnFormat extends ForwardingList<TMField> {

    private static final ColumnFormat EMPTY = new ColumnFormat(ImmutableList.of(), ImmutableList.of(), null);

    private final ImmutableList<TMField> fields;
    private final ImmutableList<TMField> baseFields;
    private final String currencyChange;

    protected ColumnFormat(ImmutableList<TMField> fields, ImmutableList<TMField> baseFields, String currencyChange) {
        this.fields = fields;
        this.baseFields = baseFields;
        this.currencyChange = Strings.emptyToNull(currencyChange);
    }

    protected ColumnFormat(ColumnFormat columnFormat) {
        this(columnFormat.fields, columnFormat.baseFields, columnFormat.currencyChange);
    }

    public static ColumnFormat empty() {
        return EMPTY;
    }

    public static ColumnFormat of() {
        return EMPTY;
    }

    public static ColumnFormat of(TMField field) {
        return builder().add(field).build();
    }

    public static ColumnFormat of(Iterable<? extends TMField> fields) {
        return builder().addAll(fields).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return the same columns, shown in the currency
     */
    public static ColumnFormat currencyChange(String currency, ColumnFormat columnFormat) {
        return new ColumnFormat(columnFormat.fields, columnFormat.baseFields, currency);
    }

    @Override
    protected List<TMField> delegate() {
        return fields;
    }

    /**
     * @return the columns without the freeze fields, in the order they were added
     */
    public List<TMField> getBaseFields() {
        return baseFields;
    }

    /**
     * @return the currency the currency columns are to be shown in, or null for the system
     * currency
     */
    public String getCurrencyChange() {
        return currencyChange;
    }

    public boolean isCurrencyEqual(ColumnFormat other) {
        return Objects.equals(currencyChange, other.currencyChange);
    }

    /**
     * @return true if both hold the same fields, in any order
     */
    public boolean isEqualSetOf(ColumnFormat other) {
        return ImmutableSet.copyOf(fields).equals(ImmutableSet.copyOf(other.fields));
    }

    /**
     * @return true if this holds every field of the other
     */
    public boolean isSuperSetOf(ColumnFormat other) {
        return ImmutableSet.copyOf(fields).containsAll(other.fields);
    }

    public static class Builder {
        private final Set<TMField> baseFields = new LinkedHashSet<>();
        private final Set<TMField> freezeFields = new LinkedHashSet<>();
        private String currencyChange;

        public Builder add(TMField field) {
            baseFields.add(Objects.requireNonNull(field));
            return this;
        }

        public Builder addAll(Iterable<? extends TMField> fields) {
            for (TMField field : fields) {
                add(field);
            }
            return this;
        }

        public Builder setFreezeFields(Iterable<? extends TMField> fields) {
            freezeFields.clear();
            fields.forEach(f -> freezeFields.add(Objects.requireNonNull(f)));
            return this;
        }

        public Builder currencyChange(String currency) {
            this.currencyChange = currency;
            return this;
        }

        public ColumnFormat build() {
            Set<TMField> all = new LinkedHashSet<>(freezeFields);
            all.addAll(baseFields);
            if (all.isEmpty() && Strings.isNullOrEmpty(currencyChange)) {
                return EMPTY;
            }
            return new ColumnFormat(ImmutableList.copyOf(all), ImmutableList.copyOf(baseFields), currencyChange);
        }
    }
}
