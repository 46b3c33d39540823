package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.CloseTimeAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.util.NCalendar;

public class CloseTimeADValueProvider extends CustomFieldValueProvider {

    public CloseTimeADValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        // The market end in milliseconds is put into a new NCalendar on every call, so callers
        // never share one.
        CloseTimeAD closeTimeAD = (CloseTimeAD) value.getSAD(fieldId);
        if (closeTimeAD == null) {
            return null;
        }
        long closeTime = closeTimeAD.getEndOfMarketGMT();
        NCalendar closeCal = new NCalendar();
        closeCal.setTimeInMillis(closeTime);
        return closeCal;
    }
}
