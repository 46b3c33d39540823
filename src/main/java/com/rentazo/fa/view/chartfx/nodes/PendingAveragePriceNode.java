/*
 * Draws a pending average price as two lines, a thin connector and a thicker price line, coloured
 * by buy or sell through inline CSS. No coordinates are set here, only ids and styles.
 */
package com.rentazo.fa.view.chartfx.nodes;

import com.rentazo.javafx.CSSBuilder;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

public class PendingAveragePriceNode extends Group {

    /**
     * Colors are read on each updateStyleClasses call, so a changed color takes effect at the next
     * call.
     */
    SimpleObjectProperty<Color> buyColor = new SimpleObjectProperty<>(Color.web("#008000"));

    SimpleObjectProperty<Color> sellColor = new SimpleObjectProperty<>(Color.web("#cc0000"));

    Line connector = new Line();

    Line avgPx = new Line();

    public PendingAveragePriceNode() {
        // The ids let stylesheets select each line separately.
        connector.setId("vertical");
        avgPx.setId("avgpx");
        getChildren().addAll(connector, avgPx);
    }

    public void updateStyleClasses(boolean isBuy) {
        if (isBuy) {
            String connectorCSS = CSSBuilder.instance().stroke(buyColor.get()).strokeWidth(1).build();
            String avgPxCSS = CSSBuilder.instance().stroke(buyColor.get()).strokeWidth(2).build();
            connector.setStyle(connectorCSS);
            avgPx.setStyle(avgPxCSS);
        } else {
            String connectorCSS = CSSBuilder.instance().stroke(sellColor.get()).strokeWidth(1).build();
            String avgPxCSS = CSSBuilder.instance().stroke(sellColor.get()).strokeWidth(2).build();
            connector.setStyle(connectorCSS);
            avgPx.setStyle(avgPxCSS);
        }
    }

}
