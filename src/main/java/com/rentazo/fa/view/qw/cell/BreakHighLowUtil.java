package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;

import java.util.HashMap;
import java.util.Map;

/**
 * The cell renderers check for halts, breaks high and breaks low.
 * This class abstracts some similar functionality.
 */
public class BreakHighLowUtil {
  /**
   * These maps are keyed by subscribed symbol string and hold the millisecond time of the last new
   * high or low. They are shared by all renderers. An entry is removed only after it is checked
   * and found expired, or when the opposite extreme is recorded.
   */
  private static final Map<Object, Long> highValues = new HashMap<Object, Long>();
  private static final Map<Object, Long> lowValues = new HashMap<Object, Long>();

  private BreakHighLowUtil() {
  }

  /**
   * All times are in seconds and the offset is in minutes. For example, an open of 09:30 with an
   * offset of 15 gives a start of 09:45. A null SymbolData or null market time ends in the caught
   * NullPointerException and returns false.
   */
  static boolean isPastOffsetTime(SymbolData data) {
    long now, open, close, start;

    try {
      now = System.currentTimeMillis() / 1000;
      open = data.getStartOfMarketGMT() / 1000;
      close = data.getEndOfMarketGMT() / 1000;
      start = open + FieldColoringDefaults.getOpeningTimeOffset() * 60L;

      if (open < close) {
        // standard markets like NYSE, NASDAQ, AMEX, etc. which open near
        // 9/10am and close earlier in the day, in same day
        return now > start && now < close;
      } else {
        // markets which open in the evening 6:00 and close very early  the next day 3 am such as some foreign exchanges
        return now < close || now > start;
      }
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * This is true while within the colour duration, in milliseconds, of the recorded time. Expired
   * entries are removed here, on first check after expiry.
   */
  private static boolean checkForNewHighLow(SymbolData data, Map<Object, Long> valueTimes) {
    boolean isNew = false;

    if(data != null) {
      Object key = getSymbolHashKey(data);

      Long highLowTime = valueTimes.get(key);
      if (highLowTime != null) {
        isNew = true;

        long now = System.currentTimeMillis();
        long colorDuration = FieldColoringDefaults.getBreakHighLowColorDuration();

        if (now > (highLowTime + colorDuration)) {
          valueTimes.remove(key);
          isNew = false;
        }
      }
    }

    return isNew;
  }

  public static boolean checkForNewHigh(SymbolData data) {
    return checkForNewHighLow(data, highValues);
  }

  public static boolean checkForNewLow(SymbolData data) {
    return checkForNewHighLow(data, lowValues);
  }

  /**
   * Recording a new high clears any pending low for the same symbol, so only one of them is
   * coloured.
   */
  public static void addNewHigh(SymbolData sd) {
    if (sd != null) {
      Object key = getSymbolHashKey(sd);
      highValues.put(key, System.currentTimeMillis());
      lowValues.remove(key);
    }
  }

  public static void addNewLow(SymbolData sd) {
    if (sd != null) {
      Object key = getSymbolHashKey(sd);
      lowValues.put(key, System.currentTimeMillis());
      highValues.remove(key);
    }
  }

  private static Object getSymbolHashKey(SymbolData data) {
    return data.getSubscribedSymbolString();
  }
}
