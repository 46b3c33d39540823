/*
 * Reads, tests and edits order messages in two forms: parsed message objects, read through typed
 * getters that turn a missing field into zero, false or an empty string, and raw byte arrays in
 * which each field is a little-endian short data size, then a short field id, then that many data
 * bytes. The raw parsers scan fields from the start and stop at the first match, or at the first
 * header whose size is negative or runs past the end. addField and replaceField build a new array
 * and leave the input untouched. The is... predicates turn numeric codes from the getters into
 * yes/no answers, and getJsonFieldMap flattens a message into an id-to-value map, grouping
 * repeated field ids into lists.
 */
package com.rentazo.util;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldBooleanDirty;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldEnumeration;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldNumFields;
import com.rentazo.fa.data.oe.OEFieldSorter;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OrderMessage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class OEMessageUtil
{
  /**
   * Field ids whose values getJsonFieldMap reports as lists, even when a message holds only one
   * such field.
   */
  private static final int[] repeatedOEFieldIDs = {
      672,
      571,
      1097,
      1099,
      1737
  };

  /**
   * Linear search over the listed ids; any other id gives false.
   */
  public static boolean isRepeatedFieldID(int fieldId)
  {
    boolean isRepeated = false;
    for (int x = 0; x < repeatedOEFieldIDs.length; x++)
    {
      if (fieldId == repeatedOEFieldIDs[x])
      {
        isRepeated = true;
        break;
      }
    }
    return isRepeated;
  }

  /**
   * A null field, or one whose getFieldId() is null, gives false; otherwise the check uses the
   * field's getID().
   */
  public static boolean isRepeatedFieldID(OEField field)
  {
    if (field != null && field.getFieldId() != null)
    {
      return isRepeatedFieldID(field.getID());
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns 0.0 when the message has no double field with this id; the getters below follow the
   * same default-on-absence pattern, so a caller cannot tell a missing field from a stored zero or
   * false.
   */
  public static double getDouble(int field, OrderMessage oeMsg)
  {
    double d = 0.0;
    OEFieldDouble oeDouble = oeMsg.getDouble(field);
    if (oeDouble != null)
    {
      d = oeDouble.getDouble();
    }
    return d;
  }

  public static int getLongAsInt(int field, OrderMessage oeMsg)
  {
    int i = 0;
    OEFieldLong oeLong = oeMsg.getLong(field);
    if (oeLong != null)
    {
      i = oeLong.getInteger();
    }
    return i;
  }

  public static long getLongAsLong(int field, OrderMessage oeMsg)
  {
    long i = 0;
    OEFieldLong oeLong = oeMsg.getLong(field);
    if (oeLong != null)
    {
      i = oeLong.getLongInteger();
    }
    return i;
  }

  public static boolean getBoolean(int field, OrderMessage oeMsg)
  {
    boolean bool = false;
    OEFieldBoolean fieldBool = oeMsg.getBoolean(field);
    if (fieldBool != null)
    {
      bool = fieldBool.getBoolean();
    }
    return bool;
  }

  /**
   * The found field is cast to OEFieldDateTime, so the id must name a date-time field when
   * present; an absent field gives 0.
   */
  public static long getTime(int field, OrderMessage message)
  {
    long time = 0;
    OEFieldDateTime date = (OEFieldDateTime)message.findField(field);
    if (date != null)
    {
      time = date.getTimeWithOETimeZone();
    }
    return time;
  }

  /**
   * Scans a raw message for the field id and decodes that field's bytes as a date-time; gives 0
   * when the field is not found or a malformed header ends the scan. Example: bytes 04 00 05 00
   * followed by four data bytes give size 4 and id 5; with field 5 those four bytes are decoded,
   * otherwise the position jumps 4 bytes to the next header.
   */
  public static long parseDateTime(byte[] oeMsg, int field)
  {
    int readField = 0;
    int size = 0;
    // Copying into a fresh little-endian buffer lets the shorts be read low byte first without
    // moving anything in the caller's array.
    ByteBuffer buffer = ByteBuffer.allocate(oeMsg.length);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(oeMsg);
    buffer.rewind();
    // first two shorts in the buffer are the size of the data
    // block and the field type.
    long rval = 0;
    while (buffer.remaining() >= 4)
    {
      size = buffer.getShort();
      readField = buffer.getShort();
      // Size is read as a signed short, so a value above 32767 comes out negative and, like a size
      // longer than what is left, ends the scan instead of reading past the end.
      if (size < 0 || size > buffer.remaining())
      {
        break;
      }
      if (readField == field)
      {
        byte[] arr = new byte[size];
        buffer.get(arr);
        rval = ((OEFieldDateTime)OEFieldFactory.createField(110, arr)).getTime();
        break;
      }
      else
      {
        buffer.position(buffer.position() + size);
      }
    }
    return rval;
  }


  /**
   * Same scan as parseDateTime, returning the matched field as a long; 0 when absent.
   */
  public static long parseLong(byte[] oeMsg, int field)
  {
    int readField = 0;
    int size = 0;
    ByteBuffer buffer = ByteBuffer.allocate(oeMsg.length);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(oeMsg);
    buffer.rewind();
    // first two shorts in the buffer are the size of the data
    // block and the field type.
    long rval = 0;
    while (buffer.remaining() >= 4)
    {
      size = buffer.getShort();
      readField = buffer.getShort();
      if (size < 0 || size > buffer.remaining())
      {
        break;
      }
      if (readField == field)
      {
        byte[] arr = new byte[size];
        buffer.get(arr);
        rval = new OEFieldLong(1, arr).getLongInteger();
        break;
      }
      else
      {
        buffer.position(buffer.position() + size);
      }
    }
    return rval;
  }

  /**
   * Same scan, returning the matched field as an int; 0 when absent.
   */
  public static int parseInt(byte[] oeMsg, int field)
  {
    int readField = 0;
    int size = 0;
    ByteBuffer buffer = ByteBuffer.allocate(oeMsg.length);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(oeMsg);
    buffer.rewind();
    // first two shorts in the buffer are the size of the data
    // block and the field type.
    int rval = 0;
    while (buffer.remaining() >= 4)
    {

      size = buffer.getShort();
      readField = buffer.getShort();
      if (size < 0 || size > buffer.remaining())
      {
        break;
      }
      if (readField == field)
      {
        byte[] arr = new byte[size];
        buffer.get(arr);
        rval = new OEFieldLong(1, arr).getInteger();
        break;
      }
      else
      {
        buffer.position(buffer.position() + size);
      }
    }
    return rval;
  }

  /**
   * Same scan, returning the matched field as a boolean; false when absent.
   */
  public static boolean parseBoolean(byte[] oeMsg, int field)
  {
    int readField = 0;
    int size = 0;
    ByteBuffer buffer = ByteBuffer.allocate(oeMsg.length);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(oeMsg);
    buffer.rewind();
    // first two shorts in the buffer are the size of the data
    // block and the field type.
    boolean rval = false;
    while (buffer.remaining() >= 4)
    {

      size = buffer.getShort();
      readField = buffer.getShort();
      if (size < 0 || size > buffer.remaining())
      {
        break;
      }
      if (readField == field)
      {
        byte[] arr = new byte[size];
        buffer.get(arr);
        rval = new OEFieldBoolean(1, arr).getBoolean();
        break;
      }
      else
      {
        buffer.position(buffer.position() + size);
      }
    }
    return rval;
  }

  /**
   * Returns the matched field's bytes without the last one, or null when the field is absent, has
   * size 0, or the scan stops on a bad header.
   */
  public static byte[] parseString(byte[] oeMsg, int targetField)
  {
    byte[] arr = null;
    int length = oeMsg.length;
    // size of the current field's data
    int size = 0;
    // id of the current field
    int fieldId = 0;

    ByteBuffer buffer = ByteBuffer.allocate(length);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(oeMsg);
    // The buffer is exactly full here, so flip leaves the same position and limit that rewind
    // would.
    buffer.flip();
    // each field starts with two shorts: data size, then field id
    while (buffer.remaining() >= 4)
    {
      size = buffer.getShort();
      // Masking reads the id as unsigned, so ids from 32768 to 65535 can still match targetField.
      fieldId = (0xffff & buffer.getShort());
      if (size < 0 || buffer.remaining() < size)
      {
        break;
      }
      if (fieldId == targetField)
      {
        // A zero-size field has no terminator to drop, so it yields null instead of a negative
        // array size.
        if (size < 1)
        {
          break;
        }
        // the string data ends with a terminator byte, which is left out
        arr = new byte[size - 1];
        buffer.get(arr);
        break;
      }
      else
      {
        if(buffer.remaining() < size){
          break;
        }
        int pos = buffer.position();
        buffer.position(pos+size);
      }
    }
    return arr;
  }

  public static long getRentazoExecutionId(OrderMessage oeMsg)
  {
    // Field 443 read as a long; 0 when absent.
    return getLongAsLong(443, oeMsg);
  }

  public static boolean isDoneAway(OrderMessage oeMsg)
  {
    // Done-away is bit 0x10 of field 127: a flag of 0x13 gives true, 0x0F gives false, and an
    // absent field reads as 0, so false.
    int orderFlag = getLongAsInt(127, oeMsg);
    return ((orderFlag &  0x10) > 0);
  }

  /**
   * Returns a new message with the field count raised by one and the given field's bytes appended
   * at the end. It returns null, after logging a warning, when the input is under 4 bytes, its
   * first field is not id 1, or that field's size is invalid. The field is appended even if one
   * with the same id is already present.
   */
  public static byte[] addField(OEField field, byte[] oeMsg)
  {
    int readField = 0;
    int size = 0;
    ByteBuffer buffer = ByteBuffer.allocate(oeMsg.length);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(oeMsg);
    buffer.rewind();

    if (buffer.remaining() < 4)
    {
      LoggerFactory.getLogger("PositionCommons")
          .warn("Improperly formed oe message, (message is too short).");
      return null;
    }
    size = buffer.getShort();
    readField = buffer.getShort();
    if (readField != 1)
    {
            LoggerFactory.getLogger("PositionCommons")
          .warn("Improperly formed oe message, (iOE_NUMFIELDS is not the first field).");
      return null;
    }
    if (size < 0 || size > buffer.remaining())
    {
      LoggerFactory.getLogger("PositionCommons")
          .warn("Improperly formed oe message, (invalid iOE_NUMFIELDS size).");
      return null;
    }
    byte[] data = new byte[size];
    buffer.get(data, 0, size);
    OEField oldFieldCount = new OEFieldLong(1, data);
    // Example: a stored count of 3 becomes a new id-1 field holding 4, whose encoded bytes take
    // the old count field's place.
    OEField newFieldCount = new OEFieldLong(1, oldFieldCount.getDataAsInt() + 1);
    byte[] fieldCount = newFieldCount.getBytes();
    byte[] addField = field.getBytes();

    // Sized from the new count's own encoding, so the result stays correct even if that encoding
    // differs in length from the old count field.
    byte[] newMsg = new byte[buffer.remaining() + fieldCount.length + addField.length];
    System.arraycopy(fieldCount, 0, newMsg, 0, fieldCount.length);
    // Copies every byte after the old count field, unchanged, right after the new count.
    buffer.get(newMsg, fieldCount.length, buffer.remaining());

    System.arraycopy(addField, 0, newMsg, newMsg.length - addField.length, addField.length);
    return newMsg;
  }

  /**
   * Returns a copy in which each field with the given field's id is replaced by that field's
   * bytes. If no field matches, the fields are copied unchanged and nothing is added; the field
   * count is never changed. Copying stops at the first bad header, so any bytes after it are left
   * out of the result.
   */
  public static byte[] replaceField(OEField field, byte[] oeMsg)
  {
    short fieldId = 0;
    short length = 0;
    int fieldToReplace = field.getID();
    byte[] replacementField = field.getBytes();
    // This scratch area is larger than any single field of the input, so the get below cannot
    // overflow it.
    ByteBuffer data = ByteBuffer.allocate(oeMsg.length + replacementField.length);
    ByteBuffer oldMsg = ByteBuffer.allocate(oeMsg.length);
    data.order(ByteOrder.LITTLE_ENDIAN);
    ByteArrayOutputStream newMsg = new ByteArrayOutputStream();

    oldMsg.order(ByteOrder.LITTLE_ENDIAN);
    oldMsg.put(oeMsg);
    oldMsg.rewind();
    while (oldMsg.remaining() >= 4)
    {
      length = oldMsg.getShort();
      fieldId = oldMsg.getShort();
      if (length < 0 || length > oldMsg.remaining())
      {
        break;
      }
      oldMsg.get(data.array(), 0, length);
      if (fieldId == fieldToReplace)
      {
        // The replacement bytes are written in place of both the old header and the old data.
        newMsg.write(replacementField, 0, replacementField.length);
      }
      else
      {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so these four writes emit the
        // length and the id low byte first, matching the little-endian input.
        newMsg.write(length);
        newMsg.write(length >> 8);
        newMsg.write(fieldId);
        newMsg.write(fieldId >> 8);
        newMsg.write(data.array(), 0, length);
      }
      data.clear();
    }
    return newMsg.toByteArray();
  }

	  /**
	   *
	   * @param type - Order message type.
	   * @param oeMsg - order message object itself.
	   * @return true if the passed in message type always counts as an order action,
	   * or if it is one of the types that count only when the message's attached
	   * flag is set.
	   */
	  public static boolean isOrderAction(int type, OEMessage oeMsg)
	  {
	    switch (type)
	    {
	      case 1:
	      case 6:
	      case 11:
	      case 65113:
	        return true;

	      case 99:
	      case 65315:
	      case 65316:
	      	// Field 887 flag; an absent field reads as false, so these types then do not count.
	      	Boolean attached = getBoolean(887, oeMsg);
	      	if(attached)
	      	{
	      		return true;
	      	}
	      	else
	      	{
	      		return false;
	      	}
	      	
	      default:
	        return false;
	    }
	  }

	  public static boolean isBuy(OrderMessage oeMsg) {
		  
		  // Field 26 trade type; an absent field reads as 0, which isBuy(int) treats as not a buy.
		  return isBuy(getLongAsInt(26, oeMsg));
	  }
	  
	  /**
	   * Only codes 1, 4, 7 and 99 count as buys.
	   */
	  public static boolean isBuy(int tradeType) {
	        switch (tradeType)
	        {
	          case 1:
	          case 4:
	          case 7:
	          case 99:
	            return true;
	          default:
	               return false;
	        }
	}


	  /**
	   * Only 3 and 6 count as short; neither is in isBuy's set, so no code is both.
	   */
	  public static boolean isShort(int tradeType) {
        switch (tradeType)
        {
          case 3:
          case 6:
            return true;
          default:
               return false;
        }
	}

	  public static boolean isGoodTill(OrderMessage  oeMsg) {
		  // Field 31; terms 1 and 5 give true, and an absent field gives false.
		  int term = getLongAsInt(31, oeMsg);
		  switch(term) {
		  case 1:
		  case 5:
			  return true;
		  default:
			  return false;
		  }
	  }
	  
	  public static boolean isMarket(OrderMessage  oeMsg) {
		  // Field 27; an absent field reads as 0, which is in this set, so a message without an
		  // order type counts as market.
		  int orderType = getLongAsInt(27, oeMsg);
		  switch(orderType) {
		  case 0:
		  case 2:
		  case 4:
		  case 9:
		  case 11:
		  case 255:

			  return true;
		  default:
			  return false;
		  }
	  }

	  public static boolean isOnOpen(OrderMessage  oeMsg) {
		  // 255 is also in isMarket's set, so every on-open order is also market.
		  int orderType = getLongAsInt(27, oeMsg);
		  switch(orderType) {
		  case 255:
			  return true;
		  default:
			  return false;
		  }
	  }
	  
	  public static boolean isOnClose(OrderMessage  oeMsg) {
		  // Codes 4 and 9 also count as market in isMarket; 10 counts as on-close but not as
		  // market.
		  int orderType = getLongAsInt(27, oeMsg);
		  switch(orderType) {
		  case 4:
		  case 9:
		  case 10:
			  return true;
		  default:
			  return false;
		  }
	  }
	  

	  public static boolean isMLSChildOrder(OrderMessage oeMsg)
	  {
	    boolean mlsChild = false;
	    if(oeMsg != null)
	    {
		    // Any non-empty string in field 1578 marks a child; a null message or an absent or
		    // empty field gives false.
		    String fieldValue = oeMsg.getStringValue(1578);
		    if (fieldValue != null && fieldValue.length() > 0)
		    {
		      mlsChild = true;
		    }
	    }
	    return mlsChild;
	  }
    /**
     * Return true if the message type is one that carries position related data.
     * @param oeType message type
     * @return true if message is a position update
     */
    public static boolean isPositionAction(int oeType)
    {
    	// 99, 65315 and 65316 are also the types that isOrderAction counts when field 887 is set.
    	switch(oeType) {
    	  case 12:
    	  case 89:
    	  case 99:
    	  case 65315:
          case 65316:
    		  return true;
    	  default:
    		  return false;
    	}
    }
    
    /**
     * Gives an empty string when the field is absent.
     */
    public static final String getDisplayString(int fieldId , OrderMessage oeMsg) {
    	String str ="";
    	OEField f = oeMsg.findField(fieldId);
    	if(f != null) {
    		str = f.getDisplayString();
    	}
    	return str;
    }

	/**
	 * Builds a new message of the same type and adds each non-null element of the original's field
	 * enumeration to it as it is; this method does not clone the fields.
	 */
	public static OEMessage createShallowCopy(OEMessage message)
	{
		OEMessage newMessage = OEMessageFactory.createOEMessage(message.getType());
		Enumeration<Object> fieldsEnum = message.getFields();
		while (fieldsEnum.hasMoreElements())
		{
			Object element = fieldsEnum.nextElement();
			if (element == null)
			{
				continue;
			}
			newMessage.addField((OEField) element);
		}
		return newMessage;
	}

  public static boolean isSpread(OEMessage message)
  {
    // Field 681 read as an int bit mask; an absent field reads as 0, so false. The result is true
    // when the mask shares any set bit with the constant below.
    int mask = getLongAsInt(681, message);
    int flags = 204802;
    if((mask & flags) > 0 )
      {
        return true;
      }
    else
      {
        return false;
      }
  }

  /**
   * Fills the caller's map with field-id keys: the field count and the type go in first, then
   * single fields sorted by OEFieldSorter, then repeated ids as lists. A later put with the same
   * key replaces the earlier value, and a field whose value is null or blank gets no key.
   */
  public static void getJsonFieldMap(OEMessage message, Map<Integer, Object> map)
  {
    OEFieldNumFields numFields = message.getNumFields();
    putJsonMapField(map, numFields);
    OEField typeField = message.getType();
    putJsonMapField(map, typeField);
    List<Object> fieldObjList = message.getFieldList(true);
    List<OEField> fieldList = new ArrayList<>();
    List<List<OEField>> listsForRepeatedFields = new ArrayList<>();
    for (Object obj : fieldObjList)
    {
      // A list entry holds several fields of one repeated id and is kept whole.
      if (obj instanceof List)
      {
        listsForRepeatedFields.add((List<OEField>)obj);
      }
      else if (obj instanceof OEField)
      {
        OEField field = (OEField)obj;
        if (isRepeatedFieldID(field))
        {
          // though repeated, the list contains a single field
          List<OEField> list = new ArrayList<>();
          list.add(field);
          listsForRepeatedFields.add(list);
          continue;
        }
        fieldList.add(field);
      }
    }
    // Only single fields are sorted; repeated lists keep the order that getFieldList gave.
    OEFieldSorter.sort(fieldList, 5);
    for (OEField field : fieldList)
    {
      putJsonMapField(map, field);
    }
    for (List<OEField> repeatedFieldList : listsForRepeatedFields)
    {
      putJsonMapRepeatedField(map, repeatedFieldList);
    }
  }

  private static void putJsonMapField(Map<Integer, Object> map, OEField field)
  {
    Integer key = getJsonMapFieldKey(field);
    Object value = getJsonMapFieldValue(field);
    if (key != null && value != null)
    {
      map.put(key, value);
    }
  }

  /**
   * Uses the first field's id as the key for the whole list and drops null values; no entry is
   * made when the list is empty or every value is null.
   */
  private static void putJsonMapRepeatedField(Map<Integer, Object> map, List<OEField> repeatedFieldList)
  {
    Integer key = null;
    List<Object> values = new ArrayList<>();
    for (OEField field : repeatedFieldList)
    {
      if (key == null)
      {
        key = getJsonMapFieldKey(field);
      }
      Object value = getJsonMapFieldValue(field);
      if (value != null)
      {
        values.add(value);
      }
    }
    if (key != null && !values.isEmpty())
    {
      map.put(key, values);
    }
  }

  private static Integer getJsonMapFieldKey(OEField field)
  {
    return field.getFieldId();
  }

  /**
   * Picks a JSON-friendly value by field type, and the first matching branch wins, so a field that
   * is an instance of more than one listed type gets the earliest branch.
   */
  private static Object getJsonMapFieldValue(OEField field)
  {
    Object value = null;
    if (field instanceof OEFieldNumFields)
    {
      value = ((OEFieldNumFields)field).get();
    }
    else if (field instanceof OEFieldDateTime)
    {
      value = ((OEFieldDateTime)field).getTime();
    }
    else if (field instanceof OEFieldBoolean)
    {
      value = getJsonMapBooleanFieldValue((OEFieldBoolean)field);
    }
    else if (field instanceof OEFieldEnumeration)
    {
      value = getJsonMapEnumerationFieldValue((OEFieldEnumeration)field);
    }
    else if (field instanceof OEFieldData)
    {
      value = ((OEFieldData)field).getTerseValue();
    }
    else if (field instanceof OEFieldLong)
    {
      value = ((OEFieldLong)field).getLongInteger();
    }
    else if (field instanceof OEFieldDouble)
    {
      // round to 10 places after the decimal point to hide
      // aberrations commonly seen in double precision
      double dblValue = ((OEFieldDouble)field).getDouble();
      value = Util.strictRound(dblValue, 10);
    }
    else if (field instanceof OEFieldString)
    {
      value = ((OEFieldString)field).getString();
    }
    else
    {
      // for all other fields, fall back on displayString
      value = field.getDisplayString();
    }
    // Strings are trimmed, and blank ones become null so that putJsonMapField skips them: "  AB "
    // gives "AB", and "   " gives null.
    if (value instanceof String)
    {
      String str = (String)value;
      str = str.trim();
      if (str.isEmpty())
      {
        value = null;
      }
      else
      {
        value = str;
      }
    }
    return value;
  }

  /**
   * Example: a value of 3 with display text " Text " gives "3|Text"; a null display text gives
   * "3|".
   */
  private static Object getJsonMapEnumerationFieldValue(OEFieldEnumeration field)
  {
    Object value = null;
    String displayStr = field.getDisplayString();
    if (displayStr == null)
    {
      displayStr = "";
    }
    else
    {
      displayStr = displayStr.trim();
    }
    // values look like "#|string";  # is enumerated value; string is display value
    value =
      Long.toString(field.getLongInteger())
        + '|'
        + displayStr;
    return value;
  }

  /**
   * Returns a Boolean when the display text agrees with the value ("true" or "yes" for true,
   * "false" or "no" for false, in any case), or when the field is an OEFieldBooleanDirty.
   * Otherwise it returns the lowercased, trimmed text. Example: true shown as "On" gives "on". A
   * null display text gives null, so the field is left out of the map.
   */
  private static Object getJsonMapBooleanFieldValue(OEFieldBoolean field)
  {
    Object value = null;
    boolean booleanValue = field.getBoolean();
    boolean isNormalTrueFalseBoolean = false;
    String displayStr = field.getDisplayString();
    if (displayStr != null)
    {
      displayStr = displayStr.toLowerCase().trim();
      isNormalTrueFalseBoolean = booleanValue && ("true".equals(displayStr) || "yes".equals(displayStr))
          || !booleanValue && ("false".equals(displayStr) || "no".equals(displayStr)) || (field instanceof OEFieldBooleanDirty);
    }
    if (isNormalTrueFalseBoolean)
    {
      value = booleanValue;
    }
    else
    {
      // the display text is not a plain true/false, so the field is reported as a string
      value = (displayStr);
    }
    return value;
  }
}
