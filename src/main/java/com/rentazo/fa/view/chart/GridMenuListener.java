/*
 * Shows a Grid Options dialog for the chart last clicked in the multi-chart view. The dialog is
 * seeded with that chart's grid flags, last-line color and information layer settings, plus the
 * color scheme's background. On OK every value is copied back to the chart and it is repainted.
 */
package com.rentazo.fa.view.chart;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class GridMenuListener implements ActionListener {

	MultiChartView mChartView;
						
	
	public GridMenuListener(MultiChartView aMChartView) {
		mChartView = aMChartView;
	}
								
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The background color is only passed so the dialog can preview the information layer
		// against it; it is never written back.
		Color backgroundColor = mChartView.getCurrentColorScheme()
		                                  .getColor("BG");
		
		// Only this chart is read and updated; other charts in the view keep their settings.
		ChartView chartView = mChartView.getLastChartClickedOn();
		
		GridOptionsView gov = 
						new GridOptionsView(chartView.getMajorGridOn(),
								                chartView.getMajorTimeGridOn(),
								                chartView.getMinorGridOn(),
								                chartView.getHorizontalGridOn(),
								                chartView.getIntradayTimeLabelsOn(),
								                chartView.getLastLineColor(),
	                                  backgroundColor,
	                                  chartView.getInfoLayerColor(),
	                                  chartView.getInfoLayerFontColor(),
	                                  chartView.getInfoLayerAlpha(),
	                                  chartView.getInfoLayerFont());
		
		int itemClickedOn = JOptionPane.showConfirmDialog(mChartView,
																											gov,
																											"Grid Options",
																											JOptionPane.OK_CANCEL_OPTION,
																											JOptionPane.PLAIN_MESSAGE);
										
		// OK returns OK_OPTION, which has the same value as YES_OPTION. Cancel or closing the
		// dialog leaves the chart unchanged.
		if (itemClickedOn == JOptionPane.YES_OPTION) {
			chartView.setMajorGridOn(gov.getMajorGridOn());
			chartView.setMajorTimeGridOn(gov.getMajorTimeGridOn());
			chartView.setMinorGridOn(gov.getMinorGridOn());
			chartView.setHorizontalGridOn(gov.getHorizontalGridOn());
			chartView.setIntradayTimeLabelsOn(gov.getIntradayTimeLabelsOn());
			chartView.setLastLineColor(gov.getLastLineColor());
			chartView.setInfoLayerColor(gov.getInfoLayerColor());
			chartView.setInfoLayerFontColor(gov.getInfoLayerFontColor());
			chartView.setInfoLayerAlpha(gov.getInfoLayerAlpha());
			chartView.setInfoLayerFont(gov.getInfoLayerFont());

			// A single repaint after all the setters shows the new options together.
			chartView.repaintGraph();
		}
	}
}
