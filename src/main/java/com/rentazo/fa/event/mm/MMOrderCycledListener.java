package com.rentazo.fa.event.mm;

/**
 * Told when an order of the montage is cycled to.
 */
public interface MMOrderCycledListener
{

    void orderCycledEvent(MMOrderCycledEvent event);
}
