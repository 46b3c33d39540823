/*
 * Callback for objects that react to a summary UpdateReceivedEvent.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.event.UpdateReceivedEvent;

public interface OESummaryUpdateHandler {
    public void handleSummaryUpdate(UpdateReceivedEvent event);
}
