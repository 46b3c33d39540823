package com.rentazo.fa.view.chart;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * class: BarTimeBeginDayAndIndex
 * 
 * Description:
 * 
 * Holds the current bar time and index together with the start and end of
 * its day.
 */

public class BarTimeBeginDayAndIndex {
	/**
	 * Indexes point into the bar list; the times are epoch milliseconds, as given to
	 * setTimeInMillis.
	 */
	public int currentIndex;
	public int startOfDayIndex;
	public int endOfDayIndex;

	public long currentTime;
	/**
	 * Long.MAX_VALUE marks a start or end of day that is not set, and toString prints "max" for
	 * it.
	 */
	public long startOfDayTime;
	public long endOfDayTime;

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * toString
	 * 
	 * @return String The times and indexes rendered as a String.
	 */
	// ////////////////////////////////////////////////////////////////////
	public String toString() {
		SimpleDateFormat dateFormatter;
		String startOfDay = "max";
		String endOfDay = "max";

		// Only the time of day is shown, in the default time zone, so times on different dates can
		// print alike.
		dateFormatter = new SimpleDateFormat("HH:mm:ss");

		if (startOfDayTime < Long.MAX_VALUE) {
			GregorianCalendar startOfDayDate = new GregorianCalendar();
			startOfDayDate.setTimeInMillis(startOfDayTime);
			startOfDay = dateFormatter.format(startOfDayDate.getTime());
		}
		if (endOfDayTime < Long.MAX_VALUE) {
			GregorianCalendar endOfDayDate = new GregorianCalendar();
			endOfDayDate.setTimeInMillis(endOfDayTime);
			endOfDay = dateFormatter.format(endOfDayDate.getTime());
		}
		GregorianCalendar curDate = new GregorianCalendar();
		curDate.setTimeInMillis(currentTime);
		String cur = dateFormatter.format(curDate.getTime());

		StringWriter buffer = new StringWriter();
		buffer.append("cur: " + cur + "(" + currentIndex + ") sod: "
				+ startOfDay + "(" + startOfDayIndex + ") eod: " + endOfDay
				+ "(" + endOfDayIndex + ")");
		return buffer.toString();

	}

} // END public data class: BarTimeBeginDayAndIndex
