/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through Network.httpAuthPreferences().
 */
package com.teamdev.jxbrowser.net;

/**
 * HTTP authentication settings of a network.
 */
public interface HttpAuthPreferences
{
    /** Hosts allowed to be asked for integrated authentication, comma separated. */
    void serverWhitelist(String hosts);

    /** Hosts credentials may be delegated to, comma separated. */
    void delegateWhitelist(String hosts);
}
