/*
 * Stand-in for com.bloomberglp.blpapi.Event (the client library of a market data server that
 * cannot be had here), written for this project from its callers. The whole package answers
 * from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A batch of messages of one type, as handed out by {@link Session#nextEvent()}.
 */
public class Event
{
    public enum EventType
    {
        /** SessionConnectionUp, SessionStarted, SessionStartupFailure, SessionTerminated */
        SESSION_STATUS,
        /** SubscriptionStarted, SubscriptionFailure, SubscriptionTerminated */
        SUBSCRIPTION_STATUS,
        /** MarketDataEvents */
        SUBSCRIPTION_DATA,
        /** part of a response that has more to come */
        PARTIAL_RESPONSE,
        /** the last (or only) part of a response */
        RESPONSE
    }

    private final EventType eventType;
    private final List<Message> messages;

    Event(EventType eventType, Message... messages)
    {
        this.eventType = eventType;
        this.messages = new ArrayList<Message>(Arrays.asList(messages));
    }

    public EventType eventType()
    {
        return eventType;
    }

    public MessageIterator messageIterator()
    {
        return new MessageIterator(messages);
    }
}
