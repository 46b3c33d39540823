package com.rentazo.fa.data.ioi.message;

/**
 * One field of an IOI message: its ID (the IOI field IDs, such as 619 side, 623 symbol, 624
 * price, 625 broker, 629 transaction time) and its value. The subclasses hold typed values; a
 * plain IOIField holds any object (such as the symbology of field 647).
 */
public class IOIField
{
    /** The kinds of value a field holds. */
    public enum DataType
    {
        INT,
        STRING,
        DOUBLE,
        CALENDAR,
        OBJECT
    }

    private final int id;
    private final DataType dataType;
    protected Object data;

    /** A field holding any object. */
    public IOIField(int id, Object data)
    {
        this(id, data, DataType.OBJECT);
    }

    protected IOIField(int id, Object data, DataType dataType)
    {
        this.id = id;
        this.data = data;
        this.dataType = dataType;
    }

    public int getID()
    {
        return id;
    }

    public Object getData()
    {
        return data;
    }

    public DataType getDataType()
    {
        return dataType;
    }

    /** @return the value as text, "" for none */
    @Override
    public String toString()
    {
        return data == null ? "" : data.toString();
    }
}
