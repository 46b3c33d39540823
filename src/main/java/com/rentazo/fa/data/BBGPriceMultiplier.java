package com.rentazo.fa.data;

/**
 * A multiplier the site sets for the Bloomberg prices of the instruments of an issuer on an
 * exchange, for prices Bloomberg quotes in another unit than the exchange.
 */
public class BBGPriceMultiplier
{
    private final String issuer;
    private final int exchange;
    private final double multiplier;

    public BBGPriceMultiplier(String inIssuer, int inExchange, double inMultiplier)
    {
        issuer = inIssuer;
        exchange = inExchange;
        multiplier = inMultiplier;
    }

    public String getIssuer()
    {
        return issuer;
    }

    public int getExchange()
    {
        return exchange;
    }

    public double getMultiplier()
    {
        return multiplier;
    }

    @Override
    public String toString()
    {
        return issuer + "/" + exchange + " x" + multiplier;
    }
}
