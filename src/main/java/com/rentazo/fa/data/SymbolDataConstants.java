package com.rentazo.fa.data;

/**
 * Separators used when symbol data is written as text (symbol keys, cached symbol information).
 */
public final class SymbolDataConstants
{
    public static final String COLON_STRING = ":";
    public static final String EQUALS_STRING = "=";

    private SymbolDataConstants()
    {
    }
}
