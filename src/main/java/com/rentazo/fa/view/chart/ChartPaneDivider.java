package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.MultiPaneDivider;
import com.rentazo.fa.view.MultiPaneView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Divider between the panes of a multi chart view.
 */
public class ChartPaneDivider extends MultiPaneDivider {
	protected MultiChartView multiChartView;

	/**
	 * Instantiates a new chart pane divider.
	 * 
	 * @param multiChartView
	 *            the multi chart view
	 * @param multiPaneView
	 *            the multi pane view
	 */
	public ChartPaneDivider(final MultiChartView multiChartView, MultiPaneView multiPaneView) {
		super(multiPaneView);
		this.multiChartView = multiChartView;
	}

	/**
	 * Paint the divider.
	 * 
	 * @param g
	 *            the graphics to use
	 */
	public void paintDivider(Graphics g) {
		Dimension size = getSize();
		// Both colors and the axis width come from multiChartView, and getFirstChart must not
		// return null here.
		ColorScheme currentScheme = multiChartView.getCurrentColorScheme();
		boolean leftAxisVisible = multiChartView.getLeftYAxisVisible();

		Color backgroundColor = currentScheme.getColor("BG");
		Color borderColor = currentScheme.getColor("BORDER");

		// Draw the divider
		g.setColor(backgroundColor);

		ChartView chartView = multiChartView.getFirstChart();
		YAxisCardView yAxis = chartView.getYAxis();
		int yAxisWidth = yAxis.getWidth();

		// The divider is painted dividerSize + 2 pixels tall. It gets a top, left and right border
		// but no bottom line.
		g.fillRect(0, 0, size.width, dividerSize + 2);
		// paint border around divider
		g.setColor(borderColor);
		g.drawLine(0, 0, size.width - 1, 0);
		g.drawLine(0, 0, 0, dividerSize + 2);
		g.drawLine(size.width - 1, 0, size.width - 1, 0 + dividerSize + 2);

		// This line lines up with the first chart's right Y axis. The left line reuses the same
		// width, so it assumes both axes are equally wide.
		g.drawLine(getWidth() - yAxisWidth, 0, getWidth() - yAxisWidth, 0 + dividerSize + 2);

		if(leftAxisVisible)
			g.drawLine(yAxisWidth, 0, yAxisWidth, 0 + dividerSize + 2);
	}
}
