/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One logon of a user: the primary (quote) connection and the secondary ones (dob, history,
 * option, misc, secure) that joined it with its token. Replies and ticks go out through it.
 */
public class Session
{
    public static final String QUOTE = "quote";
    public static final String DOB = "dob";
    public static final String HISTORY = "history";
    public static final String OPTION = "option";
    public static final String MISC = "misc";
    public static final String SECURE = "secure";

    /** Tick type of a reply to a request. */
    public static final int REPLY_TICK = 20;
    /** The most body bytes one reply tick carries: 255 less the 28-byte reply header. */
    public static final int MAX_REPLY_CHUNK = 255 - 28;

    private final MarketDataServer server;
    private final UserList.User user;
    private final long token;
    private final Map<String, ClientConnection> connections = new ConcurrentHashMap<>();
    private volatile boolean open = true;

    Session(MarketDataServer server, UserList.User user, long token)
    {
        this.server = server;
        this.user = user;
        this.token = token;
    }

    public MarketDataServer getServer()
    {
        return server;
    }

    public UserList.User getUser()
    {
        return user;
    }

    long getToken()
    {
        return token;
    }

    public boolean isOpen()
    {
        return open;
    }

    void add(ClientConnection connection)
    {
        connections.put(connection.getDescription(), connection);
    }

    /**
     * Called when one of its connections ends: the logon ends with its quote connection. The
     * client closes the others itself; closing them here would look to it like a lost connection,
     * which it answers by reconnecting.
     */
    void closed(ClientConnection connection)
    {
        connections.remove(connection.getDescription(), connection);
        if (QUOTE.equals(connection.getDescription()))
        {
            open = false;
            server.sessionEnded(this);
        }
    }

    /**
     * The connection of that description (QUOTE, DOB, ...), or null.
     */
    public ClientConnection getConnection(String description)
    {
        return connections.get(description);
    }

    /**
     * Answers a request on the connection it came in on: the body split into reply ticks of at
     * most MAX_REPLY_CHUNK bytes, the last one marked as the last, each carrying the error code.
     * An empty body goes as one empty tick.
     */
    public void reply(Request request, int errorCode, byte[] body) throws IOException
    {
        List<byte[]> ticks = new ArrayList<>();
        int offset = 0;
        do
        {
            int chunk = Math.min(MAX_REPLY_CHUNK, body.length - offset);
            boolean last = offset + chunk >= body.length;
            ByteBuffer data = ByteBuffer.allocate(28 + chunk).order(ByteOrder.LITTLE_ENDIAN);
            data.putShort((short) 0);
            data.put((byte) 0);
            data.put((byte) 0); // MIME type, 31 would be a compressed body
            data.putShort((short) request.getGroup()); // service id
            data.putShort((short) 0);
            data.putInt(request.getRequestID());
            data.putInt(0);
            data.putShort((short) 0);
            data.putInt(errorCode);
            data.putInt(0);
            data.put((byte) (last ? 1 : 0));
            data.put((byte) chunk);
            data.put(body, offset, chunk);
            ticks.add(tick(REPLY_TICK, 0, data.array()));
            offset += chunk;
        }
        while (offset < body.length);
        request.getConnection().sendTicks(ticks);
    }

    public void reply(Request request, byte[] body) throws IOException
    {
        reply(request, 0, body);
    }

    /**
     * Sends unsolicited ticks (packet type 1, "new information") on the connection of that
     * description; false when this logon has no such connection.
     */
    public boolean sendTicks(String description, List<byte[]> ticks) throws IOException
    {
        ClientConnection connection = connections.get(description);
        if (connection == null)
        {
            return false;
        }
        connection.sendTicks(ticks);
        return true;
    }

    /**
     * One tick: type, size, two unused bytes, the time (Unix seconds, now), feed 0, the number
     * of fields, then the data (at most 255 bytes).
     */
    public static byte[] tick(int tickType, int numFields, byte[] data)
    {
        if (data.length > 255)
        {
            throw new IllegalArgumentException("A tick holds at most 255 bytes, not " + data.length);
        }
        ByteBuffer tick = ByteBuffer.allocate(10 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        tick.put((byte) tickType);
        tick.put((byte) data.length);
        tick.putShort((short) 0);
        tick.putInt((int) (System.currentTimeMillis() / 1000));
        tick.put((byte) 0);
        tick.put((byte) numFields);
        tick.put(data);
        return tick.array();
    }

    /**
     * Little-endian writes for building reply bodies: ints, NUL-terminated strings and
     * fid/size/data records.
     */
    public static class Body
    {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Body putInt(int value)
        {
            out.write(value);
            out.write(value >> 8);
            out.write(value >> 16);
            out.write(value >> 24);
            return this;
        }

        public Body putShort(int value)
        {
            out.write(value);
            out.write(value >> 8);
            return this;
        }

        public Body putByte(int value)
        {
            out.write(value);
            return this;
        }

        public Body putBytes(byte[] bytes)
        {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        public Body putCString(String text)
        {
            putBytes(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            out.write(0);
            return this;
        }

        /** A record of fid, size and data. */
        public Body putField(int fid, byte[] data)
        {
            return putInt(fid).putInt(data.length).putBytes(data);
        }

        /** A record of fid, size 4 and an int. */
        public Body putIntField(int fid, int value)
        {
            return putInt(fid).putInt(4).putInt(value);
        }

        public int size()
        {
            return out.size();
        }

        public byte[] toBytes()
        {
            return out.toByteArray();
        }
    }
}
