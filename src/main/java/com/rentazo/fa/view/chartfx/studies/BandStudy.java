/*
 * Draws a band between each bar's high and low price for each symbol, made of an upper line, a
 * lower line and a translucent fill. populateFromSource replaces a series' points on the JavaFX
 * thread and then calls updateCSS. updateCSS styles the three paths of every series' BandNode from
 * the color and stroke-width properties. Changes to those properties go to the inherited
 * cssUpdateChangeListener.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartUtils;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;
import com.rentazo.fa.view.chartfx.charts.BandData;
import com.rentazo.fa.view.chartfx.charts.BandNode;
import com.rentazo.javafx.CSSBuilder;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

public class BandStudy extends FXMarketDataStudy implements MarketDataStudyListener {
	
	private SimpleObjectProperty<Color> upperColorProperty = new SimpleObjectProperty<>(Color.ORANGE);
	private SimpleObjectProperty<Color> lowerColorProptery = new SimpleObjectProperty<>(Color.ORANGE);
	private SimpleIntegerProperty strokeWidthProperty = new SimpleIntegerProperty(2);

	public BandStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> chartData,
			ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener,
			FXChartSettings settings, Integer id) {
		super(dataSource, chartData, stackDataChangeListener, settings, id);
		// Linking each property to the inherited cssUpdateChangeListener lets a color or width
		// change reach the styling without reloading data.
		upperColorProperty.addListener(cssUpdateChangeListener);
		lowerColorProptery.addListener(cssUpdateChangeListener);
		strokeWidthProperty.addListener(cssUpdateChangeListener);
	}

	@Override
	public void saveLayoutJSON(JsonGenerator g) {
		// TODO storage for the settings
	}

	@Override
	public void loadLayoutJSON(JsonNode node) {
		// TODO loading properties from settings
	}

	@Override
	public void populateFromSource(String symbol, ObservableList<BarData> barDataList) {
		
		// The series key comes from the first bar, so all bars in the list are taken to share one
		// symbol.
		BarData barDataForKey = barDataList.get(0);
		String symbolKey = ChartUtils.getSymbolString(barDataForKey);

		// Series and their data are live chart content, so they are changed on the JavaFX
		// application thread.
		Platform.runLater(() -> {
			XYChart.Series<Instant, Number> series = seriesMap.get(symbolKey);
			if (series == null) {
				series = addSeriesForSymbol(symbol);
			}
			// Clearing first makes this a full replacement rather than an append.
			series.getData().clear();

			List<XYChart.Data<Instant, Number>> temp = new ArrayList<>();

			for (BarData bar : barDataList) {
				Instant time = bar.getTime().toInstant();
				BandData bandData = new BandData(bar.getHighDouble(), bar.getLowDouble());
				// The y value is the high, which places the point on the upper line; the BandData
				// extra value carries both high and low for drawing the band.
				XYChart.Data<Instant, Number> barData = new XYChart.Data<>(time, bar.getHighDouble(), bandData);
				temp.add(barData);
			}

			// Adding the collected list in one call gives observers one change instead of one per
			// bar.
			series.getData().addAll(temp);
			// Styling runs after the data is added, so a newly created series is styled as well.
			updateCSS();
		});
	}

	@Override
	protected void updateCSS() {
		String cssUpperLineStyleString = CSSBuilder.instance().stroke(upperColorProperty.get()).strokeWidth(strokeWidthProperty.get()).build();
		String cssLowerLineStyleString = CSSBuilder.instance().stroke(lowerColorProptery.get()).strokeWidth(strokeWidthProperty.get()).build();
		// The fill reuses the upper color at 0.2 opacity; the lower color only affects the lower
		// line.
		String cssFillStyleString = CSSBuilder.instance().fill(upperColorProperty.get(), 0.2).build();

		Set<String> keys = seriesMap.keySet();
		for (String key : keys) {
			XYChart.Series<Instant, Number> series = seriesMap.get(key);
			// Each series node must be a BandNode, or this cast throws ClassCastException.
			BandNode node = (BandNode)series.getNode();
			node.getUpperPath().setStyle(cssUpperLineStyleString);
			node.getLowerPath().setStyle(cssLowerLineStyleString);
			node.getFillPath().setStyle(cssFillStyleString);
		}
	}
}
