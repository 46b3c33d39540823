/*
 * Bundles one bar collection and one order collection for a chart, and derives market open times
 * and an optional day-buffer instant from the bars and chart settings.
 */
package com.rentazo.fa.view.chartfx;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FXChartDataSource {

	private FXBarCollection barCollection = new FXBarCollection();
	private FXOrderCollection orderCollection = new FXOrderCollection();
	private CopyOnWriteArrayList<Instant> dateTimeList = new CopyOnWriteArrayList<>();

	private FXChartSettings settings;

	public FXChartDataSource(FXChartSettings settings) {
		super();
		this.settings = settings;
	}

	public FXOrderCollection getOrderCollection() {
		return orderCollection;
	}

	public FXBarCollection getBarCollection() {
		return barCollection;
	}

	public List<Instant> getMarketOpenTimes() {
		return barCollection.getMarketOpenTimes();
	}

	/**
	 * Returns an empty list unless the day buffer is switched on in the settings, and then exactly
	 * one instant, the upcoming market close.
	 */
	public List<Instant> getExtraBars() {
		List<Instant> extraBars = new ArrayList<>();

		if ( settings.showDayBuffer().get() ) {
			extraBars.add(barCollection.getMarketClose());
		}
		return extraBars;
	}

	public void dispose() {
		orderCollection.dispose();
		barCollection.dispose();
		// After dispose both getters return null, so callers must not use this source again.
		orderCollection = null;
		barCollection = null;
	}

}
