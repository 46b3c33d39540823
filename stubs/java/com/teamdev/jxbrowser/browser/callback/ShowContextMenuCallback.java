/*
 * Stand-in for com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback (part of a
 * Chromium browser engine for Swing, commercial and not rebuilt here), written for this project
 * from its callers. No engine can start with it (see Engine.newInstance), so no browser, page
 * or licence check ever runs through it.
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.ui.Point;

@FunctionalInterface
public interface ShowContextMenuCallback
{
    void on(Params params, Action tell);

    interface Params
    {
        Browser browser();

        String linkUrl();

        Point location();
    }

    interface Action
    {
        void close();

        boolean isClosed();
    }
}
