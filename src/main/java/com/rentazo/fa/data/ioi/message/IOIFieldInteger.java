package com.rentazo.fa.data.ioi.message;

/**
 * An IOI field holding a whole number, such as the side (619) or the quantity (638).
 */
public class IOIFieldInteger extends IOIField
{
    public IOIFieldInteger(int id, int data)
    {
        super(id, Integer.valueOf(data), DataType.INT);
    }

    @Override
    public Integer getData()
    {
        return (Integer) data;
    }

    public Integer getInteger()
    {
        return (Integer) data;
    }

    public int getIntValue()
    {
        return ((Integer) data).intValue();
    }
}
