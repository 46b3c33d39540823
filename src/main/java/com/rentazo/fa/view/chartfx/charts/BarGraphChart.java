/*
 * Draws each data item as an open/high/low/close bar made from a Path with three strokes. A short
 * tick at the open price sits on the left, one at the close sits on the right, and a vertical line
 * runs from high to low in the centre. A path is created per item when the item or its series is
 * added, with a 500 ms fade-in when animation applies, and it is removed after a fade-out. Every
 * layout pass redraws all displayed items of every series. This needs a DateTimeAxis for the slot
 * width and a BarData extra value on each item.
 */
package com.rentazo.fa.view.chartfx.charts;

import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.axis.DateTimeAxis;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.util.Iterator;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.util.Duration;

/**
 * A chart drawing an open/high/low/close bar for each data item
 */
public class BarGraphChart extends XYChart<Instant, Number> {
	
	/**
	 * Share of the slot width a bar takes. The other 10% is split into equal gaps on both sides.
	 */
	private static final double PERCENTAGE_OF_FULL_WIDTH = 0.9;
	
	public BarGraphChart(final Axis<Instant> xAxis, final Axis<Number> yAxis) {
		super(xAxis, yAxis);
		setData(FXCollections.<Series<Instant, Number>>observableArrayList());
	}
	
	@Override
	protected void dataItemAdded(final Series<Instant, Number> series, final int itemIndex, final Data<Instant, Number> item) {
		final Path path = new Path();
		item.setNode(path);
		
		// When animating, the path joins the plot at zero opacity and fades in. In either branch
		// it must be in the plot children to be drawn.
		if (shouldAnimate()) {
			path.setOpacity(0);
			getPlotChildren().add(path);
			final FadeTransition ft = new FadeTransition(Duration.millis(500), path);
			ft.setToValue(1);
			ft.play();
		} else {
			getPlotChildren().add(path);
		}
	}
	
	@Override
	protected void dataItemRemoved(final Data<Instant, Number> item, final Series<Instant, Number> series) {
		final Node candle = item.getNode();
		if (shouldAnimate()) {
			final FadeTransition ft = new FadeTransition(Duration.millis(500), candle);
			ft.setToValue(0);
			// Removal waits for the fade-out to finish so the bar stays visible while fading. In
			// both branches the node leaves the plot before XYChart drops the item from display.
			ft.setOnFinished(actionEvent -> {
				getPlotChildren().remove(candle);
				removeDataItemFromDisplay(series, item);
			});
			ft.play();
		} else {
			getPlotChildren().remove(candle);
			removeDataItemFromDisplay(series, item);
		}
	}
	
	/**
	 * A changed value is picked up by the next layout pass, so no per-item work is done here.
	 */
	@Override
	protected void dataItemChanged(final Data<Instant, Number> item) {
		
	}
	
	@Override
	protected void seriesAdded(final Series<Instant, Number> series, final int seriesIndex) {
		// This covers items already in the series when it is added. Items added later arrive
		// through dataItemAdded.
		final Iterator<Data<Instant, Number>> itemIter = series.getData().iterator();
		while (itemIter.hasNext()) {
			final Data<Instant, Number> item = itemIter.next();
			final Path path = new Path();
			item.setNode(path);
			if (shouldAnimate()) {
				path.setOpacity(0);
				getPlotChildren().add(path);
				final FadeTransition ft = new FadeTransition(Duration.millis(500), path);
				ft.setToValue(1);
				ft.play();
			} else {
				getPlotChildren().add(path);
			}
		}
	}
	
	@Override
	protected void seriesRemoved(final Series<Instant, Number> series) {
		// Every item's node is removed before the series leaves the display, so no orphaned paths
		// remain in the plot.
		for (final Data<Instant, Number> d : series.getData()) {
			getPlotChildren().remove(d.getNode());
		}
		removeSeriesFromDisplay(series);
	}
	
	@Override
	protected void layoutPlotChildren() {
		if (getData() == null) { return; }
		// The cast fails on every layout if the X axis is not a DateTimeAxis. getBarWidth gives
		// the pixel width of one time slot.
		final DateTimeAxis xAxis = (DateTimeAxis) getXAxis();
		final double width = xAxis.getBarWidth();
		
		for (int seriesIndex = 0; seriesIndex < getData().size(); seriesIndex++) {
			final Series<Instant, Number> series = getData().get(seriesIndex);
			if (series.getData().size() > 0) {
				final Iterator<Data<Instant, Number>> dataItr = getDisplayedDataIterator(series);
				// bars
				while (dataItr.hasNext()) {
					final Data<Instant, Number> item = dataItr.next();
					final Node node = item.getNode();
					final Object extra = item.getExtraValue();
					if (extra instanceof BarData) {
						final BarData bar = (BarData) extra;
						// Subtracting half the slot width moves x from the slot centre to its left
						// edge.
						double x = getXAxis().getDisplayPosition(item.getXValue()) - width / 2d;
						// center the bar (barWidth * 90%) in its slot
						final double space = (xAxis.getBarWidth() - xAxis.getBarWidth() * PERCENTAGE_OF_FULL_WIDTH) / 2d;
						x = x + space;
						if (node instanceof Path) {
							final Path path = (Path) node;
							final double openPos = getYAxis().getDisplayPosition(bar.getOpenDouble());
							final double closePos = getYAxis().getDisplayPosition(bar.getCloseDouble());
							final double highPos = getYAxis().getDisplayPosition(bar.getHighDouble());
							final double lowPos = getYAxis().getDisplayPosition(bar.getLowDouble());
							final double nodeWidth = xAxis.getBarWidth() * PERCENTAGE_OF_FULL_WIDTH;
							// Clearing first stops the bar's segments from piling up across layout
							// passes.
							path.getElements().clear();
							// With x=101 and a node width of 18, the open tick runs from 101 to
							// 110 and the close tick from 110 to 119. The high/low line stands at
							// 110. Each MoveTo starts a stroke that is not joined to the previous
							// one.
							path.getElements().add(new MoveTo(x, openPos));
							path.getElements().add(new LineTo(x + nodeWidth / 2d, openPos));
							path.getElements().add(new MoveTo(x + nodeWidth / 2d, closePos));
							path.getElements().add(new LineTo(x + nodeWidth, closePos));
							path.getElements().add(new MoveTo(x + nodeWidth / 2d, highPos));
							path.getElements().add(new LineTo(x + nodeWidth / 2d, lowPos));
						}
					} else if (extra != null) {
						StringOut.println("FXChart Warning: expected BarData but read " + extra.toString());
					} else {
						StringOut.println("FXChart Warning: expected BarData but read " + extra);
					}
				}
			}
		}
	}
	
	@Override
	protected double computeMinHeight(final double width) {
		return 0;
	}
	
	@Override
	protected double computeMinWidth(final double height) {
		return 0;
	}
}
