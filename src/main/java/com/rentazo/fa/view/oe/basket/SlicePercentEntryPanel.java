/*
 * A single row pairing a label that names a slice with a number field for its percentage, laid out
 * left to right at a fixed scaled width. The label is rebuilt whenever the slice name or number
 * changes. Key and value-change listeners are forwarded to the number field, which also supplies
 * the value returned by getPercent.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.NFValueChangedListener;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.OneSidedBorder;
import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SlicePercentEntryPanel extends JPanel {
	/**
	 * One formatter shared by every row; with at most two fraction digits, 33.3333 is shown as
	 * "33.33".
	 */
	protected static DecimalFormat format = new DecimalFormat();

	static {
		format.setMaximumFractionDigits(2);
	}

	protected static final String EMPTY_STRING = " ";

	protected JLabel entryLabel = new JLabel();
	protected NumberField entryPercentField = new NumberField();
	protected String sliceName = EMPTY_STRING;
	protected int sliceNumber;
	protected int totalNumber;

	public SlicePercentEntryPanel(String sliceName, int sliceNumber, int totalNumber) {
		// Must be assigned before the setters because resetLabelName reads it; set later, the
		// label would be built with zero and leave out the number.
		this.totalNumber = totalNumber;

		setSliceName(sliceName);
		setSliceNumber(sliceNumber);

    BoxLayout boxLayout=new BoxLayout(this, BoxLayout.X_AXIS);
    this.setLayout(boxLayout);

		add(entryLabel);
		add(entryPercentField);

		Dimension dim = entryLabel.getPreferredSize();
		// Fixes the label width at a scaled 100 and keeps its height, so the number fields line up
		// across rows.
		dim.setSize(ScaleUtil.deriveSize(100), dim.height);
		entryLabel.setPreferredSize(dim);

		this.setBorder(new OneSidedBorder(3));
	}

	public String getSliceName() {
		return sliceName;
	}

	public void setSliceName(String sliceName) {
		this.sliceName = sliceName;

		resetLabelName();
	}

	public int getSliceNumber() {
		return sliceNumber;
	}

	public void setSliceNumber(int sliceNumber) {
		this.sliceNumber = sliceNumber;

		resetLabelName();
	}

	public void setPercentage(double percentage) {
		entryPercentField.setText(format.format(percentage));
	}

	protected void resetLabelName() {
    String newLabel=getSliceName();
		// Name "Slice", number 2 with three slices gives "Slice2"; with a single slice the label
		// is just "Slice".
		if (totalNumber > 1) {
			newLabel += getSliceNumber();
		}
		entryLabel.setText(newLabel);
	}

	/**
	 * Preferred and maximum size both return the minimum, so BoxLayout keeps the row at a scaled
	 * width of 200 and never stretches it.
	 */
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public Dimension getMinimumSize() {
		Dimension minSize = super.getMinimumSize();
		minSize.width = ScaleUtil.deriveSize(200);
		return minSize;
	}

	public Dimension getMaximumSize() {
		return getMinimumSize();
	}

	/**
	 * Attaches the listener to the number field rather than to the panel, so key events are
	 * received from the field.
	 */
	public void addKeyListener(KeyListener keyListener) {
		entryPercentField.addKeyListener(keyListener);
	}

	/**
	 * Gets the percent for this panel
	 *
	 * @return Current percent.
	 */
	public double getPercent() {
		return entryPercentField.getDouble();
	}

	public void addChangedListener(NFValueChangedListener listener) {
		if (entryPercentField != null) {
			entryPercentField.addChangedListener(listener);
		}
	}
}
