package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.tm.table.resource.editor.BrokerStrategyEditor;

import java.math.BigDecimal;

import javax.swing.JPopupMenu;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One-row summary of an order group: the exclude checkbox, the destination and broker strategy
 * of the group, and the original, executed and leaves quantities and the number of orders. The
 * value and net value of the group are kept beside the row. The destination and strategy cells
 * can be edited when the group allows it, with a destination and a broker strategy editor.
 */
public class DestStrategyTableModel extends EnhancedDefaultTableModel {
    private static final String[] COLUMNS = {"Exclude", "Destination", "Broker Strat", "Original", "Executed", "Leaves",
            "Num Orders"};
    private static final Class<?>[] COLUMN_CLASSES = {Boolean.class, String.class, String.class, BigDecimal.class,
            BigDecimal.class, BigDecimal.class, Integer.class};

    private static final int CHECKED_COLUMN = 0;
    private static final int DESTINATION_COLUMN = 1;
    private static final int STRATEGY_COLUMN = 2;
    private static final int ORIGINAL_COLUMN = 3;

    private final boolean destinationEditable;
    private final boolean strategyEditable;
    private OrderDetailTableModel orders;
    private SymbolData symbolData;
    private Integer tType = Integer.valueOf(0);
    private BigDecimal value = BigDecimal.ZERO;
    private BigDecimal netValue = BigDecimal.ZERO;
    private EditorColumnModel destinationColumn;
    private EditorColumnModel strategyColumn;

    public DestStrategyTableModel(String destination, String brokerStrategy, Boolean destinationEditable,
            Boolean strategyEditable, OrderDetailTableModel orders) {
        super(COLUMNS, 1);
        this.destinationEditable = Boolean.TRUE.equals(destinationEditable);
        this.strategyEditable = Boolean.TRUE.equals(strategyEditable);
        this.orders = orders;
        putRowValues(0, 0, Boolean.FALSE, destination, brokerStrategy, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                Integer.valueOf(0));
        this.destinationColumn = new EditorColumnModel(DESTINATION_COLUMN, 42);
        this.strategyColumn = new EditorColumnModel(STRATEGY_COLUMN, 106);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return COLUMN_CLASSES[column];
    }

    /**
     * The checkbox is always editable; destination and strategy only when the group allows it and
     * is not excluded.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        switch (column) {
            case CHECKED_COLUMN:
                return true;
            case DESTINATION_COLUMN:
                return destinationEditable && !getChecked().booleanValue();
            case STRATEGY_COLUMN:
                return strategyEditable && !getChecked().booleanValue();
            default:
                return false;
        }
    }

    // ---------- data --------------------------------------------------------------------------

    public Boolean getChecked() {
        Object checked = getValueAt(0, CHECKED_COLUMN);
        return checked instanceof Boolean ? (Boolean) checked : Boolean.FALSE;
    }

    /**
     * Stores the state without an event: a recalculated state must not cascade to the rows.
     */
    public void setChecked(Boolean checked) {
        putRowValues(0, CHECKED_COLUMN, checked);
    }

    public String getDestination() {
        Object destination = getValueAt(0, DESTINATION_COLUMN);
        return destination == null ? null : destination.toString();
    }

    public void setDestination(String destination) {
        putRowValues(0, DESTINATION_COLUMN, destination);
    }

    public String getBrokerStrategy() {
        Object strategy = getValueAt(0, STRATEGY_COLUMN);
        return strategy == null ? null : strategy.toString();
    }

    /**
     * Takes a strategy chosen for this group's destination; a strategy for another destination
     * is ignored.
     */
    public void setBrokerStrategy(String destination, String strategy) {
        String current = getDestination();
        if (destination == null || current == null || destination.equals(current)) {
            setValueAt(strategy, 0, STRATEGY_COLUMN);
        }
    }

    /**
     * Writes the quantities and the order count into the row without an event; the caller
     * announces the change.
     */
    public void setData(int row, BigDecimal original, BigDecimal executed, BigDecimal leaves, int count) {
        putRowValues(row, ORIGINAL_COLUMN, original, executed, leaves, Integer.valueOf(count));
    }

    public BigDecimal getOriginalQty() {
        return (BigDecimal) getValueAt(0, ORIGINAL_COLUMN);
    }

    public BigDecimal getExecutedQty() {
        return (BigDecimal) getValueAt(0, ORIGINAL_COLUMN + 1);
    }

    public BigDecimal getLeavesQty() {
        return (BigDecimal) getValueAt(0, ORIGINAL_COLUMN + 2);
    }

    public Integer getNumOrders() {
        return (Integer) getValueAt(0, ORIGINAL_COLUMN + 3);
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getNetValue() {
        return netValue;
    }

    public void setNetValue(BigDecimal netValue) {
        this.netValue = netValue;
    }

    public Integer getTType() {
        return tType;
    }

    public void setTType(int tType) {
        this.tType = Integer.valueOf(tType);
    }

    /**
     * Falls back to the symbol of the group's orders.
     */
    public SymbolData getSymbolData() {
        if (symbolData == null && orders != null) {
            return orders.getSymbolData();
        }
        return symbolData;
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    // ---------- columns -----------------------------------------------------------------------

    public int getDestinationColumnNum() {
        return DESTINATION_COLUMN;
    }

    public int getStrategyColumnNum() {
        return STRATEGY_COLUMN;
    }

    public ActionFieldColumnModel getDestinationColumnModel() {
        return destinationColumn;
    }

    public ActionFieldColumnModel getStrategyColumnModel() {
        return strategyColumn;
    }

    /**
     * Returns the column description for the destination and strategy columns, null for the
     * others.
     */
    public ActionFieldColumnModel getColumn(int column) {
        if (column == DESTINATION_COLUMN) {
            return destinationColumn;
        } else if (column == STRATEGY_COLUMN) {
            return strategyColumn;
        }
        return null;
    }

    /**
     * Drops the editors handed to the tables, so the next configuration gets new ones.
     */
    public void clear() {
        if (destinationColumn != null) {
            destinationColumn.clearEditor();
        }
        if (strategyColumn != null) {
            strategyColumn.clearEditor();
        }
    }

    @Override
    public void cleanup() {
        clear();
        super.cleanup();
        orders = null;
        symbolData = null;
        destinationColumn = null;
        strategyColumn = null;
    }

    /**
     * Destination or strategy column; its editor is made on first use while the column is
     * editable, and is told the group's destination and side.
     */
    private class EditorColumnModel extends ActionFieldColumnModel {
        private final int column;
        private final int key;
        private TableCellEditor editor;

        private EditorColumnModel(int column, int key) {
            this.column = column;
            this.key = key;
        }

        @Override
        public String getHeaderName() {
            return getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass() {
            return DestStrategyTableModel.this.getColumnClass(column);
        }

        @Override
        public boolean isEditable() {
            return column == DESTINATION_COLUMN ? destinationEditable : strategyEditable;
        }

        @Override
        public TableCellEditor getCellEditor() {
            if (editor == null && isEditable()) {
                if (column == DESTINATION_COLUMN) {
                    ConfirmDestinationEditor destinationEditor = new ConfirmDestinationEditor();
                    destinationEditor.setSide(getTType());
                    editor = destinationEditor;
                } else {
                    BrokerStrategyEditor strategyEditor = BrokerStrategyEditor.BROKER_STRATEGY_EDITOR.apply(null);
                    strategyEditor.setDestination(getDestination());
                    strategyEditor.setSide(getTType());
                    editor = strategyEditor;
                }
            }
            return editor;
        }

        private void clearEditor() {
            if (editor instanceof BrokerStrategyEditor) {
                ((BrokerStrategyEditor) editor).cleanup();
            }
            editor = null;
        }

        @Override
        public TableCellRenderer getCellRenderer() {
            return null;
        }

        @Override
        public int getColumnKey() {
            return key;
        }

        @Override
        public JPopupMenu getPopupEditor() {
            return null;
        }
    }
}
