/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Chart.getSeries().get(int).
 */
package com.softwarefx.chartfx.desktop;

import java.awt.Color;

/**
 * How one series of the chart is drawn.
 */
public class SeriesAttributes
{
    private final Chart chart;
    private Pane pane;
    private Gallery gallery = Gallery.LINES;
    private String text = "";
    private FillMode fillMode;
    private Color color;
    private Color alternateColor;

    SeriesAttributes(Chart chart)
    {
        this.chart = chart;
    }

    /** The pane the series is drawn in, the first one unless set. */
    public Pane getPane()
    {
        return pane != null ? pane : chart.getPanes().get(0);
    }

    public void setPane(Pane pane)
    {
        this.pane = pane;
    }

    /** The Y axis of the series' pane. */
    public Axis getAxisY()
    {
        return getPane().getAxisY();
    }

    public void setGallery(Gallery gallery)
    {
        this.gallery = gallery;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setFillMode(FillMode fillMode)
    {
        this.fillMode = fillMode;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void setAlternateColor(Color alternateColor)
    {
        this.alternateColor = alternateColor;
    }
}
