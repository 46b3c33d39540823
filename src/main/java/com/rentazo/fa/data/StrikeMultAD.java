/*
 * Holds an option's strike multiplier as an IntegerAD; each constructor passes its arguments
 * unchanged to the matching IntegerAD constructor.
 */
package com.rentazo.fa.data;

/**
 * The strike multiplier of an option.
 */
public class StrikeMultAD extends IntegerAD
{
    private static final long serialVersionUID = 1L;

    public StrikeMultAD()
    {
    }

    public StrikeMultAD(int inID)
    {
        super(inID);
    }

    public StrikeMultAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
