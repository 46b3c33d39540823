package com.rentazo.fa.event.oe.strategyserver;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.strategyserver.OEPassthrough2StrategyServerSocketHandler;

import java.util.EventObject;

/**
 * Carries strategy passthrough data on: data from a strategy server client goes to the order entry
 * server as a strategy passthrough message (340: client connection 277, strategy name 321, data
 * 251), and data from the order entry server is queued for its client connection.
 */
public class PassthroughOEEventListener extends EREventListener
{

    public PassthroughOEEventListener(Object target)
    {
        super(target);
    }

    @Override
    public void doEvent(EventObject event)
    {
        if (!(event instanceof PassthroughOEEvent))
        {
            return;
        }
        PassthroughOEEvent passthroughEvent = (PassthroughOEEvent) event;
        if (passthroughEvent.isOEServerBound())
        {
            OEMessage message = OEMessageFactory.createOEMessage(OEMessageInfo.OE_STRATEGY_PASSTHROUGH);
            message.addField(new OEFieldString(OEMessageInfo.IDL_CLIENT_CONNECTION_ID, passthroughEvent.getClientConnectionID()));
            message.addField(new OEFieldString(OEMessageInfo.szOE_STRATEGY_NAME, passthroughEvent.getStrategyName()));
            message.addField(new OEFieldData(OEMessageInfo.sOE_BLOB_DATA, passthroughEvent.getPassthroughData()));
            OEServerConnection.sendMessage(message);
        }
        else
        {
            OEPassthrough2StrategyServerSocketHandler.queueOutgoingData(passthroughEvent);
        }
    }
}
