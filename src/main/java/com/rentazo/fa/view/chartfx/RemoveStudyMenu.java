/*
 * Rebuilds a menu listing each chart of a stack pane, last chart first. Choosing an entry removes
 * that chart from the pane given to the most recent populate call. Every chart must hold an
 * FXStudyMetaData under the "study.meta.data" property, since its name labels the entry.
 */
package com.rentazo.fa.view.chartfx;

import java.time.Instant;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

public class RemoveStudyMenu extends Menu {
	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

	private ChartStackPane currentStackPane;

	public RemoveStudyMenu() {
		super("Remove Study");
	}

	public void populate(ChartStackPane stackPane) {
		// Remembered for the click handlers, which act on whichever pane was populated last.
		currentStackPane = stackPane;
		getItems().clear();
		List<XYChart<Instant, Number>> nodes = stackPane.getCharts();

		// Iterating from the end lists the charts in reverse order of the pane's list.
		for (int i = nodes.size() - 1; i >= 0; i--) {
			XYChart<Instant, Number> chart = nodes.get(i);
			FXStudyMetaData study = (FXStudyMetaData) chart.getProperties().get("study.meta.data");

			MenuItem item = new MenuItem(study.getName());

			item.setOnAction(new MenuItemEventHandler(chart));

			// Disable if only one study remaining.
			if (nodes.size() == 1) {
				item.setDisable(true);
			}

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

			if (currentStackPane != null) {
				// Nothing happens if populate was never called.
				currentStackPane.removeChart(chart);
			}

		}

	}
}
