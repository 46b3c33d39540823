/*
 * Stand-in for com.softwarefx.chartfx.desktop.HitType (part of a commercial chart renderer, not
 * rebuilt here), written for this project from its callers. It keeps what the callers set and
 * draws no chart.
 */
package com.softwarefx.chartfx.desktop;

/**
 * What a hit test found under the mouse.
 */
public enum HitType
{
    CUSTOM_GRID_LINE
}
