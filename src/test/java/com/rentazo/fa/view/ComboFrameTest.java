/*
 * Installs a local settings user, builds a Combo window on the Swing event thread and clicks the
 * first item of its first menu. It then checks that the combo view holds exactly one component and
 * that its last selected view is a Block Print parent view.
 */
package com.rentazo.fa.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.blockPrint.BlockPrintParentView;

import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A Combo window's New menu adds the chosen tool to the window.
 */
class ComboFrameTest {

    @Test
    @Timeout(60)
    void theBlockPrintTickerEntryAddsATicker() throws Exception {
        LocalSettingsUser user = LocalSettingsUser.install();
        // Using getDeclaredMethod with setAccessible lets the setter be called even if it is not
        // public; it is given a list holding the one feature 131 before setupSubscribers runs.
        Method features = UserDataImpl.class.getDeclaredMethod("setFeatureDataForTesting", List.class);
        features.setAccessible(true);
        features.invoke(user, List.of(131));
        user.setupSubscribers();
        // Lambdas cannot assign local variables, so results are copied out of the event-thread
        // task into this array and asserted after invokeAndWait returns.
        Object[] added = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            ComboFrame frame = new ComboFrame();
            JMenu newMenu = frame.getJMenuBar().getMenu(0);
            JMenuItem item = newMenu.getItem(0);
            assertEquals("Block Print Ticker", item.getText());
            item.doClick();
            added[0] = frame.getComboView().getLastSelectedView();
            added[1] = frame.getComboView().getComponentCount();
            frame.dispose();
        });
        assertInstanceOf(BlockPrintParentView.class, added[0]);
        assertEquals(1, added[1]);
    }
}
