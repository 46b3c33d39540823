/*
 * Builds a WorldClock settings panel from default settings and finds its exchange list by
 * component name. It drives the list's transfer handler by reflection as a drag would:
 * createTransferable on the selected first exchange, then exportDone with action NONE, as for a
 * drag that ends without a drop. Afterwards the list must still hold two entries, with the same
 * one first.
 */
package com.rentazo.fa.view.worldclock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

/**
 * The WorldClock settings: the list of exchanges the clocks show.
 */
class WorldClockSettingsPanelTest {

    /**
     * Searches depth first by component name and returns the first match in child order, or null;
     * with null, the getModel call below throws NullPointerException.
     */
    private static Component find(Container parent, String name) {
        for (Component child : parent.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void aDragThatIsCancelledKeepsTheExchangeInTheList() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                WorldClockSettingsPanel panel = new WorldClockSettingsPanel(new WorldClockSettings());
                JList<?> list = (JList<?>) find(panel, "List.Exchanges");
                // The count is checked before the drag so the check afterwards compares against a
                // known size of two.
                assertEquals(2, list.getModel().getSize());
                Object first = list.getModel().getElementAt(0);
                list.setSelectedIndex(0);

                // The drag starts on the first exchange and ends without a drop.
                TransferHandler handler = list.getTransferHandler();
                // getDeclaredMethod looks only at the handler's own class, so that class must
                // declare createTransferable itself; an inherited method throws
                // NoSuchMethodException.
                Method create = handler.getClass().getDeclaredMethod("createTransferable", JComponent.class);
                create.setAccessible(true);
                Transferable dragged = (Transferable) create.invoke(handler, list);
                Method done = handler.getClass().getDeclaredMethod("exportDone", JComponent.class, Transferable.class, int.class);
                done.setAccessible(true);
                // NONE reports that nothing was moved, so the exported entry has to stay in the
                // list.
                done.invoke(handler, list, dragged, TransferHandler.NONE);

                assertEquals(2, list.getModel().getSize());
                assertEquals(first, list.getModel().getElementAt(0));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
