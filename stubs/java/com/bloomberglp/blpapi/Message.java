/*
 * Stand-in for com.bloomberglp.blpapi.Message (the client library of a market data server that
 * cannot be had here), written for this project from its callers. The whole package answers
 * from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

/**
 * One message of an event: its type (such as SessionStarted, ReferenceDataResponse or
 * MarketDataEvents), the correlation ID of the request or subscription it answers, and its
 * content as a sequence element named after the type.
 */
public class Message
{
    private final Name messageType;
    private final CorrelationID correlationID;
    private final Element content;

    Message(String messageType, CorrelationID correlationID)
    {
        this.messageType = new Name(messageType);
        this.correlationID = correlationID;
        this.content = Element.sequence(messageType);
    }

    /** The content, to add elements to while the message is built. */
    Element content()
    {
        return content;
    }

    public Name messageType()
    {
        return messageType;
    }

    /** The correlation ID, or null for a message that answers no request or subscription. */
    public CorrelationID correlationID()
    {
        return correlationID;
    }

    public Element asElement()
    {
        return content;
    }

    public boolean hasElement(Name name)
    {
        return content.hasElement(name);
    }

    public Element getElement(Name name)
    {
        return content.getElement(name);
    }

    public String getElementAsString(Name name)
    {
        return content.getElementAsString(name);
    }

    public int getElementAsInt32(Name name)
    {
        return content.getElementAsInt32(name);
    }

    public boolean getElementAsBool(Name name)
    {
        return content.getElementAsBool(name);
    }

    @Override
    public String toString()
    {
        return (correlationID != null ? "CorrelationID=" + correlationID + "\n" : "") + content;
    }
}
