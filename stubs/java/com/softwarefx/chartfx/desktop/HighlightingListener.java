/*
 * Stand-in for com.softwarefx.chartfx.desktop.HighlightingListener (part of a commercial chart
 * renderer, not rebuilt here), written for this project from its callers. It keeps what the
 * callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import java.util.EventListener;

public interface HighlightingListener extends EventListener
{
    void highlightingEventHandler(HighlightingEvent event);
}
