/*
 * Reads a time attribute for this field and returns it as a new NCalendar when it holds a
 * GregorianCalendar, as a string for any other value, or null when it is missing.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.util.NCalendar;

import java.util.GregorianCalendar;

public class TimeADVAlueProvider extends CustomFieldValueProvider {

    public TimeADVAlueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        SymbolAttributeData sad = value.getSAD(fieldId);
        Object timeValue = (sad != null ? sad.getValue() : null);
        if (timeValue instanceof GregorianCalendar) {
            NCalendar cal = new NCalendar();
            // Only the instant is copied, so the source calendar's other settings are not carried
            // into the new NCalendar.
            cal.setTimeInMillis(((GregorianCalendar) timeValue).getTimeInMillis());
            return cal;
        } else if (timeValue != null) {
            return timeValue.toString();
        }
        return null;
    }
}
