package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.chartfx.HighLow;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * class: Base100YAxisView
 * 
 * Description:
 * 
 * The Y axis for the Base100 variation of chart views. The axis always spans
 * 0 to 10000 and labels show the value divided by 100.
 */

public class Base100YAxisView extends PriceVolumeYAxisView {
    /**
     * With a zero buffer the axis edges sit exactly at 0 and 10000, with no padding.
     */
    private static final int bufferSize = 0;

    /**
     * Grids are kept in axis units (0 to 10000) and turned into pixels only in getMajorGrids.
     */
    protected List<Integer> majorGrids = new Vector<Integer>();

    // ////////////////////////////////////////////////////////////////////
    /**
     * Constructor
     * 
     * @param inChartView
     *            a ChartView which the YAxis will be a part of
     */
    // ////////////////////////////////////////////////////////////////////
    public Base100YAxisView( ChartView inChartView, boolean isLeftYAxis )
    {
        super( inChartView, isLeftYAxis );
    } // END public constructor()

    // ////////////////////////////////////////////////////////////////////
    /**
     * addMajorGrid
     * 
     * @param inMajorGrid
     *            major grid purposed to be added
     * 
     * Add grid to the major grid list.
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public void addMajorGrid(int inMajorGrid) {

        // Values are kept in the order added, duplicates included.
        majorGrids.add(inMajorGrid);
    } // END public addMajorGrid( int inMajorGrid )

    // ////////////////////////////////////////////////////////////////////
    /**
     * resetMajorGrids
     * 
     * clear the major grids.
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public void resetMajorGrids() {

        majorGrids.clear();
    } // END public resetMajorGrids()

    // ////////////////////////////////////////////////////////////////////
    /**
     * setMajorGrids
     * 
     * @param inMajorGrid1
     *            major grid 1 to be added to the series
     * @param inMajorGrid2
     *            major grid 2 to be added to the series
     * 
     * sets up the major grids by calling resetMajorGrids and add the first two
     * values to the series.
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public void setMajorGrids(int inMajorGrid1, int inMajorGrid2) {
        // Clearing first leaves exactly these two grids.
        resetMajorGrids();
        majorGrids.add(inMajorGrid1);
        majorGrids.add(inMajorGrid2);
    } // END public setMajorGrids( int inMajorGrid1, int inMajorGrid2 )

    // ////////////////////////////////////////////////////////////////////
    /**
     * getHighLow
     * 
     * @param startIndex
     *            the starting index in the list of data
     * @param endIndex
     *            the ending index in the list of data
     * @param highLow
     *            a HighLow object, not used
     * @return HighLow The fixed high / low pair of this axis.
     * 
     * The HighLow passed in is not modified. A new HighLow object is allocated
     * and returned.
     * 
     */
    // ////////////////////////////////////////////////////////////////////

    public HighLow getHighLow(int startIndex, int endIndex, HighLow highLow) {
        // The range is fixed at 0 to 10000 whatever the indexes, and a new object is returned on
        // every call.
        return new HighLow(10000L, 0L);
    } // END getHighLow( int startIndex, int endIndex, HighLow )

    // ////////////////////////////////////////////////////////////////////
    /**
     * getHigh
     * 
     * @param inIndex1
     *            the starting index in the list of data for the high
     * @param inIndex2
     *            the starting index in the list of data for the low
     * @return long the high value at the index
     * 
     * return the high value of the y axis
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public long getHigh(int inIndex1, int inIndex2) {
        return 10000;
    } // END public long getHigh( int inIndex1, int inIndex2 )

    // ////////////////////////////////////////////////////////////////////
    /**
     * getLow
     * 
     * @param inIndex1
     *            the starting index in the list of data for the high
     * @param inIndex2
     *            the starting index in the list of data for the low
     * @return long the low value at the index
     * 
     * return the low value of the y axis
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public long getLow(int inIndex1, int inIndex2) {
        return 0;
    } // END public long getLow( int inIndex1, int inIndex2 )

    // ////////////////////////////////////////////////////////////////////
    /**
     * getLabelString
     * 
     * @param labelValue
     *            current high value of the series
     * @param inLabelIncrement
     *            the amount of increment of the series
     * @return String a label Value as string
     * 
     * Returns the label value divided by 100 as an integer string.
     */
    // ////////////////////////////////////////////////////////////////////
    public String getLabelString(long labelValue, long inLabelIncrement) {
        // Integer division truncates, so 2550 becomes "25" and -150 becomes "-1".
        int labelValueInt = (int) (labelValue / 100);
        return Integer.toString(labelValueInt);
    } // END public String getLabelString( long labelValue, long
    // inLabelIncrement )

    // ////////////////////////////////////////////////////////////////////
    /**
     * getClosestLabelIncrement
     * 
     * @param inLabelIncrement
     *            the labelIncrement that the search method will start at
     * @return long the label increment
     * 
     * Returns a long representing each Y axis label increment: a power of ten,
     * or two or five times a power of ten.
     */
    // ////////////////////////////////////////////////////////////////////
    public long getClosestLabelIncrement(long inLabelIncrement) {

        // The input must be greater than 1; at 1 or below i drops to 0 and the division below
        // throws ArithmeticException.
        int i = 1;
        while (i < inLabelIncrement) {
            i = i * 10;
        }
        // The result never exceeds the input: 35 gives 20, 60 gives 50, and an exact power of ten
        // steps down, so 100 gives 50.
        i = i / 10;
        long labelDiv10 = inLabelIncrement / i;
        if (labelDiv10 >= 5) {
            i = i * 5;
        } else if (labelDiv10 >= 2) {
            i = i * 2;
        }

        return i;
    } // END public long getClosestLabelIncrement( long inLabelIncrement )

    // ////////////////////////////////////////////////////////////////////
    /**
     * getBottomYValue
     * 
     * @param inBottomNumber
     *            the input number of the bottom value
     * @param bufferNumber
     *            the input value of the buffer number
     * @return long the bottom Y value, always 0.
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public long getBottomYValue(long inBottomNumber, long bufferNumber) {
        // This stays fixed at 0 to match getLow.
        return 0;
    } // END public long getBottomYValue( long inBottomNumber, long buffer )

    // ////////////////////////////////////////////////////////////////////
    /**
     * getSlopMultiplier
     * 
     * @return float
     * 
     * A report of the slop multiplier value
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public float getSlopMultiplier() {
        return 3.0f;
    } // END public float getSlopMultiplier()

    // ////////////////////////////////////////////////////////////////////
    /**
     * getMajorGrids
     * 
     * @return int The Major Grids as return integers
     * 
     * gets y values of the major grids * Note that the yvalues need to be
     * converted * to yPixel's.
     */
    // ////////////////////////////////////////////////////////////////////

    public int[] getMajorGrids() {
        int[] returnMG = new int[majorGrids.size()];
        Iterator<Integer> iterator = majorGrids.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Integer grid = iterator.next();
            // The pixel position is worked out on each call; the stored list stays in axis units.
            returnMG[i] = this.getYPixelFromBottom(grid.intValue());
            i++;
        }
        return returnMG;
    } // END public int[] getMajorGrids()

    // ////////////////////////////////////////////////////////////////////
    /**
     * getTopBufferSize
     * 
     * @return int - the top buffer size
     * 
     * Report the buffer size of the top.
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public int getTopBufferSize() {
        return bufferSize;
    } // END public int getTopBufferSize()

    // ////////////////////////////////////////////////////////////////////
    /**
     * getBottomBufferSize
     * 
     * @return int - the bottom buffersize
     * 
     * Report buffer size at the bottom.
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public int getBottomBufferSize() {
        return bufferSize;
    } // END public int getBottomBufferSize()

    // ////////////////////////////////////////////////////////////////////
    /**
     * getType
     * 
     * @return int the type of graph
     * 
     * report the graph type,
     * 
     */
    // ////////////////////////////////////////////////////////////////////
    public int getType() {
        return 12;
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * calculateLabels
     * 
     * @param inHashLines
     *            a list of HashLines of Integer objects
     * @param inLabels
     *            a list of labels as Strings
     * 
     * traverses the y axis labels and calculates the positions for the hash
     * lines,
     * 
     */
    // ////////////////////////////////////////////////////////////////////

    public void calculateLabels(List<Integer> inHashLines, List<String> inLabels) {
        super.calculateLabels(inHashLines, inLabels);
    }

} // END public class Base100YAxisView extends PriceVolumeYAxisView
