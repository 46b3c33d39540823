/*
 * Stand-in for com.bloomberglp.blpapi.MessageIterator (the client library of a market data
 * server that cannot be had here), written for this project from its callers. The whole package
 * answers from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

import java.util.Iterator;
import java.util.List;

/**
 * Walks the messages of an event.
 */
public class MessageIterator implements Iterator<Message>
{
    private final Iterator<Message> messages;

    MessageIterator(List<Message> messages)
    {
        this.messages = messages.iterator();
    }

    public boolean hasNext()
    {
        return messages.hasNext();
    }

    public Message next()
    {
        return messages.next();
    }
}
