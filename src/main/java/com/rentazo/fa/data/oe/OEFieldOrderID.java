package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

/**
 * This class extends {@link OEFieldString} and represents the orderID field.
 *
 */
public class OEFieldOrderID extends OEFieldString {
    public boolean targetID = false;

    /**
     * Base-30 digit alphabet: 0-9, then consonants with no A, E, I, O, U or Y. It must stay in
     * ascending order because addVowels looks characters up with Arrays.binarySearch.
     */
    private static final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'B', 'C', 'D', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T','V', 'W', 'X', 'Z' };

    /**
     * An ID packs (connectID * 367 + dayOfYear) * 25000 + sequence. Day of year reaches at most
     * 366, and the sequence must stay below 25000, or the parts spill into each other when
     * decoded.
     */
    static final int DAY_OF_YEAR_FACTOR = 367;

    static final int ID_FACTOR = 25000;

    static final int RADIX = 30;

    static final BigInteger DAY_OF_YEAR_FACTOR_BI = new BigInteger(Integer.toString(DAY_OF_YEAR_FACTOR));

    static final BigInteger ID_FACTOR_BI = new BigInteger(Integer.toString(ID_FACTOR));



    protected static final String POUND_STRING = "#";

    public class OrderID {
        int connectID = 0;
        int dayOfYear = 0;
        int sequenceNumber = 0;
    }

    /**
     * A radix above 30 returns null because the table holds only 30 digits. The value must be
     * non-negative: a '-' gives -1 from Character.digit, which indexes outside the table.
     */
    static String BigIntegerToStringNoVowels(BigInteger bi, int radix) {
        if (radix > 30) return null;
        String sbi = bi.toString(radix);
        return removeVowels(sbi, radix);
    }

    static BigInteger toBigInteger(String s, int radix) {

        if (radix <= 30) {
            String newStr = addVowels(s, radix);
            return (new BigInteger(newStr, radix));
        }

        return null;
    }


    /**
     * Maps each standard base-30 digit (0-9, a-t) to the character at the same position in the
     * table: "bj26p" becomes "CM26T".
     */
    private static String removeVowels(final String s, int radix) {
        char[] newStr = s.toCharArray();

        for (int pos = 0; pos < s.length(); pos++) {
            int val = Character.digit(s.charAt(pos), radix);
            newStr[pos] = digits[val];
        }

        return new String(newStr);
    }

    /**
     * Reverse mapping. Characters not in the table, such as '#' or lower case letters, are left
     * for BigInteger to accept or reject.
     */
    private static String addVowels(final String s, int radix) {
        char[] newStr = s.toCharArray();

        for (int pos = 0; pos < s.length(); pos++) {
            int val = Arrays.binarySearch(digits, s.charAt(pos));
            if (val > -1) {
                newStr[pos] = Character.forDigit(val, radix);
            }
        }
        return new String(newStr);
    }

    /**
     * Read at call time in the default time zone, so the same connect ID and sequence give a
     * different ID on another day.
     */
    private static BigInteger calcBIDayOfYear() {
        Calendar rightNow = Calendar.getInstance();
        int doy = rightNow.get(Calendar.DAY_OF_YEAR);
        return new BigInteger(Integer.toString(doy));
    }


    public OEFieldOrderID(int id, int inConnectID, int inSeqNum) {
        super(id, calcOrderID(inConnectID, inSeqNum));
    }

    /**
     * Example: connect 1, day 10, sequence 5 gives 377 * 25000 + 5 = 9425005, written as "CM26T".
     */
    private static String calcOrderID(int inConnectID, int inSeqNum) {
        BigInteger connectIDBI = new BigInteger(Integer.toString(inConnectID));
        BigInteger dayOfYearBI = calcBIDayOfYear();
        BigInteger sequenceNumBI = new BigInteger(Integer.toString(inSeqNum));

        BigInteger orderID = connectIDBI.add(BigInteger.ZERO);
        orderID = orderID.multiply(DAY_OF_YEAR_FACTOR_BI);
        orderID = orderID.multiply(ID_FACTOR_BI);
        orderID = orderID.add(dayOfYearBI.multiply(ID_FACTOR_BI));
        orderID = orderID.add(sequenceNumBI);

        return OEFieldOrderID.BigIntegerToStringNoVowels(orderID, RADIX);
    }



    /**
     * Hidden constructor - prevents implicit public constructor from being created.
     */
    protected OEFieldOrderID() {}

    /**
     * This creates an instance of the OEFieldOrderID with the specified arguements.
     * 
     * @param id - OEField ID
     * @param data - the byte array containing binary values representing the OEFieldString.
     */
    public OEFieldOrderID(int id, byte[] data) {
        super(id, data);
    }

    /**
     * Constructor one
     * 
     * @param fieldID field id
     * @param data data
     * @param dataLen data length
     */
    public OEFieldOrderID(int fieldID, ByteBuffer data, int dataLen) {
        super(fieldID, data, dataLen);
    }

    /**
     * Create an instance of OEFieldOrderID with specified id and String value
     * 
     * @param id OEField ID
     * @param str String representing data field value
     */
    public OEFieldOrderID(int id, String str) {
        super(id, str);
    }

    /**
     * This creates an instance of the OEFieldOrderID with the specified base field.
     * 
     * @param field - the OEField representing the field to use.
     */
    public OEFieldOrderID(OEField field) {
        super(field);
    }

    /**
     * On a parse failure, a leading '#' marks a target ID and the rest is parsed. If that also
     * fails, or there is no '#', the value stays zero and all three parts decode as 0. targetID is
     * set before the retry and never cleared here.
     */
    protected OrderID initField(String data) {

        OrderID oID = new OrderID();
        BigInteger orderID = BigInteger.ZERO;

        try {
            orderID = new BigInteger(addVowels(data, RADIX), RADIX);

        }
        catch (NumberFormatException nfe) {
            try {
                if (data.startsWith(POUND_STRING)) {
                    targetID = true;
                    orderID = new BigInteger(addVowels(data.substring(1), RADIX), RADIX);
                }

            }
            catch (NumberFormatException nfe2) {
                if (OEDebug.debug > 0) {
                    StringOut.println("offending target data: " + data);
                    nfe2.printStackTrace();
                }
            }

            if (OEDebug.debug > 0) {
                StringOut.println("offending data : " + data);
                nfe.printStackTrace();
            }
        }

        try {
            // Decoding "CM26T" (9425005): 9425005 / 367 / 25000 = 1, (9425005 / 25000) mod 367 =
            // 10, and 9425005 mod 25000 = 5.
            BigInteger connectIDBI = orderID.divide(DAY_OF_YEAR_FACTOR_BI);
            connectIDBI = connectIDBI.divide(ID_FACTOR_BI);

            BigInteger dayOfYearBI = orderID.divide(ID_FACTOR_BI);
            dayOfYearBI = dayOfYearBI.mod(DAY_OF_YEAR_FACTOR_BI);

            BigInteger sequenceNumBI = orderID.mod(ID_FACTOR_BI);

            oID.connectID = connectIDBI.intValue();
            oID.dayOfYear = dayOfYearBI.intValue();
            oID.sequenceNumber = sequenceNumBI.intValue();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return oID;
    }

    public int connectID() {
        OrderID orderID = getOrderID();
        return orderID.connectID;
    }

    /**
     * convert the String to an orderID
     */
    public OrderID getOrderID() {
        // Parses again on every call, and each parse can set targetID.
        return initField(getString());
    }

    /**
     * This method returns String representing the orderID.
     * 
     * @return String representing the orderID.
     */
    @Override
    public String toString() {
        return getDisplayString();
    }

}
