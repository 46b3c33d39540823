package com.rentazo.fa.data.oe;

import com.google.common.base.CharMatcher;
import com.rentazo.util.Debug;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.collections.api.map.primitive.MutableIntObjectMap;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;

/** Base class for all fields
 *
 */
public abstract class OEField implements Comparable<Object>, Serializable
{
  private static final long serialVersionUID = 6109466664353123508L;

  /** Debug */
  private static final String IGNORING_EXCEPTION = "Ignoring exception";

  /** terminates the string data of a field */
  public static final String nullString = "\0";

  /** ids of fields read by name */
  public static final int SHARES_TO_BE_EXECUTED_22 = 22;
  public static final int TARGET_REF_ID_271 = 271;
  public static final int QUANTITY_AVAILABLE_TO_BE_SOLD_24842 = 24842;

  /** Error byte */
  static final byte[] error = { 0, 0, 0, 0 }; //a little endian 0

  /** field identifier */
  Integer fieldId;
  /** data for this field, element zero is the least significant portion */
  byte[] data;

  /** cache hash code */
  volatile int hashCode;

  /** default constructor */
  protected OEField()
  {
    this.fieldId = 0;
    this.data = null;
  }

  /** copy constructor
   * @param field copy object
   */
  public OEField(final OEField field)
  {
    this.fieldId = field.getFieldId();
    // Takes whatever getData() returns. In this class that is the same array, so the copy shares
    // data with the original. The hash cache starts at 0 and is recomputed.
    this.data = field.getData();
  }

  /** standard constructor with no data ...
   * this type of field will not represent any data
   * @param fieldID field identifier
   */
  public OEField(final int fieldID)
  {
    this(fieldID, null);
  }

  /** standard constructor
   * @param fieldID field identifier
   * @param data field data
   */
  public OEField(final int fieldID, final byte[] data)
  {
    this.fieldId = OEFieldIDs.valueOf(fieldID);
    this.data = data;
  }

  /** standard constructor
   * @param fieldID field identifier
   * @param buffer contains data
   * @param dataLen num bytes to read as data
   */
  public OEField(final int fieldID, final ByteBuffer buffer, final int dataLen)
  {
    this.fieldId = OEFieldIDs.valueOf(fieldID);
    // A negative dataLen throws NegativeArraySizeException. Fewer than dataLen remaining bytes
    // throws BufferUnderflowException. On success the buffer position advances by dataLen.
    this.data = new byte[dataLen];
    // read data from buffer.  Since we allocated array of proper size, we
    // can be lazy and use the simplest buffer read function.
    buffer.get(this.data);
  }

  /** convert a signed int to unsigned short byte array
   * @param num signed integer
   * @return bytes (significance: little endian) representing unsigned short version of integer
   */
  public static byte[] int2byte(final int num)
  {
    // Only the low 16 bits are kept, e.g. 0x1234 gives {0x34, 0x12} and 0x12345 gives {0x45,
    // 0x23}. Negative input yields its two's-complement low half.
    byte[] retBytes = new byte[2];
    retBytes[0] = (byte) (num & 0x00FF);
    retBytes[1] = (byte) ((num >> 8) & 0x00FF);
    return retBytes;
  }

  /** convert a signed int to unsigned integer byte array
   * @param num signed integer
   * @return bytes (significance: little endian) representing unsigned integer version of integer
   */
  public static byte[] int4byte(final int num)
  {
    // Two's-complement bytes, low byte first, e.g. -1 gives {0xFF, 0xFF, 0xFF, 0xFF} and
    // 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
    byte[] retBytes = new byte[4];
    retBytes[0] = (byte) (num & 0x00FF);
    retBytes[1] = (byte) ((num >> 8) & 0x00FF);
    retBytes[2] = (byte) ((num >> 16) & 0x00FF);
    retBytes[3] = (byte) ((num >> 24) & 0x00FF);
    return retBytes;
  }

  /**
   * Returns a 7 byte representation of the lower 7 bytes of the long passed in, all the higher
   * bytes are ignored, if the long passed in requires more than 7 bytes to represent, the higher
   * bytes are simply ignored
   *
   * @param num the long to convert
   * @return a 7 byte representation of the long
   */
  protected static byte[] long7byte(final long num)
  {
    // Bits 56-63 are dropped, e.g. 0x0102030405060708L gives {0x08, 0x07, 0x06, 0x05, 0x04, 0x03,
    // 0x02}.
    byte[] retBytes = new byte[7];
    retBytes[0] = (byte) (num & 0x00FF);
    retBytes[1] = (byte) ((num >> 8) & 0x00FF);
    retBytes[2] = (byte) ((num >> 16) & 0x00FF);
    retBytes[3] = (byte) ((num >> 24) & 0x00FF);
    retBytes[4] = (byte) ((num >> 32) & 0x00FF);
    retBytes[5] = (byte) ((num >> 40) & 0x00FF);
    retBytes[6] = (byte) ((num >> 48) & 0x00FF);

    return retBytes;
  }

  /** convert a signed long to unsigned long byte array
   * @param num signed long
   * @return bytes (significance: little endian) representing unsigned long version of long
   */
  public static byte[] long8byte(final long num)
  {
    byte[] retBytes = new byte[8];
    retBytes[0] = (byte) (num & 0x00FF);
    retBytes[1] = (byte) ((num >> 8) & 0x00FF);
    retBytes[2] = (byte) ((num >> 16) & 0x00FF);
    retBytes[3] = (byte) ((num >> 24) & 0x00FF);
    retBytes[4] = (byte) ((num >> 32) & 0x00FF);
    retBytes[5] = (byte) ((num >> 40) & 0x00FF);
    retBytes[6] = (byte) ((num >> 48) & 0x00FF);
    retBytes[7] = (byte) ((num >> 56) & 0x00FF);

    return retBytes;
  }

  /** convert an array of bytes (up to 4) that represent one unsigned integer into a signed integer
   * @param inCArray byte array
   * @return signed integer value of byte array
   */
  protected static int byteToInt(final byte[] inCArray)
  {
    // Reads at most the first 4 bytes, low byte first, and ignores the rest. Shorter arrays are
    // zero-extended, not sign-extended, so {0xFF, 0xFF} gives 65535 while {0xFF, 0xFF, 0xFF, 0xFF}
    // gives -1. An empty array gives 0.
    int len = inCArray.length;
    if (len > 4)
    {
      len = 4;
    }

    int shift = 0;
    int returnInt = 0;

    for (int i = 0; i < len; i++)
    {
      returnInt += (inCArray[i] & 0xFF) << shift;
      shift += 8;
    }

    return returnInt;
  }

  /** convert an array of bytes (up to 8) that represent one unsigned long into a signed long
   * @param inCArray byte array
   * @return signed long value of byte array
   */
  protected static long byteToLong(final byte[] inCArray)
  {
    // Reads at most the first 8 bytes, low byte first. Shorter arrays are zero-extended, e.g.
    // {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295, not -1.
    int len = inCArray.length;
    if (len > 8)
    {
      len = 8;
    }

    long shift = 0;
    long returnNum = 0;

    for (int i = 0; i < len; i++)
    {
      // The long cast binds before the shift. Shifting an int by 32 or more would wrap the shift
      // count mod 32 and corrupt bytes 4-7.
      returnNum += (long)(inCArray[i] & 0xFF) << (int)shift;
      shift += 8;
    }

    return returnNum;
  }

  /** return the byte representation of the OE Field suitable for transmission across a socket.
   *  First two bytes are data length in little endian order as unsigned short, next two bytes are field id in little
   *  endian order as unsigned short
   * @return byte representation
   */
  public byte[] getBytes()
  {
    byte[] output;

    // Layout is [len lo, len hi, id lo, id hi, data...]. For example, id 0x0102 with data {0xAA}
    // gives {0x01, 0x00, 0x02, 0x01, 0xAA}. The length prefix holds 16 bits, so data is expected
    // to be at most 65535 bytes.
    byte[] datam = getData();
    try
    {
      if (datam != null)
      {
        output = new byte[4 + datam.length];
        System.arraycopy(int2byte(datam.length), 0, output, 0, 2);
        System.arraycopy(int2byte(fieldId), 0, output, 2, 2);
        System.arraycopy(datam, 0, output, 4, datam.length);
      }
      else
      {
        output = new byte[4];
        System.arraycopy(int2byte(0), 0, output, 0, 2);
        System.arraycopy(int2byte(fieldId), 0, output, 2, 2);
      }
    }
    catch (Exception ioe)
    {
      StringOut.println("get bytes :" + fieldId.intValue() + ", " + Arrays.toString(datam));
      ioe.printStackTrace();
      // On failure every caller gets the same static array, which reads as length 0 and id 0, so
      // callers must not modify it.
      output = error;
    }
    return output;
  }

  /** return the size of the byte representation of the OE Field.
   * @return serialized size in bytes
   */
  public int getSerializedSize()
  {
    // Must stay equal to the length produced by getBytes(): a 4-byte header plus the data.
    return 4 + getDataSize();
  }

  /** return the byte representation of the OE Field suitable for transmission across a socket.
   * @param buffer into this buffer copy data
   * @return the buffer
   */
  public ByteBuffer getBytes(final ByteBuffer buffer)
  {
    byte[] bytes = getData();
    // putShort follows the buffer's byte order, and a new ByteBuffer is big-endian. The buffer
    // must be set to LITTLE_ENDIAN to match getBytes(), and it needs getSerializedSize() bytes
    // free.
    buffer.putShort((short) (bytes != null ? bytes.length : 0));
    buffer.putShort((short) fieldId.intValue());
    if (bytes != null)
    {
      buffer.put(bytes);
    }
    return buffer;
  }

  /** get field identifier
   * @return field identifier
   */
  public int getID()
  {
    return fieldId;
  }

  /** get field identifier
   * @return field identifier
   */
  public Integer getFieldId()
  {
    return fieldId;
  }

  /** get field data byte representation
   * @return byte representation
   */
  public byte[] getData()
  {
    return data;
  }

  /** get field data size
   * @return data size
   */
  protected int getDataSize()
  {
    byte[] mData = getData();
    return mData != null ? mData.length : 0;
  }

  /** get a readable string of field data
   * @return readable string
   */
  public abstract String getDisplayString();

  /** get a readable string of field data, same as getDisplayString
   * @return readable string
   * @see #getDisplayString
   */
  public String toString()
  {
    // solely for debug purposes, assume if people call toString() they want readable string
    return getDisplayString();
  }

  /** for debugging purposes, generate the following string
   *  <ul>
   *   <li>field id : *fieldname* *tab*</li>
   *   <li>data : *readable version of data* *tab*</li>
   *   <li>a byte dump of the data (if available), otherwise *newline*</li>
   *  </ul>
   * @return debug string
   */
  public String debugString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append(FIELD_ID_STRING + guessFieldName(getID()) + TAB_STRING);
    buf.append(DATA_STRING + getDisplayString() + TAB_STRING);

    if ((data != null) && (data.length > 0))
    {
      buf.append(Debug.calcByteString(this.data, 0, this.data.length, 32));
    }
    else
    {
      buf.append(NEW_LINE_STRING);
    }

    return buf.toString();
  }

  /**
   * A "terse" version of debugString().
   *
   * @return two fields separated by {@link OEFields#FIELD_JOINER}: {@link OEFields#guessTerseFieldName(int)} and {@link #getTerseValue()}, or "" if
   *         {@link #data} is null or empty
   */
  protected String terseDebugString()
  {
    byte[] datum = getData();
    if ((datum != null) && (datum.length > 0))
    {
      final String fieldName = OEFields.guessTerseFieldName(getFieldId());
      // Control characters are removed so each terse entry stays on one line.
      final String fieldValue = CharMatcher.javaIsoControl().removeFrom(getTerseValue());

      return OEFields.FIELD_JOINER.join(fieldName, fieldValue);
    }
    else
    {
      return "";
    }
  }

  /**
   * Returns a "terse" value as a string. By default, this is just the value of {@link #toString()}. However, for several field
   * types (namely, {@link OEFieldLong} and {@link OEFieldBigInteger}), we use a more concise representation.
   *
   * @return a "terse" value as a string.
   */
  public String getTerseValue()
  {
    if (this instanceof OEFieldLong longField)
    {
      // Expects non-null data. terseDebugString only calls this when data has at least one byte.
      if (data.length > 4)
      {
        return String.valueOf(longField.getLongInteger());
      }
      else
      {
        return String.valueOf(longField.getInteger());
      }
    }
    else if (this instanceof OEFieldBigInteger)
    {
      // Above 4 bytes the value is read as a long from at most the first 8 bytes; otherwise as an
      // int.
      if (data.length > 4)
      {
        return String.valueOf(byteToLong(data));
      }
      else
      {
        return String.valueOf(byteToInt(data));
      }
    }
    else
    {
      return toString();
    }
  }

  /** compare this object with a comparable object
   * @param inSortable object to be compared against
   * @return boolean true if this object is less than inSortable
   */
  public boolean isLessThan(final Comparable<Object> inSortable)
  {
    // Every comparison method here returns false; subclasses that need ordering must override
    // them.
    return false;
  }

  /** compare this object with a comparable object
   * @param inSortable object to be compared against
   * @return boolean true if this object is greater than inSortable
   */
  public boolean isGreaterThan(final Comparable<Object> inSortable)
  {
    return false;
  }

  /** compare this object with a comparable object
   * @param inSortable object to be compared against
   * @return boolean true if this object is less than or equal to inSortable
   */
  public boolean isLessThanOrEqualTo(final Comparable<Object> inSortable)
  {
    return false;
  }

  /** compare this object with a comparable object
   * @param inSortable object to be compared against
   * @return boolean true if this object is greater than or equal to inSortable
   */
  public boolean isGreaterThanOrEqualTo(final Comparable<Object> inSortable)
  {
    return false;
  }

  /** compare this object with a comparable object
   * @param inSortable object to be compared against
   * @return boolean true if this object is equal to inSortable
   */
  public boolean isEqualTo(final Comparable<Object> inSortable)
  {
    return false;
  }

  /**
   * Returns a hash-code determined by linear combination of {@link #fieldId} and {@link #data}.
   *
   * @return a hash-code determined by linear combination of {@link #fieldId} and {@link #data}
   */
  @Override
  public int hashCode()
  {
    // Zero means not yet computed, so a hash that really is 0 is recomputed on each call. The
    // cache is never reset in this class, so id and data are expected not to change once hashed.
    int result = hashCode;

    if (result == 0)
    {
      result = 17;
      result = (31 * result) + fieldId;
      result = (31 * result) + Arrays.hashCode(data);

      hashCode = result;
    }

    return result;
  }

  /**
   * Compares {@link #fieldId} and {@link #data}. {@link OEField} objects are equal only when
   * both compared fields are equal.
   *
   * @param obj  object to compare against
   * @return boolean true if obj is equal to this
   */
  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (!(obj instanceof OEField other))
    {
      return false;
    }

    // Subclass type is not compared: any two OEFields with the same id and equal data bytes are
    // equal, which keeps this consistent with hashCode.
    return (this.fieldId.intValue() == other.fieldId.intValue()) && Arrays.equals(this.data, other.data);
  }

  /** Adhere to interface <code>Comparable</code> by comparing two objects of type <code>OEField</code>. Mainly used by
   * Sorted data structures to allow data to be inserted into the data structure in an ordered way.
   * @param obj object to compare to this object
   * @return int The value <code>0</code> if this object is equal to the specified object; a value less than
   * <code>0</code> if this object is less than the specified object; and a value greater than <code>0</code> if this
   * object is greater than the specified object.
   */
  public int compareTo(final Object obj)
  {
    // Anything that is not an OEField compares as -1. Otherwise the result depends only on
    // isEqualTo and isLessThan, which return false in this class, so ordering comes from subclass
    // overrides.
    int compare = -1;
    if (obj instanceof OEField field)
    {
      if (this.isEqualTo(field))
      {
        compare = 0;
      }
      else if (this.isLessThan(field))
      {
        compare = -1;
      }
      else
      {
        compare = 1;
      }
    }
    return compare;
  }

  /**
   * A cache for field-ID-to-name String mappings, with an initial capacity of 2000.
   */
  private static final MutableIntObjectMap<String> fieldNameCache = new IntObjectHashMap<String>(2000).asSynchronized();

  /** classes searched for constants
   */
  private static List<Class<?>> constantClasses = new ArrayList<Class<?>>();

  /** add class to search for constants
   * @param inClass class
   */
  public static void addConstantClass(Class<?> inClass)
  {
    // Not synchronized. Names already in fieldNameCache are not recomputed, so a class added after
    // a lookup does not change that lookup's cached text.
    constantClasses.add(inClass);
  }

  /** collect the non-synthetic constants of OEMessageInfo plus those of the added constant classes
   * @return Field[] constants
   */
  public static Field[] getConstantFields()
  {
    final Class<?> oeMessageInfoClass = OEMessageInfo.class;
    final Field[] syntheticFields = oeMessageInfoClass.getDeclaredFields();
    // Only OEMessageInfo is filtered for synthetic fields; fields of added classes are included as
    // declared. toArray keeps declaration order despite the parallel stream.
    Field[] fields = Arrays.asList(syntheticFields).parallelStream().filter(f -> !f.isSynthetic()).toArray(Field[]::new);

    // OEMessageInfo fields come first, then each added class in the order added; this order sets
    // the order of names in the guess.
    for (int i = 0; i < constantClasses.size(); i++)
    {
      final Class<?> constantClass = constantClasses.get(i);
      final Field[] constantFields = constantClass.getDeclaredFields();
      final Field[] newAllFields = new Field[fields.length + constantFields.length];
      System.arraycopy(fields, 0, newAllFields, 0, fields.length);
      System.arraycopy(constantFields, 0, newAllFields, fields.length, constantFields.length);
      fields = newAllFields;
    }
    return fields;
  }

  /** loop through constants and find id
   * @param fieldID field id
   * @return name of field
   */
  private static String guessFieldName2(final int fieldID)
  {
    String retval = null;
    switch (fieldID)
    {
      // These ids get fixed names before, and instead of, the reflective search.
      case 1:
        retval = "iOE_NUM_FIELDS";
        break;
      case 0x373B:
        retval = "szOEA_ACCOUNT_TAPS";
        break;
      case 0x1140:
        retval = "szOEA_COMP_TAPS_ACCOUNT";
        break;
      case 0x3A00:
        retval = "OEA_EDITORDER_TAG";
        break;
      case 0x3A11:
        retval = "szOEA_FIX_REFID";
        break;
      case 0x3A15:
        retval = "szOEA_FIX_CUSTOM_TEXT1";
        break;
      case 0x3A16:
        retval = "szOEA_FIX_CUSTOM_TEXT2";
        break;
      case 0x3A17:
        retval = "szOEA_FIX_CUSTOM_TEXT3";
        break;
      case 0xFFD4:
        retval = "OE_PERCENT_OF_ERV";
        break;
      case 0xFFD5:
        retval = "OE_PERCENT_OF_PERIOD_VOL";
        break;
      case 0xF133:
        retval = "OE_PERCENT_COMPLETE_C";
        break;
      case 0xFE23:
        retval = "OE_NUM_SHORT_NAMES";
        break;
      default:
        // We find the class data members whose value matches this field ID
        final Field[] fields = getConstantFields();
        List<String> fieldNameList = new ArrayList<String>();
        for (int i = 0; i < fields.length; i++)
        {
          final Field field = fields[i];
          // For static fields the object argument of getInt/getLong is ignored. getInt accepts
          // byte, short, char and int constants by widening; long constants fail it and are
          // retried with getLong. Other types throw IllegalArgumentException.
          try
          {
            // check int first (could be signed/unsigned mismatch)
            int fieldVal = field.getInt(field);
            if (fieldVal == fieldID)
            {
              fieldNameList.add(field.getName());
            }
          }
          catch (IllegalArgumentException e2)
          {
            // now check long as could be signed/unsigned mismatch
            try
            {
              long fieldVal = field.getLong(field);
              // fieldID is sign-extended to long for this comparison.
              if (fieldVal == fieldID)
              {
                fieldNameList.add(field.getName());
              }
            }
            catch (IllegalArgumentException e3)
            {
              // special case message types...
              boolean isArray = "customMsgArray".equals(field.getName()) || "legacyAlgoFieldsArray".equals(field.getName());
              // The named array fields are expected to fail both reads, so they are not logged.
              if (!isArray)
              {
                StringOut.println(IGNORING_EXCEPTION + e3);
                StringOut.printException(e3);
              }
            }
            catch (IllegalAccessException e3)
            {
              StringOut.println(IGNORING_EXCEPTION + e3);
              StringOut.printException(e3);
            }
          }
          catch (IllegalAccessException e2)
          {
            StringOut.println(IGNORING_EXCEPTION + e2);
            StringOut.printException(e2);
          }
        }

        // now check list
        List<String> strippedList = new ArrayList<String>();
        // When several names share an id, those starting with OE_ are dropped. If that drops all
        // of them, the full list is restored below. For example, {"OE_X", "szX"} gives "szX", and
        // {"OE_A", "OE_B"} gives "OE_A, OE_B".
        if (fieldNameList.size() > 1)
        {
          // only if we have more than one do we remove the one that starts with OE_
          for (int i = 0; i < fieldNameList.size(); i++)
          {
            String fieldName = fieldNameList.get(i);
            if (!fieldName.startsWith(OE_))
            {
              strippedList.add(fieldName);
            }
          }
        }
        else if (fieldNameList.size() == 0)
        {
          // 0 means nothing was found
        }
        else
        {
          strippedList.add(fieldNameList.get(0));
        }

        if (strippedList.size() == 0)
        {
          for (int i = 0; i < fieldNameList.size(); i++)
          {
            strippedList.add(fieldNameList.get(i));
          }
        }

        // now build the return statement, separate the values with a ", "
        boolean needComma = false;
        StringBuilder nameBuf = new StringBuilder();
        for (int i = 0; i < strippedList.size(); i++)
        {
          if (needComma)
          {
            nameBuf.append(COMMA_SPACE);
          }
          nameBuf.append(strippedList.get(i));
          needComma = true;
        }

        // No match gives an empty string.
        retval = nameBuf.toString();
        break;
    }
    return retval;
  }

  /** use reflection to find the java field name from the numeric field ID
   * @param fieldID field identifier
   * @return string representation
   */
  public static String guessFieldName(final int fieldID)
  {
    // Two threads may both miss and compute; both put the same text, given the same constant
    // classes.
    String cachedString = fieldNameCache.get(fieldID);
    if (cachedString == null)
    {
      StringBuilder buf = new StringBuilder();
      // For example, id 87 gives "    87   [0x57] (" followed by the name right-justified to 25
      // characters and ") :". Longer parts are not truncated.
      buf.append(pad(Integer.toString(fieldID), ID_WIDTH) + pad(OEField.FORMAT_BEGIN + Integer.toHexString(fieldID), ID_HEX_WIDTH) + FORMAT_MID);
      String fieldName = guessFieldName2(fieldID);
      buf.append(pad(fieldName, NAME_WIDTH));
      buf.append(FORMAT_END);

      cachedString = buf.toString();

      // add new guess
      fieldNameCache.put(fieldID, cachedString);
    }

    return cachedString;
  }

  /**
   * Return the name of a field, without our additional decoration (field-ID, etc.)
   *
   * @param fieldID field ID to look up
   * @return field's name
   * @see #guessFieldName(int)
   */
  public static String getFieldNameText(final int fieldID)
  {
    final String fieldName = OEField.guessFieldName(fieldID);

    // Depends on FORMAT_MID and FORMAT_END bracketing the name. trim() removes the left padding
    // that pad() added.
    int start = fieldName.indexOf('(') + 1;
    int end = fieldName.indexOf(')', start);

    return fieldName.substring(start, end).trim();
  }

  // used by guessFieldName(int)
  /** convert string to fixed length string, right justified
   * @param str string to pad
   * @param desiredLength length of desired string
   * @return fixed length string, right justified
   */
  private static String pad(final String str, final int desiredLength)
  {
    // Strings at or over desiredLength are returned unchanged, never cut.
    StringBuilder buf = new StringBuilder();
    if (str.length() < desiredLength)
    {
      final int neededChars = desiredLength - str.length();
      for (int i = 0; i < neededChars; i++)
      {
        buf.append(SPACE);
      }
    }
    buf.append(str);

    return buf.toString();
  }

  /** return the int value for this field
   * @return value of field as int
   */
  public int getDataAsInt()
  {
    // Null data gives 0. Otherwise this has the same 4-byte, zero-extended rules as byteToInt.
    return data != null ? byteToInt(this.data) : 0;
  }

  /** return the double formed from contents of this field
   * @return value of field as double
   */
  public double getDataAsDouble()
  {
    double retDouble = 0.0;
    byte[] dataBytes = getData();
    // Needs at least 8 bytes: the first 8 are taken as little-endian IEEE-754 bits, and anything
    // beyond is ignored. Null or shorter data gives 0.0.
    if (dataBytes != null && dataBytes.length >= 8)
    {
      // need to create arrays from bytes
      byte[] denomBytes = new byte[4];
      System.arraycopy(dataBytes, 4, denomBytes, 0, 4);

      // convert to longs
      long least = byteToInt(dataBytes);
      long most = byteToInt(denomBytes);

      // mask the low half so a sign-extended value does not disturb the high half
      long doubleBits = (least & 0x00000000FFFFFFFFL) + (most << 32);
      retDouble = Double.longBitsToDouble(doubleBits);
    }

    return retDouble;
  }

  /** return this fields data as a string
   * @return data as a string
   */
  public String getDataAsString()
  {
    return Util.createStringFromBytes(getData(), 0);
  }

  /** returns this object as comparable
   * @param inSortType sort type
   * @param inMsg order message
   * @param inParameter additional parameter
   * @return this field
   */
  public Comparable<Object> getComparable(int inSortType, OEMessage inMsg, Object inParameter)
  {
    // Returns itself whatever the sort type, message or parameter.
    return this;
  }
  protected static final String FIELD_ID_STRING = "field id :";
  protected static final String DATA_STRING = "data : ";

  protected static final String TAB_STRING = "\t";

  protected static final String NEW_LINE_STRING = "\n";
  protected static final String GET_BYTES_STRING = "get bytes :";

  protected static final String COMMA_STRING = ", ";
  private static final String FORMAT_BEGIN = "[0x";
  private static final String FORMAT_MID = "] (";
  private static final String FORMAT_END = ") :";
  private static final String OE_ = "OE_";
  private static final String COMMA_SPACE = ", ";
  private static final String SPACE = " ";
  private static final int ID_WIDTH = 6;
  private static final int ID_HEX_WIDTH = 8;
  private static final int NAME_WIDTH = 25;
}
