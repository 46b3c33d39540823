/*
 * Backs a Swing quote table. Each non-empty row is a symbol subscription, a section title or a
 * totals row, and market data events become throttled, batched row repaints. Rows live in the
 * inner QWModelData list, guarded by listLock. SymbolSubscribeManager resolves typed symbols,
 * subscribes them through the portfolio, attaches the returned SymbolData to the waiting rows and
 * marks their symbol strings dirty. A repeating Swing timer swaps out the dirty sets and fires
 * fireTableRowsUpdated for each run of adjacent changed rows, while a second timer refreshes
 * time-dependent custom field columns about once per second. Totals rows aggregate the symbol rows
 * above them through SDAttrRollupProvider, and CustomFieldUpdater evaluates custom field values on
 * a background thread before the rows showing them are redrawn.
 */
package com.rentazo.fa.view;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ForwardingSymbolData;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolCollectionData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.customfields.SymbolWithOrder;
import com.rentazo.fa.data.lme.LMEActiveSubscriber;
import com.rentazo.fa.data.lme.LMEMetalsList;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OELogViewItemWithMD;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.qw.ChangeSymbolEvent;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesData;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesDialog;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.basemetals.BaseMetalsUtil;
import com.rentazo.fa.view.oc.OCTable;
import com.rentazo.fa.view.qw.QWSymbolSection;
import com.rentazo.fa.view.qw.QWTable;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.fa.view.qw.QuoteWatchParentFrame;
import com.rentazo.fa.view.qw.cell.BreakHighLowUtil;
import com.rentazo.fa.view.qw.cell.TickCellUpdater;
import com.rentazo.fa.view.qw.cell.TotalsRowTableCellRenderer;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public class QuoteTableModel extends AbstractTableModel implements
        TableColumnModelListener, TickCellUpdater {

    /**
     * Rows flagged as needing updates get one extra redraw when more than this many milliseconds
     * pass after their last recorded update; see redrawTimerFired.
     */
    private static final int DRAW_TIME = 5000; // 5 seconds

    /**
     * Starting and upper delay of the redraw timer, in milliseconds. RedrawRowsAction asks
     * UserData for a delay between this and MIN_SLEEP_TIME on every tick.
     */
    private static final int MAX_SLEEP_TIME = 750;
    private static final int MIN_SLEEP_TIME = 50;

    /**
     * Row cap used unless the maxNumQWSymbols system property overrides it.
     */
    private static final int MAX_NUM_ROWS_DEF = 1500;
    /**
     * setNumOfRows raises any smaller row count to this floor, so a request for 3 rows gives 5.
     */
    private static final int MIN_NUM_OF_ROWS = 5;

    /**
     * Initial numOfRows of a new QWModelData and the initial capacity of its dirty symbol sets.
     */
    private static final int DEFAULT_NUM_OF_ROWS = 100;

    /**
     * Label logged with a stack trace when a table event is raised off the event dispatch thread.
     */
    private static final String NOT_EDT = "NOT EDT";

    /**
     * Shared by every instance. The one-argument constructor sizes its empty symbol array with it,
     * and setNumOfRows and insertEmptyRowAt use it as the ceiling.
     */
    private static int maxNumRows = MAX_NUM_ROWS_DEF;
    static {
        // Integer.getInteger returns null when the property is missing or not a number, and in
        // that case the default stays.
        Integer maxInteger = Integer.getInteger("maxNumQWSymbols");
        if (maxInteger != null) {
            maxNumRows = maxInteger;
        }
    }

    /**
     * Cached index of the first column whose FieldID id is 3841, the only column isCellEditable
     * allows symbol edits in. -1 means no such column or not looked up yet, and every column
     * change recomputes it.
     */
    private int symbolColumnIndex = -1;

    /**
     * Copy-on-write because column edits and reads such as getValueAt, the time column pass and
     * getColumnIDs callers can overlap. The InvokeLater-based column methods make the edits.
     */
    private final List<ILFieldID> columnIDs = new CopyOnWriteArrayList<>();
    /**
     * Model indexes of custom field columns that are time dependent or need periodic updates.
     * Every column edit has to keep these indexes in step with columnIDs, and
     * redrawTimeColumnTimer runs only while the list is non-empty.
     */
    private final List<Integer> timeColumnIndexList = new ArrayList<>();
    /**
     * Decides which columns show a total and computes the text a totals row displays for them.
     */
    private final SDAttrRollupProvider totalsRollupProvider = new SDAttrRollupProvider();
    /**
     * Issuers, with spread dates stripped, whose LME active list has already been requested. The
     * set is cleared whenever the symbols are reset.
     */
    private final Set<String> metalsSet = new HashSet<>();
    /**
     * True while at least one column is a CustomFieldID. redrawTimerFired queues rows for
     * CustomFieldUpdater only then.
     */
    private final AtomicBoolean hasCustomFields = new AtomicBoolean(false);
    private final QWTable table;
    private final QWModelData modelData = new QWModelData();
    private final SymbolSubscribeManager subscribeManager = new SymbolSubscribeManager();
    /**
     * Drives RedrawRowsAction. Coalescing keeps a busy event dispatch thread from running a
     * backlog of queued redraw ticks.
     */
    private final Timer redrawTimer;
    /**
     * Ticks every 100 ms but acts only when the wall-clock second changes, so time-dependent
     * custom columns refresh at most once per second.
     */
    private final Timer redrawTimeColumnTimer;

    private final CustomFieldUpdater customFieldUpdater = new CustomFieldUpdater();

    /**
     * Requested editability of the symbol column; isSymbolEditable also checks lockSymbols.
     */
    private boolean symbolEditable;
    private boolean lockSymbols = false;

    /**
     * Starts from an array of nulls as long as the row cap. The list therefore fills with blank
     * entries and numOfRows grows to the cap, which is 1500 blank rows with the default.
     */
    public QuoteTableModel(final List<ILFieldID> inColumnIDs, final boolean symbolIsEditable, final QWTable table) {
        this(inColumnIDs, symbolIsEditable, new String[getMaxNumRows()], table);
    }

    /**
     * Order matters here: both timers exist before setColumnIDsNow stops or starts
     * redrawTimeColumnTimer, and the columns are set before the symbols so each subscription asks
     * for the current fields.
     */
    public QuoteTableModel(final List<ILFieldID> inColumnIDs, final boolean symbolIsEditable, final String[] symbols, final QWTable table) {
        this.table = table;
        // The first redraw tick comes after 750 ms; RedrawRowsAction may change the delay on that
        // tick.
        this.redrawTimer = new Timer(MAX_SLEEP_TIME, new RedrawRowsAction());
        this.redrawTimer.setCoalesce(true);
        this.redrawTimer.setRepeats(true);

        this.redrawTimeColumnTimer = new Timer(100, new ActionListener() {
            // Epoch second for which the time columns were last refreshed.
            private long lastSecond = 0;

            public void actionPerformed(final ActionEvent e) {
                // Example: ticks at 12000.95 s and 12001.05 s fall in different seconds, so the
                // second tick refreshes; ten ticks within one second refresh at most once.
                long secondNow = System.currentTimeMillis() / 1000;
                if (secondNow != lastSecond) {
                    lastSecond = secondNow;
                    modelData.redrawTimeColumnTimerFired();
                }
            }
        });
        this.redrawTimeColumnTimer.setRepeats(true);
        this.redrawTimeColumnTimer.setCoalesce(true);

        setSymbolEditable(symbolIsEditable);
        setColumnIDsNow(inColumnIDs);
        resetSymbolsNow(symbols);
        // Only the row redraw timer is started here; setColumnIDsNow has already started the time
        // column timer if a time column exists.
        this.redrawTimer.start();

        // The listener is registered with this model as its owner, which is what cleanup passes to
        // removeListener.
        EventRegistry.addListener("SettingsEvent", new EREventListener(this) {
            public void doEvent(final EventObject o) {
                if (o instanceof SettingsEvent) {
                    SettingsEvent se = (SettingsEvent) o;
                    // Only events with action 7 whose old setting is named dataFieldColoring
                    // matter. They trigger a repaint of every cell on the event dispatch thread.
                    if (se.getAction() == 7) {
                        SettingsData sd = se.getOldSetting();
                        if (sd != null
                                && "dataFieldColoring".equals(sd
                                        .getName())) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    QuoteTableModel.this.fireTableDataChanged();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for a full repaint on a later redraw tick. redrawTimerFired honours such requests at
     * most once every 2 seconds.
     */
    public void forceRedrawAll() {
        modelData.setForceRedrawAll();
    }

    /**
     * Locking wins over the editable flag, so the symbol column is read-only while symbols are
     * locked.
     */
    public boolean isSymbolEditable() {
        return this.symbolEditable && !isLockSymbols();
    }

    public void setSymbolEditable(final boolean symbolEditable) {
        this.symbolEditable = symbolEditable;
    }

    public boolean isLockSymbols() {
        return this.lockSymbols;
    }

    public void setLockSymbols(final boolean lockSymbols) {
        this.lockSymbols = lockSymbols;
    }

    /**
     * Runs through InvokeLater like the other mutators. Clearing the rows unsubscribes each row's
     * SymbolData, and disposing the subscribe manager makes later symbol events and subscribe
     * requests return early. With stopThread false the timers and the custom field executor keep
     * running so the model can be filled again; with true both timers stop and the executor is
     * shut down.
     */
    public void cleanup(final boolean stopThread) {
        new InvokeLater() {
            public void run() {
                modelData.cleanup();
                subscribeManager.cleanup();
                // Removal is by owner, matching the EREventListener built with this model in the
                // constructor.
                EventRegistry
                        .removeListener("SettingsEvent", QuoteTableModel.this);

                if (stopThread) {
                    if (redrawTimer != null) {
                        redrawTimer.stop();
                    }
                    if (redrawTimeColumnTimer != null) {
                        redrawTimeColumnTimer.stop();
                    }
                    if (customFieldUpdater != null) {
                        customFieldUpdater.dispose();
                    }
                }
            }
        }.invoke();
    }

    /**
     * Commits an edit in progress on the given row, so the typed symbol is stored before rows move
     * or a blank row is inserted there.
     */
    private void stopCellEditing(final int row) {
        int editingRow = table.getTable().getEditingRow();
        if (row == editingRow) {
            TableCellEditor cellEditor = table.getTable().getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }
    }

    /**
     * Discards an edit in progress on the row being deleted instead of committing it. A committed
     * value would be stored at that index, which after the delete holds the next row.
     */
    private void cancelCellEditing(final int row) {
        int editingRow = table.getTable().getEditingRow();
        if (row == editingRow) {
            TableCellEditor cellEditor = table.getTable().getCellEditor();
            if (cellEditor != null) {
                cellEditor.cancelCellEditing();
            }
        }
    }

    /**
     * Blank rows are null entries in the row list; QWModelData.insertEmptyRowAt decides whether a
     * full table grows or refuses.
     */
    public void insertEmptyRowAt(final int row) {
        stopCellEditing(row);
        modelData.insertEmptyRowAt(row);
    }

    /**
     * Swaps the row with the one below it.
     */
    public void moveRowDown(final int row) {
        stopCellEditing(row);
        modelData.moveRowDown(row);
    }

    public void moveRowUp(final int row) {
        stopCellEditing(row);
        modelData.moveRowUp(row);
    }

    /**
     * Unsubscribes every row and empties the list but keeps numOfRows, so the table still shows
     * that many blank rows.
     */
    public void clearTable() {
        modelData.clearAll();
        dofireTableDataChanged();
    }

    /**
     * doFlush is passed on to QWModelData.deleteRowAt; rows below move up by one.
     */
    public void deleteRow(final int row, final boolean doFlush) {
        cancelCellEditing(row);
        modelData.deleteRowAt(row, doFlush);
    }

    // TODO store displaysymbol in list as well and get rid of dependency on symboldata
    private int getRowBySymbol(final String symbol) {
        // Scans from the top and returns the first row whose SymbolData display string equals the
        // symbol exactly. Rows still waiting for SymbolData cannot match, and -1 means no match.
        int returnValue = -1;
        int symbolsCount = modelData.getSymbolList().size();
        for (int i = 0; i < symbolsCount; i++) {
            if (modelData.getRowData(i) != null) {
                SymbolData sd = modelData.getRowData(i).getSymbolData();
                if (sd != null && symbol.equals(sd.getDisplaySymbolString())) {
                    returnValue = i;
                    return returnValue;
                }
            }
        }
        return returnValue;
    }

    // Gets row indexes for symbols matching the specified Issuer (excluding currentRow)
    public int[] getRowsForLMEIssuer(final String issuer, final int currentRow) {
        // The issuer is reduced by splitIfSpreadIssuer. A row matches when its attribute 1589 text
        // starts with the result, whatever follows it; rows without SymbolData or without that
        // attribute are skipped.
        String issuer1 = LMEMetalsList.splitIfSpreadIssuer(issuer);
        ArrayList<Integer> rows = new ArrayList<>();
        int symbolsCount = modelData.getSymbolList().size();
        for (int i = 0; i < symbolsCount; i++) {
            if (i == currentRow) {
                continue;
            }
            if (modelData.getRowData(i) != null) {
                SymbolData sd = modelData.getRowData(i).getSymbolData();
                if (sd == null) {
                    continue;
                }
                SymbolAttributeData issuerAD = sd.getAttribute(1589);
                if (issuerAD != null) {
                    String rowIssuer = issuerAD.toString();
                    if (rowIssuer.startsWith(issuer1)) {
                        rows.add(i);
                    }
                }
            }
        }
        // Unboxed to an int array. An empty result is what setSymbolAt reads as "no other row left
        // for this issuer".
        return rows.stream().mapToInt(i -> i).toArray();
    }

    /**
     * If no row shows the symbol, the index is -1, which deleteRowAt's range check ignores, so
     * nothing is removed.
     */
    public void deleteRowBySymbol(final String symbol) {
        int rowIndex = getRowBySymbol(symbol);
        deleteRow(rowIndex, true);
    }

    public void deleteMetal(final String issuer) {
        // The set holds issuers with spread dates stripped, as they were added.
        metalsSet.remove(LMEMetalsList.splitIfSpreadIssuer(issuer));
    }

    /**
     * Returns the live set, not a copy. Changes made by the caller decide which issuers
     * subscribeLMEActiveList will request again.
     */
    public Set<String> getMetalsSet() {
        return metalsSet;
    }

    /**
     * The count is clamped to between 5 and the row cap, rows past it are dropped and
     * unsubscribed, and the whole table is refreshed.
     */
    public void setNumOfRows(final int inNumOfRows) {
        modelData.setNumOfRows(inNumOfRows);
        dofireTableDataChanged();
    }

    /**
     * Rows with this flag get one extra repaint once DRAW_TIME has passed since their last update.
     */
    public void setNeedsUpdate(final int row, final boolean bNeedsUpdate) {
        modelData.setNeedsUpdate(row, bNeedsUpdate);
    }

    /**
     * Only a time later than the one already stored is kept.
     */
    public void setLastUpdate(final int row, final long lastTime) {
        modelData.setLastUpdate(row, lastTime);
    }

    /**
     * Returns the row's symbol string: the typed text until SymbolData arrives, its subscribed
     * string afterwards. Blank rows and out-of-range indexes give null.
     */
    public String getSymbol(final int row) {
        QWDataRow data = modelData.getRowData(row);
        if (data != null) {
            return data.getSymbol();
        }
        return null;
    }

    /**
     * Returns the row's attached SymbolData. Gives null for blank rows, title and totals rows, and
     * rows still waiting for data.
     */
    public SymbolData getSymbolAt(final int row) { // TODO review callers
        QWDataRow data = modelData.getRowData(row);
        if (data != null) {
            return data.getSymbolData();
        }
        return null;
    }

    /**
     * Entries line up with list positions and are null for blank rows. Title and totals rows
     * contribute their own text, so they survive a save.
     */
    public List<String> getSymbolSaveList() {
        return modelData.getSymbolSaveList();
    }

    /**
     * One entry per list position, null for blank rows. Its size is the list length, which can be
     * smaller than getNumOfRows.
     */
    public List<String> getSymbols() {
        return modelData.getSymbolList();
    }

    /**
     * The entries are the row objects themselves, which implement ForwardingSymbolData. Each
     * position without SymbolData holds null, so positions match rows.
     */
    public List<SymbolData> getSymbolDatas() {
        return modelData.getSymbolDataList(true);
    }

    /**
     * Contains only rows whose SymbolData has a non-null subscribed string and no nulls, so list
     * positions do not match row numbers.
     */
    public List<SymbolData> getValidSymbolDataList() {
        return modelData.getValidSymbolDataList();
    }

    /**
     * Deferred through InvokeLater, so readers see the old columns until it runs.
     */
    public void setColumnIDs(final List<ILFieldID> inColumnIDs) {
        new InvokeLater() {
            public void run() {
                setColumnIDsNow(inColumnIDs);
            }
        }.invoke();
    }

    /**
     * Rebuilds all column state from scratch. Null IDs are skipped, so indexes in
     * timeColumnIndexList refer to positions in the filtered list. Then the subscribe manager gets
     * the fields for later subscriptions, existing SymbolData is asked to add and subscribe them,
     * and the table is told its structure changed.
     */
    private void setColumnIDsNow(final List<ILFieldID> inColumnIDs) {
        columnIDs.clear();
        timeColumnIndexList.clear();
        symbolColumnIndex = -1;
        hasCustomFields.set(false);
        for (ILFieldID fieldID : inColumnIDs) {
            if (fieldID != null) {
                columnIDs.add(fieldID);

                if (isCustomField(fieldID)) {
                    hasCustomFields.set(true);
                    if (isCustomTimeField(fieldID)) {
                        // The index just added is columnIDs.size() - 1. With inputs [A, null, T],
                        // where T is a time field, T is recorded at 1, not 2.
                        timeColumnIndexList.add(columnIDs.size() - 1);
                    }
                }
            }
        }
        symbolColumnIndex = initSymbolColumn();
        // The timer is stopped first and restarted only when a time column remains, so removing
        // the last one halts the per-second refresh.
        redrawTimeColumnTimer.stop();
        if (!timeColumnIndexList.isEmpty()) {
            redrawTimeColumnTimer.start();
        }

        subscribeManager.setColumnIDs(columnIDs);
        // Symbols already subscribed are given the new field ids as well, not only symbols
        // subscribed later.
        modelData.addFieldsToSymbols(columnIDs);
        fireTableStructureChanged();
    }

    private boolean isCustomField(final ILFieldID fieldID) {
        return fieldID instanceof CustomFieldID;
    }

    /**
     * A custom field counts as time based when it is time dependent or needs periodic updates;
     * anything else, including null, does not.
     */
    private boolean isCustomTimeField(final ILFieldID fieldID) {
        boolean timeDependent = false;
        if (fieldID instanceof CustomFieldID) {
            timeDependent = ((CustomFieldID) fieldID).isTimeDependent()
                    || ((CustomFieldID) fieldID).isNeedsPeriodicUpdates();
        }
        return timeDependent;
    }

    /**
     * Inserts the IDs in order, starting at inIndex. Before each insert, time column indexes at or
     * after the insert point move up by one; then the new column's own index is added if it is a
     * time field. Example: time columns [2, 5] with one plain column inserted at 3 become [2, 6].
     */
    public void addColumnsAt(final List<ILFieldID> newColumnIDs, final int inIndex) {
        new InvokeLater() {
            public void run() {
                int index = inIndex;
                for (ILFieldID fieldID : newColumnIDs) {
                    columnIDs.add(index, fieldID);
                    for (int i = 0; i < timeColumnIndexList.size(); i++) {
                        // The test is >= so that a time column sitting at the insert point moves
                        // right along with everything after it.
                        if (timeColumnIndexList.get(i) >= index) {
                            timeColumnIndexList.set(i, timeColumnIndexList.get(i) + 1);
                        }
                    }
                    if (isCustomField(fieldID)) {
                        hasCustomFields.set(true);
                        if (isCustomTimeField(fieldID)) {
                            timeColumnIndexList.add(index);
                        }
                    }
                    index++;
                }
                symbolColumnIndex = initSymbolColumn();
                redrawTimeColumnTimer.stop();
                if (!timeColumnIndexList.isEmpty()) {
                    redrawTimeColumnTimer.start();
                }

                subscribeManager.setColumnIDs(columnIDs);
                modelData.addFieldsToSymbols(columnIDs);
                fireTableStructureChanged();
            }
        }.invoke();
    }

    /**
     * Clears the columns and the time refresh state. Row symbols and their subscriptions are left
     * as they are.
     */
    public void deleteAllColumns() {
        new InvokeLater() {
            public void run() {
                columnIDs.clear();
                timeColumnIndexList.clear();
                hasCustomFields.set(false);
                symbolColumnIndex = -1;
                redrawTimeColumnTimer.stop();

                subscribeManager.setColumnIDs(columnIDs);
                fireTableStructureChanged();
            }
        }.invoke();
    }

    /**
     * Removes the deleted column's own time index, then shifts later time indexes down by one.
     * Example: time columns [2, 6] with column 4 deleted become [2, 5]; deleting column 2 instead
     * gives [5].
     */
    public void deleteColumn(final int columnIndex) {
        new InvokeLater() {
            public void run() {
                ILFieldID removedID = columnIDs.remove(columnIndex);
                if (isCustomTimeField(removedID)) {
                    // The cast to Integer makes List.remove drop the matching value rather than
                    // the element at that position.
                    timeColumnIndexList.remove((Integer) columnIndex);
                }
                for (int i = 0; i < timeColumnIndexList.size(); i++) {
                    if (timeColumnIndexList.get(i) > columnIndex) {
                        timeColumnIndexList.set(i, timeColumnIndexList.get(i) - 1);
                    }
                }

                // Recomputed by a scan, since the removed column may have been the only custom
                // field.
                hasCustomFields.set(false);
                for (ILFieldID fieldID : columnIDs) {
                    if (isCustomField(fieldID)) {
                        hasCustomFields.set(true);
                        break;
                    }
                }

                symbolColumnIndex = initSymbolColumn();
                redrawTimeColumnTimer.stop();
                if (!timeColumnIndexList.isEmpty()) {
                    redrawTimeColumnTimer.start();
                }

                subscribeManager.setColumnIDs(columnIDs);
                fireTableStructureChanged();
            }
        }.invoke();
    }

    /**
     * Moves a column within columnIDs. The target is clamped after the removal, so toIndex 99 in a
     * five-column model becomes 4, the last position.
     */
    public void moveColumn(final int fromIndex, final int toIndex) {
        new InvokeLater() {
            public void run() {
                int newIndex = toIndex;
                FieldID fid = (FieldID) columnIDs.get(fromIndex);
                ILFieldID removedID = columnIDs.remove(fromIndex);

                if (newIndex < 0) {
                    newIndex = 0;
                } else if (newIndex > columnIDs.size()) {
                    newIndex = columnIDs.size();
                }

                columnIDs.add(newIndex, fid);

                if (isCustomTimeField(removedID)) {
                    timeColumnIndexList.remove((Integer) fromIndex);
                    timeColumnIndexList.add(newIndex);
                }

                symbolColumnIndex = initSymbolColumn();
                subscribeManager.setColumnIDs(columnIDs);
                fireTableStructureChanged();
            }
        }.invoke();
    }

    /**
     * @return List<ILFieldID>
     */
    public List<ILFieldID> getColumnIDs() {
        // The result comes back through a holder because the anonymous class cannot assign a local
        // variable. The returned list is the model's own copy-on-write list, not a snapshot, so
        // later column edits show through it.
        final QWReturnValueHolder valueHolder = new QWReturnValueHolder();
        new InvokeLater() {
            public void run() {
                valueHolder.setReturnValue(columnIDs);
            }
        }.invokeAndWait(true);

        return (List<ILFieldID>) valueHolder.getReturnValue();
    }

    /**
     * Returns 0 for an out-of-range column, which isCellEditable treats as not editable.
     */
    public int getColumnID(final int column) {
        int columnID = 0;
        FieldID fid = getColumnFieldID(column);
        if (fid != null) {
            columnID = fid.getID();
        }
        return columnID;
    }

    /**
     * Every ILFieldID in columnIDs is cast to FieldID here; indexes outside the list give null.
     */
    public FieldID getColumnFieldID(final int column) {
        FieldID fID = null;
        if (column >= 0 && column < columnIDs.size()) {
            fID = (FieldID) columnIDs.get(column);
        }

        return fID;
    }

    private int initSymbolColumn() {
        return findColumnForField(3841);
    }

    /**
     * Returns the first column whose FieldID has the given id, or -1. ILFieldIDs that are not
     * FieldIDs are skipped.
     */
    private int findColumnForField(final int symbolConstantsFieldId) {
        int column = -1;
        for (int i = 0; i < columnIDs.size(); i++) {
            ILFieldID fieldID = columnIDs.get(i);
            if (fieldID instanceof FieldID
                    && ((FieldID) fieldID).getID() == symbolConstantsFieldId) {
                column = i;
                break;
            }
        }
        return column;
    }

    /**
     * Retries the lookup while the cache holds -1, so a symbol column added later is still found.
     */
    public int findSymbolColumn() {
        if (symbolColumnIndex == -1) {
            symbolColumnIndex = initSymbolColumn();
        }
        return symbolColumnIndex;
    }

    /**
     * Re-subscribes the current symbol strings in their current positions without saving the
     * group.
     */
    public void resetSymbols() {
        modelData.resetSymbols();
    }

    /**
     * Posted through InvokeLater with invoke(true). Either way, resetSymbolsNow replaces every
     * row.
     */
    public void resetSymbols(final String[] inSymbols) {
        new InvokeLater() {
            public void run() {
                resetSymbolsNow(inSymbols);
            }
        }.invoke(true);
    }

    /**
     * Arrays.asList wraps the array without copying it; nulls in the array become blank rows.
     */
    private void resetSymbolsNow(final String[] inSymbols) {
        List<String> list = Arrays.asList(inSymbols);
        modelData.resetSymbols(list, false);
    }

    public void resetSymbols(final List<String> inSymbols) {
        new InvokeLater() {
            public void run() {
                resetSymbolsNow(inSymbols);
            }
        }.invoke(true);
    }

    public void resetSymbolsNow(final List<String> inSymbols) {
        modelData.resetSymbols(inSymbols, false);
    }

    /**
     * Posted to the event dispatch thread. When the parent is an LME frame and the current group
     * is the LME general watch list, the LME table is cleared and made non-editable before the new
     * symbols go in. Auto roll of expired futures is requested only inside quote watch parent
     * frames.
     */
    public void resetSymbolsAndSave(final List<String> inSymbols) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // clear LME tab when changing symbols on General Watch List
                QWView parentView = (QWView) table.getParentView();
                if (parentView != null && parentView.isLMEParentFrame()) {
                    GroupList group = table.getCurrentGroupList();
                    if (parentView.getLMETable() != null && group != null
                            && group.isLMEGeneralWatchList()) {
                        parentView.getLMETable().clearTable();
                        parentView.getLMETable().getModel()
                                .setSymbolEditable(false);
                    }
                }

                // request auto roll of expired futures when applying symbols on a grid
                // (the symbols might be new)
                if (UserData.isAutoRollExpiredFutures() && parentView != null
                        && parentView.getParentILFrame() instanceof QuoteWatchParentFrame) {
                    parentView.autoRollExpiredFuturesRequest();
                }

                resetSymbolsNowAndSave(inSymbols);
            }
        });
    }

    /**
     * The group is saved through the last subscription request; see resetSymbols.
     */
    private void resetSymbolsNowAndSave(final List<String> inSymbols) {
        modelData.resetSymbols(inSymbols, true);
    }

    public void sort(final int columnIndex, final boolean asending) {
        new InvokeLater() {
            public void run() {
                sortNow(columnIndex, asending);
            }
        }.invoke();
    }

    /**
     * Returns null when there is no table or when its parent view is not a QWView.
     */
    private QWView getParentQWView() {
        QWView qw = null;
        if (table != null) {
            View view = table.getParentView();
            if (view instanceof QWView) {
                qw = (QWView) view;
            }
        }
        return qw;
    }

    /**
     * Does nothing when the parent view says not to sort. The list handed to the sorter holds the
     * row objects, and setSortedData reuses any QWDataRow it gets back as it is, so returned rows
     * keep their subscriptions and state.
     */
    private void sortNow(final int columnIndex, final boolean asending) {
        QWView parentView = getParentQWView();
        if (parentView == null || parentView.shouldSort()) {
            int columnID = getColumnID(columnIndex);

            SymbolCollectionData scd = new SymbolCollectionData(
                    modelData.getSymbolDataList(true));
            List<SymbolData> sortedSD = scd.sort(columnID, asending);

            modelData.setSortedData(sortedSD);
            dofireTableDataChanged();
        }
    }

    /**
     * Restores the selection to the same row index after the section is rewritten, not to the same
     * symbol.
     */
    public void setSortedData(final QWSymbolSection section) {
        new InvokeLater() {
            public void run() {
                int selectedRow = table.getTable().getSelectedRow();
                modelData.setSortedData(section);
                // -1 means nothing was selected, so there is nothing to restore.
                if (selectedRow != -1) {
                    table.getTable().setRowSelectionInterval(selectedRow,
                            selectedRow);
                }
            }
        }.invoke();
    }

    /**
     * Applies the sections in order; each one fires its own update range.
     */
    public void setSortedData(final List<QWSymbolSection> sections) {
        new InvokeLater() {
            public void run() {
                int selectedRow = table.getTable().getSelectedRow();
                for (QWSymbolSection section : sections) {
                    modelData.setSortedData(section);
                }
                if (selectedRow != -1) {
                    table.getTable().setRowSelectionInterval(selectedRow,
                            selectedRow);
                }
            }
        }.invoke();
    }

    public void setSortedSymbolData(final List<SymbolData> symbolData) {
        new InvokeLater() {
            public void run() {
                int selectedRow = table.getTable().getSelectedRow();
                modelData.setSortedData(symbolData);
                if (selectedRow != -1) {
                    table.getTable().setRowSelectionInterval(selectedRow,
                            selectedRow);
                }
            }
        }.invoke();
    }

    public static int getMaxNumRows() {
        return maxNumRows;
    }

    public static int getDefaultNumRows() {
        return DEFAULT_NUM_OF_ROWS;
    }

    public int getNumOfRows() {
        return modelData.getNumOfRows();
    }

    public int isSectionTitleOrTotalsRow(final int row) {
        return modelData.isSectionTitleOrTotalsRow(row);
    }

    public boolean isSectionTitle(final int row) {
        return modelData.isSectionTitle(row);
    }

    /**
     * Judged from the text alone. A string of at least three characters that starts with two
     * colons is a title unless its third character is a plus sign; for example ::Energy.
     */
    public boolean isSectionTitle(final String symbolString) {
        return modelData.isSectionTitle(symbolString);
    }

    public boolean isTotalsRow(final int row) {
        return modelData.isTotalsRow(row);
    }

    /**
     * Text of at least three characters starting with ::+ marks a totals row; for example
     * ::+Total.
     */
    public boolean isTotalsRow(final String symbolString) {
        return modelData.isTotalsRow(symbolString);
    }

    /**
     * Sets the renderer's price bases only for totals rows in total columns; other cells leave the
     * renderer untouched.
     */
    public void prepareTotalsRenderer(final TotalsRowTableCellRenderer totalsTitleRenderer, final int row, final int column) {
        modelData.prepareTotalsRenderer(totalsTitleRenderer, row, getColumnFieldID(column));
    }

    // Methods implemented for AbstractTableModel.
    public int getRowCount() {
        // Reports numOfRows, not the list length, so positions past the end of the list show as
        // blank rows.
        return modelData.getNumOfRows();
    }

    public int getColumnCount() {
        int numOfColumns = 0;
        if (columnIDs != null)
            numOfColumns = columnIDs.size();
        return numOfColumns;
    }

    /**
     * Columns past the end get an empty title.
     */
    public String getColumnName(final int column) {
        String columnName = "";
        if (columnIDs != null && column < columnIDs.size()) {
            FieldID fID = (FieldID) columnIDs.get(column);
            if (fID != null) {
                columnName = fID.getTitle();
            }
        }

        return columnName;
    }

    /**
     * Declared as String for every column, whatever getValueAt actually returns.
     */
    public Class<String> getColumnClass(final int column) {
        return String.class;
    }

    /**
     * Two kinds of cell are editable. The first is the cached symbol column (id 3841) while
     * symbols are editable and not locked. The second is a 4153 column, for symbols that
     * BaseMetalsUtil reports as base metals supported. A second 3841 column is not editable,
     * because only the first match is cached.
     */
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        boolean cellIsEditable = false;

        int fieldId = getColumnID(columnIndex);

        if (fieldId == 3841) {
            if (isSymbolEditable()) {
                if (symbolColumnIndex == -1) {
                    symbolColumnIndex = initSymbolColumn();
                }

                if (symbolColumnIndex == columnIndex) {
                    cellIsEditable = true;
                }
            }
        } else if (fieldId == 4153) {
            SymbolData sd = getSymbolAt(rowIndex);
            boolean supported = sd != null && BaseMetalsUtil.isBaseMetalsSupported(sd);
            cellIsEditable = supported;
        }

        return cellIsEditable;
    }

    /**
     * Null for blank rows. Otherwise the row decides: title rows show their title in every column
     * and totals rows compute totals.
     */
    public Object getValueAt(final int row, final int column) {
        Object value = null;

        QWDataRow data = modelData.getRowData(row);
        if (data != null) {
            value = data.getValue(getColumnFieldID(column));
        }

        return value;
    }

    /**
     * The column is ignored. Any value set through the table becomes the symbol for that row,
     * deferred through InvokeLater.
     */
    public void setValueAt(final Object aValue, final int rowIndex,
            final int columnIndex) {
        new InvokeLater() {
            public void run() {
                setValueAtNow(null, aValue, rowIndex, true);
            }
        }.invoke();
    }

    /**
     * Same as above, plus a starting exchange, which makes processSymbol send an exchange list
     * request.
     */
    public void setValueAt(final ExchangeCode startExchangeCode,
            final Object aValue, final int rowIndex, final int columnIndex) {
        new InvokeLater() {
            public void run() {
                setValueAtNow(startExchangeCode, aValue, rowIndex, true);
            }
        }.invoke();
    }

    /**
     * Values that are not strings are dropped silently. Null or whitespace-only strings clear the
     * row.
     */
    private void setValueAtNow(final ExchangeCode startExchangeCode,
            final Object aValue, final int rowIndex, final boolean isNewSymbol) {
        if (aValue != null && !(aValue instanceof String)) {
            return; // just ignore
        }

        String symbolString = (String) aValue;
        if (symbolString != null) {
            symbolString = symbolString.trim();
        }

        modelData.setSymbolAt(symbolString, rowIndex, isNewSymbol,
                startExchangeCode);
    }

    /**
     * Trims the input and, if asked, skips it when a valid row already shows the same display
     * string. Otherwise the symbol is written one position after the current list end. When
     * subscribeSymbol is given it is what gets subscribed, while the duplicate check still uses
     * symbol. Example: 100 list entries and numOfRows 100 grow numOfRows to 101 and set row 100.
     */
    public void appendValue(final String symbol, final String subscribeSymbol,
            final boolean checkIfExists) {
        String symbolString = symbol;
        if (symbolString != null) {
            symbolString = symbolString.trim();
        }

        boolean shouldAppend = !checkIfExists;
        if (checkIfExists) {
            final String symStr = symbolString;

            // The comparison is against the rows' display strings and is exact, including case.
            List<SymbolData> sdList = getValidSymbolDataList();
            shouldAppend = sdList.stream().noneMatch(
                    s -> s.getDisplaySymbolString().equals(symStr));
        }

        if (shouldAppend) {
            if (subscribeSymbol != null) {
                symbolString = subscribeSymbol.trim();
            }

            int availableRows = getNumOfRows();
            int lastRow = modelData.getSymbolList().size();
            if (lastRow + 1 > availableRows) {
                setNumOfRows(lastRow + 1);
            }

            // this will append the correct symbol to the correct index
            modelData.setSymbolAt(symbolString, lastRow, true, null);
        }
    }

    /**
     * Force fireTableDataChanged on EDT
     */
    private void dofireTableDataChanged() {
        // Off the event dispatch thread the call is logged with a stack trace and re-posted, so
        // listeners are always notified on the event dispatch thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            StringOut.stackTrace(NOT_EDT);
            SwingUtilities.invokeLater(() -> fireTableDataChanged());
        } else {
            fireTableDataChanged();
        }
    }

    /**
     * Force fireTableRowsDeleted on EDT
     */
    private void dofireTableRowsDeleted(final int firstRow, final int lastRow) {
        if (!SwingUtilities.isEventDispatchThread()) {
            StringOut.stackTrace(NOT_EDT);
            SwingUtilities.invokeLater(() -> fireTableRowsDeleted(firstRow, lastRow));
        } else {
            fireTableRowsDeleted(firstRow, lastRow);
        }
    }

    /**
     * Force fireTableRowsUpdated on EDT
     */
    private void dofireTableRowsUpdated(final int firstRow, final int lastRow) {
        if (!SwingUtilities.isEventDispatchThread()) {
            StringOut.stackTrace(NOT_EDT);
            SwingUtilities.invokeLater(() -> fireTableRowsUpdated(firstRow, lastRow));
        } else {
            fireTableRowsUpdated(firstRow, lastRow);
        }
    }

    /**
     * Force fireTableRowsInserted on EDT
     */
    private void dofireTableRowsInserted(final int firstRow, final int lastRow) {
        if (!SwingUtilities.isEventDispatchThread()) {
            StringOut.stackTrace(NOT_EDT);
            SwingUtilities.invokeLater(() -> fireTableRowsInserted(firstRow, lastRow));
        } else {
            fireTableRowsInserted(firstRow, lastRow);
        }
    }

    // TableColumnModelListener
    public void columnAdded(final TableColumnModelEvent e) {
    }

    public void columnMarginChanged(final ChangeEvent e) {
    }

    /**
     * Keeps columnIDs in the order the user dragged the table's columns into, so model column
     * indexes keep matching what is shown. The view has already moved the column, so only a
     * repaint follows.
     */
    public void columnMoved(final TableColumnModelEvent e) {
        int from = e.getFromIndex();
        int to = e.getToIndex();
        FieldID fromField = (FieldID) columnIDs.remove(from);
        columnIDs.add(to, fromField);

        if (isCustomTimeField(fromField)) {
            // The cast to Integer removes the value, not the element at that position.
            timeColumnIndexList.remove((Integer) from);
            timeColumnIndexList.add(to);
        }

        symbolColumnIndex = initSymbolColumn();
        subscribeManager.setColumnIDs(columnIDs);
        table.repaint();
    }

    public void columnRemoved(final TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(final ListSelectionEvent e) {
    }

    /**
     * Carries a result out of an anonymous InvokeLater body.
     */
    private class QWReturnValueHolder {
        Object returnValue;

        public QWReturnValueHolder() {
        }

        /**
         * @return Returns the returnValue.
         */
        public Object getReturnValue() {
            return this.returnValue;
        }

        /**
         * @param returnValue The returnValue to set.
         */
        public void setReturnValue(final Object returnValue) {
            this.returnValue = returnValue;
        }
    }

    /**
     * Row redraw tick. javax.swing.Timer delivers it on the event dispatch thread.
     */
    private class RedrawRowsAction implements ActionListener {
        private int sleepTime = MAX_SLEEP_TIME;

        public RedrawRowsAction() {
        }

        /**
         * A changed delay setting is picked up here; Timer.setDelay applies from the next firing.
         */
        protected void checkSleepTime() {
            int newSleepTime = UserData.getSleepTime(MAX_SLEEP_TIME,
                    MIN_SLEEP_TIME);
            if (newSleepTime != sleepTime) {
                StringOut.println("QW Redraw Delay " + newSleepTime);

                // set timer sleep time
                redrawTimer.setDelay(newSleepTime);
                sleepTime = newSleepTime;
            }
        }

        public void actionPerformed(final ActionEvent event) {
            checkSleepTime();

            // An OCTable that is not showing still counts as visible while its quick access view
            // is showing.
            boolean tableVisible = table.isShowing();
            if (table instanceof OCTable && !tableVisible) {
                tableVisible = ((OCTable) table).isShowingQuickAccess();
            }
            // only redraw while the table is visible
            if (!tableVisible) {
                // Dirty marks are not swapped out while the table is hidden. They gather in the
                // current sets and are drawn on the first tick after the table shows again.
                return;
            }

            modelData.redrawTimerFired();
        }

    }

    /**
     * One model row. It implements ForwardingSymbolData, so a row object can be handed out where
     * SymbolData is expected. Its own symbol, save symbol, draw flags and timing live alongside
     * the attached SymbolData.
     */
    private static class QWDataRow implements ForwardingSymbolData {
        /**
         * The typed symbol until SymbolData arrives, then the SymbolData's subscribed string.
         * Dirty matching and getSymbolList use it.
         */
        private String symbol;
        /**
         * Cached string to write when the watch list is saved; null means it must be recomputed.
         */
        private String saveSymbol;
        private SymbolData symbolData;
        /**
         * Set by event and edit paths, and read and cleared by redrawTimerFired, hence atomic.
         */
        private AtomicBoolean drawRowNow = new AtomicBoolean(false);
        private AtomicBoolean needsUpdates = new AtomicBoolean(false);
        /**
         * Latest time passed to setLastUpdated; it only grows.
         */
        private long lastUpdated;
        /**
         * Time a new high or low was seen, or 0. Once the highlight duration passes, the row is
         * redrawn and this goes back to 0.
         */
        private long newHighLowStart = 0;

        /**
         * Resets the row in place. setSymbolAt clears the old row object this way before replacing
         * it.
         */
        public void clear() {
            symbol = null;
            saveSymbol = null;
            symbolData = null;
            drawRowNow.set(false);
            needsUpdates.set(false);
            lastUpdated = 0;
            newHighLowStart = 0;
        }

        public SymbolData getSymbolData() {
            return symbolData;
        }

        /**
         * The symbol follows the new SymbolData's subscribed string, and the save symbol is
         * recomputed from the new data. A null sd leaves the symbol as it was.
         */
        public void setSymbolData(final SymbolData sd) {
            symbolData = sd;
            if (sd != null) {
                symbol = sd.getSubscribedSymbolString();
            }

            saveSymbol = null;
            initSaveSymbol();
        }

        public boolean isSymbolRow() {
            return true;
        }

        public boolean isSectionTitle() {
            return false;
        }

        public boolean isTotalsRow() {
            return false;
        }

        /**
         * Used when a plain SymbolData is wrapped into a new row during sorting.
         */
        public void reset(final SymbolData sd) {
            clear();
            if (sd != null) {
                setSymbolData(sd);
            }
        }

        public String getSymbol() { // TODO make sure used in save symbols, etc
            return symbol;
        }

        /**
         * Changing the symbol also flags the row for the next redraw tick.
         */
        public void setSymbol(final String symbol) {
            this.symbol = symbol;
            setDrawRowNow(true);
        }

        /**
         * A null save symbol, or one starting with BLT|, is recomputed on each call. When no save
         * form can be built yet, the live symbol is returned.
         */
        public String getSaveSymbol() {
            if (saveSymbol == null || saveSymbol.startsWith("BLT|")) {
                initSaveSymbol();
                if (saveSymbol == null) {
                    return symbol;
                }
            }
            return saveSymbol;
        }

        /**
         * Picks the saved form. For options it is the symbology info's subscribed string, when the
         * TSymInfo reports error code 0. For other symbols it is a BLT- or T-typed string built
         * from the TSymInfo symbol, with a non-zero exchange added to the T form; failing that,
         * when the request is complete and an exchange is known, the subscribed string with that
         * exchange. In all remaining cases the subscribed string is kept, and without SymbolData
         * the result is null.
         */
        private void initSaveSymbol() {
            if (saveSymbol == null || saveSymbol.startsWith("BLT|")) {
                String symbolSaveString = null;
                SymbolData sd = symbolData;
                if (sd != null) {
                    symbolSaveString = sd.getSubscribedSymbolString();

                    TSymInfo tsym = sd.getTSymInfo();
                    if (sd.isOption()) {
                        // options are saved from their symbology info
                        if (tsym != null && tsym.getErrorCode() == 0) {
                            SymbologyInfo info = sd.getRentazoSymbologyInfo();
                            if (info != null) {
                                symbolSaveString = info.getSubscribedString();
                            }
                        }
                    } else {
                        // otherwise save as a BLT or T symbol with its exchange
                        if (tsym != null
                                && tsym.getErrorCode() == 0) {
                            SymbologyInfo info = new SymbologyInfo();
                            if (tsym.isBloombergSymbol()) {
                                info.setIdType("BLT");
                                info.setSymbologySymbolString(tsym.getSymbol());
                            } else {
                                info.setIdType("T");
                                info.setSymbologySymbolString(tsym.getSymbol());
                                if (tsym.getExchangeInt() != 0) {
                                    info.setExchangeCode(tsym.getExchangeInt());
                                }
                            }
                            info.updateSubscribedString();
                            symbolSaveString = info.getSubscribedString();
                        } else if (sd.isRequestComplete()
                                && sd.getExchangeInt() != 0) {
                            SymbologyInfo info = new SymbologyInfo(
                                    symbolSaveString);
                            info.setExchangeCode(sd.getExchangeInt());
                            info.updateSubscribedString();
                            symbolSaveString = info.getSubscribedString();
                        }
                    }
                }
                saveSymbol = symbolSaveString;
            }
        }

        public boolean isDrawRowNow() {
            return drawRowNow.get();
        }

        public void setDrawRowNow(final boolean drawRowNow) {
            this.drawRowNow.set(drawRowNow);
        }

        public boolean isNeedsUpdates() {
            return needsUpdates.get();
        }

        public void setNeedsUpdates(final boolean needsUpdates) {
            this.needsUpdates.set(needsUpdates);
        }

        public long getLastUpdated() {
            return lastUpdated;
        }

        /**
         * Keeps the maximum, so a time that arrives out of order cannot make the DRAW_TIME check
         * fire early.
         */
        public void setLastUpdated(final long lastTime) {
            if (lastTime > this.lastUpdated) {
                this.lastUpdated = lastTime;
            }
        }

        /**
         * Resolved or Bloomberg-subscribed symbols answer most columns from their attributes.
         * Columns 3920 and 4153, and some order log fields, get the whole SymbolData, and column
         * 3923 shows attribute 1800. Unresolved symbols answer only columns 3841 and 4156. Last,
         * the 3841 column falls back to the raw symbol string, so a typed symbol stays visible
         * while it resolves.
         */
        public Object getValue(final FieldID fieldId) {
            int columnId = fieldId.getID();
            Object value = null;
            SymbolData sd = getSymbolData();
            if (sd != null) {
                if (sd.isSymbolResolved()
                        || sd.isSubscribedThroughBloomberg()) {
                    if (3920 == columnId) {
                        value = sd;
                    } else if (4153 == columnId) {
                        value = sd;
                    } else if (3923 == columnId) {
                        value = sd.getAttribute(1800);
                    } else if (fieldId instanceof OELogViewItemWithMD) {
                        OELogViewItemWithMD item = (OELogViewItemWithMD) fieldId;
                        int oeId = item.getMessageInfoID();
                        // For these order log message ids the renderer receives the whole
                        // SymbolData instead of one attribute.
                        if (oeId == 65106
                                || oeId == 65107) {
                            value = sd;
                        } else if (oeId == 65104
                                || oeId == 65105) {
                            value = sd;
                        } else {
                            value = sd.getAttribute(columnId);
                        }
                    } else {
                        value = sd.getAttribute(columnId);
                    }
                } else {
                    if (3841 == columnId) {
                        value = sd.getAttribute(columnId);
                    } else if (4156 == columnId) {
                        value = sd.getAttribute(columnId);
                    }
                }
            }
            if (value == null) {
                if (columnId == 3841) {
                    value = getSymbol();
                }
            }
            return value;
        }

    }

    /**
     * Row showing a section title. It has no SymbolData, saves its title as its symbol, and shows
     * the title in every column.
     */
    private static class QWSectionTitleRow extends QWDataRow {
        public QWSectionTitleRow(final String title) {
            // setSymbol also flags the row for drawing.
            super();
            super.setSymbol(title);
        }

        public boolean isSymbolRow() {
            return false;
        }

        public boolean isSectionTitle() {
            return true;
        }

        public boolean isTotalsRow() {
            return false;
        }

        public String getSaveSymbol() {
            return super.getSymbol();
        }

        public Object getValue(final FieldID fieldId) {
            return super.getSymbol();
        }

    }

    /**
     * Non-static because getValue needs the model's rollup provider and row list.
     */
    private class QWTotalsRow extends QWDataRow {
        public QWTotalsRow(final String title) {
            super();
            super.setSymbol(title);
        }

        public boolean isSymbolRow() {
            return false;
        }

        public boolean isSectionTitle() {
            return false;
        }

        public boolean isTotalsRow() {
            return true;
        }

        public String getSaveSymbol() {
            return super.getSymbol();
        }

        /**
         * In total columns the value is recomputed on every call from the symbol rows between this
         * row and the previous title or totals row. Other columns show the row's own text.
         */
        public Object getValue(final FieldID fieldId) {
            String value = getSymbol();
            if (totalsRollupProvider != null && totalsRollupProvider.isTotalColumn(fieldId)) {
                List<SymbolData> sdList = modelData.getTotalsSymbolData(this);
                value = totalsRollupProvider.getTotalDisplayString(fieldId, sdList);
                if (value == null || value.length() == 0) {
                    StringOut.println(1, "Total was not calculated for: " + fieldId.getTitle());
                }
            }
            return value;
        }
    }

    /**
     * Owns the row list and the dirty-tracking state. listLock guards the list and writes to
     * numOfRows. dirtyLock guards three pairs of double-buffered sets, which symbol events fill
     * and redrawTimerFired swaps. Table events and unsubscribes happen after listLock is released.
     */
    private class QWModelData {
        private Object dirtyLock = new Object();
        /**
         * Two buffers per kind. Writers add to the current one under dirtyLock; each redraw tick
         * takes it and switches writers to the other, so symbol events never wait while rows are
         * scanned.
         */
        private HashSet<String> dirtySymbols1 = new HashSet<String>(
                DEFAULT_NUM_OF_ROWS);
        private HashSet<String> dirtySymbols2 = new HashSet<String>(
                DEFAULT_NUM_OF_ROWS);
        private HashSet<String> dirtySymbols = dirtySymbols1;

        /**
         * Symbols that just made a new high or low.
         */
        private HashSet<String> breakNewHighLow1 = new HashSet<String>(50);
        private HashSet<String> breakNewHighLow2 = new HashSet<String>(50);
        private HashSet<String> breakNewHighLow = breakNewHighLow1;

        /**
         * Symbols whose custom field values CustomFieldUpdater has just evaluated.
         */
        private HashSet<String> customFieldReady1 = new HashSet<String>();
        private HashSet<String> customFieldReady2 = new HashSet<String>();
        private HashSet<String> customFieldReady = customFieldReady1;

        private boolean forceRedrawAll = false;

        /**
         * Time of the last full redraw, used to keep full redraws more than 2 seconds apart.
         */
        private long lastRedrawAllTime = 0;

        /**
         * Number of rows shown. The list can be shorter, and positions past its end are blank.
         */
        private int numOfRows = DEFAULT_NUM_OF_ROWS;
        private Object listLock = new Object();
        private ArrayList<QWDataRow> list = new ArrayList<QWDataRow>();
        /**
         * Reused snapshot buffers, so the timers do not allocate a list on every tick. Both timers
         * fire on the event dispatch thread, and each has its own buffer.
         */
        private ArrayList<QWDataRow> redrawTimeColumnRowCopyList = new ArrayList<QWDataRow>();
        private ArrayList<QWDataRow> redrawRowCopyList = new ArrayList<QWDataRow>();

        public QWModelData() {
            setNumOfRows(DEFAULT_NUM_OF_ROWS);
        }

        public void cleanup() {
            clearAll();
        }

        /**
         * Copies the rows under the lock and unsubscribes them once it is released.
         */
        public void clearAll() {
            ArrayList<QWDataRow> oldList = null;
            synchronized (listLock) {
                // The copy lets listeners be removed without holding listLock.
                oldList = new ArrayList<QWDataRow>(list);
                list.clear();
                list.ensureCapacity(numOfRows);
            }

            // unsubscribe outside of the list lock
            unSubscribeList(oldList);
        }

        public int getNumOfRows() {
            return this.numOfRows;
        }

        /**
         * Clamps to between 5 and the row cap, drops and unsubscribes rows past the new count, and
         * fires a delete for them. Example: 10 list entries cut to 7 removes rows 7 to 9 and fires
         * rowsDeleted(7, 9). Growing only raises numOfRows, since blank rows need no list entries.
         */
        public void setNumOfRows(int inNewSize) {
            if (inNewSize < MIN_NUM_OF_ROWS) {
                inNewSize = MIN_NUM_OF_ROWS;
            }
            if (inNewSize > getMaxNumRows()) {
                StringOut.println("QW table setNumOfRows " + inNewSize
                        + " > max rows " + getMaxNumRows()
                        + " - setting to max rows");
                inNewSize = getMaxNumRows();
            }

            List<QWDataRow> deletedData = null;
            int firstRowDeleted = -1;
            int lastRowDeleted = -1;
            synchronized (listLock) {
                if (list.size() > inNewSize) {
                    firstRowDeleted = inNewSize;
                    lastRowDeleted = list.size() - 1;

                    int deleteCount = list.size() - inNewSize;
                    deletedData = new ArrayList<QWDataRow>(deleteCount);
                    while (list.size() > inNewSize) {
                        QWDataRow data = list.remove(list.size() - 1);
                        deletedData.add(data);
                    }
                }
                numOfRows = inNewSize;
                list.ensureCapacity(numOfRows);
            }

            // fire and unsubscribe outside of the list lock
            if (deletedData != null) {
                dofireTableRowsDeleted(firstRowDeleted, lastRowDeleted);
                unSubscribeList(deletedData);
            }
        }

        /**
         * Out-of-range rows, including positions between the list end and numOfRows, return null.
         */
        public QWDataRow getRowData(final int row) {
            QWDataRow data = null;
            synchronized (listLock) {
                if (row >= 0 && row < list.size()) {
                    data = list.get(row);
                }
            }
            return data;
        }

        /**
         * Walks upward from the totals row, collecting SymbolData until it reaches a title or
         * totals row, and skips blank rows and rows without data. Example: a title at 0, symbols
         * at 1 to 3 and totals at 4 collect the three symbols in reverse row order. A row not
         * found in the list gives an empty result.
         */
        private List<SymbolData> getTotalsSymbolData(final QWDataRow totalsData) {
            List<SymbolData> sdList = new ArrayList<SymbolData>();
            QWDataRow data;
            synchronized (listLock) {
                int totalsRow = list.indexOf(totalsData);
                for (int row = totalsRow - 1; row >= 0; row--) {
                    data = list.get(row);
                    if (data != null) {
                        if (data.isSectionTitle() || data.isTotalsRow()) {
                            return sdList;
                        }
                        if (data.getSymbolData() != null) {
                            sdList.add(data.getSymbolData());
                        }
                    }
                }
            }
            return sdList;
        }

        /**
         * Gives the renderer a shared server and display price base when every symbol above the
         * totals row agrees on both; otherwise the bases are cleared with nulls.
         */
        public void prepareTotalsRenderer(TotalsRowTableCellRenderer totalsTitleRenderer, int row, FieldID fieldID) {
            QWDataRow data = getRowData(row);
            if ((data instanceof QWTotalsRow) && totalsRollupProvider != null && totalsRollupProvider.isTotalColumn(fieldID)) {
                List<SymbolData> sdList = getTotalsSymbolData(data);

                int serverPriceBase = -1;
                int displayPriceBase = -1;
                if (sdList != null && sdList.size() > 0) {
                    for (SymbolData sd : sdList) {
                        if (sd != null) {
                            int sbase = sd.getServerPriceBase();
                            int dbase = sd.getDisplayPriceBase();

                            // The first symbol sets each base. Any later disagreement resets that
                            // base to -1 and stops the scan.
                            if (serverPriceBase == -1) {
                                serverPriceBase = sbase;
                            } else if (sbase != serverPriceBase) {
                                serverPriceBase = -1;
                                break;
                            }
                            if (displayPriceBase == -1) {
                                displayPriceBase = dbase;
                            } else if (dbase != displayPriceBase) {
                                displayPriceBase = -1;
                                break;
                            }
                        }
                    }
                }

                if (serverPriceBase != -1 && displayPriceBase != -1) {
                    totalsTitleRenderer.setPriceBase(serverPriceBase, displayPriceBase);
                }
                else {
                    totalsTitleRenderer.setPriceBase(null, null);
                }
            }
        }

        // returns 0=symbol, 1=title, 2=totals
        public int isSectionTitleOrTotalsRow(final int row) {
            QWDataRow data = getRowData(row);
            if (data != null) {
                if (data.isSectionTitle()) {
                    return 1;
                }
                if (data.isTotalsRow()) {
                    return 2;
                }
            }
            return 0;
        }

        public boolean isSectionTitle(final int row) {
            QWDataRow data = getRowData(row);
            return data != null && data.isSectionTitle();
        }

        public boolean isTotalsRow(final int row) {
            QWDataRow data = getRowData(row);
            return data != null && data.isTotalsRow();
        }

        public boolean isSectionTitle(final String symbol) {
            return symbol != null && symbol.length() >= 3
                    && symbol.charAt(0) == ':' && symbol.charAt(1) == ':'
                    && symbol.charAt(2) != '+';
        }

        public boolean isTotalsRow(final String symbol) {
            return symbol != null && symbol.length() >= 3
                    && symbol.charAt(0) == ':' && symbol.charAt(1) == ':'
                    && symbol.charAt(2) == '+';
        }

        /**
         * Collects the SymbolData attached to the given rows and removes the model's listener for
         * each.
         */
        private void unSubscribeList(final List<QWDataRow> dataList) {
            if (dataList != null && !dataList.isEmpty()) {
                List<SymbolData> sdList = new ArrayList<SymbolData>(
                        dataList.size());
                for (QWDataRow data : dataList) {
                    if (data != null) {
                        SymbolData sd = data.getSymbolData();
                        if (sd != null) {
                            sdList.add(sd);
                        }
                    }
                }
                subscribeManager.unSubscribeSymbol(sdList);
            }
        }

        private void unSubscribe(final QWDataRow data, final boolean doFlush) {
            if (data != null) {
                SymbolData sd = data.getSymbolData();
                if (sd != null) {
                    subscribeManager.unSubscribeSymbol(sd);
                }
            }
        }

        public void setNeedsUpdate(final int row, final boolean bNeedsUpdate) {
            QWDataRow data = getRowData(row);
            if (data != null) {
                data.setNeedsUpdates(bNeedsUpdate);
            }
        }

        public void setLastUpdate(final int row, final long lastTime) {
            QWDataRow data = getRowData(row);
            if (data != null) {
                data.setLastUpdated(lastTime);
            }
        }

        /**
         * About once per second, asks each row's SymbolData for the value of every time-dependent
         * custom column, which refreshes it. Rows holding at least one such attribute are
         * repainted in batches of adjacent rows. The snapshot is taken under listLock and worked
         * on after the lock is released.
         */
        public void redrawTimeColumnTimerFired() {
            if (timeColumnIndexList.isEmpty()) {
                return;
            }

            // Cleared before each use so that rows from the previous tick are not carried over.
            List<QWDataRow> copy = redrawTimeColumnRowCopyList;
            copy.clear();

            int rangeStart;
            int rangeEnd;

            synchronized (listLock) {
                copy.addAll(list);

                rangeStart = -1;
                rangeEnd = -1;
            }

            QWDataRow data;
            SymbolData sd;
            for (int row = 0; row < copy.size(); row++) {
                data = copy.get(row);
                boolean rowDirty = false;
                if (data != null) {
                    sd = data.getSymbolData();
                    if (sd != null) {
                        // Indexes are turned into FieldIDs through the current columns; only
                        // CustomFieldID columns are refreshed.
                        for (int column : timeColumnIndexList) {
                            FieldID fieldID = getColumnFieldID(column);
                            if (fieldID instanceof CustomFieldID) {
                                SymbolAttributeData attr = sd.getAttribute(fieldID.getID());
                                if (attr != null) {
                                    attr.getValue(); // refresh the time dependent value

                                    rowDirty = true;
                                }
                            }
                        }
                    }
                }

                // keep track of how many rows are marked dirty to set in sequential batches
                if (rowDirty) {
                    // Example: dirty rows 2, 3, 4 and 7 fire rowsUpdated(2, 4) and then (7, 7).
                    if (rangeStart == -1) {
                        rangeStart = row;
                        rangeEnd = row;
                    } else if (row == rangeEnd + 1) {
                        rangeEnd = row;
                    } else {
                        // break in rows changed. fire range
                        fireTableRowsUpdated(rangeStart, rangeEnd);

                        // mark start again
                        rangeStart = row;
                        rangeEnd = row;
                    }
                }
            }

            // fire rest for last rows if any
            if (rangeStart != -1) {
                // fire range
                fireTableRowsUpdated(rangeStart, rangeEnd);
            }
        }

        public void setForceRedrawAll() {
            synchronized (dirtyLock) {
                forceRedrawAll = true;
            }
        }

        /**
         * Runs on each visible redraw tick. It swaps out the dirty, new-high-low and custom-ready
         * sets, takes a snapshot of the rows and decides which rows to draw. It then fires
         * rowsUpdated for each run of adjacent rows to draw and clears the draw flag of every row
         * it draws.
         */
        public void redrawTimerFired() {
            HashSet<String> drawSymbols = null;
            HashSet<String> newHLSymbols = null;
            HashSet<String> customReady = null;

            long now = System.currentTimeMillis();
            boolean redrawAll = false;

            synchronized (dirtyLock) {
                // A pending full redraw is honoured only when more than 2000 ms have passed since
                // the last one; otherwise the flag stays set for a later tick. Example: last full
                // redraw at 10000 and a request at 11000 are honoured on the first tick after
                // 12000.
                if (forceRedrawAll && now - lastRedrawAllTime > 2000) {
                    redrawAll = true;

                    forceRedrawAll = false;
                    lastRedrawAllTime = now;
                }

                // Taken under dirtyLock. After the swap below, writers no longer touch these sets.
                drawSymbols = dirtySymbols;
                newHLSymbols = breakNewHighLow;
                customReady = customFieldReady;

                // swap now
                if (dirtySymbols == dirtySymbols1) {
                    dirtySymbols = dirtySymbols2;
                } else {
                    dirtySymbols = dirtySymbols1;
                }

                // The set writers switch to is the one read on the previous tick, and it is
                // cleared here. The sets just taken stay intact while this tick reads them.
                dirtySymbols.clear();

                // swap now
                if (breakNewHighLow == breakNewHighLow1) {
                    breakNewHighLow = breakNewHighLow2;
                } else {
                    breakNewHighLow = breakNewHighLow1;
                }

                breakNewHighLow.clear();

                // swap now
                if (customFieldReady == customFieldReady1) {
                    customFieldReady = customFieldReady2;
                } else {
                    customFieldReady = customFieldReady1;
                }

                customFieldReady.clear();
            }

            // The snapshot holds the row objects themselves, so draw flags set through it change
            // the live rows.
            List<QWDataRow> copy = redrawRowCopyList;
            copy.clear();

            synchronized (listLock) {
                copy.addAll(list);
            }

            // mark rows whose symbols changed
            if (!drawSymbols.isEmpty() || !newHLSymbols.isEmpty()
                    || !customReady.isEmpty()) {
                // if a row in a section has changed, then mark its totals row
                // dirty
                boolean totalsSectionHadDirtyRow = false;
                // Rows are visited in order, so each totals row knows whether any symbol row since
                // the previous title or totals row will be drawn. A title row resets that
                // knowledge without being drawn.
                for (QWDataRow data : copy) {
                    if (data != null) {
                        SymbolData sd = data.getSymbolData();
                        if (data.isTotalsRow()) {
                            // A totals row's flag is overwritten from its section's state, so any
                            // flag it had before is replaced in this pass.
                            data.setDrawRowNow(totalsSectionHadDirtyRow);
                            totalsSectionHadDirtyRow = false;
                            continue;
                        }

                        if (data.isSectionTitle()) {
                            // new totals section
                            totalsSectionHadDirtyRow = false;
                            continue;
                        }

                        // A flag set earlier, for instance by new SymbolData or an edit, already
                        // forces drawing.
                        boolean drawNow = data.isDrawRowNow();

                        // check for break high low
                        if (newHLSymbols != null
                                && newHLSymbols.contains(data.getSymbol())) {
                            // Start of the highlight period; the second loop redraws the row when
                            // the period ends.
                            data.newHighLowStart = now;
                            drawNow = true;
                        }

                        // Rows are matched by their own symbol string, so every row showing a
                        // dirty symbol is redrawn.
                        if (!drawNow && drawSymbols.contains(data.getSymbol())) {
                            drawNow = true;
                        }

                        if (drawNow && sd != null
                                && hasCustomFields.get()
                                && customFieldUpdater != null) {
                            // only update if the row is already going to be
                            // updated
                            customFieldUpdater.addSymbolData(sd);
                        }

                        // Checked only after the queuing above. A row drawn just because its
                        // custom values are ready is not queued for evaluation again; otherwise
                        // evaluation and redraw would keep triggering each other.
                        if (!drawNow && customReady.contains(data.getSymbol())) {
                            drawNow = true;
                        }

                        data.setDrawRowNow(drawNow);

                        if (drawNow) {
                            totalsSectionHadDirtyRow = true;
                        }
                    }

                }

            }

            // Read on every tick, so a changed duration applies to later highlights.
            long newHighLowDuration = FieldColoringDefaults
                    .getBreakHighLowColorDuration();

            int rangeStart = -1;
            int rangeEnd = -1;

            SymbolData sd;
            boolean drawRow;

            int row = 0;
            // index is the row's position in the snapshot, and that is what the update events
            // report.
            for (QWDataRow data: copy) {
                int index = row;
                row++;
                if (data == null) {
                    continue;
                }

                sd = data.getSymbolData();
                drawRow = data.isDrawRowNow();
                if (sd != null) {
                    // only need to do this check here if it wasnt dirty

                    if (!drawRow && data.isNeedsUpdates()) {
                        // check if too much time has passed since the last update
                        if (now - data.getLastUpdated() > DRAW_TIME) {
                            // Example: last update at 10000 and now 15001 is 5001 ms later, more
                            // than DRAW_TIME, so the row is drawn once and its flag is cleared.
                            data.setNeedsUpdates(false);
                            drawRow = true;
                        }
                    }

                    // Example: a high seen at 20000 with a 3000 ms duration redraws the row on the
                    // first tick after 23000, and the start goes back to 0.
                    if (data.newHighLowStart != 0
                            && now > data.newHighLowStart + newHighLowDuration) {
                        drawRow = true;
                        data.newHighLowStart = 0;
                    }
                }

                // keep track of how many rows are marked dirty to set in
                // sequential batches
                if (drawRow || redrawAll) {
                    // mark row as drawn
                    data.setDrawRowNow(false);
                    if (rangeStart == -1) {
                        rangeStart = index;
                        rangeEnd = index;
                    } else if (index == rangeEnd + 1) {
                        rangeEnd = index;
                    } else {
                        // break in rows changed. fire range
                        fireTableRowsUpdated(rangeStart, rangeEnd);

                        // mark start again
                        rangeStart = index;
                        rangeEnd = index;
                    }

                }
            }

            // fire rest for last rows if any
            if (rangeStart != -1) {
                // fire range
                fireTableRowsUpdated(rangeStart, rangeEnd);
            }

            // Called on every tick, but it submits queued evaluations at most every 500 ms.
            if (customFieldUpdater != null) {
                customFieldUpdater.checkNeedsUpdate(now);
            }
        }

        /**
         * Queues the symbol's subscribed string so the next tick redraws its rows; a null
         * subscribed string is ignored.
         */
        public void markCustomFieldReady(SymbolData sd) {
            synchronized (dirtyLock) {
                String subscribedString1 = sd.getSubscribedSymbolString();
                if (subscribedString1 != null) {
                    customFieldReady.add(subscribedString1);
                }
            }
        }

        // a row may be keyed by any of the three symbol strings
        private void markSymbolDirty(final String subscribedString1,
                final String subscribedString2, final String subscribedString3,
                final boolean isBreakNewHighLow) {
            // Null strings are skipped. A new high or low puts the string in both the dirty set
            // and the break set.
            synchronized (dirtyLock) {
                if (subscribedString1 != null) {
                    dirtySymbols.add(subscribedString1);
                    if (isBreakNewHighLow) {
                        breakNewHighLow.add(subscribedString1);
                    }

                }

                if (subscribedString2 != null) {
                    dirtySymbols.add(subscribedString2);
                    if (isBreakNewHighLow) {
                        breakNewHighLow.add(subscribedString2);
                    }

                }

                if (subscribedString3 != null) {
                    dirtySymbols.add(subscribedString3);
                    if (isBreakNewHighLow) {
                        breakNewHighLow.add(subscribedString3);
                    }

                }
            }
        }

        /**
         * Entries are the row objects, not their inner SymbolData. With includeNullEntries, each
         * blank row or row without data keeps a null, so indexes match list positions.
         */
        public List<SymbolData> getSymbolDataList(final boolean includeNullEntries) {
            List<SymbolData> sdList = null;

            synchronized (listLock) {
                sdList = new ArrayList<SymbolData>(list.size());
                for (QWDataRow data: list) {
                    SymbolData sd = null;
                    if (data != null) {
                        sd = data.getSymbolData();
                    }

                    if (sd != null) {
                        sdList.add(data);
                    } else if (includeNullEntries) {
                        sdList.add(null);
                    }
                }
            }
            return sdList;
        }

        /**
         * Rows whose SymbolData has no subscribed string yet count as invalid and are left out.
         */
        public List<SymbolData> getValidSymbolDataList() {
            List<SymbolData> sdList = null;

            synchronized (listLock) {
                sdList = new ArrayList<SymbolData>(list.size());
                for (QWDataRow data: list) {
                    SymbolData sd = null;
                    if (data != null) {
                        sd = data.getSymbolData();
                        if (sd != null) {
                            if (sd.getSubscribedSymbolString() == null) {
                                // invalid
                                sd = null;
                            }
                        }
                    }

                    if (sd != null) {
                        sdList.add(data);
                    }
                }
            }
            return sdList;
        }

        public List<String> getSymbolList() {
            ArrayList<String> symbolList = null;
            synchronized (listLock) {
                symbolList = new ArrayList<String>(list.size());
                for (QWDataRow data: list) {
                    if (data != null) {
                        symbolList.add(data.getSymbol());
                    } else {
                        symbolList.add(null);
                    }
                }
            }

            return symbolList;
        }

        public List<String> getSymbolSaveList() {
            ArrayList<String> saveList = null;
            synchronized (listLock) {
                saveList = new ArrayList<String>(list.size());
                for (QWDataRow data: list) {
                    if (data != null) {
                        saveList.add(data.getSaveSymbol());
                    } else {
                        saveList.add(null);
                    }
                }
            }

            return saveList;
        }

        /**
         * Called after a column change. Each row with SymbolData is given the new attribute ids
         * and subscribed to the fields.
         */
        public void addFieldsToSymbols(final List<ILFieldID> columnIDs) {
            List<SymbolData> sdList = getSymbolDataList(false);
            if (sdList != null && !sdList.isEmpty()) {
                for (SymbolData sd : sdList) {
                    if (sd != null) {
                        sd.addNewAttributeIDs(columnIDs);
                        sd.subscribeFIDs(columnIDs);
                    }
                }
            }
        }

        /**
         * Inserts a blank entry at row and shifts later entries down. When the list already holds
         * numOfRows entries, a null last entry is dropped to make room; otherwise the table grows
         * by one row while under the cap, or the insert is refused with a beep. Rows at or past
         * the list end need no list change, and the table is only told that rows were inserted.
         */
        public void insertEmptyRowAt(final int row) {
            boolean doInsert = false;
            int addedRowHead = -1;
            int addedRowTail = -1;
            int removedRow = -1;
            synchronized (listLock) {
                if (row >= 0 && row < numOfRows) {
                    doInsert = true;

                    int lastRow = list.size() - 1;

                    //
                    // first increment the list if its full
                    //
                    if (list.size() + 1 > numOfRows) {
                        // Only a null last entry is given up, so a symbol in the last row is never
                        // pushed off the table.
                        if (list.get(lastRow) == null) {
                            // remove the last item if its null
                            list.remove(lastRow);
                            removedRow = lastRow;
                        } else if (numOfRows < QuoteTableModel.getMaxNumRows()) {
                            // increment list
                            numOfRows++;
                        } else {
                            // dont automatically add more rows
                            doInsert = false;
                        }
                    }

                    if (doInsert) {
                        // Example: with 3 list entries, numOfRows 5 and row 4, the row is past
                        // lastRow 2, so rowsInserted(3, 4) fires with no change to the list.
                        if (row <= lastRow) {
                            // first add a null value in the list to insert
                            // the blank row
                            addedRowHead = row;
                            addedRowTail = row;
                            list.add(row, null);
                        } else {
                            // row is past the end of the list, nothing to
                            // add to the list itself
                            addedRowHead = lastRow + 1;
                            addedRowTail = row;
                        }
                    }
                }
            }

            // fire outside of the list lock
            if (removedRow != -1) {
                // The delete of the dropped last entry is announced before the insert.
                dofireTableRowsDeleted(removedRow, removedRow);
            }

            if (doInsert) {
                dofireTableRowsInserted(addedRowHead, addedRowTail);
            } else {
                StringOut.println("QW table insert row would exceed max rows "
                        + QuoteTableModel.getMaxNumRows());
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Removes the entry so later rows move up, unsubscribes its SymbolData, and fires a delete
         * for that single row. Out-of-range rows are ignored.
         */
        public void deleteRowAt(final int row, final boolean doFlush) {
            boolean fire = false;
            QWDataRow data = null;
            synchronized (listLock) {
                if (row >= 0 && row < list.size()) {
                    data = list.remove(row);
                    fire = true;
                }
            }

            // unsubscribe and fire outside of the list lock
            if (data != null) {
                unSubscribe(data, doFlush);
            }

            if (fire) {
                dofireTableRowsDeleted(row, row);
            }
        }

        /**
         * Moving row r down is the same as moving row r + 1 up, which swaps the two.
         */
        public void moveRowDown(final int row) {
            moveRowUp(row + 1);
        }

        /**
         * Swaps the row with the one above it; row 0 and rows past the list end are ignored.
         * Example: moveRowUp(3) puts entry 3 at 2 and entry 2 at 3, then fires rowsUpdated(2, 3).
         */
        public void moveRowUp(final int row) {
            boolean moved = false;
            synchronized (listLock) {
                if (row > 0 && row < list.size()) {
                    QWDataRow data = list.remove(row);
                    list.add(row - 1, data);
                    moved = true;
                }
            }

            // fire outside of the list lock
            if (moved) {
                dofireTableRowsUpdated(row - 1, row);
            }
        }

        /**
         * Rewrites one section in place. It blanks every row from firstRow to lastRow, puts the
         * title and totals rows at their positions, then fills symbol rows from firstSymbolRow in
         * the given order. The skip row is never written, so an edit in progress there survives,
         * and a symbol that would land on it moves one row down. Rows outside 0 to numOfRows - 1
         * are skipped, and one update event covers the lowest to the highest row touched.
         */
        public void setSortedData(final QWSymbolSection section) {
            int minChangeRow = Integer.MAX_VALUE;
            int maxChangeRow = Integer.MIN_VALUE;
            int firstRow = section.getFirstRow();
            int lastRow = section.getLastRow();
            int skipEditingRow = section.getSkipEditingRow();
            int titleRow = section.getTitleRow();
            int totalsRow = section.getTotalsRow();
            int firstSymbolRow = section.getFirstSymbolRow();

            synchronized (listLock) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // don't stomp current editing row
                    if (row == skipEditingRow) {
                        continue;
                    }

                    if (row >= 0 && row < numOfRows) {
                        if (row < minChangeRow) {
                            minChangeRow = row;
                        }
                        if (row > maxChangeRow) {
                            maxChangeRow = row;
                        }

                        if (row < list.size()) {
                            list.set(row, null);
                        }
                    }
                }

                // The title goes in only when the section has a title string and the title row is
                // a valid row that is not being edited.
                if (titleRow != skipEditingRow && titleRow >= 0 && titleRow < numOfRows) {
                    String title = section.getSectionTitle();
                    if (title != null) {
                        if (titleRow < minChangeRow) {
                            minChangeRow = titleRow;
                        }
                        if (titleRow > maxChangeRow) {
                            maxChangeRow = titleRow;
                        }

                        while (titleRow >= list.size()) {
                            // add empty rows
                            list.add(null);
                        }

                        list.set(titleRow, new QWSectionTitleRow(title));
                    }
                }
                // Same rule for the totals row.
                if (totalsRow != skipEditingRow && totalsRow >= 0 && totalsRow < numOfRows) {
                    String totalsStr = section.getTotalsString();
                    if (totalsStr != null) {
                        if (totalsRow < minChangeRow) {
                            minChangeRow = totalsRow;
                        }
                        if (totalsRow > maxChangeRow) {
                            maxChangeRow = totalsRow;
                        }

                        while (totalsRow >= list.size()) {
                            // add empty rows
                            list.add(null);
                        }

                        list.set(totalsRow, new QWTotalsRow(totalsStr));
                    }
                }

                int row = firstSymbolRow;
                List<SymbolData> sdList = section.getSymbolData();
                for (SymbolData sd: sdList) {
                    if (row == skipEditingRow) {
                        row++; // skip current editing row
                    }
                    if (row >= 0 && row < numOfRows) {
                        if (row < minChangeRow) {
                            minChangeRow = row;
                        }
                        if (row > maxChangeRow) {
                            maxChangeRow = row;
                        }

                        // The list grows with blanks up to the target row, since only numOfRows,
                        // not the list length, reaches that far.
                        while (row >= list.size()) {
                            // add empty rows
                            list.add(null);
                        }

                        // Row objects that come back from a sort are reused; plain SymbolData gets
                        // a new row.
                        if (sd instanceof QWDataRow) {
                            list.set(row, (QWDataRow) sd);
                        } else {
                            QWDataRow data = new QWDataRow();
                            data.reset(sd);
                            list.set(row, data);
                        }
                    }
                    row++;
                }

            }

            tempCheckForDuplicates();

            // No event fires when every touched row was out of range or skipped.
            if (minChangeRow != Integer.MAX_VALUE
                    && maxChangeRow != Integer.MIN_VALUE) {
                dofireTableRowsUpdated(minChangeRow, maxChangeRow);
            }
        }

        /**
         * Replaces all rows with the given order and grows the list and numOfRows to fit. Entries
         * past the end of symbolData stay blank, and the whole table is refreshed.
         */
        public void setSortedData(final List<SymbolData> symbolData) {
            synchronized (listLock) {
                for (int row = 0; row < list.size(); row++) {
                    list.set(row, null);
                }

                while (list.size() < symbolData.size()) {
                    list.add(null);
                }

                // numOfRows grows to fit the sorted list but never shrinks here.
                if (numOfRows < list.size()) {
                    numOfRows = list.size();
                }

                for (int row = 0; row < symbolData.size(); row++) {
                    SymbolData sd = symbolData.get(row);
                    if (sd != null) {
                        if (sd instanceof QWDataRow) {
                            list.set(row, (QWDataRow) sd);
                        } else {
                            QWDataRow data = new QWDataRow();
                            data.reset(sd);
                            list.set(row, data);
                        }
                    } else {
                        list.set(row, null);
                    }
                }
            }

            tempCheckForDuplicates();
            dofireTableDataChanged();
        }

        private void tempCheckForDuplicates() {
        }

        public void resetSymbols() {
            resetSymbols(getSymbolList(), false);
        }

        /**
         * Rebuilds every row from symbol strings. The previous rows are captured before the list
         * is cleared, so their SymbolData can still be unsubscribed; numOfRows only grows here.
         * Title and totals strings become their own rows, and each other non-blank string becomes
         * a row that is subscribed after the lock is released.
         */
        public void resetSymbols(final List<String> inSymbols, final boolean saveSymbolList) {
            List<SymbolData> oldSymbolDatas = getSymbolDataList(false);
            List<PassThruParams> subscribeParams = new ArrayList<PassThruParams>();
            int inCount = inSymbols.size();
            String symbol;
            QWDataRow data;
            PassThruParams passThruParams;

            synchronized (listLock) {
                // Issuers are forgotten so LME active lists are requested again for the new
                // symbols.
                metalsSet.clear();
                list.clear();

                while (list.size() < inCount) {
                    list.add(null);
                }

                if (numOfRows < list.size()) {
                    numOfRows = list.size();
                }

                for (int row = 0; row < list.size(); row++) {
                    symbol = null;
                    if (row < inCount) {
                        symbol = inSymbols.get(row);
                    }
                    if (symbol != null) {
                        symbol = symbol.trim();
                    }

                    // Blank or whitespace-only strings become blank rows and are not subscribed.
                    if (symbol != null && symbol.length() > 0) {
                        // check if its a section title
                        if (isSectionTitle(symbol)) {
                            list.set(row, new QWSectionTitleRow(symbol));
                        } else if (isTotalsRow(symbol)) {
                            list.set(row, new QWTotalsRow(symbol));
                        } else {
                            data = new QWDataRow();
                            data.setSymbol(symbol);
                            list.set(row, data);
                            // Rows filled by a reset are marked as imports and do not save the
                            // group by themselves.
                            passThruParams = new PassThruParams(symbol, data,
                                    false, true);
                            subscribeParams.add(passThruParams);
                        }
                    } else {
                        list.set(row, null);
                    }
                }
            }

            if (subscribeParams != null && !subscribeParams.isEmpty()) {
                // Only the last request is marked as last and, when saving, carries the group
                // save, so a reset asks for at most one group save.
                PassThruParams last = subscribeParams
                        .get(subscribeParams.size() - 1);
                last.setLastInList(true);

                if (saveSymbolList) {
                    last.setSaveGroup(true);
                }
                for (PassThruParams params : subscribeParams) {
                    // Each request goes through the exchange conflict check; no starting exchange
                    // is given here.
                    subscribeManager.processSymbol(params, null);
                }
            }

            dofireTableDataChanged();

            // unsubscribe old symbols after the rows are redrawn
            if (oldSymbolDatas != null && !oldSymbolDatas.isEmpty()) {
                subscribeManager.unSubscribeSymbol(oldSymbolDatas);
            }

        }

        /**
         * Sets one row from typed text. The old row's SymbolData and symbol are kept aside, the
         * old row object is cleared, and a new title, totals or symbol row takes its place. Rows
         * outside 0 to numOfRows - 1 are ignored. Once the lock is released, the new symbol is
         * processed, an update fires if the row changed, and the old SymbolData is unsubscribed.
         */
        public void setSymbolAt(final String inSymbol, final int row,
                final boolean isNewSymbol, final ExchangeCode startExchangeCode) {
            boolean rowChanged = false;
            SymbolData oldSymbolData = null;
            String prevSymbol = null;
            PassThruParams passThruParams = null;
            synchronized (listLock) {
                if (row >= 0 && row < numOfRows) {
                    QWDataRow data = null;
                    rowChanged = true;

                    // make sure list is big enough to add this row
                    while (row >= list.size()) {
                        list.add(null);
                    }

                    // Captured before clear() wipes the row, because the old SymbolData is still
                    // needed for the LME check and the unsubscribe.
                    QWDataRow prevData = list.get(row);
                    if (prevData != null) {
                        oldSymbolData = prevData.getSymbolData();
                        prevSymbol = prevData.getSymbol();

                        prevData.clear();
                    }
                    list.set(row, null);

                    String symbol = inSymbol;
                    if (symbol != null) {
                        symbol = symbol.trim();
                    }

                    // A new title or totals row is saved straight away when isNewSymbol is set,
                    // unless the same text of the same kind was already there.
                    boolean doSaveNow = isNewSymbol;
                    if (symbol != null && symbol.length() > 0) {
                        // check if its a section title
                        if (isSectionTitle(symbol)) {
                            // doSaveNow is turned off only when the row was already a title with
                            // exactly this text.
                            if ( !(prevData instanceof QWSectionTitleRow) || !(symbol.equals(prevSymbol)) ) {
                            }
                            else {
                                // not really a new symbol
                                doSaveNow = false;
                            }
                            // set symbol now
                            data = new QWSectionTitleRow(symbol);
                            list.set(row, data);
                        } else if (isTotalsRow(symbol)) {
                            if ( !(prevData instanceof QWTotalsRow) || !(symbol.equals(prevSymbol)) ) {
                            }
                            else {
                                // not really a new symbol
                                doSaveNow = false;
                            }
                            data = new QWTotalsRow(symbol);
                            list.set(row, data);
                        } else {
                            // saved after subscribing instead
                            doSaveNow = false;
                            data = new QWDataRow();

                            list.set(row, data);
                            data.setSymbol(symbol);

                            // Example: old display string ibm and new text IBM match ignoring
                            // case, so the group is not saved and no row change is reported,
                            // though the row is still rebuilt and subscribed again.
                            boolean doSaveGroupList = isNewSymbol;
                            if (oldSymbolData != null) {
                                String oldDisplaySymbol = oldSymbolData.getDisplaySymbolString(false);
                                String oldSubscribeSymbol = oldSymbolData.getSubscribedSymbolString();
                                if (symbol.equalsIgnoreCase(oldDisplaySymbol) ||
                                        symbol.equalsIgnoreCase(oldSubscribeSymbol)) {
                                    doSaveGroupList = false;
                                    rowChanged = false;
                                }
                            }

                            passThruParams = new PassThruParams(symbol, data,
                                    doSaveGroupList, false);
                        }
                    } else {
                        list.set(row, null);
                        // Clearing a row that had no symbol is not a change, so nothing is saved
                        // or fired.
                        if (prevSymbol == null || prevSymbol.length() == 0) {
                            // was never a new symbol
                            doSaveNow = false;

                            // no change
                            rowChanged = false;
                        }
                    }

                    if (doSaveNow) {
                        // Runs while listLock is still held.
                        table.saveSymbolsInGroup();
                    }

                    if (data != null) {
                        data.setDrawRowNow(true);
                    }
                }
            }

            if (passThruParams != null) {
                // Processed after listLock is released, since it may subscribe right away through
                // the portfolio.
                subscribeManager.processSymbol(passThruParams, startExchangeCode);
            }

            if (rowChanged) {
                dofireTableRowsUpdated(row, row);
            }

            // unsubscribe after row is blanked
            if (oldSymbolData != null) {
                // Only for a real change on an LME general watch list. If no other row still shows
                // the issuer, the issuer leaves metalsSet; either way a REMOVE change event is
                // posted for the old symbol.
                if (rowChanged) {
                    GroupList group = table.getCurrentGroupList();
                    if (group != null && group.isLMEGeneralWatchList()) {
                        SymbolAttributeData issuerAD = oldSymbolData.getAttribute(1589);
                        if (issuerAD != null) {
                            String issuer = issuerAD.toString();
                            int[] remainingRowsForIssuer = getRowsForLMEIssuer(issuer, row);
                            if (remainingRowsForIssuer.length == 0) {
                                // Unsubscribe to metals list
                                deleteMetal(issuer);
                            }
                            // notify listeners that the symbol was removed
                            EventRegistry.postEvent("CHANGE_SYMBOL_EVENT", new ChangeSymbolEvent(table, null,
                                    oldSymbolData.getDisplaySymbolString(), issuer,
                                     ChangeSymbolEvent.ChangeType.REMOVE));
                        }
                    }
                }
                // Unsubscribed whenever there was old SymbolData, even when rowChanged is false
                // and the same symbol was just subscribed again.
                subscribeManager.unSubscribeSymbol(oldSymbolData);
            }
        }

    }

    /**
     * Turns symbol strings into subscriptions. processSymbol may first send an exchange list
     * request with this manager as the reply listener, whose updateItem leads to the same
     * subscribe step as updateItemNow. Rows wait in waitingMap until a type 1 event arrives for
     * their original string, then receive the event's SymbolData and are drawn; other event types
     * only mark symbols dirty. After cleanup every entry point returns early.
     */
    private class SymbolSubscribeManager implements NSymbolChangedListener,
            SymbolExchangeReplyListener {
        // rows waiting for their symbol data, by original symbol string
        private Object waitingLock = new Object();
        /**
         * The value is a single QWDataRow or, once a second row waits for the same string, an
         * ArrayList of them.
         */
        private HashMap<String, Object> waitingMap = new HashMap<String, Object>();
        /**
         * Fields requested for each new subscription. setColumnIDs replaces the collection instead
         * of changing it in place.
         */
        private Collection<FieldID> fieldIDs = null;
        private AtomicBoolean disposed = new AtomicBoolean(false);

        void processSymbol(final PassThruParams passThruParams,
                final ExchangeCode startExchangeCode) {
            if (this.disposed.get()) {
                return;
            }

            String inSymbol = passThruParams.symbolString;

            SymbologyInfo symbologyInfo = new SymbologyInfo();
            boolean doExchangeConflict = initSymbologyInfoAndCheckConflicts(
                    inSymbol, symbologyInfo);

            String updatedSymbol = symbologyInfo.getSubscribedString();

            // An exchange list request is sent when the conflict check asks for one or the caller
            // gave a starting exchange, whose code is passed on; otherwise the row is subscribed
            // at once.
            if (doExchangeConflict || startExchangeCode != null) {
                // we've got conflict or start exchange code, so
                // send this request
                int startDefaultExchange = 0;
                if (startExchangeCode != null) {
                    startDefaultExchange = startExchangeCode.getExchangeCodeInt();
                }

                UserData.getMasterUser().getCurrentServerConnection()
                        .sendSymbolExchangeListRequest(updatedSymbol,
                                new SymbolExchangeRequestListener(table,
                                        startDefaultExchange, symbologyInfo,
                                        passThruParams, this));
            } else {
                updateItemNow(updatedSymbol, passThruParams);
            }

        }

        void cleanup() {
            // compareAndSet makes a repeated cleanup do nothing.
            if (disposed.compareAndSet(false, true)) {
                synchronized (waitingLock) {
                    waitingMap.clear();
                }
            }
        }

        /**
         * Builds a new collection, so subscriptions already given the old one see it unchanged.
         */
        void setColumnIDs(final List<ILFieldID> inColumnIDs) {
            Vector fields = new Vector();
            if (inColumnIDs != null) {
                for (ILFieldID ilFieldID : inColumnIDs) {
                    fields.add(ilFieldID);
                }
            }
            fieldIDs = fields;
        }

        /**
         * The row is queued under its original string before subscribing, and the SymbolData
         * returned by addSymbolChangedListener is set on the row at once. A later type 1 event for
         * that string sets the event's SymbolData on it again.
         */
        void subscribeSymbol(final String inSymbol, final QWDataRow data) {
            if (this.disposed.get()) {
                return;
            }

            SymbologyInfo info = new SymbologyInfo(inSymbol);
            String origSymbol = info.getOriginalString();

            synchronized (waitingLock) {
                Object obj = waitingMap.get(origSymbol);
                if (obj == null) {
                    waitingMap.put(origSymbol, data);
                } else if (obj instanceof ArrayList) {
                    @SuppressWarnings("unchecked")
                    ArrayList<QWDataRow> list = (ArrayList<QWDataRow>) obj;
                    waitingMap.put(origSymbol, list);
                    list.add(data);
                } else if (obj instanceof QWDataRow) {
                    QWDataRow prevData = (QWDataRow) obj;
                    ArrayList<QWDataRow> list = new ArrayList<QWDataRow>();
                    waitingMap.put(origSymbol, list);
                    list.add(prevData);
                    list.add(data);
                }
            }
            // The listener call runs outside waitingLock; an event delivered during it can already
            // find the row queued.
            data.setSymbolData(UserData.getMasterUser().getPortfolio()
                    .addSymbolChangedListener(info, fieldIDs, this));
        }

        /**
         * @param symbolDataList List of SymbolData's to unsubscribe
         */
        void unSubscribeSymbol(final List<SymbolData> symbolDataList) {
            // Rows are unwrapped to their attached SymbolData before the listener is removed;
            // blank entries and rows without data are skipped.
            if (symbolDataList != null && !symbolDataList.isEmpty()) {
                for (SymbolData sd: symbolDataList) {
                    if (sd != null) {
                        SymbolData symbolData = sd;
                        if (sd instanceof QWDataRow) {
                            symbolData = ((QWDataRow) sd).getSymbolData();
                        }
                        if (symbolData != null) {
                            UserData.getMasterUser().getPortfolio()
                                    .removeSymbolChangedListener(symbolData,
                                            this);
                        }
                    }
                }
            }
        }

        void unSubscribeSymbol(final SymbolData sd) {
            if (sd != null) {
                SymbolData symbolData = sd;
                if (sd instanceof QWDataRow) {
                    symbolData = ((QWDataRow) sd).getSymbolData();
                }
                if (symbolData != null) {
                    UserData.getMasterUser().getPortfolio()
                            .removeSymbolChangedListener(symbolData, this);
                }
            }
        }

        // on a new symbol event, attach the symbol data to the waiting rows
        public void symbolChanged(final SymbologyInfo info,
                final NSymbolChangedEvent event) {

            if (this.disposed.get()) {
                return;
            }

            SymbolData sd = event.getSymbolData();
            // Event type 1 releases every row waiting on this original string. The entry is
            // removed at once, so a second type 1 event for the same string finds no rows.
            if (event.isEventType(1)) {
                Object obj = null;
                synchronized (waitingLock) {
                    obj = waitingMap.remove(info.getOriginalString());
                }
                if (obj != null) {
                    if (obj instanceof ArrayList) {
                        @SuppressWarnings("unchecked")
                        ArrayList<QWDataRow> list = (ArrayList<QWDataRow>) obj;
                        // Every waiting row gets the same SymbolData and is flagged for drawing.
                        for (QWDataRow data: list) {
                            data.setSymbolData(sd);
                            data.setDrawRowNow(true);
                        }
                        subscribeLMEActiveList(sd);
                    } else if (obj instanceof QWDataRow) {
                        QWDataRow data = (QWDataRow) obj;
                        data.setSymbolData(sd);
                        data.setDrawRowNow(true);
                        subscribeLMEActiveList(sd);
                    }

                    // The auto-roll prompt needs the feature on, no roll dialog already running
                    // and a selected row, and appears only for an expired future. The chosen
                    // contract is rolled into the selected row, which need not be the row that
                    // received this data.
                    int selectedRow = table.getTable().getSelectedRow();
                    if (UserData.isAutoRollExpiredFutures()
                            && !AutoRollExpiredFuturesUtil.getAutoRollExpiredFuturesDialogRunning()
                            && selectedRow > -1) {
                        if (sd != null && sd.isFuture() && sd.isExpired()) {
                            // Prompt user to roll the expired future to the next contract.
                            new InvokeLater() {
                                public void run() {
                                    AutoRollExpiredFuturesData autoRollExpiredFuturesData = new AutoRollExpiredFuturesData(sd);
                                    AutoRollExpiredFuturesDialog autoRollExpiredFuturesDialog = AutoRollExpiredFuturesUtil.createAutoRollExpiredFuturesDialog(table, autoRollExpiredFuturesData);

                                    if (autoRollExpiredFuturesDialog.getUpdateSelectedButtonPressed()) {
                                        // Update current views with selected symbols
                                        autoRollExpiredFuturesDialog.setVisible(false);

                                        List<AutoRollExpiredFuturesData> selectedAutoRollExpiredFuturesDataList = autoRollExpiredFuturesDialog.getSelectedAutoRollExpiredFuturesData();
                                        // The roll is applied only when exactly one contract was
                                        // picked in the dialog.
                                        if (selectedAutoRollExpiredFuturesDataList.size() == 1) {
                                            autoRollExpiredFuturesData = selectedAutoRollExpiredFuturesDataList.get(0);
                                            table.rollToNextContract(autoRollExpiredFuturesData.getStartSymbolData(), selectedRow, autoRollExpiredFuturesData.getContractIndex());
                                        }

                                        // Clean up
                                        autoRollExpiredFuturesDialog.dispose();
                                    }
                                }
                            }.invoke();
                        }
                    }
                }
            }

            boolean isBreakNewHighLow = false;

            // Event types 32 and 64 record a new high and a new low; both make the rows highlight
            // through breakNewHighLow.
            if (event.isEventType(32)) {
                isBreakNewHighLow = true;
                BreakHighLowUtil.addNewHigh(sd);
            }

            if (event.isEventType(64)) {
                isBreakNewHighLow = true;
                BreakHighLowUtil.addNewLow(sd);
            }

            // mark the symbol based on 3 strings
            if (sd != null) {
                // Dirty marks need SymbolData, so an event without it changes nothing on screen.
                modelData.markSymbolDirty(info.getSubscribedString(), info
                        .getOriginalString(), sd.getSubscribedSymbolString(),
                        isBreakNewHighLow);
            }
        }

        /**
         * A mask of -1 has every bit set, so events of all types are delivered.
         */
        public int getChangeTypeMask() {
            return -1; // get everything
        }

        public boolean updateItem(final String updatedSymbol,
                final Object passThruParams) {
            // Entry point of the exchange list reply path; it does the same as a direct subscribe.
            return updateItemNow(updatedSymbol, passThruParams);
        }

        /**
         * Subscribes the updated symbol when one is given, else the typed one, flags the row for
         * drawing, and saves the group when asked unless the table is the LME active table.
         * Returns false in every case.
         */
        private boolean updateItemNow(final String updatedSymbol,
                final Object passThruParams) {
            if (this.disposed.get()) {
                return false;
            }

            String symbolString = ((PassThruParams) passThruParams).symbolString;
            QWDataRow rowData = ((PassThruParams) passThruParams).rowData;
            boolean saveGroup = ((PassThruParams) passThruParams).saveGroup;
            boolean isImport = ((PassThruParams) passThruParams).isImport;
            boolean lastInList = ((PassThruParams) passThruParams).isLastInList;

            String symbol = symbolString;
            if (updatedSymbol != null) {
                symbol = updatedSymbol;
            }

            // subscribe now
            if (isImport) {
                subscribeSymbol(symbol, rowData);
                rowData.setDrawRowNow(true);
            } else {
                subscribeSymbol(symbol, rowData);
                rowData.setDrawRowNow(true);
            }

            // The LME active table never saves its group here.
            if (table.isLMEActiveTable()) {
                saveGroup = false;
            }

            // save symbol group
            if (saveGroup) {
                table.saveSymbolsInGroup();
            }
            return false;
        }

        /**
         * Fills symbologyInfo with the portfolio's subscribe form of the symbol and returns true
         * only when an exchange list request is needed. No request is made for # symbols, options,
         * symbols that already name an exchange, when the dontCheckMultipleExchanges property is
         * true, while the table is moving its selection, or when the symbol conflicts feature is
         * off. A saved default exchange for the symbol's display string is added to symbologyInfo
         * instead of asking.
         */
        private boolean initSymbologyInfoAndCheckConflicts(
                final String inSymbol, final SymbologyInfo symbologyInfo) {
            String newSymbol = UserData.getMasterUser().getPortfolio()
                    .getSubscribeString(inSymbol);
            symbologyInfo.setSymbologyString(newSymbol);
            symbologyInfo.updateSubscribedString();

            // if this is commodity, return false
            if (symbologyInfo.getSymbologySymbolString().startsWith("#")) {
                return false;
            }

            // options are not checked for exchange conflicts
            if (symbologyInfo.isOption()) {
                return false;
            }

            // if symbol string specifies default exchange, dont show
            // exchange dialog
            String exchangeStr = symbologyInfo.getExchangeCode();
            if (exchangeStr != null && exchangeStr.length() > 0) {
                return false;
            }
            // Boolean.getBoolean is true only when the system property equals true, ignoring case.
            if (Boolean.getBoolean("dontCheckMultipleExchanges")) {
                return false;
            }

            if (table.isMovingSelection()) {
                return false;
            }

            // check if feature enabled
            boolean symbolConflictEnabled = false;
            SettingsCollection settingsCollection = UserData.getMasterUser()
                    .getSettingsCollection(0);
            SettingsData settingsData = null;
            // Without a settings collection the feature counts as off, so the later lookup on the
            // collection is not reached.
            if (settingsCollection != null) {
                settingsData = settingsCollection
                        .get("SYMBOL_CONFLICTS_SETTINGS");

                if (settingsData != null) {
                    symbolConflictEnabled = settingsData.getBoolean(
                            "FeatureEnabled", false);
                }
            }

            // if not enabled, return
            if (!symbolConflictEnabled) {
                return false;
            }

            // check if user has set a conflict default
            settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
            if (settingsData != null) {
                // Entries Symbol_0 up to SymbolCount - 1 each hold a display symbol and an
                // exchange, split at the first comma. For example, the entry ABC,X matches display
                // string ABC and adds exchange X.
                int symbolCount = settingsData.getInt("SymbolCount", 0);
                String inSymbolDisplayString = symbologyInfo.getDisplayString();

                for (int i = 0; i < symbolCount; i++) {
                    String symbolExchStr = settingsData.get("Symbol_" + i, "");

                    int commaIndex = symbolExchStr.indexOf(',');
                    String symbolStr = symbolExchStr
                            .substring(0, commaIndex);

                    // The match is on the display string and is case-sensitive; the first matching
                    // entry wins.
                    if (inSymbolDisplayString.equals(symbolStr)) {
                        String defaultExchangeStr = symbolExchStr
                                .substring(commaIndex + 1);

                        // set this exchange
                        String symbolWithExchange = SymbologyInfo
                                .addExchangeToPipedSymbolString(newSymbol,
                                        defaultExchangeStr);
                        symbologyInfo.setSymbologyString(symbolWithExchange);
                        symbologyInfo.updateSubscribedString();

                        // don't send request
                        return false;
                    }
                }
            }

            // otherwise send request
            return true;
        }

        /**
         * On an editable LME general watch list, the first LME symbol seen for an issuer (spread
         * dates stripped) requests that issuer's active list once. metalsSet remembers the issuer
         * until deleteMetal or a symbol reset removes it.
         */
        private void subscribeLMEActiveList(final SymbolData sd) {
            if (sd.isLME() && isSymbolEditable() && table.getCurrentGroupList() != null &&
                    table.getCurrentGroupList().isLMEGeneralWatchList()) {
                    SymbolAttributeData issuerAD = sd.getAttribute(1589);
                    if (issuerAD != null) {
                        String issuer = issuerAD.toString();
                        // Strip dates if spread
                        issuer = LMEMetalsList.splitIfSpreadIssuer(issuer);
                        if (!metalsSet.contains(issuer)) {
                            LMEActiveSubscriber subscriber = (LMEActiveSubscriber) UserData.getMasterUser().getSubscriber("LMEActiveSubscriber");
                            subscriber.requestLMEActiveList(issuer, LMEMetalsUtil.getLMEExchangeID(), ((QWView) table.getParentView()).getLMEListener());
                            metalsSet.add(issuer);
                            StringOut.println("Subscribing to LME Active list for Issuer: " + issuer + "; using General Watch List");
                        }
                    }
            }
        }
    }

    /**
     * Carries one subscription request through processSymbol and, when an exchange list is
     * requested, through the reply back to updateItemNow.
     */
    private static final class PassThruParams {
        private final String symbolString;
        private final QWDataRow rowData;
        /**
         * Whether the group is saved after this subscription; resetSymbols sets it only on the
         * last request.
         */
        private boolean saveGroup;
        private final boolean isImport;
        private boolean isLastInList;

        PassThruParams(final String symbolString, final QWDataRow rowData, final boolean saveGroup, final boolean isImport) {
            this.symbolString = symbolString;
            this.rowData = rowData;
            this.saveGroup = saveGroup;
            this.isImport = isImport;
        }

        public void setSaveGroup(final boolean saveGroup) {
            this.saveGroup = saveGroup;
        }

        public void setLastInList(final boolean isLastInList) {
            this.isLastInList = isLastInList;
        }

    }

    /**
     * Chooses and runs the aggregate a totals row shows for a column. Custom fields total when
     * they declare an aggregation type other than None, and other fields only when their id is in
     * totalFieldIDs. The rollup is chosen by column id first, then by the exact class of the first
     * attribute found, then NumberAD summing, and finally a common-text check.
     */
    private static class SDAttrRollupProvider {
        enum RollupMethod {
            NONE, SUM, AVERAGE, COUNT, COMMON_VALUE
        }

        enum RollupFormatAs {
            INTEGER, DECIMAL, PRICE, PERCENT, STRING
        }

        /**
         * Ids of the non-custom fields that show totals.
         */
        private static HashSet<Integer> totalFieldIDs = new HashSet<Integer>();
        private HashMap<Integer, SDAttrRollup> attrIDToRollupMap = new HashMap<>();
        private HashMap<Class, SDAttrRollup> attrClassToRollupMap = new HashMap<>();
        private SDAttrRollupNumberAD rollupNumberAD = new SDAttrRollupNumberAD();
        private SDAttrRollupString rollupString = new SDAttrRollupString();

        static {
            totalFieldIDs.add(118);
            totalFieldIDs.add(3866);
            totalFieldIDs.add(12010);
            totalFieldIDs.add(12016);
            totalFieldIDs.add(12088);
            totalFieldIDs.add(12089);
            totalFieldIDs.add(12090);
            totalFieldIDs.add(19220);
            totalFieldIDs.add(19217);
            totalFieldIDs.add(13020);
            totalFieldIDs.add(13021);
            totalFieldIDs.add(13022);
            totalFieldIDs.add(13023);
            totalFieldIDs.add(13024);
            totalFieldIDs.add(14020);
            totalFieldIDs.add(14021);
            totalFieldIDs.add(14022);
            totalFieldIDs.add(14023);
            totalFieldIDs.add(14024);
            totalFieldIDs.add(12039);
            totalFieldIDs.add(12087);
            totalFieldIDs.add(12040);
            totalFieldIDs.add(12042);
            totalFieldIDs.add(12043);
            totalFieldIDs.add(101);
        }

        public SDAttrRollupProvider() {
            // Column 3866 is totalled from attribute 118 and shown in shortened form; see
            // SDAttrRollupVolumeTruncated.
            attrIDToRollupMap.put(3866,
                    new SDAttrRollupVolumeTruncated());

            // Looked up by exact class, so only attributes whose class is CustomAD itself use the
            // custom field rollup.
            attrClassToRollupMap.put(CustomAD.class, new SDAttrRollupCustomField());
        }

        public boolean isTotalColumn(final FieldID fieldID) {
            if (fieldID == null) {
                return false;
            }

            if (fieldID instanceof CustomFieldID) {
                CustomFieldID customFieldID = (CustomFieldID) fieldID;
                CustomFieldID.AggregationType aggrType = customFieldID
                        .getExpressionAggregationType();

                if (aggrType != null
                        && aggrType != CustomFieldID.AggregationType.None) {
                    return true;
                }
                return false;
            }

            return totalFieldIDs.contains(Integer.valueOf(fieldID.getID()));
        }

        public String getTotalDisplayString(final FieldID fieldID, final List<SymbolData> sdList) {
            SDAttrRollup rollup = getAttrRollup(fieldID, sdList);
            if (rollup != null) {
                return rollup.getRollupDisplayString(fieldID, sdList);
            }
            return null;
        }

        /**
         * Returns null for an empty list or a non-total column; getTotalDisplayString then returns
         * null, which QWTotalsRow logs.
         */
        private SDAttrRollup getAttrRollup(final FieldID fieldID, final List<SymbolData> sdList) {
            if (sdList == null || sdList.isEmpty()) {
                return null;
            }

            if (fieldID == null || !isTotalColumn(fieldID)) {
                return null;
            }

            // Per-id overrides are checked first, so column 3866 uses the shortened volume rollup
            // whatever its attributes are.
            int attrID = fieldID.getID();

            // get rollup method for the column
            SDAttrRollup rollup = attrIDToRollupMap.get(Integer.valueOf(attrID));

            if (rollup == null) {

                SymbolAttributeData attr = findFirstSymbolAttributeData(attrID,
                        sdList);

                if (attr != null) {
                    rollup = attrClassToRollupMap.get(attr.getClass());
                    // Other NumberAD attributes fall back to the shared numeric rollup; anything
                    // else, or no attribute at all, gets the common-text rollup.
                    if (rollup == null && attr instanceof NumberAD) {
                        rollup = rollupNumberAD;
                    }
                }
            }

            if (rollup == null) {
                rollup = rollupString;
            }

            return rollup;
        }

        /**
         * Returns the first non-null attribute for the id among the symbols; this one attribute
         * alone decides the kind of rollup.
         */
        private SymbolAttributeData findFirstSymbolAttributeData(final int attrID, final List<SymbolData> sdList) {
            if (sdList == null || sdList.isEmpty()) {
                return null;
            }

            for (int x = 0; x < sdList.size(); x++) {
                SymbolData sd = sdList.get(x);
                if (sd != null) {
                    SymbolAttributeData attr = sd.getAttribute(attrID);
                    if (attr != null) {
                        return attr;
                    }
                }
            }

            return null;
        }

        private static interface SDAttrRollup {
            public String getRollupDisplayString(final FieldID fieldID, final List<SymbolData> sdList);

        }

        /**
         * Sums attribute 118 whatever column it is shown in, then shortens large totals with an M
         * or K suffix.
         */
        private static class SDAttrRollupVolumeTruncated extends SDAttrRollupNumberAD {
            protected DecimalFormat format0Min0Max = null;

            public SDAttrRollupVolumeTruncated() {
                super(RollupMethod.SUM, RollupFormatAs.INTEGER);
                format0Min0Max = new DecimalFormat();
                format0Min0Max.setMaximumFractionDigits(0);
                format0Min0Max.setMinimumFractionDigits(0);
            }

            public String getRollupDisplayString(final FieldID fieldID, final List<SymbolData> sdList) {
                // A single symbol without a numeric value makes the sum NaN, and the total is then
                // null.
                double totalVolume = getTotalValue(118, sdList);
                if (Double.isNaN(totalVolume)) {
                    return null;
                }

                // show truncated
                return getVolumeTruncatedString(totalVolume);
            }

            /**
             * Example: 2,500,000 is divided down to 2.5 and passed to roundDoubleTo0Min2Max before
             * M is added; 250,000 becomes 250 before K. 99,999 is shown with no fraction digits
             * and no suffix, because the K form starts at 100,000.
             */
            private String getVolumeTruncatedString(final double volume) {
                String resultString = "";

                if (volume >= 1000000) {
                    double volumeM = volume / 1000000;
                    resultString = NumberFormatUtil
                            .roundDoubleTo0Min2Max(volumeM)
                            + "M";
                } else if (volume >= 100000) {
                    double volumeK = volume / 1000;
                    resultString = NumberFormatUtil
                            .roundDoubleTo0Min2Max(volumeK)
                            + "K";
                } else {
                    resultString = format0Min0Max.format(volume);
                }
                return resultString;
            }

        }

        /**
         * Numeric rollup. The no-argument form is shared as the provider's default for NumberAD
         * attributes; it sums, and picks integer or decimal display from what the last total saw.
         */
        private static class SDAttrRollupNumberAD implements SDAttrRollup {
            private final RollupMethod rollupMethod;
            private RollupFormatAs rollupFormatAs;
            /**
             * Set by getTotalValue on each call and read right after by getSumOrAvgString. It
             * becomes true when any NumberAD seen is an IntegerAD.
             */
            private boolean fieldIsInteger = false;

            public SDAttrRollupNumberAD() {
                this.rollupMethod = RollupMethod.SUM;
                this.rollupFormatAs = null;
            }

            public SDAttrRollupNumberAD(final RollupMethod rollupMethod, final RollupFormatAs rollupFormatAs) {
                this.rollupFormatAs = rollupFormatAs;
                this.rollupMethod = rollupMethod;
            }

            public String getRollupDisplayString(final FieldID fieldID, final List<SymbolData> sdList) {
                String value = null;
                if (sdList == null || sdList.isEmpty()) {
                    return value;
                }

                int attrID = fieldID.getID();
                // AVERAGE shares the sum path; getTotalValue divides by the count.
                switch (rollupMethod) {
                case AVERAGE:
                case SUM:
                    value = getSumOrAvgString(attrID, sdList);
                    break;
                case COUNT:
                    value = getCountString(attrID, sdList);
                    break;
                case NONE:
                default:
                    value = null;
                    break;
                }
                return value;
            }

            private String getSumOrAvgString(final int attrID, final List<SymbolData> sdList) {
                double total = getTotalValue(attrID, sdList);

                RollupFormatAs formatAs = rollupFormatAs;
                if (formatAs == null) {
                    if (fieldIsInteger) {
                        formatAs = RollupFormatAs.INTEGER;
                    } else {
                        formatAs = RollupFormatAs.DECIMAL;
                    }
                }
                return getDisplayString(rollupMethod, formatAs, sdList, total);
            }


            /**
             * Adds the attribute's double values across symbols, skipping NaN values and values
             * whose text is n/a in any case. A symbol whose attribute is missing or not a NumberAD
             * makes the whole result NaN, and so does having nothing counted. Example: 10, n/a and
             * 5 sum to 15 over 2 counted values, or 7.5 when averaging.
             */
            protected double getTotalValue(final int attrID, final List<SymbolData> sdList) {
                double total = 0;
                int totalCount = 0;
                fieldIsInteger = false;
                if (sdList != null && !sdList.isEmpty()) {
                    for (SymbolData sd: sdList) {
                        if (sd != null) {
                            SymbolAttributeData attr = sd.getAttribute(attrID);
                            if (attr instanceof NumberAD) { // TODO attribute can be number or string
                                if (attr instanceof IntegerAD) {
                                    fieldIsInteger = true;
                                }

                                boolean isNA = false;
                                String text = attr.toString();
                                if (text != null) {
                                    if ("n/a".equalsIgnoreCase(text)) {
                                        isNA = true;
                                    }
                                }

                                // The n/a check and the NaN check are separate; either one leaves
                                // the value out.
                                double value = ((NumberAD) attr).getDoubleValue();
                                if (!Double.isNaN(value) && !isNA) {
                                    total += value;
                                    totalCount++;
                                }
                            } else {
                                // non-numeric attribute, no total
                                total = Double.NaN;
                                break;
                            }

                        }
                    }
                }

                if (Double.isNaN(total) || totalCount == 0) {
                    return Double.NaN;
                }

                if (rollupMethod == RollupMethod.AVERAGE) {
                    return total / totalCount;
                } else {
                    return total;
                }
            }

            /**
             * Counts the list entries, including symbols without the attribute.
             */
            private String getCountString(final int attrID, final List<SymbolData> sdList) {
                double count = 0;
                if (sdList != null) {
                    count = sdList.size();
                }
                return getDisplayString(RollupMethod.COUNT,
                        RollupFormatAs.INTEGER, sdList, count);
            }
        }

        /**
         * Shows the attribute text all symbols share. Blank texts are skipped, the first text is
         * kept, and any text that differs ignoring case turns the result into an empty string.
         * Example: USD, usd and a blank give USD; USD and EUR give an empty string.
         */
        private static class SDAttrRollupString implements SDAttrRollup {
            public SDAttrRollupString() {
            }

            public String getRollupDisplayString(final FieldID fieldID, final List<SymbolData> sdList) {
                String value = null;

                if (sdList == null || sdList.isEmpty()) {
                    return value;
                }

                int attrID = fieldID.getID();

                for (SymbolData sd :  sdList) {
                    SymbolAttributeData attr = sd.getAttribute(attrID);
                    if (attr != null) {
                        String tmp = attr.toString();
                        if (tmp != null && tmp.length() > 0) {
                            if (value == null) {
                                value = tmp;
                            } else if (!tmp.equalsIgnoreCase(value)) {
                                // mixed attributes
                                value = "";
                                break;
                            }
                        }
                    }
                }
                return value;
            }
        }

        /**
         * Rollup for CustomAD attributes, driven by the field's declared aggregation type; each
         * _Target variant is handled like its plain form.
         */
        private static class SDAttrRollupCustomField implements SDAttrRollup {
            public SDAttrRollupCustomField() {
            }

            public String getRollupDisplayString(final FieldID fieldID, final List<SymbolData> sdList) {
                String value = null;
                if (sdList == null || sdList.isEmpty()) {
                    return value;
                }

                CustomFieldID customerFieldID = (CustomFieldID) fieldID;
                CustomFieldID.AggregationType aggrType = customerFieldID.getExpressionAggregationType();
                switch (aggrType) {
                case Sum:
                case Sum_Target:
                    value = getSumOrAvgString(customerFieldID, sdList, false);
                    break;
                case Average:
                case Average_Target:
                    value = getSumOrAvgString(customerFieldID, sdList, true);
                    break;
                case Count:
                case Count_Target:
                    value = getCountString(customerFieldID, sdList);
                    break;
                case WeightedAverage:
                case WeightedAverage_Target:
                    value = getWeightedAverageString(customerFieldID, sdList);
                    break;
                case Value:
                case Value_Target:
                    value = getCommonValueString(customerFieldID, sdList);
                    break;
                case None:
                default:
                    value = null;
                }
                return value;
            }

            private String getSumOrAvgString(final CustomFieldID fieldID, final List<SymbolData> sdList, final boolean doAverage) {
                double value = sumOrAvgValue(fieldID, sdList, doAverage);
                // The field's expression format picks integer, percent, decimal or price display.
                RollupFormatAs formatAs = mapToRollupFormat(fieldID
                        .getExpressionFormat());
                RollupMethod rollup = doAverage ? RollupMethod.AVERAGE
                        : RollupMethod.SUM;
                return getDisplayString(rollup, formatAs, sdList, value);
            }

            /**
             * Every symbol must carry a numeric CustomAD for the field, or the result is NaN.
             * Values that are not a Number, or are NaN, are skipped and not counted. Example: 4
             * and 6 give 10, or 5 when averaging.
             */
            private double sumOrAvgValue(final CustomFieldID fieldID, final List<SymbolData> sdList, final boolean doAverage) {
                int attrID = fieldID.getID();

                double total = 0;
                int totalCount = 0;
                if (sdList != null && !sdList.isEmpty()) {
                    for (SymbolData sd : sdList) {
                        if (sd != null) {
                            SymbolAttributeData attr = sd.getAttribute(attrID);

                            // if custom & number attribute
                            // add to total
                            if (attr instanceof CustomAD) {
                                CustomAD customAttr = (CustomAD) attr;
                                if (customAttr.isNumberAttribute()) {
                                    Object value = customAttr.getValue();
                                    if (value instanceof Number) {
                                        double dvalue = ((Number) value)
                                                .doubleValue();
                                        if (!Double.isNaN(dvalue)) {
                                            total += dvalue;
                                            totalCount++;
                                        }
                                    }
                                } else {
                                    // mixed attrib
                                    total = Double.NaN;
                                    break;
                                }
                            } else {
                                // no custom attribute, no total
                                total = Double.NaN;
                                break;
                            }
                        }
                    }
                }

                if (Double.isNaN(total) || totalCount == 0) {
                    return Double.NaN;
                }

                if (doAverage) {
                    return total / totalCount;
                }

                return total;
            }

            /**
             * Counts every symbol in the section, with or without a value.
             */
            private String getCountString(final CustomFieldID fieldID, final List<SymbolData> sdList) {
                double value = sdList.size();
                return getDisplayString(RollupMethod.COUNT,
                        RollupFormatAs.INTEGER, sdList, value);
            }

            /**
             * Sums weight times value, then divides by the sum of weights, treating a NaN value or
             * weight as 0. Example: values 10 and 20 with weights 1 and 3 give (10 + 60) / 4 =
             * 17.5. A weight total of 0 is logged and gives null.
             */
            private String getWeightedAverageString(final CustomFieldID fieldID, final List<SymbolData> sdList) {
                double weightedAvg = Double.NaN;
                double weightValueSum = 0;
                double weightSum = 0;
                double value;
                double weight;
                for (SymbolData sd: sdList) {
                    value = getFieldValue(fieldID, sd);
                    if (Double.isNaN(value)) {
                        value = 0;
                    }
                    weight = getFieldWeight(fieldID, sd);
                    if (Double.isNaN(weight)) {
                        weight = 0;
                    }
                    weightValueSum += weight * value;
                    weightSum += weight;
                }

                if (weightSum != 0) {
                    weightedAvg = weightValueSum / weightSum;
                } else {
                    StringOut.println(1, "weightedSum is 0");
                }

                if (Double.isNaN(weightedAvg)) {
                    StringOut.println(1, "weightedAvg is NaN");
                    return null;
                }

                RollupFormatAs formatAs = mapToRollupFormat(fieldID
                        .getExpressionFormat());
                return getDisplayString(RollupMethod.AVERAGE, formatAs,
                        sdList, weightedAvg);
            }

            /**
             * NaN unless the symbol has a numeric CustomAD whose value is a Number.
             */
            private double getFieldValue(final CustomFieldID fieldID, final SymbolData sd) {
                int attrID;
                double dvalue = Double.NaN;
                SymbolAttributeData attr;
                if (sd != null) {
                    attrID = fieldID.getID();
                    attr = sd.getAttribute(attrID);
                    if (attr instanceof CustomAD) {
                        CustomAD customAttr = (CustomAD) attr;
                        if (customAttr.isNumberAttribute()) {
                            Object value = customAttr.getValue();
                            if (value instanceof Number) {
                                dvalue = ((Number) value).doubleValue();
                            }
                        }
                    }
                }

                return dvalue;
            }

            /**
             * The weight is the result of the field's weight script run for this symbol. A result
             * that is not a Number, or an exception, gives NaN, which the caller counts as 0.
             */
            private double getFieldWeight(final CustomFieldID fieldID, final SymbolData sd) {
                double returnWeight = Double.NaN;
                if (sd != null) {
                    try {
                        Object value = fieldID
                                .executeWeightAverageScript(new SymbolWithOrder(
                                        sd, fieldID, null));
                        if (value instanceof Number) {
                            returnWeight = ((Number) value).doubleValue();
                        }
                    } catch (Exception ex) {
                        // weight stays NaN if the script fails
                    }
                }
                return returnWeight;
            }

            /**
             * Uses the same common-text rule as SDAttrRollupString.
             */
            private String getCommonValueString(final CustomFieldID fieldID, final List<SymbolData> sdList) {
                String value = null;

                if (sdList == null || sdList.isEmpty()) {
                    return value;
                }

                int attrID = fieldID.getID();
                for (SymbolData sd : sdList) {
                    SymbolAttributeData attr = sd.getAttribute(attrID);
                    if (attr != null) {
                        String tmp = attr.toString();
                        if (tmp != null && tmp.length() > 0) {
                            if (value == null) {
                                value = tmp;
                            } else if (!tmp.equalsIgnoreCase(value)) {
                                value = "";
                                break;
                            }
                        }
                    }
                }
                return value;
            }

            /**
             * Any other format type maps to null, which getDisplayString turns into DECIMAL.
             */
            private RollupFormatAs mapToRollupFormat(final CustomFieldID.FormatType formatType) {
                if (formatType == CustomFieldID.FormatType.Integer) {
                    return RollupFormatAs.INTEGER;
                }
                if (formatType == CustomFieldID.FormatType.Percent) {
                    return RollupFormatAs.PERCENT;
                }
                if (formatType == CustomFieldID.FormatType.Decimal) {
                    return RollupFormatAs.DECIMAL;
                }
                if (formatType == CustomFieldID.FormatType.Price) {
                    return RollupFormatAs.PRICE;
                }
                return null;
            }

        }

        /**
         * Formats a rollup result. NaN, a null method or NONE give null; COUNT is shown as an
         * integer, and a missing format becomes DECIMAL. Percent multiplies by 100, so 0.1234 is
         * rounded as 12.34 to 2 digits and a percent sign is added. Averages that are not integer
         * or percent use the plain dollar display. PRICE and DECIMAL use the symbols' price bases
         * only when every symbol shares both; otherwise they fall back to the plain dollar display
         * too.
         */
        private static String getDisplayString(final RollupMethod rollupMethod, RollupFormatAs formatAs, final List<SymbolData> sdList, final double numericValue) {

            // no display string for a NaN rollup value
            if (Double.isNaN(numericValue)) {
                return null;
            }

            if (rollupMethod == null || rollupMethod == RollupMethod.NONE) {
                return null;
            }

            if (rollupMethod == RollupMethod.COUNT) {
                formatAs = RollupFormatAs.INTEGER;
            }
            if (formatAs == null) {
                formatAs = RollupFormatAs.DECIMAL;
            }

            // return simple int string
            if (formatAs == RollupFormatAs.INTEGER) {
                return NumberFormatUtil.roundDoubleTo0Min0Max(numericValue);
            }

            if (formatAs == RollupFormatAs.PERCENT) {
                return NumberFormatUtil.roundDoubleToIgnoreParenthesis(
                        numericValue * 100, 2)
                        + '%';
            }

            if (rollupMethod == RollupMethod.AVERAGE) {
                return NumberFormatUtil.roundDoubleToDollarDisplay(numericValue);
            }

            // Decimal totals are rounded to the most fraction digits the shared display base
            // allows.
            if (formatAs == RollupFormatAs.PRICE
                    || formatAs == RollupFormatAs.DECIMAL) {
                // totals share the price base of their sections
                int serverPriceBase = -1;
                int displayPriceBase = -1;

                // if any of the bases differ, no common base is used
                if (sdList != null && !sdList.isEmpty()) {
                    for (SymbolData sd : sdList) {
                        if (sd != null) {
                            int sbase = sd.getServerPriceBase();
                            int dbase = sd.getDisplayPriceBase();

                            if (serverPriceBase == -1) {
                                serverPriceBase = sbase;
                            } else if (sbase != serverPriceBase) {
                                serverPriceBase = -1;
                                break;
                            }
                            if (displayPriceBase == -1) {
                                displayPriceBase = dbase;
                            } else if (dbase != displayPriceBase) {
                                displayPriceBase = -1;
                                break;
                            }
                        }
                    }
                }

                if (serverPriceBase != -1 && displayPriceBase != -1) {
                    // price in full and decimal price format round to display
                    // base
                    if (formatAs == RollupFormatAs.PRICE) {
                        return NumberFormatUtil.roundDoubleToDollarDisplay(
                                numericValue, serverPriceBase,
                                displayPriceBase);
                    }
                    if (formatAs == RollupFormatAs.DECIMAL) {
                        // round to the max digits for the display base
                        int digits = NumberFormatUtil
                                .getMaxNumFractionDigits(displayPriceBase);
                        return NumberFormatUtil.roundDoubleTo(numericValue,
                                digits);
                    }
                }
            }
            return NumberFormatUtil.roundDoubleToDollarDisplay(numericValue);
        }
    }

    /**
     * Evaluates custom field values away from the event dispatch thread. Redraw ticks add
     * SymbolData to the current task, and at most every 500 ms a non-empty task is swapped for a
     * fresh one and run on a single-thread executor. The executor then marks each symbol ready, so
     * the next tick redraws its rows.
     */
    private class CustomFieldUpdater {
        /**
         * Only checkNeedsUpdate reads and writes this, and it runs on the redraw tick.
         */
        private long lastUpdateTime = 0;
        private Object taskLock = new Object();
        private CustomFieldUpdaterTask task = new CustomFieldUpdaterTask();
        private final ExecutorService customFieldUpdaterExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(CustomFieldUpdater.class.getSimpleName() + "Task"));
        private AtomicBoolean disposed = new AtomicBoolean(false);

        public CustomFieldUpdater() {
        }

        /**
         * Pending symbols are dropped and the executor accepts no new tasks. A submitted task that
         * has not started returns at once on its disposed check, while one already past that check
         * finishes its pass.
         */
        public void dispose() {
            if (this.disposed.compareAndSet(false, true)) {
                synchronized (this.taskLock) {
                    this.task.clear();
                }
                if (this.customFieldUpdaterExecutor != null) {
                    this.customFieldUpdaterExecutor.shutdown();
                }
            }
        }

        public void addSymbolData(final SymbolData sd) {
            if (this.disposed.get()) {
                return;
            }
            synchronized (this.taskLock) {
                this.task.addSymbolData(sd);
            }
        }

        public void checkNeedsUpdate(final long now) {
            if (this.disposed.get()) {
                return;
            }
            // Example: ticks at 1000, 1400 and 1600 ms submit at most at 1000 and at 1600, since
            // 400 ms is not more than 500.
            if (now - this.lastUpdateTime > 500) {
                this.lastUpdateTime = now;

                CustomFieldUpdaterTask updaterTask = null;
                synchronized (this.taskLock) {
                    // Empty tasks are not submitted. The swap happens under the lock, so symbols
                    // added after this point go to the next batch.
                    if (this.task.size() > 0) {
                        updaterTask = this.task;
                        this.task = new CustomFieldUpdaterTask();
                    }
                }

                if (updaterTask != null) {
                    try {
                        // submit can throw, for example RejectedExecutionException after shutdown;
                        // the exception is logged and the swapped-out task is dropped.
                        this.customFieldUpdaterExecutor.submit(updaterTask);
                    } catch (Exception ex) {
                        StringOut.printException(ex);
                    }
                }
            }
        }

        /**
         * An IdentityHashMap used as a set, so each SymbolData object is evaluated once per batch
         * however many rows or ticks added it.
         */
        private class CustomFieldUpdaterTask extends IdentityHashMap<SymbolData, Object>
                implements Runnable {
            public void addSymbolData(final SymbolData sd) {
                put(sd, null);
            }

            public void run() {
                try {
                    if (CustomFieldUpdater.this.disposed.get()) {
                        return;
                    }

                    // getValue is called on each CustomAD here, on the executor thread, before the
                    // symbol is marked ready.
                    for (SymbolData sd: keySet()) {
                        List<SymbolAttributeData> list = sd.getAttributes();
                        for (SymbolAttributeData attr: list) {
                            if (attr instanceof CustomAD) {
                                ((CustomAD) attr).getValue();
                            }
                        }

                        if (modelData != null) {
                            // Marking the symbol ready makes the next redraw tick draw every row
                            // showing it without queuing it for evaluation again.
                            modelData.markCustomFieldReady(sd);
                        }
                    }
                    // Cleared after the pass. The task is not used again, because checkNeedsUpdate
                    // already replaced it.
                    clear();
                } catch (Exception ex) {
                    StringOut.printException(ex);
                }

            }
        }

    }

}
