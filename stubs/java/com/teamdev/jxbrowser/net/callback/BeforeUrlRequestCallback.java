/*
 * Stand-in for com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback (part of a Chromium
 * browser engine for Swing, commercial and not rebuilt here), written for this project from its
 * callers. No engine can start with it (see Engine.newInstance), so no browser, page or licence
 * check ever runs through it.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;

@FunctionalInterface
public interface BeforeUrlRequestCallback
{
    Response on(Params params);

    interface Params
    {
        UrlRequest urlRequest();
    }

    final class Response
    {
        private final boolean proceed;

        private Response(boolean proceed)
        {
            this.proceed = proceed;
        }

        public static Response proceed()
        {
            return new Response(true);
        }

        public static Response cancel()
        {
            return new Response(false);
        }

        @Override
        public String toString()
        {
            return proceed ? "proceed" : "cancel";
        }
    }
}
