package com.rentazo.fa.data.ioi.message;

import com.rentazo.fa.data.SymbolData;

/**
 * The IOI's symbol in the symbology the user prefers (field 662): taken from the symbol data the
 * IOI's symbol resolved to, or from the preferred symbol the IOI itself carries.
 */
public class IOIFieldPreferredSymbol extends IOIFieldString
{
    public static final int FIELD_ID = 662;

    private final String symbol;

    /** The preferred symbol of the resolved symbol data (its display symbol when it has none). */
    public IOIFieldPreferredSymbol(SymbolData symbolData)
    {
        super(FIELD_ID, preferred(symbolData));
        this.symbol = symbolData == null ? null : symbolData.getDisplaySymbolString();
    }

    /**
     * @param symbol the IOI's own symbol
     * @param preferredSymbol the same symbol in the preferred symbology
     */
    public IOIFieldPreferredSymbol(String symbol, String preferredSymbol)
    {
        super(FIELD_ID, preferredSymbol != null && !preferredSymbol.isEmpty() ? preferredSymbol : symbol);
        this.symbol = symbol;
    }

    private static String preferred(SymbolData symbolData)
    {
        if (symbolData == null)
        {
            return "";
        }
        String preferred = symbolData.getPreferredSymbolString();
        return preferred != null && !preferred.isEmpty() ? preferred : symbolData.getDisplaySymbolString();
    }

    /** @return the IOI's symbol the preferred one stands for */
    public String getSymbol()
    {
        return symbol;
    }
}
