package com.rentazo.fa.view.chartfx;

public class HighLow
{
    /**
     * Boxed fields may be null when passed so to the constructor. The setters take primitives, so
     * they cannot set a value back to null.
     */
    private Double high;
    private Double low;

    public HighLow(Double high, Double low)
    {
        this.high = high;
        this.low = low;
    }

    public void setHigh(double high)
    {
        this.high = high;
    }

    public Double getHigh()
    {
        return high;
    }

    public void setLow(double low)
    {
        this.low = low;
    }

    public Double getLow()
    {
        return low;
    }
}
