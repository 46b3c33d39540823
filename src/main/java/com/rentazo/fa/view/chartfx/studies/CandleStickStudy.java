/*
 * Draws bar data as candlesticks. It listens to the data source's bar collection, mirrors each
 * change into one chart series per symbol, and restyles every candle node through CSS when data or
 * an appearance property changes. Appearance lives in nine JavaFX properties, and the constructor
 * wires each one to the base listener that calls updateCSS, so changes from the configuration
 * panel or from loadLayoutJSON restyle at once. Series edits and restyling are queued with
 * Platform.runLater, so they run on the FX application thread after the change event returns.
 * saveLayoutJSON and loadLayoutJSON use the same nine keys, and load passes a default for each
 * key.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartFXUtil;
import com.rentazo.fa.view.chartfx.ChartUtils;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;
import com.rentazo.fa.view.chartfx.charts.CandlestickNode;
import com.rentazo.fa.view.chartfx.studies.config.CandleStickConfigPanel;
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
 * Each XYChart.Data made here holds the bar time as X, the close as Y and the BarData itself as
 * extra value. updateCSS reads open and close back from that extra value.
 */
public class CandleStickStudy extends FXMarketDataStudy implements MarketDataStudyListener
    {
    /**
     * These defaults are the initial property values and also the fallbacks passed in
     * loadLayoutJSON.
     */
    private static final Color DEFAULT_UP_BORDER_COLOR = Color.WHITE;
    private static final Color DEFAULT_UP_COLOR = Color.GREEN;
    private static final Color DEFAULT_DOWN_BORDER_COLOR = Color.WHITE;
    private static final Color DEFAULT_DOWN_COLOR = Color.web("#cc3333");
    private static final Color DEFAULT_FLAT_BORDER_COLOR = Color.WHITE;
    private static final Color DEFAULT_FLAT_COLOR = Color.WHITE;
    private static final Color DEFAULT_HIGH_LOW_LINE_COLOR = Color.WHITE;
    /**
     * A zero stroke width draws the up and down bodies with no visible border until the user or a
     * layout sets one.
     */
    private static final int DEFAULT_BAR_STROKE_WIDTH = 0;
    /**
     * This is a percent, divided by 100 in updateCSS, so 15 gives each node a high-low width
     * factor of 0.15.
     */
    private static final int DEFAULT_HIGH_LOW_LINE_WIDTH_PERCENT = 15;

    /**
     * These keys are written by saveLayoutJSON and read by loadLayoutJSON. Renaming one stops
     * older saved layouts from loading that value, and the default is used instead.
     */
    private static final String JSON_UP_BORDER_COLOR = "up.border.color";
    private static final String JSON_UP_COLOR = "up.color";
    private static final String JSON_DOWN_BORDER_COLOR = "down.border.color";
    private static final String JSON_DOWN_COLOR = "down.color";
    private static final String JSON_FLAT_BORDER_COLOR = "flat.border.color";
    private static final String JSON_FLAT_COLOR = "flat.color";
    private static final String JSON_BAR_STROKE_WIDTH = "stroke.width";
    private static final String JSON_HIGH_LOW_LINE_COLOR = "high.low.line.color";
    private static final String JSON_HIGH_LOW_LINE_WIDTH = "high.low.line.width.percent";

    private SimpleObjectProperty<Color> highLowLineColorProperty = new SimpleObjectProperty<>(DEFAULT_HIGH_LOW_LINE_COLOR);
    private SimpleObjectProperty<Color> upBorderColorProperty = new SimpleObjectProperty<>(DEFAULT_UP_BORDER_COLOR);
    private SimpleObjectProperty<Color> upColorProperty = new SimpleObjectProperty<>(DEFAULT_UP_COLOR);
    private SimpleObjectProperty<Color> downBorderColorProperty = new SimpleObjectProperty<>(DEFAULT_DOWN_BORDER_COLOR);
    private SimpleObjectProperty<Color> downColorProperty = new SimpleObjectProperty<>(DEFAULT_DOWN_COLOR);
    private SimpleObjectProperty<Color> flatBorderColorProperty = new SimpleObjectProperty<>(DEFAULT_FLAT_BORDER_COLOR);
    private SimpleObjectProperty<Color> flatColorProperty = new SimpleObjectProperty<>(DEFAULT_FLAT_COLOR);
    private SimpleIntegerProperty barStrokeWidthProperty = new SimpleIntegerProperty(DEFAULT_BAR_STROKE_WIDTH);
    private SimpleIntegerProperty highLowBarWidthProperty = new SimpleIntegerProperty(DEFAULT_HIGH_LOW_LINE_WIDTH_PERCENT);

    public CandleStickStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> barTimeData, ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener, FXChartSettings settings, Integer id)
        {
        super(dataSource, barTimeData, stackDataChangeListener, settings, id);
        // Every appearance property shares the base-class listener, so any single change reruns
        // updateCSS over all candles of all series, on the thread that set the property.
        highLowLineColorProperty.addListener(cssUpdateChangeListener);
        upBorderColorProperty.addListener(cssUpdateChangeListener);
        upColorProperty.addListener(cssUpdateChangeListener);
        downBorderColorProperty.addListener(cssUpdateChangeListener);
        downColorProperty.addListener(cssUpdateChangeListener);
        flatBorderColorProperty.addListener(cssUpdateChangeListener);
        flatColorProperty.addListener(cssUpdateChangeListener);
        barStrokeWidthProperty.addListener(cssUpdateChangeListener);
        highLowBarWidthProperty.addListener(cssUpdateChangeListener);
        }

    public SimpleObjectProperty<Color> highLowLineColorProperty()
        {
        return highLowLineColorProperty;
        }

    public SimpleObjectProperty<Color> upBorderColorProperty()
        {
        return upBorderColorProperty;
        }

    public SimpleObjectProperty<Color> upColorProperty()
        {
        return upColorProperty;
        }

    public SimpleObjectProperty<Color> downBorderColorProperty()
        {
        return downBorderColorProperty;
        }

    public SimpleObjectProperty<Color> downColorProperty()
        {
        return downColorProperty;
        }

    public SimpleObjectProperty<Color> flatBorderColorProperty()
        {
        return flatBorderColorProperty;
        }

    public SimpleObjectProperty<Color> flatColorProperty()
        {
        return flatColorProperty;
        }

    public SimpleIntegerProperty barStrokeWidthProperty()
        {
        return barStrokeWidthProperty;
        }

    public SimpleIntegerProperty highLowBarWidthProperty()
        {
        return highLowBarWidthProperty;
        }

    @Override
    public Node getConfigurationNode()
        {
        // A new panel is built on each call, and this study is passed to it.
        return new CandleStickConfigPanel(this);
        }

    @Override
    public void onChanged(ListChangeListener.Change<? extends BarData> c)
        {
        // A Change can hold several sub-changes, and next() steps through them. Each sub-change
        // gets its own fresh remove and add lists.
        while (c.next())
            {
            List<XYChart.Data<Instant, Number>> toRemoveList = new ArrayList<>();
            List<XYChart.Data<Instant, Number>> toAddList = new ArrayList<>();

            if (c.wasAdded() || c.wasRemoved())
                {
                // The removed and added items are copied into arrays now, because the Change
                // cursor moves on with next() before the queued lambda runs.
                final BarData[] removed = c.getRemoved().toArray(new BarData[c.getRemoved().size()]);
                final BarData[] added = c.getAddedSubList().toArray(new BarData[c.getAddedSubList().size()]);
                // we must run on FX app thread
                Platform.runLater(() ->
                                  {
                                  XYChart.Series<Instant, Number> series = null;
                                  String symbol = null;

                                  // The symbol comes from the first removed bar, or else the first
                                  // added one. All bars of this sub-change then go to that
                                  // symbol's series.
                                  if (removed.length > 0)
                                      {
                                      BarData bar = removed[0];
                                      symbol = ChartUtils.getSymbolString(bar);
                                      }
                                  else if (added.length > 0)
                                      {
                                      BarData bar = added[0];
                                      symbol = ChartUtils.getSymbolString(bar);
                                      }
                                  if ((symbol != null) && (symbol.length() > 0))
                                      {
                                      // A symbol with no series yet gets one, which is registered
                                      // in seriesMap and in the chart's series list.
                                      series = seriesMap.get(symbol);
                                      if (series == null)
                                          {
                                          System.out.println("Adding series for chandlestick for symbol " + symbol);
                                          series = addSeriesForSymbol(symbol);
                                          }

                                      for (BarData bar : removed)
                                          {
                                          Instant time = bar.getTime().toInstant();
                                          // Matching is by exact Instant, and only the first point
                                          // with that time is taken. A removed bar with no
                                          // matching point is skipped. Each lookup scans the whole
                                          // series.
                                          Optional<XYChart.Data<Instant, Number>> dataOpt = series.getData().stream().filter(m -> m.getXValue().equals(time)).findFirst();
                                          if (dataOpt.isPresent())
                                              {
                                              XYChart.Data<Instant, Number> data = dataOpt.get();
                                              toRemoveList.add(data);
                                              }
                                          }

                                      for (BarData bar : added)
                                          {
                                          Instant time = bar.getTime().toInstant();
                                          // The BarData is stored as extra value so that updateCSS
                                          // can read its open and close prices.
                                          XYChart.Data<Instant, Number> barData = new XYChart.Data<>(time, bar.getCloseDouble(), bar);
                                          toAddList.add(barData);
                                          }
                                      // Removals run before additions, so a bar that is removed
                                      // and re-added at the same time ends up as a single new
                                      // point.
                                      series.getData().removeAll(toRemoveList);
                                      series.getData().addAll(toAddList);
                                      }
                                  else
                                      {
                                      // A null or empty symbol leaves every series untouched, but
                                      // the restyle below still runs.
                                      StringOut.println("ChartFX: The symbol key for generic bar data study was null");
                                      }
                                  // Restyling after the add gives the new points their colours. It
                                  // walks every series, not only the one that changed.
                                  updateCSS();
                                  });
                }
            }
        }

    @Override
    public void populateFromSource(String symbol, ObservableList<BarData> barDataList)
        {
        Platform.runLater(() ->
                          {
                          // Replaces one symbol's series contents: it clears the series, then adds
                          // all the newly built points in a single addAll call.
                          XYChart.Series<Instant, Number> series = seriesMap.get(symbol);
                          if (series == null)
                              {
                              System.out.println("Adding series for chandlestick for symbol " + symbol);
                              series = addSeriesForSymbol(symbol);
                              }
                          series.getData().clear();
                          List<XYChart.Data<Instant, Number>> temp = new ArrayList<>();
                          // barDataList is read inside the queued lambda, so it is iterated later
                          // on the FX thread, not when this method is called.
                          for (BarData bar : barDataList)
                              {
                              Instant time = bar.getTime().toInstant();
                              XYChart.Data<Instant, Number> barData = new XYChart.Data<>(time, bar.getCloseDouble(), bar);
                              temp.add(barData);
                              }
                          series.getData().addAll(temp);
                          updateCSS();
                          });
        }

    @Override
    public void saveLayoutJSON(JsonGenerator g)
        {
        // Any failure while writing is printed and swallowed. Fields written before it stay in the
        // output, and the caller is not told.
        try
            {
            g.writeStringField(JSON_UP_BORDER_COLOR, JavaFXUtil.colorToWeb(upBorderColorProperty.get()));
            g.writeStringField(JSON_UP_COLOR, JavaFXUtil.colorToWeb(upColorProperty.get()));
            g.writeStringField(JSON_DOWN_BORDER_COLOR, JavaFXUtil.colorToWeb(downBorderColorProperty.get()));
            g.writeStringField(JSON_DOWN_COLOR, JavaFXUtil.colorToWeb(downColorProperty.get()));
            g.writeStringField(JSON_FLAT_BORDER_COLOR, JavaFXUtil.colorToWeb(flatBorderColorProperty.get()));
            g.writeStringField(JSON_FLAT_COLOR, JavaFXUtil.colorToWeb(flatColorProperty.get()));
            // Both widths are written as numbers and read back with asInt.
            g.writeNumberField(JSON_BAR_STROKE_WIDTH, barStrokeWidthProperty.get());
            g.writeStringField(JSON_HIGH_LOW_LINE_COLOR, JavaFXUtil.colorToWeb(highLowLineColorProperty.get()));
            g.writeNumberField(JSON_HIGH_LOW_LINE_WIDTH, highLowBarWidthProperty.get());
            }
        catch (Exception e)
            {
            StringOut.printException(e);
            }
        }

    @Override
    public void loadLayoutJSON(JsonNode node)
        {
        // Each set that changes a value fires the CSS listener, so one load can trigger up to nine
        // restyles.
        upBorderColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_UP_BORDER_COLOR, DEFAULT_UP_BORDER_COLOR));
        upColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_UP_COLOR, DEFAULT_UP_COLOR));
        downBorderColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_DOWN_BORDER_COLOR, DEFAULT_DOWN_BORDER_COLOR));
        downColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_DOWN_COLOR, DEFAULT_DOWN_COLOR));
        flatBorderColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_FLAT_BORDER_COLOR, DEFAULT_DOWN_BORDER_COLOR));
        flatColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_FLAT_COLOR, DEFAULT_FLAT_COLOR));
        highLowLineColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_HIGH_LOW_LINE_COLOR, DEFAULT_HIGH_LOW_LINE_COLOR));
        // path() returns a missing node for an absent key, and asInt on it returns the given
        // default.
        barStrokeWidthProperty.set(node.path(JSON_BAR_STROKE_WIDTH).asInt(DEFAULT_BAR_STROKE_WIDTH));
        highLowBarWidthProperty.set(node.path(JSON_HIGH_LOW_LINE_WIDTH).asInt(DEFAULT_HIGH_LOW_LINE_WIDTH_PERCENT));
        }

    @Override
    protected void updateCSS()
        {
        // Up and down bodies are filled with a linear gradient from a brighter shade to the base
        // colour. It is written as raw CSS and passed through custom().
        String upLinearGradient = "-fx-fill: linear-gradient(" + JavaFXUtil.colorToRBGA(upColorProperty.get().brighter()) + "," + JavaFXUtil.colorToRBGA(upColorProperty.get()) + ");";
        String downLinearGradient = "-fx-fill: linear-gradient(" + JavaFXUtil.colorToRBGA(downColorProperty.get().brighter()) + "," + JavaFXUtil.colorToRBGA(downColorProperty.get()) + ");";
        // Border colors are taken from the border properties, as set by the user or loaded from
        // a layout.
        String highLowLineStyle = CSSBuilder.instance().fill(highLowLineColorProperty.get()).build();
        String upBarStyle = CSSBuilder.instance().custom(upLinearGradient).strokeWidth(barStrokeWidthProperty.get()).stroke(upBorderColorProperty.get()).build();
        String downBarStyle = CSSBuilder.instance().custom(downLinearGradient).strokeWidth(barStrokeWidthProperty.get()).stroke(downBorderColorProperty.get()).build();
        // Flat bodies use a solid fill plus a stroke of width 1 in the same flat colour, separate
        // from the stroke-width property.
        String flatBarStyle = CSSBuilder.instance().fill(flatColorProperty.get()).strokeWidth(1).stroke(flatColorProperty.get()).build();
        // The four style strings are built once and reused for every candle in every series.
        Set<String> keys = seriesMap.keySet();

        for (String key : keys)
            {
            XYChart.Series<Instant, Number> series = seriesMap.get(key);
            ObservableList<XYChart.Data<Instant, Number>> data = series.getData();
            for (XYChart.Data<Instant, Number> item : data)
                {
                // Both casts rely on each point carrying a BarData extra value, as onChanged and
                // populateFromSource set it, and on the chart drawing the point as a
                // CandlestickNode.
                BarData barData = (BarData) item.getExtraValue();
                double open = barData.getOpenDouble();
                double close = barData.getCloseDouble();
                CandlestickNode node = (CandlestickNode) item.getNode();
                // The cast to double avoids integer division: 15 / 100 as ints gives 0, while 15.0
                // / 100 gives 0.15.
                node.highLowBarWidthPercentProperty().set((double) highLowBarWidthProperty.get() / 100);
                node.getHighLowLine().setStyle(highLowLineStyle);
                // When open is above close, the candle fell: open 10.5 and close 10.2 gets
                // downBarStyle. Close above open gets upBarStyle, and exact equality gets
                // flatBarStyle.
                if (open > close)
                    {
                    node.getOpenCloseBar().setStyle(downBarStyle);
                    }
                else if (close > open)
                    {
                    node.getOpenCloseBar().setStyle(upBarStyle);
                    }
                else
                    {
                    node.getOpenCloseBar().setStyle(flatBarStyle);
                    }
                }
            }
        }
    }
