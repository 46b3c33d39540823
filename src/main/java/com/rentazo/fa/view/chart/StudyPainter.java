package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Abstract base class for painting a study in the graph view.
 */
public abstract class StudyPainter {

  /**
   * These fields hold the state of a single paint. paintStudy overwrites them before each drawData
   * call, so subclasses may read them only from within drawData.
   */
  protected BarGraphView bgv;
  protected YAxisCardView yAxisCardView;
  protected int height;
  protected boolean isVariableWidth;
  protected float xPixelPerData;
  protected int barListIndex;
  protected float floatBarWidth;
  protected int barWidth;
  protected int theWidth;
  protected ChartView chartView;
  protected boolean isTick;
  protected boolean isAlternatingColor;
  protected StudyInfoData studyInfoData;
  protected StudyResultData studyResult;
  protected Color[] studyResultColors;
  protected int allBarsListSize;
  protected boolean colored;
  protected int yAxisType;
  protected int leftBound;
  protected int rightBound;
  protected BarCollection barList;
  /**
   * Defaults to 0. When a paint has no results, it is not reset and keeps the value from an
   * earlier paint.
   */
  protected int barOnLeftClipBoundary = 0;

  public StudyPainter() {
  }

  /**
   * Paints the study.
   * 
   * @param graphics2D
   *          the Graphics2D
   * @param theBarList
   *          the BarCollection containing the data to be used for painting the study.
   * @param theBgv
   *          the BarGraphView
   * @param theBarListIndex
   *          the BarCollection index, used for managing the position of the study if it is multiple BarCollections.
   * @param width
   *          the width of the panel.
   * @param theChartView
   *          the ChartView
   * @param theStudyInfoData
   *          the StudyInfoData to be painted.
   * @param theStudyResult
   *          the StudyResult to be painted.
   * @param thecolors
   *          the colors to be used for painting the data.
   * @param coloredField
   *          the colored flag stored for the painter.
   * @param xPixel
   *          the pixels per data point.
   * @param isVarWidth
   *          whether variable bar width is used.
   * @param theLeftBound
   *          the left bound.
   * @param theRightBound
   *          the right bound.
   */
  public void paintStudy(Graphics2D graphics2D, BarCollection theBarList, BarGraphView theBgv, int theBarListIndex, int width,
      ChartView theChartView, StudyInfoData theStudyInfoData, StudyResultData theStudyResult, Color[] thecolors,
      boolean coloredField, float xPixel, boolean isVarWidth, int theLeftBound, int theRightBound) {

    // Every field is assigned before drawData runs, because subclasses read them instead of taking
    // parameters.
    bgv = theBgv;
    barList = theBarList;
    yAxisCardView = theBgv.getYAxis(theBarListIndex);
    height = theBgv.getHeight();
    isVariableWidth = isVarWidth;
    xPixelPerData = xPixel;
    barListIndex = theBarListIndex;
    floatBarWidth = theBgv.getFloatBarWidth(isVarWidth);
    barWidth = theBgv.getBarWidth(isVarWidth);
    theWidth = width;
    chartView = theChartView;
    isTick = theChartView.isTickChart();
    isAlternatingColor = theBgv.isAlternatingColor();
    studyInfoData = theStudyInfoData;
    studyResult = theStudyResult;
    studyResultColors = thecolors;
    allBarsListSize = bgv.getBarListSize();
    colored = coloredField;
    yAxisType = theStudyInfoData.getYAxisType();
    leftBound = theLeftBound;
    rightBound = theRightBound;

    // Determine the array position of the result under the left clipping boundary, so that painting loops
    // can start at that position.
    if (studyResult != null && studyResult.getResults() != null) {
      int size = studyResult.getResults().length;
      int startProperArrayZero = size - 1;
      int clipBoundaryOnLeft = (int) graphics2D.getClipBounds().getX();

      int barUnderPixelAtLeftClipBoundary = getBarIndexAt(clipBoundaryOnLeft);
      // This is bgv's own bar collection, not the theBarList passed in.
      int lastBarIndexInBgv = bgv.getBarCollection().getLastFilledBarIndex();
      int barIndexUnderPixelAtLeftClipBoundary = barUnderPixelAtLeftClipBoundary;

      int diff = lastBarIndexInBgv - barIndexUnderPixelAtLeftClipBoundary;
      int pointOnLeftClipArrayPosition = startProperArrayZero - diff;
      // A clip edge left of the first result would give a negative position. For example, bar 300
      // gives 99 - 199 = -100, which is clamped to 0.
      pointOnLeftClipArrayPosition = Math.max(0, pointOnLeftClipArrayPosition);
      barOnLeftClipBoundary = pointOnLeftClipArrayPosition;
    }

    // Called last, once every field and barOnLeftClipBoundary are set for this paint.
    drawData(graphics2D);

  }

  /**
   * Gets the Y pixel position for the given value.
   * 
   * @param inValue
   *          the value to translate into a pixel.
   * @return the pixel value.
   */
  protected int getYPixel(long inValue) {
    // Uses the y axis and panel height captured by the latest paintStudy call.
    return bgv.getYPixel(inValue, yAxisCardView, height, yAxisType);
  }

  /**
   * Gets the index of the bar (StudyResult) under the given pixel position.
   * 
   * @param location
   *          the pixel location
   * @return the index of the bar.
   */
  public int getBarIndexAt(int location) {
    return bgv.getBarIndexAt(location);
  }

  /**
   * Gets the study color
   * 
   * @param studyInfoData
   *          the StudyInfolData object
   * @param barListIndex
   *          the BarCollection index.
   * @return the Color of the study.
   */
  public Color getStudyColor(StudyInfoData studyInfoData, int barListIndex) {
    return bgv.getStudyColor(studyInfoData, barListIndex);
  }

  /**
   * Gets the study up color
   * 
   * @param studyInfoData
   *          the StudyInfolData object.
   * @return the Color
   */
  public Color getStudyUpColor(StudyInfoData studyInfoData) {
    return bgv.getStudyUpColor(studyInfoData);
  }

  /**
   * Gets the study down color
   * 
   * @param studyInfoData
   *          the StudyInfolData
   * @return the Color
   */
  public Color getStudyDownColor(StudyInfoData studyInfoData) {
    return bgv.getStudyDownColor(studyInfoData);
  }

  /**
   * Gets the same color of the study
   * 
   * @param studyInfoData
   *          the StudyInfolData.
   * @return the Color.
   */
  public Color getStudySameColor(StudyInfoData studyInfoData) {
    return bgv.getStudySameColor(studyInfoData);
  }

  /**
   * Abstract method for drawing the data of the study.
   * 
   * @param graphics2D
   *          the Graphics2D to draw on.
   */
  abstract protected void drawData(Graphics2D graphics2D);

}
