package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberFormatUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * One result line of a study: its values, one per bar for the last bars of the chart (there may
 * be fewer values than bars), how it is drawn, the price base of the values and of their display,
 * its colors, and labels by bar index.
 */
public class StudyResultData
{
    private final String name;
    private final long[] results;
    private final int drawType;
    private final int numberType;
    private final int totalBars;
    private final int displayPriceBase;
    private Color[] color;
    private final Map<Integer, String> labels = new HashMap<Integer, String>();

    /**
     * @param name the result's name: a bar field title for the results that repeat a field
     * @param results the values
     * @param drawType how the values are drawn (1 line, 2 volume bars, 3 filled, 9 bars, 10
     *            candles...)
     * @param numberType the price base of the values
     * @param totalBars the number of bars of the chart
     * @param displayPriceBase the price base the values are shown in
     */
    public StudyResultData(String name, long[] results, int drawType, int numberType, int totalBars, int displayPriceBase)
    {
        this.name = name;
        this.results = results == null ? new long[0] : results;
        this.drawType = drawType;
        this.numberType = numberType;
        this.totalBars = totalBars;
        this.displayPriceBase = displayPriceBase;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the bar field the result repeats, found by its name
     */
    public FieldID getFieldID()
    {
        return FieldIDList.get(name);
    }

    public long[] getResults()
    {
        return results;
    }

    public int size()
    {
        return results.length;
    }

    /**
     * @return the value at an index, 0 outside the values
     */
    public long getResultAt(int index)
    {
        return index >= 0 && index < results.length ? results[index] : 0;
    }

    public void setResultAt(int index, long value)
    {
        if (index >= 0 && index < results.length)
        {
            results[index] = value;
        }
    }

    /**
     * @return the value at an index in its display form, "" outside the values
     */
    public String getStringResultAt(int index)
    {
        if (index < 0 || index >= results.length)
        {
            return "";
        }
        return NumberFormatUtil.toString(results[index], numberType, displayPriceBase);
    }

    public int getDrawType()
    {
        return drawType;
    }

    public int getNumberType()
    {
        return numberType;
    }

    public int getTotalBars()
    {
        return totalBars;
    }

    public int getDisplayPriceBase()
    {
        return displayPriceBase;
    }

    public Color[] getColor()
    {
        return color;
    }

    public void setColor(Color[] color)
    {
        this.color = color;
    }

    /**
     * Adds a label at a bar index (or a negative position such as a corner).
     */
    public void addLabel(Integer index, String label)
    {
        labels.put(index, label);
    }

    /**
     * @return the label at a bar index, null for none
     */
    public String getLabel(int index)
    {
        return labels.get(index);
    }
}
