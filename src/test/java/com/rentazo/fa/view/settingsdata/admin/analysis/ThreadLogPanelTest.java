/*
 * Writes a debug log with one thread section and opens a Threads panel on the Swing thread. It
 * lets the JavaFX thread finish building the table, then sets the log path and refreshes on the
 * Swing thread. It polls the JavaFX table until it shows both threads.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TableView;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Threads tab lists the threads of a log's thread sections.
 */
class ThreadLogPanelTest {

    @TempDir
    Path folder;

    /**
     * A thread section written without the block-time column still gives one row per thread.
     */
    @Test
    @Timeout(60)
    void aSectionWithoutBlockTimeListsItsThreads() throws Exception {
        Path log = folder.resolve("debug_Rentazo.log");
        // The header line has ID, %Proc, Time, State and Name, with no block-time column, followed
        // by two thread rows.
        Files.write(log, List.of(
                "[09:00:00::000 EDT] <threads>",
                "%CPU: 1.50, %Sys: 0.75, #Threads: 2, Delta: 10s",
                "ID        %Proc     Time           State          Name",
                "1         1.00      120            RUNNABLE       main",
                "2         0.50      60             WAITING        worker",
                "</threads>"));

        // A one-element array lets the Swing lambda hand the panel back to the test thread.
        ThreadLogPanel[] panel = new ThreadLogPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new ThreadLogPanel(new LogEventPanel(null, "")));
        // the panel builds its table on the JavaFX thread; the refresh waits for it, as a user does
        CompletableFuture<Void> built = new CompletableFuture<>();
        // Platform.runLater runs its tasks in order, so this empty task finishes only after the
        // table-building work queued earlier has run.
        Platform.runLater(() -> built.complete(null));
        built.get(30, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(() -> {
            panel[0].setLogPath(log);
            panel[0].doRefreshBtn();
        });
        ThreadJFXPanel threads = null;
        // If several children are ThreadJFXPanel, the last one found is kept.
        for (Component c : panel[0].getComponents()) {
            if (c instanceof ThreadJFXPanel) {
                threads = (ThreadJFXPanel) c;
            }
        }

        int rows = 0;
        // The refresh fills the table asynchronously, so the loop checks every 100 ms, up to 100
        // times (about 10 s), and stops once two rows appear.
        for (int tries = 0; tries < 100 && rows < 2; tries++) {
            Thread.sleep(100);
            ThreadJFXPanel shown = threads;
            CompletableFuture<Integer> count = new CompletableFuture<>();
            // The scene lookup and the item count are read on the JavaFX thread, which owns the
            // table.
            Platform.runLater(() -> count.complete(((TableView<?>) shown.getScene().lookup(".table-view")).getItems().size()));
            rows = count.get(10, TimeUnit.SECONDS);
        }
        assertEquals(2, rows);
    }
}
