/*
 * Builds a Time & Quotes options pane on the event thread with a trailing period of 300 seconds,
 * finds the text field showing 5, and reads getTimePeriod before and after putting text in that
 * field that is not a number. Both reads must give 5, the minutes the field showed.
 */
package com.rentazo.fa.view.ts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Time & Quotes options hand their trailing period back in minutes, the unit the field shows;
 * the options action turns it into seconds.
 */
class TSOptionsPaneTest {

    /**
     * Walks the component tree depth first and collects each JTextField it meets; the children of
     * a text field are not searched.
     */
    private static void textFields(Container container, List<JTextField> found) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField) {
                found.add((JTextField) component);
            } else if (component instanceof Container) {
                textFields((Container) component, found);
            }
        }
    }

    @Test
    @Timeout(60)
    void aTrailingPeriodThatDoesNotParseFallsBackToTheShownMinutes() throws Exception {
        // The array slots let the task on the event thread hand its results back to the test
        // thread.
        int[] periods = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            // 300 seconds, shown as 5 minutes
            TSOptionsPane pane = new TSOptionsPane(1, 100, 300, false, false, 1.0);
            List<JTextField> fields = new ArrayList<>();
            textFields(pane, fields);
            JTextField minutes = null;
            for (JTextField field : fields) {
                // The field is picked by the text it shows; if several show 5, the last one wins,
                // and if none does, minutes stays null and setText below throws.
                if ("5".equals(field.getText())) {
                    minutes = field;
                }
            }
            periods[0] = pane.getTimePeriod();
            // The word "five" cannot be parsed as a number, so the second read takes the fallback
            // path.
            minutes.setText("five");
            periods[1] = pane.getTimePeriod();
        });
        assertEquals(5, periods[0], "kept field");
        assertEquals(5, periods[1], "field that does not parse");
    }
}
