/*
 * Stand-in for com.bloomberglp.blpapi.DuplicateCorrelationIDException (the client library of a
 * market data server that cannot be had here), written for this project from its callers. The
 * whole package answers from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

/**
 * Thrown when a subscription is made under a correlation ID that an active one already has.
 */
public class DuplicateCorrelationIDException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public DuplicateCorrelationIDException(String message)
    {
        super(message);
    }
}
