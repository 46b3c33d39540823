/*
 * Stand-in for com.teamdev.jxbrowser.browser.Browser (part of a Chromium browser engine for
 * Swing, commercial and not rebuilt here), written for this project from its callers. No engine
 * can start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.devtools.DevTools;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.zoom.Zoom;
import java.util.Optional;

public interface Browser
{
    Engine engine();

    Navigation navigation();

    Optional<Frame> mainFrame();

    String url();

    Zoom zoom();

    BrowserSettings settings();

    DevTools devTools();

    void resize(int width, int height);

    void close();

    boolean isClosed();

    /** Registers an observer of one event type. */
    <E> Subscription on(Class<E> eventType, Observer<E> observer);

    /** Sets the callback of a type, replacing any earlier one; returns it. */
    <C> C set(Class<C> callbackType, C callback);

    /** Removes the callback of a type. */
    void remove(Class<?> callbackType);
}
