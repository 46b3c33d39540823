package com.rentazo.fa.data.tm.field;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.function.Function;

/**
 * Functions between the order entry fields the trade manager reads and their values, for streams
 * of fields.
 */
public final class OEFields {

    /** The value of a field as an int, null for no field. */
    public static final Function<OEField, Integer> FTOI = field -> field == null ? null : field.getDataAsInt();

    private OEFields() {
    }

    /**
     * @return a function that makes a string field with the id from each text
     */
    public static Function<String, OEField> stof(int fieldId) {
        return com.rentazo.fa.data.oe.OEFields.stof(fieldId);
    }

    /**
     * @return the order of the two messages by the field of the id
     */
    public static int compareFields(Integer fieldId, OrderMessage left, OrderMessage right) {
        return com.rentazo.fa.data.oe.OEFields.compareFields(fieldId, left, right);
    }
}
