package com.rentazo.fa.view.chartfx;

/**
 * The highest and lowest value of a range: of the visible chart data, or of the bars and studies
 * a chart axis scales to. An empty range (see {@link #reset()}) has a high below and a low above
 * every value, so the first value checked sets both.
 */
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

    /**
     * An empty range.
     */
    public HighLow()
    {
        reset();
    }

    public HighLow(long high, long low)
    {
        this((double) high, (double) low);
    }

    /**
     * Empties the range: the high becomes Long.MIN_VALUE and the low Long.MAX_VALUE.
     */
    public void reset()
    {
        high = (double) Long.MIN_VALUE;
        low = (double) Long.MAX_VALUE;
    }

    /**
     * Raises the high to the value if the value is higher.
     */
    public void checkAndSetHigh(long value)
    {
        if (high == null || value > high)
        {
            high = (double) value;
        }
    }

    /**
     * Lowers the low to the value if the value is lower.
     */
    public void checkAndSetLow(long value)
    {
        if (low == null || value < low)
        {
            low = (double) value;
        }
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
