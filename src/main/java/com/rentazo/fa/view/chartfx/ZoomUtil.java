/*
 * Changes the chart's bar width around a screen point while keeping the bar under that point
 * fixed. Both methods defer their work to the JavaFX application thread. Each finds the bar at the
 * given x position and its current display position, scales the bar width in the shared axis
 * manager by the configured zoom factor, then moves that bar back to its old position so the zoom
 * centres on the pointer. They differ only in adding or subtracting the adjustment.
 */
package com.rentazo.fa.view.chartfx;

import java.time.Instant;

import javafx.application.Platform;

class ZoomUtil {

    private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");
    /**
     * When true, each step prints the nanoseconds elapsed since the zoom began; the labels 1a to
     * 1h mark zoom in, and 2a to 2h mark zoom out.
     */
    private static final Boolean PROFILE = false;

    public static void zoomIn(DateTimeAxisManager dateAxisManager, FXChartSettings settings, double zoomPosition) {
        Platform.runLater(() -> {
            Long startTime = System.nanoTime();

            if (PROFILE) {
                System.out.println("Zoom In Start: " + startTime);
            }

            // Both lookups happen before the width changes, because moveBarToPosition needs the
            // bar's old screen position.
            Instant bar = dateAxisManager.getValueForDisplay(zoomPosition);
            if (PROFILE) {
                System.out.println("1a: " + (System.nanoTime() - startTime));
            }

            double barStartPos = dateAxisManager.getDisplayPosition(bar);
            if (PROFILE) {
                System.out.println("1b: " + (System.nanoTime() - startTime));
            }

            // If no bar lies at the zoom position, the zoom is skipped.
            if (bar != null) {
                if (PROFILE) {
                    System.out.println("1c: " + (System.nanoTime() - startTime));
                }
                double zoomFactor = settings.zoomFactorProperty().get();
                if (PROFILE) {
                    System.out.println("1d: " + (System.nanoTime() - startTime));
                }
                double barWidth = dateAxisManager.getBarWidth();
                if (PROFILE) {
                    System.out.println("1e: " + (System.nanoTime() - startTime));
                }
                double adjustment = barWidth * zoomFactor;
                if (PROFILE) {
                    System.out.println("1f: " + (System.nanoTime() - startTime));
                }
                // Bar width grows by the zoom factor; with width 10 and factor 0.2 it becomes 12.
                dateAxisManager.setBarWidth(barWidth + adjustment);
                if (PROFILE) {
                    System.out.println("1g: " + (System.nanoTime() - startTime));
                }
                dateAxisManager.moveBarToPosition(bar, barStartPos);
                if (PROFILE) {
                    System.out.println("1h: " + (System.nanoTime() - startTime));
                }
            }
        });
    }

    public static void zoomOut(DateTimeAxisManager dateAxisManager, FXChartSettings settings, double zoomPosition) {

        Platform.runLater(() -> {
            Long startTime = System.nanoTime();
            if (PROFILE) {
                System.out.println("Zoom Out Start: " + startTime);
            }

            Instant bar = dateAxisManager.getValueForDisplay(zoomPosition);
            if (PROFILE) {
                System.out.println("2a: " + (System.nanoTime() - startTime));
            }

            double barStartPos = dateAxisManager.getDisplayPosition(bar);
            if (PROFILE) {
                System.out.println("2b: " + (System.nanoTime() - startTime));
            }

            if (bar != null) {
                if (PROFILE) {
                    System.out.println("2c: " + (System.nanoTime() - startTime));
                }
                double zoomFactor = settings.zoomFactorProperty().get();
                if (PROFILE) {
                    System.out.println("2d: " + (System.nanoTime() - startTime));
                }
                double barWidth = dateAxisManager.getBarWidth();
                if (PROFILE) {
                    System.out.println("2e: " + (System.nanoTime() - startTime));
                }
                double adjustment = barWidth * zoomFactor;
                if (PROFILE) {
                    System.out.println("2f: " + (System.nanoTime() - startTime));
                }
                // Bar width shrinks by the same fraction; width 10 and factor 0.2 give 8, so a
                // zoom in followed by a zoom out does not return to 10 (12 becomes 9.6).
                dateAxisManager.setBarWidth(barWidth - adjustment);
                if (PROFILE) {
                    System.out.println("2g: " + (System.nanoTime() - startTime));
                }
                dateAxisManager.moveBarToPosition(bar, barStartPos);
                if (PROFILE) {
                    System.out.println("2h: " + (System.nanoTime() - startTime));
                }
            }
        });
    }

}
