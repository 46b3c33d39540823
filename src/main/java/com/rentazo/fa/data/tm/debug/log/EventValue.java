/*
 * Holds a non-null value with its time of day, and events are ordered by that time. Static
 * factories wrap strings, integers and doubles in the matching subclass. getInteger and getDouble
 * convert any Number and reject other values. The lenient doubleValueOf and integerValueOf return
 * zero instead of failing.
 */
package com.rentazo.fa.data.tm.debug.log;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;

public abstract class EventValue<E> implements Comparable<EventValue<E>> {

	private final LocalTime localTime;
	protected final E value;
	/**
	 * Fixed at construction; while it is false, as for a String value, both numeric getters throw
	 * UnsupportedOperationException.
	 */
	private final boolean isNumeric;

	public EventValue(LocalTime localTime, E value) {
		this.localTime = Objects.requireNonNull(localTime);
		this.value = Objects.requireNonNull(value);
		this.isNumeric = value instanceof Number;
	}

	public LocalTime atSecond() {
		return localTime.withNano(0);
	}

	/**
	 * Truncates to the minute: 10:15:42.5 becomes 10:15, where atSecond would give 10:15:42.
	 */
	public LocalTime atMinute() {
		return localTime.withNano(0).withSecond(0);
	}

	/**
	 * Whole seconds since midnight: 10:15:42 gives 36942.
	 */
	public int toSeconds() {
		return localTime.toSecondOfDay();
	}

	public Integer getInteger() {
		if (!isNumeric) {
			throw new UnsupportedOperationException("Value is not numeric");
		}
		if (value instanceof Integer) {
			return (Integer) value;
		} else {
			// Other numbers are narrowed, so a Double 2.9 yields 2.
			return ((Number) value).intValue();
		}
	}

	public E getValue() {
		return value;
	}

	public LocalTime getLocalTime() {
		return localTime;
	}

	@Override
	public int compareTo(EventValue<E> o) {
		return localTime.compareTo(o.getLocalTime());
	}

	public Double getDouble() {
		if (!isNumeric) {
			throw new UnsupportedOperationException("Value is not numeric");
		}
		if (value instanceof Double) {
			return (Double) value;
		} else {
			return ((Number) value).doubleValue();
		}
	}

	public double doubleValue() {
		return getDouble();
	}

	@Override
	public String toString() {
		return "localTime=" + localTime + ", value=" + value;
	}

	public static DoubleEventValue doubleValue(LocalTime localTime, Double value) {
		return new DoubleEventValue(localTime, value);
	}

	public static EventValue<Double> doubleValueOf(LocalTime localTime, Object value) {
		// Starts at 0.0, which is what comes back for null, for an unparseable string such as
		// "abc", or for an object that is neither a Number nor a String.
		Double dblVal = 0.0;
		if (value instanceof Double) {
			dblVal = (Double) value;
		} else if (value instanceof String) {
			try {
				dblVal = Double.valueOf((String) value);
			} catch (NumberFormatException nfe) {
			}
		} else if (value instanceof Number) {
			dblVal = ((Number) value).doubleValue();
		}
		return doubleValue(localTime, dblVal);
	}

	public static IntegerEventValue integerValue(LocalTime localTime, Integer value) {
		return new IntegerEventValue(localTime, value);
	}

	/**
	 * Falls back to 0 in the same way as doubleValueOf; "3.5" fails Integer.valueOf and gives 0,
	 * while a Double 3.7 is narrowed to 3.
	 */
	public static EventValue<Integer> integerValueOf(LocalTime localTime, Object value) {
		Integer intVal = 0;
		if (value instanceof Integer) {
			intVal = (Integer) value;
		} else if (value instanceof String) {
			try {
				intVal = Integer.valueOf((String) value);
			} catch (NumberFormatException nfe) {
			}
		} else if (value instanceof Number) {
			intVal = ((Number) value).intValue();
		}
		return integerValue(localTime, intVal);
	}

	public static StringEventValue stringValue(LocalTime localTime, String value) {
		return new StringEventValue(localTime, value);
	}

	/**
	 * Matches only String, Integer and Double; a Long, any other type, and null all throw
	 * IllegalArgumentException.
	 */
	public static EventValue<?> valueOf(LocalTime localTime, Object value) {
		if (value instanceof String) {
			return stringValue(localTime, (String) value);
		}
		else if (value instanceof Integer) {
			return integerValue(localTime, (Integer)value);
		}
		else if (value instanceof Double) {
			return doubleValue(localTime, (Double)value);
		}
		else {
			String message = (value == null) ? "Null value not supported"  : "Type not supported: " + value.getClass().getSimpleName();
			throw new IllegalArgumentException(message); 
		}
	}
	
	/**
	 * Attaches the current date and the system default time zone, so the same time gives a
	 * different Date on each day.
	 */
	public static Date toDate(LocalTime localTime) {
		LocalDateTime now = LocalDateTime.now();
		Instant instant = localTime.atDate(now.toLocalDate()).atZone(ZoneId.systemDefault()).toInstant();
		return Date.from(instant);
	}
}
