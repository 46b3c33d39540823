package com.rentazo.fa.data;

import java.io.Serializable;

/**
 * Key of one attribute of a SymbolData: the field ID it holds. Two keys with the same field ID
 * are equal whatever their class, so a plain key finds an attribute stored under a subclass key.
 */
public class SymbolAttributeID implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int attributeID;

    public SymbolAttributeID(int inAttributeID)
    {
        attributeID = inAttributeID;
    }

    public int getAttributeID()
    {
        return attributeID;
    }

    @Override
    public boolean equals(Object inObject)
    {
        return (inObject instanceof SymbolAttributeID) && ((SymbolAttributeID) inObject).attributeID == attributeID;
    }

    @Override
    public int hashCode()
    {
        return attributeID;
    }

    @Override
    public String toString()
    {
        return Integer.toString(attributeID);
    }
}
