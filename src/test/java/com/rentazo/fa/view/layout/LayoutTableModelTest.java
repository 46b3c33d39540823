/*
 * Builds a six-row layout table model, removes rows 1 and 5 in one call, and checks that the
 * DELETE events the model fires add up to exactly the two rows removed.
 */
package com.rentazo.fa.view.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.properties.LayoutProperties;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

/**
 * Deleting a scattered selection of layouts tells the table of exactly the rows that went.
 */
class LayoutTableModelTest {

    @Test
    void removingRowsOneAndFiveReportsJustThoseTwo() {
        List<LayoutProperties> layouts = new ArrayList<LayoutProperties>();
        for (String name : new String[] {"a", "b", "c", "d", "e", "f"}) {
            LayoutProperties layout = new LayoutProperties();
            layout.setLayoutName(name);
            layouts.add(layout);
        }
        LayoutTableModel model = new LayoutTableModel(layouts);
        int[] shown = {model.getRowCount()};
        // Subtracts each DELETE event's inclusive row span from the starting count. Two single-row
        // events (1..1 and 5..5) take 6 to 4, while one event spanning 1..5 would take it to 1 and
        // fail the last assert.
        model.addTableModelListener(e -> {
            if (e.getType() == TableModelEvent.DELETE)
                shown[0] -= e.getLastRow() - e.getFirstRow() + 1;
        });
        model.removeRows(new int[] {1, 5});
        assertEquals(4, model.getRowCount());
        assertEquals(model.getRowCount(), shown[0]);
    }
}
