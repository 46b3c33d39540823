package com.rentazo.fa.view.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.field.SizePriceChangeCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.table.resource.editor.ExpireEditor;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;

import java.util.List;
import java.util.Map;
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

    /**
     * The Orders view's row of a working order without a target hands a click on its Cancel and
     * Change cells to their editors.
     */
    @Test
    @Timeout(60)
    void aWorkingOrdersCancelAndChangeCellsAreEditable() throws Exception
    {
        LocalSettingsUser.install();
        OEMessage order = StandInSession.stopBuy("R1", 10001, "GE", 20, 60);
        SymbolGroup group = SymbolGroup.builder(RequestSymbolKey.create(order)).primary(SymbolGroup.EMPTY_PRIMARY_SYMBOL_KEY).build();
        RowKey key = RowKey.detailsBuilder().id("R1").field(TMFields.getFieldByIntegerKey(26931)).build();
        TreeTableView[] view = new TreeTableView[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new TreeTableView(BasketKey.of(BasketType.ORDERS).getDetails());
            new DetailsTMPanel(view[0]);
        });
        view[0].getTreeTableRowComponent().addRows(List.of(new TreeTableRow(key, ColumnFormat.empty(), Map.of(),
                new DefaultRowComposite(key, key.getKeyDomain(), UpdateType.STRUCTURE_UPDATE, List.of(),
                        CalculatorProvider.createOrders(List.of(order), group), List.of()))));
        SwingUtilities.invokeAndWait(() -> {
            JTable table = view[0].getTableComponent();
            assertEquals(1, table.getRowCount());
            for (String field : new String[] { "CONSOLIDATED_FIELD-65528", "CONSOLIDATED_FIELD-65527" }) {
                int column = view[0].getTreeTableRowComponent().getColumnViewIndexByFieldID(TMFields.getFieldByStringKey(field));
                assertTrue(table.isCellEditable(0, column), "the order's " + table.getColumnName(column) + " cell is not editable");
            }
            view[0].cleanup();
        });
    }

    /**
     * Opening the expire editor on a target shows the target's term and leaves it as it is: no term
     * is stored on the row (and so no expire modify sent) before the user picks one.
     */
    @Test
    @Timeout(60)
    void openingTheExpireEditorStoresNoTerm() throws Exception
    {
        LocalSettingsUser.install();
        TMField term = TMFields.getFieldByIntegerKey(31);
        RowKey key = RowKey.detailsBuilder().id("T1").field(TMFields.getFieldByIntegerKey(26931)).build();
        EditableTreeTableNode node = new EditableTreeTableNode(new TreeTableRow(key, ColumnFormat.empty(), Map.of(),
                new DefaultRowComposite(key, key.getKeyDomain(), UpdateType.STRUCTURE_UPDATE, List.of(), List.of(), List.of())));
        SwingUtilities.invokeAndWait(() -> {
            OETermComboBox combo = new OETermComboBox();
            ExpireEditor editor = new ExpireEditor(combo);
            editor.getTableCellEditorComponent(new JTable(), new ColumnValue(node, CalculatorValues.stringValue(term, "GTC")), true, 0, 0);
            assertEquals("GTC", combo.getSelectedItem());
            assertFalse(node.hasEditedValue(term), "opening the editor stored the term " + node.getEditedValue(term));
        });
    }

    /**
     * TGTPX typed in an active target's price code cell, as the price code editor reads it, is the
     * target price code like TARGET, TP and T.
     */
    @Test
    @Timeout(60)
    void anActiveTargetsPriceCodeTakesTgtpx() throws Exception
    {
        LocalSettingsUser.install();
        OEMessage target = OEMessageFactory.createOEMessage(36896);
        target.setSymbol("KO");
        target.addField(new OEFieldLong(36904, 36911));
        target.addField(new OEFieldBoolean(36905, true));
        RowKey key = RowKey.detailsBuilder().id("T1").field(TMFields.getFieldByIntegerKey(26931)).build();
        EditableTreeTableNode node = new EditableTreeTableNode(new TreeTableRow(key, ColumnFormat.empty(), Map.of(),
                new DefaultRowComposite(key, key.getKeyDomain(), UpdateType.STRUCTURE_UPDATE,
                        List.of(new TargetCalculatorProvider("T1", target, SymbolDataFactory.newInstance("KO"))), List.of(), List.of())));
        assertEquals(PriceCodes.TGT_PX_STR, PriceCodes.isTargetCode("tgtpx", node));
    }

    /**
     * A market target, one with no price, is not open to a price change: its price change cell is
     * worked out (false) rather than failing on the missing price.
     */
    @Test
    @Timeout(60)
    void aMarketTargetTakesNoPriceChange() throws Exception
    {
        LocalSettingsUser.install();
        OEMessage target = OEMessageFactory.createOEMessage(36896);
        target.setSymbol("KO");
        target.addField(new OEFieldLong(36904, 36911));
        target.addField(new OEFieldBoolean(36905, true));
        assertFalse(SizePriceChangeCalculator.isPendingAndActionable(new TargetCalculatorProvider("T1", target, SymbolDataFactory.newInstance("KO")),
                SizePriceChangeCalculator.PendingChangeAction.PRICE));
    }
}
