package com.rentazo.fa.data.oe;

import com.rentazo.util.Debug;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class OEFieldAccountsList extends OEFieldStringList
{

  /**
   * The account list is expected to only contain account ids
   */
  protected OEFieldAccountsList()
  {
    super();
  }

  /**
   * Constructor for OEFieldAccountsList.
   *
   * @param field the field from which to copy
   */
  public OEFieldAccountsList(final OEField field)
  {
    super(field);
  }

  /**
   * Constructor for OEFieldAccountsList
   *
   * @param id  Field id
   * @param str String representation of the account list
   */
  public OEFieldAccountsList(final int id, final byte[] str)
  {
    super(id, str);
  }

  /**
   * Constructor for OEFieldAccountsList
   *
   * @param id    field id
   * @param str   account list
   * @param count number of accounts in this list
   */
  public OEFieldAccountsList(final int id, final String str, final int count)
  {
    super(id, str, count);
  }

  /**
   * Constructor for OEFieldAccountsList
   *
   * @param fieldID field ID
   * @param data    data buffer
   * @param dataLen number of bytes to read from buffer
   */
  public OEFieldAccountsList(final int fieldID, final ByteBuffer data, final int dataLen)
  {
    super(fieldID, data, dataLen);
  }

  /**
   * return the string currently represented by this list which is simply the data
   *
   * @return String containing the account list
   */
  public String getString()
  {
    byte[] ba = super.getData();
    // skip the first byte, which holds the count
    String str = new String(ba);
    str = str.substring(1).intern();
    return str;
  }

  /**
   * overloaded parseField to handle OEFieldAccountsList types
   */
  public Enumeration<OEFieldString> parseField()
  {
    Vector<OEFieldString> items = new Vector<>();
    String str = getString();
    // StringTokenizer skips empty tokens between adjacent delimiters.
    StringTokenizer st = new StringTokenizer(str, DELIMITER);

    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
      OEFieldString accountF;
      // first byte of each token is it's id
      String fieldIDStr = token;
      // A first byte from 1 through 7 is taken as the item id and stripped. Otherwise the whole
      // token is kept, and its length is used as the id.
      int number = fieldIDStr.getBytes()[0];
      if (number != 0 && number < 0x08)
      {
        accountF = new OEFieldString(number, token.substring(1));
      }
      else
      {
        accountF = new OEFieldString(token.length(), token);
      }
      items.addElement(accountF);
    }

    return items.elements();
  }

  public List<OEFieldString> getAccountList()
  {
    List<OEFieldString> items = new ArrayList<>();
    String str = getString();
    StringTokenizer st = new StringTokenizer(str, DELIMITER);

    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
      // first byte of each token is it's id
      String fieldIDStr = token;
      int number = fieldIDStr.getBytes()[0];
      // Unlike parseField, the first character is always stripped as the id. A one-character token
      // becomes blank and is skipped.
      OEFieldString accountF = new OEFieldString(number, token.substring(1));
      // skip over blanks
      if (accountF.getString() != null && accountF.getString().length() > 0)
      {
        items.add(accountF);
      }
    }

    return items;
  }

  /**
   * Stores the string as data, preceded by the count byte
   *
   * @param str account list
   */
  public void setString(String str)
  {
    String tStr = str.concat(nullString);
    // The count is read before data is replaced, so it carries over from the old data.
    int count = getCount();
    data = new byte[tStr.length() + 1];
    // The count is kept in one byte, so only 0 to 255 survive (values above 127 are stored as
    // negative bytes).
    data[0] = (byte) count;

    System.arraycopy(tStr.getBytes(), 0, data, 1, tStr.length());
  }

  /**
   * string representation of this object
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("field id : " + getID() + TAB_STRING);
    buf.append(": " + getCount() + TAB_STRING);
    // parsing the subelements of the list is primarily for debugging
    Enumeration<OEFieldString> fieldEnum = parseField();
    while (fieldEnum.hasMoreElements())
    {
      OEFieldString item = fieldEnum.nextElement();
      buf.append(item.getID() + " : " + item.getDisplayString() + TAB_STRING);
    }
    buf.append(NEW_LINE_STRING + DATA_STRING + Debug.calcByteString(getData(), 0, getData().length, 16) + NEW_LINE_STRING);
    return buf.toString();
  }
}
