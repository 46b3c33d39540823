package com.rentazo.fa.view.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.pvbchart.Benchmark;
import com.rentazo.fa.view.pvbchart.PVBChartController;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import org.junit.jupiter.api.Test;

/**
 * The program's start keeps the JavaFX runtime alive after its last window closes, so FX Charts
 * and the benchmark chart open again after one was closed, on a screen the program does not scale.
 */
class FxRuntimeKeptTest {

    @Test
    void closingTheLastFxWindowLeavesTheRuntimeRunning() {
        ViewUtil.initSystemDPI();
        assertFalse(Platform.isImplicitExit());
    }

    /**
     * A benchmark chart layout without the benchmark keys keeps the benchmarks the chart shows;
     * a key that is there turns its benchmark off.
     */
    @Test
    void benchmarkChartLayoutWithoutBenchmarkKeysKeepsTheBenchmarks() throws Exception {
        new JFXPanel();
        CompletableFuture<List<Benchmark>> shown = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                PVBChartController controller = new PVBChartController();
                controller.masterBenchmarkList().remove(Benchmark.OPEN);
                controller.loadLayoutJSON(new ObjectMapper().readTree("{\"benchmark.last\": false}"));
                shown.complete(List.copyOf(controller.masterBenchmarkList()));
                controller.dispose();
            } catch (Exception e) {
                shown.completeExceptionally(e);
            }
        });
        assertEquals(List.of(Benchmark.PCLOSE, Benchmark.ARRIVAL, Benchmark.VWAP_TERM, Benchmark.LAST_TERM, Benchmark.VWAP),
                shown.get(30, TimeUnit.SECONDS));
    }
}
