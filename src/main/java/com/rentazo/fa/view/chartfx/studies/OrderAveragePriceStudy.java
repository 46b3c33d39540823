package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.view.chartfx.ChartFXUtil;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.LineStyles;
import com.rentazo.fa.view.chartfx.nodes.LineNode;
import com.rentazo.javafx.CSSBuilder;
import com.rentazo.javafx.JavaFXUtil;
import com.rentazo.javafx.LINECAP;
import com.rentazo.util.StringOut;

import java.time.Instant;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * Base class for Order Average price study, this class listens to an order collection and displays the average price
 * for the orders in the collection that match the base criteria of the order collection. The average price node is a
 * horizontal line across the plot.
 *
 */
public class OrderAveragePriceStudy extends FXStudy implements ChangeListener<Number> {

	protected static final String JSON_LINE_COLOR = "line.color";
	protected static final String JSON_TEXT_COLOR = "text.color";
	protected static final String JSON_TEXT_FONT = "text.font";
	protected static final String JSON_STROKE_DASH_STYLE_ID = "stroke.dash.style.id";
	protected static final String JSON_STROKE_WIDTH = "stroke.width";
	/**
	 * The list is synchronized, and changed() also locks on the series while it edits it.
	 */
	protected XYChart.Series<Instant, Number> series = new XYChart.Series<>(
			FXCollections.synchronizedObservableList(FXCollections.observableArrayList()));

	protected SimpleObjectProperty<Color> lineColorProperty = new SimpleObjectProperty<>(Color.WHITE);
	protected SimpleObjectProperty<Color> textColorProperty = new SimpleObjectProperty<>(Color.WHITE);
	/**
	 * This has no default value; the constructor takes the chart font.
	 */
	protected SimpleObjectProperty<Font> textFontProperty = new SimpleObjectProperty<>();
	protected SimpleIntegerProperty strokeWidthProperty = new SimpleIntegerProperty(1);
	protected SimpleIntegerProperty strokeStyleIdProperty = new SimpleIntegerProperty(LineStyles.SOLID.intValue());

	/**
	 * @param dataSource
	 * @param studyChartData
	 * @param stackDataChangeListener
	 * @param settings
	 * @param studyId
	 */
	public OrderAveragePriceStudy(FXChartDataSource dataSource,
			ObservableList<XYChart.Series<Instant, Number>> studyChartData,
			ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener,
			FXChartSettings settings, Integer studyId) {
		super(dataSource, studyChartData, stackDataChangeListener, settings, studyId);
		// The stack listener is attached before the series is added to the chart, and dispose
		// removes it.
		series.getData().addListener(stackDataChangeListener);
		studyChartData.add(series);

		/*
		 * Start with the chart's font; it may be changed later through textFontProperty
		 */
		textFontProperty.set(settings.fontProperty().get());

		// These are the inherited CSS listener, so style properties only restyle and never touch
		// the data.
		textFontProperty.addListener(cssUpdateChangeListener);
		lineColorProperty.addListener(cssUpdateChangeListener);
		textColorProperty.addListener(cssUpdateChangeListener);
		strokeWidthProperty.addListener(cssUpdateChangeListener);
		strokeStyleIdProperty.addListener(cssUpdateChangeListener);
	}

	/**
	 * @return the lineColorProperty
	 */
	public SimpleObjectProperty<Color> lineColorProperty() {
		return lineColorProperty;
	}

	/**
	 * @return the textColorProperty
	 */
	public SimpleObjectProperty<Color> textColorProperty() {
		return textColorProperty;
	}

	/**
	 * @return the strokeWidthProperty
	 */
	public SimpleIntegerProperty strokeWidthProperty() {
		return strokeWidthProperty;
	}

	/**
	 * @return the strokeStyleIdProperty
	 */
	public SimpleIntegerProperty strokeStyleIdProperty() {
		return strokeStyleIdProperty;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#dispose()
	 */
	@Override
	public void dispose() {
		// The listener is removed before the clear runs, so the stack listener never sees the
		// final removal.
		series.getData().removeListener(stackDataChangeListener);
		clear();
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#clear()
	 */
	@Override
	public void clear() {
		// The clear is deferred to the FX thread, so the points are still present when this
		// returns.
		Platform.runLater(() -> {
			series.getData().clear();
		});

	}

	@Override
	/**
	 * When the order collection updates, we get this notification. Value should be the total ordered
	 * price * qty of filled orders divided by total number of orders matching filter filled.
	 * WARNING: All updates must be sent from here wrapped in Platform.runLater
	 */
	public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
		Platform.runLater(() -> {
			synchronized (series) {
				// A null, NaN or infinite value removes the line instead of drawing it.
				if (newValue != null && Double.isFinite(newValue.doubleValue())) {
					// The series holds at most one point, always at index 0. Its time is when the
					// value arrived.
					if (series.getData().size() <= 0) {
						series.getData().add(0, new XYChart.Data<>(Instant.now(), newValue));
					} else {
						series.getData().set(0, new XYChart.Data<>(Instant.now(), newValue));
					}

					// This style has no dash pattern; updateCSS below sets the full path style
					// when the node is a LineNode.
					String css = CSSBuilder.instance().stroke(lineColorProperty.get()).strokeWidth(strokeWidthProperty.get()).build();
					series.getNode().setStyle(css);
				} else {
					series.getData().clear();
				}
			}

			updateCSS();
		});

	}

	/*
	 * (non-Javadoc)
	 * @see com.rentazo.fa.view.chartfx.studies.FXStudy#updateCSS()
	 */
	@Override
	protected void updateCSS() {
		Node node = series.getNode();
		// Only a LineNode is styled; any other node type is left unchanged.
		if (node != null && node instanceof LineNode) {
			LineNode lineNode = (LineNode) node;

			String lineCSS = CSSBuilder.instance().stroke(lineColorProperty.get()).strokeWidth(strokeWidthProperty.get())
					.strokeDashArray(LineStyles.getStyleForId(strokeStyleIdProperty().get())).strokeLineCap(LINECAP.BUTT)
					.build();

			String textCSS = CSSBuilder.instance().fill(textColorProperty.get()).build();

			lineNode.getPath().setStyle(lineCSS);
			lineNode.getText().setStyle(textCSS);
			lineNode.getText().setFont(settings.fontProperty().get());
		}
	}

	@Override
	public void saveLayoutJSON(JsonGenerator g) {
		try {
			g.writeStringField(JSON_LINE_COLOR, JavaFXUtil.colorToWeb(lineColorProperty.get()));
			g.writeStringField(JSON_TEXT_COLOR, JavaFXUtil.colorToWeb(textColorProperty.get()));

			// With no font set, the key is left out and loading falls back to the chart font.
			if (textFontProperty.get() != null) {
				ChartFXUtil.saveFontToJsonNode(g, JSON_TEXT_FONT, textFontProperty.get());
			}

			g.writeNumberField(JSON_STROKE_WIDTH, strokeWidthProperty.get());
			g.writeNumberField(JSON_STROKE_DASH_STYLE_ID, strokeStyleIdProperty.get());
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}

	@Override
	public void loadLayoutJSON(JsonNode node) {
		// A missing line color or text color key keeps the current color; a missing stroke width
		// gives 1.
		String lineColor = node.path(JSON_LINE_COLOR).asText();
		if (lineColor != null && !lineColor.isEmpty()) {
			lineColorProperty.set(Color.web(lineColor));
		}

		String textColor = node.path(JSON_TEXT_COLOR).asText();
		if (textColor != null && !textColor.isEmpty()) {
			textColorProperty.set(Color.web(textColor));
		}

		int strokeWidth = node.path(JSON_STROKE_WIDTH).asInt(1);
		strokeWidthProperty.set(strokeWidth);

		JsonNode strokeDashStyleNode = node.get(JSON_STROKE_DASH_STYLE_ID);
		// The style is reset to solid first, so a missing key means solid instead of keeping the
		// current pattern.
		strokeStyleIdProperty.set(LineStyles.SOLID.intValue());
		if (strokeDashStyleNode != null) {
			int strokeDashStyleId = strokeDashStyleNode.asInt(LineStyles.SOLID.intValue());
			strokeStyleIdProperty.set(strokeDashStyleId);
		}

		// The chart font is the fallback when the saved font is missing.
		Font font = ChartFXUtil.loadFontFromJsonNode(node, JSON_TEXT_FONT, settings.fontProperty().get());
		if (font != null) {
			textFontProperty.set(font);
		}
	}
}
