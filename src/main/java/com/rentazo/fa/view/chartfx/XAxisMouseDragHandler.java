/*
 * Pans the chart's date axis with the mouse and pulls in older history once the user drags far
 * enough. A press records the pointer x. Each drag shifts the draw offset held by the axis manager
 * by the movement since the last event. Release checks the offset and, past a threshold, asks the
 * bar collection for more bars; the inner listener merges them and puts the previous first bar
 * back where it was on screen.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.chartfx.axis.DateTimeAxis;
import com.rentazo.util.StringOut;

import java.time.Instant;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

public class XAxisMouseDragHandler implements EventHandler<MouseEvent> {
    /**
     * Draw offset in pixels that must be exceeded on release before more history is requested.
     */
    private static final int TRIGGER_SYMBOL_LOAD_PIXEL_COUNT = 50;
    private SimpleDoubleProperty initialX = new SimpleDoubleProperty();
    private DateTimeAxis axis = null;
    private DateTimeAxisManager dateAxisManager;
    private FXChartDataSource dataSource;
    private FXChartSettings settings;

    public XAxisMouseDragHandler(FXChartDataSource dataSource, DateTimeAxisManager dateAxisManager, DateTimeAxis xAxis, FXChartSettings settings) {
        this.axis = xAxis;
        this.dateAxisManager = dateAxisManager;
        this.dataSource = dataSource;
        this.settings = settings;
    }

    @Override
    public void handle(MouseEvent mouseEvent) {
        if(mouseEvent.getEventType() == MouseEvent.MOUSE_PRESSED) {
            initialX.set(mouseEvent.getX());
        }
        else if(axis != null && mouseEvent.getEventType() == MouseEvent.MOUSE_DRAGGED) {
            // initialX is reset after each drag, so every event applies only the step since the
            // previous one; dragging from 200 to 210 adds 10 to the offset.
            double delta = initialX.doubleValue() - mouseEvent.getX();
            dateAxisManager.adjustDrawOffset(-delta);
            initialX.set(mouseEvent.getX());
        }
        else if(axis != null && mouseEvent.getEventType() == MouseEvent.MOUSE_RELEASED) {
            double drawOffset = dateAxisManager.drawOffsetProperty().get();

            if(drawOffset > TRIGGER_SYMBOL_LOAD_PIXEL_COUNT) {
                // The current first bar and its screen position are captured before loading, so
                // the view can be restored afterward.
                Instant lowerBound = dataSource.getBarCollection().getLowerBound();
                double position = dateAxisManager.getDisplayPosition(lowerBound);

                double barWidth = dateAxisManager.getBarWidth();
                double drawOffsetInPixels = dateAxisManager.drawOffsetProperty().get();
                // The cast truncates before doubling: an offset of 130 and a bar width of 20 give
                // 6.5, then 6, then 12 bars.
                int estimatedBarsToLoad = (int) (drawOffsetInPixels / barWidth) * 2;

                dataSource.getBarCollection().requestMoreBars(settings, new AddMoreSymbolsHistoryListener(lowerBound, position), estimatedBarsToLoad);
            }
        }
    }

    class AddMoreSymbolsHistoryListener implements NHistoryListener {

        private Instant time;
        private double displayPos;

        public AddMoreSymbolsHistoryListener(Instant time, double  displayPos) {
            this.time = time;
            this.displayPos = displayPos;
        }
        @Override
        // handle history returned
        public void historyReturned(SymbologyInfo symbologyInfo, NHistoryRequest historyRequestOptions, final NHistoryReturnedEvent event) {
            // Error 0 means success; otherwise only the error name is logged and the chart is left
            // unchanged.
            if(event.getError() == 0) {
                dataSource.getBarCollection().addBarsToExistingCollection(event.getBarCollection());
                dateAxisManager.moveBarToPosition(time, displayPos);
            }
            else {
                StringOut.println("FX Chart History Return Error: " + ServerConstants.getNameOfError(event.getError()));
            }
        }
    }
}
