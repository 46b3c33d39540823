package com.rentazo.connection;

/**
 * The data of one tag of a POE 4.1 packet header, read low byte first.
 */
public class POE41Tag {

    private final byte[] data;

    public POE41Tag(byte[] data) {
        this.data = data;
    }

    /** The first byte of the data, or 0 when there is none. */
    public byte getDataAsByte() {
        return (byte) readLittleEndian(1);
    }

    /** The first two bytes of the data; a shorter tag reads as far as it goes. */
    public short getDataAsShort() {
        return (short) readLittleEndian(2);
    }

    /** The first four bytes of the data; a shorter tag reads as far as it goes. */
    public int getDataAsInt() {
        return readLittleEndian(4);
    }

    private int readLittleEndian(int size) {
        int value = 0;
        for (int i = Math.min(size, data.length) - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }
}
