/*
 * Sell-side average price line built on OrderAveragePriceStudy's single-point series and styling.
 * It colors the line red, names the series, and registers itself with the order collection so that
 * changed receives sell average price updates. dispose unregisters it after the parent has cleared
 * the series.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.studies.config.OrderAvgPriceConfigPanel;

import java.time.Instant;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

public class SellAvgPriceStudy extends OrderAveragePriceStudy {

	private static final String SERIES_NAME = "Sell Average: ";

	/**
	 * Instantiates a new sell avg price study.
	 *
	 * @param dataSource
	 * @param studyChartData the study chart data
	 * @param stackDataChangeListener
	 * @param settings
	 * @param studyId
	 */
	public SellAvgPriceStudy(FXChartDataSource dataSource,
			ObservableList<XYChart.Series<Instant, Number>> studyChartData,
			ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener,
			FXChartSettings settings, Integer studyId) {
		// The parent must run first, since it creates the series, adds it to the chart and wires
		// the style listeners that the color change below fires.
		super(dataSource, studyChartData, stackDataChangeListener, settings, studyId);

		lineColorProperty.set(Color.RED);
		// Must be paired with the removal in dispose; otherwise the order collection keeps calling
		// changed after the study is gone.
		dataSource.getOrderCollection().addSellAvgPriceListener(this);
		series.setName(SERIES_NAME);
	}

	@Override
	public Node getConfigurationNode() {
		return new OrderAvgPriceConfigPanel(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.OrderAveragePriceStudy#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		dataSource.getOrderCollection().removeSellAvgPriceListener(this);
	}

}
