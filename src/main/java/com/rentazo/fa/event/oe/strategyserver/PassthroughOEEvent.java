package com.rentazo.fa.event.oe.strategyserver;

import java.util.EventObject;

/**
 * Strategy data passed through between a local strategy server client and the order entry
 * server: either bound for the order entry server, or from it to the client connection.
 */
public class PassthroughOEEvent extends EventObject
{

    private final String clientConnectionID;
    private final String strategyName;
    private final byte[] passthroughData;
    private final boolean oeServerBound;

    /**
     * @param clientConnectionID the client connection (its port)
     * @param oeServerBound true for data to send to the order entry server, false for data from it
     */
    public PassthroughOEEvent(Object source, String clientConnectionID, String strategyName, byte[] passthroughData,
                              boolean oeServerBound)
    {
        super(source);
        this.clientConnectionID = clientConnectionID;
        this.strategyName = strategyName;
        this.passthroughData = passthroughData;
        this.oeServerBound = oeServerBound;
    }

    public String getClientConnectionID()
    {
        return clientConnectionID;
    }

    public String getStrategyName()
    {
        return strategyName;
    }

    public byte[] getPassthroughData()
    {
        return passthroughData;
    }

    public boolean isOEServerBound()
    {
        return oeServerBound;
    }

    @Override
    public String toString()
    {
        return "PassthroughOEEvent[client " + clientConnectionID + ", strategy " + strategyName + ", "
                + (passthroughData != null ? passthroughData.length : 0) + " bytes, "
                + (oeServerBound ? "to" : "from") + " OE server]";
    }
}
