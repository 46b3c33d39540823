/*
 * Stand-in for com.bloomberglp.blpapi.Name (the client library of a market data server that
 * cannot be had here), written for this project from its callers. The whole package answers
 * from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

/**
 * The name of an element, message type or field. Names are equal when their strings are.
 */
public final class Name
{
    private final String name;

    public Name(String name)
    {
        if (name == null)
        {
            throw new NullPointerException("name");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Name && ((Name) other).name.equals(name);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
