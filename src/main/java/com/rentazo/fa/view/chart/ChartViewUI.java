/*
 * Draws a translucent info strip across the top of a chart for the bar under the mouse pointer:
 * the bar's date, the values of studies marked for the popup, and, on the first chart of the
 * parent only, the values of price trend lines. Each piece of text gets a filled background at the
 * view's layer alpha and is then drawn at full opacity. startX advances by each piece's width, so
 * pieces run left to right on one row per bar collection, up to two rows. showChartInfo switches
 * the strip on or off; it is set through property change events that reach applyPropertyChange,
 * which then repaints.
 */
package com.rentazo.fa.view.chart;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.BarGraphPoint;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.TrendLineData;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

/**
 * Class used to show the selected studies for the mouse's bar position
 *
 */
public class ChartViewUI extends LayerUI<ChartView> implements ChartInfoListener
{
	/**
	 * The pattern letter kk gives hours 1 to 24; these formatters are only used from
	 * calcDateString during painting.
	 */
	private final DateFormat DAILY_DATE = DailyXAxisLabel.TIME_FORMAT.get();
	private final SimpleDateFormat INTRADAY_DATE = new SimpleDateFormat("kk:mm MM/dd/yy");
	private final SimpleDateFormat TICK_DATE = new SimpleDateFormat("kk:mm:ss MM/dd/yy");
	/**
	 * Running x position of the next text piece; paint resets it for each row and advances it
	 * after every piece it draws.
	 */
	int startX = -1;
	int startY = -1;
	boolean doLine = false;

	private boolean showChartInfo = true;

	@Override
	public void installUI(final JComponent c)
	{
		super.installUI(c);
	}

	@Override
	public void uninstallUI(final JComponent c)
	{
		super.uninstallUI(c);
	}

	/**
	 * Returns an empty string when the bar has no time; otherwise it uses the daily pattern unless
	 * the interval selects the intraday or tick pattern.
	 */
	private String calcDateString(final BarData barData, final int pointIncrement)
	{
		String dateString = "";
		final GregorianCalendar date = barData.getTime();
		if (date != null)
		{
			dateString = DAILY_DATE.format(date.getTime());
			// 1005 = intraday interval, 1000 = tick interval
			if (pointIncrement == 1005)
			{
				dateString = INTRADAY_DATE.format(date.getTime());
			} else if (pointIncrement == 1000)
			{
				dateString = TICK_DATE.format(date.getTime());
			}
		}
		return dateString;
	}

	/**
	 * Projects the trend line linearly from its first click point on the first bar collection. For
	 * example, a first click at index 10 with price 50.0, slope 0.5 and currentIndex 14 gives 50.0
	 * + 0.5 * 4 = 52.0, which is formatted with the symbol's server and display price bases.
	 * Returns empty when the collection or its symbol data is missing or the line is not
	 * price-based, and paint treats empty as "skip this line".
	 */
	private String getTrendValue(final ChartView view, final TrendLineData trendLine, final int currentIndex)
	{
		String trendValue = "";
		final BarCollection barList = view.getBarCollection(0);
		if (barList != null)
		{
			final SymbolData symbolData = barList.getSymbolData();
			final BarGraphPoint clickPoint1 = trendLine.getFirstClickPoint();
			final GregorianCalendar date1 = clickPoint1.getDate();
			final int index1 = barList.getIndex(date1);
			final int indexDelta = currentIndex - index1;

			final double slope = trendLine.getSlope();
			final double rise = slope * indexDelta;

			final int yAxisType = trendLine.getYAxisType();
			// only price-based trend lines get a value
			if (yAxisType == 1)
			{
				final double doublePrice = clickPoint1.getDoublePrice();
				final double doubleValue = doublePrice + rise;
				if (symbolData != null)
				{
					trendValue = NumberFormatUtil.roundDoubleToDollarDisplay(doubleValue, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
				}
			}
		}
		return trendValue;
	}

	@Override
	public void paint(final Graphics g, final JComponent layer)
	{
		// The view is painted first so that the strip lands on top of it.
		super.paint(g, layer);
		final Graphics2D g2 = (Graphics2D) g;
		// turn on antialiasing with text
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// turn on antialiasing for the rest
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (showChartInfo)
		{

			// The pointer is read from the screen rather than from a mouse event, so the strip
			// follows the mouse whenever the layer repaints.
			final PointerInfo pointer = MouseInfo.getPointerInfo();
			if (pointer != null)
			{
				final Point point = pointer.getLocation();
				final ChartView view = ((JLayer<ChartView>) layer).getView();
				final Color layerColor = view.getInfoLayerColor();
				final Color layerFontColor = view.getInfoLayerFontColor();
				final float layerAlpha = view.getInfoLayerAlpha();

				// Converting to graph coordinates lets the x position map directly to a bar index.
				SwingUtilities.convertPointFromScreen(point, view.getGraph());
				final int barIndex = view.getGraph().getBarIndexAt(point.x);
				final int barCount = view.getParentView().getSymbolCount();
				Font infoLayerFont = view.getInfoLayerFont();
				if (infoLayerFont == null)
				{
					infoLayerFont = MultiChartView.DEFAULT_INFO_LAYER_FONT;
				}

				g2.setFont(infoLayerFont);
				final FontMetrics metrics = g2.getFontMetrics(infoLayerFont);
				// Baseline of the first row, which puts the top of its background at y = 0: with
				// height 15 and descent 3 the baseline is 12, and the rectangle top is 12 - 15 + 3
				// = 0. This local value shadows the field of the same name.
				final int startY = metrics.getHeight() - metrics.getDescent();
				final int viewIndex = view.getParentView().getChartIndex(view);

				// add the date label
				String date = "";
				// One row per bar collection, each placed one line height below the previous one;
				// a missing collection leaves its row empty.
				for (int barListIndex = 0; barListIndex < 2; barListIndex++)
				{
					final BarCollection barCol = view.getBarCollection(barListIndex);
					if (barCol != null)
					{
						// put yaxis size here if needed
						startX = 0;
						final int yOffset = metrics.getHeight() * barListIndex;
						// if we have more than 1 chart adjust the location
						if (barCount > 1)
						{
							final YAxisCardView yAxis = view.getLeftYAxis();
							if (yAxis != null)
							{
								startX = yAxis.getWidth();
							}
						}
						// A negative index (pointer not over a bar) skips the date label.
						if (barIndex >= 0)
						{
							// find if date is in the collection for the current
							// bar list

							final BarData barData = barCol.getBarAt(barIndex);
							date = calcDateString(barData, view.getTimeInterval()) + " ";

							// Background at the layer alpha first, then the composite is reset to
							// opaque so the text stays fully readable.
							g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, layerAlpha));
							g2.setColor(layerColor);
							g2.fillRect(startX, startY - metrics.getHeight() + metrics.getDescent() + yOffset, metrics.stringWidth(date), metrics.getHeight());

							g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
							g2.setColor(layerFontColor);
							g2.drawString(date, startX, startY + yOffset);
							startX += metrics.stringWidth(date);

						}

						// add the trend ine label if there is one for this
						// barlist
						final ArrayList<TrendLineData> trendLines = view.getTrendLines(barListIndex);
						final StringBuilder trendBuffer = new StringBuilder();
						// Trend values are gathered only for the chart at index 0 of its parent.
						if (viewIndex == 0)
						{
							// only do this for charts 0;
							if (trendLines != null)
							{
								for (final TrendLineData trendLine : trendLines)
								{
									final String trendValue = getTrendValue(view, trendLine, barIndex);
									if (!trendValue.isEmpty())
									{
										trendBuffer.append("Trend ").append(trendValue).append(" ");
									}
								}
							}
						}// end chart index 0 check
						final String trendString = trendBuffer.toString();
						// this will repeat for each study
						final Enumeration<?> studyEnum = view.getStudyCollectionElements(barListIndex);
						while (studyEnum.hasMoreElements())
						{
							final StudyInfoData studyInfoData = (StudyInfoData) studyEnum.nextElement();
							if (studyInfoData.isShowInStudyPopup())
							{
								// Iterates over a snapshot of the results; copyOf throws if any
								// result is null.
								final List<StudyResultData> results = ImmutableList.copyOf(studyInfoData.getResults());
								for (StudyResultData data : results)
								{
									final int barListSize = view.getParentView().getBarListSize(barListIndex);
									final int numResults = data.size();
									// Results can be shorter than the bar list, so the bar index
									// is shifted to align them: with 100 bars, 80 results and bar
									// 50, the result read is 30.
									final int diffResultSize = barListSize - numResults;
									if (barIndex < barListSize)
									{
										// could be multiple color studies
										Color studyColor = Color.WHITE;
										Color[] studyColorArray = data.getColor();
										if (studyColorArray == null)
										{
											studyColorArray = new Color[] { Color.WHITE };
										}
										studyColor = studyColorArray[0];
										// Multi-color studies, or ones whose first color is null,
										// use the layer font color.
										if (studyColor == null || studyColorArray.length > 1)
										{
											studyColor = layerFontColor;
										}
										final String value = data.getStringResultAt(barIndex - diffResultSize);
										final String studyName = data.getName();
										final String studyString = studyName + " " + value + " ";

										g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, layerAlpha));
										g2.setColor(layerColor);
										g2.fillRect(startX, startY - metrics.getHeight() + metrics.getDescent() + yOffset, metrics.stringWidth(studyString),
												metrics.getHeight());

										g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
										g2.setColor(studyColor);
										g2.drawString(studyString, startX, startY + yOffset);
										startX += metrics.stringWidth(studyString);

									}
								}
							}
						}

						// Trend text is drawn last in the row; startX is not advanced because
						// nothing follows it.
						if (!trendString.isEmpty())
						{
							g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, layerAlpha));
							g2.setColor(layerColor);
							g2.fillRect(startX, startY - metrics.getHeight() + metrics.getDescent() + yOffset, metrics.stringWidth(trendString), metrics.getHeight());

							g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
							g2.setColor(layerFontColor);
							g2.drawString(trendString, startX, startY + yOffset);
						}

					}
				}
			}
		}

	}

	/**
	 * An old value of 0 never equals the Boolean new value, so the event is always delivered;
	 * JLayer passes it on to applyPropertyChange.
	 */
	@Override
	@SuppressWarnings("boxing")
	public void showChartInfo()
	{
		firePropertyChange("showchartinfo", 0, true);
	}

	@Override
	@SuppressWarnings("boxing")
	public void hideChartInfo()
	{
		firePropertyChange("showchartinfo", 0, false);
	}

	@SuppressWarnings("boxing")
	public void setDirty()
	{
		// This fires a "message" event with the new value false.
		firePropertyChange("message", 0, false);
	}

	@Override
	public void applyPropertyChange(final PropertyChangeEvent pce, final JLayer layer)
	{
		// used to communication between the view and layer
		if ("showchartinfo".equals(pce.getPropertyName()))
		{
			final Object value = pce.getNewValue();
			if (value instanceof Boolean)
			{
				showChartInfo = (Boolean) value;
				layer.repaint();
			}
		}
	}

}
