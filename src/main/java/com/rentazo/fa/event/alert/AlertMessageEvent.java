package com.rentazo.fa.event.alert;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertCustomDataItem;
import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.util.NCalendar;

import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An alert fired: a market alert the alert server reported (an AlertFireMessage), an alert of the
 * user's (an Alert), or a legacy alert item (an AlertCustomDataItem). Posted as
 * "AlertMessageEvent" to the alert window, the popups and the alert logs.
 */
public class AlertMessageEvent extends EventObject implements AlertBase
{
    /**
     * Seeded with the start time so IDs are unlikely to repeat across runs.
     */
    private static final AtomicLong uniqueIDCounter = new AtomicLong(System.currentTimeMillis());

    private final Object alert;
    private final String additionalMessage;
    private final String alertSourceId;
    private final GregorianCalendar timestamp;
    private final String uniqueID;

    private AlertScheme alertScheme;
    private boolean acknowledged = false;

    /**
     * @param alert             the alert fired
     * @param additionalMessage text shown with the alert's own message, may be empty
     * @param alertSourceId     the ID of the alert on the alert server, null when it has none
     */
    public AlertMessageEvent(Object alert, String additionalMessage, String alertSourceId)
    {
        // an event source must not be null
        super(alert != null ? alert : AlertMessageEvent.class);
        this.alert = alert;
        this.additionalMessage = additionalMessage;
        this.alertSourceId = alertSourceId;
        this.timestamp = new NCalendar();
        this.uniqueID = "AlertMessageEvent" + uniqueIDCounter.incrementAndGet();
        refreshAlertScheme();
    }

    /**
     * @return the alert fired: an AlertFireMessage, an Alert or an AlertCustomDataItem
     */
    public Object getAlert()
    {
        return alert;
    }

    /**
     * @return the additional text, null when there is none
     */
    public String getAdditionalMessage()
    {
        if (additionalMessage != null && additionalMessage.length() > 0)
        {
            return additionalMessage;
        }
        return null;
    }

    public String getAlertSourceId()
    {
        return alertSourceId;
    }

    /**
     * @return the symbol the alert fired on, null when it names none
     */
    public String getSymbol()
    {
        if (alert instanceof AlertFireMessage)
        {
            return ((AlertFireMessage) alert).getDisplaySymbol();
        }
        if (alert instanceof Alert)
        {
            return ((Alert) alert).getDisplaySymbolString();
        }
        return null;
    }

    public Date getTimestamp()
    {
        return timestamp.getTime();
    }

    public String getUniqueID()
    {
        return uniqueID;
    }

    public boolean isAcknowledeged()
    {
        return acknowledged;
    }

    public void setAcknowledged(boolean ack)
    {
        acknowledged = ack;
    }

    /**
     * @return the scheme the alert is shown with, null for a legacy alert without one
     */
    public AlertScheme getAlertScheme()
    {
        return alertScheme;
    }

    /**
     * Reads the scheme of the alert fired again, after the user changed it.
     */
    public void refreshAlertScheme()
    {
        if (alert instanceof AlertCustomDataItem)
        {
            alertScheme = ((AlertCustomDataItem) alert).getAlertScheme();
        }
        else
        {
            Alert firedAlert = getFiredAlert();
            alertScheme = (firedAlert != null) ? firedAlert.getAlertScheme() : null;
        }
    }

    /**
     * @return true when the alert fired on an order
     */
    public boolean isOrderType()
    {
        Alert firedAlert = getFiredAlert();
        return firedAlert != null && firedAlert.isOrderAlert();
    }

    private Alert getFiredAlert()
    {
        if (alert instanceof AlertFireMessage)
        {
            return ((AlertFireMessage) alert).getAlert();
        }
        if (alert instanceof Alert)
        {
            return (Alert) alert;
        }
        return null;
    }
}
