package com.rentazo.fa.event.alert;

import com.rentazo.fa.data.alert.AlertBase;

import java.util.EventObject;

/**
 * A fired alert was acknowledged or cleared from a log; posted as "AlertMessageActionEvent" so the
 * other alert logs do the same to their row of it.
 */
public class AlertMessageActionEvent extends EventObject
{

    public enum Action
    {
        ACKNOWLEDGED,
        CLEARED_FROM_LOG
    }

    private final AlertBase alert;
    private final Action action;

    public AlertMessageActionEvent(Object source, AlertBase alert, Action action)
    {
        super(source);
        this.alert = alert;
        this.action = action;
    }

    public Action getAction()
    {
        return action;
    }

    /**
     * @return the unique ID of the alert acted on, or null when there is none
     */
    public String getUniqueID()
    {
        return (alert != null) ? alert.getUniqueID() : null;
    }
}
