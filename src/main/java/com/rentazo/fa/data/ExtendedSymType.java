/*
 * Holds one extended symbol type as an unchangeable ID, short name and long name; toString gives
 * the long name, while ExtendedSymTypeAD shows the short name.
 */
package com.rentazo.fa.data;

/**
 * An extended symbol type (the subtype of attribute 2358: ETF, warrant, calendar spread...).
 */
public class ExtendedSymType
{
    /**
     * The key ExtendedSymTypeAD passes to ExtendedSymTypeList, taken from its attribute's integer
     * value.
     */
    private final int id;
    private final String shortName;
    private final String longName;

    public ExtendedSymType(int inID, String inShortName, String inLongName)
    {
        id = inID;
        shortName = inShortName;
        longName = inLongName;
    }

    public int getId()
    {
        return id;
    }

    public String getShortName()
    {
        return shortName;
    }

    public String getLongName()
    {
        return longName;
    }

    @Override
    public String toString()
    {
        return longName;
    }
}
