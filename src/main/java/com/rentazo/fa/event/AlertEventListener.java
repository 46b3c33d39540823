package com.rentazo.fa.event;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.alert.actions.AddAlertAction;

import java.awt.event.ActionEvent;
import java.util.EventObject;

/**
 * Opens the add-alert dialog for each AlertEvent (an alert hot key, or the alert window's new
 * alert command). The dialog is parented to the alert view the event came from, when there is one.
 */
public class AlertEventListener extends EREventListener
{

    public AlertEventListener(Object target)
    {
        super(target);
    }

    @Override
    public void doEvent(EventObject event)
    {
        if (event instanceof AlertEvent)
        {
            final AlertEvent alertEvent = (AlertEvent) event;
            InvokeSwing.now(() -> new AddAlertAction().actionPerformed(
                    new ActionEvent(alertEvent.getSource(), ActionEvent.ACTION_PERFORMED, alertEvent.getAlertType())));
        }
    }
}
