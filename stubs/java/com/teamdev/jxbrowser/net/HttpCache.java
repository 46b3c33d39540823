/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through Engine.httpCache().
 */
package com.teamdev.jxbrowser.net;

/**
 * The HTTP cache of an engine.
 */
public interface HttpCache
{
    void clear();
}
