/*
 * Builds a titled Swing settings panel for depth-of-book clipping: a checkbox, a wrapped
 * description, and two JSliderPanel controls for entry age and check interval in seconds. Toggling
 * the checkbox enables or disables the other three children through an item listener, and the
 * public accessors read and write the checkbox and slider values.
 */
package com.rentazo.fa.view.settingsdata;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class DobClippingPanel extends JPanel {

	private static final String BORDER_TEXT = "DOB (Depth of Book) Clipping";
	private static final String CHECK_TEXT = "Seconds between clipping checks";
	private static final String AGE_TEXT = "Age in seconds that the entry must be before it is clipped";
	/**
	 * Built from CHECK_TEXT and AGE_TEXT, so renaming a slider title also changes the quoted text
	 * here.
	 */
	private static final String LABEL_TEXT = "Exchanges numbers that are in the 'skipClipExchanges.txt' file and exchange 50 (SFE) will not be clipped.  The clipping process is run every '" + CHECK_TEXT + "' seconds and entries that are out of bounds and are older than '" + AGE_TEXT + "' seconds will be clipped.";

	private final JCheckBox clipCB;
	private final NWrappingLabel descrLabel;
	private final JSliderPanel clipCheckSlider;
	private final JSliderPanel clipAgeSlider;

	public DobClippingPanel() {
		this.clipCB = new JCheckBox("Enable DOB Clipping", true);
		this.clipCB.addItemListener(ev -> cbChanged());

		this.descrLabel = new NWrappingLabel(LABEL_TEXT);
		this.clipCheckSlider = new JSliderPanel(CHECK_TEXT);
		this.clipAgeSlider = new JSliderPanel(AGE_TEXT);

		final String columnDefinition = "10dlu, fill:pref:grow, 10dlu";
		// Nine rows: content sits in even rows 2 to 8 separated by 8dlu gaps, and column 2 grows
		// between 10dlu margins.
		final String rowDefinition = "8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu";
		this.setLayout(new FormLayout(columnDefinition, rowDefinition)); //$NON-NLS-1$

		this.add(this.clipCB, "2,2"); //$NON-NLS-1$
		this.add(this.descrLabel, "2,4"); //$NON-NLS-1$
		// The age slider goes in row 6, above the check-interval slider in row 8.
		this.add(this.clipAgeSlider, "2,6"); //$NON-NLS-1$
		this.add(this.clipCheckSlider, "2,8"); //$NON-NLS-1$

		this.setBorder(ViewDefaults.getTitleBorder(BORDER_TEXT));
		this.setNames();
	}

	private void setNames() {
		this.clipCB.setName("dobp.cb"); //$NON-NLS-1$
		this.descrLabel.setName("dobp.descr"); //$NON-NLS-1$
		this.clipCheckSlider.setName("dobp.slider.check"); //$NON-NLS-1$
		this.clipAgeSlider.setName("dobp.slider.age"); //$NON-NLS-1$
	}

	private void cbChanged() {
		final boolean enabled = this.clipCB.isSelected();
		this.setChildrenEnabled(enabled);
	}

	/**
	 * Leaves the checkbox itself enabled, so the user can always turn clipping back on.
	 */
	public void setChildrenEnabled(final boolean enabled) {
		this.descrLabel.setEnabled(enabled);
		this.clipCheckSlider.setEnabled(enabled);
		this.clipAgeSlider.setEnabled(enabled);
	}

	public boolean isClipCheckBoxSelected() {
		return this.clipCB.isSelected();
	}

	/**
	 * Swing fires the item listener only when the state actually changes, so setting the current
	 * value leaves the children's enabled state untouched.
	 */
	public void setClipCheckBoxSelected(final boolean newVal) {
		this.clipCB.setSelected(newVal);
	}

	public int getAgeSeconds() {
		return this.clipAgeSlider.getValue();
	}

	public void setAgeSeconds(final int newVal) {
		this.clipAgeSlider.setValue(newVal);
	}

	public int getCheckSeconds() {
		return this.clipCheckSlider.getValue();
	}

	public void setCheckSeconds(final int newVal) {
		this.clipCheckSlider.setValue(newVal);
	}
}
