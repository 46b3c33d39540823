/*
 * Feeds one selected numeric field of each symbol's bars into plain line series and keeps them in
 * step with the data source. Bar-list changes reach onChanged, are copied, and are applied on the
 * JavaFX thread to the series found or created for the symbol; populateFromSource replaces a
 * series' points in full. Color and stroke width change only styling through updateCSS, whereas a
 * new field id makes the inner listener rebuild every symbol's points. The three settings are
 * saved to and restored from layout JSON, and dispose unhooks listeners before clearing.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartUtils;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;
import com.rentazo.fa.view.chartfx.studies.config.SingleLineStudyConfigPanel;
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
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

public class SingleLineStudy extends FXMarketDataStudy implements MarketDataStudyListener
{
    /**
     * Layout JSON keys; saved layouts written under other names load these settings as absent.
     */
    protected static final String JSON_COLOR = "color";
    protected static final String JSON_STROKE_WIDTH = "stroke.width";
    protected static final String JSON_FIELD_ID = "field.id";

    protected SimpleObjectProperty<Color> colorProperty = new SimpleObjectProperty<>(Color.WHITE);
    protected SimpleIntegerProperty strokeWidthProperty = new SimpleIntegerProperty(1);
    /**
     * Field id passed to BarData.getDoubleValue; the same 116 serves as the fallback in
     * loadLayoutJSON.
     */
    protected SimpleIntegerProperty fieldIdProperty = new SimpleIntegerProperty(116);

    /**
     * Created by a field initializer, which runs after super returns and before the constructor
     * attaches it.
     */
    protected ChangeListener<Number> recalcChangeListener = new SingleLineStudy.RecalculateNeededChangeListener();

    // TODO: Should the update CSS be moved into the Series objects?
    public SingleLineStudy(FXChartDataSource dataSource,
            ObservableList<XYChart.Series<Instant, Number>> chartData,
            ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener,
            FXChartSettings settings, Integer id)
    {
        super(dataSource, chartData, stackDataChangeListener, settings, id);

        // Color and width only restyle; the field id change needs fresh point values, hence its
        // own listener.
        colorProperty.addListener(cssUpdateChangeListener);
        strokeWidthProperty.addListener(cssUpdateChangeListener);

        fieldIdProperty.addListener(recalcChangeListener);
    }

    public SimpleObjectProperty<Color> colorProperty() { return colorProperty; }
    public SimpleIntegerProperty fieldIdProperty() { return fieldIdProperty; }
    public SimpleIntegerProperty strokeWidthProperty() { return strokeWidthProperty; }

    @Override
    public void saveLayoutJSON(JsonGenerator g)
    {
        try
        {
            // Emits plain fields into an object the caller has already opened; an exception is
            // printed and any later fields are left out.
            g.writeStringField(JSON_COLOR, JavaFXUtil.colorToWeb(colorProperty.get()));
            g.writeNumberField(JSON_STROKE_WIDTH, strokeWidthProperty.get());
            g.writeNumberField(JSON_FIELD_ID, fieldIdProperty.get());
        }
        catch (Exception e) { StringOut.printException(e); }
    }

    /**
     * A missing key keeps the current color or falls back to its default. Setting an unchanged
     * value fires no listener.
     */
    @Override
    public void loadLayoutJSON(JsonNode rootNode)
    {
        // A missing key yields an empty string from asText, which skips the set; text Color.web
        // cannot parse makes it throw.
        String color = rootNode.path(JSON_COLOR).asText();
        if (color != null && !color.isEmpty()) colorProperty.set(Color.web(color));

        // An absent or non-numeric width becomes 1, overriding whatever width was set before.
        int strokeWidth = rootNode.path(JSON_STROKE_WIDTH).asInt(1);
        strokeWidthProperty.set(strokeWidth);

        int fieldId = rootNode.path(JSON_FIELD_ID).asInt(116);
        fieldIdProperty.set(fieldId);
    }

    @Override
    public void onChanged(ListChangeListener.Change<? extends BarData> c)
    {
        // Sub-changes are processed one by one; a set on the bar list counts as both added and
        // removed and so takes the add/remove branch.
        while(c.next())
        {
            if(c.wasPermutated())
            { for(int i = c.getFrom(); i < c.getTo(); i++) { } }
            else if(c.wasAdded() || c.wasRemoved())
            {
                List<XYChart.Data<Instant, Number>> toRemoveList = new ArrayList<>();
                List<XYChart.Data<Instant, Number>> toAddList = new ArrayList<>();

                // Copy the changed bars before handing them to the FX thread.
                final BarData[] removed = c.getRemoved().toArray(new BarData[c.getRemoved().size()]);
                // Arrays freeze the removed and added bars now, since the added sublist is a view
                // of a list that may change before the queued task runs.
                final BarData[] added = c.getAddedSubList().toArray(new BarData[c.getAddedSubList().size()]);

                Platform.runLater(() ->
                {
                    // Determine the Series associated with the updates.
                    XYChart.Series<Instant, Number> series = null;
                    String symbol = null;
                    // The whole sub-change is routed to one series, keyed by the symbol of the
                    // first removed bar or, failing that, the first added one.
                    if (removed.length > 0)
                    {
                        BarData rv = removed[0];
                        symbol = ChartUtils.getSymbolString(rv);
                    }
                    else if (added.length > 0)
                    {
                        BarData bar = added[0];
                        symbol = ChartUtils.getSymbolString(bar);
                    }

                    if (symbol != null && symbol.length() > 0)
                    {
                        series = seriesMap.get(symbol);

                        // If we don't already have a series for this symbol, then create a new one
                        if (series == null) series = addSeriesForSymbol(symbol);

                        // Determine if we need to remove any data points
                        for (BarData bar : removed)
                        {
                            final Instant time = bar.getTime().toInstant();
                            // Points are found by equal time alone; only the first such point per
                            // bar is dropped, and bars with no point are skipped. Example: a bar
                            // at time t replaced by a new one removes the old t point and appends
                            // a new t point.
                            Optional<XYChart.Data<Instant, Number>> dataOpt = series.getData().stream().filter(m -> m.getXValue().equals(time)).findFirst();
                            if (dataOpt.isPresent())
                            {
                                XYChart.Data<Instant, Number> data = dataOpt.get();
                                toRemoveList.add(data);
                            }
                        }

                        // Determine if we need to add any data points
                        for (BarData bar : added)
                        {
                            final Instant time = bar.getTime().toInstant();
                            // The bar rides along as the point's extra value.
                            XYChart.Data<Instant, Number> barData = new XYChart.Data<>(time, getBarDataValue(bar), bar);
                            toAddList.add(barData);
                        }

                        // Add and remove the data from the series.
                        synchronized (series)
                        {
                            // Removes exactly the collected instances, then appends the new points
                            // at the list's end regardless of their time.
                            series.getData().removeAll(toRemoveList);
                            series.getData().addAll(toAddList);
                        }
                        updateCSS();
                    }
                    else
                    {
                        StringOut.println("ChartFX: The symbol key for BarDataPriceStudy was null");
                    }
                });
            }
            else if(c.wasUpdated())
            {
                // TODO: Implement logic needed
            }
        }
    }

    @Override
    public void populateFromSource(String symbol, ObservableList<BarData> barDataList)
    {
        // The passed symbol is ignored and the key taken from the first bar, so an empty list
        // throws before any task is queued.
        BarData barDataForKey = barDataList.get(0);
        final String symbolKey = ChartUtils.getSymbolString(barDataForKey);
        // The list is iterated inside the task, so it is read on the JavaFX thread at run time
        // rather than now.
        Platform.runLater(() ->
        {
            XYChart.Series<Instant, Number> series = seriesMap.get(symbolKey);
            // If we don't already have a series for this symbol, then create a new one
            if (series == null) series = addSeriesForSymbol(symbolKey);
            // Clearing and then adding all points at once gives the series one bulk change.
            series.getData().clear();

            List<XYChart.Data<Instant, Number>> temp = new ArrayList<>();

            for (BarData bar : barDataList)
            {
                Instant time = bar.getTime().toInstant();
                XYChart.Data<Instant, Number> barData = new XYChart.Data<>(time, getBarDataValue(bar), bar);
                temp.add(barData);
            }
            series.getData().addAll(temp);
            updateCSS();
        });
    }

    private Number getBarDataValue(BarData barData)
    {
        // Uses the field id current at call time, so rebuilt points follow a newly chosen field.
        return barData.getDoubleValue(fieldIdProperty.get());
    }

    @Override
    public Node getConfigurationNode()
    {
        return new SingleLineStudyConfigPanel(this);
    }

    @Override
    public void dispose()
    {
        // Detaches from the bar collection first so no new updates arrive, then removes the stack
        // listener from every series.
        dataSource.getBarCollection().removeListChangeListener(this);
        Set<String> keys = seriesMap.keySet();
        for(String key : keys)
        {
            XYChart.Series<Instant, Number> series = seriesMap.get(key);
            series.getData().removeListener(stackDataChangeListener);
        }
        clear();
    }

    @Override
    public void clear()
    {
        Set<String> keys = seriesMap.keySet();
        for(String key : keys)
        {
            XYChart.Series<Instant, Number> series = seriesMap.get(key);
            // Queued for the JavaFX thread, so points remain until it runs; the series themselves
            // stay in seriesMap.
            Platform.runLater(() -> series.getData().clear());
        }
    }

    @Override
    protected void updateCSS()
    {
        // One style string is built and shared by every series.
        String cssStyleString = CSSBuilder.instance()
                .stroke(colorProperty.get())
                .strokeWidth(strokeWidthProperty.get())
                .build();

        Set<String> keys = seriesMap.keySet();
        for(String key : keys)
        {
            XYChart.Series<Instant, Number> series = seriesMap.get(key);

            // A series that has no node yet is left unstyled until updateCSS runs again.
            if(series.getNode() != null)
            {
                series.getNode().setStyle(cssStyleString + ";");
            }
        }
    }

    /**
     * Inner, non-static class, so it reaches the enclosing study's dataSource and
     * populateFromSource.
     */
    class RecalculateNeededChangeListener implements ChangeListener<Number>
    {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
        {
            // Repopulates each symbol present in the bar collection as its own queued task; null
            // is passed since the key comes from the bars.
            Set<String> keys = dataSource.getBarCollection().getBarDataListKeys();

            for(String key : keys)
            {
                SingleLineStudy.this.populateFromSource(
                        null,
                        dataSource.getBarCollection().getBarDataList(key));
            }
        }
    }
}
