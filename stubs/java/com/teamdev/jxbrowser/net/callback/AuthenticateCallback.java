/*
 * Stand-in for com.teamdev.jxbrowser.net.callback.AuthenticateCallback (part of a Chromium
 * browser engine for Swing, commercial and not rebuilt here), written for this project from its
 * callers. No engine can start with it (see Engine.newInstance), so no browser, page or licence
 * check ever runs through it.
 */
package com.teamdev.jxbrowser.net.callback;

@FunctionalInterface
public interface AuthenticateCallback
{
    void on(Params params, Action tell);

    interface Params
    {
        boolean isProxy();

        String scheme();

        String url();
    }

    interface Action
    {
        void authenticate(String user, String password);

        void cancel();
    }
}
