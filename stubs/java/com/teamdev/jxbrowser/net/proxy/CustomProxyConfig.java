/*
 * Stand-in for com.teamdev.jxbrowser.net.proxy.CustomProxyConfig (part of a Chromium browser
 * engine for Swing, commercial and not rebuilt here), written for this project from its
 * callers. No engine can start with it (see Engine.newInstance), so no browser, page or licence
 * check ever runs through it.
 */
package com.teamdev.jxbrowser.net.proxy;

public final class CustomProxyConfig implements ProxyConfig
{
    private final String proxyRules;
    private final String exceptions;

    private CustomProxyConfig(String proxyRules, String exceptions)
    {
        this.proxyRules = proxyRules;
        this.exceptions = exceptions;
    }

    public static CustomProxyConfig newInstance(String proxyRules, String exceptions)
    {
        return new CustomProxyConfig(proxyRules, exceptions);
    }

    @Override
    public String toString()
    {
        return "rules " + proxyRules + " except " + exceptions;
    }
}
