package com.rentazo.util;

import com.rentazo.fa.data.FirstNoticeDateAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * GUI level FND Utility
 *
 */
public class FirstNoticeDateUtil
{
    /**
     * Retrieve the First Notice Date -- if any -- from the passed-in SymbolData object and answer it in a GregorianCalendar object.
     *
     * @param sd The SymbolData whose First Notice Date is to be retrieved
     *
     * @return A GregorianCalendar whose time is set to the First Notice Date in the SymbolData, the current time if the
     * system property isTestFirstNoticeDay is true, or null otherwise
     */
    public static GregorianCalendar getFirstNoticeDate(SymbolData  sd) {
	// Both getters assume attribute 1579 always holds a FirstNoticeDateAD; any other type there
	// throws ClassCastException. A null sd throws NullPointerException.
	FirstNoticeDateAD  attr = (FirstNoticeDateAD) sd.getAttribute(1579);
	if (attr != null) {
	    return attr.getCalendarExchangeTimeZone();
	}
        // The test property is read only when the symbol carries no first notice date, so a real
        // date always wins. If the property is unset it counts as false.
        boolean  isTestFirstNoticeDay = Boolean.parseBoolean(System.getProperty("isTestFirstNoticeDay", Boolean.FALSE.toString()));
        if (isTestFirstNoticeDay) {
            // In test mode the first notice date is "now" in the default time zone, so the date
            // checks below report that it has been reached.
            return new GregorianCalendar();
        }
	return null;
    }
    
    /**
     * Retrieve the Session First Notice Date -- if any -- from the passed-in SymbolData object and answer it in a GregorianCalendar object.
     * 
     * @param sd The SymbolData whose First Notice Date is to be retrieved
     * 
     * @return A GregorianCalendar whose time is set to the Session First Notice Date in the SymbolData or null if the symbol has no Session First Notice Date set
     */
    public static GregorianCalendar getSessionFirstNoticeDate(SymbolData  sd) {
        FirstNoticeDateAD  attr = (FirstNoticeDateAD) sd.getAttribute(1579);
        if (attr != null) {
            return attr.getSessionFirstNoticeCalendar();
        }
        return null;
    }
    
    /**
     * Compare the current date/time with the given First Notice Date and answer true if the current date/time is on or
     * after the first notice date.  The order entry setting oe.key.verifyPastFirstNoticeDateDaysBefore gives a number
     * of days X; if X is greater than 0, the first notice date is moved backward X days before the comparison.
     * Values of 0 or less leave the first notice date unchanged.
     * 
     * @param sd The SymbolData to be examined
     * @param firstNoticeDate The first notice date time
     * 
     * @return True if the current date/time is on or after the (adjusted) First Notice Date
     */
    public static boolean isTodayFirstNoticeDateOrPast(SymbolData sd, Calendar firstNoticeDate) {
	// by default we assume no days before first notice date - if it is a setting, then use it
	int  daysBeforeFND = 0;
	// Settings may not be loaded yet. A null defaults object leaves the offset at 0.
	OrderEntryDefaults defaults = OESettingsData.getDefaults();
	if (defaults != null)
	    daysBeforeFND = 
		defaults.getIntProperty(null, "oe.key.verifyPastFirstNoticeDateDaysBefore", 0);
	
	return isTodayFirstNoticeDateOrPast(sd, firstNoticeDate, daysBeforeFND);
    }

    /**
     * Compare the current date/time with the given First Notice Date and answer true if the current date/time is on or
     * after the first notice date.  If X is greater than 0, the first notice date is moved backward X days before the
     * comparison; values of 0 or less leave the first notice date unchanged.
     * 
     * @param sd The SymbolData to be examined
     * @param firstNoticeDate The first notice date time
     * @param daysBeforeFND How many days to move the first notice date backward; values of 0 or less are ignored
     * 
     * @return True if the current date/time is on or after the (adjusted) First Notice Date
     */
    private static boolean isTodayFirstNoticeDateOrPast(SymbolData sd, Calendar firstNoticeDate, int daysBeforeFND) {
	// A missing symbol or date means the first notice date is treated as not reached.
	if ((sd == null) || (firstNoticeDate == null)) return false;
	
	// The server's estimated time is used so that a wrong local clock doesn't shift the result.
	long nowTimestamp = OEServerConnection.getOEServerDateTimeBestGuess();
	TimeZone tz = SymbolDataUtil.getSymbolExchangeTimeZone(sd);
	
	GregorianCalendar now = new GregorianCalendar();
	GregorianCalendar effectiveFirstNoticeCalendar = new GregorianCalendar();
	
	// The zone only affects the day subtraction below, which keeps wall-clock time in the exchange
	// zone. For example, 09:00 minus 2 days is 09:00 two calendar days earlier, even across a DST
	// change. With no exchange zone, the default zone is used.
	if (tz != null) {
	    now.setTimeZone(tz);
	    effectiveFirstNoticeCalendar.setTimeZone(tz);
	}
	now.setTimeInMillis(nowTimestamp);
	effectiveFirstNoticeCalendar.setTimeInMillis(firstNoticeDate.getTimeInMillis());
	
	// move the first notice date backward by the number of days specified; negative values are ignored
	effectiveFirstNoticeCalendar.add(Calendar.DATE, -Math.max(daysBeforeFND, 0));
	
	// and return true if current date is on/after the altered first notice date
	return !now.before(effectiveFirstNoticeCalendar);
	}
}
