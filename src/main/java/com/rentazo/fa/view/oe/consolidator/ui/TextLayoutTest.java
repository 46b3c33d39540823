/*
 * Draws a fixed caption at the largest font size that fits inside the component, then outlines the
 * text's bounds in blue. paintComponent takes the stroke width off the component size and asks
 * calculateTextLayout for a layout, which also stores the chosen font on the component. main shows
 * the component in a frame with a null layout at a fixed position and size.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class TextLayoutTest extends JComponent
{
	private static final String	TEXT	= "Clear Selected Waves";

	public TextLayoutTest()
	{
		setOpaque(false);
		setFont(new Font("Arial", Font.PLAIN, 8));
	}

	private TextLayout calculateTextLayout(Graphics2D g2d, String text, Dimension desiredSize)
	{
		FontRenderContext frc = g2d.getFontRenderContext();
		Font selectedFont = getFont();
		TextLayout layout = new TextLayout(text, selectedFont, frc);
		float fontSize = selectedFont.getSize2D();
		// The font grows one point at a time from the current font, and the last layout that
		// fitted is kept. If even the starting font is too large, its layout is still returned.
		// The 1000 limit ends the search.
		while (fontSize < 1000)
		{
			fontSize = fontSize + 1;
			Font testFont = selectedFont.deriveFont(fontSize);
			TextLayout testLayout = new TextLayout(text, testFont, frc);
			Rectangle2D bounds = testLayout.getBounds();
			if (bounds.getWidth() > desiredSize.getWidth()
					|| bounds.getHeight() > desiredSize.getHeight())
			{
				break;
			}
			layout = testLayout;
			selectedFont = testFont;
		}
		// Because the font is stored here, the next paint starts its search from this size.
		if (!getFont().equals(selectedFont))
		{
			setFont(selectedFont);
		}
		return layout;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Dimension size = getBounds().getSize();
		// This cast throws unless the current stroke is a BasicStroke.
		int strokeWidth = (int) ((BasicStroke) g2d.getStroke()).getLineWidth();
		size.height -= strokeWidth;
		size.width -= strokeWidth;
		TextLayout layout = calculateTextLayout(g2d, TEXT, size);
		Rectangle2D textBounds = layout.getBounds();
		// Glyph bounds are measured from the baseline, so a baseline at the text's height puts
		// their top near y 0.
		Point2D p = new Point2D.Double(0, textBounds.getHeight());
		layout.draw(g2d, (int) p.getX(), (int) p.getY());
		textBounds.setRect(textBounds.getX() + p.getX(), textBounds.getY() + p.getY(), textBounds.getWidth(), textBounds.getHeight());
		g2d.setColor(Color.BLUE);
		g2d.draw(textBounds);
	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				JFrame frame = new JFrame("Wave Clear UI");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLayout(null);
				TextLayoutTest waveDismiss = new TextLayoutTest();
				frame.add(waveDismiss);
				waveDismiss.setLocation(100, 50);
				waveDismiss.setSize(300, 100);
				waveDismiss.setBorder(new LineBorder(Color.RED));
				frame.setSize(640, 480);
				frame.setVisible(true);
			}
		});
	}
}
