/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through Browser.settings().
 */
package com.teamdev.jxbrowser.browser;

/**
 * Settings of one browser.
 */
public interface BrowserSettings
{
    void allowJavaScriptAccessClipboard();
}
