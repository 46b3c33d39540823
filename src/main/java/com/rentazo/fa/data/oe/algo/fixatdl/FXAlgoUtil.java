/*
 * Converts order-entry integer codes for order type, side and expiry to and from FIX string codes,
 * and coerces loosely typed algo parameter values (strings, numbers, booleans, calendars, dates)
 * into Boolean, BigDecimal, Double, Integer, Long, String or TimeDate. It also checks which layout
 * control classes fit which FIXatdl parameter classes, maps parameter classes to integer type
 * codes, splits camel-case names into words and builds per-leg ids. The side and expiry tables are
 * static and serve both directions: forward lookups read them by key, reverse lookups scan their
 * entries for a matching value. The string-based coercions share one rule through
 * isNullValueString: null, empty or "{NULL}" in any case count as no value and yield null. Every
 * member is static and the constructor is private, so the class is never instantiated.
 */
package com.rentazo.fa.data.oe.algo.fixatdl;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.LocalMktDateT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.MonthYearT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterAmountT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterBooleanT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterCharT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterCountryT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterCurrencyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDataT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDecimalT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDurationT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterExchangeT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterFloatT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterIntegerT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterLanguageT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterLengthT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterMultipleCharT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterMultipleStringT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterNumInGroupT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPercentageT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPriceOffsetT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPriceT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterQuantityT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterSeqNumT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterStringT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterTagNumT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterTenorT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterUTCDateOnlyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterUTCTimeOnlyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterUTCTimestampT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TZTimeOnlyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TZTimestampT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TimeDate;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlCheckBoxListT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlCheckBoxT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlClockRentazoT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlClockT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlComboBoxEditableT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlComboBoxNonEditableT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlHiddenFieldT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlLabelT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlListMultiSelectT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlListSingleSelectT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlRadioButtonListT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlRadioButtonT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSliderT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSpinnerDoubleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSpinnerSingleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlTextFieldT;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;

public class FXAlgoUtil implements FXConstants
{

	private final static HashMap<Integer, String> orderTypeToFixValueMap = new HashMap<Integer, String>();
	private final static HashMap<Integer, String> sideToFixValueMap;
	private final static HashMap<Integer, String> expiresToFixValueMap;

	static
	{
		// Codes 0 to 17 map in order onto "1" to "9" and then "A" to "I"; above 17 only 24 ("P")
		// and 27 ("S") are present, so any other code has no entry.
		orderTypeToFixValueMap.put(0, "1");
		orderTypeToFixValueMap.put(1, "2");
		orderTypeToFixValueMap.put(2, "3");
		orderTypeToFixValueMap.put(3, "4");
		orderTypeToFixValueMap.put(4, "5");
		orderTypeToFixValueMap.put(5, "6");
		orderTypeToFixValueMap.put(6, "7");
		orderTypeToFixValueMap.put(7, "8");
		orderTypeToFixValueMap.put(8, "9");
		orderTypeToFixValueMap.put(9, "A");
		orderTypeToFixValueMap.put(10, "B");
		orderTypeToFixValueMap.put(11, "C");
		orderTypeToFixValueMap.put(12, "D");
		orderTypeToFixValueMap.put(13, "E");
		orderTypeToFixValueMap.put(14, "F");
		orderTypeToFixValueMap.put(15, "G");
		orderTypeToFixValueMap.put(16, "H");
		orderTypeToFixValueMap.put(17, "I");
		orderTypeToFixValueMap.put(24, "P");
		orderTypeToFixValueMap.put(27, "S");
	}

	static
	{
		sideToFixValueMap = new HashMap<Integer, String>();

		// Codes 3 and 4 are crossed over: 3 maps to "5" and 4 maps to "3", so the FIX value is not
		// simply the code as text.
		sideToFixValueMap.put(1, "1");
		sideToFixValueMap.put(2, "2");
		sideToFixValueMap.put(3, "5");
		sideToFixValueMap.put(4, "3");
		sideToFixValueMap.put(5, "4");
		sideToFixValueMap.put(6, "6");
	}

	static
	{
		expiresToFixValueMap = new HashMap<Integer, String>();
		// There is no key 6, so mapExpiresOeToFix(6) returns null; codes 3 and 4 are crossed over
		// and 5 and 7 map to "6" and "5".
		expiresToFixValueMap.put(0, "0");
		expiresToFixValueMap.put(1, "1");
		expiresToFixValueMap.put(2, "2");
		expiresToFixValueMap.put(3, "4");
		expiresToFixValueMap.put(4, "3");
		expiresToFixValueMap.put(5, "6");
		expiresToFixValueMap.put(7, "5");
	}

	private FXAlgoUtil()
	{
		super();
	}

	public static String mapOrderTypeOeToFix(int orderType)
	{
		// The order-type conversion is left to OEFieldOrderType, with null as its second argument.
		return OEFieldOrderType.getFixStringForOeType(orderType, null);
	}

	public static String mapSideOeToFix(int side)
	{
		// Returns null for any code not in the side table, for example 0 or 7.
		return sideToFixValueMap.get(side);
	}

	public static String mapExpiresOeToFix(int expires)
	{
		return expiresToFixValueMap.get(expires);
	}

	public static Integer mapOrderTypeFixToOe(String fixValue)
	{
		// Null or empty text returns null here without consulting OEFieldOrderType.
		if (fixValue == null || fixValue.length() == 0) return null;
		return OEFieldOrderType.getOeTypeForFixType(fixValue, null);
	}

	public static Integer mapSideFixToOe(String fixValue)
	{
		if (fixValue == null) return null;
		Integer side = null;
		// Reverse lookup by linear scan; because each FIX value occurs only once in the side
		// table, at most one entry can match, so breaking on the first match is exact, e.g. "5"
		// yields 3. No match leaves null.
		for (Map.Entry<Integer, String> entry : sideToFixValueMap.entrySet())
		{
			if (fixValue.equalsIgnoreCase(entry.getValue()))
			{
				side = entry.getKey();
				break;
			}
		}
		return side;
	}

	public static Integer mapExpiresFixToOe(String fixValue)
	{
		if (fixValue == null) return null;
		Integer expires = null;
		// Same reverse scan as for sides; the expiry values are also distinct, so "6" yields 5 and
		// "5" yields 7, while an unknown value such as "9" yields null.
		for (Map.Entry<Integer, String> entry : expiresToFixValueMap.entrySet())
		{
			if (fixValue.equalsIgnoreCase(entry.getValue()))
			{
				expires = entry.getKey();
				break;
			}
		}
		return expires;
	}

	public static String trimString(String text, String defaultIfEmpty)
	{
		// Whitespace-only text becomes null after trimming and so falls back to the default: "  "
		// gives defaultIfEmpty, while " a " gives "a".
		if (text != null)
		{
			text = text.trim();
			if (text.length() == 0) text = null;
		}
		if (text == null) text = defaultIfEmpty;
		return text;
	}

	public static boolean isNullValueString(String value)
	{
		boolean isNull = false;
		if (value != null)
		{
			// The text is not trimmed here, so " " or " {NULL}" does not count as a null marker;
			// callers that trim first get the stricter check.
			if (value.length() == 0 || "{NULL}".equalsIgnoreCase(value))
			{
				isNull = true;
			}
		}
		else
		{
			isNull = true;
		}
		return isNull;
	}

	public static String checkNullValueString(String value)
	{
		// Maps both null markers to null and passes every other string through unchanged.
		if (isNullValueString(value) == true) value = null;
		return value;
	}

	/** convert an object value to match a specific Class of Object */
	public static Object convertValueToMatchType(Object value, Class valueTypeClazz)
	{
		// Dispatch is by exact Class identity, so a subclass of one of these types falls through
		// to the unknown branch.
		if (Boolean.class == valueTypeClazz)
		{
			return toBooleanValue(value);
		}
		else if (BigDecimal.class == valueTypeClazz)
		{
			// Unlike the other branches this calls value.toString() directly, so the value must be
			// non-null and its text a valid BigDecimal literal, otherwise the exception reaches
			// the caller.
			return new BigDecimal(value.toString());
		}
		else if (Double.class == valueTypeClazz)
		{
			return toDoubleValue(value);
		}
		else if (Integer.class == valueTypeClazz)
		{
			return toIntegerValue(value);
		}
		else if (Long.class == valueTypeClazz)
		{
			return toLongValue(value);
		}
		else if (TimeDate.class == valueTypeClazz)
		{
			// No parse format or time zone is passed, so string input is matched only against the
			// built-in time patterns in TimeTransformer.
			return toTimeStampValue(value, null, null);
		}
		else if (String.class == valueTypeClazz)
		{
			return toStringValue(value);
		}
		else
		{
			// For an unrecognised target class only a message is printed and the original value is
			// returned as it is.
			StringOut.println("convertValueToMatchingType() unknown Class type: " + valueTypeClazz.getName());
		}
		return value;
	}

	public static final String toStringValue(Object value)
	{
		String str = null;
		if (value != null)
		{
			if (value instanceof String)
			{
				str = (String) value;
			}
			else
			{
				str = value.toString();
			}
			// The text is checked untrimmed, so "" and "{NULL}" become null but "  " is returned
			// as it is.
			if (isNullValueString(str) == true) str = null;
		}
		return str;
	}

	public static final Double toDoubleValue(Object value)
	{
		Double number = null;
		if (value != null)
		{
			if (value instanceof Double)
			{
				number = (Double) value;
			}
			else if (value instanceof Number)
			{
				final double d = ((Number) value).doubleValue();
				number = d;
			}
			else if (value instanceof Boolean)
			{
				final Boolean boolValue = (Boolean) value;
				// Booleans become 1.0 for true and 0.0 for false.
				final double d = (boolValue.booleanValue() == true ? 1.0 : 0.0);
				number = d;
			}
			else
			{
				String str = value.toString();
				// Text is trimmed before the null-marker check, so " {NULL} " counts as no value
				// here.
				if (str != null) str = str.trim();
				if (str != null && str.length() > 0)
				{
					if (isNullValueString(str) == true)
					{
						// do nothing
					}
					else
					{
						try
						{
							// Double.parseDouble must match the whole text; if it fails, the
							// locale NumberFormat is tried, which parses a leading number only, so
							// "12abc" gives 12.0 and, with comma grouping, "1,234.5" gives 1234.5.
							final double d = Double.parseDouble(str);
							number = d;
						}
						catch (NumberFormatException ex)
						{
							try
							{
								final double d = NumberFormat.getInstance().parse(str).doubleValue();
								number = d;
							}
							catch (Exception ex2)
							{
								// When both parses fail the stack trace of the first exception is
								// printed and the method returns null rather than throwing.
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
		return number;
	}

	public static final Double toPriceValue(Object value, SymbolData symbolData)
	{
		Double number = null;
		if (value != null)
		{
			if (value instanceof Double)
			{
				number = (Double) value;
			}
			else if (value instanceof Number)
			{
				final double d = ((Number) value).doubleValue();
				number = d;
			}
			else
			{
				String str = value.toString();
				if (str != null) str = str.trim();
				if (str != null && str.length() > 0)
				{
					if (isNullValueString(str) == true)
					{
						// do nothing
					}
					else
					{
						// Only the first character decides: "Bid" is treated as a name, while
						// "1.5x" goes on to numeric parsing.
						final char ch = str.charAt(0);
						if (Character.isLetter(ch) == true)
						{
							if (symbolData != null)
							{
								// The named price is resolved by
								// OrderAction.getBrokerStrategyPrice for this symbol; clearing str
								// afterwards keeps the numeric parsing below from running on the
								// name.
								final double price = OrderAction.getBrokerStrategyPrice(symbolData, str);
								number = price;
								str = null;
							}
							else
							{
								// Without symbol data a named price cannot be resolved, so the
								// result stays null.
								str = null;
							}
						}
						if (str != null)
						{
							try
							{
								final double d = Double.parseDouble(str);
								number = d;
							}
							catch (NumberFormatException ex)
							{
								try
								{
									final double d = NumberFormat.getInstance().parse(str).doubleValue();
									number = d;
								}
								catch (Exception ex2)
								{
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return number;
	}

	public static final Integer toIntegerValue(Object value)
	{
		Integer number = null;
		if (value != null)
		{
			if (value instanceof Integer)
			{
				number = (Integer) value;
			}
			else if (value instanceof Number)
			{
				// intValue() truncates toward zero, so 3.9 gives 3, and a long outside int range
				// wraps around.
				final int i = ((Number) value).intValue();
				number = i;
			}
			else if (value instanceof Boolean)
			{
				final Boolean boolValue = (Boolean) value;
				final int i = (boolValue.booleanValue() == true ? 1 : 0);
				number = i;
			}
			else
			{
				String str = value.toString();
				if (str != null) str = str.trim();
				if (str != null && str.length() > 0)
				{
					if (isNullValueString(str) == true)
					{
						// do nothing
					}
					else
					{
						try
						{
							// If Integer.parseInt rejects the text, for example "3.9" or "1,000",
							// the locale NumberFormat fallback is tried and its result truncated,
							// giving 3 for "3.9".
							final int i = Integer.parseInt(str);
							number = i;
						}
						catch (Exception ex)
						{
							try
							{
								final int i = NumberFormat.getInstance().parse(str).intValue();
								number = i;
							}
							catch (Exception ex2)
							{
								// Both parse attempts failing prints the first exception and
								// leaves the result null.
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
		return number;
	}

	public static final Long toLongValue(Object value)
	{
		Long number = null;
		if (value != null)
		{
			if (value instanceof Long)
			{
				number = (Long) value;
			}
			else if (value instanceof Number)
			{
				// longValue() truncates fractional values toward zero, so 7.8 gives 7.
				final long i = ((Number) value).longValue();
				number = i;
			}
			else if (value instanceof Boolean)
			{
				final Boolean boolValue = (Boolean) value;
				final long i = (boolValue.booleanValue() == true ? 1 : 0);
				number = i;
			}
			else
			{
				String str = value.toString();
				if (str != null) str = str.trim();
				if (str != null && str.length() > 0)
				{
					if (isNullValueString(str) == true)
					{
						// do nothing
					}
					else
					{
						try
						{
							// Same two-step parse as toIntegerValue: Long.parseLong first, then
							// the locale NumberFormat with truncation to a long.
							final long i = Long.parseLong(str);
							number = i;
						}
						catch (Exception ex)
						{
							try
							{
								final long i = NumberFormat.getInstance().parse(str).longValue();
								number = i;
							}
							catch (Exception ex2)
							{
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
		return number;
	}

	public static final Boolean toBooleanValue(Object value)
	{
		Boolean bool = null;
		if (value != null)
		{
			if (value instanceof Boolean)
			{
				bool = (Boolean) value;
			}
			else if (value instanceof Number)
			{
				// Only numbers whose intValue() is exactly 1 count as true; 0 and 2 give false,
				// and 1.7 gives true because it truncates to 1.
				bool = Boolean.FALSE;
				final Number num = (Number) value;
				if (num.intValue() == 1)
				{
					bool = Boolean.TRUE;
				}
			}
			else
			{
				String str = value.toString();
				if (str != null) str = str.trim();
				if (str != null && str.length() > 0)
				{
					if (isNullValueString(str) == true)
					{
						// do nothing
					}
					else
					{
						// Any non-blank, non-marker text is false unless it is "true", "yes" or
						// "Y" in any case, or exactly "1"; so "no", "0" and "abc" all give false.
						bool = Boolean.FALSE;
						if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes") || str.equals("1")
								|| str.equalsIgnoreCase("Y"))
						{
							bool = Boolean.TRUE;
						}
					}
				}
			}
		}
		return bool;
	}

	public static final TimeDate toTimeStampValue(Object value, String stringValueParseFormat, TimeZone stringValueTimeZone)
	{
		Long timestamp = null;
		if (value != null)
		{
			if (value instanceof TimeDate)
			{
				// An existing TimeDate is returned as it is, not copied.
				return (TimeDate) value;
			}
			else if (value instanceof Number)
			{
				// Numbers are taken as epoch milliseconds.
				final long time = ((Number) value).longValue();
				timestamp = Long.valueOf(time);
			}
			else if (value instanceof XMLGregorianCalendar)
			{
				final GregorianCalendar calendar = ((XMLGregorianCalendar) value).toGregorianCalendar();
				final long time = calendar.getTimeInMillis();
				timestamp = Long.valueOf(time);
			}
			else if (value instanceof Calendar)
			{
				final long time = ((Calendar) value).getTimeInMillis();
				timestamp = Long.valueOf(time);
			}
			else if (value instanceof Date)
			{
				final long time = ((Date) value).getTime();
				timestamp = Long.valueOf(time);
			}
			else
			{
				String str = value.toString();
				if (str != null) str = str.trim();
				if (str != null && str.length() > 0)
				{
					if (isNullValueString(str) == true)
					{
						// do nothing
					}
					else
					{
						// Text is split on ';' first; if AlgoDateTimeHelper.isOffsetTime accepts
						// the tokens, a TimeDate is built from them and clock-time parsing is
						// skipped.
						final String[] tokens = str.split(";");
						if (AlgoDateTimeHelper.isOffsetTime(tokens) == true)
						{
							return new TimeDate(tokens);
						}
						try
						{
							final TimeTransformer tt = new TimeTransformer();
							// stringToTimestamp returns a Long that is null when no pattern
							// matches; unboxing it into long then throws, the catch swallows that,
							// and the method returns null.
							final long time = tt.stringToTimestamp(str, stringValueParseFormat, stringValueTimeZone);
							timestamp = Long.valueOf(time);
						}
						catch (Exception ex2)
						{
							// do nothing
						}
					}
				}
			}
		}
		if (timestamp == null)
		{
			return null;
		}
		else
		{
			return new TimeDate(timestamp.longValue());
		}
	}

	/**
	 * Parses clock-time strings by trying patterns one after another on a single SimpleDateFormat
	 * whose pattern and leniency change on each attempt. Each call to toTimeStampValue creates its
	 * own instance, so that mutable formatter is not shared between calls.
	 */
	private static class TimeTransformer
	{
		private SimpleDateFormat formatter = new SimpleDateFormat();
		/**
		 * Patterns with seconds come before shorter ones and 12-hour forms before 24-hour forms;
		 * because parsing accepts a leading match, putting "H" first would read "14:30" as 14:00.
		 */
		private static String[] timeFormats = { "hh:mm:ss a", "hh:mm:ssa", "h:mm:ss a", "h:mm:ssa", "hh:mm a", "hh:mma",
				"h:mm a", "h:mma", "hh a", "hha", "h a", "ha", "HH:mm:ss", "H:mm:ss", "HH:mm", "H:mm", "HH", "H" };

		private static List<String> COMMON_FORMATS_LIST = new ArrayList<String>();

		static
		{
			for (String format : timeFormats)
			{
				COMMON_FORMATS_LIST.add(format);
			}
		}

		public TimeTransformer()
		{
		}

		/**
		 * Returns epoch milliseconds for the first pattern that parses, or null. A preferred
		 * pattern is tried first, strictly and also with a trailing time zone, then leniently;
		 * after that the built-in patterns are tried strictly and then leniently. Built-in
		 * patterns hold no date fields, so the result falls on 1 January 1970 in the formatter's
		 * time zone.
		 */
		public Long stringToTimestamp(String string, String prefParseFormat, TimeZone timezone)
		{
			if (string == null || string.length() == 0) return null;
			string = string.toUpperCase();
			// The time zone is set once and remains for every later attempt on this formatter.
			if (timezone != null) formatter.setTimeZone(timezone);
			Long timestamp = null;
			if (prefParseFormat != null && prefParseFormat.length() > 0)
			{
				formatter.setLenient(false);
				// When the preferred pattern has no zone letter at the end, a form with " z"
				// appended is tried first so that text carrying a zone name is read in that zone.
				if (prefParseFormat.endsWith("z") == false)
				{
					timestamp = parseTimestamp(prefParseFormat + " z", string);
				}
				if (timestamp == null)
				{
					timestamp = parseTimestamp(prefParseFormat, string);
				}
				if (timestamp == null)
				{
					// Lenient parsing is used only after strict parsing has failed, so
					// out-of-range fields are accepted only as a last resort.
					formatter.setLenient(true);
					timestamp = parseTimestamp(prefParseFormat, string);
				}
			}
			if (timestamp == null)
			{
				List<String> formats = new ArrayList<String>();
				formats.addAll(COMMON_FORMATS_LIST);

				// Example: "2:30 pm" becomes "2:30 PM"; the four patterns with seconds fail at the
				// missing seconds and strict "hh:mm a" matches, giving 14:30. "14:30" fails the
				// 12-hour patterns strictly, because 14 is out of range for hh, and matches
				// "HH:mm".
				formatter.setLenient(false);
				for (String format : formats)
				{
					timestamp = parseTimestamp(format, string);
					if (timestamp != null) break;
				}
				if (timestamp == null)
				{
					formatter.setLenient(true);
					for (String format : formats)
					{
						timestamp = parseTimestamp(format, string);
						if (timestamp != null) break;
					}
				}
			}
			return timestamp;
		}

		private Long parseTimestamp(String format, String value)
		{
			Long timestamp = null;
			try
			{
				// Any failure, whether a bad pattern or unparseable text, is swallowed and
				// returned as null, so the caller just moves on to the next pattern.
				formatter.applyPattern(format);
				Date timestampDate = formatter.parse(value);
				timestamp = Long.valueOf(timestampDate.getTime());
			}
			catch (Exception e)
			{
			}
			return timestamp;
		}
	}

	/**
	 * The result reports whether the parameter class is recognised, not whether the control fits
	 * it; a known parameter with an unsuitable control still returns true and only prints a
	 * warning. Unrecognised parameter classes return false.
	 */
	public static boolean parameterControlSupported(ParameterT parameter, ControlT control)
	{
		boolean parameterKnown = true;
		boolean supported = false;

		// The boolean check is by exact class, while the string, integer and decimal branches use
		// instanceof and so also accept subclasses.
		if (parameter.getClass() == ParameterBooleanT.class)
		{
			supported = (control instanceof ControlCheckBoxT) || (control instanceof ControlComboBoxNonEditableT)
					|| (control instanceof ControlListSingleSelectT) || (control instanceof ControlRadioButtonT)
					|| (control instanceof ControlRadioButtonListT) || (control instanceof ControlHiddenFieldT);
		}

		else if (parameter instanceof ParameterStringT)
		{
			// These two classes are tested inside the ParameterStringT branch, so they get the
			// list-control set only when they are instances of ParameterStringT.
			if (parameter.getClass() == ParameterMultipleCharT.class || parameter.getClass() == ParameterMultipleStringT.class)
			{
				supported = (control instanceof ControlCheckBoxListT) || (control instanceof ControlComboBoxEditableT)
						|| (control instanceof ControlComboBoxNonEditableT) || (control instanceof ControlListSingleSelectT)
						|| (control instanceof ControlListMultiSelectT) || (control instanceof ControlRadioButtonListT)
						|| (control instanceof ControlSliderT) || (control instanceof ControlHiddenFieldT);
			}
			else
			{
				supported = (control instanceof ControlCheckBoxT) || (control instanceof ControlComboBoxEditableT)
						|| (control instanceof ControlComboBoxNonEditableT) || (control instanceof ControlLabelT)
						|| (control instanceof ControlListSingleSelectT) || (control instanceof ControlRadioButtonT)
						|| (control instanceof ControlRadioButtonListT) || (control instanceof ControlSliderT)
						|| (control instanceof ControlTextFieldT) || (control instanceof ControlHiddenFieldT);
			}
		}

		else if (parameter instanceof ParameterIntegerT)
		{
			supported = (control instanceof ControlCheckBoxT) || (control instanceof ControlComboBoxEditableT)
					|| (control instanceof ControlComboBoxNonEditableT) || (control instanceof ControlListSingleSelectT)
					|| (control instanceof ControlRadioButtonT) || (control instanceof ControlRadioButtonListT)
					|| (control instanceof ControlSliderT) || (control instanceof ControlSpinnerSingleT)
					|| (control instanceof ControlSpinnerDoubleT) || (control instanceof ControlTextFieldT)
					|| (control instanceof ControlHiddenFieldT);
		}

		else if (parameter instanceof ParameterDecimalT)
		{
			supported = (control instanceof ControlCheckBoxT) || (control instanceof ControlComboBoxEditableT)
					|| (control instanceof ControlComboBoxNonEditableT) || (control instanceof ControlListSingleSelectT)
					|| (control instanceof ControlRadioButtonT) || (control instanceof ControlRadioButtonListT)
					|| (control instanceof ControlSliderT) || (control instanceof ControlSpinnerSingleT)
					|| (control instanceof ControlSpinnerDoubleT) || (control instanceof ControlTextFieldT)
					|| (control instanceof ControlHiddenFieldT);
		}

		else if (parameter.getClass() == ParameterDurationT.class)
		{
			// A duration parameter is accepted only with a ControlClockT.
			supported = (control instanceof ControlClockT);
		}

		else if (parameter.getClass() == ParameterUTCDateOnlyT.class || parameter.getClass() == ParameterUTCTimeOnlyT.class
				|| parameter.getClass() == ParameterUTCTimestampT.class)
		{
			supported = (control instanceof ControlCheckBoxT) || (control instanceof ControlClockT)
					|| (control instanceof ControlClockRentazoT) || (control instanceof ControlComboBoxEditableT)
					|| (control instanceof ControlComboBoxNonEditableT) || (control instanceof ControlListSingleSelectT)
					|| (control instanceof ControlRadioButtonT) || (control instanceof ControlRadioButtonListT)
					|| (control instanceof ControlSliderT) || (control instanceof ControlHiddenFieldT);
		}

		else
		{
			parameterKnown = false;
			StringOut.println("Warning! Unknown/unsupported parameter type: " + parameter.getClass().getSimpleName());
		}

		// The warning is printed only for known parameter classes, because unknown ones already
		// printed their own warning above.
		if (supported == false && parameterKnown == true)
		{
			StringOut.println("Warning! The xml strategies code does not support using a [" + control.getClass().getSimpleName()
					+ "] control type with a [" + parameter.getClass().getSimpleName()
					+ "] parameter type. You may have unexpected results in your algo parameter values.");
		}

		return parameterKnown;
	}

	/**
	 * Maps each parameter class to a fixed integer type code by exact class match, so a subclass
	 * of a listed class is not recognised and yields null with a logged message. A null parameter
	 * returns null without logging.
	 */
	public static Integer getTag959ParameterType(ParameterT parameter)
	{
		if (parameter == null)
		{
			return null;
		}
		else if (parameter.getClass() == ParameterIntegerT.class)
		{
			return Integer.valueOf(1);
		}
		else if (parameter.getClass() == ParameterLengthT.class)
		{
			return Integer.valueOf(2);
		}
		else if (parameter.getClass() == ParameterNumInGroupT.class)
		{
			return Integer.valueOf(3);
		}
		else if (parameter.getClass() == ParameterSeqNumT.class)
		{
			return Integer.valueOf(4);
		}
		else if (parameter.getClass() == ParameterTagNumT.class)
		{
			return Integer.valueOf(5);
		}
		else if (parameter.getClass() == ParameterFloatT.class)
		{
			return Integer.valueOf(6);
		}
		else if (parameter.getClass() == ParameterQuantityT.class)
		{
			return Integer.valueOf(7);
		}
		else if (parameter.getClass() == ParameterPriceT.class)
		{
			return Integer.valueOf(8);
		}
		else if (parameter.getClass() == ParameterPriceOffsetT.class)
		{
			return Integer.valueOf(9);
		}
		else if (parameter.getClass() == ParameterAmountT.class)
		{
			return Integer.valueOf(10);
		}
		else if (parameter.getClass() == ParameterPercentageT.class)
		{
			return Integer.valueOf(11);
		}
		else if (parameter.getClass() == ParameterCharT.class)
		{
			return Integer.valueOf(12);
		}
		else if (parameter.getClass() == ParameterBooleanT.class)
		{
			return Integer.valueOf(13);
		}
		else if (parameter.getClass() == ParameterStringT.class || parameter.getClass() == ParameterDurationT.class)
		{
			// String and duration parameters share code 14.
			return Integer.valueOf(14);
		}
		else if (parameter.getClass() == ParameterMultipleCharT.class)
		{
			return Integer.valueOf(15);
		}
		else if (parameter.getClass() == ParameterCurrencyT.class)
		{
			return Integer.valueOf(16);
		}
		else if (parameter.getClass() == ParameterExchangeT.class)
		{
			return Integer.valueOf(17);
		}
		else if (parameter.getClass() == MonthYearT.class)
		{
			return Integer.valueOf(18);
		}
		else if (parameter.getClass() == ParameterUTCTimestampT.class)
		{
			return Integer.valueOf(19);
		}
		else if (parameter.getClass() == ParameterUTCTimeOnlyT.class)
		{
			return Integer.valueOf(20);
		}
		else if (parameter.getClass() == LocalMktDateT.class)
		{
			return Integer.valueOf(21);
		}
		else if (parameter.getClass() == ParameterUTCDateOnlyT.class)
		{
			return Integer.valueOf(22);
		}
		else if (parameter.getClass() == ParameterDataT.class)
		{
			return Integer.valueOf(23);
		}
		else if (parameter.getClass() == ParameterMultipleStringT.class)
		{
			return Integer.valueOf(24);
		}
		else if (parameter.getClass() == ParameterCountryT.class)
		{
			return Integer.valueOf(25);
		}
		else if (parameter.getClass() == ParameterLanguageT.class)
		{
			return Integer.valueOf(26);
		}
		else if (parameter.getClass() == TZTimeOnlyT.class)
		{
			return Integer.valueOf(27);
		}
		else if (parameter.getClass() == TZTimestampT.class)
		{
			return Integer.valueOf(28);
		}
		else if (parameter.getClass() == ParameterTenorT.class)
		{
			return Integer.valueOf(29);
		}
		else
		{
			StringOut.println("Unsupported Parameter type: " + (parameter == null ? "null" : parameter.getClass()));
			return null;
		}
	}

	public static double strictRound(double inNumber, int sig)
	{
		return Util.strictRound(inNumber, sig);
	}

	public static long fixOldDatesToToday(long millis, TimeZone tz)
	{
		return AlgoDateTimeHelper.fixOldDatesToToday(millis, tz);
	}

	public static String breakCamelHumpsIntoWords(String name)
	{
		// Names shorter than four characters are returned unchanged, underscores included.
		if (name == null || name.length() < 4) return name;
		// Underscores become spaces before hump splitting, so "start_time" only has its first
		// letter capitalised later.
		final StringBuilder builder = new StringBuilder(name.replace('_', ' '));

		// The scan runs from right to left so that inserting a space at x shifts only characters
		// already visited, keeping the indexes of unvisited positions valid.
		for (int x = builder.length() - 2; x > 0; x--)
		{
			final char ch = builder.charAt(x);
			final char chPrev = builder.charAt(x - 1);
			final char chNext = builder.charAt(x + 1);

			// An uppercase letter or digit between two lowercase letters starts a new word: in
			// "startTime" the "T" gets a space before it, giving "start Time".
			if ((Character.isUpperCase(ch) || Character.isDigit(ch)) && (Character.isLowerCase(chPrev))
					&& (Character.isLowerCase(chNext)))
			{
				builder.insert(x, " ");
			}
			else if ((Character.isLowerCase(chPrev)) && (Character.isUpperCase(ch)) && (Character.isUpperCase(chNext)))
			{
				builder.insert(x, " ");
			}
		}

		if (builder.length() >= 3)
		{
			final char ch0 = builder.charAt(0);
			final char ch1 = builder.charAt(1);
			final char ch2 = builder.charAt(2);

			// A single leading lowercase letter set apart as its own word is dropped: "iStartTime"
			// becomes "i Start Time" in the loop and then "Start Time" here.
			if (Character.isLowerCase(ch0) && Character.isSpaceChar(ch1) && Character.isUpperCase(ch2))
			{
				builder.delete(0, 2);
			}
		}

		if (builder.length() >= 4)
		{
			final char ch0 = builder.charAt(0);
			final char ch1 = builder.charAt(1);
			final char ch2 = builder.charAt(2);
			// A name starting with three capitals has a space inserted before the capital that
			// precedes the first lowercase letter, so "VWAPStyle" becomes "VWAP Style"; the loop
			// above does not split it, because the letter before "S" is uppercase.
			if (Character.isUpperCase(ch0) && Character.isUpperCase(ch1) && Character.isUpperCase(ch2))
			{
				for (int x = 3; x < builder.length(); x++)
				{
					final char ch = builder.charAt(x);
					if (Character.isLowerCase(ch))
					{
						builder.insert(x - 1, " ");
						break;
					}
				}
			}
		}

		if (builder.length() >= 3)
		{
			final char ch0 = builder.charAt(0);
			final char ch1 = builder.charAt(1);

			// The first letter is capitalised only when the first two characters are lowercase, so
			// "start Time" becomes "Start Time" and "eTrade" is left as it is.
			if (Character.isLowerCase(ch0) && Character.isLowerCase(ch1))
			{
				builder.setCharAt(0, Character.toUpperCase(ch0));
			}
		}
		return builder.toString();
	}

	/**
	 * Returns a unique id string for each leg in the order. The uniqueId is composed of the given id, and a different suffix is
	 * added based on the leg index, e.g. id.Leg1.
	 */
	public static String getLegUniqueId(String id, int legIndex)
	{
		// A null id or a negative index returns the id unchanged; index 0 gives "id.Leg1" and
		// index 2 gives "id.Leg3".
		if (id == null || legIndex < 0) return id;
		return id + getLegUniqueIdSuffix(legIndex);
	}

	private static String getLegUniqueIdSuffix(final int legIndex)
	{
		if (legIndex >= 0)
		{
			// The suffix is 1-based, so leg index n gives ".Leg" followed by n + 1.
			return "." + "Leg" + (legIndex + 1);
		}
		return "";
	}

}
