package com.rentazo.fa.view.common.ui.xtable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.SettingsData;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.Test;

/**
 * The MLS list keeps its table layout: a layout saved while sorted by Ask, then by Name, sorts the
 * table again by Ask, then by Name, when loaded.
 */
class XTableLayoutTest {

    @Test
    void loadedLayoutSortsBySavedColumnsInSavedPriority() {
        List<RowSorter.SortKey> keys = List.of(new RowSorter.SortKey(2, SortOrder.DESCENDING),
                new RowSorter.SortKey(0, SortOrder.ASCENDING));
        SettingsData layout = new SettingsData(0, "test");
        table(keys).saveLayout("mls", layout);
        XTable loaded = table(List.of());
        loaded.loadLayoutFixV3("mls", layout, null, null);
        assertEquals(keys, loaded.getRowSorter().getSortKeys());
    }

    private static XTable table(List<RowSorter.SortKey> keys) {
        XTableModel<XTableRow> model = new XTableModel<>(new XTableColumn[] {
                new XTableColumn("Name"), new XTableColumn("Bid"), new XTableColumn("Ask")});
        XTable table = new XTable(model);
        TableRowSorter<XTableModel<XTableRow>> sorter = new TableRowSorter<>(model);
        sorter.setSortKeys(keys);
        table.setRowSorter(sorter);
        return table;
    }
}
