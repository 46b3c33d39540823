/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through BrowserView.dragAndDrop().
 */
package com.teamdev.jxbrowser.view;

/**
 * Drag and drop in a browser view.
 */
public interface DragAndDrop
{
    void disable();
}
