/*
 * Stand-in for com.bloomberglp.blpapi.Service (the client library of a market data server that
 * cannot be had here), written for this project from its callers. The whole package answers
 * from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

/**
 * A service opened by a session, such as //blp/refdata, which makes the requests sent to it.
 */
public class Service
{
    private final String name;

    Service(String name)
    {
        this.name = name;
    }

    /** A new empty request for an operation, such as "ReferenceDataRequest". */
    public Request createRequest(String operation)
    {
        return new Request(operation);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
