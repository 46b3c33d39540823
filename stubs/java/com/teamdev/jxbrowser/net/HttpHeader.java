/*
 * Stand-in for com.teamdev.jxbrowser.net.HttpHeader (part of a Chromium browser engine for
 * Swing, commercial and not rebuilt here), written for this project from its callers. No engine
 * can start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.net;

import java.util.Objects;

public final class HttpHeader
{
    private final String name;
    private final String value;

    private HttpHeader(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public static HttpHeader of(String name, String value)
    {
        return new HttpHeader(name, value);
    }

    public String name()
    {
        return name;
    }

    public String value()
    {
        return value;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof HttpHeader && ((HttpHeader) other).name.equals(name)
            && Objects.equals(((HttpHeader) other).value, value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, value);
    }

    @Override
    public String toString()
    {
        return name + ": " + value;
    }
}
