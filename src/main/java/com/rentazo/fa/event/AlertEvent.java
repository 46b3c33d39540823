package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * Asks for a new alert of a type (AlertProperties.BASIC_TYPE or CUSTOM_TYPE, or an alert hot key's
 * property key); posted as "AlertEvent" and handled by {@link AlertEventListener}.
 */
public class AlertEvent extends EventObject
{

    private final String alertType;

    public AlertEvent(Object source, String alertType)
    {
        super(source);
        this.alertType = alertType;
    }

    public String getAlertType()
    {
        return alertType;
    }
}
