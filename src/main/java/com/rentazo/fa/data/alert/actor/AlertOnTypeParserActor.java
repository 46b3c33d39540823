/*
 * Builds an AlertOnType from each incoming OEMessage and registers it in the shared
 * AlertOnTypeCollection singleton, ignoring any other message type. Name and id come from single
 * tags, while repeated tags supply the group names and the integer filter ids.
 */
package com.rentazo.fa.data.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.AlertOnTypeCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.List;

public class AlertOnTypeParserActor extends UntypedAbstractActor {

    public void onReceive(Object msg) throws Exception {
        if (msg instanceof OEMessage) {
            OEMessage message = (OEMessage) msg;
            // Stays -1 when the id tag is absent, so -1 is the value an AlertOnType gets when no
            // id was sent.
            int id = -1;
            String name = message.getString(49195);
            OEFieldLong idField = message.getLong(49194);
            if (idField != null) {
                id = idField.getInteger();
            }
            List<OEField> groupFields = message.findFieldsList(49185);
            String[] groupArray = new String[groupFields.size()];
            int index = 0;
            // Only string-typed fields are copied, filling the array from index 0 in message
            // order; fields of other types are skipped without advancing the index.
            for (OEField field : groupFields) {
                if (field instanceof OEFieldString) {
                    OEFieldString group = (OEFieldString) field;
                    groupArray[index++] = group.getString();
                }
            }
            List<OEField> filterFields = message.findFieldsList(49196);
            int[] filterArray = new int[filterFields.size()];
            index = 0;
            // The index restarts at 0, and only long-typed fields are copied, each narrowed to int
            // through getInteger.
            for (OEField field : filterFields) {
                if (field instanceof OEFieldLong) {
                    OEFieldLong filter = (OEFieldLong) field;
                    filterArray[index++] = filter.getInteger();
                }
            }
            AlertOnType alertOnType = new AlertOnType(name, id, filterArray, groupArray);
            AlertOnTypeCollection.instance().add(alertOnType);
        }
    }
}
