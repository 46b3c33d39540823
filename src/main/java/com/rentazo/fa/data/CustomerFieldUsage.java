package com.rentazo.fa.data;

/**
 * How the values of a customer field are given; the server names it by its code (the order
 * below). A field set by symbol has a value per symbol and company, a field set by symbol list
 * holds the symbols of a list, and an automatic field is filled by the server from another field
 * (of the symbol or of the user) and subscribed as soon as it is known.
 */
public enum CustomerFieldUsage
{
    BySymbol,
    BySymbolList,
    AutoByField,
    AutoByUserField;

    /**
     * The usage with the server's code; an unknown code gives BySymbol.
     */
    public static CustomerFieldUsage valueOf(int inCode)
    {
        CustomerFieldUsage[] usages = values();
        return (inCode >= 0 && inCode < usages.length) ? usages[inCode] : BySymbol;
    }

    public boolean isAutoByField()
    {
        return this == AutoByField || this == AutoByUserField;
    }
}
