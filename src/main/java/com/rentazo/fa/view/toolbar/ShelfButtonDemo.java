package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

/**
 * Demonstrates a toolbar composed of ShelfButtons that can be resized by
 * changing the slider value. The buttons are inside a JPanel that uses a MigLayout,
 * which uses a layout callback, {@link ShelfButtonCallback}, that resizes the width
 * of the button based on the slider value.
 */
public class ShelfButtonDemo extends JFrame
{
	private static final String EXEC = "tm.toolbar.order.exec";
	private static final String CHG = "tm.toolbar.order.chg";
	private static final String CXL = "tm.toolbar.order.cxl";

	public static final boolean LPAA = OSUtil.isMac();

	/**
	 * All three icons are scaled to 20 by 20 before the buttons are built.
	 */
	private final BufferedImage execImage = ImageUtil.getFastestScaledInstance(GraphicUtil.loadImage(EXEC), 20, 20);
	private final BufferedImage chImage = ImageUtil.getFastestScaledInstance(GraphicUtil.loadImage(CHG), 20, 20);
	private final BufferedImage cxlImage = ImageUtil.getFastestScaledInstance(GraphicUtil.loadImage(CXL), 20, 20);

	private int lastSliderValue;
	private final JSlider slider;
	private final JPanel buttonPanel;

	public ShelfButtonDemo()
	{
		super();

		// Create the buttons, each with an image and text
		final ShelfButton button1 = new ShelfButton(execImage, "Test 1");
		final ShelfButton button2 = new ShelfButton(chImage, "Test 2");
		final ShelfButton button3 = new ShelfButton(cxlImage, "Test 3");

		// Create a slider to control the button size
		slider = new JSlider(1, 100, 50);

		// The buttons use MigLayout, which is set up use a callback for size
		// calculations instead of using min, pref, and max so that resizing
		// is possible based on the slider.
		final MigLayout mig = new MigLayout();
		buttonPanel = new JPanel(mig);

		// When the layout manager is manual, it looks at the min size, pref
		// size, and max size for the various components. When set to callback,
		// this is used instead. This lets us adjust the size of the button
		// based on the value of the slider.
		mig.addLayoutCallback(new ShelfButtonCallback());

		// Add the buttons to the panel, and then add the panel and slider to the frame
		buttonPanel.add(button1.getComponent());
		buttonPanel.add(button2.getComponent());
		buttonPanel.add(button3.getComponent());
		setLayout(new MigLayout());
		add(buttonPanel, "dock north");
		add(new JLabel("Size:"), "split 2");
		add(slider, "wrap");

		// Set up a change handler for the slider. In this case, the simple act of
		// revalidating the panel will cause ShelfButtonCallback.getSize() to get
		// run.
		lastSliderValue = slider.getValue();
		slider.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(final ChangeEvent e)
			{
				final int sliderValue = slider.getValue();
				// Revalidates only on a real change. ShelfButtonCallback reads lastSliderValue
				// during the next layout.
				if(lastSliderValue != sliderValue)
				{
					lastSliderValue = sliderValue;
					buttonPanel.revalidate();
				}
			}
		});
		
		final JSpinner accel = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 0.99, 0.05));
		add(new JLabel("Accel:"), "split 4");
		add(accel, "growx");
		final JSpinner decel = new JSpinner(new SpinnerNumberModel(0.40f, 0.0, 0.99, 0.05));
		add(new JLabel("Decel:"));
		add(decel, "growx");
		
		accel.addChangeListener(new ChangeListener()
		{	
			@Override
			public void stateChanged(final ChangeEvent e)
			{
				// Both values are rounded to two places before their sum is compared with 0.99.
				final double accelValue = Util.strictRound((Double)accel.getValue(), 2);
				final double decelValue = Util.strictRound((Double)decel.getValue(), 2);
				
				// Acceleration plus deceleration must stay at or below 0.99. With decel at 0.40,
				// raising accel to 0.60 gives 1.00, so the buttons keep their old acceleration and
				// accel is stepped back to 0.55.
				if(accelValue + decelValue <= 0.99d)
				{
					button1.setAcceleration((float)accelValue);
					button2.setAcceleration((float)accelValue);
					button3.setAcceleration((float)accelValue);
				}
				else
				{
					final double newValue = Util.strictRound(accelValue - 0.05f, 2);
					// The step-back runs after this notification. Setting the value fires this
					// listener again, which re-checks the sum using the lowered value.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							accel.setValue(newValue);
							try
							{
								accel.commitEdit();
							}
							catch(final ParseException e1)
							{
								e1.printStackTrace();
							}
						}
					});
				}
			}
		});
		
		decel.addChangeListener(new ChangeListener()
		{	
			@Override
			public void stateChanged(final ChangeEvent e)
			{
				final double decelValue = Util.strictRound((Double)decel.getValue(), 2);
				final double accelValue = Util.strictRound((Double)accel.getValue(), 2);
				
				if(accelValue + decelValue <= 0.99d)
				{
					button1.setDeceleration((float)decelValue);
					button2.setDeceleration((float)decelValue);
					button3.setDeceleration((float)decelValue);
				}
				else
				{
					final double newValue = Util.strictRound(decelValue - 0.05f, 2);
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							decel.setValue(newValue);
							try
							{
								decel.commitEdit();
							}
							catch(final ParseException e1)
							{
								e1.printStackTrace();
							}
						}
					});
				}
			}
		});
		
		// Durations run from 100 to 1000 in steps of 50. They reach the buttons only when this
		// spinner changes.
		final JSpinner time = new JSpinner(new SpinnerNumberModel(250, 100, 1000, 50));
		time.addChangeListener(new ChangeListener()
		{	
			@Override
			public void stateChanged(final ChangeEvent e)
			{	
				final Integer timeValue = (Integer)time.getValue();
				button1.setDuration(timeValue);
				button2.setDuration(timeValue);
				button3.setDuration(timeValue);
			}
		});
		add(new JLabel("Time:"));
		add(time, "wrap, pushx");
		
		// Replaces both spinner values with Double instances, which the accel and decel listeners
		// cast to, and commits them once construction has finished.
		SwingUtilities.invokeLater(new Runnable()
		{	
			@Override
			public void run()
			{
				accel.setValue(0.0d);
				decel.setValue((double)0.4f);
				try
				{
					accel.commitEdit();
					decel.commitEdit();
				}
				catch(final ParseException e)
				{
					e.printStackTrace();
				}
			}
		});

		button2.setFont(new Font("Arial", Font.BOLD, 20));
		button1.setEnabled(false);
		// This button is added to the frame rather than to buttonPanel, so ShelfButtonCallback
		// never resizes it.
		final JButton normalButton = new JButton("Normal Button");
		add(normalButton, "wrap");
	}

	/**
	 * This callback lets us adjust the size of the button as the slider changes
	 */
	private class ShelfButtonCallback extends LayoutCallback
	{
		@Override
		public BoundSize[] getSize(final ComponentWrapper comp)
		{
			final Object obj = comp.getComponent();
			// Only JButtons are resized. Returning null leaves every other component to its normal
			// constraints.
			if(obj instanceof JButton)
			{
				final JButton button = (JButton)obj;

				// How much larger is the button at its largest size,
				// compared to its smallest size?
				final Dimension minSize = button.getMinimumSize();
				// The height always stays at the preferred height; only the width follows the
				// slider.
				final Dimension prefSize = button.getPreferredSize();
				final int maxDelta = prefSize.width - minSize.width;

				// Calculate the amount to add based on the slider value and
				// the max size delta
				final float resizeFactor = lastSliderValue / 50.0f;
				final float dx = resizeFactor * maxDelta;
				// The cast truncates toward zero. The width can only fall below the minimum when
				// the preferred width is smaller than the minimum.
				int newWidth = minSize.width + (int)dx;

				// Make sure the width doesn't go smaller than the minimum size
				if(newWidth < minSize.width)
					newWidth = minSize.width;

				// If the width goes to zero, just return null to let MigLayout
				// use the default settings
				if(newWidth <= 0)
					return null;

				// Return the new bounds for each dimension: width, height
				return new BoundSize[] { new BoundSize(new UnitValue(newWidth), ""), new BoundSize(new UnitValue(prefSize.height), "") };
			}
			return null;
		}
	}

	/**
	 * Create the UI and show it in Swing's event dispatch thread
	 */
	public static void main(final String[] args)
	{
		// The look and feel is installed before any component is created.
		AllApplet.installLafNimbus();
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final JFrame frame = new ShelfButtonDemo();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
				frame.setLocation(300, 800);
			}
		});
	}
}
