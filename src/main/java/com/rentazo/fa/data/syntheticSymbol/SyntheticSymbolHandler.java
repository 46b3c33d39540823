package com.rentazo.fa.data.syntheticSymbol;

/**
 * Prices a synthetic symbol (a spread, a pair) and describes its attributes: which attributes it
 * has, which values they may take, which are editable, and how a table shows and checks them. One
 * handler is associated with one synthetic symbol at a time.
 */
public interface SyntheticSymbolHandler
{
    SyntheticSymbol getSyntheticSymbol();

    /** Called right after the handler is associated with the symbol. */
    void setSyntheticSymbol(SyntheticSymbol syntheticSymbol);

    /** Releases what the handler holds; it is not used afterwards. */
    void cleanup();

    /**
     * @return the value a table shows for the column of the symbol
     */
    Object getValueForColumn(SyntheticSymbol syntheticSymbol, String columnName);

    /**
     * Calculates the symbol's derived market data (prices, sizes) from its legs.
     *
     * @return true if any derived value changed
     */
    boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol syntheticSymbol);

    /**
     * @return the value to store for the column, converted as the handler requires
     * @throws IllegalArgumentException if the value is not valid for the column
     */
    Object validateValueForColumn(SyntheticSymbol syntheticSymbol, Object value, String columnName) throws IllegalArgumentException;

    /** @return the names of the attributes the handler adds, or null */
    String[] getSyntheticSymbolAttributeNames();

    /** @return the values the attribute may take, or null when it is free */
    String[] getSyntheticSymbolAttributeValues(String attributeName);

    /** Gives a new symbol the handler's default attributes. */
    void initializeSyntheticSymbol(SyntheticSymbol syntheticSymbol);

    boolean isAttributeEditable(SyntheticSymbol syntheticSymbol, String attributeName);

    /** @return a new synthetic symbol of the handler's kind, or null */
    SyntheticSymbol createSyntheticSymbol();

    /** Forgets the prices calculated so far; the next calculation starts afresh. */
    void invalidatePricing();

    boolean isRequiresTopOfBook();

    boolean isRequiresDepthOfBook();

    boolean isSuppressFXSubscriptions();

    void setSuppressFXSubscriptions(boolean suppress);

    /** Sets the FX rate of the leg from its text ("1.25"). */
    void setFxRate(int legIndex, String fxRate);

    void setDestinationAndStrategy(String destName, String strategyName);

    /** Corrects a symbol loaded from an older saved form. */
    void fixupSyntheticSymbol(SyntheticSymbol syntheticSymbol);
}
