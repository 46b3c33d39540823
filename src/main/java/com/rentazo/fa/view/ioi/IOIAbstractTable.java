package com.rentazo.fa.view.ioi;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.UniqueList;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;
import ca.odell.glazedlists.swing.DefaultEventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.google.common.collect.ImmutableList;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldInteger;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * This class provides a Table to display a list of IOIMessages that is backed by an EventList.  The list can be sorted by clicking on the column headers.
 * The methods that modify the list hand their work to the event thread; most other methods should be called from the event thread.
 */
public abstract class IOIAbstractTable extends JTable implements IOITableState {

    /**
     * Resolved once when the class loads, so color settings changed afterwards do not reach these
     * tables.
     */
    private static final Color FG_BUY = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED);
    private static final Color FG_SELL = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED);
    private static final Color BG_BUY = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED);
    private static final Color BG_SELL = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED);

    private boolean allowUnresolved = false; //Can be on or off for a given table instance, default is off
    protected IOITableFormat tableFormat;
    protected TableComparatorChooser<IOIMessage> tableComparatorChooser;
    protected DefaultEventTableModel<IOIMessage> eventTableModel;
    private final EventList<IOIMessage> eventList = new BasicEventList<IOIMessage>();
    /**
     * UniqueList keeps one row per distinct field 620 value, so messages that compare equal under
     * UniqueComparator show as a single row while eventList still holds each of them.
     */
    private final UniqueList<IOIMessage> uniqueList = new UniqueList<IOIMessage>(eventList, new UniqueComparator());
    private final SortedList<IOIMessage> sortedList = new SortedList<IOIMessage>(uniqueList);
    private final EventList<IOIMessage> displayList;
    private final DefaultEventSelectionModel<IOIMessage> eventSelectionModel;

    public IOIAbstractTable() {
        super();

        // initColumns and initDisplayEventList run inside this constructor, before any subclass
        // field initializers, so overrides must not rely on subclass fields. tableFormat must be
        // set before the model and comparator chooser below use it.
        tableFormat = initColumns();
        displayList = initDisplayEventList();

        // create a TableModel that will pump row value Objects to this table
        eventTableModel = new DefaultEventTableModel<IOIMessage>(displayList, tableFormat);
        setModel(eventTableModel);

        // make it possible to select the rows of this grid
        eventSelectionModel = new DefaultEventSelectionModel<IOIMessage>(displayList);
        // Built on the same displayList as the table model, so selected row indices match
        // displayList positions.
        eventSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSelectionModel(eventSelectionModel);

        // initially sort by the actionable column
        tableComparatorChooser = TableComparatorChooser.install(this, sortedList, AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD);
        // Field id 663 marks the actionable column; a null index means the format has no such
        // column, and the default comparators stay.
        Integer actionableColumn = tableFormat.getColumnIndexByFieldId(663);
        if (actionableColumn != null) {
            tableComparatorChooser.getComparatorsForColumn(actionableColumn).clear();
            tableComparatorChooser.getComparatorsForColumn(actionableColumn).add(new ActionableComparator());
            // Start reversed on the actionable column, so non-empty texts come first in ascending
            // order and empty ones last.
            setSortedColumn(actionableColumn, true);
        }
        // After each sort action from the header, the actionable column's comparators are reset to
        // ActionableComparator alone, so that column keeps this ordering.
        tableComparatorChooser.addSortActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof TableComparatorChooser) {
                    final TableComparatorChooser chooser = (TableComparatorChooser) e.getSource();
                    Integer actionableColumn = tableFormat.getColumnIndexByFieldId(663);
                    if (actionableColumn != null) {
                        chooser.getComparatorsForColumn(actionableColumn).clear();
                        chooser.getComparatorsForColumn(actionableColumn).add(new ActionableComparator());
                    }
                }
            }
        });
    }

    /**
     * Overrides may wrap sortedList, but header clicks only reorder sortedList, so a returned list
     * not built on it will not follow the column sort.
     */
    protected EventList<IOIMessage> initDisplayEventList() {
        return sortedList;
    }

    /**
     * In the initColumns method the subclass should create the IOITableFormat.
     *
     * @return IOITableFormat
     */
    protected abstract IOITableFormat initColumns();

    /**
     * The add runs later on the event thread, so the message is not yet in getEventList when this
     * returns; the other modifying methods behave the same way.
     */
    public void addMessage(final IOIMessage message) {
        new InvokeLater() {
            @Override
            public void run() {
                eventList.add(message);
            }
        }.invoke();
    }

    /**
     * Add multiple messages at once
     */
    public void addMessageList(List<IOIMessage> messageList) {
        // Copied on the calling thread so later changes to the caller's list do not reach the
        // queued add; ImmutableList.copyOf throws NullPointerException here if the list holds a
        // null.
        final ImmutableList<IOIMessage> messageListCopy = ImmutableList.copyOf(messageList);
        new InvokeLater() {
            @Override
            public void run() {
                eventList.addAll(messageListCopy);
            }
        }.invoke();
    }

    public void updateMessage(final IOIMessage message) {
        new InvokeLater() {
            @Override
            public void run() {
                // Matched by equals in eventList; a message that is not already present is not
                // added. Setting the element fires an update, so the unique and sorted views
                // re-evaluate its position.
                int index = eventList.indexOf(message);
                if (index > -1) {
                    eventList.set(index, message);
                }
            }
        }.invoke();
    }

    public void updateMessageList(Collection<IOIMessage> messageList){
        final List<IOIMessage> messageListCopy = ImmutableList.copyOf(messageList);
        new InvokeLater(){
            @Override
            public void run() {
                for(IOIMessage ioiMessage:messageListCopy){
                    // Runs on the event thread inside the task, so the access check in
                    // getMessageIndex passes; each element is handled as updateMessage would
                    // handle it.
                    int index = getMessageIndex(ioiMessage);
                    if(index>-1){
                        eventList.set(index, ioiMessage);
                    }
                }

            }
        }.invoke();
    }

    public void removeMessage(final IOIMessage message) {
        new InvokeLater() {
            @Override
            public void run() {
                // Only the first element equal to the message is removed.
                eventList.remove(message);
            }
        }.invoke();
    }

    /**
     * Remove multiple messages at once
     */
    public void removeAllMessages(List<IOIMessage> messageList) {
        final List<IOIMessage> messageListCopy = ImmutableList.copyOf(messageList);
        new InvokeLater() {
            @Override
            public void run() {
                // Removes every element equal to any message in the copy, including those hidden
                // as duplicates by the UniqueList.
                eventList.removeAll(messageListCopy);
            }
        }.invoke();
    }

    public void removeAllMessages() {
        new InvokeLater() {
            @Override
            public void run() {
                eventList.clear();
            }
        }.invoke();
    }

    /**
     * This is designed to expose the backing EventList to external classes so they can perform tasks such as extracting all of the elements
     *
     * @return SortedList<IOIMessage>
     */
    public SortedList<IOIMessage> getSortedList() {
        // Returns the live list; read it on the event thread, where all changes are made.
        InvokeSwing.checkAccessThread();
        return sortedList;
    }

    public List<IOIMessage> getEventList() {
        InvokeSwing.checkAccessThread();
        return eventList;
    }

    public void setSelectedMessage(final IOIMessage message) {
        new InvokeLater() {
            @Override
            public void run() {
                // Clearing first leaves nothing selected when the message is not shown and the
                // selection below fails.
                eventSelectionModel.clearSelection();
                int rowIndex = displayList.indexOf(message);
                //selection can fail, e.g. when the message is not in the display list
                try {
                    eventSelectionModel.setSelectionInterval(rowIndex, rowIndex);
                } catch (Exception e) {
                    StringOut.printException(e);
                }
            }
        }.invoke();
    }

    /**
     * Get foreground color for the cell at rowIndex,columnIndex
     *
     * @param rowIndex int
     * @param columnIndex int, ignored
     * @return Color
     */
    @Override
    public Color getFGColor(int rowIndex, int columnIndex) {
        InvokeSwing.checkAccessThread();
        Color retval = Color.BLACK;
        IOIMessage message = getIOIMessage(rowIndex);
        if (message != null) {
            // Field 619 holds the side; any integer other than BUY_INTEGER gets the sell colors,
            // and a missing or non-integer field keeps black.
            IOIField sideField = message.getField(619);
            if (sideField instanceof IOIFieldInteger) {
                retval = getForegroundColor((IOIFieldInteger) sideField,null);
            }
        }
        return retval;
    }

    private Color getForegroundColor(IOIFieldInteger sideFieldInt, IOITablePanel.ColorGroup groupColor) {
        return (sideFieldInt.getInteger().equals(IOITableFormat.BUY_INTEGER)) ? FG_BUY : FG_SELL;
    }

    /**
     * Get background color for the cell at rowIndex,columnIndex
     *
     * @param rowIndex int
     * @param columnIndex int, ignored
     * @return Color
     */
    @Override
    public Color getBGColor(int rowIndex, int columnIndex) {
        InvokeSwing.checkAccessThread();
        Color retval = Color.WHITE;
        IOIMessage message = getIOIMessage(rowIndex);
        if (message != null) {
            // Same side rule as getFGColor; without an integer side field the row stays white.
            IOIField sideField = message.getField(619);
            if (sideField instanceof IOIFieldInteger) {
                retval = getBackgroundColor((IOIFieldInteger) sideField,null);
            }
        }
        return retval;
    }

    private Color getBackgroundColor(IOIFieldInteger sideFieldInt, IOITablePanel.ColorGroup groupColor) {
        return (sideFieldInt.getInteger().equals(IOITableFormat.BUY_INTEGER)) ? BG_BUY : BG_SELL;
    }

    /**
     * Determine if the row specified by rowIndex is disabled or not
     *
     * @param rowIndex int
     * @return boolean; true if the row's message is disabled, else false.
     * This can be overridden by the subclass as needed and it will be factored into the display and action methods.
     */
    @Override
    public boolean isRowDisabled(int rowIndex) {
        InvokeSwing.checkAccessThread();
        boolean isDisabled = false;
        IOIMessage message = getIOIMessage(rowIndex);
        if (message != null) {
            isDisabled = IOITrade.isMessageDisabled(message);
        }
        return isDisabled;
    }

    /**
     * Determine if the row specified by rowIndex is tradeable or not
     *
     * @param rowIndex int
     * @return boolean; true if the row's message is tradeable, else false.
     * This can be overridden by the subclass as needed and it will be factored into the display and action methods.
     */
    @Override
    public boolean isRowTradeable(int rowIndex) {
        InvokeSwing.checkAccessThread();
        boolean isTradeable = false;
        IOIMessage message = getIOIMessage(rowIndex);
        if (message != null) {
            isTradeable = IOITrade.isMessageTradeable(getAllowUnresolved(),message);
        }
        return isTradeable;
    }

    /**
     * Get the IOI message associated with a particular row
     *
     * @param rowIndex int
     * @return Message for specified row, otherwise null if no row exists for that index
     */
    @Override
    public IOIMessage getIOIMessage(int rowIndex) {
        InvokeSwing.checkAccessThread();
        IOIMessage message = null;
        // Row indices at or past the end of displayList give null.
        if (displayList.size() > 0 && rowIndex < displayList.size()) {
            message = displayList.get(rowIndex);
        }
        return message;
    }

    /**
     * Determine the index of a given message in the event list
     *
     * @param message IOIMessage
     * @return Index; -1 if not found
     */
    public int getMessageIndex(IOIMessage message) {
        InvokeSwing.checkAccessThread();
        // This index is in eventList, which is neither unique-filtered nor sorted, so it is not a
        // table row index; rows are displayList positions.
        return eventList.indexOf(message);
    }

    /**
     * Get IOI Message for a sorted row
     *
     * @param rowIndex int
     * @return IOI Message
     */
    public IOIMessage getSortedRowMessage(int rowIndex) {
        InvokeSwing.checkAccessThread();
        // Returns the displayList row, the same as getIOIMessage.
        return getIOIMessage(rowIndex);
    }

    /**
     * Get IOI Message for a sorted row
     *
     * @param rowIndex int
     * @return IOI Message
     */
    public IOIMessage getRowMessage(int rowIndex) {
        InvokeSwing.checkAccessThread();
        // Same result as getSortedRowMessage.
        return getSortedRowMessage(rowIndex);
    }

    /**
     * Get IOI Message for the selected main row
     *
     * @return Main Message or null when nothing is selected
     */
    public IOIMessage getSelectedMessage() {
        InvokeSwing.checkAccessThread();
        IOIMessage selectedMessage = null;
        int rowIndex = getSelectedRow();
        if (rowIndex > -1) {
            selectedMessage = getIOIMessage(rowIndex);
        }
        return selectedMessage;
    }

    /**
     * Retrieve the Message Type for a given IOI Message
     * @param message IOIMessage
     * @return String representation of the Message Type, or an empty string if absent
     */
    public static String getMsgType(IOIMessage message) {
        String msgType = "";
        IOIField field = message.getField(618);
        if (field != null) {
            msgType = field.getData().toString();
        }
        return msgType;
    }

    /**
     * Class to compare IOIMessages by the string data of field 620, in descending order
     */
    private static class UniqueComparator implements Comparator<IOIMessage> {

        /**
         * Compare the field 620 string data of two messages in descending order
         *
         * @param message1 IOIMessage
         * @param message2 IOIMessage
         * @return int; 0 if the comparison fails
         */
        @Override
        public int compare(IOIMessage message1, IOIMessage message2) {
            int compareint = 0;
            try {
                compareint = ((IOIFieldString) message2.getField(620)).getData().compareTo(((IOIFieldString) message1.getField(620)).getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return compareint;
        }
    }

    /**
     * Class to compare IOIMessages by their actionable display text
     */
    private static class ActionableComparator implements Comparator<IOIMessage> {

        /**
         * Compare actionable display texts: descending when both are non-empty, otherwise ascending
         *
         * @param message1 IOIMessage
         * @param message2 IOIMessage
         * @return int
         */
        @Override
        public int compare(IOIMessage message1, IOIMessage message2) {
            String s1 = message1.getActionableDisplay();
            String s2 = message2.getActionableDisplay();

            // Empty texts sort before non-empty ones, and non-empty texts sort in descending
            // order. For "", "A", "B" this gives "", "B", "A"; the reversed sort set in the
            // constructor shows "A", "B", "".
            if(!s1.isEmpty() && !s2.isEmpty()){
                return s2.compareTo(s1);
            }
            return s1.compareTo(s2);
        }
    }

    public void setAllowUnresolved(boolean allowUnresolved) {
        //Queue an empty task on the event thread
        new InvokeLater() {
            @Override
            public void run() {

            }
        }.invoke();
        // The flag is set on the calling thread, not in the queued task; isRowTradeable reads it
        // for every row through getAllowUnresolved.
        this.allowUnresolved = allowUnresolved;
        tableFormat.setAllowUnresolved(this.allowUnresolved);
    }

    /**
     * Return whether this table allows unresolved access
     * @return boolean; true if unresolved is allowed (defaults to false)
     */
    @Override
    public boolean getAllowUnresolved() {
        return allowUnresolved;
    }

    /**
     * Get the column headers in the table's column order
     *
     * @return array containing the column headers that are currently part of the table, sorted by the column order in the table rather than the order of the
     * model
     */
    public IOIFieldHeader[] getColumnHeaders() {
        InvokeSwing.checkAccessThread();
        // headerList is in model order, and each view column maps back through getModelIndex. If
        // the view shows model columns 2, 0, 1, the result is headerList[2], headerList[0],
        // headerList[1].
        IOIFieldHeader[] headerList = tableFormat.getHeaderList();
        ArrayList<IOIFieldHeader> sortedHeaderList = new ArrayList<IOIFieldHeader>(headerList.length);
        // Order the headers according to the view column order
        int columnCount = getColumnModel().getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            TableColumn column = getColumnModel().getColumn(columnIndex);
            int modelIndex = column.getModelIndex();
            sortedHeaderList.add(headerList[modelIndex]);
        }
        return sortedHeaderList.toArray(new IOIFieldHeader[sortedHeaderList.size()]);
    }

    /**
     * Clear existing column comparator and set new comparator based on specified column
     *
     * @param columnIndex int
     * @param reverse     boolean; for the range 0 to count specifies if should be reversed or not
     *                    (if asc, then is now desc)
     */
    public void setSortedColumn(final int columnIndex, final boolean reverse) {
        //Queue an empty task on the event thread
        new InvokeLater() {
            @Override
            public void run() {

            }
        }.invoke();
        // Indices at or past getColumnCount are ignored. Comparator index 0 is the column's first
        // comparator, which for the actionable column is ActionableComparator.
        if (columnIndex < getColumnCount()) {
            tableComparatorChooser.clearComparator();
            tableComparatorChooser.appendComparator(columnIndex, 0, reverse);
        }
    }

    /**
     * Append a comparator for the specified column to the existing sort
     *
     * @param columnIndex int
     * @param reverse     boolean; for the range 0 to count specifies if should be reversed or not
     *                    (if asc, then is now desc)
     */
    public void addSortedColumn(final int columnIndex, final boolean reverse) {
        //Queue an empty task on the event thread
        new InvokeLater() {
            @Override
            public void run() {

            }
        }.invoke();
        if (columnIndex < getColumnCount()) {
            // Adds the column as a further sort key after the ones already set.
            tableComparatorChooser.appendComparator(columnIndex, 0, reverse);
        }
    }

    /**
     * Get a list of the currently sorted columns
     *
     * @return List of sorted columns
     */
    public List<Integer> getSortedColumnIndices() {
        List<Integer> sortingColumns = tableComparatorChooser.getSortingColumns();
        List<Integer> columnList = new ArrayList<Integer>();
        for (Integer columnIndex : sortingColumns) {
            // Null entries from the chooser are dropped.
            if (columnIndex != null) {
                columnList.add(columnIndex);
            }
        }
        return columnList;
    }

    /**
     * Determine whether a particular column has been reversed or not
     *
     * @param columnIndex int
     * @return true if the column's sort is reversed, else false
     */
    public boolean isColumnReversed(int columnIndex) {
        InvokeSwing.checkAccessThread();
        return tableComparatorChooser.isColumnReverse(columnIndex);
    }

    public void addListEventListener(final ListEventListener component) {
        new InvokeLater() {
            @Override
            public void run() {
                // Listeners see changes to eventList itself, before uniqueness and sorting, so the
                // indices they receive are eventList indices.
                eventList.addListEventListener(component);
            }
        }.invoke();
    }
}
