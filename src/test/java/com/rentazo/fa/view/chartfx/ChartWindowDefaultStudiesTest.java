package com.rentazo.fa.view.chartfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * An FX Charts window opened while the FX thread is still busy (as it is for every window after
 * the first) gets its first pane's default studies, the price line among them.
 */
class ChartWindowDefaultStudiesTest {

    @Test
    @Timeout(60)
    void aNewWindowGetsItsPanesDefaultStudies() throws Exception {
        LocalSettingsUser.install();
        new JFXPanel();
        CountDownLatch busy = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        CompletableFuture<JFXChartFrame> opened = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> opened.complete(new JFXChartFrame()));
        JFXChartView view = find(opened.get().getViewContainer());
        busy.countDown();
        CompletableFuture<List<Integer>> studies = new CompletableFuture<>();
        Platform.runLater(() -> studies.complete(view.getCharts().get(0).getCharts().stream()
            .map(chart -> ((FXStudyMetaData) chart.getProperties().get("study.meta.data")).getId())
            .collect(Collectors.toList())));
        assertEquals(ChartPaneDefault.getDefaultsForPanePosition(0), studies.get());
    }

    private static JFXChartView find(Component component) {
        if (component instanceof JFXChartView) {
            return (JFXChartView) component;
        }
        JFXChartView found = null;
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found = found != null ? found : find(child);
            }
        }
        return found;
    }
}
