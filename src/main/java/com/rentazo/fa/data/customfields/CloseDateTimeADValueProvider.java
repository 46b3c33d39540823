package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.CloseDateTimeAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.util.NCalendar;

public class CloseDateTimeADValueProvider extends CustomFieldValueProvider {

    public CloseDateTimeADValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        // The market end in milliseconds is put into a new NCalendar on every call, so callers
        // never share one.
        CloseDateTimeAD closeAD = (CloseDateTimeAD) value.getSAD(fieldId);
        if (closeAD == null) {
            return null;
        }
        long closeTime = closeAD.getEndOfMarketGMT();
        NCalendar closeCal = new NCalendar();
        closeCal.setTimeInMillis(closeTime);
        return closeCal;
    }
}
