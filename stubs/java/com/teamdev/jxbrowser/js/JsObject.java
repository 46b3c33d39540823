/*
 * Stand-in for com.teamdev.jxbrowser.js.JsObject (part of a Chromium browser engine for Swing,
 * commercial and not rebuilt here), written for this project from its callers. No engine can
 * start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.js;

import java.util.Optional;

public interface JsObject
{
    /** Calls a method of the object; returns its result as Frame.executeJavaScript does. */
    <T> T call(String methodName, Object... arguments);

    <T> Optional<T> property(String name);

    /** @return true when the property was set */
    boolean putProperty(String name, Object value);
}
