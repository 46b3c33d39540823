package com.rentazo.fa.view.chartfx;

import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * A MouseEvent EventHandler that updates its SimpleObjectProperty each time a MouseEvent is received.
 */
public class ChartFXMouseDispatcher implements EventHandler<MouseEvent> {
    private SimpleObjectProperty<MouseEvent> positionProperty;

    public ChartFXMouseDispatcher(){
        positionProperty = new SimpleObjectProperty<>();
    }

    public SimpleObjectProperty<MouseEvent> positionProperty(){
        return positionProperty;
    }

    @Override
    public void handle(MouseEvent value) {
        // Only the latest event is kept. Each event is a new object, so change listeners on the
        // property fire once per event.
        positionProperty.set(value);
    }
}
