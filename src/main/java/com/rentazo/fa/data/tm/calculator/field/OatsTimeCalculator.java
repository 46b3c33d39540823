/*
 * Reads one date-time field from a component's order message and formats its millisecond time as
 * hours, minutes, seconds and zone name. It yields a null value when the field is absent.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Formats the OATS time field of an order as a time of day string
 */
public class OatsTimeCalculator extends AbstractCalculator {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside a
     * synchronized block. It formats in the JVM default time zone.
     */
    final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss zzz");

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // A field present at this tag must be an OEFieldDateTime, or the cast throws.
        OEFieldDateTime timeField =  (OEFieldDateTime)calculatorProvider.getOrderMessage().findField(595);
        
        // A missing field gives a null value rather than an empty string.
        if (timeField == null) {
            return CalculatorValues.nullValue(fid);
        }
        GregorianCalendar newCal = new GregorianCalendar();
        newCal.setTimeInMillis(timeField.getTime());

        String time = null;
        synchronized (format) {
            time = format.format(newCal.getTime());
        }
        return CalculatorValues.stringValue(fid, time);
    }
}
