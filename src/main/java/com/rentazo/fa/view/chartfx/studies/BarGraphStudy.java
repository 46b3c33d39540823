/*
 * Plots one point per bar for each symbol, with the close price as the y value and the BarData
 * kept as the point's extra value. populateFromSource replaces a symbol's whole series. onChanged
 * applies changes to the list one at a time: it removes points whose times match removed bars and
 * appends points for added bars. Both pass the work to the JavaFX thread and end with updateCSS,
 * which colors each point's node up, down or flat from its bar's open and close. The colors and
 * stroke width are properties that the configuration panel can edit and that are saved to and
 * loaded from layout JSON.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartUtils;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;
import com.rentazo.fa.view.chartfx.studies.config.BarGraphConfigPanel;
import com.rentazo.javafx.CSSBuilder;
import com.rentazo.javafx.JavaFXUtil;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

/**
 * Generic bar graph study.  This will handle the situation where there is a single barData item passed as a list.  It 
 * will append the new bar data values.  If an existing value times change, it will replace the equivalent.  
 * 
 * 
 *
 */
public class BarGraphStudy extends FXMarketDataStudy implements MarketDataStudyListener {

	/**
	 * Keys used by saveLayoutJSON and loadLayoutJSON; renaming one makes layouts saved earlier
	 * lose that setting.
	 */
	protected static final String JSON_UP_COLOR = "up.color";
	protected static final String JSON_DOWN_COLOR = "down.color";
	protected static final String JSON_FLAT_COLOR = "flat.color";
	protected static final String JSON_STROKE_WIDTH = "stroke.width";
	/**
	 * All three colors start as white, so up, down and flat bars look the same until a layout or
	 * the configuration panel sets them.
	 */
	private SimpleObjectProperty<Color> upColorProperty = new SimpleObjectProperty<>(Color.WHITE);
	private SimpleObjectProperty<Color> downColorProperty = new SimpleObjectProperty<>(Color.WHITE);
	private SimpleObjectProperty<Color> flatColorProperty = new SimpleObjectProperty<>(Color.WHITE);
	private SimpleIntegerProperty strokeWidthProperty = new SimpleIntegerProperty(1);

	/**
	 * Constructor for the bar graph study.
	 * 
	 * @param dataSource
	 *            - the datasource for the data for the study
	 * @param chartData
	 *            the list of series where the study should place it's data
	 * @param stackDataChangeListener
	 *            - a listener on each of the data items in the series added
	 * @param id
	 *            - the id associated with the study
	 */
	public BarGraphStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> chartData,
			ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener,
			FXChartSettings settings, Integer id) {
		super(dataSource, chartData, stackDataChangeListener, settings, id);
        // Each property change goes to the inherited cssUpdateChangeListener, so the styles follow
        // the settings.
        upColorProperty.addListener(cssUpdateChangeListener);
        downColorProperty.addListener(cssUpdateChangeListener);
        upColorProperty.addListener(cssUpdateChangeListener);
        flatColorProperty.addListener(cssUpdateChangeListener);
        strokeWidthProperty.addListener(cssUpdateChangeListener);
	}

    /**
     * These accessors hand out the live properties; setting one restyles the chart through the
     * listeners added in the constructor.
     */
    public SimpleObjectProperty<Color> upColorProperty() {
        return upColorProperty;
    }

    public SimpleObjectProperty<Color> downColorProperty() {
        return downColorProperty;
    }

    public SimpleObjectProperty<Color> flatColorProperty() {
        return flatColorProperty;
    }

    public SimpleIntegerProperty strokeWidthProperty() {
        return strokeWidthProperty;
    }

	@Override
	public Node getConfigurationNode() {
		// A new panel bound to this study is built on each call.
		return new BarGraphConfigPanel(this);
	}
	
	@Override
	public void onChanged(ListChangeListener.Change<? extends BarData> c) {
		// One Change can hold several sub-changes, and each pass of next handles one of them.
		while (c.next()) {
			List<XYChart.Data<Instant, Number>> toRemoveList = new ArrayList<>();
			List<XYChart.Data<Instant, Number>> toAddList = new ArrayList<>();
			
			if (c.wasAdded() || c.wasRemoved()) {
				// The removed and added bars are copied into arrays now, because the Change's
				// lists only describe the current sub-change during this callback, while the
				// lambda runs later.
				BarData[] removed = c.getRemoved().toArray(new BarData[c.getRemoved().size()]);
				BarData[] added = c.getAddedSubList().toArray(new BarData[c.getAddedSubList().size()]);
				
				Platform.runLater(() -> {
					XYChart.Series<Instant, Number> series = null;
					String symbol = null;
					
					// The symbol comes from the first removed bar, or else from the first added
					// bar; all bars in one sub-change are taken to share it.
					if (removed.length > 0) {
						BarData bar = removed[0];
						symbol = ChartUtils.getSymbolString(bar);;
					} else if (added.length > 0) {
						BarData bar = added[0];
						symbol = ChartUtils.getSymbolString(bar);
					}
					
					
					// Without a symbol no points change and only a message is printed, though
					// updateCSS still runs.
					if (symbol != null && symbol.length() > 0) {
						series = seriesMap.get(symbol);
						if (series == null) {
							series = addSeriesForSymbol(symbol);
						}

						// Each removed bar's point is found by an equal time, taking the first
						// match; a removed bar with no matching point is skipped.
						for (BarData bar : removed) {
							Instant time = bar.getTime().toInstant();
							Optional<XYChart.Data<Instant, Number>> dataOpt = series.getData().stream().filter(m -> m.getXValue().equals(time)).findFirst();
							if (dataOpt.isPresent()) {
								XYChart.Data<Instant, Number> data = dataOpt.get();
								toRemoveList.add(data);
							}
						}
						
						for (BarData bar : added) {
							Instant time = bar.getTime().toInstant();
				            XYChart.Data<Instant, Number> barData = new XYChart.Data<>(time, bar.getCloseDouble(), bar);
				            toAddList.add(barData);
						}
						
						// Removing before adding is what makes a replacement work: if the 10:00
						// bar is replaced, the old 10:00 point is removed and a new 10:00 point
						// with the new close is appended, leaving one point for that time.
						series.getData().removeAll(toRemoveList);
						series.getData().addAll(toAddList);
					} else {
						StringOut.println("ChartFX: The symbol key for generic bar data study was null");
					}

					// Runs on every pass and restyles all series, including the points just added.
					updateCSS();
				});
			}
		}
	}

	@Override
	public void populateFromSource(String symbol, ObservableList<BarData> barDataList) {
		// As in onChanged, the series is rebuilt on the JavaFX thread, and its existing points are
		// cleared so the list fully replaces them.
		Platform.runLater(() -> {
			XYChart.Series<Instant, Number> series = seriesMap.get(symbol);
			if (series == null) {
				series = addSeriesForSymbol(symbol);
			}
			series.getData().clear();

			List<XYChart.Data<Instant, Number>> temp = new ArrayList<>();

			for (BarData bar : barDataList) {
				Instant time = bar.getTime().toInstant();
				// The BarData extra value is required, because updateCSS casts every point's extra
				// value back to BarData.
				XYChart.Data<Instant, Number> barData = new XYChart.Data<>(time, bar.getCloseDouble(), bar);
				temp.add(barData);
			}

			// One addAll produces a single change for the whole list.
			series.getData().addAll(temp);
			updateCSS();
		});
	}

	@Override
	public void saveLayoutJSON(JsonGenerator g) {
		// The fields are written into a JSON object the caller must already have opened; a write
		// error is printed, and the fields after it are skipped.
		try {
			g.writeStringField(JSON_UP_COLOR, JavaFXUtil.colorToWeb(upColorProperty.get()));
			g.writeStringField(JSON_DOWN_COLOR, JavaFXUtil.colorToWeb(downColorProperty.get()));
			g.writeStringField(JSON_FLAT_COLOR, JavaFXUtil.colorToWeb(flatColorProperty.get()));
			g.writeNumberField(JSON_STROKE_WIDTH, strokeWidthProperty.get());
		} catch (Exception e) {
			StringOut.printException(e);
		}	
	}

	@Override
	public void loadLayoutJSON(JsonNode node) {
		// path gives a missing node for an absent key, and that node's text is empty, so an absent
		// color leaves the current value unchanged.
		String color = node.path(JSON_UP_COLOR).asText();
		if (color != null && !color.isEmpty()) {
			upColorProperty.set(Color.web(color));
		}
		
		color = node.path(JSON_DOWN_COLOR).asText();
		if (color != null && !color.isEmpty()) {
			downColorProperty.set(Color.web(color));
		}
		
		color = node.path(JSON_FLAT_COLOR).asText();
		if (color != null && !color.isEmpty()) {
			flatColorProperty.set(Color.web(color));
		}
		
		// A missing or non-numeric width falls back to 1, the same as the default.
		int strokeWidth = node.path(JSON_STROKE_WIDTH).asInt(1);
		strokeWidthProperty.set(strokeWidth);
	}
	
	@Override
	protected void updateCSS() {
		// Up and down strokes are gradients from a brighter shade to the chosen color, while the
		// flat stroke is one solid color.
		String upLinearGradient = "-fx-stroke: linear-gradient(" + JavaFXUtil.colorToRBGA(upColorProperty.get().brighter()) + "," + JavaFXUtil.colorToRBGA(upColorProperty.get()) + ");";
		String downLinearGradient = "-fx-stroke: linear-gradient(" + JavaFXUtil.colorToRBGA(downColorProperty.get().brighter()) + "," + JavaFXUtil.colorToRBGA(downColorProperty.get()) + ");";
		
		String upBarStyle = CSSBuilder.instance().strokeWidth(strokeWidthProperty.get()).custom(upLinearGradient).build();
		String downBarStyle = CSSBuilder.instance().strokeWidth(strokeWidthProperty.get()).custom(downLinearGradient).build();
		String flatBarStyle = CSSBuilder.instance().strokeWidth(strokeWidthProperty.get()).stroke(flatColorProperty.get()).build();

		Set<String> keys = seriesMap.keySet();
		for (String key : keys) {
			XYChart.Series<Instant, Number> series = seriesMap.get(key);
			ObservableList<XYChart.Data<Instant, Number>> data = series.getData();
			
			for (XYChart.Data<Instant, Number> item : data) {
				BarData barData = (BarData) item.getExtraValue();
				double open = barData.getOpenDouble();
				double close = barData.getCloseDouble();
				
				Node node = item.getNode();
				// Bars are sorted by open against close: open 10 and close 12 is up, open 12 and
				// close 10 is down, and equal prices are flat.
				if (open > close) {
					node.setStyle(downBarStyle);
				} else if (close > open) {
					node.setStyle(upBarStyle);
				} else {
					node.setStyle(flatBarStyle);
				}
			}
		}
	}
}
