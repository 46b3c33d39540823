package com.rentazo.fa.data.orderimbalance;

import java.util.Objects;

/**
 * The key of an order imbalance: its symbol and exchange. Two keys of the same symbol and
 * exchange are equal.
 */
public class OIKey
{

    private final String symbol;
    private final int exchange;

    public OIKey(String symbol, int exchange)
    {
        this.symbol = symbol;
        this.exchange = exchange;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof OIKey))
        {
            return false;
        }
        final OIKey other = (OIKey) obj;
        return exchange == other.exchange && Objects.equals(symbol, other.symbol);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(symbol, Integer.valueOf(exchange));
    }

    @Override
    public String toString()
    {
        return symbol + "@" + exchange;
    }
}
