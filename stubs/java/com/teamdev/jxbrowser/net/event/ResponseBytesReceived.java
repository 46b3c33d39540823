/*
 * Stand-in for com.teamdev.jxbrowser.net.event.ResponseBytesReceived (part of a Chromium
 * browser engine for Swing, commercial and not rebuilt here), written for this project from its
 * callers. No engine can start with it (see Engine.newInstance), so no browser, page or licence
 * check ever runs through it.
 */
package com.teamdev.jxbrowser.net.event;

import com.teamdev.jxbrowser.net.MimeType;
import com.teamdev.jxbrowser.net.UrlRequest;
import java.util.Optional;

public interface ResponseBytesReceived
{
    UrlRequest urlRequest();

    byte[] data();

    Optional<MimeType> mimeType();
}
