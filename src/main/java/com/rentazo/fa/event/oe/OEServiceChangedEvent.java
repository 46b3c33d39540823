package com.rentazo.fa.event.oe;

import java.util.EventObject;

/**
 * An order entry service or setting changed, for example "global.defaults.changed" with the new
 * (and old) order entry defaults. Posted under {@link #EVENT_STRING}.
 */
public class OEServiceChangedEvent extends EventObject
{

    public static final String EVENT_STRING = "OEServiceChangedEvent";

    private final Object service;
    private final Object changeItem;
    private final Object oldItem;

    /**
     * @param service the name of what changed
     * @param changeItem its new value
     */
    public OEServiceChangedEvent(Object source, Object service, Object changeItem)
    {
        this(source, service, changeItem, null);
    }

    /**
     * @param oldItem its value before the change
     */
    public OEServiceChangedEvent(Object source, Object service, Object changeItem, Object oldItem)
    {
        super(source);
        this.service = service;
        this.changeItem = changeItem;
        this.oldItem = oldItem;
    }

    public Object getService()
    {
        return service;
    }

    public Object getChangeItem()
    {
        return changeItem;
    }

    public Object getOldItem()
    {
        return oldItem;
    }
}
