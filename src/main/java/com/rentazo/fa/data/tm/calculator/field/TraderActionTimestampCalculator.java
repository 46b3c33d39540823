/*
 * Shows when the trader action was stamped (field 38168) as a 12-hour time with AM/PM marker
 * followed by month/day/two-digit year, or a null value when the message lacks that field.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.text.SimpleDateFormat;

public class TraderActionTimestampCalculator extends AbstractCalculator
{
    /**
     * One formatter per calculator instance, reused on every call.
     */
    final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a M/d/yy");

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider)
    {
        OEFieldDateTime timeField = (OEFieldDateTime) calculatorProvider.getOrderMessage().findField(38168);
        if (timeField == null)
        {
            return CalculatorValues.nullValue(fid);
        }
        final String time = format.format(timeField.getTime());
        return CalculatorValues.stringValue(fid, time);
    }
}
