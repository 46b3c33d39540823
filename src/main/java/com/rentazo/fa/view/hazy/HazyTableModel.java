/*
 * Table model that keeps the Hazy rows in a sorted, capped list and maps table columns to fixed
 * column IDs. Each column index is a position in columnIDs, whose entry is one of the eleven COL_
 * constants; cell values and header names are looked up by that ID. addRow and addRows insert new
 * items at the head, re-sort the whole list by HazyItem's natural ordering, then remove items from
 * the tail until the list fits within maxRows. These mutations run under dataLock, while the
 * column list can be cleared and rebuilt so a saved layout can reorder columns.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.HazyLangBundle;
import com.rentazo.resources.ResourceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model holding the HazyItems shown in the Hazy view.
 **/
public class HazyTableModel extends AbstractTableModel
{
    protected static final ResourceHandler theStringBundle  = Resource.getResource(HazyLangBundle.class);

    //================
    // Column Headers
    //================
	private static final String EMPTY_STRING                = "";
    private static final String COL_TIME_NAME               = theStringBundle.getString("HF_Time");
    private static final String COL_SIDE_NAME               = theStringBundle.getString("HF_Side");
    private static final String COL_SYMBOL_NAME             = theStringBundle.getString("HF_Symbol");
	private static final String COL_SOURCE_NAME             = theStringBundle.getString("HF_Source");
	private static final String COL_ALT_NAME                = theStringBundle.getString("HF_AltSymbol");
	private static final String COL_TID_NAME                = theStringBundle.getString("HF_TIDSymbol");
	private static final String COL_SID_NAME                = theStringBundle.getString("HF_SIDSymbol");
	private static final String COL_GID_NAME                = theStringBundle.getString("HF_GIDSymbol");
	private static final String COL_CID_NAME                = theStringBundle.getString("HF_CIDSymbol");
	private static final String COL_RID_NAME                = theStringBundle.getString("HF_RIDSymbol");
	private static final String COL_IID_NAME                = theStringBundle.getString("HF_IIDSymbol");

    //============
    // Column IDs
    //============
	protected static final int COL_TIME                     = 0;
    protected static final int COL_SIDE                     = 1;
    protected static final int COL_SYMBOL                   = 2;
	protected static final int COL_SOURCE                   = 3;
	protected static final int COL_ALT                      = 4;
	protected static final int COL_TID                      = 5;
	protected static final int COL_SID                      = 6;
	protected static final int COL_GID                      = 7;
	protected static final int COL_CID                      = 8;
	protected static final int COL_RID                      = 9;
    protected static final int COL_IID                      = 10;

    protected static final int MAX_COLUMNS                  = 11;

    /**
     * Holds the visible columns as IDs, in model order. It starts with all eleven IDs in order, so
     * index and ID match until the columns are rebuilt.
     */
    private ArrayList<Integer> columnIDs                    = new ArrayList<Integer>();
    /**
     * After each sort, the order of this list is the order of the rows shown.
     */
    private LinkedList<HazyItem> dataList                   = new LinkedList<HazyItem>();

    private int maxRows;
    /**
     * Guards changes to dataList. Java monitors are reentrant, so deleteOldestRow can take this
     * lock again while addRow or addRows already holds it.
     */
    private Object dataLock;

    public HazyTableModel()
    {
        super();
        maxRows = 5000;
        dataLock = new Object();
        initColumns();
    }

    //------------------------------------------------------------------
    // Hazy View columns look like this, read ID names as ID#contents
    //              Timestamp, side, symbol, Source, ALT, Tid,  Sid,  Gid, Cid, Rid, Iid
    //              ---------------------------------------------------------------------
    // Col IDs (int) [0         1     2      3       4    5    6    7    8    9    10]
    //
    //------------------------------------------------------------------

    //------------------------------------------------------------------
    // Initialize its columns
    //      TIMESTAMP, SIDE, SYMBOL, SOURCE, ALT, TID, SID, GID, CID, RID, IID
    //------------------------------------------------------------------
    private void initColumns()
    {
        columnIDs.add(COL_TIME);
        columnIDs.add(COL_SIDE);
        columnIDs.add(COL_SYMBOL);
        columnIDs.add(COL_SOURCE);
        columnIDs.add(COL_ALT);
        columnIDs.add(COL_TID);
        columnIDs.add(COL_SID);
        columnIDs.add(COL_GID);
        columnIDs.add(COL_CID);
        columnIDs.add(COL_RID);
        columnIDs.add(COL_IID);
    }

    public void clear()
    {
        synchronized(dataLock)
        {
            dataList.clear();
        }
    }

    //------------------------------------------------------------------
    // Add new HazyData to the head of the list, resize the table
    //------------------------------------------------------------------
    public void addRow(HazyItem newData)
    {
        synchronized(dataLock)
        {
            dataList.addFirst(newData);

            // The sort uses HazyItem's natural ordering, so the new item ends up wherever
            // compareTo places it, not necessarily at row 0.
            sortItems();

            // Trimming removes from the tail after the sort, so the items ordered last are
            // dropped. With maxRows 5000 and 5000 rows, one add makes 5001 and one removal returns
            // the list to 5000. A maxRows of zero empties the list.
            while(dataList.size() > getMaxRows())
                deleteOldestRow();
            // The sort may move existing rows, so the whole range from 0 to size-1 is reported as
            // inserted, not just the new row.
            fireTableRowsInserted(0, dataList.size() - 1);
        }
    }

    //-------------------------------------------------------------------
    // Add a collection of HazyItems to the external data
    //-------------------------------------------------------------------
    public void addRows(Collection<? extends HazyItem> dataCollection)
    {
        synchronized(dataLock)
        {
            // The batch goes in at the head in its own order. The same sort and trim as addRow
            // follow, with one insertion event for the batch after any per-row deletion events.
            dataList.addAll(0, dataCollection);

            sortItems();

            while(dataList.size() > getMaxRows())
                deleteOldestRow();
            fireTableRowsInserted(0, dataList.size() - 1);
        }
    }

    //------------------------------------------------------------------
    // Delete the last item in the table/list
    //------------------------------------------------------------------
    private void deleteOldestRow()
    {
        synchronized(dataLock)
        {
            // The index is read before removal so that the deletion event names the row that was
            // last.
            int rowDeleted = dataList.size() -1;
            dataList.removeLast();
            fireTableRowsDeleted(rowDeleted, rowDeleted);
        }
    }

    public void deleteAllColumns()
    {
        // The model has zero columns until addColumn is called; a listening JTable rebuilds its
        // columns when the structure event arrives.
        columnIDs.clear();
        fireTableStructureChanged();
    }

    public void addColumn(int columnID)
    {
        Integer newColumn = Integer.valueOf(columnID);

        boolean columnExists = columnIDs.contains(newColumn);

        // Duplicate IDs are ignored, so each ID appears at most once, and each successful add
        // fires its own structure change.
        if(!columnExists)
        {
            columnIDs.add(newColumn);
            fireTableStructureChanged();
        }
    }

    //------------------------------------------------------------------
    // Returns the number of columns in the table
    //------------------------------------------------------------------
    public int getColumnCount()
    {
        return columnIDs.size();
    }

    //------------------------------------------------------------------
    // Returns the number of rows in the table
    //------------------------------------------------------------------
    public int getRowCount()
    {
        return dataList.size();
    }

    //------------------------------------------------------------------
    // Returns the data value of a specific table cell
    //------------------------------------------------------------------
    public Object getValueAt(int rowIndex, int columnIndex)
            throws IndexOutOfBoundsException
    {
        // The column index is translated to a column ID first, so the item answers by ID whatever
        // the column order. A row index outside 0 to size-1 makes LinkedList throw
        // IndexOutOfBoundsException.
        HazyItem hzData = dataList.get(rowIndex);
        int columnID = getColumnID(columnIndex);
        return hzData.getValue(columnID);
    }

    //------------------------------------------------------------------
    // Returns the name of the column
    //------------------------------------------------------------------
    public String getColumnName(int column)
    {
        return getColumnNameFromID(getColumnID(column));
    }

    public int getColumnID(int column)
    {
        Integer columnID = columnIDs.get(column);
        return columnID.intValue();
    }

    //------------------------------------------------------------------
    // Retrieve the name of the table headers that match a column id
    //------------------------------------------------------------------
    public String getColumnNameFromID(int column)
    {
        // An ID outside 0 to 10 matches no case and returns the empty name.
        String name = EMPTY_STRING;
        switch(column)
        {
            case COL_TIME:
                name = COL_TIME_NAME;
            break;

            case COL_SIDE:
                name = COL_SIDE_NAME;
            break;

            case COL_SYMBOL:
                name = COL_SYMBOL_NAME;
            break;

			case COL_SOURCE:
				name = COL_SOURCE_NAME;
			break;

			case COL_ALT:
				name = COL_ALT_NAME;
			break;

			case COL_TID:
				name = COL_TID_NAME;
			break;

			case COL_SID:
				name = COL_SID_NAME;
			break;

			case COL_GID:
				name = COL_GID_NAME;
			break;

			case COL_CID:
				name = COL_CID_NAME;
			break;

			case COL_RID:
				name = COL_RID_NAME;
			break;

            case COL_IID:
				name = COL_IID_NAME;
			break;
        }
        return name;
    }

    //---------------------------------------------
    // This method returns the column class
    //---------------------------------------------
    public Class<HazyItem> getColumnClass(int columnIndex)
    {
        // Every column reports HazyItem.class, whatever its index.
        return HazyItem.class;
    }

    //------------------
    // Get the Hazy Row
    //------------------
    public HazyItem getRowDataAt(int row)
    {
        // LinkedList.get walks the list, so its cost grows with the row index.
        return dataList.get(row);
    }

    public void setMaxRows(int numRows)
    {
        // Stores the cap without trimming; rows above it stay until the next addRow or addRows.
        maxRows = numRows;
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    //===== private methods =====

    private void sortItems()
    {
        // Relies on HazyItem being Comparable; its compareTo defines the row order.
        Collections.sort(dataList);
    }
}
