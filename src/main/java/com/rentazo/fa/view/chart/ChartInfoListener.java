package com.rentazo.fa.view.chart;

/**
 * Class: ChartInfoListener
 *
 * Description: interface for listeners that show and hide
 * chart information.
 * 
 */

public interface ChartInfoListener
{
    /**
     * Implementations show or hide chart information; neither call passes or returns data.
     */
    public void showChartInfo();
    public void hideChartInfo();
} // END public interface ChartInfoListener
