package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * model for the market maker display table
 */

class MMTickerModel extends AbstractTableModel {
    protected static final int SLEEP_TIME = 600;
    protected static final int MIN_SLEEP_TIME = 50;

    /**
     * These IDs index into each row's String[], so every row array needs at least four entries.
     * They also fix the default column order in addColumn.
     */
    public static final int PRICE_ID = 0;
    public static final int SIZE_ID = 1;
    public static final int TIME_ID = 2;
    public static final int CENTER_ID = 3;

    //The array of market maker strings
    protected final List<String[]> stringArray = new ArrayList<String[]>();
    protected final List<Double> numberArray = new ArrayList<Double>();


    ///////////////////////////////////////////////////////////////////////////
    // class members
    ///////////////////////////////////////////////////////////////////////////

    protected final RedrawRowsAction redrawAction;
    protected final Timer redrawTimer;     //timer for redraws
    protected final NIntVector columnIDs = new NIntVector();
    protected final MMTicker parentView;
    protected String lastTime = ""; //used for Time Seperator
    public static final String HYPHENS = "----------------------------------------";

    protected static final String NUM_COLUMNS_LID = "MMTNumCol";
    protected static final String COLUMNS_NUM_LID = "MMTCol";
    protected static final String COLUMN_WIDTH_LID = "MMTColWidth";



    ///////////////////////////////////////////////////////////////////////////
    // construction
    ///////////////////////////////////////////////////////////////////////////

    /**
     * constructor
     */
    public MMTickerModel(MMTicker parentView) {
        super();

        this.parentView = parentView;
        redrawAction = new RedrawRowsAction();
        // The timer runs from construction until cleanup() stops it. Data changes only set a flag,
        // so at most one table refresh happens per tick.
        redrawTimer = new Timer(SLEEP_TIME, redrawAction);  //redraws rows periodically
        redrawTimer.start();
    }

    /**
     * returns value for requested row and column
     *
     * @param  row  index of row
     * @param  column  index of column
     * @return  value at row index and column index
     */
    public Object getValueAt(int row, int column) {
        int columnID = getColumnID(column);
        Object returnValue = null;
        int size = getRowCount();
        // A row past the end returns null, which the renderer draws as "". A negative row throws.
        if (row < size) {
            String[] rowValues = stringArray.get(row);
            returnValue = rowValues[columnID];
        }
        return returnValue;
    }

    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////

    public void cleanup() {
        if (redrawTimer != null) {
            redrawTimer.stop();
        }
    }

    /**
     * @return  number of columns in model
     */
    public int getColumnCount() {
        return columnIDs.size();
    }

    /**
     * @return  number of current rows in model
     */
    public int getRowCount() {
        return stringArray.size();
    }

    /**
     * determines if cell at row and column is editable
     *
     * @param  row     row index of cell
     * @param  column  column index of cell
     * @return  true if cell at row and column is editable, false otherwise
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * add a row to the end of the model
     *
     * @param  values  object array containing row values
     * @param  tradePrice    the trade price, used for calculating colors.
     */
    public void addRow(String[] values, double tradePrice) {
        // Minute separator rows are added only while the time column is hidden.
        if (!columnExists(MMTickerModel.TIME_ID)) {
            //determine if time has changed
            final String truncatedTime = truncateTime(values[TIME_ID]);
            if (!lastTime.equals(truncatedTime)) {
                lastTime = truncatedTime;       //update string
                String displayStr = "-- " + truncatedTime + " " + HYPHENS;
                final String[] timeRow = new String[]{HYPHENS, HYPHENS, "", HYPHENS};
                // The separator label goes in the price column when it is shown, and otherwise in
                // the size column.
                if (columnExists(MMTickerModel.PRICE_ID)) {
                    timeRow[PRICE_ID] = displayStr;
                } else {
                    timeRow[SIZE_ID] = displayStr;
                }
                if (stringArray.size() <= 0) {
                    stringArray.add(timeRow);
                    numberArray.add(null);
                } else {
                    // The separator is inserted first and the row second. The new row therefore
                    // lands above its separator, and later rows from the same minute stack above
                    // it too.
                    stringArray.add(0, timeRow);
                    numberArray.add(0, null);
                }
            }            
        }
        if (stringArray.size() <= 0) {
            stringArray.add(values);
            numberArray.add(tradePrice);
        } else {
            stringArray.add(0, values);
            numberArray.add(0, tradePrice);
        }

        // The table refreshes on the next timer tick rather than immediately.
        redrawAction.dataChanged(); //only redraw once, this will reset the timer
    }

    private static String truncateTime(String timeStr) {
        final int lastColonIndex = timeStr.lastIndexOf(':');
        return timeStr.substring(0, lastColonIndex);
    }

    /**
     * removes all rows from model
     */

    public synchronized void removeAllRows() {
        stringArray.clear();
        numberArray.clear();
        lastTime = "";
        redrawAction.dataChanged(); //only redraw once, this will reset the timer
    }

    public synchronized void removeRow(int index) {
        stringArray.remove(index);
        numberArray.remove(index);
        redrawAction.dataChanged(); //only redraw once, this will reset the timer
    }

    /**
     * @return name of requested column
     */
    public String getColumnName(int columnIndex) {
        int columnID = getColumnID(columnIndex);
        String returnString = null;
        switch (columnID) {
            case PRICE_ID:
                returnString = MMTicker.PRICE_COLUMN;
                break;
            case SIZE_ID:
                returnString = MMTicker.SIZE_COLUMN;
                break;
            case TIME_ID:
                returnString = MMTicker.TIME_COLUMN;
                break;
            case CENTER_ID:
                returnString = MMTicker.CENTER_COLUMN;
                break;
            default:
                break;
        } // switch
        return returnString;
    }

    public double getTradePrice(int rowNum) {
        try {
            Double doubleVal = numberArray.get(rowNum);
            if (doubleVal == null) {
                // Double.MAX_VALUE means "no price". It is returned for separator rows and for
                // out-of-range rows, and the renderer checks for it.
                return Double.MAX_VALUE;
            } else {
                return doubleVal;
            }
        } catch (IndexOutOfBoundsException e) {
            return Double.MAX_VALUE;
        }
    }

    /**
     * finds next number, which is not :Double.MAX_VALUE:, null, or the current Item
     */
    public double getPreviousTradePrice(int rowNum) {
        try {
            int numItems = numberArray.size();
            // Higher indices are older rows. The scan skips separators and MAX_VALUE entries and
            // returns the first real older price, or MAX_VALUE if there is none.
            rowNum++;   //test next row
            while (rowNum < numItems) {
                Double doubleVal = numberArray.get(rowNum);
                if (doubleVal == null || doubleVal == Double.MAX_VALUE) {
                    rowNum++;   //test previous row
                } else {
                    return doubleVal;  //this will end the loop
                }

            }
            return Double.MAX_VALUE;
        } catch (IndexOutOfBoundsException e) {
            return Double.MAX_VALUE;
        }
    }

    /**
     *	Calls on fireTableDataChanged()
     */
    public void fireTableChanged() {
        super.fireTableDataChanged();
    }


    // /////////////////////////////////////////////////////////////////////////
    // Action classes
    // /////////////////////////////////////////////////////////////////////////
    class RedrawRowsAction implements ActionListener {
        /**
         * This starts true, so the first tick always fires a refresh.
         */
        protected boolean bDataChanged = true;
        protected int sleepTime = SLEEP_TIME;

        public void dataChanged() {
            bDataChanged = true;
        }

        protected void checkSleepTime() {
            //check each time for changes (more efficient than events also).
            int newSleepTime = com.rentazo.fa.data.UserData.getSleepTime(SLEEP_TIME, MIN_SLEEP_TIME);
            if (sleepTime != newSleepTime) {
                sleepTime = newSleepTime;
                if (redrawTimer != null) {
                    redrawTimer.setDelay(sleepTime);
                }
            }
        }

        public void actionPerformed(ActionEvent e) {
            checkSleepTime();
            if (bDataChanged) {
                MMTickerModel.this.fireTableChanged();
            }
            // The flag is cleared after every tick, so each batch of changes produces a single
            // fireTableDataChanged.
            bDataChanged = false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods to add and delete columns.
    ///////////////////////////////////////////////////////////////////////////

    public int getColumnID(int column) {
        return columnIDs.elementAt(column);
    }

    protected int columnIndex(int columnID) {
        int foundIndex = -1;
        // This returns the first position holding the ID, or -1 if none does.
        for (int i = 0; i < columnIDs.size() && foundIndex == -1; i++) {
            int cIDInteger = columnIDs.elementAt(i);
            if (cIDInteger == columnID) {
                foundIndex = i;
            }
        }
        return foundIndex;
    }


    public void removeColumn(int columnID) {
        int columnIndex = columnIndex(columnID);
        if (columnIndex != -1) {
            columnIDs.removeElementAt(columnIndex);
            fireTableStructureChanged();
        }
    }

    public void addColumn(int columnID) {
        if (!columnExists(columnID)) {
            // The insert keeps the IDs ascending. For example, adding 1 to [0,2,3] inserts it at
            // index 1.
            int insertIndex = columnIDs.size();
            for (int i = 0; i < columnIDs.size(); i++) {
                int intID = columnIDs.elementAt(i);
                if (columnID < intID) {
                    insertIndex = i;
                    break;
                }
            }
            columnIDs.insertElementAt(columnID, insertIndex);
            fireTableStructureChanged();
        }
    }

    protected boolean columnExists(int columnID) {
        boolean bExists = false;
        int columnIndex = columnIndex(columnID);
        if (columnIndex != -1) {
            bExists = true;
        }
        return bExists;
    }


    public void addColumnAt(int columnID, int columnIndex) {
        if (!columnExists(columnID)) {
            // Unlike addColumn, this keeps the caller's position and ignores ID order. That is how
            // loadLayout restores the saved view order.
            columnIDs.insertElementAt(columnID, columnIndex);
            fireTableStructureChanged();
        }
    }

    public void deleteAllColumns() {
        columnIDs.clear();
        fireTableStructureChanged();
    }




    protected String getNameFromID(int columnID) {
        String returnValue = null;
        switch (columnID) {
            case MMTickerModel.PRICE_ID:
                returnValue = MMTicker.PRICE_COLUMN;
                break;
            case MMTickerModel.SIZE_ID:
                returnValue = MMTicker.SIZE_COLUMN;
                break;
            case MMTickerModel.TIME_ID:
                returnValue = MMTicker.TIME_COLUMN;
                break;
            case MMTickerModel.CENTER_ID:
                returnValue = MMTicker.CENTER_COLUMN;
                break;
            default:
                break;
        }
        return returnValue;
    }



    //Layout methods for loading/saving layout
    public void loadLayout(String name, com.rentazo.fa.data.SettingsData layout) {
        int numColumns = layout.getInt(name + NUM_COLUMNS_LID, -1);
        // A count of -1 means no saved layout, and the current columns are left alone.
        if (numColumns != -1) {
            this.deleteAllColumns(); //turn off all the old columns..
            for (int i = 0; i < numColumns; i++) {
                int columnID = layout.getInt(name + COLUMNS_NUM_LID + i, -1);
                if (columnID != -1) {
                    addColumnAt(columnID, i);
                }
            }

            //Now that we have all the table columns set, set their widths..
            //Also check the menu items, that need to be checked.
            JTable table = parentView.getTable();
            TableColumnModel columnModel = table.getColumnModel();
            int viewIndex = 0;
            // viewIndex advances only for columns kept, so widths pair with the surviving columns
            // in order. The menu map must hold a checkbox item for every known name. The table's
            // column model must already have a column at each viewIndex.
            for (int i = 0; i < numColumns; i++) {
                int columnWidth = layout.getInt(name + COLUMN_WIDTH_LID + i, -1);
                if (columnWidth != -1) {
                    int columnID = this.getColumnID(viewIndex);
                    String menuName = getNameFromID(columnID);
                    if (menuName != null) {
                        JCheckBoxMenuItem menuItem = parentView.getMenuItems().get(menuName);
                        menuItem.setState(true);

                        TableColumn tableColumn = columnModel.getColumn(viewIndex);
                        tableColumn.setPreferredWidth(columnWidth);
                    viewIndex++;
                    } else {
                        removeColumn(columnID);  //remove the column if for some reason we don't have it below.
                    }
                }
            }
        }
    }

    public void saveLayout(String name, com.rentazo.fa.data.SettingsData layout) {
        //For the Column names and Widths
        int numberOfColumns = getColumnCount();
        layout.put(name + NUM_COLUMNS_LID, Integer.toString(numberOfColumns));

        JTable table = parentView.getTable();
        TableColumnModel columnModel = table.getColumnModel();

        for (int i = 0; i < numberOfColumns; i++) {
            // Each view position i stores the model column ID shown there, together with its
            // current width. loadLayout reads these back by the same i.
            int columnIndex = table.convertColumnIndexToModel(i);
            int modelColumnID = getColumnID(columnIndex);
            //Store the current MODEL column ID, for the current Column, for position i in the table.
            //The fist item does not really matter, but the modelIndex does.
            layout.put(name + COLUMNS_NUM_LID + i, Integer.toString(modelColumnID)); //need it!

            TableColumn tableColumn = columnModel.getColumn(i);
            int columnWidth = tableColumn.getWidth();
            layout.put(name + COLUMN_WIDTH_LID + i, Integer.toString(columnWidth));
        }
    }
}
