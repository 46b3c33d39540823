/*
 * Formats the timestamp of a configurable order-message field as a field string, the same way the
 * field-112 calculator does but with no fallback field. A missing field, or any exception while
 * formatting, gives the field's null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.StringOut;

import java.text.SimpleDateFormat;

/**
 * Calculates time (and possibly date) value as HH:MM:SS MM/dd/yy for provided input time  
 */
public class DefaultTimeCalculator extends AbstractCalculator
{

	private boolean wantDate = false;
	private int timeFieldID;
	/**
	 * timeFieldID names the OE field read on every call. wantDate picks the dated pattern over the
	 * zone-suffixed one.
	 */
	public DefaultTimeCalculator(boolean wantDate, int timeFieldID)
	{
		this.wantDate = wantDate;
		this.timeFieldID = timeFieldID;
	}
	
    /**
     * These formatters are shared by all calls on this instance and are not thread-safe, hence the
     * synchronized blocks. A 14:05:09 timestamp prints as 14:05:09 followed by either the default
     * zone's short name or a date with a two-digit year.
     */
    final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss zzz");
    final SimpleDateFormat formatWithDate = new SimpleDateFormat("HH:mm:ss MM/dd/yy");

    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
    {
    	OEFieldDateTime timeField = (OEFieldDateTime) calculatorProvider.getOrderMessage().findField(timeFieldID);
    	
    	if (timeField != null)
        {
            try
            {
                final long timestamp = timeField.getTime();
                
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
