package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldEnumeration;
import com.rentazo.fa.view.oe.consolidator.confirm.group.OrderActionGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of the leaf orders of one order group: one row per {@link OrderConfirmRow}, one column per
 * {@link ActionFieldColumnModel}. Cells read and write the row's UI values under the column key;
 * order message fields are shown as their plain values.
 */
public class OrderDetailTableModel extends EnhancedDefaultTableModel implements OrderActionGroup {
    private List<OrderConfirmRow> rows = new ArrayList<OrderConfirmRow>();
    private List<ActionFieldColumnModel> columns = new ArrayList<ActionFieldColumnModel>();
    private OrderGroup parent;
    private SymbolData symbolData;

    public OrderDetailTableModel() {
        super();
    }

    // ---------- rows ---------------------------------------------------------------------------

    public void addRow(OrderConfirmRow row) {
        rows.add(row);
        int index = rows.size() - 1;
        fireTableRowsInserted(index, index);
    }

    public List<OrderConfirmRow> getRows() {
        return rows;
    }

    public OrderConfirmRow getRow(int row) {
        return rows.get(row);
    }

    /**
     * Returns the index of the row that is, or forwards, the given object; -1 if none does.
     */
    public int indexOf(Object obj) {
        for (int i = 0; i < rows.size(); i++) {
            OrderConfirmRow row = rows.get(i);
            if (row == obj || row.getForwardingMessage() == obj) {
                return i;
            }
        }
        return -1;
    }

    public boolean isChecked(int row) {
        return rows.get(row).isChecked();
    }

    public String getDestination(int row) {
        return rows.get(row).getDestination();
    }

    /**
     * Replaces the rows that stand for the same order as the given rows. With a live update the
     * merge listeners carry the previous row's state over to the new row.
     */
    public void merge(List<OrderConfirmRow> orders, boolean liveUpdate) {
        for (OrderConfirmRow current : orders) {
            if (current == null) {
                continue;
            }
            OrderConfirmController controller = current.getController();
            String key = controller.getModel().getOrderKey(current);
            for (int i = 0; i < rows.size(); i++) {
                OrderConfirmRow previous = rows.get(i);
                if (previous == current || (key != null && key.equals(controller.getModel().getOrderKey(previous)))) {
                    rows.set(i, current);
                    if (liveUpdate && previous != current) {
                        controller.notifyOrdersMerged(previous, current);
                    }
                    fireTableRowsUpdated(i, i);
                    break;
                }
            }
        }
    }

    // ---------- columns ------------------------------------------------------------------------

    /**
     * Column changes fire no event: the group rebuilds the table's columns afterwards by setting
     * the model on its row again (EmbeddedTablePanel.resetRow), which also configures them.
     */
    public void addColumn(ActionFieldColumnModel column) {
        columns.add(column);
    }

    public void clearColumns() {
        columns.clear();
    }

    public ActionFieldColumnModel getColumn(int column) {
        return columns.get(column);
    }

    // ---------- table model --------------------------------------------------------------------

    /**
     * The superclass constructor asks for the size before the fields of this class are set.
     */
    @Override
    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getHeaderName();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        Class<?> c = columns.get(column).getColumnClass();
        return c == null ? Object.class : c;
    }

    /**
     * Order fields are shown as their plain values; enumerations such as the side give their
     * display text, the same text as the field's toString.
     */
    @Override
    public Object getValueAt(int row, int column) {
        Object value = rows.get(row).getUiValue(columns.get(column));
        if (value instanceof OEFieldEnumeration) {
            value = ((OEFieldEnumeration) value).getDisplayString();
        } else if (value instanceof OEField) {
            value = OrderConfirmRow.getOEFieldValue((OEField) value);
        }
        return value;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        rows.get(row).setUiValue(columns.get(column), value);
        fireTableCellUpdated(row, column);
    }

    /**
     * The checkbox column stays editable on enabled rows; other editable columns only while the
     * row is enabled and not checked.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount()) {
            return false;
        }
        ActionFieldColumnModel col = columns.get(column);
        OrderConfirmRow order = rows.get(row);
        if (!col.isEditable() || !order.isEnabled()) {
            return false;
        }
        return col.getColumnKey() == -1 || !order.isChecked();
    }

    // ---------- group ------------------------------------------------------------------------

    public SymbolData getSymbolData() {
        return symbolData;
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    @Override
    public OrderActionGroup getParent() {
        return parent;
    }

    public void setParent(OrderGroup parent) {
        this.parent = parent;
    }

    /**
     * The leaf rows are not groups, so this node has no children.
     */
    @Override
    public List<OrderActionGroup> getChildren() {
        return new ArrayList<OrderActionGroup>(0);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        rows.clear();
        columns.clear();
        parent = null;
        symbolData = null;
    }
}
