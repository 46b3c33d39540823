/*
 * Stand-in for com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback (part of a
 * Chromium browser engine for Swing, commercial and not rebuilt here), written for this project
 * from its callers. No engine can start with it (see Engine.newInstance), so no browser, page
 * or licence check ever runs through it.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;
import java.util.ArrayList;
import java.util.List;

@FunctionalInterface
public interface BeforeStartTransactionCallback
{
    Response on(Params params);

    interface Params
    {
        UrlRequest urlRequest();

        List<HttpHeader> httpHeaders();
    }

    final class Response
    {
        private final List<HttpHeader> headers;

        private Response(List<HttpHeader> headers)
        {
            this.headers = headers;
        }

        /** Keeps the headers as they are. */
        public static Response proceed()
        {
            return new Response(null);
        }

        /** Replaces the headers. */
        public static Response override(List<HttpHeader> headers)
        {
            return new Response(new ArrayList<HttpHeader>(headers));
        }

        @Override
        public String toString()
        {
            return headers == null ? "proceed" : "override " + headers;
        }
    }
}
