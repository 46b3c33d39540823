/*
 * Stand-in for com.teamdev.jxbrowser.net.UrlRequest (part of a Chromium browser engine for
 * Swing, commercial and not rebuilt here), written for this project from its callers. No engine
 * can start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.browser.Browser;
import java.util.Optional;

public interface UrlRequest
{
    Id id();

    String url();

    /** The browser that made the request, empty for one made by no browser (such as a web socket). */
    Optional<Browser> browser();

    /** Identifies a request; equal ids are the same request. */
    final class Id
    {
        private final long value;

        private Id(long value)
        {
            this.value = value;
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof Id && ((Id) other).value == value;
        }

        @Override
        public int hashCode()
        {
            return Long.hashCode(value);
        }

        @Override
        public String toString()
        {
            return String.valueOf(value);
        }
    }
}
