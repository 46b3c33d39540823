/*
 * Cell factory for an Integer list or combo box that draws each entry as a sample line instead of
 * text, with the dash pattern looked up from the entry's style ID.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.javafx.CSSBuilder;
import com.rentazo.javafx.LINECAP;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.util.Callback;

public class DashedLineCellFactory implements Callback<ListView<Integer>, ListCell<Integer>> {

    @Override
    public ListCell<Integer> call(ListView<Integer> dashArray) {
        return new DashedLineListCell();
    }

    /**
     * Cells are reused as the list scrolls, so every update either sets a fresh graphic or clears
     * it for empty and null items.
     */
    class DashedLineListCell extends ListCell<Integer> {

        @Override
        protected void updateItem(Integer styleId, boolean empty) {
            super.updateItem(styleId, empty);

            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            if (styleId != null && !empty) {
                // 90-pixel horizontal sample line; if LineStyles has no pattern for the ID, the
                // line keeps the default JavaFX look.
                Line line = new Line(0, 10, 90, 10);

                Integer[] lineStyle = LineStyles.getStyleForId(styleId);
                if (lineStyle != null) {
                    String style = CSSBuilder.instance().stroke(Color.BLACK).strokeLineCap(LINECAP.BUTT).strokeWidth(2).strokeDashArray(lineStyle).build();
                    line.setStyle(style);
                }

                setGraphic(line);
            } else {
                setGraphic(null);
            }
        }
    }
}
