/*
 * Stand-in for com.teamdev.jxbrowser.net.Network (part of a Chromium browser engine for Swing,
 * commercial and not rebuilt here), written for this project from its callers. No engine can
 * start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;

public interface Network
{
    HttpAuthPreferences httpAuthPreferences();

    /** Registers an observer of one event type. */
    <E> Subscription on(Class<E> eventType, Observer<E> observer);

    /** Sets the callback of a type, replacing any earlier one; returns it. */
    <C> C set(Class<C> callbackType, C callback);

    /** Removes the callback of a type. */
    void remove(Class<?> callbackType);
}
