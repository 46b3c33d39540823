/*
 * Draws one shaded band between an upper and a lower value for each time point, taking both values
 * from each data item's BandData extra value. Each added series gets a BandNode holding three
 * paths: the upper line, the lower line and a closed fill shape. Only the first series is laid
 * out. Each layout pass clears and rebuilds all three paths from that series' displayed items. The
 * item callbacks do nothing, so changes appear only on the next layout.
 */
package com.rentazo.fa.view.chartfx.charts;

import java.time.Instant;
import java.util.Iterator;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;

/*
 * 2 lines representing a range, e.g. support, resistance, overbought, etc.
 */
public class BandChart extends XYChart<Instant, Number> {
	
	/**
	 * Starting with an empty observable list means series can be added at once. layoutPlotChildren
	 * still guards against a later setData(null).
	 */
	public BandChart(final Axis<Instant> xAxis, final Axis<Number> yAxis) {
		super(xAxis, yAxis);
		setData(FXCollections.<Series<Instant, Number>> observableArrayList());
	}
	
	/**
	 * Item changes need no node work here, because the band is rebuilt from the displayed data on
	 * every layout pass.
	 */
	@Override
	protected void dataItemAdded(final Series<Instant, Number> series, final int itemIndex, final Data<Instant, Number> item) {
		
	}
	
	@Override
	protected void dataItemRemoved(final Data<Instant, Number> item, final Series<Instant, Number> series) {
		
	}
	
	@Override
	protected void dataItemChanged(final Data<Instant, Number> item) {
		
	}
	
	@Override
	protected void seriesAdded(final Series<Instant, Number> series, final int seriesIndex) {
		// Every series gets its own node stored on the series, but layout reads only the node of
		// series 0.
		final BandNode node = new BandNode();
		series.setNode(node);
		getPlotChildren().add(node);
	}
	
	@Override
	protected void seriesRemoved(final Series<Instant, Number> series) {
		// remove the band node
		getPlotChildren().remove(series.getNode());
		// This runs after the node is gone from the plot, so that XYChart also drops the series
		// from its displayed list.
		removeSeriesFromDisplay(series);
	}
	
	protected void layoutPlotChildren() {
		if (getData() == null) { return; }
		// only the first series is drawn
		final ObservableList<Series<Instant, Number>> series = getData();
		if (series.isEmpty()) { return; }
		final Series<Instant, Number> upperData = series.get(0);
		// The cast relies on seriesAdded having stored a BandNode on this series.
		final BandNode node = (BandNode) upperData.getNode();
		final Path upperP = node.getUpperPath();
		final Path lowerP = node.getLowerPath();
		final Path fillP = node.getFillPath();
		// Layout runs repeatedly, so without clearing, each pass would append a second copy of the
		// lines.
		upperP.getElements().clear();
		lowerP.getElements().clear();
		fillP.getElements().clear();
		
		// These lists gather separate LineTo objects for the same points, from which the fill
		// outline is assembled after the loop.
		final ObservableList<PathElement> upperPath = FXCollections.observableArrayList();
		final ObservableList<PathElement> lowerPath = FXCollections.observableArrayList();
		
		// plot it
		final Iterator<Data<Instant, Number>> it = getDisplayedDataIterator(upperData);
		while (it.hasNext()) {
			final Data<Instant, Number> item = it.next();
			// Each displayed item must carry a BandData. A null extra value fails on the getter
			// and any other type fails on the cast.
			final BandData bandData = (BandData) item.getExtraValue();
			final double x = getXAxis().getDisplayPosition(item.getXValue());
			final double upperY = getYAxis().getDisplayPosition(bandData.getUpperBand());
			final double lowerY = getYAxis().getDisplayPosition(bandData.getLowerBand());
			// A point whose x, upper or lower position is NaN is skipped for all three paths at
			// once. This keeps both lists the same length.
			if (!Double.isNaN(x) && !Double.isNaN(upperY) && !Double.isNaN(lowerY)) {
				// The first valid point opens each line with a MoveTo and is then followed by a
				// LineTo to the same spot. For points at x=10 and x=20 this gives MoveTo(10),
				// LineTo(10), LineTo(20).
				if (upperP.getElements().size() <= 0) {
					upperP.getElements().add(new MoveTo(x, upperY));
				}
				if (lowerP.getElements().size() <= 0) {
					lowerP.getElements().add(new MoveTo(x, lowerY));
				}
				upperP.getElements().add(new LineTo(x, upperY));
				lowerP.getElements().add(new LineTo(x, lowerY));
				upperPath.add(new LineTo(x, upperY));
				lowerPath.add(new LineTo(x, lowerY));
			}
		}
		
		// No valid point means no fill shape. The lines were already cleared, so nothing of the
		// band shows.
		if (!upperPath.isEmpty() && !lowerPath.isEmpty()) {
			// build the closed fill path
			FXCollections.reverse(lowerPath);
			// After the reversal, index 0 of the lower list is the rightmost lower point, where
			// the outline turns back.
			final LineTo upperFirst = (LineTo) upperPath.get(0);
			final LineTo lowerFirst = (LineTo) lowerPath.get(0);
			// The fill runs along the upper line, back along the lower line in reverse, and ClosePath
			// returns to the first upper point.
			fillP.getElements().add(new MoveTo(upperFirst.getX(), upperFirst.getY()));
			fillP.getElements().addAll(upperPath);
			fillP.getElements().add(new LineTo(lowerFirst.getX(), lowerFirst.getY()));
			fillP.getElements().addAll(lowerPath);
			fillP.getElements().add(new ClosePath());
		}
		System.out.println();
	}
	
	@Override
	protected double computeMinHeight(final double width) {
		// Returning a zero minimum width and height lets parent layouts shrink the chart without
		// limit.
		return 0;
	}
	
	@Override
	protected double computeMinWidth(final double height) {
		return 0;
	}
}
