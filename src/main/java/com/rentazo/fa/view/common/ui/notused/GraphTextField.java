/*
 * Text field that overlays a translucent bar showing where its numeric value sits between min and
 * max. setDValue stores the number, writes it formatted into the text and repaints. paint then
 * draws the normal field and adds a red bar left of the zero position for negatives, or a green
 * bar right of it for positives, plus a dark line marking zero. The main method runs a small demo
 * that steps the value from a background thread.
 */
package com.rentazo.fa.view.common.ui.notused;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Text field that draws a translucent bar for its numeric value between min and max.
 */
public class GraphTextField extends JTextField
{
	private double dValue;
	private double min = 0;
	private double max = 100;
	/**
	 * Draws over what is already painted at 33% opacity, so the text stays readable through the
	 * bar.
	 */
	private AlphaComposite alphaComposite =  AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);
	private DecimalFormat formatter;

	public GraphTextField(int numChars)
	{
		super(numChars);
		
		// Two fixed decimal places with an optional integer part, e.g. 3.14159 shows as "3.14" and
		// 0.5 as ".50".
		formatter = new DecimalFormat("#.00");
	}
	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		Composite origComposite = g2d.getComposite();
		g2d.setComposite(alphaComposite);
		Dimension d = getSize();
		// A value of exactly zero draws neither a bar nor the zero line.
		if (dValue != 0)
		{
			int left = 0;
			int width = 0;
			// Pixel position of the value zero within the range. Example: min -50, max 50, width
			// 200 gives 50/100*200 = 100. With the default range of 0 to 100, zero is at pixel 0.
			int zero = (int) (-1.0 * min / (max - min) * (float) d.width);

			double pct = 0d;
			if (dValue < 0)
			{
				left = 10;
				// Fraction of the negative half that the value covers. Example: min -50 and value
				// -25 give 1 - (-25/-50) = 0.5, so left = 100 - 50 = 50 and the bar spans pixels
				// 50 to 100.
				pct = 1.0 - (min - dValue) / (min);
				left = (int) (zero - (pct * zero));
				width = (zero - left);
				g.setColor(Color.red);
			}
			else
			{
				left = zero;
				// Reduces to value/max. Example: max 50 and value 25 give 0.5, and half of the 100
				// pixels right of zero gives a width of 50.
				pct = 1.0 - (max - dValue) / (max);
				width = (int) (pct * (d.width - zero));
				g.setColor(Color.green);
			}

			// Very small values still show a 2 pixel bar; a negative one is moved so it ends at
			// the zero line.
			if (width < 2)
			{
				width = 2;
				if (left < zero)
				{
					left = zero - width;
				}
			}
			// A bar reaching the right edge is trimmed so it ends 5 pixels short of it.
			if (left + width >= d.width)
			{
				width = d.width - left - 5;
			}
			// Moves the bar one pixel in so its outline's left side falls inside the field.
			if (left == 0)
			{
				left = 1;
			}
			int offsetTop = 3;
			int offsetBottom = 6;
			g.fillRect(left, offsetTop, width, d.height - offsetBottom);
			g.setColor(getForeground());
			g.drawRect(left, offsetTop, width, d.height - offsetBottom);
			g.setColor(Color.darkGray);
			g.drawLine(zero, 1, zero, d.height);
		}
		// Restores the original composite so later painting on this Graphics is not translucent.
		g2d.setComposite(origComposite);
	}

	/**
	 * gets dValue
	 * 
	 * @return a double
	 */

	public double getDValue()
	{
		return dValue;
	}

	/**
	 * sets dValue
	 * 
	 * @param value
	 *            value
	 */

	public void setDValue(double value)
	{
		// The text is set before dValue is stored, and both happen before the repaint, so the next
		// paint sees the new value.
		setText(formatter.format(value));
		dValue = value;
		repaint();
	}

	public void setDValue(String dValue)
	{
		try
		{
			// DecimalFormat.parse reads from the start of the string and may stop before its end,
			// so "12abc" is taken as 12.
			Number number = formatter.parse(dValue);
			double d = number.doubleValue();
			setDValue(d);
		}
		catch(ParseException pex)
		{
			//set the text, just so it displays the value
			setText(dValue);
		}
	}
	/**
	 * gets max
	 * 
	 * @return a double
	 */

	public double getMax()
	{
		return max;
	}

	/**
	 * sets max
	 * 
	 * @param max
	 *            max
	 */

	public void setMax(double max)
	{
		// Does not repaint; the new range shows on the next paint.
		this.max = max;
	}

	/**
	 * gets min
	 * 
	 * @return a double
	 */

	public double getMin()
	{
		return min;
	}

	/**
	 * sets min
	 * 
	 * @param min
	 *            min
	 */

	public void setMin(double min)
	{
		this.min = min;
	}

	private static void createAndShowGUI()
	{
		JFrame.setDefaultLookAndFeelDecorated(true);
		JFrame frame = new JFrame("Tester");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel panel = new JPanel();
		final GraphTextField field = new GraphTextField(20);
		panel.add(field);
		frame.getContentPane().add(panel);
		// Display the window.
		frame.pack();
		frame.setLocationByPlatform(true);
		frame.setVisible(true);

		// Demo: sets max to 10 and steps the value 0 through 10 every 1.5 seconds on a background
		// thread. Each update is posted with invokeLater so the field is only changed on the Swing
		// event thread.
		class TestRunnable implements Runnable
		{
			GraphTextField field;

			public TestRunnable(GraphTextField field)
			{
				this.field = field;
				this.field.setMax(10);
			}

			public void run()
			{
				for (double x = 000; x < 11; x++)
				{
					final double value = x;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							field.setDValue(value);
						}
					});
					try
					{
						Thread.sleep(1500);
					}
					catch(InterruptedException iex)
					{
						// do nothing
					}
				}
			}
		}
		new Thread(new TestRunnable(field)).start();
	}

	public static void main(String[] args)
	{
                try
                {
                   UIManager.setLookAndFeel(
                       "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
               } catch(Exception e){}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				createAndShowGUI();
			}
		});
	}

	/**
	 * gets formatter
	 * 
	 * @return a DecimalFormat
	 */

	public DecimalFormat getFormatter()
	{
		return formatter;
	}

	/**
	 * sets formatter
	 * 
	 * @param formatter
	 *            formatter
	 */

	public void setFormatter(DecimalFormat formatter)
	{
		// The new formatter is used for formatting and parsing in later setDValue calls; the
		// current text is not reformatted.
		this.formatter = formatter;
	}
}
