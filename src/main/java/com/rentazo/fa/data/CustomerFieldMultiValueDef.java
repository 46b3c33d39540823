package com.rentazo.fa.data;

/**
 * The definition of one value of a multi-valued customer field: its index, name and type.
 */
public class CustomerFieldMultiValueDef
{
    private final int index;
    private final String name;
    private final CustomerFieldDataType type;

    public CustomerFieldMultiValueDef(int inIndex, String inName, CustomerFieldDataType inType)
    {
        index = inIndex;
        name = inName;
        type = inType;
    }

    public int getIndex()
    {
        return index;
    }

    public CustomerFieldDataType getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
