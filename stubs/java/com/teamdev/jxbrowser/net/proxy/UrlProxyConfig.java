/*
 * Stand-in for com.teamdev.jxbrowser.net.proxy.UrlProxyConfig (part of a Chromium browser
 * engine for Swing, commercial and not rebuilt here), written for this project from its
 * callers. No engine can start with it (see Engine.newInstance), so no browser, page or licence
 * check ever runs through it.
 */
package com.teamdev.jxbrowser.net.proxy;

public final class UrlProxyConfig implements ProxyConfig
{
    private final String pacFileUrl;

    private UrlProxyConfig(String pacFileUrl)
    {
        this.pacFileUrl = pacFileUrl;
    }

    public static UrlProxyConfig newInstance(String pacFileUrl)
    {
        return new UrlProxyConfig(pacFileUrl);
    }

    @Override
    public String toString()
    {
        return "PAC file " + pacFileUrl;
    }
}
