/*
 * Stand-in for com.teamdev.jxbrowser.browser.event.BrowserBecameUnresponsive (part of a
 * Chromium browser engine for Swing, commercial and not rebuilt here), written for this project
 * from its callers. No engine can start with it (see Engine.newInstance), so no browser, page
 * or licence check ever runs through it.
 */
package com.teamdev.jxbrowser.browser.event;

public interface BrowserBecameUnresponsive
{
}
