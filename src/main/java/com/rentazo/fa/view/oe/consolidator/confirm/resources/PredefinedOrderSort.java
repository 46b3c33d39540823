/*
 * Sorts arrays or lists into a caller-given sequence of values. setOrder builds a
 * value-to-position index, and sort compares either the elements themselves or, when a field name
 * is set, the results of that field's public getter, by their positions in that index. Values
 * absent from the sequence sort before all listed ones. Ties keep input order because Arrays.sort
 * and Collections.sort on objects are stable.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.resources;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PredefinedOrderSort {

    private Object[] order;
    private HashMap<Object, Integer> index;
    private String field;

    public PredefinedOrderSort() {
        this.setOrder(new Object[0]);
    }

    public PredefinedOrderSort(Object[] order) {
        this.setOrder(order);
    }

    public PredefinedOrderSort(List order) {
        this.setOrder(order);
    }

    public void setOrder(Object[] order) {
        this.order = order == null ? new Object[0] : order;
        // The index must be rebuilt whenever the order changes, since comparisons read only the
        // index.
        this.index = createIndex();
    }

    public void setOrder(List order) {
        // A null list becomes an empty order rather than failing.
        Object[] obj = order == null ? null : order.toArray();
        this.setOrder(obj);
    }

    private HashMap<Object, Integer> createIndex() {
        HashMap<Object, Integer> map = new HashMap();

        for (int i = 0; i < this.order.length; ++i) {
            // A value listed twice keeps its last position: order [A, B, A] gives A index 2, so A
            // sorts after B.
            map.put(this.order[i], Integer.valueOf(i));
        }

        return map;
    }

    public String getField() {
        return this.field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void sort(Object[] data) {
        if (data != null && data.length != 0) {
            // The comparator is built on each call from the first element's class, so a field set
            // later applies to the next sort; null and empty input are left untouched.
            Arrays.sort(data, this.createComparator(data[0].getClass()));
        }
    }

    public void sort(List data) {
        if (data != null && data.size() != 0) {
            Object first = data.iterator().next();
            Collections.sort(data, this.createComparator(first.getClass()));
        }
    }

    private int defaultCompare(Object o1, Object o2) {
        Integer indx1 = this.index.get(o1);
        Integer indx2 = this.index.get(o2);
        // Reference comparison suffices: equal values return the same stored Integer, distinct
        // values have distinct positions, and two unlisted values are both null and tie.
        if (indx1 == indx2) {
            return 0;
        } else if (indx1 == null) {
            return -1;
        } else if (indx2 == null) {
            return 1;
        } else {
            return indx1.compareTo(indx2);
        }
    }

    private Method getGetter(Class c, String property) throws NoSuchMethodException {
        // Builds get plus the capitalised field, so field side looks up getSide(); the field must
        // be non-empty and the method public with no parameters.
        StringBuffer sb = new StringBuffer("get").append(Character.toUpperCase(property.charAt(0)));
        sb.append(property.substring(1));
        String getter = sb.toString();
        return c.getMethod(getter, new Class[0]);
    }

    private Comparator createComparator(final Class c) {
        return (this.field == null ? new Comparator() {
            public int compare(Object o1, Object o2) {
                return PredefinedOrderSort.this.defaultCompare(o1, o2);
            }
        } : new FieldComparator(c));
    }

    private class FieldComparator implements Comparator {

        private Method getter;
        private Object[] args;

        private FieldComparator(Class c) {
            this.args = new Object[0];

            try {
                // The getter is resolved once per sort, so a class lacking it fails with
                // IllegalArgumentException before any element is compared.
                this.getter = PredefinedOrderSort.this.getGetter(c, PredefinedOrderSort.this.field);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Cannot compare field '" + PredefinedOrderSort.this.field
                        + "' for class " + c);
            }
        }

        public int compare(Object o1, Object o2) {
            Object value1 = this.getValue(o1);
            Object value2 = this.getValue(o2);
            return PredefinedOrderSort.this.defaultCompare(value1, value2);
        }

        private Object getValue(Object obj) {
            try {
                return this.getter.invoke(obj, this.args);
            } catch (Exception e) {
                // Any failure, such as an element of a different class than the first, prints the
                // trace and yields null, which sorts that element with the unlisted values.
                e.printStackTrace();
                return null;
            }
        }
    }
}
