/*
 * Stand-in for com.softwarefx.chartfx.desktop.CustomGridLine (part of a commercial chart
 * renderer, not rebuilt here), written for this project from its callers. It keeps what the
 * callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import com.softwarefx.StringAlignment;
import java.awt.Color;
import java.awt.Font;

public class CustomGridLine
{
    private StringAlignment alignment;
    private double value;
    private Color color = Color.BLACK;
    private int width = 1;
    private String text = "";
    private Font font = new Font(Font.DIALOG, Font.PLAIN, 11);

    public void setAlignment(StringAlignment alignment)
    {
        this.alignment = alignment;
    }

    /** The position of the line on its axis. */
    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        this.value = value;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }
}
