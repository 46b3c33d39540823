/*
 * Serves OEMessage rows to a Swing table, one column per header item, where each cell's text is
 * the display string of the first non-empty field among the tags that the column's header
 * supplies. Writes through setFieldValue either fire a row update at once or, while a background
 * RedrawRowsThread is alive, only mark the row dirty; that thread wakes periodically, runs
 * doRowCalc on the marked rows under the model's monitor and fires per-row updates plus one
 * coalesced DELAYED_UPDATE event. A RowLookupTable maps a key string built from configured field
 * tags to a row index, and addRow, deleteRow, replace and both sorts keep it in step with the row
 * list. startDrawDelay must run before endDrawDelay, which only raises a stop flag.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * This model can surface OEMessage objects over a set of OEfieldTags the user selects.
 * It uses a redraw thread to optimize updates on the Swing thread. So as a client, you
 * should invoke setFieldValue(row, OEField) and setRowDirty(row) and let this model
 * update the view later.
 * <p>
 * There are two key variables exposed by this model:  tableItems and headerItems.
 *      <ul>
 * 			<li>tableItems Stores model elements. The client can cast them above this level.
 * 			<li>headerItems Stores column headers and the view can cast them above this level.
 * 		</ul>
 */

@SuppressWarnings("unchecked")
public class AllocateLogTableModel extends AbstractTableModel {
    /**
     * Column definitions; OELogViewItem entries give the column name and its tag list, while any
     * other object gets a generic name and the single tag 0.
     */
    private Vector<Object> headerItems = new Vector<Object>();
    /**
     * Row messages; a message's position here is its row index, and every index held in
     * rowLookupTable must match it.
     */
    private List<OEMessage> tableItems = new ArrayList<OEMessage>();
    /**
     * Row indexes awaiting a delayed redraw; shared with the redraw thread and changed under this
     * model's monitor in setRowDirty and in the thread's pass.
     */
    private NIntVector dirtyItems = new NIntVector();
    /**
     * Null until startDrawDelay; isDrawDelay treats a null or finished thread as immediate-update
     * mode.
     */
    private RedrawRowsThread redrawRows = null;
    /**
     * Used by the redraw thread as the source of its DELAYED_UPDATE event.
     */
    private AllocateLogTableModel self = null;
    /**
     * When set, the next redraw pass recalculates every row and fires one full data change instead
     * of per-row updates; each pass resets it.
     */
    private boolean allDirty = false;

    /**
     * timestamp of when last TableChangedEven[Rows]Updated was fired.
     * Does not include those that are coalesced. May be used by
     * view renderer as indication that everything really is updated.
     */
    protected long lastChangeMessage = 0L;

    /**
     * Event type the model fires after a delayed, coalesced update of the dirty rows.
     */
    public static final int DELAYED_UPDATE = -99;
    /**
     * Tag list for columns whose header is not an OELogViewItem, so such cells read tag 0 and sort
     * builds its empty field from tag 0.
     */
    public static final int[] empty = {0};
    /**
     * Redraw intervals in milliseconds for startDrawDelay: 250, 1000 and 2000.
     */
    public static final long SHORTER_SLEEP_TIME = 250;
    public static final long DEFAULT_SLEEP_TIME = 1000;
    public static final long LONGER_SLEEP_TIME = 1000 * 2;

    protected RowLookupTable rowLookupTable = new RowLookupTable();
    /**
     * Field tags that form a row key; while null, getLookupKey falls back to a single fixed tag.
     */
    protected Object[] rowLookupKeys = null;

    public AllocateLogTableModel() {
        self = this;
    }

    /**
     * The headers are copied into a new Vector, so later changes to the caller's array do not
     * alter the columns.
     */
    public AllocateLogTableModel(Object[] headers) {
        headerItems = new Vector<Object>(Arrays.asList(headers));
        self = this;
    }

    @Override
    public int getColumnCount() {
        return headerItems.size();
    }

    @Override
    public int getRowCount() {
        return tableItems.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Cells are always Strings; an out-of-range row yields an empty string rather than an
        // exception.
        int[] column = getColumnType(col);
        return getFieldValue(row, column);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Non-OEField values are ignored; OEField values go through the delayed-update path of
        // setFieldValue.
        if (aValue instanceof OEField) {
            setFieldValue(rowIndex, (OEField) aValue);
        }
    }

    public Object getHeaderItemAt(int column) {
        return headerItems.get(column);
    }

    @Override
    public String getColumnName(int column) {
        // A header that is not an OELogViewItem is named by position, e.g. column 3 shows as
        // "column 3".
        Object obj = getHeaderItemAt(column);
        if (obj instanceof OELogViewItem) {
            return ((OELogViewItem) obj).getDisplayName();
        } else {
            return "column " + String.valueOf(column);
        }
    }

    protected int[] getColumnType(int column) {
        Object obj = getHeaderItemAt(column);
        if (obj instanceof OELogViewItem) {
            return ((OELogViewItem) obj).getAllTypes();
        } else {
            return empty;
        }
    }

    private static String emptyString = "";
    static final String DOT = ".";

    /**
     * column is a composite here.
     */
    protected String getFieldValue(int rowIndex, int[] column) {
        // Tries each tag in order and stops at the first non-empty display string; with tags {10,
        // 20} and tag 10 blank in the message, the cell shows tag 20's text.
        String result = emptyString;
        if (rowIndex >= 0 && rowIndex < tableItems.size()) {
            OEMessage mr = getMessageAt(rowIndex);
            for (int lcv = 0; result.length() <= 0 && lcv < column.length; lcv++) {
                result = OEUtil.getFieldDisplayString(mr, column[lcv]);
            }
        }
        return result;
    }

    public String getFieldValue(int rowIndex, int column) {
        if (rowIndex >= 0 && rowIndex < tableItems.size()) {
            OEMessage hashTable = getMessageAt(rowIndex);
            return OEUtil.getFieldDisplayString(hashTable, column);
        } else {
            return emptyString;
        }

    }

    public void setFieldValue(int rowIndex, OEField field) {
        setFieldValue(rowIndex, field, false);
    }

    /**
     * The field replaces the same-tag field in the row's message; with the redraw thread alive and
     * immediateUpdate false the row is only marked dirty, otherwise the update event fires now on
     * the calling thread.
     */
    public void setFieldValue(int rowIndex, OEField field, boolean immediateUpdate) {
        if (rowIndex >= 0 && rowIndex < tableItems.size()) {
            OEMessage hashTable = getMessageAt(rowIndex);
            hashTable.replaceField(field);
            if (isDrawDelay() && !immediateUpdate) {
                setRowDirty(rowIndex);
            } else {
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }
    }

    /**
     * Changes the message without firing any event or marking the row dirty, so the caller must
     * trigger the repaint itself.
     */
    public void quiteSetFieldValue(int rowIndex, OEField field) {
        if (rowIndex >= 0 && rowIndex < tableItems.size()) {
            OEMessage hashTable = getMessageAt(rowIndex);
            hashTable.replaceField(field);
        }
    }

    private Object getRowObject(int row) {
        return tableItems.get(row);
    }

    private OEMessage getMessageAt(int row) {
        return (OEMessage) getRowObject(row);
    }

    /**
     * Any lookup failure, such as a bad index, returns null instead of throwing;
     * RowLookupTable.remove reads rows through this.
     */
    public Object getRow(int row) {
        try {
            return tableItems.get(row);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Client must maintain the lookup table for this to work.
     * see setRowLookupKeys(..)
     */
    public int findRow(OEMessage msg) {
        // Returns -1 when no entry exists; getLookupKey throws a NullPointerException if the
        // message yields no key.
        return rowLookupTable.get(msg);
    }

    public int indexOf(OEMessage msg) {
        return tableItems.indexOf(msg);
    }

    /**
     * Linear scan matching exact display strings of both tags; returns the first matching row or
     * -1.
     */
    public int findRow(int col1, String key1, int col2, String key2) {
        for (int lcv = 0; lcv < tableItems.size(); lcv++) {
            final String value1 = getFieldValue(lcv, col1);
            final String value2 = getFieldValue(lcv, col2);
            if (value1.equals(key1) && value2.equals(key2))
                return lcv;
        }
        return -1;
    }

    public int findRow(int col, String key) {
        for (int lcv = 0; lcv < tableItems.size(); lcv++) {
            final String value1 = getFieldValue(lcv, col);
            if (value1.equals(key))
                return lcv;
        }
        return -1;
    }

    /**
     * Collects every matching row in ascending order; an empty Vector means no match.
     */
    public Vector<Integer> findRows(int col, String key) {
        Vector<Integer> allRows = new Vector<Integer>();
        for (int lcv = 0; lcv < tableItems.size(); lcv++) {
            String value = getFieldValue(lcv, col);
            if (value.equals(key)) {
                allRows.addElement(lcv);
            }
        }
        return allRows;
    }

    public String getRowStatus(int row) {
        // Status is the display string of tag 25, or empty for a bad row.
        return getFieldValue(row, 25);
    }

    /**
     * On an empty table the deletion event still covers rows 0 to 0, since the end index is
     * clamped at zero.
     */
    public void clearTable() {
        int rowCount = tableItems.size();
        tableItems.clear();
        dirtyItems.clear();
        rowLookupTable.clear();
        fireTableRowsDeleted(0, Math.max(rowCount - 1, 0));
    }

    public void deleteRow(int index) {
        deleteRow(index, true);
    }

    /**
     * The lookup entry must be removed before the list entry because remove reads the row at this
     * index to build its key, then shifts later indexes down. Deleting row 2 of 5 fires a delete
     * for 2..2 and an update for 2..3, the rows that moved up.
     */
    public void deleteRow(int index, boolean fireImmediate) {
        rowLookupTable.remove(index);
        tableItems.remove(index);
        if (fireImmediate) {
            fireTableRowsDeleted(index, index);
            if (index < tableItems.size()) {
                fireTableRowsUpdated(index, tableItems.size() - 1);
            }
        }
    }

    public void replace(int index, OEMessage newItems) {
        // set returns the old message so its key can be dropped; the new message takes the same
        // index, and no event is fired.
        OEMessage oldItems = tableItems.set(index, newItems);
        rowLookupTable.lookupTable.remove(getLookupKey(oldItems));
        rowLookupTable.put(newItems, index);
    }

    public void addRow(OEMessage newItems) {
        addRow(newItems, true);
    }

    /**
     * Appends at the end, records the new index under the message's key and returns that index.
     */
    public int addRow(OEMessage newItems, boolean fireImmediate) {
        tableItems.add(newItems);
        int newRowIdx = tableItems.size() - 1;
        rowLookupTable.put(newItems, newRowIdx);

        if (fireImmediate) {
            fireTableRowsInserted(newRowIdx, newRowIdx);
        }

        return newRowIdx;
    }

    /**
     * A position outside the list appends instead, and row then holds the real position used.
     */
    public void addRow(int row, OEMessage newItems, boolean fireImmediate) {
        try {
            tableItems.add(row, newItems);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            tableItems.add(newItems);
            row = tableItems.size() - 1;
        } catch (IndexOutOfBoundsException ioobe) {
            tableItems.add(newItems);
            row = tableItems.size() - 1;
        }
        // Existing entries at or after the insert point move up one before the new entry is put,
        // so the new entry is not shifted; inserting at 1 among three rows moves indexes 1 and 2
        // to 2 and 3.
        for (RowLookupTable.RowIndex entry : rowLookupTable.lookupTable.values()) {
            if (entry.getIndex() >= row) {
                entry.setIndex(entry.getIndex() + 1);
            }
        }
        rowLookupTable.put(newItems, row);

        if (fireImmediate) {
            fireTableRowsInserted(row, row);
        }
    }

    /**
     * Each header change fires a structure change so the view rebuilds its columns.
     */
    public void addHeaderItem(int position, Object newItem) {
        headerItems.add(position, newItem);
        fireTableStructureChanged();
    }

    public void addHeaderItem(Object newItem) {
        headerItems.add(newItem);
        fireTableStructureChanged();
    }

    public void addHeaderItems(Object[] newItems) {
        headerItems.addAll(Arrays.asList(newItems));
        fireTableStructureChanged();
    }

    public void setHeaderItems(Object[] newItems) {
        headerItems = new Vector<Object>(Arrays.asList(newItems));
        fireTableStructureChanged();
    }

    public Vector<Object> getHeaderItems() {
        // Returns a copy, so edits to the result do not change the columns.
        return new Vector<Object>(Arrays.asList(headerItems.toArray()));
    }

    public Object getHeaderItem(int column) {
        return headerItems.elementAt(column);
    }

    public Object deleteColumn(int column) {
        Object obj = headerItems.remove(column);
        fireTableStructureChanged();
        return obj;
    }

    public Vector<OEMessage> getRows() {
        // Returns a copy of the row list, not the live list.
        return new Vector<OEMessage>(Arrays.asList(tableItems.toArray(new OEMessage[0])));
    }

    /**
     * Sorts an identity index array by each row's first field found among the column's tags, then
     * reorders rows and the lookup table and fires a full data change.
     */
    public void sort(int column, boolean sortDirection) {
        int[] indices = new int[getRowCount()];
        for (int i = 0; i < getRowCount(); i++) {
            indices[i] = i;
        }

        Comparable[] values = new Comparable[getRowCount()];

        int[] columns = getColumnType(column);
        // Rows holding none of the column's tags compare as this field with no bytes, built from
        // the column's first tag.
        OEField emptyField = OEFieldFactory.createField(columns[0], new byte[0]);
        for (int i = 0; i < getRowCount(); i++) {
            Object obj = getRowObject(i);
            if (obj != null && obj instanceof OEMessage) {
                OEMessage theRow = (OEMessage) obj;
                OEField field = null;
                for (int j = 0; j < columns.length && field == null; j++) {
                    field = theRow.findField(columns[j]);
                }
                if (field != null) values[i] = field;
                else values[i] = emptyField;
            }
        }
        Util.shuttlesort(indices, values);

        repopulateTableItems(sortDirection, indices);

        fireTableDataChanged();
    }

    /**
     * Sorts by the given column and, as a secondary key, by field 26,
     * in ascending or descending order (see Util.shuttlesortTwoIndices).
     */
    public void sortTwoIndices(int column, boolean sortDirection) {
        // Same as sort, but with the message's tag 26 field as a secondary value handed to
        // shuttlesortTwoIndices.
        int[] indices = new int[getRowCount()];
        for (int row = 0; row < getRowCount(); row++) {
            indices[row] = row;
        }
        Comparable[] values = new Comparable[getRowCount()];
        Comparable[] values2 = new Comparable[getRowCount()];

        int[] columns = getColumnType(column);
        OEField emptyField = OEFieldFactory.createField(columns[0], new byte[0]);
        for (int row = 0; row < getRowCount(); row++) {
            Object obj = getRowObject(row);

            if (obj != null && obj instanceof OEMessage) {
                OEMessage theRow = (OEMessage) obj;
                OEField field = null;
                OEField field2 = null;
                for (int i = 0; i < columns.length && field == null; i++) {
                    field = theRow.findField(columns[i]);
                    field2 = theRow.findField(26);
                }
                if (field != null) values[row] = field;
                else values[row] = emptyField;

                if (field2 != null) values2[row] = field2;
                else values2[row] = emptyField;
            }
        }
        Util.shuttlesortTwoIndices(indices, values, values2);

        repopulateTableItems(sortDirection, indices);

        fireTableDataChanged();
    }

    /**
     * Ascending copies rows in index order; descending walks indices backwards. With indices
     * {2,0,1} ascending gives rows r2,r0,r1 and descending gives r1,r0,r2, and each row's lookup
     * entry records its new position.
     */
    private void repopulateTableItems(boolean sortDirection, int[] indices) {
        rowLookupTable.clear();        //reordering the rows so clear the lookup table.
        ArrayList<OEMessage> resortedTableItems = new ArrayList<OEMessage>(tableItems.size());
        OEMessage obj;
        if (sortDirection) {
            for (int i = 0; i < tableItems.size(); i++) {
                obj = tableItems.get(indices[i]);
                resortedTableItems.add(obj);
                rowLookupTable.put(obj, i);
            }
        } else {
            for (int i = tableItems.size() - 1; i >= 0; i--) {
                obj = tableItems.get(indices[i]);
                resortedTableItems.add(obj);
                rowLookupTable.put(obj, resortedTableItems.size() - 1);
            }
        }
        tableItems = resortedTableItems;
    }

    /**
     * Clears all rows, then signals the redraw thread to stop if it is running.
     */
    public void cleanup() {
        clearTable();
        if (isDrawDelay()) {
            endDrawDelay();
        }
    }

    /**
     * Read by the redraw thread on its next pass.
     */
    public void setAllDirty() {
        allDirty = true;
    }

    public synchronized void setRowDirty(int row) {
        // Negative rows and rows already marked are ignored, so each row is recalculated at most
        // once per pass.
        if (row > -1 && !dirtyItems.contains(row)) {
         dirtyItems.add(row);
        }
    }

    /**
     * Stays true after endDrawDelay until the thread finishes its current sleep and leaves its
     * loop.
     */
    public boolean isDrawDelay() {
        if (redrawRows != null) {
            return redrawRows.isAlive();
        } else {
            return false;
        }
    }

    public void startDrawDelay(long sleepTime) {
        // Constructing the thread also starts it.
        redrawRows = new RedrawRowsThread(sleepTime);
    }

    public void endDrawDelay() {
        // Only sets the stop flag; redrawRows must already be set by startDrawDelay.
        redrawRows.flushAndStop();
    }

    /**
     * The client must override this method if it wants to re-calculate any specific field value for dirty rows.
     */
    protected void doRowCalc(int row) {}

    /**
     * Returns the live set, not a copy.
     */
    protected NIntVector getDirtyRows() {
        return dirtyItems;
    }

    /**
     * A thread that loops and that keeps looking at the dirty rows.
     *
     * @see AllocateLogTableModel#getDirtyRows()
     */
    class RedrawRowsThread extends Thread {
        /**
         * Checked at the top of each loop pass, so stopping takes effect after the current sleep.
         */
        protected boolean stopping = false;
        protected long sleepTime = DEFAULT_SLEEP_TIME;

        public RedrawRowsThread() {
            this(DEFAULT_SLEEP_TIME);
        }

        public RedrawRowsThread(long sleepTime) {
            this.sleepTime = sleepTime;
            // The thread name gets the simple class name, the text after the last dot, appended.
            String cls = getClass().toString();
            String realCls = cls.substring(cls.lastIndexOf('.') + 1);
            setName(getName() + " -- " + realCls);
            start();
        }

        public void flushAndStop() {
            stopping = true;
        }

        /**
         * An interrupt only ends the sleep early; the loop continues.
         */
        private void doSleep(long millis) {
            try {
                sleep(millis);
            } catch (InterruptedException ex) { /* this is fine */ }
        }

        public void run() {
            while (!stopping) {
                try {
                    // Starting first at the row count and last at zero lets any dirty row narrow
                    // the range; in all-dirty mode these starting values go into the event
                    // unchanged.
                    int firstIndex = getRowCount();
                    int lastIndex = 0;
                    boolean change = false;
                    // Holding the model's monitor keeps setRowDirty from adding marks between the
                    // scan and the clear below.
                    synchronized (AllocateLogTableModel.this) {
                    if (allDirty) {
                        int rowCnt = tableItems.size();
                        for (int i = 0; i < rowCnt; i++) {
                            AllocateLogTableModel.this.doRowCalc(i);
                        }
                        fireTableDataChanged();
                        change = true;
                    } else {
                        dirtyItems = getDirtyRows();
                        if (dirtyItems.size() > 0) {
                            change = true;
                            // With dirty rows {7,3,5} each gets doRowCalc and its own update, and
                            // the range becomes 3 to 7.
                            for (int i = 0; i < dirtyItems.size(); i++) {
                                int row = dirtyItems.elementAt(i);
                                if (firstIndex > row) {
                                    firstIndex = row;
                                }
                                if (lastIndex < row) {
                                    lastIndex = row;
                                }
                                AllocateLogTableModel.this.doRowCalc(row);
                                fireTableRowsUpdated(row, row);
                            }
                        }
                    }
                    dirtyItems.clear();
                    allDirty = false;
                    }

                    if (change) {
                        // Fired outside the lock; the event type lets listeners recognize the end
                        // of a coalesced pass.
                        fireTableChanged(new TableModelEvent(self, firstIndex, lastIndex,
                                TableModelEvent.ALL_COLUMNS, DELAYED_UPDATE));
                              lastChangeMessage = System.currentTimeMillis();
                    }
                    doSleep(sleepTime);
                } catch (Exception ex) {
                    StringOut.println("exception " + ex.toString());
                    StringOut.printException(ex);
                    synchronized (AllocateLogTableModel.this) {
                        dirtyItems.clear();
                        allDirty = false;
                    }
                    doSleep(sleepTime);
                }
            }
        }

        public long getSleepTime() {
            return sleepTime;
        }

        /**
         * Takes effect at the next sleep.
         */
        public void setSleepTime(long sleepTime) {
            this.sleepTime = sleepTime;
        }
    }

    /**
     * Joins the display strings of each Integer tag in rowLookupKeys with dots, skipping absent
     * fields and non-Integer keys; tags {11, 37} give "A.B". It never returns null, so callers'
     * null checks always pass.
     */
    protected String getLookupKey(Object obj) {
        StringBuffer keyBuff = new StringBuffer();
        if (obj instanceof OEMessage) {
            OEMessage msg = (OEMessage) obj;
            Object[] rowLookupKeys = getRowLookupKeys();
            for (int i = 0; rowLookupKeys != null && i < rowLookupKeys.length; i++) {
                if (rowLookupKeys[i] instanceof Integer) {
                    Integer tag = (Integer) rowLookupKeys[i];
                    OEField field = msg.findField((tag).intValue());
                    if (field != null) {
                        keyBuff.append(field.getDisplayString());
                        if (i < rowLookupKeys.length - 1) {
                            keyBuff.append(DOT);
                        }
                    }
                }
            }

            // With no keys or no matching fields the key is the display string of tag 65337; if
            // that is also absent, no key exists.
            if (keyBuff.length() == 0) {
                OEField idField = msg.findField(65337);
                if (idField != null) {
                    keyBuff.append(idField.getDisplayString());
                } else {
                    throw new NullPointerException("Key can't be created: Message is missing Unique ID");
                }
            }
        } else {
            // Null or non-OEMessage input, such as getRow's null for a bad index, ends here.
            throw new NullPointerException("Key can't be created: No message. [" + obj + "]");
        }
        return keyBuff.toString();
    }

    /**
     * Existing entries keep keys built from the old tags, so set this before adding rows.
     */
    public void setRowLookupKeys(Object[] lookupKeys) {
        this.rowLookupKeys = lookupKeys;
    }

    public Object[] getRowLookupKeys() {
        return this.rowLookupKeys;
    }

    /**
     * This class store lookup keys for client tables. The advantage it allows is
     * the storage of a single part, or multiple parts to create a key for situations
     * that there is no single primary key, or if their isnt even a primary key.
     * <p/>
     * The key is created based on fields in the row message. To define the key in
     * your program, you use the setRowLookupKeys method and pass in your fields.
     *
     * @see com.rentazo.allocationBunching.view.AllocateLogTableModel#setRowLookupKeys
     */
    public class RowLookupTable {
        /**
         * One entry per key string; two rows with equal keys share one entry, and the later put
         * wins.
         */
        private Map<String, RowIndex> lookupTable = new Hashtable<String, RowIndex>();   //is synchronized.

        /**
         * Returns -1 when the row's key has no entry.
         */
        public int get(Object rowObj) {
            int rowIndex = -1;
            String key = getLookupKey(rowObj);
            if (key != null) {
                RowIndex entry = lookupTable.get(key);
                if (entry != null) {
                    rowIndex = entry.getIndex();
                }
            }
            return rowIndex;
        }

        public void put(Object rowObj, int newRowIndex) {
            String key = getLookupKey(rowObj);
            if (key != null) {
                lookupTable.put(key, new RowIndex(newRowIndex));
            }
        }

        // Removing a row shifts the indexes of all rows after it down by one.
        public void remove(int rowIndex) {
            Object rowObj = getRow(rowIndex);
            String key = getLookupKey(rowObj);
            if (key != null) {
                lookupTable.remove(key);
                decrementRowLookupTable(rowIndex);
            }
        }

        public void clear() {
            lookupTable.clear();
        }

        /**
         * Entries above the removed index move down one, e.g. removing 2 turns 3 and 4 into 2 and
         * 3.
         */
        protected void decrementRowLookupTable(int rowIndex) {
            Collection<RowIndex> entries = lookupTable.values();
            for (RowIndex entry : entries) {
                int index = entry.getIndex();
                if (index > rowIndex) {
                    entry.setIndex(index - 1);
                }
            }
        }

        /**
         * A mutable holder, so index shifts update entries in place without re-putting keys.
         */
        public class RowIndex {
            int index;

            /**
             * Creates the rowIndex
             *
             * @param rowIndex the row index of the table where the row is located
             */
            public RowIndex(int rowIndex) {
                setIndex(rowIndex);
            }

            public int getIndex() {
                return this.index;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }
    }
}
