/*
 * Formats the parent's next valid end-of-market time as month/day/year hour:minute text and keeps
 * it as the stored string value. No zone is set on the pattern, so the text is rendered in the JVM
 * default time zone.
 */
package com.rentazo.fa.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date and time the current (or next) session of the parent closes, shown in the user's time zone.
 */
public class CloseDateTimeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own instance.
     */
    private static final ThreadLocal<DateFormat> FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy HH:mm"));

    public CloseDateTimeAD()
    {
    }

    public CloseDateTimeAD(int inID)
    {
        super(inID);
    }

    public CloseDateTimeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The time in milliseconds since 1970.
     */
    public long getEndOfMarketGMT()
    {
        SymbolData symbolData = getParent();
        return symbolData != null ? symbolData.getNextValidEndOfMarketGMT() : 0L;
    }

    @Override
    public Object getValue()
    {
        long millis = getEndOfMarketGMT();
        // Zero is also the result when there is no parent. Zero or less means no known close time,
        // so the stored value is returned.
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
        return getParent() != null;
    }
}
