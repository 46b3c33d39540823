package com.rentazo.fa.data.oe;

/**
 * Collects a type and fields, then builds an order message from them. Each setter returns the
 * builder so calls can be chained.
 */
public interface OrderMessageBuilder {

    /** sets the type field to a long field of this id holding 0 */
    OrderMessageBuilder setType(int typeId);

    /** sets the type field to a long field of this id holding value */
    OrderMessageBuilder setType(int typeId, int value);

    OrderMessageBuilder setType(OEField type);

    /** adds a field; an id may repeat */
    OrderMessageBuilder addField(OEField field);

    OrderMessageBuilder addFields(Iterable<? extends OEField> fields);

    /** removes the fields of the field's id, then adds the field */
    OrderMessageBuilder replaceField(OEField field);

    /**
     * removes the fields of every id the given fields have, then adds them all, so a field that
     * repeats keeps all of the given values
     */
    OrderMessageBuilder replaceFields(Iterable<? extends OEField> fields);

    /** removes every field of this id */
    OrderMessageBuilder deleteFields(int fieldId);

    OrderMessageBuilder setString(int fieldId, String value);

    OrderMessageBuilder setInteger(int fieldId, int value);

    OrderMessageBuilder setLong(int fieldId, long value);

    OrderMessageBuilder setDouble(int fieldId, double value);

    OrderMessageBuilder setBoolean(int fieldId, boolean value);

    /** @return the message holding the type and fields set so far */
    OrderMessage build();
}
