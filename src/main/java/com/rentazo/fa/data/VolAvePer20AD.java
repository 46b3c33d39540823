package com.rentazo.fa.data;

/**
 * Today's volume as a fraction of the volume expected by now from the 20-day average volume;
 * 1.25 means a quarter more has traded than usual so far. This class expects the average volume
 * to trade evenly over the session; subclasses weigh it by the time of day.
 */
public class VolAvePer20AD extends DoubleAD
{
    private static final long serialVersionUID = 1L;

    private static final String ZERO_STRING = "0.00%";
    private static final String PERCENT_STRING = "%";

    /**
     * Length of the session in minutes, taken from the minutes-since-open attribute of the
     * parent when the value is computed.
     */
    protected int numMinutesInMarketDay = 390;

    public VolAvePer20AD()
    {
    }

    public VolAvePer20AD(int inID)
    {
        super(inID);
    }

    public VolAvePer20AD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The average daily volume the ratio is taken against.
     */
    protected long getAverageVolume(SymbolData inSymbolData)
    {
        return inSymbolData.getVolAve20();
    }

    /**
     * Seconds since the open of the parent's market; 0 when the parent has no market time.
     */
    protected int getSecondsIntoMarket()
    {
        SymbolData symbolData = getParent();
        SymbolAttributeData sad = symbolData != null ? symbolData.getAttribute(3855) : null;
        if (sad instanceof MinSinceOpenAD)
        {
            MinSinceOpenAD minSinceOpenAD = (MinSinceOpenAD) sad;
            numMinutesInMarketDay = minSinceOpenAD.getTotalMarketMinutes();
            return minSinceOpenAD.getSecondsIntoMarket();
        }
        return 0;
    }

    /**
     * The part of the average volume expected to have traded by now: the whole of it before the
     * open and after the close, else the elapsed share of the session.
     */
    protected double calculateAveVolumeSoFar(double inAverageVolume)
    {
        double aveVolumeSoFar = inAverageVolume;
        int secondsSinceOpen = getSecondsIntoMarket();
        int minSinceOpen = secondsSinceOpen / 60;
        if (minSinceOpen < numMinutesInMarketDay && secondsSinceOpen > 0 && numMinutesInMarketDay > 0)
        {
            aveVolumeSoFar = inAverageVolume * secondsSinceOpen / (numMinutesInMarketDay * 60.0);
        }
        return aveVolumeSoFar;
    }

    @Override
    public double getDoubleValue()
    {
        double returnValue = 0.0;
        SymbolData symbolData = getParent();
        if (symbolData != null)
        {
            double averageVolume = getAverageVolume(symbolData);
            double aveVolumeSoFar = calculateAveVolumeSoFar(averageVolume);
            if (aveVolumeSoFar != 0)
            {
                returnValue = symbolData.getVolume() / aveVolumeSoFar;
                if (Math.abs(returnValue - super.getDoubleValue()) >= 0.0001)
                {
                    super.setValue(returnValue);
                }
            }
        }
        return returnValue;
    }

    /**
     * The ratio as a percentage with two decimals, e.g. 1.25 as "125.00%".
     */
    @Override
    public String getFormattedString()
    {
        double value = getDoubleValue();
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            return ZERO_STRING;
        }
        return NumberFormatUtil.roundFloatToNearestCent((float) (value * 100)) + PERCENT_STRING;
    }

    @Override
    public String toString()
    {
        return getFormattedString();
    }

    @Override
    public boolean getHasValueReturned()
    {
        SymbolData symbolData = getParent();
        SymbolAttributeData volume = symbolData != null ? symbolData.getAttribute(118) : null;
        return volume != null && volume.getHasValueReturned();
    }
}
