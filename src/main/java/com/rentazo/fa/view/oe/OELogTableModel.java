/*
 * Swing table model for a log of order-entry messages: columns come from a list of OELogViewItem
 * headers, and rows are MessageTableRowAdaptor objects whose cell values are looked up by each
 * column's field types. A RowLookupTable maps a string key, built from chosen message fields, to
 * each row's index, so rows can be found, replaced or deleted without a scan; every insertion,
 * removal and reorder must update that map in step with the row list. An optional draw-delay
 * thread periodically compacts detached rows, re-sorts when a sort is pending, and fires updates
 * on the Swing event thread for rows marked dirty, with row-preservation listeners saving and
 * restoring selection around each sort. Sorting uses either per-column comparables or an
 * order-tracking comparator that keeps messages of one order together. Code holding both locks
 * takes the row list first, then the dirty-row list.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDisplayHelper;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldEnumeration;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.RowPreservationListener;
import com.rentazo.fa.view.oe.renderers.SymbolOETableCellRenderer;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("rawtypes")
public class OELogTableModel extends AbstractTableModel implements TableAccessor {

    /**
     * Column definitions in display order. Besides being a Vector, it is explicitly locked by the
     * header methods so that a bounds check and the following read or edit happen as one step, and
     * structure-change events are fired while that lock is held.
     */
    private List<OELogViewItem> headerItems = new Vector<OELogViewItem>();
    /**
     * Row list, a synchronized wrapper created by allocateItemList unless setTableData swaps in a
     * caller's list. Compound row operations synchronize on it, and getLockObject hands it out so
     * callers can join those sections.
     */
    private List<MessageTableRowAdaptor> tableItems;
    /**
     * Row indexes queued by setRowDirty for the next doRedrawOfDirtyItems. Indexes are taken at
     * marking time, so a later deletion can leave one past the end; the redraw range-checks each
     * before firing.
     */
    private NIntVector dirtyItems = new NIntVector();
    /**
     * Draw-delay thread; non-null exactly while the delay is active, which is what isDrawDelay
     * reports and what lets deleteRow choose deferred removal.
     */
    private RedrawRowsTimerTask redrawRows = null;
    private OELogTableModel self = null;
    /**
     * When true, the next redraw fires one data-changed event for the whole table instead of
     * per-row events, then resets it. Set by setAllDirty, after repopulateTableItems compacts
     * rows, and after a successful sort on the draw-delay thread.
     */
    private boolean allDirty = false;
    private OEFieldDisplayHelper displayHelper = OEUtil.tradeDisplayHelper;

    public static final int DELAYED_UPDATE = -99;
    public static final int[] empty = new int[]{0};

    public static final long SHORTER_SLEEP_TIME = 500;
    public static final long DEFAULT_SLEEP_TIME = 2000;
    public static final long LONGER_SLEEP_TIME = 4000;

    /**
     * Notified on the event thread before and after each sort done by the draw-delay thread, so
     * views can keep their selection while rows move.
     */
    private List<RowPreservationListener> rowPreservationListeners = Collections
            .synchronizedList(new ArrayList<RowPreservationListener>());

    /**
     * Maps each row's lookup key to its current index; see getLookupKey for how keys are formed.
     */
    private RowLookupTable rowLookupTable = new RowLookupTable();
    private Object[] rowLookupKeys = null; // if we specify custom keys, we
    // will not need a unique id on a
    // particular message.
    private boolean removeOnRedrawThread = Boolean.getBoolean("removePendingOnRedraw");
    private boolean showMktOnTrade = false;
    protected boolean doSynchronized;
    private OEAccountView accountView;
    /**
     * Selects sortTrackedOrders instead of the column-comparable sort in sort().
     */
    private boolean useOrderTrackingSort = false;

    public OELogTableModel() {
        this(false);
    }

    public OELogTableModel(boolean doSynchronized) {
        allocateItemList(doSynchronized);
        self = this;
    }

    public OELogTableModel(OELogViewItem[] items) {
        this(items, false);
    }

    public OELogTableModel(OELogViewItem[] items, boolean doSynchronized) {
        this(items, doSynchronized, null);
    }

    /**
     * Copies the given array into a new Vector, so later writes to the array do not change the
     * columns; accountView may be null.
     */
    public OELogTableModel(OELogViewItem[] items, boolean doSynchronized, OEAccountView accountView) {
        allocateItemList(doSynchronized);
        headerItems = new Vector(Arrays.asList(items));
        self = this;
        this.accountView = accountView;
    }

    public OEAccountView getAccountView() {
        return accountView;
    }

    protected void allocateItemList(boolean doSynchronized) {
        // always use the synchronized wrapper; the parameter is ignored.
        this.doSynchronized = true;

        if (this.doSynchronized) {
            tableItems = Collections.synchronizedList(new ArrayList<MessageTableRowAdaptor>());
        } else {
            tableItems = new ArrayList<MessageTableRowAdaptor>();
        }
    }

    public void setShowMktOnTrade(boolean showMktOnTrade) {
        this.showMktOnTrade = showMktOnTrade;
    }

    public boolean isShowMktOnTrade() {
        return showMktOnTrade;
    }

    public int getColumnCount() {
        int size;
        synchronized (headerItems) {
            size = headerItems.size();
        }
        return size;
    }

    /**
     * Unlocked read; the synchronized wrapper makes size itself atomic, but the count may change
     * before the caller uses it.
     */
    public int getRowCount() {
        return tableItems.size();
    }

    /**
     * Resolves the column's field type ids from its header, then the row's field object; an
     * out-of-range index is printed and yields a null cell rather than an exception reaching the
     * table.
     */
    public Object getValueAt(int row, int col) {
        Object retval = null;
        try {
            int[] type = getColumnType(col);
            retval = getFieldObject(row, col, type);
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    /**
     * Only OEField values are stored; anything else is ignored. setFieldValue already fires a row
     * update or marks the row dirty; field id 61728 additionally fires a cell update and field id
     * 61 a row update, both immediately even under draw delay.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (aValue instanceof OEField) {
            OEField field = (OEField) aValue;
            setFieldValue(rowIndex, field);

            if (field.getFieldId() != null) {

                if (field.getFieldId().intValue() == 61728) {
                    fireTableCellUpdated(rowIndex, columnIndex);
                } else if (field.getFieldId().intValue() == 61) {
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }
            }
        }
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for a bad index, so a missing column yields
     * null here instead of an exception.
     */
    public OELogViewItem getHeaderItemAt(int column) {
        synchronized (headerItems) {
            try {
                return headerItems.get(column);
            } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
                return null;
            }
        }
    }

    public String getColumnName(int column) {
        OELogViewItem item = getHeaderItemAt(column);
        // A missing header gives a blank column name rather than null.
        if (item == null) {
            return "";
        } else {
            return getHeaderItemAt(column).getDisplayName();
        }
    }

    protected int[] getColumnType(int column) {
        // Defaults to {0} when the header is missing, so callers reading element 0 do not fail on
        // a missing column.
        int[] returnColumnTypes = new int[]{0};
        OELogViewItem item = getHeaderItemAt(column);
        if (item != null) {
            returnColumnTypes = item.getAllTypes();
        }
        return returnColumnTypes;
    }

    private static String emptyString = "";

    /**
     * @param col : column position in the view
     * @return: an object that corresponds to the type of object in the column
     * cell
     */
    protected Object getFieldObject(int row, int col, int[] dataTypeId) {
        Object value = null;
        // Out-of-range rows give null. The header's primary type and the column's full type list
        // are both passed to the row's findField.
        if ((row >= 0) && (row < tableItems.size())) {
            MessageTableRowAdaptor rowHash = getRowAdaptorAt(row);
            OELogViewItem logViewItem = getHeaderItemAt(col);

            if ((rowHash != null) && (logViewItem != null)) {
                int fieldType = logViewItem.getType();
                value = rowHash.findField(fieldType, dataTypeId);
                // special case for display name of exchanges
                if ((dataTypeId[0] == 42) && (value instanceof OEFieldString)) {
                    String displayName = OEDestinationNameMap.getDisplayName(((OEFieldString) value).toString());
                    value = new OEFieldString(42, displayName);
                }
            }
        }
        return value;
    }

    public void addRowPreservationListener(RowPreservationListener listener) {
        rowPreservationListeners.add(listener);
    }

    public void removeRowPreservationListener(RowPreservationListener listener) {
        rowPreservationListeners.remove(listener);
    }

    /**
     * In this class it is called from the draw-delay thread through invokeAndWait, so listeners
     * run on the event thread and finish before the sort starts.
     */
    protected void firePreserveRowSelection() {
        for (RowPreservationListener listener : rowPreservationListeners) {
            listener.saveRowSelection();
        }
    }

    protected void fireRestoreRowSelection() {
        for (RowPreservationListener listener : rowPreservationListeners) {
            listener.restoreRowSelection();
        }
    }

    /**
     * Returns the display string of the first of the given field types that
     * has a non-empty value in that row.
     */
    protected String getFieldValue(int row, int[] fieldType) {
        String value = emptyString;
        int i;
        if ((row >= 0) && (row < tableItems.size())) {
            MessageTableRowAdaptor rowAdaptor = getRowAdaptorAt(row);
            OEMessage message = rowAdaptor.getOrderMessage();
            if (message != null) {
                // The loop stops at the first non-empty display string: for types {5, 7} where
                // field 5 shows "" and field 7 shows "X", the result is "X". If none has a value,
                // or the row has no message, the empty string is returned.
                for (i = 0; (value.length() <= 0) && (i < fieldType.length); i++) {
                    value = OEUtil.getFieldDisplayString(message, fieldType[i], displayHelper);
                }
            }
        }
        return value;
    }

    /**
     * Takes row position and field type and returns the display string of
     * that field in that row
     *
     * @param row       :row position in view
     * @param fieldType: field type
     * @return: returns the display string of the field in that position.
     */
    @Deprecated
    public String getFieldValue(int row, int fieldType) {
        // Returns the empty string for an out-of-range row or a row without an order message.
        if ((row >= 0) && (row < tableItems.size())) {
            MessageTableRowAdaptor rowHash = getRowAdaptorAt(row);

            OEMessage message = rowHash.getOrderMessage();

            if (message != null) {
                return OEUtil.getFieldDisplayString(message, fieldType, displayHelper);
            }
        }
        return emptyString;
    }

    /**
     * Empty string for an out-of-range row; otherwise the adaptor's full symbol.
     */
    public String getSymbol(int row) {
        if ((row >= 0) && (row < tableItems.size())) {
            MessageTableRowAdaptor rowHash = getRowAdaptorAt(row);
            return rowHash.getFullSymbol();
        }
        return emptyString;
    }

    public void setFieldDisplayHelper(OEFieldDisplayHelper helper) {
        displayHelper = helper;
    }

    /**
     * Takes an OEField object and row position and replaces the field object
     * in that row position
     */
    public void setFieldValue(int row, OEField field) {
        setFieldValue(row, field, false);
    }

    /**
     * Writes the field into the row's adaptor. With draw delay active and renderNow false, the row
     * is only marked dirty and redrawn on the next cycle; otherwise a row update fires at once.
     * Out-of-range rows are ignored.
     */
    public void setFieldValue(int row, OEField field, boolean renderNow) {
        if ((row >= 0) && (row < tableItems.size())) {
            MessageTableRowAdaptor rowHash = getRowAdaptorAt(row);
            rowHash.replaceField(field);
            if (isDrawDelay() && !renderNow) {
                setRowDirty(row);
            } else {
                fireTableRowsUpdated(row, row);
            }
        }
    }

    /**
     * Same write as setFieldValue, but it fires no event and marks nothing dirty; the caller must
     * arrange the redraw.
     */
    public void quiteSetFieldValue(int row, OEField field) {
        if ((row >= 0) && (row < tableItems.size())) {
            MessageTableRowAdaptor rowHash = getRowAdaptorAt(row);
            rowHash.replaceField(field);
        }
    }

    @Deprecated
    protected Object getRowObject(int row) {
        return tableItems.get(row);
    }

    private MessageTableRowAdaptor getRowAdaptorAt(int row) {
        return getRow(row);
    }

    /**
     * getRow returns null for a missing row, so the resulting NullPointerException is caught and
     * null returned.
     */
    public OEMessage getRowMessage(int row) {
        try {
            return getRow(row).getOrderMessage();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any failure, such as an index outside the list, yields null instead of an exception.
     */
    public MessageTableRowAdaptor getRow(int row) {
        try {
            return tableItems.get(row);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks up the row index of the message through the row lookup table.
     */
    public int findRow(final MessageTableRowAdaptor targetMessage) {
        // Returns -1 when the key is not in the table. Building the key can throw
        // NullPointerException when the adaptor has none of the key fields and no field 65337.
        return rowLookupTable.get(targetMessage);
    }

    /**
     * A row matches when any one of the given non-null fields equals the row's field of the same
     * id; null arguments are skipped. Matches are returned in row order, scanned under the
     * row-list lock.
     */
    public List<MessageTableRowAdaptor> findMessage(final OEField... oeFields) {
        List<MessageTableRowAdaptor> foundAdaptors = new ArrayList<MessageTableRowAdaptor>();
        synchronized (tableItems) {
            OEField foundField = null;
            for (MessageTableRowAdaptor adaptor : tableItems) {
                boolean isFound = false;
                for (OEField field : oeFields) {
                    if (field != null) {
                        foundField = adaptor.findField(field.getID());
                        if (foundField != null && foundField.equals(field)) {
                            isFound = true;
                            break;
                        }
                    }
                }
                if (isFound) {
                    foundAdaptors.add(adaptor);
                }
            }
        }
        return foundAdaptors;
    }

    /**
     * Key lookup and row read happen under one lock, so the index cannot go stale between them;
     * returns null when the key is unknown.
     */
    public MessageTableRowAdaptor findMessage(final MessageTableRowAdaptor targetMessage) {
        MessageTableRowAdaptor foundAdaptor = null;
        synchronized (tableItems) {
            int rowIndex = rowLookupTable.get(targetMessage);
            if (rowIndex > -1) {
                foundAdaptor = getRowAdaptorAt(rowIndex);
            }
        }
        return foundAdaptor;
    }

    /**
     * Returns an int which corresponds to the row index of the table which the
     * spec'd msg is.
     * LINEAR TIME, USE SPARINGLY
     *
     * @param targetMessage message
     * @return int corresponding to the row index, -1 if not found.
     */
    public int indexOf(final MessageTableRowAdaptor targetMessage) {
        return tableItems.indexOf(targetMessage);
    }

    /**
     * Finds the first row whose display string for the field type equals the value and deletes it
     * with immediate events, all under the row lock; returns the deleted row's index, or -1.
     */
    public int deleteRow(int type, String value) {
        int foundRow = -1;
        synchronized (tableItems) {
            foundRow = findRow(type, value);
            if (foundRow != -1) {
                deleteRow(foundRow);
            }
        }
        return foundRow;
    }

    // Linear scan comparing the display string of the field in every row.
    public int findRow(int type, String value) {
        int foundRow = -1;
        for (int i = 0; i < tableItems.size(); i++) {
            String item = getFieldValue(i, type);
            if (item.equals(value)) {
                foundRow = i;
                break;
            }
        }
        return foundRow;
    }

    /**
     * Like findRow(int, String), but collects every matching index in ascending order. Not locked,
     * so rows may shift during the scan.
     */
    public List<Integer> findRows(int type, String value) {
        List<Integer> rows = new Vector<Integer>();
        for (int i = 0; i < tableItems.size(); i++) {
            String item = getFieldValue(i, type);
            if (item.equals(value)) {
                rows.add(i);
            }
        }
        return rows;
    }

    /**
     * get the order status for the row specified by the parm.
     *
     * @param row row index
     * @return String
     */
    public String getRowStatus(int row) {
        // Display string of field 25 for the row, or empty when the row is missing.
        return getFieldValue(row, 25);
    }

    /**
     * Clears rows, dirty marks and lookup under both locks, and fires the delete event after
     * releasing them. No event is fired for an empty table, since the range 0 to -1 would be
     * meaningless.
     */
    public void clearTable() {
        int rows;
        synchronized (tableItems) {
            synchronized (dirtyItems) {
                rows = tableItems.size();
                tableItems.clear();
                dirtyItems.clear();
                rowLookupTable.clear();
            }
        }
        if (rows > 0) {
            fireTableRowsDeleted(0, rows - 1);
        }
    }

    /**
     * Empties the current list, dirty marks and lookup, then adopts the given list itself as the
     * row list. No lookup entries are created for the new rows and no event is fired, so callers
     * must fire one.
     */
    public void setTableData(List<MessageTableRowAdaptor> tableData) {
        synchronized (dirtyItems) {
            tableItems.clear();
            dirtyItems.clear();
            rowLookupTable.clear();
        }
        tableItems = tableData;
    }

    /**
     * Deletes without firing events; the caller, or a later full redraw, must update the view.
     */
    public int deleteRow(final MessageTableRowAdaptor message) {
        return deleteRow(message, false);
    }

    /**
     * Finds the row by lookup key and deletes it under the row lock; returns the index it held, or
     * -1 when the key is unknown.
     */
    public int deleteRow(final MessageTableRowAdaptor message, boolean renderNow) {
        int foundRow = -1;
        synchronized (tableItems) {
            foundRow = rowLookupTable.get(message);
            if (foundRow >= 0) {
                deleteRow(foundRow, renderNow);
            }
        }
        return foundRow;
    }

    /**
     * Deletes by index and fires events immediately.
     */
    public void deleteRow(int row) {
        deleteRow(row, true);
    }

    /**
     * When the system property removePendingOnRedraw is true and the draw-delay thread is running,
     * the row is only detached from the lookup. It stays in the list until repopulateTableItems
     * compacts it on the next cycle or sort, which sets allDirty instead of firing here. Otherwise
     * the row is removed at once.
     */
    protected void deleteRow(int row, boolean renderNow) {
        if (removeOnRedrawThread && redrawRows != null) {
            rowLookupTable.detatch(row);
        } else {
            // The lookup entry must go first: its key is computed from the row still at this
            // index, and later indexes are shifted down by one.
            rowLookupTable.remove(row);
            tableItems.remove(row);

            if (renderNow) {
                fireTableRowsDeleted(row, row);
                // Rows after the deleted one moved up, so they are repainted too; with 5 rows,
                // deleting row 1 leaves 4 and fires updates for rows 1 to 3.
                if (row < tableItems.size()) {
                    fireTableRowsUpdated(row, tableItems.size() - 1);
                }
            }
        }
    }

    /**
     * Puts the adaptor at the index with no event. A null adaptor removes the lookup entry of the
     * row currently there, shifting later indexes down, but leaves a null slot in the list.
     */
    public void replace(int row, MessageTableRowAdaptor message) {
        if (message == null) {
            rowLookupTable.remove(row);
        }
        tableItems.set(row, message);
    }

    /**
     * The new adaptor must produce the same key as the old one, so the existing lookup entry stays
     * valid; returns the index, or -1 when absent, in which case nothing changes.
     */
    public int replace(final MessageTableRowAdaptor message) {
        int foundRow = -1;
        synchronized (tableItems) {
            foundRow = rowLookupTable.get(message);
            if (foundRow >= 0) {
                replace(foundRow, message);
            }
        }
        return foundRow;
    }

    public void addRow(MessageTableRowAdaptor items) {
        addRow(items, true);
    }

    /**
     * Returns the replaced row's index, or -1 when the adaptor was appended instead; the appended
     * row's index is not returned.
     */
    public int replaceOrAddIfNotPresent(final MessageTableRowAdaptor message, boolean renderNow) {
        int foundRow = -1;
        synchronized (tableItems) {
            foundRow = rowLookupTable.get(message);
            if (foundRow >= 0) {
                replace(foundRow, message);
                if (renderNow) {
                    fireTableRowsUpdated(foundRow, foundRow);
                }
            } else {
                addRow(message, renderNow);
            }
        }
        return foundRow;
    }

    /**
     * Instead of swapping the adaptor, appends the incoming order message into the existing row's
     * message. An absent row is added with an immediate insert event regardless of renderNow, and
     * -1 is returned in that case.
     */
    public int modifyOrAddIfNotPresent(final MessageTableRowAdaptor message, boolean renderNow) {
        int foundRow = -1;
        synchronized (tableItems) {
            foundRow = rowLookupTable.get(message);
            if (foundRow >= 0) {
                MessageTableRowAdaptor foundMessage = getRow(foundRow);
                if (foundMessage != null) {
                    OEMessage tableMessage = foundMessage.getOrderMessage();
                    if (tableMessage != null) {
                        tableMessage.append(message.getOrderMessage());
                    }
                }
                if (renderNow == true) {
                    fireTableRowsUpdated(foundRow, foundRow);
                }
            } else {
                addRow(message, true);
            }
        }
        return foundRow;
    }

    /**
     * Appends at the end; the lookup entry gets the last index, so no other entry shifts. A null
     * adaptor is stored without a lookup entry.
     */
    public int addRow(MessageTableRowAdaptor rowAdaptor, boolean renderNow) {
        // add the row to the table model
        tableItems.add(rowAdaptor);

        int row = tableItems.size() - 1;

        if (rowAdaptor != null) {
            rowLookupTable.put(rowAdaptor, row, true);
        }
        if (renderNow) {
            fireTableRowsInserted(row, row);
        }
        return row;
    }

    /**
     * Inserts at the given index, falling back to appending when it is out of range. The shifting
     * lookup put moves every other entry at or after the index up by one: for keys A0 B1 C2,
     * inserting D at 1 leaves A0 D1 B2 C3.
     */
    public void addRow(int row, MessageTableRowAdaptor items, boolean renderNow) {
        try {
            tableItems.add(row, items);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            tableItems.add(items);
            row = tableItems.size() - 1;
        } catch (IndexOutOfBoundsException ioobe) {
            tableItems.add(items);
            row = tableItems.size() - 1;
        }
        rowLookupTable.put(items, row, true);
        if (renderNow) {
            fireTableRowsInserted(row, row);
        }
    }

    /**
     * Header edits fire a structure change, which makes listening tables rebuild their columns.
     */
    public void addHeaderItem(int index, OELogViewItem item) {
        synchronized (headerItems) {
            headerItems.add(index, item);
            fireTableStructureChanged();
        }
    }

    public void addHeaderItem(OELogViewItem item) {
        synchronized (headerItems) {
            headerItems.add(item);
            fireTableStructureChanged();
        }
    }

    public void addHeaderItems(OELogViewItem[] items) {
        synchronized (headerItems) {
            headerItems.addAll(Arrays.asList(items));
            fireTableStructureChanged();
        }
    }

    public void setHeaderItems(List<OELogViewItem> items) {
        synchronized (headerItems) {
            headerItems.clear();
            headerItems.addAll(items);
            fireTableStructureChanged();
        }
    }

    public void setHeaderItems(OELogViewItem[] items) {
        setHeaderItems(Arrays.asList(items));
    }

    /**
     * Returns a copy taken under the header lock, so callers can iterate it without locking.
     */
    public Vector<OELogViewItem> getHeaderItems() {
        Vector<OELogViewItem> newList;
        synchronized (headerItems) {
            newList = new Vector<OELogViewItem>(headerItems.size());
            newList.addAll(headerItems);
        }
        return newList;
    }

    /**
     * @param index 0 origin index
     * @return the header item, or null if the index is out of range
     */
    public OELogViewItem getHeaderItem(int index) {
        OELogViewItem returnItem = null;
        synchronized (headerItems) {
            if (index >= 0 && index < headerItems.size()) {
                returnItem = headerItems.get(index);
            }
        }
        return returnItem;
    }

    /**
     * Removes and returns the column; an out-of-range index throws from Vector.remove.
     */
    public OELogViewItem deleteColumn(int columnIndex) {
        OELogViewItem logViewItem;
        synchronized (headerItems) {
            logViewItem = headerItems.remove(columnIndex);
            fireTableStructureChanged();
        }
        return logViewItem;
    }

    /**
     * Returns the live row list; callers iterating it should synchronize on getLockObject.
     */
    public List<MessageTableRowAdaptor> getRows() {
        return tableItems;
    }

    /**
     * Appends a snapshot of the rows to the given list, or to a new list when it is null, and
     * returns it.
     */
    public List<MessageTableRowAdaptor> getRowsCopy(List<MessageTableRowAdaptor> copyList) {
        if (copyList == null) {
            copyList = new ArrayList<MessageTableRowAdaptor>();
        }

        if (tableItems != null) {
            copyList.addAll(tableItems);
        }
        return copyList;
    }

    static final String prefSym = OrderEntryStrings.resourceHandler
            .getString("account.view.label.symbol.preferred.symbology");

    /**
     * Re-sorts with the column and direction stored by the last sort; returns false while no
     * column has been chosen (-1).
     */
    public boolean doSort() {
        return sort(getSortColumnIndex(), isSortAscending());
    }

    /**
     * Builds a placeholder field for rows without a value: field 61 becomes an empty string field,
     * other ids are created from no bytes, and then boolean and enumeration fields are set to -1
     * and double fields to NaN.
     */
    private OEField createDefaultField(int fieldID) {
        OEField emptyField;

        if (fieldID == 61) {
            emptyField = new OEFieldString(fieldID, "");
        } else {
            emptyField = OEFieldFactory.createField(fieldID, new byte[0]);
        }

        if (emptyField instanceof OEFieldBoolean) {
            ((OEFieldBoolean) emptyField).setInteger(-1);
        } else if (emptyField instanceof OEFieldEnumeration) {
            ((OEFieldEnumeration) emptyField).setInteger(-1);
        } else if (emptyField instanceof OEFieldDouble) {
            ((OEFieldDouble) emptyField).setDouble(Double.NaN);
        }

        return emptyField;
    }

    public void setUseOrderTrackingSort(boolean flag) {
        useOrderTrackingSort = flag;
    }

    /**
     * Column sort: collects one Comparable per row, passes them with an index array to
     * Util.shuttlesort, then rebuilds the row list and lookup in that order. It fires no events;
     * the draw-delay thread sets allDirty after it succeeds. The system property
     * turnAccountSortOff disables it.
     */
    @SuppressWarnings("unchecked")
    protected boolean sort(int columnIndex, boolean ascending) {
        if (useOrderTrackingSort) {
            return sortTrackedOrders(columnIndex, ascending);
        } else {
            if (Boolean.getBoolean("turnAccountSortOff")) {
                return false;
            }

            boolean sortSucceded = false;

            synchronized (tableItems) {
                // Detached rows are compacted away first, so the indexes built below cover only
                // live rows.
                if (rowLookupTable.needsRebuild()) {
                    repopulateTableItems();
                }

                if (columnIndex < 0) {
                    return false;
                }
                // The column and direction are stored before the header is checked, so doSort
                // retries the same choice later.
                setSortAscending(ascending);
                setSortColumnIndex(columnIndex);
                int rowCount = getRowCount();
                int[] indexes = new int[rowCount];
                for (int row = 0; row < rowCount; row++) {
                    indexes[row] = row;
                }

                int[] type = getColumnType(columnIndex);
                // empty placeholder used for rows without a value in the sort column
                OEField emptyField = OEFieldFactory.createField(type[0], new byte[0]);
                // Placeholder values: boolean and enumeration fields get -1, and doubles get NaN.
                if (emptyField instanceof OEFieldBoolean) {
                    ((OEFieldBoolean) emptyField).setInteger(-1);
                } else if (emptyField instanceof OEFieldEnumeration) {
                    ((OEFieldEnumeration) emptyField).setInteger(-1);
                } else if (emptyField instanceof OEFieldDouble) {
                    ((OEFieldDouble) emptyField).setDouble(Double.NaN);
                }

                // Rows with no adaptor, no field, or an unrecognized object type keep the shared
                // placeholder.
                Comparable[] sortables = new Comparable[rowCount];
                for (int i = 0; i < sortables.length; i++) {
                    sortables[i] = emptyField;
                }

                OELogViewItem logViewItem = getHeaderItem(columnIndex);

                if (logViewItem == null) {
                    System.out.println("Sorting Column Header at given index (" + columnIndex + ") is null");
                    return false;
                }
                boolean changeEmptyFieldsToStrings = false;
                for (int row = 0; row < rowCount; row++) {
                    try {
                        MessageTableRowAdaptor rowAdaptor = getRow(row);
                        if (rowAdaptor != null) {
                            Object rowObject = rowAdaptor.findField(logViewItem.getType(), logViewItem.getAllTypes());
                            if (rowObject != null) {
                                if (rowObject instanceof OEField) {

                                    OEField field = (OEField) rowObject;
                                    if (logViewItem.getMessageInfoID() == 19) {
                                        // symbol columns are sorted by their preferred display string
                                        sortables[row] = SymbolOETableCellRenderer.getPreferredSymboDisplayString(
                                                field, rowAdaptor, true);
                                        // Once any row contributes a string, the placeholders are
                                        // swapped below so that every comparable is a string and
                                        // comparisons do not mix types.
                                        changeEmptyFieldsToStrings = true;
                                    } else {
                                        sortables[row] = field.getComparable(logViewItem.getMessageInfoID(),
                                                rowAdaptor.getOrderMessage(), isShowMktOnTrade());
                                    }
                                } else if (rowObject instanceof SymbolAttributeData) {
                                    sortables[row] = (SymbolAttributeData) rowObject;
                                } else if (rowObject instanceof String) {
                                    sortables[row] = (String) rowObject;
                                } else if (rowObject instanceof AnalyticsField) {
                                    sortables[row] = (AnalyticsField) rowObject;
                                }
                            }
                        }
                    } catch (IndexOutOfBoundsException ioobe) {
                        // An index failure skips the row, leaving its placeholder, rather than
                        // aborting the sort.
                        StringOut.stackTrace(ioobe.getMessage());
                    }
                }

                // when sorting as strings, the empty placeholders must be strings too
                if (changeEmptyFieldsToStrings) {
                    for (int i = 0; i < sortables.length; i++) {
                        if (sortables[i] == emptyField) {
                            sortables[i] = "";
                        }
                    }
                }

                // The boolean result decides whether the row list is rebuilt from indexes; on
                // failure the rows keep their order.
                sortSucceded = Util.shuttlesort(indexes, sortables);

                if (sortSucceded) {
                    repopulateTableItems(ascending, indexes);
                } else {
                    StringOut.println("Sort failed. no sort occurred.");
                }
                return sortSucceded;
            }
        }
    }

    /**
     * Direction of the previous tracked sort, used to undo its reversal before the next one.
     */
    private boolean lastTrackedSortWasDescending = false;
    final static String DOT = ".";

    /**
     * sort the message list so that an order's mods and replaces stay
     * related to each other and to the original order.
     */
    public boolean sortTrackedOrders(int columnIndex, boolean ascending) {
        if (columnIndex < 0) {
            return false;
        }

        OELogViewItem headerItem = getHeaderItem(columnIndex);
        if (headerItem == null) {
            StringOut.println("Sorting Column Header at given index (" + columnIndex + ") is null");
            return false;
        }

        synchronized (tableItems) {
            if (rowLookupTable.needsRebuild()) {
                repopulateTableItems();
            }

            // Read before being overwritten: the previous direction decides how the current rows
            // are fed to the stable sort below.
            boolean wasDescending = this.lastTrackedSortWasDescending;
            this.lastTrackedSortWasDescending = !ascending; // save for next time

            setSortAscending(ascending);
            setSortColumnIndex(columnIndex);

            int rowCount = getRowCount();

            List<MessageTableRowAdaptor> orderRowAdapters = new ArrayList<MessageTableRowAdaptor>(rowCount);
            MessageTableRowAdaptor rowAdaptor;

            // add the message adapters in the correct order
            if (wasDescending) {
                // After a descending tracked sort the rows sit reversed, so reading them backwards
                // restores ascending order and lets ties keep their earlier relative order.
                for (int row = rowCount - 1; row >= 0; row--) {
                    try {
                        rowAdaptor = getRow(row);
                        orderRowAdapters.add(rowAdaptor);
                    } catch (IndexOutOfBoundsException ioobe) {
                        StringOut.stackTrace(ioobe.getMessage());
                    }
                }
            } else {
                for (int row = 0; row < rowCount; row++) {
                    try {
                        rowAdaptor = getRow(row);
                        orderRowAdapters.add(rowAdaptor);
                    } catch (IndexOutOfBoundsException ioobe) {
                        StringOut.stackTrace(ioobe.getMessage());
                    }
                }
            }

            // sort the message adapters that
            // represent orders, modifies and replaces
            OrderTrackingComparator comparator = new OrderTrackingComparator(headerItem);
            // Collections.sort is stable, so rows the comparator treats as equal keep the order
            // built above.
            Collections.sort(orderRowAdapters, comparator);

            // Descending order is produced by reversing the ascending result, which also reverses
            // the order of equal rows.
            if (ascending == false) {
                Collections.reverse(orderRowAdapters);
            }

            MessageTableRowAdaptor rowAdapter;
            for (int i = 0; i < orderRowAdapters.size(); i++) {
                rowAdapter = orderRowAdapters.get(i);
                // Entries are overwritten with the new positions without shifting, since every row
                // gets a fresh index here.
                rowLookupTable.put(rowAdapter, i, false);
            }

            // Fires no events; callers are responsible for repainting.
            tableItems.clear();
            tableItems.addAll(orderRowAdapters);
        }

        return true;
    }

    /**
     * Sorts the rows by the given column, then by field 65337 as the
     * secondary key.
     */
    public void sortTwoIndices(int columnIndex, boolean asending) {
        if (Boolean.getBoolean("turnAccountSortOff")) {
            return;
        }

        // Unlike sort(), this runs without the row-list lock and fires a data-changed event
        // itself.
        if (rowLookupTable.needsRebuild()) {
            repopulateTableItems();
        }

        int rowCount = getRowCount();
        int[] indexes = new int[rowCount];
        for (int row = 0; row < rowCount; row++) {
            indexes[row] = row;
        }

        Comparable[] sortables = new Comparable[rowCount];
        Comparable[] secondSortables = new Comparable[rowCount];

        int[] type = getColumnType(columnIndex);
        // empty placeholder used for rows without a value
        OEField emptyField = OEFieldFactory.createField(type[0], new byte[0]);
        for (int row = 0; row < rowCount; row++) {
            MessageTableRowAdaptor rowAdaptor = getRow(row);
            if (rowAdaptor != null) {
                OEField field = null;
                OEField secondField = null;
                // The first of the column's type ids that the row has supplies the primary key,
                // and field 65337 is the secondary key. Rows missing either get the placeholder,
                // while rows with no adaptor leave null entries.
                for (int i = 0; i < type.length && field == null; i++) {
                    field = rowAdaptor.findField(type[i]);
                    secondField = rowAdaptor.findField(65337);
                }
                if (field != null) {
                    sortables[row] = field;
                } else {
                    sortables[row] = emptyField;
                }

                if (secondField != null) {
                    secondSortables[row] = secondField;
                } else {
                    secondSortables[row] = emptyField;
                }
            }
        }
        Util.shuttlesortTwoIndices(indexes, sortables, secondSortables);
        repopulateTableItems(asending, indexes);
        fireTableDataChanged();
    }

    /**
     * Rebuilds the list from a sorted index permutation and renumbers the lookup. Ascending reads
     * indexes front to back and descending back to front: with indexes [2, 0, 1] the rows come out
     * as 2, 0, 1 or as 1, 0, 2. indexes must hold one entry per row.
     */
    protected void repopulateTableItems(boolean asending, int[] indexes) {
        synchronized (tableItems) {
            rowLookupTable.clear();
            List<MessageTableRowAdaptor> newTableItems = new ArrayList<MessageTableRowAdaptor>(tableItems.size());
            if (asending == true) {
                for (int i = 0; i < tableItems.size(); i++) {
                    MessageTableRowAdaptor obj = tableItems.get(indexes[i]);
                    newTableItems.add(obj);
                    rowLookupTable.put(obj, i, false);
                }
            } else {
                for (int i = tableItems.size() - 1; i >= 0; i--) {
                    MessageTableRowAdaptor obj = tableItems.get(indexes[i]);
                    newTableItems.add(obj);
                    rowLookupTable.put(obj, newTableItems.size() - 1, false);
                }
            }
            tableItems.clear();
            tableItems.addAll(newTableItems);
        }
    }

    /**
     * Compacts rows after detatch: the remaining lookup indexes are sorted, the rows at them are
     * copied in order and renumbered from 0, and detached rows drop out. For rows A0 B1 C2 with B
     * detached, indexes {0, 2} give A0 C1. Rows without a lookup entry, such as null rows, are
     * dropped too, and clearing the lookup resets needsRebuild.
     */
    protected void repopulateTableItems() {
        synchronized (tableItems) {
            int[] indices = rowLookupTable.getIndices();
            Arrays.sort(indices);
            rowLookupTable.clear();
            List<MessageTableRowAdaptor> newTableItems = new ArrayList<MessageTableRowAdaptor>(tableItems.size());
            MessageTableRowAdaptor obj;
            for (int i = 0; i < indices.length; i++) {
                obj = tableItems.get(indices[i]);
                newTableItems.add(obj);
                rowLookupTable.put(obj, i, false);
            }
            tableItems.clear();
            tableItems.addAll(newTableItems);
            // Many rows changed position, so the next redraw repaints everything.
            setAllDirty();
        }
    }

    /**
     * Clears rows and columns, and stops the draw-delay thread if it is running.
     */
    public void cleanup() {
        clearTable();
        synchronized (headerItems) {
            headerItems.clear();
        }
        if (isDrawDelay()) {
            endDrawDelay();
        }
    }

    // Optimized Table Redraw Zone. Delay the redraw and only redraw the
    // rows that changed, this will improve performance of tables which update
    // the contents very frequently.
    public void setAllDirty() {
        allDirty = true;
    }

    /**
     * Negative indexes and duplicates are ignored, so each row fires at most one update per
     * redraw.
     */
    public void setRowDirty(int row) {
        synchronized (dirtyItems) {
            if (row > -1 && !dirtyItems.contains(row)) {
                dirtyItems.add(row);
            }
        }
    }

    public boolean isDrawDelay() {
        if (redrawRows != null) {
            return true;
        }
        return false;
    }

    /**
     * Starts the background redraw thread, with sleepTime as the milliseconds between cycles, cast
     * to int. From then on, setFieldValue marks rows dirty instead of firing at once.
     */
    public void startDrawDelay(long sleepTime) {
        initRedrawRow((int) sleepTime);
    }

    /**
     * Stops the thread by flag and interrupt; afterwards updates fire immediately again.
     */
    public void endDrawDelay() {
        if (redrawRows != null) {
            redrawRows.cancel();
            redrawRows = null;
        }
    }

    /**
     * Empty hooks; a subclass can override them to recompute rows before the redraw fires events.
     */
    protected void doRowCalc(int row) {
    }

    protected void doRowCalc(int[] list) {
    }

    protected void doRowCalcAll() {
    }

    protected NIntVector getDirtyRows() {
        return dirtyItems;
    }

    protected void clearDirtyItems() {
        synchronized (dirtyItems) {
            dirtyItems.clear();
        }
    }

    /**
     * Runs on the event thread. allDirty gives a full recalculation and a data-changed event.
     * Otherwise the dirty rows go to doRowCalc(int[]), which does nothing in this class, and
     * each dirty row still in the table gets a row update event.
     */
    protected void doRedrawOfDirtyItems() {
        int firstRow = 0;
        int lastRow = 0;
        boolean fireChange = false;

        if (allDirty) {
            doRowCalcAll();
            fireTableDataChanged();
            firstRow = getRowCount();
            fireChange = true;
        } else if ((dirtyItems = getDirtyRows()).size() > 0) {
            // Locks are taken row list first, then dirty list, matching clearTable's order.
            synchronized (tableItems) {
                synchronized (dirtyItems) {
                    int[] rows = dirtyItems.getArray();
                    doRowCalc(rows);
                    for (int i = 0; i < rows.length; i++) {
                        // Marks recorded before a deletion can point past the end, so they are
                        // skipped.
                        if (rows[i] >= 0 && rows[i] < getRowCount()) {
                            fireTableRowsUpdated(rows[i], rows[i]);
                        }
                    }
                    dirtyItems.clear();
                }
            }
        } else {
            clearDirtyItems();
        }
        allDirty = false;
    }

    /**
     * Interrupts the draw-delay thread's sleep so the next cycle, including any pending sort, runs
     * at once; without the thread it does nothing.
     */
    public void triggerSortNow() {
        if (redrawRows != null) {
            redrawRows.triggerSortNow();
        }
    }

    private void initRedrawRow(int sleepTime) {
        redrawRows = new RedrawRowsTimerTask(sleepTime);
        redrawRows.start();
    }

    /**
     * Redraw loop for draw-delay mode, running one cycle per sleep interval until cancel is
     * called.
     */
    class RedrawRowsTimerTask extends Thread {
        private final long sleepTime;
        private AtomicBoolean shutdown = new AtomicBoolean(false);

        public RedrawRowsTimerTask(int sleepTime) {
            super(RedrawRowsTimerTask.class.getSimpleName());
            this.sleepTime = sleepTime;
        }

        /**
         * The flag ends the loop, and the interrupt wakes the thread from sleep so it notices
         * promptly.
         */
        public void cancel() {
            shutdown.set(true);
            interrupt();
        }

        public void triggerSortNow() {
            interrupt();
        }

        public void run() {
            while (!shutdown.get()) {
                try {
                    // rebuild the table if rows were detached from the lookup table
                    if (rowLookupTable.needsRebuild()) {
                        repopulateTableItems();
                    }

                    // Sorting runs only when requested or when the sort column has sort-on-tick
                    // set, and never on an empty table.
                    if (getNeedsSorting() && !tableItems.isEmpty()) {
                        // Selection is saved on the event thread and this call waits for it, so
                        // the save completes before rows are reordered.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                firePreserveRowSelection();
                            }
                        });

                        // Cleared before sorting, so a request arriving during the sort triggers
                        // another on the next cycle.
                        setNeedsSorting(false);

                        // Runs on this background thread, holding the row-list lock for the
                        // duration of the sort.
                        boolean sortSucceded = doSort();
                        if (sortSucceded) {
                            clearDirtyItems();
                            // After a reorder the per-row marks no longer match positions, so the
                            // whole table is redrawn instead.
                            allDirty = true;
                        }
                        // Redraw and selection restore are queued together, so the restore sees
                        // the new order.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                doRedrawOfDirtyItems();
                                fireRestoreRowSelection();
                            }
                        });
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                doRedrawOfDirtyItems();
                            }
                        });
                    }

                    // An interrupt from triggerSortNow or cancel ends the sleep, or a wait in
                    // invokeAndWait, with InterruptedException. interrupted() clears the flag, and
                    // the loop starts the next cycle at once unless cancel set the shutdown flag.
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    interrupted();
                } catch (InvocationTargetException e) {
                    StringOut.printException(e);
                }

            }
        }
    }

    /**
     * Builds the row key from the field ids in rowLookupKeys, joined by dots, skipping non-Integer
     * entries and fields the row lacks. With keys {10, 20} showing "A" and "B" the key is "A.B";
     * if only field 10 is present it is "A.". When nothing is appended, field 65337's display
     * string becomes the key, and a row without it throws NullPointerException. A null adaptor
     * gives the empty string.
     */
    protected String getLookupKey(MessageTableRowAdaptor rowAdaptor) {
        StringBuffer buf = new StringBuffer();

        if (rowAdaptor == null) {
            return buf.toString();
        }

        Object[] lookupKeys = getRowLookupKeys();
        OEField field;
        Object keyId;

        if (lookupKeys != null) {
            for (int i = 0; i < lookupKeys.length; i++) {
                keyId = lookupKeys[i];
                if (keyId instanceof Integer) {
                    field = rowAdaptor.findField(((Integer) keyId).intValue());
                    if (field != null) {
                        buf.append(field.getDisplayString());
                        if (i < (lookupKeys.length - 1)) {
                            buf.append(DOT);
                        }
                    }
                }
            }
        }

        if (buf.length() == 0) {
            field = rowAdaptor.findField(65337);
            if (field == null) {
                throw new NullPointerException("Key can't be created: Message is missing Unique ID");
            }
            buf.append(field.getDisplayString());
        }

        return buf.toString();
    }

    public void setRowLookupKeys(Object[] rowLookupKeys) {
        this.rowLookupKeys = rowLookupKeys;
    }

    public Object[] getRowLookupKeys() {
        return rowLookupKeys;
    }

    /**
     * String-keyed index of rows. Each entry holds a mutable RowIndex that is shifted in place as
     * rows are inserted or removed, so entries stay in step with the row list without being
     * rebuilt.
     */
    public class RowLookupTable {
        // keyed by string, since the row adaptors have no equals method.
        // the keys of the rows need to be unique.
        private Map<String, RowIndex> lookupTable = new ConcurrentHashMap<String, RowIndex>();
        /**
         * True after detatch leaves a row in the list without a lookup entry; cleared by clear(),
         * which repopulateTableItems calls.
         */
        private boolean needsRebuild;

        public RowLookupTable() {
        }

        /**
         * Returns -1 when the key has no entry.
         */
        public int get(MessageTableRowAdaptor rowAdaptor) {
            int index = -1;
            String key = getLookupKey(rowAdaptor);
            if (key != null) {
                Object obj = lookupTable.get(key);
                if (obj instanceof RowIndex) {
                    index = ((RowIndex) obj).getIndex();
                }
            }
            return index;
        }

        public boolean needsRebuild() {
            return needsRebuild;
        }

        /**
         * Replaces any entry with the same key. With doRowLookup true, other entries at or after
         * the index are shifted up, as for an insertion; with false the index is only recorded, as
         * when renumbering.
         */
        public void put(MessageTableRowAdaptor rowAdaptor, int index, boolean doRowLookup) {
            String key = getLookupKey(rowAdaptor);
            if (key != null) {
                RowIndex rowIndex = new RowIndex(index);
                lookupTable.put(key, rowIndex);

                if (doRowLookup) {
                    incrementRowLookupTable(rowIndex);
                }
            }
        }

        public void incrementRowLookupTable(int i) {
            incrementRowLookupTable(new RowIndex(i));
        }

        /**
         * Must run while the row is still at that index, since the key comes from the row. Entries
         * after the row move down by one: A0 B1 C2 minus row 1 gives A0 C1.
         */
        public void remove(int row) {
            String key = getLookupKey(getRow(row));
            if (key != null) {
                lookupTable.remove(key);
                decrementRowLookupTable(row);
            } else {
                System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! key for row " + row + " was null ");
                MessageTableRowAdaptor rowAdaptor = getRow(row);
                if (rowAdaptor != null) {
                    System.out.println(" row " + rowAdaptor.getFullSymbol());
                } else {
                    System.out.println(" row not found ");
                }
            }
        }

        /**
         * Drops the key without shifting any index and leaves the row in the list; the gap is
         * closed later by repopulateTableItems.
         */
        public void detatch(int row) {
            String key = getLookupKey(getRow(row));
            if (key != null) {
                lookupTable.remove(key);
                needsRebuild = true;
            }
        }

        public void clear() {
            needsRebuild = false;
            lookupTable.clear();
        }

        /**
         * Shifts every entry above the removed row down by one.
         */
        protected void decrementRowLookupTable(int fromThisRow) {
            for (Iterator<RowIndex> it = lookupTable.values().iterator(); it.hasNext();) {
                RowIndex rowIndex = it.next();
                int index = rowIndex.getIndex();
                if (index > fromThisRow) {
                    rowIndex.setIndex(index - 1);
                }
            }
        }

        /**
         * The new entry is already in the map, so when its index equals the size minus one it was
         * appended and nothing needs shifting.
         */
        protected void incrementRowLookupTable(RowIndex fromThisRowIndex) {
            RowIndex rowIndex;
            int numItems = lookupTable.values().size();

            // nothing to shift when the new index is the last one.
            if (fromThisRowIndex.getIndex() < numItems - 1) {
                for (Iterator<RowIndex> it = lookupTable.values().iterator(); it.hasNext();) {
                    rowIndex = it.next();
                    // Skips the new entry itself, identified by hashCode, so only the previous
                    // holder of that index and later entries move up.
                    if (rowIndex.hashCode() != fromThisRowIndex.hashCode()) {
                        int index = rowIndex.getIndex();
                        if (index >= fromThisRowIndex.getIndex()) {
                            rowIndex.setIndex(index + 1);
                        }
                    }
                }
            }
        }

        public String toString() {
            return lookupTable.toString();
        }

        /**
         * Current indexes of all entries, in map iteration order; callers sort them.
         */
        public int[] getIndices() {
            Collection<RowIndex> collection = lookupTable.values();
            int[] indices = new int[collection.size()];
            int count = 0;
            for (Iterator<RowIndex> it = collection.iterator(); it.hasNext();) {
                RowIndex index = it.next();
                indices[count++] = index.getIndex();
            }
            return indices;
        }

        public class RowIndex {
            int index;

            public RowIndex(int index) {
                setIndex(index);
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

        }
    }

    /**
     * -1 means no sort column has been chosen; doSort and getNeedsSorting check for it.
     */
    private int sortColumnIndex = -1;
    private boolean sortAscending = false;
    /**
     * Volatile because callers set it while the draw-delay thread reads and clears it.
     */
    private volatile boolean needsSorting = false;

    public void setNeedsSorting(boolean needsSorting) {
        this.needsSorting = needsSorting;
    }

    /**
     * When no sort has been requested, a sort column whose header is sort-on-tick turns the flag
     * on, so such columns are re-sorted every redraw cycle.
     */
    public boolean getNeedsSorting() {
        if (needsSorting == false) {
            int columnIndex = getSortColumnIndex();
            if (columnIndex != -1) {
                OELogViewItem logViewItem = getHeaderItem(columnIndex);
                if (logViewItem != null) {
                    needsSorting = logViewItem.isSortOnTick();
                }
            }
        }
        return needsSorting;
    }

    public int getSortColumnIndex() {
        return sortColumnIndex;
    }

    public void setSortColumnIndex(int sortColumnIndex) {
        this.sortColumnIndex = sortColumnIndex;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    /**
     * The row list doubles as the lock for compound row operations; synchronize on it to iterate
     * getRows or to combine several calls.
     */
    public Object getLockObject() {
        return tableItems;
    }

    public String toString() {
        return headerItems.toString();
    }

    /**
     * Comparator for tracked-order sorting. It orders rows primarily by the column's comparable,
     * with nulls first. When two rows' messages carry the same field 253 string, the exec-id field
     * is then used to order them.
     */
    @SuppressWarnings("synthetic-access")
    private class OrderTrackingComparator implements Comparator<MessageTableRowAdaptor> {
        private OELogViewItem sortColumnItem = null;
        private OELogViewItem nvExecIDSortItem = null;

        public OrderTrackingComparator(OELogViewItem sortColumnItem) {
            this.sortColumnItem = sortColumnItem;
            // Header for field type 443, used only as the tie-break key.
            nvExecIDSortItem = new OELogViewItem(443, "NV_EXECID", null);
        }

        public int compare(MessageTableRowAdaptor r1, MessageTableRowAdaptor r2) {
            return comparePrivate(r1, r2);
        }

        @SuppressWarnings("unchecked")
        private int comparePrivate(MessageTableRowAdaptor r1, MessageTableRowAdaptor r2) {
            if (sortColumnItem == null) {
                return 0;
            }

            // Null adaptors sort before non-null ones, and two nulls compare equal.
            if (r1 == null) {
                return (r2 == null) ? 0 : -1;
            }

            if (r2 == null) {
                return 1;
            }

            int compare = 0;

            Comparable c1 = getComparable(sortColumnItem, r1);
            Comparable c2 = getComparable(sortColumnItem, r2);

            // A row without a value in the sort column sorts before one with a value.
            if (c1 == null) {
                compare = (c2 == null) ? 0 : -1;
            } else if (c2 == null) {
                compare = 1;
            } else {
                compare = doCompare(c1, c2);
            }

            // Note that we compare the orderID's to see if the two messages represent
            // the same order (i.e. if one is an order and the other is a mod.)
            // if so, then:
            // 1) we want the orders to stay grouped if sorting by dateTimeMod
            // 2) we want the order info to reflect the order of actual messages from
            // the session if sorting on other than dateTimeMod.
            String orderID1 = getOrderIDForTimeDateSort(r1);
            String orderID2 = getOrderIDForTimeDateSort(r2);

            // Field 253 is compared ignoring case; a row without it never counts as the same
            // order.
            boolean isSameOrderID = (orderID1 != null && orderID1.equalsIgnoreCase(orderID2));

            // if it's the same order, and we're sorting on dateTimeMod, then use nvExeID
            // to break the tie:
            if (isSameOrderID) {
                // For message info ids 112, 65092 and 65091, the exec-id order overrides the
                // column whenever both rows have exec ids.
                if (isOrderDateTimeModColumn(sortColumnItem)) {
                    if (nvExecIDSortItem != null) {
                        int nvExecIDCompare = 0;

                        c1 = getComparable(nvExecIDSortItem, r1);
                        c2 = getComparable(nvExecIDSortItem, r2);

                        if (c1 != null && c2 != null) {
                            nvExecIDCompare = doCompare(c1, c2);

                            // Example: a column compare of -1 and an exec compare of +1 disagree,
                            // so the result becomes +1; a column compare of -1 and an exec compare
                            // of -3 agree in sign, so -1 is kept.
                            if (compare == 0) {
                                compare = nvExecIDCompare;
                            } else {
                                // if exec id and time agree, keep 'em
                                // otherwise use the exec id.
                                boolean comparesAgree = (nvExecIDCompare < 0 && compare < 0)
                                        || (nvExecIDCompare > 0 && compare > 0) || (nvExecIDCompare == 0 && compare == 0);

                                if (!comparesAgree) {
                                    compare = nvExecIDCompare;
                                }
                            }
                        }
                    }
                } else {
                    // not sorting on date time mod, fall back to get the
                    // same orders grouped together and in execID order if user
                    // is sorting on something not related to the order.
                    if (compare == 0 && nvExecIDSortItem != null) {
                        c1 = getComparable(nvExecIDSortItem, r1);
                        c2 = getComparable(nvExecIDSortItem, r2);

                        if (c1 != null && c2 != null) {
                            compare = doCompare(c1, c2);
                        }
                    }
                }
            }
            // fall through here if orders are different, we just
            // use the original compare determined above.

            return compare;
        }

        /**
         * Field 253 of the row's order message, or null when there is no message.
         */
        private String getOrderIDForTimeDateSort(MessageTableRowAdaptor rowAdapter) {
            String orderID = null;
            if (rowAdapter != null && rowAdapter.getOrderMessage() != null) {
                OEMessage message = rowAdapter.getOrderMessage();
                orderID = message.getString(253);
            }
            return orderID;
        }

        /**
         * A failing compareTo, such as one between mismatched types, is logged and treated as
         * less-than (-1).
         */
        @SuppressWarnings("unchecked")
        private int doCompare(Comparable c1, Comparable c2) {
            int compare = -1;
            try {
                compare = c1.compareTo(c2);
            } catch (Exception cce) {
                StringOut.printException(cce);
            }
            return compare;
        }

        /**
         * Builds the row's sort value the same way sort() does for a column, but returns null
         * instead of a placeholder when the row has no value.
         */
        private Comparable getComparable(OELogViewItem logViewItem, MessageTableRowAdaptor rowAdaptor) {
            Comparable comp = null;
            if (rowAdaptor != null) {
                Object rowObject = rowAdaptor.findField(logViewItem.getType(), logViewItem.getAllTypes());
                if (rowObject != null) {
                    if (rowObject instanceof OEField) {
                        OEField field = (OEField) rowObject;

                        if (logViewItem.getMessageInfoID() == 19) {
                            comp = SymbolOETableCellRenderer.getPreferredSymboDisplayString(field, rowAdaptor, true);
                        } else {
                            comp = field.getComparable(logViewItem.getMessageInfoID(), rowAdaptor.getOrderMessage(),
                                    isShowMktOnTrade());
                        }
                    } else if (rowObject instanceof SymbolAttributeData) {
                        comp = ((SymbolAttributeData) rowObject);
                    } else if (rowObject instanceof String) {
                        comp = ((String) rowObject);
                    } else if (rowObject instanceof AnalyticsField) {
                        comp = (AnalyticsField) rowObject;
                    }
                }
            }
            return comp;
        }

        /**
         * True for the three message info ids that switch the tie-break rule above; false for a
         * null header.
         */
        private boolean isOrderDateTimeModColumn(OELogViewItem columnItem) {
            return columnItem != null
                    && (columnItem.getMessageInfoID() == 112
                    || columnItem.getMessageInfoID() == 65092
                    || columnItem.getMessageInfoID() == 65091);
        }
    }
}
