/*
 * Feeds one chosen numeric field of each symbol's bars into area series, a stroked line over a
 * tinted fill, and keeps them in step with the data source. Bar-list changes arrive in onChanged,
 * are copied, and are applied on the JavaFX thread to the series found or created for each symbol,
 * while populateFromSource rebuilds a series in full. Stroke color, fill color and stroke width
 * only restyle the series through updateCSS; a new field id makes the inner listener rebuild every
 * symbol's points. The four settings round-trip through layout JSON, and dispose detaches
 * listeners before clearing the data.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartUtils;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;
import com.rentazo.fa.view.chartfx.studies.config.SingleLineAreaStudyConfigPanel;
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
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;

/**
 * Serves both as a study and as the listener on the data source's bar collection, which dispose
 * removes it from.
 */
public class SingleLineAreaStudy extends FXMarketDataStudy implements MarketDataStudyListener
{
    /**
     * Keys shared by saveLayoutJSON and loadLayoutJSON; renaming one makes previously saved
     * layouts load that setting as absent.
     */
    protected static final String JSON_STROKE_COLOR = "stroke.color";
    protected static final String JSON_FILL_COLOR = "fill.color";
    protected static final String JSON_STROKE_WIDTH = "stroke.width";
    protected static final String JSON_FIELD_ID = "field.id";

    protected SimpleObjectProperty<Color> strokeColorProperty = new SimpleObjectProperty<>(Color.CORAL);
    protected SimpleObjectProperty<Color> fillColorProperty = new SimpleObjectProperty<>(Color.CORAL);
    protected SimpleIntegerProperty strokeWidthProperty = new SimpleIntegerProperty(1);
    /**
     * Field id handed to BarData.getDoubleValue to pick the plotted value; 116 is also the
     * fallback in loadLayoutJSON, so both places must change together.
     */
    protected SimpleIntegerProperty fieldIdProperty = new SimpleIntegerProperty(116);

    /**
     * Field initializers run after the super call returns, so this listener already exists when
     * the constructor body attaches it.
     */
    protected ChangeListener<Number> recalcChangeListener = new SingleLineAreaStudy.RecalculateNeededChangeListener();

    public SingleLineAreaStudy(FXChartDataSource dataSource,
            ObservableList<XYChart.Series<Instant, Number>> chartData,
            ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener,
            FXChartSettings settings, Integer id)
    {
        super(dataSource, chartData, stackDataChangeListener, settings, id);

        // Style properties only restyle existing series, whereas the field id alone needs the data
        // points rebuilt.
        strokeColorProperty.addListener(cssUpdateChangeListener);
        fillColorProperty.addListener(cssUpdateChangeListener);
        strokeWidthProperty.addListener(cssUpdateChangeListener);

        fieldIdProperty.addListener(recalcChangeListener);
    }

    public SimpleObjectProperty<Color> strokeColorProperty() { return strokeColorProperty; }
    public SimpleObjectProperty<Color> fillColorProperty() { return fillColorProperty; }
    public SimpleIntegerProperty fieldIdProperty() { return fieldIdProperty; }
    public SimpleIntegerProperty strokeWidthProperty() { return strokeWidthProperty; }

    @Override
    public void saveLayoutJSON(JsonGenerator g)
    {
        try
        {
            // Writes bare fields, so the caller must already have opened a JSON object; on any
            // exception the error is printed and the fields after the failing one are not written.
            g.writeStringField(JSON_STROKE_COLOR, JavaFXUtil.colorToWeb(strokeColorProperty.get()));
            g.writeStringField(JSON_FILL_COLOR, JavaFXUtil.colorToWeb(fillColorProperty.get()));
            g.writeNumberField(JSON_STROKE_WIDTH, strokeWidthProperty.get());
            g.writeNumberField(JSON_FIELD_ID, fieldIdProperty.get());
        }
        catch (Exception e) { StringOut.printException(e); }
    }

    /**
     * A missing key keeps the current color or falls back to its default. Setting a property
     * fires its listener only when the value actually changes.
     */
    @Override
    public void loadLayoutJSON(JsonNode node)
    {
        // For an absent key path gives a missing node whose asText is an empty string, so the
        // emptiness check is what skips the set; a malformed color string makes Color.web throw.
        String color = node.path(JSON_STROKE_COLOR).asText();
        if (color != null && !color.isEmpty()) strokeColorProperty.set(Color.web(color));

        color = node.path(JSON_FILL_COLOR).asText();
        if (color != null && !color.isEmpty()) fillColorProperty.set(Color.web(color));

        // Unlike the colors, an absent or non-numeric width is reset to 1 instead of keeping the
        // current value.
        int strokeWidth = node.path(JSON_STROKE_WIDTH).asInt(1);
        strokeWidthProperty.set(strokeWidth);

        int fieldId = node.path(JSON_FIELD_ID).asInt(116);
        // A changed field id fires recalcChangeListener, which reloads every symbol's data.
        fieldIdProperty.set(fieldId);
    }

    @Override
    public void onChanged(ListChangeListener.Change<? extends BarData> c)
    {
        // Each sub-change is handled on its own; replacing one bar arrives as a single sub-change
        // that is both an addition and a removal, so it takes the add/remove branch.
        while(c.next())
        {
            if(c.wasPermutated()) { for(int i = c.getFrom(); i < c.getTo(); i++) { } }
            else if(c.wasAdded() || c.wasRemoved())
            {
                List<XYChart.Data<Instant, Number>> toRemoveList = new ArrayList<>();
                List<XYChart.Data<Instant, Number>> toAddList = new ArrayList<>();

                // Copy the changed bars before handing them to the FX thread.
                final BarData[] removed = c.getRemoved().toArray(new BarData[c.getRemoved().size()]);
                // getAddedSubList is a view of the source list, so the arrays pin its contents as
                // they were for this change before the list moves on.
                final BarData[] added = c.getAddedSubList().toArray(new BarData[c.getAddedSubList().size()]);

                Platform.runLater(() ->
                {
                    // Determine the Series associated with the updates.
                    XYChart.Series<Instant, Number> series = null;
                    String symbol = null;
                    // One symbol is chosen for the whole sub-change, from the first removed bar or
                    // else the first added one, and every bar in it goes to that single series.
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

                    if (symbol != null && symbol.length() > 0)
                    {
                        series = seriesMap.get(symbol);

                        // If we don't already have a series for this symbol, then create a new one
                        if (series == null) series = addSeriesForSymbol(symbol);

                        // Determine if we need to remove any data points
                        for (BarData bar : removed)
                        {
                            final Instant time = bar.getTime().toInstant();
                            // A removed bar is matched to a point by equal time only; with several
                            // points at that time just the first is dropped, and a bar with no
                            // matching point is ignored. Example: replacing the bar at time t
                            // removes the old t point and appends a new t point carrying the new
                            // value.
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
                            // The source bar is kept as the point's extra value, so it stays
                            // reachable from the chart point.
                            XYChart.Data<Instant, Number> barData = new XYChart.Data<>(time, getBarDataValue(bar), bar);
                            toAddList.add(barData);
                        }

                        // Add and remove the data from the series.
                        synchronized (series)
                        {
                            // removeAll drops exactly the Data instances collected above; the new
                            // points are appended at the end of the list, not placed by time.
                            series.getData().removeAll(toRemoveList);
                            series.getData().addAll(toAddList);
                        }
                        // Restyles every series, not only the one just changed.
                        updateCSS();
                    }
                    else
                    {
                        StringOut.println("ChartFX: The symbol key for BarDataPriceStudy was null");
                    }
                });
            }
            else if(c.wasUpdated()) { }
        }
    }

    @Override
    public void populateFromSource(String symbol, ObservableList<BarData> barDataList)
    {
        // The symbol argument is unused: the key comes from the first bar, so an empty list throws
        // here before anything is queued.
        BarData barDataForKey = barDataList.get(0);
        final String symbolKey = ChartUtils.getSymbolString(barDataForKey);

        // barDataList itself is read later on the JavaFX thread, so the points reflect the list as
        // it is when the task runs.
        Platform.runLater(() ->
        {
            XYChart.Series<Instant, Number> series = seriesMap.get(symbolKey);
            // If we don't already have a series for this symbol, then create a new one
            if (series == null)
            {
                series = addSeriesForSymbol(symbolKey);
            }
            // Cleared and then refilled with one addAll, so the series sees one bulk addition
            // instead of one change per bar.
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
        // Reads the field id at call time, so points built after a field change use the new field.
        return barData.getDoubleValue(fieldIdProperty.get());
    }

    @Override
    public Node getConfigurationNode()
    {
        return new SingleLineAreaStudyConfigPanel(this);
    }

    @Override
    public void dispose()
    {
        // Stops further bar updates first, then unhooks the stack listener from each series before
        // the clears below are queued.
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
            // The clear is queued, so the data is still present when clear returns, and the series
            // stay in seriesMap.
            Platform.runLater(() -> series.getData().clear());
        }
    }

    @Override
    protected void updateCSS()
    {
        // Both style strings are built once and applied to every series, so all symbols share one
        // look.
        String cssLineStyleString = CSSBuilder.instance()
                .stroke(strokeColorProperty.get())
                .strokeWidth(strokeWidthProperty.get())
                .build();

        String cssFillStyleString = CSSBuilder.instance()
                .fill(fillColorProperty.get(), 0.2)
                .build();

        Set<String> keys = seriesMap.keySet();
        for(String key : keys)
        {
            XYChart.Series<Instant, Number> series = seriesMap.get(key);

            // A series with no node yet is skipped until a later updateCSS call.
            if (series.getNode() != null)
            {
                // The cast and child indexes rely on the area-chart series node being a Group that
                // holds the fill path and the line path.
                ObservableList<Node> children = ((Group)series.getNode()).getChildren();
                Path seriesLine = (Path) children.get(1); // 1 is the line
                Path fillPath = (Path)children.get(0); // 0 is the fill

                seriesLine.setStyle(cssLineStyleString + ";");
                fillPath.setStyle(cssFillStyleString + ";");
            }
        }
    }

    /**
     * Non-static so it can reach the enclosing study's dataSource and populateFromSource.
     */
    class RecalculateNeededChangeListener implements ChangeListener<Number>
    {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
        {
            // Rebuilds every symbol in the bar collection, each as its own queued task; null is
            // passed because populateFromSource derives the key from the data.
            Set<String> keys = dataSource.getBarCollection().getBarDataListKeys();

            for(String key : keys)
            {
                SingleLineAreaStudy.this.populateFromSource(
                        null,
                        dataSource.getBarCollection().getBarDataList(key));
            }
        }
    }
}
