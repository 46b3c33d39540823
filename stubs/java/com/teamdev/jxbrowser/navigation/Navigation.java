/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through Browser.navigation().
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import java.time.Duration;

/**
 * Loading of pages in a browser.
 */
public interface Navigation
{
    void loadUrl(String url);

    /** @throws TimeoutException when the page is not loaded within the timeout */
    void loadUrlAndWait(String url, Duration timeout);

    void reload();

    /** Registers an observer of one event type. */
    <E> Subscription on(Class<E> eventType, Observer<E> observer);
}
