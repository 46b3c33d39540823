/*
 * Stand-in for com.teamdev.jxbrowser.zoom.ZoomLevels (part of a Chromium browser engine for
 * Swing, commercial and not rebuilt here), written for this project from its callers. No engine
 * can start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.zoom;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;

public interface ZoomLevels
{
    /** Registers an observer of one event type. */
    <E> Subscription on(Class<E> eventType, Observer<E> observer);
}
