package com.rentazo.fa.data.oe.helpers;

import com.rentazo.fa.event.oe.OEServiceChangedEvent;

/**
 * Handles changes of the order server's services.
 */
public interface OEServiceChangedHandler {

    void handleServiceMessage(OEServiceChangedEvent event);
}
