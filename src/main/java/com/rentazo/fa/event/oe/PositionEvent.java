package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.event.UpdateReceivedEvent;

/**
 * A position changed: a position message, an update event (whose update is a row adaptor, a message
 * or a list of messages), or a symbol whose price changed.
 */
public class PositionEvent extends OEDataUpdateEvent
{

    private final String symbol;

    public PositionEvent(UpdateReceivedEvent updateEvent, int eventType)
    {
        super(null, updateEvent, eventType);
        this.symbol = null;
    }

    /**
     * A position update (type 1), as the views take the positions of the account history data.
     */
    public PositionEvent(UpdateReceivedEvent updateEvent)
    {
        this(updateEvent, 1);
    }

    public PositionEvent(OEPositionMessage positionMessage)
    {
        super(positionMessage, null, 0);
        this.symbol = null;
    }

    /**
     * @param symbol the symbol whose position price changed
     */
    public PositionEvent(String symbol)
    {
        super(null, null, 0);
        this.symbol = symbol;
    }

    /**
     * @return the position message this event carries, directly, as its update or as the update's
     *         table row; null otherwise
     */
    public OEPositionMessage getPositionMessage()
    {
        OEMessage message = getOrderMessage();
        MessageTableRowAdaptor rowAdaptor = getMessageTableRowAdaptor();
        if (message == null && rowAdaptor != null)
        {
            message = rowAdaptor.getOrderMessage();
        }
        return (message instanceof OEPositionMessage) ? (OEPositionMessage) message : null;
    }

    /**
     * @return the update when it is a table row, else null
     */
    public MessageTableRowAdaptor getMessageTableRowAdaptor()
    {
        UpdateReceivedEvent updateEvent = getUpdateEvent();
        if (updateEvent != null && updateEvent.getUpdate() instanceof MessageTableRowAdaptor)
        {
            return (MessageTableRowAdaptor) updateEvent.getUpdate();
        }
        return null;
    }

    /**
     * @return the symbol whose position price changed, or null when this event carries a message or update
     */
    public String getSymbol()
    {
        return symbol;
    }

    @Override
    public String toString()
    {
        return "PositionEvent[" + (symbol != null ? symbol : String.valueOf(getOrderMessage())) + "]";
    }
}
