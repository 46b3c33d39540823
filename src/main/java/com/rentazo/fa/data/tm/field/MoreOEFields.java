package com.rentazo.fa.data.tm.field;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;

import java.util.function.Function;

/**
 * Functions between order entry fields and their values, for streams of fields.
 */
public final class MoreOEFields {

    /** The value of a long field as an int. */
    public static final Function<OEFieldLong, Integer> FTOI = field -> (int) field.getLongInteger();

    private MoreOEFields() {
    }

    /**
     * @return a function that makes a string field with the id from each text
     */
    public static Function<String, OEField> stof(int fieldId) {
        return text -> new OEFieldString(fieldId, text);
    }
}
