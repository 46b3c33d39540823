package com.rentazo.fa.view.settingsdata.admin.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.debug.log.StringLogEvent;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timeline above the log tabs writes the events between its handles to a slice file.
 */
class TimelineLogPanelTest {

    @TempDir
    Path folder;

    /**
     * With the handles at both ends, the slice holds every event, the ones in the last second too.
     */
    @Test
    @Timeout(60)
    void aSliceOfTheWholeLogHoldsEveryEvent() throws Exception {
        List<StringLogEvent> events = List.of(
                new StringLogEvent("09:00:00::000 EDT", "first", List.of()),
                new StringLogEvent("09:00:01::000 EDT", "second", List.of()),
                new StringLogEvent("09:00:02::000 EDT", "third", List.of()),
                new StringLogEvent("09:00:02::500 EDT", "last", List.of()));
        File slice = folder.resolve("slice.txt").toFile();

        TimelineLogPanel[] panel = new TimelineLogPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            LogEventPanel logEventPanel = new LogEventPanel(null, "");
            // the wait cursor goes on the log panel's parent, as in the Debug Window
            new JPanel().add(logEventPanel);
            panel[0] = new TimelineLogPanel(logEventPanel);
            panel[0].setLogEvents(new StringLogEvents(events));
        });
        SwingUtilities.invokeLater(() -> find(panel[0], AbstractButton.class, "Slice...").doClick());
        JFileChooser chooser = find(openDialog(), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(slice);
            chooser.approveSelection();
        });
        // the slice is written when the panel offers to load it
        JOptionPane loadPrompt = find(openDialog(), JOptionPane.class, null);
        SwingUtilities.invokeAndWait(() -> loadPrompt.setValue(JOptionPane.NO_OPTION));

        assertEquals(events.stream().map(StringLogEvent::toString).collect(Collectors.toList()),
                Files.readAllLines(slice.toPath()));
    }

    /** looked for on the event thread: another thread may see a dialog still being built as showing */
    private static JDialog openDialog() throws Exception {
        JDialog[] dialog = new JDialog[1];
        while (dialog[0] == null) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (dialog[0] == null && window instanceof JDialog && window.isShowing()) {
                        dialog[0] = (JDialog) window;
                    }
                }
            });
        }
        return dialog[0];
    }

    private static <T> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
