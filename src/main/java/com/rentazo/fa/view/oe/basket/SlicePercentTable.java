/*
 * A vertically stacked, scrollable container of slice percentage rows. It follows the viewport's
 * width but keeps its own height, so a surrounding scroll pane scrolls it vertically. Each scroll
 * step is one line height of the panel's font. The aggregate methods walk the child components and
 * act only on SlicePercentEntryPanel children.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Scrollable;

class SlicePercentTable
		extends JPanel
		implements Scrollable {
	/**
	 * Constructs SlicePercentTable object.
	 */
	public SlicePercentTable() {
		BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		this.setLayout(boxLayout);
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	/**
	 * Returning true here and false for height gives no horizontal scrolling, only vertical.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public java.awt.Dimension getPreferredScrollableViewportSize() {
		// Starting viewport size before any rows affect layout: a scaled 200 by 100.
		Dimension preferredSize = new Dimension(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(100));
		return preferredSize;
	}

	/**
	 * Block and unit increments are the same, so a page scroll moves only one font line.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		Font currentFont = getFont();
		FontMetrics fontMetrics = getFontMetrics(currentFont);
		int fontHeight = fontMetrics.getHeight();

		if (orientation < 0) {
			fontHeight *= -1;
		}
		return fontHeight;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		Font currentFont = getFont();
		FontMetrics fontMetrics = getFontMetrics(currentFont);
		int fontHeight = fontMetrics.getHeight();

		if (orientation < 0) {
			fontHeight *= -1;
		}

		return fontHeight;
	}

	/**
	 * Gives every row the new name; each row rebuilds its label and keeps its own number.
	 */
	public void resetLabelNames(String newName) {
		int numOfComponents = getComponentCount();

		for (int i = 0; i < numOfComponents; i++) {
			Component component = getComponent(i);

			if (component instanceof SlicePercentEntryPanel) {
				(( SlicePercentEntryPanel ) component).setSliceName(newName);
			}
		}
	}

	/**
	 * Rows holding 40, 35 and 25 give 100.0; with no rows the result is 0.0. The sum is not
	 * checked against any limit here.
	 */
	public double getTotalPercentage() {
		double totalPercentage = 0.0;
		int numOfComponents = getComponentCount();

		for (int i = 0; i < numOfComponents; i++) {
			Component component = getComponent(i);

			if (component instanceof SlicePercentEntryPanel) {
				double percent = (( SlicePercentEntryPanel ) component).getPercent();

				totalPercentage += percent;
			}
		}

		return totalPercentage;
	}

	public double[] getSlicePercentages() {
		int numOfComponents = getComponentCount();
		double[] slicePercentages = new double[numOfComponents - 1];

		for (int i = 0; i < numOfComponents; i++) {
			Component component = getComponent(i);

			if (component instanceof SlicePercentEntryPanel) {
				double percent = (( SlicePercentEntryPanel ) component).getPercent();
				slicePercentages[i] = percent;
			}
		}

		return slicePercentages;
	}
}
