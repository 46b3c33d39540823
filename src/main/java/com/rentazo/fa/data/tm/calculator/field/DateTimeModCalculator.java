/*
 * Formats an order time from the order message as text for a field, preferring field 112 and
 * falling back to field 110 when 112 is absent or when field 110's compareTo against it returns 1.
 * The chosen timestamp goes through one of two SimpleDateFormat instances, picked by the
 * constructor flag. A missing time, or any exception while formatting, yields the field's null
 * value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.StringOut;

import java.text.SimpleDateFormat;

public class DateTimeModCalculator extends AbstractCalculator
{

	private boolean wantDate = false;
	/**
	 * wantDate picks the "HH:mm:ss MM/dd/yy" pattern instead of the zone-suffixed "HH:mm:ss zzz"
	 * pattern, for every call on this instance.
	 */
	public DateTimeModCalculator(boolean wantDate)
	{
		this.wantDate = wantDate;
	}
	
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so each format call below locks
     * its instance. Both formatters use the JVM default time zone.
     */
    final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss zzz");
    final SimpleDateFormat formatWithDate = new SimpleDateFormat("HH:mm:ss MM/dd/yy");

    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
    {
    	OEFieldDateTime timeField = (OEFieldDateTime) calculatorProvider.getOrderMessage().findField(110);
    	OEFieldDateTime timeModField = (OEFieldDateTime) calculatorProvider.getOrderMessage().findField(112);
    	
    	//substitute time for time_mod if time_mod is earlier
    	if ((timeModField == null) || (timeField != null && timeField.compareTo(timeModField) == 1))
    	{
    		timeModField = timeField;
    	}
    	
    	if (timeModField != null)
        {
            try
            {
                final long timestamp = timeModField.getTime();
                
            	String time = null;
            	if (wantDate)
            	{
            		synchronized (formatWithDate) {
            			time = formatWithDate.format(timestamp);
            		}
            	} else {
            		synchronized (format) {
	                    time =  format.format(timestamp);    
            		}
            	}
            	
                return CalculatorValues.stringValue(field, time);
            } catch (Exception ex)
            {
                StringOut.printException(ex);
            }
        }
        return CalculatorValues.nullValue(field);
    }
}
