package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * The order entry logon finished; the message is the server's logon reply.
 */
public class LogonDoneEvent extends OEDataUpdateEvent
{

    public LogonDoneEvent(OEMessage orderMessage)
    {
        super(orderMessage, null, 0);
    }
}
