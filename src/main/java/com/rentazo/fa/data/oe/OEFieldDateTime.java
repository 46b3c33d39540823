package com.rentazo.fa.data.oe;

import com.rentazo.util.Debug;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class OEFieldDateTime extends OEField {
	public static final String OE_SERVER_TIME_ZONE = "America/New_York";
	private static long YEAR_MASK = 0xFFFF;
	private static long MONTH_MASK = 0xFF0000;
	private static long DAY_MASK = 0xFF000000L;
	private static long HOUR_MASK = 0xFF00000000L;
	private static long MINUTE_MASK = 0xFF0000000000L;
	private static long SECOND_MASK = 0xFF000000000000L;
	private static int MILLI_SECONDS_OFFSET = 7;
	private static int NANO_SECONDS_OFFSET = 7;

	/**
	 * 86,400,000 ms. The L keeps the product in long arithmetic.
	 */
	private static long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000L;

	// Internal date value stored in GMT style (milliseconds from GMT)
	private long timeGMT = 0l;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. Callers set the
	 * time zone on every use because the instance is reused.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateTime24HourFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm:ss M/d/yy");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> dateTime12HourFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("hh:mm:ss a M/d/yy");
		}
	};

	// default stamp format
	static ThreadLocal<SimpleDateFormat> timeDateFormat = dateTime12HourFormat;

	// Date format is YYYY.MM.DD
	// Time format is HH:MM:SS.mmm
	private static final ThreadLocal<SimpleDateFormat> timeDateSortableFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yy");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> time24HourFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm:ss");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> time12HourFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("hh:mm:ss a");
		}
	};

	// default stamp format
	static ThreadLocal<SimpleDateFormat> timeFormat = time12HourFormat;

	// GMT Format
	private static final ThreadLocal<SimpleDateFormat> gmtTimeDate24HourFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm:ss M/d/yy");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> gmtTimeDate12HourFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("hh:mm:ss a M/d/yy");
		}
	};

	static ThreadLocal<SimpleDateFormat> gmtTimeDateFormat = gmtTimeDate12HourFormat;

	// includes milliSeconds
	static Boolean showMillis = Boolean.getBoolean("showDateTimeMillis");

	private static final ThreadLocal<SimpleDateFormat> dateTime24HourFormatMillis = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm:ss.SSS M/d/yy");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> dateTime12HourFormatMillis = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("hh:mm:ss.SSS a M/d/yy");
		}
	};

	// default stamp format
	static ThreadLocal<SimpleDateFormat> timeDateFormatPlusMillis = dateTime12HourFormatMillis;

	private static final ThreadLocal<SimpleDateFormat> time24HourFormatMillis = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm:ss.SSS");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> time12HourFormatMillis = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("hh:mm:ss.SSS a");
		}
	};

	// default stamp format
	static ThreadLocal<SimpleDateFormat> timeFormatPlusMillis = time12HourFormatMillis;

	protected OEFieldDateTime() {
		super();
	}

	public OEFieldDateTime(OEField field) {
		super(field);

		// Caches the instant, reading the stored fields in the field's time zone.
		getTime();
	}

	public OEFieldDateTime(Date date) {
		super(110);
		setDate(date);
	}

	public OEFieldDateTime(long date) {
		super(110);
		setTimeGMT(date);
	}	
	
	public OEFieldDateTime(int fieldID, Date date) {
		super(fieldID);
		setDate(date);
	}
	
	public OEFieldDateTime(int fieldID, long date) {
		super(fieldID);
		setTimeGMT(date);
	}

	public OEFieldDateTime(int year, int month, int day) {
		super(110);
		setDate(year, month, day, 0, 0, 0, 0);
	}

	public OEFieldDateTime(int year, int month, int day, int hour, int minute,
			int second) {
		super(110);
		setDate(year, month, day, hour, minute, second, 0);
	}

	public OEFieldDateTime(int fieldID, int year, int month, int day, int hour,
			int minute, int second) {
		super(fieldID);
		setDate(year, month, day, hour, minute, second, 0);
	}

	public OEFieldDateTime(int fieldID, int year, int month, int day, int hour,
			int minute, int second, int milliSeconds) {
		super(fieldID);
		setDate(year, month, day, hour, minute, second, milliSeconds);
	}

	public OEFieldDateTime(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldDateTime(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	private void setData(int year, int month, int day, int hour, int minute,
			int second, int millisecond) {
		// Packs each component into its own byte (year takes the low two bytes), e.g. hour 9
		// becomes 9 << 32 inside HOUR_MASK. Each mask drops any bits above the component's width.
		long num = ((long) second << 48) & SECOND_MASK;
		num += ((long) minute << 40) & MINUTE_MASK;
		num += ((long) hour << 32) & HOUR_MASK;
		num += ((day << 24) & DAY_MASK);
		num += ((month << 16) & MONTH_MASK);
		num += (year & YEAR_MASK);

		byte[] dateTime = long7byte(num);
		// Field 1515 stores hundreds of nanoseconds in 4 bytes at offset 7; other fields store
		// milliseconds in 2 bytes there. Example: 5 ms becomes 5 * 10000 = 50000 units of 100 ns.
		if ((fieldId != null) && (fieldId == 1515)) { // Nanoseconds
			int nanosDiv100 = millisecond * 10000;
			byte[] nanoBytes = int4byte(nanosDiv100);
			data = new byte[dateTime.length + nanoBytes.length];
			System.arraycopy(dateTime, 0, data, 0, dateTime.length);
			// Both suffixes are written at offset 7, so the packed date/time is expected to fill
			// bytes 0 to 6.
			System.arraycopy(nanoBytes, 0, data, NANO_SECONDS_OFFSET, nanoBytes.length);
		} else {
			byte[] millis = int2byte(millisecond);
			data = new byte[dateTime.length + millis.length];
			System.arraycopy(dateTime, 0, data, 0, dateTime.length);
			System.arraycopy(millis, 0, data, MILLI_SECONDS_OFFSET, millis.length);
		}
	}

	public void setDate(int year, int month, int day, int hour, int minute,
			int second, int milliSeconds) {
		// The bytes are written first and then read back, so the cached instant reflects the
		// masked values. The month is stored 1-based, hence the "- 1" for Calendar.
		setData(year, month, day, hour, minute, second, milliSeconds);

		// Internal date value is stored in GMT style
		GregorianCalendar cal = new NCalendar(getYear(), getMonth() - 1,
				getDay(), getHour(), getMinute(), getSecond(),
				getMilliSeconds());
		cal.setTimeZone(getFieldTimeZone());
		timeGMT = cal.getTimeInMillis();
	}

	public void setDate(Date date) {
		// Internal value is stored in GMT
		timeGMT = date.getTime();

		GregorianCalendar cal = new NCalendar();
		cal.setTimeZone(TimeZone.getTimeZone(OE_SERVER_TIME_ZONE));
		cal.setTime(date);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int msecond = cal.get(Calendar.MILLISECOND);

		setData(year, month, day, hour, minute, second, msecond);
	}

	/**
	 * This method returns a GregorianCalendar in the system default
	 * time zone
	 * 
	 * @return
	 * GregorianCalendar
	 * 	The calendar for the data in this field
	 */
	public GregorianCalendar getCal() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(getTime());
		return cal;
	}


	/**
	 * Returns the timeGMT value, computing it from the field data
	 * in the Eastern time zone if it has not been set yet.
	 * 
	 * @see getTime()
	 * 
	 * @return
	 * Long
	 * 	time expressed in eastern
	 */
	public long getTimeWithOETimeZone() {
		// Internal value is stored in GMT
		if (timeGMT == 0) {
			GregorianCalendar cal = new NCalendar(getYear(), getMonth() - 1,
					getDay(), getHour(), getMinute(), getSecond(),
					getMilliSeconds());
			cal.setTimeZone(TimeZone.getTimeZone(OE_SERVER_TIME_ZONE));
			timeGMT = cal.getTimeInMillis();
		}
		return timeGMT;		
	}
	
	public long getTime() {
		// Internal value is stored in GMT		
		if (timeGMT == 0) {
			// Reads the stored fields as New York wall-clock time, since getFieldTimeZone() always
			// returns that zone.
			GregorianCalendar cal = new NCalendar(getYear(), getMonth() - 1,
					getDay(), getHour(), getMinute(), getSecond(),
					getMilliSeconds());
			//have to adjust for TZ to get an accurate eastern representation of data
			TimeZone timeZone = getFieldTimeZone();
			cal.setTimeZone(timeZone);
			timeGMT = cal.getTimeInMillis();
		}
		return timeGMT;		
	}

	/**
	 * Gets the field data as a date in the given time zone
	 * @return Date
	 */
	public Date getDate(TimeZone timeZone) {
		GregorianCalendar cal = getCalendar(timeZone);
		return cal.getTime();
	}

	/**
	 * Every date and time field is overwritten, so nothing from the calendar's initial time
	 * remains.
	 */
	public GregorianCalendar getCalendar(TimeZone timeZone) {
		GregorianCalendar cal = new NCalendar(timeZone);
		cal.set(Calendar.YEAR, getYear());
		cal.set(Calendar.MONTH, getMonth() - 1);
		cal.set(Calendar.DAY_OF_MONTH, getDay());
		cal.set(Calendar.HOUR_OF_DAY, getHour());
		cal.set(Calendar.MINUTE, getMinute());
		cal.set(Calendar.SECOND, getSecond());
		cal.set(Calendar.MILLISECOND, getMilliSeconds());
		return cal;
	}

	/**
	 * Gets the internal date value in SYSTEM default style
	 * @return Date
	 */
	public Date getDate() {
		// A timeGMT of 0 means "not computed yet", so an instant of exactly 0 is recomputed on
		// every call. Whichever getter runs first fixes the cached value for the others.
		if (timeGMT == 0) {
			// We have a data array but haven't initialized internal date
			if (data != null) {
				getTime();
			}
			// No data for this field
			else {
				timeGMT = new NCalendar().getTimeInMillis();
				StringOut.println("--- time data missing, using current time");
			}
		}

		// The internal date value is stored in GMT
		return new Date(timeGMT);
	}

	@Override
	public byte[] getData() {
		if (data == null) {
			// getDate() tests the data field directly rather than calling getData(), so this lazy
			// fill does not recurse. With no bytes and no cached instant, it stores the current
			// time.
			setDate(getDate());
		}
		return super.getData();
	}

	@Override
	protected int getDataSize() {
		// Calling getData() fills the bytes from the cached or current time when they are absent.
		return getData().length;
	}

	public int getYear() {
		long dataDate = byteToLong(getData());
		return (int) (dataDate & YEAR_MASK);
	}

	public int getMonth() {
		long dataDate = byteToLong(getData());
		return (int) ((dataDate & MONTH_MASK) >> 16);
	}

	public int getDay() {
		long dataDate = byteToLong(getData());
		return (int) ((dataDate & DAY_MASK) >> 24);
	}

	public int getHour() {
		long dataDate = byteToLong(getData());
		return (int) ((dataDate & HOUR_MASK) >> 32);
	}

	public int getMinute() {
		long dataDate = byteToLong(getData());
		return (int) ((dataDate & MINUTE_MASK) >> 40);
	}

	public int getSecond() {
		long dataDate = byteToLong(getData());
		return (int) ((dataDate & SECOND_MASK) >> 48);
	}

	public int getMilliSeconds() {
		int milliSeconds = 0;
		if ((fieldId != null) && (fieldId == 1515)) { // Nanoseconds
			byte[] byteData = getData();
			if (byteData != null && byteData.length >= 11) //take 4 bytes from byteData starting at index 7 til 10 and add to int
			{
				byte[] value = new byte[4];
				value[0] = byteData[7];
				value[1] = byteData[8];
				value[2] = byteData[9];
				value[3] = byteData[10];
				int nanosDiv100 = byteToInt(value);
				// Converts 100 ns units back to whole milliseconds, e.g. 50000 / 10000 = 5. Data
				// shorter than 11 bytes yields 0.
				milliSeconds = nanosDiv100 / 10000;
			}
		} else { // 0.001 Seconds
			byte[] byteData = getData();
			// Reads the two millisecond bytes written by setData. Data shorter than 9 bytes yields
			// 0.
			if (byteData != null && byteData.length >= 9) //take 2 bytes from byteData starting at index 7 and add to int			
			{
				byte[] value = new byte[4];
				value[0] = byteData[7];
				value[1] = byteData[8];
				value[2] = (byte) 0;
				value[3] = (byte) 0;
				milliSeconds = byteToInt(value);
			}
		}
		return milliSeconds;
	}

	public long getNanoSeconds() {
		long nanoSeconds = 0;
		if ((fieldId != null) && (fieldId == 1515)) { // Nanoseconds
			byte[] byteData = getData();
			if (byteData != null && byteData.length >= 11) //take 4 bytes from byteData starting at index 7 til 10 and add to int
			{
				byte[] bytes = new byte[4];
				bytes[0] = byteData[7];
				bytes[1] = byteData[8];
				bytes[2] = byteData[9];
				bytes[3] = byteData[10];
				int nanosDiv100 = byteToInt(bytes);
				// 100 ns units to nanoseconds, e.g. 50000 * 100 = 5,000,000 ns.
				nanoSeconds = nanosDiv100 * 100L;
			}
		} else { // 0.001 Seconds
			byte[] byteData = getData();
			if (byteData != null && byteData.length >= 9) //take 2 bytes from byteData starting at index 7 and add to int			
			{
				byte[] bytes = new byte[4];
				bytes[0] = byteData[7];
				bytes[1] = byteData[8];
				bytes[2] = (byte) 0;
				bytes[3] = (byte) 0;
				int millis = byteToInt(bytes);
				// Millisecond fields give nanoseconds only at millisecond resolution.
				nanoSeconds = millis * 1000000L;
			}
		}
		return nanoSeconds;
	}

	private String getEasternDisplayString() {
		// Short date with long time, rendered in New York time.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.LONG);
		TimeZone easternTimeZone = TimeZone.getTimeZone(OE_SERVER_TIME_ZONE);
		df.setTimeZone(easternTimeZone);
		TimeZone defTimeZone = getFieldTimeZone();
		return df.format(getDate(defTimeZone));
	}

	@Override
	public String debugString() {
		StringBuffer buf = new StringBuffer();
		buf.append("field id :" + guessFieldName(getID()) + "\t");
		buf.append("data : " + getEasternDisplayString() + "\t");
		if (data != null && data.length > 0) {
			buf.append(Debug.calcByteString(data, 0, data.length, 32));
		} else {
			buf.append("\n");
		}
		return buf.toString();
	}

	@Override
	protected String terseDebugString() {
		StringBuilder buf = new StringBuilder();
		byte[] datum = getData();
		if (datum != null && datum.length > 0) {
			buf.append(OEFields.guessTerseFieldName(getFieldId()));
			buf.append(":");
			buf.append(getEasternDisplayString());
		}
		return buf.toString();
	}

	@Override
	public String getDisplayString() {
		//needs to be adjusted to match timeZone for this field
		TimeZone timeZone = getFieldTimeZone();
		// The stored fields are read as New York time and printed in the JVM default zone, so the
		// text shifts when the two zones differ.
		if (showMillis) {
			SimpleDateFormat formatter = timeDateFormatPlusMillis.get();
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.format(getDate(timeZone));
		} else {
			SimpleDateFormat formatter = timeDateFormat.get();
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.format(getDate(timeZone));
		}
	}
	
	public String getSortableString() {
		TimeZone timeZone = getFieldTimeZone();
		SimpleDateFormat formatter = timeDateSortableFormat.get();
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(getDate(timeZone));
	}	

	public String getTimeDisplayString() {
		//needs to be adjusted to match timeZone for this field
		TimeZone timeZone = getFieldTimeZone();		
		if (showMillis) {
			SimpleDateFormat formatter = timeFormatPlusMillis.get();
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.format(getDate(timeZone));
		} else {
			SimpleDateFormat formatter = timeFormat.get();
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.format(getDate(timeZone));
		}
	}

	public String getDateDisplayString() {
		//needs to be adjusted to match timeZone for this field
		TimeZone timeZone = getFieldTimeZone();		
		SimpleDateFormat formatter = dateFormat.get();
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(getDate(timeZone));
	}

	public String getGMTTimeDateDisplayString() {
		//needs to be adjusted to match timeZone for this field
		TimeZone timeZone = getFieldTimeZone();
		SimpleDateFormat formatter = gmtTimeDateFormat.get();
		// Prints in GMT, e.g. a stored 09:30 New York time in winter (UTC-5) shows as 14:30:00.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(getDate(timeZone));
	}

	public boolean isToday(long timeInMillis) {
		long timeInMillisPlus24 = timeInMillis + TWENTY_FOUR_HOURS;

		long thisTimeInMillis = getTime();

		// Both ends are inclusive, so the window covers 24 hours plus one millisecond.
		return thisTimeInMillis >= timeInMillis && (thisTimeInMillis <= timeInMillisPlus24);

	}
	
	public boolean isTodayActual() {
		// get the time of this object (now)
		long thisTimeInMillis = getTime();
		// This is also true for any time in the future.
		return (System.currentTimeMillis() < (thisTimeInMillis + TWENTY_FOUR_HOURS));
	}

	/**
	 * checks whether this date is equal to system date it only compares day of
	 * year and year.
	 */
	public boolean isToday() {
		GregorianCalendar nowGC = new NCalendar();

		GregorianCalendar fieldGC = getCal();

		// Compared in the JVM default zone, via getCal().
		return ((fieldGC.get(Calendar.DAY_OF_YEAR) == nowGC.get(Calendar.DAY_OF_YEAR))
				&& (fieldGC.get(Calendar.YEAR) == nowGC.get(Calendar.YEAR)));
	}

	/**
	 * Assumes inbound string is fully delimited UTC and includes at least hours
	 * 
	 * @param utc
	 *            valid UTC time requires fully delimited values
	 * @return byte array for use in format request
	 */
	public static byte[] fixUTCTimeStampToBA(String utc) {
		// Expects digits at fixed positions: year at 0-3, month 4-5, day 6-7, hour 9-10, minute
		// 12-13, second 15-16. Positions 8, 11 and 14 are skipped as delimiters. Input shorter
		// than 17 characters throws StringIndexOutOfBoundsException; non-digits throw
		// NumberFormatException.
		int start = 0;
		int end = 4;
		int year = Integer.parseInt(utc.substring(start, end));
		start = end;
		end += 2;
		int month = Integer.parseInt(utc.substring(start, end));
		start = end;
		end += 2;
		int day = Integer.parseInt(utc.substring(start, end));
		start = end + 1;
		end = start + 2;
		int hour = Integer.parseInt(utc.substring(start, end));
		start = end + 1;
		end = start + 2;
		int minute = Integer.parseInt(utc.substring(start, end));
		start = end + 1;
		end = start + 2;
		int second = Integer.parseInt(utc.substring(start, end));
		OEFieldDateTime tmpField = new OEFieldDateTime();
		// Milliseconds are always 0 here.
		tmpField.setData(year, month, day, hour, minute, second, 0);
		return tmpField.getData();
	}

	@Override
	public int compareTo(Object obj) {

		// A non-date argument, or a null or cast exception, yields -1.
		int compare = -1;
		if (obj instanceof OEFieldDateTime) {
			try {
				long time1 = getTime();
				long time2 = ((OEFieldDateTime) obj).getTime();
				compare = Long.compare(time1, time2);
				// Pump up accuracy
				if ((compare == 0) && (fieldId != null) && (fieldId == 1515)) { // Nanoseconds
					long nanos1 = getNanoSeconds();
					long nanos2 = ((OEFieldDateTime) obj).getNanoSeconds();
					compare = Long.compare(nanos1, nanos2);
				}
			} catch (NullPointerException npe) {
			} catch (ClassCastException cce) {
			}
		}
		return compare;
	}

	@Override
	public boolean isLessThan(Comparable<Object> inSortable) {
		return (compareTo(inSortable) < 0);
	}

	@Override
	public boolean isGreaterThan(Comparable<Object> inSortable) {
		return (compareTo(inSortable) > 0);
	}

	@Override
	public boolean isLessThanOrEqualTo(Comparable<Object> inSortable) {
		return (compareTo(inSortable) <= 0);
	}

	@Override
	public boolean isGreaterThanOrEqualTo(Comparable<Object> inSortable) {
		return (compareTo(inSortable) >= 0);
	}

	@Override
	public boolean isEqualTo(Comparable<Object> inSortable) {
		return (compareTo(inSortable) == 0);
	}

	/**
	 * Sets the timeGMT field in this object The timeGMT field is used to
	 * represent a date as a long value via the getTime() method.
	 * 
	 * @param instant
	 *            a long value representing the date time stamp
	 */

	public void setTimeGMT(long instant) {
		timeGMT = instant;
	}

	/**
	 * Apply AM/PM format.
	 * 
	 * @param time24HourNotation
	 */
	public static void applyHourFormat(boolean time24HourNotation) {
		// Swaps all five default formats together, for every instance and every thread.
		if (time24HourNotation) {
			timeDateFormat = dateTime24HourFormat;
			timeFormat = time24HourFormat;
			gmtTimeDateFormat = gmtTimeDate24HourFormat;
			timeFormatPlusMillis = time24HourFormatMillis;
			timeDateFormatPlusMillis = dateTime24HourFormatMillis;
		} else {
			timeDateFormat = dateTime12HourFormat;
			timeFormat = time12HourFormat;
			gmtTimeDateFormat = gmtTimeDate12HourFormat;
			timeFormatPlusMillis = time12HourFormatMillis;
			timeDateFormatPlusMillis = dateTime12HourFormatMillis;
		}
	}

	public static byte[] getBytesFromDate(Date date) {
		byte[] retval = null;
		// A null date returns null. Otherwise field id 110 is used.
		if (date != null) {
			OEFieldDateTime dtf = new OEFieldDateTime(date);
			retval = dtf.getData();
		}
		return retval;
	}

	public static Date getDateFromBytes(byte[] byteA) {
		Date retval = null;
		if (byteA != null && byteA.length > 0) {
			// Id -1 selects the 2-byte millisecond layout. A null or empty array returns null.
			OEFieldDateTime dateField = new OEFieldDateTime(-1, byteA);
			retval = dateField.getDate();
		}
		return retval;
	}
	
	/**
	 * Always New York, whatever the field id.
	 */
	private TimeZone getFieldTimeZone() {
		return TimeZone.getTimeZone(OE_SERVER_TIME_ZONE);
	}	
}
