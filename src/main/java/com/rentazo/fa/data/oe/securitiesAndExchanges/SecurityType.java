package com.rentazo.fa.data.oe.securitiesAndExchanges;

/**
 * One security type of an order as configured in the security type bundle: its key, its index
 * (the value of the order's security type field 245), its display name and the code of its symbol
 * type.
 *
 * @see SecuritiesTypes
 */
public class SecurityType
{
    private final String id;
    private final int index;
    private final String name;
    private final String code;

    public SecurityType(String id, int index, String name, String code)
    {
        this.id = id;
        this.index = index;
        this.name = name;
        this.code = code;
    }

    public String getId()
    {
        return id;
    }

    public int getIndex()
    {
        return index;
    }

    public String getCode()
    {
        return code;
    }

    /** The display name. */
    @Override
    public String toString()
    {
        return name;
    }
}
