package com.rentazo.fa.data;

/**
 * The type of the values of a customer field; the server names it by its code (the order
 * below).
 */
public enum CustomerFieldDataType
{
    ValueNone,
    ValueString,
    ValueDate,
    ValueTime,
    ValueDateTime,
    ValueInteger,
    ValueLong,
    ValueBoolean,
    ValueDouble,
    ValueMulti;

    /**
     * The type with the server's code; an unknown code gives ValueNone, whose values are read as
     * text.
     */
    public static CustomerFieldDataType valueOf(int inCode)
    {
        CustomerFieldDataType[] types = values();
        return (inCode >= 0 && inCode < types.length) ? types[inCode] : ValueNone;
    }
}
