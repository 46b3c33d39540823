/*
 * Holds an order restriction code in field 30 and translates it between display text, numeric
 * codes and single-character FIX restriction tokens. Parsing text (getRestrictions) and showing it
 * (getDisplayString) use parallel tables, so an entry added to one needs a matching entry in the
 * other. getOeTypeForFixType splits a FIX restriction string into fields that it adds to an
 * OEMessage. The two getFixStringForOeType overloads turn those fields back into tokens:
 * restriction fields by their value, and boolean fields 40 and 41 by their ID.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.nio.ByteBuffer;
import java.util.StringTokenizer;

public class OEFieldRestrictions extends OEFieldEnumeration implements OrderEntryConstants {

    protected OEFieldRestrictions() {
        super();
    }

    /**
     * @param field
     */
    public OEFieldRestrictions(OEField field) {
        super(field);
    }

    /**
     * @param number
     */
    public OEFieldRestrictions(int number) {
        // Field ID 30 is the restrictions field used by every constructor here that takes no ID,
        // and by getOeTypeForFixType.
        super(30, number);
    }

    /**
     * @param rest
     */
    public OEFieldRestrictions(String rest) {
        // The field starts at code 2 and setRestrictions then overwrites it, so an unrecognised
        // string leaves 0, not 2.
        super(30, 2);
        setRestrictions(rest);
    }

    /**
     * @param fieldID
     * @param data
     */
    public OEFieldRestrictions(int fieldID, byte[] data) {
        super(fieldID, data);
    }

    /**
     * @param fieldID
     * @param data
     */
    public OEFieldRestrictions(int fieldID, ByteBuffer data, int dataLen) {
        super(fieldID, data, dataLen);
    }

    /**
     * @param str
     * @return the number of the restriction from input string
     */
    public static int getRestrictions(String str) {
        // Strings are matched exactly and case-sensitively, including the leading space in "
        // Subscriber". Anything unmatched, such as "aon", returns 0, the same code as "Part". A
        // null str throws NullPointerException from equals.
        int rest = 0;

        if (str.equals("AON")) {
            rest = 1;
        } else if (str.equals("Part")) {
            rest = 0;
        } else if (str.equals("Not Paused")) {
            rest = 49;
        } else if (str.equals("Work")) {
            rest = 50;
        } else if (str.equals("Go along")) {
            rest = 51;
        } else if (str.equals("Over the day")) {
            rest = 52;
        } else if (str.equals("Paused")) {
            rest = 53;
        } else if (str.equals("Participate")) {
            rest = 54;
        } else if (str.equals("Strict scale")) {
            rest = 55;
        } else if (str.equals("Try to scale")) {
            rest = 56;
        } else if (str.equals("Stay bid")) {
            rest = 57;
        } else if (str.equals("Stay offer")) {
            rest = 48;
        } else if (str.equals("No cross")) {
            rest = 65;
        } else if (str.equals("OK to cross")) {
            rest = 66;
        } else if (str.equals("Call first")) {
            rest = 67;
        } else if (str.equals("Percent of volume")) {
            rest = 68;
        } else if (str.equals("DNI")) {
            rest = 69;
        } else if (str.equals("DNR")) {
            rest = 70;
        } else if (str.equals("AON")) {
            rest = 71;
        } else if (str.equals("Inst only")) {
            rest = 73;
        } else if (str.equals("Last")) {
            rest = 76;
        } else if (str.equals("Midp")) {
            rest = 77;
        } else if (str.equals("Non-negotiable")) {
            rest = 78;
        } else if (str.equals("Opening")) {
            rest = 79;
        } else if (str.equals("Market")) {
            rest = 80;
        } else if (str.equals("Primary")) {
            rest = 82;
        } else if (str.equals("Suspend")) {
            rest = 83;
        } else if (str.equals("Best")) {
            rest = 84;
        } else if (str.equals("CUST DISP")) {
            rest = 85;
        } else if (str.equals("Netting")) {
            rest = 86;
        } else if (str.equals("WinPeg")) {
            rest = 87;
        } else if (str.equals("Normal")) {
            rest = 33;
        } else if (str.equals(" Subscriber")) {
            rest = 64;
        } else if (str.equals("Hidden")) {
            rest = 35;
        }

        return rest;

    }

    /**
     * Sets the Restriction to the number of the restriction from input string
     */
    public void setRestrictions(String str) {
        int rest = getRestrictions(str);

        // setInteger is inherited, and the stored value is the parsed code, so for example "Stay
        // bid" stores 57.
        setInteger(rest);
    }

    /**
     * Gets the Display String for the restrictions ID
     */
    public String getDisplayString() {
        return getDisplayString(getInteger());
    }

    /**
     * Gets the Display String for the restrictions ID
     * @param restrictionsID
     * @returns String The String or the number of the restrictionsId if no match is found
     */
    public static String getDisplayString(int restrictionsID) {
        // Unlisted IDs come back as their decimal text, for example 99 gives "99", so the result
        // is never null.
        String retStr = String.valueOf(restrictionsID);
        switch (restrictionsID) {
            case 1:
                retStr = "AON";
                break;
            case 0:
                retStr = "Part";
                break;
            case 49:
                retStr = "Not Paused";
                break;
            case 50:
                retStr = "Work";
                break;
            case 51:
                retStr = "Go along";
                break;
            case 52:
                retStr = "Over the day";
                break;
            case 53:
                retStr = "Paused";
                break;
            case 54:
                retStr = "Participate";
                break;
            case 55:
                retStr = "Strict scale";
                break;
            case 56:
                retStr = "Try to scale";
                break;
            case 57:
                retStr = "Stay bid";
                break;
            case 48:
                retStr = "Stay offer";
                break;
            case 65:
                retStr = "No cross";
                break;
            case 66:
                retStr = "OK to cross";
                break;
            case 67:
                retStr = "Call first";
                break;
            case 68:
                retStr = "Percent of volume";
                break;
            case 69:
                retStr = "DNI";
                break;
            case 70:
                retStr = "DNR";
                break;
            case 71:
                retStr = "AON";
                break;
            case 73:
                retStr = "Inst only";
                break;
            case 76:
                retStr = "Last";
                break;
            case 77:
                retStr = "Midp";
                break;
            case 78:
                retStr = "Non-negotiable";
                break;
            case 79:
                retStr = "Opening";
                break;
            case 80:
                retStr = "Market";
                break;
            case 82:
                retStr = "Primary";
                break;
            case 83:
                retStr = "Suspend";
                break;
            case 84:
                retStr = "Best";
                break;
            case 85:
                retStr = "CUST DISP";
                break;
            case 86:
                retStr = "Netting";
                break;
            case 87:
                retStr = "WinPeg";
                break;
            case 33:
                retStr = "Normal";
                break;
            case 64:
                retStr = " Subscriber";
                break;
            case 35:
                retStr = "Hidden";
                break;

            default:
                retStr = String.valueOf(restrictionsID);
                break;
        }
        return retStr;
    }

    /**
     * @return whether the order is pegged
     */
    public boolean isPeg() {
        boolean returnValue = false;
        // Seven codes count as pegged: WinPeg (87), Last (76), Midp (77), Opening (79), Market
        // (80), Primary (82) and Best (84). Every other code, including unknown ones, is not
        // pegged.
        switch (getInteger()) {
            case 87:
            case 76:
            case 77:
            case 79:
            case 80:
            case 82:
            case 84:
                returnValue = true;
                break;
        }
        return returnValue;
    }

    /**
     * from the given string, add whatever OEFields are needed into the oeMessage
     */
    public static void getOeTypeForFixType(String restType, OEMessage oeMessage) {
        // Records whether a G token was seen. It starts at 0, so a string without G still ends
        // with a restriction field of value 0.
        int partOrAon = 0;
        // Tokens are split on whitespace and only the first character of each token is used, so
        // "AB" acts like "A".
        StringTokenizer tokenizer = new StringTokenizer(restType);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            char type = token.charAt(0);
            switch (type) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'I':
                case 'L':
                case 'M':
                case 'N':
                case 'O':
                case 'P':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                case 'V':
                case 'W':
                    // Each listed character becomes its own restriction field 30, with data built
                    // from that single character by Util.createNullTerminatedByteArray rather than
                    // a numeric code from getRestrictions.
                    byte[] value = Util.createNullTerminatedByteArray(type + "");
                    oeMessage.addField(new OEFieldRestrictions(30, value));
                    break;
                case 'G':
                    // G adds no field here. It only sets partOrAon to 1 for the field added after
                    // the loop, so several G tokens still give one field.
                    partOrAon = 1;
                    break;
                case 'E':
                    // E and F add boolean fields 40 and 41 set to true, and
                    // getFixStringForOeType(OEFieldBoolean) maps those IDs back to E and F.
                    oeMessage.addField(new OEFieldBoolean(
                            40, true));
                    break;
                case 'F':
                    oeMessage.addField(new OEFieldBoolean(
                            41, true));
                    break;
                default:
                    // Unknown characters are logged but are still added as restriction fields, the
                    // same way as the listed ones.
                    StringOut.println("Note: Unknown Fix restriction type: "
                            + type);
                    value = Util.createNullTerminatedByteArray(type + "");
                    oeMessage.addField(new OEFieldRestrictions(30, value));
                    break;
            }
        }

        // Exactly one numeric restriction field is always added after the loop, even for an empty
        // or all-whitespace string: value 1 if G was seen, otherwise 0. For example, "A G E" adds
        // a field built from A, then boolean field 40, then this field with 1.
        OEField aonField = new OEFieldRestrictions(30,
                int4byte(partOrAon));
        oeMessage.addField(aonField);
    }

    /**
     * @return the fix string for the given OE field if it refers to a restrictions field
     * or return null if unsupported
     */
    public static String getFixStringForOeType(OEFieldLong value) {
        // This reverses the trailing field from getOeTypeForFixType: 1 gives "G" and 0 gives null,
        // so no token is produced. Any other value comes back through getDataAsString.
        switch (value.getDataAsInt()) {
            case 1:
                return "G";
            case 0:
                return null;
            default:
                return value.getDataAsString();
        }
    }

    /**
     * @return the fix string for the given OE field if it refers to a restrictions field
     * or return null if unsupported
     */
    public static String getFixStringForOeType(OEFieldBoolean value) {
        // Only the field ID is examined and the boolean value is not read. IDs other than 40 and
        // 41 are logged and give null.
        switch (value.getID()) {
            case 40:
                return "E";
            case 41:
                return "F";
            default:
                StringOut.println("Note: Unknown OEFieldBoolean ID " + value.getID() + " associated with Fix restriction type");
                return null;
        }
    }

    /**
     * override
     */
    public Comparable getComparable(int type, OEMessage orderMessage, Object addendum) {
        // The field itself is the sort key, and type, orderMessage and addendum are ignored.
        return this;
    }
}
