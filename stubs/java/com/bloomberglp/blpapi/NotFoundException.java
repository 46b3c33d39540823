/*
 * Stand-in for com.bloomberglp.blpapi.NotFoundException (the client library of a market data
 * server that cannot be had here), written for this project from its callers. The whole package
 * answers from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

/**
 * Thrown when an element, service or subscription asked for does not exist.
 */
public class NotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public NotFoundException(String message)
    {
        super(message);
    }
}
