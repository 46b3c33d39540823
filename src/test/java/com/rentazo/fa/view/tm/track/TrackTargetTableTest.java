/*
 * Builds a Track Target table on the event thread, removes its first column from the column model,
 * sets a centered alignment hint for column 1, and checks that the renderer of the column now at
 * view position 1 is centered.
 */
package com.rentazo.fa.view.tm.track;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.tm.track.target.TrackTargetTable;
import com.rentazo.fa.view.tm.track.target.TrackTargetTableModel;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * After Remove Field hides a column of the Track Target window, Field Alignment on another column
 * still aligns that column.
 */
class TrackTargetTableTest {

    @Test
    void aColumnTakesItsAlignmentAfterAnotherIsHidden() throws Exception {
        // The settings are installed on the test thread, before any Swing work starts.
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            TrackTargetTable table = new TrackTargetTable(new TrackTargetTableModel());
            // Removing view column 0 shifts every later column down one place, so view positions
            // stop lining up with the table model's column indexes.
            table.getColumnModel().removeColumn(table.getColumnModel().getColumn(0));
            FieldFormattingHints hints = new FieldFormattingHints();
            hints.setAligmentHint(AlignmentHint.CENTER);
            // The hint goes to index 1 while the check reads the renderer at view position 1, so
            // the test holds only if both name the same column after the shift.
            table.setFormattingHints(1, hints);
            // The cast needs a JLabel renderer; any other kind fails with ClassCastException.
            JLabel renderer = (JLabel) table.getColumnModel().getColumn(1).getCellRenderer();
            assertEquals(SwingConstants.CENTER, renderer.getHorizontalAlignment());
        });
    }
}
