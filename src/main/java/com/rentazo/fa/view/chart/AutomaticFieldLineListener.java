/*
 * Callbacks for adding, removing or changing automatic field lines, or removing all.
 */
package com.rentazo.fa.view.chart;

public interface AutomaticFieldLineListener {
	public void fieldAdded(AutomaticFieldLine fieldLine);
	public void fieldRemoved(AutomaticFieldLine fieldLine);
	public void fieldChanged();
	public void allFieldsRemoved();
}
