/*
 * Draws a report's delivery method as an envelope icon. setValue sets the text "E-Mail" for Report
 * values, but paintComponent does not call the superclass, so that text and the default background
 * are not painted. Instead it draws a 25-pixel envelope centered across the cell, with a red "@"
 * on it.
 */
package com.rentazo.fa.view.oe.reporting.renderers;

import com.rentazo.fa.view.oe.reporting.Report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The DeliveryMethodTableCellRenderer displays the the symbol that represents how a report is
 * delivered.
 */
public class DeliveryMethodTableCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value)
	{
		if (value instanceof Report)
		{
			setText("E-Mail");
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Subtracting one keeps drawRect's bottom edge, which is drawn at y = height, inside the
		// component.
		int height = getHeight() - 1;
		int width = 25;
		// Centers the icon: a 100-pixel-wide cell gives 50 - 12 = 38, so the envelope spans x 38
		// to 63.
		int xpos = getWidth() / 2 - (width / 2);
		Paint oldPaint = g2d.getPaint();
		GradientPaint gradPaint = new GradientPaint(0, 0, Color.GRAY, 0, height, Color.LIGHT_GRAY);
		g2d.setPaint(gradPaint);
		g2d.fillRect(xpos, 0, width, height);
		g2d.setPaint(oldPaint);
		g2d.setColor(Color.DARK_GRAY);
		g2d.drawRect(xpos, 0, width, height);
		g2d.drawLine(xpos, 0, xpos + (width / 2), height / 2);
		g2d.drawLine(xpos + (width / 2), height / 2, xpos + width, 0);

		Font font = new Font(getFont().getName(), Font.BOLD, 13);
		FontMetrics metrics = g2d.getFontMetrics(font);
		int charWidth = metrics.charWidth('@');
		g2d.setFont(font);
		g2d.setColor(Color.RED);
		// xpos + 12 is the envelope's middle, since width / 2 is 12, and a baseline at ascent
		// minus one puts the glyph at the top.
		g2d.drawString("@", xpos + 12 - (charWidth / 2), metrics.getAscent() - 1);
	}
}
