/*
 * Holds an order status code in field 25 and translates it to status text from
 * OrderEntryFieldStrings and to and from single-character FIX status values. The two FIX mappings
 * are not mirror images. Several FIX characters have no status code and pass through as their
 * character value. The reverse table also covers codes that the forward one never produces.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;

public class OEFieldStatus extends OEFieldEnumeration {

    protected OEFieldStatus() {
        super();
    }

    /**
     * @param field
     */
    public OEFieldStatus(OEField field) {
        super(field);
    }

    /**
     * @param number
     */
    public OEFieldStatus(int number) {
        // 25 is the status field ID used when only a value is given.
        super(25, number);
    }

    /**
     * @param fieldID
     * @param data
     */
    public OEFieldStatus(int fieldID, byte[] data) {
        super(fieldID, data);
    }

    /**
     * @param fieldID
     * @param data
     */
    public OEFieldStatus(int fieldID, ByteBuffer data, int dataLen) {
        super(fieldID, data, dataLen);
    }

    /**
     * @return the status string, or the number if the status is not known
     */
    public String getDisplayString() {
        // The decimal value is the fallback, so a code with no case, such as 65316, displays as
        // "65316".
        String retStr = String.valueOf(getInteger());
        switch (getInteger()) {
            case 1:
                retStr = OrderEntryFieldStrings.STATUS_ACKNOWLEDGED;
                break;
            case 9:
                retStr = OrderEntryFieldStrings.STATUS_REJECTED;
                break;
            case 11:
                retStr = OrderEntryFieldStrings.STATUS_SENT;
                break;
            case 7:
                retStr = OrderEntryFieldStrings.STATUS_CANCELPENDING;
                break;
            case 3:
                retStr = OrderEntryFieldStrings.STATUS_COMPLETE;
                break;
            case 2:
                retStr = OrderEntryFieldStrings.STATUS_PARTIAL;
                break;
            case 6:
                retStr = OrderEntryFieldStrings.STATUS_REPLACED;
                break;
            case 5:
                retStr = OrderEntryFieldStrings.STATUS_CANCEL;
                break;
            case 15:
                retStr = OrderEntryFieldStrings.STATUS_REPLACEACK;
                break;
        }

        return retStr;
    }

    /**
     * @return the OE status type that maps to the fix status, or the fix
     * character itself if there is no mapping
     */
    public static int getOeTypeForFixType(String fixActionType) {
        // Only the first character is read, and an empty string throws
        // StringIndexOutOfBoundsException.
        char type = fixActionType.charAt(0);
        switch (type) {
            case '0':
                return 1;
            case '8':
                return 9;
            case '1':
                return 2;
            case '2':
                // FIX '2' maps to 65316 rather than 3, and getFixStringForOeType sends both 3 and
                // 65316 back to "2".
                return 65316;
            case '4':
                return 5;
            case '6':
                return 7;
            case '5':
                return 6;
            case 'A':
                return 11;
            case 'E':
                return 15;
            case '3':
            case '7':
            case '9':
            case 'B':
            case 'C':
            case 'D':
                StringOut.println("Note: No current OEField mapping for Fix Status type: " + fixActionType);
                // Returns the character's code, for example '3' gives 51 and 'B' gives 66.
                // getFixStringForOeType has no case for those values, so they come back as "#51"
                // and "#66".
                return type;
            default:
                StringOut.println("Note: Unknown Fix Status type: " + fixActionType);
                return type;
        }
    }

    /**
     * @return the fix string for the given OE status type, or "#" followed by
     * the value if unsupported
     */
    public static String getFixStringForOeType(int value) {
        // Codes 8, 10, 13 and 4 have FIX strings here although getOeTypeForFixType never returns
        // them. Unknown codes are logged and prefixed with "#", for example 12 gives "#12".
        switch (value) {
            case 1:
                return "0";
            case 9:
                return "8";
            case 2:
                return "1";
            case 3:
            case 65316:
                return "2";
            case 5:
                return "4";
            case 7:
                return "6";
            case 6:
                return "5";
            case 8:
                return "7";
            case 15:
                return "E";
            case 10:
                return "9";
            case 11:
                return "A";
            case 13:
                return "C";
            case 4:
                return "3";
            default:
                StringOut.println("Note: No known mapping from OE Status type: " + value + " to fix");
                return "#" + value;
        }
    }

}
