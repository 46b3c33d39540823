/*
 * Describes one chart study. Its name, id, group, enabled and animated flags, and its chart and
 * study classes are fixed at construction. The axis and rendering settings can be changed later
 * through setters, and they start with a price Y axis, no Y axis formatter, and auto-ranging,
 * forcing zero into range and line-chart symbol creation all off.
 */
package com.rentazo.fa.view.chartfx;

import javafx.util.StringConverter;

public class FXStudyMetaData
{
    private String name;
    private int id;
    private FXStudyGroupEnum group;
    private boolean isEnabled;
    private boolean isAnimated = false;
    private boolean isAutoRanging = false;
    private boolean isForceZeroInRange = false;
    private boolean lineChartCreateSymbols = false;
    /**
     * Stored as raw Class values, with no check of what they are.
     */
    private Class chartClass;
    private Class studyClass;
    private YAxisType yAxisType = YAxisType.PRICE;
    /**
     * Null unless setYAxisFormatter is called, so readers must allow for null.
     */
    private StringConverter yAxisFormatter = null;

    /**
     * Sets only these seven values; the other settings keep their field defaults until a setter
     * changes them.
     */
    public FXStudyMetaData(String name, int id, FXStudyGroupEnum group, boolean isEnabled, boolean isAnimated, Class chartClass, Class studyClass)
    {
        this.name = name;
        this.id = id;
        this.group = group;
        this.isEnabled = isEnabled;
        this.isAnimated = isAnimated;
        this.chartClass = chartClass;
        this.studyClass = studyClass;
    }

    public StringConverter getYAxisFormatter()
    {
        return yAxisFormatter;
    }

    public void setYAxisFormatter(StringConverter formatter)
    {
        this.yAxisFormatter = formatter;
    }

    /**
     * Reads and writes lineChartCreateSymbols under a different name.
     */
    public boolean isAutoCreateSymbols()
    {
        return lineChartCreateSymbols;
    }

    public void setAutoCreateSymbols(boolean lineChartCreateSymbols)
    {
        this.lineChartCreateSymbols = lineChartCreateSymbols;
    }

    public YAxisType getYAxisType()
    {
        return yAxisType;
    }

    public void setYAxisType(YAxisType yAxisType)
    {
        this.yAxisType = yAxisType;
    }

    public boolean isAutoRanging()
    {
        return isAutoRanging;
    }

    public void setAutoRanging(boolean isAutoRanging)
    {
        this.isAutoRanging = isAutoRanging;
    }

    public boolean isForceZeroInRange()
    {
        return isForceZeroInRange;
    }

    public void setForceZeroInRange(boolean isForceZeroInRange)
    {
        this.isForceZeroInRange = isForceZeroInRange;
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return id;
    }

    public FXStudyGroupEnum getGroup()
    {
        return group;
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public boolean isAnimated()
    {
        return isAnimated;
    }

    public Class getChartClazz()
    {
        return chartClass;
    }

    public Class getStudyClass()
    {
        return studyClass;
    }
}
