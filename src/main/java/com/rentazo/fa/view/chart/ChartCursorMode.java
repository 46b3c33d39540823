package com.rentazo.fa.view.chart;

/**
 * Class: ChartCursorMode
 *
 * Description: This class provides an enumeration class
 *              for types of cursors used on the data, or
 *              trendline, chartview.
 * 
 */
enum ChartCursorMode
{
  /**
   * Ordinals follow declaration order, so reordering the constants changes their ordinal values.
   */
  CROSS_HAIR(),
  SELECTION(),
  TREND_LINE(),
  FIB_TREND_LINE(),
  TRUNCATED_TREND_LINE(); 
  
} // END enum ChartCursorMode
