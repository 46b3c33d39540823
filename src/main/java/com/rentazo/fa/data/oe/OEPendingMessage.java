package com.rentazo.fa.data.oe;

/**
 * A pending order as the order server's pending orders service reports it (26918).
 */
public class OEPendingMessage extends OEMessage {

    /** @param messageID message type */
    public OEPendingMessage(int messageID) {
        super(messageID);
    }

    /** @param message message whose fields this one shares */
    public OEPendingMessage(OEMessage message) {
        super(message);
    }

    /** @return the symbol in the given symbology, or null */
    public String getAlternateID(String symbology) {
        return OETradeMessage.getAlternateID(this, symbology);
    }
}
