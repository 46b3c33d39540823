package com.rentazo.fa.view.qw;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.KeyedTable;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NavToolSettings;
import com.rentazo.fa.view.NavToolTipCallBack;
import com.rentazo.fa.view.NavToolTipProperties;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.NavPopup;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Quote table view. It shows one row per symbol in a keyed table inside a scroll pane and saves
 * its columns, sort, symbols and link state into a SettingsData layout under a caller-given name
 * prefix.
 */
public class QWTable
        extends View
        implements ListSelectionListener, TableColumnModelListener, LinkedComponent, GlobalGroupResultListener,
                   ClipboardOwner, CustomerFieldSymbolListChangedListener, SymbolListListener, FormattingHintable {
    private final QWKeyedTable ktable;
    private final QuoteTableModel model;
    private final JScrollPane scrollpane;
    NavPopup navPopup = null;
    private Font tableFont;

    private ActionListener editPaneActionListener = null; // we will have only one right now.
    private QWView parentQWView = null;
    private final boolean doPopup;
    private JMenuItem rollToNextContractMI;
    // enabled and shown only when the selected row has a next contract
    private JMenuItem insertNextContractMI;
    private JMenu insertContractsMenu;
    private JMenuItem openSpreadMatrixMI;
    private JMenuItem createUSBasisSpreadMi;
    private JMenuItem createUSBasisFlySpreadMi;
    private JMenuItem createMLSMI;
    private MouseEvent lastMouseEvent;
    private boolean gridOn = true;
    private String viewName;
    private boolean canSort = true;
    private String windowID = "QuoteF";
    private GroupList currentGroupList;
    private AutoExport autoExport;
    private boolean showFilterFields = true;
    private boolean isActionEventBlocked = false;
    private JSeparator nextContractSeparator = new JSeparator();
    private int defaultFieldListID = 0;

    /**
     * Moves every selected row up one place and keeps the same rows selected. It does nothing when
     * the first selected row is already row 0.
     */
    public void moveSelectionUp() {
        movingSelection = true;
        int[] rows = ktable.getSelectedRows();
        if (rows.length > 0 && rows[0] > 0) {
            try {
                // Per-row saves are suppressed while rows move, and the finally block restores
                // them even if a move throws. A single sync follows the moves instead of one save
                // per row.
                allowSavingSymbols = false;
                // first update the rows before repositioning the selection otherwise will loose selection
                for (int i = 0; i < rows.length; i++) {
                    int row = rows[i];
                    rows[i] = row - 1; // update the selected rows as they have been moved up
                    // Rows move in ascending order, so a selected block shifts as a unit. With A,
                    // B, C at rows 1, 2, 3 and rows {2, 3} selected, the rows become B, C, A and
                    // the selection becomes {1, 2}.
                    model.moveRowUp(row);
                }

                // Now reposition the selection in a second loop, after all rows have been moved

                for (int i = 0; i < rows.length; i++) {
                    int newRow = rows[i];
                    // The first index replaces the old selection and the rest are added to it.
                    // Otherwise rows from the old selection would stay selected.
                    if (i == 0) {
                        ktable.setRowSelectionInterval(newRow, newRow);
                    } else {
                        ktable.addRowSelectionInterval(newRow, newRow);
                    }
                }
                // This relies on the selection being non-empty, which the loop above guarantees.
                scrollToDisplaySelectedRows();
            } finally {
                allowSavingSymbols = true;
            }
            syncSaveSymbolsInGroup();
        }
        movingSelection = false;
    }

    /**
     * Selects the next row that has symbol data and wraps around the table, skipping rows whose
     * symbol is null. Forward searches below the selected row and then from the top. Backward
     * searches above it and then from the end. If no other row has a symbol, nothing changes.
     */
    public void moveToNextSymbol(boolean moveForward, boolean cycleSymbol) {
        KeyedTable keyedTable = getTable();
        int selectedRow = keyedTable.getSelectedRow();
        if (moveForward) {
            for (int row = selectedRow + 1; row < keyedTable.getRowCount(); row++) {
                SymbolData symbolData = getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(symbolData, row, cycleSymbol);
                    return;
                }
            }
            for (int row = 0; row < selectedRow; row++) {
                SymbolData symbolData = getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(symbolData, row, cycleSymbol);
                    return;
                }
            }
        } else {
            for (int row = selectedRow - 1; row >= 0; row--) {
                SymbolData symbolData = getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(symbolData, row, cycleSymbol);
                    return;
                }
            }

            for (int row = keyedTable.getRowCount(); row > selectedRow; row--) {
                SymbolData symbolData = getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(symbolData, row, cycleSymbol);
                    return;
                }
            }
        }
    }

    /**
     * Selection always moves. Windows are cycled to the symbol only when cycleSymbol is set.
     */
    private void propogateSymbol(SymbolData symbolData, int row, boolean cycleSymbol) {
        getTable().setRowSelectionInterval(row, row);
        if (cycleSymbol) {
            cycleWindows(symbolData);
        }
    }

    /**
     * Returns true only when a new popup was created and shown. It returns false while editing,
     * when the mouse has left the cell, when another window has focus, when quote tooltips are
     * disabled, when the row has no symbol, or when the current popup is busy.
     */
    private boolean reStartNavToolTip(KeyedTable table, int row, int col) {
        Point currentMousePoint =
                MouseInfo.getPointerInfo().getLocation(); // need to use system mouse location for popup window

        Rectangle r = table.getCellRect(row, col, false);
        boolean created = false;
        try {
            // The cell rectangle is converted to screen coordinates so it can be compared with the
            // system pointer. A table at (100, 200) with a cell at (40, 32) and size 80x16 gives
            // (140, 232, 80, 16). getLocationOnScreen throws when the table is not showing, which
            // the catch turns into false.
            int x = table.getLocationOnScreen().x + r.x;
            int y = table.getLocationOnScreen().y + r.y;
            Rectangle rect = new Rectangle(x, y, r.width, r.height);
            // hide any visible popup before deciding whether to show a new one

            if ((navPopup != null) && navPopup.isVisible()) {
                navPopup.hide();
            }

            // confirm that the table is not in edit mode

            if (table.isEditing()) {
                return false;
            }

            Container focusCont = table.getTopLevelAncestor();
            Window focusWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
            /* check mouse point is within cell rect which is always absolute on screen & focus is with enclosing window */
            if (rect.contains(currentMousePoint) && focusWindow != null && focusCont != null &&
                (focusWindow.equals(focusCont))) {
                // allow for null symbol data
                SymbolData symbolData = model.getSymbolAt(row);
                // respect tool tip enablement for market data quotes
                if (NavToolTipUtil.isEnabled(NavToolSettings.NAMES.marketData_quotes) && symbolData != null) {
                    NavToolTipProperties properties = new NavToolTipProperties();

                    properties.put("parent", this);
                    properties.put("rowObject", symbolData);
                    properties.put("symbolData", symbolData);

                    Object hoveredObject = table.getValueAt(row, col);
                    if (hoveredObject != null) {
                        properties.put("hoveredObject", hoveredObject);
                    }
                    properties.put("screenPoint", new Point(x, y));

                    NavToolTipCallBack callBack = new NavToolTipCallBack() {
                        @Override
                        public void performCallBack(NavToolTipProperties properties) {
                            // This hides whichever popup the field refers to when the callback
                            // runs, not necessarily the one built here.
                            navPopup.hide();
                        }
                    };

                    properties.put("hoveredObjectCallback", callBack);

                    // replace the current popup only if it is not busy
                    if (navPopup != null && !navPopup.isBusy()) {
                        Container parent;
                        if (parentQWView == null) {
                            parent = null;
                        } else {
                            parent = parentQWView.getParent();
                        }
                        navPopup = null;

                        navPopup =
                                NavPopup.createPopup(parent,
                                        NavToolTipUtil.createNavToolBar(properties,
                                                NavToolSettings.NAMES.marketData_quotes), x, y);
                        navPopup.show();
                        created = true;
                    } else if (navPopup == null) {
                        Container parent;
                        if (parentQWView == null) {
                            parent = null;
                        } else {
                            parent = parentQWView.getParent();
                        }

                        navPopup =
                                NavPopup.createPopup(parent,
                                        NavToolTipUtil.createNavToolBar(properties,
                                                NavToolSettings.NAMES.marketData_quotes), x, y);
                        navPopup.show();
                        created = true;
                    }
                }
            }
            return created;
        } catch (IllegalComponentStateException icse) { // table is not showing on screen
            return false;
        }
    }

    public void redoAllColumns(List<ILFieldID> fieldIDs, Map<String, Integer> columnSizes) {
        // Columns are replaced before sizing, because resizeColumns finds each column by its
        // title.
        model.setColumnIDs(fieldIDs);
        resizeColumns(fieldIDs, columnSizes);
    }

    public void removeActionListener() {
        editPaneActionListener = null;
    }

    private void removeAllColumns() {
        model.deleteAllColumns();
    }

    public void removeHorizontalScrollbarListener(QWView qwView) {
        scrollpane.getHorizontalScrollBar().removeAdjustmentListener(qwView);
    }

    public void removeVerticalScrollbarListener(QWView qwView) {
        scrollpane.getVerticalScrollBar().removeAdjustmentListener(qwView);
    }

    // reports success without requesting focus
    @Override
    public boolean requestFocusInWindow() {
        return true;
    }

    public void resetSymbols() {
        model.resetSymbols();
    }

    /**
     * Matches columns by title. Titles with no stored size are skipped, and the preferred width is
     * set only when it differs from the current width.
     */
    public void resizeColumns(List<ILFieldID> fieldIDs, Map<String, Integer> columnSizes) {
        for (ILFieldID fieldID : fieldIDs) {
            String columnName = fieldID.getTitle();
            TableColumn tc = ktable.getColumn(columnName);
            Integer columnWidthInteger = columnSizes.get(columnName);
            if (columnWidthInteger != null) {
                if (tc != null && tc.getWidth() != columnWidthInteger) {
                    tc.setPreferredWidth(columnWidthInteger);
                }
            }
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        // The one-argument form always saves symbols, under table index 0.
        saveLayout(name, layout, true, 0);
    }

    public void saveLayout(String name, SettingsData layout, boolean saveSymbols, int tableIndex) {
        super.saveLayout(name, layout);
        if (parentQWView != null) {
            layout.putBoolean(name + "show_toolbar", parentQWView.isToolBarVisible());
        }

        // The auto-export settings are created on first save if none were set, so they are always
        // written.
        if (autoExport == null) {
            initAutoExport();
        }
        autoExport.saveLayout(name, layout);
        layout.put(name + "QWNumRows", Integer.toString(model.getNumOfRows()));

        layout.putFont(name, tableFont);
        saveLayoutColumnsPrivate(name, layout);

        // Save the sorted column and whether sorting is ascending
        TableColumnModel tcm = ktable.getColumnModel();
        if (tcm instanceof SortTableColumnModel) {
            SortTableColumnModel stcm = (SortTableColumnModel) tcm;
            boolean ascending = stcm.getAscending();
            int sortColumnIndex = stcm.getSortColumnIndex();
            // no sort column is saved while the header sort icon is hidden
            if (!stcm.isHeaderSortIconVisible()) {
                sortColumnIndex = -1;
            }
            layout.put(name + "SortIndex", Integer.toString(sortColumnIndex));
            layout.put(name + "SortAscending", Boolean.toString(ascending));
        }
        if (saveSymbols) {
            saveSymbols(name, layout, tableIndex);
        }
        layout.putInt(name + "Linked", getLinked());
    }

    public void saveLayoutColumns(String name, SettingsData layout) {
        saveLayoutColumnsPrivate(name, layout);
    }

    /**
     * Keys are the name prefix plus a field tag plus the column index, for example name +
     * "FieldWidth2". Every column ID must be a FieldID, or the cast throws. Formatting hints are
     * written only for columns that have them.
     */
    private void saveLayoutColumnsPrivate(String name, SettingsData layout) {
        int numOfColumns = ktable.getColumnCount();
        layout.put(name + "NumFields", Integer.toString(numOfColumns));

        QuoteTableModel tableModel = (QuoteTableModel) ktable.getModel();
        List<ILFieldID> columnIDs = tableModel.getColumnIDs();

        TableColumnModel columnModel = ktable.getColumnModel();

        for (int i = 0; i < numOfColumns; i++) {
            FieldID columnField = (FieldID) columnIDs.get(i);
            String columnName = columnField.getTitle();
            int fieldType = columnField.getType();

            layout.put(name + "FieldName" + i, columnName);
            layout.put(name + "FieldType" + i, Integer.toString(fieldType));
            layout.put(name + "FieldID" + i, Integer.toString(columnField.getID()));

            if (ktable.getFormattingHints(i) != null) {
                ktable.getFormattingHints(i).saveLayout(name + "FieldFormat" + i, layout);
            }
            TableColumn tc = columnModel.getColumn(i);
            int columnWidth = tc.getWidth();
            layout.put(name + "FieldWidth" + i, Integer.toString(columnWidth));
        }
    }

    public void saveSymbols(String name, SettingsData layout, int tableIndex) {
        List<String> symbolList = model.getSymbolSaveList();
        // NS only ever grows, so a layout shared by several tables keeps the largest symbol count
        // among them.
        int currentSize = layout.getInt(name + "NS", 0);
        if (symbolList.size() > currentSize) {
            layout.putInt(name + "NS", symbolList.size());
        }
        for (int i = 0; i < symbolList.size(); i++) {
            String symbolString = symbolList.get(i);
            if (symbolString != null) {
                // Keys take the form name + "S" + row + "Column" + tableIndex, for example
                // "Q1S3Column2". Null entries are not written, so any earlier value under that key
                // stays.
                layout.put(name + "S" + i + "Column" + tableIndex, symbolString);
            }
        }
    }

    /**
     * This does nothing while allowSavingSymbols is false. Hiding the sort icon also makes the
     * next saveLayout store a sort index of -1.
     */
    public void saveSymbolsInGroup() {
        if (parentQWView != null && allowSavingSymbols) {
            parentQWView.saveSymbolsInGroup();
            /*
             * Turn off the sort icon once the symbols have been user edited, so they are not resorted.
             */
            getColumnModel().setHeaderSortIconVisible(false);
        }
    }

    /** Scroll to display all the selected rows */
    private void scrollToDisplaySelectedRows() {
        int[] selectedRows = ktable.getSelectedRows();
        // Requires at least one selected row. All rows are assumed to share one height. Rows 4 to
        // 6 at a height of 16 give y = 64 and a height of 48.
        int topRow = selectedRows[0];
        int bottomRow = selectedRows[selectedRows.length - 1];
        int rowHeight = ktable.getRowHeight();
        // create a rectangle which begins at the top row and has a height
        // which will display the bottom row
        Rectangle rect = new Rectangle(10, topRow * rowHeight, 10,
                                       (bottomRow - topRow) * rowHeight + rowHeight);
        ktable.scrollRectToVisible(rect);
    }

    private boolean movingSelection = false;
    private boolean allowSavingSymbols = true;

    public void setActionEventsBlocked(boolean isActionEventBlocked) {
        this.isActionEventBlocked = isActionEventBlocked;
    }

    public void setAutoExport(AutoExport ae) {
        autoExport = ae;
    }

    public void setCanSort(boolean canSort) {
        this.canSort = canSort;
    }

    public void setColumnWidthsFrom(QWTable refTable) {
        List<ILFieldID> fieldIDs = model.getColumnIDs();
        Hashtable<String, Integer> colNameSizeMap = refTable.getColumnSizes(fieldIDs);
        /** Now set the sizes */
        resizeColumns(fieldIDs, colNameSizeMap);
    }

    @Override
    public void setCurrentColorScheme(String newCSString) {
        ColorScheme cs = ColorSchemeCollection.getMasterList().getColorScheme(newCSString);
        setCurrentColorScheme(cs);
    }

    @Override
    public void setCurrentColorScheme(ColorScheme newCS) {
        // A null scheme skips the grid update but is still passed to the renderers and the table.
        if (newCS != null) {
            super.setCurrentColorScheme(newCS);
            setGridColor();
        }
        setRenderersColorScheme(newCS);
        repaint();
    }

    public void setCurrentGroupList(GroupList currentGroupList) {
        boolean symbolIsEditable = true;
        // This throws when the group list is null. Symbol editing follows the group's setting.
        if (!currentGroupList.isSymbolEditable()) {
            symbolIsEditable = false;

        }
        model.setSymbolEditable(symbolIsEditable);
        this.currentGroupList = currentGroupList;
    }

    private void setDefaultColumnWidths(int[] widths) {
        int numColumns = ktable.getColumnCount();
        // The method silently does nothing unless there is exactly one width per column.
        if (numColumns != widths.length) {
            return;
        }
        for (int i = 0; i < numColumns; i++) {
            TableColumn tc = ktable.getColumnModel().getColumn(i);
            if (tc != null) {
                tc.setPreferredWidth(widths[i]);
            }
        }
    }

    public void setDefaultFieldListID(int defaultFieldListID) {
        this.defaultFieldListID = defaultFieldListID;
    }

    /**
     * Requires a current color scheme. With the grid off, lines are painted in the background
     * color so they disappear. Missing colors fall back to dark gray for the grid and gray for the
     * background.
     */
    public void setGridColor() {
        ColorScheme cs = getCurrentColorScheme();
        Color gridColor = cs.getColor("QWGRID");
        if (gridColor == null) {
            gridColor = Color.DARK_GRAY;
        }
        Color bgColor = cs.getColor("BG");
        if (bgColor == null) {
            bgColor = Color.GRAY;
        }
        if (gridOn) {
            ktable.setGridColor(gridColor);
        } else {
            ktable.setGridColor(bgColor);
        }
        ktable.repaint();
    }

    @Override
    public void setLinked(int linked) {
        // intentionally empty; does not call super
    }

    public void setNumOfRows(int numOfRows) {
        model.setNumOfRows(numOfRows);
    }

    private void setRenderersColorScheme(ColorScheme newCS) {
        TableColumnModel cmodel = ktable.getColumnModel();
        int columnCount = ktable.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = cmodel.getColumn(i);
            TableCellRenderer cellRenderer = column.getCellRenderer();
            if (cellRenderer instanceof QuoteTableCellRenderer) {
                ((QuoteTableCellRenderer) cellRenderer).setCurrentColorScheme(newCS);
            }
        }
        ktable.setColorScheme(newCS);
        JScrollPane scrollpane = getScrollpane();
        // The viewport keeps its old background when the scheme or its BG color is missing.
        if (scrollpane != null && newCS != null) {
            Color bgColor = newCS.getColor("BG");
            if (bgColor != null) {
                scrollpane.getViewport().setBackground(bgColor);
            }
        }
    }

    private void setRenderersFont(Font newFont) {

        //Row data cells are drawn with a renderer. This method sets the font for them
        TableColumnModel cmodel = ktable.getColumnModel();
        int columnCount = ktable.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = cmodel.getColumn(i);
            TableCellRenderer cellRenderer = column.getCellRenderer();
            if (cellRenderer instanceof QuoteTableCellRenderer) {
                ((QuoteTableCellRenderer) cellRenderer).setTableFont(newFont);
            }
        }
    }

    // set indicator to display filter fields
    public void setShowFilterFields(boolean showFilterFields) {
        this.showFilterFields = showFilterFields;
    }

    public void setSymbolAt(String symbol, int index) {
        model.setValueAt(symbol, index, findSymbolColumn());

    }

    /**
     * Use this when setting all rows. A null array clears the rows.
     */
    public void setSortedSymbolData(SymbolData[] symbolData) {
        // A null array clears the table by passing an empty list. Arrays.asList gives a fixed-size
        // list backed by the caller's array.
        if (symbolData != null) {
            model.setSortedSymbolData(Arrays.asList(symbolData));
        } else {
            List<SymbolData> list = new ArrayList<SymbolData>();
            model.setSortedSymbolData(list);
        }
    }

    public void setSortedSymbolData(List<SymbolData> symbolData) {
        model.setSortedSymbolData(symbolData);
    }

    public void setSymbolData(List<QWSymbolSection> sections) {
        model.setSortedData(sections);
    }

    public void setSymbolData(QWSymbolSection section) {
        model.setSortedData(section);
    }

    public void setTableFont(Font newFont) {
        tableFont = newFont;
        // guard against a null ktable

        if (ktable != null) {
            ktable.setFont(tableFont);
            FontMetrics fontMetrics = getFontMetrics(tableFont);
            int fontHeight = fontMetrics.getHeight();

            // The row height follows the font. Under this look and feel it gets 2 extra pixels, so
            // a font height of 15 gives rows of 17 instead of 15.
            if (LookAndFeelUtil.isMorganMarketsLAF()) {
                ktable.setRowHeight(fontHeight + 2);
            } else {
                ktable.setRowHeight(fontHeight);
            }

            setRenderersFont(tableFont);

            int symbolColumn = findSymbolColumn();
            int rowCount = ktable.getRowCount();
            // Editors in the symbol column get the new font so that in-place editing matches the
            // rows. This happens only when findSymbolColumn returns an index within the column
            // count.
            if (symbolColumn < ktable.getColumnCount()) {
                for (int i = 0; i < rowCount; i++) {
                    TableCellEditor cellEditor = ktable.getCellEditor(i, symbolColumn);
                    if (cellEditor instanceof DefaultCellEditor) {
                        Component editorComponent = ((DefaultCellEditor) cellEditor).getComponent();
                        editorComponent.setFont(newFont);
                    }
                }
            }

            // The header is invalidated and revalidated so it re-measures its height with the new
            // font.
            ktable.getTableHeader().invalidate();
            ktable.validate();
            ktable.getTableHeader().validate();
            ktable.getTableHeader().resizeAndRepaint();
            ktable.getTableHeader().revalidate();
        }
        // The parent is relaid out even when ktable is null.
        Container parent = getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setWindowID(String windowID) {
        this.windowID = windowID;
    }

    /**
     * Shows or hides the popup menu items for the current rows. Roll-to-next is shown if any
     * selected row has a next contract. The insert items judge only the lead selected row, and all
     * of these require symbols to be user editable.
     */
    private void showInsertNextMenu() {
        SymbolData symData;
        boolean enabled;

        boolean isUserEditable = isSymbolEditable();

        if (doPopup) {
            // handle multiple selected rows

            symData = null;
            enabled = false;
            if (rollToNextContractMI != null) {
                int[] selectedRows = ktable.getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    symData = getRowSymbolData(selectedRows[i]);
                    enabled = isUserEditable && symData != null && isNextFutureContract(symData);
                    if (enabled) {// at least one selected row
                        // has next contract month available
                        break;
                    }
                }
                rollToNextContractMI.setEnabled(enabled);
                rollToNextContractMI.setVisible(enabled);
            }

            symData = getRowSymbolData(ktable.getSelectedRow());
            enabled = isUserEditable && symData != null && isNextFutureContract(symData);
            if (insertNextContractMI != null) {
                nextContractSeparator.setVisible(enabled);
                insertNextContractMI.setEnabled(enabled);
                insertNextContractMI.setVisible(enabled);
            }

            if (insertContractsMenu != null) {
                insertContractsMenu.setEnabled(enabled);
                insertContractsMenu.setVisible(enabled);
            }
        }

        if (doPopup && openSpreadMatrixMI != null) {
            symData = getRowSymbolData(ktable.getSelectedRow());

            enabled = (symData != null) && symData.isFuture();

            openSpreadMatrixMI.setEnabled(enabled);
            openSpreadMatrixMI.setVisible(enabled);
        }

        // enable the create MLS menu item for future options, index options,
        // futures related and US Treasuries related symbols
        if (doPopup && createMLSMI != null) {

            // The MLS and US basis items use the row under the last mouse event, not the
            // selection, so lastMouseEvent must already be set.
            symData = getRowSymbolData(ktable.rowAtPoint(lastMouseEvent.getPoint()));

            enabled = (symData != null) && (symData.isFutureOption() || symData.isIndexOption() || SymbolDataUtil
                    .isFuturesRelated(symData) || SymbolDataUtil.isUSTreasuriesRelated(symData));
            createMLSMI.setEnabled(enabled);
            createMLSMI.setVisible(enabled);
        }

        // only enable the creation of US Basis spreads and flys for US Treasuries related symbols
        if (doPopup && (createUSBasisSpreadMi != null) && (createUSBasisFlySpreadMi != null)) {
            symData = getRowSymbolData(ktable.rowAtPoint(lastMouseEvent.getPoint()));

            enabled = (symData != null) && SymbolDataUtil.isUSTreasuriesRelated(symData);

            createUSBasisSpreadMi.setEnabled(enabled);
            createUSBasisSpreadMi.setVisible(enabled);
            createUSBasisFlySpreadMi.setEnabled(enabled);
            createUSBasisFlySpreadMi.setVisible(enabled);
        }
    }

    public void showScrollBar() {
        // This removes the scroll pane border and shows the vertical bar only when rows overflow.
        scrollpane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    }

    protected void startedEditing() {
        // If start editing from another window, ask that other window to terminate its edit.
        if (parentQWView != null) {
            parentQWView.stopOthersFromEditing(this);
        }
    }

}
