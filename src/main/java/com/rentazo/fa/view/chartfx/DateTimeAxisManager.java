/*
 * Keeps a set of date-time x axes scrolling and scaling together for one chart. All of them share
 * one draw offset, tick label format and time interval, while queries such as width, bar width and
 * pixel-to-time conversion go to the first registered axis. Listeners added in the constructor
 * scroll to the last bar when a new last bar arrives or the day-buffer setting flips, and push
 * font colour changes to every axis; dispose must be called to detach them. Axes created here take
 * part in bar-width, colour and scroll updates only after being passed to addAxis.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.chartfx.axis.DateTimeAxis;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.input.GestureEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

class DateTimeAxisManager {

    private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

    /**
     * Horizontal offset bound into every axis made here; adjustDrawOffset, moveBarToPosition,
     * viewAllData and scrollAxisToLastBar change it.
     */
    private DoubleProperty drawOffsetProperty = new SimpleDoubleProperty();
    private ObjectProperty<Font> fontProperty = new SimpleObjectProperty<>();
    /**
     * Local copy of the settings' format map, refreshed each time an axis is created and bound
     * into every created axis.
     */
    private SimpleMapProperty<ChronoUnit, String> tickLabelFormatProperty = new SimpleMapProperty<>();
    private NewLastBarChangeListener newLastBarChangeListener = new NewLastBarChangeListener();
    private ShowMarketCloseListener showMarketCloseListener = new ShowMarketCloseListener();
    private FontColorChangeListener fontColorChangeListener = new FontColorChangeListener();

    private FXChartSettings settings;
    private FXChartDataSource dataSource;

    /**
     * Registered axes; the first one is the reference for all queries and scrolling.
     */
    private List<DateTimeAxis> axisList = new ArrayList<>();


    public DateTimeAxisManager(FXChartSettings settings, FXChartDataSource dataSource) {
        this.settings = settings;
        this.dataSource = dataSource;

        // dispose() removes these listeners.
        dataSource.getBarCollection().upperBoundProperty().addListener(newLastBarChangeListener);
        settings.showDayBuffer().addListener(showMarketCloseListener);
        settings.xAxisFontColorProperty().addListener(fontColorChangeListener);
    }

    public DateTimeAxis createNewBarDataAxis() {
        DateTimeAxis axis = null;
        // Copies the current settings format before construction, so the new axis and those
        // already bound to this map use the same labels.
        tickLabelFormatProperty().set(settings.tickLabelFormatProperty().get());
        axis = new DateTimeAxis(dataSource, tickLabelFormatProperty.get(), settings);
        axis.setAutoRanging(false);
        axis.timeIntervalProperty().bind(settings.timeIntervalProperty());
        axis.drawOffsetProperty().bind(drawOffsetProperty());
        axis.tickLabelFormatProperty().bind(tickLabelFormatProperty());
        axis.tickLengthProperty().set(2);
        axis.tickLabelGapProperty().set(2);
        axis.tickLabelsVisibleProperty().set(false);

        // One handler takes every mouse event on the axis and is given this manager so drags can
        // move the shared offset.
        XAxisMouseDragHandler xMH = new XAxisMouseDragHandler(dataSource, this, axis, settings);

        axis.setAutoRanging(false);
        axis.setOnMouseClicked(xMH);
        axis.setOnMouseDragged(xMH);
        axis.setOnMouseEntered(xMH);
        axis.setOnMouseExited(xMH);
        axis.setOnMouseMoved(xMH);
        axis.setOnMousePressed(xMH);
        axis.setOnMouseReleased(xMH);

        // The axis is not yet in axisList; the caller must pass it to addAxis.
        return axis;
    }

    public void setBarWidth(double barWidth) {
        for(DateTimeAxis axis : axisList) {
            axis.setBarWidth(barWidth);
        }
    }

    /**
     * Returns 0 when no axis is registered.
     */
    public double getWidth() {
        if(axisList.size() > 0) {
            DateTimeAxis axis = axisList.get(0);
            return axis.getWidth();
        }
        return 0;
    }

    /**
     * Returns NaN when no axis is registered.
     */
    public double getBarWidth() {
        if(axisList.size() > 0) {
            DateTimeAxis axis = axisList.get(0);
            return axis.getBarWidth();
        }
        return Double.NaN;
    }

    public Instant getValueForDisplay(double displayPosition) {
        if(axisList.size() > 0) {
            DateTimeAxis axis = axisList.get(0);
            return axis.getValueForDisplay(displayPosition);
        }
        return null;
    }

    /**
     * Integer.MIN_VALUE signals that no axis is registered.
     */
    public long getNumberOfBars(Instant lowerBound, Instant upperBound) {
        if(axisList.size() > 0) {
            DateTimeAxis axis = axisList.get(0);
            return axis.getNumberOfBars(lowerBound,upperBound);
        }
        return Integer.MIN_VALUE;
    }

    public void reLayout() {
        for(DateTimeAxis axis : axisList) {
            axis.reLayout();
        }
    }

    public ObjectProperty<Font> fontProperty() {
        return fontProperty;
    }

    public SimpleMapProperty<ChronoUnit, String> tickLabelFormatProperty() {
        return tickLabelFormatProperty;
    }

    /**
     * Relative shift, e.g. an offset of 40 adjusted by -15 becomes 25.
     */
    public void adjustDrawOffset(double offset) {
        double newOffset = drawOffsetProperty.get() + offset;
        drawOffsetProperty.set(newOffset);
    }

    /**
     * Copies the first axis's bar width so new axes match it; the very first axis added receives
     * NaN.
     */
    public boolean addAxis(DateTimeAxis axis) {
        axis.setBarWidth(getBarWidth());
        return axisList.add(axis);
    }

    public boolean removeAxis(DateTimeAxis axis) {
        return axisList.remove(axis);
    }

    public void dispose() {
        dataSource.getBarCollection().upperBoundProperty().removeListener(newLastBarChangeListener);
        settings.showDayBuffer().removeListener(showMarketCloseListener);
        settings.xAxisFontColorProperty().removeListener(fontColorChangeListener);
    }

    public DoubleProperty drawOffsetProperty() {
        return drawOffsetProperty;
    }

    class NewLastBarChangeListener implements ChangeListener<Instant> {
        @Override
        public void changed(ObservableValue<? extends Instant> observable, Instant oldValue, Instant newValue) {
            scrollAxisToLastBar();
        }
    }

    class ShowMarketCloseListener implements ChangeListener<Boolean> {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            scrollAxisToLastBar();
        }
    }

    class FontColorChangeListener implements ChangeListener<Color> {

        @Override
        public void changed(ObservableValue<? extends Color> observable, Color oldValue, Color newValue) {
            for(DateTimeAxis axis : axisList) {
                axis.setTickLabelFill(newValue);
            }
        }
    }

    /**
     * The bar collection reports Instant.MIN when it has no market close, and that case returns
     * null, as does a null bar collection.
     */
    public Instant getMarketCloseTime(){
        Instant marketCloseDT = null;
        if (dataSource.getBarCollection() != null){
            Instant marketClose = dataSource.getBarCollection().getMarketClose();
            if(!marketClose.equals(Instant.MIN)){
                marketCloseDT = marketClose;
            }
        }else{
            if(DEBUG) StringOut.println("Date Axis get market close has a null bar collection");
        }
        return marketCloseDT;
    }

    private DateTimeAxis getAxis(){
        DateTimeAxis axis = null;

        if(axisList.size() > 0) {
            axis = axisList.get(0);
        }
        return axis;
    }

    /**
     * Instant.MIN and Instant.MAX are rejected along with null, giving NaN, as does having no
     * axis.
     */
    public double getDisplayPosition(Instant bar) {
        DateTimeAxis axis = getAxis();

        if(axis != null) {
            if(bar != null && !bar.equals(Instant.MAX) && !bar.equals(Instant.MIN)) {
                return axis.getDisplayPosition(bar);
            }
        }
        return Double.NaN;
    }

    /**
     * Shifts the shared offset by the gap between the target and the bar's current position: a bar
     * drawn at 300 moved to 250 lowers the offset by 50. Non-finite positions leave the offset
     * unchanged.
     */
    public void moveBarToPosition(Instant bar, double position) {
        DateTimeAxis axis = getAxis();
        if(axis == null) return;

        if(Double.isFinite(position)) {
            double barPosition = axis.getDisplayPosition(bar);
            if(Double.isFinite(barPosition)) {
                double diff = position - barPosition;
                drawOffsetProperty.set(drawOffsetProperty().get() + diff);
            }
        }
    }

    /**
     * Maps a gesture's scene coordinates into the first axis's local space and returns only x, or
     * NaN when no axis exists.
     */
    public double convertToAxisCoordinates(GestureEvent event) {

        DateTimeAxis axis = getAxis();

        if (axis != null) {
            Point2D p2d = axis.sceneToLocal( event.getSceneX(), event.getSceneY());
            return p2d.getX();
        }

        return Double.NaN;
    }

    /**
     * Fits the whole bar collection on screen. When the day buffer is on and a market close is
     * known, the right bound extends to the close. The offset resets to 0 and the bar width
     * becomes the axis width over the bar count minus one: 800 pixels over 101 bars gives 8 pixels
     * per bar.
     */
    public void viewAllData() {
        Instant mdLowerBound = dataSource.getBarCollection().lowerBoundProperty().get();
        Instant mdUpperBound = dataSource.getBarCollection().upperBoundProperty().get();

        Instant lowerBoundInst = mdLowerBound;
        Instant upperBoundInst = mdUpperBound;

        if(settings.showDayBuffer().get() && getMarketCloseTime() != null) {
            upperBoundInst = getMarketCloseTime();
        }

        if(lowerBoundInst != null && upperBoundInst != null && (lowerBoundInst.isBefore(upperBoundInst) || lowerBoundInst.equals(upperBoundInst))){

            drawOffsetProperty.set(0);

            long numberOfBars = getNumberOfBars(lowerBoundInst, upperBoundInst) - 1;
            double barWidth = getWidth() / numberOfBars;

            // A count of 0 or less keeps the current bar width, covering equal bounds and the
            // no-axis sentinel.
            if(numberOfBars > 0) {
                setBarWidth(barWidth);
            }

            scrollAxisToLastBar();

        }else {
            StringOut.println("FX DateAxisManager: The bounds dates are crossed");
        }
    }

    /**
     * Adds the gap between the first axis's width and its last bar's position to that axis's
     * offset: width 800, last bar at 760 and offset 10 give 50.
     */
    public void scrollAxisToLastBar() {
        if(axisList.size() > 0) {
            DateTimeAxis axis = axisList.get(0);
            double lastBarPos = axis.getPositionOfLastBar();
            drawOffsetProperty.set(axis.getDrawOffset() + (axis.getWidth() - lastBarPos));
        }
    }

}
