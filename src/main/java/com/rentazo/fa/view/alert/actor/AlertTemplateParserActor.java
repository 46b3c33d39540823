/*
 * Builds an AlertTemplate from each incoming OEMessage and adds it to the shared
 * AlertTemplateCollection along with the error that preProcess reports.
 */
package com.rentazo.fa.view.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.alert.AlertServerError;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.util.StringOut;

public class AlertTemplateParserActor extends UntypedAbstractActor {

   @Override
   public void onReceive(Object msg) throws Exception {

      if (msg instanceof OEMessage) {
         OEMessage message = (OEMessage)msg;

         AlertServerError errorMsg = AlertServerMessageService.preProcess(message);
         StringOut.println("Parsing alert template " + message.getString(49186));
         AlertTemplate template = new AlertTemplate(message);
        // No error id stops processing here: the template is built and stored whatever preProcess
        // returned, and the error travels with it into the collection.
        AlertTemplateCollection.instance().add(template, errorMsg);
      }
   }
}
