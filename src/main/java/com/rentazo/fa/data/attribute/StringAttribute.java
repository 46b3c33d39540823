package com.rentazo.fa.data.attribute;

import com.rentazo.fa.data.oe.OEFieldString;

/**
 * A string value, sent as a zero terminated string field.
 */
public class StringAttribute extends AbstractAttribute {

    public StringAttribute(int id, String value) {
        super(id, value);
    }

    public StringAttribute(int id, String value, boolean mutable) {
        super(id, value, mutable);
    }

    /**
     * A repeated field: the value and every value of the field (the value usually among them).
     */
    public StringAttribute(int id, String value, boolean mutable, Object[] values) {
        super(id, value, mutable);
        setRepeatedField(true);
        getValueSet().clear();
        if (values != null) {
            for (Object each : values) {
                addRepeatedFieldValue(each);
            }
        }
    }

    /** @return the value, null when there is none */
    public String getString() {
        return value == null ? null : value.toString();
    }

    public void setString(String value) {
        this.value = value;
    }

    @Override
    public BasicAttributeType getBasicAttributeType() {
        return BasicAttributeType.STRING;
    }

    /**
     * A null string sends nothing.
     */
    @Override
    public byte[] getBytes() {
        final String string = getString();
        return string == null ? new byte[0] : new OEFieldString(id, string).getData();
    }
}
