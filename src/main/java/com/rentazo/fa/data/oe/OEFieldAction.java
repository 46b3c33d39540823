package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;

/**
 * Order action/status enumeration field. The fix mapping methods below translate between these
 * status codes and single-character fix strings.
 */
public class OEFieldAction extends OEFieldEnumeration {

	/**
	 * Default Ctor.
	 */
	protected OEFieldAction() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldAction(OEField field) {
		super(field);
	}

	/**
	 * @param number
	 *            The number to set as int.
	 */
	public OEFieldAction(int number) {
		// The field id is fixed at 25 for this constructor.
		super(25, number);
	}

	/**
	 * @param fieldID
	 * @param data
	 */
	public OEFieldAction(int fieldID, byte[] data) {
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
	public OEFieldAction(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * Get string value for field.
	 */
	@Override
	public String getDisplayString() {
		// Falls back to the decimal value when OrderStatus has no entry for it.
		String retStr = String.valueOf(getInteger());
		OrderStatus status = OrderStatus.getOrderStatusByID(getInteger());
		if (status != null) {
			retStr = status.getPreferredName();
		}
		return retStr;

	}

	/**
	 * Returns display string that represents the action, using the
	 * OrderEntryFieldStrings status strings.
	 * 
	 * @return the display string
	 */
	public String getUnalteredDisplayString() {
		// Unmapped values, such as 7 or 8, are returned as their decimal string.
		String retStr = String.valueOf(getInteger());
		switch (getInteger()) {
		// Order Status
		case 1:
			retStr = OrderEntryFieldStrings.STATUS_SENT;
			break;
		case 2:
			retStr = OrderEntryFieldStrings.STATUS_ACKNOWLEDGED;
			break;
		case 3:
			retStr = OrderEntryFieldStrings.STATUS_CONFIRMED;
			break;
		case 4:
			retStr = OrderEntryFieldStrings.STATUS_CANCEL;
			break;
		case 5:
			retStr = OrderEntryFieldStrings.STATUS_CANCELPENDING;
			break;
		case 6:
			retStr = OrderEntryFieldStrings.STATUS_CANCELED;
			break;
		case 9:
			retStr = OrderEntryFieldStrings.STATUS_REPLACESENT;
			break;
		case 10:
			retStr = OrderEntryFieldStrings.STATUS_REPLACEACK;
			break;
		case 11:
		// 11 and 15 both display as replaced.
		case 15:
			retStr = OrderEntryFieldStrings.STATUS_REPLACED;
			break;
		case 12:
			retStr = OrderEntryFieldStrings.STATUS_TRADE;
			break;
		case 13:
			retStr = OrderEntryFieldStrings.STATUS_TRADE_CANCELED;
			break;
		case 14:
			retStr = OrderEntryFieldStrings.STATUS_REJECTED;
			break;
		case 22:
			retStr = OrderEntryFieldStrings.STATUS_DONE_FOR_DAY;
			break;

		case 89:
		case 65315:
			retStr = OrderEntryFieldStrings.STATUS_EXECUTED;
			break;

		case 99:
			retStr = OrderEntryFieldStrings.STATUS_PARTIAL;
			break;
		case 65113:
			retStr = OrderEntryFieldStrings.STATUS_CANCELED_PARTIAL;
			break;

		case 65115:
			retStr = OrderEntryFieldStrings.STATUS_REJECTED_REPLACE;
			break;
		case 65116:
			retStr = OrderEntryFieldStrings.STATUS_REJECTED_CANCEL;
			break;
		case 65316:
			retStr = OrderEntryFieldStrings.STATUS_COMPLETE;
			break;
		default:
			break;
		}
		return retStr;
	}
  /**
   * Maps a fix action type string to the OE action int value.
   * @param fixActionType
   * @return the OE action value, or the fix character itself when there is no mapping
   */
	public static int getOeTypeForFixType(String fixActionType) {
	  int action;
	  // Only the first character is read. A null string throws NullPointerException and an empty
	  // string throws StringIndexOutOfBoundsException.
	  char fixChar = fixActionType.charAt(0);
	  switch (fixChar) {
	  case 'B':
	  case 'C':
	  case 'D':
	  case '3':
	  case '7':
	  case '9':
	    StringOut.println("Note: No current OEField mapping for Fix Action type: " + fixActionType);
	    // With no mapping, the character code itself is returned, so 'B' yields 66, which
	    // getFixStringForOeType then renders as "#66".
	    action = fixChar;
	    break;
	  case '0':
	    // Mapped characters round-trip: '0' gives 1, and 1 gives back "0".
	    action = 1;
	    break;
	  case '1':
	    action = 99;
	    break;
	  case '2':
	    // "2" maps to complete (65316), and getFixStringForOeType also maps both executed codes
	    // (89, 65315) back to "2".
	    action = 65316;
	    break;
	  case '4':
	    action = 6;
	    break;
	  case '5':
	    action = 11;
	    break;
	  case '6':
	    action = 5;
	    break;
	  case '8':
	    action = 14;
	    break;
	  case 'A':
	    action = 3;
	    break;
	  case 'E':
	    action = 10;
	    break;
	  default:
	    StringOut.println("Note: Unknown Fix Action type: " + fixActionType);
	    action = fixChar;
	    break;
	  }
	  return action;
	}
	/**
	 * Reverse mapping from OE action enum into fix char to be set for UI based
	 * changes.
	 * 
	 * @param action
	 * @return the fix string, or "#" followed by the value when there is no mapping
	 */
	public static String getFixStringForOeType(int action) {
		switch(action) {
		case 1: // sent
			return "0";
			
		case 3: // confirmed
			return "A";
			
		case 5: // cancel pending
			return "6";
			
		case 6: //cancelled 
		case 65113: // canceled partial
		case 13 :  // transaction cancel
			return "4";
			
		case 11: // replaced
		case 15: // replaced
			return "5";
		case 10: // replace pend
			return "E";
		case 89: // executed
		case 65315: // executed long 
			return "2"; // lumping all executed into "complete" fix flag
		case 65316: // complete
			return "2";

	  case 99: // partial fill
	    return "1";

	  // Rejected replace and rejected cancel collapse into "8" along with rejected, so "8" always
	  // reads back as 14.
	  case 65116:
	  case 65115:
	  case 14:
	    return "8";
		default:
		  StringOut.println("Note: No known mapping from OE Action type: " + action + " to fix");
		  // Codes with no fix form, such as 2, 12 or 22, come back as "#2", "#12" or "#22", which
		  // is not a single fix character.
		  return "#"+action;
		}
	}
	/**
	 * Checks to see if given action needs interpretation from OE value to fix value usually which means nonexchange specific
	 * actions;  normal exchange status messages can be directly used in OE message fields
	 * @param action
	 * @return true if action needs type interpretation before sending down to fix
	 */
	public static boolean needsTranslationToFix(OEFieldAction action) {
		boolean rvalue=false;
		// Reads getDataAsInt rather than getInteger. A null action throws NullPointerException.
		int avalue = action.getDataAsInt();
		// Sent (1) is not listed, so it returns false even though getFixStringForOeType maps it.
		// Every other unlisted value, such as 2 or 12, also returns false.
		switch(avalue) {
		case 3:
		case 5:
		case 6:
		case 65113:
		case 10:
		case 11:
		case 15:
		case 13:
		case 14:
		case 65115:
		case 65116:
		case 89:
		case 65315:
		case 99:
		case 65316:
			rvalue = true;
			break;
		}
		return rvalue;
	}
}
