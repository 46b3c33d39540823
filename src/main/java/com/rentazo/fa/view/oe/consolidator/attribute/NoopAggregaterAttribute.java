package com.rentazo.fa.view.oe.consolidator.attribute;

import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.plugin.PluginAttributes;

/**
 * Aggregate that ignores everything added to it and always reports an empty string as its value,
 * with a null type and null bytes.
 */
public class NoopAggregaterAttribute extends AbstractAttribute implements AggregateAttribute {
    public NoopAggregaterAttribute(int id) {
        super(id, Integer.valueOf(0));
    }

    public void add(Attribute i) {
    }

    @Override
    public void add(Attribute attribute, PluginAttributes parentAttributes) {

    }

    public Object getValue() {
        return "";
    }

    public String toString() {
        return String.valueOf(getValue());
    }

    @Override
    public BasicAttributeType getBasicAttributeType() {
        return null;
    }

    @Override
    public byte[] getBytes() {
        return null;
    }
}
