/*
 * Paints the price-chart area for up to two bar collections held by the owning ChartView.
 * Depending on state it draws a loading text, an error or empty-data message, or the grids,
 * studies, trend lines, automatic field lines and last-price marker. Horizontal layout comes from
 * dividing the bar region's width by the bar count, or by the total equivolume width in
 * variable-width mode. The same per-data figure turns mouse positions back into bar indices, dates
 * and prices. Inner listeners use the parent view's cursor mode to create, select, drag, snap and
 * delete trend lines. The selected TrendLineView and the one being dragged are kept in fields and
 * written back through ChartView.addTrendLine.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.BarGraphPoint;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.TrendLineData;
import com.rentazo.fa.data.chart.studies.StudyResultMetaData;
import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

public class BarGraphView extends JComponent {

	/**
	 * Loaded once when the class initializes; the two message constants below are read from it at
	 * the same time, so a missing key makes class initialization fail.
	 */
	private static ResourceBundle resource = ResourceBundle.getBundle(ChartLangBundle.class.getName());

	private static final String LOADING_STRING = resource.getString("Loading_Msg");

	private static final String EQUIVOLUME_ERROR = resource.getString("BGV_EquivolumeError_Msg");

	/**
	 * The preferred size is scaled through ScaleUtil, and getMaximumSize returns the same value.
	 */
	private static final int PREFFERED_HEIGHT = ScaleUtil.deriveSize(100);

	private static final int PREFFERED_WIDTH = ScaleUtil.deriveSize(100);

	/**
	 * Target spacing in pixels between minor vertical grid lines; paintMinorGrids turns it into a
	 * stride counted in bars.
	 */
	private static final int MINOR_GRID_WIDTH = 50;

	private ChartView chartView;

	private BarGraphMouseListener mouseAdapter;

	private BarGraphMouseInputAdapter mouseMotionListener;

	private TrendLineView currentTrendLineView;

	private BarGraphKeyListener keyListener;

	/**
	 * When false, paintComponent draws nothing at all, not even the border lines; it is switched
	 * through setDoDrawing.
	 */
	private boolean doDrawing = true;

	/**
	 * Dash arrays alternate drawn and blank lengths in pixels, so {4, 1} draws 4 pixels and then
	 * leaves a 1-pixel gap.
	 */
	private static final float[] dashPattern = {4, 1};

	private static final float[] majorTimedashPattern = {10, 1};

	private static final float[] lastLineDashPattern = {2, 4};

	private static final float[] automaticLineDashPattern = {6, 2};

	/**
	 * basicStroke is used for the minor vertical, horizontal and x major grids, majorTimeStroke
	 * for the major time grid, and lastLineStroke for the last-price line.
	 */
	private static final BasicStroke basicStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dashPattern, 0f);

	private static final BasicStroke majorTimeStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, majorTimedashPattern, 0f);

	private static final BasicStroke lastLineStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, lastLineDashPattern, 0f);

	/**
	 * The two 2.5-pixel strokes are chosen per automatic field line by its line style: DOTTED uses
	 * the dashed one and every other style uses the solid one.
	 */
	private static final BasicStroke automaticDottedLineStroke = new BasicStroke(2.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.5f, automaticLineDashPattern, 0f);

	private static final BasicStroke automaticSolidLineStroke = new BasicStroke(2.5f);

	/**
	 * Set while the mouse drags a trend line or one of its end points; mouseReleased saves it
	 * through addTrendLine and clears it.
	 */
	private TrendLineView trendLineDragged;

	/**
	 * Scratch polygon shared by both arrow heads in paintLastLine; it is reset before each
	 * triangle is built.
	 */
	private Polygon lastLinePolygon = new Polygon();

	/**
	 * Two mouse listeners are attached: BarGraphMouseListener handles press and release, while
	 * BarGraphMouseInputAdapter is added as both a mouse and a motion listener so it receives
	 * clicks as well as drags.
	 */
	public BarGraphView(ChartView chartView) {
		setFont(LAFSettings.getDialogFont());
		setOpaque(false);
		this.chartView = chartView;
		mouseAdapter = new BarGraphMouseListener(this);
		addMouseListener(mouseAdapter);
		mouseMotionListener = new BarGraphMouseInputAdapter();
		addMouseListener(mouseMotionListener);
		addMouseMotionListener(mouseMotionListener);
		keyListener = new BarGraphKeyListener(this);
		addKeyListener(keyListener);
	}

	public KeyListener getKeyListener() {
		return keyListener;
	}

	public Dimension getMinimumSize() {
		// Keeps the current width and asks for at least 40 pixels of height.
		return new Dimension(getWidth(), 40);
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		return new Dimension(PREFFERED_WIDTH, PREFFERED_HEIGHT);
	}

	/**
	 * Half of the per-data width, kept as a float; at 10 pixels per bar this gives 5.0.
	 */
	public float getFloatBarWidth(boolean isVariableWidth) {
		float barWidth;
		barWidth = getXPixelPerData(isVariableWidth);
		barWidth = barWidth / 2.0f;
		return barWidth;
	}
	
	public int getBarWidth(boolean isVariableWidth) {
		int barWidth;
		// The bars need to draw with 1px space between them.
		barWidth = (int) (getXPixelPerData(isVariableWidth) - 2f);
		barWidth /= 2;
		if ( barWidth < 1 )
		{
			barWidth = 1;
		}

		return barWidth;
	}

	/**
	 * Width of the region where bars are laid out; in fixed-width mode the x-axis buffer on the
	 * right is excluded, so a 1000-pixel view with a 50-pixel buffer gives 950.
	 */
	public int getWidthMinusBuffer(boolean isVariableWidth) {
		int theWidth = getWidth();
		if (!isVariableWidth ) {
			XAxisView xAxis = chartView.getXAxis();
			theWidth -= xAxis.getBufferSize(isVariableWidth);
		}
		else
		{
			// Equi-volume charts only leave a 1 pixel margin on the right.
			theWidth -= 1;
		}
		return theWidth;
	}

	public float getXPixelPerData(boolean isVariableWidth) {
		return calculatePixelPerData(isVariableWidth);
	}

	public YAxisCardView getYAxis(int barListIndex)
	{
		// Only needs to be used when this graph has 2 barLists. Otherwise, use normal
		// chartView.getYAxis() method for norm process. Left YAxis for barListIndex of 1.
		YAxisCardView yAxis = chartView.getYAxis();
		// Index 0 maps to the main axis and any other value, including -1, maps to the left axis.
		if ( barListIndex != 0 )
		{
			// Left Y-Axis
			yAxis = chartView.getLeftYAxis();
		}
		return yAxis;
	}

	/**
	 * Calculates how many pixels are used per data point.
	 */
	public float calculatePixelPerData(boolean isVariableWidth) {
		float xPixelPerData = 0;
		// Uses the master collection, which is collection 0, or collection 1 when collection 0 is
		// null.
		BarCollection barList = getBarCollection();
		if ( barList == null )
		{
			xPixelPerData = 0f;
		}
		else
		{		
			int numOfPoints;
			if ( isVariableWidth )
			{
				numOfPoints = barList.getTotalEQVolWidths();
			}
			else
			{
				numOfPoints = barList.size();
			}
			
			// If there are no bars, then don't let a divide by zero occur.
			if ( numOfPoints == 0 ) {
				xPixelPerData = 1f;
			}
			else
			{
				int theWidth = getWidthMinusBuffer(isVariableWidth);
				// Example: a 600-pixel view with a 50-pixel buffer leaves 550 pixels, and 110 bars
				// gives 5.0 pixels per bar. In variable-width mode the divisor is the sum of
				// equivolume widths instead of the bar count.
				xPixelPerData = ((float) theWidth) / ((float) numOfPoints);
			}
		}

		return xPixelPerData;
	}

	/**
	 * @return the number of data points that chartView contains that also have filled in data.
	 */
	public int getFilledBarListSize() {
		// Takes the larger of the two collections' filled counts, so the value reflects whichever
		// symbol has more data.
		return Math.max(chartView.getFilledBarListSize(0), chartView.getFilledBarListSize(1));
	}
	
	/**
	 * @return the total number of data points that chartView contains.
	 */
	public int getBarListSize() {
		// Because this is the larger of both sizes, the grid painters draw whenever either
		// collection has bars.
		return Math.max(chartView.getBarListSize(0), chartView.getBarListSize(1));
	}

	public ChartView getChartView() {
		return chartView;
	}

	public Color getStudyColor(StudyInfoData studyInfoData, int barListIndex) {
		Color studyColor = null;
		// Slot 0 of the result metadata gives the main study colour; when it is absent the
		// symbol's scheme colour is used.
		StudyResultMetaData metaData = studyInfoData.getStudyResultMetaDataAt(0);
		if (metaData != null) {
			studyColor = metaData.getFirstColor();
		}
		else {
			studyColor = getSymbolColor(barListIndex);
		}
		return studyColor;
	}

	public Color getStudyUpColor(StudyInfoData studyInfoData) {
		Color upColor = null;
		// Slots 1, 2 and 3 of the metadata hold the up, down and same colours; each falls back to
		// the matching colour-scheme key when the slot is null.
		StudyResultMetaData metaData = studyInfoData.getStudyResultMetaDataAt(1);
		if (metaData != null) {
			upColor = metaData.getFirstColor();
		}
		else {
			ColorScheme currentScheme = chartView.getCurrentColorScheme();
			upColor = currentScheme.getColor("UP");
		}
		return upColor;
	}

	public Color getStudyDownColor(StudyInfoData studyInfoData) {
		Color downColor = null;
		StudyResultMetaData metaData = studyInfoData.getStudyResultMetaDataAt(2);
		if (metaData != null) {
			downColor = metaData.getFirstColor();
		}
		else {
			ColorScheme currentScheme = chartView.getCurrentColorScheme();
			downColor = currentScheme.getColor("DOWN");
		}
		return downColor;
	}

	public Color getStudySameColor(StudyInfoData studyInfoData) {
		Color sameColor = null;
		StudyResultMetaData metaData = studyInfoData.getStudyResultMetaDataAt(3);
		if (metaData != null) {
			sameColor = metaData.getFirstColor();
		}
		else {
			ColorScheme currentScheme = chartView.getCurrentColorScheme();
			sameColor = currentScheme.getColor("SAME");
		}
		return sameColor;
	}

	public Color getSymbolColor(int barListIndex) {
		ColorScheme currentScheme = chartView.getCurrentColorScheme();
		// The scheme key is built from the index, giving "SB0" or "SB1".
		return currentScheme.getColor("SB" + barListIndex);
	}

	protected void redrawTickChart() {
		repaint();
	}

	protected boolean isTickChart() {
		return chartView.isTickChart();
	}

	protected boolean isAlternatingColor() {
		return chartView.getTimeInterval() == 1005;
	}

	protected String getErrorMessage(int code, String symbolString) {
		String errorMessage = "";

		// Five codes get fixed text here, and four of those messages include the symbol. Any other
		// code is passed to ServerConstants.getNameOfError.
		switch (code) {
			case 4352:
				errorMessage += "Error subscribing to symbol " + symbolString + ".  Symbol not found.";
				break;

			case 8206:
				errorMessage += "Response timed out while subscribing to symbol";
				break;

			case 4353:
				errorMessage += "Error subscribing to symbol " + symbolString + ". Multiple matches.";
				break;

			case 4110:
				errorMessage += "Error subscribing to symbol " + symbolString + ". Not authorized for this exchange.";
				break;

			case 259:
				errorMessage += "Error subscribing to symbol " + symbolString + ".  No data found.";
				break;

			default:
				errorMessage += ServerConstants.getNameOfError(code);
		}

		return errorMessage;
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2D = (Graphics2D) g;
		// These hints favour speed with antialiasing off; paintLastLine and drawAutomaticFieldLine
		// switch antialiasing on for the same Graphics during the rest of the paint.
		g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);

		ColorScheme currentScheme = chartView.getCurrentColorScheme();
		Color foregroundColor = currentScheme.getColor("FG");
		Color borderColor = currentScheme.getColor("BORDER");

		if (doDrawing) {
			int width = getWidth();

			// The parent must be a ChartScrollPane; any other parent makes this cast throw
			// ClassCastException.
			ChartScrollPane parent = (ChartScrollPane) getParent();
			Rectangle viewRect = parent.getViewRect();
			int status = chartView.getStatus();
			// status 4 means the chart is still loading
			if (status == 4) {
				g.setColor(foregroundColor);
				FontMetrics metrics = g.getFontMetrics();
				Rectangle2D textSize = metrics.getStringBounds(LOADING_STRING, g);
				// Centres the text in the rightmost view-width strip of the component. For
				// example, width 1000, view width 400 and text width 100 give 600 + 150 = 750.
				int x = (int) (width - viewRect.width + ((viewRect.width - textSize.getWidth()) / 2.0));
				// Baseline at the vertical centre of the view rectangle, shifted down by the
				// ascent so the glyphs sit centred rather than above the middle.
				int y = (int) (((viewRect.height - textSize.getHeight()) / 2.0) + metrics.getAscent());
				g.drawString(LOADING_STRING, x, y);
			}
			else {
				String unknownSymbol = null;
				int errorCode = 0;
				boolean isEmpty = false;

				// go through each bar collection and check for symbol errors, stopping at the first error found.
				// keep a flag in case one of the collections is correct but empty.
				for (int barListIndex = 0; barListIndex < 2; barListIndex++) {
					BarCollection bc = chartView.getBarCollection(barListIndex);
					if (bc != null) {
						// There is a valid Barcollection
						if (bc.getErrorCode() == 0 || bc.getErrorCode() == 259) {
							if (bc.size() <= 0) {
								isEmpty = true;
							}
							continue;
						}

						// Any other code records the symbol, using the display string when symbol
						// data exists, and falls through to the break. An error on collection 0
						// therefore stops the scan before collection 1 is checked.
						unknownSymbol = bc.getSymbol();

						SymbolData symbolData = bc.getSymbolData();
						if (symbolData != null) {
							unknownSymbol = symbolData.getDisplaySymbolString();
						}

						errorCode = bc.getErrorCode();
					}
					else {
						// the Barcollection is null, so if the symbolData is also null, try the next barcollection..
						SymbolData symbolData = chartView.getParentView().getCurrentSymbolData(barListIndex);
						if (symbolData == null) continue;

						// There is apparently no barlist for this symbol, but we have symbol data, so there must be an error.
						errorCode = symbolData.getErrorCode();
						if (errorCode == 0) continue;

						unknownSymbol = symbolData.getDisplaySymbolString();
					}
					break;
				}

				boolean isVariableWidth = getIsVariableWidth();
				boolean showLeftAxis = getLeftYAxisVisible();
				// The checks run in priority order: the equivolume-with-left-axis message, then a
				// symbol error, then the empty notice, and only otherwise the real chart. A single
				// empty collection is enough to show the empty notice even when the other one has
				// bars.
				if ( isVariableWidth && showLeftAxis ) {
					String errorMessage = EQUIVOLUME_ERROR;
					g.setColor(foregroundColor);
					// Unlike the other messages, this one is placed at a fixed fifth of the width
					// and half the height rather than centred in the view.
					g.drawString(errorMessage, width / 5, getHeight() / 2);
				}
				else if (unknownSymbol != null) {
					String errorMessage = getErrorMessage(errorCode,unknownSymbol);
					g.setColor(foregroundColor);
					FontMetrics metrics = g.getFontMetrics();
					Rectangle2D textSize = metrics.getStringBounds(errorMessage, g);
					int x = (int) (width - viewRect.width + ((viewRect.width - textSize.getWidth()) / 2.0));
					int y = (int) (((viewRect.height - textSize.getHeight()) / 2.0) + metrics.getAscent());
					g.drawString(errorMessage, x, y);
				}
				else if (isEmpty) {
					g.setColor(foregroundColor);
					String message = "No market data available";
					FontMetrics metrics = g.getFontMetrics();
					Rectangle2D textSize = metrics.getStringBounds(message, g);
					int x = (int) (width - viewRect.width + ((viewRect.width - textSize.getWidth()) / 2.0));
					int y = (int) (((viewRect.height - textSize.getHeight()) / 2.0) + metrics.getAscent());
					g.drawString(message, x, y);
				}
				else {
					paintGrids(g2D, getXPixelPerData(isVariableWidth), isVariableWidth, getBarCollection());
					paintBarInfo(g2D,isVariableWidth);
				}
			}

			// The left border follows the visible area's x so it stays at the scroll position;
			// only the chart with index 0 also gets a top border line.
			g.setColor(borderColor);
			g.drawLine(viewRect.x, 0, viewRect.x, getHeight());

			int chartIndex = chartView.getChartIndex();
			if ( chartIndex == 0 )
			{
				g.drawLine(0, 0, getWidth(), 0);
			}
		}
	}

	/**
	 * Paint the last line on the bargraph view
	 */

	private void paintLastLine(Graphics2D g, BarCollection barList, YAxisCardView yAxis) {

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Anchors the dashed line at the close of the last filled bar, converted to a y pixel on
		// the given axis and the current axis type.
		BarData barData = barList.getLastFilledBar();
		long closeLng = barData.getClose();
		int theHeight = getHeight();
		int yAxisType = getYAxisType();
		int studyPixel = getYPixel(closeLng, yAxis, theHeight, yAxisType);
		int newWidth = getWidthMinusBuffer(getIsVariableWidth());
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		g.setStroke(lastLineStroke);
		Color color = chartView.getLastLineColor();
		if (color == null) {
			color = Color.ORANGE;
		}
		g.setColor(color);
		// Runs from the end of the bar region to the right edge, across the buffer, with no bars
		// under it.
		g.drawLine(newWidth, studyPixel, getWidth(), studyPixel);
		lastLinePolygon.reset();
		// The first triangle has its apex at the bar-region edge and its base 5 pixels to the
		// right; the second mirrors it at the component's right edge, so the arrows point outward.
		lastLinePolygon.addPoint(newWidth, studyPixel);
		lastLinePolygon.addPoint(newWidth + 5, studyPixel - 5);
		lastLinePolygon.addPoint(newWidth + 5, studyPixel + 5);
		g.fillPolygon(lastLinePolygon);
		lastLinePolygon.reset();
		lastLinePolygon.addPoint(getWidth(), studyPixel);
		lastLinePolygon.addPoint(getWidth() - 5, studyPixel - 5);
		lastLinePolygon.addPoint(getWidth() - 5, studyPixel + 5);
		g.fillPolygon(lastLinePolygon);
		// Stroke and colour are restored, but the antialiasing hint set above stays on for later
		// drawing.
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}

	protected void paintGrids(Graphics2D g2d, float xPixelPerData, boolean isVariableWidth, BarCollection barList) {
		ColorScheme currentScheme = chartView.getCurrentColorScheme();
		Color minorGridColor = currentScheme.getColor("MINORGRID");
		Color majorGridColor = currentScheme.getColor("MAJORGRID");

		Rectangle visibleRect = findViewableRect();
		// Bounds reach one data width past each side of the visible area so lines at the edges are
		// not dropped; at 5 pixels per bar with a view from 200 to 600 they are 195 and 605.
		int leftBound = (int) (visibleRect.x - xPixelPerData);
		int rightBound = (int) (visibleRect.x + visibleRect.width + xPixelPerData);

		Color oldColor = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();

		if (chartView.getMinorGridOn()) {
			paintMinorGrids(g2d, xPixelPerData, isVariableWidth, barList, minorGridColor, leftBound, rightBound);
		}

		if (chartView.getHorizontalGridOn()) {
			paintHorizontalGrids(g2d, barList, minorGridColor, leftBound, rightBound);
		}
		if (chartView.getMajorGridOn()) {
			paintXAxisMajorGrids(g2d, majorGridColor,isVariableWidth);
		}

		if (chartView.getMajorTimeGridOn()) {
			paintXAxisMajorTimeGrids(g2d, majorGridColor,isVariableWidth);
		}
		// The y major grid is drawn regardless of the grid toggles; the other four layers depend
		// on their ChartView flags.
		paintYAxisMajorGrids(g2d,barList,majorGridColor,leftBound,rightBound);

		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}

	protected void paintYAxisMajorGrids(Graphics g, BarCollection barList, Color majorGridColor,
			int leftBound, int rightBound) {

		if ( barList == null || getBarListSize() <= 0 ) {
			return;
		}

		g.setColor(majorGridColor);
		int theHeight = getHeight();
		// The collection is matched by identity to pick its axis. A collection that is neither one
		// gives -1, which getYAxis maps to the left axis.
		YAxisCardView yAxis = getYAxis(getBarCollectionIndex(barList));
		int[] yMajorGrids = yAxis.getMajorGrids();
		for (int i = 0; i < yMajorGrids.length; i++) {
			// Grid values are pixel offsets from the bottom, so they are flipped into component
			// coordinates by subtracting them from the height.
			int y = theHeight - yMajorGrids[i];
			g.drawLine(leftBound, y, rightBound, y);
		}
	}

	protected void paintBarInfo(Graphics g, boolean isVariableWidth)
	{
		// Get total width of graph without buffer.
		int theWidth = getWidthMinusBuffer(isVariableWidth);

		float xPixelPerData = calculatePixelPerData(isVariableWidth);

		JScrollPane scrollPane = chartView.getScrollpane();
		JViewport viewPort = scrollPane.getViewport();
		// These bounds come from the scroll pane's viewport, whereas paintGrids takes its bounds
		// from chartView.findViewableRect.
		Rectangle visibleRect = viewPort.getViewRect();
		int leftBound = (int) (visibleRect.x - xPixelPerData);
		int rightBound = (int) (visibleRect.x + visibleRect.width + xPixelPerData);

		// Collections are painted in index order, studies first, then trend lines, then automatic
		// field lines. Collection 1's layers therefore land on top of collection 0's.
		for ( int barListIndex = 0; barListIndex < 2; barListIndex++ )
		{
			BarCollection barList = chartView.getBarCollection(barListIndex);
			if ( barList != null )
			{
				paintStudies(g,theWidth,barList,barListIndex,xPixelPerData,isVariableWidth,leftBound,rightBound);
				drawTrendLines(g, barListIndex);
				paintAutomaticFieldLines((Graphics2D)g, barList, getYAxis(barListIndex));
			}
		}
	}

	protected void paintStudies(Graphics g, int theWidth, BarCollection barList, int barListIndex, float xPixelPerData, 
			boolean isVariableWidth, int leftBound, int rightBound)
	{
		// Each study of this collection is painted in enumeration order; null entries are skipped.
		Enumeration<?> enumeration = chartView.getStudyCollectionElements(barListIndex);

		while (enumeration.hasMoreElements()) {
			StudyInfoData studyInfoData = (StudyInfoData) enumeration.nextElement();
			if (studyInfoData != null) {
				paintStudy(g, barList, studyInfoData, theWidth, barListIndex, xPixelPerData, isVariableWidth, leftBound, rightBound);
			}
		}

		// The last-price line needs both the day buffer to be shown and the per-collection
		// setting; it is drawn after the studies so it lies above them.
		if (chartView.isDisplayDayBuffer() && chartView.showLastPriceLine(barListIndex) )
		{
			YAxisCardView yAxis = getYAxis(barListIndex);
			paintLastLine((Graphics2D) g, barList, yAxis);
		}
	}

	protected void paintAutomaticFieldLines(Graphics2D g, BarCollection barList, YAxisCardView yAxis) {

		// The field lines come from one shared helper list, not from this chart.
		// lineBelongsToChart decides per line, using the symbol's attribute for that field,
		// whether it is drawn here.
		List<AutomaticFieldLine> fieldLines = AutomaticFieldLineHelper.getAllFieldLines();
		if (fieldLines.size() > 0) {
			SymbolData symbolData = barList.getSymbolData();
			if (symbolData != null) {
				// Decide if the field line belongs in this chart. If it does, get the attribute 
				// value associated with that line, and draw the line

				for (AutomaticFieldLine line : fieldLines) {
					SymbolAttributeData attr = symbolData.getAttribute(line.getFieldID());
					if (AutomaticFieldLineHelper.lineBelongsToChart(chartView, line, attr)) {
						// The symbol index from the parent view picks the label side in
						// drawAutomaticFieldLine, and the server price base scales decimal
						// attribute values.
						drawAutomaticFieldLine(line, g, attr, yAxis, symbolData.getServerPriceBase(), 
								chartView.getParentView().getSymbolIndex(barList));
					}
				}
			}
		}
	}

	private void drawAutomaticFieldLine(AutomaticFieldLine line, Graphics2D g, SymbolAttributeData attr, YAxisCardView yAxis, int priceBase, int symbolIndex) {
		int yAxisType = getYAxisType();
		long attrValue = 0;
		// Converts the attribute to a long on the same scale as bar prices. Integer attributes are
		// used as is, decimal ones are scaled by the server price base, and any other type stays
		// 0.
		if (attr instanceof IntegerAD) {
			attrValue = ((IntegerAD)attr).getLongValue();
		} else if (attr instanceof DoubleAD) {
			attrValue = NumberFormatUtil.getLongValue(((DoubleAD)attr).getDoubleValue(), priceBase);
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Stroke oldStroke = g.getStroke();
		int theHeight = getHeight();
		int studyPixel = getYPixel(attrValue, yAxis, theHeight, yAxisType);		
		// A value whose pixel falls above the top or below the bottom of the graph is not drawn at
		// all, so no label appears either.
		if (studyPixel < 0 || studyPixel > theHeight) {
			// don't draw the value if it's out of the height of the graph.
		}
		else {
			AutomaticFieldLine.LineStyle lineStyle = line.getLinePattern();
			if (lineStyle == AutomaticFieldLine.LineStyle.DOTTED) {
				g.setStroke(automaticDottedLineStroke);
			}
			else {
				g.setStroke(automaticSolidLineStroke);
			}

			Color color = line.getLineColor();
			g.setColor(color);
			// The line spans the full component width, including the right buffer.
			g.drawLine(0, studyPixel, getWidth(), studyPixel);

			if (line.getShowValue()) {

				// The bold font and the line colour stay set on g after this method; only the
				// stroke is restored at the end.
				g.setFont(getFont().deriveFont(Font.BOLD));

				FontMetrics metrics = g.getFontMetrics(g.getFont());
				String lblString = line.getSymbolField().toString();
				String lblAttrString = "(" + attr.toString() + ")"; 
				// For symbol index 1 both labels sit at the left edge of the visible x-axis
				// rectangle; otherwise they are right-aligned to its right edge. The field name
				// goes 2 pixels above the line and the bracketed value 12 pixels below it.
				if (symbolIndex == 1) {
					g.drawString(lblString, (int) chartView.getXAxis().getVisibleRect().getMinX() + 4, studyPixel - 2);
					g.drawString(lblAttrString, (int) chartView.getXAxis().getVisibleRect().getMinX()  + 2, studyPixel + 12);
				}
				else {
					g.drawString(lblString,  (int) chartView.getXAxis().getVisibleRect().getMaxX() - metrics.stringWidth(lblString) - 4, studyPixel - 2);
					g.drawString(lblAttrString,  (int) chartView.getXAxis().getVisibleRect().getMaxX() - metrics.stringWidth(lblAttrString) - 2, studyPixel + 12);
				}
			}
		}
		g.setStroke(oldStroke);
	}

	public void paintStudy(Graphics g, BarCollection barList, StudyInfoData studyData, int theWidth, int barListIndex, 
			float xPixelPerData, boolean isVariableWidth, int leftBound, int rightBound)
	{
		ColorScheme currentScheme = chartView.getCurrentColorScheme();

		List<StudyResultData> results = studyData.getResults();

		// lock down this array of StudyResultData, so that we don't deadlock on the change listener
		// run from another thread.
		synchronized (results) {

			// When the first result's draw type is 9, 10 or 6, one painter (bar, candlestick or
			// equivolume) draws the whole study, with no single result or colour passed. Any other
			// first type makes each result be painted separately below.
			if ( ! results.isEmpty() && results.get(0).getDrawType() == 9 )
			{
				StudyPainter painter = new BarPainter();
				painter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, null, null, false, 
						xPixelPerData, isVariableWidth, leftBound, rightBound);
			}
			else if ( ! results.isEmpty() && results.get(0).getDrawType() == 10 )
			{
				StudyPainter painter = new CandlestickPainter();
				painter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, null, null, false, 
						xPixelPerData, isVariableWidth, leftBound, rightBound);
			}
			else if ( ! results.isEmpty() && results.get(0).getDrawType() == 6 )
			{
				StudyPainter painter = new EquivolumePainter();
				painter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, null, null, false, 
						xPixelPerData, isVariableWidth, leftBound, rightBound);
			}
			else
			{
				Iterator<StudyResultData> studyInfoDataIterator = results.iterator();
				int i = 0;
				while (studyInfoDataIterator.hasNext())
				{
					StudyResultData studyResult = studyInfoDataIterator.next();
					// The scheme colour is picked by counter i, and a result's own colour array
					// replaces it when present. Element 0 becomes the current Graphics colour
					// before the painter runs.
					Color[] studyColor = currentScheme.getStudyColor(barListIndex, i);
					Color[] studyResultColor = studyResult.getColor();
					if (studyResultColor != null) 
					{
						studyColor = studyResultColor;
					}
					g.setColor(studyColor[0]);
					
					int drawType = studyResult.getDrawType();

					switch ( drawType )
					{
					// Types 9, 10 and 6 draw nothing when they appear in this per-result loop.
					case 9:
						break;

					case 10:
						break;

					case 6:
						break;

					case 3:
						StudyPainter fPainter = new FilledLinePainter();
						fPainter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, studyResult, studyResultColor, false, 
								xPixelPerData, isVariableWidth, leftBound, rightBound);
						break;

					case 2:
						{
							StudyPainter hPainter = new HistogramPainter();
							hPainter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, studyResult, studyResultColor, false, 
									xPixelPerData, isVariableWidth, leftBound, rightBound);
						}

						break;

					// Types 0 and 1 are the only ones that advance the colour counter. For results
					// [line, histogram, line] the scheme colours used are 0, 1 and 1.
					case 0:
						i++;
						break;

					case 1:
						StudyPainter painter = new LinePainter();
						painter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, studyResult, studyResultColor, false, 
								xPixelPerData, isVariableWidth, leftBound, rightBound);
						i++;
						break;

					case 7:
						StudyPainter vPainter = new VerticalReferencePainter();
						vPainter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, studyResult, studyResultColor, false, 
								xPixelPerData, isVariableWidth, leftBound, rightBound);
						break;

					case 8:
						StudyPainter haPainter = new HeaderArrowPainter();
						haPainter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, studyResult, studyResultColor, false, 
								xPixelPerData, isVariableWidth, leftBound, rightBound);
						break;

					// Type 5 uses the same histogram painter as type 2 but passes true for the
					// boolean argument.
					case 5:
						{
							StudyPainter hcPainter = new HistogramPainter();
							hcPainter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, studyResult, studyResultColor, true, 
									xPixelPerData, isVariableWidth, leftBound, rightBound);
						}
						break;
						
						case 4:
							StudyPainter pPainter = new PointsPainter();
							pPainter.paintStudy((Graphics2D)g, barList, this, barListIndex, theWidth, chartView, studyData, studyResult, studyResultColor, false, 
									xPixelPerData, isVariableWidth, leftBound, rightBound);
							break;
					}
				}
			}
		}
	}

	private double getYPixelPerData(int barListIndex) {
		YAxisCardView yAxis = getYAxis(barListIndex);
		return yAxis.getPixelPerData();
	}

	private long getYValue(int inPixel, int barListIndex) 
	{
		YAxisCardView yAxis = getYAxis(barListIndex);
		return yAxis.getYValue(inPixel);
	}

	// Converts the given value into a pixel offset from the top of the graph.
	public int getYPixel(long inValue, YAxisCardView yAxis, int inHeight, int yAxisType)
	{
		YAxisView yAxisView = yAxis.getYAxis(yAxisType);
		int pixelFromBottom = yAxisView.getYPixelFromBottom(inValue);

		return inHeight - pixelFromBottom;
	}

	/**
	 * This is a special method that is designed to find the x location of a point
	 * on the Barcollection.  The barList index defines which barCollection to get
	 * the date information from.  One should use the same index as the call index
	 * they are calling this method from.
	 *   Note: this method doesn't look to find which bar it intersects with, but rather
	 * the spot where the GregorianCalendar should be if it was in the graph. 
	 */
	public int getXPixel(GregorianCalendar date, int barListIndex)
	{
		BarCollection barList = chartView.getBarCollection(barListIndex);
		if ( barList == null )
		{
			return -1;
		}
		
		// get the bar index of where this date should be if it was in the graph
		int barIndex = barList.getIndex(date) + 1;
		int xPixel = -1;

		if (barIndex >= 1) {
			float pixelPerData = getXPixelPerData(getIsVariableWidth());
			xPixel = (int) (barIndex * pixelPerData);
		}

		return xPixel;
	}

	/**
	 * Repaints the last bar after the bar is updated with data
	 */
	protected void  redrawLastBar(boolean isVariableWidth) {
		// The per-data width is rounded and doubled, and the repaint starts one per-data width
		// before the bar region's end. Example: 5.4 pixels gives 5, then 10; width 1000 and buffer
		// 50 give xpos 945 and a 55-pixel-wide repaint.
		int lastSize = (int)((getXPixelPerData(isVariableWidth) + 0.5));

		// Double the lastSize then have the refresh xValue shifted by the same amount.
		lastSize *= 2;
		XAxisView xAxis = chartView.getXAxis();
		int bufferSize = xAxis.getBufferSize(isVariableWidth);
		int xpos = getWidth() - bufferSize - (lastSize / 2);

		// Nothing is repainted here when ILFrame.isMDI reports true for this component.
		if (!ILFrame.isMDI(this)) {
			int buffer = getWidth() - xpos;
			repaint(xpos, 0, buffer, getHeight());
		}
	}

	protected void paintXAxisMajorGrids(Graphics2D g2d, Color majorGridColor,boolean isVariableWidth) {
		if ( getBarListSize() <= 0 ) {
			return;
		}

		g2d.setColor(majorGridColor);
		g2d.setStroke(basicStroke);
		int theHeight = getHeight();
		XAxisView xAxis = chartView.getXAxis();
		Integer[] xMajorGrids = xAxis.getMajorGrids(isVariableWidth);

		int theWidth = getWidth();
		theWidth -= xAxis.getBufferSize(isVariableWidth);

		for (int i = 0; i < xMajorGrids.length; i++) {
			// Offsets are measured leftward from the end of the bar region. With a 950-pixel
			// region, an offset of 100 draws the line at x = 850; these lines are not clipped to
			// the visible bounds.
			int gridMark = theWidth - xMajorGrids[i].intValue();
			g2d.drawLine(gridMark, 0, gridMark, theHeight);
		}
	}

	protected void paintXAxisMajorTimeGrids(Graphics2D g2d, Color majorGridColor, boolean isVariableWidth) {
		if ( getBarListSize() <= 0 ) {
			return;
		}

		g2d.setColor(majorGridColor);
		g2d.setStroke(majorTimeStroke);
		int theHeight = getHeight();
		XAxisView xAxis = chartView.getXAxis();
		Integer[] xMajorGrids = xAxis.getMajorTimeGrids(isVariableWidth);

		int theWidth = getWidth();
		theWidth -= xAxis.getBufferSize(isVariableWidth);

		for (int i = 0; i < xMajorGrids.length; i++) {
			int gridMark = theWidth - xMajorGrids[i].intValue();			
			g2d.drawLine(gridMark, 0, gridMark, theHeight);
		}
	}

	/**
	 * Return the index (0 or 1) of this barList to find the yAxis from. Yaxis index of 1
	 * corresponds one to one with an index of 1 in the chartView.getBarCollection(1) method.
	 */
	protected int getBarCollectionIndex(BarCollection inBarList)
	{
		int index = -1;
		BarCollection barList0 = chartView.getBarCollection(0);
		BarCollection barList1 = chartView.getBarCollection(1);

		// The match uses identity, not equals, so only the exact objects held by ChartView give 0
		// or 1, and anything else gives -1.
		if (inBarList == barList0) {
			index = 0;
		}
		else if (inBarList == barList1) {
			index = 1;
		}

		return index;
	}

	/**
	 * Get the BarGraph's master Barcollection- That is the barCollection (SymbolData)
	 * that the graph is linked to. If the first BarCollection is null, return the 2nd.
	 */
	protected BarCollection getBarCollection() {
		BarCollection barList = chartView.getBarCollection(0);
		if (barList == null) {
			barList = chartView.getBarCollection(1);
		}

		return barList;
	}

	protected void paintHorizontalGrids(Graphics2D g2d, BarCollection barList, Color minorGridColor, int leftBound, int rightBound) {
		if ( barList == null || getBarListSize() <= 0 ) {
			return;
		}

		int barListIndex = getBarCollectionIndex(barList);

		g2d.setColor(minorGridColor);
		g2d.setStroke(basicStroke);
		int theHeight = getHeight();
		YAxisCardView yAxis = getYAxis(barListIndex);
		int[] yMinorGrids = yAxis.getMinorGrids();
		for (int i = 0; i < yMinorGrids.length; i++) {
			int y = theHeight - yMinorGrids[i];
			g2d.drawLine(leftBound, y, rightBound, y);
		}
	}

	protected void paintMinorGrids(Graphics2D g2d, float xPixelPerData, boolean isVariableWidth, 
			BarCollection barList, Color minorGridColor, int leftBound, int rightBound) {
		if ( barList == null ) {
			return;
		}

		g2d.setColor(minorGridColor);
		g2d.setStroke(basicStroke);

		int theHeight = getHeight();

		// numOfBars represents how many bars to skip each time when drawing the minor
		// gridlines, so that they stay roughly MINOR_GRID_WIDTH pixels apart.
		int numOfBars = (int) (MINOR_GRID_WIDTH / xPixelPerData);
		if (numOfBars == 0) {
			numOfBars = 1;
		}
		if (numOfBars > 0) {
			int barSize = barList.size();

			if ( isVariableWidth )
			{
				barSize = barList.getTotalEQVolWidths();
			}

			// Lines start at x = 0 and step left to right; the bound is inclusive, so a line also
			// falls on the far end when the count divides evenly. Only lines inside the padded
			// visible bounds are drawn.
			for (int i = 0; i <= barSize; i += numOfBars) {
				int xPixel = (int) (xPixelPerData * i);
				if (xPixel >= leftBound && xPixel <= rightBound) {
					g2d.drawLine(xPixel, 0, xPixel, theHeight);					
				}
			}
		}
	}

	public Rectangle findViewableRect()
	{
		return chartView.findViewableRect();
	}

	public int getBarIndexAt(int location)
	{
		int numIntBars = 0;
		BarCollection barList = getBarCollection();
		if ( barList != null ) {

			boolean isVariableWidth = getIsVariableWidth();
			int theWidth = getWidthMinusBuffer(isVariableWidth);
			float diff = 0f;
			// Distance is measured back from the end of the bar region; any location to the right
			// of it counts as zero bars from the end.
			if (location <= theWidth ) {
				diff = theWidth - location;
			}

			float pixelPerData = getXPixelPerData(isVariableWidth);
			float numBars = diff / pixelPerData;
			// Example: region 550, 5 pixels per bar, location 520 gives diff 30 and 6 bars from
			// the end.
			numIntBars = Math.round(numBars);
					
			if ( isVariableWidth )
			{
				int numOfPoints = barList.getTotalEQVolWidths();
				
				// widthsToCount is the number of equivolume widths to go into the barCollection
				// to find the correct bar
				int widthsToCount = numOfPoints - numIntBars;
				
				// totalWidths is a running total of the widths of all bars
				int totalWidths = 0;
				
				int barSize = barList.size();
				
				int i = 0;
				while ( i < barSize && totalWidths < widthsToCount)
				{
					// get the bar
					BarData barData = barList.getBarAt(i);
					int equiVolWidth = barData.getEquiVolumeWidth();
					
					// total up the barEQWidth
					totalWidths += equiVolWidth;
					if ( totalWidths >= widthsToCount )
					{
						// found which bar to pick
						break;
					}

					i++;
				}
				
				// A target of 0 or less leaves i at 0; a target that is never reached leaves i
				// equal to the bar count.
				numIntBars = i;
			}
			else
			{
				// Convert the count of bars from the right side into an index from the left.
				numIntBars = getBarListSize() - numIntBars - 1;
				// Fixed-width example: with 110 bars and 6 bars from the end, the index is 110 - 6
				// - 1 = 103; a result below zero is clamped to 0. The count uses getBarListSize,
				// the larger of both collections.
				if ( numIntBars < 0 )
				{
					numIntBars = 0;
				}
			}
		}

		return numIntBars;
	}

	/**
	 * Returns the X pixel location of the bar closest to the given pixel location.
	 */
	public int getClosestBarXPixel(int location) {

		boolean isVariableWidth = getIsVariableWidth();
		int theWidth = getWidthMinusBuffer(isVariableWidth);
		float diff = 0f;
		if (location <= theWidth ) {
			diff = theWidth - location;
		}

		float xPixelPerData = getXPixelPerData(isVariableWidth);
		float numBars = diff / xPixelPerData;
		int numIntBars = Math.round(numBars);
		// Snaps to the nearest bar step counted from the region's end, then moves one pixel left.
		// Region 550, 5 pixels per bar, location 523: 27 / 5 = 5.4 rounds to 5, giving 550 - 25 -
		// 1 = 524.
		int returnXPoint = theWidth - ((int) (numIntBars * xPixelPerData));
		returnXPoint = returnXPoint - 1;

		return returnXPoint;
	}

	protected void drawTrendLines(Graphics g, int barListIndex) {
		Iterator<TrendLineData> iterator = getTrendLineElements(barListIndex);

		if (iterator != null) {
			while (iterator.hasNext()) {
				TrendLineData trendLine = iterator.next();

				// Only trend lines stored for the current y-axis type are drawn. The selected one
				// is painted through the held view so its selection state shows, and the others
				// get a temporary view.
				if ( trendLine.getYAxisType() == getYAxisType() ) {
					if (currentTrendLineView != null && currentTrendLineView.getTrendLineData() == trendLine) {
						currentTrendLineView.paintComponent(g);
					}
					else {
						TrendLineView trendView = new TrendLineView(this, trendLine);
						trendView.paintComponent(g);
					}
				}
			}
		}
	}

	protected Iterator<TrendLineData> getTrendLineElements(int barListIndex) {
		ArrayList<TrendLineData> trendLineList = chartView.getTrendLines(barListIndex);
		Iterator<TrendLineData> iterator = null;
		// Returns null rather than an empty iterator when ChartView has no list, so callers check
		// for null.
		if (trendLineList != null) {
			iterator = trendLineList.iterator();
		}
		return iterator;
	}

	protected void setCurrentTrendLine(TrendLineView currentTrendLineView) {
		// The previous line is deselected and its selected point reset to 0 (the whole line)
		// before the new one is marked. Every call ends in forceRedraw, including calls with null.
		if (this.currentTrendLineView != null) {
			this.currentTrendLineView.setIsSelected(false);
			this.currentTrendLineView.setSelectedPoint(0);
		}

		this.currentTrendLineView = currentTrendLineView;

		if (currentTrendLineView != null) {
			currentTrendLineView.setIsSelected(true);
		}
		adjustMenuItems();

		// Redraw the trend line and invalidate the view
		forceRedraw();
	}

	private void adjustMenuItems() {
		chartView.adjustMenuItems();
	}

	protected boolean deleteCurrentTrendLine(int barListIndex) {
		boolean deleted = false;
		if (currentTrendLineView != null) {
			deleted = removeTrendLine(currentTrendLineView.getTrendLineData(), barListIndex);
			setCurrentTrendLine(null);
		}
		return deleted;
	}

	protected boolean removeTrendLine(TrendLineData trendLine, int barListIndex) {
		// Clearing the selection first keeps the view from holding a line that ChartView has just
		// removed.
		if (currentTrendLineView != null && currentTrendLineView.getTrendLineData() == trendLine) {
			setCurrentTrendLine(null);
		}
		return chartView.removeTrendLine(trendLine, barListIndex);
	}

	protected TrendLineView getCurrentTrendLine() {
		return currentTrendLineView;
	}

	public BarGraphMouseListener getMouseAdapter() {
		return mouseAdapter;
	}

	public BarGraphMouseInputAdapter getMouseInputAdapter() {
		return mouseMotionListener;
	}

	protected void processFocusEvent(FocusEvent e) {
		super.processFocusEvent(e);
		e.getID();
	}

	public boolean getIsVariableWidth()
	{
		return chartView.getIsVariableWidth();
	}
	
	public boolean getLeftYAxisVisible()
	{
		return chartView.getLeftYAxisVisible();
	}
	
	int pressedX = -1;

	int prevWidth = -1;

	int useX = -1;

	int width = -1;

	int prevX = -1;

	boolean doSelection = false;

	class BarGraphMouseInputAdapter extends MouseInputAdapter	{
		public BarGraphMouseInputAdapter() {}

		public void mouseMoved(MouseEvent e) { }

		public void mouseClicked(MouseEvent e) {
			// Does a double-click with the control key
			if (e.getClickCount() >= 2 && e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
				int barIndex = getBarIndexAt(e.getPoint().x);
				BarGraphView.this.chartView.getParentView().loadTickRangeDataAtPoint(barIndex);
			}
		}

		public void mousePressed(MouseEvent e) { }

		public void mouseReleased(MouseEvent e) { }

		public void mouseDragged(MouseEvent e) {

			// overrides a mouseDrag event on a Listener attached
			MultiChartView mChartView = chartView.getParentView();
			ChartCursorMode currentMouseTool  = mChartView.getCurrentMouseTool();
			// Trend-line tools drag the active end point, and the selection tool moves the
			// selected line or end point. Any other tool hands the drag to the parent view's
			// motion adapter.
			switch(currentMouseTool) {
				case TREND_LINE:
				case TRUNCATED_TREND_LINE:
				case FIB_TREND_LINE:
					moveTrendEndPoint(e);
					break;

				case SELECTION:
					moveTrendLine(e);
					break;

				default:
					MouseMotionAdapter ma = mChartView.getMouseMotionAdapter();
					ma.mouseDragged(e);
					break;
					
			}
		}
	}

	protected void moveTrendEndPoint(MouseEvent e) {
		Point clickPoint = e.getPoint();

		TrendLineView trendLine = null;

		trendLine = getCurrentTrendLine();

		// X is snapped to the closest bar pixel before conversion, so end points always land on a
		// bar's date.
		clickPoint.x = getClosestBarXPixel(clickPoint.x);
		BarGraphPoint barPoint = calculateBarGraphPoint(clickPoint);

		if (trendLine != null) {
			trendLine.setSelectedClickPoint(barPoint);
			this.repaint();
			// Remembering the line here lets mouseReleased save it once the drag ends.
			trendLineDragged = trendLine;
		}
	}

	public BarGraphPoint calculateBarGraphPoint(Point clickPoint) {
		BarGraphPoint barPoint = null;
		int barIndex = getBarIndexAt(clickPoint.x);

		BarCollection barList = getBarCollection();
		if ( barList != null )
		{
			// A click outside the bars, or with no master collection, yields null. Price always
			// comes from axis 0, the main axis, whichever collection the line belongs to.
			BarData barData = barList.getBarAt(barIndex);
			if (barData != null) {
				GregorianCalendar cal = barData.getTime();

				long price = getYValue(clickPoint.y, 0);
				barPoint = new BarGraphPoint(cal, price, getDoublePrice(price));
			}
		}
		return barPoint;
	}

	protected double getDoublePrice(long price) {
		double doublePrice = 0.0;
		SymbolData symbolData = chartView.getParentView().getCurrentSymbolData(0);
		if ( symbolData != null )
		{
			// Prices are converted with symbol 0's server and display price bases; with no symbol
			// data the result is 0.0.
			doublePrice = NumberFormatUtil.getDoubleValue(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
		}
		return doublePrice;
	}

	protected void moveTrendLine(MouseEvent me) {

		TrendLineView trendLine = getCurrentTrendLine();

		if (trendLine != null) {
			int selectedPoint = trendLine.getSelectedPoint();

			// A selected point of 1 or 2 means an end point is being dragged, so the end-point
			// path handles it; 0 moves the whole line.
			if (selectedPoint != 0) {
				moveTrendEndPoint(me);
			}
			else {
				Point lastClick = trendLine.getLastClick();
				Point currentClick = me.getPoint();

				// The y difference is reversed because screen y grows downward. Dragging up 10
				// pixels at 2 pixels per price unit adds 5 to both prices, truncated to a long.
				int yPixelChange = lastClick.y - currentClick.y;
				int xPixelChange = currentClick.x - lastClick.x;

				BarCollection barList = getBarCollection();
				float xPixelPerData = getXPixelPerData(getIsVariableWidth());
				double yPixelPerData = getYPixelPerData(getBarCollectionIndex(barList));

				BarGraphPoint firstPoint = trendLine.getTrendLineData().getFirstClickPoint();
				BarGraphPoint secondPoint = trendLine.getTrendLineData().getSecondClickPoint();

				long firstPrice = firstPoint.getPrice();	
				long newPrice = (long)(firstPrice + (yPixelChange / yPixelPerData));
				firstPoint.setPrice(newPrice);
				firstPoint.setDoublePrice(getDoublePrice(newPrice));

				long secondPrice = secondPoint.getPrice();				
				newPrice = (long)(secondPrice + (yPixelChange / yPixelPerData));
				secondPoint.setPrice(newPrice);
				secondPoint.setDoublePrice(getDoublePrice(newPrice));

				// X movement is truncated to whole bars, and lastClick advances only by those
				// bars' pixels. Dragging 12 pixels at 5 pixels per bar moves 2 bars and advances
				// lastClick by 10, so the remaining 2 pixels carry into the next drag event.
				int xIndexChange = (int)(xPixelChange / xPixelPerData);

				if (xIndexChange != 0) {
					changeXAxis(firstPoint, xIndexChange);
					changeXAxis(secondPoint, xIndexChange);
					currentClick.x = lastClick.x + ((int)(xIndexChange * xPixelPerData));
				}
				else {
					currentClick.x = lastClick.x;
				}

				// Listeners are told about the moved points before the new last click is stored
				// and the view repaints.
				trendLine.getTrendLineData().notifyChangeListeners();

				trendLine.setLastClick(currentClick);

				this.repaint();
				trendLineDragged = trendLine;
			}
		}
	}

	private void changeXAxis(BarGraphPoint inPoint, int xIndexChange) {
		//change the date point of the point on the x Axis
		BarCollection barList = getBarCollection();
		GregorianCalendar date = inPoint.getDate();
		int firstIndex = barList.getIndex(date);
		firstIndex = firstIndex + xIndexChange;

		// Each point moves by index within the master collection. If the target index has no bar,
		// that point keeps its date, so at the chart's ends one point can move while the other
		// stays.
		BarData barData = barList.getBarAt(firstIndex);
		if ( barData != null )
		{
			date = barData.getTime();
			inPoint.setDate(date);
		}
	}

	protected void selectTrendLine(MouseEvent me, int barListIndex, int clickCount) {

		// Selection is cleared first, so a click that hits no line leaves nothing selected. Each
		// line gets a fresh view, and its polygons are rebuilt for the hit test.
		setCurrentTrendLine(null);
		Iterator<TrendLineData> iterator = getTrendLineElements(barListIndex);

		while ((iterator != null) && iterator.hasNext()) {
			TrendLineData trendLine = iterator.next();
			TrendLineView trendView = new TrendLineView(this, trendLine);
			Polygon trendPolygon = new Polygon();

			Polygon point1Poly = new Polygon();
			Polygon point2Poly = new Polygon();

			trendView.calcPolygon(trendPolygon, point1Poly, point2Poly);
			Point clickPoint = me.getPoint();
			// End-point handles are tested before the line body. The loop does not stop on a hit,
			// so when several lines match, the last one in the list ends up selected.
			if (point1Poly.contains(clickPoint)) {
				trendView.setLastClick(clickPoint); 
				trendView.setSelectedPoint(1);
				setCurrentTrendLine(trendView);
				// A double click on an end point toggles the line's extension and saves the change
				// through addTrendLine.
				if (clickCount > 1) {
					trendView.toggleExtention();
					addTrendLine(trendView.getTrendLineData(), 0);
				}
			}
			else if (point2Poly.contains(clickPoint)) {
				trendView.setLastClick(clickPoint);
				trendView.setSelectedPoint(2);
				setCurrentTrendLine(trendView);
				if (clickCount > 1) {
					trendView.toggleExtention();
					addTrendLine(trendView.getTrendLineData(), 0);
				}
			}
			else if (trendPolygon.contains(clickPoint)) {
				trendView.setLastClick(clickPoint);
				trendView.setSelectedPoint(0);
				setCurrentTrendLine(trendView);
			}
		}

		this.repaint();
	}

	public int getNumOfDataPoints() {
		return chartView.getNumOfDataPoints();
	}

	public boolean getDoDrawing() {
		return doDrawing;
	}

	public void setDoDrawing(boolean doDrawing) {
		this.doDrawing = doDrawing;
	}

	/**
	 * Used both to add a new line and to save edits to an existing one after drags, snaps and
	 * extension toggles.
	 */
	public void addTrendLine(TrendLineData trendlineData, int barListIndex)	{
		chartView.addTrendLine(trendlineData, barListIndex);
	}

	public int getYAxisType() {
		return chartView.getYAxisType();
	}

	class BarGraphMouseListener extends MouseAdapter	{
		protected BarGraphView barGraphView;

		public BarGraphMouseListener(BarGraphView barGraphView) {
			this.barGraphView = barGraphView;
		}

		public void mousePressed(MouseEvent me) {
			// Taking focus on press lets the key listener receive Delete or Backspace for the line
			// just selected.
			barGraphView.requestFocus();

			// overrides a mousePressed event on a Listener attached
			MultiChartView mChartView = chartView.getParentView();
			ChartCursorMode currentMouseTool  = mChartView.getCurrentMouseTool();

			if ( currentMouseTool == ChartCursorMode.TREND_LINE ||
				 currentMouseTool == ChartCursorMode.FIB_TREND_LINE ||
				 currentMouseTool == ChartCursorMode.TRUNCATED_TREND_LINE) {

				int type = 1;

				if ( currentMouseTool == ChartCursorMode.FIB_TREND_LINE) {
					type = 2;
				} else if ( currentMouseTool == ChartCursorMode.TRUNCATED_TREND_LINE) {
					type = 3;
				}

				Point clickPoint = me.getPoint();
				BarGraphPoint firstPoint = calculateBarGraphPoint(clickPoint);
				if ( firstPoint != null)
				{
					// Both end points start at the click. Point 2 is selected so the following
					// drag moves it, and the line is stored at once rather than on release.
					BarGraphPoint secondPoint = (BarGraphPoint)firstPoint.clone();

					TrendLineView trendView = new TrendLineView(barGraphView, firstPoint, secondPoint, type, getBarCollection());

					setCurrentTrendLine(trendView);
					trendView.setSelectedPoint(2);
					addTrendLine(trendView.getTrendLineData(), 0);
				}
			} 
			else if ( currentMouseTool == ChartCursorMode.SELECTION )
			{
				int clickCount = me.getClickCount();
				// The parent records the click before hit-testing, and only collection 0's trend
				// lines are searched.
				mChartView.setLastClickPoint(me);
				selectTrendLine(me, 0, clickCount);
			} 
			else {
				MouseAdapter ma = mChartView.getMouseAdapter();
				ma.mousePressed(me);
			}
		}

		public void mouseReleased(MouseEvent me) {
			
			// overrides a MouseReleased event on a Listener attached
			MultiChartView mChartView = chartView.getParentView();
			ChartCursorMode currentMouseTool = mChartView.getCurrentMouseTool();
			if ( currentMouseTool == ChartCursorMode.TREND_LINE ||
				 currentMouseTool == ChartCursorMode.FIB_TREND_LINE ||
				 currentMouseTool == ChartCursorMode.TRUNCATED_TREND_LINE ) {
				// When a trend-line tool is released, the new line is deselected and the cursor
				// mode returns to selection; the parent's mouse adapter is not called in this
				// case.
				setCurrentTrendLine(null);
				mChartView.setCurrentMouseTool(ChartCursorMode.SELECTION);
			} else {
				MouseAdapter ma = mChartView.getMouseAdapter();
				ma.mouseReleased(me);
			}
			
			// after a trendline is dragged, save the trendline
			if (trendLineDragged != null) {
				addTrendLine(trendLineDragged.getTrendLineData(), 0);
				trendLineDragged = null;
			}
		}
	}

	static class BarGraphKeyListener  implements KeyListener {
		protected BarGraphView parentView;

		public BarGraphKeyListener(BarGraphView parentView) {
			this.parentView = parentView;
		}

		public void keyPressed(KeyEvent e) {
			if ((e.getKeyChar() == KeyEvent.VK_DELETE) ||
			    (e.getKeyChar() == KeyEvent.VK_BACK_SPACE)) {
				// Deletes the selected line of collection 0 and consumes the event only when
				// something was deleted, so the key still reaches other listeners otherwise.
				boolean bDeleted = parentView.deleteCurrentTrendLine(0);
				if (bDeleted) {
					e.consume();
				}
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}
	}

	private void notifyCurrentTrendLineChangeListeners() {
		if (currentTrendLineView != null) {
			if ( currentTrendLineView.getTrendLineData() != null ) {
				currentTrendLineView.getTrendLineData().notifyChangeListeners();
			}
		}
	}

	protected void saveCurrentSelectedTrendLine() {
		if (currentTrendLineView != null) {
			if ( currentTrendLineView.getTrendLineData() != null ) {
				addTrendLine(currentTrendLineView.getTrendLineData(), 0);
			}
		}
	}

	public void adjustSelectedTrendLineToClose() {
		// An end-point selection snaps one point to its bar's close; a whole-line selection snaps
		// both. Listeners are notified and the line is saved afterwards. The open, low and high
		// variants below follow the same steps.
		BarGraphPoint point = getFirstSelectedPoint();

		setClose(point);

		point = getSecondSelectedPoint();

		setClose(point);

		notifyCurrentTrendLineChangeListeners();
		saveCurrentSelectedTrendLine();
	}

	public void adjustSelectedTrendLineToOpen() {
		BarGraphPoint point = getFirstSelectedPoint();

		setOpen(point);

		point = getSecondSelectedPoint();

		setOpen(point);

		notifyCurrentTrendLineChangeListeners();
		saveCurrentSelectedTrendLine();
	}

	public void adjustSelectedTrendLineToLow() {
		BarGraphPoint point = getFirstSelectedPoint();

		setLow(point);

		point = getSecondSelectedPoint();

		setLow(point);

		notifyCurrentTrendLineChangeListeners();
		saveCurrentSelectedTrendLine();
	}

	public void adjustSelectedTrendLineToHigh() {
		BarGraphPoint point = getFirstSelectedPoint();

		setHigh(point);

		point = getSecondSelectedPoint();

		setHigh(point);

		notifyCurrentTrendLineChangeListeners();
		saveCurrentSelectedTrendLine();
	}
	
	private void setHigh(BarGraphPoint point) {
		if (point != null) {
			// The bar is found by the point's date in the master collection. A point whose date is
			// not there is left unchanged, and each successful snap triggers its own full redraw.
			BarData barData = findBarAtPoint(point);
			if (barData != null) {
				long price = barData.getHigh();
				point.setPrice(price);
				point.setDoublePrice(getDoublePrice(price));
				forceRedraw();
			}
		}				
	}

	private void setLow(BarGraphPoint point) {
		if (point != null) {
			BarData barData = findBarAtPoint(point);
			if (barData != null) {
				long price = barData.getLow();
				point.setPrice(price);
				point.setDoublePrice(getDoublePrice(price));
				forceRedraw();
			}
		}		
	}

	private void setClose(BarGraphPoint point) {
		if (point != null) {
			BarData barData = findBarAtPoint(point);
			if (barData != null) {
				long price = barData.getClose();
				point.setPrice(price);
				point.setDoublePrice(getDoublePrice(price));
				forceRedraw();
			}
		}		
	}

	private void setOpen(BarGraphPoint point) {
		if (point != null) {
			BarData barData = findBarAtPoint(point);
			if (barData != null) {
				long price = barData.getOpen();
				point.setPrice(price);
				point.setDoublePrice(getDoublePrice(price));
				forceRedraw();
			}
		}		
	}

	private BarGraphPoint getFirstSelectedPoint() {
		BarGraphPoint point = null;
		if (currentTrendLineView != null) {
			int selectedPoint = currentTrendLineView.getSelectedPoint();
			// The first point counts as selected when point 1 is chosen or when the whole line
			// (point 0) is selected.
			if ((selectedPoint == 1) ||
					((selectedPoint == 0) && (currentTrendLineView.getIsSelected()))) {
				point = currentTrendLineView.getTrendLineData().getFirstClickPoint();
			}
		}
		return point;
	}

	private BarGraphPoint getSecondSelectedPoint() {
		BarGraphPoint point = null;
		if (currentTrendLineView != null) {
			int selectedPoint = currentTrendLineView.getSelectedPoint();
			// The second point counts as selected when point 2 is chosen or when the whole line
			// (point 0) is selected.
			if ((selectedPoint == 2) ||
					((selectedPoint == 0) && (currentTrendLineView.getIsSelected()))) {
				point = currentTrendLineView.getTrendLineData().getSecondClickPoint();
			}
		}
		return point;
	}

	private BarData findBarAtPoint(BarGraphPoint point) {
		BarData barData = null;
		if (point != null) {
			GregorianCalendar calendar = point.getDate();
			if (calendar != null) {
				BarCollection barList = getBarCollection();
				// An index of -1 means the date is not in the master collection, and null is
				// returned.
				int index = barList.getIndex(calendar);
				if (index != -1) {
					barData = barList.getBarAt(index);					
				}
			}
		}
		return barData;
	}

	public void removeAllTrendLines()	{
		
		ArrayList<TrendLineData> trendLines =chartView.getTrendLines(0);
		if (null != trendLines) {
			// Keeps removing the first element of the list ChartView returned. The loop ends only
			// once that same list is empty, so it depends on chartView.removeTrendLine taking the
			// line out of it.
			while (true)	{
				if (trendLines.size() <= 0) 
					break;
				TrendLineData trendLineData = trendLines.get(0);
				removeTrendLine(trendLineData, 0);
			}
			adjustMenuItems();
			forceRedraw();
		}
	}
	
	public void removeSelectedTrendLine() {
		deleteCurrentTrendLine(0);
		adjustMenuItems();
		forceRedraw();
	}
	
	private void forceRedraw() {
		// Redraws every chart in the parent view, revalidates both the chart view and this
		// component, and repaints the tick chart as well as this graph.
		chartView.getParentView().redrawAllCharts();
		chartView.invalidate();
		chartView.validate();
		chartView.repaint();
		invalidate();
		chartView.redrawTickChart();
		validate();
		repaint();
		
	}
	
	public void cleanup() { 
	}

}
