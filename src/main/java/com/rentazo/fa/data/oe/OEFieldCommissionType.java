package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;

/**
 * Commission type enumeration that reuses the order-status display strings for its codes 92 to
 * 206.
 */
public class OEFieldCommissionType extends OEFieldEnumeration {

	/**
	 * Field id used by the int constructor.
	 */
	public static final int COMMISSION_TYPE = 69;

	/**
	 * Default Ctor.
	 */
	protected OEFieldCommissionType() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldCommissionType(OEField field) {
		super(field);
	}

	/**
	 * @param number
	 *            The number to set as int.
	 */
	public OEFieldCommissionType(int number) {
		super(COMMISSION_TYPE, number);
	}

	/**
	 * @param fieldID
	 * @param data
	 */
	public OEFieldCommissionType(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	/**
	 * Constructor.
	 * 
	 * @param fieldID
	 *            - the field id.
	 * @param data
	 *            - the data.
	 * @param dataLen
	 *            - the number of bytes that represents the data value.
	 */
	public OEFieldCommissionType(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * Get string value for field.
	 */
	@Override
	public String getDisplayString() {
		String retStr = String.valueOf(getInteger());
		switch (getInteger()) {
		case 92:
			retStr = OrderEntryFieldStrings.STATUS_SENT;
			break;
		case 93:
			retStr = OrderEntryFieldStrings.STATUS_ACKNOWLEDGED;
			break;
		case 94:
			retStr = OrderEntryFieldStrings.STATUS_CONFIRMED;
			break;
		case 95:
			retStr = OrderEntryFieldStrings.STATUS_EXECUTED;
			break;
		case 96:
			retStr = OrderEntryFieldStrings.STATUS_COMPLETE;
			break;
		case 97:
			retStr = OrderEntryFieldStrings.STATUS_TRADE;
			break;
		case 122:
			retStr = OrderEntryFieldStrings.STATUS_CANCELPENDING;
			break;
		case 131:
			retStr = OrderEntryFieldStrings.STATUS_CANCEL;
			break;
		case 141:
			retStr = OrderEntryFieldStrings.STATUS_REPLACEACK;
			break;
		case 205:
			retStr = OrderEntryFieldStrings.STATUS_TRADE_CANCELED;
			break;
		case 206:
			retStr = OrderEntryFieldStrings.STATUS_REJECTED;
			break;
		default:
			break;
		}
		return retStr;
	}


  public static int getOeTypeForFixType(String commissionType) {
    int action;
    // Only the first character is read. Null or empty input throws.
    char fixChar = commissionType.charAt(0);
    switch (fixChar) {
    case '1':
      action = 92;
      break;
    case '2':
      action = 122;
      break;
    case '3':
      action = 93;
      break;
    default:
      StringOut.println("Note: Unknown Fix Commission type: " + commissionType);
      // Unknown characters return their character code, so '4' gives 52, which
      // getFixStringForOeType then renders as "#52".
      action = fixChar;
      break;
    }

    return action;
  }
  
  /**
   * Reverse mapping from OE Commission type into fix char to be set for UI based
   * changes.
   * 
   * @param action
   *          - initial conversion of the fix number to OE enum
   * @return the fix string, or "#" followed by the value when there is no mapping
   */
  public static String getFixStringForOeType(int action) {
    // Many codes collapse onto "3", so this is not a full inverse of getOeTypeForFixType. Only 92,
    // 122 and 93 round-trip, to "1", "2" and "3".
    switch (action) {
    case 131:
      return "3";
    case 206:
      return "3";

    case 122:
      return "2";
    case 92: // sent
      return "1";
   
    case 93: // acknowledged
      return "3";
      
    case 94: //confirmed
      return "3";
      
    case 97:
      return "3";
     
    case 95 :
      return "1";
    case 96 :
      return "3";
    case 205: // transaction cancel
      return "3";

    case 141: // replace ack
      return "2";
    }
    // Unmapped codes come back as "#" plus the value, such as "#7", not as a single fix character.
    StringOut.println("Note: No known mapping from OE commision type: " + action + " to fix");
    return "#"+action;
  }
}
