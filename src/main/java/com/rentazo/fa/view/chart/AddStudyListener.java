package com.rentazo.fa.view.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listen for the add new study button to be pressed, and call the correct
 * method on the mChartView object.
 */
public class AddStudyListener implements ActionListener {
	MultiChartView mChartView;

	/**
	 * The view is stored as given; a null view fails only when the button is pressed.
	 */
	public AddStudyListener(MultiChartView mChartView) {
		this.mChartView = mChartView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mChartView.addNewStudy();
	}
}
