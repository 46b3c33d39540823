/*
 * Draws each data item's Y value as a rectangle that rises from the zero line to the value, or
 * hangs below it for a value on the other side. A rectangle is created per item and removed with
 * its item or series. The constructor turns off animation on the chart and both axes, so the fade
 * branches run only if animation is turned on again. Every layout pass sizes each bar to 90% of
 * the DateTimeAxis slot width and places it centred in its slot.
 */
package com.rentazo.fa.view.chartfx.charts;

import com.rentazo.fa.view.chartfx.axis.DateTimeAxis;

import java.time.Instant;
import java.util.Iterator;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class HistogramChart extends XYChart<Instant, Number> {
	
	/**
	 * Share of the slot width a bar takes. The remainder is split into equal side gaps.
	 */
	private static final double PERCENTAGE_OF_FULL_WIDTH = 0.9;
	
	public HistogramChart(final Axis<Instant> xAxis, final Axis<Number> yAxis) {
		// This delegates with an empty observable list, so the data is never null at construction.
		this(xAxis, yAxis, FXCollections.<Series<Instant, Number>>observableArrayList());
	}
	
	public HistogramChart(final Axis<Instant> xAxis, final Axis<Number> yAxis, final ObservableList<Series<Instant, Number>> data) {
		super(xAxis, yAxis);
		// shouldAnimate depends on this flag, so while it stays off, items appear and disappear
		// without fades.
		setAnimated(false);
		xAxis.setAnimated(false); // axis animations are removed
		yAxis.setAnimated(false);
		setData(data);
	}
	
	@Override
	protected void dataItemChanged(final Data<Instant, Number> item) {
		
	}
	
	@Override
	protected void dataItemAdded(final Series<Instant, Number> series, final int itemIndex, final Data<Instant, Number> item) {
		// Each item gets its own rectangle, stored on the item for later layout and removal.
		final Rectangle bar = new Rectangle();
		item.setNode(bar);
		
		if (shouldAnimate()) {
			bar.setOpacity(0);
			getPlotChildren().add(bar);
			final FadeTransition ft = new FadeTransition(Duration.millis(500), bar);
			ft.setToValue(1);
			ft.play();
		} else {
			getPlotChildren().add(bar);
		}
	}
	
	@Override
	protected void dataItemRemoved(final Data<Instant, Number> item, final Series<Instant, Number> series) {
		final Node node = item.getNode();
		if (shouldAnimate()) {
			final FadeTransition ft = new FadeTransition(Duration.millis(500), node);
			ft.setToValue(0);
			// The rectangle stays in the plot until the fade ends. Then the node is removed and
			// XYChart drops the item.
			ft.setOnFinished(new EventHandler<ActionEvent>() {
				@Override
				public void handle(final ActionEvent actionEvent) {
					getPlotChildren().remove(node);
					removeDataItemFromDisplay(series, item);
				}
			});
			ft.play();
		} else {
			getPlotChildren().remove(node);
			removeDataItemFromDisplay(series, item);
		}
	}
	
	@Override
	protected void seriesAdded(final Series<Instant, Number> series, final int seriesIndex) {
		// handle any data already in series
		for (int j = 0; j < series.getData().size(); j++) {
			final Data<Instant, Number> item = series.getData().get(j);
			final Rectangle bar = new Rectangle();
			item.setNode(bar);
			if (shouldAnimate()) {
				bar.setOpacity(0);
				getPlotChildren().add(bar);
				final FadeTransition ft = new FadeTransition(Duration.millis(500), bar);
				ft.setToValue(1);
				ft.play();
			} else {
				getPlotChildren().add(bar);
			}
		}
	}
	
	@Override
	protected void seriesRemoved(final Series<Instant, Number> series) {
		// remove all bar nodes
		for (final Data<Instant, Number> d : series.getData()) {
			getPlotChildren().remove(d.getNode());
		}
		removeSeriesFromDisplay(series);
	}
	
	@Override
	protected void layoutPlotChildren() {
		if (getData() == null) { return; }
		// The X axis must be a DateTimeAxis, or this cast fails on every layout.
		final DateTimeAxis xAxis = (DateTimeAxis) getXAxis();
		final double width = xAxis.getBarWidth();
		
		// update bar positions
		for (int seriesIndex = 0; seriesIndex < getData().size(); seriesIndex++) {
			final Series<Instant, Number> series = getData().get(seriesIndex);
			// An empty series just yields no items, so no size check is needed.
			final Iterator<Data<Instant, Number>> iter = getDisplayedDataIterator(series);
			while (iter.hasNext()) {
				final Data<Instant, Number> item = iter.next();
				// The slot centre minus half the slot width is the slot's left edge.
				double x = getXAxis().getDisplayPosition(item.getXValue()) - width / 2d;
				final double y = getYAxis().getDisplayPosition(item.getYValue());
				final double zeroPos = getYAxis().getZeroPosition();
				final Node itemNode = item.getNode();
				if (itemNode instanceof Rectangle) {
					final Rectangle bar = (Rectangle) itemNode;
					
					final double drawWidth = width * PERCENTAGE_OF_FULL_WIDTH;
					// The rectangle keeps its local origin at 0,0, and its placement comes only
					// from layoutX and layoutY.
					bar.setX(0);
					bar.setY(0);
					bar.setWidth(drawWidth);
					// Example: zero at y=200 and value at 150 give height 50 and layoutY 150. A
					// value at y=260 gives height 60 and layoutY 200, so the bar hangs below the
					// zero line.
					bar.setHeight(Math.abs(zeroPos - y));
					
					// center the bar (barWidth * 90%) in its slot
					final double space = (width - drawWidth) / 2d;
					// With a slot width of 20, the bar is 18 wide and starts 1 pixel inside the
					// slot's left edge.
					bar.setLayoutX(x + space);
					bar.setLayoutY(Math.min(y, zeroPos));
				}
				
			}
		}
	}
	
	@Override
	protected double computeMinHeight(final double width) {
		// A zero minimum height and width let parent layouts shrink the chart freely.
		return 0;
	}
	
	@Override
	protected double computeMinWidth(final double height) {
		return 0;
	}
}
