package com.rentazo.fa.view.tm.container;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Trade Manager dialogs (such as the quick-expand roll-up editor) are placed over the window they
 * belong to: centred across it and level with its top.
 */
class AbstractTMPanelTest {

    @Test
    void aDialogCentredOnAWindowAwayFromTheScreenOriginSitsOverThatWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            JDialog dialog = new JDialog(frame);
            try {
                frame.setBounds(300, 200, 800, 600);
                dialog.setSize(200, 100);
                AbstractTMPanel.centerChildOn(dialog, frame);
                assertEquals(new Point(600, 200), dialog.getLocation());
            } finally {
                dialog.dispose();
                frame.dispose();
            }
        });
    }
}
