/*
 * Pane container for the multi-chart view whose dividers are ChartPaneDivider instances tied to
 * the owning MultiChartView and this pane.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.MultiPaneDivider;
import com.rentazo.fa.view.MultiPaneView;

public class MultiChartMultiPaneView extends MultiPaneView {
	protected MultiChartView multiChartView;
	public MultiChartMultiPaneView(MultiChartView multiChartView) {
		super();
		this.multiChartView = multiChartView;
	}
	
	@Override
	protected MultiPaneDivider createDivider() {
		return new ChartPaneDivider(multiChartView,this);
	}
}
