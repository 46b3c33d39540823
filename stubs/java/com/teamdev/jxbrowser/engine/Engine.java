/*
 * Stand-in for com.teamdev.jxbrowser.engine.Engine (part of a Chromium browser engine for
 * Swing, commercial and not rebuilt here), written for this project from its callers. No engine
 * can start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.proxy.Proxy;
import com.teamdev.jxbrowser.spellcheck.SpellChecker;
import com.teamdev.jxbrowser.zoom.ZoomLevels;

public interface Engine
{
    /**
     * Always fails: this build holds no Chromium engine, and none of its licence keys can be
     * checked, so the callers take the path they have for an engine that does not start.
     *
     * @throws ChromiumProcessStartupFailureException always
     */
    static Engine newInstance(EngineOptions options)
    {
        throw new ChromiumProcessStartupFailureException(
            "No Chromium engine is available in this build (browser engine stand-in); the engine cannot start");
    }

    Browser newBrowser();

    EngineOptions options();

    Network network();

    Proxy proxy();

    HttpCache httpCache();

    SpellChecker spellChecker();

    ZoomLevels zoomLevels();

    void close();

    boolean isClosed();

    /** Registers an observer of one event type. */
    <E> Subscription on(Class<E> eventType, Observer<E> observer);
}
