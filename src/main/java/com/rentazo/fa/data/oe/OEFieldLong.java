package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.StrictRoundDecimalFormat;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

/**
 * OEFieldLong An integer field within the Open Equities structures.
 *
 * The value is kept little endian in the data: 4 bytes for an int, 8 bytes for a long. Shorter
 * data (as sent by the server for small values) is read zero-extended.
 */
public class OEFieldLong extends OEField {

	private static final long serialVersionUID = -2707913567396563472L;

	/** DecimalFormat patterns: the part after ';' formats negative numbers. */
	public static String NO_GROUP_NEGATIVE_AS_PAREN = "#####0;(#####0)";
	public static String GROUP_NEGATIVE_AS_PAREN = "###,##0;(###,##0)";
	public static String NO_GROUP_NEGATIVE_AS_MINUS = "#####0;-#####0";
	public static String GROUP_NEGATIVE_AS_MINUS = "###,##0;-###,##0";

	/** offset of the number within the data; subclasses with a header in front hide it */
	protected static int NUMBER_OFFSET = 0;

	/** shared display format, DecimalFormat is not thread safe so use it under its own lock */
	protected static DecimalFormat format = new StrictRoundDecimalFormat();

	private static String currentPattern = GROUP_NEGATIVE_AS_MINUS;

	static {
		format.setMaximumFractionDigits(0);
		format.applyPattern(GROUP_NEGATIVE_AS_MINUS);
	}

	/**
	 * Default ctor that is <b>not</b> part of the public API.
	 */
	protected OEFieldLong() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 *
	 * @param field
	 */
	public OEFieldLong(OEField field) {
		super(field);
	}

	/**
	 * @param fieldID field id
	 * @param number value, stored in 4 bytes
	 */
	public OEFieldLong(int fieldID, int number) {
		super(fieldID, int4byte(number));
	}

	/**
	 * @param fieldID field id
	 * @param number value, stored in 8 bytes
	 */
	public OEFieldLong(int fieldID, long number) {
		super(fieldID, long8byte(number));
	}

	/**
	 * @param fieldID field id
	 * @param data little endian value
	 */
	public OEFieldLong(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	/**
	 * @param fieldID field id
	 * @param data buffer holding the value
	 * @param dataLen number of bytes of the value
	 */
	public OEFieldLong(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * convert up to 4 bytes from offset into a signed integer, null or too short data gives 0
	 */
	protected static int byteToInt(byte[] inCArray, int offset) {
		if ((inCArray == null) || (inCArray.length <= offset)) {
			return 0;
		}
		int len = Math.min(4, inCArray.length - offset);
		int returnInt = 0;
		for (int i = 0; i < len; i++) {
			returnInt |= (inCArray[offset + i] & 0xFF) << (8 * i);
		}
		return returnInt;
	}

	/**
	 * convert up to 8 bytes from offset into a signed long; 4 bytes or fewer are read as an int
	 * so that negative ints stay negative
	 */
	protected static long byteToLong(byte[] inCArray, int offset) {
		if ((inCArray == null) || (inCArray.length <= offset)) {
			return 0L;
		}
		int len = inCArray.length - offset;
		if (len == 4) {
			return byteToInt(inCArray, offset);
		}
		len = Math.min(8, len);
		long returnNum = 0L;
		for (int i = 0; i < len; i++) {
			returnNum |= (long) (inCArray[offset + i] & 0xFF) << (8 * i);
		}
		return returnNum;
	}

	/**
	 * @return the value as an int
	 */
	public int getInteger() {
		return byteToInt(data, NUMBER_OFFSET);
	}

	/**
	 * @return the value as a long
	 */
	public long getLongInteger() {
		return byteToLong(data, NUMBER_OFFSET);
	}

	/**
	 * @param number new value, stored in 4 bytes
	 */
	public void setInteger(int number) {
		data = int4byte(number);
		hashCode = 0;
	}

	/**
	 * @param number new value, stored in 8 bytes
	 */
	public void setLongInteger(long number) {
		data = long8byte(number);
		hashCode = 0;
	}

	/**
	 * @return the value used for comparisons between fields
	 */
	public long getLongIntegerForSorting() {
		return getLongInteger();
	}

	/**
	 * @param pattern DecimalFormat pattern used to display every long field
	 */
	public static void applyPattern(String pattern) {
		synchronized (format) {
			setCurrentPattern(pattern);
			format.applyPattern(pattern);
		}
	}

	private static void setCurrentPattern(String pattern) {
		currentPattern = pattern;
	}

	public static String getCurrentPattern() {
		return currentPattern;
	}

	/**
	 * @return the value formatted with the shared pattern, or "" if there is no data
	 */
	@Override
	public String getDisplayString() {
		if ((data == null) || (data.length == 0)) {
			return "";
		}
		long value = getLongInteger();
		synchronized (format) {
			return format.format(value);
		}
	}

	@Override
	public boolean isLessThan(Comparable inSortable) {
		if (!(inSortable instanceof OEFieldLong)) {
			return false;
		}
		return getLongIntegerForSorting() < ((OEFieldLong) inSortable).getLongIntegerForSorting();
	}

	@Override
	public boolean isGreaterThan(Comparable inSortable) {
		if (!(inSortable instanceof OEFieldLong)) {
			return false;
		}
		return getLongIntegerForSorting() > ((OEFieldLong) inSortable).getLongIntegerForSorting();
	}

	@Override
	public boolean isLessThanOrEqualTo(Comparable inSortable) {
		if (!(inSortable instanceof OEFieldLong)) {
			return false;
		}
		return getLongIntegerForSorting() <= ((OEFieldLong) inSortable).getLongIntegerForSorting();
	}

	@Override
	public boolean isGreaterThanOrEqualTo(Comparable inSortable) {
		if (!(inSortable instanceof OEFieldLong)) {
			return false;
		}
		return getLongIntegerForSorting() >= ((OEFieldLong) inSortable).getLongIntegerForSorting();
	}

	@Override
	public boolean isEqualTo(Comparable inSortable) {
		if (!(inSortable instanceof OEFieldLong)) {
			return false;
		}
		return getLongIntegerForSorting() == ((OEFieldLong) inSortable).getLongIntegerForSorting();
	}
}
