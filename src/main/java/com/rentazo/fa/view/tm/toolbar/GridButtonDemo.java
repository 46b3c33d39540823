/*
 * Builds a demo window with three GridButtons in a MigLayout panel, plus controls that tune them.
 * A layout callback sets the width of each JButton in that panel from the last slider value, and
 * the slider listener revalidates the panel so that the callback runs again. The accel and decel
 * spinners pass their values to all three buttons, but only while the two values add up to at most
 * 0.99; otherwise the spinner just changed is stepped back by 0.05. The time spinner passes its
 * duration to all three buttons.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.text.ParseException;

import javax.swing.Icon;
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
 * Demo frame showing three {@link GridButton}s whose width follows a size slider, with spinners to tune the
 * acceleration, deceleration and duration of their animation.
 */
@SuppressWarnings("serial")
public class GridButtonDemo extends JFrame {

	private static final String EXEC = "tm.toolbar.order.exec";
	private static final String CHG = "tm.toolbar.order.chg";
	private static final String CXL = "tm.toolbar.order.cxl";

	public static final boolean LPAA = OSUtil.isMac();

	private final Icon execImage = GridProperties.createIcon(EXEC);
	private final Icon chImage = GridProperties.createIcon(CHG);
	private final Icon cxlImage = GridProperties.createIcon(CXL);

	/**
	 * Last slider value seen, which ShelfButtonCallback reads during each layout pass of the
	 * button panel.
	 */
	private int lastSliderValue;

	private final JSlider slider;
	private final JPanel buttonPanel;

	public GridButtonDemo() {

		GridButton button1 = new GridButton(this.execImage, "Test 1");
		GridButton button2 = new GridButton(this.chImage, "Test 2");

		GridButton button3 = new GridButton(this.cxlImage, "Test 3");

		this.slider = new JSlider(1, 100, 50);

		MigLayout mig = new MigLayout();
		this.buttonPanel = new JPanel(mig);
		// The callback is attached to the panel's layout, so every layout pass of the panel asks
		// it for the size of each component.
		mig.addLayoutCallback(new ShelfButtonCallback());

		this.buttonPanel.add(button1.getComponent());
		this.buttonPanel.add(button2.getComponent());
		this.buttonPanel.add(button3.getComponent());

		setLayout(new MigLayout());

		add(this.buttonPanel, "dock north");

		add(new JLabel("Size:"), "split 2");
		add(this.slider, "wrap");

		// Set before any slider event, so the first layout already uses the initial value of 50,
		// which gives a resize factor of 1.0.
		this.lastSliderValue = this.slider.getValue();
		this.slider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				int sliderValue = GridButtonDemo.this.slider.getValue();
				// Repeated events at the same value cause no extra layout pass.
				if (GridButtonDemo.this.lastSliderValue != sliderValue) {
					GridButtonDemo.this.lastSliderValue = sliderValue;
					// Revalidating starts a new layout pass, in which ShelfButtonCallback picks up
					// the new lastSliderValue.
					GridButtonDemo.this.buttonPanel.revalidate();
				}
			}
		});

		// The range is 0 to 0.99 in steps of 0.05, and the listeners below also keep accel plus
		// decel at most 0.99.
		final JSpinner accel = new JSpinner(new SpinnerNumberModel(0.0d, 0.0d, 0.99d, 0.05d));
		add(new JLabel("Accel:"), "split 4");
		add(accel, "growx");
		final JSpinner decel = new JSpinner(new SpinnerNumberModel(0.4f, 0.0d, 0.99d, 0.05d));
		add(new JLabel("Decel:"));
		add(decel, "growx");

		accel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Rounding to two places keeps float noise from the 0.05 steps out of the
				// comparison with 0.99.
				double accelValue = Util.strictRound((Double) accel.getValue(), 2);
				double decelValue = Util.strictRound((Double) decel.getValue(), 2);
				// Example: accel 0.65 with decel 0.4 gives 1.05, which is above 0.99, so accel is
				// stepped back to 0.6 and the sum becomes 1.0; that change fires this listener
				// again, and it steps back to 0.55, giving 0.95, which is then applied.
				if (accelValue + decelValue <= 0.99) {
					button1.setAcceleration((float) accelValue);
					button2.setAcceleration((float) accelValue);
					button3.setAcceleration((float) accelValue);
				} else {
					final double newValue = Util.strictRound(accelValue - 0.05f, 2);
					// The spinner value is changed later on the EDT rather than from inside its
					// own change notification.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							accel.setValue(newValue);
							try {
								accel.commitEdit();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});

		decel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				double decelValue = Util.strictRound((Double) decel.getValue(), 2);
				double accelValue = Util.strictRound((Double) accel.getValue(), 2);
				if (accelValue + decelValue <= 0.99) {
					button1.setDeceleration((float) decelValue);
					button2.setDeceleration((float) decelValue);
					button3.setDeceleration((float) decelValue);
				} else {
					// Mirrors the accel case: the decel value is stepped back by 0.05 until the
					// sum fits.
					final double newValue = Util.strictRound(decelValue - 0.05f, 2);
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							decel.setValue(newValue);
							try {
								decel.commitEdit();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});

		// The range is 100 to 1000 in steps of 50, with 250 as the start, and the Integer value is
		// passed as the buttons' duration.
		final JSpinner time = new JSpinner(new SpinnerNumberModel(250, 100, 1000, 50));
		time.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				Integer timeValue = (Integer) time.getValue();
				button1.setDuration(timeValue);
				button2.setDuration(timeValue);
				button3.setDuration(timeValue);
			}
		});
		add(new JLabel("Time:"));
		add(time, "wrap, pushx");

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				accel.setValue(0.0d);
				// Both values are stored as Double objects, which the (Double) casts in the accel
				// and decel listeners expect.
				decel.setValue((double) 0.4f);
				try {
					accel.commitEdit();
					decel.commitEdit();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		button2.setFont(new Font("Arial", Font.BOLD, 20));
		button1.setEnabled(false);

		JButton normalButton = new JButton("Normal Button");
		add(normalButton, "wrap");
	}

	/**
	 * Sizes each {@link JButton} between its minimum width and a width scaled by the slider value, using the
	 * preferred height.
	 */
	private class ShelfButtonCallback extends LayoutCallback {

		/**
		 * The width is min + (slider / 50) * (pref - min) and the height is the preferred height.
		 * For min 40 and pref 100: slider 50 gives 100, slider 75 gives 40 + 90 = 130, and slider
		 * 1 gives 40 + 1 = 41.
		 */
		@Override
		public BoundSize[] getSize(ComponentWrapper comp) {
			Object obj = comp.getComponent();
			if (obj instanceof JButton) {
				JButton button = (JButton) obj;

				Dimension minSize = button.getMinimumSize();
				Dimension prefSize = button.getPreferredSize();

				int maxDelta = prefSize.width - minSize.width;

				float resizeFactor = (float) GridButtonDemo.this.lastSliderValue / 50;

				float dx = resizeFactor * maxDelta;
				int newWidth = minSize.width + (int) dx;
				// This clamps to the minimum when the preferred width is smaller than the minimum
				// width, which makes maxDelta negative.
				if (newWidth < minSize.width) {
					newWidth = minSize.width;
				}

				if (newWidth <= 0) {
					// Returns null when the width is zero or less, so no size is set for that
					// component.
					return null;
				}

				// Width first, then height, both without a unit.
				return new BoundSize[] { new BoundSize(new UnitValue(newWidth), "") //
						, new BoundSize(new UnitValue(prefSize.height), "") //
				};
			}

			return null;
		}
	}

	public static void main(String[] args) {

		// Nimbus is installed before any component is created, so the frame is built with it.
		AllApplet.installLafNimbus();

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JFrame frame = new GridButtonDemo();
				frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
				frame.setLocation(300, 800);
			}
		});
	}

}
