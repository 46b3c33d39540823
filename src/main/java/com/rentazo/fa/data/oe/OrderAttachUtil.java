/*
 * Builds a type 345 message that ties an unassigned main order id to a target order, filling it
 * with account, target, settings and connection fields.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.oe.settings.OESettingsData;

public class OrderAttachUtil {
    public static OEMessage createOrderAttachMessage(OEMessageAccount account, String unassignedMainOrderId,
                                                     OrderMessage targetReceiving) {
        OEMessage oeMsg = OEMessageFactory.createOEMessage();

        oeMsg.setType(345);
        oeMsg.replaceField(account.findField(24));
        oeMsg.replaceField(account.findField(60));
        oeMsg.replaceField(new OEFieldString(253, unassignedMainOrderId));
        oeMsg.replaceField(new OEFieldString(26931, unassignedMainOrderId));

        // The cast throws ClassCastException if field 36903 holds another field type. Field 194 is
        // copied only when 36903 is present.
        OEFieldLong portfolioTargetId = (OEFieldLong) targetReceiving.findField(36903);
        if (portfolioTargetId != null) {
            oeMsg.replaceField(portfolioTargetId);

            OEFieldString szTgtID = (OEFieldString) targetReceiving.findField(194);
            if (szTgtID != null) {
                oeMsg.replaceField(szTgtID);
            }
        }

        oeMsg.replaceField(OESettingsData.getIDNum());

        // The current connection id goes under field 51.
        oeMsg.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

        oeMsg.replaceField(targetReceiving.findField(29));

        return oeMsg;
    }
}
