/*
 * Shows a PairsModel's legs as rows of an XTable whose columns come from the first leg's
 * attributes, and keeps the table in step with attribute changes. The panel registers itself with
 * PairsAttributeChangeEventManager under the model's ticket id. Each change event is first passed
 * to every other attribute of every leg and then turned into a cell or row repaint.
 * firePairsModelDataChanged and fireLegsChanged reload all rows when the set of legs changes.
 * cleanup unregisters the panel and releases the table and model; after that the event handlers,
 * symbolCycled and commitEdits return early, while the other methods still use table.
 */
package com.rentazo.fa.view.oe.pairs;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.xtable.DoubleRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.oe.mls.MLSSymbolRenditor;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;

import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// the component that displays the legs
public class PairsLegPanel extends JPanel implements ChangeListener {
    private PairsModel model;
    private XTableModel<PairsLeg> tableModel;                               // holds the data that needs to be shown
    private XTable table;                                                   // the widget
    /**
     * Set only by cleanup; it stops events that arrive after the table and model have been
     * released.
     */
    private boolean disposed = false;

    /**
     * Suffix added to the caller's layout name, so the leg table's settings are stored under a
     * name such as "ticket.legtable".
     */
    private static final String LID = ".legtable";
    private static final String COLUMN_COUNT_LID = ".NumCol";
    private static final String COLUMN_MODEL_LID = ".ColModel";
    private static final String COLUMN_WIDTH_LID = ".ColWidth";

    public PairsLegPanel(PairsModel model) {
        this.model = model;
        // create the table structure that is pushed to the xtable model
        PairsLeg leg = model.getLeg(0);                                                 // get the first leg. used as a convenience to get the structure of a leg
        int attrCount = leg.getAttributeCount();                                        // get the number of the attributes on each model leg
        XTableColumn[] columns = new XTableColumn[attrCount];
        // One column per attribute of the first leg, named after the attribute so PairsLeg's name
        // lookups match; the display label replaces the header only when it is non-empty.
        for (int i = 0; i < attrCount; i++) {
            PairsLegAttribute attr = (PairsLegAttribute) leg.getLegAttribute(i);        // grabs the attribute at this index
            XTableColumn tableColumn = new XTableColumn(attr.getName(), attr.getRenditor());
            String display = attr.getDisplayLabel();
            if (display != null && !display.isEmpty()) {
                tableColumn.setDisplayName(display);
            }
            columns[i] = tableColumn;
            columns[i].setUseTypeAhead(attr.isUseTypeAhead());
        }

        // now push data into the xtable model
        tableModel = new XTableModel<PairsLeg>(columns);
        table = new XTable(tableModel);
        // The rows are the model's own leg objects, so edits to a leg appear once the table
        // repaints.
        for (PairsLeg row : model.getLegs()) {
            tableModel.addRow(row);
        }

        // formatting
        table.setRowHeightPadding(3);
        table.setName("table.pairs.leg");
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The table starts with the second row (index 1) selected.
        table.setRowSelectionInterval(1, 1);

        setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        add(table.getAnimatedScrollPaneLayer(), "1,1");
        // Events for this ticket now reach stateChanged until cleanup removes the listener.
        PairsAttributeChangeEventManager.addChangeListener(model.getTicketId(), this);

        // Runs after the table exists, because it goes through the table's column model.
        setSymbolCellEditor(table);
    }

    private static void setSymbolCellEditor(XTable table) {
        TableColumnModel tcm = table.getColumnModel();
        for (int ii = 0; ii < tcm.getColumnCount(); ii++) {
            TableColumn tc = tcm.getColumn(ii);
            if (isSymbolColumn(tc)) {
                tc.setCellEditor(new MLSSymbolRenditor());
            }
        }
    }

    private static boolean isSymbolColumn(TableColumn tcol) {
        boolean retval = false;
        if (tcol != null) {
            // Matches on header text, which is the display label when one is set, so a column gets
            // the symbol editor only if its header equals SYMBOL_STRING.
            retval = tcol.getHeaderValue().toString().equals(OrderEntryStrings.SYMBOL_STRING);
        }
        return retval;
    }

    public void firePairsModelDataChanged() {
        // Rebuilds every row from the model's current legs before firing a full data change.
        tableModel.deleteAll();
        for (PairsLeg row : model.getLegs()) {
            tableModel.addRow(row);
        }
        tableModel.fireTableDataChanged();
        // Pinning the preferred size to the new computed value before revalidate lets the layout
        // pick up the new height.
        setPreferredSize(getPreferredSize());
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        // Keeps the width from the superclass and replaces only the height.
        Dimension d = super.getPreferredSize();
        if (table != null) {
            // The header counts as at least 20 pixels, even before it has been laid out.
            int header = table.getTableHeader().getSize().height;
            header = Math.max(header, 20);
            // At most 7 rows count: with 9 legs, a row height of 18, a 20-pixel header and a
            // 15-pixel horizontal bar the height is 20 + 126 + 15 = 161; with 3 legs it is 20 + 54
            // + 15 = 89.
            int rows = Math.min(7, table.getRowCount()) * table.getRowHeight();
            int scroll = 0;
            if (table.getScrollPaneComponent() != null) {
                JScrollPane sp = (JScrollPane) table.getScrollPaneComponent();
                if (sp.getHorizontalScrollBar() != null) {
                    scroll = sp.getHorizontalScrollBar().getSize().height;
                }
            }
            d.height = header + rows + scroll;
        }
        return d;
    }

    public void fireLegAttributeUpdated(PairsLegAttribute legAttr) {
        // The row comes from the model's leg order and the column from the leg's own list, so
        // internal attributes give -1 and are skipped.
        int row = model.getLegIndex(legAttr.getLeg());                    // the index of the row (or leg)
        int column = legAttr.getLeg().getLegAttributeIndex(legAttr);      // used for getting the index of an attribute.
        if (row != -1 && column != -1) {
            tableModel.fireTableCellUpdated(row, column);
        }
    }

    public void fireLegsChanged() {
        // Does the same reload and resize as firePairsModelDataChanged.
        tableModel.deleteAll();
        for (PairsLeg row : model.getLegs()) {
            tableModel.addRow(row);
        }
        tableModel.fireTableDataChanged();
        setPreferredSize(getPreferredSize());
        revalidate();
    }

    public void cleanup() {
        if (!disposed) {                                                              // disposed only set here
            disposed = true;
            PairsAttributeChangeEventManager.removeChangeListener(model.getTicketId(), this);
            table.cleanup();
            // Releasing these drops the references to the table, model and legs; later calls that
            // use table depend on the disposed checks to stop early.
            table = null;
            tableModel = null;
            model = null;
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (table != null) {
            table.setFont(font);
            int rows = table.getRowCount();
            // If a second buy/sell quantity is defined, then we fake out the number of rows in the
            // table to ensure it doesn't scroll.
            if (model.getMaxBuySellCount() > model.getDefaultBuySellCount()) {
                rows += 2;
            }
            // Sizes the viewport by row count: 4 legs become 6 rows when the model allows more
            // buy/sell entries than its default.
            NSwingUtils.setPreferredViewRows(table, rows);
            table.invalidate();
            revalidate();
        }
    }

    private void attributeChanged(PairsAttribute attribute) {
        if (disposed) return; // don't handle the event if the panel is cleaning up

        // A symbol change repaints its whole row, but only once the attribute has symbol data.
        if (attribute instanceof SymbolLegAttribute) {
            SymbolLegAttribute symbolAttr = (SymbolLegAttribute) attribute;
            if (symbolAttr.getSymbolData() != null) {
                int row = model.getLegIndex(symbolAttr.getLeg());
                if (row != -1) {
                    tableModel.fireTableRowsUpdated(row, row);
                }
            }
        } else if (attribute instanceof PairsLegAttribute) {
            PairsLegAttribute attr = (PairsLegAttribute) attribute;
            // Any other leg attribute repaints only its own cell; the row is found through the
            // leg's row id in the table model.
            int row = tableModel.getRowIndexById(attr.getLeg().getRowId());
            int column = attr.getLeg().getLegAttributeIndex(attr);
            if (row != -1 && column != -1) {
                table.getCellEditor();
                tableModel.fireTableCellUpdated(row, column);
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        if (disposed) return; // don't handle the event if the panel is cleaning up
        // The source must be a PairsAttribute; every other attribute on every leg gets
        // attributeChanged first, so the repaint below reflects any values those attributes
        // changed.
        PairsAttribute attrSource = (PairsAttribute) evt.getSource();
        for (PairsLeg leg : model.getLegs()) {
            for (PairsAttribute attribute : leg.getLegAttributes()) {
                if (attribute != attrSource) {
                    attribute.attributeChanged(attrSource);
                }
            }
        }
        attributeChanged(attrSource);
    }

    public void saveLayout(String name, SettingsData layout) {
        table.saveLayout(name + LID, layout);
    }

    public void loadLayout(String name, SettingsData layout) {
        table.loadLayout(name + LID, layout);
    }

    public void loadLayout(String name, SettingsData layout, HashMap<String, String> altColumnNamesMap, HashMap<String,String> anchoredColumnsMap) {
        table.loadLayout(name + LID, layout, altColumnNamesMap,anchoredColumnsMap);
    }

    public void symbolCycled(String symbolString) {
        if (disposed) {
            return;
        }

        int row = -1;
        int column = -1;

        // An open editor is closed before the symbol is set: editing on a symbol cell is
        // cancelled, and editing on any other cell is stopped so its typed value is committed.
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
            boolean doCancelCellEditing = false;

            // depending on where we are editing, do a stop or cancel action. make sure we update the appropriate value in the model
            int r = table.getEditingRow();
            int c = table.getEditingColumn();
            if (r >= 0 && c >= 0) {
                // View indexes are converted to model indexes, so moved or reordered columns and
                // rows still find the right leg and attribute.
                row = table.convertRowIndexToModel(r);
                column = table.convertColumnIndexToModel(c);

                PairsLeg leg = tableModel.getRow(row);
                PairsAttribute attr = leg.getLegAttribute(column);
                if (attr != null) {
                    if (SymbolLegAttribute.NAME.equalsIgnoreCase(attr.getName())) {
                        // Editing a symbol
                        doCancelCellEditing = true;
                    }
                }
            }

            if (doCancelCellEditing) {
                // this will revert the symbol field to display the subscribed symbol
                editor.cancelCellEditing();
            } else {
                editor.stopCellEditing();
            }
        } else {
            // With no open editor the selected row gets the symbol; with neither an edit nor a
            // selection nothing changes.
            int r = table.getSelectedRow();
            if (r >= 0) {
                row = table.convertRowIndexToModel(r);
            }
        }

        if (row != -1) {
            PairsLeg leg = tableModel.getRow(row);
            // The target is the row's Symbol attribute, found by name, whichever column was being
            // edited.
            PairsAttribute attr = leg.getLegAttribute(SymbolLegAttribute.NAME);
            if (attr instanceof SymbolLegAttribute) {
                SymbolLegAttribute sla = (SymbolLegAttribute) attr;
                sla.setValue(symbolString);
            }
        }
    }

    public void commitEdits() {
        if (disposed) {
            return;
        }

        CellEditor editor = table.getCellEditor();
        if (editor != null) {
            // Stopping instead of cancelling keeps what the user typed.
            editor.stopCellEditing();
        }
    }

    public void setNextComponent(JComponent c) {
        table.setNextComponent(c);
    }

    public void useHorizontalScrollbar() {
        table.useHorizontalScrollbar();
    }

    public void editCellAt(int row, int col) {
        table.requestFocus();
    }

    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    public void clearSelection() {
        table.clearSelection();
    }

    public void setColumnDecimals(int col, int decimals) {
        // col is a model index, converted to the view to find that column's renderer; only a
        // DoubleRenditor supports decimal places.
        TableCellRenderer renderer = table.getColumnModel().getColumn(table.convertColumnIndexToView(col)).getCellRenderer();
        if (renderer instanceof DoubleRenditor) {
            ((DoubleRenditor) renderer).setDecimalPlaces(decimals);
            if (table.getSelectedRow() > -1) {
                tableModel.fireTableCellUpdated(table.getSelectedRow(), col);
            }
        } else {
            Log.err(this, "setColumnDecimals not supported for renderer: " + renderer.getClass().getSimpleName());
        }
    }

    public void setColumnName(int col, String name) {
        // Changes only the visible header text of model column col; the repaint shows it at once.
        table.getColumnModel().getColumn(table.convertColumnIndexToView(col)).setHeaderValue(name);
        table.getTableHeader().repaint();
    }

    public void moveColumn(String name, int position) {
        table.moveColumn(name, position);
    }
}
