/*
 * Replaces TitledBorder's painting with a gradient bar 18 pixels high across the component's top
 * edge, light at the top and dark at the bottom. The title is drawn on it in a bold font two
 * points larger, at x 12 and baseline 14, and then the paint, stroke and font are restored.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.view.oe.fx.FxTradingView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.border.TitledBorder;

public class FxTitledBorder extends TitledBorder
{
	/**
	 * A private copy taken at construction, which is what paintBorder draws.
	 */
	String title;

	public FxTitledBorder(String title)
	{
		super(title);
		this.title = title;
	}


	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
     Color colorA = new Color(3, 67, 106);
     Color colorB = new Color(228, 228, 228);

		Graphics2D g2 = (Graphics2D) g;
		Stroke origStroke =g2.getStroke();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Paint origPaint = g2.getPaint();
        Color darkerColor = FxTradingView.GRADIENT_DARK_COLOR;
        Color lighterColor = FxTradingView.GRADIENT_LIGHT_COLOR;
        int left = 5;


        int barHeight = 18;

        // A cyclic vertical gradient from y 1 to y 18, matching the filled bar's height.
        GradientPaint gradient = new GradientPaint(left,1.0f,lighterColor, left, barHeight, darkerColor, true);
        g2.setPaint(gradient);
		g2.fillRect(0,0,width,barHeight);

		Font origFont = g2.getFont();

		Font f = origFont.deriveFont(origFont.getSize2D() + 2.0f);
		f = f.deriveFont(Font.BOLD);
		g.setFont(f);

		g.setColor(colorB);
		g.drawString(title, left + 7, 14);
		g2.setPaint(origPaint);
		g2.setStroke(origStroke);
		g2.setFont(origFont);
	}
}
