/*
 * A JTable subclass that replaces the standard keyboard navigation with its own, which skips cells
 * judged not traversable and can start editing or pass focus out of the table. The action map
 * entries route keys to the private *Action methods. These locate a target through
 * findTraversableCell and findTraversableCellOnRow and then call changeSelection. changeSelection
 * also redirects mouse selections, commits an open editor when the target cell changes, and may
 * open a new editor. Whether a cell is traversable depends on its column width, a map keyed by
 * column identifier or header value, an optional model interface and the traversal mode. cleanup
 * detaches the actions and the model once, after which changeSelection behaves like the plain
 * JTable.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NTablePlus extends JTable implements FocusListener {
    /**
     * Starts at -1 until setPreferredRows stores a value.
     */
    private int preferredRows = -1;

    private Logger log = LoggerFactory.getLogger(getClass());

    public enum CellTraversal {
        NORMAL, EDITABLE_ONLY,
    }

    /**
     * Read by isCellTraversable; EDITABLE_ONLY makes a cell traversable only when it is editable,
     * and only after the column map and the model interface have given no answer.
     */
    private CellTraversal cellTraversalMode = CellTraversal.NORMAL;
    /**
     * Keys are column identifiers or header values, compared with equals; a stored null flag
     * counts as no entry, because lookups treat null as absent.
     */
    private Map<Object, Boolean> cellTraversalMap = new HashMap<Object, Boolean>();
    /**
     * When true, changeSelection moves a selection aimed at a non-traversable cell to a nearby
     * traversable one.
     */
    private boolean forceMouseClickToTraversableCell = false;
    /**
     * When true, moving past the last or before the first traversable cell commits the edit,
     * clears the selection and passes focus to the next or previous component; when false, forward
     * movement wraps to the first cell and backward movement stops.
     */
    private boolean transferFocusOutOnLastCell = false;
    /**
     * When true, changeSelection opens the editor on the newly selected cell if that cell is
     * editable.
     */
    private boolean autoInvokeEditor = false;
    /**
     * Set once by cleanup; after that, changeSelection skips all the custom logic.
     */
    private boolean disposed = false;

    /**
     * Constructs a default <code>NTablePlus</code> that is initialized
     * with a default data model, a default column model, and a default
     * selection model.
     *
     * @see #createDefaultDataModel
     * @see #createDefaultColumnModel
     * @see #createDefaultSelectionModel
     */
    public NTablePlus() {
        super();
        initPrivate();
    }

    /**
     * Constructs a <code>NTablePlus</code> that is initialized with
     * <code>tModel</code> as the data model, <code>tcModel</code> as the
     * column model, and a default selection model.
     */
    public NTablePlus(TableModel tModel, TableColumnModel tcModel) {
        super(tModel, tcModel);
        initPrivate();
    }

    /**
     * Constructs a <code>NTablePlus</code> for <code>model</code>
     * and a default column model, and default selection model.
     */
    public NTablePlus(TableModel model) {
        super(model);
        initPrivate();
    }

    /**
     * Setup shared by every constructor: the table listens to its own focus, acts as a focus
     * traversal policy provider and selects single cells, and the custom key actions are installed
     * before the subclass hook runs.
     */
    private void initPrivate() {
        this.addFocusListener(this);
        setFocusTraversalPolicyProvider(true);
        setCellSelectionEnabled(true);
        initTraversalActions();
        initSubclass();
    }

    /**
     * Called from this class's constructors, so a subclass's own field initializers have not yet
     * run when it executes.
     */
    protected void initSubclass() {
    }

    /**
     * Runs once: it discards any open edit without saving it, removes the custom key actions and
     * installs an empty DefaultTableModel in place of the current model.
     */
    public void cleanup() {
        if (!disposed) {
            disposed = true;
            cancelAndCloseEditor();
            removeLocalActions();
            super.setModel(new DefaultTableModel());
        }
    }


    public void setPreferredRows(int rows) {
        preferredRows = rows;
    }

    /**
     * When focus arrives on a table that has rows but no selection, this picks a start cell. If
     * focus came from the component that follows the table in traversal order (a backward move),
     * the last traversable cell is selected; otherwise the first traversable cell of the first
     * traversable row is selected. Focus with no opposite component, or with one that has no
     * parent, leaves the selection empty.
     */
    public void focusGained(FocusEvent e) {
        Component comp = e.getOppositeComponent();
        if (getRowCount() > 0 && getSelectedRow() == -1 && comp != null && comp.getParent() != null) {
            if (comp == getTransferFocusComponent(true)) {
                endRowEndColumnAction();
            } else {
                homeRowAction();
            }
        }
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Finds the component the focus traversal policy would place after the table (forward) or
     * before it. The loop climbs past focus cycle roots that are hidden, not focusable or
     * disabled, and each skipped root becomes the component to step from. Returns null when no
     * usable root exists.
     */
    private Component getTransferFocusComponent(boolean forward) {
        Component toFocus = null;
        Container rootAncestor = getFocusCycleRootAncestor();
        Component comp = this;
        while (rootAncestor != null &&
                (!(rootAncestor.isShowing() && rootAncestor.isFocusable() && rootAncestor.isEnabled()))) {
            comp = rootAncestor;
            rootAncestor = comp.getFocusCycleRootAncestor();
        }
        if (rootAncestor != null) {
            FocusTraversalPolicy policy = rootAncestor.getFocusTraversalPolicy();

            if (forward) {
                toFocus = policy.getComponentAfter(rootAncestor, comp);
            } else {
                toFocus = policy.getComponentBefore(rootAncestor, comp);
            }
        }
        return toFocus;
    }

    /**
     * A null or empty name is ignored; a null flag effectively clears the override, since lookups
     * treat a null value as absent.
     */
    public void setCellTraversal(String columnPropertyName, Boolean focusable) {
        if (columnPropertyName != null && columnPropertyName.length() > 0) {
            cellTraversalMap.put(columnPropertyName, focusable);
        }
    }

    public void setCellTraversalMode(CellTraversal cellTraversalMode) {
        // A null mode is turned into NORMAL, so the field never holds null after this call.
        if (cellTraversalMode == null) {
            cellTraversalMode = CellTraversal.NORMAL;
        }
        this.cellTraversalMode = cellTraversalMode;
    }

    public void setTransferFocusOutOnLastCell(boolean transferFocusOutOnLastCell) {
        this.transferFocusOutOnLastCell = transferFocusOutOnLastCell;
    }

    public void setAutoInvokeEditor(boolean autoInvokeEditor) {
        this.autoInvokeEditor = autoInvokeEditor;
    }

    public void setForceMouseClickToTraversableCell(boolean forceMouseClickToTraversableCell) {
        this.forceMouseClickToTraversableCell = forceMouseClickToTraversableCell;
    }

    /**
     * Row and column are view indices. Decision order: a zero-width column is never traversable;
     * then an explicit map entry for the column identifier, then one for the header value; then
     * the model, if it implements NTableModelCellTraversal; finally EDITABLE_ONLY defers to
     * isCellEditable, while NORMAL allows every cell.
     */
    private boolean isCellTraversable(int row, int column) {
        CellTraversal traversalMode = cellTraversalMode;
        if (traversalMode == null) {
            traversalMode = CellTraversal.NORMAL;
        }
        {
            Object columnIdentifier = null;
            Object columnName = null;
            TableColumnModel cmodel = this.getColumnModel();
            TableColumn tcolumn = cmodel.getColumn(column);
            if (tcolumn != null) {
                if (tcolumn.getWidth() == 0) {
                    return false;
                }
                columnIdentifier = tcolumn.getIdentifier();
                columnName = tcolumn.getHeaderValue();
            }
            if (columnIdentifier != null) {
                Boolean focusAllowed = cellTraversalMap.get(columnIdentifier);
                if (focusAllowed != null) {
                    return focusAllowed.booleanValue();
                }
            }
            // This is a reference comparison. TableColumn.getIdentifier falls back to the header
            // value when no identifier is set, so the two are often the same object and a second
            // lookup would only repeat the first.
            if (columnName != null && columnName != columnIdentifier) {
                Boolean focusAllowed = cellTraversalMap.get(columnName);
                if (focusAllowed != null) {
                    return focusAllowed.booleanValue();
                }
            }
        }
        {
            TableModel model = getModel();
            if (model instanceof NTableModelCellTraversal) {
                NTableModelCellTraversal traversalModel = (NTableModelCellTraversal) model;
                // The model is asked with model indices, so sorting or moving columns in the view
                // does not change its answer.
                return traversalModel.isCellTraversable(convertRowIndexToModel(row), convertColumnIndexToModel(column));
            }
        }
        if (traversalMode == CellTraversal.EDITABLE_ONLY) {
            return isCellEditable(row, column);
        }
        return true;
    }

    /**
     * After the superclass starts editing, this finds the real text component inside a spinner
     * editor or an editable combo box. It selects that component's text so typing replaces the
     * value and queues a focus request for it. Any exception in these steps is logged without
     * undoing the edit, and the row is then scrolled into view.
     */
    public boolean editCellAt(int row, int column, java.util.EventObject e) {
        boolean editing = super.editCellAt(row, column, e);
        if (editing) {
            try {
                Component comp = getEditorComponent();
                if (comp instanceof JSpinner) {
                    comp = ((JSpinner) comp).getEditor();
                    if (comp instanceof JSpinner.DefaultEditor) {
                        comp = ((JSpinner.DefaultEditor) comp).getTextField();
                    }
                } else if (comp instanceof JComboBox) {
                    JComboBox combo = (JComboBox) comp;
                    if (combo.isEditable()) {
                        comp = combo.getEditor().getEditorComponent();
                    }
                }
                if (comp != null) {
                    if (comp instanceof javax.swing.JTextField) {
                        ((javax.swing.JTextField) comp).selectAll();
                    }
                    final Component c = comp;
                    // The focus request is queued to run after the current event has been handled
                    // rather than immediately.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            c.requestFocus();
                        }
                    });
                }
            } catch (Exception ex) {
                log.error("Error editing cell (" + row + "," + column + ")", ex);
            }
            makeRowVisible(row);
        }
        return editing;
    }

    /**
     * Sets the row and column selection to the indicated location.
     * Overrides the default implementation so that non-traversable
     * cells are not allowed to be selected with the mouse, if
     * forceMouseClickToTraversableCell is true.
     *
     * @see #setRowSelectionInterval
     * @see #setColumnSelectionInterval
     * @see #setForceMouseClickToTraversableCell
     */
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        if (disposed) {
            super.changeSelection(row, column, toggle, extend);
            return;
        }
        if (row < 0) {
            row = 0;
        }
        if (column < 0) {
            column = 0;
        }
        if (!isCellTraversable(row, column) && forceMouseClickToTraversableCell) {
            CellRC cell = findTraversableCellOnRow(row, column, true);
            if (cell == null) {
                cell = findTraversableCellOnRow(row, column, false);
                if (cell == null) {
                    cell = findTraversableCell(row + 1, -1, true);
                    if (cell == null) {
                        cell = findTraversableCell(row - 1, -1, false);
                    }
                    if (cell != null) {
                        CellRC cell2 = findTraversableCellOnRow(cell.r, column, true);
                        if (cell2 == null) {
                            cell2 = findTraversableCellOnRow(cell.r, column, false);
                        }
                        if (cell2 != null) {
                            cell = cell2;
                        }
                    }
                }
            }
            if (cell != null) {
                row = cell.r;
                column = cell.c;
            }
        }
        // The selection is always reduced to a single cell; toggle and extend requests are
        // ignored.
        toggle = false;
        extend = false;
        int currentSelectedRow = getSelectedRow();
        int currentSelectedColumn = getSelectedColumn();
        boolean editCellChanged = true;
        // Moving to a different cell commits the current editor through stopCellEditing.
        // Reselecting the cell being edited leaves its editor open and does not reopen it.
        if (isEditing()) {
            int editRow = getEditingRow();
            int editColumn = getEditingColumn();
            if (row == editRow && column == editColumn) {
                editCellChanged = false;
            } else {
                saveAndCloseEditor();
            }
        }
        // The superclass is called only when the target differs from the current selection.
        if (row != currentSelectedRow ||
                column != currentSelectedColumn) {
            super.changeSelection(row, column, toggle, extend);
        }
        if (editCellChanged) {
            // The editor is opened only when the edited cell actually changed, so reselecting the
            // cell being edited does not restart editing.
            if (isCellEditable(row, column) && autoInvokeEditor) {
                editCellAt(row, column);
            }
        }
    }

    /**
     * Puts entries under the standard JTable action names into this table's action map, so the
     * existing key bindings call this class's navigation. The extend-selection variants map to the
     * same actions, so no range is ever extended. Both the next-row-cell and next-column-cell
     * actions go to nextCellAction, so each steps cell by cell across rows.
     */
    private void initTraversalActions() {
        ActionMap amap = this.getActionMap();

        Action nextRowAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                nextRowAction();
            }
        };
        Action prevRowAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                previousRowAction();
            }
        };
        Action homeRowAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                homeRowAction();
            }
        };
        Action endRowAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                endRowAction();
            }
        };
        Action nextCellAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                nextCellAction();
            }
        };
        Action prevCellAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                previousCellAction();
            }
        };
        Action homeCellAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                homeCellAction();
            }
        };
        Action endCellAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                endCellAction();
            }
        };

        amap.put("selectNextRow", nextRowAction);
        amap.put("selectPreviousRow", prevRowAction);
        amap.put("selectNextRowExtendSelection", nextRowAction);
        amap.put("selectPreviousRowExtendSelection", prevRowAction);
        amap.put("selectFirstRow", homeRowAction);
        amap.put("selectLastRow", endRowAction);
        amap.put("selectFirstRowExtendSelection", homeRowAction);
        amap.put("selectLastRowExtendSelection", endRowAction);

        amap.put("selectNextRowCell", nextCellAction);
        amap.put("selectPreviousRowCell", prevCellAction);
        amap.put("selectNextColumn", nextCellAction);
        amap.put("selectPreviousColumn", prevCellAction);
        amap.put("selectNextColumnExtendSelection", nextCellAction);
        amap.put("selectPreviousColumnExtendSelection", prevCellAction);
        amap.put("selectNextColumnCell", nextCellAction);
        amap.put("selectPreviousColumnCell", prevCellAction);
        amap.put("selectFirstColumn", homeCellAction);
        amap.put("selectLastColumn", endCellAction);
        amap.put("selectFirstColumnExtendSelection", homeCellAction);
        amap.put("selectLastColumnExtendSelection", endCellAction);
    }

    /**
     * Removes exactly the entries installed by initTraversalActions, so those names fall back to
     * the parent action map supplied by the look and feel.
     */
    private void removeLocalActions() {
        ActionMap amap = this.getActionMap();

        amap.remove("selectNextRow");
        amap.remove("selectPreviousRow");
        amap.remove("selectNextRowExtendSelection");
        amap.remove("selectPreviousRowExtendSelection");
        amap.remove("selectFirstRow");
        amap.remove("selectLastRow");
        amap.remove("selectFirstRowExtendSelection");
        amap.remove("selectLastRowExtendSelection");

        amap.remove("selectNextRowCell");
        amap.remove("selectPreviousRowCell");
        amap.remove("selectNextColumn");
        amap.remove("selectPreviousColumn");
        amap.remove("selectNextColumnExtendSelection");
        amap.remove("selectPreviousColumnExtendSelection");
        amap.remove("selectNextColumnCell");
        amap.remove("selectPreviousColumnCell");
        amap.remove("selectFirstColumn");
        amap.remove("selectLastColumn");
        amap.remove("selectFirstColumnExtendSelection");
        amap.remove("selectLastColumnExtendSelection");
    }

    /**
     * With no selection, this starts at the first traversable row. Otherwise it steps one column
     * right, wrapping to column 0 of the next row, and searches forward. Example: with 3 columns
     * and cell (1,2) selected, the search starts at (2,0). When no cell is left, it either
     * transfers focus out or wraps to the first traversable cell.
     */
    private void nextCellAction() {
        int row = getSelectedRow();
        int column = getSelectedColumn();
        if (row == -1 || column == -1) {
            homeRowAction();
        } else {
            column++;
            if (column >= getColumnCount()) {
                column = 0;
                row++;
            }
            CellRC cell = findTraversableCell(row, column, true);
            if (cell != null) {
                changeSelection(cell.r, cell.c, false, false);
            } else {
                if (transferFocusOutOnLastCell) {
                    saveAndCloseEditor();
                    // The selection is cleared so that focusGained chooses a start cell again when
                    // focus returns.
                    clearSelection();
                    this.transferFocus();
                } else {
                    row = 0;
                    column = 0;
                    cell = findTraversableCell(row, column, true);
                    if (cell != null) {
                        changeSelection(cell.r, cell.c, false, false);
                    }
                }
            }
        }
    }

    /**
     * Mirrors nextCellAction but moves backward. Before the first traversable cell it does nothing
     * unless transferFocusOutOnLastCell is set; unlike the forward case, it never wraps.
     */
    private void previousCellAction() {
        int row = getSelectedRow();
        int column = getSelectedColumn();
        if (row == -1 || column == -1) {
            homeRowAction();
        } else {
            column--;
            if (column < 0) {
                column = getColumnCount() - 1;
                row--;
            }
            CellRC cell = findTraversableCell(row, column, false);
            if (cell != null) {
                changeSelection(cell.r, cell.c, false, false);
            } else {
                if (transferFocusOutOnLastCell) {
                    saveAndCloseEditor();
                    clearSelection();
                    this.transferFocusBackward();
                }
            }
        }
    }

    /**
     * Selects the first traversable cell on the current row; nothing happens if the row has none.
     */
    private void homeCellAction() {
        int row = getSelectedRow();
        if (row == -1) {
            homeRowAction();
        } else {
            CellRC cell = findTraversableCellOnRow(row, 0, true);
            if (cell != null) {
                changeSelection(cell.r, cell.c, false, false);
            }
        }
    }

    /**
     * Selects the last traversable cell on the current row, searching left from the last column.
     */
    private void endCellAction() {
        int row = getSelectedRow();
        if (row == -1) {
            homeRowAction();
        } else {
            CellRC cell = findTraversableCellOnRow(row, getColumnCount() - 1, false);
            if (cell != null) {
                changeSelection(cell.r, cell.c, false, false);
            }
        }
    }

    /**
     * Looks for the next row below that has any traversable cell, but keeps the current column
     * instead of the found cell's column. On the last row, nothing happens.
     */
    private void nextRowAction() {
        int row = getSelectedRow();
        if (row == -1) {
            homeRowAction();
        } else {
            row++;
            CellRC cell = findTraversableCell(row, -1, true);
            if (cell != null) {
                changeSelection(cell.r, getSelectedColumn(), false, false);
            }
        }
    }

    /**
     * Upward counterpart of nextRowAction; it also keeps the current column, and on the first row
     * it does nothing.
     */
    private void previousRowAction() {
        int row = getSelectedRow();
        if (row == -1) {
            homeRowAction();
        } else {
            row--;
            CellRC cell = findTraversableCell(row, -1, false);
            if (cell != null) {
                changeSelection(cell.r, getSelectedColumn(), false, false);
            }
        }
    }

    /**
     * Selects the first traversable cell in the table, scanning rows from the top.
     */
    private void homeRowAction() {
        CellRC cell = findTraversableCell(0, -1, true);
        if (cell != null) {
            changeSelection(cell.r, cell.c, false, false);
        }
    }

    /**
     * Finds the last row that has a traversable cell and selects its column 0, then lets
     * homeCellAction move to the first traversable cell in that row.
     */
    private void endRowAction() {
        CellRC cell = findTraversableCell(getRowCount() - 1, -1, false);
        if (cell != null) {
            changeSelection(cell.r, 0, false, false);
            homeCellAction();
        }
    }

    /**
     * Selects the last traversable cell, scanning backward from the bottom-right cell; focusGained
     * uses this when focus enters the table backward.
     */
    private void endRowEndColumnAction() {
        CellRC cell = findTraversableCell(getRowCount() - 1, getColumnCount() - 1, false);
        if (cell != null) {
            changeSelection(cell.r, cell.c, false, false);
        }
    }

    /**
     * Scans rows from startRow in the given direction. Only the first row starts at startColumn;
     * each later row passes -1, meaning its first column (forward) or its last column (backward).
     * Example: forward from (2,3), this checks row 2 from column 3 on, then row 3 from column 0.
     * Returns null if startRow is out of range or no traversable cell remains.
     */
    private CellRC findTraversableCell(int startRow, int startColumn, boolean searchForward) {
        CellRC cell = null;
        int lastRow = getRowCount() - 1;
        if (startRow >= 0 && startRow <= lastRow) {
            if (searchForward) {
                for (int r = startRow, c = startColumn; r <= lastRow; r++, c = -1) {
                    cell = findTraversableCellOnRow(r, c, searchForward);
                    if (cell != null) {
                        break;
                    }
                }
            } else {
                for (int r = startRow, c = startColumn; r >= 0; r--, c = -1) {
                    cell = findTraversableCellOnRow(r, c, searchForward);
                    if (cell != null) {
                        break;
                    }
                }
            }
        }
        return cell;
    }

    /**
     * Returns null for a row outside the table. A startColumn of -1 becomes the first column when
     * searching forward and the last column when searching backward. The result is the first
     * traversable cell met.
     */
    private CellRC findTraversableCellOnRow(int row, int startColumn, boolean searchForward) {
        CellRC cell = null;
        if (row >= 0 && row < getRowCount()) {
            int lastColumn = getColumnCount() - 1;
            if (searchForward) {
                if (startColumn == -1) {
                    startColumn = 0;
                }
                for (int c = startColumn; c <= lastColumn; c++) {
                    if (isCellTraversable(row, c)) {
                        cell = new CellRC(row, c);
                        break;
                    }
                }
            } else {
                if (startColumn == -1) {
                    startColumn = lastColumn;
                }
                for (int c = startColumn; c >= 0; c--) {
                    if (isCellTraversable(row, c)) {
                        cell = new CellRC(row, c);
                        break;
                    }
                }
            }
        }
        return cell;
    }

    /**
     * An immutable pair of view row and column indices.
     */
    private static class CellRC {
        public final int r;
        public final int c;

        public CellRC(int r, int c) {
            this.r = r;
            this.c = c;
        }
    }

    /**
     * Out-of-range rows are ignored. A row at or above the topmost visible row is scrolled to the
     * top, and a row at or below the bottom visible row is scrolled to the bottom, so even a
     * partly visible edge row is aligned. Rows strictly between them are left alone.
     */
    public void makeRowVisible(int row) {
        if (row < 0 || row >= getRowCount()) {
            return;
        }
        {
            int top = getTopVisibleIndex();
            if (row <= top) {
                scrollToTopRow(row);
                return;
            }
        }
        {
            int bottom = getBottomVisibleIndex();
            if (row >= bottom) {
                scrollToBottomRow(row);
            }
        }
    }

    /**
     * Adjusts scroll position so that the row at index is at the top.
     */
    public void scrollToTopRow(int row) {
        Rectangle visibleRect = getVisibleRect();
        Rectangle cellRect = getCellRect(row, 0, true);
        visibleRect.y = cellRect.y;
        scrollRectToVisible(visibleRect);
    }

    /**
     * Adjusts scroll position so that the row at index is at the bottom.
     */
    public void scrollToBottomRow(int row) {
        Rectangle visibleRect = getVisibleRect();
        Rectangle cellRect = getCellRect(row, 0, true);
        // Example: a row at y=200 with height 20 in a viewport 100 high gives a visible y of 120,
        // so the row's bottom edge meets the viewport's bottom edge.
        visibleRect.y = cellRect.y + cellRect.height - visibleRect.height;
        scrollRectToVisible(visibleRect);
    }

    /**
     * Returns the top visible row in the viewport.
     */
    public int getTopVisibleIndex() {
        Point p = getVisibleRect().getLocation();
        int r = rowAtPoint(p);
        // When the point is on no row, as in an empty table, 0 is used.
        if (r == -1) {
            r = 0;
        }
        return r;
    }

    /**
     * Returns the bottom visible row in the viewport.
     */
    public int getBottomVisibleIndex() {
        Rectangle rect = getVisibleRect();
        Point p = rect.getLocation();
        // The -1 keeps the point on the last pixel line inside the viewport.
        p.y += rect.height - 1;
        int r = rowAtPoint(p);
        // When the viewport reaches below the last row, the row count is returned, which is one
        // past the last index, so no existing row counts as at or below the bottom.
        if (r == -1) {
            r = getRowCount();
        }
        return r;
    }

    /**
     * Discards the current edit through cancelCellEditing; any exception is swallowed without
     * logging.
     */
    public void cancelAndCloseEditor() {
        try {
            TableCellEditor currentEditor = getCellEditor();
            if (currentEditor != null) {
                currentEditor.cancelCellEditing();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Commits the current edit through stopCellEditing. The boolean result is ignored, so an
     * editor that refuses to stop stays open.
     */
    public void saveAndCloseEditor() {
        try {
            TableCellEditor currentEditor = getCellEditor();
            if (currentEditor != null) {
                currentEditor.stopCellEditing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A table model may implement this to decide traversability per cell using model indices;
     * explicit column map entries still take precedence.
     */
    public interface NTableModelCellTraversal {
        public boolean isCellTraversable(int row, int column);
    }

}
