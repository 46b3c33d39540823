/*
 * Builds a log chart from three timed values on the JavaFX thread and saves it as a PNG. It then
 * checks that the file has content and that the chart shown in the panel still owns the first
 * series. Results and failures come back to the test thread through a future.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.tm.debug.log.DoubleEventValue;
import com.rentazo.fa.data.tm.debug.log.DoubleEventValues;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A log-event chart saved as a PNG file keeps drawing its own lines.
 */
class LogChartTest {

    @TempDir
    Path folder;

    @Test
    @Timeout(60)
    void savingThePngKeepsTheLinesInTheShownChart() throws Exception {
        // Creating a JFXPanel starts the JavaFX toolkit; without it, Platform.runLater has no
        // application thread to run on.
        new JFXPanel();
        DoubleEventValues values = new DoubleEventValues("Threads", List.of(
                new DoubleEventValue(LocalTime.of(9, 30), 10.0),
                new DoubleEventValue(LocalTime.of(9, 31), 12.0),
                new DoubleEventValue(LocalTime.of(9, 32), 11.0)));
        File png = folder.resolve("chart.png").toFile();
        LogChart logChart = new LogChart();
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        // The chart calls must run on the JavaFX application thread, so the test thread only waits
        // on the future.
        Platform.runLater(() -> {
            try {
                logChart.init();
                logChart.setEventValues(List.of(values), false);
                logChart.savePngGraphJFX(png);
                XYChart<?, ?> shown = (XYChart<?, ?>) ((BorderPane) logChart.getNode()).getCenter();
                // The shown chart is paired with the chart that the first series reports as its
                // owner, for the identity check below.
                done.complete(new Object[] {shown, shown.getData().get(0).getChart()});
            } catch (Throwable t) {
                // An exception thrown on the JavaFX thread would otherwise be lost; here it is
                // rethrown from done.get.
                done.completeExceptionally(t);
            }
        });
        Object[] charts = done.get(30, TimeUnit.SECONDS);
        assertTrue(png.length() > 0);
        // A JavaFX series belongs to one chart at a time, so if saving had moved the series into
        // another chart, getChart would return that chart and the shown chart would lose its
        // lines.
        assertSame(charts[0], charts[1]);
    }
}
