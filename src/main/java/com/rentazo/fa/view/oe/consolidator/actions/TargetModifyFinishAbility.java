/*
 * Sends two order-entry messages for an order action, both built from the same attributes and both
 * sent to 1008. The first carries an OEFieldLong 36864 with value 5, and the second carries the
 * same field with value 15. Each message is sent only if the factory returns one, and the second
 * is built and sent whatever happened to the first. Before the second is sent, field 271 is filled
 * from field 270 when it is missing. Each message is logged at debug level.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetModifyFinishAbility implements FinishAbility {
    /**
     * The logger is named by the simple class name, not the fully qualified one.
     */
    private static final Logger log = LoggerFactory.getLogger(TargetModifyFinishAbility.class.getSimpleName());

    public void cleanup() {

    }

    @Override
    public boolean performAbility(NeoPlugin neoPlugin) {

        if (neoPlugin instanceof OrderAction) {

            OEFieldLong oeField = new OEFieldLong(36864, 5);
            OEMessage message = OrderAttributeFactory.createOEMessage(oeField, (OrderAttributes) neoPlugin.getAttributes());
            if (message != null) {

                log.debug("Dash2 target modify " + message.toString(2));
                OEServerConnection.sendMessage(message, 1008);
            }

            // The second message is built afresh from the attributes, so nothing changed on the
            // first message carries over.
            oeField = new OEFieldLong(36864, 15);
            message = OrderAttributeFactory.createOEMessage(oeField, (OrderAttributes) neoPlugin.getAttributes());
            if (message != null) {

                // use the sub target id as parent id when none is set
                OEField parentTargetId = message.findField(271);
                OEField subTargetId = message.findField(270);
                // The new 271 value is the text of the 270 field. An existing 271 is never
                // overwritten.
                if (parentTargetId == null && subTargetId != null)
                    message.addField(new OEFieldString(271, subTargetId.toString()));

                log.debug("Dash2 target modify " + message.toString(2));
                OEServerConnection.sendMessage(message, 1008);
            }
        }

        // Success is reported even when neither message could be built.
        return true;
    }

    public Object clone() {
        Object returnObject = null;
        try {
            returnObject = super.clone();
        } catch (CloneNotSupportedException cnse) {
        }

        return returnObject;
    }
}
