/*
 * Converts the symbol's OpenTimeAD attribute into an NCalendar holding its start-of-market GMT
 * time, or returns null when the symbol lacks that attribute.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.OpenTimeAD;
import com.rentazo.util.NCalendar;

public class OpenTimeADValueProvider extends CustomFieldValueProvider {

    public OpenTimeADValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        OpenTimeAD openTimeAD = (OpenTimeAD) value.getSAD(fieldId);
        if (openTimeAD == null) {
            return null;
        }
        long openTime = openTimeAD.getStartOfMarketGMT();
        // The attribute's epoch milliseconds become the calendar's instant, and a fresh calendar
        // is created on each call.
        NCalendar openCal = new NCalendar();
        openCal.setTimeInMillis(openTime);
        return openCal;
    }

}
