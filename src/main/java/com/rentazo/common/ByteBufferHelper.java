package com.rentazo.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Builds and reads the byte buffers of the server protocol, which is little-endian. A field is
 * written as its 4-byte ID, its 4-byte size, then its data.
 */
public class ByteBufferHelper {

    /**
     * A little-endian buffer of the given size.
     */
    public static ByteBuffer allocate(int size) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    public static void addFid(ByteBuffer buffer, int fid, int value) {
        buffer.putInt(fid);
        buffer.putInt(4);
        buffer.putInt(value);
    }

    public static void addFid(ByteBuffer buffer, int fid, short value) {
        buffer.putInt(fid);
        buffer.putInt(2);
        buffer.putShort(value);
    }

    public static void addFid(ByteBuffer buffer, int fid, byte value) {
        buffer.putInt(fid);
        buffer.putInt(1);
        buffer.put(value);
    }

    /**
     * A null array writes a field of size 0, as the end marker of a field list does.
     */
    public static void addFid(ByteBuffer buffer, int fid, byte[] value) {
        buffer.putInt(fid);
        if (value == null) {
            buffer.putInt(0);
        } else {
            buffer.putInt(value.length);
            buffer.put(value);
        }
    }

    /**
     * Reads a null-terminated string and consumes its terminator. A string that runs to the end of
     * the buffer without one is read to the end.
     */
    public static String readString(ByteBuffer buffer) {
        int start = buffer.position();
        int end = start;
        while (end < buffer.limit() && buffer.get(end) != 0) {
            end++;
        }
        byte[] bytes = new byte[end - start];
        buffer.get(bytes);
        if (buffer.hasRemaining()) {
            buffer.get();
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
