/*
 * Stand-in for com.softwarefx.chartfx.desktop.HitTestListener (part of a commercial chart
 * renderer, not rebuilt here), written for this project from its callers. It keeps what the
 * callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import java.util.EventListener;

public interface HitTestListener extends EventListener
{
    void hitTestEventHandler(HitTestEvent event);
}
