package com.rentazo.fa.data.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An attribute holding one typed value under an order field id. A repeated field (one the order
 * message carries several times) also keeps the list of all its values; the value itself is then
 * the one last set.
 */
public abstract class AbstractAttribute implements Attribute {

    /** the kinds of value an attribute can hold */
    public enum BasicAttributeType {
        STRING, INTEGER, LONG, DOUBLE, BOOLEAN, RAW
    }

    protected int id;
    protected Object value;
    /** true when the user may change the value (order library edit flag) */
    protected boolean mutable = true;
    private boolean repeatedField;
    private List<Object> valueSet;

    protected AbstractAttribute() {
    }

    protected AbstractAttribute(int id, Object value) {
        this(id, value, true);
    }

    protected AbstractAttribute(int id, Object value, boolean mutable) {
        this.id = id;
        this.value = value;
        this.mutable = mutable;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value; for a repeated field the list of values stays as it is.
     */
    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isMutable() {
        return mutable;
    }

    public boolean isRepeatedField() {
        return repeatedField;
    }

    /**
     * Marks the attribute as a repeated field. Its current value becomes the first of its values.
     */
    public void setRepeatedField(boolean repeatedField) {
        this.repeatedField = repeatedField;
        if (repeatedField && valueSet == null) {
            valueSet = new ArrayList<>();
            if (value != null) {
                valueSet.add(value);
            }
        }
    }

    /**
     * Adds one more value to a repeated field, making the attribute repeated if it wasn't.
     */
    public void addRepeatedFieldValue(Object repeatedValue) {
        setRepeatedField(true);
        valueSet.add(repeatedValue);
    }

    /**
     * @return every value of a repeated field, the list itself (clearing it drops the values); a
     *         new list of the single value (or none) otherwise
     */
    public Collection<Object> getValueSet() {
        if (repeatedField) {
            return valueSet;
        }
        final List<Object> single = new ArrayList<>();
        if (value != null) {
            single.add(value);
        }
        return single;
    }

    /**
     * @return the values as strings, nulls left out; never null
     */
    public Collection<String> getValueSetAsStrings() {
        final List<String> strings = new ArrayList<>();
        for (Object each : getValueSet()) {
            if (each != null) {
                strings.add(each.toString());
            }
        }
        return strings;
    }

    /**
     * @param nullWhenEmpty return null instead of an empty collection
     * @return the values as strings, nulls left out
     */
    public Collection<String> getValueSetAsStrings(boolean nullWhenEmpty) {
        final Collection<String> strings = getValueSetAsStrings();
        return nullWhenEmpty && strings.isEmpty() ? null : strings;
    }

    /** @return the kind of value this attribute holds */
    public abstract BasicAttributeType getBasicAttributeType();

    /** @return the value as the data of an order message field; empty when there is nothing to send */
    public abstract byte[] getBytes();

    @Override
    public String toString() {
        final Object current = getValue();
        return current == null ? "" : current.toString();
    }
}
