/*
 * Callback for objects that react to a view UpdateReceivedEvent.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.event.UpdateReceivedEvent;

public interface OEViewUpdateHandler {

    public void handleUpdate(UpdateReceivedEvent event);
}
