package com.rentazo.fa.view.common.ui;

import com.google.common.base.Joiner;

import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * One filter value for one column. Equality and hash use the column and the data's toString(), so
 * Integer 5 and "5" in the same column are equal. compareTo orders by string only, while compare
 * orders by the data's own type.
 */
public class ColumnFilterPredicate implements Comparable<ColumnFilterPredicate>, Comparator<ColumnFilterPredicate> {
    static final Joiner DISPLAY_JOINER = Joiner.on(", ");

    private final Object dataValue;
    private final int column;
    private final String title;
    private final boolean fromLayout;

    private ColumnFilterPredicate(Builder builder) {
        this.column = builder.column;
        this.title = builder.title;
        this.dataValue = builder.data;
        this.fromLayout = builder.fromLayout;
    }

    public Object getData() {
        return dataValue;
    }

    public String getDataAsString() {
        return dataValue.toString();
    }

    public int getColumn() {
        return column;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return getDataAsString();
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + column;
        // Must match equals(): both use only the column and toString(). Data must not be null.
        result = 31 * result + dataValue.toString().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ColumnFilterPredicate)) {
            return false;
        } else {
            ColumnFilterPredicate cfp = (ColumnFilterPredicate) obj;
            return cfp.column == column && Objects.equals(cfp.dataValue.toString(), dataValue.toString());
        }
    }

    /**
     * Returns an integer value indicating the relative sort order of two ColumnFilterPredicate objects, based on the sort order of the
     * underlying data.  If both data objects are of the exact same class and implement Comparable, their own compareTo() method is used.
     * Otherwise Integer, Double, Long and Boolean values are compared directly, and any other data falls back to comparing the
     * toString() values alphabetically, e.g. when one value is a String and the other a Boolean.
     *
     * @param o1 another ColumnFilterPredicate object
     * @param o2 another ColumnFilterPredicate object
     * @return 0 if equal; a positive number if o1 is greater than o2, a negative number if o2 is greater than o1
     */
    @Override
    public int compare(ColumnFilterPredicate o1, ColumnFilterPredicate o2) {
        Object d1 = o1.getData();
        Object d2 = o2.getData();
        // Check if both objects are Comparables and of the exact same type, using the inherent sorting method of the object.
        // If the objects aren't the same class, don't attempt to compare using inherent sorting methods, we need to sort by displayed string.
        if (d1.getClass().equals(d2.getClass()) && d1 instanceof Comparable && d2 instanceof Comparable) {
            return ((Comparable) d1).compareTo(d2);
        } else if (d1 instanceof Integer && d2 instanceof Integer) {
            return ((Integer) d1).compareTo((Integer) d2);
        } else if (d1 instanceof Double && d2 instanceof Double) {
            return ((Double) d1).compareTo((Double) d2);
        } else if (d1 instanceof Long && d2 instanceof Long) {
            return ((Long) d1).compareTo((Long) d2);
        } else if (d1 instanceof Boolean && d2 instanceof Boolean) {
            return ((Boolean) d1).compareTo((Boolean) d2);
        }

        // Fallback if the data objects aren't one of the types handled above: compare their toString() values.
        return d1.toString().compareTo(d2.toString());
    }

    @Override
    public int compareTo(ColumnFilterPredicate o) {
        // Pure string order, so "10" sorts before "9". Column is ignored, so it agrees with
        // equals() only within one column.
        return getDataAsString().compareTo(o.getDataAsString());
    }

    /**
     * Titles go through a set, so duplicates are dropped and the output order is not defined. A
     * null title makes the Joiner throw.
     */
    public static String createDisplayString(Collection<ColumnFilterPredicate> filterData) {
        return DISPLAY_JOINER.join(filterData.stream()
                .map(fieldPredicate -> fieldPredicate.getTitle())
                .collect(Collectors.toSet()));
    }

    public static Function<ColumnFilterPredicate, String> FILTER_DATA_TO_LOWER_STRING = new Function<ColumnFilterPredicate, String>() {
        @Override
        public String apply(ColumnFilterPredicate filterData) {
            // toLowerCase() uses the default locale.
            return filterData.getDataAsString().toLowerCase();
        }
    };

    /***
     * Builder object to construct ColumnFilterPredicate with all values set upon construction.
     */
    public static class Builder {
        /**
         * Defaults to "" so toString(), hashCode() and equals() work when data() is never called.
         */
        Object data = "";
        int column;
        String title;
        boolean fromLayout = false;

        public Builder data(Object data) {
            this.data = data;
            return this;
        }

        public Builder column(int column) {
            this.column = column;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder fromLayout(boolean fromLayout) {
            this.fromLayout = fromLayout;
            return this;
        }

        public ColumnFilterPredicate build() {
            return new ColumnFilterPredicate(this);
        }
    }
}
