package com.rentazo.util;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.event.SymbologyInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.rmi.dgc.VMID;
import java.rmi.server.UID;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only. Formatters and the Inflater are kept per thread because they are not
 * thread-safe; the shared number formats are used inside synchronized blocks.
 */
public class Util
{
	public final static String DEFAULT_JAR_VERSION = "0.0.0";
	private static final String RENTAZO_STRING = "Rentazo ";
	private static final String RENTAZO_SDK_STRING = "NeovSDK ";
	private static final Logger logger = LoggerFactory.getLogger(Util.class);

	private static final Class<?>[] EMPTY_CLASS_ARRAY = new Class<?>[0];

	private static final String EMPTY_STRING = "";

	private static final String SPACE_STRING = " ";

	/**
	 * Throwing here also blocks instantiation through reflection.
	 */
	private Util()
	{
		// Prevent instantiation.
		throw new AssertionError();
	}

	private static final Object versionStringSynch = new Object();

	private static final Object javaVersionSynch = new Object();

	protected static boolean isApplication = false;

	protected static float javaVersion = 0;

	private static String versionString;

	private static String versionStringDebug;

	private static String cachedVersion = null;

	/**
	 * Read once from the system property when the class loads.
	 */
	public static boolean TestSDKVersion = Boolean.getBoolean("TestSDKVersion");

	public static void setIsApplication(boolean inIsApplication)
	{
		isApplication = inIsApplication;
	}

	public static boolean getIsApplication()
	{
		return isApplication;
	}

	/**
	 * Reads from offset up to the first 0 byte. If no terminator appears before the end, the whole
	 * array is returned starting at index 0, ignoring offset. A null array gives "".
	 */
	public static String createStringFromBytes(byte[] bytes, int offset, boolean doIntern)
	{
		try
		{
			int symbolLength;
			for (symbolLength = 0; bytes[symbolLength + offset] != 0; symbolLength++)
			{
			}
			if (doIntern)
			{
				return new String(bytes, offset, symbolLength).intern();
			}
			else return new String(bytes, offset, symbolLength);

		} catch (ArrayIndexOutOfBoundsException aioobe)
		{
			return new String(bytes);
		} catch (NullPointerException npe)
		{
			return EMPTY_STRING;
		}

	}

	/**
	 * A null charset decodes with the platform default charset.
	 */
	public static String createStringFromBytes(byte[] bytes, int offset)
	{
		return createStringFromBytes(bytes, offset, null);
	}

	/**
	 * The scan is bounded by the array end, so a missing terminator yields the rest of the array.
	 * A bad charset name, or an offset past the end, is printed and gives "". A negative offset
	 * returns the whole array.
	 */
	public static String createStringFromBytes(byte[] bytes, int offset, String charsetName)
	{
		int symbolLength = 0;
		try
		{
			while (symbolLength + offset < bytes.length && bytes[symbolLength + offset] != 0)
			{
				symbolLength++;
			}
			try
			{
				if (charsetName == null) return new String(bytes, offset, symbolLength);
				else return new String(bytes, offset, symbolLength, charsetName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return EMPTY_STRING;
			}

		} catch (ArrayIndexOutOfBoundsException aioobe)
		{
			return new String(bytes);
		} catch (NullPointerException npe)
		{
			return EMPTY_STRING;
		}

	}

	/**
	 * Each char keeps only its low 8 bits. Copies the range [srcBegin, srcEnd) into dst starting
	 * at dstBegin; dst must have room.
	 */
	public static void copyStringToByteArray(String srcString, int srcBegin, int srcEnd,
			byte[] dst, int dstBegin)
	{
		for (int destIndex = dstBegin, srcIndex = srcBegin; srcIndex < srcEnd; srcIndex++, destIndex++)
		{
			dst[destIndex] = (byte) srcString.charAt(srcIndex);
		}
	}

	/**
	 * The extra byte stays 0 because new arrays are zero-filled, so it acts as the terminator:
	 * "AB" gives {65, 66, 0}.
	 */
	public static byte[] createNullTerminatedByteArray(String inString)
	{
		byte[] stringByteArray = new byte[inString.length() + 1];
		copyStringToByteArray(inString, 0, inString.length(), stringByteArray, 0);
		return stringByteArray;

	}

	public static Vector<Object> copy(Vector<Object> inVector)
	{
		Vector<Object> returnVector = new Vector<Object>();

		Enumeration<Object> vectEnum = inVector.elements();
		while (vectEnum.hasMoreElements())
		{
			Object o = vectEnum.nextElement();
			returnVector.addElement(o);
		}
		return returnVector;
	}

	public static <K, V> HashMap<K, V> createHashMap()
	{
		return new HashMap<K, V>();
	}

	public static <K, V> Hashtable<K, V> createHashtable()
	{
		return new Hashtable<K, V>();
	}

	public static boolean isSameDay(GregorianCalendar cal1, GregorianCalendar cal2)
	{
		boolean areTheSame = false;

		int day1 = cal1.get(Calendar.DAY_OF_MONTH);
		int day2 = cal2.get(Calendar.DAY_OF_MONTH);

		if (day1 == day2 && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
		{
			areTheSame = true;
		}
		return areTheSame;
	}

	public static void printErrTime()
	{
		GregorianCalendar debugDate = new GregorianCalendar();
		String timeString = calculateTimeString(debugDate);
		System.err.println("[ " + timeString + " ]");

	}

	public static void printTime()
	{

		GregorianCalendar debugDate = new GregorianCalendar();
		printTime(debugDate);
	}

	public static void printtm(String text)
	{
		System.out.println("[" + timeFormatterPerThread.get().format(new Date()) + "] " + text);
	}

	public static void printtm(Object object)
	{
		printtm(object != null ? object.toString() : "");
	}


	/**
	 * time is in seconds. Multiplying by 1000L keeps the product in long, so large ints do not
	 * overflow: 90 gives 90000 ms.
	 */
	public static void printTime(int time)
	{
		long milliTime = time * 1000L;

		Date date = new Date(milliTime);
		GregorianCalendar debugDate = new GregorianCalendar();
		debugDate.setTime(date);
		printTime(debugDate);

	}

	public static void printTimeDate(GregorianCalendar debugDate)
	{
		printTime(debugDate);
		StringOut.println(" " + calculateDateString(debugDate));
	}

	public static void printTime(GregorianCalendar debugDate)
	{
		String timeString = timeFormatterPerThread.get().format(debugDate.getTime());
		StringOut.print(timeString);
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own.
	 */
	private static ThreadLocal<SimpleDateFormat> timeFormatterPerThread = new ThreadLocal<SimpleDateFormat>()
	{
		public SimpleDateFormat initialValue()
		{
			return new SimpleDateFormat("HH:mm:ss::SSS zzz");
		}
	};

	/**
	 * Sets at least two integer digits: 7 gives "07".
	 */
	private static ThreadLocal<DecimalFormat> twoDigitFormatterPerThread = new ThreadLocal<DecimalFormat>()
	{
		public DecimalFormat initialValue()
		{
			DecimalFormat format = new DecimalFormat();
			format.setMinimumIntegerDigits(2);
			return format;
		}
	};

	private static ThreadLocal<DecimalFormat> threeDigitFormatterPerThread = new ThreadLocal<DecimalFormat>()
	{
		public DecimalFormat initialValue()
		{
			DecimalFormat format = new DecimalFormat();
			format.setMinimumIntegerDigits(3);
			return format;
		}
	};

	/**
	 * Calculates the current time to the millisecond
	 *
	 * @return the current time in a String
	 */
	public static String calculateTimeString()
	{
		return calculateTimeString(System.currentTimeMillis());
	}

	public static String calculateTimeString(long milliTime)
	{
		GregorianCalendar debugDate = new GregorianCalendar();
		debugDate.setTimeInMillis(milliTime);
		return calculateTimeString(debugDate);
	}

	/**
	 * Each field is zero-padded, so 9:05:03.042 gives "09:05:03::042". The "::" before the
	 * milliseconds matches timeFormatterPerThread.
	 */
	public static String calculateTimeString(GregorianCalendar debugDate)
	{
		DecimalFormat twoDigitFormatter = twoDigitFormatterPerThread.get();
		DecimalFormat threeDigitFormatter = threeDigitFormatterPerThread.get();

		String hour = twoDigitFormatter.format(debugDate.get(GregorianCalendar.HOUR_OF_DAY));
		String min = twoDigitFormatter.format(debugDate.get(GregorianCalendar.MINUTE));
		String sec = twoDigitFormatter.format(debugDate.get(GregorianCalendar.SECOND));
		String milli = threeDigitFormatter
				.format(debugDate.get(GregorianCalendar.MILLISECOND));

		return hour + ":" + min + ":" + sec + "::" + milli;
	}

	static public String calculateDateString()
	{
		GregorianCalendar debugDate = new GregorianCalendar();
		return calculateDateString(debugDate);
	}

	/**
	 * Removes duplicates from the Collection.
	 */
	public static <A> void removeDuplicates(Collection<A> collection)
	{
		Collection<A> unique = new LinkedHashSet<A>(collection);
		collection.clear();
		collection.addAll(unique);
	}

	/**
	 * Clears the given bits from the starting value
	 * 
	 * @param startingValue the value to clear the bits from
	 * @param bit the bits to clear
	 * @return the starting value without the given bits
	 */
	public static int removeBit(int startingValue, int bit)
	{
		int endingValue = startingValue;
		endingValue |= bit;
		endingValue ^= bit;
		return endingValue;
	}

	public static String calculateDateString(GregorianCalendar debugDate)
	{
		return calculateDateString(debugDate, "");

	}

	/**
	 * MONTH is zero-based, hence the 1L +. March is 2, which prints as "03".
	 */
	public static String calculateDateString(GregorianCalendar debugDate, String divider)
	{
		DecimalFormat twoDigitFormatter = twoDigitFormatterPerThread.get();

		String year = Integer.toString(debugDate.get(GregorianCalendar.YEAR));

		String month = twoDigitFormatter.format(1L + debugDate.get(GregorianCalendar.MONTH));

		String day = twoDigitFormatter.format(debugDate.get(GregorianCalendar.DAY_OF_MONTH));

		TimeZone timeZone = debugDate.getTimeZone();

		return year + divider + month + divider + day + " "
				+ timeZone.getDisplayName();

	}

	/**
	 * The value is cached once parsed. If parsing fails it stays 0, so the next call tries again.
	 */
	public static float getJavaVersion()
	{
		synchronized (javaVersionSynch)
		{
			if (javaVersion == 0)
			{
				try
				{
					String javaVersionString = System.getProperty("java.specification.version");
					javaVersion = Float.parseFloat(javaVersionString);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return javaVersion;
		}
	}

	/**
	 * Shell sort that reorders sortIndex only; objectValues is never moved. sortIndex must hold a
	 * permutation of 0..n-1 with at least objectValues.length entries. The last pass runs with h
	 * == 0 and compares each item with itself, so isLessThan must return false for an item against
	 * itself or the inner loop never ends.
	 */
	static public boolean shuttlesort(int[] sortIndex, Sortable[] objectValues)
	{
		boolean sortSucceded = true;

		int h;
		// The gap sequence is 1, 4, 13, 40, ... (3h + 1).
		for (h = 1; h < objectValues.length; h = 3 * h + 1)
			; //calculate skip value

		while (h > 0)
		{
			// h is reduced before each pass, so the gap that was first found to be >= n is never
			// used. For example, n = 10 stops the growth loop at 13, and the passes then use gaps
			// 4, 1 and 0.
			h = (h - 1) / 3; //number of shuttle sorts to be processed
			for (int i = h; i < objectValues.length; i++)
			{
				try
				{
					Sortable item = objectValues[sortIndex[i]];
					int itemIndex = sortIndex[i];
					int j;
					for (j = i - h; j >= 0 && item.isLessThan(objectValues[sortIndex[j]]); j -= h)
						sortIndex[j + h] = sortIndex[j];
					sortIndex[j + h] = itemIndex;
				} catch (NullPointerException npe)
				{
					StringOut.printException(npe);
					sortSucceded = false;
				}
			}
		}
		return sortSucceded;
	}

	/**
	 * The shuttle sort function requires a Comparable object.
	 * 
	 * @return true if the sort succeeded or false if it did not
	 */
	@SuppressWarnings("rawtypes")
	static public boolean shuttlesort(int[] sortIndex, Comparable[] objectValues)
	{
		boolean sortSucceded = true;
		int h;
		for (h = 1; h < objectValues.length; h = 3 * h + 1)
			; //calculate skip value

		while (h > 0)
		{
			h = (h - 1) / 3; //number of shuttle sorts to be processed
			for (int i = h; i < objectValues.length; i++)
			{
				try
				{
					@SuppressWarnings("unchecked")
					Comparable<Object> item = objectValues[sortIndex[i]];
					int itemIndex = sortIndex[i];
					int j;
					// The h > 0 term makes the last pass, where h has dropped to 0, a no-op.
					// Without it, j = i - 0 would compare an item with itself.
					for (j = i - h; j >= 0
							&& Util.doCompareTo(item, objectValues[sortIndex[j]]) < 0
							&& h > 0; j -= h)
						sortIndex[j + h] = sortIndex[j];
					sortIndex[j + h] = itemIndex;
				} catch (NullPointerException npe)
				{
					StringOut.printException(npe);
					sortSucceded = false;
				} catch (ClassCastException cce)
				{
					StringOut.printException(cce);
					sortSucceded = false;
				}
			}
		}
		return sortSucceded;
	}

	/**
	 * Nulls sort before any value. A Double compared with an OEFieldDouble uses
	 * getDoubleForSorting, with NaN first. All other pairs use natural compareTo, which can throw
	 * ClassCastException; the caller catches it.
	 */
	@SuppressWarnings("rawtypes")
	private static int doCompareTo(Comparable c1, Comparable c2)
	{
		if (c1 == null)
		{
			return (c2 == null) ? 0 : -1;
		}
		if (c2 == null)
		{
			return 1;
		}
		if (c1 instanceof Double && c2 instanceof OEFieldDouble)
		{
			Double value1 = (Double) c1;
			Double value2 = ((OEFieldDouble) c2).getDoubleForSorting();
			// NaN sorts before any other value
			if (value1.isNaN())
			{
				return value2.isNaN() ? 0 : -1;
			}
			if (value2.isNaN())
			{
				return 1;
			}
			return value1.compareTo(value2);
		}
		else
		{
			return c1.compareTo(c2);
		}
	}

	/**
	 * Shuttlesort is a really cheap way to sort a bunch of stuff by mapping an int array
	 * to
	 * the values.
	 * 
	 * @param sortIndex
	 *            the mapping index to return the sort results
	 * @param doubleValues
	 *            the real values to sort.
	 * @return true if the sort was successful.
	 */
	public static boolean shuttlesort(int[] sortIndex, double[] doubleValues)
	{
		boolean sortSucceded = true;
		int h;
		for (h = 1; h < doubleValues.length; h = 3 * h + 1)
			; //calculate skip value

		while (h > 0)
		{
			h = (h - 1) / 3; //number of shuttle sorts to be processed
			for (int i = h; i < doubleValues.length; i++)
			{
				try
				{
					double item = doubleValues[sortIndex[i]];
					int itemIndex = sortIndex[i];
					int j;
					for (j = i - h; j >= 0 && item < doubleValues[sortIndex[j]]; j -= h)
						sortIndex[j + h] = sortIndex[j];
					sortIndex[j + h] = itemIndex;
				} catch (NullPointerException npe)
				{
					StringOut.printException(npe);
					sortSucceded = false;
				}
			}
		}
		return sortSucceded;
	}

	/*
	 * reverseArray is to help reverse double[] arrays
	 */
	public static void reverseArray(double[] doubleValues)
	{
		for (int i = 0; i < doubleValues.length / 2; i++)
		{
			double tempValue = doubleValues[doubleValues.length - i - 1];
			doubleValues[doubleValues.length - i - 1] = doubleValues[i];
			doubleValues[i] = tempValue;

		}
	}

	public static void reverseArray(int[] doubleValues)
	{
		for (int i = 0; i < doubleValues.length / 2; i++)
		{
			int tempValue = doubleValues[doubleValues.length - i - 1];
			doubleValues[doubleValues.length - i - 1] = doubleValues[i];
			doubleValues[i] = tempValue;

		}
	}

	/**
	 * The shuttle sort function requires a Comparable object.
	 */
	@SuppressWarnings("unchecked")
	static public void shuttlesortTwoIndices(int[] sortIndex, Comparable<Object>[] objectValues,
			Comparable<Object>[] objectValuesSecond)

	{
		int h;
		for (h = 1; h < objectValues.length; h = 3 * h + 1)
			; //calculate skip value

		while (h > 0)
		{
			h = (h - 1) / 3; //number of shuttle sorts to be processed
			for (int i = h; i < objectValues.length; i++)
			{
				try
				{
					Comparable<Object> item = objectValues[sortIndex[i]];
					Comparable<Object> secondItem = objectValuesSecond[sortIndex[i]];
					int itemIndex = sortIndex[i];
					int j;
					for (j = i - h; j >= 0
							&& (item.compareTo(objectValues[sortIndex[j]]) < 0
									|| (item.compareTo(objectValues[sortIndex[j]]) == 0
											&& secondItem
													.compareTo(objectValuesSecond[sortIndex[j]]) < 0)); j -= h)
						sortIndex[j + h] = sortIndex[j];
					sortIndex[j + h] = itemIndex;
				} catch (NullPointerException npe)
				{
					npe.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException aie)
				{
					aie.printStackTrace();
				}
			}
		}

	}

	/**
	 * Sorts in place; null entries are never less than anything, so they do not move ahead of
	 * other entries.
	 */
	public static void sortStringArray(String[] userArray, boolean bIgnoreCase)
	{
		int h;
		for (h = 1; h < userArray.length; h = 3 * h + 1)
			; //calculate skip value

		while (h > 0)
		{
			h = (h - 1) / 3;
			for (int i = h; i < userArray.length; i++)
			{
				String item = userArray[i];
				int j;
				for (j = i - h; j >= 0 && isLessThan(item, userArray[j], bIgnoreCase); j -= h)
					userArray[j + h] = userArray[j];
				userArray[j + h] = item;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static void sortArray(Comparable<Object>[] userArray)
	{
		int h;
		for (h = 1; h < userArray.length; h = 3 * h + 1)
			; //calculate skip value

		while (h > 0)
		{
			h = (h - 1) / 3;
			for (int i = h; i < userArray.length; i++)
			{
				Comparable<Object> item = userArray[i];
				int j;
				for (j = i - h; j >= 0 && item.compareTo(userArray[j]) < 0; j -= h)
					userArray[j + h] = userArray[j];
				userArray[j + h] = item;
			}
		}
	}

	public static boolean isEqual(String oldValue, String newValue)
	{
		return checkEquals(oldValue, newValue);
	}

	public static boolean isEmpty(String str)
	{
		if (str == null)
		{
			return true;
		}
		if (str.length() <= 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isEmpty(String str, boolean trim)
	{
		if (str == null)
		{
			return true;
		}
		if (trim)
		{
			str = str.trim();
		}
		if (str.length() <= 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isNotEmpty(String str)
	{
		return !isEmpty(str);
	}

	public static boolean isNotEmpty(String str, boolean trim)
	{
		return !isEmpty(str, trim);
	}

	/**
	 * Returns false when either string is null. Ignoring case uses toLowerCase in the default
	 * locale.
	 */
	protected static boolean isLessThan(String string1, String string2, boolean bIgnoreCase)
	{
		boolean bIsLessThan = false;
		String lower1 = string1;
		String lower2 = string2;
		if (string1 != null && string2 != null)
		{
			if (bIgnoreCase)
			{
				lower1 = string1.toLowerCase();
				lower2 = string2.toLowerCase();
			}
			if (lower1.compareTo(lower2) < 0)
			{
				bIsLessThan = true;
			}
		}
		return bIsLessThan;
	}

	/**
	 * levels is capped at the stack depth. Frame 0 is this method.
	 */
	public static void printStack(int levels)
	{
		Exception dummyE = new Exception("StackTrace");
		StackTraceElement[] elements = dummyE.getStackTrace();
		levels = Math.min(levels, elements.length);
		for (int i = 0; i < levels; i++)
		{
			System.out.println("\tat " + elements[i]);
		}
	}

	/**
	 * A nice way to detect where some message was sent from.
	 */
	public static void printStack()
	{
		Exception dummyE = new Exception("StackTrace");
		StringOut.printException(dummyE);
	}

	public static void printStack(String messageText)
	{
		StringOut.println(messageText);
		printStack();
	}

	/**
	 * The raw cast means elements are appended to vector2 without any type check.
	 */
	public static void copyVectorInto(Vector<?> vector1, Vector<?> vector2)
	{
		for (int i = 0; i < vector1.size(); i++)
		{
			Object obj = vector1.elementAt(i);
			((Vector) vector2).addElement(obj);
		}
	}

	/**
	 * Any exception is printed and null is returned.
	 */
	public static Object newInstance(Class<?> classObject)
	{
		Object returnObject = null;
		try
		{
			returnObject = classObject.newInstance();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnObject;
	}

	public static Object newInstance(String className)
	{
		Object returnObject = null;
		try
		{
			Class<?> objectClass = Class.forName(className);
			returnObject = objectClass.newInstance();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * Inflates the input from index into an array of originalSize bytes, or returns null on
	 * failure.
	 */
	public static byte[] inflate(byte[] input, int index, int originalSize)
	{

		byte[] returnBytes = null;
		try
		{
			returnBytes = inflate2(input, index, originalSize);
		} catch (Exception ge)
		{
			ge.printStackTrace();
		}
		return returnBytes;
	}

	public static byte[] inflate2(byte[] input, int index, int originalSize) throws DataFormatException
	{
		return inflate(input, index, originalSize, false);
	}

	public static byte[] inflateDynamicSize(byte[] input, int index)
	{
		byte[] returnBytes = null;
		try
		{
			returnBytes = inflateDynamicSizePrivate(input, index);
		} catch (Exception ge)
		{
			ge.printStackTrace();
		}
		return returnBytes;
	}

	/**
	 * An Inflater holds native state and must not be shared between threads, so each thread gets
	 * one and every use calls reset first. nowrap = false means a zlib header is expected.
	 */
	private static ThreadLocal<Inflater> inflaterPerThread = new ThreadLocal<Inflater>()
	{
		public Inflater initialValue()
		{
			return new Inflater(false);
		}
	};

	protected final static int DECOMPRESS_BUFFER_SIZE = 4096;

	/**
	 * Inflates the input from index into an array of originalSize bytes using the inflater
	 * of the current thread. A size mismatch is only reported.
	 */
	protected static byte[] inflate(byte[] input, int index, int originalSize, boolean ignore)
			throws DataFormatException
	{

		byte[] decompressedData = null;

		if (originalSize > 0)
		{
			Inflater inflater = inflaterPerThread.get();
			inflater.reset();

			inflater.setInput(input, index, input.length - index);

			decompressedData = new byte[originalSize];

			int deflatedSize = 0;
			while (inflater.finished() == false && deflatedSize < originalSize)
			{
				if (inflater.needsInput())
				{
					inflater.setInput(input, index, input.length - index);
				}
				int offset;
				offset = inflater.inflate(decompressedData, deflatedSize,
						decompressedData.length - deflatedSize);
				deflatedSize += offset;
				if (offset == 0)
				{
					break;
				}
			}
			if (deflatedSize != originalSize)
			{
				StringOut.println("error inflating settings.  originalSize:" + originalSize
						+ " deflatedSize:" + deflatedSize);
			}
		}
		return decompressedData;
	}

	/**
	 * Inflates the input from index into an array of whatever size the data needs.
	 * 
	 * @param index the offset to start reading the input at
	 * @return the inflated data
	 */
	private static byte[] inflateDynamicSizePrivate(byte[] input, int index)
			throws DataFormatException
	{

		// Inflater.inflate decompresses bytes into the specified buffer. Returns the actual
		// number of bytes of uncompressed data, or 0 if either needsInput or needsDictionary
		// returns true.
		// Parameters:
		// buf - the byte array to store the uncompressed data
		// off - the start offset of the data
		// len - the maximum number of bytes of uncompressed data to read

		int initialCapacity = input.length * 5;
		// This is only a sizing hint; the stream grows as needed.
		if (initialCapacity < 64)
		{
			initialCapacity = 64;
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream(initialCapacity);

		Inflater inflater = inflaterPerThread.get();
		inflater.reset();
		inflater.setInput(input, index, input.length - index); // start reading at index

		byte[] decompressedData = new byte[DECOMPRESS_BUFFER_SIZE];
		while (!inflater.finished())
		{
			if (inflater.needsInput() || inflater.needsDictionary())
			{
				throw new DataFormatException("Compressed data is truncated or needs a dictionary");
			}
			int actualBytes = inflater.inflate(decompressedData, 0, DECOMPRESS_BUFFER_SIZE);
			buffer.write(decompressedData, 0, actualBytes);
		}
		byte[] data = null;
		try
		{
			buffer.flush();
			data = buffer.toByteArray();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (buffer != null)
				{
					buffer.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * At most DECOMPRESS_BUFFER_SIZE (4096) bytes come back. Once the buffer is full, inflate is
	 * asked for 0 bytes, returns 0, and the loop ends, so longer data is cut off at that length.
	 * Returns null on DataFormatException.
	 */
	public static byte[] inflate(byte[] input)
	{
		byte[] decompressedData = null;
		try
		{
			Inflater inflater = inflaterPerThread.get();
			inflater.reset();

			inflater.setInput(input, 0, input.length);
			byte decompressedBuffer[] = new byte[DECOMPRESS_BUFFER_SIZE];

			int deflatedSize = 0;
			while (inflater.finished() == false)
			{
				if (inflater.needsInput())
				{
					inflater.setInput(input, 0, input.length);
				}
				int offset;
				offset = inflater.inflate(decompressedBuffer, deflatedSize,
						decompressedBuffer.length - deflatedSize);
				deflatedSize += offset;
				if (offset == 0)
				{
					break;
				}
			}
			decompressedData = new byte[deflatedSize];
			System.arraycopy(decompressedBuffer, 0, decompressedData, 0, deflatedSize);
		} catch (DataFormatException e)
		{
			e.printStackTrace();
		}
		return decompressedData;
	}

	/**
	 * The delimiter is matched as a whole string, not as a set of characters. "a::::b" split on
	 * "::" gives {"a", "", "b"}, and a trailing delimiter adds no empty token. Empty input returns
	 * null, not an empty array. delimiters must be non-empty; an empty one is found at start every
	 * time, so start never advances.
	 */
	public static String[] tokenizeWithMultiCharDelim(String input, String delimiters)
	{
		Vector<String> v = new Vector<String>();
		String[] toks = null;

		int start = 0;
		int end = input.length();
		while (start < end)
		{
			int delimIdx = input.indexOf(delimiters, start);
			String tok;
			if (delimIdx < 0)
			{
				tok = input.substring(start);
				v.addElement(tok);
				start = end;
			}
			else
			{
				tok = input.substring(start, delimIdx);
				v.addElement(tok);
				start = delimIdx + delimiters.length();
			}
		}

		int cnt = v.size();
		if (cnt > 0)
		{
			toks = new String[cnt];
			v.copyInto(toks);
		}
		return toks;
	}

	/**
	 * The result does not depend on argument order. The earlier calendar steps forward one day at
	 * a time until it is no longer before the later one, so the cost grows with the gap. Two times
	 * on the same day give 0.
	 */
	@SuppressWarnings("deprecation")
	public static int getDaysDifference(GregorianCalendar g1, GregorianCalendar g2)
	{
		int i = 1;
		GregorianCalendar gc2;
		GregorianCalendar gc1;
		if (g2.after(g1))
		{
			gc2 = (GregorianCalendar) g2.clone();
			gc1 = (GregorianCalendar) g1.clone();
		}
		else
		{
			gc2 = (GregorianCalendar) g1.clone();
			gc1 = (GregorianCalendar) g2.clone();
		}
		// Time-of-day fields are cleared on both copies so that stepping by whole days can land
		// exactly on the later date.
		gc1.clear(Calendar.MILLISECOND);
		gc1.clear(Calendar.SECOND);
		gc1.clear(Calendar.MINUTE);
		gc1.set(Calendar.HOUR_OF_DAY, 0);

		gc2.clear(Calendar.MILLISECOND);
		gc2.clear(Calendar.SECOND);
		gc2.clear(Calendar.MINUTE);
		gc2.set(Calendar.HOUR_OF_DAY, 0);
		int elapsed = 0;
		while (gc1.before(gc2))
		{
			gc1.add(Calendar.DATE, i);
			elapsed++;
		}
		return elapsed;
	}

	public static String generateUID()
	{
		UID id = new UID();
		return id.toString();
	}

	public static String generateGUID()
	{
		// GUID stands for globally unique id.
		VMID vmID = new VMID();
		return vmID.toString();
	}

	/**
	 * Rounds the exact decimal text half up, so "2.345" with 2 places gives 2.35. Text that is not
	 * a number throws NumberFormatException.
	 */
	public static double round(String value, int decimalPlaces)
	{
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/*
	 * Rounds using our strictRound method.
	 */
	public static double round(double value, int decimalPlaces)
	{
		return Util.strictRound(value, decimalPlaces);
	}

	/**
	 * NumberFormat is not thread-safe, so every parse synchronizes on it. It uses the default
	 * locale, so grouping is accepted ("1,234" gives 1234). Parsing stops at the first character
	 * it cannot read ("12abc" gives 12). longValue and intValue truncate, so "1.9" gives 1.
	 */
	protected static NumberFormat numberFormat = NumberFormat.getInstance();

	public static long parseLong(String stringValue) throws NumberFormatException
	{
		try
		{
			synchronized (numberFormat)
			{
				Number numberVal = numberFormat.parse(stringValue);
				return numberVal.longValue();
			}
		}
		catch (Exception e)
		{
			NumberFormatException nfe = new NumberFormatException();
			nfe.initCause(e);
			throw nfe;
		}
	}

	public static double parseDouble(String stringValue) throws NumberFormatException
	{
		try
		{
			synchronized (numberFormat)
			{
				Number numberVal = numberFormat.parse(stringValue);
				return numberVal.doubleValue();
			}
		}
		catch (Exception e)
		{
			NumberFormatException nfe = new NumberFormatException();
			nfe.initCause(e);
			throw nfe;
		}
	}

	/**
	 * setPriceBases changes shared state that parse then reads, so both calls must happen under
	 * the same lock.
	 */
	private static UniversalNumberFormat universalNumberFormat = new UniversalNumberFormat();

	private static String skinFolder = "flat";

	@Deprecated
	public static String getImageResourceFolder()
	{
		// An empty skin gives "" so paths get no doubled slash. "flat" gives
		// "images/flat/windowicons/".
		if ((skinFolder == null) || (skinFolder.length() <= 0))
		{
			return EMPTY_STRING;
		}
		return skinFolder + "/";
	}

	@Deprecated
	public static String getWindowsIconsFolder()
	{
		return "images/" + getImageResourceFolder() + "windowicons/";
	}

	@Deprecated
	public static String getImageFullPathPrefix(final String imageName)
	{
		return getWindowsIconsFolder() + imageName;
	}

	/**
	 * Static initializers run in textual order. This block must stay below the skinFolder
	 * declaration, or that field's initializer would overwrite the system property value.
	 */
	static
	{
		if (System.getProperty("imageFolder") != null)
		{
			skinFolder = System.getProperty("imageFolder");
		}
	}

	/**
	 * Uses the display base for the server base as well.
	 */
	public static double parsePrice(String stringValue, int displayPriceBase)
			throws NumberFormatException
	{
		return parsePrice(stringValue, displayPriceBase, displayPriceBase); // same base for both
	}

	public static double parsePrice(String stringValue, int serverPriceBase, int displayPriceBase)
			throws NumberFormatException
	{
		try
		{
			synchronized (universalNumberFormat)
			{
				universalNumberFormat.setPriceBases(serverPriceBase, displayPriceBase);
				Number numberVal = universalNumberFormat.parse(stringValue);
				return numberVal.doubleValue();
			}
		}
		catch (Exception e)
		{
			NumberFormatException nfe = new NumberFormatException();
			nfe.initCause(e);
			throw nfe;
		}
	}

	public static void reportException(Exception exception)
	{
		StringOut.printException(exception);
	}

	public static int parseInt(String stringValue) throws NumberFormatException
	{
		try
		{
			synchronized (numberFormat)
			{
				Number numberVal = numberFormat.parse(stringValue);
				return numberVal.intValue();
			}
		}
		catch (Exception e)
		{
			NumberFormatException nfe = new NumberFormatException(stringValue);
			nfe.initCause(e);
			throw nfe;
		}
	}

	/**
	 * An Integer result is returned as is. Other Number types are narrowed by intValue, which
	 * wraps values outside the int range.
	 */
	public static Integer parseInteger(String stringValue) throws NumberFormatException
	{
		try
		{
			Integer value = 0;
			synchronized (numberFormat)
			{
				Number numberVal = numberFormat.parse(stringValue);
				if (numberVal instanceof Integer)
				{
					value = (Integer) numberVal;
				}
				else
				{
					value = numberVal.intValue();
				}
				return value;
			}
		}
		catch (Exception e)
		{
			NumberFormatException nfe = new NumberFormatException(stringValue);
			nfe.initCause(e);
			throw nfe;
		}
	}

	/**
	 * Creates a hex dump using the ByteBuffer
	 * 
	 * @param tmpBuffer
	 * @return the hex formatted encoding of the buffer
	 */
	public static String hexDumpByteBuffer(ByteBuffer tmpBuffer)
	{
		int i = 0;
		StringBuffer sb = new StringBuffer();
		StringBuffer formattedBuffer = new StringBuffer(16);
		while (tmpBuffer.hasRemaining())
		{

			byte b = tmpBuffer.get();
			i++;
			if (i % 4 == 1 && i > 1)
			{
				sb.append("  ");
			}
			else
			{
				sb.append(" ");
			}
			int unsignedByte = b & 0xFF;
			formattedBuffer.append((unsignedByte >= 0x20 && unsignedByte < 0x7F) ? (char) unsignedByte : '.');
			sb.append(Character.forDigit(unsignedByte / 16, 16));
			sb.append(Character.forDigit(unsignedByte % 16, 16));
			if (i % 16 == 0) // end of line, print characters
			{
				sb.append("    ");
				sb.append(formattedBuffer.toString());
				sb.append("\n");
				formattedBuffer.setLength(0);
				i = 0;
			}

		}
		if (i != 0) // some stuff leftover
		{
			sb.append("    ");
		}
		for (; i >= 0; i--) // fill in extra space
		{
			sb.append(" ");
		}
		sb.append(formattedBuffer.toString()); // print out characters
		return sb.toString();
	}

	/**
	 * Compares two byte arrays.
	 * 
	 * @param first
	 * @param second
	 * @return true if and only if the arrays match
	 */
	public static boolean arraysEqual(byte[] first, byte[] second)
	{
		boolean equal = false;
		if (first.length == second.length)
		{
			equal = true;
			for (int i = 0; i < first.length && equal; i++)
			{
				if (first[i] != second[i])
				{
					equal = false;
				}
			}
		}
		return equal;
	}

	/**
	 * This is an attempt to make a strict implementation of the Java Math.round method. It
	 * returns a double. The sig param specifies the # of digits after the decimal point.
	 * Use this instead of Math.round(inNumber*Math.pow(10,sig)) / Math.pow(10,sig):
	 * 1. Instead of multiplying by Math.pow(10,sig) in this method, I use
	 * (long)Math.pow(10,sig+1) to round one extra decimal and then divide by the extra
	 * decimal later. This helps round up to avoid numbers like 2.349999999999 when they
	 * should be rounded to 2.35
	 * 2. I only use one rounding method. Not messing with ceil, etc.
	 * Numbers too large for a long are rounded half up with BigDecimal.
	 */
	public static double strictRound(final double inNumber, final int sig)
	{
		if (Double.isNaN(inNumber)) { return inNumber; }

		// The cast truncates the pow result to a whole number before it is used as a double. sig +
		// 1 means one more digit than requested is kept for the half-up step.
		double multiplier = (long) Math.pow(10, sig + 1); // multiply one more digit
															// right
		final double multipliedNumber = inNumber * multiplier;
		double returnNumber;
		// Values that do not fit in a long go to BigDecimal. Infinity also goes there; BigDecimal
		// rejects it with NumberFormatException, so infinity comes back unchanged.
		if (!(multipliedNumber >= Long.MAX_VALUE) && !(multipliedNumber <= Long.MIN_VALUE))
		{
			long wholeNumber = (long) multipliedNumber;
			// Long division truncates toward zero, so the sign of the 5 decides the direction.
			// Adding -5 to a negative value makes -2.345 give -2350, then -235, then -2.35.
			wholeNumber += wholeNumber < 0 ? -5 : 5;
			wholeNumber /= 10; // right round off the extra digit
			multiplier /= 10;
			returnNumber = wholeNumber / multiplier; // divide by the multiplier
		}
		else
		{
			try
			{
				BigDecimal number = new BigDecimal(inNumber, MathContext.UNLIMITED);
				returnNumber = number.setScale(sig, RoundingMode.HALF_UP).doubleValue();
			}
			catch (NumberFormatException nfe)
			{
				returnNumber = inNumber;
			}
		}
		return returnNumber;
	}

	/**
	 * This method rounds down to the lowest nth place.
	 * Original rounding to 60.00 from 60.0053 could made 60.01 or 60.00 (worst and best
	 * case)
	 * With the rounding down method, you only get 60.00
	 */
	public static double strictRoundDown(final double inNumber, final int sig)
	{
		// Truncates toward zero: 60.0053 with sig 2 gives 6000.53, then 6000, then 60.0. A
		// negative value moves up, so -60.0053 gives -60.0.
		final double multiplier = (long) Math.pow(10, sig); // round down exact decimal
															// place

		final double multipliedNumber = inNumber * multiplier;
		final long wholeNumber = (long) multipliedNumber; // cast to a long for truncation
		return wholeNumber / multiplier;
	}

	/**
	 * Order matters here. Whitespace around newlines is removed first, so only <br> tags produce
	 * line breaks in the output. Entities are decoded before tags are stripped, so escaped markup
	 * such as &lt;b&gt; becomes <b> and is then removed as a tag.
	 */
	public static String stripHTML(String original)
	{
		String output;
		//newlines are really annoying
		output = original.replaceAll("\\s*\n\\s*", "");
		//change all breaks to a newline
		output = output.replaceAll("<[Bb][Rr][^>]*/?>", "\n");
		//replace &gt; and &lt;
		output = output.replaceAll("&gt;", ">");
		output = output.replaceAll("&lt;", "<");
		//strip tags
		output = output.replaceAll("</?[!A-Za-z][A-Za-z0-9]*[^>]*>", "");
		output = output.trim();
		return output;
	}

	/**
	 * When convertSpaceToNbsp is false, a run of spaces alternates between ' ' and &nbsp; so the
	 * width is kept: "a   b" becomes "a &nbsp; b". With collapseConsecutiveSpaces, only the first
	 * space of a run is written. A newline becomes <br/> unless spaceForNewline turns it into a
	 * space first.
	 */
	public static String stringToHTMLString(String string, boolean convertSpaceToNbsp,
			boolean spaceForNewline, boolean collapseConsecutiveSpaces)
	{
		StringBuilder sb = new StringBuilder(string.length());
		boolean lastWasSpace = false;
		boolean lastWasNbsp = false;
		int len = string.length();
		for (int i = 0; i < len; i++)
		{
			char c = string.charAt(i);
			if (c == '\n' && spaceForNewline)
			{
				c = ' ';
			}
			if (c == ' ')
			{
				if (!((lastWasSpace || lastWasNbsp) && collapseConsecutiveSpaces))
				{
					if (convertSpaceToNbsp || lastWasSpace)
					{
						lastWasSpace = false;
						lastWasNbsp = true;
						sb.append("&nbsp;");
					}
					else
					{
						lastWasSpace = true;
						lastWasNbsp = false;
						sb.append(' ');
					}
				}
			}
			else
			{
				lastWasSpace = false;
				lastWasNbsp = false;

				if (c == '"')
				{
					sb.append("&quot;");
				}
				else if (c == '&')
				{
					sb.append("&amp;");
				}
				else if (c == '<')
				{
					sb.append("&lt;");
				}
				else if (c == '>')
				{
					sb.append("&gt;");
				}
				else if (c == '\n')
				{
					// Handle Newline
					sb.append("<br/>");
				}
				else
				{
					int ci = 0xffff & c;
					// Characters from 160 up become decimal references, for example é (233)
					// becomes "&#233;". Control characters below 160 pass through unchanged.
					if (ci < 160)
					{
						// below 160, append the character as is
						sb.append(c);
					}
					else
					{
						// use a numeric character reference
						sb.append("&#");
						sb.append(Integer.valueOf(ci).toString());
						sb.append(';');
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Rounds the number half up to sig decimal places.
	 *
	 * @param inNumber
	 * @param sig
	 * @return the rounded number, or NaN if inNumber cannot be parsed
	 */
	public static double unlimitedRound(String inNumber, int sig)
	{
		try
		{
			BigDecimal number = new BigDecimal(inNumber, MathContext.UNLIMITED);
			return number.setScale(sig, RoundingMode.HALF_UP).doubleValue();
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}

		return Double.NaN;
	}

	/**
	 * Lists instance fields from the class up to Object, sorted by name and padded into columns. A
	 * field name declared again in a superclass replaces the subclass field, because the
	 * superclass is visited later.
	 */
	public static String reflect(Object object)
	{
		StringBuffer stringBuffer = new StringBuffer();

		Class<?> cls;
		int longestFieldName = 0;
		int longestClassName = 0;
		Map<String, Field> fieldMap = new TreeMap<String, Field>();

		if (object == null)
		{
			stringBuffer.append("<null>\n");
			return stringBuffer.toString();
		}

		cls = object.getClass();

		stringBuffer.append("***** ");
		stringBuffer.append(cls.getName());
		stringBuffer.append(" *****\n");

		while (cls != null)
		{
			Field[] fields = cls.getDeclaredFields();

			for (int i = 0; i < fields.length; i++)
			{
				if (!Modifier.isStatic(fields[i].getModifiers()))
				{
					fields[i].setAccessible(true);
					fieldMap.put(fields[i].getName(), fields[i]);
				}
			}

			cls = cls.getSuperclass();
		}

		for (Map.Entry<String, Field> entry : fieldMap.entrySet())
		{
			if (entry.getKey().length() > longestFieldName)
			{
				longestFieldName = entry.getKey().length();
			}
			String className = getClassName(entry.getValue());
			if (className != null && className.length() > longestClassName)
			{
				longestClassName = className.length();
			}
		}

		for (Map.Entry<String, Field> entry : fieldMap.entrySet())
		{
			Field field = entry.getValue();
			try
			{
				// The key is the name of the field.
				stringBuffer.append(entry.getKey());

				for (int i = 0; i < (longestFieldName - entry.getKey().length()); ++i)
				{
					stringBuffer.append(" ");
				}

				String className = getClassName(field);
				if (className == null)
				{
					className = EMPTY_STRING;
				}
				stringBuffer.append(" <");
				stringBuffer.append(className);
				stringBuffer.append("> ");

				for (int i = 0; i < (longestClassName - className.length()); ++i)
				{
					stringBuffer.append(" ");
				}
				stringBuffer.append("= [");
				stringBuffer.append(field.get(object));
				stringBuffer.append("]\n");
			} catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * Walks the whole cause chain, one stack trace after another.
	 */
	public static String makeStringOfThrowable(final Throwable throwable)
	{
		final StringBuffer stringBuffer = new StringBuffer();

		Throwable localThrowable = throwable;

		do
		{
			stringBuffer.append(localThrowable);
			stringBuffer.append('\n');

			final StackTraceElement[] elements = localThrowable.getStackTrace();
			for (int i = 0; i < elements.length; ++i)
			{
				stringBuffer.append('\t');
				stringBuffer.append(elements[i]);
				stringBuffer.append('\n');
			}

			localThrowable = localThrowable.getCause();
		}
		while (localThrowable != null);

		// There is always at least one line, so removing the last '\n' is safe.
		return stringBuffer.substring(0, stringBuffer.length() - 1); // Get rid of the last
																	// line feed.
	}

	/**
	 * Calls every non-static, no-argument, non-void method except toString on the object, so any
	 * side effects of those methods happen here. Methods that throw are left out silently. A
	 * method redeclared in a superclass replaces the subclass entry, because superclasses are
	 * visited later and the map is keyed by name.
	 */
	public static String reflectMethods(Object object)
	{
		StringBuffer stringBuffer = new StringBuffer();

		Class<?> cls;
		int longestFieldName = 0;
		int longestClassName = 0;
		Map<String, Method> methodMap = new TreeMap<String, Method>();

		if (object == null)
		{
			stringBuffer.append("<null>\n");
			return stringBuffer.toString();
		}

		cls = object.getClass();

		stringBuffer.append("***** ");
		stringBuffer.append(cls.getName());
		stringBuffer.append(" *****\n");

		while (cls != null)
		{
			Method[] methods = cls.getDeclaredMethods();

			for (Method method : methods)
			{
				if (!Modifier.isStatic(method.getModifiers()))
				{
					method.setAccessible(true);
					Class<?>[] parameterTypes = method.getParameterTypes();
					if (Arrays.equals(parameterTypes, EMPTY_CLASS_ARRAY)
							&& !method.getReturnType().equals(void.class)
							&& !method.getName().equals("toString"))
					{
						methodMap.put(method.getName(), method);
					}
				}
			}

			cls = cls.getSuperclass();
		}

		for (Map.Entry<String, Method> entry : methodMap.entrySet())
		{
			if (entry.getKey().length() > longestFieldName)
			{
				longestFieldName = entry.getKey().length();
			}
			String className = getClassName(entry.getValue());
			if (className != null && className.length() > longestClassName)
			{
				longestClassName = className.length();
			}
		}

		for (Map.Entry<String, Method> entry : methodMap.entrySet())
		{
			Method method = entry.getValue();
			Object result = null;
			try
			{
				result = method.invoke(object);
			} catch (Throwable throwable)
			{
				continue;
			}

			try
			{
				// The key is the name of the method.
				stringBuffer.append(entry.getKey());

				for (int i = 0; i < (longestFieldName - entry.getKey().length()); ++i)
				{
					stringBuffer.append(" ");
				}

				String className = getClassName(method);
				if (className == null)
				{
					className = EMPTY_STRING;
				}
				stringBuffer.append(" <");
				stringBuffer.append(className);
				stringBuffer.append("> ");

				for (int i = 0; i < (longestClassName - className.length()); ++i)
				{
					stringBuffer.append(" ");
				}
				stringBuffer.append("= [");
				stringBuffer.append(result);
				stringBuffer.append("]\n");
			} catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * Only one array level is unwrapped, so int[][] shows as "[I[]".
	 */
	public static String getClassName(AccessibleObject accessibleObject)
	{
		if (accessibleObject instanceof Field)
		{
			Field field = (Field) accessibleObject;
			if (field.getType().isArray())
			{
				return field.getType().getComponentType().getName() + "[]";
			}
			return field.getType().getName();
		}
		else if (accessibleObject instanceof Method)
		{
			Method method = (Method) accessibleObject;
			if (method.getReturnType().isArray())
			{
				return method.getReturnType().getComponentType().getName() + "[]";
			}
			return method.getReturnType().getName();
		}

		return null;
	}

	public static void addToStringBuilder(StringBuilder stringBuilder, String value, int level,
			boolean addLinefeed)
	{
		if (addLinefeed)
		{
			stringBuilder.append("\n");
		}
		for (int i = 0; i < level; i++)
		{
			stringBuilder.append("\t");
		}
		stringBuilder.append(value);
	}

	public static boolean notEqual(Object o1, Object o2)
	{
		return !checkEquals(o1, o2);
	}

	public static boolean equals(Object o1, Object o2)
	{
		return checkEquals(o1, o2);
	}

	public static boolean checkEquals(Object o1, Object o2)
	{
		if (o1 == null) { return o2 == null; }
		if (o2 == null) { return false; }
		return o1.equals(o2);
	}

	public static String getObjectString(Object obj)
	{
		if (obj == null)
		{
			return "null";
		}
		return obj.getClass().getName() + '@' + Integer.toHexString(obj.hashCode());
	}

	/** Concatenates any number of strings, skipping null ones. */
	public static String concat(String... strings)
	{
		if (strings == null)
		{
			return EMPTY_STRING;
		}

		// calculate total length first
		int length = 0;
		for (int ix = 0; ix < strings.length; ix++)
		{
			if (strings[ix] != null)
			{
				length += strings[ix].length();
			}
		}
		if (length == 0)
		{
			return EMPTY_STRING;
		}
		// build output
		StringBuilder buf = new StringBuilder(length + 1);
		for (int ix = 0; ix < strings.length; ix++)
		{
			if (strings[ix] != null)
			{
				buf.append(strings[ix]);
			}
		}
		return buf.toString();
	}

	/**
	 * @param collection
	 * @param checkItem
	 * @return True if collection contains a string ignoring case in item but with the same
	 *         text.
	 */
	public static boolean containsIgnoreCase(Collection<String> collection, String checkItem)
	{
		for (String item : collection)
		{
			if (item.equalsIgnoreCase(checkItem))
			{
				return true;
			}
		}

		return false;
	}

	public static void main(String[] args)
	{
		double[] array = { 0.0, 1.0, 2.0, 3.0, 4.0, 5.0 };
		reverseArray(array);
		StringOut.println(array);
		String testString = "foobar";
		byte[] destArray = new byte[testString.length() + 3];
		copyStringToByteArray("foobar", 1, testString.length(), destArray, 2);
	}

	/**
	 * Keeps the text after the first space and, when it has several dot-separated parts, only the
	 * first part plus "_1": "X 5.2.1" gives "5_1". A single part such as "5" stays "5". Any
	 * version containing DEFAULT_JAR_VERSION, and any exception, gives "0_0_0".
	 */
	public static String getBaseVersionStringWithUnderscores()
	{
		String ver = getVersionString();

		try
		{
			StringOut.println("getBaseVersionString() is starting with" + ver);
			if (ver.contains(DEFAULT_JAR_VERSION))
			{
				ver = DEFAULT_JAR_VERSION;
			}
			else
			{
				int index = ver.indexOf(SPACE_STRING);
				ver = ver.substring(index + 1, ver.length());
				String[] splitA = ver.split("\\.");
				if (splitA.length > 1)
				{
					ver = splitA[0] + "_1";
				}
			}
		}
		catch (Exception ex)
		{
			ver = DEFAULT_JAR_VERSION;
		}

		String retval = ver.replace(".", "_");
		StringOut.println("getBaseVersionString() retval=" + retval);
		return retval;
	}

	/**
	 * Gets the version string of the Rentazo system.
	 * 
	 * @return The version of the Rentazo SDK or Rentazo desktop depending on where this
	 * is running.
	 */
	public static String getVersionString()
	{
		synchronized (versionStringSynch)
		{
			if (versionString == null)
			{
				try
				{
					String version = Util.class.getPackage().getSpecificationVersion();
					if (version == null)
					{
						// Check for the JAR files
						version = getRentazoJarVersion();
					}
					if (version.startsWith("321."))
					{
						//no need to check isVersionSDK
						versionString = RENTAZO_SDK_STRING + version.substring(4);
					}
					else if (TestSDKVersion)
					{
						//the TestSDKVersion system property forces the SDK version string
						versionString = RENTAZO_SDK_STRING + version;
					}
					else
					{
						versionString = RENTAZO_STRING + version;
					}
				}
				catch (Exception e)
				{
					return EMPTY_STRING;
				}
			}
			return versionString;
		}
	}

	/**
	 * Gets the version string of rentazo.jar
	 */
	public static String getRentazoJarVersion()
	{
		if (cachedVersion == null)
		{
			String version = DEFAULT_JAR_VERSION;
			JarInputStream jarIn = null;
			try (FileInputStream fIS = new FileInputStream("rentazo.jar"))
			{
				try
				{
					File f = new File("rentazo.jar");
					File parentF = f.getCanonicalFile().getParentFile(); // the directory holding f
					if (parentF != null)
					{
						StringOut.println("Run -> " + parentF.getPath());
					}
				}
				catch (Exception ex)
				{
					StringOut.println("Counldn't discover run directory");
				}

				jarIn = new JarInputStream(fIS);
				Manifest manifest = jarIn.getManifest();
				Attributes attribs = manifest.getMainAttributes();

				if ((attribs != null) && (attribs.getValue("Specification-Version") != null))
				{
					version = attribs.getValue("Specification-Version");
					if ((version == null) || version.isEmpty())
					{
						version = DEFAULT_JAR_VERSION;
					}
				}
			}
			catch (Exception e)
			{
				StringOut.println("Could not find the rentazo.jar to get the version information.");
			}
			finally
			{
				if (jarIn != null)
				{
					try
					{
						jarIn.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			cachedVersion = version;
		}
		return cachedVersion;
	}

	/**
	 * Gets the version string of the Rentazo system, formatted for file names.
	 * 
	 * @return The version of the Rentazo SDK or Rentazo desktop depending on where this
	 * is running.
	 */
	public static String getDebugVersionString()
	{
		synchronized (versionStringSynch)
		{
			if (versionStringDebug == null)
			{
				String version = getVersionString();
				versionStringDebug = version.replace(".", "_");
				versionStringDebug = versionStringDebug.replace(" ", "_");
			}
			return versionStringDebug;
		}
	}

	/**
	 * @return True if running in SDK mode. False otherwise.
	 */
	public static boolean isVersionSDK()
	{
		String versionStr = getVersionString();
		if (versionStr != null && versionStr.contains(RENTAZO_SDK_STRING))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Gets the specification versions of the packages used in the product whose Manifest
	 * class can be loaded.
	 */
	private static String[] getJarVersion()
	{
		// each package name is paired up with its jar name. packageNames are hard coded and
		// need to be updated accordingly.
		String packageNames[] = new String[] { "com.rentazo.common", "neo-common.jar", "com.rentazo.fa", "neo-data.jar",
				"com.rentazo.strategy", "neo-strategy-server.jar", "com.rentazo.strategy.cos",
				"neo-strategy-contingentorders.jar", "com.rentazo.strategy.slicing",
				"neo-strategy-liquidityslicing.jar", "com.rentazo.strategy.pbfilter", "neo-strategy-pbfilter.jar",
				"com.rentazo.strategy.sor", "neo-strategy-smartrouter.jar", "com.rentazo.strategy.socket",
				"neo-strategy-socketacceptor.jar" };

		List<String> stats = new ArrayList<String>();
		for (int i = 0; i < packageNames.length; i += 2)
		{
			String name = packageNames[i] + ".Manifest";

			try
			{
				Class.forName(name).newInstance(); // skip packages whose Manifest class is missing
				String jarStatus = getJarStatusFromPackageName(packageNames[i]);
				if (jarStatus != null)
				{
					stats.add(jarStatus);
				}
				else
				{
					logger.debug(name + " status not available");
				}
			} catch (Throwable t)
			{
			}
		}
		String rvalue[] = new String[stats.size()];
		return stats.toArray(rvalue);
	}

	private static String getJarStatusFromPackageName(String packageName)
	{
		String rValue = null;
		Package tmpPackage = Package.getPackage(packageName);
		if (tmpPackage != null)
		{
			rValue = tmpPackage.getSpecificationVersion();
		}
		return rValue;
	}

	/**
	 * Accepts only characters 0x20 to 0x7F. The empty string is valid and null is not.
	 */
	public static boolean isValidSymbolString(String str)
	{
		if (str == null)
		{
			return false;
		}
		char[] chr = str.toCharArray();
		boolean isValid = true;
		for (int i = 0; i < chr.length; i++)
		{
			boolean validChar = (chr[i] >= ' ' && chr[i] <= 0x7f) ? true : false;
			if (!validChar)
			{
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	/**
	 * Saves a <code>Properties</code> file to the temp directory.
	 *
	 * @param fileName
	 *            the name of the file to use. This will be physically
	 *            created in the temporary directory. Also, pick something
	 *            that'll make a reasonable file name.
	 * @param properties
	 *            the <code>Properties</code> object to save to disk.
	 */
	static public void saveProperties(String fileName, Properties properties)
	{
		if (properties != null)
		{
			try
			{
				File startupFile = new File(HomeDirectoryUtil.findTempDirectory(), fileName);
				try (FileOutputStream startupOS = new FileOutputStream(startupFile))
				{
					properties.store(startupOS, "");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Frame 0 is this method and frame 1 is its caller, so index 2 is whoever called the method
	 * that called this one.
	 */
	public static String whoCallsMe()
	{
		return new java.lang.Throwable().getStackTrace()[2].toString();
	}

	/**
	 * minutes counts from midnight GMT on the current day, and the result is shown in the default
	 * time zone as "hh:mm a". For example, 570 is 9:30 AM GMT. AM_PM and HOUR are set separately,
	 * so 1500 gives hour 25, which becomes PM with hour 1 on the same day.
	 */
	public static String midnightGMTEpochToCurrentTime(long minutes)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.set(Calendar.AM_PM, (minutes / 60L) < 12L ? Calendar.AM : Calendar.PM);
		calendar.set(Calendar.HOUR, (int) (minutes / 60L) % 12);
		calendar.set(Calendar.MINUTE, (int) (minutes % 60L));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Translates a region value into a string describing the region.
	 *
	 * @param region
	 * @return A string describing the region
	 */
	public static String getRegionName(int region)
	{
		String rvalue;
		switch (region)
		{
		case 2:
			rvalue = "Europe";
			break;
		case 3:
			rvalue = "Asia";
			break;
		case 4:
			rvalue = "CME Group";
			break;
		case 5:
			rvalue = "EMEA Futures";
			break;
		case 6:
			rvalue = "Asia Equities";
			break;
		default:
			// North America for all others
			rvalue = "North America";
			break;
		}

		return rvalue;
	}

	/*
	 * This is here to get rid of System.out.println
	 */
	public static void debug(String msg)
	{
		StringOut.println("  RRR methodName=" + getMethodName() + ": "+ msg);
	}

	/*
	 * Gets the calling method name from the stack trace: the first frame after the
	 * Util frames.
	 * return format is className.methodName
	 */
	public static String getMethodName(){
		StackTraceElement[] stacktraceA  = Thread.currentThread().getStackTrace();
		boolean foundUtil = false;
		StackTraceElement callingMethod = null;
		String className = EMPTY_STRING;
		for (int ii = 0; ii < stacktraceA.length ; ii++){
			callingMethod = stacktraceA[ii];
			className = callingMethod.getClassName();
			if (className.contains("Util")){
				foundUtil = true;
			}else if (foundUtil){
				break;
			}
		}
		int index = className.indexOf('$');
		if (index == -1){
			index = className.lastIndexOf('.');
		}
		if (index > -1){
			  int len = className.length();
			  className = className.substring(index + 1, len);
			}
		String methodName = callingMethod != null ? callingMethod.getMethodName() : EMPTY_STRING;
		return className+"."+methodName;
	}

	/**
	 * Get the mac address of the network interface bound to the given address
	 */
	public static byte[] getMACAddress(InetAddress inAddress) throws
			UnknownHostException, SocketException
	{
		NetworkInterface network = NetworkInterface.getByInetAddress(inAddress);
		if (network == null)
		{
			throw new SocketException("No network interface for " + inAddress);
		}
		byte[] mac = network.getHardwareAddress();
		if (mac == null)
		{
			throw new SocketException("No hardware address for " + inAddress);
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++)
		{
			sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
		}
		String macAddressString = sb.toString();
		return macAddressString.getBytes();
	}

	/**
	 * There is no bounds check, so the packet must hold a 0 byte at or after index.
	 */
	public static String readString(byte[] tickPacket, int index)
	{
		int stringLength;
		for (stringLength = 0; tickPacket[stringLength + index] != 0; stringLength++)
		{
		}
		return new String(tickPacket, index, stringLength);
	}

	// Counts the digits after the decimal point, ignoring trailing zeros.
	public static int getNumberOfDecimalPlaces(double inDouble)
	{
		BigDecimal bigD = new BigDecimal(Double.toString(inDouble));
		String string = bigD.stripTrailingZeros().toPlainString();
		int index = string.indexOf(".");
		return index < 0 ? 0 : string.length() - index - 1;
	}

	/**
	 * Get the error message for the symbol subscribe with the symbol string.
	 *
	 * @return string representation of the error message
	 */
	public static String getErrorMessage(int code, String symbolString)
	{
		return getErrorMessage(code, symbolString, true);
	}

	/**
	 * Get the error message for the symbol subscribe with the symbol string, optionally
	 * prefixed with the code and symbol.
	 *
	 * @return string representation of the error message
	 */
	public static String getErrorMessage(int code, String symbolString, boolean includePrefix)
	{
		String errorMessage = "";
		if (includePrefix)
		{
			errorMessage = "Error Message: " + code + " = 0x" + Integer.toHexString(code)
					+ ", symbol=" + symbolString + ": ";
		}
		switch (code)
		{
		case 0x103:
			errorMessage += "Error subscribing to symbol.  No data found.";
			break;
		case 0x100E:
			errorMessage += "Error subscribing to symbol. Not authorized for this exchange.";
			break;
		case 0x1100:
			errorMessage += "Error subscribing to symbol.  Symbol not found.";
			break;
		case 0x1101:
			errorMessage += "Error subscribing to symbol. Multiple matches.";
			break;
		case 0x200E:
			errorMessage += "Response timed out";
			break;
		default:
			errorMessage += ServerConstants.getNameOfError(code);
			break;
		}
		return errorMessage;
	}

	/**
	 * @param errorCode
	 * @param symbologyInfo the symbol to report, or null for "unknown"
	 * @return string representation of the error message
	 */
	public static String getErrorMessage(int errorCode, SymbologyInfo symbologyInfo)
	{
		String symbolStr = symbologyInfo == null ? "unknown" : symbologyInfo.getDisplayString();
		return getErrorMessage(errorCode, symbolStr);
	}

	public static String getErrorMessage(int errorCode)
	{
		return getErrorMessage(errorCode, "unknown");
	}

	public static String getRentazoString()
	{
		return RENTAZO_STRING;
	}

	public static String getRentazoSDKString()
	{
		return RENTAZO_SDK_STRING;
	}

	/**
	 * Check if a string contains any Windows environment variable
	 *
	 * @param buffer
	 * @return String with the Windows environment variable resolved, or the unchanged
	 *         buffer if none is found or it is not set
	 */

	private final static String WINDOWS_ENV_REGEX = "%[^%]+%";
	
	public static String resolveWindowsVariables(String buffer){
		Pattern pattern = Pattern.compile(WINDOWS_ENV_REGEX);
	    Matcher matcher = pattern.matcher (buffer);
	    while (matcher.find()) {
		    String env = matcher.group();
		    env = env.replace("%",  ""); // Strip the regex char, to grab only the enviromnent variable
	    		String envVar = System.getenv(env);
	    		if (envVar != null && !envVar.isEmpty()) {
				// Escapes any backslashes within the variable before it is set  
				envVar = envVar.replace("\\", "\\\\" ); 
				envVar = envVar.replace("$", "\\$");
		    		buffer = buffer.replaceAll (Pattern.quote(matcher.group()), envVar);
	    		}
	    }
	
	    return buffer;
	}	
	
	/**
	 * Safely closes a stream, or any object implementing <code>AutoCloseable</code>,
	 * or does nothing when that stream is already null
	 * 
	 * @param stream the stream or autocloseable object to close 
	 */
	public static void closeStream(AutoCloseable stream)
	{
		try
		{
			if (stream != null)
				stream.close();
		}
		catch (Exception ex)
		{
			StringOut.printException(ex);
		}
	}

}
