/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Chart.getDataGrid().
 */
package com.softwarefx.chartfx.desktop;

/**
 * The table of the chart's values.
 */
public class DataGrid extends Visibility
{
    private boolean readOnly;

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
}
