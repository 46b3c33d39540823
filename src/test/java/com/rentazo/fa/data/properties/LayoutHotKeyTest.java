/*
 * Checks that a saved layout is loaded under its saved name, whether by its hot key or from the
 * Manage Layouts panel, and that an exported layout file gets its extension. A setup step stores
 * layout "Two" bound to F5 in a local settings user before any test runs. The hot-key test listens
 * for settings events. The panel tests build their Swing components on the event thread and pass
 * results back to the test thread through futures.
 */
package com.rentazo.fa.data.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.layout.LayoutPanel;
import com.rentazo.fa.view.properties.HotKeyPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A saved layout loaded by its hot key or by Manage Layouts' Load Layout is loaded under its saved
 * name, so the current layout that Save writes to keeps the name's case and no second layout is
 * stored beside it.
 */
class LayoutHotKeyTest {

    /**
     * Runs once before all tests, so every test sees "Two" bound to F5; install also makes the
     * local settings user the master user.
     */
    @BeforeAll
    static void saveTwoOnF5() {
        LayoutSettingsData two = new LayoutSettingsData("Two", true);
        two.setKeySequence(new KeySequence(KeyEvent.VK_F5));
        LocalSettingsUser.install().saveSetting(two);
    }

    @Test
    @Timeout(30)
    void theHotKeyLoadsTheLayoutUnderItsSavedName() throws Exception {
        BlockingQueue<String> loads = new LinkedBlockingQueue<>();
        // Keeps only the names of settings events whose action is 4; the queue lets the test
        // thread wait for one with a timeout.
        EventRegistry.addListener("SettingsEvent", new EREventListener(this) {
            public void doEvent(EventObject event) {
                if (((SettingsEvent) event).getAction() == 4) {
                    loads.add(((SettingsEvent) event).getName());
                }
            }
        });
        GlobalHotKeyManager.activateHotKeyListener(true);
        // Feeds a synthetic F5 press with no modifiers straight to the global listener, without a
        // real keyboard.
        GlobalHotKeyManager.getGlobalHotKeyListener().keyPressed(
            new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
        // poll returns null after ten seconds with no event, which fails the comparison.
        assertEquals("Two", loads.poll(10, TimeUnit.SECONDS));
    }

    @Test
    @Timeout(30)
    void manageLayoutsLoadsTheLayoutUnderItsSavedName() throws Exception {
        CompletableFuture<String> current = new CompletableFuture<>();
        // The panel is built and driven on the event thread; the future carries the current layout
        // name back, and get blocks until it is set.
        SwingUtilities.invokeLater(() -> {
            JDialog dialog = new JDialog();
            LayoutPanel panel = new LayoutPanel(dialog);
            dialog.add(panel);
            find(panel).selectRowByName("Two");
            panel.doLoadLayout();
            current.complete(MainMenuPopup.getCurrentLayout());
        });
        assertEquals("Two", current.get());
    }

    @Test
    @Timeout(30)
    void anExportNamedWithoutExtensionGetsItInAFolderWithADot() throws Exception {
        CompletableFuture<File> file = new CompletableFuture<>();
        // The parent folder's name holds a dot while "Trading" has none, so this checks that the
        // extension is still added and the file comes back as Trading.lpf.
        SwingUtilities.invokeLater(() -> file.complete(
            new LayoutPanel(new JDialog()).verifyNewFile(new File(new File("j.smith"), "Trading"))));
        assertEquals("Trading.lpf", file.get().getName());
    }

    /**
     * Depth-first search that returns the first HotKeyPanel in child order, or null if there is
     * none; once one is found, later children are skipped. Each component reached that is not a
     * HotKeyPanel must be a Container, as Swing components are.
     */
    private static HotKeyPanel find(Component component) {
        if (component instanceof HotKeyPanel) {
            return (HotKeyPanel) component;
        }
        HotKeyPanel found = null;
        for (Component child : ((Container) component).getComponents()) {
            found = found != null ? found : find(child);
        }
        return found;
    }
}
