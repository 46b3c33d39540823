/*
 * Wraps the source and trigger in a TriggerReceivedEvent and hands it to EventRegistry.postEvent
 * once per key in triggerKeyList.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.trigger.Trigger;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;

import java.util.ArrayList;
import java.util.List;

public class QuickSweepTrigger implements Trigger {
    @Override
    public void triggerEvent(Object source, Object trigger) {
        TriggerReceivedEvent event = new TriggerReceivedEvent(source, trigger);

        List<String> triggerKeyList = new ArrayList<String>();
        for (String triggerKey : triggerKeyList) {
            EventRegistry.postEvent(triggerKey, event);
        }
    }
}
