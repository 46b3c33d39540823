/*
 * Shows one volume bar series per symbol on a JavaFX chart and colors each bar by comparing the
 * open and close of the BarData behind it. Historical bars come in through populateFromSource,
 * which clears and refills the symbol's series. Live changes come in through onChanged, which
 * deletes points whose time matches a removed bar and appends points for added bars. Both paths
 * hand their work to the JavaFX application thread with Platform.runLater before touching
 * seriesMap or any series, and both finish with updateCSS. The color and width properties are each
 * registered with the inherited cssUpdateChangeListener.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartUtils;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;
import com.rentazo.fa.view.chartfx.studies.config.VolumeStudyConfigPanel;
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
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.paint.Color;

public class VolumeStudy extends FXMarketDataStudy implements MarketDataStudyListener
{
    /**
     * Fill colors for bars whose close is above, below or equal to the open; updateCSS reads the
     * current values each time it restyles.
     */
    private SimpleObjectProperty<Color> upColorProperty = new SimpleObjectProperty<>(Color.GREEN);
    private SimpleObjectProperty<Color> downColorProperty = new SimpleObjectProperty<>(Color.RED);
    private SimpleObjectProperty<Color> flatColorProperty = new SimpleObjectProperty<>(Color.WHITE);
    /**
     * Edited by the config panel and watched by the CSS listener like the colors; starts at 1.
     */
    private SimpleIntegerProperty strokeWidthProperty = new SimpleIntegerProperty(1);

    /**
     * The same inherited listener is attached to all four properties, so a change to any of them,
     * such as a commit from the config panel, notifies it.
     */
    public VolumeStudy(final FXChartDataSource dataSource, final ObservableList<Series<Instant, Number>> chartData, final ListChangeListener<Data<Instant, Number>> stackDataChangeListener, final FXChartSettings settings, final Integer id)
    {
        super(dataSource, chartData, stackDataChangeListener, settings, id);
        upColorProperty().addListener(cssUpdateChangeListener);
        downColorProperty().addListener(cssUpdateChangeListener);
        flatColorProperty().addListener(cssUpdateChangeListener);
        strokeWidthProperty().addListener(cssUpdateChangeListener);
    }

    public SimpleObjectProperty<Color> upColorProperty()
    {
        return upColorProperty;
    }

    public SimpleObjectProperty<Color> downColorProperty()
    {
        return downColorProperty;
    }

    public SimpleObjectProperty<Color> flatColorProperty()
    {
        return flatColorProperty;
    }

    public SimpleIntegerProperty strokeWidthProperty()
    {
        return strokeWidthProperty;
    }

    @Override
    public Node getConfigurationNode()
    {
        // Each call builds a new panel seeded from the current property values; the study keeps no
        // reference to it.
        return new VolumeStudyConfigPanel(this);
    }

    /**
     * This is the callback routine for live updating of Volume data. The Volume Study implements the
     * MarketDataStudyListener so that BarData, including the open and close of each bar, can be retrieved
     * in this listener and used for coloring the bars.
     *
     * The paired populateFromSource() call is required for the initial population of historical data.
     */
    @Override
    public void onChanged(ListChangeListener.Change<? extends BarData> c)
    {
        // One Change can hold several sub-changes; each next() step is handled on its own and
        // schedules its own runLater task.
        while (c.next())
        {
            // These lists are created for each sub-change and captured by the lambda, so each
            // scheduled task applies only its own batch.
            final List<Data<Instant, Number>> toRemoveList = new ArrayList<>();
            final List<Data<Instant, Number>> toAddList = new ArrayList<>();

            if (c.wasAdded() || c.wasRemoved())
            {
                // The removed and added bars are copied into arrays now because the lambda runs
                // later, after the Change cursor has moved on with next().
                final BarData[] removed = c.getRemoved().toArray(new BarData[c.getRemoved().size()]);
                final BarData[] added = c.getAddedSubList().toArray(new BarData[c.getAddedSubList().size()]);

                // Spawn to JavaFX thread
                Platform.runLater(() ->
                {
                    Series<Instant, Number> series = null;
                    String symbol = null;
                    // The symbol comes from the first removed bar, or else the first added bar,
                    // and every bar in this sub-change is then applied to that one series.
                    if (removed.length > 0)
                    {
                        final BarData bar = removed[0];
                        symbol = ChartUtils.getSymbolString(bar);
                    }
                    else if (added.length > 0)
                    {
                        final BarData bar = added[0];
                        symbol = ChartUtils.getSymbolString(bar);
                    }

                    if (symbol != null && symbol.length() > 0)
                    {
                        series = seriesMap.get(symbol);
                        // A symbol first seen in a live update gets its series created here
                        // instead of in populateFromSource.
                        if (series == null)
                        {
                            series = addSeriesForSymbol(symbol);
                        }

                        for (final BarData bar : removed)
                        {
                            final Instant time = bar.getTime().toInstant();
                            // Points are matched by timestamp: the first point whose x value
                            // equals the removed bar's time is queued, and a bar with no matching
                            // point is skipped.
                            final Optional<Data<Instant, Number>> dataOpt = series.getData().stream()
                                    .filter(m -> m.getXValue().equals(time)).findFirst();
                            if (dataOpt.isPresent())
                            {
                                final Data<Instant, Number> data = dataOpt.get();
                                toRemoveList.add(data);
                            }
                        }

                        for (final BarData bar : added)
                        {
                            final Instant time = bar.getTime().toInstant();
                            // The BarData is kept as the point's extra value so that updateCSS can
                            // read its open and close; the y value is the volume boxed as a Long.
                            final Data<Instant, Number> barData = new Data<>(time, Long.valueOf(bar.getVolume()), bar);
                            toAddList.add(barData);
                        }

                        // Each list goes in as a single bulk call, so the series sees one removal
                        // and one addition instead of one change per bar.
                        series.getData().removeAll(toRemoveList);
                        series.getData().addAll(toAddList);

                    }
                    else
                    {
                        // A sub-change whose first bar yields no symbol, or an empty one, leaves
                        // every series untouched, but restyling below still runs.
                        StringOut.println("ChartFX: The symbol key for VolumeStudy was null");
                    }

                    // Every series is restyled, not just the one changed, so newly added points
                    // pick up the current up, down or flat fill.
                    updateCSS();
                });
            }
        }
    }

    /**
     * This callback is responsible for the initial population of data into the actual Series.
     */
    @Override
    public void populateFromSource(final String symbol, final ObservableList<BarData> barDataList)
    {
        // Spawn to JavaFX thread
        Platform.runLater(() ->
        {
            // This lambda reads barDataList when it runs on the JavaFX thread, not when
            // populateFromSource is called, so bars appended in between are included.
            Series<Instant, Number> series = seriesMap.get(symbol);
            if (series == null)
            {
                series = addSeriesForSymbol(symbol);
            }
            // Clearing first makes a repeated call for the same symbol replace its points instead
            // of duplicating them.
            series.getData().clear();

            List<Data<Instant, Number>> temp = new ArrayList<Data<Instant, Number>>();
            for (final BarData bar : barDataList)
            {
                final Instant time = bar.getTime().toInstant();
                final Data<Instant, Number> barData = new Data<>(time, Long.valueOf(bar.getVolume()), bar);
                temp.add(barData);
            }
            // All points are built first and added in one call, giving the series a single
            // addition.
            series.getData().addAll(temp);
            updateCSS();
        });
    }

    @Override
    protected void updateCSS()
    {
        // Each fill is a two-stop linear gradient from a brighter shade of the chosen color to the
        // color itself; with the default, up bars run from Color.GREEN.brighter() to Color.GREEN.
        final String upLinearGradient = "-fx-fill: linear-gradient(" + JavaFXUtil.colorToRBGA(upColorProperty.get().brighter()) + "," + JavaFXUtil.colorToRBGA(upColorProperty.get()) + ");";
        final String downLinearGradient = "-fx-fill: linear-gradient(" + JavaFXUtil.colorToRBGA(downColorProperty.get().brighter()) + "," + JavaFXUtil.colorToRBGA(downColorProperty.get()) + ");";
        final String flatLinearGradient = "-fx-fill: linear-gradient(" + JavaFXUtil.colorToRBGA(flatColorProperty.get().brighter()) + "," + JavaFXUtil.colorToRBGA(flatColorProperty.get()) + ");";

        final String upBarStyle = CSSBuilder.instance().custom(upLinearGradient).build();
        final String downBarStyle = CSSBuilder.instance().custom(downLinearGradient).build();
        final String flatBarStyle = CSSBuilder.instance().custom(flatLinearGradient).build();

        Node node;
        BarData barData;
        double open, close;

        // Every point of every symbol's series is visited on each call.
        final Set<String> keys = seriesMap.keySet();
        for (final String key : keys)
        {
            Series<Instant, Number> series = seriesMap.get(key);
            ObservableList<Data<Instant, Number>> data = series.getData();
            for (Data<Instant, Number> item : data)
            {
                // The extra value is the BarData that both population paths attach when they
                // create a point.
                barData = (BarData) item.getExtraValue();
                open = barData.getOpenDouble();
                close = barData.getCloseDouble();
                node = item.getNode();
                // Open 10.0 with close 9.5 gets the down style, open 9.5 with close 10.0 the up
                // style, and open 10.0 with close 10.0 the flat style.
                if (open > close)
                {
                    node.setStyle(downBarStyle);
                }
                else if (close > open)
                {
                    node.setStyle(upBarStyle);
                }
                else
                {
                    node.setStyle(flatBarStyle);
                }
            }
        }
    }

    @Override
    public void saveLayoutJSON(final JsonGenerator g)
    {

    }

    @Override
    public void loadLayoutJSON(final JsonNode node)
    {

    }
}
