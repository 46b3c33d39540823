package com.rentazo.fa.data;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.ExchangeCode;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A Gregorian Calendar wrapped with a StringAD.
 */
public class PExpireDateAD extends StringAD {

	private static String[] month = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"JUL", "AUG", "SEP", "OCT", "NOV", "DEC" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Null until the parent request is complete; once set, it is never rebuilt.
	 */
	private GregorianCalendar calendar = null;

	/** We need to just stash the Julian date since we can't calculate expiration time until the request is complete */
	private final int julianDateValue;

	/**
	 * We don't necessarily need the calendar until the value is asked for, and even then we have to wait until the
	 * relevant exchange/time info is known.
	 * 
	 * @param symbolData
	 * @param fieldID
	 * @param julianDate
	 * @param timeStamp
	 */
	public PExpireDateAD(SymbolData symbolData, int fieldID, int julianDate, int timeStamp) {
		super(symbolData, fieldID);
		setTimeStamp(timeStamp);
		// Holds years past 1940 times 1000 plus the day of year. 0 means no calendar is ever
		// built.
		this.julianDateValue = julianDate;
	}

	public GregorianCalendar getCalendar() {
		return initCalendar();
	}

	/**
	 * Builds the expiration calendar and the displayed value once the parent request is complete.
	 */
	private GregorianCalendar initCalendar() {
		GregorianCalendar retCalendar = this.calendar;
		if (retCalendar == null && julianDateValue != 0) {
			SymbolData sd = getParent();
			// The exchange time zone and close time are only known after the request completes.
			// Until then this returns null, and getValue returns whatever value is stored.
			if (sd != null && sd.isRequestComplete()) {
				GregorianCalendar exchangeCloseCalendar = new GregorianCalendar();
				GregorianCalendar exchangeExpiresCalendar = new GregorianCalendar();

				// setup timezone for the exchanges
				TimeZone tz = SymbolDataUtil.getSymbolExchangeTimeZone(sd);
				// With no known exchange, both calendars stay in the default time zone.
				if (tz != null) {
					exchangeCloseCalendar.setTimeZone(tz);
					exchangeExpiresCalendar.setTimeZone(tz);
				}

				// we have EOD time, and Julian expire day, so go building the right
				// expire date using EOD time to make it really expire
				long closeTimestamp = sd.getEndOfMarketGMT();
				// Only the hour, minute and second of the end-of-market instant are used, read in
				// the exchange's zone.
				exchangeCloseCalendar.setTimeInMillis(closeTimestamp);

				// julian date decompose
				int yy = julianDateValue / 1000;
				int ddd = julianDateValue % 1000;

				// set expire time in calendar
				// not using julianDate, just setting the day
				exchangeExpiresCalendar.set(Calendar.YEAR, 1940 + yy);
				// For example, 85032 gives yy 85 and ddd 32: year 1940 + 85, day of year 32.
				exchangeExpiresCalendar.set(Calendar.DAY_OF_YEAR, ddd);

				// use the exchange close time of day in the exchange's timezone
				exchangeExpiresCalendar.set(Calendar.HOUR_OF_DAY, exchangeCloseCalendar.get(Calendar.HOUR_OF_DAY));
				exchangeExpiresCalendar.set(Calendar.MINUTE, exchangeCloseCalendar.get(Calendar.MINUTE));
				exchangeExpiresCalendar.set(Calendar.SECOND, exchangeCloseCalendar.get(Calendar.SECOND));
				exchangeExpiresCalendar.set(Calendar.MILLISECOND, 0);

				// the displayed date is taken in the user's local timezone
				GregorianCalendar localCalendar = new GregorianCalendar();
				// The same instant seen in the default time zone, so the displayed day can differ
				// from the exchange's day.
				localCalendar.setTimeInMillis(exchangeExpiresCalendar.getTimeInMillis());

				// Important to set this back to 235959 at the end of the day
				exchangeExpiresCalendar.set(Calendar.HOUR_OF_DAY, 23);
				exchangeExpiresCalendar.set(Calendar.MINUTE, 59);
				exchangeExpiresCalendar.set(Calendar.SECOND, 59);
				exchangeExpiresCalendar.set(Calendar.MILLISECOND, 0);

				// reinit what's shown
				// get the data in the users's timezone
				String local_ddmmmyy = ""; //$NON-NLS-1$
				// Calendar.MONTH is 0-based, matching the month array. Nothing is zero-padded: day
				// 5 of month index 2 in a year ending in 05 gives "5MAR5".
				local_ddmmmyy += localCalendar.get(Calendar.DAY_OF_MONTH);
				local_ddmmmyy += month[localCalendar.get(Calendar.MONTH)];
				local_ddmmmyy += (localCalendar.get(Calendar.YEAR) % 100);

				// init my value so that later .getValue() calls do not have to
				// rebuild it
				super.setValue(local_ddmmmyy);

				retCalendar = localCalendar;

				// cache the calendar so it is built only once
				this.calendar = localCalendar;
			}
		}
		return retCalendar;
	}

	@Override
	public Object getValue() {
		// note that the call initCalendar() will NOT modify
		// the value if the calendar was previously set
		initCalendar();

		return super.getValue();
	}

	public static final boolean USE_CLOSE_TIME = false;

	// memoize/optimize
	private AtomicLong isExpiredAfterThisTimestamp = new AtomicLong(0L); // timestamp in ms
	private volatile boolean cachedExpiredResult = false;

	/**
	 * Compares the server time with the time that this is marked expired, which is 23:59:59 of the expiration date
	 * in the exchange's timezone.
	 */
	public boolean isMarkExpired() {
		// If this has previously been marked expired then
		// whatever else we're doing (eg, recalculating) doesn't matter
		if (cachedExpiredResult) {
			// Once expired, the result stays expired; the cached flag is never cleared.
			return true;
		}

		long markExpiredAt = isExpiredAfterThisTimestamp.get();
		// 0 means the mark time is not resolved yet. It is retried on every call until the
		// calendar can be built.
		if (markExpiredAt == 0L) {
			// resolve expiry date
			initCalendar();
			GregorianCalendar markExpiredAtCalendar = this.getMarkExpiredAtCalendar(getParent(), calendar);
			if (markExpiredAtCalendar != null) {
				markExpiredAt = markExpiredAtCalendar.getTimeInMillis();
				isExpiredAfterThisTimestamp.set(markExpiredAt);

				// repeated calls here will be faster. The mark expire time won't change
			}
		}

		// An unknown expiry is reported as not expired.
		if (markExpiredAt == 0L) {
			return false;
		}

		// if we're after the expiry timestamp, we're expired
		long serverNow = OEServerConnection.getOEServerDateTimeBestGuess();
		// Expired only after the mark instant; a server time equal to it still counts as live.
		if (serverNow > markExpiredAt) {
			// recall that we're expired so we can avoid all of the above checks on the next pass
			cachedExpiredResult = true;
			return true;
		}
		return false;
	}

	/**
	 * Returns 23:59:59 of the expire date in the symbol exchange's timezone, or null if unknown.
	 * 
	 * @param sd
	 * @param expireDate
	 */
	private GregorianCalendar getMarkExpiredAtCalendar(SymbolData sd, Calendar expireDate) {
		// A null parent or an unbuilt calendar gives null, which isMarkExpired treats as not yet
		// known.
		if (sd != null && expireDate != null) {
			// end of market time
			long closeTimestamp = sd.getEndOfMarketGMT();
			// get the exchange timezone for this symbol
			TimeZone tz = getSymbolExchangeTimeZone(sd);

			// duplicate expire date
			GregorianCalendar expireDateCalendar = new GregorianCalendar();
			GregorianCalendar closeTimeCalendar = new GregorianCalendar();
			GregorianCalendar markExpiredOn = new GregorianCalendar();

			// set timezone
			if (tz != null) {
				markExpiredOn.setTimeZone(tz);
				// we want to avoid unwanted date changes due to offsets, so we do these calculations in the
				// exchange's local timezone
				expireDateCalendar.setTimeZone(tz);
				closeTimeCalendar.setTimeZone(tz);
			}

			expireDateCalendar.setTimeInMillis(expireDate.getTimeInMillis());
			closeTimeCalendar.setTimeInMillis(closeTimestamp);

			// The date fields are read in the exchange zone, so the offset of the default zone
			// cannot shift the day.
			int yearExpires = expireDateCalendar.get(Calendar.YEAR);
			int monthExpires = expireDateCalendar.get(Calendar.MONTH);
			int dayExpires = expireDateCalendar.get(Calendar.DATE);

			markExpiredOn.set(Calendar.YEAR, yearExpires);
			markExpiredOn.set(Calendar.MONTH, monthExpires);
			markExpiredOn.set(Calendar.DATE, dayExpires);

			// just set 235959, that way we're never marked expired a moment before expiry
			markExpiredOn.set(Calendar.HOUR_OF_DAY, 23);
			markExpiredOn.set(Calendar.MINUTE, 59);
			markExpiredOn.set(Calendar.SECOND, 59);
			markExpiredOn.set(Calendar.MILLISECOND, 0);

			return markExpiredOn;
		}
		return null;
	}

	/**
	 * @return The timezone of the symbol's exchange, or null if unknown.
	 */
	public static TimeZone getSymbolExchangeTimeZone(SymbolData sd) {
		TimeZone tz = null;
		if (sd != null) {
			// An unknown exchange gives null. An unrecognised zone ID makes TimeZone.getTimeZone
			// return GMT.
			ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(sd.getExchangeInt());
			if (exchangeCode != null) {
				tz = TimeZone.getTimeZone(exchangeCode.getTimeZoneString());
			}
		}
		return tz;
	}
}
