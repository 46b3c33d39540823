package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class AlgoDateTimeHelper
{

  /**
   * Strings built after setting this zone show New York wall-clock time.
   */
  public static final TimeZone OE_SERVER_TIME_ZONE = TimeZone.getTimeZone("America/New_York");
  public static final String ADD_STRING = "+";
  public static final String SUBTRACT_STRING = "-";
  public static final String NOW_STR = "NOW";
  public static final String NOW_STRING = "Now";
  public static final String CLOSE_STRING = "Close";
  public static final String STATIC_STRING = "Fixed";
  private static NumberFormat numberFormat2 = new DecimalFormat();
  private static java.util.regex.Pattern delimiter = java.util.regex.Pattern.compile(";");
  /**
   * SimpleDateFormat keeps parse state, so each thread gets its own instance.
   */
  private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>()
  {
    @Override
    protected SimpleDateFormat initialValue()
    {
      return new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
    }
  };
  private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>()
  {
    @Override
    protected SimpleDateFormat initialValue()
    {
      return new SimpleDateFormat("HH:mm");
    }
  };
  private static final ThreadLocal<SimpleDateFormat> secondTimeFormat = new ThreadLocal<SimpleDateFormat>()
  {
    @Override
    protected SimpleDateFormat initialValue()
    {
      return new SimpleDateFormat("HH:mm:ss");
    }
  };

  /**
   * Exactly two integer digits, so single digits get a leading zero, as in 7 to "07".
   */
  static
  {
    numberFormat2.setMaximumIntegerDigits(2);
    numberFormat2.setMinimumIntegerDigits(2);
  }

  /**
   * Initializes the given <tt>GregorianCalendar</tt> to today at one of the valid End Of Market , and offset.
   *
   * @param calendar    <tt>GregorianCalendar</tt> to be initialized.
   * @param sd          <tt>SymbolData</tt> to obtain valid market close from.
   * @param offsetMilis number of chronological milliseconds after the specified time.
   */
  public static boolean initCalendarToValidCloseTime(final GregorianCalendar calendar, final SymbolData sd,
                                                     final long offsetMilis)
  {
    // Returns false and leaves the calendar untouched when there is no symbol or no positive close
    // time.
    boolean status = false;
    final long closeTime = getValidMarketCloseTime(sd, offsetMilis);
    if ( (closeTime > 0) && (calendar != null))
    {
      calendar.setTimeInMillis(closeTime);    // set initial time to endOfMarket
      status = true;
    }
    return status;
  }

  /**
   * Picks today's close while now is still before close plus endTimeOffsetMillis, and otherwise
   * the next valid close. For example, with a 16:00 close and 15 minutes of end offset, a call at
   * 16:10 gives 16:15 today plus offsetMillis. A call at 16:20 uses the next valid close instead.
   * A null calendar or symbol leaves nothing changed.
   */
  public static void initCalendarToValidCloseTime(final GregorianCalendar inCalendar, final SymbolData symbolData,
                                                  final long offsetMillis, final long endTimeOffsetMillis)
  {
    if ( (inCalendar != null) && (symbolData != null))
    {
      long endOfMarket = symbolData.getNextValidEndOfMarketGMT();
      if (endTimeOffsetMillis > 0)
      {
        long todaysClose = MinSinceOpenAD.getEndMarketMillis(symbolData);
        long afterClosePeriod = todaysClose + endTimeOffsetMillis;
        long now = System.currentTimeMillis();
        if (now < afterClosePeriod)   // still on the same day
        // 'todaysClose' is in the future or after close and still within endTimeOffsetMillis of the current time
        {
          endOfMarket = todaysClose;
        } // else was already day later calculation so endOfMarket we go with 'nextValidClose'
      } // else there was no positive close offset so endOfMarket we can just go with 'nextValidClose'
      // The final instant is close plus the user offset plus the end offset.
      inCalendar.setTimeInMillis(endOfMarket + offsetMillis + endTimeOffsetMillis);
    }
  }

  /**
   * Get one of the valid End Of Market , and offset.
   *
   * @param symbolData  symbol data object.
   * @param offsetMilis number of chronological milliseconds after the specified time.
   * @return valid end of market timestamp.
   */
  public static long getValidMarketCloseTime(final SymbolData symbolData, final long offsetMilis)
  {
    // A null symbol gives 0, which callers treat as "no close time".
    if (symbolData == null)
    {
      return 0L;
    }
    final long endOfMarket = symbolData.getNextValidEndOfMarketGMT();
    return endOfMarket + offsetMilis;
  }

  public static boolean isTimeInPast(final long timestamp)
  {
    boolean retval = false;
    final long now = System.currentTimeMillis();
    // A timestamp equal to now is not in the past.
    if (timestamp < now)
    {
      retval = true;
    }
    return retval;
  }

  /**
   * A null date counts as past. Only the calendar day in the default zone is compared; the time of
   * day is dropped.
   */
  public static boolean isDayInPast(final Date dt)
  {
    boolean retval = true;
    if (dt != null)
    {
      // get today in a Calendar
      final GregorianCalendar gc = new GregorianCalendar();
      final GregorianCalendar today_gc = new GregorianCalendar(gc.get(Calendar.YEAR),
                                                               gc.get(Calendar.MONTH),
                                                               gc.get(Calendar.DAY_OF_MONTH));
      // get 'dt' in a Calendar
      gc.setTime(dt);
      final GregorianCalendar in_gc = new GregorianCalendar(gc.get(Calendar.YEAR),
                                                            gc.get(Calendar.MONTH),
                                                            gc.get(Calendar.DAY_OF_MONTH));
      // see if the day from 'dt' is before today
      retval = (in_gc.compareTo(today_gc) < 0);
    }
    return retval;
  }

  /**
   * Checks if the given time is before the next market open. When no valid market open time is available,
   * the time counts as before the open if it lies before today.
   *
   * @param symbolData <tt>SymbolData</tt> to test start/end times against
   * @param startTime  timestamp to test
   * @return true if this time is before the next market open, false otherwise
   */
  public static boolean isTimeBeforeMarketOpen(final SymbolData symbolData, final long startTime)
  {
    // A non-positive time counts as before the open.
    boolean isBeforeMarketOpen = true;
    if (startTime > 0)
    {
      final long startMillis = getValidMarketOpenTime(symbolData, 0);
      if (startMillis > 0)
      {
        isBeforeMarketOpen = startTime < startMillis;
      }
      else
      {
        // no valid start time was returned, so decide based on whether the time is before today
        // (i.e.: in the past).
        isBeforeMarketOpen = !isTodayOrLater(startTime);
      }
    }
    return isBeforeMarketOpen;
  }

  /**
   * Get one of the valid Market Open offset.
   *
   * @param symbolData  symbol data object.
   * @param offsetMilis number of chronological milliseconds after the specified time.
   * @return valid open of market timestamp.
   */
  public static long getValidMarketOpenTime(final SymbolData symbolData, final long offsetMilis)
  {
    if (symbolData == null)
    {
      return 0L;
    }
    final long startOfMarket = symbolData.getNextValidStartOfMarketGMT();
    return startOfMarket + offsetMilis;
  }

  /**
   * Type 5 prints "HH:mm", type 11 prints "HH:mm:ss" and any other type prints the full date-time.
   * A null calendar gives null.
   */
  public static String getDateTimeString(final Calendar calendar, int entryType)
  {
    String returnString = null;
    if (calendar != null)
    {
      switch (entryType)
      {
        case 5:    // actual time
          returnString = getTimeString(calendar, false);  // date part is "HH:mm"
          break;
        case 11:    // actual time
          returnString = getTimeString(calendar, true);  // date part is "HH:mm:ss"
          break;
        default:
          returnString = getDateTimeString(calendar);  // date part is "yyyyMMdd-HH:mm:ss"
      }
    }

    return returnString;
  }

  /**
   * Builds a date string for sending to the server.
   *
   * @param calendar the calendar to be converted to a date string.
   * @return the date/time string.
   */
  public static String getDateTimeString(Calendar calendar)
  {
    return getDateTimeStringPrivate(calendar, true, true, true);
  }

  /**
   * Builds a time string for sending to the server.
   *
   * @param calendar the calendar to be converted to a date string.
   * @return the date/time string.
   */
  public static String getTimeString(Calendar calendar, boolean includeSeconds)
  {
    return getDateTimeStringPrivate(calendar, false, true, includeSeconds);
  }

  /**
   * Fields are read in the calendar's own zone, so the zone set beforehand decides the wall-clock
   * digits printed. For example, month index 2 and time 9:05:07 print as "03" and "09:05:07".
   */
  private static synchronized String getDateTimeStringPrivate(Calendar calendar, boolean includeDate,
                                                 boolean includeTime, boolean includeSeconds)
  {
    if (calendar == null)
    {
      return null;
    }
    final int year = calendar.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based.
    final int month = calendar.get(Calendar.MONTH) + 1;
    final int day = calendar.get(Calendar.DAY_OF_MONTH);
    final int hour = calendar.get(Calendar.HOUR_OF_DAY);
    final int min = calendar.get(Calendar.MINUTE);
    final int sec = calendar.get(Calendar.SECOND);

    StringBuilder buffer = new StringBuilder();

    if (includeDate)
    {
      // The year is not passed through numberFormat2, whose two-digit maximum would cut it short.
      final String yearStr = Integer.toString(year);
      final String monthStr = numberFormat2.format(month);
      final String dayStr = numberFormat2.format(day);

      buffer.append(yearStr)
            .append(monthStr)
            .append(dayStr);

      if (includeTime)
      {
        buffer.append("-");    // DateTime Separator
      }
    }

    if (includeTime)
    {
      final String hourStr = numberFormat2.format(hour);
      final String minStr = numberFormat2.format(min);
      final String secStr = numberFormat2.format(sec);
      buffer.append(hourStr)
            .append(":")     // TimeHHMM Separator
            .append(minStr);
      if (includeSeconds)
      {
        buffer.append(":")     // TimeMMSS Separator
              .append(secStr);
      }
    }

    return buffer.toString();
  }

  /**
   * Accepts "Now[;+|-;offset]", "Close[;+|-;offset]" or a fixed date or time. The result is null
   * for null input or anything that does not resolve.
   */
  public static String prepareDateTimeForOrder(String valueStr, final int entryType, final SymbolData symbolData,
                                               final boolean validateDatesAgainstMarketHours, final boolean isEnd,
                                               final Double endTimeOffset)
  {
    String sendValue = null;
    if (valueStr != null)
    {
      GregorianCalendar calendar = null;
      valueStr = valueStr.trim();
      // This local pattern shadows the static one; both split on ";".
      java.util.regex.Pattern delimiter = java.util.regex.Pattern.compile(";");
      String results[] = delimiter.split(valueStr);
      // "Now" satisfies both isNowTimeWithNoOffset and isOffsetTime. It is tested first so a
      // zero-offset "Now" is sent as the literal "NOW" rather than as a resolved clock time.
      boolean nowTime = isNowTimeWithNoOffset(results);
      boolean staticTime = isFixedTime(results);
      boolean offsetTime = isOffsetTime(results);
      if (nowTime)
      {
        sendValue = NOW_STR;
      }
      else if (staticTime)
      {
        calendar = new GregorianCalendar();
        final int matchedType = convertFixedDateTimeToCalendar(results[0], true, calendar);
        if (matchedType == -1)
        {
          calendar = null;  // no match
        }
        if (calendar != null)
        {
          // A fixed date before today (in the exchange zone) moves to today and keeps its time of
          // day.
          final long GMT = fixOldDatesToToday(calendar.getTimeInMillis(), symbolData);
          calendar.setTimeInMillis(GMT);
          if (validateDatesAgainstMarketHours)    // validate the dates against the market hours
          {
            setTodaysExchangeDateIfNeeded(calendar, symbolData, isEnd);
          }
        }
      }
      else if (offsetTime)
      {
        calendar = new GregorianCalendar();
        // endTimeOffset acts only as a flag here. The amount itself is read again from the
        // settings inside convertTimeOffsetToCalendar.
        boolean doEndTimeOffset = (isEnd && (endTimeOffset != null && endTimeOffset != 0d));
        final boolean matched = convertTimeOffsetToCalendar(results, symbolData, calendar, doEndTimeOffset);
        if (!matched)
        {
          calendar = null;
        }
      }

      if (calendar != null)
      {
        // Changing the zone keeps the instant but makes the string show New York wall-clock time.
        calendar.setTimeZone(AlgoDateTimeHelper.OE_SERVER_TIME_ZONE);
        sendValue = getDateTimeString(calendar, entryType);
      }
    }
    return sendValue;
  }

  /**
   * Unlike the order path, a zero-offset "Now" is resolved to the current clock here.
   * isServerTimeZone only affects how fixed values are read.
   */
  public static GregorianCalendar convertToCalendar(String valueStr, final boolean isServerTimeZone,
                                                    final SymbolData symbolData)
  {
    StringOut.println("parsing date/time string: " + valueStr);
    GregorianCalendar calendar = null;
    int entryType = -1;
    if (valueStr != null)
    {
      valueStr = valueStr.trim();
      String results[] = delimiter.split(valueStr);
      boolean staticTime = isFixedTime(results);
      boolean offsetTime = isOffsetTime(results);
      if (staticTime)
      {
        calendar = new GregorianCalendar();
        // we allow user to adjust the result to ServerTime for presentation only
        entryType = convertFixedDateTimeToCalendar(results[0], isServerTimeZone, calendar);
        if (entryType == -1)
        {
          calendar = null;  // no match
        }
        else // we may have a fixed older Date - so set to Today (NOW)
        {
          final long GMT = fixOldDatesToToday(calendar.getTimeInMillis(), symbolData);
          calendar.setTimeInMillis(GMT);
        }
      }
      else if (offsetTime)
      {
        calendar = new GregorianCalendar();
        final boolean matched = convertTimeOffsetToCalendar(results, symbolData, calendar);
        if (!matched)
        {
          calendar = null;
        }
      }
    }
    return calendar;
  }

  public static boolean convertTimeOffsetToCalendar(final String results[], final SymbolData symbolData,
                                                    final GregorianCalendar calendar)
  {
    return convertTimeOffsetToCalendar(results, symbolData, calendar, false);
  }

  /**
   * Layout is [0] "Now" or "Close", [1] "+" or "-", [2] the offset. A missing offset token means
   * zero. Returns false only when token 0 is neither keyword, and then the calendar is left
   * unchanged.
   */
  public static boolean convertTimeOffsetToCalendar(final String results[], final SymbolData symbolData,
                                                    final GregorianCalendar calendar, final boolean doEndTimeOffset)
  {
    boolean found = false;
    long offsetMillis = 0;
    if (results.length > 2)
    {
      offsetMillis = getOffsetMillis(results[2]);
    }
    if (results.length > 1 && offsetMillis != 0)
    {
      // The sign is applied only for an exact "-". Any other second token adds the offset.
      if (results[1].equals(SUBTRACT_STRING))
      {
        offsetMillis = -1L * offsetMillis;
      }
    }

    // now we need to know if the 1st token is "NOW" or "CLOSE"
    if (results.length >= 1)
    {
      if (NOW_STRING.equalsIgnoreCase(results[0]))
      {
        calendar.setTimeInMillis(System.currentTimeMillis() + offsetMillis);
        found = true;
      }
      else if (CLOSE_STRING.equalsIgnoreCase(results[0]))
      {
        long endTimeOffsetMillis = 0L;
        // The configured end offset is used only when the user gave no offset of their own and the
        // caller asked for it.
        if (offsetMillis == 0 && doEndTimeOffset)
        {
          final double endTimeOffset = OEUtil.getEndTimeOffset(symbolData, OESettingsData.getDefaults());
          if (endTimeOffset != 0)
          {
            // The setting is taken as seconds, and fractions are dropped. For example, 90.7 gives
            // 1 minute and 30 seconds, which is 90,000 ms.
            int endOffsetMinutes = (int) (endTimeOffset / 60d);
            int endOffsetSeconds = (int) (endTimeOffset % 60d);
            endTimeOffsetMillis += 60L*1000L* endOffsetMinutes;
            endTimeOffsetMillis += 1000L*endOffsetSeconds;
          }
        }
        // A zero end offset uses the plain close time, so the four-argument overload is only
        // reached with a real end offset.
        if (endTimeOffsetMillis != 0L)
        {
          initCalendarToValidCloseTime(calendar, symbolData, offsetMillis, endTimeOffsetMillis);
        }
        else
        {
          initCalendarToValidCloseTime(calendar, symbolData, offsetMillis);
        }
        found = true;
      }
    }
    return found;
  }

  // resolves a Now/Close offset or a fixed date/time into a calendar in the given userTimeZone
  public static GregorianCalendar findCalendar(final SymbolData symbolData, final GregorianCalendar initialCalendar,
                                               final String results[], final TimeZone userTimeZone)
  {
    GregorianCalendar selectedCalendar = new GregorianCalendar();
    selectedCalendar.setTimeZone(userTimeZone);
    if (initialCalendar != null)
    {
      selectedCalendar.setTimeInMillis(initialCalendar.getTimeInMillis());
    }
    if (results.length > 0)
    {
      long offsetMillis = 0;
      if (results.length > 2)
      {
        offsetMillis = getOffsetMillis(results[2]);
      }
      if (results.length > 1 && offsetMillis != 0)
      {
        if (results[1].equals(SUBTRACT_STRING))
        {
          offsetMillis = -1L * offsetMillis;
        }
      }

      // now we need to know if the 1st token is "NOW" or "CLOSE"
      if (NOW_STRING.equalsIgnoreCase(results[0]) || CLOSE_STRING.equalsIgnoreCase(results[0]))
      {
        if (NOW_STRING.equalsIgnoreCase(results[0]))
        {
          selectedCalendar.setTimeInMillis(System.currentTimeMillis() + offsetMillis);
        }
        else
        {
          long endTimeOffsetMillis = 0L;
          if (offsetMillis == 0)  // only do an endOfTime offset if the user didn't do one
          {
            final double endTimeOffset = OEUtil.getEndTimeOffset(symbolData, OESettingsData.getDefaults());
            if (endTimeOffset != 0)
            {
              int endOffsetMinutes = (int) (endTimeOffset / 60d);
              int endOffsetSeconds = (int) (endTimeOffset % 60d);
              endTimeOffsetMillis += 60L*1000L* endOffsetMinutes;
              endTimeOffsetMillis += 1000L*endOffsetSeconds;
            }
          }
          if (endTimeOffsetMillis != 0L)
          {
            initCalendarToValidCloseTime(selectedCalendar, symbolData, offsetMillis, endTimeOffsetMillis);
          }
          else
          {
            initCalendarToValidCloseTime(selectedCalendar, symbolData, offsetMillis);
          }
        }
      }
      else if (results.length == 1) // could be a static date
      {
        // The static date is read in server time. A date before today in the exchange zone is then
        // moved to today.
        final long GMT = getDateGMTMilliseconds(results[0], true);
        // convert old dates to today
        final long newGMT = fixOldDatesToToday(GMT, symbolData);
        selectedCalendar.setTimeInMillis(newGMT);
      }
    }
    return selectedCalendar;
  }

  /**
   * Returns 2 for a full date-time, 5 for "HH:mm", 11 for "HH:mm:ss" and -1 for no match.
   * returnCalendar is written only on a match. Input needs at least 3 characters, a colon and a
   * leading digit. Fields are read at fixed positions, so "9:30" with a one-digit hour does not
   * parse.
   */
  private static int convertFixedDateTimeToCalendar(String field, boolean convertToServerTime, final GregorianCalendar returnCalendar)
  {
    long GMT = 0L;
    int entryType = -1;
    if ( (field != null) && (field.length() >= 3) && (field.indexOf(':') != -1) && (Character.isDigit(field.charAt(0))))
    {
      if (field != null)
      {
        int index = field.indexOf('-');
        // A dash at position 6 means a two-digit year ("yyMMdd-HH:mm:ss"), read as 2000 plus the
        // value. A dash later than that means a four-digit year. With no dash, or a failed parse,
        // the time-only forms are tried next.
        if (index >= 6)   // a full DateTime "yyMMdd-" or "yyyyMMdd-"
        {
          if (index == 6)     // Static DateTime "yyMMdd-"
          {
            try
            {
              String year = field.substring(0, 2);
              String month = field.substring(2, 4);
              String day = field.substring(4, 6);
              String hour = field.substring(7, 9);
              String min = field.substring(10, 12);
              String sec = field.substring(13, 15);
              GregorianCalendar calendar = new GregorianCalendar();
              if (convertToServerTime)
              {
                calendar.setTimeZone(OE_SERVER_TIME_ZONE);  // Allow for display to ServerTime
              }
              final int yearInt = 2000 + Integer.parseInt(year);
              calendar.set(Calendar.YEAR, yearInt);
              calendar.set(Calendar.MONTH, Integer.parseInt(month)-1);
              calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
              calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
              calendar.set(Calendar.MINUTE, Integer.parseInt(min));
              calendar.set(Calendar.SECOND, Integer.parseInt(sec));
              // Milliseconds are cleared so the same text always maps to the same instant.
              calendar.set(calendar.MILLISECOND, 0);
              GMT = calendar.getTimeInMillis();
              entryType = 2;
            }
            catch (Exception ee)
            {
            }
          }
          else  // static DateTime "yyyyMMdd-"
          {
            try
            {
              String year = field.substring(0, 4);
              String month = field.substring(4, 6);
              String day = field.substring(6, 8);
              String hour = field.substring(9, 11);
              String min = field.substring(12, 14);
              String sec = field.substring(15, 17);
              GregorianCalendar calendar = new GregorianCalendar();
              if (convertToServerTime)
              {
                calendar.setTimeZone(OE_SERVER_TIME_ZONE);  // Allow for display to ServerTime
              }
              calendar.set(Calendar.YEAR, Integer.parseInt(year));
              calendar.set(Calendar.MONTH, Integer.parseInt(month)-1);
              calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
              calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
              calendar.set(Calendar.MINUTE, Integer.parseInt(min));
              calendar.set(Calendar.SECOND, Integer.parseInt(sec));
              calendar.set(calendar.MILLISECOND, 0);
              GMT = calendar.getTimeInMillis();
              entryType = 2;
            }
            catch (Exception ee)
            {
            }

          }
        }
        // A time-only match takes its date from a fresh calendar, so it lands on today in the
        // chosen zone.
        if (entryType == -1)  // we need to look for static Time only "HH:mm[:ss] format
        {
          if (field.length() >= "HH:mm".length())
          {
            try
            {
              entryType = 5;
              String hour = field.substring(0, 2);
              String min = field.substring(3, 5);
              String sec = "0";
              // Eight or more characters means seconds are present. The result type 11 then makes
              // the output keep them.
              if (field.length() >= "HH:mm:ss".length())  // the time includes seconds
              {
                sec = field.substring(6, 8);
                entryType = 11;
              }
              GregorianCalendar calendar = new GregorianCalendar();
              if (convertToServerTime)
              {
                calendar.setTimeZone(OE_SERVER_TIME_ZONE);  // Allow for display to ServerTime
              }
              calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
              calendar.set(Calendar.MINUTE, Integer.parseInt(min));
              calendar.set(Calendar.SECOND, Integer.parseInt(sec));
              calendar.set(calendar.MILLISECOND, 0);
              GMT = calendar.getTimeInMillis();
            }
            catch (NumberFormatException nfe)
            {
              entryType = -1;
            }
            catch (Exception ee)
            {
              StringOut.printException(ee);
              entryType = -1;
            }
          }
        }
      }
    }
    // A result at or before the epoch is treated as no match, so callers never receive a calendar
    // set to 0.
    if (GMT > 0)
    {
      returnCalendar.setTimeInMillis(GMT);
    }
    else
    {
      entryType = -1;
    }
    return entryType;
  }

  /**
   * Converts a local date/time string in the 'yyyyMMdd-HH:mm:ss' or time only format to server time.
   */
  public static String convertToServerTime(String localDateTime)
  {
    return convertToServerTimeNew(localDateTime);
  }

  /**
   * Converts a server date/time string in the 'yyyyMMdd-HH:mm:ss' or time only format to local time.
   */
  public static String convertToLocalTime(String serverDateTime)
  {
    return convertToLocalTimeNew(serverDateTime);
  }

  /**
   * Parses in the default zone and formats in server time, keeping the input's form. For example,
   * with a default zone one hour behind New York, "09:30" becomes "10:30". Input that does not
   * match is returned unchanged.
   */
  private static String convertToServerTimeNew(String field)
  {
    String returnField = field;
    if ( (field != null) && (field.length() >= 3) && (field.indexOf(':') != -1) && (Character.isDigit(field.charAt(0))))
    {
      GregorianCalendar calendar = new GregorianCalendar();
      int matchedType = convertFixedDateTimeToCalendar(field, false, calendar);
      if (matchedType == -1)
      {
        calendar = null;  // no match
      }
      if (calendar != null)
      {
        // we allow user to adjust the result to ServerTime for presentation only
        calendar.setTimeZone(OE_SERVER_TIME_ZONE);
        returnField = getDateTimeString(calendar, matchedType);
      }
    }
    return returnField;
  }

  /**
   * Parses in server time and formats in the default zone. A two-digit-year input comes back with
   * a four-digit year, because output always uses getDateTimeString.
   */
  private static String convertToLocalTimeNew(String field)
  {
    String returnField = field;
    if ( (field != null) && (field.length() >= 3) && (field.indexOf(':') != -1) && (Character.isDigit(field.charAt(0))))
    {
      GregorianCalendar calendar = new GregorianCalendar();
      int matchedType = convertFixedDateTimeToCalendar(field, true, calendar);
      if (matchedType == -1)
      {
        calendar = null;  // no match
      }
      if (calendar != null)
      {
        // we allow user to adjust the result to local time server storage
        TimeZone localTimeZone = TimeZone.getDefault();
        calendar.setTimeZone(localTimeZone);
        returnField = AlgoDateTimeHelper.getDateTimeString(calendar, matchedType);
      }
    }
    return returnField;
  }


  private static String convertToServerTimeOrig(String localDateTime)
  {
    String serverDateTime = "";
    // don't even try if we don't support this type
    if ( (localDateTime == null) || (localDateTime.length() < 3) || (localDateTime.indexOf(':') == -1)
      || (!Character.isDigit(localDateTime.charAt(0))))
    {
      return localDateTime;
    }
    TimeZone localTimeZone = TimeZone.getDefault();
    TimeZone serverTimeZone = AlgoDateTimeHelper.OE_SERVER_TIME_ZONE;
    try
    {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
      dateFormatter.setTimeZone(localTimeZone);
      Date date = dateFormatter.parse(localDateTime);

      dateFormatter.setTimeZone(serverTimeZone);
      serverDateTime = dateFormatter.format(date);
    }
    catch (ParseException pe)
    {
      // failed to parse the standard format.  Lets try "HH:mm:ss"
      try
      {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
        dateFormatter.setTimeZone(localTimeZone);
        Date date = dateFormatter.parse(localDateTime);

        GregorianCalendar readCal = new GregorianCalendar();
        readCal.setTime(date);
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, readCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, readCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, readCal.get(Calendar.SECOND));

        dateFormatter.setTimeZone(serverTimeZone);
        serverDateTime = dateFormatter.format(cal.getTime());

      }
      catch (ParseException pe2)
      {
        // failed to parse the first format.  Lets try "HH:mm"
        try
        {
          SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
          dateFormatter.setTimeZone(localTimeZone);
          Date date = dateFormatter.parse(localDateTime);

          GregorianCalendar readCal = new GregorianCalendar();
          readCal.setTime(date);

          GregorianCalendar cal = new GregorianCalendar();
          cal.set(Calendar.HOUR_OF_DAY, readCal.get(Calendar.HOUR_OF_DAY));
          cal.set(Calendar.MINUTE, readCal.get(Calendar.MINUTE));
          cal.set(Calendar.SECOND, 0);

          dateFormatter.setTimeZone(serverTimeZone);
          serverDateTime = dateFormatter.format(cal.getTime());

        }
        catch (ParseException pe3)
        {
          serverDateTime = localDateTime; // allow for storing any strange values?
        }
      }
    }
    return serverDateTime;
  }

  private static String convertToLocalTimeOrig(String serverDateTime)
  {
    String localDateTime = "";
    // don't even try if we don't support this type
    if ( (serverDateTime == null) || (serverDateTime.length() < 3) || (serverDateTime.indexOf(':') == -1)
      || (!Character.isDigit(serverDateTime.charAt(0))))
    {
      return serverDateTime;
    }
    TimeZone localTimeZone = TimeZone.getDefault();
    TimeZone serverTimeZone = AlgoDateTimeHelper.OE_SERVER_TIME_ZONE;
    try
    {
      localDateTime = null;
      int index = serverDateTime.indexOf('-');
      if (index >= 6)   // a full DateTime "yyMMdd-" or "yyyyMMdd-"
      {
        if (index == 6)     // Static DateTime "yyMMdd-"
        {
          SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd-HH:mm:ss");
          dateFormatter.setTimeZone(serverTimeZone);
          Date date = dateFormatter.parse(serverDateTime);

          dateFormatter.setTimeZone(localTimeZone);
          localDateTime = dateFormatter.format(date);
        }
        else  // static DateTime "yyyyMMdd-"
        {
          SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
          dateFormatter.setTimeZone(serverTimeZone);
          Date date = dateFormatter.parse(serverDateTime);

          dateFormatter.setTimeZone(localTimeZone);
          localDateTime = dateFormatter.format(date);
        }
      }
    }
    catch (ParseException pe)
    {
    }
    try
    {
      // need to be a Time only "HH:mm:ss" so add todays date
      if (localDateTime == null && serverDateTime.length() >= 7)
      {
        String oect_time = getTodaysString() + "-" + serverDateTime;

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        dateFormatter.setTimeZone(serverTimeZone);
        Date date = dateFormatter.parse(oect_time);

        GregorianCalendar readCal = new GregorianCalendar();
        readCal.setTime(date);
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, readCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, readCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, readCal.get(Calendar.SECOND));

        dateFormatter.setTimeZone(localTimeZone);
        localDateTime = dateFormatter.format(cal.getTime());
      }
    }
    catch (ParseException ignored)
    {
    }
    // need to be a Time only "HH:mm" so add todays date
    try
    {
      if (localDateTime == null)
      {
        String oect_time = getTodaysString() + "-" + serverDateTime;

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm");
        dateFormatter.setTimeZone(serverTimeZone);
        Date date = dateFormatter.parse(oect_time);

        GregorianCalendar readCal = new GregorianCalendar();
        readCal.setTime(date);

        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, readCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, readCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);

        dateFormatter.setTimeZone(localTimeZone);
        localDateTime = dateFormatter.format(cal.getTime());

      }
    }
    catch (ParseException ignored)
    {
    }

    if (localDateTime == null)
    {
      localDateTime = serverDateTime; // allow for storing any strange values?
    }
    return localDateTime;
  }

  /**
   * Today's date in the default zone, with no separators.
   */
  private static String getTodaysString()
  {
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
    return dateFormatter.format(new Date());
  }

  // this method just tells is if the given string looks like one we can put a date on
  public static boolean isProbablyDateTimeValue(String field)
  {
    if ( (field == null) || (field.length() < 3))
    {
      return false;
    }
    String uppercase = field.toUpperCase();
    if (uppercase.startsWith(CLOSE_STRING.toUpperCase()) ||
      uppercase.startsWith(NOW_STR.toUpperCase()))
    {
      return true;
    }
    if (field.indexOf(':') != -1) // we need a time
    {
      if (!Character.isDigit(field.charAt(0)))
      {
        return false;
      }
      String returnField = null;
      TimeZone localTimeZone = TimeZone.getDefault();
      TimeZone serverTimeZone = AlgoDateTimeHelper.OE_SERVER_TIME_ZONE;
      try
      {
        returnField = null;
        int index = field.indexOf('-');
        if (index >= 6)   // a full DateTime "yyMMdd-" or "yyyyMMdd-"
        {
          if (index == 6)     // Static DateTime "yyMMdd-"
          {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd-HH:mm:ss");
            dateFormatter.setTimeZone(serverTimeZone);
            Date date = dateFormatter.parse(field);

            dateFormatter.setTimeZone(localTimeZone);
            returnField = dateFormatter.format(date);
          }
          else  // static DateTime "yyyyMMdd-"
          {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
            dateFormatter.setTimeZone(serverTimeZone);
            Date date = dateFormatter.parse(field);

            dateFormatter.setTimeZone(localTimeZone);
            returnField = dateFormatter.format(date);
          }
        }
      }
      catch (ParseException pe)
      {
        // failed to parse the first format.  Lets try "HH:mm:ss"
      }
      try
      {
        // need to be a Time only "HH:mm:ss" so add todays date
        if (returnField == null && field.length() >= 7)
        {
          String oect_time = getTodaysString() + "-" + field;
          SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
          dateFormatter.setTimeZone(serverTimeZone);
          Date date = dateFormatter.parse(oect_time);

          GregorianCalendar readCal = new GregorianCalendar();
          readCal.setTime(date);
          GregorianCalendar cal = new GregorianCalendar();
          cal.set(Calendar.HOUR_OF_DAY, readCal.get(Calendar.HOUR_OF_DAY));
          cal.set(Calendar.MINUTE, readCal.get(Calendar.MINUTE));
          cal.set(Calendar.SECOND, readCal.get(Calendar.SECOND));

          dateFormatter.setTimeZone(localTimeZone);
          returnField = dateFormatter.format(cal.getTime());
        }
      }
      catch (ParseException pe)
      {
      }
      // need to be a Time only "HH:mm" so add todays date
      try
      {
        if (returnField == null)
        {
          String oect_time = getTodaysString() + "-" + field;

          SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm");
          dateFormatter.setTimeZone(serverTimeZone);
          Date date = dateFormatter.parse(oect_time);

          GregorianCalendar readCal = new GregorianCalendar();
          readCal.setTime(date);

          GregorianCalendar cal = new GregorianCalendar();
          cal.set(Calendar.HOUR_OF_DAY, readCal.get(Calendar.HOUR_OF_DAY));
          cal.set(Calendar.MINUTE, readCal.get(Calendar.MINUTE));
          cal.set(Calendar.SECOND, 0);

          dateFormatter.setTimeZone(localTimeZone);
          returnField = dateFormatter.format(cal.getTime());
        }
      }
      catch (ParseException pe)
      {
      }
      return returnField != null;
    }
    return false;
  }

  /**
   * True for "Now" with at most two tokens, or with an offset that parses to zero. Unparseable
   * offsets also give zero, so they count too.
   */
  public static boolean isNowTimeWithNoOffset(final String results[])
  {
    boolean nowTime = false;
    if (results != null)
    {
      if (results.length > 0 && NOW_STRING.equalsIgnoreCase(results[0]))
      {
        if (results.length <= 2)
        {
          nowTime = true;
        }
        else
        {
          long offset = getOffsetMillis(results[2]);
          if (offset == 0)
          {
            nowTime = true;
          }
        }
      }
    }
    return nowTime;
  }

  /**
   * Any first token other than the two keywords counts as fixed, even text that later fails to
   * parse. Null or empty arrays give false.
   */
  public static boolean isFixedTime(final String results[])
  {
    boolean staticTime = false;
    if (results != null)
    {
      if (results.length > 0)
      {
        if (!NOW_STRING.equalsIgnoreCase(results[0]) && !CLOSE_STRING.equalsIgnoreCase(results[0]))
        {
          staticTime = true;
        }
        else
        {
          staticTime = false;
        }
      }
    }
    return staticTime;
  }

  /**
   * Also true for a zero-offset "Now", so callers test isNowTimeWithNoOffset first.
   */
  public static boolean isOffsetTime(final String results[])
  {
    boolean offsetTime = false;
    if (results != null)
    {
      if (results.length > 0 &&
        (NOW_STRING.equalsIgnoreCase(results[0]) || CLOSE_STRING.equalsIgnoreCase(results[0])))
      {
        offsetTime = true;
      }
    }
    return offsetTime;
  }

  /**
   * Order matters. Old dates are first moved to today. Then a value that falls on today, entered
   * after today's close, moves one day on. Only after that is a time still before now clamped to
   * the close (end fields) or to now (start fields). For example, after the close an entry of
   * 15:00 becomes 15:00 tomorrow rather than being clamped.
   */
  private static void setTodaysExchangeDateIfNeeded(final GregorianCalendar calendar,
                                                    final SymbolData symbolData, final boolean isEnd)
  {
    if (calendar == null)
    {
      return;    // nothing to do
    }
    StringOut.print(1, "date/time value initial:  " + getDateTimeString(calendar) + "  "
      + calendar.getTimeZone().getDisplayName(false, TimeZone.SHORT, Locale.getDefault()));
    long endMarketGMT = MinSinceOpenAD.getEndMarketMillis(symbolData);

    long GMT = calendar.getTimeInMillis();
    GMT = fixOldDatesToToday(GMT, symbolData);
    calendar.setTimeInMillis(GMT);

    GregorianCalendar now = new GregorianCalendar();
    long nowGMT = now.getTimeInMillis();
    // The day shift applies only to values on today. Later days go straight to the clamp below.
    if (nowGMT > endMarketGMT && isToday(calendar.getTimeInMillis(), getSymbolExchangeTimeZone(symbolData, null))) // we are running after market close
    {
      StringOut.println(1, "...current time is after market close - adjusting to next day");
      GMT = calendar.getTimeInMillis() + NCalendar.TWENTY_FOUR_HOURS; // go to Tomorrow
      calendar.setTimeInMillis(GMT);
    }
    // A time equal to now is left as is; only strictly earlier times are replaced.
    if (calendar.getTimeInMillis() < nowGMT) // the time has past
    {
      StringOut.println(1, "...specified time older than the current time");
      if (isEnd)
      {
        calendar.setTimeInMillis(endMarketGMT);
      }
      else
      {
        calendar.setTimeInMillis(now.getTimeInMillis());
      }
    }
    StringOut.print(1, "date/time value adjusted: " + getDateTimeString(calendar) + "  "
      + calendar.getTimeZone().getDisplayName(false, TimeZone.SHORT, Locale.getDefault()));
  }

  /**
   * Method to get this date GMT/UTC time as milliseconds.
   *
   * @return the GMT/UTC time as milliseconds since midnight January 1, 1970 GMT.
   */
  public static long getDateGMTMilliseconds(final String timeString, final boolean isServerTimeZone)
  {
    long GMT = 0;
    boolean matchFailed = true;
    // try the Order display Date style first
    if (timeString != null)
    {
      if (timeString.length() >= "yyyyMMdd-HH:mm:ss".length())
      {
        try
        {
          String year = timeString.substring(0, 4);
          String month = timeString.substring(4, 6);
          String day = timeString.substring(6, 8);
          String hour = timeString.substring(9, 11);
          String min = timeString.substring(12, 14);
          String sec = timeString.substring(15, 17);
          GregorianCalendar calendar = new GregorianCalendar();
          if (isServerTimeZone)
          {
            calendar.setTimeZone(OE_SERVER_TIME_ZONE);
          }
          calendar.set(Calendar.YEAR, Integer.parseInt(year));
          calendar.set(Calendar.MONTH, Integer.parseInt(month)-1);
          calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
          calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
          calendar.set(Calendar.MINUTE, Integer.parseInt(min));
          calendar.set(Calendar.SECOND, Integer.parseInt(sec));
          GMT = calendar.getTimeInMillis();
          matchFailed = false;
        }
        catch (Exception ee)
        {   // just check if we have a time string?
        }
      }
      if (matchFailed)
      {
        GMT = getDateGMTMillisecondsFromTime(timeString, isServerTimeZone);
      }
    }
    return GMT;
  }

  /**
   * "NOW" maps to 0, as does any text that fails to parse. A time-only value lands on today's date
   * in the chosen zone.
   */
  public static long getDateGMTMillisecondsFromTime(final String timeString, final boolean isServerTimeZone)
  {
    if (NOW_STR.equalsIgnoreCase(timeString))
    {
      return 0;
    }
    long GMT = 0;
    if (timeString.length() >= "HH:mm".length())
    {
      try
      {
        String hour = timeString.substring(0, 2);
        String min = timeString.substring(3, 5);
        String sec = "0";
        if (timeString.length() >= "HH:mm:ss".length())  // the time includes seconds
        {
          sec = timeString.substring(6, 8);
        }
        GregorianCalendar calendar = new GregorianCalendar();
        if (isServerTimeZone)
        {
          calendar.setTimeZone(OE_SERVER_TIME_ZONE);  // Allow for display to ServerTime
        }
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(min));
        calendar.set(Calendar.SECOND, Integer.parseInt(sec));
        GMT = calendar.getTimeInMillis();
      }
      catch (NumberFormatException nfe)
      {
        StringOut.println("Error - Unable to parse algo field Date/Time string: " + timeString);
        StringOut.printException(nfe);
      }
      catch (Exception ee)
      {
        StringOut.println("Error - Unable to parse algo field Date/Time string: " + timeString);
        ee.printStackTrace();
      }
    }
    return GMT;
  }

  /**
   * Second parser with its own rules. When there is more than one token, only "Now" is handled,
   * and the offset is whole minutes read with Util.parseInt. A leading "Close" or any other token
   * yields a calendar at the current time. A single token is tried as "yyyyMMdd-HH:mm:ss", then
   * "HH:mm", then "HH:mm:ss", and null comes back if none parses.
   */
  public static GregorianCalendar findCalendar(final String timeString, final TimeZone userTimeZone)
  {
    Date date = null;
    GregorianCalendar calendar = null;
    boolean isTimeOnly = false;
    final String[] results = timeString.split(";");
    if (results.length > 1)
    {
      // process in this format Now;[+|-];[minutes]
      calendar = new GregorianCalendar();
      if ("Now".equalsIgnoreCase(results[0]))
      {
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (results.length >= 3)
        {
          int minutes = 0;
          try
          {
            minutes = Util.parseInt(results[2]);
          }
          catch (NumberFormatException nfe)
          {
            StringOut.printException("time offset " + results[2] + " is not a number.", nfe);
          }
          if (results.length >= 2)
          {
            // Only an exact "+" adds. Any other sign token subtracts, which is the reverse of
            // getOffsetMillis callers, where only an exact "-" subtracts.
            if (results[1].equals("+"))
            {
              calendar.add(Calendar.MINUTE, minutes);
            }
            else
            {
              calendar.add(Calendar.MINUTE, -1 * minutes);
            }
          }
        }
      }
    }
    else
    {
      try
      {
        date = dateTimeFormat.get().parse(timeString);
      }
      catch (ParseException pe)
      {
        try
        {
          date = timeFormat.get().parse(timeString);
          isTimeOnly = true;
        }
        catch (ParseException pe2)
        {
          try
          {
            date = secondTimeFormat.get().parse(timeString);
            isTimeOnly = true;
          }
          catch (ParseException pe3)
          {
            // discard these exceptions
          }
        }
      }

      if (date != null)
      {
        // The parsed fields are read back through the Date getters in the default zone and then
        // set as wall-clock values in userTimeZone. So "09:30" means 09:30 in userTimeZone, not
        // 09:30 local converted.
        calendar = new GregorianCalendar();
        calendar.setTimeZone(userTimeZone);
        // For time-only input the calendar keeps today's date as seen in userTimeZone.
        if (!isTimeOnly)
        {
          // Date.getYear counts years from 1900, so 124 becomes 2024.
          calendar.set(Calendar.YEAR, date.getYear()+1900);
          calendar.set(Calendar.MONTH, date.getMonth());
          calendar.set(Calendar.DAY_OF_MONTH, date.getDate());
        }
        calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
        calendar.set(Calendar.MINUTE, date.getMinutes());
        calendar.set(Calendar.SECOND, date.getSeconds());
      }
    }
    return calendar;
  }

  public static long fixOldDatesToToday(final long timeInMillis)
  {
    return fixOldDatesToToday(timeInMillis, (TimeZone) null);
  }

  public static long fixOldDatesToToday(final long timeInMillis, SymbolData sd)
  {
    return fixOldDatesToToday(timeInMillis, getSymbolExchangeTimeZone(sd, null));
  }

  /**
   * Dates are compared in tz, or in the default zone when tz is null. Anything before today gets
   * today's date and keeps its time of day, so yesterday at 15:30 becomes today at 15:30. Today or
   * later is returned unchanged.
   */
  public static long fixOldDatesToToday(final long timeInMillis, final TimeZone tz)
  {
    // first must look at the time
    final GregorianCalendar nowCalendar = new GregorianCalendar();
    final GregorianCalendar calendar = new GregorianCalendar();
    if (tz != null)
    {
      nowCalendar.setTimeZone(tz);
      calendar.setTimeZone(tz);
    }
    nowCalendar.setTimeInMillis(System.currentTimeMillis());
    calendar.setTimeInMillis(timeInMillis);

    // look to see if the date is today or later
    boolean isTodayOrLater = false;
    if (calendar.get(Calendar.YEAR) > nowCalendar.get(Calendar.YEAR))
    {
      isTodayOrLater = true;
    }
    else if (calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR))
    {
      if (calendar.get(Calendar.MONTH) > nowCalendar.get(Calendar.MONTH))
      {
        isTodayOrLater = true;
      }
      else if (calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH))
      {
        // The comparison uses ">=" so a time earlier today still counts as today and is not moved.
        if (calendar.get(Calendar.DAY_OF_MONTH) >= nowCalendar.get(Calendar.DAY_OF_MONTH))
        {
          isTodayOrLater = true;
        }
      }
    }
    // The oldDate was not a day in the future - so we will treat at 'Today'
    if (!isTodayOrLater)
    {
      // keep the time - but fix the date
      calendar.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
      calendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
      calendar.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH));
      return calendar.getTimeInMillis();
    }
    return timeInMillis;
  }

  public static boolean isToday(final long timeInMillis)
  {
    return isToday(timeInMillis, (TimeZone) null);
  }

  /**
   * Compares calendar days in tz, or in the default zone when tz is null.
   */
  public static boolean isToday(final long timeInMillis, final TimeZone tz)
  {
    final GregorianCalendar todayCalendar = new GregorianCalendar();
    final GregorianCalendar calendar = new GregorianCalendar();
    if (tz != null)
    {
      todayCalendar.setTimeZone(tz);
      calendar.setTimeZone(tz);
    }
    todayCalendar.setTimeInMillis(System.currentTimeMillis());
    calendar.setTimeInMillis(timeInMillis);

    boolean isToday = false;
    if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR))
    {
      if (calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH))
      {
        if (calendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH))
        {
          isToday = true;
        }
      }
    }
    return isToday;
  }

  public static boolean isTodayOrLater(final long timeInMillis)
  {
    return isTodayOrLater(timeInMillis, (TimeZone) null);
  }

  public static boolean isTodayOrLater(final SymbolData sd, final long timeInMillis)
  {
    return isTodayOrLater(timeInMillis, getSymbolExchangeTimeZone(sd, null));
  }

  /**
   * Today counts as later, so only earlier days give false.
   */
  public static boolean isTodayOrLater(final long timeInMillis, final TimeZone tz)
  {
    final GregorianCalendar todayCalendar = new GregorianCalendar();
    final GregorianCalendar calendar = new GregorianCalendar();
    if (tz != null)
    {
      todayCalendar.setTimeZone(tz);
      calendar.setTimeZone(tz);
    }
    todayCalendar.setTimeInMillis(System.currentTimeMillis());
    calendar.setTimeInMillis(timeInMillis);

    // look to see if the date is today or later
    boolean isTodayOrLater = false;
    if (calendar.get(Calendar.YEAR) > todayCalendar.get(Calendar.YEAR))
    {
      isTodayOrLater = true;
    }
    else if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR))
    {
      if (calendar.get(Calendar.MONTH) > todayCalendar.get(Calendar.MONTH))
      {
        isTodayOrLater = true;
      }
      else if (calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH))
      {
        if (calendar.get(Calendar.DAY_OF_MONTH) >= todayCalendar.get(Calendar.DAY_OF_MONTH))
        {
          isTodayOrLater = true;
        }
      }
    }
    return isTodayOrLater;
  }

  /**
   * TimeZone.getTimeZone returns GMT rather than null for an unknown ID, so the default is used
   * only when there is no symbol or no exchange code. Callers pass null as the default, and the
   * date checks then fall back to the JVM zone.
   */
  public static TimeZone getSymbolExchangeTimeZone(SymbolData sd, TimeZone defaultTimeZone)
  {
    TimeZone tz = null;
    if (sd != null)
    {
      ExchangeCode exchange = ExchangeCode.getExchangeCode(sd.getExchangeInt());
      if (exchange != null)
      {
        tz = TimeZone.getTimeZone(exchange.getTimeZoneString());
      }
    }
    if (tz == null)
    {
      tz = defaultTimeZone;
    }
    return tz;
  }

  /**
   * gets offset millis based on string in the form of HH:MM or HH:MM:SS, or a plain number of minutes
   */
  private static long getOffsetMillis(final String offsetString)
  {
    int offsetHour = 0, offsetMin = 0, offsetSec = 0;
    if (offsetString != null && offsetString.length() > 0)
    {
      try
      {
        // value should be in this format HH:mm:00
        int firstColon = offsetString.indexOf(":");
        if (firstColon > 0)  // support hours and minutes are present
        {
          String hour = offsetString.substring(0, 2);
          String min = offsetString.substring(3, 5);
          offsetHour = Integer.parseInt(hour);
          offsetMin = Integer.parseInt(min);
          int lastColon = offsetString.lastIndexOf(":");
          if (lastColon > firstColon)
          {
            String sec = offsetString.substring(6, 8);
            offsetSec = Integer.parseInt(sec);
          }
        }
        else // make it just a minute offset
        {
          offsetMin = Integer.parseInt(offsetString);
        }
      }
      catch (Exception ee)
      {
        // On a parse failure, fields already parsed are kept. For example, a valid hour with a bad
        // minute still yields the hour.
        StringOut.printException("cannot parse time offset " + offsetString, ee);
      }
    }
    long milli = 0;
    if (offsetHour != 0)
    {
      milli = offsetHour*60L*60L*1000L;
    }
    if (offsetMin != 0)
    {
      milli += offsetMin*60L*1000L;
    }
    if (offsetSec != 0)
    {
      milli += offsetSec*1000L;
    }
    return milli;
  }



  public static long adjustFixedEndTimeDate(final long timeInMillis, final SymbolData sd)
  {
    return adjustFixedEndTimeDate(timeInMillis, getSymbolExchangeTimeZone(sd, null));
  }

  /**
   * Moves a past date to today keeping the time, then adds whole days until the result is not
   * before now. For example, 09:00 today checked at 10:00 becomes 09:00 tomorrow.
   */
  public static long adjustFixedEndTimeDate(final long timeInMillis, TimeZone tz)
  {
    // first must look at the time
    final GregorianCalendar nowCalendar = new GregorianCalendar();
    final GregorianCalendar calendar = new GregorianCalendar();
    if (tz != null)
    {
      nowCalendar.setTimeZone(tz);
      calendar.setTimeZone(tz);
    }
    nowCalendar.setTimeInMillis(System.currentTimeMillis());
    calendar.setTimeInMillis(timeInMillis);

    // look to see if the date is today or later
    boolean isTodayOrLater = false;
    if (calendar.get(Calendar.YEAR) > nowCalendar.get(Calendar.YEAR))
    {
      isTodayOrLater = true;
    }
    else if (calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR))
    {
      if (calendar.get(Calendar.MONTH) > nowCalendar.get(Calendar.MONTH))
      {
        isTodayOrLater = true;
      }
      else if (calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH))
      {
        if (calendar.get(Calendar.DAY_OF_MONTH) >= nowCalendar.get(Calendar.DAY_OF_MONTH))
        {
          isTodayOrLater = true;
        }
      }
    }
    // The oldDate was not a day in the future - so we will treat at 'Today'
    if (!isTodayOrLater)
    {
      // keep the time - but fix the date
      calendar.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
      calendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
      calendar.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH));
    }
    long adjustedTime = calendar.getTimeInMillis();
    final long NOW_GMT = nowCalendar.getTimeInMillis();
    // The loop stops at a time equal to now; only strictly earlier times move.
    while (adjustedTime < NOW_GMT) // shift until is a Later Time than Now
    {
      adjustedTime += 86400000L;
    }
    return adjustedTime;
  }

}
