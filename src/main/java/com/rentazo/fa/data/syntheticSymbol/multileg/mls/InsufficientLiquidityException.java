package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import java.math.BigDecimal;

/**
 * Thrown when a leg of a spread cannot be priced because the market does not show enough
 * quantity: the top of book has no size, or the depth of book holds less than the leg needs.
 */
public class InsufficientLiquidityException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final BigDecimal required;
    private final BigDecimal missing;
    private final String symbol;
    private final boolean bid;

    public InsufficientLiquidityException(String message)
    {
        super(message);
        this.required = null;
        this.missing = null;
        this.symbol = null;
        this.bid = false;
    }

    /**
     * The market shows none of the quantity the leg needs (for example, no terms for the leg).
     *
     * @param required the quantity the leg needs
     * @param symbol the leg's symbol
     */
    public InsufficientLiquidityException(int required, String symbol)
    {
        super("No liquidity for " + symbol + ": needed " + required);
        this.required = BigDecimal.valueOf(required);
        this.missing = BigDecimal.valueOf(required);
        this.symbol = symbol;
        this.bid = false;
    }

    /**
     * @param required the quantity the leg needs
     * @param missing the part of it the market does not show
     * @param symbol the leg's symbol
     * @param bid true when the bid side of the spread was priced
     */
    public InsufficientLiquidityException(BigDecimal required, BigDecimal missing, String symbol, boolean bid)
    {
        super("Insufficient liquidity for " + symbol + " on the " + (bid ? "bid" : "ask") + ": needed " + required + ", missing "
                + missing);
        this.required = required;
        this.missing = missing;
        this.symbol = symbol;
        this.bid = bid;
    }

    public BigDecimal getRequired()
    {
        return required;
    }

    public BigDecimal getMissing()
    {
        return missing;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public boolean isBid()
    {
        return bid;
    }
}
