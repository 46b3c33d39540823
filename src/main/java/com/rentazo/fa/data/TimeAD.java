package com.rentazo.fa.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * An attribute holding a point in time, such as the time of the last news story or of the last
 * trade; its value is a calendar in the user's time zone.
 */
public class TimeAD extends SymbolAttributeData
{
    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<DateFormat> TIME_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm:ss"));

    private volatile GregorianCalendar value;

    public TimeAD()
    {
    }

    public TimeAD(int inID)
    {
        super(inID);
    }

    public TimeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The calendar of the time, or null while no time has come.
     */
    @Override
    public Object getValue()
    {
        return value;
    }

    /**
     * @param inSeconds seconds since 1970, as the server time stamps
     */
    public void setValue(int inSeconds)
    {
        setValue(inSeconds * 1000L);
    }

    /**
     * @param inMillis milliseconds since 1970
     */
    public void setValue(long inMillis)
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(inMillis);
        value = calendar;
        valueChanged(true);
    }

    /**
     * Takes a calendar or date, or a number of milliseconds; null clears the time.
     */
    @Override
    public void setValue(Object inValue)
    {
        if (inValue instanceof java.util.Calendar)
        {
            setValue(((java.util.Calendar) inValue).getTimeInMillis());
        }
        else if (inValue instanceof java.util.Date)
        {
            setValue(((java.util.Date) inValue).getTime());
        }
        else if (inValue instanceof Number)
        {
            setValue(((Number) inValue).longValue());
        }
        else if (inValue == null)
        {
            value = null;
            valueChanged(false);
        }
    }

    public String toString(DateFormat inFormat)
    {
        GregorianCalendar calendar = value;
        return calendar == null ? "" : inFormat.format(calendar.getTime());
    }

    @Override
    public String toString()
    {
        return toString(TIME_FORMAT.get());
    }

    @Override
    public int compareTo(Object inObject)
    {
        if (inObject instanceof TimeAD)
        {
            GregorianCalendar mine = value;
            GregorianCalendar theirs = ((TimeAD) inObject).value;
            long myMillis = mine == null ? Long.MIN_VALUE : mine.getTimeInMillis();
            long theirMillis = theirs == null ? Long.MIN_VALUE : theirs.getTimeInMillis();
            return Long.compare(myMillis, theirMillis);
        }
        return super.compareTo(inObject);
    }
}
