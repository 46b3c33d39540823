package com.rentazo.fa.event.alert;

import com.rentazo.fa.data.SymbolData;

import java.util.EventObject;
import java.util.Hashtable;

/**
 * A fired alert to add to the alert logs, with its log column values keyed like "General.Time";
 * posted as "AlertLogEvent".
 */
public class AlertLogEvent extends EventObject
{

    private final Hashtable<String, Object> customFields;
    private final AlertMessageEvent alertEvent;
    private final SymbolData symbolData;

    public AlertLogEvent(Hashtable<String, Object> customFields, AlertMessageEvent alertEvent, SymbolData symbolData)
    {
        // The source must not be null: an event made without values has itself as source.
        super(customFields != null ? customFields : AlertLogEvent.class);
        this.customFields = customFields;
        this.alertEvent = alertEvent;
        this.symbolData = symbolData;
    }

    public Hashtable<String, Object> getCustomFields()
    {
        return customFields;
    }

    public AlertMessageEvent getAlertEvent()
    {
        return alertEvent;
    }

    public SymbolData getSymbolData()
    {
        return symbolData;
    }
}
