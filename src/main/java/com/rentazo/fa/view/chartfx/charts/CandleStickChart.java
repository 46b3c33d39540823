/*
 * Draws each data item as a candlestick built from a CandlestickNode. A node is created per item
 * when the item or its series is added, with a 500 ms fade-in when animation applies, and it is
 * removed after a fade-out. Each layout pass gets the slot width from the DateTimeAxis. It
 * converts the item's BarData prices to pixel positions and has the node size its parts through
 * update. It then places the node so its local top sits at the high price and its slot is centred.
 * Items without BarData are skipped with a printed warning.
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
import javafx.util.Duration;

/**
 * A candle stick chart drawing a candle for each data item
 */
public class CandleStickChart extends XYChart<Instant, Number> {
	
	/**
	 * Share of the slot width the candle body takes. The rest forms equal gaps on either side.
	 */
	private static final double PERCENTAGE_OF_FULL_WIDTH = 0.9;
	
	public CandleStickChart(final Axis<Instant> xAxis, final Axis<Number> yAxis) {
		super(xAxis, yAxis);
		setData(FXCollections.<Series<Instant, Number>>observableArrayList());
	}
	
	@Override
	
	protected void dataItemAdded(final Series<Instant, Number> series, final int itemIndex, final Data<Instant, Number> item) {
		// Each item gets its own candle node, stored on the item so that layout and removal can
		// find it.
		final CandlestickNode candle = new CandlestickNode();
		item.setNode(candle);
		
		if (shouldAnimate()) {
			candle.setOpacity(0);
			getPlotChildren().add(candle);
			final FadeTransition ft = new FadeTransition(Duration.millis(500), candle);
			ft.setToValue(1);
			ft.play();
		} else {
			getPlotChildren().add(candle);
		}
	}
	
	@Override
	protected void dataItemRemoved(final Data<Instant, Number> item, final Series<Instant, Number> series) {
		final Node candle = item.getNode();
		if (shouldAnimate()) {
			final FadeTransition ft = new FadeTransition(Duration.millis(500), candle);
			ft.setToValue(0);
			// The node stays in the plot until the fade-out ends. Only then are the node and the
			// item's display entry removed, in that order.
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
	 * Value changes need no immediate work here, because the next layout pass redraws from the
	 * current BarData.
	 */
	@Override
	protected void dataItemChanged(final Data<Instant, Number> item) {
		
	}
	
	@Override
	
	protected void seriesAdded(final Series<Instant, Number> series, final int seriesIndex) {
		// Items already present when the series is added get candles here. Later ones go through
		// dataItemAdded.
		for (final Data<Instant, Number> item : series.getData()) {
			final CandlestickNode candle = new CandlestickNode();
			item.setNode(candle);
			if (shouldAnimate()) {
				candle.setOpacity(0);
				getPlotChildren().add(candle);
				final FadeTransition ft = new FadeTransition(Duration.millis(500), candle);
				ft.setToValue(1);
				ft.play();
			} else {
				getPlotChildren().add(candle);
			}
		}
	}
	
	@Override
	
	protected void seriesRemoved(final Series<Instant, Number> series) {
		// Every candle is taken out of the plot before the series is dropped from display.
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
						// Slot centre minus half the slot width gives the slot's left edge.
						final double x = getXAxis().getDisplayPosition(item.getXValue()) - width / 2d;
						// The node's local y=0 is placed at the high price, and update measures
						// its rectangles as offsets from that position.
						final double y = getYAxis().getDisplayPosition(bar.getHighDouble());
						if (node instanceof CandlestickNode) {
							final CandlestickNode candle = (CandlestickNode) node;
							final double openPos = getYAxis().getDisplayPosition(bar.getOpenDouble());
							final double closePos = getYAxis().getDisplayPosition(bar.getCloseDouble());
							final double highPos = getYAxis().getDisplayPosition(bar.getHighDouble());
							final double lowPos = getYAxis().getDisplayPosition(bar.getLowDouble());
							// Example: slot width 20 gives a body width of 18 and a gap of 1, so
							// layoutX is the slot's left edge plus 1.
							final double drawWidth = width * PERCENTAGE_OF_FULL_WIDTH;
							candle.update(openPos, closePos, highPos, lowPos, drawWidth);
							final double space = (width - drawWidth) / 2d;
							candle.setLayoutX(x + space);
							candle.setLayoutY(y);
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
