package com.rentazo.fa.data;

/**
 * A collection that subscribes data for the symbols of one user. UserDataImpl creates each class
 * named in the ConnectionFeaturesBundle (symbolSubscriber<i>), hands it the user data and keeps
 * it under its key; when the portfolio drops a symbol, every such subscriber releases what it
 * holds for that symbol.
 */
public interface SymbolSubscriber
{
    /**
     * The key under which the user data keeps this subscriber.
     */
    Object getUserDataKey();

    void setUserData(DataSource userData);

    /**
     * Releases what this subscriber holds for the symbol.
     */
    void cleanup(SymbolData symbolData);
}
