package com.rentazo.fa.view.qw;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.symbolList.SymbolListEvent;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.data.symbolList.SymbolListSource;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.basket.BlackBoxEvent;
import com.rentazo.fa.event.qw.ChangeAllFieldEvent;
import com.rentazo.fa.event.qw.ChangeOneFieldEvent;
import com.rentazo.fa.event.qw.ChangeSymbolEvent;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.BloomberExportPrintHelper;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.oc.OCTable;
import com.rentazo.fa.view.oe.NavPopup;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;

/**
 * A quote table view that holds a keyed table and its quote model. It turns header and key actions
 * into field-change events for the edit pane, and keeps its rows in step with the loaded group
 * list and the customer field symbol lists.
 */
public class QWTable extends View implements ListSelectionListener,
                                             TableColumnModelListener,
                                             LinkedComponent,
                                             GlobalGroupResultListener,
                                             ClipboardOwner,
                                             CustomerFieldSymbolListChangedListener,
                                             SymbolListListener,
                                             FormattingHintable
{
    private static final String DELETE_COLUMN = stringBundle.getString("QW_Rem_Column_menu");
    private static final String UNSORT_COLUMN = stringBundle.getString("QW_UnsortColumn");
    private final QWKeyedTable ktable;
    private final QuoteTableModel model;
    NavPopup navPopup = null;
    Timer navTimer;
    private Font tableFont;
    private NPopupMenu tablePopupMenu;
    private NPopupMenu fieldPopupMenu;
    protected final FieldMenuItemHandler selectFieldsListener = new FieldMenuItemHandler();
    private ActionListener editPaneActionListener = null;
    private Action insertRowAction;
    private Action deleteRowAction;
    private Action cutRowsAction;
    private Action copyRowsAction;
    private Action pasteRowsAction;
    private Action sendToBasketsAction;
    private JMenuItem unsortFieldMI = null;
    private QWSortTableColumnModel columnModel;
    private JTableHeader header;
    private MouseEvent lastMouseEvent;
    private QWView parentQWView = null;
    /**
     * This group list is the group list that is currently subscribed/loaded.
     */
    private GroupList currentGroupList;
    private SymbolListSource symbolListSource;
    private final boolean symbolIsEditable;
    private final boolean showHeader;
    private final boolean doPopup;
    private boolean canSort = true;
    private boolean columnResized = false;
    private boolean allowSavingSymbols = true;
    private boolean isLMETable = false;
    private boolean isEditLocked = false;

    /**
     * Unregisters this table from every global group and from customer field group changes, drops
     * the symbol list source, then empties the model. Symbol editing is turned back on so the
     * cleared table starts editable.
     */
    public void clearTable() {
        List<GlobalGroup> globalGroups = GlobalGroupRepository.INSTANCE.getGlobalGroups();
        for (GlobalGroup listener : globalGroups) {
            listener.removeResultListener(this);
            listener.cleanupPendingData();
        }
        CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
        if (symbolListSource != null) {
            symbolListSource.removeSymbolListListener(this);
            symbolListSource = null;
        }
        getModel().clearTable();
        getModel().setSymbolEditable(true);
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnMarginChanged(ChangeEvent e) {
        columnResized = true;
    }

    public void columnMoved(TableColumnModelEvent event) {
        //don't fire when not moving and inform bottom component of field move
        if (event.getFromIndex() != event.getToIndex() && editPaneActionListener != null) {
            ChangeOneFieldEvent fieldEvent = new ChangeOneFieldEvent(this, 2);
            fieldEvent.setFromIndex(event.getFromIndex());
            fieldEvent.setToIndex(event.getToIndex());
            editPaneActionListener.actionPerformed(fieldEvent);
        }
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    private void createTablePanel() {
        columnModel = new QWSortTableColumnModel(showHeader, this);
        ktable.setColumnModel(columnModel);
        ktable.createDefaultColumnsFromModel();
        ktable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ktable.setTransferHandler(new QWExcelTransferHandler());
        ktable.setDragEnabled(true);
        ktable.setDropTarget(new DropTarget(ktable, new QWTableDropTargetListener()));
        columnModel.setKeyListener(getQwTableKeyListener());
        NSwingUtils.addRowSelectionListener(ktable, this);
        NSwingUtils.addColumnSelectionListener(ktable, this);
        CellEditor cellEditor = ktable.getDefaultEditor(Object.class);
        ((DefaultCellEditor) cellEditor).setClickCountToStart(1);
        setTableFont(tableFont);
        header = ktable.getTableHeader();
        columnModel.setTableHeader(header);
        header.setResizingAllowed(true);
        fieldPopupMenu = new NPopupMenu();
        // context menu
        // Select fields menu item
        JMenuItem insertFieldMI = new JMenuItem("Select Fields...");
        fieldPopupMenu.add(insertFieldMI);
        insertFieldMI.addActionListener(selectFieldsListener);
        // field format menu item
        FieldFormatMenu formattingMenu = new FieldFormatMenu(this, true);
        fieldPopupMenu.add(formattingMenu);
        // Delete field menu item
        JMenuItem deleteFieldMI = new JMenuItem(DELETE_COLUMN);
        fieldPopupMenu.add(deleteFieldMI);
        deleteFieldMI.addActionListener(selectFieldsListener);
        if (parentQWView != null) {
            // Unsort field menu item
            unsortFieldMI = new JMenuItem(UNSORT_COLUMN);
            fieldPopupMenu.add(unsortFieldMI);
            unsortFieldMI.addActionListener(selectFieldsListener);
        }
        // Adjust Columns menu item
        JMenuItem adjustColumnsFieldMI = new JMenuItem("Auto-Fit");
        fieldPopupMenu.add(adjustColumnsFieldMI);
        adjustColumnsFieldMI.addActionListener(selectFieldsListener);
        View.changeFontStatic(fieldPopupMenu, LAFSettings.getMenuFont());
        MouseAdapter headerMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (event.getButton() == MouseEvent.BUTTON1) {
                    // Column sorting
                    Point p = event.getPoint();
                    int index = columnModel.getColumnIndexAtX(p.x);
                    if (index >= 0) {
                        // While edit-locked, a header click shows the locked menu instead of
                        // sorting.
                        if (isEditLocked) {
                            JPopupMenu popup;
                            popup = ToolBar.getEditLockedPopupMenu();
                            popup.show(event.getComponent(), event.getX(), event.getY());
                        }
                        else if (canSort) {
                            // With a parent view, the sort request is sent through the edit pane
                            // listener. Without one, the column model sorts directly.
                            if (parentQWView != null) {
                                // Fire ChangeOneFieldEvent for the sort
                                ChangeOneFieldEvent fieldEvent = new ChangeOneFieldEvent(QWTable.this, 3);
                                fieldEvent.setFromIndex(index);
                                editPaneActionListener.actionPerformed(fieldEvent);
                            }
                            else {
                                // No parent QW, so just sort the model
                                columnModel.setSortColumn(index, true);
                            }
                        }
                    }
                }
            }

            // The popup is checked on both press and release because isPopupTrigger is true on
            // press on some platforms and on release on others.
            public void mousePressed(MouseEvent me) {
                showPopup(me);
            }

            public void mouseReleased(MouseEvent me) {
                showPopup(me);
                // columnMarginChanged fires repeatedly during a drag. The flag makes a resize
                // produce a single ChangeAllFieldEvent carrying every column width, sent only when
                // the mouse is released.
                if (columnResized) {
                    columnResized = false;
                    if (editPaneActionListener != null) {
                        ChangeAllFieldEvent fieldEvent = new ChangeAllFieldEvent(QWTable.this, 1);
                        List<ILFieldID> newFieldIDs = model.getColumnIDs();
                        fieldEvent.setFieldIDs(newFieldIDs);
                        fieldEvent.setColumnSizes(getColumnSizes(newFieldIDs));
                        editPaneActionListener.actionPerformed(fieldEvent);
                    }
                }
            }

            private void showPopup(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    JPopupMenu popup = null;
                    if (isEditLocked) {
                        popup = ToolBar.getEditLockedPopupMenu();
                    }
                    else {
                        popup = fieldPopupMenu;
                        if (parentQWView != null) {
                            // Enable or disable the unsort menu item
                            unsortFieldMI.setEnabled(parentQWView.hasUnSortedList()
                                            && !model.getValidSymbolDataList().isEmpty()
                                            && getColumnModel().isHeaderSortIconVisible());
                        }
                    }
                    if (popup != null) {
                        // The event that opened the menu is kept so the menu item handlers can
                        // tell which column was clicked.
                        lastMouseEvent = me;
                        popup.show(me.getComponent(), me.getX(), me.getY());
                    }
                }
            }
        };
        header.addMouseListener(headerMouseListener);
        ktable.setAutoCreateColumnsFromModel(true);
        ktable.setOpaque(false);
        ktable.setColumnSelectionAllowed(false);
        ktable.setRowSelectionAllowed(true);
        ktable.setShowGrid(false);
        ktable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ktable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // In an OCTable, Ctrl+V is consumed here and goes no further.
                if(QWTable.this instanceof OCTable) {
                    int code = e.getKeyCode();
                    if(code == KeyEvent.VK_V && e.isControlDown()) {
                        e.consume();
                        return;
                    }
                }
                else if (e.getKeyCode() != KeyEvent.VK_DELETE &&
                         e.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
                    int hashKey = KeySequence.getHashKey(e);
                    ExtendedProperties extendedProperties = GlobalHotKeyManager.getHotKeyObject(hashKey);
                    if (extendedProperties instanceof ClickTradingProperties) {
                        checkHotKeyTradeTrigger((ClickTradingProperties) extendedProperties);
                        if (parentQWView != null) {
                            // Enable or disable the unsort menu item
                            unsortFieldMI.setEnabled(parentQWView.hasUnSortedList()
                                    && model.getValidSymbolDataList().size() > 0
                                    && getColumnModel().isHeaderSortIconVisible());
                        }
                        fieldPopupMenu.show(true);
                    }
                }
            }
        });
        if (doPopup) {
            if (isLMETable) {
                // LME tables get a row menu only when the user has this feature enabled, so
                // tablePopupMenu may stay null.
                if (UserData.getMasterUser().isFeatureEnabled(187)) {
                    tablePopupMenu = new NPopupMenu();
                    addLMETableMenuItems(tablePopupMenu);
                }
            } else {
                tablePopupMenu = new NPopupMenu();
                addTableMenuItems(tablePopupMenu);
            }
            if (tablePopupMenu != null) {
                View.changeFontStatic(tablePopupMenu, LAFSettings.getMenuFont());
            }
        }
        addMouseListener();
        setTableFont(tableFont);
        setDefaultColumnWidths(getDefaultColumnWidths());
    }

    public void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent event) {
        loadSymbols("", currentGroupList, false);
        // Force sort of this new data!
        if (columnModel != null && columnModel.isHeaderSortIconVisible()) {
            int sortIndex = columnModel.getSortColumnIndex();
            boolean isAscending = columnModel.getAscending();
            model.sort(sortIndex, isAscending);
        }
    }

    public void handleSymbolListEvent(SymbolListEvent event) {
        // The event's contents are ignored, and the whole current group list is reloaded.
        handleSymbolListChanged(currentGroupList);
    }

    protected void cycleWindows(SymbolData sd) {
        if (sd != null) {
            String cycleSymbolString = sd.getSubscribedSymbolString();
            // Options cycle by the portfolio's cycle string rather than the subscribed symbol. A
            // null or empty string cycles nothing.
            if (sd.isOption()) {
                cycleSymbolString = UserData.getMasterUser().getPortfolio().getCycleString(sd);
            }
            // cycle linked views to this symbol
            if (cycleSymbolString != null && cycleSymbolString.length() > 0) {
                cycleWindows(cycleSymbolString);
            }
        }
    }
    
    protected void cycleWindows(String symbol) {
        if (parentQWView != null) {
            ToolBar toolBar = parentQWView.getToolBar();
            // Linked views are cycled only when the parent toolbar is linked. An expired future in
            // the selected row is cycled with the extra flag set.
            if (toolBar != null && toolBar.getLinked() != 0) {
                SymbolData sd = getSelectedRowSymbolData();
                if (sd != null && sd.isFuture() && sd.isExpired()) {
                	CycleEventManager.cycle(this, symbol, true);
                }
                else {
                	CycleEventManager.cycle(this, symbol);
                }
            }
        }
    }

    public void deleteColumn(int columnIndex) {
        // Just call the underlying model for a valid column index
        if ((columnIndex >= 0) && (columnIndex < model.getColumnCount())) {
            model.deleteColumn(columnIndex);
        }
    }

    private void cutRowsAction() {
        if (!isSymbolEditable()) {
            return;
        }
        // Copy must run before delete, because deleting changes the selection that copy reads.
        copyRowsAction();
        deleteRowAction();
    }

    private void copyRowsAction() {
        // Two copies are kept: QWClipboard holds just the symbols for pasteRowsAction, and the
        // system clipboard gets tab-separated cell text for other applications. A null cell
        // contributes an empty field.
        QWClipboard.clear();
        int[] rows = ktable.getSelectedRows();
        StringBuilder sb = new StringBuilder();
        boolean hasBloombergData = false;
        for (int row : rows) {
            String symbol = model.getSymbol(row);
            QWClipboard.add(symbol);

            boolean isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(model.getSymbolAt(row));
            if (!hasBloombergData && isBBGSymbol) {
                hasBloombergData = true;
            }

            int columnCount = ktable.getColumnCount();
            for (int column = 0; column < columnCount; column++) {
                Object obj = ktable.getValueAt(row, column);
                if (obj != null) {
                    // On a Bloomberg row, cells holding Bloomberg field values are exported as
                    // "N/A". A single notice is appended after all rows if any Bloomberg row was
                    // copied.
                    if (isBBGSymbol && BloomberExportPrintHelper.isBloombergField(obj)) {
                        sb.append("N/A");
                    }
                    else {
                        sb.append(obj.toString());
                    }
                }
                if (column < columnCount - 1) {
                    sb.append('\t');
                }
            }
            // Rows are joined by newlines but columns by tabs, with no trailing separator. This
            // relies on getSelectedRows returning ascending indices. Two rows of three cells give
            // "a\tb\tc\nd\te\tf".
            if (row < rows[rows.length - 1]) {
                sb.append('\n');
            }
        }
        if (hasBloombergData) {
            sb.append('\n');
            sb.append("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
        }

        StringSelection stringSelection = new StringSelection(sb.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, this);
    }

    private void pasteRowsAction() {
        if (!isSymbolEditable()) {
            return;
        }

        try {
            // allowSavingSymbols stays false for the whole paste loop. The finally block restores
            // it even if an insert throws, then syncs the group's symbols once.
            allowSavingSymbols = false;
            for (String symbol : QWClipboard.getSymbolList()) {
                insertRowAction();
                // Each symbol is written into the row that is selected after insertRowAction, and
                // the selection then moves down one. For example, with row 2 selected, pasting A
                // and B fills row 2 with A and row 3 with B.
                int row = ktable.getSelectedRow();
                int column = findSymbolColumn();
                model.setValueAt(symbol, row, column);
                ktable.setRowSelectionInterval(row + 1, row + 1);
            }
        }
        finally {
            allowSavingSymbols = true;
            syncSaveSymbolsInGroup();
        }
    }

    private void sendToBasketsAction() {
        List<String> symbolList = new ArrayList<String>();
        int[] rows = ktable.getSelectedRows();
        for (int row : rows) {
            SymbolData sd = model.getSymbolAt(row);
            if (sd != null) {
                String subscribeSymbol = getSubscribeSymbolStringForBaskets(sd);
                if (subscribeSymbol != null && subscribeSymbol.length() > 0) {
                    symbolList.add(subscribeSymbol);
                }
            }
        }
        // Rows with no symbol data or an empty basket symbol are skipped. If nothing remains, no
        // event is posted.
        if (!symbolList.isEmpty()) {
            EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.OPEN_BASKET_SYMBOLS, symbolList));
        }
    }

    private String getSubscribeSymbolStringForBaskets(SymbolData symbolData) {
        String symbolString = null;
        SymbolData sd = symbolData;
        if (sd != null) {
            symbolString = sd.getSubscribedSymbolString();
            TSymInfo tsym = sd.getTSymInfo();
            // Options take their string from the complete symbology info. Other symbols are
            // rebuilt from TSymInfo when its error code is 0: Bloomberg symbols use id type "BLT"
            // with no exchange, and all others use "T" plus the exchange when it is non-zero.
            if (sd.isOption()) {
                if (tsym != null && tsym.getErrorCode() == 0) {
                    SymbologyInfo info = tsym.getCompleteSymbologyInfo();
                    if (info != null) {
                        symbolString = info.getSubscribedString();
                    }
                }
            }
            else {
                if (tsym != null && tsym.getErrorCode() == 0) {
                    SymbologyInfo info = new SymbologyInfo();
                    if (tsym.isBloombergSymbol()) {
                        info.setIdType("BLT");
                        info.setSymbologySymbolString(tsym.getSymbol());
                    }
                    else {
                        info.setIdType("T");
                        info.setSymbologySymbolString(tsym.getSymbol());
                        if (tsym.getExchangeInt() != 0) {
                            info.setExchangeCode(tsym.getExchangeInt());
                        }
                    }
                    info.updateSubscribedString();
                    symbolString = info.getSubscribedString();
                }
                else if (sd.isRequestComplete() && sd.getExchangeInt() != 0) {
                    SymbologyInfo info = new SymbologyInfo(symbolString);
                    info.setExchangeCode(sd.getExchangeInt());
                    info.updateSubscribedString();
                    symbolString = info.getSubscribedString();
                }
            }
        }
        return symbolString;
    }

    private void deleteRowAction() {
        if (!isSymbolEditable()) {
            return;
        }

        int selectRow = -1;
        int[] rows = ktable.getSelectedRows();
        int editRow = ktable.getEditingRow();
        int deletedRows = rows.length;
        // Rows are deleted from the highest selected index down, so removing one row never shifts
        // the indices of selected rows still waiting to be deleted. selectRow therefore ends at
        // the lowest deleted index.
        for (int i = rows.length - 1;
                i >= 0;
                i--) {
            int row = rows[i];
            if (model.getSymbolAt(row) != null) {
                GroupList group = getCurrentGroupList();
                if (group != null && group.isLMEGeneralWatchList()) {
                    // metal deleted(if the current metal doesn't have any other symbols so, will delete the metal)
                    SymbolAttributeData issuerAD = model.getSymbolAt(row).getAttribute(1589);
                    if (issuerAD != null) {
                        String issuer = issuerAD.toString();
                        // The row being deleted is passed in, so the count covers only the other
                        // rows for this issuer. When none remain, the metal itself is removed.
                        int[] remainingRowsForIssuer = model.getRowsForLMEIssuer(issuer, row);
                        if (remainingRowsForIssuer.length == 0) {
                            model.deleteMetal(issuer);
                        }
                        // Tell anyone listening that a symbol has been deleted.
                        EventRegistry.postEvent("CHANGE_SYMBOL_EVENT", new ChangeSymbolEvent(this, null, model.getSymbolAt(row).getDisplaySymbolString(), issuer, ChangeSymbolEvent.ChangeType.REMOVE));
                    }
                } else {
                    // Tell anyone listening that a symbol has been deleted.
                    EventRegistry.postEvent("CHANGE_SYMBOL_EVENT", new ChangeSymbolEvent(this, null, model.getSymbolAt(row).getDisplaySymbolString(), null, ChangeSymbolEvent.ChangeType.REMOVE));
                }
            }
            model.deleteRow(row, true);
            selectRow = row;
        }
        // After the deletion, the lowest deleted index may be past the end of the table. It is
        // clamped to the last row, and it becomes -1 when the table is now empty, so nothing is
        // selected.
        if (selectRow >= ktable.getRowCount()) {
            selectRow = ktable.getRowCount() - 1;
        }
        if (selectRow >= 0) {
            ktable.setRowSelectionInterval(selectRow, selectRow);
        }
        // The editing row moves up by the number of deleted rows. For example, deleting rows 1 and
        // 2 while row 5 is being edited leaves editing on row 3.
        if (editRow > selectRow) {
            ktable.setEditingRow(editRow - deletedRows);
        }
        saveSymbolsInGroup();
    }

    private void disposeNavToolTip() {
        if (navPopup != null) {
            // Both references are nulled, so calling this again is harmless.
            navPopup.dispose();
            navPopup = null;
        }
        if (navTimer != null) {
            navTimer.stop();
            navTimer = null;
        }
    }

    private void doCycle(MouseEvent me) {
        // Cycle linked windows to the clicked symbol
        int rowNum = ktable.rowAtPoint(new Point(me.getX(), me.getY()));
        int colNum = ktable.columnAtPoint(new Point(me.getX(), me.getY()));
        SymbolData symbol = model.getSymbolAt(rowNum);
        if (symbol != null) {
            // A clicked option is handled only when this view is linked. Other symbols always go
            // to cycleWindows.
            if (symbol.isOption()) {
                // Special case, when clicked on an option, we'll check
                // if it's linked, and if so, handle the option cycle
                if (getLinked() != 0) {
                    handleOptionCycle(colNum, symbol);
                }
            }
            else {
                // Non-Options, just cycle the windows
                cycleWindows(symbol);
            }
        }
    }

    public void doKeyEvent(KeyEvent event) {
        // The symbol column is selected before any key handling, even when the event is ignored.
        int symbolColumn = findSymbolColumn();
        ktable.setColumnSelectionInterval(symbolColumn,symbolColumn);
        int keyCode = event.getKeyCode();
        if (!event.isConsumed()) {
            int keyID = event.getID();
            if (symbolIsEditable && keyID == KeyEvent.KEY_PRESSED) {
                if (keyCode != KeyEvent.VK_INSERT && (keyCode != KeyEvent.VK_I || !event.isMetaDown())) {
                    if (keyCode == KeyEvent.VK_DELETE) {
                        deleteRowAction();
                        event.consume();
                    }
                    else if (keyCode != KeyEvent.VK_CUT && (keyCode != KeyEvent.VK_X || (!event.isControlDown() && !event.isMetaDown()))) {
                        if (keyCode != KeyEvent.VK_COPY && (keyCode != KeyEvent.VK_C || (!event.isControlDown() && !event.isMetaDown()))) {
                            if (keyCode == KeyEvent.VK_PASTE || (keyCode == KeyEvent.VK_V && (event.isControlDown() || event.isMetaDown()))) {
                                pasteRowsAction();
                                event.consume();
                            }
                        }
                        else {
                            copyRowsAction();
                            event.consume();
                        }
                    }
                    else {
                        cutRowsAction();
                        event.consume();
                    }
                }
                else {
                    insertRowAction();
                    event.consume();
                }
            }
        }
    }
}
