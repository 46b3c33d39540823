/*
 * Draws a crosshair that follows the mouse over the plot. The inner MouseEventHandler stores each
 * mouse-moved event in mousePositionProperty and requests a chart layout. layoutPlotChildren then
 * reads that event and rebuilds crossLinePath. pointerModeProperty picks the behaviour: 1 is
 * crosshair mode, 0 only restores the default cursor. Series get LineNodes as in other charts, but
 * layout here does not position them.
 */
package com.rentazo.fa.view.chartfx.charts;

import com.rentazo.fa.view.chartfx.nodes.LineNode;
import com.rentazo.javafx.CSSBuilder;

import java.time.Instant;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class OverlayChart extends XYChart<Instant, Number> {

    /**
     * Latest mouse event, written by MouseEventHandler and read in layoutPlotChildren; exposed so
     * other code can observe or set it.
     */
    private SimpleObjectProperty<MouseEvent> mousePositionProperty = new SimpleObjectProperty<>(null);

    /**
     * One path carries both crosshair lines; its elements are rebuilt on each mouse-move layout.
     */
    private Path crossLinePath = new Path();

    /**
     * Starts at 1, which equals CROSS_HAIR_MODE, so the crosshair is active from construction.
     */
    SimpleIntegerProperty pointerModeProperty = new SimpleIntegerProperty(1);

    int POINT_MODE = 0;
    int CROSS_HAIR_MODE = 1;

    public OverlayChart(Axis<Instant> xAxis, Axis<Number> yAxis) {
        super(xAxis, yAxis);
        setData(FXCollections.observableArrayList());
        getPlotChildren().add(crossLinePath);
        // Only mouse-moved events are captured, so drags and clicks do not move the crosshair.
        setOnMouseMoved(new MouseEventHandler());
    }

    public SimpleObjectProperty<MouseEvent> mousePositionProperty() {
        return mousePositionProperty;
    }

    @Override
    protected void dataItemAdded(Series<Instant, Number> series, int itemIndex, Data<Instant, Number> item) {
    }

    @Override
    protected void dataItemRemoved(Data<Instant, Number> item, Series<Instant, Number> series) {
        removeDataItemFromDisplay(series, item);
    }

    @Override
    protected void dataItemChanged(Data<Instant, Number> item) {
    }

    /**
     * These nodes are placed in the plot, but layoutPlotChildren here never updates them.
     */
    @Override
    protected void seriesAdded(Series<Instant, Number> series, int seriesIndex) {
        LineNode node = new LineNode();
        series.setNode(node);
        getPlotChildren().add(node);
    }

    @Override
    protected void seriesRemoved(Series<Instant, Number> series) {
        for (Data<Instant, Number> d : series.getData()) {
            getPlotChildren().remove(d.getNode());
        }
        getPlotChildren().remove(series.getNode());
        removeSeriesFromDisplay(series);
    }

    @Override
    protected void layoutPlotChildren() {
        if (pointerModeProperty.get() == CROSS_HAIR_MODE) {
            setCursor(Cursor.CROSSHAIR);
            if (mousePositionProperty != null && mousePositionProperty.get() != null) {
                if (mousePositionProperty.get().getEventType() == MouseEvent.MOUSE_MOVED) {
                    // The chart is raised above its siblings on each mouse move so the crosshair
                    // is drawn on top.
                    this.toFront();
                    // Clearing first keeps the path at exactly two MoveTo/LineTo pairs instead of
                    // piling up lines on every move.
                    crossLinePath.getElements().clear();
                    // Scene coordinates are converted to plot-content coordinates.
                    Point2D p = crossLinePath.sceneToLocal(mousePositionProperty.get().getSceneX(),
                            mousePositionProperty.get().getSceneY());
                    // Example: a pointer at local (120, 45) yields a horizontal line from (0,45)
                    // to (width,45) and a vertical line from (120,0) to (120,height).
                    double x = p.getX();
                    double y = p.getY();
                    // draw the horizontal line
                    crossLinePath.getElements().add(new MoveTo(0, y));
                    crossLinePath.getElements().add(new LineTo(getWidth(), y));
                    // draw the vertical line
                    crossLinePath.getElements().add(new MoveTo(x, 0));
                    crossLinePath.getElements().add(new LineTo(x, getHeight()));
                    // Style is reapplied on every move: a 1 px yellow stroke.
                    String style = CSSBuilder.instance().stroke(Color.YELLOW).strokeWidth(1).build();
                    crossLinePath.setStyle(style);
                } else {
                    // Any other event type stored in the property, such as one set from outside,
                    // erases the crosshair.
                    crossLinePath.getElements().clear();
                }
            }
        } else if (pointerModeProperty.get() == POINT_MODE) {
            // Point mode only resets the cursor; path elements already drawn are left as they are.
            setCursor(Cursor.DEFAULT);
        }
    }

    @Override
    protected double computeMinHeight(double width) {
        return 0;
    }

    @Override
    protected double computeMinWidth(double height) {
        return 0;
    }


    /**
     * Storing the event and requesting layout is what makes each mouse move run
     * layoutPlotChildren, where the crosshair is redrawn.
     */
    class MouseEventHandler implements EventHandler<MouseEvent> {
        @Override
        public void handle(MouseEvent event) {
            mousePositionProperty.set(event);
            requestChartLayout();
        }
    }
}
