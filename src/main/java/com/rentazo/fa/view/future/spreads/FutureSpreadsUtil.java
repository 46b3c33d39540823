/*
 * Helpers for futures spreads: an expiry test for a leg, a struck-through italic font, and a
 * color-pack check driven by the master user's settings. Most methods parse contract strings,
 * which end in a month letter followed by the last run of digits as the year. The issuer comes
 * before the month letter, and anything after an '@' or a space is cut off first.
 * getYearFromContract is the common step: it finds that digit run, and the other parsers measure
 * from the end of the string using its length.
 */
package com.rentazo.fa.view.future.spreads;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FutureLeg;
import com.rentazo.util.ExchangeCode;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FutureSpreadsUtil
{
	private static final String JAN_CODE = "F";
	private static final String FEB_CODE = "G";
	private static final String MAR_CODE = "H";
	private static final String APR_CODE = "J";
	private static final String MAY_CODE = "K";
	private static final String JUN_CODE = "M";
	private static final String JUL_CODE = "N";
	private static final String AUG_CODE = "Q";
	private static final String SEP_CODE = "U";
	private static final String OCT_CODE = "V";
	private static final String NOV_CODE = "X";
	private static final String DEC_CODE = "Z";

	private static final String JANUARY = "Jan";
	private static final String FEBRUARY = "Feb";
	private static final String MARCH = "Mar";
	private static final String APRIL = "Apr";
	private static final String MAY = "May";
	private static final String JUNE = "Jun";
	private static final String JULY = "Jul";
	private static final String AUGUST = "Aug";
	private static final String SEPTEMBER = "Sep";
	private static final String OCTOBER = "Oct";
	private static final String NOVEMBER = "Nov";
	private static final String DECEMBER = "Dec";

	/**
	 * A leg whose julian date is zero is never expired, and one expiring today still counts as
	 * live; only dates strictly before today in the exchange's time zone are expired.
	 */
	public static boolean isExpired(FutureLeg leg)
	{
		boolean isExpired = false;
		
		if(leg.getJulianDate() != 0)
		{
			GregorianCalendar calendar = new GregorianCalendar();
			TimeZone tz = getExchangeTimeZone(leg.getExchange());
			if (tz != null)
			{
				calendar.setTimeZone(tz);
			}
			// Today's fields are read before the same calendar is overwritten with the expiry
			// date, so this order must stay.
			int todayYear = calendar.get(Calendar.YEAR);
			int todayMonth = calendar.get(Calendar.MONTH) + 1;
			int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
			
			// Example: 85060 gives yyyy 85 + 1940 = 2025 and ddd 60, which the calendar turns into
			// March 1, 2025.
			int yyyy = leg.getJulianDate() / 1000 + 1940;       // (years since 1940) * 1000 + day of year
			int ddd = leg.getJulianDate() % 1000;
			
			calendar.set(Calendar.YEAR, yyyy);
			calendar.set(Calendar.DAY_OF_YEAR, ddd);
			calendar.set(Calendar.HOUR_OF_DAY, 12);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			int expireYear = calendar.get(Calendar.YEAR);
			int expireMonth = calendar.get(Calendar.MONTH) + 1;
			int expireDay = calendar.get(Calendar.DAY_OF_MONTH);
			
			if(expireYear < todayYear)
			{
				isExpired = true;
			}
			else if(expireYear == todayYear)
			{
				if(expireMonth < todayMonth)
				{
					isExpired = true;
				}
				else if(expireMonth == todayMonth)
				{
					if(expireDay < todayDay)
					{
						isExpired = true;
					}
				}
			}
		}
		
		return isExpired;
	}

	/**
	 * Returns null for an unknown exchange, in which case the caller keeps the calendar's default
	 * time zone.
	 */
	private static TimeZone getExchangeTimeZone(int exchange)
	{
		TimeZone tz = null;
		
		ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchange);
		if(exchangeCode != null) 
		{
			tz = TimeZone.getTimeZone(exchangeCode.getTimeZoneString());
		}

		return tz;
	}

	public static Font getStrikeThroughFont(Font font)
	{
		// Adds italic to whatever style the font already has; the size is taken as the integer
		// point size.
		Font newFont = new Font(font.getFontName(), font.getStyle() | Font.ITALIC, font.getSize());

		Map<TextAttribute, Object> strikeThrough = ImmutableMap.of(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		newFont = newFont.deriveFont(strikeThrough);

		return newFont;
	}

	/**
	 * True only when the symbol exists, is not expired and the ColorSymbol setting is on, and then
	 * either ColorAllFutures is on or the "symbol exchange" text is found in the UseIssuers
	 * setting.
	 */
	@SuppressWarnings("boxing")
	public static boolean shouldUseColorPack(FutureContract contract)
	{
		SymbolData sd = contract.getSymbolData();
		
		boolean useColorPack;
		if (sd != null && !SymbolDataUtil.isSymbolExpired(sd))
		{
			// Settings come from the master user's collection at index 0, not from any per-window
			// settings.
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
			if (settingsCollection != null)
			{
				SettingsData settings = settingsCollection.get("COLOR_PACK_SETTINGS");
				if(settings != null && settings.getBoolean("ColorSymbol", false) && sd != null)
				{
					if(settings.getBoolean("ColorAllFutures", false))
					{
						return true;
					}
	
					SymbolAttributeData ad = sd.getAttribute(1589);
					ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(sd.getExchangeInt());
					
					if(ad != null && exchangeCode != null)
					{
						String symbol = ad.toString();
						String exchange = exchangeCode.toString();
						if(exchange.contains("(")) // keep only the parenthesised part, dropping the long exchange name
						{
							// Example: an exchange text "Some Exchange (XYZ)" becomes "(XYZ)", so
							// with symbol "AB" the text searched for is "AB (XYZ)".
							exchange = exchange.substring(exchange.indexOf('('));
						}
						String formattedExchange = symbol + ' ' + exchange;
	                	
	                	String exchanges = settings.get("UseIssuers");
	                	// This is a substring test on the stored text, so any occurrence of the
	                	// formatted pair within UseIssuers matches.
	                	if(exchanges != null && exchanges.contains(formattedExchange))
	                	{
	                		return true;
	                	}
	                }
				}
			}
			
			useColorPack = false;
		}
		else
		{
			useColorPack = false;
		}
		
		return useColorPack;
	}

	/**
	 * The month-plus-year codes are compared as case-insensitive text, year first and then month
	 * letter, and a tie keeps the filter contract. Neither argument may be null.
	 */
	public static String getMostRecentStartContractFromFilter(String startContract, String startFilterContract)
	{
		// Starts from the filter contract, so the start contract replaces it only when its key
		// sorts strictly later; "H25" against "Z24" compares "25H" with "24Z" and returns the
		// start contract.
		String contract = startFilterContract;

		String monthYearCode = getMonthYearCode(startContract);
		String filterMonthYearCode = getMonthYearCode(startFilterContract);
		if(getYearMonthKey(monthYearCode).compareToIgnoreCase(getYearMonthKey(filterMonthYearCode)) > 0)
		{
			contract = startContract;
		}

		return contract;
	}

	/**
	 * Moves the leading month letter behind the year digits, for example "H25" gives "25H".
	 */
	private static String getYearMonthKey(String monthYearCode)
	{
		if(monthYearCode.isEmpty())
		{
			return monthYearCode;
		}
		return monthYearCode.substring(1) + monthYearCode.substring(0, 1);
	}

	/**
	 * Cuts the contract at '@', or else at the first space; if that space is at index 1, the cut
	 * moves to the next space. Then it keeps the year digits and the one character before them.
	 * Example: "X ESH25 Y" cuts to "X ESH25" and gives "H25". With no digits only the last
	 * character is kept. Null or empty input is returned as is.
	 */
	public static String getMonthYearCode(String startContract)
	{
		String monthYearCode = startContract;
		if(!Strings.isNullOrEmpty(monthYearCode))
		{
			int index = monthYearCode.indexOf('@');
			if(index < 0)
			{
				index = monthYearCode.indexOf(' ');
			}
			if(index == 1)
			{
				index = monthYearCode.indexOf(' ', index + 1);
			}
			if(index >= 0)
			{
				monthYearCode = monthYearCode.substring(0, index);
			}

			String matchString = getYearFromContract(monthYearCode);
			int matchLength = matchString.length();

			monthYearCode = monthYearCode.substring(monthYearCode.length() - (matchLength + 1));		// Strip off everything not needed.
		}

		return monthYearCode;
	}

	/**
	 * Length of the last digit run, or 0 for null, empty or digit-free input.
	 */
	public static int getYearLength(String contract)
	{
		int length = 0;
		if(!Strings.isNullOrEmpty(contract))
		{
			String matchString = getYearFromContract(contract);
			length = matchString.length();
		}

		return length;
	}

	/**
	 * Trims the same way as getMonthYearCode, then drops the month letter and year, so "ESH25 Y"
	 * gives "ES".
	 */
	public static String getIssuerFromContract(String contract)
	{
		String issuer = contract;
		if(!Strings.isNullOrEmpty(issuer))
		{
			int index = issuer.indexOf('@');
			if(index < 0)
			{
				index = issuer.indexOf(' ');
			}
			if(index == 1)
			{
				index = issuer.indexOf(' ', index + 1);
			}
			if(index >= 0)
			{
				issuer = issuer.substring(0, index);
			}

			String matchString = getYearFromContract(issuer);
			int matchLength = matchString.length();
			issuer = issuer.substring(0, issuer.length() - (matchLength + 1));		// Strip off everything not needed.
		}
		return issuer;
	}
	
	/**
	 * Each find overwrites the previous match, so the last run of digits wins: "AB12CD345" gives
	 * "345".
	 */
	private static String getYearFromContract(String contract)
	{
		String year = "";
		
		if(!Strings.isNullOrEmpty(contract))
		{
			Pattern pattern = Pattern.compile("(\\d+)");
			Matcher matcher = pattern.matcher(contract);
			while(matcher.find())
			{
				year = matcher.group(1);
			}
		}
		
		return year;
	}

	/**
	 * Counts back from the end of the whole string, so the contract must already end in its year;
	 * "ESH25" gives "H".
	 */
	public static String getMonthCodeFromContract(String contract)
	{
		String monthCode = "";
		if(!Strings.isNullOrEmpty(contract))
		{
			int length = getYearLength(contract);
			monthCode = contract.substring(contract.length() - (length + 1), contract.length() - length);
		}
		return monthCode;
	}

	/**
	 * Removes as many trailing characters as the last digit run is long, so "ESH25" gives "ESH".
	 */
	public static String removeYearFromContract(String contract)
	{
		String noYear = "";
		if(!Strings.isNullOrEmpty(contract))
		{
			int yearLength = getYearLength(contract);
			noYear = contract.substring(0, contract.length() - yearLength);
		}
		return noYear;
	}

	/**
	 * Null or empty input yields an empty month code, which lands in the default case and returns
	 * "", as does any letter not in the table.
	 */
	public static String getMonthStringFromContract(String contract)
	{
		String monthCode = getMonthCodeFromContract(contract);
		String monthString;
		switch(monthCode)
		{
			case JAN_CODE:
				monthString = JANUARY;
				break;
			case FEB_CODE:
				monthString = FEBRUARY;
				break;
			case MAR_CODE:
				monthString = MARCH;
				break;
			case APR_CODE:
				monthString = APRIL;
				break;
			case MAY_CODE:
				monthString = MAY;
				break;
			case JUN_CODE:
				monthString = JUNE;
				break;
			case JUL_CODE:
				monthString = JULY;
				break;
			case AUG_CODE:
				monthString = AUGUST;
				break;
			case SEP_CODE:
				monthString = SEPTEMBER;
				break;
			case OCT_CODE:
				monthString = OCTOBER;
				break;
			case NOV_CODE:
				monthString = NOVEMBER;
				break;
			case DEC_CODE:
				monthString = DECEMBER;
				break;
			default:
				monthString = "";
				break;
		}
		return monthString;
	}
}
