/*
 * Stand-in for com.teamdev.jxbrowser.net.MimeType (part of a Chromium browser engine for Swing,
 * commercial and not rebuilt here), written for this project from its callers. No engine can
 * start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.net;

public final class MimeType
{
    private final String value;

    private MimeType(String value)
    {
        this.value = value;
    }

    /** The type as text, such as "text/html". */
    @Override
    public String toString()
    {
        return value;
    }
}
