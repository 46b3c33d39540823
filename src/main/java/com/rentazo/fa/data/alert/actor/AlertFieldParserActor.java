/*
 * Turns each incoming OEMessage into an AlertField and adds it to the shared AlertFieldCollection
 * singleton; group, display name, data type, message-usable flag and value fields are read from
 * numbered tags, and any other message type is ignored.
 */
package com.rentazo.fa.data.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.List;

public class AlertFieldParserActor extends UntypedAbstractActor {

    public void onReceive(Object msg) throws Exception {
        if (msg instanceof OEMessage) {
            OEMessage message = (OEMessage) msg;
            String groupName = message.getString(49185);
            String displayName = message.getString(49187);
            OEFieldLong dataType = message.getLong(49189);
            Boolean canBeUsedInAMessage = message.getBooleanValue(49190);
            List<OEField> valueFields = message.findFieldsList(49191);
            // A message without the flag tag yields null from the Boolean lookup, so the flag is
            // stored as false instead.
            if (canBeUsedInAMessage == null) {
                canBeUsedInAMessage = false;
            }
            AlertField field = new AlertField(displayName, groupName, dataType.getInteger(), valueFields, canBeUsedInAMessage);
            AlertFieldCollection.instance().add(field);
        }
    }
}
