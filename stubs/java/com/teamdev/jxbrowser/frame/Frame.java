/*
 * Stand-in for com.teamdev.jxbrowser.frame.Frame (part of a Chromium browser engine for Swing,
 * commercial and not rebuilt here), written for this project from its callers. No engine can
 * start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.dom.Document;
import java.util.Optional;

public interface Frame
{
    boolean isMain();

    Optional<Document> document();

    /** Runs a script and returns its result: a String, Double, Boolean, JsObject or null. */
    <T> T executeJavaScript(String javaScript);

    WebStorage localStorage();

    WebStorage sessionStorage();
}
