package com.rentazo.fa.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * NOT THREAD SAFE
 */
public class UniversalNumberFormat extends DecimalFormat {
	/** Different types of formats (DECIMAL, FRACTION, QRTR32, QRTR64) */
	private enum NumberFormats {
		/**
		 * UNKNOWN is both the state before any price base is set and the result when getFormatType
		 * cannot classify the text. In either case format uses defaultFormat, and parse may take
		 * the exchange path.
		 */
		UNKNOWN, DEFAULT, FRACTION, QRTR32, QRTR64
	};

	/**
	 * Matched against the whole string before any format detection, e.g. "5x", "20X" or "25bps".
	 * The multiplier is limited to 1-20 and the count to 1-4 digits. The default format stops at
	 * the letter, so "25bps" parses as 25.
	 */
	private static final String spinnerRegex="(([1-9]|1[0-9]|20)(x|X))|(\\d{1,4}(b|B|bp|BP|bps|BPS){1})";//special case is handled before anything else
	
	/**
	 * Stays UNKNOWN until setPriceBases is called, so an unconfigured instance formats through
	 * defaultFormat.
	 */
	private NumberFormats formatType = NumberFormats.UNKNOWN;

	/** Our formatter for all of our decimal numbers */
	protected DecimalFormat defaultFormat;

	/** Our formatter for all of our fractional numbers */
	private NumberFormat fractionFormat;
	
	/** Quarter 32nds fraction format */
	private FutureNumberFormat qrtr32Format;
	
	/** Quarter 64ths fraction format */
	private FutureNumberFormat qrtr64Format;
	
	/** Half display price base number format. */
	private ExchangeNumberFormat halvesNumberFormat;

	/** Fourth display price base number format. */
	private ExchangeNumberFormat fourthsNumberFormat;

	/** Eighth display price base number format. */
	private ExchangeNumberFormat eightsNumberFormat;

	/** Sixteenth display price base number format. */
	private ExchangeNumberFormat sixtenthNumberFormat;

	/** Thirty-second display price base number format. */
	private ExchangeNumberFormat thirtySecondNumberFormat;

	/** Half thirty-second display price base number format. */
	private ExchangeNumberFormat halfThirtySecondNumberFormat;

	/** Quarter thirty-second display price base number format. */
	private ExchangeNumberFormat qrtrThirtySecondNumberFormat;

	/** Eighth thirty-second display price base number format. */
	private ExchangeNumberFormat eighthThirtySecondNumberFormat;

	/** Sixty-Fourth display price base number format. */
	private ExchangeNumberFormat sixtyFourthsNumberFormat;

	/** Half sixty-fourth display price base number format. */
	private ExchangeNumberFormat halfSixtyFourthsNumberFormat;

	/** Quarter sixty-fourth display price base number format. */
	private ExchangeNumberFormat qrtrSixtyFourthsNumberFormat;

	/** Eighth sixty-fourth display price base number format. */
	private ExchangeNumberFormat eighthSixtyFourthsNumberFormat;

	/** 128th display price base number format. */
	private ExchangeNumberFormat n128thsNumberFormat;

	/** 256th display price base number format. */
	private ExchangeNumberFormat n256thsNumberFormat;

	/** 512th display price base number format. */
	private ExchangeNumberFormat n512thsNumberFormat;

	/** 1024th display price base number format. */
	private ExchangeNumberFormat n1024thsNumberFormat;

	/** The selected display price base */
	private int displayPriceBase = 22;

	/** The selected server base (defaults to no valid base configured) */
	private int serverPriceBase = -1;

	/** True if this format should be limited to the provided price base */
	private boolean limitToProvidedPriceBase = true;

	/** True if we have had a price base configured (X, 1, 1/2, etc.) */
	private boolean priceBaseSet = false;
	
	/** True if this class will allow exchange formats */
	private boolean allowExchangeFormat = true;
	
	/** This will specify the lenient parsing behavior*/
	private boolean lenientParse = true;

    /**
     * Only the no-arg constructor forces 2 to 4 fraction digits; the pattern constructors keep
     * what the pattern gives.
     */
    public UniversalNumberFormat() {
        init(new StrictRoundDecimalFormat());
        defaultFormat.setMinimumFractionDigits(2);
        defaultFormat.setMaximumFractionDigits(4);
    }

    public UniversalNumberFormat(String pattern) {
        super(pattern);
        init(new StrictRoundDecimalFormat(pattern));
    }

    public UniversalNumberFormat(String pattern, DecimalFormatSymbols symbols) {
        super(pattern, symbols);
        init(new StrictRoundDecimalFormat(pattern, symbols));
    }

    public UniversalNumberFormat(StrictRoundDecimalFormat defaultFormat) {
        init(defaultFormat);
    }

    /**
     * Initialize this format with a default format
     */
    private void init(StrictRoundDecimalFormat defaultFormat) {
        this.defaultFormat = defaultFormat;
        this.fractionFormat = new FractionFormat();
        this.qrtr32Format = FutureNumberFormat.get32Format();
        this.qrtr64Format = FutureNumberFormat.get64Format();
    }

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		switch (formatType) {
		case FRACTION:
			// Fall through
		case QRTR32:
			// Fall through
		case QRTR64:
			// A server base of -1 means none was configured, so the display base stands in for it.
			// Base 28 appends the raw double.
			if (displayPriceBase != 28) {
				toAppendTo.append(NumberFormatUtil.roundDoubleToDollarDisplay(number, (serverPriceBase == -1 ? displayPriceBase : serverPriceBase),
						displayPriceBase));
			} else {
				toAppendTo.append(number);
			}
			break;
		default:
			defaultFormat.format(number, toAppendTo, pos);
			break;
		}
		return toAppendTo;
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		switch (formatType) {
		case FRACTION:
			// Fall through
		case QRTR32:
			// Fall through
		case QRTR64:
			// Base 28 appends the raw long; the server base falls back to the display base as in
			// the double overload.
			if (displayPriceBase != 28) {
				toAppendTo.append(NumberFormatUtil.toString(number, (serverPriceBase == -1 ? displayPriceBase : serverPriceBase), displayPriceBase));
			} else {
				toAppendTo.append(number);
			}
			break;
		default:
			defaultFormat.format(number, toAppendTo, pos);
			break;
		}
		return toAppendTo;
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		// Get the text format in case the price base isn't set already
		NumberFormats localFormatType = getFormatType(source);
		Number retVal;
		int startAt = parsePosition.getIndex();
		// A separate position lets the spinner parse start where the caller asked. Only its end
		// index is copied back, not its error index.
		ParsePosition defaultParsePosition = new ParsePosition(startAt);
		if(source!=null && source.matches(spinnerRegex)){
			Number value = defaultFormat.parse(source.trim(), defaultParsePosition);
			retVal=value;
			parsePosition.setIndex(defaultParsePosition.getIndex());
		}else if (allowExchangeFormat && localFormatType==NumberFormats.UNKNOWN && NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange) {
			if (!priceBaseSet) {
				// Index 0 with an error index marks failure, so NumberFormat.parse(String) throws
				// ParseException; the returned 0.0 is not a parsed value.
				parsePosition.setIndex(0);
				parsePosition.setErrorIndex(parsePosition.getIndex());
				retVal = 0.0;
			} else {
				NumberFormat formatter = getExchangeFormatFor(displayPriceBase, source);
				retVal = formatter.parse(source, parsePosition);
			}
		} else {
			// A set price base takes precedence over the detected text format
			if (isLimitedToProvidedPriceBase() && isPriceBaseSet()) {
				localFormatType = formatType;
			}
			switch (localFormatType) {
			case FRACTION:
				retVal = fractionFormat.parse(source, parsePosition);
				break;
			case QRTR32:
				retVal = qrtr32Format.parse(source, parsePosition);
				break;
			case QRTR64:
				retVal = qrtr64Format.parse(source, parsePosition);
				break;
			default:
				retVal = defaultFormat.parse(source, parsePosition);
				break;
			}
		}
		// In strict mode any unconsumed trailing text resets the index to 0, so parse(String)
		// rejects the whole input even though a value was read.
		if(!lenientParse){
			if(parsePosition.getIndex()<source.length()){
				parsePosition.setIndex(0);
			}
		}
		return retVal;
	}

	/**
	 * Sets the display price base (x, 1, 1/2, 1/4, .01, 2.5%, 26/64ths, etc.)
	 * 
	 * @param displayPriceBase
	 *            the price base that should currently be displayed
	 */
	public void setDisplayPriceBase(int displayPriceBase) {
		// The display base is used as the server base too.
		setPriceBases(displayPriceBase, displayPriceBase);
	}

	/**
	 * Sets the price bases
	 * 
	 * @param serverPriceBase
	 *            the current price base from the data feed
	 * @param displayPriceBase
	 *            the price base that should currently be displayed
	 */
	public void setPriceBases(int serverPriceBase, int displayPriceBase) {
		// Order matters: a base counted as quarter 32nds is never checked as 64ths, and only bases
		// that are neither quarter type nor decimal become FRACTION.
		if (NumberFormatUtil.is32QRTRFraction(displayPriceBase)) {
			formatType = NumberFormats.QRTR32;
		} else if (NumberFormatUtil.is64QRTRFraction(displayPriceBase)) {
			formatType = NumberFormats.QRTR64;
		} else if (!NumberFormatUtil.isDecimal(displayPriceBase)) {
			formatType = NumberFormats.FRACTION;
		} else {
			formatType = NumberFormats.DEFAULT;
		}
		// Fraction digits follow the display base even when the format type is not DEFAULT.
		defaultFormat.setMaximumFractionDigits(NumberFormatUtil.getMaxNumFractionDigits(displayPriceBase));

		this.serverPriceBase = serverPriceBase;
		this.displayPriceBase = displayPriceBase;

		// Never reset. Once set, parse no longer treats plain digit strings as decimals and may
		// switch to the exchange formatters.
		priceBaseSet = true;
	}

	/**
	 * Method to determine if the parser is limited to the price base
	 * 
	 * @return True if the price base is fixed
	 */
	public boolean isLimitedToProvidedPriceBase() {
		return limitToProvidedPriceBase;
	}

	/**
	 * @param limitToProvidedPriceBase
	 *            True if only the currently selected price base is allowed or
	 *            False if decimal should also be allowed
	 */
	public void setLimitedToProvidedPriceBase(boolean limitToProvidedPriceBase) {
		this.limitToProvidedPriceBase = limitToProvidedPriceBase;
	}
	
	/**
	 * @return True if this class will allow exchange formats (1/256ths) on the input, False otherwise
	 */
	public boolean isExchangeFormatAllowed() {
		return allowExchangeFormat;
	}
	
	
	
	/**
	 * Sets if this class will allow exchange (16th, 32nd, 64th, etc) formats
	 * @param allowExchangeFormat True if exchange formats should be allowed, False otherwise
	 */
	public void setExchangeFormatAllowed(boolean allowExchangeFormat) {
		this.allowExchangeFormat = allowExchangeFormat;
	}

	/**
	 * @return True if a price base was set
	 */
	public boolean isPriceBaseSet() {
		return priceBaseSet;
	}

	/**
	 * @return True if handling decimal numbers, False otherwise
	 */
	public boolean isDecimal() {
		return formatType == NumberFormats.DEFAULT;
	}

	/**
	 * @return the currently displayed price base
	 */
	public int getDisplayPriceBase() {
		return displayPriceBase;
	}

	/**
	 * @param displayPriceBase
	 *            the display price base
	 * @param source
	 *            the source value being parsed
	 * @return the format to parse the source with
	 */
	private NumberFormat getExchangeFormatFor(int displayPriceBase, String source) {
		char decimalSeperator = defaultFormat.getDecimalFormatSymbols().getDecimalSeparator();
		NumberFormat returnFormat;

		// Any decimal separator in the text wins over the base, so "101.5" parses as a decimal
		// even at base 32.
		if (source.indexOf(decimalSeperator) >= 0) {
			// This is a decimal number
			returnFormat = defaultFormat;
		} else {
			// Each formatter is built on first use and cached in a field, which is one reason this
			// class is not thread safe. Bases 33-35 and 67-69 are 32nds and 64ths with a halves,
			// quarters or eighths sub-fraction; 65, 66, 70 and 71 map to 128ths through 1024ths.
			switch (displayPriceBase) {
			case 2: {
				// No fractional appended, just seperate into halves
				if (halvesNumberFormat == null) {
					halvesNumberFormat = new ExchangeNumberFormat(2);
				}

				returnFormat = halvesNumberFormat;
			}
				break;
			case 4: {
				// No fractional appended, just separate into fourths
				if (fourthsNumberFormat == null) {
					fourthsNumberFormat = new ExchangeNumberFormat(4);
				}

				returnFormat = fourthsNumberFormat;
			}
				break;
			case 8: {
				// No fractional appended, just seperate into eighths
				if (eightsNumberFormat == null) {
					eightsNumberFormat = new ExchangeNumberFormat(8);
				}

				returnFormat = eightsNumberFormat;
			}
				break;
			case 16: {
				// No fractional appended, just seperate into sixteenths
				if (sixtenthNumberFormat == null) {
					sixtenthNumberFormat = new ExchangeNumberFormat(16);
				}

				returnFormat = sixtenthNumberFormat;
			}
				break;
			case 32: {
				// No fractional appended, just seperate into thirty second fractions
				if (thirtySecondNumberFormat == null) {
					thirtySecondNumberFormat = new ExchangeNumberFormat(32);
				}

				returnFormat = thirtySecondNumberFormat;
			}
				break;
			case 33: {
				// half thirty second fractional appended
				if (halfThirtySecondNumberFormat == null) {
					halfThirtySecondNumberFormat = new ExchangeNumberFormat(32, 2);
				}

				returnFormat = halfThirtySecondNumberFormat;
			}
				break;
			case 34: {
				// quarter thirty second fractional appended
				if (qrtrThirtySecondNumberFormat == null) {
					qrtrThirtySecondNumberFormat = new ExchangeNumberFormat(32, 4);
				}

				returnFormat = qrtrThirtySecondNumberFormat;
			}
				break;
			case 35: {
				// eighth thirty second fractional appended
				if (eighthThirtySecondNumberFormat == null) {
					eighthThirtySecondNumberFormat = new ExchangeNumberFormat(32, 8);
				}

				returnFormat = eighthThirtySecondNumberFormat;
			}
				break;
			case 64: {
				// Seperate into sixty-fourths
				if (sixtyFourthsNumberFormat == null) {
					sixtyFourthsNumberFormat = new ExchangeNumberFormat(64);
				}

				returnFormat = sixtyFourthsNumberFormat;
			}
				break;
			case 65: {
				// Seperate into one-hundred-twenty-eighth fractions
				if (n128thsNumberFormat == null) {
					n128thsNumberFormat = new ExchangeNumberFormat(128);
				}

				returnFormat = n128thsNumberFormat;
			}
				break;
			case 66: {
				// Seperate into two-fifty-sixth fractions
				if (n256thsNumberFormat == null) {
					n256thsNumberFormat = new ExchangeNumberFormat(256);
				}

				returnFormat = n256thsNumberFormat;
			}
				break;
			case 67: {
				// half sixty-fourth fractional appended
				if (halfSixtyFourthsNumberFormat == null) {
					halfSixtyFourthsNumberFormat = new ExchangeNumberFormat(64, 2);
				}

				returnFormat = halfSixtyFourthsNumberFormat;
			}
				break;
			case 68: {
				// quarter sixty-fourth fractional appended
				if (qrtrSixtyFourthsNumberFormat == null) {
					qrtrSixtyFourthsNumberFormat = new ExchangeNumberFormat(64, 4);
				}

				returnFormat = qrtrSixtyFourthsNumberFormat;
			}
				break;
			case 69: {
				// eighth sixty-fourth fractional appended
				if (eighthSixtyFourthsNumberFormat == null) {
					eighthSixtyFourthsNumberFormat = new ExchangeNumberFormat(64, 8);
				}

				returnFormat = eighthSixtyFourthsNumberFormat;
			}
				break;
			case 70: {
				// Seperate into five-hundred-twelfth fractions
				if (n512thsNumberFormat == null) {
					n512thsNumberFormat = new ExchangeNumberFormat(512);
				}

				returnFormat = n512thsNumberFormat;
			}
				break;
			case 71: {
				// Seperate into one-thousand-twenty-fourth fractions
				if (n1024thsNumberFormat == null) {
					n1024thsNumberFormat = new ExchangeNumberFormat(1024);
				}

				returnFormat = n1024thsNumberFormat;
			}
				break;
			// Bases without an exchange formatter fall back to decimal parsing.
			default:
				returnFormat = defaultFormat;
			}
		}

		return returnFormat;
	}
	
	/**
	 * Checks to see if the source String text has a quarter 32nds or 64ths
	 * decimal character in it. If not, check to see if it has a space or a
	 * slash. If so, consider it as fraction format. Otherwise it is decimal
	 * format if it has a decimal separator or (if the price base isn't set)
	 * can be parsed as a double.
	 * 
	 * @param source
	 *            the source string
	 * @return the format to use when parsing the source string
	 */
	private NumberFormats getFormatType(String source) {
		NumberFormats retVal = NumberFormats.UNKNOWN;

		char decimalSeperator = defaultFormat.getDecimalFormatSymbols().getDecimalSeparator();

		int spaceIndex = source.indexOf(' ');
		// Each marker must sit at index > 0 to count (this search also starts at 1), so a space,
		// slash or quarter character in the first position is ignored.
		int qrtr32Index = source.indexOf(this.qrtr32Format.getDecimalCharacter(), 1);
		int slashIndex = source.indexOf('/');
		int qrtr64Index = source.indexOf(this.qrtr64Format.getDecimalCharacter());

		// Checks run in this order: quarter 32nds, quarter 64ths, fraction, decimal. E.g. "101
		// 1/2" is FRACTION; "1015" is DEFAULT only while no price base is set, otherwise UNKNOWN.
		if (qrtr32Index > 0) {
			retVal = NumberFormats.QRTR32;
		} else if (qrtr64Index > 0) {
			retVal = NumberFormats.QRTR64;
		} else if (spaceIndex > 0 || slashIndex > 0) {
			retVal = NumberFormats.FRACTION;
		} else if (source.indexOf(decimalSeperator) >= 0 || (!priceBaseSet && isDouble(source))) {
			retVal = NumberFormats.DEFAULT;
		}

		return retVal;
	}

	/**
	 * Checks to see if the source string can be parsed in into a double
	 * 
	 * @param source
	 *            the source string
	 * @return true if the source text can be parsed a double, false otherwise
	 */
	private boolean isDouble(String source) {
		boolean retVal = false;

		try {
			// Double.parseDouble also accepts forms such as "1e3" and "NaN" and surrounding
			// whitespace, so these count as decimal too.
			Double.parseDouble(source);
			retVal = true;
		} catch (NumberFormatException e) {
			// Ignore the error and just return false
		}

		return retVal;
	}
	
	/**
	 * @param lenient lenient parse parameter
	 */
	public void setLenientParse(boolean lenient){
		// When false, parse rejects input that has trailing unparsed characters.
		this.lenientParse=lenient;
	}
}
