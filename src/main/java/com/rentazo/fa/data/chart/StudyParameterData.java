package com.rentazo.fa.data.chart;

import java.awt.Color;

/**
 * One parameter of a study: its title, its value (an Integer, such as a number of bars, or a
 * Float), the bar field it reads (such as "Last") with the fields it may read, and the type of
 * smoothing it applies (0 none).
 */
public class StudyParameterData implements Cloneable
{
    private String title;
    private Number value;
    private String input;
    private String[] inputOptions;
    private int smoothing = 0;
    private Color color;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @return the value, null for a parameter without one
     */
    public Number getValue()
    {
        return value;
    }

    public void setValue(Number value)
    {
        this.value = value;
    }

    public String getInput()
    {
        return input;
    }

    public void setInput(String input)
    {
        this.input = input;
    }

    public String[] getInputOptions()
    {
        return inputOptions;
    }

    public void setInputOptions(String[] inputOptions)
    {
        this.inputOptions = inputOptions;
    }

    public int getSmoothing()
    {
        return smoothing;
    }

    public void setSmoothing(int smoothing)
    {
        this.smoothing = smoothing;
    }

    /**
     * @return the color the parameter is drawn in, null when it has none of its own
     */
    public Color getColor()
    {
        return color;
    }

    @Override
    public Object clone()
    {
        try
        {
            StudyParameterData copy = (StudyParameterData) super.clone();
            copy.inputOptions = inputOptions == null ? null : inputOptions.clone();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
