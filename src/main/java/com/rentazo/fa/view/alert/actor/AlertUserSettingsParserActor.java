/*
 * Loads user alert settings from an OEMessage's JSON text, falling back to
 * AlertSchemeUtil.loadAlertSchemesFromLayout when the message reports error id 1 or carries no
 * settings.
 */
package com.rentazo.fa.view.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.alert.AlertSchemeUtil;
import com.rentazo.fa.data.alert.AlertServerError;
import com.rentazo.fa.data.alert.AlertSettings;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.util.StringOut;

public class AlertUserSettingsParserActor extends UntypedAbstractActor {

   @Override
   public void onReceive(Object msg) throws Exception {
      if (msg instanceof OEMessage) {
         OEMessage message = (OEMessage) msg;

         StringOut.println("ALERT_USER_SETTINGS_DATA received");

         AlertServerError errorMsg = AlertServerMessageService.preProcess(message);
         if (errorMsg != null && errorMsg.getId() == 1) {
            StringOut.println("ALERT_USER_SETTINGS_DATA msg: " + errorMsg.getMessage());
            // Unlike the modify-settings actor, each early exit here still loads alert schemes,
            // taking them from the layout instead of from parsed settings.
            AlertSchemeUtil.loadAlertSchemesFromLayout();
            return;
         }

         String settings = message.getString(49214);
         if (settings == null || settings.isEmpty()) {
            AlertSchemeUtil.loadAlertSchemesFromLayout();
            return;
         }
         AlertSettings.parseJSONSettings(settings);
      }
   }
}
