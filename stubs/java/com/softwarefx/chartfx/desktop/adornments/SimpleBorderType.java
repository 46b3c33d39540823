/*
 * Stand-in for com.softwarefx.chartfx.desktop.adornments.SimpleBorderType (part of a commercial
 * chart renderer, not rebuilt here), written for this project from its callers. It keeps what
 * the callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop.adornments;

public enum SimpleBorderType
{
    NONE
}
