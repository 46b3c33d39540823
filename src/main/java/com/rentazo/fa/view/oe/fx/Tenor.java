/*
 * Holds a fixed list of FX settlement tenors, each a code with a display description, used as
 * combo box items, with lookup by code and spot as the default. adjustFields rewrites a "T+n"
 * tenor in message field 1103 into the broken-date code and adds field 1105 with the date n
 * business days from now, formatted yyyyMMdd. Business days skip weekends only.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Tenor
{
	private String code;
	private String description;
	
	public static final String BROKEN_DATE_TENOR = "BD";
	
	private static final SimpleDateFormat msgFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Order matters: getDefaultTenor returns index 2, the "S" tenor.
	 */
	private static final Tenor[] tenors = {new Tenor("TOD", "Today"), new Tenor("TN", "Tomorrow (T+1)"), new Tenor("S", "Spot (T+2)"), new Tenor("SN", "Spot Next (T+3)"), new Tenor("T+4", "Four Day (T+4)"), new Tenor("T+5", "One Week (T+5)")};
	
	public Tenor(String code, String description)
	{
		this.code = code;
		this.description = description;
	}
	
	/**
	 * Returns the description, so lists and combo boxes show descriptions rather than codes.
	 */
	public String toString()
	{
		return description;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}

	public static Tenor[] getTenors()
	{
		// Returns the static array itself, so changes made by a caller are seen by every user.
		return tenors; 
	}
	
	//convert a "T+n" tenor to a broken date tenor and fill in the computed date
	public static void adjustFields(OEMessage msg)
	{
		String tenor = msg.getString(1103);
		if (tenor != null && tenor.startsWith("T+"))
		{
			int daysForward = Integer.parseInt(tenor.substring(2));
			
			// Counting starts from the current date.
			Calendar cal = new GregorianCalendar();
			// Starting on a Thursday with T+4: Friday, then Monday, Tuesday, and Wednesday as the
			// result.
			for (int i = 0; i < daysForward; i++)
			{
				cal = getNextBusinessDay(cal);
			}
			
			msg.replaceField(new OEFieldString(1103, BROKEN_DATE_TENOR));
			String dateStr = format(cal);
			msg.addField(new OEFieldString(1105, dateStr));
		}
	}
	
	//adjust date forward ignoring holidays, just handle weekends
	public static Calendar getNextBusinessDay(Calendar cal)
	{
		int days = 1;
		// Friday moves 3 days to Monday, Saturday moves 2 to Monday, and every other day moves 1,
		// so Sunday also lands on Monday.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
		{
			days = 3;
		}
		else 
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
		{
			days = 2;
		}
		
		// Changes the given Calendar and returns that same object.
		cal.add(Calendar.DATE, days);
		return cal;
	}

	//adjust date forward ignoring holidays, just handle weekends
	public static Calendar getNextBusinessDay(String yyyyMMdd) throws ParseException
	{
		// Throws ParseException when the text does not match yyyyMMdd.
		Date d = msgFormat.parse(yyyyMMdd);
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(d.getTime());
		
		return getNextBusinessDay(cal); 
	}

	public static String format(Calendar cal)
	{
		return msgFormat.format(cal.getTime());
	}

	public static Tenor getDefaultTenor()
	{
		return tenors[2];
	}
	
	public static Tenor getTenor(String code)
	{
		for (Tenor t: tenors)
		{
			// Match is exact and case-sensitive; a null or unknown code, including "BD", returns
			// null.
			if (t.getCode().equals(code))
				return t;
		}
		
		//return null if not found
		return null;
	}
	

}
