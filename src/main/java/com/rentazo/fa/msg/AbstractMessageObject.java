package com.rentazo.fa.msg;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * A message of the OE server read into typed fields and written back. Each field maps to one
 * numeric tag; a field without a value (null) is a tag the message does not carry.
 */
public abstract class AbstractMessageObject
{
    /**
     * Reads every field from the message's tags.
     */
    public abstract void fromOEMessage(OEMessage oeMessage);

    /**
     * Writes every field into the message's tags.
     */
    public abstract void toOEMessage(OEMessage oeMessage);

    protected Long getLong(OEMessage oeMessage, int tag)
    {
        return oeMessage.getLongValue(tag);
    }

    protected Double getDouble(OEMessage oeMessage, int tag)
    {
        return oeMessage.getDoubleValue(tag);
    }

    protected String getString(OEMessage oeMessage, int tag)
    {
        return oeMessage.getString(tag);
    }

    /**
     * Sets the tag to the value, or takes it out of the message when the value is null.
     */
    protected void setLong(OEMessage oeMessage, int tag, Long value)
    {
        if (value == null)
        {
            oeMessage.deleteField(tag);
        }
        else
        {
            oeMessage.setLong(tag, value.longValue());
        }
    }

    protected void setDouble(OEMessage oeMessage, int tag, Double value)
    {
        if (value == null)
        {
            oeMessage.deleteField(tag);
        }
        else
        {
            oeMessage.setDouble(tag, value.doubleValue());
        }
    }

    protected void setString(OEMessage oeMessage, int tag, String value)
    {
        if (value == null)
        {
            oeMessage.deleteField(tag);
        }
        else
        {
            oeMessage.setString(tag, value);
        }
    }
}
