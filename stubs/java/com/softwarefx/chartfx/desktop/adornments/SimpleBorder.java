/*
 * Stand-in for com.softwarefx.chartfx.desktop.adornments.SimpleBorder (part of a commercial
 * chart renderer, not rebuilt here), written for this project from its callers. It keeps what
 * the callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop.adornments;

public class SimpleBorder
{
    private final SimpleBorderType type;

    public SimpleBorder(SimpleBorderType type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "SimpleBorder[" + type + "]";
    }
}
