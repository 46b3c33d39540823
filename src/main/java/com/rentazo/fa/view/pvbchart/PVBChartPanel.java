/*
 * Embeds a JavaFX line chart in a Swing panel and keeps it in step with the controller's
 * properties. The constructor registers three property listeners and an AWT drop target. It then
 * schedules scene creation on the JavaFX application thread, so the chart field is null until that
 * runnable has run. The category axis follows a sorted view of the controller's benchmark list,
 * and the series come from the controller's chart data. Dropped order messages are split into
 * pending and position lists and passed to the controller as queries, while font and calculation
 * changes restyle the axes through Platform.runLater.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.view.chartfx.NLineChart;
import com.rentazo.util.StringOut;

import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.transformation.SortedList;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Label;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * this class implements a JavaFX panel in which an analysis chart is displayed. currently only line charts are supported
 * 
 */
@SuppressWarnings("restriction")
public class PVBChartPanel extends JFXPanel {

	/**
	 * Boolean.getBoolean yields true only when the system property pvb.debug is set to "true",
	 * ignoring case; it is false when the property is absent.
	 */
	private Boolean DEBUG = Boolean.getBoolean("pvb.debug");
	private PVBChartController controller;
	private NLineChart<String, Number> chart;
	private PVBView view;
	/**
	 * The listeners are created when the fields are initialised, so they already exist when the
	 * constructor calls init() to register them.
	 */
	private FontChangeListener fontChangeListener = new FontChangeListener();
	private CalculationChangeListener calculationChangeListener = new CalculationChangeListener();
	private CalculationLabelVisibleListener calcLabelVisibleListener = new CalculationLabelVisibleListener();

	public PVBChartPanel(PVBView view, PVBChartController controller) {
		super();
		this.controller = controller;
		this.view = view;
		init();
	}

	private void init() {
		controller.showCalculationLabelProperty().addListener(calcLabelVisibleListener);
		controller.calculationProperty().addListener(calculationChangeListener);
		controller.fontProperty().addListener(fontChangeListener);
		this.setDropTarget(new DropTarget(this, new PVBDropTargetListener()));
		// createScene builds scene-graph nodes, so it is queued to the JavaFX thread; the panel
		// shows no scene until that runnable has run.
		Platform.runLater(this::createScene);
	}

	private void createScene() {

		// SortedList is a live, read-only view, so benchmarks added to or removed from the master
		// list reach the axis in Benchmark.compareTo order without being copied.
		SortedList<Benchmark> sortedBenchmarkList = new SortedList<Benchmark>(controller.masterBenchmarkList(), (bm1, bm2) -> bm1.compareTo(bm2));

		CategoryAxis benchmarkAxis = new CategoryAxis(new MappedStringList(sortedBenchmarkList));
		NumberAxis slippageAxis = new NumberAxis();
		// Animation is turned off on the axis and the chart so that data or range changes are
		// drawn at once rather than tweened.
		slippageAxis.setAnimated(false);

		chart = new NLineChart<String, Number>(benchmarkAxis, slippageAxis, controller.getChartData());

		chart.setId("pvbchart");
		chart.setAnimated(false);
		chart.setLegendVisible(false);
		chart.setOnDragOver(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {
				// Every drag over the chart is accepted as copy or move; the content is filtered
				// only in the drop handler below.
				event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
			}
		});
		chart.setOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {

				List<OEPendingMessage> pendingMessages = new ArrayList<OEPendingMessage>();
				List<OEPositionMessage> positionMessages = new ArrayList<OEPositionMessage>();
				// When the dragboard holds nothing under this format, data is null, instanceof
				// fails, both lists stay empty and no query is submitted.
				Object data = event.getDragboard().getContent(RentazoDataFormat.ORDERS);
				if (data instanceof ArrayList<?>) {
					ArrayList<?> list = (ArrayList<?>) data;
					for (Object ls : list) {
						if (ls instanceof OEPendingMessage)
							pendingMessages.add((OEPendingMessage) ls);
						else if (ls instanceof OEPositionMessage) {
							OEPositionMessage posMessage = (OEPositionMessage) ls;
							// Only position messages whose ID is 24589 are kept; other position
							// IDs are skipped without logging, while unsupported message types are
							// logged.
							if (posMessage.getID() == 24589)
								positionMessages.add((OEPositionMessage) ls);
						} else
							StringOut.println("order message of type " + ls.getClass().getName() + " is not supported in PVB charts");
					}
				}
				// Each query is submitted only for a non-empty list, so a drop that holds only
				// pending messages triggers a single pending query.
				if (!pendingMessages.isEmpty())
					controller.submitPendingQuery(pendingMessages);
				if (!positionMessages.isEmpty())
					controller.submitPositionQuery(positionMessages);
			}
		});

		// The font runnables queued by setChartFont run after this method returns, because
		// createScene itself is already running on the JavaFX thread.
		setChartFont(controller.fontProperty().get());

		// The initial Y-axis label is set only when label display is on and a calculation is
		// present; otherwise the axis starts without a label.
		if (controller.showCalculationLabelProperty().get() && controller.calculationProperty().get() != null) {
			chart.getYAxis().setLabel(controller.calculationProperty().get().getTitle());
		}

		BorderPane borderPane = new BorderPane();
		borderPane.setCenter(chart);
		Scene scene = new Scene(borderPane);
		this.setScene(scene);
	}

	public void selectSymbols(List<SymbolData> symbolList) {
		controller.getSelectedSymbols().setAll(symbolList);
	}

	public LineChart<String, Number> getChart() {
		return chart;
	}

	/**
	 * The lookup for the .axis-label style class finds the label node inside the axis; the method
	 * returns null when no node is found or the node is not a Label.
	 */
	private Label getYAxisLabel() {
		Label axisLabel = null;
		Node node = chart.getYAxis().lookup(".axis-label");
		if (node != null && node instanceof Label)
			axisLabel = (Label) node;
		return axisLabel;
	}

	private Label getXAxisLabel() {
		Label axisLabel = null;
		Node node = chart.getXAxis().lookup(".axis-label");
		if (node != null && node instanceof Label)
			axisLabel = (Label) node;
		return axisLabel;
	}

	/**
	 * Tick-label fills are set on the calling thread, while the two axis-label colours are queued
	 * to the JavaFX thread and only when each label was found.
	 */
	private void setFontColor(Color fontColor) {

		chart.getXAxis().setTickLabelFill(fontColor);
		chart.getYAxis().setTickLabelFill(fontColor);
		Label yAxisLabel = getYAxisLabel();
		if (yAxisLabel != null)
			Platform.runLater(() -> {
				yAxisLabel.setTextFill(fontColor);
			});
		Label xAxisLabel = getXAxisLabel();
		if (xAxisLabel != null)
			Platform.runLater(() -> {
				xAxisLabel.setTextFill(fontColor);
			});
	}

	/**
	 * The label lookups run on the calling thread at the moment of the call, but every font change
	 * itself is queued to the JavaFX thread.
	 */
	private void setChartFont(Font font) {

		Platform.runLater(() -> {
			chart.getXAxis().setTickLabelFont(font);
			chart.getYAxis().setTickLabelFont(font);
		});
		Label yAxisLabel = getYAxisLabel();
		if (yAxisLabel != null)
			Platform.runLater(() -> {
				yAxisLabel.setFont(font);
			});
		Label xAxisLabel = getXAxisLabel();
		if (xAxisLabel != null)
			Platform.runLater(() -> {
				xAxisLabel.setFont(font);
			});
	}

	/**
	 * The label is updated only when display is on and the new calculation has a non-empty title;
	 * a null calculation or an empty title leaves the previous label in place.
	 */
	class CalculationChangeListener implements ChangeListener<Calculation> {
		@Override
		public void changed(ObservableValue<? extends Calculation> observable, Calculation oldCalc, Calculation newCalc) {
			if (controller.showCalculationLabelProperty().get() && newCalc != null) {
				String title = newCalc.getTitle();
				if (title != null && !title.isEmpty()) {
					Platform.runLater(() -> chart.getYAxis().setLabel(title));
				}
			}
		}
	}

	class FontChangeListener implements ChangeListener<Font> {

		@Override
		public void changed(ObservableValue<? extends Font> observable, Font oldFont, Font newFont) {
			// A null font is ignored, so the axes keep their current font.
			if (newFont != null)
				PVBChartPanel.this.setChartFont(newFont);
		}
	}

	class CalculationLabelVisibleListener implements ChangeListener<Boolean> {

		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
			// Turning display off clears the label by setting it to null.
			if (!newValue) {
				Platform.runLater(() -> chart.getYAxis().setLabel(null));
			} else {
				// When display is turned back on, the label takes the current calculation's title;
				// unlike CalculationChangeListener, this path applies the title without checking
				// it for null or emptiness.
				Calculation calulation = controller.calculationProperty().get();
				if (calulation != null) {
					Platform.runLater(() -> chart.getYAxis().setLabel(calulation.getTitle()));
				}
			}
		}

	}
}
