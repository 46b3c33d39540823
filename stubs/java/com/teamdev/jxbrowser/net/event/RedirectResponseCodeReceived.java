/*
 * Stand-in for com.teamdev.jxbrowser.net.event.RedirectResponseCodeReceived (part of a Chromium
 * browser engine for Swing, commercial and not rebuilt here), written for this project from its
 * callers. No engine can start with it (see Engine.newInstance), so no browser, page or licence
 * check ever runs through it.
 */
package com.teamdev.jxbrowser.net.event;

import com.teamdev.jxbrowser.net.UrlRequest;

public interface RedirectResponseCodeReceived
{
    UrlRequest urlRequest();

    String newUrl();

    int responseCode();
}
