package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.util.StringOut;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * This class handles setting up the text that breaks up the Y axis.
 */
public abstract class YAxisView extends JComponent
{

  /**
   * Member that's used to synchronize the hashline methods.
   */
  protected Object hashSynchronizer = new Object();

  /**
   * hashLines and labels are parallel lists: labels.get(i) is the text for pixel hashLines.get(i),
   * counted up from the bottom. Null means the lists must be recalculated. Both are swapped under
   * hashSynchronizer.
   */
  protected java.util.List<Integer> hashLines;

  protected java.util.List<String> labels;

  protected ChartView chartView;

  protected Insets insets = new Insets(0, 0, 0, 0);

  protected FontMetrics fontMetrics;

  /**
   * Store the old height so we can identify when the size changes.
   */
  protected int oldHeight;

  protected long labelIncrement;

  protected boolean isLeftYAxis = false;

  protected int barCollectionIdex;

  /**
   * Used as a start point.
   */
  protected static final int PREFFERED_HEIGHT = 100;

  /**
   * Contains the width of the hashmark.
   */
  private static final int HASH_WIDTH = 15;

  protected static final int LABEL_NONE = 0;

  /**
   * Creates a new y axis view.
   * 
   * @param chartView the view of the charts that this is connected to.
   */
  public YAxisView(ChartView chartView, boolean isLeftYAxis)
  {
    this.chartView = chartView;
    this.isLeftYAxis = isLeftYAxis;

    if (isLeftYAxis)
    {
      // This index selects the bar collection, the symbol data and the color key "SB0" or "SB1".
      barCollectionIdex = 1;
    }
    else
    {
      barCollectionIdex = 0;
    }

    // The metrics are taken once, from the chart font at construction. calculateWidth and
    // drawLabel measure with them.
    this.fontMetrics = getFontMetrics(chartView.getChartFont());
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(new EmptyBorder(0, 0, 0, 0));
  }

  public ChartView getChartView()
  {
    return chartView;
  }

  public boolean getIsLeftYAxis()
  {
    return isLeftYAxis;
  }

  private AlphaComposite composite = AlphaComposite.getInstance(
    AlphaComposite.SRC_OVER, 0.0f);

  /**
   * Paints the Y axis. This method handles the main paint operations. This
   * method also handles calling the appropriate paint methods for labels and
   * hash-marks.
   * 
   * @param g the graphics device to paint the Y axis on.
   */
  public void paintComponent(Graphics g)
  {
    Graphics2D g2d = (Graphics2D)g;
    Rectangle clip = g.getClipBounds();

    // Set up a composite that's completely transparent
    // so we can clear the panel.
    Composite originalComposite = g2d.getComposite();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setColor(Color.RED);
    g2d.setComposite(composite);
    g2d.fillRect(0, 0, clip.width, clip.height);
    // The original composite is restored before doPaint, so the lines and labels draw with it.
    g2d.setComposite(originalComposite);
    doPaint(g2d);
  }

  private void doPaint(Graphics g)
  {
    g.setFont(chartView.getChartFont());

    ColorScheme currentScheme = chartView.getCurrentColorScheme();
    Color backgroundColor = currentScheme.getColor("BG");
    Color borderColor = currentScheme.getColor("BORDER");
    Color hiliteColor = currentScheme.getColor("HILITE");

    int theHeight = getHeight();
    g.setColor(borderColor);
    g.drawLine(0, 0, 0, theHeight);

    // The left edge line is always drawn. The right edge line is drawn only on the right axis.
    if (!isLeftYAxis)
    {
      g.drawLine(getWidth() - 1, 0, getWidth() - 1, theHeight);
    }

    g.setColor(borderColor);

    // Find out if there is any data
    BarCollection bc = chartView.getBarCollection(barCollectionIdex);
    if (bc != null && bc.size() > 0)
    {
      // Local references keep this paint on one consistent pair of lists, even if resetHashLines
      // nulls the fields meanwhile.
      List<Integer> paintHashLines = hashLines;
      List<String> paintLabels = labels;

      XAxisView xAxis = chartView.getXAxis();

      // If the height is different or if the width changed
      // then we know for sure the lines might be different.
      if (oldHeight != theHeight || xAxis.didWidthChange())
      {
        // This goes through the card view, so every type's cache is cleared and hashLines is null
        // for the check below.
        resetParentHashLines();
      }

      if (hashLines == null)
      {
        paintHashLines = new Vector<Integer>();
        paintLabels = new Vector<String>();

        calculateLabels(paintHashLines, paintLabels);
      }

      synchronized (hashSynchronizer)
      {
        hashLines = paintHashLines;
        labels = paintLabels;
      }

      for (int i = 0; i < paintHashLines.size(); i++)
      {
        Integer hashInteger = paintHashLines.get(i);
        int hashPoint = hashInteger.intValue();

        String priceString = paintLabels.get(i);

        g.setColor(borderColor);

        // Lines within 12 px of the top are skipped. With a height of 200, hashPoint 188 gives 12
        // and is skipped; 187 gives 13 and is drawn.
        if (theHeight - hashPoint > 12)
        {
          drawHashLine(g, hashPoint);

          Color symbolColor = currentScheme
            .getColor("SB"
              + Integer.toString(barCollectionIdex));
          g.setColor(symbolColor);
          drawLabel(g, hashPoint, priceString);
        }
      }

      // oldHeight is updated only when there is data. A resize while the chart is empty still
      // forces a reset once bars arrive.
      oldHeight = theHeight;
    }

    int chartIndex = chartView.getChartIndex();
    // Only the first chart draws a top border.
    if (chartIndex == 0)
    {
      g.setColor(borderColor);
      g.drawLine(0, 0, getWidth(), 0);
    }

    if (chartView.getPaintLastValue())
    {
      paintLastValue(g, backgroundColor, hiliteColor);
    }
  }

  protected void drawLabel(Graphics g, int hashPoint, String priceString)
  {
    int theHeight = getHeight();

    if (!isLeftYAxis)
    {
      // The right axis draws text left-aligned at x=3, with the baseline half an ascent below the
      // line to center the text on it. With height 200, hashPoint 50 and ascent 10, the baseline
      // is 155. The baseline is clamped to height-2 so low labels stay inside.
      int offset = fontMetrics.getAscent() / 2;
      int yStart = theHeight - hashPoint + offset;

      if (yStart > theHeight - 2)
      {
        yStart = theHeight - 2;
      }
      g.drawString(priceString, 3, yStart);
    }
    else
    {
      int theWidth = getWidth();
      int stringLength = fontMetrics.stringWidth(priceString);
      // The left axis draws text right-aligned 3 px from the edge, with the baseline 1 px above
      // the line.
      int yStart = theHeight - hashPoint - 1;

      if (yStart > theHeight - 2)
      {
        yStart = theHeight - 2;
      }

      g.drawString(priceString, theWidth - stringLength - 3, yStart);
    }
  }

  protected void drawHashLine(Graphics g, int hashPoint)
  {
  }

  public YAxisCardView getParentCardView()
  {
    // Picks the card view for this side, so resets reach every type's view, not just this one.
    YAxisCardView yAxisCardView = chartView.getYAxis();

    if (isLeftYAxis)
    {
      yAxisCardView = chartView.getLeftYAxis();
    }

    return yAxisCardView;
  }

  public void resetParentHashLines()
  {
    YAxisCardView yAxisCardView = getParentCardView();

    yAxisCardView.resetHashLines();
  }

  public void resetHashLines()
  {
    synchronized (hashSynchronizer)
    {
      hashLines = null;
      labels = null;
    }
  }

  /**
   * Fills the given lists with the hash line positions and their labels.
   * 
   * @param hashLineList the list that receives the hash line positions.
   * @param labelList the list that receives the labels.
   */
  public abstract void calculateLabels(List<Integer> hashLineList,
    List<String> labelList);

  /**
   * Returns the int array containing all the minor grid lines.
   * 
   * @return The int array containing all the minor grid lines.
   */
  public synchronized int[] getMinorGrids()
  {
    // This could return null if we aren't ready to calculate.
    int[] returnMG = null;
    synchronized (hashSynchronizer)
    {
      if (hashLines == null || hashLines.size() == 0)
      {
        hashLines = new Vector<Integer>();
        labels = new Vector<String>();

        calculateLabels(hashLines, labels);

        // An empty result is padded with one line at 0 and an empty label. The lists stay
        // parallel, the array is never empty, and later calls do not recalculate.
        if (hashLines.size() == 0)
        {
          hashLines.add(Integer.valueOf(0));
          labels.add("");
        }
      }

      if (hashLines == null)
      {
        StringOut.println("Hey");
      }
      else
      {
        returnMG = new int[hashLines.size()];
        for (int i = 0; i < returnMG.length; i++)
        {
          Integer hashInteger = hashLines.get(i);
          try
          {
            returnMG[i] = hashInteger.intValue();
          }
          catch (NullPointerException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    return returnMG;
  }

  /**
   * Returns the int array containing all the major grid lines.
   * 
   * @return The int array containing all the major grid lines.
   */
  public int[] getMajorGrids()
  {
    // There is a single major grid line, at the pixel of value 0.
    int zeroPixel = getYPixelFromBottom(0);
    int[] returnMG = new int[1];
    returnMG[0] = zeroPixel;
    return returnMG;
  }

  /**
   * Returns the maximum size that the y axis can have.
   * 
   * @return the maximum size that the y axis can have.
   */
  public Dimension getMaximumSize()
  {
    // The width is fixed, and the height can stretch almost to Integer.MAX_VALUE.
    return new Dimension(calculateWidth(), 2147483646);
  }

  /**
   * Returns the minimum size that the y axis can have.
   * 
   * @return the minimum size that the y axis can have.
   */
  public Dimension getMinimumSize()
  {
    // The minimum equals the preferred size, so the axis never gets narrower than its labels.
    return getPreferredSize();
  }

  /**
   * Returns the y axis preferred size.
   * 
   * @return the y axis preferred size.
   */
  public Dimension getPreferredSize()
  {
    return new Dimension(calculateWidth(), PREFFERED_HEIGHT);
  }

  public int calculateWidth()
  {
    // The width is measured from sample text. Fractional symbols use a wider template. The result
    // is never narrower than the lower-right corner.
    int width = fontMetrics.stringWidth("WWWWWWI");

    SymbolData symbolData = chartView.getParentView().getCurrentSymbolData(
      barCollectionIdex);

    if (symbolData != null && symbolData.isFraction())
    {
      width = fontMetrics.stringWidth("WWWI WW/WW");
    }

    if (chartView.getLowerRightCorner().getPreferredSize().width > width)
    {
      width = chartView.getLowerRightCorner().getPreferredSize().width;
    }
    return width;
  }

  /**
   * Gets the pixel value of the y given a data position.
   * 
   * @param y the data position on the y axis
   * @return the pixel value of the data position.
   */
  public abstract int getYPixelFromBottom(long y);

  public abstract long getYValue(int inPixel);

  public abstract double getPixelPerData();

  public abstract long getTopBound();

  public abstract long getBottomBound();

  /**
   * Creates a string for the given value
   * 
   * @param value the real value of the data
   * @param inLabelIncrement
   * @return the string for the given value
   */
  public abstract String getLabelString(long value, long inLabelIncrement);

  public String getLabelStringWithPrecision(long value,
    long inLabelIncrement, int precision)
  {
    // The default ignores precision.
    return getLabelString(value, inLabelIncrement);
  }

  /**
   * Gets the y axis type.
   * 
   * @return the y axis type.
   */
  public abstract int getType();

  public void paintLastValue()
  {
    repaint();
  }

  public void paintLastValue(Graphics g, Color foregroundColor,
    Color hiliteColor)
  {
  }

  public long getLabelIncrement()
  {
    return labelIncrement;
  }

  public void setLabelIncrement(long labelIncrement)
  {
    this.labelIncrement = labelIncrement;
  }

  public void reCalculateLabelsIfNeeded()
  {
    // Unlike getMinorGrids, this runs when either list is null, takes no lock and adds no padding
    // line.
    if (hashLines == null || labels == null)
    {
      hashLines = new Vector<Integer>();
      labels = new Vector<String>();

      calculateLabels(hashLines, labels);
    }
  }

  public int getHeight()
  {
    // When there is a parent, its height is returned instead. Paint and label positions then
    // follow the card panel's height.
    int returnHeight = super.getHeight();

    Container parentContainer = getParent();
    if (parentContainer != null)
    {
      returnHeight = parentContainer.getHeight();
    }

    return returnHeight;
  }
}
