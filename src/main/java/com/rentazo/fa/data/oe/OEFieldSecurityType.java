/*
 * Holds a security type code (future, option, stock or future option) in field 245. It converts
 * the code to display names for screens and to and from FIX security type strings. The display
 * names are read once from OrderEntryFieldStrings.resourceHandler when the class is initialised.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;

public class OEFieldSecurityType extends OEFieldLong {

  public static final int FIELD_ID = 245;

  public static final int SECURITY_FUTURE = 1;

  public static final int SECURITY_OPTION = 2;

  public static final int SECURITY_STOCKS = 3;

  public static final int SECURITY_FUTURE_OPTION = 4;

  public static final String FUTURE_STRING = OrderEntryFieldStrings.resourceHandler.getString("tab.name.futures");

  public static final String OPTION_STRING = OrderEntryFieldStrings.resourceHandler.getString("tab.name.options");

  public static final String STOCK_STRING = OrderEntryFieldStrings.resourceHandler.getString("tab.name.stocks");

  public static final String FUTURE_OPTION_STRING = OrderEntryFieldStrings.resourceHandler
      .getString("tab.name.futures.options");

  protected OEFieldSecurityType() {
    super();
  }

  /**
   * @param field
   */
  public OEFieldSecurityType(OEField field) {
    super(field);
  }

  /**
   * @param number
   */
  public OEFieldSecurityType(int number) {
    // FIELD_ID 245 is applied only by this constructor; the others take the ID they are given.
    super(FIELD_ID, number);
  }

  /**
   * @param fieldID
   * @param data
   */
  public OEFieldSecurityType(int fieldID, byte[] data) {
    super(fieldID, data);
  }

  /**
   * @param fieldID
   * @param data
   */
  public OEFieldSecurityType(int fieldID, ByteBuffer data, int dataLen) {
    super(fieldID, data, dataLen);
  }

  public String getDisplayString() {
    return super.getDisplayString();
  }

  /**
   *
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Unknown values fall through to getDisplayString.
    switch (getDataAsInt()) {
    case SECURITY_FUTURE:
      return FUTURE_STRING;

    case SECURITY_OPTION:
      return OPTION_STRING;

    case SECURITY_STOCKS:
      return STOCK_STRING;

    case SECURITY_FUTURE_OPTION:
      return FUTURE_OPTION_STRING;

    default:
      return getDisplayString();
    }
  }

  /**
   * @return the OE security type that maps to the fix security
   */
  public static int getOeTypeForFixType(String fixOrderType) {
    // Matching is exact and case-sensitive, and a null argument throws NullPointerException. Any
    // other string is logged and treated as stock, so "cs" returns SECURITY_STOCKS only through
    // the fallback.
    if (fixOrderType.equals("FUT")) {
      return SECURITY_FUTURE;
    } else if (fixOrderType.equals("CS")) {
      return SECURITY_STOCKS;
    } else if (fixOrderType.equals("OPT")) {
      return SECURITY_OPTION;
    } else {
      StringOut.println("Note: Unsupported Fix Security type: " + fixOrderType + " defaulting to Stock");
      return SECURITY_STOCKS;
    }
  }

  /**
   * @return the fix security string that maps to the OE security type
   */
  public static String getFixStringForOeType(int type) {
    // SECURITY_FUTURE_OPTION has no case here, so 4 is logged and returned as "#4".
    // getOeTypeForFixType would map "#4" back to stock.
    switch (type) {
    case SECURITY_STOCKS:
      return "CS";
    case SECURITY_FUTURE:
      return "FUT";
    case SECURITY_OPTION:
      return "OPT";
    default:
      StringOut.println("Note: Unknown OE order type: " + type);
      return "#" + type;
    }
  }

}
