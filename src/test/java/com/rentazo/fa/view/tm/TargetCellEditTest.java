package com.rentazo.fa.view.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A click on a cell of the Trade Manager's targets, such as the Destination cell, starts its editor
 * (mouse press) and settles the selection (release): the targets panel leaves the editor the click
 * started open instead of editing the cell again, which committed the editor's value and closed it.
 */
class TargetCellEditTest
{
    @Test
    @Timeout(60)
    void aClickedCellKeepsItsEditor() throws Exception
    {
        LocalSettingsUser.install();
        AtomicInteger stops = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            TreeTableView view = new TreeTableView(BasketKey.of(BasketType.TARGETS).getDetails());
            new DetailsTMPanel(view);
            JTable table = view.getTableComponent();
            // one target row (symbol, destination) in place of the tree's rows
            table.setModel(new DefaultTableModel(new Object[][] { { "GE", "None" } }, new Object[] { "Symbol", "Destination" }));
            table.setSelectionModel(new DefaultListSelectionModel());
            table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JTextField()) {
                @Override
                public boolean stopCellEditing()
                {
                    stops.incrementAndGet();
                    return super.stopCellEditing();
                }
            });

            // the press selects the cell while the selection adjusts and starts its editor ...
            table.getSelectionModel().setValueIsAdjusting(true);
            table.getColumnModel().getSelectionModel().setValueIsAdjusting(true);
            table.changeSelection(0, 1, false, false);
            assertTrue(table.editCellAt(0, 1));
            // ... and the release settles the selection
            table.getSelectionModel().setValueIsAdjusting(false);
            table.getColumnModel().getSelectionModel().setValueIsAdjusting(false);

            assertTrue(table.isEditing());
            assertEquals(0, stops.get(), "the editor the click started was stopped");
            view.cleanup();
        });
    }
}
