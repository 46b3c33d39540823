/*
 * Keeps a newest-first log of symbol rows for a Swing table, one cell per configured column.
 * Callers post a symbol, with or without a map of prepared values, and a background thread takes
 * these postings from a queue in arrival order. A posting with a map builds its row on the Swing
 * event thread from that map. A posting without one registers a listener with the master user's
 * portfolio, and that listener builds the row from the symbol's attribute data when it arrives.
 * Rows are inserted at index 0 and cut back to MAX_ENTRIES when the table asks for the row count;
 * setTable must be called before column titles are saved, and cleanup stops the background thread.
 */
package com.rentazo.fa.view.log;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogTableModel extends AbstractTableModel {

    private static Logger logger = LoggerFactory.getLogger(LogTableModel.class);

    public static final String TIME_STRING = "Time";
    public static final String TYPE_STRING = "Type";
    public static final String CRITERIA_STRING = "Criteria";

    /**
     * Row limit, applied lazily in getRowCount rather than on insert; it is static and not final,
     * so a change affects every model, while the initial Vector capacity uses the value seen at
     * construction.
     */
    public static int MAX_ENTRIES = 100;

    public static final String EMPTY_STRING = "";

    /**
     * Ordered column definitions; each logged row holds one LogItem, or null, per entry, in the
     * order this list had when the row was built.
     */
    protected List<FieldID> columnNames = new ArrayList<>();
    /**
     * Rows with the newest at index 0; each inner Vector is one row of cells lined up with
     * columnNames.
     */
    protected Vector<Vector<LogItem>> theLog = new Vector<>(MAX_ENTRIES);

    /**
     * Shared by every instance and guarded by synchronizing on it in getTimeString, since
     * SimpleDateFormat keeps mutable state while formatting.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Started in the constructor and stopped by cleanup; a Java Thread cannot be restarted, so a
     * cleaned-up model no longer processes postings.
     */
    private PostEventThread postThread = new PostEventThread();
    private JTable table;

    public LogTableModel() {
        postThread.start();
    }

    /**
     * Cleanup the log table
     */
    public void cleanup() {
        // Rows are dropped first; the post thread is then interrupted and given a dummy item so
        // its loop can exit.
        theLog.clear();
        postThread.flushAndStop();
    }

    /**
     * is the field id a special field ID which is not one of the filter fields
     */
    public static boolean isSpecialFieldStringID(String stringID) {
        // Only the exact, case-sensitive "Time" string counts; "Type" and "Criteria" are not
        // special here, and null or empty input returns false.
        boolean isSpecial = false;
        if (!Util.isEmpty(stringID)) {
            isSpecial = TIME_STRING.equals(stringID);
        }
        return isSpecial;
    }

    /**
     * rowCount
     */
    public int getRowCount() {
        // The list can briefly hold more than MAX_ENTRIES rows. With 100 rows, a new row at index
        // 0 makes 101, and the next call here drops the oldest row at the end.
        if (theLog.size() > MAX_ENTRIES) {
            theLog.setSize(MAX_ENTRIES);
        }

        return theLog.size();
    }

    public void removeRow(int row) {
        // Throws ArrayIndexOutOfBoundsException for a row outside the list; no table event is
        // fired, so callers fire one themselves, as LogView.clear does.
        theLog.remove(row);
    }

    /**
     * Column Count
     */
    public int getColumnCount() {
        return getMaxColumnCount();
    }

    protected int getMaxColumnCount() {
        return columnNames.size();
    }

    /**
     * ColumnID (return the ID of the field for the specified column)
     */
    public int getColumnID(int column) {
        // Any failure, such as an index out of range or a null entry, yields -1, the same value
        // that marks fields outside the field list.
        int columnID = -1;
        try {
            FieldID fid = columnNames.get(column);
            columnID = fid.getID();
        } catch(Exception e) {
        }

        return columnID;
    }

    /**
     * get a string of the column titles in view order (semicolon
     * separated)
     */
    public String getColumnNamesString(){
        StringBuffer retVal = new StringBuffer("");
        // Walks columns in view order so a user's column drag is kept; table must already be set
        // through setTable. With Symbol and Time swapped the result is "Time;Symbol;", each title
        // followed by a semicolon.
        for(int i = 0; i < table.getColumnCount(); i++){
            int modelIndex = table.convertColumnIndexToModel(i);

            FieldID fid = columnNames.get(modelIndex);
            if (fid != null){
                retVal.append(fid.getTitle()).append(";");
            }
        }
        return retVal.toString();
    }

    /**
     * ColumnText
     */
    public String getColumnName(int column) {
        // Falls back to an empty title when the index is out of range or the entry is null.
        String columnName = EMPTY_STRING;
        try {
            FieldID fid = columnNames.get(column);
            columnName = fid.toString();
        } catch(Exception e) {
        }

        return columnName;
    }

    /**
     * getColumnNameList
     */
    public List<FieldID> getColumnNameList() {
        // Returns the live list, not a copy, so a caller's edits change the model without firing
        // any table event.
        return columnNames;
    }

    /**
     * setColumnNameList
     */
    public void setColumnNameList(List<FieldID> list) {
        // The list is copied into the existing one, and the structure event makes the JTable
        // rebuild its columns; rows already logged keep their old cell order.
        if (list != null) {
            columnNames.clear();
            columnNames.addAll(list);

            fireTableStructureChanged();
        } else {
            StringOut.println("[Log Table] New column name list is null");
        }
    }

    public Object getLogItemAt(int row, int column) {
        try {
            // Returns the LogItem itself so callers can read more than its text, or null when the
            // row or column is out of range or the cell is empty.
            Vector<LogItem> rowData = theLog.elementAt(row);
            LogItem item = rowData.elementAt(column);
            if (item == null) {
                return null;
            }

            return item;
        } catch(ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * getValue
     */
    public Object getValueAt(int row, int column) {
        try {
            // A missing row, a row shorter than the column count, or a null cell all show as an
            // empty string.
            Vector<LogItem> rowData = theLog.elementAt(row);
            LogItem item = rowData.elementAt(column);
            if (item == null) {
                return EMPTY_STRING;
            }

            return item.toString();
        } catch(ArrayIndexOutOfBoundsException e) {
            return EMPTY_STRING;
        }

    }

    /**
     * insertRow
     */
    public void insertRow(int row, Object aValue) {
        // Anything other than a Vector is ignored; rows are not checked against the column count,
        // which is why getValueAt tolerates short rows.
        if (aValue instanceof Vector) {
            Vector<LogItem> rowData = (Vector<LogItem>) aValue;

            theLog.insertElementAt(rowData, row);
        }
    }

    /**
     * postLogEvent
     *
     * @param symbol String
     * @param customData Hashtable
     */
    public void postLogEvent(String symbol, Hashtable<?, ?> customData) {
        // Returns at once; the row is built later from customData on the Swing event thread.
        FilterLogPostEvent filterLogPostEvent = new FilterLogPostEvent(symbol, customData);
        postThread.add(filterLogPostEvent);
    }

    /**
     * postLogEvent
     *
     * @param symbol String
     */
    public void postLogEvent(String symbol) {
        // Returns at once; with no custom data, the row is filled from the symbol's attribute data
        // once the portfolio reports it.
        FilterLogPostEvent filterLogPostEvent = new FilterLogPostEvent(symbol);
        postThread.add(filterLogPostEvent);
    }

    private final class PostEventThread extends Thread {
        /**
         * Unbounded queue, so posting never blocks; take() in run blocks this thread while the
         * queue is empty.
         */
        private final BlockingQueue<FilterLogPostEvent> eventList = new LinkedBlockingQueue<>();

        public PostEventThread() {
            super("PostEventThread");
        }

        public void flushAndStop() {
            // Setting the interrupt flag ends the loop at its next check, and the dummy item,
            // which run skips, leaves the queue non-empty.
            interrupt();
            eventList.add(new DummyFilterLogPostEvent());
        }

        public void add(FilterLogPostEvent filterLogPostEvent) {
            eventList.add(filterLogPostEvent);
        }

        public void run() {
            while (!isInterrupted()) {
                try {
                    // Postings are handled one at a time, in the order they were queued.
                    final FilterLogPostEvent anUpdate = eventList.take();
                    // Events that carry custom data build their row on the event thread. Events without it
                    // subscribe for the symbol's data, and their row is added later by the
                    // listener.
                    if (anUpdate != null && !(anUpdate instanceof DummyFilterLogPostEvent)) {
                        if (anUpdate.customData != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    anUpdate.postEvent();
                                }
                            });
                        } else {
                            // Runs on this thread and only registers a listener, so the row
                            // appears later.
                            anUpdate.postEventNoPreData();
                        }
                    }
                } catch (InterruptedException e) {
                    // take() clears the interrupt flag when it throws, so the flag is set again
                    // here to end the while loop.
                    interrupt();
                } catch (Exception e) {
                    // Other failures are printed and the loop goes on with the next posting.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Marker item used only by flushAndStop; run recognizes it by type and posts nothing for
         * it.
         */
        private final class DummyFilterLogPostEvent extends FilterLogPostEvent {
            public DummyFilterLogPostEvent() {
                super("dummy");
            }
        }
    }

    class FilterLogSymbolChangedListener implements NSymbolChangedListener {
        /**
         * Set from the owning posting before registration and passed to addSymbolDataToLog for the
         * Type and Criteria cells.
         */
        Hashtable<?, ?> customData = null;

        public Hashtable<?, ?> getCustomData() {
            return customData;
        }

        public void setCustomData(Hashtable<?, ?> customData) {
            this.customData = customData;
        }

        public int getChangeTypeMask() {
            // -1 has every bit set, so no change type is masked out.
            return -1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Only events of type 1 build a row, after which the listener unregisters itself;
            // other event types only refresh the table below.
            if (event.getType() == 1) {
                try {
                    addSymbolDataToLog(event.getSymbolData(), this.customData);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
            }

            // The table event is fired on the Swing event thread, whatever thread delivered this
            // callback.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTableDataChanged();
                }
            });
        }
    }

    /**
     * addSymbolDataToLog
     *
     * @param symbolData SymbolData
     * @param customData Hashtable
     * @throws InterruptedException
     */
    private void addSymbolDataToLog(SymbolData symbolData, Hashtable<?, ?> customData) throws InterruptedException {
        // Cells follow columnNames order; a column with no matching attribute or custom value gets
        // a null cell, which getValueAt shows as empty.
        Vector<LogItem> rowData = new Vector<>();

        // go through all the fields, and get data from the symbol data
        // if there is no valid symbol data, look at the custom data, then
        // place it in the right place
        for (FieldID fid: columnNames) {
            LogItem logItem = null;
            // Field 3862 goes through logNewsTimeField so its calendar shows as HH:mm:ss; a
            // missing or non-time attribute becomes an empty cell rather than null.
            if (fid.getID() == 3862) {
                SymbolAttributeData attributeData = symbolData.getAttribute(fid.getID());

                GregorianCalendar cal = null;
                if (attributeData instanceof TimeAD) {
                    cal = (GregorianCalendar) ((TimeAD) attributeData).getValue();
                }

                logItem = logNewsTimeField(cal, fid);
                if (logItem == null) {
                    logItem = new LogItem(fid, EMPTY_STRING);
                }
            } else if (fid.getID() == 3841) {
                // short Symbol string
                SymbolAttributeData attributeData = symbolData.getAttribute(fid.getID());

                if (attributeData != null) {
                    // The cell shows the display symbol string instead of the attribute's
                    // formatted text, but only when the attribute itself exists.
                    String symbol = symbolData.getDisplaySymbolString(false);
                    logItem = new LogItem(fid, symbol);
                }
            } else if (fid.getID() != -1) {
                SymbolAttributeData attributeData = symbolData.getAttribute(fid.getID());

                if (attributeData != null) {
                    logItem = new LogItem(fid, attributeData.getFormattedString());
                }
            } else { // field doesn't exist in the fidlist

                // Fields with ID -1 are matched by string ID, ignoring case; the Time cell here
                // uses the current clock time, not a time from the data, and any other string ID
                // leaves the cell null.
                if (fid.getStringID().equalsIgnoreCase(TIME_STRING)) {
                    logItem = new LogItem(fid, getTimeString(null));
                } else if (fid.getStringID().equalsIgnoreCase(TYPE_STRING)) {
                    if (customData != null && customData.containsKey(TYPE_STRING)) {
                        String typeStr = (String) customData.get(TYPE_STRING);
                        logItem = new LogItem(fid, typeStr);
                    } else {
                        logItem = new LogItem(fid, EMPTY_STRING);
                    }
                } else if (fid.getStringID().equalsIgnoreCase(CRITERIA_STRING)) {
                    if (customData != null && customData.containsKey(CRITERIA_STRING)) {
                        String critStr = (String) customData.get(CRITERIA_STRING);

                        logItem = new LogItem(fid, critStr);
                    } else {
                        logItem = new LogItem(fid, EMPTY_STRING);
                    }
                }
            }

            rowData.addElement(logItem);
        }

        // The newest row goes to the top; no table event is fired here, because the listener fires
        // one afterward.
        insertRow(0, rowData);
    }

    class FilterLogPostEvent {
        String symbol;
        Hashtable<?, ?> customData = null;

        /**
         * Each posting owns its listener, so custom data from one posting never reaches another.
         */
        private FilterLogSymbolChangedListener filterLogSymbolChangedListener = new FilterLogSymbolChangedListener();

        public FilterLogPostEvent(String symbol, Hashtable<?, ?> customData) {
            this.symbol = symbol;
            this.customData = customData;
        }

        public FilterLogPostEvent(String symbol) {
            this.symbol = symbol;
        }

        protected void postEventNoPreData() {
            // Passes on this posting's custom data, which is null for symbol-only postings, so
            // Type and Criteria come out empty.
            this.filterLogSymbolChangedListener.setCustomData(this.customData);

            List<FieldID> submitColumnNames = new ArrayList<>();
            // Snapshot of the current columns handed to the portfolio; later changes to
            // columnNames do not alter this request.
            submitColumnNames.addAll(LogTableModel.this.columnNames);

            UserData.getMasterUser().getPortfolio()
            .addSymbolChangedListener(new SymbologyInfo(this.symbol), submitColumnNames,
                                      this.filterLogSymbolChangedListener);
        }

        private void postEvent() {
            // Tracks the field being processed so a failure can be logged with its title.
            FieldID cachedFid = null;
            try {
                Vector<LogItem> rowData = new Vector<>();

                for (FieldID fid: LogTableModel.this.columnNames) {
                    cachedFid = fid;
                    LogItem li = null;

                    if (fid != null) {
                        String idString = fid.getStringID();
                        // Consolidated fields and fields without a string ID are looked up in
                        // customData by title instead.
                        if (idString == null || idString.startsWith("CONSOLIDATED_FIELD-")) {
                            idString = fid.getTitle();
                        }
                        if (idString != null) {
                            if (idString.equalsIgnoreCase(TIME_STRING)) {
                                // The Time value is taken as prepared text from customData and is
                                // not formatted here.
                                String timeStr = (String) this.customData.get(TIME_STRING);
                                li = new LogItem(fid, timeStr);
                            } else if (idString.equalsIgnoreCase(TYPE_STRING)) {
                                if (this.customData.containsKey(TYPE_STRING)) {
                                    String typeStr = (String) this.customData.get(TYPE_STRING);
                                    li = new LogItem(fid, typeStr);
                                } else {
                                    li = new LogItem(fid, EMPTY_STRING);
                                }
                            } else if (idString.equalsIgnoreCase(CRITERIA_STRING)) {
                                if (this.customData.containsKey(CRITERIA_STRING)) {
                                    String critStr = (String) this.customData.get(CRITERIA_STRING);
                                    li = new LogItem(fid, critStr);
                                    // The tooltip is attached only when it is present and
                                    // non-empty.
                                    if (this.customData.containsKey("CriteriaTooltip")) {
                                        String tooltip = (String) this.customData.get("CriteriaTooltip");
                                        if (tooltip != null && tooltip.length() > 0) {
                                            li.setTooltip(tooltip);
                                        }
                                    }
                                } else {
                                    li = new LogItem(fid, EMPTY_STRING);
                                }
                            } else {
                                // For field 3862 the custom value may be a String or StringBuffer
                                // of seconds, a Double of seconds, or a GregorianCalendar, as
                                // handled by logNewsTimeField.
                                if (fid.getID() == 3862) {
                                    // time field

                                    Object object = this.customData.get(idString);
                                    li = logNewsTimeField(object, fid);

                                    if (li == null) {
                                        li = new LogItem(fid, EMPTY_STRING);
                                    }
                                } else {
                                    // double or string
                                    Object object = this.customData.get(idString);
                                    // A Double is shown through Double.toString, so 12.5 becomes
                                    // "12.5" and 3.0 becomes "3.0"; any other type leaves the cell
                                    // null after a console message.
                                    if (object instanceof Double) {
                                        Double doubleValue = (Double) object;

                                        li = new LogItem(fid, doubleValue.toString());
                                    } else if (object instanceof String) {
                                        String stringValue = (String) this.customData.get(idString);

                                        li = new LogItem(fid, stringValue);
                                    } else if (object instanceof StringBuffer) {
                                        StringBuffer stringBuffer = (StringBuffer) this.customData.get(idString);

                                        li = new LogItem(fid, stringBuffer.toString());
                                    } else if (object != null) {
                                        StringOut.println("[LOG VIEW] Unable to use custom data " + object.toString());
                                    } else {
                                        StringOut.println("[LOG VIEW] Unable to use custom data");
                                    }
                                }
                            }
                        }
                    }

                    rowData.addElement(li);
                }

                // This runs on the Swing event thread through invokeLater in PostEventThread.run,
                // so the insert and the table event happen together there.
                insertRow(0, rowData);
                fireTableDataChanged();
            } catch (Exception e) {
                // Any failure drops the whole row, since the insert above is skipped.
                logger.error(cachedFid.getTitle(), e);
            }
        }
    }

    /**
     * logNewsTimeField
     *
     * @param object Object
     * @param fid FieldID
     * @return LogItem
     */
    private LogItem logNewsTimeField(Object object, FieldID fid) {
        LogItem logItem = null;

        // Returns null when there is no value, and callers put an empty cell in its place. Only
        // String or StringBuffer text, Double and GregorianCalendar values move the calendar; any other
        // value leaves it at the time it was created.
        if (object != null) {
            // Numeric inputs are seconds, scaled by 1000 and truncated to milliseconds, so 1.5
            // becomes 1500 ms.
            double timeDouble = 0;
            if (object instanceof Double) {
                timeDouble = ((Double) object).doubleValue();
            } else if (object instanceof StringBuffer) {
                StringBuffer stringBuffer = (StringBuffer) object;

                // Converted to a String so it takes the String branch below.
                object = stringBuffer.toString();
            }

            GregorianCalendar cal = new GregorianCalendar();

            if (object instanceof String) {
                // The text is parsed by Util.parseDouble and then scaled like a Double; if it
                // yields 90.25, the calendar is set to 90250 ms.
                timeDouble = Util.parseDouble((String) object);
                long milliseconds = (long) (timeDouble * 1000.0);

                cal.setTimeInMillis(milliseconds);
            } else if (object instanceof Double) {
                cal.setTimeInMillis((long) (timeDouble * 1000.0));
            } else if (object instanceof GregorianCalendar) {
                // A calendar is used as it is, replacing the one created above.
                cal = (GregorianCalendar) object;
            }

            logItem = new LogItem(fid, getTimeString(cal));
        }

        return logItem;
    }

    /**
     * getTimeString
     *
     * @param inCalendar GregorianCalendar
     * @return String
     */
    private String getTimeString(GregorianCalendar inCalendar) {
        GregorianCalendar currentTime = inCalendar;
        // A null calendar means the current time, taken from a new NCalendar.
        if (inCalendar == null) {
            currentTime = new NCalendar();
        }

        String timeString;
        synchronized (timeFormat) {
            // Only the time of day is kept, in 24-hour form such as 14:05:09; the date is dropped.
            timeString = timeFormat.format(currentTime.getTime());
        }

        return timeString;
    }

    public JTable getTable() {
        return this.table;
    }

    public void setTable(JTable table) {
        // Must be called before getColumnNamesString, which reads the view column order from this
        // table.
        this.table = table;
    }
}
