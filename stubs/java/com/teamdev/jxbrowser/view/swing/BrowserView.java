/*
 * Stand-in for com.teamdev.jxbrowser.view.swing.BrowserView (part of a Chromium browser engine
 * for Swing, commercial and not rebuilt here), written for this project from its callers. No
 * engine can start with it (see Engine.newInstance), so no browser, page or licence check ever
 * runs through it.
 */
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.DragAndDrop;
import javax.swing.JComponent;

public class BrowserView extends JComponent
{
    private static final long serialVersionUID = 1L;

    private BrowserView()
    {
    }

    /** The Swing component that shows a browser; it shows nothing, as no page is ever rendered. */
    public static BrowserView newInstance(Browser browser)
    {
        return new BrowserView();
    }

    /** Disabling drag and drop removes the view's transfer handler, so nothing can be dropped on it. */
    public DragAndDrop dragAndDrop()
    {
        return () -> setTransferHandler(null);
    }
}
