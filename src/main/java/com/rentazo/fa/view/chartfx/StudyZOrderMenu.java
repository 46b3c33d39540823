/*
 * Lists a stack pane's charts, last chart first, as check items. Choosing an item brings that
 * chart to the front. Only the entry for the last chart in the pane's list starts checked, and
 * checks are recomputed only when populate runs again. Each chart must hold an FXStudyMetaData
 * under "study.meta.data" to supply its label.
 */
package com.rentazo.fa.view.chartfx;

import java.time.Instant;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;

public class StudyZOrderMenu extends Menu {
	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

	public StudyZOrderMenu() {
		super("Chart Order");
	}

	public void populate(ChartStackPane stackPane) {
		getItems().clear();
		List<XYChart<Instant, Number>> nodes = stackPane.getCharts();

		// The list is walked in reverse, so the last chart, which the code treats as topmost,
		// appears first.
		for (int i = nodes.size() - 1; i >= 0; i--) {
			XYChart<Instant, Number> chart = nodes.get(i);
			FXStudyMetaData study = (FXStudyMetaData) chart.getProperties().get("study.meta.data");

			CheckMenuItem item = new CheckMenuItem(study.getName());

			// The topmost chart is checked.
			item.setSelected(i == (nodes.size() - 1));
			item.setOnAction(new MenuItemEventHandler(chart));

			getItems().add(item);
		}
	}

	class MenuItemEventHandler implements EventHandler<ActionEvent> {
		XYChart<Instant, Number> chart;

		public MenuItemEventHandler(XYChart<Instant, Number> chart) {
			this.chart = chart;
		}

		@Override
		public void handle(ActionEvent event) {
			// Moves the chart to the end of its parent's children so it renders above its
			// siblings.
			this.chart.toFront();
		}

	}
}
