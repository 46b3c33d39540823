package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.UnlimitedPrecisionRoundDecimalFormat;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.Debug;

import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;

/** OEFieldDouble A Double field within the Open Equities structures. */
public class OEFieldDouble extends OEField {
	private static final long serialVersionUID = -5274615243518300530L;

	/**
	 * In each pattern the part before ';' formats positive values and the part after formats
	 * negatives. Trailing '#' digits are optional, so these keep two to nine fraction digits. For
	 * example, -1234.5 with GROUP_NEGATIVE_AS_MINUS prints as "-1,234.50".
	 */
	public static String NO_GROUP_NEGATIVE_AS_PAREN =
		"#####0.00#######;(#####0.00#######)";
	public static String GROUP_NEGATIVE_AS_PAREN =
		"###,##0.00#######;(###,##0.00#######)";

	public static String NO_GROUP_NEGATIVE_AS_MINUS =
		"#####0.00#######;-#####0.00#######";
	public static String GROUP_NEGATIVE_AS_MINUS =
		"###,##0.00#######;-###,##0.00#######";


	/**
	 * Each precision keeps two fixed fraction digits and adds optional ones. With "0.00##", 1.5
	 * prints as "1.50" and 1.23456 is rounded by the format's mode to "1.2346".
	 */
	public static String DECIMAL_PRECISION_ONE = "0.0";
	public static String DECIMAL_PRECISION_TWO = "0.00";
	public static String DECIMAL_PRECISION_THREE = "0.00#";
	public static String DECIMAL_PRECISION_FOUR = "0.00##";
	public static String DECIMAL_PRECISION_FIVE = "0.00###";
	public static String DECIMAL_PRECISION_SIX = "0.00####";
	public static String DECIMAL_PRECISION_SEVEN = "0.00#####";
	public static String DECIMAL_PRECISION_EIGHT = "0.00######";
	public static String DECIMAL_PRECISION_NINE = "0.00#######";

	public static String NO_GROUP_NEGATIVE_AS_PAREN_PRECISION_FOUR =
		"#####0.00##;(#####0.00##)";
	public static String GROUP_NEGATIVE_AS_PAREN_PRECISION_FOUR = "###,##0.00##;(###,##0.00##)";

	public static String NO_GROUP_NEGATIVE_AS_MINUS_PRECISION_FOUR =
		"#####0.00##;-#####0.00##";
	public static String GROUP_NEGATIVE_AS_MINUS_PRECISION_FOUR = "###,##0.00##;-###,##0.00##";

	/**
	 * These formats are shared by every instance and DecimalFormat is not thread-safe, so
	 * formatting locks on the format object itself.
	 */
	protected static DecimalFormat format = new StrictRoundDecimalFormat();
	protected static DecimalFormat exactFormat = new UnlimitedPrecisionRoundDecimalFormat();

	protected static DecimalFormat format2DecStrict = new StrictRoundDecimalFormat();

	static {
		// applyPattern resets the fraction digit limits from the pattern, so the two-digit limits
		// must be set after it.
		format2DecStrict.applyPattern(GROUP_NEGATIVE_AS_MINUS);
		format2DecStrict.setMaximumFractionDigits(2);
		format2DecStrict.setMinimumFractionDigits(2);
		// These limits are set before applyPattern, which replaces them with the pattern's own two
		// to nine fraction digits.
		format.setMaximumFractionDigits(9);
		format.setMinimumFractionDigits(2);
		format.applyPattern(GROUP_NEGATIVE_AS_MINUS);
		exactFormat.setMaximumFractionDigits(9);
		exactFormat.setMinimumFractionDigits(2);
		exactFormat.applyPattern(GROUP_NEGATIVE_AS_MINUS);
	}

	public OEFieldDouble() {
	}

	public OEFieldDouble(OEField field) {
		super(field);
		// Decodes the inherited raw bytes. Fewer than 8 bytes gives 0.0.
		number = getDouble(data);
	}

	public OEFieldDouble(int fieldID, double number) {
		super(fieldID);
		this.number = number;
	}

	public OEFieldDouble(int fieldID, byte[] data) {
		super(fieldID);
		number = getDouble(data);
	}

	public OEFieldDouble(int fieldID, ByteBuffer buffer, int dataLen) {
		super(fieldID);
		// Reads exactly dataLen bytes and advances the buffer position. If fewer remain,
		// ByteBuffer.get throws. Only the first 8 bytes form the value.
		byte[] byteBuffer = new byte[dataLen];
		buffer.get(byteBuffer);
		number = getDouble(byteBuffer);
	}

	public void setDouble(double number) {
		this.number = number;
	}

	public double getDouble() {
		return number;
	}

	@Override
	public byte[] getData() {
		// The bytes are encoded from number on each call, so they follow setDouble rather than the
		// bytes the field was built from.
		return doubleToByte(number);
	}

	/**
	 * Builds a debug description with the field name, the display value and the raw bytes.
	 * 
	 * @return the debug string.
	 */
	@Override
	public String debugString() {
		StringBuffer buf = new StringBuffer();
		buf.append("field id :" + guessFieldName(getID()) + "\t");

		buf.append("data : " + getDisplayString() + "\t");
		// Shows the received bytes when there are any. A field built from a number falls back to
		// freshly encoded bytes.
		if ((data != null) && (data.length > 0)) {
			buf.append(Debug.calcByteString(data, 0, data.length, 32));
		}
		else {
			byte[] doubleData = getData();
			buf.append(Debug.calcByteString(doubleData, 0, doubleData.length, 32));
		}
		return buf.toString();
	}

	/** @return the string representation of the object */
	@Override
	public String getDisplayString() {
		String s;
		double theDouble = getDouble();
		DecimalFormat theFormat = getDisplayFormat();
		// Locks whichever format getDisplayFormat returns, because that format is shared across
		// instances.
		synchronized (theFormat) {
			s = formatDouble(theDouble, theFormat);
		}
		return s;
	}

	/** @param pattern DecimalFormat pattern. */
	public static void applyPattern(String pattern) {
		synchronized (format) {
			// Records the pattern for getCurrentPattern.
			setCurrentPattern(pattern);
			format.applyPattern(pattern);
		}
		// Each format is locked separately, so a concurrent formatter can briefly see the three
		// formats with different patterns.
		synchronized (exactFormat) {
			exactFormat.applyPattern(pattern);
		}
		synchronized (format2DecStrict) {
			format2DecStrict.applyPattern(pattern);
			// must come after the applyPattern call, which resets the fraction digit settings
			format2DecStrict.setMaximumFractionDigits(2);
		}
	}

	/** @param roundingMode the rounding mode to be used by the numeric formats */
	public static void setRoundingMode(RoundingMode roundingMode) {
		synchronized (format) {
			format.setRoundingMode(roundingMode);
		}
		synchronized (exactFormat) {
			exactFormat.setRoundingMode(roundingMode);
		}
		synchronized (format2DecStrict) {
			format2DecStrict.setRoundingMode(roundingMode);
		}
	}

	/** @return the rounding mode of the default format */
	public static RoundingMode getRoundingMode() {
		// Reports only the default format's mode. setRoundingMode keeps all three formats in step.
		return format.getRoundingMode();
	}

	/**
	 * Format double with supplied DecimalFormat.
	 * 
	 * @param num The double to format.
	 * @param theFormat The DecimalFormat to use.
	 * @return the string representation of the double.
	 */
	public static String formatDouble(double num, DecimalFormat theFormat) {
		return theFormat.format(num);
	}

	/**
	 * Format double with DecimalFormat defined in OEFieldDouble
	 * 
	 * @param num The double to format.
	 * @return the string representation of the double.
	 */
	public static String formatDouble(double num) {
		String s;
		synchronized (format) {
			s = format.format(num);
		}
		return s;
	}

	/**
	 * Format double with the exact format of OEFieldDouble.
	 * 
	 * @param num The double to format.
	 * @return the string representation of the double.
	 */
	public static String exactFormatDouble(double num) {
		String s;
		synchronized (exactFormat) {
			s = exactFormat.format(num);
		}
		return s;
	}

	/**
	 * Deserializes the double from an array. The first four bytes hold the low word of the double bits, the next
	 * four bytes the high word.
	 * 
	 * @param data The byte array, at least 8 bytes.
	 * @return The double, or 0.0 if the array is null or too short.
	 */
	public static double getDouble(byte[] data) {

		double retDouble = 0.0;
		// Arrays longer than 8 bytes are accepted and the extra bytes are ignored.
		if ((data != null) && (data.length >= 8)) {
			byte[] denomBytes = new byte[4];
			System.arraycopy(data, 4, denomBytes, 0, 4);

			long least = byteToInt(data);
			long most = byteToInt(denomBytes);

			// The low word is masked to 32 bits. Otherwise a sign-extended negative int, such as
			// 0xFFFFFFFF read as -1, would subtract one from the high word.
			long doubleBits = (most << 32) + (0xffffffffL & least);
			retDouble = Double.longBitsToDouble(doubleBits);
		}
		return retDouble;
	}

	/**
	 * Deserializes the double from an array. The first four bytes hold the low word of the double bits, the next
	 * four bytes the high word.
	 * 
	 * @param data The byte array, at least 8 bytes.
	 * @param offset The offset in the array to the start of the low word.
	 * @return The double, or 0.0 if the array is null or too short.
	 */
	public static double getDouble(byte[] data, int offset) {
		double retDouble = 0.0;
		if ((data != null) && (data.length - offset >= 8)) {
			byte[] numerBytes = new byte[4];
			// offset marks the start of the low word. The high word follows at offset + 4.
			System.arraycopy(data, offset, numerBytes, 0, 4);

			byte[] denomBytes = new byte[4];
			System.arraycopy(data, offset + 4, denomBytes, 0, 4);

			long least = byteToInt(numerBytes);
			long most = byteToInt(denomBytes);

			long doubleBits = (most << 32) + (0xffffffffL & least);
			retDouble = Double.longBitsToDouble(doubleBits);
		}
		return retDouble;
	}

	/**
	 * Serializes the double into a byte array.
	 * 
	 * @param number the double to be serialized.
	 * @return An 8 byte array holding the double.
	 */
	public static byte[] doubleToByte(double number) {

		byte[] doubleBA = new byte[8];
		ByteSwap.DOUBLE2BA(number, doubleBA, 0);

		return doubleBA;
	}

	/**
	 * This returns the value used for comparisons between fields.
	 * 
	 * @return the double used for sorting.
	 */
	public double getDoubleForSorting() {
		// All comparisons go through this method, so a subclass can override it to sort on another
		// value.
		return getDouble();
	}

	/**
	 * Compares this field with another double field.
	 * 
	 * @return TRUE if this value is less than the passed in value
	 */
	@Override
	public boolean isLessThan(Comparable inSortable) {

		try {
			double thisDouble = getDoubleForSorting();
			double inDouble = ((OEFieldDouble) inSortable).getDoubleForSorting();
			// if first field is a NAN (not a number) then this
			// field is not less than the field passed in. Otherwise
			// if the field passed is a NAN, but the first one is not
			// then this field is less than the passed in field
			if (Double.isNaN(thisDouble))
				return false;
			if (Double.isNaN(inDouble))
				return true;

			// Together with isGreaterThan, NaN ranks above every number, so NaN values sort last.
			return getDoubleForSorting() < ((OEFieldDouble) inSortable).getDoubleForSorting();
		}
		catch (NullPointerException npe) {
			// A null argument, or a field that is not an OEFieldDouble, never compares as less.
			return false;
		}
		catch (ClassCastException cce) {
			return false;
		}
	}

	/**
	 * Compares this field with another double field.
	 * 
	 * @return TRUE if this value is greater than the passed in value
	 */
	@Override
	public boolean isGreaterThan(Comparable inSortable) {

		try {
			double thisDouble = getDoubleForSorting();
			double inDouble = ((OEFieldDouble) inSortable).getDoubleForSorting();
			// Mirror of isLessThan: a NaN here counts as greater than any number.
			if (Double.isNaN(thisDouble))
				return true;
			if (Double.isNaN(inDouble))
				return false;

			return getDoubleForSorting() > ((OEFieldDouble) inSortable).getDoubleForSorting();
		}
		catch (NullPointerException npe) {
			return false;
		}
		catch (ClassCastException cce) {
			return false;
		}
	}

	/**
	 * Compares this field with another double field.
	 * 
	 * @return TRUE if this value is less than or equal to the passed in value
	 */
	@Override
	public boolean isLessThanOrEqualTo(Comparable inSortable) {

		try {
			double thisDouble = getDoubleForSorting();
			double inDouble = ((OEFieldDouble) inSortable).getDoubleForSorting();

			// Any NaN makes the inclusive comparisons false, even NaN compared against NaN.
			if (Double.isNaN(thisDouble) || Double.isNaN(inDouble))
				return false;

			return getDoubleForSorting() <= ((OEFieldDouble) inSortable).getDoubleForSorting();
		}
		catch (NullPointerException npe) {
			return false;
		}
		catch (ClassCastException cce) {
			return false;
		}
	}

	/**
	 * Compares this field with another double field.
	 * 
	 * @return TRUE if this value is greater than or equal to the passed in value
	 */
	@Override
	public boolean isGreaterThanOrEqualTo(Comparable inSortable) {

		try {
			double thisDouble = getDoubleForSorting();
			double inDouble = ((OEFieldDouble) inSortable).getDoubleForSorting();

			if (Double.isNaN(thisDouble) || Double.isNaN(inDouble))
				return false;

			return getDoubleForSorting() >= ((OEFieldDouble) inSortable).getDoubleForSorting();
		}
		catch (NullPointerException npe) {
			return false;
		}
		catch (ClassCastException cce) {
			return false;
		}
	}

	/**
	 * Compares this field with another field for equality.
	 * 
	 * @return TRUE if the values are equal
	 */
	@Override
	public boolean isEqualTo(Comparable inSortable) {

		if (inSortable == null) {
			return false;
		}
		if (inSortable instanceof OEFieldDouble) {
			// NaN compares unequal to everything, itself included.
			return getDoubleForSorting() == ((OEFieldDouble) inSortable).getDoubleForSorting();
		} 
		else if ( inSortable instanceof OEFieldBigInteger ) {
			 // Compares against the big integer's double value. Integers beyond a double's 53-bit
			 // mantissa lose precision, so nearby values may compare equal.
			 double thisDouble = getDoubleForSorting();
			 double inDouble = ( ( OEFieldBigInteger) inSortable).getDataAsDouble();
			 if (Double.isNaN(thisDouble) || Double.isNaN(inDouble) )
			 return false;
			 return getDoubleForSorting() == ((OEFieldBigInteger)inSortable).getDataAsDouble() ;
			 
		}else {
			 try {
					double thisDouble = getDoubleForSorting();
					double inDouble = ((OEFieldDouble) inSortable).getDoubleForSorting();
					if (Double.isNaN(thisDouble) || Double.isNaN(inDouble))
						return false;

					return getDoubleForSorting() == ((OEFieldDouble) inSortable).getDoubleForSorting();
				}
				catch (ClassCastException cce) {
					return false;
				}			
		}
	}

	@Override
	protected int getDataSize() {
		// serialized size of a double in bytes
		return 8;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OEFieldDouble)) {
			return false;
		}
		OEFieldDouble other = (OEFieldDouble) obj;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
		// This matches hashCode's use of doubleToLongBits.
		return ((fieldId.intValue() == other.fieldId.intValue()) && (Double.compare(number, other.number) == 0));
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = 17;
			// Combines the same two values equals compares: the field id and the double's bit
			// pattern.
			result = 31 * result + fieldId.intValue();

			Long bits = Double.doubleToLongBits(number);
			// Folds the 64 bits into 32 by XOR-ing the high word with the low word, as
			// Double.hashCode does.
			result = 31 * result + (int) (bits ^ (bits >>> 32));
		}

		return result;
	}

	/**
	 * Subclasses override this to display with another format. getDisplayString locks whatever is
	 * returned.
	 */
	protected DecimalFormat getDisplayFormat() {
		return format;
	}

	private static void setCurrentPattern(String currentPattern) {
		OEFieldDouble.currentPattern = currentPattern;
	}

	public static String getCurrentPattern() {
		return currentPattern;
	}

	double number;
	private static String currentPattern;
}
