/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through Proxy.config(ProxyConfig).
 */
package com.teamdev.jxbrowser.net.proxy;

/**
 * A proxy setting: direct, detected, the system's, a PAC file or fixed rules.
 */
public interface ProxyConfig
{
}
