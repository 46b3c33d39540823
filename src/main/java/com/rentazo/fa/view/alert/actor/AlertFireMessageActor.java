/*
 * Fires the alert described by each incoming OEMessage and ignores every other message type.
 */
package com.rentazo.fa.view.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.alert.AlertFireUtil;

public class AlertFireMessageActor extends UntypedAbstractActor {

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof OEMessage) {
           // The firing call is wrapped in InvokeSwing.now instead of running directly in this
           // actor.
           InvokeSwing.now(() -> {AlertFireUtil.fireAlert((OEMessage) message);});
        }
    }
}
