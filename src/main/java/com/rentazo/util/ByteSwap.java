package com.rentazo.util;

/**
 * Reads and writes the server's little-endian (least significant byte first) values in byte
 * arrays. The updater keeps its own reader (com.rentazo.updater.lightweight.ByteSwap) with the two
 * int readers, so it builds on its own; this one adds the longs, doubles and the writers.
 */
public final class ByteSwap {

    private ByteSwap() {
    }

    /**
     * Reads 4 bytes as a signed int; {1,0,0,0} gives 1.
     */
    public static int BA2INT(byte[] inCArray, int offset) {
        return (inCArray[offset] & 0xFF)
                | (inCArray[offset + 1] & 0xFF) << 8
                | (inCArray[offset + 2] & 0xFF) << 16
                | (inCArray[offset + 3] & 0xFF) << 24;
    }

    /**
     * Reads 2 bytes unsigned, 0 to 65535.
     */
    public static int BA2SHORT(byte[] inCArray, int offset) {
        return (inCArray[offset] & 0xFF) | (inCArray[offset + 1] & 0xFF) << 8;
    }

    /**
     * Reads 4 bytes as an unsigned value, 0 to 4294967295.
     */
    public static long BAINT2Long(byte[] inCArray, int offset) {
        return BA2INT(inCArray, offset) & 0xFFFFFFFFL;
    }

    /**
     * Reads 8 bytes as a signed long.
     */
    public static long BA2Long(byte[] inCArray, int offset) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (inCArray[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * Reads 8 bytes holding an IEEE 754 double.
     */
    public static double BA2DOUBLE(byte[] inCArray, int offset) {
        return Double.longBitsToDouble(BA2Long(inCArray, offset));
    }

    /**
     * Writes the int into 4 bytes at offset.
     */
    public static void INT2BA(int value, byte[] outArray, int offset) {
        outArray[offset] = (byte) value;
        outArray[offset + 1] = (byte) (value >>> 8);
        outArray[offset + 2] = (byte) (value >>> 16);
        outArray[offset + 3] = (byte) (value >>> 24);
    }

    /**
     * Writes the short into 2 bytes at offset.
     */
    public static void SHORT2BA(short value, byte[] outArray, int offset) {
        outArray[offset] = (byte) value;
        outArray[offset + 1] = (byte) (value >>> 8);
    }

    /**
     * Writes the double into 8 bytes at offset, in the order BA2DOUBLE reads.
     */
    public static void DOUBLE2BA(double value, byte[] outArray, int offset) {
        long bits = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            outArray[offset + i] = (byte) (bits >>> (8 * i));
        }
    }
}
