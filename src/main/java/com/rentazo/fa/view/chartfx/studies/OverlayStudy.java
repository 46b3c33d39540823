/*
 * Overlay study that satisfies the FXStudy and ChangeListener<Number> contracts with empty bodies.
 * The constructor only passes its arguments to FXStudy. After that the class adds no series,
 * ignores value changes, does nothing on clear, dispose or restyle, and writes and reads no layout
 * fields.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;

import java.time.Instant;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

/**
 * Overlay study placeholder; it draws nothing and stores no layout.
 */
public class OverlayStudy extends FXStudy implements ChangeListener<Number> {

	/**
	 * @param dataSource
	 * @param studyChartData
	 * @param stackDataChangeListener
	 * @param settings
	 * @param studyId
	 */
	public OverlayStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> studyChartData,
			ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener, FXChartSettings settings,
			Integer studyId) {
		super(dataSource, studyChartData, stackDataChangeListener, settings, studyId);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#clear()
	 */
	@Override
	public void clear() {
	}

	/**
	 * Receives the new value and discards it, so registering this study as a listener has no
	 * visible effect on the chart.
	 */
	@Override
	public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#updateCSS()
	 */
	@Override
	protected void updateCSS() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#saveLayoutJSON(com.fasterxml.jackson.core.JsonGenerator)
	 */
	@Override
	public void saveLayoutJSON(JsonGenerator g) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#loadLayoutJSON(com.fasterxml.jackson.databind.JsonNode)
	 */
	@Override
	public void loadLayoutJSON(JsonNode node) {
	}

}
