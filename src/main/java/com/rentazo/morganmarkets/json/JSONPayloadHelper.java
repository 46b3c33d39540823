/*
 * Converts fields of the JSON payloads into the platform's own lookup values. getSymbologyInfo
 * turns a symbol payload into a SymbologyInfo, mapping the text symbol type and instrument source
 * to short codes; for stock options given by ticker, it also builds an option symbol from expiry,
 * call/put and strike. getOptionDataFromSpreadLeg works in the other direction for a spread leg:
 * it turns the leg's text fields into the integer codes that OptionData uses, then scans the
 * chain's call or put list for the first entry matching all of them. All members are static and
 * keep no state between calls.
 */
package com.rentazo.morganmarkets.json;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class JSONPayloadHelper {
	
	public static final String STOCK_VIEW = "stock";
	public static final String OPTION_VIEW = "option";
	public static final String FUTURE_VIEW = "future";
	public static final String SPEADS_VIEW = "spreads";

	/**
	 * Compared ignoring case, so "call" and "Call" also select the call side; any other value,
	 * null included, counts as a put.
	 */
	private static String CALL_STRING = "CALL";
	

	/*--------------------------------------------*
	 * Instrument source
	 *--------------------------------------------*/
	private static final String INST_SOURCE_TICKET = "TICKER";
	/**
	 * Source values are matched ignoring case against these constants and mapped to id types by
	 * getSymbologyIdTypeFromInstSource; only the ticker source also allows an option symbol to be
	 * built.
	 */
	private static final String INST_SOURCE_BLOOMBERG = "BBG";
	private static final String INST_SOURCE_RIC = "RIC";
	private static final String INST_SOURCE_GLWin = "GL";
	
	 /*--------------------------------------------*
	 * Symbol Type
	 *--------------------------------------------*/
	private static final String SYMBOL_TYPE_STOCKS = "Equity";
	/**
	 * Matched ignoring case in getSymbologySymbolTypeFromSymbolType; only the stock option value
	 * leads to the option branch of getSymbologyInfo.
	 */
	private static final String SYMBOL_TYPE_FUTURE = "Future";
	private static final String SYMBOL_TYPE_STOCK_OPTION = "Stock Option";
	private static final String SYMBOL_TYPE_FUTURE_OPTION = "Future Option";

	/**
	 * Month letters start here for calls and at PUT_MONTH_START for puts, offset by the zero-based
	 * Calendar month.
	 */
	private static final char CALL_MONTH_START = 'A';
	private static final char PUT_MONTH_START = 'M';
	
	/**
	 * A null exchange string yields 0 without calling ExchangeCode; callers apply only codes above
	 * 0, so 0 leaves the SymbologyInfo's exchange as constructed.
	 */
	public static int getExchangeCodeInt(String exchangeString) {
		int rentazoExchange = 0;
		if (exchangeString != null) {
			rentazoExchange = ExchangeCode.getExchangeCode(exchangeString);
		}
		return rentazoExchange;
	}

	/**
	 * Returns null only when the payload symbol is null. For a stock option the symbol is the one
	 * built by guessOptionSymbol, which can itself be null, and the exchange comes from the option
	 * exchange field; every other type, future options included, keeps the plain symbol and the
	 * regular exchange field.
	 */
	public static SymbologyInfo getSymbologyInfo(DirectSymbolPayload symbolPayload) {
		SymbologyInfo symbologyInfo = null;
		
		String symbol = symbolPayload.getSymbol();
		if (symbol != null) {
			String symbolType = getSymbologySymbolTypeFromSymbolType(symbolPayload.getSymbolType());
			if ("O".equalsIgnoreCase(symbolType)) {
				symbologyInfo = new SymbologyInfo(guessOptionSymbol(symbolPayload));
				int exchangeCode = getExchangeCodeInt(symbolPayload.getOptionExchange());
				if (exchangeCode > 0) {
					symbologyInfo.setExchangeCode(exchangeCode);
				}
				// The symbol type is set only in this branch; other types leave the SymbologyInfo
				// default.
				symbologyInfo.setSymbolType(symbolType);
			} else {
				symbologyInfo = new SymbologyInfo(symbol);
				int exchangeCode = getExchangeCodeInt(symbolPayload.getExchange());
				if (exchangeCode > 0) {
					symbologyInfo.setExchangeCode(exchangeCode);
				}
			}
			// An unrecognised source maps to null and leaves the id type unset.
			if (symbolPayload.getInstSource() != null) {
				String idType = JSONPayloadHelper.getSymbologyIdTypeFromInstSource(symbolPayload.getInstSource());
				if (idType != null) {
					symbologyInfo.setIdType(idType);
				}
			}
		}
		return symbologyInfo;
		
	}
	
	/**
	 * Builds symbol, then month letter, then two-digit day, then two-digit year, then a
	 * seven-character strike. It returns null when any field is missing or the source is not the
	 * ticker, and also on any exception from parsing the expiry with OptionData's display format,
	 * parsing the strike, or cutting the strike text.
	 */
	private static String guessOptionSymbol(DirectSymbolPayload symbolPayload) {
		String symbol = symbolPayload.getSymbol();
		String instSource = symbolPayload.getInstSource();
		String expMonth = symbolPayload.getExpMonth();
		String strikePrice = symbolPayload.getStrikePrice();
		String callPut = symbolPayload.getCallPut();
		
		if (symbol != null && instSource != null && INST_SOURCE_TICKET.equalsIgnoreCase(instSource) && expMonth != null
				&& strikePrice != null && callPut != null) {
			try {
				GregorianCalendar expCal = new GregorianCalendar();
				expCal.setTime(OptionData.getExpireDateDisplayFormat().parse(expMonth));
				// Example: a call expiring on day 7 of month index 2 gives letter 'C' (a put would
				// give 'O') and day "07", followed by the year's last two digits.
				return symbol + getMonthCode(CALL_STRING.equalsIgnoreCase(callPut), expCal.get(Calendar.MONTH))
								+ getDays(expCal.get(Calendar.DAY_OF_MONTH)) + getYear(expCal.get(Calendar.YEAR))
								+ getStrike(Double.valueOf(strikePrice).doubleValue());
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
	private static String getDays(int dayOfMonth) {
		// Pads single-digit days, so 7 becomes "07" and 15 stays "15".
		return (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth);
	}

	private static String getYear(int year) {
		// The leading "0" guarantees at least two characters to cut from, so a four-digit year
		// keeps its last two digits and a one-digit year becomes "0" plus that digit.
		String yearStr = "0" + year;
		return yearStr.substring(yearStr.length() - 2);
	}

	private static String getStrike(double price) {
		// Pads with zeros, then keeps the first seven characters: if the rounded text is 45.5,
		// this gives "45.50000" and then "45.5000". Rounded text shorter than three characters
		// leaves fewer than seven, and substring throws.
		String strikePrice = NumberFormatUtil.roundDoubleTo(price, 8) + "0000";
		return strikePrice.substring(0, 7);
	}

	private static char getMonthCode(boolean isCall, int monthIndex) {
		// Uses char arithmetic: 'A' + 0 is 'A' for a January call, and 'M' + 11 is 'X' for a
		// December put.
		return (char) (isCall ? CALL_MONTH_START + monthIndex : PUT_MONTH_START + monthIndex);

	}


	private static String getSymbologyIdTypeFromInstSource(String instSource) {
		String symbologyId = null;
		if (INST_SOURCE_TICKET.equalsIgnoreCase(instSource)) {
			symbologyId = "T";
		} else if (INST_SOURCE_BLOOMBERG.equalsIgnoreCase(instSource)) {
			symbologyId = "BLT";
		} else if (INST_SOURCE_RIC.equalsIgnoreCase(instSource)) {
			symbologyId = "R";
		} else if (INST_SOURCE_GLWin.equalsIgnoreCase(instSource)) {
			symbologyId = "GLA";
		}
		return symbologyId;
	}

	private static String getSymbologySymbolTypeFromSymbolType(String symbolType) {
		String symbologySymbolType = null;

		if (SYMBOL_TYPE_STOCKS.equalsIgnoreCase(symbolType)) {
			symbologySymbolType = "S";
		}

		else if (SYMBOL_TYPE_FUTURE.equalsIgnoreCase(symbolType)) {
			symbologySymbolType = "F";
		}

		else if (SYMBOL_TYPE_STOCK_OPTION.equalsIgnoreCase(symbolType)) {
			symbologySymbolType = "O";
		}

		else if (SYMBOL_TYPE_FUTURE_OPTION.equalsIgnoreCase(symbolType)) {
			symbologySymbolType = "Q";
		}

		return symbologySymbolType;
	}
	
	/**
	 * Returns null for a null chain or leg, or when no entry matches; otherwise it returns the
	 * first match in the side's vector order. The leg's codes, exchange and strike are computed
	 * once before the scan.
	 */
	public static OptionData getOptionDataFromSpreadLeg(OptionChain oc, DirectPayloadSpreadLeg leg) {
		if (oc == null || leg == null) {
			return null;
		}

		// Find the correct side
		Vector<OptionData> optionDatas = (CALL_STRING.equalsIgnoreCase(leg.getLegCallPut()) ? oc
				.getCallVector() : oc.getPutVector());
		// Get information from the Leg
		int legOptionType = getRentazoOptionTypeFromJSONSting(leg.getLegOptionType());
		int legExerciseType = getRentazoExerciseTypeFromJSONSting(leg.getLegExcersizeType());
		int exchangeCode = getExchangeCodeInt(leg.getLegExchange());
		double legOptionStrikePrice = getLegStrikePrice(leg);

		for (OptionData optionData : optionDatas) {
			if (optionLegMatchesOptionData(optionData, leg, legOptionType, legExerciseType, exchangeCode,
					legOptionStrikePrice)) {
				return optionData;
			}
		}
		return null;
	}

	/**
	 * Any unlisted or null text gives -1.
	 */
	private static int getRentazoOptionTypeFromJSONSting(String legOptionType) {
		int optionType = -1;

		if ("Standard".equalsIgnoreCase(legOptionType)) {
			optionType = 0;
		} else if ("Weekly".equalsIgnoreCase(legOptionType)) {
			optionType = 1;
		} else if ("Quarterly".equalsIgnoreCase(legOptionType)) {
			optionType = 2;
		} else if ("Binary".equalsIgnoreCase(legOptionType)) {
			optionType = 3;
		} else if ("Multiple".equalsIgnoreCase(legOptionType)) {
			optionType = 4;
		} else if ("Variance".equalsIgnoreCase(legOptionType)) {
			optionType = 5;
		} else if ("Other".equalsIgnoreCase(legOptionType)) {
			optionType = 6;
		} else if ("Mini".equalsIgnoreCase(legOptionType)) {
			optionType = 7;
		} else if ("Jumbo".equalsIgnoreCase(legOptionType)) {
			optionType = 8;
		}

		return optionType;
	}
	
	/**
	 * American maps to 1 and European to 0; anything else gives -1.
	 */
	private static int getRentazoExerciseTypeFromJSONSting(String legExerciseType) {
		int exerciseType = -1;

		if ("American".equalsIgnoreCase(legExerciseType)) {
			exerciseType = 1;
		} else if ("European".equalsIgnoreCase(legExerciseType)) {
			exerciseType = 0;
		}

		return exerciseType;
	}
	
	/**
	 * A strike that is null or not a number becomes NaN; since NaN equals no double,
	 * strikePricesMatch then depends on its text comparison.
	 */
	private static Double getLegStrikePrice(DirectPayloadSpreadLeg leg) {
		Double legOptionStrikePrice;
		try {
			legOptionStrikePrice = Double.valueOf(leg.getLegStrike());
		} catch (Exception exception) {
			legOptionStrikePrice = Double.NaN;
		}
		return legOptionStrikePrice;
	}
	
	/**
	 * The checks are joined with &&, so later ones, including the expiry text comparison, run only
	 * when the earlier ones pass.
	 */
	private static boolean optionLegMatchesOptionData(OptionData optionData, DirectPayloadSpreadLeg leg, int legOptionType,
			int legExerciseType, int exchangeCode, double legStrikePrice) {
		return (optionData.getOptionType() == legOptionType)
				&& (optionData.getExerciseType() == legExerciseType)
				&& strikePricesMatch(optionData, leg, legStrikePrice)
				&& (optionData.getExchangeInt() == exchangeCode)
				&& optionData.getExpireDateDisplayString().equalsIgnoreCase(leg.getLegExpMonth());
	}

	/**
	 * The numeric test matches differing text such as "45" against "45.0"; the case-insensitive
	 * text test is the fallback when the leg's strike did not parse.
	 */
	private static boolean strikePricesMatch(OptionData optionData, DirectPayloadSpreadLeg leg, double legStrikePrice) {
		return optionData.getStrikePrice() == legStrikePrice
				|| optionData.getStrikePriceString().equalsIgnoreCase(leg.getLegStrike());
	}

	
}
