package com.rentazo.fa.data.ioi.message;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * An IOI field holding a date and time, such as the transaction time (629) or the time the IOI is
 * valid to (630). It shows as the local time of day ("14:05:30"), with the date when it is not
 * today.
 */
public class IOIFieldCalendar extends IOIField implements Comparable<IOIFieldCalendar>
{
    public IOIFieldCalendar(int id, GregorianCalendar data)
    {
        super(id, data, DataType.CALENDAR);
    }

    @Override
    public GregorianCalendar getData()
    {
        return (GregorianCalendar) data;
    }

    public long getTimeInMillis()
    {
        return data == null ? 0L : ((GregorianCalendar) data).getTimeInMillis();
    }

    @Override
    public String toString()
    {
        if (data == null)
        {
            return "";
        }
        long millis = getTimeInMillis();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        boolean today = day.format(millis).equals(day.format(System.currentTimeMillis()));
        return new SimpleDateFormat(today ? "HH:mm:ss" : "MM/dd/yy HH:mm:ss").format(millis);
    }

    /** Orders by time. */
    @Override
    public int compareTo(IOIFieldCalendar other)
    {
        return Long.compare(getTimeInMillis(), other == null ? 0L : other.getTimeInMillis());
    }
}
