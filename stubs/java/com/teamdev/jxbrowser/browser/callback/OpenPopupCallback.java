/*
 * Stand-in for com.teamdev.jxbrowser.browser.callback.OpenPopupCallback (part of a Chromium
 * browser engine for Swing, commercial and not rebuilt here), written for this project from its
 * callers. No engine can start with it (see Engine.newInstance), so no browser, page or licence
 * check ever runs through it.
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.browser.Browser;

@FunctionalInterface
public interface OpenPopupCallback
{
    Response on(Params params);

    interface Params
    {
        Browser popupBrowser();
    }

    final class Response
    {
        private Response()
        {
        }

        public static Response proceed()
        {
            return new Response();
        }
    }
}
