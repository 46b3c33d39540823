/*
 * Holds one symbol-lookup hit: its identifiers, currency, instrument types, description and a
 * precomputed expiry string. The constructor normalises option-spread descriptions. It also
 * formats the expiry once as a ddMMMyy string, in the exchange's time zone when the exchange code
 * supplies one. Rows become children of issuer rows through setParent, and equality and hashing
 * rest on the exchange number plus the ticker.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.fa.data.ExtendedSymType;
import com.rentazo.fa.data.InstrumentTypeEnum;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class SLRowSymbol extends SLRow {
	private static HashMap<String, Integer> futuresDateCodesToMonthMap = new HashMap<String, Integer>();
	static {
		futuresDateCodesToMonthMap.put("F", 1);
		futuresDateCodesToMonthMap.put("G", 2);
		futuresDateCodesToMonthMap.put("H", 3);
		futuresDateCodesToMonthMap.put("J", 4);
		futuresDateCodesToMonthMap.put("K", 5);
		futuresDateCodesToMonthMap.put("M", 6);
		futuresDateCodesToMonthMap.put("N", 7);
		futuresDateCodesToMonthMap.put("Q", 8);
		futuresDateCodesToMonthMap.put("U", 9);
		futuresDateCodesToMonthMap.put("V", 10);
		futuresDateCodesToMonthMap.put("X", 11);
		futuresDateCodesToMonthMap.put("Z", 12);
	}
	private static HashMap<String, String> lmeMonthMap = new HashMap<String, String>();
	static {
		lmeMonthMap.put("JAN", "01");
		lmeMonthMap.put("FEB", "02");
		lmeMonthMap.put("MAR", "03");
		lmeMonthMap.put("APR", "04");
		lmeMonthMap.put("MAY", "05");
		lmeMonthMap.put("JUN", "06");
		lmeMonthMap.put("JUL", "07");
		lmeMonthMap.put("AUG", "08");
		lmeMonthMap.put("SEP", "09");
		lmeMonthMap.put("OCT", "10");
		lmeMonthMap.put("NOV", "11");
		lmeMonthMap.put("DEC", "12");
	}

	/**
	 * Indexed by Calendar.MONTH, which is zero-based, so index 0 is January.
	 */
	private static String[] month = new String[] {
	"JAN", "FEB", "MAR", "APR", "MAY", "JUN",
			"JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * Set by SLRowIssuer.addChildSymbolRow when the row joins a group; it stays null for ungrouped
	 * rows.
	 */
	private SLRow parent;
	private final int julianExpireDate;
	private String expireDateExchangeTz;
	private final String currency;
	private final String symbolDescription;
	private final String ticker;
	private final String bloomberg;
	private final String ric;
	private final String sedol;
	private final String figi;
	private final String isin;
	private final String cusip;
	private final String gla;
	private final String datafeedTicker;
	private final InstrumentTypeEnum symbolType;
	private final ExtendedSymType extSymbolType;
	/**
	 * Built lazily by getTypeDisplay and then cached.
	 */
	private String typeDisplay;

	public SLRowSymbol(final int exchangeId,
			final boolean isEntitled,
			final String currency,
			final InstrumentTypeEnum symbolType,
			final ExtendedSymType extSymbolType,
			final String companyName,
			final String ticker,
			final String bloomberg,
			final String ric,
			final String sedol,
			final String figi,
			final String isin,
			final String cusip,
			final String gla,
			final String issuer,
			final int julianExpires,
			final String bgui) {
		// Delegates to the full constructor with a null datafeed ticker.
		this(exchangeId,
				isEntitled,
				currency,
				symbolType,
				extSymbolType,
				companyName,
				ticker,
				bloomberg,
				ric,
				sedol,
				figi,
				isin,
				cusip,
				gla,
				null,
				issuer,
				julianExpires,
				bgui);
	}

	public SLRowSymbol(final int exchangeId,
			final boolean isEntitled,
			final String currency,
			final InstrumentTypeEnum symbolType,
			final ExtendedSymType extSymbolType,
			final String companyName,
			final String ticker,
			final String bloomberg,
			final String ric,
			final String sedol,
			final String figi,
			final String isin,
			final String cusip,
			final String gla,
			final String datafeedTicker,
			final String issuer,
			final int julianExpires,
			final String bgui) {
		super(issuer, exchangeId, isEntitled,
				ticker,
				bloomberg,
				bgui);
		julianExpireDate = julianExpires;
		this.currency = currency;
		this.symbolType = symbolType;
		this.extSymbolType = extSymbolType;
		// Turns every comma into a comma plus one space without doubling existing spaces. Example:
		// "X,Y, Z" becomes "X,Y,Z" and then "X, Y, Z".
		if (symbolType == InstrumentTypeEnum.ITS_OSP && companyName != null) {
			String tmp = companyName.replace(", ", ",");
			tmp = tmp.replace(",", ", ");
			symbolDescription = tmp;
		} else {
			symbolDescription = companyName;
		}
		this.ticker = ticker;
		this.bloomberg = bloomberg;
		this.ric = ric;
		this.sedol = sedol;
		this.figi = figi;
		this.isin = isin;
		this.cusip = cusip;
		this.gla = gla;
		this.datafeedTicker = datafeedTicker;
		// Runs after julianExpireDate is assigned, because it reads that value.
		initExpireDateString();
	}

	public SLRow getParent() {
		return parent;
	}

	public void setParent(final SLRow parent) {
		this.parent = parent;
	}

	public String getCurrency() {
		return currency;
	}

	public InstrumentTypeEnum getSymbolType() {
		return symbolType;
	}

	public ExtendedSymType getExtSymbolType() {
		return extSymbolType;
	}

	public String getSymbolTypeStr() {
		if (symbolType != null) {
			return symbolType.getDisplayString();
		}
		return "";
	}

	public String getExtendedSymbolTypeStr() {
		if (extSymbolType != null) {
			return extSymbolType.getShortName();
		}
		return "";
	}

	public String getTypeDisplay() {
		if (typeDisplay == null) {
			String value = getSymbolTypeStr();
			final String extSymbolType = getExtendedSymbolTypeStr();
			if (extSymbolType != null && extSymbolType.length() > 0) {
				// Joins the type label and the extended short name with a hyphen, such as "A-B"
				// for labels A and B. With no extended type only the first part remains, and with
				// neither type the cached value is an empty string.
				value += "-" + extSymbolType;
			}
			typeDisplay = value;
		}
		return typeDisplay;
	}

	public String getSymbolDescription() {
		return symbolDescription;
	}

	public String getExpireDateExchangeTz() {
		return expireDateExchangeTz;
	}

	public String getTicker() {
		return ticker;
	}

	public String getBloomberg() {
		return bloomberg;
	}

	public String getRIC() {
		return ric;
	}

	public String getSEDOL() {
		return sedol;
	}

	public String getFIGI() {
		return this.figi;
	}

	public String getISIN() {
		return isin;
	}

	public String getCUSIP() {
		return cusip;
	}

	public String getGLA() {
		return gla;
	}

	public String getDatafeedTicker() {
		return datafeedTicker;
	}

	private void initExpireDateString() {
		expireDateExchangeTz = "";

		// Zero or negative dates leave the string empty.
		if (julianExpireDate > 0) {
			// The calendar starts at the current moment in the default zone; the zone is switched
			// before the date fields are set, so those fields are read in exchange time.
			final GregorianCalendar exchangeExpiresCalendar = new GregorianCalendar();
			final TimeZone tz = getExchangeTimeZone();
			if (tz != null) {
				exchangeExpiresCalendar.setTimeZone(tz);
			}
			// Julian date is encoded as (years since 1940) * 1000 + day of year
			final int yy = julianExpireDate / 1000;
			final int ddd = julianExpireDate % 1000;
			// Example: 84045 gives yy 84 and ddd 45, which is year 2024, day 45, that is 14
			// February, formatted as "14FEB24".
			exchangeExpiresCalendar.set(Calendar.YEAR, 1940 + yy);
			exchangeExpiresCalendar.set(Calendar.DAY_OF_YEAR, ddd);
			// The time of day never reaches the string, which uses only the day, month and year.
			exchangeExpiresCalendar.set(Calendar.HOUR_OF_DAY, 23);
			exchangeExpiresCalendar.set(Calendar.MINUTE, 59);
			exchangeExpiresCalendar.set(Calendar.SECOND, 59);
			exchangeExpiresCalendar.set(Calendar.MILLISECOND, 0);
			final int dd = exchangeExpiresCalendar.get(Calendar.DAY_OF_MONTH);
			String ddmmmyy = "";
			if (dd < 10) {
				ddmmmyy += "0";
			}
			ddmmmyy += dd;
			ddmmmyy += month[exchangeExpiresCalendar.get(Calendar.MONTH)];
			// Two-digit year with a leading zero, so 2005 prints as 05.
			final int yy2 = exchangeExpiresCalendar.get(Calendar.YEAR) % 100;
			if (yy2 < 10) {
				ddmmmyy += "0";
			}
			ddmmmyy += yy2;
			expireDateExchangeTz = ddmmmyy;
		}
	}

	private TimeZone getExchangeTimeZone() {
		TimeZone tz = null;
		// Returns null when there is no exchange code or no zone name, and the calendar then keeps
		// the default zone; an unrecognised zone name yields GMT, per TimeZone.getTimeZone.
		if (exchangeCode != null) {
			final String timezone = exchangeCode.getTimeZoneString();
			if (timezone != null) {
				tz = TimeZone.getTimeZone(timezone);
			}
		}
		return tz;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same exchange number and ticker that equals compares, so rows from different
		// issuers still count as equal when these two match.
		result = prime * result + exchangeInt;
		result = prime * result + ((ticker == null) ? 0 : ticker.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof SLRowSymbol)) {
			return false;
		}
		final SLRowSymbol other = (SLRowSymbol) obj;
		if (exchangeInt != other.exchangeInt) {
			return false;
		}
		if (ticker == null) {
			if (other.ticker != null) {
				return false;
			}
		} else if (!ticker.equals(other.ticker)) {
			return false;
		}
		return true;
	}
}
