package com.rentazo.fa.event.mm;

/**
 * Told when an order ticket enters or leaves change-order mode.
 */
public interface MMChangeOrderModeListener
{

    void changeOrderModeUpdated(MMChangeOrderModeEvent event);
}
