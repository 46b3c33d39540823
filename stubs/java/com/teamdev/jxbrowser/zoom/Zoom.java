/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through Browser.zoom().
 */
package com.teamdev.jxbrowser.zoom;

/**
 * The zoom of a browser.
 */
public interface Zoom
{
    ZoomLevel level();

    void level(ZoomLevel level);

    /** Back to the default level. */
    void reset();
}
