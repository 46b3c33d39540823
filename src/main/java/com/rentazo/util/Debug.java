/*
 * Formats bytes as hex-dump text for debugging, and prints messages to the console only when a
 * compile-time flag allows it. A single byte becomes two lowercase hex digits plus a space. The
 * array overloads group bytes into rows of columnWidth, and the Ascii variant adds a column of
 * printable characters to each row. The ByteBuffer overloads copy the buffer's bytes into an array
 * and pass it to the array versions.
 */
package com.rentazo.util;

import java.nio.ByteBuffer;

public class Debug
{

    /**
     * Because this constant is false, outDebugStr never reaches its println.
     */
    public final static boolean DEBUG = false;

    static public void outDebugStr(String str)
    {
        if (DEBUG)
            System.out.println(str);

    }

    public Debug()
    {

    }



    static public String calcByteString(byte inByte)
    {
        StringBuilder byteString = new StringBuilder();

        // Masking with 0xff maps negative bytes into 0..255, so -1 gives "ff" rather than
        // "ffffffff". A one-digit result such as "a" is padded to "0a" below.
        String tempByteString = Integer.toHexString((inByte & 0xff));

        if (tempByteString.length() == 1)
        {
            byteString.append("0");

        }
        byteString.append(tempByteString);
        byteString.append(" ");
        return byteString.toString();

    }

    static public String calcByteString(byte[] inBytes, int offset, int length, int columnWidth)
    {
        final double buffFactor = 2.25;
        StringBuilder returnString = new StringBuilder((int) (inBytes.length * buffFactor));

        // k advances only in the inner loop, so columnWidth must be positive. A row ends after
        // columnWidth bytes, at the array end, or when length runs out.
        for (int k = offset; k < inBytes.length && length > 0; )
            {
            for (int j = 0; j < columnWidth && k < inBytes.length && length > 0; k++, j++, length--)
            {


                String byteString = calcByteString(inBytes[k]);
                // Each entry ends with two spaces, one from calcByteString and one here, so byte
                // 10 prints as "0a  ".
                returnString.append(byteString).append(" ");

            }

            returnString.append("\n");


        }

        return returnString.toString();
    }

    static public String calcByteStringWithAscii(byte[] inBytes, int offset, int length, int columnWidth)
    {
        final double buffFactor = 2.25;
        StringBuilder returnString = new StringBuilder((int) (inBytes.length * buffFactor));
        final int asciiStringSize = 128;

        for (int k = offset; k < inBytes.length && length > 0; )
            {
            StringBuilder asciiVersion = new StringBuilder(asciiStringSize);
            for (int j = 0; j < columnWidth && k < inBytes.length && length > 0; k++, j++, length--)
            {


                String byteString = calcByteString(inBytes[k]);
                returnString.append(byteString).append(" ");
                // Control codes are replaced with '.' so the text column stays on one line.
                if (!Character.isISOControl(inBytes[k]))
                {
// the cast really does make a difference here.
                    asciiVersion.append((char) inBytes[k]);
                }
                else
                {
                   asciiVersion.append('.');
                }

            }
            returnString.append("  "); // two spaces.
            returnString.append(asciiVersion);
            returnString.append("\n");


        }

        return returnString.toString();
    }


    static public String calcByteString(ByteBuffer inBytes, int columnWidth)
    {
        int initialPos = inBytes.position();
 // read everything from the start of the buffer up to its limit.
        inBytes.position(0);

        // With the position at zero, remaining() equals the limit.
        byte[] dst = new byte[inBytes.remaining()];
        inBytes.get(dst);

        // Restoring the position leaves the caller's buffer state unchanged after the dump.
        inBytes.position(initialPos);
        return calcByteString(dst, 0, dst.length, columnWidth);

    }


    static public String calcByteStringWithAscii(ByteBuffer inBytes, int columnWidth)
    {
        int initialPos = inBytes.position();
 // read everything from the start of the buffer up to its limit.
        inBytes.position(0);

        byte[] dst = new byte[inBytes.remaining()];
        inBytes.get(dst);

        inBytes.position(initialPos);
        return calcByteStringWithAscii(dst, 0, dst.length, columnWidth);

    }

}
