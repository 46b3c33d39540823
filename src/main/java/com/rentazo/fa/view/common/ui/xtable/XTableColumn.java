package com.rentazo.fa.view.common.ui.xtable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * One column of an XTable: its name (what rows match with isNamed), the header text, the OE
 * message field ids its value comes from (for rows that show a message), and its editor and
 * renderer (XTable's default renditor when null). A column may also hold one value that every
 * row shows in it, such as a button.
 */
public class XTableColumn {
    private final String name;
    private String displayName;
    private int oeFieldId;
    private int ccyOeFieldId;
    private TableCellEditor editor;
    private TableCellRenderer renderer;
    private Object fixedValue;
    private XTable table;
    private int colIndex = -1;
    private boolean allowReordering = true;
    private boolean useTypeAhead = false;

    public XTableColumn(String name) {
        this.name = name;
    }

    public XTableColumn(String name, int oeFieldId) {
        this(name);
        this.oeFieldId = oeFieldId;
    }

    /**
     * @param displayName the header text, where it differs from the name
     */
    public XTableColumn(String name, String displayName) {
        this(name);
        this.displayName = displayName;
    }

    public XTableColumn(String name, XTableRenditor renditor) {
        this(name, renditor, renditor);
    }

    public XTableColumn(String name, int oeFieldId, XTableRenditor renditor) {
        this(name, oeFieldId, renditor, renditor);
    }

    /**
     * @param ccyOeFieldId the field holding the currency the amount in oeFieldId is formatted in
     */
    public XTableColumn(String name, int oeFieldId, int ccyOeFieldId, XTableRenditor renditor) {
        this(name, oeFieldId, renditor, renditor);
        this.ccyOeFieldId = ccyOeFieldId;
    }

    public XTableColumn(String name, TableCellEditor editor, TableCellRenderer renderer) {
        this(name);
        this.editor = editor;
        this.renderer = renderer;
    }

    public XTableColumn(String name, int oeFieldId, TableCellEditor editor, TableCellRenderer renderer) {
        this(name, editor, renderer);
        this.oeFieldId = oeFieldId;
    }

    /**
     * @param fixedValue the value every row shows in this column
     */
    public XTableColumn(String name, Object fixedValue, TableCellEditor editor, TableCellRenderer renderer) {
        this(name, editor, renderer);
        this.fixedValue = fixedValue;
    }

    public String getName() {
        return name;
    }

    public boolean isNamed(String aName) {
        return name != null && name.equals(aName);
    }

    /**
     * The header text: the display name when one is set, else the name.
     */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getOeFieldId() {
        return oeFieldId;
    }

    public int getCcyOeFieldId() {
        return ccyOeFieldId;
    }

    public TableCellEditor getEditor() {
        return editor;
    }

    public TableCellRenderer getRenderer() {
        return renderer;
    }

    /**
     * Uses renditor to both draw and edit the column.
     */
    public void setRenditor(XTableRenditor renditor) {
        this.editor = renditor;
        this.renderer = renditor;
    }

    /**
     * The value every row shows in this column, or null when the rows give their own.
     */
    public Object getFixedValue() {
        return fixedValue;
    }

    public XTable getTable() {
        return table;
    }

    public void setTable(XTable table) {
        this.table = table;
        if (table != null && table.getClientProperty(ReorderGuard.class) == null) {
            ReorderGuard guard = new ReorderGuard(table);
            table.putClientProperty(ReorderGuard.class, guard);
            table.getColumnModel().addColumnModelListener(guard);
        }
    }

    /**
     * The column's index in its model.
     */
    public int getColIndex() {
        return colIndex;
    }

    void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    public boolean isAllowReordering() {
        return allowReordering;
    }

    /**
     * Whether the user may drag this column to another place.
     */
    public void setAllowReordering(boolean allowReordering) {
        this.allowReordering = allowReordering;
        if (table != null && table.getTableHeader() != null)
            table.getTableHeader().repaint();
    }

    public boolean isUseTypeAhead() {
        return useTypeAhead;
    }

    /**
     * Whether the column's editor completes the text typed into it from the known values.
     */
    public void setUseTypeAhead(boolean useTypeAhead) {
        this.useTypeAhead = useTypeAhead;
    }

    /**
     * Puts back a column move that shifts a column whose reordering is not allowed.
     */
    private static class ReorderGuard implements TableColumnModelListener {
        private final XTable table;
        private boolean restoring = false;

        ReorderGuard(XTable table) {
            this.table = table;
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
            int from = e.getFromIndex();
            int to = e.getToIndex();
            if (restoring || from == to || !(table.getModel() instanceof XTableModel))
                return;
            XTableColumn[] columns = ((XTableModel<?>) table.getModel()).getColumns();
            TableColumnModel cols = table.getColumnModel();
            boolean locked = false;
            for (int i = Math.min(from, to); i <= Math.max(from, to) && !locked; i++) {
                int modelIndex = cols.getColumn(i).getModelIndex();
                locked = modelIndex >= 0 && modelIndex < columns.length && !columns[modelIndex].isAllowReordering();
            }
            if (locked) {
                restoring = true;
                try {
                    cols.moveColumn(to, from);
                    if (table.getTableHeader() != null)
                        table.getTableHeader().setDraggedColumn(null);
                } finally {
                    restoring = false;
                }
            }
        }

        @Override
        public void columnAdded(TableColumnModelEvent e) {
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
