package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * Receives parsed import messages one at a time, then a single completion call.
 */
public interface TIDataConsumer
{
    /**
     * Called each time that imported data comes in
     *  @param itemType - parsed message object
     */
    public void processImportMessage(OEMessage itemType);

    /**
     *
     * @param isParseComplete - There are no more incoming parsed messages
     */
    public void processComplete(boolean isParseComplete);

    /**
     * @return the message type of the messages created by this consumer
     */
    public int getCreatedMessageType();
}
