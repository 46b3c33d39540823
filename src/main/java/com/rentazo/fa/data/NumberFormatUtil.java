package com.rentazo.fa.data;

import com.rentazo.util.UserContext;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatUtil{

	public static final String EMPTY_STRING = "";
	public static final String SLASH_STRING = "/";
	
	public static final String DASH = "-";
	public static final String SPACE_STRING = " ";
	public static final String APOSTROPHE_STRING = "'";
	public static final String ZERO_STRING = "0";
	//Variable Fractions of a 32nd
	private static final String QUARTER_STRING = "1/4";
	private static final String EIGHTH_STRING = "1/8";
	private static final String HALF_STRING = "1/2";
	private static final String THREE_QUARTER_STRING = "3/4";
	private static final String THREE_EIGHTH_STRING = "3/8";
	private static final String FIVE_EIGHTH_STRING = "5/8";
	private static final String SEVEN_EIGHTH_STRING = "7/8";
	private static final String OPEN_PARENTHESES = "(";
	private static final String CLOSE_PARENTHESES = ")";
	
	public static final int PriceFormatFractional = 1;
	public static final int PriceFormatDecimal = 2;
	public static final int PriceFormatExchange = 3;
	
	/**
	 * Marketplace price base. Price base IDs from market site
	 */
	public static enum PriceBaseEnum {
		/**
		 * Each entry gives id, max fraction digits, long multiplier, denominator, whether the
		 * multiplier is 256-based, and for fractional bases the smallest price step. Ids must be
		 * unique because lookup returns the first match.
		 */
		B_1( 0, 4, 256, 100, true),
		B_10( 21, 4, 2560, 100, true),
		B_100( 22, 4, 25600, 100, true),
		B_1K( 23, 4, 256000, 100, true), 
		B_10K( 24, 4, 2560000, 100, true), 
		B_100K( 25, 5, 25600000, 100, true),
		B_1M( 26, 6, 256000000, 100, true),
		B_10M( 27, 7, 2560000000L, 100, true),
		B_100M( 28, 8, 25600000000L, 100, true),
		B_1B( 29, 9, 256000000000L, 100, true),
		B_REAL_1( 40, 0, 1, 100, false),
		B_REAL10( 41, 1, 10, 100, false),
		B_REAL100( 42, 2, 100, 100, false),
		B_REAL1K( 43, 3, 1000, 100, false), 
		B_REAL10K( 44, 4, 10000, 100, false), 
		B_REAL100K( 45, 5, 100000, 100, false),
		B_REAL1M( 46, 6, 1000000, 100, false),
		B_REAL10M( 47, 7, 10000000, 100, false),
		B_REAL100M( 48, 8, 100000000, 100, false),
		B_2( 2, 8, 256, 2, true, 1d/2d), //count by halfs
		B_4( 4, 8, 256, 4, true, 1d/4d), 
		B_8( 8, 8, 256, 8, true, 1d/8d), 
		B_16( 16, 8, 256, 16, true, 1d/16d), 
		B_128( 65, 8, 256, 128, true, 1d/128d), 
		B_256( 66, 8, 256, 256, true, 1d/256d), 
		B_512( 70, 9, 512, 512, true, 1/512d), 
		B_1024( 71, 10, 1024, 1024, true, 1/1024d),
		B_32FULL( 32, 8, 256, 32, true,1d/32d),
		B_32HALF( 33, 8, 256, 64, true, 1d/64d),
		B_32QRTR( 34, 8, 256, 128, true,1d/128d),
		B_32EIGHT( 35, 8, 256, 256, true, 1d/256d),
		B_64FULL( 64, 8, 256, 64, true,1d/64d),
		B_64HALF( 67, 8, 256, 128, true,1d/128d),
		B_64QRTR( 68, 8, 256, 256, true,1d/256d),
		B_64EIGHT( 69, 9, 512, 512, true,1d/512d),
		B_LARGENUMBER( 49, 4, 1, 100, false);// used for large digits displays

		/**
		 * Holds values() once, since values() builds a new array on every call and lookup runs per
		 * formatted price.
		 */
		static PriceBaseEnum items[] = null;
		
		final int id;
		final int maxNumFractionalDigits; // Max. digits to the right of the
											// decimal point for this base.
		final long multiplier; // Integer multiplier for base to convert price
								// to long.
		final Double fractionalStep;
		final long denominator;
		final boolean isMultiplyBy256;

		static {
			items = PriceBaseEnum.values();
		}
		
		PriceBaseEnum(int id, int maxNumFractionalDigits, long multiplier,
				long denominator, boolean isMultipliedBy256) {
			this.id = id;
			this.multiplier = multiplier;
			this.isMultiplyBy256 = isMultipliedBy256;
			this.denominator = denominator;
			this.maxNumFractionalDigits = maxNumFractionalDigits;
			this.fractionalStep = null;
		}
		
		PriceBaseEnum(int id, int maxNumFractionalDigits, long multiplier,
				long denominator, boolean isMultipliedBy256, double fractionalStep) {
			this.id = id;
			this.multiplier = multiplier;
			this.isMultiplyBy256 = isMultipliedBy256;
			this.denominator = denominator;
			this.maxNumFractionalDigits = maxNumFractionalDigits;
			this.fractionalStep = fractionalStep;
		}	
		
		/**
		 * Linear scan, and null for an unknown id. Callers then fall back to multiplier 1,
		 * denominator 1 and four fraction digits.
		 */
		public static PriceBaseEnum lookup(int id){
			for (PriceBaseEnum pbase : items) {
				if(pbase.getId()==id){
					return pbase;
				}
			}
			return null;
		}
		
		public int getId() {
			return this.id;
		}

		public int getMaxNumFractionalDigits() {
			return this.maxNumFractionalDigits;
		}
		
		public long getMultiplier() {
			return this.multiplier;
		}

		public long getDenominator() {
			return this.denominator;
		}
		
		public boolean isMultiplyBy256(){
			return this.isMultiplyBy256;
		}
		public Double getFractionalStep(){
			return this.fractionalStep;
		}
	
	}
	
	public static enum PriceFormatType {
		Unknown, Fractional, Decimal, Exchange
	}
	
	//--system properties--
	private static PriceFormatType systemPriceFormatType = PriceFormatType.Unknown;
	private static boolean useParenthesesForNegative = false;
	
	/**
	 * Sets the system price format type.
	 */
	public static void setSystemFormatType(PriceFormatType formatType){
		// This setting and useParenthesesForNegative are static, so they apply to every thread and
		// caller at once.
		systemPriceFormatType = formatType;
	}
	
	public static PriceFormatType getSystemFormatType(){
		return systemPriceFormatType;
	}
		
	public static void setUseParenthesesForNegative(boolean useParentheses){
		useParenthesesForNegative = useParentheses;
	}	

	/*
	 * Cached number formatters. Be sure to reset the negative prefix/suffix
	 * before usage.
	 */
	private static ThreadLocal<DecimalFormat> formatter2Min4MaxPerThread = new ThreadLocal<DecimalFormat>(){
		@Override
		public DecimalFormat initialValue() {
			// DecimalFormat is not thread-safe, so each thread gets its own instance. Callers
			// change its prefix and suffix, and those changes persist for later calls on the same
			// thread.
			DecimalFormat format = new StrictRoundDecimalFormat();
			format.setMaximumFractionDigits(4);
			format.setMinimumFractionDigits(2);
			return format;
		}
	};

	private static ThreadLocal<DecimalFormat> formatter2Min2MaxPerThread = new ThreadLocal<DecimalFormat>(){
		@Override
		public DecimalFormat initialValue() {
			DecimalFormat format = new StrictRoundDecimalFormat();
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(2);
			return format;
		}
	};
	
	private static ThreadLocal<DecimalFormat> formatter0Min2MaxPerThread = new ThreadLocal<DecimalFormat>(){
		@Override
		public DecimalFormat initialValue() {
			DecimalFormat format = new StrictRoundDecimalFormat();
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(0);
			return format;
		}
	};
	
	private static ThreadLocal<DecimalFormat> formatter0Min0MaxPerThread = new ThreadLocal<DecimalFormat>(){
		@Override
		public DecimalFormat initialValue() {
			DecimalFormat format = new StrictRoundDecimalFormat();
			format.setMaximumFractionDigits(0);
			format.setMinimumFractionDigits(0);
			return format;
		}
	};

	private static ThreadLocal<NumberFormat> integerNumberFormatterPerThread = new ThreadLocal<NumberFormat>(){
		@Override
		public NumberFormat initialValue() {
			// Uses the default locale with grouping, and pads to at least two digits, e.g. 5
			// prints "05".
			NumberFormat format = NumberFormat.getInstance();
			format.setMinimumIntegerDigits(2);
			return format;
		}
	};
	
	private static ThreadLocal<DecimalFormat> formatter2Min8MaxPerThread = new ThreadLocal<DecimalFormat>(){
		@Override
		public DecimalFormat initialValue() {
			DecimalFormat format = new StrictRoundDecimalFormat();
			format.setMaximumFractionDigits(8);
			format.setMinimumFractionDigits(2);
			return format;
		}
	};


	private static ThreadLocal<DecimalFormat> formatter2Min10MaxPerThread = new ThreadLocal<DecimalFormat>(){
		@Override
		public DecimalFormat initialValue() {
			DecimalFormat format = new StrictRoundDecimalFormat();
			format.setMaximumFractionDigits(10);
			format.setMinimumFractionDigits(2);
			return format;
		}
	};

	
	/**
	 * Converts through a double and truncates, e.g. 256 at multiplier 256 to multiplier 100 gives
	 * 100. A value of 1 gives 0.390625 and then 0. Unknown ids use multiplier 1.
	 */
	public static long convertPriceBase(long value, int fromPriceBase,int toPriceBase){
		long outValue = value;
		if(fromPriceBase!=toPriceBase){
			long multiplier = getPriceBaseMultiplier(fromPriceBase);
			double fromValue = (double)value/multiplier;
			multiplier = getPriceBaseMultiplier(toPriceBase); 
			outValue = (long)(fromValue * multiplier);
		}
		return outValue;
	}
	
	/**
	 * Returns a formatted string for a 1/256.
	 * 
	 * @param inValue
	 *            Ex. 64 returns "0.25".
	 * @return a formatted string for inValue/256.
	 */
	public static String get256String(int inValue) {
		return getNumberString(inValue, 256, 4);
	}

	
	/**
	 * Returns a formatted string for a "decimal" format number.
	 * 
	 * @param inValue
	 *            the number to be formatted.
	 * @param divisor
	 *            the value inValue is divided by.
	 * @param maxFractionDigits
	 *            the maximum number of fraction digits allowed for decimal.
	 * @return a formatted string for a "decimal" format number.
	 */
	public static String getNumberString(int inValue, int divisor,
			int maxFractionDigits) {
		// Float keeps about seven significant digits, e.g. 64/256 gives "0.25".
		float floatValue = (float) inValue / divisor;
		return roundFloatTo(floatValue, maxFractionDigits);
	}

	/**
	 * Parses "3 1/2" to 3.5, "1/2" to 0.5 and "7" to 7. An empty string gives 0.
	 */
	public static double getDoubleFromFraction(String inValue) {
		
		// Trimmed first so outer spaces are not taken as the whole/fraction separator.
		inValue = inValue.trim();
		int slashIndex = inValue.indexOf('/');
		int spaceIndex = inValue.indexOf(' ');// 3 1/2
		int wholeNumber = 0;
		double decimal = 0;
		String wholeNumberString;
		String numeratorString;
		String denomString;

		if (spaceIndex < 0 && slashIndex < 0) {
			//is probably just an integer
			spaceIndex = inValue.length();
			wholeNumberString = inValue.substring(0, spaceIndex);
			if (wholeNumberString.length() == 0) {
				wholeNumber = 0;
			}
			else {
				wholeNumber = Util.parseInt(wholeNumberString);
			}
		}

		// Check for whole number.
		if (spaceIndex > -1 && spaceIndex < slashIndex) {
			// A whole number is read only when a space comes before the slash.
			wholeNumberString = inValue.substring(0, spaceIndex);
			wholeNumber = Util.parseInt(wholeNumberString);
		}
		if (slashIndex > -1) //there may not be fraction if just an integer
		{
			if (spaceIndex < 0) { //check again!
				// Without a space the numerator starts at index 0.
				spaceIndex = 0; // Was no space, so no whole number.
			}
			numeratorString = inValue.substring(spaceIndex, slashIndex);
			numeratorString = numeratorString.trim();
			int numerator = Util.parseInt(numeratorString);
			denomString = inValue.substring(slashIndex + 1);
			denomString = denomString.trim();
			int denom = Util.parseInt(denomString);
			// Division is done in double, so a zero denominator yields Infinity or NaN rather than
			// throwing.
			decimal = (double) numerator / (double) denom;
		}
		return wholeNumber + decimal;
	}
	
	public static double getDoubleValue(long price, int priceBase) {
		return getDoubleValue(price, priceBase, priceBase);
	}
	
	public static double getDoubleValue(long price, int serverPriceBase, int displayPriceBase) {
		long multiplier = getPriceBaseMultiplier(serverPriceBase);
		double returnValue = (double) price/(double)multiplier;
		// Divides by the server base's multiplier but rounds to the display base's digit count, so
		// the two bases may differ.
		returnValue = Util.strictRound(returnValue, getMaxNumFractionDigits(displayPriceBase));
		return returnValue;
	}

	/**
	 * Returns exchange price-string based on given double, spread and divisor
	 */
	public static String getExchangePriceString(double inValue, int baseSize, int partSize, boolean useParts) {
		// Builds exchange-style prices where the fraction is written as digits glued to the whole
		// number, e.g. 101.125 at base 32 gives "101" + "04" = "10104".
		StringBuilder resultBuffer = new StringBuilder();

		if (useParts) {
			// set some internal base related definitions
			int modSize = baseSize * partSize;
			// length of string representation must be the same as
			// base-amount is long
			String tmpString = Integer.toString(baseSize) + Integer.toString(partSize);
			// Width of the fraction column: the digit count of base followed by part size, e.g.
			// "32" and "4" gives 3.
			int tmpSize = tmpString.length();
	
			// handle negative numbers
			boolean isNegative = (inValue < 0);
	
			inValue = Math.abs(inValue);
			double retValue = inValue % 1;
			// Count of parts-of-a-step, e.g. 0.515625 at 32 x 4 gives 66. The (int) casts floor
			// rather than round.
			int size = (int) (retValue * modSize); // this is our '64th
													// (+(x/y))
			int intDuo = (int) (retValue * baseSize); // this is our '16th
			// Leftover parts within one step, e.g. 66 % 4 = 2, which becomes 2/4 = 0.5 below.
			int subDuo = size % partSize;
			double decimalPartOnly = subDuo / (double) partSize; // the stuff
																	// after the
																	// '64th
			String subDuoStr = Double.toString(decimalPartOnly);
			// Only the first digit after the decimal point of the part fraction is kept: 0.5 gives
			// '5', 0.25 gives '2', 0.375 gives '3'. So 101.515625 at base 32 with 4 parts gives
			// "101165".
			String sizeStr = (intDuo == 0) ? String.valueOf(subDuoStr.charAt(2)) : Integer.toString(intDuo)
					+ subDuoStr.charAt(2);
	
			int cntr = sizeStr.length();
	
			// set whole number
			Double integerPartOnly = inValue - retValue;
	
			// check for negative
			if (isNegative && !useParenthesesForNegative) {
				resultBuffer.append('-');
			} else if (isNegative) {
				resultBuffer.append(OPEN_PARENTHESES);
			}
	
			// check whole number size and add values as needed
			if (integerPartOnly > 0) {
				resultBuffer.append(integerPartOnly.longValue());
	
				// Left-pads the fraction to the column width, e.g. 16ths "40" becomes "040".
				// Padding is applied only when there is a whole number, so 0.125 at base 32 prints
				// just "4".
				for (int xx = cntr; xx < tmpSize; xx++) {
					resultBuffer.append('0');
				}
			}
	
			resultBuffer.append(sizeStr);

			// add closing parentheses
			if (isNegative && useParenthesesForNegative) {
				resultBuffer.append(CLOSE_PARENTHESES);
			}
		} else {
			// length of string representation must be the same as
			// base-amount is long
			String tmpString = Integer.toString(baseSize);
			int tmpSize = tmpString.length();
	
			// handle negative numbers
			boolean isNegative = (inValue < 0);
	
			inValue = Math.abs(inValue);
			double retValue = inValue % 1;
			// Whole steps in the fraction, truncated, e.g. 0.5 at base 32 gives 16.
			int duo = (int) (retValue * baseSize); // this is our '16th
			String duoStr = Integer.toString(duo);
	
			int cntr = duoStr.length();
	
			// set whole number
			Double intDuo = inValue - retValue;
	
			// check for negative
			if (isNegative && !useParenthesesForNegative) {
				resultBuffer.append('-');
			} else if (isNegative) {
				resultBuffer.append(OPEN_PARENTHESES);
			}
	
			// check whole number size and add values as needed
			if (intDuo > 0) {
				resultBuffer.append(intDuo.longValue());
	
				// Zero-pads so the fraction always has as many digits as the base, e.g. 4 of 32
				// prints "04".
				for (int xx = cntr; xx < tmpSize; xx++) {
					resultBuffer.append('0');
				}
			}
	
			resultBuffer.append(duoStr);

			// add closing parentheses
			if (isNegative && useParenthesesForNegative) {
				resultBuffer.append(CLOSE_PARENTHESES);
			}
		}
		return resultBuffer.toString();
	}


	/**
	 * @param inString
	 * @return the float value of inString
	 */
	public static float getFloat(String inString) {
		return Float.valueOf(inString).floatValue();
	}

	/**
	 * Returns a string representation of a price. Converts the price to a long value scaled by multiplier, rounded.<Br>
	 * Eliminates fraction if possible ("6" instead of "6 0/256").<br>
	 * 
	 * @param dblValue
	 *            price as a double
	 * @param multiplier
	 *            scale of the fraction (e.g. 256)
	 * @param minimumDenom
	 *            minimum denominator allowed (if 2, reduces "52/256" to
	 *            "26/128" and then "13/64").
	 * 
	 * @return a string representation of a price.
	 */
	public static String getFractionString(double dblValue, long multiplier,
			long minimumDenom) {
		// Rounds to the nearest 1/multiplier before formatting, e.g. 6.5 at 256 gives 1664 and
		// then "6 1/2" with minimum denominator 2.
		long longValue = Math.round(dblValue * multiplier);
		return getFractionString(longValue, multiplier,
				minimumDenom);
	}

	public static String getFractionString(long inValue, long minimumDenom) {
		return getFractionString(inValue, 256, minimumDenom);
	}
	
	/**
	 * Returns a string representation of a price. Eliminates fraction if
	 * possible ("6" instead of "6 0/256").
	 * 
	 * @param longValue
	 *            price as a long, scaled by multiplier.
	 * @param multiplier
	 *            scale of the fraction (e.g. 256)
	 * @param minimumDenom
	 *            minimum denominator allowed (if 2, reduces "52/256" to
	 *            "26/128" and then "13/64").
	 * @return a string representation of a price.
	 */
	public static String getFractionString(long longValue, long multiplier,
			long minimumDenom) {
		// Long division truncates toward zero, so -600/256 gives whole -2 and the fraction keeps
		// only the magnitude 88, reduced to "11/32". The sign therefore rides on the whole number.
		long wholeNumber = longValue / multiplier;

		// Adjust fraction to lowest possible value.
		long numerator = Math.abs(longValue % multiplier);
		String rightString = "";
		// Halves numerator and denominator while the numerator is even and the denominator is
		// still above minimumDenom. Fractions therefore never go coarser than minimumDenom: with
		// 4, one half prints as "2/4" and a quarter as "1/4".
		if (numerator != 0) {
			long denom = multiplier;
			boolean divisorFound = false;
			while (!divisorFound) {
				if ((numerator & 1) == 0 && denom > minimumDenom) {
					numerator = numerator >>> 1;
					denom = denom >>> 1;
				} else {
					divisorFound = true;
				}
			}
			rightString = numerator + "/" + denom;
		}

		String returnString = "";
		if (wholeNumber == 0L && numerator == 0L) {
			returnString = "0";
		} else if (wholeNumber == 0L) {
			// With no whole number the sign would otherwise be lost, so it is put on the fraction
			// itself, e.g. -128 at 256 gives "-1/2".
			if (longValue < 0) {
				rightString = "-" + rightString;
			}
			returnString = rightString;
		} else if (numerator == 0L) {
			returnString = Long.toString(wholeNumber);
		} else { // Whole number and fraction
			returnString = wholeNumber + " " + rightString;
		}
		return returnString;
	}

	/**
	 * @param inString
	 * @return the int value of inString
	 */
	public static int getInt(String inString) {
		return Integer.valueOf(inString).intValue();
	}

	/**
	 * @param value
	 * @return the given value as an int string
	 */
	public static String getIntegerString(long value){
		return integerNumberFormatterPerThread.get().format(value);
	}
	
	/**
	 * @param inValue
	 * @return a string representation of inValue
	 */
	public static String getLargeNumber(long inValue) {
		String numString = Long.toString(Math.abs(inValue));
		int length = numString.length();
		// Picks an increment from the digit count rounded down to a multiple of three, e.g.
		// 1,234,567 has 7 digits, giving 6 and then 10^5. That shows "1.2M". Numbers under 100
		// give (int) 0.1 = 0, so no fraction is shown.
		int labelIncrement = length / 3; // estimate the label incr
		labelIncrement *= 3;
		labelIncrement = (int) Math.pow(10, labelIncrement - 1);
		return getLargeNumber(inValue, labelIncrement);
	}

	/**
	 * @param inValue
	 * @param inLabelIncrement
	 * @return a string representation of inValue
	 */
	public static String getLargeNumber(long inValue, long inLabelIncrement) {
		// Scales to K, M or B by magnitude. Fraction digits are shown only when the increment is
		// finer than that unit, e.g. 1,234,567 with increment 1000 gives "1.234M".
		long labelDivider = 1L;
		String labelMultiplierString = "";
		long absLabelValue = Math.abs(inValue);
		if (absLabelValue < 1000L) {
			labelDivider = 1L;
		} else if (absLabelValue < 1000000L) {
			labelDivider = 1000L;
			labelMultiplierString = "K";
		} else if (absLabelValue < 1000000000L) {
			labelDivider = 1000000L;
			labelMultiplierString = "M";
		} else {
			labelDivider = 1000000000L;
			labelMultiplierString = "B";
		}

		long newLabelValue = (inValue / labelDivider);
		String fractionString = "";

		// Show decimal digits only down to the size of inLabelIncrement, so
		// 987,133,000,000 shows 987.1 rather than 987 for inLabelIncrement =
		// 100,000,000,000
		if (inLabelIncrement > 0) {
			int labelIncDP = powerOf10(inLabelIncrement);
			int labelDivDP = powerOf10(labelDivider);
			if (labelDivDP > labelIncDP) {
				// Remainder below the unit taken as a magnitude, so a negative value keeps its
				// sign only on the integer part, e.g. "-1.2M".
				long fractionValue = (absLabelValue - Math.abs(newLabelValue)
						* labelDivider);
				fractionValue /= (long) Math.pow(10, labelIncDP);
				if (fractionValue != 0L) {
					fractionString = '.' + Long.toString(fractionValue);
				}
			}
		}

		return Long.toString(newLabelValue) + fractionString
				+ labelMultiplierString;
	}

	protected static int powerOf10(long inNumber) {
		// Digit count minus one, which equals the exponent only for exact powers of ten such as
		// 1000 giving 3.
		String numString = Long.toString(inNumber);
		return numString.length() - 1;
	}


	public static long getLongValue(double price, int serverPriceBase) {
		long multiplier = getPriceBaseMultiplier(serverPriceBase);
		// Rounds to the nearest whole step of the server base, e.g. 101.5 at 256 gives 25984.
		double doubleValue = Math.round(price * multiplier);
		return (long) doubleValue;
	}


	public static int getMaxNumFractionDigits(int displayPriceBase) {
		// Unknown ids get four digits.
		int maxNumFractionDigits = 4; //default to 4
		PriceBaseEnum priceBase = PriceBaseEnum.lookup(displayPriceBase);
		if(priceBase != null) {
			maxNumFractionDigits = priceBase.getMaxNumFractionalDigits();
		}
		return maxNumFractionDigits;
	}	
	

	private static String getNumberString(long inValue, long divisor, int maxFractionDigits,
			int displayPriceBase) {
	
		boolean showFractionalAsDecimal = isShowFractionalAsDecimal(inValue, divisor, maxFractionDigits, displayPriceBase);
		String returnValue;
		// A price that fails the fit test goes to decimals even when the system format is
		// Exchange. Unknown system format falls through to the fractional form.
		if (systemPriceFormatType == PriceFormatType.Decimal || showFractionalAsDecimal)
		{
			returnValue = getSystemDecimalFormatNumberString(inValue, divisor, maxFractionDigits);
		}
		else if (systemPriceFormatType == PriceFormatType.Exchange){
			returnValue = getSystemExchangeFormatNumberString(inValue, divisor, maxFractionDigits, displayPriceBase);
		} 
		else {
			returnValue = getSystemFractionalFormatNumberString(inValue, divisor, maxFractionDigits, displayPriceBase);
		}
		return returnValue;	
	}
	
	/**
	 * Splits a price scaled by divisor into whole, 32nds or 64ths, and a leftover fraction of one
	 * part. E.g. 25988 with divisor 256 and 32 parts: 101 whole, 132/256 = 0.515625, times 32 =
	 * 16.5, giving "101-16 1/2".
	 */
	public static String getPartsQRTRString(String wholeDelim, double parts, long inValue, long divisor, boolean allowVariableFraction) {
		long wholeNumber0;
		long remainderOriginalBase;
		
		double remainderDecimal;
		double remainderParts;
		long remainderPartsWhole;
		double remainderPartsRemainder;
		boolean isNegative = false;
		String wholeRemainderString;
		long wholeNumberOriginalBase;
		String remainderRemainderString;
		// The sign is stripped first so the integer division and remainder below work on a
		// positive value. It is put back at the end as a leading '-' or as parentheses around the
		// whole string.
		if (inValue < 0) {
			isNegative = true;
			inValue *= -1;
		}
		wholeNumber0 = inValue / divisor; // Always whole.
		wholeNumberOriginalBase = wholeNumber0 * divisor;
		remainderOriginalBase = inValue - wholeNumberOriginalBase;
		remainderDecimal = (double) remainderOriginalBase / (double) divisor;
		remainderParts = remainderDecimal * parts;
		remainderPartsWhole = (long) remainderParts;
		remainderPartsRemainder = remainderParts - remainderPartsWhole;
		// The integer formatter keeps at least two digits, so 5 parts prints "05" and the part
		// column keeps a fixed width.
		wholeRemainderString = integerNumberFormatterPerThread.get().format(
				remainderPartsWhole);
		remainderRemainderString = "";

		if (remainderPartsRemainder > 0.0) {
			// These exact == tests hold because remainder/divisor times 32 or 64 is an exact
			// binary fraction when divisor is a power of two, as the 256-based multipliers are.
			if (remainderPartsRemainder == .125) {
				remainderRemainderString = EIGHTH_STRING;
			} else if (remainderPartsRemainder == .25) {
				remainderRemainderString = QUARTER_STRING;
			} else if (remainderPartsRemainder == .375) {
				remainderRemainderString = THREE_EIGHTH_STRING;
			} else if (remainderPartsRemainder == .5) {
				remainderRemainderString = HALF_STRING;
			} else if (remainderPartsRemainder == .625) {
				remainderRemainderString = FIVE_EIGHTH_STRING;
			} else if (remainderPartsRemainder == .75) {
				remainderRemainderString = THREE_QUARTER_STRING;
			} else if (remainderPartsRemainder == .875) {
				remainderRemainderString = SEVEN_EIGHTH_STRING;
			} else if(allowVariableFraction){
				// Other leftovers are scaled to 256ths and reduced, e.g. 0.0625 gives 16/256 and
				// then "1/16"; the value is below 256, so no whole number is printed.
				remainderRemainderString = (getFractionString(
						(long) (remainderPartsRemainder * 256d), 2L));
			} 
		}
		String returnValue = Long.toString(wholeNumber0);
		// With no leftover and no parts only the whole number is printed, e.g. "101". A zero part
		// count with a leftover still prints "00", as in "101-00 1/2".
		if (remainderPartsRemainder != 0.0) {
			returnValue += wholeDelim + wholeRemainderString + SPACE_STRING + remainderRemainderString;
		} else if (remainderPartsWhole != 0) {
			returnValue += wholeDelim + wholeRemainderString; // Have handled whole numbers & no fraction above.
		} 
		if (isNegative && !useParenthesesForNegative) {
			returnValue = '-' + returnValue;
		} else if (isNegative) {
			returnValue = OPEN_PARENTHESES + returnValue + CLOSE_PARENTHESES;
		}
		return returnValue;
	}

	/**
	 * @param inServerPriceBase
	 * @return long denominator that corresponds to inServerPriceBase.
	 */
	public static long getPriceBaseDenominator(int inServerPriceBase) {
		// Unknown ids get denominator 1.
		long denominator = 1L;
		PriceBaseEnum priceBase = PriceBaseEnum.lookup(inServerPriceBase);
		if(priceBase!=null){
			denominator = priceBase.getDenominator();
		}
		return denominator;
	}

	/**
	 * @param inServerPriceBase
	 * @return long multiplier that corresponds to inServerPriceBase.
	 */
	public static long getPriceBaseMultiplier(int inServerPriceBase) {
		// Unknown ids get multiplier 1, so a long price is then treated as already unscaled.
		long multiplier = 1L;
		PriceBaseEnum priceBase = PriceBaseEnum.lookup(inServerPriceBase);
		if(priceBase!=null){
			multiplier = priceBase.getMultiplier();
		}
		return multiplier;
	}
	

	private static String getSystemDecimalFormatNumberString(long longValue, long divisor, int maxFractionDigits) {
		double dblValue = (double) longValue / (double) divisor;
		return roundDoubleTo(dblValue, maxFractionDigits);
	}
	
	private static String getSystemDecimalFormatNumberString(double dblValue, int maxFractionDigits) {
		return roundDoubleTo(dblValue, maxFractionDigits);
	}	
	
	private static String getSystemExchangeFormatNumberString(long inValue, long divisor, int maxFractionDigits, int displayPriceBase) {
		double value = (double) inValue / (double) divisor;
		return getSystemExchangeFormatNumberString(value, maxFractionDigits, displayPriceBase);
	}
	
	private static String getSystemExchangeFormatNumberString(double value, int maxFractionDigits, int displayPriceBase) {
		String returnValue;
		// Maps each fractional id to base and part size. 33 to 35 are 32nds split into halves,
		// quarters and eighths, and 67 to 69 are the same for 64ths. Ids not listed are shown as
		// plain decimals.
		switch(displayPriceBase){
			case 2	: //count by halfs
				returnValue = getExchangePriceString(value, 2, 1, false);
				break;
			case 4	:
				returnValue = getExchangePriceString(value, 4, 1, false);
				break;
			case 8	:
				returnValue = getExchangePriceString(value, 8, 1, false);
				break;
			case 16	:
				returnValue = getExchangePriceString(value, 16, 1, false);
				break;
			case 32	:
				returnValue = getExchangePriceString(value, 32, 1, false);				
				break;
			case 33	:
				returnValue = getExchangePriceString(value, 32, 2, true);				
				break;
			case 34	:
				returnValue = getExchangePriceString(value, 32, 4, true);				
				break;
			case 35	:
				returnValue = getExchangePriceString(value, 32, 8, true);
				break;
			case 64	:
				returnValue = getExchangePriceString(value, 64, 1, false);				
				break;	
			case 65	:
				returnValue = getExchangePriceString(value, 128, 1, false);
				break;	
			case 66	:
				returnValue = getExchangePriceString(value, 256, 1, false);				
				break;	
			case 67	:
				returnValue = getExchangePriceString(value, 64, 2, true);				
				break;	
			case 68	:
				returnValue = getExchangePriceString(value, 64, 4, true);				
				break;	
			case 69	:
				returnValue = getExchangePriceString(value, 64, 8, true);				
				break;	
			case 70	:
				returnValue = getExchangePriceString(value, 512, 1, false);
				break;	
			case 71	:
				returnValue = getExchangePriceString(value, 1024, 1, false);				
				break;	
			default:
				returnValue = roundDoubleTo(value, maxFractionDigits);
				break;			
		}
		return returnValue;
	}
	
	private static String getSystemFractionalFormatNumberString(long longInValue, long divisor, int maxFractionDigits, int displayPriceBase){					
		double dblValue = (double)longInValue/(double)divisor;
		boolean showFractionalAsDecimal = isShowFractionalAsDecimal(longInValue, divisor, maxFractionDigits, displayPriceBase);
		String returnValue;
		// The decimal fallback always uses '-' for negatives, whatever the parentheses setting is.
		if (showFractionalAsDecimal){
			returnValue = roundDoubleToIgnoreParenthesis(dblValue, maxFractionDigits);
		} else {
			// Fractional display by base id. 2 to 16, 65 and 66 reduce 256ths down to that
			// denominator, while 70 and 71 use 512ths and 1024ths.
			switch(displayPriceBase){
				case 2	: //count by halfs
					returnValue = getFractionString(dblValue, 256,  2);
					break;
				case 4	:
					returnValue = getFractionString(dblValue, 256, 4);
					break;
				case 8	:
					returnValue = getFractionString(dblValue, 256, 8);
					break;
				case 16	:
					returnValue = getFractionString(dblValue, 256, 16);
					break;
				case 32	:
				case 33	:
				case 34	:
				case 35	:
					// All 32nd bases share one layout with a dash delimiter. Leftovers that are
					// not eighths of a 32nd are still written as a reduced fraction.
					returnValue = getPartsQRTRString(DASH, 32.0d, longInValue, divisor, true);
					break;
				case 64	:
				case 67	:
				case 68	:
				case 69	:
					// 64th bases use an apostrophe delimiter, and leftovers that are not eighths
					// of a 64th are not written as a fraction.
					returnValue = getPartsQRTRString(APOSTROPHE_STRING, 64.0d, longInValue, divisor, false);
					break;
				case 65	:
					returnValue = getFractionString(dblValue, 256, 128);
					break;	
				case 66	:
					returnValue = getFractionString(dblValue, 256, 256);
					break;	
				case 70	:
					returnValue = getFractionString(dblValue, 512, 512);
					break;	
				case 71	:
					returnValue = getFractionString(dblValue, 1024, 1024);
					break;	
				default:
					returnValue = roundDoubleToIgnoreParenthesis(dblValue, maxFractionDigits);
					break;			
			}
		}	
		return returnValue;
	}


	public static boolean is32QRTRFraction(int priceBase) {
		boolean returnValue;
		switch(priceBase){
			case 32	:
			case 33	:
			case 34	:
			case 35	:
				returnValue = true;
				break;
			default:
				returnValue = false;
				break;
		}
		return returnValue;
	}
	
	public static boolean is64QRTRFraction(int priceBase) {
		boolean returnValue;
		switch(priceBase){
			case 64	:
			case 67	:
			case 68	:
			case 69	:
				returnValue = true;
				break;
			default:
				returnValue = false;
				break;
		}
		return returnValue;
	}	

	public static boolean isFractional(int priceBase) {
		return !isDecimal(priceBase);
	}
	
	/**
	 * Only the listed fractional ids count as fractional. Every other id, known or not, is treated
	 * as decimal.
	 */
	public static boolean isDecimal(int priceBase) {
		boolean returnValue;
		switch(priceBase){
			case 2	: //count by halfs
			case 4	:
			case 8	:
			case 16	:
			case 32	:
			case 33	:
			case 34	:
			case 35	:
			case 64	:
			case 65	:
			case 66	:
			case 67	:
			case 68	:
			case 69	:
			case 70	:
			case 71	:
				returnValue = false;
				break;
			default:
				returnValue = true;
				break;
		}
		return returnValue;
	}


	public static boolean isFractionString(String inString) {
		// '-' is searched from index 1 and the apostrophe must be past index 0, so a leading minus
		// alone does not make "-5" a fraction, while "101-16" and "101'33" do.
		return inString.indexOf('/')>=0 || inString.indexOf('-', 1)>0 || inString.indexOf('\'')>0;
	}


	public static String roundDoubleTo(double value, int maxFractionDigits) {
		DecimalFormat decimalFormat = getDecimalFormatter(2, maxFractionDigits);
		// Set on every call because the cached formatter keeps whatever the last caller on this
		// thread left.
		if (useParenthesesForNegative) {
			decimalFormat.setNegativePrefix("(");
			decimalFormat.setNegativeSuffix(")");
		} else {
			decimalFormat.setNegativePrefix("-");
			decimalFormat.setNegativeSuffix("");
		}
		return decimalFormat.format(value);
	}
	
	public static String roundDoubleTo(double value, int maxFractionDigits, UserContext uctx) {
		DecimalFormat decimalFormat = (DecimalFormat) getDecimalFormatter(2, maxFractionDigits).clone();
		decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(uctx.getLocale()));
		if (useParenthesesForNegative) {
			decimalFormat.setNegativePrefix("(");
			decimalFormat.setNegativeSuffix(")");
		} else {
			decimalFormat.setNegativePrefix("-");
			decimalFormat.setNegativeSuffix("");
		}
		return decimalFormat.format(value);
	}	
	
	public static String roundDoubleTo(double value, int maxFractionDigits, Locale locale) {
		DecimalFormat decimalFormat = (DecimalFormat) StrictRoundDecimalFormat.getInstance(locale);
		decimalFormat.setMaximumFractionDigits(maxFractionDigits);
		// Same clamp as getDecimalFormatter: min is 2 or the maximum if that is smaller, e.g. max
		// 1 gives min 1.
		int min = Math.max(0, Math.min(2, maxFractionDigits));
		decimalFormat.setMinimumFractionDigits(min);
		if (useParenthesesForNegative) {
			decimalFormat.setNegativePrefix("(");
			decimalFormat.setNegativeSuffix(")");
		} else {
			decimalFormat.setNegativePrefix("-");
			decimalFormat.setNegativeSuffix("");
		}
		return decimalFormat.format(value);
	}	
	
	/**
	 * @param value
	 *            the value to be converted to a string sans scientific notation
	 * @param maxFractionDigits
	 *            the maximum number of fraction digits
	 * @param minFractionDigits
	 *            the minimum number of fraction digits
	 * @return a string sans scientific notation
	 */
	public static String roundDoubleTo(double value, int maxFractionDigits,
			int minFractionDigits) {
		return roundDoubleTo(value, maxFractionDigits, minFractionDigits, Locale.getDefault());
	}

	/**
	 * @param value
	 *            the value to be converted to a string sans scientific notation
	 * @param maxFractionDigits
	 *            the maximum number of fraction digits
	 * @param minFractionDigits
	 *            the minimum number of fraction digits
	 * @return a string sans scientific notation
	 */
	public static String roundDoubleTo(double value, int maxFractionDigits,
			int minFractionDigits, Locale locale) {
		DecimalFormat decimalFormat = (DecimalFormat) StrictRoundDecimalFormat.getInstance(locale);
		decimalFormat.setMaximumFractionDigits(maxFractionDigits);
		decimalFormat.setMinimumFractionDigits(minFractionDigits);
		// Without the parentheses flag the locale's own negative pattern is kept.
		if (useParenthesesForNegative) {
			decimalFormat.setNegativePrefix("(");
			decimalFormat.setNegativeSuffix(")");
		}
		return decimalFormat.format(value);
	}	
	
	public static String roundDoubleToDollarDisplay(double doubleValue){
		return roundDoubleTo(doubleValue, 4);
	}
	
	public static String roundDoubleToDollarDisplay(double doubleValue, UserContext uc){
		DecimalFormat df = (DecimalFormat) formatter2Min4MaxPerThread.get().clone();
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(uc.getLocale()));
		return df.format(doubleValue);
	}	
	
	/**
	 * Returns the given value in string format, using serverPriceBase as
	 * display price base.
	 * 
	 * @param doubleValue
	 *            the value to be rounded/converted
	 * @return the given value in string format
	 */
	@Deprecated
	public static String roundDoubleToDollarDisplay(double doubleValue, int serverPriceBase) {		
		return roundDoubleToDollarDisplay(doubleValue, serverPriceBase, serverPriceBase);
	}
	
	/**
	 * Returns the given value in string format rounded according to willingness for fractions.
	 * Fractional price bases show fractions, however, fractions
	 * must give way to decimals for accuracy when fraction and price don't
	 * slot nicely.
	 * 
	 * @param doubleValue
	 *            the value to be rounded/converted
	 * @return the given value rounded in string format according to
	 *         willingness for fractions.
	 */
	public static String roundDoubleToDollarDisplay(double doubleValue, int serverPriceBase, int displayPriceBase) {
		// -1 means the value has no separate server base, so the display base is used for both.
		if (serverPriceBase == -1){
			serverPriceBase = displayPriceBase;
		}

		int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(displayPriceBase);
		// Bases with more than four digits (e.g. B_REAL100K, B_1M) take this path too, because the
		// default formatter below stops at four.
		if (isFractional(displayPriceBase) || maxFractionDigits > 4) {

			boolean showFractionalAsDecimal = isShowFractionalAsDecimal(doubleValue, serverPriceBase, displayPriceBase);
			
			if (showFractionalAsDecimal) {
				return getSystemDecimalFormatNumberString(doubleValue, maxFractionDigits);
			} else {
				long multiplier = getPriceBaseMultiplier(serverPriceBase);
				// Scaled and rounded to a whole long before going through the long-based
				// formatting.
				long longValue = (long) Util.strictRound(doubleValue * multiplier, 0);
				return toString(longValue, serverPriceBase, displayPriceBase);
			}
		} else {
			return roundDoubleToDollarDisplay(doubleValue);
		}
	}

	/**
	 * Decides whether a fractional display base must fall back to decimals. This happens when the
	 * value is not a whole number of the base's step, or when it does not survive a round trip
	 * through the server base's long form.
	 */
	static boolean isShowFractionalAsDecimal(double doubleValue, int serverPriceBase, int displayPriceBase) {
		boolean showFractionalAsDecimal = false;		
		// NaN skips both tests and returns false. Decimal display bases always return false.
		if (isFractional(displayPriceBase) && !Double.isNaN(doubleValue)) {
			//for fractional things 'decimal' values must be shown as decimals!
			Double fractionalStep = null;
			PriceBaseEnum priceBase = PriceBaseEnum.lookup(displayPriceBase);
			if(priceBase!=null){
				fractionalStep = priceBase.fractionalStep; 
			}
			
			if(fractionalStep!=null){
				// Remainder against the step, e.g. 101.51 with step 1/32 leaves 0.01. Math.abs is
				// needed because % keeps the sign of a negative price. The 1e-10 tolerance absorbs
				// binary rounding of the double.
				double remainder = doubleValue % fractionalStep;
				
				if(Math.abs(remainder)>1e-10){
					showFractionalAsDecimal = true;
				}					
			}
			
			// Round trip: scale by the server multiplier, round to a long, then scale back rounded
			// to the display base's digits. Any change beyond 1e-10 means the fraction cannot show
			// the price exactly.
			long longValue = getLongValue(doubleValue, serverPriceBase);
			double priceBack = getDoubleValue(longValue, serverPriceBase, displayPriceBase);
			
			if (Math.abs(priceBack-doubleValue)>1e-10){
				showFractionalAsDecimal = true;
			}
		}
		return showFractionalAsDecimal;
	}

	static boolean isShowFractionalAsDecimal(long longInValue, long divisor, int maxFractionDigits, int displayPriceBase) {
		boolean showFractionalAsDecimal = false;		
		if (isFractional(displayPriceBase)) {
			double dblValue = (double)longInValue/(double)divisor;
			// The value is first rounded to maxFractionDigits, so the step test sees the same
			// figure a decimal display would show.
			dblValue = Util.strictRound(dblValue, maxFractionDigits);
			
			//for fractional things 'decimal' values must be shown as decimals!
			Double fractionalStep = null;
			PriceBaseEnum priceBase = PriceBaseEnum.lookup(displayPriceBase);
			if(priceBase!=null){
				fractionalStep = priceBase.fractionalStep; 
			}
			
			if(fractionalStep!=null){
				double remainder = dblValue % fractionalStep;
				
				if(Math.abs(remainder)>1e-10){
					showFractionalAsDecimal = true;
				}					
			}
			
			if(!showFractionalAsDecimal){
				// The long form must come back unchanged after rounding and rescaling by divisor.
				// Otherwise the fraction would misstate the stored value, so decimals are shown.
				double valueA = Util.strictRound(dblValue, maxFractionDigits);
				long valueB = Math.round(valueA * divisor);
				if (longInValue != valueB){
					showFractionalAsDecimal = true;
				}
			}
		}
		return showFractionalAsDecimal;
	}

	public static String roundDoubleToIgnoreParenthesis(double value, int maxFractionDigits, UserContext uctx) {
		DecimalFormat decimalFormat = (DecimalFormat) getDecimalFormatter(2, maxFractionDigits).clone();
		decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(uctx.getLocale()));
		decimalFormat.setNegativePrefix("-");
		decimalFormat.setNegativeSuffix("");
		return decimalFormat.format(value);
	}	
	
	public static String roundDoubleToIgnoreParenthesis(double value, int maxFractionDigits) {
		DecimalFormat decimalFormat = getDecimalFormatter(2, maxFractionDigits);
		decimalFormat.setNegativePrefix("-");
		decimalFormat.setNegativeSuffix("");
		return decimalFormat.format(value);
	}

	/**
	 * Returns the cached per-thread formatter for the (2,4), (2,2), (2,8), (2,10), (0,0) and (0,2)
	 * pairs, and a new instance otherwise. Cached ones must have their negative prefix and suffix
	 * set before each use.
	 */
	static DecimalFormat getDecimalFormatter(int minFractionDigits, int maxFractionDigits) {
		DecimalFormat decimalFormat = null;
		if(minFractionDigits == 2){
			if (maxFractionDigits == 4) {
				decimalFormat = formatter2Min4MaxPerThread.get();
			} else if (maxFractionDigits == 2) {
				decimalFormat = formatter2Min2MaxPerThread.get();
			} else if (maxFractionDigits == 8){
				decimalFormat = formatter2Min8MaxPerThread.get();
			} else if (maxFractionDigits == 10){
				decimalFormat = formatter2Min10MaxPerThread.get();
			} else {
				// The minimum is clamped to at most two and at most the maximum, e.g. max 1 gives
				// min 1 and max 0 gives min 0.
				decimalFormat = (DecimalFormat) StrictRoundDecimalFormat.getInstance();
				decimalFormat.setMaximumFractionDigits(maxFractionDigits);
				decimalFormat.setMinimumFractionDigits(Math.max(0,
						Math.min(2, maxFractionDigits)));
			}
		} else if (minFractionDigits == 0){
			if (maxFractionDigits == 0){ 
				decimalFormat  = formatter0Min0MaxPerThread.get();	
			} else if (maxFractionDigits == 2){
				decimalFormat  = formatter0Min2MaxPerThread.get();
			} else {
				decimalFormat  = (DecimalFormat) StrictRoundDecimalFormat.getInstance();
				decimalFormat.setMaximumFractionDigits(maxFractionDigits);
				decimalFormat.setMinimumFractionDigits(0);
			} 
		} else {
			decimalFormat  = (DecimalFormat) StrictRoundDecimalFormat.getInstance();
			decimalFormat.setMaximumFractionDigits(maxFractionDigits);
			decimalFormat.setMinimumFractionDigits(Math.min(minFractionDigits, maxFractionDigits));			
		}
		
		return decimalFormat;
	}

	/**
	 * Returns given double rounded to the nearest penny in string format with
	 * no parenthesis.
	 * 
	 * @param value
	 *            the value to rounded to the nearest penny in string format
	 * @return given double rounded to the nearest penny in string format
	 */
	public static String roundDoubleTo0Min2Max(double value) {
		DecimalFormat decimalFormat = formatter0Min2MaxPerThread.get();
		decimalFormat.setNegativePrefix("-");
		decimalFormat.setNegativeSuffix("");
		return decimalFormat.format(value);
	}
	
	/**
	 * Returns given double rounded to the nearest whole number in string format with
	 * no parenthesis.
	 * 
	 * @param value
	 *            the value to be rounded to the nearest whole number
	 * @return given double rounded to the nearest whole number in string format
	 */
	public static String roundDoubleTo0Min0Max(double value) {
		DecimalFormat decimalFormat = formatter0Min0MaxPerThread.get();
		decimalFormat.setNegativePrefix("-");
		decimalFormat.setNegativeSuffix("");
		return decimalFormat.format(value);
	}
	
	/**
	 * Returns given double rounded to nearest 0.00000001
	 * 
	 * @param value
	 * @return String
	 */
	public static String roundDoubleTo2Min8Max(double value) {
		DecimalFormat decimalFormat = formatter2Min8MaxPerThread.get();
		decimalFormat.setNegativePrefix("-");
		decimalFormat.setNegativeSuffix("");
		return decimalFormat.format(value);
	}
	
	/**
	 * @param value
	 *            the value to be converted to a string sans scientific notation
	 * @param maxFractionDigits
	 *            the maximum number of fraction digits
	 * @param minFractionDigits
	 *            the minimum number of fraction digits
	 * @return a string sans scientific notation, sans parenthesis
	 */
	public static String roundDoubleToIgnoreParenthesis(double value, int maxFractionDigits, int minFractionDigits) {
		return roundDoubleToIgnoreParenthesis(value, maxFractionDigits, minFractionDigits, Locale.getDefault());
	}
	
	/**
	 * @param value
	 *            the value to be converted to a string sans scientific notation
	 * @param maxFractionDigits
	 *            the maximum number of fraction digits
	 * @param minFractionDigits
	 *            the minimum number of fraction digits
	 * @param locale for formatting
	 * @return a string sans scientific notation, sans parenthesis
	 */
	public static String roundDoubleToIgnoreParenthesis(double value, int maxFractionDigits, int minFractionDigits, Locale locale) {
		DecimalFormat decimalFormat = (DecimalFormat) StrictRoundDecimalFormat.getInstance(locale);
		decimalFormat.setMaximumFractionDigits(maxFractionDigits);
		decimalFormat.setMinimumFractionDigits(minFractionDigits);
		return decimalFormat.format(value);
	}

	/**
	 * Returns the given value rounded to the nearest price format.
	 * 
	 * @param floatValue
	 *            the value to be rounded to the nearest price format
	 * @return the given value rounded to the nearest price format
	 */
	public static String roundFloatTo(float floatValue, int maxFractionDigits) {
		DecimalFormat decimalFormat;
		if (maxFractionDigits == 4) {
			decimalFormat = formatter2Min4MaxPerThread.get();
		} else if (maxFractionDigits == 2) {
			decimalFormat = formatter2Min2MaxPerThread.get();
		} else {
			decimalFormat = new DecimalFormat();
			decimalFormat.setMaximumFractionDigits(maxFractionDigits);
			decimalFormat.setMinimumFractionDigits(2);
		}
		if (useParenthesesForNegative) {
			decimalFormat.setNegativePrefix("(");
			decimalFormat.setNegativeSuffix(")");
		} else {
			decimalFormat.setNegativePrefix("-");
			decimalFormat.setNegativeSuffix("");
		}
		return decimalFormat.format(floatValue);
	}
	
	/**
	 * Returns the given value rounded to at most four fraction digits in string format.
	 * 
	 * @param floatValue
	 *            the value to be rounded
	 * @return the given value rounded in string format
	 */
	public static String roundFloatToDollarDisplay(float floatValue) {
		return formatter2Min4MaxPerThread.get().format(floatValue);
	}

	/**
	 * Returns the given value rounded to the nearest penny in string format.
	 * 
	 * @param floatValue
	 *            the value to be rounded to the nearest penny
	 * @return the given value rounded to the nearest penny in string format
	 */
	public static String roundFloatToNearestCent(float floatValue) {
		DecimalFormat decimalFormat = formatter2Min2MaxPerThread.get();
		if (useParenthesesForNegative) {
			decimalFormat.setNegativePrefix("(");
			decimalFormat.setNegativeSuffix(")");
		} else {
			decimalFormat.setNegativePrefix("-");
			decimalFormat.setNegativeSuffix("");
		}
		return decimalFormat.format(floatValue);
	}

	/**
	 * @param floatValue
	 *            the value to be rounded to the nearest penny in string format
	 * @return given value rounded to the nearest penny in string format
	 */
	public static String roundFloatToNearestCentIgnoreParenthesis(float floatValue) {
		DecimalFormat decimalFormat = formatter2Min2MaxPerThread.get();
		decimalFormat.setNegativePrefix("-");
		decimalFormat.setNegativeSuffix("");
		return decimalFormat.format(floatValue);
	}

	public static String roundIntTo(int value) {
		// Max 0 goes to a fresh formatter with min 0, so this prints a rounded whole number.
		return roundDoubleTo(value, 0);
	}

	public static String roundLongTo(long value) {
		return roundDoubleTo(value, 0);
	}
	
	/**
	 * Returns the given value rounded to four fraction digits.
	 * 
	 * @param inValue
	 *            the value to be rounded
	 * @return the given value rounded to four fraction digits
	 */
	public static double roundToDollarDisplay(double inValue) {
		return Util.round(inValue, 4);
	}


	public static double roundToDollarDisplay(double inValue, int displayPriceBase) {
		return Util.round(inValue, getMaxNumFractionDigits(displayPriceBase));
	}

	/**
	 * @param inValue
	 * @param serverPriceBase
	 * @return a string representation of inValue
	 */
	@Deprecated
	public static String toString(long inValue, int serverPriceBase) {
		return toString(inValue, serverPriceBase, serverPriceBase);
	}
	
	/**
	 * @param inValue
	 *            full price to convert.
	 * @param serverPriceBase
	 *            priceBase of inValue, price base from market site
	 * @param displayPriceBase
	 *            priceBase of display of how the price shall be represented and converted, price base from market site
	 * @return a string representation of inValue
	 */
	public static String toString(long inValue, int serverPriceBase, int displayPriceBase) {
		return toString(inValue, getMaxNumFractionDigits(displayPriceBase), serverPriceBase, displayPriceBase);
	}

	public static String toString(long inValue, int maxFractionDigits,
			int serverPriceBase, int displayPriceBase) {
		String returnString = getNumberString(inValue, getPriceBaseMultiplier(serverPriceBase), maxFractionDigits, displayPriceBase);

		// 49 is the B_LARGENUMBER price base
		if (serverPriceBase == 49) {
			returnString = NumberFormatUtil.getLargeNumber(inValue);
		}

		return returnString;
	}
	
	public static String toString(double doubleValue, int serverPriceBase, int displayPriceBase) {
		return roundDoubleToDollarDisplay(doubleValue, serverPriceBase, displayPriceBase);
	}
	
	/**
	 * Formats 30.27 at id 27 (B_10M, seven digits), which takes the fractional/high-digit path in
	 * roundDoubleToDollarDisplay.
	 */
	public static void main(String args[]){
		double price = 30.27;
		int pricebase = 27;
		String roundPrice = roundDoubleToDollarDisplay(price, pricebase, pricebase);
		System.out.println(roundPrice);
	}
}
