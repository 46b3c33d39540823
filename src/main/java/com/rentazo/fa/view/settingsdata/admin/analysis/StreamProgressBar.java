/*
 * Shows progress as a counter that other threads can bump through the atomic count, while a JavaFX
 * timeline polls it every 10 ms and displays count divided by total. start must come first to set
 * the total and loop the timeline. Once the count reaches the total, the timeline stops and the
 * total drops to zero, which isRunning then reports.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.control.ProgressBar;
import javafx.util.Duration;

public class StreamProgressBar extends ProgressBar {

    private int totalProgressCount;
    private final AtomicInteger progressCount = new AtomicInteger();
    private Timeline timeline = new Timeline(
            new KeyFrame(Duration.millis(10), event -> update()));

    private void update() {
        final int progress = progressCount.get();
        setProgress(1.0 * progress / totalProgressCount);
        if (progress >= totalProgressCount) {
            timeline.stop();
            totalProgressCount = 0;
        }
    }

    public boolean isRunning() {
        return totalProgressCount > 0;
    }

    public void start(int totalCount) {
        progressCount.set(0);
        totalProgressCount = totalCount;
        setProgress(0.0);
        timeline.setCycleCount(-1);
        timeline.play();
    }

    public void add(int n) {
        progressCount.addAndGet(n);
    }

    /**
     * Overloads the inherited double setter: an int sets the raw count, not the displayed
     * fraction.
     */
    public void setProgress(int progressValue) {
        progressCount.set(progressValue);
    }
}
