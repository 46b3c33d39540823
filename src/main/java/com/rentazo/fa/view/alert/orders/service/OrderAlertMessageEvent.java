/*
 * Holds one fired order alert: its summary, message, pop-up text, optional extra text and scheme.
 * It also records when it was created and carries an ID that is unique within the process. The
 * status is fixed at SUCCESS and the event type is fixed at construction. The object always
 * reports itself as an order alert and has no linked Alert.
 */
package com.rentazo.fa.view.alert.orders.service;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.util.NCalendar;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicLong;

public class OrderAlertMessageEvent implements AlertBase
{
    public static final int SUCCESS = 0;

    public static final int ALERT_FIRED_EVENT_TYPE = 1;

    private String alertMessage;

    private String alertPopupMessage;

    private String alertSummary;

    private String additionalInfo;

    private AlertScheme alertScheme;

    private final GregorianCalendar timestamp;

    private final int status;

    private final int eventType;

    private String uniqueID = null;

    private boolean acknowledged = false;

    /**
     * Seeded with the clock time when the class loads. incrementAndGet is atomic, so events built
     * on different threads still get different numbers. For example, a seed of 1000 gives the
     * first event "AlertMessageEvent1001".
     */
    private static AtomicLong instance = new AtomicLong(System.currentTimeMillis());

    public OrderAlertMessageEvent(int eventType, String alertSummary, String alertMessage,
            AlertScheme alertScheme)
    {
        // Without a separate pop-up text, the main message is also used as the pop-up message.
        this(eventType, alertSummary, alertMessage, alertMessage, alertScheme);
    }

    public OrderAlertMessageEvent(int eventType, String alertSummary, String alertMessage,
            String alertPopupMessage, AlertScheme alertScheme)
    {
        this.eventType = eventType;
        this.alertSummary = alertSummary;
        this.alertMessage = alertMessage;
        this.alertPopupMessage = alertPopupMessage;
        this.alertScheme = alertScheme;

        status = SUCCESS;
        // The creation time is captured here and never replaced.
        timestamp = new NCalendar();
        uniqueID = "AlertMessageEvent" + instance.incrementAndGet();
    }

    public void setAlertMessage(String alertMessage)
    {
        this.alertMessage = alertMessage;
    }

    public String getAlertMessage()
    {
        return alertMessage;
    }

    public String getAlertPopupMessage()
    {
        return alertPopupMessage;
    }

    public void setAlertSummary(String alertSummary)
    {
        this.alertSummary = alertSummary;
    }

    public String getAlertSummary()
    {
        return alertSummary;
    }

    public String getAdditionalMessage()
    {
        // An empty string is returned as null, so callers only need to test for null.
        if (additionalInfo != null && additionalInfo.length() > 0)
        {
            return additionalInfo;
        } else
        {
            return null;
        }
    }

    public void setAdditionalMessage(String additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    public int getStatus()
    {
        return status;
    }

    public Date getTimestamp()
    {
        // Calendar.getTime builds a new Date on each call, so callers cannot change the stored
        // time through it.
        return timestamp.getTime();
    }

    public int getEventType()
    {
        return eventType;
    }

    public boolean isEventType(int eventType)
    {
        // Treats the argument as a bit mask. With the event type set to ALERT_FIRED_EVENT_TYPE
        // (1), a mask of 1 gives true and a mask of 2 gives false.
        return (eventType & getEventType()) != 0;
    }

    public boolean isAcknowledeged()
    {
        return acknowledged;
    }

    public void setAcknowledged(boolean ack)
    {
        acknowledged = ack;
    }

    public String getUniqueID()
    {
        return uniqueID;
    }

    public void setAlertScheme(AlertScheme alertScheme)
    {
        this.alertScheme = alertScheme;
    }
    
    public AlertScheme getAlertScheme()
    {
        return alertScheme;
    }

    public void refreshAlertScheme()
    {
    }


    public Alert getAlert() {
        return null;
    }

    public boolean isOrderType()
    {
        return true;
    }
}
