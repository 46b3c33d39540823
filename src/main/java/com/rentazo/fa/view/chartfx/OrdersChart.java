/*
 * Plots order messages on a time/price chart and fades their nodes in and out as data is added or
 * removed. Each data item must already carry its display node and an OEMessage as its extra value.
 * On each layout pass, updateDotSizeRange first rescans the order quantities across all series.
 * Then each displayed item is positioned. A PendingAveragePriceNode has its two child lines drawn
 * between the item's y value and the message's price. Any other node is centred in a fixed-size
 * box. The legend is rebuilt from the series names, and its symbols copy the style classes of each
 * series' first node.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.chartfx.nodes.OrderNode;
import com.rentazo.fa.view.chartfx.nodes.PendingAveragePriceNode;
import com.sun.javafx.charts.Legend;

import java.time.Instant;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.beans.NamedArg;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.shape.Line;
import javafx.util.Duration;

/**
 * Displays working orders
 */
public class OrdersChart extends XYChart<Instant, Number> {

    /**
     * Width and height in pixels of the box that non-average-price nodes are centred in; both
     * default to 15.
     */
    private SimpleIntegerProperty minimumNodeWidth = new SimpleIntegerProperty(15);
    private SimpleIntegerProperty minimumNodeHeight = new SimpleIntegerProperty(15);

    private Legend legend = new Legend();
    /**
     * Upper and lower radius bounds that getDotRadius scales quantities between.
     */
    private int qtyCircleMax = 5;
    private int qtyCircleMin = 2;
    /**
     * Recomputed from field 37 of every message at the start of each layout pass.
     */
    private long maxQty = Long.MAX_VALUE;
    private long minQty = Long.MIN_VALUE;

    public OrdersChart(@NamedArg("xAxis") Axis<Instant> xAxis, @NamedArg("yAxis") Axis<Number> yAxis) {
        this(xAxis, yAxis, FXCollections.observableArrayList());
    }

    public OrdersChart(@NamedArg("xAxis") Axis<Instant> xAxis, @NamedArg("yAxis") Axis<Number> yAxis,
            @NamedArg("data") ObservableList<Series<Instant, Number>> data) {
        super(xAxis, yAxis);
        // The legend is installed before the data, so updateLegend triggered by setData fills this
        // instance.
        setLegend(legend);
        setData(data);

        heightProperty().addListener(new HeightListener());
    }

    class HeightListener implements ChangeListener<Number> {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue,
                Number newValue) {
            System.out.println("height " + newValue + " ph " + computeMinHeight(-1));
        }
    }

    // -------------- PROTECTED CHARTS METHODS
    // --------------------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    protected double computeMinHeight(double width) {
        // Reporting zero lets a parent layout shrink the chart to any height; computeMinWidth does
        // the same for width.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    protected double computeMinWidth(double height) {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    protected void dataItemAdded(Series<Instant, Number> series, int itemIndex, Data<Instant, Number> item) {
        // The node is used without a null check, so callers must attach a node to each item before
        // adding it. For series index 1 and item 3, the classes become "series1" and "data3".
        Node symbol = item.getNode();
        symbol.getStyleClass().setAll("working-order-chart-symbol", "series" + getData().indexOf(series), "data" + itemIndex,
                "");
        if (shouldAnimate()) {
            symbol.setOpacity(0);
            getPlotChildren().add(symbol);
            FadeTransition ft = new FadeTransition(Duration.millis(500), symbol);
            ft.setToValue(1);
            ft.play();
        } else {
            getPlotChildren().add(symbol);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void dataItemRemoved(final Data<Instant, Number> item, final Series<Instant, Number> series) {
        final Node symbol = item.getNode();
        if (symbol != null) {
            symbol.focusTraversableProperty().unbind();
        }
        if (shouldAnimate()) {
            // The item is removed from the display only when the fade ends, so it stays laid out
            // while fading. Opacity is then reset to 1, so a node added again starts fully
            // visible.
            FadeTransition ft = new FadeTransition(Duration.millis(500), symbol);
            ft.setToValue(0);
            ft.setOnFinished(event -> {
                getPlotChildren().remove(symbol);

                removeDataItemFromDisplay(series, item);
                symbol.setOpacity(1);
            });

            ft.play();
        } else {
            getPlotChildren().remove(symbol);
            // Without animation, the node and the item are removed at once.
            removeDataItemFromDisplay(series, item);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void dataItemChanged(Data<Instant, Number> item) {
    }

    /** {@inheritDoc} */
    @Override
    protected void seriesAdded(Series<Instant, Number> series, int seriesIndex) {
        // handle any data already in series
        for (int j = 0; j < series.getData().size(); j++) {
            Data<Instant, Number> item = series.getData().get(j);
            // Items already present when the series is attached get the same node setup as items
            // added later.
            dataItemAdded(series, j, item);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void seriesRemoved(final Series<Instant, Number> series) {
        if (shouldAnimate()) {
            ParallelTransition pt = new ParallelTransition();
            // The series is removed from display only after every per-item fade in the parallel
            // group has finished.
            pt.setOnFinished(event -> removeSeriesFromDisplay(series));

            for (Data<Instant, Number> d : series.getData()) {
                final Node symbol = d.getNode();

                FadeTransition ft = new FadeTransition(Duration.millis(500), symbol);
                ft.setToValue(0);
                ft.setOnFinished(event -> {
                    getPlotChildren().remove(symbol);
                    // Opacity is restored after removal so a re-added node is not left invisible.
                    symbol.setOpacity(1);
                });

                pt.getChildren().add(ft);
            }

            pt.play();
        } else {
            for (Data<?, ?> d : series.getData()) {
                Node symbol = d.getNode();
                getPlotChildren().remove(symbol);
            }
            removeSeriesFromDisplay(series);
        }
    }

    final int getDataSize() {
        final ObservableList<Series<Instant, Number>> data = getData();
        // Returns 0 instead of failing when no data list is set.
        return (data != null) ? data.size() : 0;
    }

    private void updateDotSizeRange() {
        // The sentinels are swapped so the first real quantity replaces them. If no message has
        // field 37, maxQty stays Long.MIN_VALUE and minQty stays Long.MAX_VALUE.
        maxQty = Long.MIN_VALUE;
        minQty = Long.MAX_VALUE;
        for (int seriesIndex = 0; seriesIndex < getDataSize(); seriesIndex++) {
            Series<Instant, Number> series = getData().get(seriesIndex);
            // Every extra value is cast to OEMessage and has getLong(37) called on it, so each
            // item must carry a non-null OEMessage. Messages whose field 37 is null are filtered
            // out rather than counted.
            Optional<Long> maxOpt = series.getData().stream().map(d -> (OEMessage) d.getExtraValue()).map(m -> m.getLong(37))
                    .filter(f -> Objects.nonNull(f)).map(m -> m.getLongInteger()).max((l1, l2) -> Long.compare(l1, l2));
            if (maxOpt.isPresent()) {
                maxQty = Math.max(maxQty, maxOpt.get());
            }
            Optional<Long> minOpt = series.getData().stream().map(d -> (OEMessage) d.getExtraValue()).map(m -> m.getLong(37))
                    .filter(f -> Objects.nonNull(f)).map(m -> m.getLongInteger()).min((l1, l2) -> Long.compare(l1, l2));
            if (minOpt.isPresent()) {
                minQty = Math.min(minQty, minOpt.get());
            }
        }
    }

    private int getDotRadius(long orderQty) {
        int space = qtyCircleMax - qtyCircleMin;
        // Scales the quantity by the largest quantity seen. With the defaults 5 and 2, space is 3.
        // A quantity of 50 against a max of 100 gives 2 + (int)1.5 = 3, and a quantity equal to
        // the max gives 5.
        double percent = ((double) orderQty) / maxQty;
        return qtyCircleMin + (int) (space * percent);
    }

    /** {@inheritDoc} */
    @Override
    protected void layoutPlotChildren() {
        updateDotSizeRange();
        for (int seriesIndex = 0; seriesIndex < getDataSize(); seriesIndex++) {
            Series<Instant, Number> series = getData().get(seriesIndex);
            @SuppressWarnings("unused")
            Node line = series.getNode();

            Iterator<Data<Instant, Number>> it = getDisplayedDataIterator(series);
            while (it.hasNext()) {
                Data<Instant, Number> item = it.next();
                OEMessage extra = (OEMessage) item.getExtraValue();
                // Field 61 of the message supplies the price level that the vertical line reaches
                // toward.
                double price = extra.getDoubleValue(61);
                int side = extra.getSide();
                double pricePos = getYAxis().getDisplayPosition(price);
                double w = minimumNodeWidth.get();
                double h = minimumNodeHeight.get();
                double x = getXAxis().getDisplayPosition(item.getXValue());
                double y = getYAxis().getDisplayPosition(item.getYValue());
                // Items with no usable position on either axis are skipped and keep their previous
                // placement.
                if (Double.isNaN(x) || Double.isNaN(y)) {
                    continue;
                }

                Node symbol = item.getNode();
                if (symbol != null && symbol instanceof PendingAveragePriceNode) {
                    PendingAveragePriceNode poNode = (PendingAveragePriceNode) symbol;
                    poNode.updateStyleClasses(OEFieldTradeType.isBuyType(side));
                    // Both lookups assume the node contains Line children with ids "vertical" and
                    // "avgpx".
                    Line vertLine = (Line) poNode.lookup("#vertical");
                    Line avgPxLine = (Line) poNode.lookup("#avgpx");
                    vertLine.setStartY(y);
                    // y - (y - pricePos) reduces to pricePos, so the line runs from the item's y
                    // to the price position. For example, y = 200 and pricePos = 150 draws from
                    // 200 up to 150.
                    vertLine.setEndY(y - (y - pricePos));
                    vertLine.setStartX(x);
                    vertLine.setEndX(x);
                    avgPxLine.setStartY(y);
                    avgPxLine.setEndY(y);
                    // A 10-pixel horizontal tick centred on x: at x = 100 it spans 95 to 105.
                    avgPxLine.setStartX(x - 5);
                    avgPxLine.setEndX(x + 5);
                } else if (symbol != null && symbol instanceof OrderNode) {
                    OrderNode orderNode = (OrderNode) symbol;
                    // Centres the node in the box: at x = 100 with w = 15, its left edge is 92.5.
                    orderNode.resizeRelocate(x - w / 2, y - h / 2, w, h);

                }
                else
                {
                    if (symbol != null) {
                        symbol.resizeRelocate(x - w / 2, y - h / 2, w, h);
                    }
                }
            }
        }
    }

    /** Called to update and layout the legend of this chart */
    @Override
    protected void updateLegend() {
        legend.getItems().clear();
        if (getData() != null) {
            for (int seriesIndex = 0; seriesIndex < getData().size(); seriesIndex++) {
                Series<Instant, Number> series = getData().get(seriesIndex);
                Legend.LegendItem legenditem = new Legend.LegendItem(series.getName());
                if (!series.getData().isEmpty() && series.getData().get(0).getNode() != null) {
                    // Copying the first node's style classes lets the legend symbol match the
                    // series' plotted style.
                    legenditem.getSymbol().getStyleClass().addAll(series.getData().get(0).getNode().getStyleClass());
                }
                legend.getItems().add(legenditem);
            }
        }
        // The legend is attached only when there is at least one item, and it is removed from the
        // chart when there are none.
        if (legend.getItems().size() > 0) {
            if (getLegend() == null) {
                setLegend(legend);
            }
        } else {
            setLegend(null);
        }
    }

}
