/*
 * Stand-in for com.softwarefx.chartfx.desktop.Gallery (part of a commercial chart renderer, not
 * rebuilt here), written for this project from its callers. It keeps what the callers set and
 * draws no chart.
 */
package com.softwarefx.chartfx.desktop;

/**
 * How a series is drawn.
 */
public enum Gallery
{
    AREA,
    LINES,
    BAR
}
