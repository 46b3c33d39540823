package com.rentazo.fa.data.algoGenetics;

/**
 * Where the value of an {@link AGField} comes from.
 */
public enum AGFieldType {
    /** a field of the order, by OE field id */
    ORDER,
    /** a market data attribute of a symbol */
    MARKET,
    /** an analytics field of the order symbol, by analytics field id */
    ANALYTICS,
    /** a literal value: its name */
    CONSTANT,
    /** an input parameter of the sequence, named "$" + parameter name */
    PARAM,
    /** a variable set by a Set Variables node */
    VARIABLE
}
