package com.rentazo.fa.data.oe;

import java.util.ArrayList;

/**
 * The messages of one request's reply received so far, in arrival order, until the last one
 * arrives.
 */
public class OEPendingRequest
{
    private final int requestId;
    private final ArrayList<OEMessage> messages = new ArrayList<>();

    public OEPendingRequest(int requestId)
    {
        this.requestId = requestId;
    }

    public int getRequestId()
    {
        return requestId;
    }

    public void addMessage(OEMessage message)
    {
        messages.add(message);
    }

    public ArrayList<OEMessage> getMessages()
    {
        return messages;
    }
}
