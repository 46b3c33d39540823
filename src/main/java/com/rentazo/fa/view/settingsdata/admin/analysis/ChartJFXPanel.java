/*
 * Wraps a LogChart in a Swing-embeddable JavaFX panel and forwards each chart operation through
 * InvokePlatform.now. init must run first, because it builds the chart and installs its scene.
 * clear calls the chart directly, since LogChart.clear already wraps itself in InvokePlatform.now.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import com.rentazo.fa.data.tm.debug.log.DoubleEventValues;
import com.rentazo.fa.view.InvokePlatform;

import java.io.File;
import java.util.List;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

class ChartJFXPanel extends JFXPanel {
    final LogChart logChart = new LogChart();

    void init() {
        InvokePlatform.now(() -> {
            logChart.init();
            Scene scene = logChart.createDefaultScene();
            setScene(scene);
        });
    }

    void setTitle(String title) {
        InvokePlatform.now(() -> logChart.setTitle(title));
    }

    void clear() {
        logChart.clear();
    }

    /**
     * Passing false plots only the even-indexed points of each series, so five values give three
     * points.
     */
    public void setEventValues(List<DoubleEventValues> eventValues) {
        InvokePlatform.now(() -> logChart.setEventValues(eventValues, false));
    }

    public void addEventValues(DoubleEventValues eventValues) {
        InvokePlatform.now(() -> logChart.addEventValues(eventValues, false));
    }

    public void savePngGraph(File file) {
        InvokePlatform.now(() -> logChart.savePngGraphJFX(file));
    }
}
