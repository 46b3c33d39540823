/*
 * Checks that a right-button press flagged as the popup trigger on a quote table header opens the
 * header menu and leaves no column dragged. One test uses QuoteWatch and two use a QWBasic
 * configured as a pairs ticket's Leg Quotes table. The third test also deletes a column through
 * the menu after the column has been moved. Each test runs inside a single invokeAndWait, so
 * dispatchEvent delivers the press synchronously and the menu and drag state can be read straight
 * afterwards. Every test calls LocalSettingsUser.install before any frame is built.
 */
package com.rentazo.fa.view.qw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.userspread.qw.QWBasic;
import com.rentazo.fa.view.oe.userspread.qw.QWBasicConfig;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A QuoteWatch or QWBasic header's menu, opened by a press that is the popup trigger, ends the column drag
 * the header began on that press, whose release goes to the menu.
 */
class QWHeaderMenuTest {

    @Test
    @Timeout(60)
    void theHeaderMenuEndsTheColumnDrag() throws Exception {
        LocalSettingsUser.install();
        // The whole body runs on the event thread, so the press, the opened menu and the drag
        // state are all seen in one uninterrupted sequence.
        SwingUtilities.invokeAndWait(() -> {
            QuoteWatchParentFrame frame = new QuoteWatchParentFrame();
            JTableHeader header = frame.qwview.getTable().getTable().getTableHeader();
            // made before the window shows, as in MontageMenuTest
            MouseEvent press = new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 20, 5, 1, true, MouseEvent.BUTTON3);
            frame.setVisible(true);
            // The press falls at x 20, y 5, inside the header's first column; because the
            // popupTrigger argument is true, the header both opens its menu and starts a drag on
            // this one event.
            header.dispatchEvent(press);
            // A non-empty selected path in the MenuSelectionManager means a popup is open.
            assertTrue(MenuSelectionManager.defaultManager().getSelectedPath().length > 0, "no menu is open");
            // The path is cleared so the menu closes before the drag check and is not left open
            // when the frame is disposed.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            // A null dragged column means the press's drag has been ended.
            assertNull(header.getDraggedColumn(), "the header is still dragging a column");
            frame.dispose();
        });
    }

    @Test
    @Timeout(60)
    void theQWBasicHeaderMenuEndsTheColumnDrag() throws Exception {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            // the pairs ticket's Leg Quotes table is a QWBasic set up this way
            QWBasicConfig config = new QWBasicConfig();
            config.setEnableFieldSelectAction(true);
            // postInit is called from an instance initializer of an anonymous subclass, which runs
            // right after QWBasic's constructor returns.
            QWBasic qw = new QWBasic(config) {{ postInit(); }};
            JFrame frame = new JFrame();
            frame.add(qw);
            frame.pack();
            JTableHeader header = qw.getTable().getTableHeader();
            MouseEvent press = new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 20, 5, 1, true, MouseEvent.BUTTON3);
            frame.setVisible(true);
            header.dispatchEvent(press);
            assertTrue(MenuSelectionManager.defaultManager().getSelectedPath().length > 0, "no menu is open");
            MenuSelectionManager.defaultManager().clearSelectedPath();
            assertNull(header.getDraggedColumn(), "the header is still dragging a column");
            frame.dispose();
        });
    }

    @Test
    @Timeout(60)
    void theQWBasicHeaderMenuDeletesTheColumnUnderAMovedHeader() throws Exception {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            QWBasicConfig config = new QWBasicConfig();
            // With the delete action enabled, the test treats the header menu's first component as
            // the delete item.
            config.setEnableFieldDeleteAction(true);
            QWBasic qw = new QWBasic(config) {{ postInit(); }};
            JFrame frame = new JFrame();
            frame.add(qw);
            frame.pack();
            JTable table = qw.getTable();
            // More than two columns are needed, so that one column is still left to compare after
            // a column is moved and another is deleted.
            assertTrue(table.getColumnCount() > 2, "too few columns to move one");
            // the second column is dragged in front of the first, then deleted from its header
            Object second = table.getColumnModel().getColumn(1).getHeaderValue();
            // moveColumn changes only the view order, so the column now shown first still has
            // model index 1, and the delete has to act on that column.
            table.moveColumn(1, 0);
            JTableHeader header = table.getTableHeader();
            // x 5 lies in the first view column, which is now the moved one.
            MouseEvent press = new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3);
            frame.setVisible(true);
            header.dispatchEvent(press);
            // The first element of the selected path is taken as the opened popup.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            // The path is cleared before the click; doClick on the item still fires its action.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            // The count is taken just before the delete, so exactly one column must go.
            int before = table.getColumnCount();
            ((JMenuItem) menu.getComponent(0)).doClick();
            assertEquals(before - 1, table.getColumnCount(), "no column was deleted");
            // Every remaining column's header value is compared against the moved column's value,
            // so deleting any other column fails the test.
            for (int c = 0; c < table.getColumnCount(); c++) {
                assertNotEquals(second, table.getColumnModel().getColumn(c).getHeaderValue(), "another column was deleted");
            }
            frame.dispose();
        });
    }
}
