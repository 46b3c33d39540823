/*
 * Builds an AlertFunction from the fields of each incoming OEMessage and adds it to the shared
 * AlertFunctionCollection; other message types are ignored.
 */
package com.rentazo.fa.view.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.alert.AlertFunction;
import com.rentazo.fa.data.alert.AlertFunctionCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.List;

public class AlertFunctionParserActor extends UntypedAbstractActor {

   @Override
   public void onReceive(Object msg) throws Exception {

      if (msg instanceof OEMessage) {
         OEMessage message = (OEMessage)msg;

         // Fields are read by numeric id; 49192 gives the parameter order as one string, while
         // 49193 gives the parameter fields as a list.
         String group = message.getString(49185);
         String name = message.getString(49187);
         String description = message.getString(49188);
         OEFieldLong type = message.getLong(49189);

         String orderedParams = message.getString(49192);
         List<OEField> params = message.findFieldsList(49193);

         // Arguments go in the order name, group, description, type, ordered params, params, and
         // the last argument is always null here.
         AlertFunction function = new AlertFunction(
                 name,
                 group,
                 description,
                 type.getInteger(),
                 orderedParams,
                 params,
                 null
         );

        AlertFunctionCollection.instance().add(function);
      }
   }
}
