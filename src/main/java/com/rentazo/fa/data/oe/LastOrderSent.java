package com.rentazo.fa.data.oe;

/**
 * The last order this client sent, kept for the duplicate order check (a new order equal to it
 * must be confirmed) and for "cancel last order". The message object itself is kept, with the
 * ids the server fills in on it once it is sent.
 */
public final class LastOrderSent
{
    private static OEMessage lastOrder;

    private LastOrderSent()
    {
    }

    /** Records the order just sent; null forgets the last one. */
    public static synchronized void setLastOrder(OEMessage order)
    {
        lastOrder = order;
    }

    /** The last order sent, or null when none was sent yet. */
    public static synchronized OEMessage getLastOrder()
    {
        return lastOrder;
    }
}
