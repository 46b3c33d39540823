/*
 * Reads a sequence of fields from a byte array, where each field is framed as a two-byte size, a
 * two-byte id, and then size bytes of payload, each passed to OEFieldFactory. readShort gives -1
 * when fewer than two bytes remain, and readField turns any short frame into null. The nested
 * ByteArrayInputStream subclass exists only to report the current read position.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.ByteSwap;

import java.io.ByteArrayInputStream;

public class OEByteArrayFieldStream implements OEFieldStream
{
    private static final int SHORTSIZE = 2;
    private final FieldFactoryByteArrayInputStream stream;


    public OEByteArrayFieldStream(byte buf[])
    {
        stream = new FieldFactoryByteArrayInputStream(buf);
    }

    public OEByteArrayFieldStream(byte buf[], int offset, int length)
    {
        stream = new FieldFactoryByteArrayInputStream(buf, offset, length);
    }

    @Override
    public int getReadPosition()
    {
        return stream.getPos();
    }

    @Override
    public OEField readField()
    {
        int size = readShort();
        // a size of -1 means the stream ran out before a full size could be read
        if (size > -1) {
            byte[] buff;
            int id = readShort();

            int bytesRead = 0;
            buff = new byte[size];
            // A size of 0 reads nothing, and bytesRead of 0 still passes the check below, so an
            // empty-payload field is created.
            if (size > 0) {

                bytesRead = stream.read(buff, 0, size);
            }
            // A missing id or a truncated payload returns null. The bytes already read are not
            // pushed back, so the read position stays advanced past them.
            if (id != -1 && bytesRead >= size) {
                return OEFieldFactory.createField(id, buff);
            }
        }
        return null;
    }

    private int readShort()
    {
        byte[] buff = new byte[SHORTSIZE];

        int bytesRead = stream.read(buff, 0, SHORTSIZE);
        return bytesRead < SHORTSIZE ? -1 : ByteSwap.BA2SHORT(buff, 0);
    }

    /**
     * Exposes the protected read position of ByteArrayInputStream.
     */
    private static class FieldFactoryByteArrayInputStream extends ByteArrayInputStream
    {
        public FieldFactoryByteArrayInputStream(byte buf[])
        {
            super(buf);
        }

        public FieldFactoryByteArrayInputStream(byte buf[], int offset, int length)
        {
            super(buf, offset, length);
        }

        public int getPos()
        {
            return pos;
        }
    }
}
