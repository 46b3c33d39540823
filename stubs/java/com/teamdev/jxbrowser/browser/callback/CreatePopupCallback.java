/*
 * Stand-in for com.teamdev.jxbrowser.browser.callback.CreatePopupCallback (part of a Chromium
 * browser engine for Swing, commercial and not rebuilt here), written for this project from its
 * callers. No engine can start with it (see Engine.newInstance), so no browser, page or licence
 * check ever runs through it.
 */
package com.teamdev.jxbrowser.browser.callback;

@FunctionalInterface
public interface CreatePopupCallback
{
    Response on(Params params);

    interface Params
    {
        String targetUrl();

        String targetName();
    }

    final class Response
    {
        private final boolean create;

        private Response(boolean create)
        {
            this.create = create;
        }

        public static Response create()
        {
            return new Response(true);
        }

        public static Response suppress()
        {
            return new Response(false);
        }

        @Override
        public String toString()
        {
            return create ? "create" : "suppress";
        }
    }
}
