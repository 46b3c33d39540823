/*
 * Holds one path and one text label: update draws a horizontal segment and sets the label
 * right-aligned just above it, and clear empties both.
 */
package com.rentazo.fa.view.chartfx.nodes;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.text.Text;

public class LineNode extends Group {

    Path path = new Path();

    Text text = new Text();

    public LineNode() {
        super();
        getChildren().addAll(path, text);
        path.setStrokeLineJoin(StrokeLineJoin.BEVEL);
    }

    public void update(double x, double y, double width, String message) {
        // Clearing first stops repeated calls from piling up segments.
        clear();
        if(path != null) {
            path.getElements().add(new MoveTo(x, y));
            // The segment ends at x coordinate width, not at x + width.
            path.getElements().add(new LineTo(width, y));
        }
        if(text != null) {
            text.setText(message);
            // The label's right edge sits at width: with width 500 and text 60 wide, layoutX is
            // 440, and the label sits 2 px above the line.
            text.setLayoutX(width - text.getLayoutBounds().getWidth());
            text.setLayoutY(y - 2.0);
        }
    }

    public Path getPath() {
        return path;
    }

    public Text getText() {
        return text;
    }

    public void clear() {
        ObservableList<PathElement> seriesLine = path.getElements();
        seriesLine.clear();
        text.setText("");
    }
}
