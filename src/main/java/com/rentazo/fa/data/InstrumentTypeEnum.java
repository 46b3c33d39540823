package com.rentazo.fa.data;

/**
 * The instrument types of symbols, by the type code of the symbol information, with the letter
 * code the symbology uses for each and the name shown to the user.
 */
public enum InstrumentTypeEnum
{
    ITS_FUT(0, "F", "Future"),
    ITS_STK(1, "S", "Stock"),
    ITS_OPT(2, "O", "Option"),
    ITS_FOP(3, "Q", "Future Option"),
    ITS_IDX(4, "I", "Index"),
    ITS_BSK(5, "B", "Basket"),
    ITS_CSH(6, "C", "Cash"),
    ITS_IOP(7, "P", "Index Option"),
    ITS_FSP(14, "D", "Future Spread"),
    ITS_ICS(15, "T", "Intercommodity Spread"),
    ITS_FML(17, "L", "Multi-Leg Spread"),
    ITS_OSP(18, "N", "Option Spread"),
    ITS_LME(19, "M", "LME Future"),
    ITS_LSP(20, "Y", "LME Spread"),
    ITS_UST(23, "Z", "US Treasury"),
    ITS_ERR(-1, "", "Unknown");

    private final int id;
    private final String symbolTypeCode;
    private final String displayString;

    InstrumentTypeEnum(int inID, String inSymbolTypeCode, String inDisplayString)
    {
        id = inID;
        symbolTypeCode = inSymbolTypeCode;
        displayString = inDisplayString;
    }

    /**
     * The type with the code, or null for a code that names none.
     */
    public static InstrumentTypeEnum lookup(int inID)
    {
        for (InstrumentTypeEnum type : values())
        {
            if (type.id == inID)
            {
                return type;
            }
        }
        return null;
    }

    public int getId()
    {
        return id;
    }

    /**
     * The letter the symbology gives the type (see SymbologyInfo).
     */
    public String getSymbolTypeCode()
    {
        return symbolTypeCode;
    }

    public String getDisplayString()
    {
        return displayString;
    }

    @Override
    public String toString()
    {
        return displayString;
    }
}
