package com.rentazo.fa.data;

/**
 * The extended symbol type of the parent (attribute 2358), shown by its short name.
 */
public class ExtendedSymTypeAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public ExtendedSymTypeAD()
    {
    }

    public ExtendedSymTypeAD(int inID)
    {
        super(inID);
    }

    public ExtendedSymTypeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public String toString()
    {
        ExtendedSymType type = ExtendedSymTypeList.getExtendedSymTypeForID(getIntValue());
        return type != null ? type.getShortName() : "";
    }
}
