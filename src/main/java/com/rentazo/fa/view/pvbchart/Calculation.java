package com.rentazo.fa.view.pvbchart;

/**
 * How a benchmarked order's performance against a benchmark is expressed: as a notional amount,
 * in basis points, or in cents per share.
 */
public enum Calculation
{
    NOTIONAL("Notional"),
    BPS("Basis Points"),
    CPS("Cents per Share");

    private final String title;

    Calculation(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
