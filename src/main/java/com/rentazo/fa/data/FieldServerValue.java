package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;

import java.nio.charset.StandardCharsets;

/**
 * One value read from a field server reply: the symbol it belongs to, the field ID, the wire type
 * of the field and the value, boxed. Binary fields keep their bytes, with their text as the value.
 */
public class FieldServerValue
{
    private int id;
    private int type;
    private TSymInfo tSymInfo;
    private Object value;
    private byte[] data;

    public FieldServerValue()
    {
        super();
    }

    public int getID()
    {
        return id;
    }

    public void setID(int id)
    {
        this.id = id;
    }

    /**
     * The wire type of the field, as read from the packet (3 int, 4 double, 28 string...).
     */
    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public TSymInfo getTSymInfo()
    {
        return tSymInfo;
    }

    public void setTSymInfo(TSymInfo tSymInfo)
    {
        this.tSymInfo = tSymInfo;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * A char field, given by its code (a byte of the packet): the value is kept as a one
     * character String.
     */
    public void setValue(int value)
    {
        this.value = String.valueOf((char) (value & 0xff));
    }

    public void setValue(Integer value)
    {
        this.value = value;
    }

    public void setValue(Long value)
    {
        this.value = value;
    }

    public void setValue(Double value)
    {
        this.value = value;
    }

    public void setValue(Boolean value)
    {
        this.value = value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * A binary field. The bytes are kept (see {@link #getData()}); the value is their text, read
     * as UTF-8 up to the first zero byte.
     */
    public void setData(byte[] data)
    {
        this.data = data;
        if (data == null)
        {
            this.value = null;
            return;
        }
        int length = 0;
        while (length < data.length && data[length] != 0)
        {
            length++;
        }
        this.value = new String(data, 0, length, StandardCharsets.UTF_8);
    }

    /**
     * The bytes of a binary field, or null.
     */
    public byte[] getData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        return "FieldServerValue[" + tSymInfo + " id=" + id + " type=" + type + " value=" + value + "]";
    }
}
