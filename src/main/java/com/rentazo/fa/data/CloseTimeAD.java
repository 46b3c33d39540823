/*
 * Formats the parent's end-of-market time as hours and minutes in the JVM default zone and keeps
 * the text as the stored string value. Unlike the date-time attribute, it asks the parent for
 * getEndOfMarketGMT rather than the next valid close.
 */
package com.rentazo.fa.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time of day today's session of the parent closes, shown in the user's time zone.
 */
public class CloseTimeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<DateFormat> FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm"));

    public CloseTimeAD()
    {
    }

    public CloseTimeAD(int inID)
    {
        super(inID);
    }

    public CloseTimeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The time in milliseconds since 1970.
     */
    public long getEndOfMarketGMT()
    {
        SymbolData symbolData = getParent();
        return symbolData != null ? symbolData.getEndOfMarketGMT() : 0L;
    }

    @Override
    public Object getValue()
    {
        long millis = getEndOfMarketGMT();
        // A time of zero, which is also returned when there is no parent, or a negative time
        // leaves the stored value in place.
        if (millis <= 0)
        {
            return super.getValue();
        }
        String text = FORMAT.get().format(new Date(millis));
        if (!text.equals(super.getValue()))
        {
            super.setValue(text);
        }
        return text;
    }

    @Override
    public boolean getHasValueReturned()
    {
        // Reports a value whenever a parent exists, even before any close time is known.
        return getParent() != null;
    }
}
