/*
 * An integer attribute with no behaviour beyond IntegerAD; each constructor only passes its
 * arguments up.
 */
package com.rentazo.fa.data;

/**
 * The premium multiplier of an option.
 */
public class PremMultAD extends IntegerAD
{
    private static final long serialVersionUID = 1L;

    public PremMultAD()
    {
    }

    public PremMultAD(int inID)
    {
        super(inID);
    }

    public PremMultAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
