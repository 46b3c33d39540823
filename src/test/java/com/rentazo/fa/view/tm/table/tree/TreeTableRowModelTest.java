package com.rentazo.fa.view.tm.table.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The trade manager's grouped rows: Expand All on a collapsed tree three levels deep shows every
 * row right under its own parent, and removing a group row takes its whole subtree along, so no
 * row of it stays shown or is still found by its key.
 */
class TreeTableRowModelTest
{
    private static TreeTableRowModel newModel()
    {
        LocalSettingsUser.install();
        return new TreeTableRowModel(TreeTableFormat.createEmptyTreeFormat(TMView.ORDERS_SUMMARY), TMView.ORDERS_SUMMARY);
    }

    private static RowKey key(String id, RowKey parent)
    {
        // the top two levels group by account (24), the last by symbol (19)
        int level = parent == null ? 0 : parent.getLevel() + 1;
        return RowKey.summaryBuilder().id(id).title(id).level(level).parentKey(parent)
                .field(TMFields.getFieldByIntegerKey(level < 2 ? 24 : 19)).build();
    }

    private static TreeTableRow row(RowKey key)
    {
        return new TreeTableRow(key, ColumnFormat.of(), ImmutableMap.of(), new DefaultRowComposite(key, key.getKeyDomain()));
    }

    private static List<String> visibleIds(TreeTableRowModel model)
    {
        List<String> ids = new ArrayList<>();
        for (AbstractTreeTableNode node : model.getEventList())
        {
            ids.add(node.getRowKey().getId());
        }
        return ids;
    }

    /** A group row "A" with the accounts "A1" and "A2" below it, each holding one symbol. */
    private static RowKey addGroup(TreeTableRowModel model)
    {
        RowKey a = key("A", null);
        RowKey a1 = key("A1", a);
        RowKey a2 = key("A2", a);
        model.addRows(ImmutableList.of(row(a), row(a1), row(key("A1x", a1)), row(a2), row(key("A2x", a2))));
        return a;
    }

    @Test
    void expandAllShowsEachRowUnderItsParent() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            TreeTableRowModel model = newModel();
            addGroup(model);
            assertEquals(List.of("A"), visibleIds(model));

            model.setAllExpanded();

            assertEquals(List.of("A", "A1", "A1x", "A2", "A2x"), visibleIds(model));
            model.cleanup();
        });
    }

    @Test
    void removingAGroupRowRemovesItsWholeSubtree() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            TreeTableRowModel model = newModel();
            RowKey a = addGroup(model);

            model.removeRows(ImmutableList.of(a));

            assertEquals(List.of(), visibleIds(model));
            assertNull(model.getTreeTableNode(key("A1", a)));
            assertNull(model.getTreeTableNode(key("A1x", key("A1", a))));
            model.cleanup();
        });
    }
}
