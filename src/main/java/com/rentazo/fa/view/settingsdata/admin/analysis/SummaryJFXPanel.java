/*
 * Hosts a JavaFX scene inside a Swing component: a monospaced text area above a scrollable chart,
 * split vertically. init must run before any other method, since it builds both controls on the
 * JavaFX thread. setText, graphEventValues and clear pass their work to that same thread through
 * InvokePlatform.now and touch the controls there.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import com.rentazo.fa.data.tm.debug.log.DoubleEventValues;
import com.rentazo.fa.view.InvokePlatform;

import javafx.embed.swing.JFXPanel;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class SummaryJFXPanel extends JFXPanel {

    /**
     * Both fields stay null until the task run by init has built them.
     */
    LogChart logChart;
    TextArea textArea;

    void init() {
        InvokePlatform.now(() -> {
            logChart = new LogChart();
            logChart.init();
            textArea = new TextArea();
            textArea.setFont(Font.font("monospaced"));
            VBox contentBox = new VBox();
            contentBox.setFillWidth(true);
            contentBox.getChildren().add(logChart.getNode());
            ScrollPane scrollPane = new ScrollPane();
            scrollPane.setContent(contentBox);
            scrollPane.setFitToWidth(true);
            VBox parentBox = new VBox();
            parentBox.getChildren().add(scrollPane);
            // Lets the scroll pane take all spare height of its box, so the chart fills the lower
            // pane.
            VBox.setVgrow(scrollPane, Priority.ALWAYS);
            SplitPane splitPane = new SplitPane();
            splitPane.orientationProperty().setValue(Orientation.VERTICAL);
            splitPane.getItems().add(textArea);
            splitPane.getItems().add(parentBox);
            // Gives the text area the top 70% of the height and leaves the rest for the chart.
            splitPane.setDividerPositions(0.7f);
            BorderPane borderPane = new BorderPane();
            borderPane.setCenter(splitPane);
            Scene scene = new Scene(borderPane, Color.ALICEBLUE);
            setScene(scene);
        });
    }

    public void setText(String text) {
        InvokePlatform.now(() -> textArea.setText(text));
    }

    public void graphEventValues(DoubleEventValues doubleEventValues) {
        InvokePlatform.now(() -> logChart.addEventValues(doubleEventValues, false));
    }

    public void clear() {
        InvokePlatform.now(() -> {
            textArea.clear();
            logChart.clear();
        });
    }
}
