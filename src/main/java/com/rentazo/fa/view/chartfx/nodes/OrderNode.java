/*
 * Shows an order marker as a StackPane whose shape and fill come from an inline CSS style built
 * from an SVG path and a color. The style is set once at construction, then rebuilt through a
 * string binding whenever shapeId or color changes. A change listener copies each new value into
 * setStyle. Mouse enter and exit add and remove a glow.
 */
package com.rentazo.fa.view.chartfx.nodes;

import com.rentazo.fa.view.chartfx.SVGShapes;
import com.rentazo.javafx.CSSBuilder;
import com.rentazo.util.StringOut;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.effect.Glow;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class OrderNode extends StackPane {

    private final static Boolean DEBUG =  Boolean.getBoolean("fx.chart.dev.mode");

    public OrderNode(SimpleIntegerProperty shapeId, SimpleObjectProperty<Color> color) {
        // The style is applied directly here because the listener below only reacts to later
        // changes.
        String path = SVGShapes.getShapeById(shapeId.get());
        String css = CSSBuilder.instance().shape(path).backgroundColor(color.get()).build();
        setStyle(css);
        // The binding depends on both properties, so changing either the shape id or the color
        // rebuilds the whole CSS string.
        StringBinding cssBinding = Bindings.createStringBinding(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // DEBUG is read once, from the system property "fx.chart.dev.mode", when the class
                // loads.
                if(DEBUG) {
                    StringOut.println("Binding updated for " + this.getClass().getName());
                }
                return CSSBuilder.instance().shape(SVGShapes.getShapeById(shapeId.get())).backgroundColor(color.get()).build();
            }
        }, shapeId, color);
        cssBinding.addListener(new CSSStyleChangeListener());
        setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Glow is set on enter and cleared on exit, so it shows only while the pointer is
                // over the node.
                setEffect(new Glow(0.8));
            }
        });
        setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                setEffect(null);
            }
        });

    }

    class CSSStyleChangeListener implements ChangeListener<String> {

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // newValue is the full CSS string, so it replaces the previous style entirely.
            setStyle(newValue);
        }

    }
}
