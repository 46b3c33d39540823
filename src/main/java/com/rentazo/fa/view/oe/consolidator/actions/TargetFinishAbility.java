/*
 * Turns an order action's attributes into one order-entry message and sends it, either to a
 * portfolio server or to an exchange server. The choice depends only on whether attribute 36903 is
 * present, and it sets both the message type and the send destination. When the attributes hold a
 * SymbolData, the message's 571 fields are replaced with the ones OEUtil derives from it. Messages
 * for the portfolio server also have fields 270, 271 and 194 removed before sending.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.util.OEUtil;

public class TargetFinishAbility implements FinishAbility {
    @Override
    public void cleanup() {

    }

    @Override
    public boolean performAbility(NeoPlugin neoPlugin) {
        // Plugins of any other type are ignored, and the method still returns true.
        if (neoPlugin instanceof OrderAction) {

            OrderAttributes attributes = (OrderAttributes) neoPlugin.getAttributes();
            if (attributes == null) {
                // With no attributes there is nothing to send, and the step still reports success.
                return true;
            }

            // is it a portfolio or exchange server?
            Object portfolioTargetIdValue = attributes.get(36903);
            boolean isPortfolioServer = portfolioTargetIdValue != null;
            // Example: when 36903 is present the message type is 36897 and it is sent to 1022;
            // otherwise the type is 193 and it goes to 1008.
            int messageType = isPortfolioServer ? 36897 : 193;
            OEMessage message = OrderAttributeFactory.createOEMessage(messageType, (OrderAttributes) neoPlugin.getAttributes());
            if (message != null) {
                SymbolData symbolData = null;
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    symbolData = (SymbolData) temp;
                    message.deleteAllField(571); // remove all alternate ids and use symboldata logic to decide which alternate id to send
                    OEUtil.appendAlternateIDs(symbolData, message);
                }

                // This runs whether or not a SymbolData was found, so symbolData may be null here.
                OEUtil.appendSymbology(symbolData, message);

                if (isPortfolioServer) {
                    message.deleteAllField(270);
                    message.deleteAllField(271);
                    message.deleteAllField(194);
                }

                OEServerConnection.sendMessage(message, isPortfolioServer ? 1022 : 1008);
            }
        }
        return true;
    }

    public Object clone() {
        Object returnObject = null;
        try {
            // If cloning is refused, this method returns null rather than throwing.
            returnObject = super.clone();
        } catch (CloneNotSupportedException cnse) {
        }

        return returnObject;
    }
}
