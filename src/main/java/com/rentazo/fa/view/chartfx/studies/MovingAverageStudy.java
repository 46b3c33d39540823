/*
 * Keeps one chart series per symbol that holds a moving average of that symbol's bar data. Color,
 * stroke width and stroke pattern only restyle the series through updateCSS, while smoothing,
 * field id and cycles make every symbol's series be recomputed through populateFromSource. Bar
 * list changes come in through onChanged, which finds the symbol from the first removed or added
 * bar and rebuilds that symbol's series. Series data changes in this class are queued on the
 * JavaFX application thread with Platform.runLater, and the six properties are saved to and
 * restored from layout JSON.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartUtils;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.LineStyles;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;
import com.rentazo.fa.view.chartfx.studies.config.MovingAverageConfigPanel;
import com.rentazo.javafx.CSSBuilder;
import com.rentazo.javafx.JavaFXUtil;
import com.rentazo.javafx.LINECAP;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

/**
 * Plots a moving average of the bar data, one series per symbol.
 */
public class MovingAverageStudy extends FXMarketDataStudy implements MarketDataStudyListener {

	/**
	 * Used both as the starting cycle count and as the fallback when a saved layout has no cycles
	 * key.
	 */
	public static final int DEFAULT_CYCLES = 10;

	/**
	 * saveLayoutJSON and loadLayoutJSON must use the same keys, so renaming one stops older saved
	 * layouts from restoring that value.
	 */
	private static final String JSON_COLOR = "color";
	private static final String JSON_STROKE_WIDTH = "stroke.width";
	private static final String JSON_FIELD_ID = "field.id";
	private static final String JSON_SMOOTHING = "mav.smoothing";
	private static final String JSON_CYCLES = "cycles";
	private static final String JSON_STROKE_PATTERN_ID = "stroke.pattern.id";

	private SimpleObjectProperty<Color> colorProperty = new SimpleObjectProperty<Color>(Color.WHITE);
	private SimpleIntegerProperty strokeWidthProperty = new SimpleIntegerProperty(1);
	/**
	 * The default must match the fallback in loadLayoutJSON, so a layout without this key behaves
	 * like a new study.
	 */
	private SimpleIntegerProperty fieldIdProperty = new SimpleIntegerProperty(116);
	/**
	 * Selects the calculator method in calculateStudy; values 1 to 6 are handled, and any other
	 * value gives a null result and leaves the series unchanged.
	 */
	private SimpleIntegerProperty smoothingProperty = new SimpleIntegerProperty(1);
	private SimpleIntegerProperty cyclesProperty = new SimpleIntegerProperty(DEFAULT_CYCLES);
	private SimpleIntegerProperty strokePatternIdProperty = new SimpleIntegerProperty(LineStyles.SOLID.intValue());

	private CSSUpdateNeededChangeListener cssUpdateChangeListener = new CSSUpdateNeededChangeListener();
	/**
	 * Fires once for each changed calculation property, and each firing recomputes every symbol.
	 */
	private ChangeListener<Number> recalcChangeListener = new RecalculateNeededChangeListener();

	/**
	 * Instantiates a new moving average study.
	 */
	public MovingAverageStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> chartData,
			ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener, FXChartSettings settings,
			Integer id) {
		super(dataSource, chartData, stackDataChangeListener, settings, id);
		// Style properties are wired only to the CSS listener, so changing them never recomputes
		// data.
		colorProperty.addListener(cssUpdateChangeListener);
		strokeWidthProperty.addListener(cssUpdateChangeListener);
		strokePatternIdProperty.addListener(cssUpdateChangeListener);

		smoothingProperty.addListener(recalcChangeListener);
		fieldIdProperty.addListener(recalcChangeListener);
		cyclesProperty.addListener(recalcChangeListener);
	}

	public SimpleIntegerProperty cyclesProperty() {
		return cyclesProperty;
	}

	public SimpleObjectProperty<Color> colorProperty() {
		return colorProperty;
	}

	public SimpleIntegerProperty fieldIdProperty() {
		return fieldIdProperty;
	}

	public SimpleIntegerProperty smoothingProperty() {
		return smoothingProperty;
	}

	public SimpleIntegerProperty strokeWidthProperty() {
		return strokeWidthProperty;
	}

	public SimpleIntegerProperty strokePatternIdProperty() {
		return strokePatternIdProperty;
	}

	@Override
	public Node getConfigurationNode() {
		return new MovingAverageConfigPanel(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.MarketDataStudyListener#onChanged(javafx.collections.ListChangeListener.
	 * Change)
	 */
	@Override
	public void onChanged(ListChangeListener.Change<? extends BarData> c) {
		// The same check is made again inside the queued task, which runs later on the application
		// thread.
		if (this.dataSource == null || dataSource.getBarCollection() == null) {
			return;
		}

		// A Change can hold several steps; each step is read and queued on its own.
		while (c.next()) {
			// Removed and added bars are copied into arrays before runLater, because the Change
			// only describes the current step and cannot be read from the queued task.
			BarData[] removed = c.getRemoved().toArray(new BarData[c.getRemoved().size()]);
			BarData[] added = c.getAddedSubList().toArray(new BarData[c.getAddedSubList().size()]);

			// Steps that are only permutations or in-place updates queue nothing.
			if (c.wasAdded() || c.wasRemoved()) { // other change kinds are ignored
				Platform.runLater(() -> {
					String symbol = null;
					// Only the first bar is used to pick the symbol, so a step whose bars belong
					// to several symbols rebuilds just that first bar's series.
					if (removed.length > 0) {
						BarData bar = removed[0];
						symbol = ChartUtils.getSymbolString(bar);
					}
					else if (added.length > 0) {
						BarData bar = added[0];
						symbol = ChartUtils.getSymbolString(bar);
					}

					// A null or empty symbol skips the recompute, but updateCSS still runs below.
					if (symbol != null && symbol.length() > 0) {
						XYChart.Series<Instant, Number> numberOfContractsSeries = seriesMap.get(symbol);
						// The first change seen for a symbol creates its series.
						if (numberOfContractsSeries == null) {
							numberOfContractsSeries = addSeriesForSymbol(symbol);
						}

						if (this.dataSource != null && dataSource.getBarCollection() != null) {
							ObservableList<BarData> barDataList = this.dataSource.getBarCollection().getBarDataList(symbol);
							// The whole list is recalculated, not just the changed bars, and the
							// result replaces the series contents.
							List<XYChart.Data<Instant, Number>> data = calculateStudy(barDataList);
							if (data != null) {
								numberOfContractsSeries.getData().clear();
								numberOfContractsSeries.getData().addAll(data);
							}
							else {
								StringOut.println("Warning: Moving average study return a null result");
							}
						}
					}
					// Runs after each queued step so that a newly added series node also gets the
					// current style.
					updateCSS();
				});

			}
		}
	}

	/**
	 * Called once per symbol by the recalculation listener; the series is created here too if the
	 * symbol has none yet.
	 */
	@Override
	public void populateFromSource(String symbol, ObservableList<BarData> barDataList) {
		Platform.runLater(() -> {
			XYChart.Series<Instant, Number> numberOfContractsSeries = seriesMap.get(symbol);
			if (numberOfContractsSeries == null) {
				numberOfContractsSeries = addSeriesForSymbol(symbol);
			}
			List<XYChart.Data<Instant, Number>> data = calculateStudy(barDataList);
			if (data != null) {
				numberOfContractsSeries.getData().clear();
				numberOfContractsSeries.getData().addAll(data);
				// The style is only refreshed when a result was produced, unlike onChanged, which
				// always restyles.
				updateCSS();
			}
			else {
				StringOut.println("Warning: Moving average study return a null result");
			} // end if/else
		});
	}

	/**
	 * Runs the calculation selected by the smoothing property.
	 *
	 * @param barDataList
	 * @return the calculated points, or null for an empty list or an unknown smoothing type
	 */
	private List<XYChart.Data<Instant, Number>> calculateStudy(ObservableList<BarData> barDataList) {
		// A null or empty list falls through to the null return, so callers keep the old points
		// and print a warning.
		if (barDataList != null && !barDataList.isEmpty()) {
			switch (smoothingProperty.get()) {
				case 1:
					// Every method is given the full range 0 to size, the cycle count, the bars
					// and the field id; for example smoothing 3 with 10 cycles over 50 bars calls
					// calculateWMA(0, 50, 10, barDataList, fieldId).
					return MovingAverageCalculator.calculateMAV(0, barDataList.size(), cyclesProperty.get(), barDataList,
							fieldIdProperty.get());
				case 2:
					return MovingAverageCalculator.calculateSMA(0, barDataList.size(), cyclesProperty.get(), barDataList,
							fieldIdProperty.get());
				case 3:
					return MovingAverageCalculator.calculateWMA(0, barDataList.size(), cyclesProperty.get(), barDataList,
							fieldIdProperty.get());
				case 4:
					return MovingAverageCalculator.calculateEMAV(0, barDataList.size(), cyclesProperty.get(),
							barDataList, fieldIdProperty.get());
				case 5:
					return MovingAverageCalculator.calculateEXPO(0, barDataList.size(), cyclesProperty.get(), barDataList,
							fieldIdProperty.get());
				case 6:
					return MovingAverageCalculator.calculateVOLMAV(0, barDataList.size(), cyclesProperty.get(),
							barDataList, fieldIdProperty.get());
				default:
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#saveLayoutJSON(com.fasterxml.jackson.core.JsonGenerator)
	 */
	@Override
	public void saveLayoutJSON(JsonGenerator g) {

		// The fields are written into whatever object the generator currently has open; an
		// exception is only printed, so a failure partway leaves the fields written so far.
		try {
			g.writeStringField(JSON_COLOR, JavaFXUtil.colorToWeb(colorProperty.get()));
			g.writeNumberField(JSON_STROKE_WIDTH, strokeWidthProperty.get());
			g.writeNumberField(JSON_FIELD_ID, fieldIdProperty.get());
			g.writeNumberField(JSON_SMOOTHING, smoothingProperty.get());
			g.writeNumberField(JSON_CYCLES, cyclesProperty.get());
			g.writeNumberField(JSON_STROKE_PATTERN_ID, strokePatternIdProperty.get());
		}
		catch (Exception e) {
			StringOut.printException(e);
		} // end try/catch
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#loadLayoutJSON(com.fasterxml.jackson.databind.JsonNode)
	 */
	@Override
	public void loadLayoutJSON(JsonNode rootNode) {
		// A missing key, except the stroke pattern, falls back to its default. Each property set
		// below can fire the recalculation listener, so loading one layout may recompute all
		// series up to three times.
		String color = rootNode.path(JSON_COLOR).asText();
		// A missing or empty color keeps the current color.
		if (color != null && !color.isEmpty()) {
			colorProperty.set(Color.web(color));
		}

		// asInt gives the stated default when the key is missing or not numeric, so these four
		// properties are always set.
		int strokeWidth = rootNode.path(JSON_STROKE_WIDTH).asInt(1);
		strokeWidthProperty.set(strokeWidth);

		int fieldId = rootNode.path(JSON_FIELD_ID).asInt(116);
		fieldIdProperty.set(fieldId);

		int smoothing = rootNode.path(JSON_SMOOTHING).asInt(1);
		smoothingProperty.set(smoothing);

		int cycles = rootNode.path(JSON_CYCLES).asInt(DEFAULT_CYCLES);
		cyclesProperty.set(cycles);

		// The pattern is only set when the key exists, so a missing key keeps the current pattern
		// instead of resetting it.
		JsonNode strokePatternNode = rootNode.get(JSON_STROKE_PATTERN_ID);
		if (strokePatternNode != null) {
			strokePatternIdProperty.set(strokePatternNode.asInt(LineStyles.SOLID.intValue()));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#updateCSS()
	 */
	@Override
	protected void updateCSS() {
		// One style string is built and applied to every symbol's series, so all of them look the
		// same.
		String cssStyleString = CSSBuilder.instance().stroke(colorProperty.get()).strokeWidth(strokeWidthProperty.get())
				.strokeDashArray(LineStyles.getStyleForId(strokePatternIdProperty.get())).strokeLineCap(LINECAP.BUTT)
				.build();

		Set<String> keys = seriesMap.keySet();
		for (String key : keys) {
			XYChart.Series<Instant, Number> series = seriesMap.get(key);
			// A series has no node until the chart has drawn it; such a series is skipped and
			// styled on a later call.
			if (series.getNode() != null) {
				series.getNode().setStyle(cssStyleString + ";");
			}
		}
	}

	/*
	 * Recalculates every series from its bar data when a calculation parameter changes.
	 */
	class RecalculateNeededChangeListener implements ChangeListener<Number> {

		@Override
		public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
			// The old and new values are ignored; any change reruns populateFromSource for every
			// symbol in the bar collection.
			Set<String> keys = dataSource.getBarCollection().getBarDataListKeys();
			for (String key : keys) {
				populateFromSource(key, dataSource.getBarCollection().getBarDataList(key));
			}
		}
	}

}
