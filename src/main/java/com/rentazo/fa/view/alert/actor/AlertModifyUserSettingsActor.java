/*
 * Applies user alert settings carried in an OEMessage by parsing its JSON text through
 * AlertSettings; other message types are ignored.
 */
package com.rentazo.fa.view.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.alert.AlertServerError;
import com.rentazo.fa.data.alert.AlertSettings;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.util.StringOut;

public class AlertModifyUserSettingsActor extends UntypedAbstractActor {

   @Override
   public void onReceive(Object msg) throws Exception {
      if (msg instanceof OEMessage) {
         OEMessage message = (OEMessage) msg;

         StringOut.println("ALERT_MODIFY_USER_SETTINGS received");

         AlertServerError errorMsg = AlertServerMessageService.preProcess(message);
         // An error whose id is 1 is logged and stops processing; a null error or any other id
         // lets parsing go on.
         if (errorMsg != null && errorMsg.getId() == 1) {
            StringOut.println(errorMsg.getMessage());
            return;
         }

         String settings = message.getString(49214);
         // A null or empty settings string is logged and skipped, so parseJSONSettings is never
         // called with it.
         if (settings == null || settings.isEmpty()) {
            StringOut.println("The OE field szALERT_USER_SETTINGS_BLOB is empty");
            return;
         }
         AlertSettings.parseJSONSettings(settings);
      }
   }
}
