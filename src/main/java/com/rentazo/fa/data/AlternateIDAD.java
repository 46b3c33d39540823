package com.rentazo.fa.data;

/**
 * An alternate identifier of the parent symbol (CUSIP, SEDOL, ISIN, RIC...), read from the
 * alternate IDs its symbol information came with. The field ID selects the identifier; the Rentazo
 * ID falls back to the Rentazo symbol.
 */
public class AlternateIDAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public AlternateIDAD()
    {
    }

    public AlternateIDAD(int inID)
    {
        super(inID);
    }

    public AlternateIDAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The key of the alternate ID a field shows, or null for a field that is no alternate ID.
     */
    private static String getAlternateIDKey(int inFieldID)
    {
        switch (inFieldID)
        {
            case 134:
                return "S";
            case 135:
                return "C";
            case 137:
                return "I";
            case 3882:
                return "R";
            case 3883:
                return "T";
            case 3884:
                return "G";
            case 3889:
                return "BLT";
            case 4148:
                return "DFT";
            case 4152:
                return "F";
            default:
                return null;
        }
    }

    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        String key = getID() != null ? getAlternateIDKey(getID().getAttributeID()) : null;
        if (symbolData == null || key == null)
        {
            return super.getValue();
        }
        String alternateID = "T".equals(key) ? symbolData.getRentazoSymbol() : symbolData.getAlternateID(key);
        if (alternateID == null)
        {
            alternateID = "";
        }
        if (!alternateID.equals(super.getValue()))
        {
            super.setValue(alternateID);
        }
        return alternateID;
    }

    @Override
    public boolean getHasValueReturned()
    {
        SymbolData symbolData = getParent();
        return symbolData != null && (symbolData.isAlternateIdsSet() || super.getHasValueReturned());
    }
}
