/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through Browser.devTools().
 */
package com.teamdev.jxbrowser.devtools;

import java.util.Optional;

/**
 * The developer tools of a browser.
 */
public interface DevTools
{
    Optional<String> remoteDebuggingUrl();
}
