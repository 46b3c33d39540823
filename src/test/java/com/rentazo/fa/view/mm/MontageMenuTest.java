package com.rentazo.fa.view.mm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.gridtable.NGridTableBody;
import com.rentazo.fa.view.gridtable.NGridTableHeader;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Montage's own menu opens on a right-click on its quote grid where the platform sends the
 * popup trigger with the press.
 */
class MontageMenuTest {

    private static NGridTableBody grid(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof NGridTableBody) {
                return (NGridTableBody) component;
            }
            if (component instanceof Container) {
                NGridTableBody found = grid((Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Timeout(60)
    void aPressThatIsThePopupTriggerOpensTheMenu() throws Exception {
        LocalSettingsUser.install();
        String[] first = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            MMFrame frame = new MMFrame();
            MMParentView view = frame.getMMParentView();
            // the press is made before the window shows: MouseEvent's class setup waits for the
            // toolkit's lock, which the toolkit's thread holds while it waits for that same setup
            // to make the new window's first crossing event
            MouseEvent press = new MouseEvent(grid(view), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3);
            frame.setVisible(true);
            ((IMMParentView) view).getMenuListener().mousePressed(press);
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            assertTrue(path.length > 0 && path[0] instanceof JPopupMenu, "no menu is open");
            first[0] = ((JMenuItem) ((JPopupMenu) path[0]).getComponent(0)).getText();
            MenuSelectionManager.defaultManager().clearSelectedPath();
            frame.dispose();
        });
        assertEquals("Preferences...", first[0]);
    }

    @Test
    @Timeout(60)
    void draggingTheSecondColumnsEdgeLeavesItAtTheReleasePoint() throws Exception {
        LocalSettingsUser.install();
        int[] total = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            MMFrame frame = new MMFrame();
            NGridTableHeader header = grid(frame.getMMParentView()).getHeader();
            header.setNameWidth(50);
            header.setTotalWidth(100);
            header.setSize(1000, 10);
            // the second column's right edge sits at 200; dragged to 220, each column grows by 10
            header.mousePressed(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, 200, 5, 1, false, MouseEvent.BUTTON1));
            header.mouseReleased(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    0, 220, 5, 1, false, MouseEvent.BUTTON1));
            total[0] = header.getTotalWidth();
            frame.dispose();
        });
        assertEquals(110, total[0]);
    }

    /**
     * After the user drags the first column to third place, removing that column takes it away,
     * not the column that now sits first.
     */
    @Test
    @Timeout(60)
    void removingAMovedColumnRemovesThatColumn() throws Exception {
        LocalSettingsUser.install();
        int[] ids = new int[4];
        SwingUtilities.invokeAndWait(() -> {
            MMFrame frame = new MMFrame();
            MMView view = frame.getMMParentView().getMmView();
            MMViewModel model = view.getTableModel();
            ids[0] = model.getColumnID(0);
            ids[1] = model.getColumnID(1);
            view.getTable().moveColumn(0, 2);
            model.removeColumn(ids[0]);
            ids[2] = model.getModelColumnIndexFromID(ids[0]);
            ids[3] = model.getModelColumnIndexFromID(ids[1]);
            frame.dispose();
        });
        assertEquals(-1, ids[2], "the moved column is still there");
        assertTrue(ids[3] != -1, "the column that took first place was removed");
    }
}
