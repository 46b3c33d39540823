package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.GregorianCalendar;

/**
 * An order report of the order a chart follows, with the order's volume weighted average price
 * and completion (a fraction from 0 to 1) after it.
 */
public class ChartOEMessageWrapper
{
    private final OEMessage message;
    private final GregorianCalendar time;
    private double orderVWAP;
    private double percentComplete;

    public ChartOEMessageWrapper(OEMessage message)
    {
        this.message = message;
        OEFieldDateTime dateTime = message.getDateTime();
        time = dateTime != null ? dateTime.getCal() : new GregorianCalendar();
    }

    public OEMessage getOEMessage()
    {
        return message;
    }

    /**
     * @return the time of the report, or the time it arrived when it has none
     */
    public GregorianCalendar getTime()
    {
        return time;
    }

    public boolean isAFill()
    {
        return ChartOrderWrapper.isAFill(message);
    }

    /**
     * @return true for a report that the order was replaced
     */
    public boolean isAReplace()
    {
        OEFieldAction action = (OEFieldAction) message.findField(25);
        if (action == null)
        {
            return false;
        }
        int act = action.getInteger();
        return act == 11 || act == 15;
    }

    public double getOrderVWAP()
    {
        return orderVWAP;
    }

    public void setOrderVWAP(double orderVWAP)
    {
        this.orderVWAP = orderVWAP;
    }

    public double getPercentComplete()
    {
        return percentComplete;
    }

    public void setPercentComplete(double percentComplete)
    {
        this.percentComplete = percentComplete;
    }
}
