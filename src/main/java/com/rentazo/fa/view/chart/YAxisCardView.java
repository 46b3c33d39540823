/*
 * Stacks six y-axis views for one side of a chart in a CardLayout, shows one at a time and
 * forwards scale, bound, grid, label and last-value calls to whichever is current. A small combo
 * box laid over the cards lists the titles of the studies in this side's study collection. Picking
 * a title looks up that study's y-axis type, switches the card through newCurrentYAxis and
 * repaints the chart. Hash-line resets and validate and invalidate calls go to all six cards, not
 * just the visible one.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

public class YAxisCardView extends JComponent implements ActionListener
{
  protected final static String PRICE_STRING = "Price";
  protected final static String VOLUME_STRING = "Volume";
  protected final static String BASE100_STRING = "Base100";
  protected final static String SAM_STRING = "SAM";
  protected final static String SIGNEDPRICE_STRING = "SignedPrice";
  protected final static String DECIMAL_STRING = "Decimal";

  protected static Font statusFont = FontList.getDefaultFont().deriveFont(
    (float)ScaleUtil.deriveSize(10));
  protected CardLayout layout;
  protected JPanel cardPanel;
  protected JPanel comboPanel;
  protected NJComboBox comboBox;
  /**
   * Chooses study collection index 1 for a left axis and 0 for a right one, and sets the side that
   * the combo and cards are aligned to.
   */
  protected boolean bIsLeftYAxis;

  protected PriceYAxisView priceView;
  protected VolumeYAxisView volumeView;
  protected Base100YAxisView base100;
  protected SAMYAxisView samYAxis;
  protected SignedPriceYAxisView signedPriceYAxisView;
  protected DecimalYAxisView decimalYAxisView;
  protected YAxisView currentYAxis;
  /**
   * Holds the last type passed to newCurrentYAxis; it stays 0 after construction even though the
   * price card is shown, until a switch happens.
   */
  protected int yAxisType;
  protected ChartView chartView;

  public YAxisCardView(ChartView chartView)
  {
    this(chartView, false);
  }

  public YAxisCardView(ChartView chartView, boolean bIsLeftYAxis)
  {
    this.bIsLeftYAxis = bIsLeftYAxis;
    this.chartView = chartView;
    priceView = new PriceYAxisView(chartView, bIsLeftYAxis);
    volumeView = new VolumeYAxisView(chartView, bIsLeftYAxis);
    base100 = new Base100YAxisView(chartView, bIsLeftYAxis);
    samYAxis = new SAMYAxisView(chartView, bIsLeftYAxis);
    signedPriceYAxisView = new SignedPriceYAxisView(chartView, bIsLeftYAxis);
    decimalYAxisView = new DecimalYAxisView(chartView, bIsLeftYAxis);

    this.layout = new CardLayout();
    this.cardPanel = new JPanel();
    this.cardPanel.setOpaque(false);
    this.cardPanel.setLayout(this.layout);

    cardPanel.add(PRICE_STRING, priceView);
    cardPanel.add(VOLUME_STRING, volumeView);
    cardPanel.add(BASE100_STRING, base100);
    cardPanel.add(SAM_STRING, samYAxis);
    cardPanel.add(SIGNEDPRICE_STRING, signedPriceYAxisView);
    cardPanel.add(DECIMAL_STRING, decimalYAxisView);

    // The shown card and currentYAxis must always agree, because every query method reads
    // currentYAxis rather than the visible card.
    layout.show(cardPanel, PRICE_STRING);
    currentYAxis = priceView;

    this.comboPanel = new JPanel(new BorderLayout());
    this.comboBox = new NJComboBox<>();
    this.comboBox.setFont(getChartFont());
    this.comboBox.addActionListener(this);
    this.comboPanel.add(comboBox, BorderLayout.CENTER);
    // Fixes the combo panel to a square of 14 scaled pixels so it covers only a corner of the
    // label area.
    Dimension comboDim = new Dimension(ScaleUtil.deriveSize(14), ScaleUtil
      .deriveSize(14));
    this.comboPanel.setMinimumSize(comboDim);
    this.comboPanel.setPreferredSize(comboDim);
    this.comboPanel.setMaximumSize(comboDim);
    this.comboPanel.setBackground(Color.green);

    // OverlayLayout places children by their alignment: 0.0 pins both panels to the left edge, 1.0
    // to the right, and a y alignment of 0.0 puts both at the top.
    if (bIsLeftYAxis)
    {
      comboPanel.setAlignmentX(0.0f);
      cardPanel.setAlignmentX(0.0f);

      comboPanel.setAlignmentY(0.0f);
      cardPanel.setAlignmentY(0.0f);
    }
    else
    {
      comboPanel.setAlignmentX(1.0f);
      cardPanel.setAlignmentX(1.0f);

      comboPanel.setAlignmentY(0.0f);
      cardPanel.setAlignmentY(0.0f);
    }

    JPanel mainPanel = new JPanel();
    mainPanel.setOpaque(false);
    mainPanel.setLayout(new OverlayLayout(mainPanel));
    // The combo panel is added first, so Swing paints it above the card panel.
    mainPanel.add(comboPanel);
    mainPanel.add(cardPanel);
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
    // Runs last because it needs comboBox, comboPanel and chartView already set.
    studiesChanged();
  }

  public long getYValue(int inPixel)
  {
    return currentYAxis.getYValue(inPixel);
  }

  public YAxisView getCurrentYAxis()
  {
    return currentYAxis;
  }

  public double getPixelPerData()
  {
    return currentYAxis.getPixelPerData();
  }

  public int getYAxisType()
  {
    return yAxisType;
  }

  /**
   * Maps a type flag to its view without switching cards. Flags 4, 8 and 16 all give base100, and
   * 1 and 32 both give priceView. Any other value falls back to priceView, so getYAxis(8) returns
   * base100 and getYAxis(3) returns priceView.
   */
  public YAxisView getYAxis(int yAxisType)
  {
    YAxisView returnView = priceView;

    switch (yAxisType)
    {
    case 1:
      returnView = priceView;
      break;
    case 2:
      returnView = volumeView;
      break;
    case 4:
      returnView = base100;
      break;
    case 8:
      returnView = base100;
      break;
    case 16:
      returnView = base100;
      break;
    case 32:
      returnView = priceView;
      break;
    case 64:
      returnView = samYAxis;
      break;
    case 128:
      returnView = signedPriceYAxisView;
      break;
    case 256:
      returnView = decimalYAxisView;
      break;
    }
    return returnView;
  }

  /**
   * Uses the same mapping as getYAxis but also sets up the shared view. 4 sets base100 major grids
   * to 2000 and 8000, 8 sets them to 3000 and 7000, and 16 resets them. 1 and 32 share priceView
   * with display types 0 and 1. For an unknown type, yAxisType is stored but the card and
   * currentYAxis keep their old values.
   */
  public void newCurrentYAxis(int yAxisType)
  {
    this.yAxisType = yAxisType;
    switch (yAxisType)
    {
    case 1:
      layout.show(cardPanel, PRICE_STRING);
      currentYAxis = priceView;
      priceView.setdisplayPriceType(0);
      break;
    case 2:
      layout.show(cardPanel, VOLUME_STRING);
      currentYAxis = volumeView;
      break;
    case 4:
      layout.show(cardPanel, BASE100_STRING);
      base100.setMajorGrids(2000, 8000);
      currentYAxis = base100;
      break;
    case 8:
      layout.show(cardPanel, BASE100_STRING);
      base100.setMajorGrids(3000, 7000);
      currentYAxis = base100;
      break;
    case 16:
      layout.show(cardPanel, BASE100_STRING);
      base100.resetMajorGrids();
      currentYAxis = base100;
      break;
    case 32:
      layout.show(cardPanel, PRICE_STRING);
      currentYAxis = priceView;
      priceView.setdisplayPriceType(1);
      break;
    case 64:
      layout.show(cardPanel, SAM_STRING);
      currentYAxis = samYAxis;
      break;
    case 128:
      layout.show(cardPanel, SIGNEDPRICE_STRING);
      currentYAxis = signedPriceYAxisView;
      break;
    case 256:
      layout.show(cardPanel, DECIMAL_STRING);
      currentYAxis = decimalYAxisView;
      break;
    }
  }

  public int[] getMajorGrids()
  {
    return currentYAxis.getMajorGrids();
  }

  public int[] getMinorGrids()
  {
    return currentYAxis.getMinorGrids();
  }

  public long getTopBound()
  {
    return currentYAxis.getTopBound();
  }

  public long getBottomBound()
  {
    return currentYAxis.getBottomBound();
  }

  /**
   * Clears the cached lines and labels in every card. YAxisView calls this when its height or the
   * x-axis width changes, so every card recalculates on its next paint or getMinorGrids call.
   */
  public void resetHashLines()
  {
    priceView.resetHashLines();
    volumeView.resetHashLines();
    base100.resetHashLines();
    samYAxis.resetHashLines();
    signedPriceYAxisView.resetHashLines();
    decimalYAxisView.resetHashLines();
  }

  /**
   * Forwards to all six cards, so hidden cards are invalidated too.
   */
  public void invalidate()
  {
    super.invalidate();
    priceView.invalidate();
    volumeView.invalidate();
    base100.invalidate();
    samYAxis.invalidate();
    signedPriceYAxisView.invalidate();
    decimalYAxisView.invalidate();
  }

  /**
   * Forwards to all six cards, so hidden cards are validated too.
   */
  public void validate()
  {
    super.validate();
    priceView.validate();
    volumeView.validate();
    base100.validate();
    samYAxis.validate();
    signedPriceYAxisView.validate();
    decimalYAxisView.validate();
  }

  public Dimension getPreferredSize()
  {
    // Takes the size from the price view whatever card is shown, so the reported size does not
    // follow card switches.
    return priceView.getPreferredSize();
  }

  public String getLabelString(long labelValue)
  {
    return getLabelString(labelValue, 0L);
  }

  public String getLabelWithPrecisionString(long labelValue, int precision)
  {
    // Passes a label increment of 0; the current view decides whether the precision is used, and
    // the base YAxisView ignores it.
    return getLabelStringWithPrecision(labelValue, 0, precision);
  }

  private String getLabelStringWithPrecision(long labelValue,
    int inLabelIncrement, int precision)
  {
    return currentYAxis.getLabelStringWithPrecision(labelValue,
      inLabelIncrement, precision);
  }

  public String getLabelString(long labelValue, long inLabelIncrement)
  {
    return currentYAxis.getLabelString(labelValue, inLabelIncrement);
  }

  public void paintLastValue()
  {
    currentYAxis.paintLastValue();
  }

  public void studiesChanged()
  {
    // Rebuilds the list from scratch, so titles of removed studies do not stay.
    comboBox.removeAllItems();
    StudyCollectionData studyCollectionData = findStudyCollectionData();
    Enumeration studyEnum = studyCollectionData.elements();
    while (studyEnum.hasMoreElements())
    {
      StudyInfoData studyInfoData = (StudyInfoData)studyEnum.nextElement();
      String title = studyInfoData.getTitle();
      comboBox.addItem(title);
    }

    boolean bShow = true;

    // The combo is shown only when two or more studies share this axis side, since with one or
    // none there is nothing to choose.
    if (studyCollectionData.getChildCount() <= 1)
    {
      bShow = false;
    }

    comboPanel.setVisible(bShow);
  }

  /**
   * Matches the barCollectionIdex rule in YAxisView: index 1 for a left axis, 0 for a right one.
   */
  protected StudyCollectionData findStudyCollectionData()
  {
    int barIndex = 0;
    if (bIsLeftYAxis)
    {
      barIndex = 1;
    }

    return chartView
      .getStudyCollection(barIndex);
  }

  public void actionPerformed(ActionEvent e)
  {
    // If the title is not found in the collection, or nothing is selected, the axis is left
    // unchanged. For example, a study whose y-axis type is 8 switches to the base100 card with
    // major grids at 3000 and 7000.
    String selectedItem = (String)comboBox.getSelectedItem();
    StudyCollectionData studyCollectionData = findStudyCollectionData();

    if (studyCollectionData != null && selectedItem != null)
    {
      StudyInfoData studyInfoData = studyCollectionData
        .findStudyInfo(selectedItem);
      if (studyInfoData != null)
      {
        int newType = studyInfoData.getYAxisType();
        newCurrentYAxis(newType);
        chartView.repaint();
      }
    }
  }

  public Font getChartFont()
  {
    // The combo font comes from chartView, so it must be set before the constructor runs.
    return chartView.getChartFont();
  }
}
