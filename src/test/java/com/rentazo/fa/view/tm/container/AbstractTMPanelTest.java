package com.rentazo.fa.view.tm.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.qe.QuickExpandComponent;
import com.rentazo.fa.view.tm.container.qe.QuickExpandLevel;

import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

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

    /**
     * A component placed directly in a Trade Manager panel, such as the details panel's banner
     * panel, finds that panel as its parent.
     */
    @Test
    @Timeout(60)
    void aComponentDirectlyInAPanelFindsThatPanel() throws Exception {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            TreeTableView view = new TreeTableView(BasketKey.of(BasketType.TARGETS).getDetails());
            DetailsTMPanel panel = new DetailsTMPanel(view);
            assertSame(panel, TMPanel.findParentTMPanel(panel.getBanneredPanel()).orElse(null));
            view.cleanup();
        });
    }

    /**
     * A quick-expand level chosen on the summary's strip of level buttons stays selected.
     */
    @Test
    void aChosenQuickExpandLevelStaysSelected() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            QuickExpandComponent quickExpand = new QuickExpandComponent(null, null);
            quickExpand.setQuickExpandLevel(QuickExpandLevel.THREE);
            quickExpand.setSelectedExpandLevel("1", false);
            assertEquals(1, quickExpand.getSelectedExpandLevel());
        });
    }
}
