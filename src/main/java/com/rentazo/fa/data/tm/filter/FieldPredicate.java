package com.rentazo.fa.data.tm.filter;

import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.CompareOperator;
import com.rentazo.fa.data.tm.field.ColumnFieldProvider;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * One condition of a column filter: the column's value compared with the left operand, or for a
 * range with both operands. Predicates of one column are or-ed by the column filter.
 */
public final class FieldPredicate implements Predicate<CalculatorValue>, Comparable<FieldPredicate> {

    /**
     * Where the predicate came from: a value shown in the column, a value the system knows for the
     * column, or a comparison the user typed.
     */
    public enum FilterDataSource {
        TABLE,
        SYSTEM,
        COMPARE;

        /**
         * @return the source of the name, TABLE for an unknown or blank name
         */
        public static FilterDataSource fromString(String name) {
            for (FilterDataSource source : values()) {
                if (source.name().equalsIgnoreCase(Strings.nullToEmpty(name).trim())) {
                    return source;
                }
            }
            return TABLE;
        }
    }

    private final TMField field;
    private final CalculatorValue leftOperand;
    private final Optional<CalculatorValue> rightOperand;
    private final CompareOperator operator;
    private final FilterDataSource filterDataSource;

    private FieldPredicate(Builder builder) {
        this.field = builder.field;
        this.leftOperand = builder.leftOperand != null ? builder.leftOperand : CalculatorValues.nullValue(builder.field);
        this.rightOperand = Optional.ofNullable(builder.rightOperand);
        this.operator = builder.operator;
        this.filterDataSource = builder.filterDataSource;
    }

    public TMField getField() {
        return field;
    }

    public CalculatorValue getLeftOperand() {
        return leftOperand;
    }

    public Optional<CalculatorValue> getRightOperand() {
        return rightOperand;
    }

    public CompareOperator getOperator() {
        return operator;
    }

    public FilterDataSource getFilterDataSource() {
        return filterDataSource;
    }

    /**
     * @return the text of the value, empty for no value
     */
    public String getDisplayStringOrBlank(CalculatorValue value) {
        if (value == null || value.isNullOrEmpty()) {
            return "";
        }
        return Strings.nullToEmpty(value.getDisplayString());
    }

    /**
     * @return true if the column's value meets the condition
     */
    @Override
    public boolean test(CalculatorValue value) {
        if (value == null) {
            return false;
        }
        if (operator == CompareOperator.RANGE_OP && rightOperand.isPresent()) {
            return CompareOperator.rangeCompare(value, leftOperand, rightOperand.get());
        }
        if (operator == CompareOperator.EQ_OP
                && getDisplayStringOrBlank(value).equalsIgnoreCase(getDisplayStringOrBlank(leftOperand))) {
            return true;
        }
        return operator.test(value, leftOperand);
    }

    @Override
    public int compareTo(FieldPredicate other) {
        return ComparisonChain.start()
                .compare(filterDataSource == FilterDataSource.COMPARE ? 0 : 1,
                        other.filterDataSource == FilterDataSource.COMPARE ? 0 : 1)
                .compare(leftOperand, other.leftOperand)
                .compare(operator, other.operator)
                .compare(rightOperand.orElse(null), other.rightOperand.orElse(null), Ordering.natural().nullsFirst())
                .result();
    }

    /**
     * Predicates are equal when they test the same field in the same way, wherever they came from.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldPredicate)) {
            return false;
        }
        FieldPredicate other = (FieldPredicate) o;
        return Objects.equals(field, other.field)
                && operator == other.operator
                && Objects.equals(leftOperand, other.leftOperand)
                && Objects.equals(rightOperand, other.rightOperand);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, operator, leftOperand, rightOperand);
    }

    /**
     * @return the text the filter lists show: the value, or the comparison typed by the user
     */
    @Override
    public String toString() {
        String left = getDisplayStringOrBlank(leftOperand);
        if (filterDataSource != FilterDataSource.COMPARE) {
            return left;
        }
        StringBuilder sb = new StringBuilder(operator.getOperator()).append(' ').append(left);
        rightOperand.ifPresent(r -> sb.append(" & ").append(getDisplayStringOrBlank(r)));
        return sb.toString();
    }

    public static class Builder {
        private final TMField field;
        private CalculatorValue leftOperand;
        private CalculatorValue rightOperand;
        private CompareOperator operator = CompareOperator.EQ_OP;
        private FilterDataSource filterDataSource = FilterDataSource.TABLE;

        public Builder(TMField field) {
            this.field = Objects.requireNonNull(field);
        }

        public Builder(ColumnFieldProvider columnFieldProvider) {
            this(columnFieldProvider.getField());
        }

        public Builder leftOperand(CalculatorValue leftOperand) {
            this.leftOperand = leftOperand;
            return this;
        }

        public Builder leftOperand(String leftOperand) {
            this.leftOperand = parse(leftOperand);
            return this;
        }

        public Builder rightOperand(CalculatorValue rightOperand) {
            this.rightOperand = rightOperand;
            return this;
        }

        /**
         * A blank text leaves the predicate without a right operand.
         */
        public Builder rightOperand(String rightOperand) {
            this.rightOperand = Strings.isNullOrEmpty(rightOperand) ? null : parse(rightOperand);
            return this;
        }

        public Builder compareOperator(CompareOperator operator) {
            this.operator = operator == null ? CompareOperator.EQ_OP : operator;
            return this;
        }

        /**
         * @param description the description of the operator, as its toString gives it
         */
        public Builder compareOperatorOf(String description) {
            return compareOperator(CompareOperator.fromString(description));
        }

        public Builder filterDataSource(FilterDataSource filterDataSource) {
            this.filterDataSource = filterDataSource == null ? FilterDataSource.TABLE : filterDataSource;
            return this;
        }

        public Builder filterDataSourceOf(String name) {
            return filterDataSource(FilterDataSource.fromString(name));
        }

        public FieldPredicate build() {
            return new FieldPredicate(this);
        }

        private CalculatorValue parse(String text) {
            if (text == null) {
                return CalculatorValues.nullValue(field);
            }
            try {
                return CalculatorValues.parseValue(field, text.trim());
            } catch (IllegalArgumentException e) {
                return CalculatorValues.stringValue(field, text.trim());
            }
        }
    }
}
