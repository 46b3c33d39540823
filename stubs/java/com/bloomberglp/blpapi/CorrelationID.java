/*
 * Stand-in for com.bloomberglp.blpapi.CorrelationID (the client library of a market data server
 * that cannot be had here), written for this project from its callers. The whole package
 * answers from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

/**
 * The number that ties a request or subscription to the messages that answer it.
 */
public final class CorrelationID
{
    private final long value;

    public CorrelationID(long value)
    {
        this.value = value;
    }

    public long value()
    {
        return value;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof CorrelationID && ((CorrelationID) other).value == value;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(value);
    }

    @Override
    public String toString()
    {
        return "[ valueType=INT value=" + value + " ]";
    }
}
