/*
 * Empty border that paints the whole component with the current color scheme's "BG" color, not
 * just the inset area. The four-int constructor takes top, bottom, left, right and passes them to
 * EmptyBorder as top, left, bottom, right.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ColorScheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

public class NEmptyBorder extends EmptyBorder {
	protected MultiChartView mChartView;

	public NEmptyBorder(MultiChartView mChartView, int top, int bottom, int left, int right) {
		super(top, left, bottom, right);
		this.mChartView = mChartView;
	}

	public NEmptyBorder(MultiChartView mChartView, Insets insets) {
		super(insets);
		this.mChartView = mChartView;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		ColorScheme currentScheme = mChartView.getCurrentColorScheme();
		Color backgroundColor = currentScheme.getColor("BG");
		g.clearRect(0, 0, c.getWidth(), c.getHeight());
		g.setColor(backgroundColor);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
	}
}
