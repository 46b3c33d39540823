/*
 * Assembles little-endian integers from a byte array, lowest byte first at offset.
 */
package com.rentazo.updater.lightweight;

/**
 * Reads little-endian integer values from byte arrays.
 */
public class ByteSwap {

	/**
	 * Reads offset to offset+3; the byte at offset+3 lands in the sign bit, so a high bit there
	 * makes the result negative.
	 */
	public static int BA2INT(byte[] inCArray, int offset) {
		int returnInt = 0;
		returnInt = inCArray[offset] & 0xFF;
		returnInt = returnInt | (inCArray[offset + 1] & 0xFF) << 8;
		returnInt = returnInt | (inCArray[offset + 2] & 0xFF) << 16;
		returnInt = returnInt | (inCArray[offset + 3] & 0xFF) << 24;
		return returnInt;
	}

	/**
	 * Masking keeps the value unsigned: bytes 0x01, 0x02 give 0x0201, or 513, within 0 to 65535.
	 */
	public static int BA2SHORT(byte[] inCArray, int offset) {
		int returnInt = 0;
		returnInt = inCArray[offset] & 0xFF;
		returnInt = returnInt | (inCArray[offset + 1] & 0xFF) << 8;
		return returnInt;
	}

}
