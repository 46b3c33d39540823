package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.StrictRoundDecimalFormat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;

/**
 * ByteBuffer mapping is
 *  offset
 *  0	0x00....0x03	32 bit Flag Field
 *  4	0x04....	Quantity Field, 32 bit or 64 bit integer
 *
 * Flag Field - Binary Mask
 *                  0x01)	Means Parenthesis On Or Off
 *                  0x02)	Means isOption On Or Off
 */
public class OEFieldQuantity extends OEFieldLong {
    private static final long serialVersionUID = 2482375491533835349L;

    /**
     * Bit masks inside the 32 bit flag field at offset 0. Each flag is a single bit, so both can
     * be set together and each can change without touching the other.
     */
    private static final int SHOW_PARENTHESIS = 1;
    private static final int ISOPTION = 2;

    /**
     * Byte sizes of the layout: a 4 byte flag, then a 4 or 8 byte quantity. The shortest complete
     * data is therefore 8 bytes, and the long form is 12.
     */
    private static final int SIZE_FLAG = 4;
    private static final int SIZE_LONG = 8;
    private static final int SIZE_INT = 4;

    /**
     * In DecimalFormat syntax the part before ';' formats non-negative numbers and the part after
     * formats negative ones. '(' and ')' are literal text here, so only the MINUS patterns put a
     * '-' on negatives.
     */
    public static String NO_GROUP_NEGATIVE_AS_PAREN = "(######);(######)"; //$NON-NLS-1$ //$NON-NLS-2$
    public static String GROUP_NEGATIVE_AS_PAREN = "(###,###);(###,###)"; //$NON-NLS-1$
    public static String NO_GROUP_NEGATIVE_AS_MINUS = "(######);(-######)"; //$NON-NLS-1$ //$NON-NLS-2$
    public static String GROUP_NEGATIVE_AS_MINUS = "(###,###);(-###,###)"; //$NON-NLS-1$

    /* (non-Javadoc)
     * @see com.rentazo.fa.data.oe.OEFieldLong#NUMBER_OFFSET
     */
    protected static int NUMBER_OFFSET = SIZE_FLAG;

    /**
     * One formatter per thread, because DecimalFormat is not thread safe. It always keeps
     * GROUP_NEGATIVE_AS_PAREN; applyPattern changes only the shared format.
     */
    private static ThreadLocal<DecimalFormat> quantityFormatterPerThread = new ThreadLocal<DecimalFormat>() {
        public DecimalFormat initialValue() {
            DecimalFormat format = new StrictRoundDecimalFormat();
            // Quantities are shown as whole numbers.
            format.setMaximumFractionDigits(0);
            format.applyPattern(GROUP_NEGATIVE_AS_PAREN); // default
            return format;
        }
    };

    /**
     * View over data. It must be rewrapped by createBuffer each time data is replaced, or flag
     * reads and writes would go to the old array.
     */
    ByteBuffer buff;

    public OEFieldQuantity() {
        super();
    }

    /**
     * @param field
     */
    public OEFieldQuantity(OEField field) {
        super(field);
        createBuffer();
    }

    /**
     * @param fieldID
     * @param number
     */
    public OEFieldQuantity(int fieldID, int number) {
        super(fieldID, number);
        // buff is still null here, so setInteger allocates a fresh 8 byte array with a zero flag
        // and the quantity after it.
        setInteger(number);
        createBuffer();
    }

    /**
     * Use this method to create OEFieldQuantity when you know
     * it should be displayed in () instead of with a -... and it's not an option
     *  
     * @param fieldID
     * @param number
     * @param showParenthesis
     * @param isOption
     */
    public OEFieldQuantity(int fieldID, int number, boolean showParenthesis, boolean isOption) {
        // The flags are set only after the buffer exists, because setFlag writes through buff.
        this(fieldID, number);
        setDoParenthesis(showParenthesis);
        setIsOption(isOption);
    }

    /**
     * Null counts as the correct size, so the constructor passes null on unchanged; getFakeData
     * would throw on it.
     */
    static boolean isCorrectSize(byte[] data) {
        return ((data == null) || (data.length >= SIZE_FLAG + SIZE_INT));
    }

    static boolean isCorrectSize(int dataLen) {
        return (dataLen >= SIZE_FLAG + SIZE_INT);
    }

    /**
     * Note: will only be invoked if data.length < SIZE_FLAG + SIZE_INT
     * @param data
     * @return
     */
    static byte[] getFakeData(byte[] data) {
        // The quantity bytes are shifted past an all-zero flag (no parenthesis, not an option).
        // For example, 2 bytes of data become a 6 byte array.
        byte[] newData = new byte[SIZE_FLAG + data.length];
        System.arraycopy(data, 0, newData, SIZE_FLAG, data.length);

        return newData;
    }

    /**
     * Note: will only be invoked if dataLen < SIZE_FLAG + SIZE_INT
     * @param buffer
     * @param dataLen
     * @return
     */
    static byte[] getFakeData(ByteBuffer buffer, int dataLen) {
        byte[] data = new byte[SIZE_FLAG + dataLen];
        // Consumes dataLen bytes from the buffer's current position and advances it, just as
        // getRealData does.
        buffer.get(data, SIZE_FLAG, dataLen);

        return data;
    }

    /**
     *
     * @param buffer
     * @param dataLen
     * @return
     */
    static byte[] getRealData(ByteBuffer buffer, int dataLen) {
        // Reads exactly dataLen bytes from the current position; ByteBuffer.get throws
        // BufferUnderflowException if fewer remain.
        byte[] data = new byte[dataLen];
        buffer.get(data);

        return data;
    }

    /**
     * When the data is too short to hold the flag and the quantity, it is
     * taken to be the quantity alone and placed after an empty flag.
     * @param fieldID
     * @param data
     */
    public OEFieldQuantity(int fieldID, byte[] data) {
        // With short data, byteToInt later reads only the quantity bytes present. For example, 2
        // data bytes give an unsigned 16 bit value.
        super(fieldID, (isCorrectSize(data)) ? data : getFakeData(data));
        createBuffer();
    }

    /**
     * @param fieldID
     * @param buffer
     * @param dataLen
     */
    public OEFieldQuantity(int fieldID, ByteBuffer buffer, int dataLen) {
        super(fieldID, (isCorrectSize(dataLen)) ? getRealData(buffer, dataLen) : getFakeData(buffer, dataLen));
        createBuffer();
    }

    protected void createBuffer() {
        // data can be null, for example when null was passed to the byte[] constructor. buff then
        // stays null, and getFlagData reports every flag as off.
        if (data != null) {
            buff = ByteBuffer.wrap(data);
        }
    }

    /**
     * Sets whether we should try to show a negative value in parenthesis
     * @param showit
     */
    public void setDoParenthesis(boolean showit) {
        // The bit is set first and then XORed off when not wanted, so it ends up clear whatever it
        // was before. Other bits are kept, and setIsOption works the same way.
        int flag = getFlag();
        flag |= SHOW_PARENTHESIS;

        if (!showit) {
            flag ^= SHOW_PARENTHESIS;
        }
        setFlag(flag);
    }

    /**
     * @return whether we should try to show a negative value in parenthesis
     */
    public boolean doParenthesis() {
        int flags = getFlag();
        return (flags & SHOW_PARENTHESIS) == SHOW_PARENTHESIS;
    }

    /**
     * Sets whether we have an option, as opposed to an equity or bond.
     * if isOption==true then value will be divided by 100.
     * @param option
     */
    public void setIsOption(boolean option) {
        int flag = getFlag();
        flag |= ISOPTION;

        if (!option) {
            flag ^= ISOPTION;
        }
        setFlag(flag);
    }

    /**
     * @return whether we have an option, as opposed to an equity or bond.
     * if isOption==true then value will be divided by 100.
     */
    public boolean isOption() {
        int flags = getFlag();
        return (flags & ISOPTION) == ISOPTION;
    }

    /**
     *
     * The choices are:
     * From OEFieldQuantity:
     * 		NO_GROUP_NEGATIVE_AS_PAREN; 	"(######);(######)"
	 * 		GROUP_NEGATIVE_AS_PAREN; 	"(###,###);(###,###)"
	 * 		NO_GROUP_NEGATIVE_AS_MINUS; 	"(######);(-######)"
	 * 		GROUP_NEGATIVE_AS_MINUS; 	"(###,###);(-###,###)"
     *
     * @param pattern
     */
    public static void applyPattern(String pattern) {
        // Locks on the shared format because DecimalFormat is not thread safe. currentPattern is
        // written under the same lock.
        synchronized (format) {
            setCurrentPattern(pattern);
            format.applyPattern(pattern);
        }
    }

    /**
     * @returns the quantity as a displayable string, or an empty string
     * if no data
     */
    public String getDisplayString() {
        String returnStr = ""; //$NON-NLS-1$

        if ((data != null) && (data.length > 0)) {
            // Only the first 4 quantity bytes are read, so a quantity stored by setLongInteger
            // shows its low 32 bits.
            int value = getInteger();

            if (isOption()) {
                // Integer division truncates toward zero: 250 shows as 2, and -250 as -2.
                value = value / 100;
            }
            // Flagged non-zero values use the per-thread GROUP_NEGATIVE_AS_PAREN formatter. Zero
            // and unflagged values use the application-wide pattern.
            if (doParenthesis() && (value != 0)) {
                returnStr = quantityFormatterPerThread.get().format(value);
            } else {
                synchronized (format) {
                    returnStr = format.format(value);
                }
            }
        }
        return returnStr;
    }

    /**
     * @returns the value represented by this quantity as a long
     */
    public long getLongIntegerForSorting() {
        int value = (data == null) ? 0 : getInteger();
        // Uses the same option scaling as getDisplayString. For example, option quantity 1250
        // sorts as 12, or as -12 when parenthesized.
        if (data != null && data.length > 0) {
            if (isOption()) {
                value = value / 100;
            }
            if (doParenthesis()) {
                // parenthesized quantities sort in reverse order
                value = -1 * value;
            }
        }
        return value;
    }

    /**
     * @see com.rentazo.fa.data.oe.OEFieldLong#setInteger
     */
    public void setInteger(int number) {
        // The flag is saved before any reallocation so it survives when data is replaced.
        byte[] flagData = getFlagData();

        // An array that is already long enough is reused in place. A 12 byte array receives the
        // quantity as a full long.
        if ((buff == null) || (data == null) || (data.length < SIZE_FLAG + SIZE_INT)) {
            data = new byte[SIZE_FLAG + SIZE_INT];
            createBuffer();
            buff.put(flagData);
        }

        byte[] numberData = (data.length >= SIZE_FLAG + SIZE_LONG) ? long8byte(number) : int4byte(number);
        // The position is left wherever the last get or put stopped. Rewinding puts the flag back
        // at offset 0 and the quantity at offset 4.
        buff.rewind();
        buff.put(flagData);
        buff.put(numberData);
    }

    /**
     * set the number as a long integer
     * @param number Long.MAX_VALUE==0x7FFFFFFFFFFFFFFF
     */
    public void setLongInteger(long number) {
        byte[] flagData = getFlagData();

        // An 8 byte array is replaced by a 12 byte one, and the saved flag is written back below.
        if ((buff == null) || (data == null) || (data.length < SIZE_FLAG + SIZE_LONG)) {
            data = new byte[SIZE_FLAG + SIZE_LONG];
            createBuffer();
        }

        byte[] numberData = long8byte(number);
        buff.rewind();
        buff.put(flagData);
        buff.put(numberData);
    }

    /**
     * get the number as an integer
     */
    public int getInteger() {
        return byteToInt(data, NUMBER_OFFSET);
    }

    /**
     * get the number as a long
     */
    public long getLongInteger() {
        return byteToLong(data, NUMBER_OFFSET);
    }

    /**
     * sets the flag within the data which pertains to formatting the quantity
     * @param flag
     */
    protected void setFlag(int flag) {
        byte[] flagData = int4byte(flag);

        // The flag is always at offset 0, whatever the buffer position. Requires buff to exist.
        buff.rewind();
        buff.put(flagData);
    }

    /**
     * @return the flag within the data
     */
    protected int getFlag() {
        byte[] flagData = getFlagData();

        return byteToInt(flagData);
    }

    /**
     * @return the bytes of the flag, all zero if there is no buffer
     */
    protected byte[] getFlagData() {
        // Stays all zero when there is no buffer, so both flags read as off.
        byte[] flagData = new byte[SIZE_FLAG];

        if (buff != null) {
            buff.rewind();
            buff.get(flagData);
        }

        return flagData;
    }

    /**
     * Converts a int from the byte array
     * the least significant byte is at the lowest index.
     * @param inCArray the byte array to convert.  Shorter arrays are acceptable
     * but they are assumed to represent the least significant bytes
     * @param offset the offset into the byte array you want to retrieve the byte from
     * @return the converted integer from the array.
     */
    protected static int byteToInt(byte[] inCArray, int offset) {
        // Clamped so short arrays contribute only the bytes they have. For example, {0x34, 0x12}
        // at offset 0 gives 0x1234, and a value of under 4 bytes is never negative.
        int end = offset + SIZE_INT;
        if (end > inCArray.length) {
            end = inCArray.length;
        }
        int shift = 0;
        int returnInt = 0;
        for (int i = offset; i < end; i++) {
            // Masking with 0xff stops sign extension of each byte: byte -1 adds 255, not -1.
            returnInt = returnInt + ((inCArray[i] & 0xff) << shift);
            shift = shift + 8;
        }
        return returnInt;
    }

    /**
     * Converts a long from the byte array
     * the least significant byte is at the lowest index.
     * @param inCArray the byte array to convert.  Shorter arrays are acceptable
     * but they are assumed to represent the least significant bytes
     * @param offset the offset into the byte array you want to retrieve the byte from
     * @return the converted long from the array.
     */
    protected static long byteToLong(byte[] inCArray, int offset) {
        int end = offset + SIZE_LONG;
        if (end > inCArray.length) {
            end = inCArray.length;
        }
        long shift = 0;
        long returnNum = 0;
        for (int i = offset; i < end; i++) {
            // Cast to long before shifting; an int shift uses only the low 5 bits of the distance,
            // so shifts of 32 or more would wrap.
            returnNum = returnNum + (((long) (inCArray[i] & 0xff)) << shift);
            shift = shift + 8;
        }
        return returnNum;
    }

    /**
     * Shared by all instances and threads. It is written only under the format lock in
     * applyPattern, and read without it.
     */
    private static String currentPattern;

    private static void setCurrentPattern(String currentPattern) {
        OEFieldQuantity.currentPattern = currentPattern;
    }

    /**
     * @return the current pattern for formatting in this app
     */
    public static String getCurrentPattern() {
        return OEFieldQuantity.currentPattern;
    }

    /**
     * custom serialization
     * @param out
     * @throws IOException
     */
     private void writeObject(ObjectOutputStream out) throws IOException {
         // ObjectOutputStream.write(int) writes one byte for the field ID, then the raw data
         // follows. readObject must read in this same order.
         out.write(fieldId.intValue());
         out.write(data);
     }
 
     /**
      * custom serialization
      * @param in
      * @throws IOException
      * @throws ClassNotFoundException
      */
     private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
         fieldId = OEFieldIDs.valueOf(in.read());
         in.read(data);
         createBuffer();
     }
}
