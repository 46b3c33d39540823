/*
 * Stand-in for com.softwarefx.chartfx.desktop.ValueFormat (part of a commercial chart renderer,
 * not rebuilt here), written for this project from its callers. It keeps what the callers set
 * and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

public class ValueFormat
{
    private String customFormat;

    /** A DecimalFormat pattern, such as ",###". */
    public void setCustomFormat(String customFormat)
    {
        this.customFormat = customFormat;
    }

    @Override
    public String toString()
    {
        return "ValueFormat[" + customFormat + "]";
    }
}
