/*
 * Holds the open of the parent's next valid session as "MM/dd/yyyy HH:mm" text, formatted again on
 * each read and stored back only when it differs. When the parent gives no positive time, the last
 * stored string is returned instead.
 */
package com.rentazo.fa.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date and time the next (or current) session of the parent opens, shown in the user's time zone.
 */
public class OpenDateTimeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own; it formats in the JVM's
     * default time zone.
     */
    private static final ThreadLocal<DateFormat> FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy HH:mm"));

    public OpenDateTimeAD()
    {
    }

    public OpenDateTimeAD(int inID)
    {
        super(inID);
    }

    public OpenDateTimeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The time in milliseconds since 1970.
     */
    public long getStartOfMarketGMT()
    {
        SymbolData symbolData = getParent();
        return symbolData != null ? symbolData.getNextValidStartOfMarketGMT() : 0L;
    }

    @Override
    public Object getValue()
    {
        long millis = getStartOfMarketGMT();
        // A time of 0, as without a parent, falls back to the stored string.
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
        // Reports a value whenever a parent exists, even if its time is still 0.
        return getParent() != null;
    }
}
