/*
 * Turns each incoming OEMessage into an Alert and stores it in the shared AlertCollection,
 * together with whatever error AlertServerMessageService.preProcess reports for that message; any
 * other message type is ignored.
 */
package com.rentazo.fa.view.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertServerError;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.alert.AlertServerMessageService;

public class AlertDataActor extends UntypedAbstractActor {

   @Override
   public void onReceive(Object message) throws Exception {
      if (message instanceof OEMessage) {
         AlertServerError errorMsg = AlertServerMessageService.preProcess((OEMessage) message);
         Alert alert = new Alert((OEMessage) message);
         AlertCollection.instance().add(alert, errorMsg);
      }
   }
}
