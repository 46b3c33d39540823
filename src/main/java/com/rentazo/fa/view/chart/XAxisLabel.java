package com.rentazo.fa.view.chart;

import java.util.GregorianCalendar;

/**
 * Interface to retrieve the labels for the x axis.
 */
public interface XAxisLabel
{
    /**
     * @return total number of minutes, days, week, month, etc as it is represented by
     * time interval span
     */
    public int getNumOfUnits();

    /**
     * XAxisView draws each point at the plotting width minus the value, so points are pixel
     * distances from the right end.
     */
    public Integer[] getHashPoints();

    public Integer[] getLabelPoints();

    /**
     * @return major grid points for the x axis (used for painting study grids on the
     * study views
     */
    public Integer[] getMajorGrids();
    
    /**
     * @return major time grid points for the x axis (used for painting study grids on the
     * study views
     */
    public Integer[] getMajorTimeGrids();

    /**
     * Indexed in parallel with getLabelPoints; string i belongs to label point i.
     */
    public String[] getLabelStrings();

    /**
     * Calculate how many data points are in a given day
     */
    public int getNumUnitsInHash(GregorianCalendar cal);
}
