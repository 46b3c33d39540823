/*
 * Shows trade executions in a table fed by writeMessage, which adds derived share and price fields
 * to each message and then sorts and scrolls according to the current sort direction. A custom
 * selection model removes non-traded rows from the selection. The selection listener then totals
 * the remaining traded rows per symbol and trade type into a floating info frame, and copies any
 * multi-row selection to the system clipboard as tab-separated text. Row and column popup menus
 * offer export, print, copy and selection-criteria items, and their actions go to the owning
 * OEExecutionTrackingView. Column layout, widths, formatting hints and sort state are saved to and
 * restored from SettingsData under keys built from a name prefix. init must run after construction
 * to install the selection model, listener and menus, and deinit releases the listener and the
 * info frame.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldSolicited;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.LogFields;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.ExecutionTrackingBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.TableExport;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Execution tracking view of the order entry tabs. Shows the executions, sums
 * up the selected traded rows in an info frame and offers export, print, copy
 * and row selection criteria menus.
 */

public class ExecutionTrackingView extends OELogViewZ implements ClipboardOwner
{
    /**
     * Tab title read once from the order-entry resource bundle at class load; getViewName returns
     * it.
     */
    public static String EXECUTION_TRACKING_VIEW_NAME = OrderEntryStrings.resourceHandler.getString(
            "tab.name.execution.tracking");

    /**
     * Suffixes appended to the layout name to form SettingsData keys; per-column ones also get the
     * view column index, so with a name of "ET" the width of column 2 is stored under
     * "ETFieldWidth2".
     */
    protected static final String NUM_COLUMNS_LID = "NumFields";
    protected static final String COLUMN_NAME_LID = "FieldName";
    protected static final String COLUMN_TYPE_LID = "FieldType";
    protected static final String COLUMN_ID_LID = "FieldID";
    protected static final String COLUMN_WIDTH_LID = "FieldWidth";
    protected static final String COLUMN_FORMAT_LID = "FieldFormat";
    protected static final String SORT_COLUMN_INDEX_LID = "SortIndex";
    protected static final String SORT_COLUMN_ASCENDING_LID = "SortAscending";


    /**
     * The full column set is searched by getCorrespondingHeader, while getColumnFields reports the
     * smaller executionfieldIDs set.
     */
    private static OELogViewItem[] allExecutionfieldIDs = com.rentazo.fa.data.oe.fields.LogFields.allExecutionfieldIDs;
    private static OELogViewItem[] executionfieldIDs = com.rentazo.fa.data.oe.fields.LogFields.executionfieldIDs;

    /**
     * These labels double as action commands: ActionItemMenuHandler recognises the export and
     * print items by comparing the command string, which Swing defaults to the item text.
     */
    private static final String EXPORT_ALL_MENU = "Export All";
    private static final String EXPORT_SELECTED_MENU = "Export Selected (checked) Rows";
    private static final String PRINT_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.file.print");

    /**
     * The like, not-like and custom labels are MessageFormat patterns, filled with the field title
     * and, for like and not-like, the row's display value.
     */
    private static final String SELECTALL_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.execTrack" +
            ".select.all");
    private static final String DESELECTALL_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.execTrack" +
            ".select.none");
    private static final String CUSTOMSEARCH_LIKE_PATTERN_MENU = OrderEntryStrings.resourceHandler.getString(
            "menu.label.execTrack.select.like");
    private static final String CUSTOMSEARCH_NOT_LIKE_PATTERN_MENU = OrderEntryStrings.resourceHandler.getString(
            "menu.label.execTrack.select.not.like");
    private static final String CUSTOMSEARCH_MENU = OrderEntryStrings.resourceHandler.getString(
            "menu.label.execTrack.select.custom");

    private static final String EXPORT_TRACK_EXECUTIONS = "Track Executions";
    /**
     * Boolean.getBoolean reads the system property once at class load; only the value "true",
     * ignoring case, turns on the TRACK_EXEC console lines printed by debugTrackExecutions.
     */
    private static final boolean DEBUG_TRACK_EXECUTIONS = Boolean.getBoolean("debugTrackExecutions");

    /**
     * Bundle consulted by addNewFields for the string that marks a short transaction.
     */
    protected static ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(ExecutionTrackingBundle.class
            .getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Created in the constructor and disposed and nulled in deinit; tableListSelectionChange fills
     * it with per-symbol totals.
     */
    private MultiLinedInfoFrame infoFrame;
    private TrackingListSelectionListener trackingListSelectionListener;
    private TrackingListSelectionModel trackingListSelectionModel;
    private OEExecutionTrackingView parentView;

    protected JMenuItem exportAllMenuItem;
    protected JMenuItem exportSelectedMenuItem;

    /**
     * Row-menu criteria items. The like, not-like and custom ones are rebuilt on each showPopup,
     * and ActionItemMenuHandler identifies every criteria item by reference, so these fields must
     * hold the instances currently in the menu.
     */
    private SelectionCriteriaMenuItem selectAllMenuItem;
    private SelectionCriteriaMenuItem deselectAllMenuItem;
    private SelectionCriteriaMenuItem selectAllLikeMenuItem;
    private SelectionCriteriaMenuItem selectAllNotLikeMenuItem;
    private SelectionCriteriaMenuItem customSelectMenuItem;

    /**
     * Column-menu counterparts created in initColumnPopupMenu; customSelectColumnMenuItem is
     * replaced each time the column menu opens.
     */
    protected JMenuItem exportAllColumnMenuItem;
    protected JMenuItem exportSelectedColumnMenuItem;
    protected JMenuItem printColumnMenuItem;
    private SelectionCriteriaMenuItem selectAllColumnMenuItem;
    private SelectionCriteriaMenuItem deselectAllColumnMenuItem;
    private SelectionCriteriaMenuItem customSelectColumnMenuItem;

    /**
     * First index of the last completed selection change, recorded by TrackingListSelectionModel;
     * getLastSelectedRow returns it when the table has no selected row, and it starts at -1.
     */
    private int savedRow = -1;

    private static final List<String> ExecutionClipboard = new ArrayList<>();

    public ExecutionTrackingView(OEExecutionTrackingView parentView, String frameID, List<Integer> statusIDs)
    {
        // The superclass receives null as its first argument plus both the full and the default
        // column sets.
        super(null, frameID, statusIDs, allExecutionfieldIDs, executionfieldIDs);
        tableModel.setUseOrderTrackingSort(true);
        this.parentView = parentView;

        // The summary frame is owned by the parent's window and stays hidden until at least two
        // traded rows are selected.
        infoFrame = new MultiLinedInfoFrame(parentView.getParentWindow());
        hideUserBanner();
    }

    /**
     * Builds the row popup menu and is called from init. editFieldMI is reused here as the print
     * item, which is why removeCancelMenuOption takes printing off the row menu.
     */
    protected void installListeners()
    {
        final ActionItemMenuHandler rowMenuHandler = new ActionItemMenuHandler();
        editFieldMI = new JMenuItem(PRINT_MENU);
        exportAllMenuItem = new JMenuItem(EXPORT_ALL_MENU);
        exportSelectedMenuItem = new JMenuItem(EXPORT_SELECTED_MENU);

        editFieldMI.addActionListener(rowMenuHandler);
        exportAllMenuItem.addActionListener(rowMenuHandler);
        exportSelectedMenuItem.addActionListener(rowMenuHandler);

        getTableView().addKeyListener(new ExecutionTableKeyListener());

        // Register the copy action in the table's action map
        CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
        getTableView().getActionMap().put(COPY_SELECTED_MENU, copyAction);
        // The menu item is built from the same Action placed in the action map, so it uses that
        // action's text and handler rather than rowMenuHandler.
        JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);

        // Select-all and deselect-all carry fixed criteria; showPopup removes and re-adds them
        // each time, so they stay after the separator that follows the copy item.
        selectAllMenuItem = new SelectionCriteriaMenuItem(SELECTALL_MENU);
        selectAllMenuItem.setAllSelected();
        selectAllMenuItem.addActionListener(rowMenuHandler);
        selectAllMenuItem.setName("menu.item.select.all");

        deselectAllMenuItem = new SelectionCriteriaMenuItem(DESELECTALL_MENU);
        deselectAllMenuItem.setNoneSelected();
        deselectAllMenuItem.addActionListener(rowMenuHandler);
        deselectAllMenuItem.setName("menu.item.deselect.all");

        rowPopupMenu = new NPopupMenu();
        rowPopupMenu.add(exportAllMenuItem);
        rowPopupMenu.add(exportSelectedMenuItem);
        rowPopupMenu.add(editFieldMI);
        rowPopupMenu.add(copySelectedMenuItem);

        rowPopupMenu.addSeparator();
        rowPopupMenu.add(selectAllMenuItem);
        rowPopupMenu.add(deselectAllMenuItem);
    }

    /**
     * Appends export, print and select-all/none items after the superclass's own column-menu
     * entries; the per-column custom item is added later, in columnPopupMenuWillBeShowing.
     */
    protected void initColumnPopupMenu(JPopupMenu popup)
    {
        printColumnMenuItem = new JMenuItem(PRINT_MENU);
        exportAllColumnMenuItem = new JMenuItem(EXPORT_ALL_MENU);
        exportSelectedColumnMenuItem = new JMenuItem(EXPORT_SELECTED_MENU);

        selectAllColumnMenuItem = new SelectionCriteriaMenuItem(SELECTALL_MENU);
        selectAllColumnMenuItem.setAllSelected();
        selectAllColumnMenuItem.setName("menu.item.select.all.column");

        deselectAllColumnMenuItem = new SelectionCriteriaMenuItem(DESELECTALL_MENU);
        deselectAllColumnMenuItem.setNoneSelected();
        deselectAllColumnMenuItem.setName("menu.item.deselect.all.column");

        // The handler class has no fields, so a separate instance per menu behaves the same as a
        // shared one.
        final ActionItemMenuHandler rowMenuHandler = new ActionItemMenuHandler();
        printColumnMenuItem.addActionListener(rowMenuHandler);
        exportSelectedColumnMenuItem.addActionListener(rowMenuHandler);
        exportAllColumnMenuItem.addActionListener(rowMenuHandler);
        selectAllColumnMenuItem.addActionListener(rowMenuHandler);
        deselectAllColumnMenuItem.addActionListener(rowMenuHandler);

        super.initColumnPopupMenu(popup);

        popup.addSeparator();

        popup.add(exportAllColumnMenuItem);
        popup.add(exportSelectedColumnMenuItem);
        popup.add(printColumnMenuItem);

        popup.addSeparator();

        popup.add(selectAllColumnMenuItem);
        popup.add(deselectAllColumnMenuItem);
    }

    /**
     * Runs before each column-menu display. It strips every SelectionCriteriaMenuItem, including
     * the select/deselect pair, and re-appends the pair so the menu does not grow with each
     * opening. It then adds a fresh custom-selection item for the clicked column.
     */
    protected void columnPopupMenuWillBeShowing(JPopupMenu popup, OELogViewItem column)
    {
        super.columnPopupMenuWillBeShowing(popup, column);

        final ActionItemMenuHandler rowMenuHandler = new ActionItemMenuHandler();

        // clear previous column specific menu items
        MenuElement[] elements = popup.getSubElements();
        for(MenuElement element : elements)
        {
            if(element instanceof SelectionCriteriaMenuItem)
            {
                popup.remove((JMenuItem) element);
            }
        }
        popup.add(selectAllColumnMenuItem);
        popup.add(deselectAllColumnMenuItem);

        // No custom item is offered when no column was resolved, for the check-box column, or when
        // the column title is null or empty.
        if(column != null)
        {
            int messageFieldID = column.getMessageInfoID();
            // 61728 is the select (check box) column
            if(messageFieldID != 61728)
            {
                String fieldTitle = column.getTitle();
                if(fieldTitle != null && fieldTitle.length() > 0)
                {
                    // For example, a title of "Symbol" fills the pattern's first placeholder; the
                    // item records the field ID and title that ActionItemMenuHandler later passes
                    // to setCustomSelectionCriteria.
                    customSelectColumnMenuItem = new SelectionCriteriaMenuItem(MessageFormat.format(
                            CUSTOMSEARCH_MENU,
                            fieldTitle));
                    customSelectColumnMenuItem.setCustomSelection(messageFieldID, fieldTitle);
                    customSelectColumnMenuItem.addActionListener(rowMenuHandler);
                    customSelectColumnMenuItem.setName("menu.item.custom.select");

                    popup.add(customSelectColumnMenuItem);
                }
            }
        }
    }

    /**
     * Repeated calls reuse the existing selection model and listener objects, though
     * installListeners rebuilds the menus each time. The selection model must be installed before
     * the listener is added, because addListSelectionListener attaches to whatever model the table
     * holds at that moment; in the reverse order the listener would sit on the replaced default
     * model.
     */
    public void init()
    {
        if(trackingListSelectionModel == null)
            trackingListSelectionModel = new TrackingListSelectionModel();
        getTableView().setSelectionModel(trackingListSelectionModel);

        if(trackingListSelectionListener == null)
            trackingListSelectionListener = new TrackingListSelectionListener();
        addListSelectionListener(trackingListSelectionListener);

        installListeners();

        tableModel.startDrawDelay(4000L);

        addComponentNames();
    }

    private void addComponentNames()
    {
        getTableView().setName("execution.tracking.table");
    }

    /**
     * Detaches the listener from the current selection model before the superclass tears down; the
     * info frame is hidden, disposed and nulled so its window is released with the view.
     */
    public void deinit()
    {
        removeListSelectionListener(trackingListSelectionListener);
        if(infoFrame != null)
        {
            infoFrame.setVisible(false);
            infoFrame.dispose();
            infoFrame = null;
        }
        super.deinit();
    }

    public void clearTable()
    {
        tableModel.clearTable();
    }


    /**
     * Both helpers act on the table's current selection model, so a model swapped in later does
     * not carry listeners registered here.
     */
    public void addListSelectionListener(ListSelectionListener lslNew)
    {
        getTableView().getSelectionModel().addListSelectionListener(lslNew);
    }

    public void removeListSelectionListener(ListSelectionListener lslNew)
    {
        getTableView().getSelectionModel().removeListSelectionListener(lslNew);
    }

    /**
     * While true, the table model's doSort override returns false without sorting, which also
     * holds back the sorts that writeMessage triggers.
     */
    private boolean pauseSort = false;

    /**
     * Pauses sorting until releaseSort is called.
     */
    public void pauseSort()
    {
        this.pauseSort = true;
    }

    /**
     * Clears the pause and sorts once, but only if a pause was actually in effect; when not paused
     * it does nothing.
     */
    public void releaseSort()
    {
        boolean wasPaused = pauseSort;
        pauseSort = false;
        if(wasPaused)
        {
            doSort();
        }
    }

    /**
     * Goes through the model's doSort override, so it does not sort while pauseSort is set.
     */
    public void doSort()
    {
        tableModel.doSort();
    }

    /**
     * Anonymous model that routes per-row calculation and dirty-row selection back to this view
     * and gates sorting on pauseSort; sort(int, boolean) only delegates to the superclass.
     */
    protected OELogTableModel createTableModel(OELogViewItem[] columnfieldIDsIn)
    {
        return new OELogTableModel(columnfieldIDsIn)
        {

            protected void doRowCalc(int row)
            {
                ExecutionTrackingView.this.performRowCalculation(row);
            }

            protected NIntVector getDirtyRows()
            {
                // The set of rows to calculate is decided by this view, starting from the
                // superclass's dirty rows.
                return ExecutionTrackingView.this.getRowsNeedCalculation(super.getDirtyRows());
            }

            public boolean doSort()
            {
                // Returns false while paused so callers can tell no sort happened; the debug lines
                // print only when the system property is set.
                if(ExecutionTrackingView.this.pauseSort)
                {
                    ExecutionTrackingView.this.debugTrackExecutions("TRACK_EXEC - doSort paused");
                    return false;
                }
                else
                {
                    ExecutionTrackingView.this.debugTrackExecutions("TRACK_EXEC - doSort now");
                    return super.doSort();
                }
            }

            public boolean sort(int columnIndex, boolean ascending)
            {
                return super.sort(columnIndex, ascending);
            }

        };
    }

    /**
     * Allows several disjoint row ranges to be selected so that separate traded rows can be picked
     * and summed together.
     */
    public JScrollPane createTable()
    {
        JScrollPane scrollPane = super.createTable();
        getTableView().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return scrollPane;
    }

    /**
     * Switches the parent to its select-all criteria, then defers the export with invokeLater so
     * it runs on a later event-queue turn, after this menu handler has returned. The export uses
     * the full live model because selected is false.
     */
    private void exportAllAction()
    {
        if(parentView != null)
            parentView.setSelectionCriteria(selectAllMenuItem.criteria, true);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                export(parentView, false);
            }
        });
    }

    private void exportSelectedAction()
    {
        export(parentView, true);
    }

    /**
     * The single-argument form exports only the checked rows.
     */
    public void export(Container parentContainer)
    {
        export(parentContainer, true);
    }

    /**
     * Builds three parallel lists with one entry per table: this view's table comes first under
     * the Track Executions heading, then getSummaryTables appends the parent's summary tables. The
     * destination file and timestamp flag come from the parent's auto-export settings, and the
     * TableExport instance is not referenced after construction.
     */
    public void export(Container parentContainer, boolean selected)
    {

        List<TableModel> listModel = new ArrayList<>();
        List<JTable> listTable = new ArrayList<>();
        List<String> listHeader = new ArrayList<>();

        // track executions
        listModel.add(getExportTableModel(selected));
        listTable.add(tableView);
        listHeader.add(EXPORT_TRACK_EXECUTIONS);

        parentView.getSummaryTables(listModel, listTable, listHeader);

        AutoExportSettings setting = parentView.getAutoExportSettings();
        File exportFile = setting.getExportFile();
        boolean appendTimeStamp = setting.isAppendTimeStamp();

        @SuppressWarnings("unused")
        TableExport export = new TableExport(parentContainer,
                listModel,
                listTable,
                listHeader,
                exportFile,
                appendTimeStamp);
    }

    /**
     * For a selected-only export, a fresh model is built with the same header items and filled
     * with the parent's checked rows, so the checked state, not the table highlight, decides what
     * is exported; without a parent it stays empty. Otherwise the live table model is returned
     * unchanged.
     */
    private OELogTableModel getExportTableModel(boolean selected)
    {
        if(selected)
        {
            Vector<OELogViewItem> items = tableModel.getHeaderItems();
            OELogTableModel selectedOnlyTableModel = new OELogTableModel(items.toArray(new OELogViewItem[items
                    .size()]));

            if(parentView != null)
            {
                List<MessageTableRowAdaptor> tableData = parentView.getCheckedRows();
                selectedOnlyTableModel.setTableData(tableData);
            }
            return selectedOnlyTableModel;
        }
        return tableModel;
    }

    /**
     * Reacts only once a selection gesture has finished, so dragging across rows does not
     * recompute totals at every step.
     */
    class TrackingListSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            if(!e.getValueIsAdjusting())
                tableListSelectionChange();
        }
    }

    /**
     * A row counts as a trade only when field 25 is an OEFieldAction whose integer is 12, 99,
     * 65315 or 65316; a missing field, another field type or any other value yields false.
     */
    private boolean isTraded(OETradeMessage tradeMessage)
    {
        boolean isATrade = false;
        OEField field = tradeMessage.findField(25);
        if(field instanceof OEFieldAction)
        {
            int actionID = ((OEFieldAction) field).getInteger();
            switch (actionID)
            {
                case 12:
                case 99:
                case 65315:
                case 65316:
                    isATrade = true;
                    break;
                default:
                    break;
            }
        }
        return isATrade;
    }

    /**
     * Totals the selected traded rows per symbol and trade type. With one selected row nothing is
     * summed or copied. With two or more, each traded row is merged into the entry matchOrder
     * finds for its symbol and type, or starts a new entry. Example: fills of 100 and 50 shares
     * with the same symbol and type, plus 20 of another symbol, give two entries, the first
     * holding 150 shares.
     */
    private void tableListSelectionChange()
    {
        Vector<OEMessage> rowList = getSelectedRowVector();
        List<OETradeMessage> displayList = new Vector<>();
        int x;
        int isTradedCount = 0;

        int numItems = rowList.size();
        if(numItems > 1)
        {
            for(x = 0; x < numItems; x++)
            {
                OEMessage oeMessage = rowList.get(x);
                if(oeMessage instanceof OETradeMessage)
                {
                    OETradeMessage currentEntry = (OETradeMessage) oeMessage;
                    if(currentEntry != null && isTraded(currentEntry))
                    {
                        isTradedCount++;
                        OETradeMessage sumEntry = matchOrder(displayList,
                                currentEntry.getSymbol(),
                                currentEntry.getTType());
                        if(sumEntry == null)
                        {
                            sumEntry = createNewDisplayList(currentEntry);
                            displayList.add(sumEntry);
                        }
                        else
                        {
                            addToDisplayList(currentEntry, sumEntry);
                        }
                    }
                }
            }
            // Any multi-row selection is also put on the system clipboard, whether or not its rows
            // are traded.
            copyRows();
        }
        // The frame appears only when at least two traded rows were found; otherwise it receives
        // the possibly empty list and is hidden, so it does not keep showing an old total.
        if(isTradedCount > 1)
        {
            infoFrame.setViewFont(getFont());
            infoFrame.setDisplayInfo(displayList);
            infoFrame.setVisible(true);
            infoFrame.toFront();
        }
        else
        {
            infoFrame.setDisplayInfo(displayList);
            infoFrame.setVisible(false);
        }

    }

    /**
     * Folds one more fill into a running total. Shares come from the total's field 65284 plus the
     * fill's field 36. The cost adds the fill's field 62 times its shares to the total's field
     * 65297, and field 68 is replaced by cost divided by shares. Example: a total of 100 shares
     * costing 1000 plus a fill of 50 at 12 gives 150 shares, cost 1600 and an average of about
     * 10.67.
     */
    private void addToDisplayList(OETradeMessage currentEntry, OETradeMessage sumEntry)
    {

        OEFieldLong sumShares = (OEFieldLong) sumEntry.findField(65284);
        OEFieldLong currentShares = (OEFieldLong) currentEntry.findField(36);
        // Share counts are summed as int, so both fields are read with getInteger.
        int numShares = sumShares.getInteger() + currentShares.getInteger();
        sumEntry.setPosition(numShares);
        OEFieldDouble currentPrice = (OEFieldDouble) currentEntry.findField(62);

        double tradeCost = currentPrice.getDouble() * currentShares.getInteger();
        OEFieldDouble sumCost = (OEFieldDouble) sumEntry.findField(65297);
        tradeCost += sumCost.getDouble();
        sumEntry.setCost(tradeCost);

        // average price of the summed trades
        OEFieldPrice priceField = new OEFieldPrice(68, tradeCost / numShares);
        sumEntry.replaceField(priceField);
    }

    /**
     * Writes a header line of column names joined by tabs and ended by CRLF, then one
     * tab-separated line per selected row, with null cells left empty. A bare newline separates
     * rows only while the row index is below the last selected index; getSelectedRows is
     * ascending, so no newline follows the final row. Example: columns A and B with rows 2 and 5
     * give "A\tB\r\n", row 2's cells, "\n", then row 5's cells.
     */
    private void copyRows()
    {
        ExecutionClipboard.clear();
        int[] rows = tableView.getSelectedRows();
        StringBuilder sb = new StringBuilder();
        String colName;

        int colCount = tableView.getColumnCount();

        for(int i = 0; i < colCount; i++)
        {
            colName = tableModel.getColumnName(i);
            sb.append(colName);
            if(i < colCount - 1)
                sb.append("\t");
        }
        sb.append("\r\n");

        for(int row : rows)
        {
            int columnCount = tableView.getColumnCount();
            for(int column = 0; column < columnCount; column++)
            {
                Object obj = tableView.getValueAt(row, column);
                if(obj != null)
                {
                    sb.append(obj.toString());
                }
                if(column < columnCount - 1)
                {
                    sb.append('\t');
                }
            }
            if(row < rows[rows.length - 1])
            {
                sb.append('\n');
            }
        }

        StringSelection stringSelection = new StringSelection(sb.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // This view is registered as the clipboard owner; its lostOwnership method is empty.
        clipboard.setContents(stringSelection, this);
    }

    /**
     * Starts a running total from one fill: a new trade message receives the fill's field 19,
     * every field 571, fields 26 and 25, and its share and price fields, and its position and cost
     * are set from them. Example: 100 shares at 10.5 give position 100 and cost 1050.
     */
    private OETradeMessage createNewDisplayList(OETradeMessage currentEntry)

    {
        OEFieldLong shares = (OEFieldLong) currentEntry.findField(36);
        OEFieldDouble price = (OEFieldDouble) currentEntry.findField(62);
        OETradeMessage sumEntry = OEMessageFactory.createOETradeMessage();
        sumEntry.addField(currentEntry.findField(19));
        sumEntry.addAll(currentEntry.findFieldsVector(571));
        sumEntry.addField(currentEntry.findField(26));
        sumEntry.addField(currentEntry.findField(25));
        sumEntry.addField(shares);
        sumEntry.setPosition(shares.getInteger());
        sumEntry.addField(price);
        sumEntry.setCost(shares.getInteger() * price.getDouble());
        return sumEntry;
    }

    /**
     * Maps selected view rows to their messages through the table model and skips rows with no
     * message; the result keeps the ascending order of getSelectedRows.
     */
    public Vector<OEMessage> getSelectedRowVector()
    {
        OEAccountView.OEAVTable theTableView = getTableView();
        Vector<OEMessage> rowVector = new Vector<>();
        int[] rowIdxList = theTableView.getSelectedRows();

        for(int i = 0; i < rowIdxList.length; i++)
        {
            OEMessage oeMessage = tableModel.getRowMessage(rowIdxList[i]);
            if(oeMessage != null)
            {
                rowVector.add(oeMessage);
            }
        }
        return rowVector;
    }

    /**
     * Returns the lowest selected row, or savedRow when nothing is selected, which is still -1 if
     * no selection change has happened yet.
     */
    protected int getLastSelectedRow()
    {
        OEAccountView.OEAVTable theTableView = getTableView();
        int row = theTableView.getSelectedRow();
        if(row == -1)
        {
            row = savedRow;
        }
        return row;
    }

    /**
     * tableView may still be null when this runs, and then only the component font is set;
     * otherwise the table and its header follow the new font.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        if(tableView != null)
        {
            tableView.setFont(font);
            final JTableHeader header = tableView.getTableHeader();
            header.setFont(font);
        }
    }

    /**
     * Linear search for the first entry with the same symbol (compareTo equal to zero) and an
     * equal trade type. Null entries are skipped, and a null result tells the caller to start a
     * new total.
     */
    private OETradeMessage matchOrder(List<OETradeMessage> matchList, String symbol, OEFieldTradeType tradeType)
    {
        int x;
        int numItems = matchList.size();
        for(x = 0; x < numItems; x++)
        {
            OETradeMessage tradeMessage = matchList.get(x);
            if(tradeMessage != null)
            {
                String matchSymbol = tradeMessage.getSymbol();

                if(matchSymbol.compareTo(symbol) == 0)
                {
                    if(tradeType.equals(tradeMessage.getTType()))
                    {
                        return tradeMessage;
                    }// trade types match
                }// symbols match
            }
        }
        return null;
    }

    /**
     * Selection model that records the last change and then trims the selection down to traded
     * rows.
     */
    class TrackingListSelectionModel extends DefaultListSelectionModel
    {
        /**
         * Rows whose message is an OETradeMessage that is not a trade are deselected; rows with
         * another kind of message, or none, stay selected. The indices are read once before any
         * removal, and each removal fires a new change that queues this check again.
         */
        private void deselectRowsNotTraded()
        {
            OEAccountView.OEAVTable theTableView = getTableView();
            int[] rowIdxList = theTableView.getSelectedRows();

            for(int i = rowIdxList.length - 1; i >= 0; i--)
            {
                int row = rowIdxList[i];
                Object obj = tableModel.getRowMessage(row);
                if(obj instanceof OETradeMessage)
                {
                    if(!isTraded((OETradeMessage) obj))
                    {
                        theTableView.removeRowSelectionInterval(row, row);
                    }
                }
            }
        }

        /**
         * Listeners are told first. Once the change is final, firstIndex is kept as savedRow and
         * the trim is queued with invokeLater, so the selection is not changed while this change
         * is still being reported.
         */
        protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting)
        {
            super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
            if(!isAdjusting)
            {
                savedRow = firstIndex;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        deselectRowsNotTraded();
                    }
                });
            }
        }
    }

    /**
     * Writes the column count, then for each view column its width, header text, field ID and
     * types from the header item at the column's model index, and any formatting hints, all keyed
     * by view position. The sort column and direction close the record, and loadLayout reads the
     * same keys back.
     */
    public void saveLayout(String name, SettingsData layout)
    {

        super.saveLayout(name, layout);

        // save number of columns
        int numOfColumns = columnModel.getColumnCount();
        layout.put(name + NUM_COLUMNS_LID, Integer.toString(numOfColumns));
        for(int i = 0; i < numOfColumns; i++)
        {
            TableColumn tc = columnModel.getColumn(i);

            // save column width
            int columnWidth = tc.getWidth();
            layout.put(name + COLUMN_WIDTH_LID + i, Integer.toString(columnWidth));

            // save column names
            String columnName = (String) tc.getHeaderValue();
            layout.put(name + COLUMN_NAME_LID + i, columnName);

            OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());

            // save column MessageInfo id and type
            if(headerItem != null)
            {
                int fieldID = headerItem.getMessageInfoID();
                layout.put(name + COLUMN_ID_LID + i, Integer.toString(fieldID));

                int[] types = headerItem.getAllTypes();
                String typeStr = getTypeString(types);
                layout.put(name + COLUMN_TYPE_LID + i, typeStr);
            }

            // Hints are looked up by view index, matching how loadLayout restores them.
            if(tableView.getFormattingHints(i) != null)
            {
                tableView.getFormattingHints(i).saveLayout(name + COLUMN_FORMAT_LID + i, layout);
            }
        }

        // save sort column and state
        boolean ascending = columnModel.getAscending();
        int sortColumnIndex = columnModel.getSortColumnIndex();
        layout.put(name + SORT_COLUMN_INDEX_LID, Integer.toString(sortColumnIndex));
        layout.put(name + SORT_COLUMN_ASCENDING_LID, Boolean.toString(ascending));
    }

    /**
     * Joins the types with commas, so {3, 7} becomes "3,7" and an empty array becomes an empty
     * string; getTypesFromString reverses it.
     */
    private String getTypeString(int[] types)
    {
        StringBuffer strBuffer = new StringBuffer();
        for(int i = 0; i < types.length; i++)
        {
            if(i != 0)
                strBuffer.append(",");

            strBuffer.append(types[i]);
        }
        return strBuffer.toString();
    }

    public void loadLayout(String name, SettingsData layout)
    {
        loadLayout(name, layout, false);
    }

    /**
     * Does nothing beyond the superclass when no column count was saved. Otherwise it rebuilds
     * header items from the saved IDs, types and names, restores column order and widths, then
     * formatting hints and sort state.
     */
    public void loadLayout(String name, SettingsData layout, boolean addSelectColumnIfMissing)
    {
        super.loadLayout(name, layout);

        String numColumnsString = layout.get(name + NUM_COLUMNS_LID);
        if(numColumnsString != null)
        {
            boolean selectButtonColumnFound = false;
            int numColumns = USNumberFormatUtil.parseInt(numColumnsString);

            List<OELogViewItem> itemList = new Vector<>();
            List<Integer> widthsList = new Vector<>();
            List<Object> order = new Vector<>();
            for(int i = 0; i < numColumns; i++)
            {
                // load column names

                String colName = layout.get(name + COLUMN_NAME_LID + i);

                // A missing ID is read as -1 and goes into the order list as that Integer.
                int colID = layout.getInt(name + COLUMN_ID_LID + i, -1);

                // columns with IDs in 20000..29999 are ordered by name
                if(colID >= 20000 && colID < 30000)
                {
                    order.add(colName);
                }
                else
                {
                    order.add(Integer.valueOf(colID));
                }

                String colType = layout.get(name + COLUMN_TYPE_LID + i);

                int[] types = getTypesFromString(colType);

                String colWidth = layout.get(name + COLUMN_WIDTH_LID + i);
                // Integer.valueOf throws NumberFormatException when a width key is missing or not
                // a number, which stops the whole load.
                Integer width = Integer.valueOf(colWidth);
                widthsList.add(width);

                OELogViewItem oeLogViewItem = new OELogViewItem(colID, types, colName, null);
                itemList.add(oeLogViewItem);

                if(colID == 61728)
                    selectButtonColumnFound = true;
            }

            // When requested and the saved layout has no select column, the LogFields select item
            // is put first with width 60, keeping items, order and widths aligned by index.
            if(!selectButtonColumnFound && addSelectColumnIfMissing)
            {
                OELogViewItem execTrackingSelectItem = LogFields.selectExecTracking;
                if(execTrackingSelectItem != null)
                {
                    itemList.add(0, execTrackingSelectItem);
                    order.add(0, Integer.valueOf(execTrackingSelectItem.getMessageInfoID()));
                    widthsList.add(0, Integer.valueOf(60));
                }
            }
            // setup the table model and clear all the columns
            tableModel.setHeaderItems(itemList);
            setColumnNewOrder(order);
            setColumnWidths(widthsList, false);


            // saved hints follow the saved columns, after any prepended select column
            int hintOffset = itemList.size() - numColumns;
            // Example: five saved columns plus a prepended select column give an offset of 1, so
            // saved hint 0 lands on column 1; without the prepend the offset is 0.
            for(int i = 0; i < numColumns; i++)
            {
                FieldFormattingHints hints = new FieldFormattingHints();
                hints.loadLayout(name + COLUMN_FORMAT_LID + i, layout);
                tableView.setFormattingHints(i + hintOffset, hints);
            }

            // The direction defaults to descending when absent; the sort index has no default, so
            // a missing key makes Integer.valueOf throw.
            boolean ascending = layout.getBoolean(name + SORT_COLUMN_ASCENDING_LID, false);
            columnModel.setAscending(ascending);

            String sortColumnNum = layout.get(name + SORT_COLUMN_INDEX_LID);
            Integer colNum = Integer.valueOf(sortColumnNum);
            columnModel.setSortColumn(colNum.intValue(), ascending, true);
        }
    }

    /**
     * A null or empty string gives an empty array; a token that is not an integer throws
     * NumberFormatException.
     */
    private int[] getTypesFromString(String typeStr)
    {
        List<Integer> typeList = new Vector<>();
        StringTokenizer st = new StringTokenizer(typeStr == null ? "" : typeStr, ",");
        while(st.hasMoreTokens())
        {
            typeList.add(Integer.valueOf(st.nextToken()));
        }

        int[] types = new int[typeList.size()];
        for(int i = 0; i < typeList.size(); i++)
        {
            types[i] = (typeList.get(i)).intValue();
        }
        return types;
    }

    public OEExecutionTrackingView getParentView()
    {
        return parentView;
    }

    /**
     * Required by ClipboardOwner; the body is empty, so nothing happens when another owner
     * replaces the clipboard contents.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }

    public String getViewName()
    {
        return EXECUTION_TRACKING_VIEW_NAME;
    }

    /**
     * editFieldMI holds the print item created in installListeners, so this takes printing off the
     * row menu and must run after installListeners.
     */
    public void removeCancelMenuOption()
    {
        rowPopupMenu.remove(editFieldMI);
    }

    public OELogViewItem[] getColumnFields()
    {
        return executionfieldIDs;
    }

    /**
     * Adds a share and price field pair whose IDs depend on the trade type in field 26. For types
     * 1 and 2 they also depend on whether the display string of field 87 equals the bundle's
     * shortString. Types 3 and 99 always use one fixed pair, and other types add none. Every
     * message with field 36 also gets a non-solicited field. Messages without field 36 are left as
     * they are, and those with it are expected to carry fields 62, 26 and 87.
     */
    private void addNewFields(OEMessage message)
    {
        if(message.findField(36) != null)
        {
            int sharesTrade = ((OEFieldLong) message.findField(36)).getInteger();
            double priceTrade = ((OEFieldDouble) message.findField(62)).getDouble();
            int tradeType = ((OEFieldLong) message.findField(26)).getInteger();
            String transType = ((OEFieldLong) message.findField(87)).getDisplayString();

            switch (tradeType)
            {
                case 1:
                {
                    if(transType != null && transType.equals(toolBarBundle.getString("shortString")))
                    {
                        message.addField(new OEFieldLong(65419, sharesTrade));
                        message.addField(new OEFieldPrice(65418, priceTrade));
                    }
                    else
                    { // its long
                        message.addField(new OEFieldLong(65388, sharesTrade));
                        message.addField(new OEFieldPrice(24845, priceTrade));
                    }
                    break;
                }
                // Example: type 2 that is not short gets 65387 holding the shares and 24843
                // holding the price.
                case 2:
                {
                    if(transType != null && transType.equals(toolBarBundle.getString("shortString")))
                    {
                        message.addField(new OEFieldLong(24840, sharesTrade));
                        message.addField(new OEFieldPrice(24844, priceTrade));
                    }
                    else
                    { // its long
                        message.addField(new OEFieldLong(65387, sharesTrade));
                        message.addField(new OEFieldPrice(24843, priceTrade));
                    }
                    break;
                }
                case 3:
                {
                    message.addField(new OEFieldLong(24840, sharesTrade));
                    message.addField(new OEFieldPrice(24844, priceTrade));
                    break;
                }
                case 99:
                {
                    message.addField(new OEFieldLong(65419, sharesTrade));
                    message.addField(new OEFieldPrice(65418, priceTrade));
                    break;
                }
                default:
                    break;
            }
            message.addField(new OEFieldSolicited(false));
        }
    }

    /**
     * Handles three message types: 16 adds a row, 55 starts a refresh by turning rendering off,
     * and 47 ends it by firing a full data change, turning rendering on and sorting once. While
     * refresh is true, rows are added without rendering and without a sort per row, so a bulk
     * reload costs one sort instead of one per row.
     */
    public void writeMessage(MessageTableRowAdaptor rowAdaptor)
    {
        // An ascending sort is treated as newest-at-bottom, and the scroll decisions below depend
        // on it.
        boolean sortNewestAtBottom = tableModel.isSortAscending();
        boolean sortNewestAtTop = !sortNewestAtBottom;

        OEMessage message = rowAdaptor.getOrderMessage();
        int type = message.getID();

        boolean makeRowVisible = false;

        switch (type)
        {
            case 16: // order data
            {

                debugTrackExecutions("TRACK_EXEC - OE_ORDER_DATA writeMessage: "
                        + message.getStringValue(Integer.valueOf(253)));
                message = addComputables(message);
                addNewFields(message);
                // scroll to the starting row
                if(sortNewestAtBottom)
                {
                    // Ascending: follow new rows only if the view is already at the bottom or a
                    // refresh is underway. Descending: scroll to row 0 only if the view is already
                    // at the top and no refresh is underway, so a user reading further down is not
                    // moved.
                    wasAtBottom = isAtBottom();
                    makeRowVisible = isAtBottom() || refresh;
                }
                else
                {
                    wasAtBottom = false;
                    makeRowVisible = isAtTop() && !refresh;
                }

                boolean renderNow = !refresh;

                int row = tableModel.addRow(new MessageTableRowAdaptor(message), renderNow);
                tableModel.setRowDirty(row);

                if(makeRowVisible)
                {
                    if(sortNewestAtBottom)
                    {
                        tableView.ensureVisibleRow(row);
                    }
                    else if(sortNewestAtTop)
                    {
                        tableView.ensureVisibleRow(0);
                    }
                }

                // Outside a refresh each message sorts at once, unless pauseSort is in effect.
                if(renderNow)
                {
                    debugTrackExecutions("TRACK_EXEC - doSort after one message (OE_ORDER_DATA)");
                    tableModel.doSort();
                }


                break;
            }
            case 47: // request done
                // Refresh is cleared before rendering is turned back on, so later order-data
                // messages render and sort one by one again.
                refresh = false;
                tableModel.fireTableDataChanged();
                setRenderTable(true);
                debugTrackExecutions("TRACK_EXEC - doSort after refresh done (OE_REQ_DONE)");
                tableModel.doSort();
                break;
            case 55: // clear order data
                debugTrackExecutions("TRACK_EXEC - OE_CLEAR_ORDER_DATA");
                // Rendering stays off until the matching request-done message arrives.
                refresh = true;
                setRenderTable(false);
                break;
            default:
                break;
        }
    }

    private void debugTrackExecutions(String text)
    {
        if(ExecutionTrackingView.DEBUG_TRACK_EXECUTIONS)
            StringOut.println(text);
    }

    /**
     * Prints the table through the shared PDFPrint instance; the print menu item passes no grid
     * table.
     */
    public void printAccountView(OESummaryNGridTable gridTable)
    {
        PDFPrint.instance().printOEAccountView(tableView, gridTable, getViewName(), true);
    }

    /**
     * Dispatches menu clicks: export and print items are matched by action command text, and all
     * selection-criteria items by object identity. Criteria items do nothing when the view has no
     * parent.
     */
    class ActionItemMenuHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();
            if(cmd.equals(PRINT_MENU))
                printAccountView(null);
            else if(cmd.equals(EXPORT_ALL_MENU))
                exportAllAction();
            else if(cmd.equals(EXPORT_SELECTED_MENU))
                exportSelectedAction();
            else
            {
                Object source = e.getSource();
                if(source != null && parentView != null)
                {
                    // handle selecting criteria based on a single row
                    if(source == selectAllMenuItem)
                        parentView.setSelectionCriteria(selectAllMenuItem.criteria);
                    else if(source == deselectAllMenuItem)
                        parentView.setSelectionCriteria(deselectAllMenuItem.criteria);
                    else if(source == selectAllLikeMenuItem)
                        parentView.setSelectionCriteria(selectAllLikeMenuItem.criteria);
                    else if(source == selectAllNotLikeMenuItem)
                        parentView.setSelectionCriteria(selectAllNotLikeMenuItem.criteria);
                    else if(source == customSelectMenuItem)
                        parentView.setCustomSelectionCriteria(customSelectMenuItem.customFieldID,
                                customSelectMenuItem.customFieldTitle);
                    // handle selecting based on column selection
                    else if(source == selectAllColumnMenuItem)
                        parentView.setSelectionCriteria(selectAllColumnMenuItem.criteria);
                    else if(source == deselectAllColumnMenuItem)
                        parentView.setSelectionCriteria(deselectAllColumnMenuItem.criteria);
                    else if(source == customSelectColumnMenuItem)
                        parentView.setCustomSelectionCriteria(customSelectColumnMenuItem.customFieldID,
                                customSelectColumnMenuItem.customFieldTitle);
                }
            }
        }
    }

    /**
     * Looks up a header among all columns by field ID, after mapping 571 and 61770 to 19, and
     * returns null if none matches.
     */
    private OELogViewItem getCorrespondingHeader(int fieldID)
    {
        // search all columns, not only the visible ones
        OELogViewItem[] logViewItems = (OELogViewItem[]) getAllColumnFields();
        if(fieldID == 571 || fieldID == 61770)
            fieldID = 19; // translate them to the symbol field first
        for(OELogViewItem logViewItem : logViewItems)
        {
            if(logViewItem.getMessageInfoID() == fieldID)
                return logViewItem;
        }
        return null;
    }

    /**
     * Rebuilds the row menu's criteria section for the clicked cell. It strips old criteria items,
     * resolves the clicked column to a header item and re-adds select-all and deselect-all. Unless
     * the column is the check-box column, it then adds like, not-like and custom items built from
     * that row's value, before the superclass shows the menu.
     */
    protected void showPopup(MouseEvent mouseEvent)
    {
        final ActionItemMenuHandler rowMenuHandler = new ActionItemMenuHandler();

        // clear previous column specific menu items
        MenuElement[] elements = rowPopupMenu.getSubElements();
        for(MenuElement element : elements)
        {
            if(element instanceof SelectionCriteriaMenuItem)
            {
                rowPopupMenu.remove((JMenuItem) element);
            }
        }

        int selectedColumn = getTableView().columnAtPoint(mouseEvent.getPoint());
        if(selectedColumn < 0)
            selectedColumn = 0; // fall back to the first column
        int selectedRow = getTableView().rowAtPoint(mouseEvent.getPoint());
        if(selectedRow < 0)
            selectedRow = 0; // fall back to the first row

        // get order fieldIDs for header vector
        List<Object> list = getColumnNewOrder();

        // translate column ID to an OELogViewItem
        Object orderEntry = list.get(selectedColumn);
        OELogViewItem thisLogViewItemToSearchFor;
        if(orderEntry instanceof Integer)
            thisLogViewItemToSearchFor = getCorrespondingHeader(((Integer) orderEntry).intValue());
        else // columns ordered by name: use the clicked column's own header item
            thisLogViewItemToSearchFor = tableModel.getHeaderItemAt(columnModel.getColumn(
                    selectedColumn).getModelIndex());

        OELogViewItem selectedLogViewItem;
        if(thisLogViewItemToSearchFor != null)
        {
            selectedLogViewItem = thisLogViewItemToSearchFor;
        }
        else
        { // fall back to the symbol column
            selectedLogViewItem = getCorrespondingHeader(19);
        }

        // add always on states
        rowPopupMenu.add(selectAllMenuItem);
        rowPopupMenu.add(deselectAllMenuItem);

        int messageFieldID = selectedLogViewItem.getMessageInfoID();
        // 61728 is the select (check box) column
        if(messageFieldID != 61728)
        {

            // The row index comes from the click point, or 0, not from the selection, so the
            // values describe the row under the mouse.
            TableAccessor accessor = (TableAccessor) getTableView().getModel();
            Object message = accessor.getRowMessage(selectedRow);

            // the field title used on the menu
            String fieldTitle = selectedLogViewItem.getTitle();
            // the field value used to select all like matching fields
            String value = OEExecutionTrackingView.retrieveSearchValue(messageFieldID, (OEMessage) message);
            String displayValue = OEExecutionTrackingView.retrieveSearchDisplayValue(messageFieldID,
                    (OEMessage) message);

            // The three items appear only when the column has a title and the row yields a
            // non-empty search value; the display value only fills the label, while the raw value
            // drives the match.
            if(fieldTitle != null && fieldTitle.length() > 0)
            {
                if(value != null && value.length() > 0)
                {
                    // enable menu items
                    selectAllLikeMenuItem = new SelectionCriteriaMenuItem(MessageFormat.format(CUSTOMSEARCH_LIKE_PATTERN_MENU,
                            fieldTitle,
                            displayValue));
                    selectAllLikeMenuItem.setLikePattern(value, messageFieldID);
                    selectAllLikeMenuItem.setName("menu.item.select.all.like");

                    selectAllNotLikeMenuItem = new SelectionCriteriaMenuItem(MessageFormat.format(CUSTOMSEARCH_NOT_LIKE_PATTERN_MENU,
                            fieldTitle,
                            displayValue));
                    selectAllNotLikeMenuItem.setNotLikePattern(value, messageFieldID);
                    selectAllNotLikeMenuItem.setName("menu.item.select.all.not.like");

                    customSelectMenuItem = new SelectionCriteriaMenuItem(MessageFormat.format(CUSTOMSEARCH_MENU,
                            fieldTitle));
                    customSelectMenuItem.setCustomSelection(messageFieldID, fieldTitle);
                    customSelectMenuItem.setName("menu.item.custom.select");

                    selectAllLikeMenuItem.addActionListener(rowMenuHandler);
                    selectAllNotLikeMenuItem.addActionListener(rowMenuHandler);
                    customSelectMenuItem.addActionListener(rowMenuHandler);

                    rowPopupMenu.add(selectAllLikeMenuItem);
                    rowPopupMenu.add(selectAllNotLikeMenuItem);
                    rowPopupMenu.add(customSelectMenuItem);
                }
            }
        }

        super.showPopup(mouseEvent);
    }

    // Menu item carrying the selection criteria it applies to the parent view.
    static private final class SelectionCriteriaMenuItem extends JMenuItem
    {
        /**
         * Each item owns its own criteria object, filled by one of the setters right after
         * construction; customFieldID and customFieldTitle stay 0 and null unless
         * setCustomSelection is called.
         */
        public OEExecutionTrackingView.SelectionCriteria criteria = new OEExecutionTrackingView.SelectionCriteria();
        public int customFieldID = 0;
        public String customFieldTitle = null;

        SelectionCriteriaMenuItem(String text)
        {
            super(text);
        }

        public void setAllSelected()
        {
            criteria.setAllSelected();
        }

        public void setNoneSelected()
        {
            criteria.setNoneSelected();
        }

        public void setSelectionNoChange()
        {
            criteria.setSelectionNoChange();
        }

        /**
         * The current menu text is passed to the criteria along with the pattern, so the text must
         * already be set, as the constructor does.
         */
        public void setLikePattern(String value, int oeFieldID)
        {
            criteria.setLikePattern(value, oeFieldID, this.getText());
        }

        public void setNotLikePattern(String value, int oeFieldID)
        {
            criteria.setNotLikePattern(value, oeFieldID, this.getText());
        }

        public void setCustomSelection(int oeFieldID, String fieldTitle)
        {
            customFieldID = oeFieldID;
            customFieldTitle = fieldTitle;
        }
    }

    /**
     * Copies on the copy key or on C, with no modifier check, then consumes the event.
     */
    public void doKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();

        if(keyCode == KeyEvent.VK_COPY || keyCode == KeyEvent.VK_C)
        {
            copyRows();
            event.consume();
        }
    }

    /**
     * Presses and releases of C or the copy key each run copyRows; keyTyped events carry
     * VK_UNDEFINED as their key code, so they never match.
     */
    class ExecutionTableKeyListener implements KeyListener
    {
        public ExecutionTableKeyListener()
        {
        }

        public void keyPressed(KeyEvent keyEvent)
        {
            int keyCode = keyEvent.getKeyCode();

            if(keyCode == KeyEvent.VK_COPY || keyCode == KeyEvent.VK_C)
            {
                copyRows();
                keyEvent.consume();
            }
        }

        public void keyReleased(KeyEvent keyEvent)
        {
            doKeyEvent(keyEvent);
        }

        public void keyTyped(KeyEvent keyEvent)
        {
            doKeyEvent(keyEvent);
        }
    }
}
