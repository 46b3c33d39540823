package com.rentazo.fa.view.common.ui;

import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * This class will display an animated busy indicator.
 * 
 * To add it to a JPanel:
 *    NBusyLabel busyLabel = new NBusyLabel();
 *	  panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
 *	  busyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
 *	  panel.add(busyLabel);  
 * 
 */
public class NBusyLabel extends JLabel
{

	SVGIcon spinnerIcon;
	Timer spinTimer;

	int DELAY = 100;
	double angle = 0.0;

	/**
	 * 
	 * Construct the BusyLabel with the given size. Animation defaults to a timer delay of 100
	 */
	public NBusyLabel(Dimension dim)
	{
		this();
		setPreferredSize(dim);
	}

	/**
	 * 
	 * Construct the BusyLabel. Animation defaults to a timer delay of 100
	 */
	public NBusyLabel()
	{
		
		// The icon's paint is overridden to rotate the graphics by the current angle before
		// drawing.
		spinnerIcon = new NSVGIcon(ClassLoader.getSystemResource("com/rentazo/fa/resources/images/SVG/spinner.svg"),
				LAFSettings.getToolBarFgColor())
		{

			@Override
			public void paintIcon(Component comp, Graphics gg, int x, int y)
			{
				if(comp != null && spinnerIcon != null)
				{	
					// The pivot is the icon's centre at its drawing offset, so the spinner turns about
					// its centre.
					int tx = x + spinnerIcon.getIconWidth() / 2;
					int ty = y + spinnerIcon.getIconHeight() / 2;
					
					Graphics2D g2d = (Graphics2D) gg;
					g2d.rotate(angle, tx, ty);
				}
				super.paintIcon(comp,  gg,  x,  y);
			}
			
		};
		spinnerIcon.setScaleToFit(true);
		spinnerIcon.setAntiAlias(true);
		

		spinTimer = new Timer(DELAY, new ActionListener()
		{
			// The step is π/6 (30°), so one turn is about 12 ticks, roughly 1.2 seconds at the
			// default 100 ms delay.
			double increment = 0.5*2*Math.PI / 6;
			double max = 2*Math.PI;
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
			    angle += increment;
			    if( angle > max) angle = 0;
			    repaint();
			}
		});
		// The animation runs from construction onward, pausing while the label is removed from its window.
		spinTimer.start();
		setIcon(spinnerIcon);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		if (spinTimer != null && !spinTimer.isRunning())
			spinTimer.start();
	}

	@Override
	public void removeNotify()
	{
		if (spinTimer != null)
			spinTimer.stop();
		super.removeNotify();
	}

	@Override
	public void setPreferredSize(Dimension preferredSize)
	{
		super.setPreferredSize(preferredSize);
		// Keeps the icon's size in step with the label, so the scale-to-fit SVG fills it.
		spinnerIcon.setPreferredSize(preferredSize);
	}

	/**
	 * Set this if the animation is too fast or to slow, higher value = slower
	 * 
	 * @param delay
	 */
	public void setDelay(int delay)
	{
		// Changes the running timer; DELAY itself is only read when the timer is created.
		if (spinTimer != null)
			spinTimer.setDelay(delay);

		DELAY = delay;
	}

	public void setBusy(boolean busy)
	{
	}

}
