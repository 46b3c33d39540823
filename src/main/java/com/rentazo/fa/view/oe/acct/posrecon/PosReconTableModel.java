/*
 * Shows reconciliation rows in a JTable as fifteen columns: identifying fields, two blocks of
 * checkbox, side, quantity and average price, then a reason and a reconciled-info string. Cell
 * values are read straight from the PosReconTableRow objects. isUseFileSource decides which block
 * shows which data: the left block gets either the source values with the useFile flag, or the
 * current values with the useNeo flag, and the right block gets the other set. Editing a checkbox
 * sets one flag and clears the other. For a reconciled row with no reason, it then opens the
 * reason editor on the parent table. setInitialValues presets the flags from each row's recon
 * type.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class PosReconTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
    // order of COL_HDRS MUST match order of the static int fields below
    private static final String[] COL_HDRS = { "Description", // 0
        "Symbol",          // 1
        "Exch",            // 2
        "Currency",        // 3
        "Ref. ID",         // 4
        "",                // 5 checkbox use neo
        "Side",            // 6 neo
        "Qty",             // 7 neo
        "AvgPx",           // 8 neo
        "",                // 9 checkbox use file
        "Side",            // 10 file
        "Qty",             // 11 file
        "AvgPx",           // 12 file
        "Reason",          // 13
        "" };              // 14 reconciled info

    /**
     * Columns 5 to 8 form the left block and 9 to 12 the right block; what they show swaps with
     * isUseFileSource.
     */
    static final int COL_DESC     = 0;
    static final int COL_SYMBOL   = 1;
    static final int COL_EXCH     = 2;
    static final int COL_CURRENCY = 3;
    static final int COL_REF_ID   = 4;

    static final int COL_USE_NEO  = 5;
    static final int COL_SIDE     = 6;
    static final int COL_QTY      = 7;
    static final int COL_AVG_PX   = 8;

    static final int COL_USE_FILE = 9;
    static final int COL_SIDE_F   = 10;
    static final int COL_QTY_F    = 11;
    static final int COL_AVG_PX_F = 12;

    static final int COL_REASON   = 13;
    static final int COL_RECONCILED  = 14;

    /**
     * Kept by reference. The row count is taken from its size only once, in the constructor, so
     * rows added to the list later are not shown.
     */
    private final List<PosReconTableRow> rowDataList;
    /**
     * When false, the checkbox columns hold "" as String values and no cell is editable.
     */
    private final boolean useCheckBoxes;
    /**
     * True puts the source values and the useFile flag in the left block.
     */
    private final boolean isUseFileSource; // which side is master (left or right)

    /**
     * Creates a new instace of PosReconTableModel
     */
    public PosReconTableModel(List<PosReconTableRow> rowDataList, boolean useCheckBoxes, boolean isFileSource) {
        // DefaultTableModel receives the headers and one empty row per list entry; it supplies the
        // row count, column count and column names.
        super(COL_HDRS, rowDataList.size());
        this.rowDataList = rowDataList;
        this.useCheckBoxes = useCheckBoxes;
        this.isUseFileSource = isFileSource;
    }

    public boolean getIsUseFileSource() {
        return isUseFileSource;
    }

    /**
     * Presets flags only for recon types above 10, using the last digit: 25 gives 5 and sets
     * useFile, 36 gives 6 and sets useNeo, and any other digit leaves both flags as they are.
     * Nothing happens when checkboxes are off, and a single data-changed event follows the whole
     * loop.
     */
    public void setInitialValues() {
        if (useCheckBoxes) {
            for (int row=0; row < rowDataList.size(); row++) {
                PosReconTableRow rowData = getRowData(row);
                int type = rowData.getReconType();
                if (type > 10) {
                    int type2 = type % 10;
                    switch (type2) {
                        case 5: rowData.setUseFile(true); break;
                        case 6: rowData.setUseNeo(true); break;
                    }
                }
            }
            fireTableDataChanged();
        }
    }

    /**
     * used by parent dialog for assembling list of oe messages to send back to the server
     */
    public PosReconTableRow getRowData(int row) {
        return rowDataList.get(row);
    }

    public synchronized boolean isReconciled(int row) {
        PosReconTableRow rowData = getRowData(row);
        return rowData.isReconciled();
    }

    @Override
    public Class<?> getColumnClass(int col) {
        Class<?> retval;
        switch (col) {
            case COL_USE_NEO:
            case COL_USE_FILE:
                // Boolean makes the JTable draw these cells as checkboxes; String matches the ""
                // that getValueAt returns when checkboxes are off.
                retval = useCheckBoxes ? Boolean.class : String.class;
                break;
            default:
                // DefaultTableModel reports Object for every other column.
                retval = super.getColumnClass(col);
        }
        return retval;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        boolean retval = false;
        final boolean isEditable = true;
        // Only the two checkbox columns and the reason column are editable, in every row, and only
        // when checkboxes are on.
        if (useCheckBoxes) {
            switch (col) {
                case COL_USE_NEO: retval = isEditable; break;
                case COL_USE_FILE: retval = isEditable; break;
                case COL_REASON: retval = isEditable; break;
            }
        }
        return retval;
    }

    @Override
    public void setValueAt(Object aValue, int row, int col) {

        final PosReconTableRow rowData = rowDataList.get(row);

        switch (col) { // only these types should call fireTableChanged
            case COL_USE_NEO: {
                boolean useNeoBool = ((Boolean) aValue).booleanValue();
                // if Neo column has been activated for a row, it should remove the file column selection
                // and vice versa

                if (getIsUseFileSource()) {
                    rowData.setUseFile(useNeoBool);
                    rowData.setUseNeo(!useNeoBool);
                } else {
                    rowData.setUseNeo(useNeoBool);
                    rowData.setUseFile(!useNeoBool);
                }

                checkToActivateReason(row, rowData);
                fireTableDataChanged();
                break;
            }
            case COL_USE_FILE: {
                boolean useFileBool = ((Boolean) aValue).booleanValue();
                // Mirrors the left box: with isUseFileSource false, checking the right box sets
                // useFile true and useNeo false.
                if (getIsUseFileSource()) {
                    rowData.setUseFile(!useFileBool);
                    rowData.setUseNeo(useFileBool);
                } else {
                    rowData.setUseNeo(!useFileBool);
                    rowData.setUseFile(useFileBool);
                }
                checkToActivateReason(row, rowData);
                fireTableDataChanged();
                break;
            }
            case COL_REASON: {
                // setReason cuts values longer than its limit and throws on null.
                rowData.setReason((String) aValue);
                fireTableDataChanged();
                break;
            }
        }

        // Also stores the raw value in DefaultTableModel's own data and fires a cell update.
        // getValueAt never reads that copy, so displayed values still come from the row objects.
        super.setValueAt(aValue, row, col);
    }

    /**
     * A JTable registers itself as a listener of its model. Any other first listener gives null,
     * and then no editor is opened.
     */
    private JTable getParentJTable() {
        JTable retval = null;
        final TableModelListener[] listeners = getTableModelListeners();

        // only the first listener is checked; it should be the parent
        if (listeners.length > 0) {
            final TableModelListener listener = listeners[0];
            if (listener instanceof JTable) {
                retval = (JTable) listener;
            }
        }
        return retval;
    }

    private void checkToActivateReason(int row, PosReconTableRow rowData) {
        // if a reason already exists (usually because row has already been reconciled and the reason was in the neo
        // record cache), then don't go through this process of auto activating it
        String reason = rowData.getReason();
        if ((reason != null) && !reason.isEmpty()) {
            return;
        }

        // for reconciled records, open the reason editor
        if (isReconciled(row)) {
            final JTable table = getParentJTable();
            if (table != null) {
                // Runs after the current event has finished, so the checkbox edit and the
                // data-changed refresh are done first. The reason column's editor must be a
                // PosReconReasonCellEditor that returns an NJComboBox, or the casts throw.
                SwingUtilities.invokeLater(() -> {
                    table.editCellAt(row, COL_REASON);
                    PosReconReasonCellEditor editor = (PosReconReasonCellEditor) table.getCellEditor(row, COL_REASON);
                    NJComboBox combo = (NJComboBox) editor.getTableCellEditorComponent(table, null, true, row, COL_REASON);
                    combo.grabFocus();
                });
            }
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object retval = null;
        PosReconTableRow rowData = rowDataList.get(row);
        switch (col) {
            case COL_DESC:
                retval = rowData.getDescription();
                break;

            case COL_SYMBOL:
                SymbolData symbolData = rowData.getSymbolData();
                // Uses the live symbol data's preferred string; falls back to the raw symbol from
                // the message when there is no symbol data or that string is null.
                retval = (symbolData == null) ? null : symbolData.getPreferredSymbolString();
                if (retval == null) {
                    retval = rowData.getSymbolString();
                }
                break;

            case COL_EXCH:
                retval = rowData.getExchangeString();
                break;

            case COL_CURRENCY:
                retval = rowData.getCurrencyString();
                break;

            case COL_REF_ID:
                retval = rowData.getRefIdString();
                break;

            // The left checkbox reads useFile when the file side is master and useNeo otherwise;
            // it is "" when checkboxes are off.
            case COL_USE_NEO:
                if (isUseFileSource) {
                    retval = useCheckBoxes ? Boolean.valueOf(rowData.getUseFile()) : "";
                } else {
                    retval = useCheckBoxes ? Boolean.valueOf(rowData.getUseNeo()) : "";
                }
                break;

            // The left block reads the source fields when isUseFileSource is true and the current
            // fields otherwise; the right block below does the reverse.
            case COL_SIDE:
                if (isUseFileSource) {
                    retval = rowData.getSourceSide();
                } else {
                    retval = rowData.getCurrentSide();
                }
                break;

            case COL_QTY:
                if (isUseFileSource) {
                    retval = rowData.getSourceQty();
                } else {
                    retval = rowData.getCurrentQty();
                }
                break;

            case COL_AVG_PX:
                if (isUseFileSource) {
                    retval = rowData.getSourcePrice();
                } else {
                    retval = rowData.getCurrentPrice();
                }
                break;

            case COL_USE_FILE:
                if (isUseFileSource) {
                    retval = useCheckBoxes ? Boolean.valueOf(rowData.getUseNeo()) : "";
                } else {
                    retval = useCheckBoxes ? Boolean.valueOf(rowData.getUseFile()) : "";
                }
                break;

            case COL_SIDE_F:
                if (isUseFileSource) {
                    retval = rowData.getCurrentSide();
                } else {
                    retval = rowData.getSourceSide();
                }
                break;

            case COL_QTY_F:
                if (isUseFileSource) {
                    retval = rowData.getCurrentQty();
                } else {
                    retval = rowData.getSourceQty();
                }
                break;

            case COL_AVG_PX_F:
                if (isUseFileSource) {
                    retval = rowData.getCurrentPrice();
                } else {
                    retval = rowData.getSourcePrice();
                }
                break;

            case COL_REASON:
                retval = rowData.getReason();
                break;

            case COL_RECONCILED:
                retval = rowData.getReconciledInfoBlob();
                break;
        }
        // Columns outside 0 to 14 match no case and return null.
        return retval;
    }

    /**
     * Reads both flags directly, so the answer does not depend on which block displays which flag.
     */
    public boolean isAnyCheckBoxSelected(int row) {
        PosReconTableRow rowData = getRowData(row);
        boolean useNeo = rowData.getUseNeo();
        boolean useFile = rowData.getUseFile();

        return (useNeo || useFile);
    }

    /**
     * Gives "Description,Symbol,Exch,..." with the three empty headers as empty fields.
     */
    public static String getColumnHeadersAsCsvString() {
        return stringArrayToCsvString(COL_HDRS);
    }

    /**
     * Joins the entries with commas and no quoting, so empty entries become empty fields: {"a",
     * "", "b"} gives "a,,b". The loop's trailing comma is removed at the end. An empty array gives
     * "", and a null array throws.
     */
    public static String stringArrayToCsvString(String[] strA) {
        String retval = "";
        if (strA.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : strA) {
                sb.append(s).append(",");
            }
            retval = sb.deleteCharAt(sb.length() - 1).toString();
        }
        return retval;
    }

}
