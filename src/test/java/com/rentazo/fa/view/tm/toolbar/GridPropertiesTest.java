/*
 * Two tests of the grid tool bar. The first hands synchronizeShelfState a stored order that names
 * two of three shelves, then checks the order and enabled flags of the list in place. The second
 * makes the check for a selected row block on a latch and moves the selection to nothing while
 * that check waits. It then lets the old check finish, to show that its late answer does not
 * re-enable the Change button.
 */
package com.rentazo.fa.view.tm.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.toolbar.DragItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A template's stored shelf order is applied to the Trade Manager's grid tool bar: the stored shelves
 * move to the front in the stored order with their stored enabled flags, and a shelf the template
 * does not name stays on the bar after them.
 */
class GridPropertiesTest
{
    @Test
    @Timeout(60)
    void aStoredShelfOrderKeepsTheShelvesItDoesNotName() throws Exception
    {
        List<DragItem> shelves = new ArrayList<>();
        // Shelves are Swing components, so they are built on the event thread; the later calls run
        // on the test thread.
        SwingUtilities.invokeAndWait(() -> {
            for (String title : new String[] {"Select", "Targets", "Orders"})
            {
                GridPanel shelf = new GridPanel();
                shelf.setTitle(title);
                shelves.add(shelf);
            }
        });
        // A LinkedHashMap keeps insertion order, so Orders is stored first and enabled, and Select
        // second and disabled.
        LinkedHashMap<String, Boolean> stored = new LinkedHashMap<>();
        stored.put(shelves.get(2).getLayoutId(), true);
        stored.put(shelves.get(0).getLayoutId(), false);

        GridProperties.synchronizeShelfState(stored, shelves);

        assertEquals(List.of("Orders", "Select", "Targets"), shelves.stream().map(DragItem::toString).toList());
        // Targets is not named by the map and keeps its enabled flag of true.
        assertEquals(List.of(true, false, true), shelves.stream().map(DragItem::isEnabled).toList());
    }

    /**
     * When the selection moves on while the check for the old one still runs, the buttons follow
     * the new selection even if the old check finishes last.
     */
    @Test
    @Timeout(60)
    void aSlowCheckForAnOldSelectionLeavesTheButtonsToTheNewOne() throws Exception
    {
        LocalSettingsUser.install();
        OEMessage order = StandInSession.limitBuy("R1", 10001, "GE", 20, 60);
        // working, nothing filled yet
        order.addField(new OEFieldLong(OEFieldIDs.iOE_SHARES_CUMULATIVE, 0));
        SymbolGroup group = SymbolGroup.builder(RequestSymbolKey.create(order)).primary(SymbolGroup.EMPTY_PRIMARY_SYMBOL_KEY).build();
        List<OrderCalculatorProvider> orders = CalculatorProvider.createOrders(List.of(order), group);
        // started fires once the check is inside orderStream, release holds it there, and checked
        // fires when the check consumes an order from the stream.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch checked = new CountDownLatch(1);
        // a row with a working order whose check waits for the latch
        TreeTableNode slowNode = (TreeTableNode) Proxy.newProxyInstance(TreeTableNode.class.getClassLoader(),
                new Class<?>[] { TreeTableNode.class }, (proxy, method, args) -> switch (method.getName()) {
                    case "orderStream" -> {
                        started.countDown();
                        release.await();
                        yield orders.stream().peek(o -> checked.countDown());
                    }
                    // A constant hash and identity equality let TreeTableNodes hold the proxy;
                    // every other method answers null.
                    case "hashCode" -> 1;
                    case "equals" -> proxy == args[0];
                    default -> null;
                });
        // The overriding table reads the selection from this array, so the test thread can swap it
        // between the two events.
        TreeTableNodes[] selected = { TreeTableNodes.of(slowNode) };
        GridButton[] change = new GridButton[1];
        GridChangeSelectionEnabledListener[] listener = new GridChangeSelectionEnabledListener[1];
        SwingUtilities.invokeAndWait(() -> {
            TreeTableView view = new TreeTableView(BasketKey.of(BasketType.ORDERS).getDetails());
            TreeTMTable table = new TreeTMTable(view.getTreeTableRowComponent()) {
                @Override
                public TreeTableNodes getSelectedNodes()
                {
                    return selected[0];
                }
            };
            change[0] = new GridButton("Change");
            listener[0] = new GridChangeSelectionEnabledListener(table, change[0]);
        });

        // invokeAndWait returns while orderStream is still blocked, so the check runs off the
        // event thread; if it ran on that thread, the test would hang until its timeout.
        SwingUtilities.invokeAndWait(() -> listener[0].valueChanged(null));
        started.await();
        selected[0] = TreeTableNodes.empty();
        SwingUtilities.invokeAndWait(() -> listener[0].valueChanged(null));
        // Polls until the empty selection has disabled the button, so the old check is released
        // only after the new selection has taken effect.
        while (change[0].isEnabled())
        {
            Thread.sleep(20);
        }
        release.countDown();
        checked.await();
        // The pause gives any result from the old check time to reach the button before the button
        // is read on the event thread.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> assertFalse(change[0].isEnabled(), "the buttons follow the old selection"));
    }
}
