/*
 * Builds and exports a JavaFX line chart of time-stamped double values, with each
 * DoubleEventValues becoming one named series. init must be called before any other method,
 * because the axes, chart and pane are null until then. Data enters through setEventValues or
 * addEventValues, and each x category is the value's second as a string. The export methods render
 * either the displayed chart or a freshly built copy of its series to a WritableImage.
 * savePngGraphJFX writes an 800x600 copy as a PNG.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import com.google.common.base.Strings;
import com.rentazo.fa.data.tm.debug.log.DoubleEventValue;
import com.rentazo.fa.data.tm.debug.log.DoubleEventValues;
import com.rentazo.fa.view.InvokePlatform;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.transform.Transform;

import javax.imageio.ImageIO;

public class LogChart {
    private static final String CSS_FILE = "com/rentazo/fa/view/settingsdata/admin/analysis/metrics.css";
    private CategoryAxis xAxis;
    private NumberAxis yAxis;
    private LineChart<String, Number> lineChart;
    private BorderPane borderPane;

    void init() {
        xAxis = new CategoryAxis();
        yAxis = new NumberAxis();
        lineChart = new LineChart<>(xAxis, yAxis);
        // Symbols, animation, alternating fills and grid lines are off. getResizedSnapshot repeats
        // these settings so exports match the screen.
        lineChart.setCreateSymbols(false);
        lineChart.setAnimated(false);
        lineChart.setAlternativeColumnFillVisible(false);
        lineChart.setAlternativeRowFillVisible(false);
        lineChart.setHorizontalGridLinesVisible(false);
        lineChart.setVerticalGridLinesVisible(false);
        borderPane = new BorderPane();
        borderPane.setCenter(lineChart);
    }

    /**
     * Returns the pane rather than the chart, so a title or chart swap stays inside one container.
     */
    Node getNode() {
        return borderPane;
    }

    Scene createDefaultScene() {
        Scene scene = new Scene(borderPane, Color.ALICEBLUE);
        scene.getStylesheets().add(CSS_FILE);
        return scene;
    }

    void setTitle(String title) {
        lineChart.setTitle(title);
    }

    void clear() {
        InvokePlatform.now(() -> lineChart.getData().clear());
    }

    /**
     * With useFunkyChars false, odd-indexed points are dropped, so six values give points 0, 2 and
     * 4. With true, all points stay. An odd index j gets a label of j control characters, so j=3
     * yields a three-character label. Every label stays a distinct category on the CategoryAxis.
     */
    void addEventValues(DoubleEventValues doubleEventValues, boolean useFunkyChars) {
        int size = doubleEventValues.size();
        LogFile2.println("doubleEventValues size=" + size);
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName(doubleEventValues.getDisplayName());
        for (int j = 0; j < size; j++) {
            DoubleEventValue eventValue = doubleEventValues.get(j);
            String localTimeStr = eventValue.atSecond().toString();
            if (useFunkyChars) {
                String tickLabel;
                // every other point gets a unique label of repeated control characters so only half the times are shown
                tickLabel = j % 2 == 0 ? localTimeStr : Strings.repeat(String.valueOf('\u001d'), j);
                series.getData().add(new XYChart.Data<>(tickLabel, eventValue.getDouble()));
            } else if (j % 2 == 0) {
                series.getData().add(new XYChart.Data<>(localTimeStr, eventValue.getDouble()));
            }
        }

        lineChart.getData().add(series);
    }

    /**
     * Clearing and re-adding run in one InvokePlatform.now block, so the chart is rebuilt in one
     * step.
     */
    void setEventValues(Collection<DoubleEventValues> eventValues, boolean useFunkyChars) {
        InvokePlatform.now(() -> {
            clear();
            for (DoubleEventValues eventCollection : eventValues) {
                addEventValues(eventCollection, useFunkyChars);
            }
        });
    }

    /**
     * A null file is ignored, and a write failure is logged and not rethrown, so callers get no
     * error signal.
     */
    public void savePngGraphJFX(File file) {
        LogFile2.println("file=" + file);
        if (file == null) {
            return;
        }

        try {
            WritableImage wi = getResizedSnapshot(800, 600);
            BufferedImage buffImage = SwingFXUtils.fromFXImage(wi, null);
            ImageIO.write(buffImage, "png", file);
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
        }
    }

    /**
     * Captures the displayed chart at whatever size it currently has on screen.
     */
    public WritableImage getSnapshot() {
        return lineChart.snapshot(null, null);
    }

    /**
     * Renders an off-screen chart at the requested preferred size, so axes and labels are laid out
     * for that size rather than pixel-stretched. For example, savePngGraphJFX asks for 800 by 600.
     */
    public WritableImage getResizedSnapshot(int width, int height) {
        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        LineChart<String, Number> lineChart = new LineChart<>(xAxis, yAxis);
        lineChart.setCreateSymbols(false);
        lineChart.setAnimated(false);
        lineChart.setAlternativeColumnFillVisible(false);
        lineChart.setAlternativeRowFillVisible(false);
        lineChart.setHorizontalGridLinesVisible(false);
        lineChart.setVerticalGridLinesVisible(false);
        lineChart.setPrefWidth(width);
        lineChart.setPrefHeight(height);
        // Copies the displayed chart's series, so the displayed chart keeps its own.
        for (XYChart.Series<String, Number> s : this.lineChart.getData()) {
            XYChart.Series<String, Number> copy = new XYChart.Series<>();
            copy.setName(s.getName());
            for (XYChart.Data<String, Number> d : s.getData()) {
                copy.getData().add(new XYChart.Data<>(d.getXValue(), d.getYValue()));
            }
            lineChart.getData().add(copy);
        }

        BorderPane pane = new BorderPane(lineChart);
        Scene scene = new Scene(pane, Color.ALICEBLUE);
        scene.getStylesheets().add(CSS_FILE);
        return scene.snapshot(null);

    }

    /**
     * Stretches a snapshot of the displayed chart to exactly width by height, ignoring aspect
     * ratio. Text is scaled as pixels, unlike getResizedSnapshot.
     */
    public WritableImage getResizedImage(int width, int height) {
        ImageView imageView = new ImageView(getSnapshot());
        imageView.setPreserveRatio(false);
        imageView.setFitWidth(width);
        imageView.setFitHeight(height);
        return imageView.snapshot(null, null);
    }

    /**
     * The image is sized from the chart's layout bounds times scale, and the transform draws the
     * chart into it. For example, 400x300 bounds at scale 2 give an 800x600 image.
     */
    public WritableImage getScaledImage(double scale) {
        Bounds bounds = lineChart.getLayoutBounds();
        WritableImage wi = new WritableImage(
                (int) Math.round(bounds.getWidth() * scale),
                (int) Math.round(bounds.getHeight() * scale));
        SnapshotParameters sp = new SnapshotParameters();
        sp.setTransform(Transform.scale(scale, scale));

        return lineChart.snapshot(sp, wi);
    }
}
