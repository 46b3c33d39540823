package com.rentazo.util;

import java.nio.ByteBuffer;

/**
 * Grows a ByteBuffer that is being written to.
 */
public final class ByteBufferExpander {

    private ByteBufferExpander() {
    }

    /**
     * @return a buffer holding what was written to buffer so far (position and byte order kept)
     *         with room for at least bytesNeeded more bytes; at least twice the old capacity
     */
    public static ByteBuffer expandToFit(ByteBuffer buffer, int bytesNeeded) {
        if (buffer.remaining() >= bytesNeeded) {
            return buffer;
        }
        int position = buffer.position();
        int capacity = Math.max(buffer.capacity() * 2, position + bytesNeeded);
        ByteBuffer expanded = buffer.isDirect() ? ByteBuffer.allocateDirect(capacity) : ByteBuffer.allocate(capacity);
        expanded.order(buffer.order());
        ByteBuffer written = buffer.duplicate();
        written.flip();
        expanded.put(written);
        return expanded;
    }
}
