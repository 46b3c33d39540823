/*
 * Stand-in for com.teamdev.jxbrowser.frame.WebStorage (part of a Chromium browser engine for
 * Swing, commercial and not rebuilt here), written for this project from its callers. No engine
 * can start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.frame;

public interface WebStorage
{
    /** @throws WebStorageSecurityException when the page may not use the storage */
    String item(String key);

    /** @throws WebStorageSecurityException when the page may not use the storage */
    void putItem(String key, String value);
}
