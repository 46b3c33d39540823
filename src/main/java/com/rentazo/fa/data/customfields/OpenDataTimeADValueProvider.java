/*
 * Turns the symbol's OpenDateTimeAD attribute into an NCalendar set from its start-of-market GMT
 * milliseconds, and returns null when the attribute is absent.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.OpenDateTimeAD;
import com.rentazo.util.NCalendar;

public class OpenDataTimeADValueProvider extends CustomFieldValueProvider {

    public OpenDataTimeADValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        OpenDateTimeAD openAD = (OpenDateTimeAD) value.getSAD(fieldId);
        if (openAD == null) {
            return null;
        }
        long openTime = openAD.getStartOfMarketGMT();
        // A new calendar is built on each call, so callers never share one mutable instance.
        NCalendar openCal = new NCalendar();
        openCal.setTimeInMillis(openTime);
        return openCal;
    }

}
