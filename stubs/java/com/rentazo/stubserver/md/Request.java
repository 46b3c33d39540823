/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * One request frame of the client: group, message, request id and data, and the connection it
 * came in on (the reply goes back on it).
 */
public class Request
{
    private final ClientConnection connection;
    private final int group;
    private final int message;
    private final int requestID;
    private final byte[] data;

    Request(ClientConnection connection, int group, int message, int requestID, byte[] data)
    {
        this.connection = connection;
        this.group = group;
        this.message = message;
        this.requestID = requestID;
        this.data = data;
    }

    public ClientConnection getConnection()
    {
        return connection;
    }

    public int getGroup()
    {
        return group;
    }

    public int getMessage()
    {
        return message;
    }

    public int getRequestID()
    {
        return requestID;
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * The data to read little-endian, as the client writes it.
     */
    public ByteBuffer getBuffer()
    {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Reads a NUL-terminated string; at the end of the data the string ends too.
     */
    public static String readCString(ByteBuffer buffer)
    {
        int start = buffer.position();
        int end = start;
        while (end < buffer.limit() && buffer.get(end) != 0)
        {
            end++;
        }
        String read = new String(buffer.array(), buffer.arrayOffset() + start, end - start, StandardCharsets.ISO_8859_1);
        buffer.position(Math.min(end + 1, buffer.limit()));
        return read;
    }

    @Override
    public String toString()
    {
        return group + "/" + message + " #" + requestID + " (" + data.length + " bytes) on " + connection.getDescription();
    }
}
