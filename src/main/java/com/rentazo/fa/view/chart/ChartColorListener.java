/*
 * Responds to an action by opening a color dialog seeded with the multi-chart view's current color
 * scheme, and hands the chosen scheme back to that same view only when the dialog's OK button was
 * clicked.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ColorDialog;
import com.rentazo.fa.view.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Class: ChartColorListener
 * 
 * Description: provides a custom color selection dialog box
 * 
 * 
 */

public class ChartColorListener implements ActionListener
{
	MultiChartView				mChartView;

	// ////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * 
	 * @param mChartView multi-chart view context
	 */
	// ////////////////////////////////////////////////////////////////////
	public ChartColorListener(MultiChartView mChartView)
	{
		this.mChartView = mChartView;
	} // END public constructor()

	// ////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e)
	{
		ColorDialog dialog = new ColorDialog(View.getParentILFrame(mChartView)
			        .getFrame(), true, mChartView
			        .getCurrentColorScheme(), mChartView);

		// Any other way of closing the dialog leaves the view's scheme unchanged and skips the
		// repaint.
		if (dialog.getOkButtonClicked()) {
			mChartView.setCurrentColorScheme(dialog.getColorScheme());
			// Repainting after the scheme is set makes the chart show the new colors right away.
			mChartView.repaint();
		}
	}
}
