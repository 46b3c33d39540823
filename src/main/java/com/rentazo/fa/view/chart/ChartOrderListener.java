/*
 * Callbacks that ChartOrderList sends as orders for its symbol are added, changed, removed or
 * cleared.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.ChartOrderWrapper;

public interface ChartOrderListener {

	void orderChanged(ChartOrderWrapper orderBundle);

	void orderAdded(ChartOrderWrapper orderBundle);

	void orderRemoved(ChartOrderWrapper orderBundle);

	void ordersCleared();

}
