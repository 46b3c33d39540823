/*
 * Builds a Trade Manager details view for the targets basket, adds one row keyed T1 holding 1000
 * in one consolidated field, and registers F9 globally as the Change Pending Orders key. With no
 * row selected, it hands an F9 press directly to each ClickTradingKeyListener on the table and
 * expects the call to return without error. The global registration is removed in finally so that
 * it does not carry over into later tests.
 */
package com.rentazo.fa.view.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.OrderManagementProperties;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Order-management hot keys pressed in the Trade Manager's table.
 */
class ClickTradingKeyListenerTest {

    @Test
    @Timeout(60)
    void theChangeKeyWithNoRowSelectedDoesNothing() throws Exception {
        // The settings are installed before the field lookup and before the view is built.
        LocalSettingsUser.install();
        TMField target = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
        RowKey key = RowKey.detailsBuilder().id("T1").field(target).build();
        TreeTableView[] view = new TreeTableView[1];
        SwingUtilities.invokeAndWait(() -> {
            // The view and its DetailsTMPanel are built on the event thread; the panel is built
            // around the view and is not kept.
            view[0] = new TreeTableView(BasketKey.of(BasketType.TARGETS).getDetails());
            new DetailsTMPanel(view[0]);
        });
        // The row is added from the test thread, outside invokeAndWait; the next task checks that
        // it reached the table.
        view[0].getTreeTableRowComponent().addRows(List.of(new TreeTableRow(key, ColumnFormat.empty(),
                Map.of(target, CalculatorValues.integerValue(target, 1000)), new DefaultRowComposite(key, key.getKeyDomain()))));
        KeySequence f9 = new KeySequence(KeyEvent.VK_F9);
        // The registration lives in the shared global hot-key listener, so it outlasts this test
        // unless it is removed below.
        GlobalHotKeyManager.getGlobalHotKeyListener().registerKeySequence(f9, new OrderManagementProperties("Change Pending Orders", f9));
        try {
            SwingUtilities.invokeAndWait(() -> {
                JTable table = view[0].getTreeTMTable().getComponent();
                // The case under test is one row present but none selected.
                assertEquals(1, table.getRowCount());
                assertEquals(-1, table.getSelectedRow());
                // This is a synthetic press with no modifiers, and it is never posted to the event
                // queue.
                KeyEvent press = new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F9,
                        KeyEvent.CHAR_UNDEFINED);
                // the table's own listener, as the key reaches it
                for (KeyListener listener : table.getKeyListeners()) {
                    // Only the ClickTradingKeyListener instances get the press; the table's other
                    // key listeners never see it.
                    if (listener instanceof ClickTradingKeyListener) {
                        listener.keyPressed(press);
                    }
                }
                // cleanup runs on the event thread, in the same task as the press.
                view[0].cleanup();
            });
        } finally {
            // The key is unregistered even when an assertion or the press itself throws.
            GlobalHotKeyManager.getGlobalHotKeyListener().unRegisterKeySequence(f9);
        }
    }
}
