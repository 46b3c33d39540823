package com.rentazo.fa.view.tm.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.view.toolbar.DragItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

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
        SwingUtilities.invokeAndWait(() -> {
            for (String title : new String[] {"Select", "Targets", "Orders"})
            {
                GridPanel shelf = new GridPanel();
                shelf.setTitle(title);
                shelves.add(shelf);
            }
        });
        LinkedHashMap<String, Boolean> stored = new LinkedHashMap<>();
        stored.put(shelves.get(2).getLayoutId(), true);
        stored.put(shelves.get(0).getLayoutId(), false);

        GridProperties.synchronizeShelfState(stored, shelves);

        assertEquals(List.of("Orders", "Select", "Targets"), shelves.stream().map(DragItem::toString).toList());
        assertEquals(List.of(true, false, true), shelves.stream().map(DragItem::isEnabled).toList());
    }
}
