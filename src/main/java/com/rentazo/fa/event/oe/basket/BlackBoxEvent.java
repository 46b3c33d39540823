package com.rentazo.fa.event.oe.basket;

import java.util.EventObject;

/**
 * News from the file order processor (the "black box"), posted as "BlackBoxEvent": open a basket,
 * show an error log, or the orders a check refused. The info is what the type names.
 */
public class BlackBoxEvent extends EventObject
{

    public enum Type
    {
        OPEN_BASKET,
        OPEN_BASKET_SYMBOLS,
        SHOW_ERROR_LOG,
        INVALID_SELL_ORDERS,
        HTB_SYMBOLS,
        RESTRICTED_ORDERS,
        PASSWORD_RESTRICTED,
        CURRENCY_LIMIT,
        NOTIONAL_LIMIT,
        FIRST_NOTICE_DATE
    }

    private final Type eventType;
    private final Object info;

    public BlackBoxEvent(Object source, Type eventType, Object info)
    {
        super(source);
        this.eventType = eventType;
        this.info = info;
    }

    public Type getEventType()
    {
        return eventType;
    }

    public Object getInfo()
    {
        return info;
    }

    @Override
    public String toString()
    {
        return "BlackBoxEvent[" + eventType + ", " + info + "]";
    }
}
