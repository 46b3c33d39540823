/*
 * Part of the stand-in for the order-entry server (see OrderServer): one order message as it
 * crosses the wire.
 */
package com.rentazo.stubserver.oe;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An order message as the client writes and reads it, all numbers low byte first: a run of fields,
 * each its data length (2 bytes), its id (2 bytes) and its data. Field 1 comes first and holds the
 * number of fields counting itself and the type field; the type field follows, its id the message
 * type and its data an int (0, or the client's query id in the replies to a query); the others
 * follow in any order, and an id may repeat.
 */
final class WireMessage
{
    static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

    private final int type;
    private final int typeValue;
    private final List<Integer> ids = new ArrayList<>();
    private final List<byte[]> values = new ArrayList<>();

    WireMessage(int type)
    {
        this(type, 0);
    }

    WireMessage(int type, int typeValue)
    {
        this.type = type;
        this.typeValue = typeValue;
    }

    int getType()
    {
        return type;
    }

    int getTypeValue()
    {
        return typeValue;
    }

    /**
     * @return the message the bytes hold, or null when they hold no type field
     */
    static WireMessage parse(byte[] bytes, int offset, int length)
    {
        int end = offset + length;
        int index = offset;
        WireMessage message = null;
        int count = Integer.MAX_VALUE;
        for (int i = 0; i < count && index + 4 <= end; i++)
        {
            int size = u16(bytes, index);
            int id = u16(bytes, index + 2);
            index += 4;
            if (index + size > end)
            {
                break;
            }
            byte[] data = new byte[size];
            System.arraycopy(bytes, index, data, 0, size);
            index += size;
            if (i == 0)
            {
                count = (int) toLong(data);
            }
            else if (i == 1)
            {
                message = new WireMessage(id, (int) toLong(data));
            }
            else
            {
                message.add(id, data);
            }
        }
        return message;
    }

    byte[] toBytes()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeField(out, 1, intBytes(ids.size() + 2));
        writeField(out, type, intBytes(typeValue));
        for (int i = 0; i < ids.size(); i++)
        {
            writeField(out, ids.get(i), values.get(i));
        }
        return out.toByteArray();
    }

    private static void writeField(ByteArrayOutputStream out, int id, byte[] data)
    {
        out.write(data.length & 0xFF);
        out.write((data.length >> 8) & 0xFF);
        out.write(id & 0xFF);
        out.write((id >> 8) & 0xFF);
        out.write(data, 0, data.length);
    }

    /* reading */

    boolean has(int id)
    {
        return ids.contains(id);
    }

    /** @return the data of the last field with that id, or null */
    byte[] bytes(int id)
    {
        int i = ids.lastIndexOf(id);
        return i < 0 ? null : values.get(i);
    }

    long getLong(int id, long absent)
    {
        byte[] data = bytes(id);
        return data == null || data.length == 0 ? absent : toLong(data);
    }

    int getInt(int id, int absent)
    {
        return (int) getLong(id, absent);
    }

    /** @return every int field with that id, in order */
    List<Integer> getInts(int id)
    {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++)
        {
            if (ids.get(i) == id && values.get(i).length > 0)
            {
                found.add((int) toLong(values.get(i)));
            }
        }
        return found;
    }

    /** @return the data of every field with that id, in order */
    List<byte[]> getAll(int id)
    {
        List<byte[]> found = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++)
        {
            if (ids.get(i) == id)
            {
                found.add(values.get(i));
            }
        }
        return found;
    }

    String getString(int id)
    {
        byte[] data = bytes(id);
        return data == null ? null : text(data);
    }

    /** @return the text of zero-terminated string data */
    static String text(byte[] data)
    {
        int length = 0;
        while (length < data.length && data[length] != 0)
        {
            length++;
        }
        return new String(data, 0, length, StandardCharsets.UTF_8);
    }

    double getDouble(int id, double absent)
    {
        byte[] data = bytes(id);
        return data == null || data.length != 8 ? absent : Double.longBitsToDouble(toLong(data));
    }

    /* writing; set replaces every field of the id, add appends one more */

    WireMessage add(int id, byte[] data)
    {
        ids.add(id);
        values.add(data);
        return this;
    }

    WireMessage remove(int id)
    {
        for (int i = ids.size() - 1; i >= 0; i--)
        {
            if (ids.get(i) == id)
            {
                ids.remove(i);
                values.remove(i);
            }
        }
        return this;
    }

    WireMessage set(int id, byte[] data)
    {
        return remove(id).add(id, data);
    }

    WireMessage setInt(int id, int value)
    {
        return set(id, intBytes(value));
    }

    WireMessage setLong(int id, long value)
    {
        return set(id, longBytes(value));
    }

    WireMessage setString(int id, String value)
    {
        return set(id, stringBytes(value));
    }

    WireMessage setDouble(int id, double value)
    {
        return set(id, longBytes(Double.doubleToLongBits(value)));
    }

    WireMessage setTime(int id, ZonedDateTime time)
    {
        return set(id, dateTimeBytes(time));
    }

    /** Copies every field of the other message but its count and type. */
    WireMessage addAll(WireMessage other)
    {
        for (int i = 0; i < other.ids.size(); i++)
        {
            add(other.ids.get(i), other.values.get(i));
        }
        return this;
    }

    /** Copies every field of the other message in place of this message's fields of its ids. */
    WireMessage putAll(WireMessage other)
    {
        for (int id : new LinkedHashSet<>(other.ids))
        {
            remove(id);
        }
        return addAll(other);
    }

    /* encodings */

    static byte[] intBytes(int value)
    {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    static byte[] longBytes(long value)
    {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    static byte[] stringBytes(String value)
    {
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[text.length + 1];
        System.arraycopy(text, 0, bytes, 0, text.length);
        return bytes;
    }

    /** A date and time as New York wall time: year (2), month, day, hour, minute, second, ms (2). */
    static byte[] dateTimeBytes(ZonedDateTime time)
    {
        ZonedDateTime ny = time.withZoneSameInstant(NEW_YORK);
        int ms = ny.getNano() / 1_000_000;
        return new byte[] { (byte) ny.getYear(), (byte) (ny.getYear() >> 8), (byte) ny.getMonthValue(),
                (byte) ny.getDayOfMonth(), (byte) ny.getHour(), (byte) ny.getMinute(), (byte) ny.getSecond(),
                (byte) ms, (byte) (ms >> 8) };
    }

    /** @return the date and time that dateTimeBytes wrote, in New York */
    static ZonedDateTime dateTime(byte[] data)
    {
        return ZonedDateTime.of(u16(data, 0), data[2], data[3], data[4], data[5], data[6], u16(data, 7) * 1_000_000,
                NEW_YORK);
    }

    /** Reads up to 8 bytes low byte first; 4 bytes or fewer read as a signed int. */
    static long toLong(byte[] data)
    {
        long value = 0;
        int length = Math.min(8, data.length);
        for (int i = 0; i < length; i++)
        {
            value |= (long) (data[i] & 0xFF) << (8 * i);
        }
        if (length == 4)
        {
            value = (int) value;
        }
        else if (length == 2)
        {
            value = (short) value;
        }
        return value;
    }

    static int u16(byte[] bytes, int index)
    {
        return (bytes[index] & 0xFF) | (bytes[index + 1] & 0xFF) << 8;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder().append(type).append('[').append(typeValue).append(']');
        for (int i = 0; i < ids.size(); i++)
        {
            text.append(' ').append(ids.get(i)).append('=');
            byte[] data = values.get(i);
            if (data.length > 1 && data[data.length - 1] == 0 && isText(data))
            {
                text.append('"').append(new String(data, 0, data.length - 1, StandardCharsets.UTF_8)).append('"');
            }
            else if (data.length <= 8 && data.length != 0)
            {
                text.append(toLong(data));
            }
            else
            {
                text.append('(').append(data.length).append(" bytes)");
            }
        }
        return text.toString();
    }

    private static boolean isText(byte[] data)
    {
        for (int i = 0; i < data.length - 1; i++)
        {
            if (data[i] < 0x20 && data[i] >= 0)
            {
                return false;
            }
        }
        return true;
    }
}
