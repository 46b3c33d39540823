/*
 * Single-column table model listing the symbols of the master user's portfolio. setSymbolDatas
 * replaces the rows with a fresh copy of the portfolio and returns the count, clear empties them,
 * and sort reorders the stored rows in place. Each of these fires a full data-changed event so
 * attached tables redraw.
 */
package com.rentazo.fa.view.systemstatus.symbolsubs;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SymbolSubsStatusViewTableModel extends AbstractTableModel
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String SYMBOL_COLUMN_NAME = theStringBundle.getString("SSSVTM_SymbolColumn");

    public static final int SYMBOL_COLUMN_INDEX = 0;
    public static final int NUM_COLS = 1;

    protected Vector<SymbolData> symbolDatas;

    public SymbolSubsStatusViewTableModel()
    {
        symbolDatas = new Vector<SymbolData>();
    }

    @Override
    public int getRowCount()
    {
        return symbolDatas.size();
    }

    @Override
    public int getColumnCount()
    {
        return NUM_COLS;
    }

    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case SYMBOL_COLUMN_INDEX:
                return SYMBOL_COLUMN_NAME;
            default:
                // Only column 0 exists; any other index throws.
                throw new NullPointerException("Unhandled column: " + column);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        SymbolData symbolData;
        // A row outside 0 to getRowCount()-1 makes elementAt throw.
        symbolData = symbolDatas.elementAt(rowIndex);

        switch(columnIndex)
        {
            case SYMBOL_COLUMN_INDEX:
                return symbolData.getRentazoSymbol();
            default:
                return null;
        }
    }

    /**
     * Clears first so rows from earlier calls are not kept, then copies the portfolio in its
     * iteration order and returns how many rows resulted.
     */
    public int setSymbolDatas() {
        symbolDatas.clear();
        Iterator<SymbolData> symbolListIterator;
        symbolListIterator = UserData.getMasterUser().getPortfolio().symbolIterator();

        while (symbolListIterator.hasNext())
        {
            SymbolData symbolData = symbolListIterator.next();
            symbolDatas.add(symbolData);
        }

        fireTableDataChanged();
        return symbolDatas.size();
    }

    public void clear()
    {
        symbolDatas.clear();
        fireTableDataChanged();
    }

    public void sort(int columnIndex, boolean ascending)
    {
        // Locks the row vector for the whole sort.
        synchronized (symbolDatas)
        {
            int[] indices = new int[getRowCount()];
            Comparable[] sortables = new Comparable[getRowCount()];

            for (int row=0; row<getRowCount(); row++)
            {
                indices[row] = row;
                // Each cell value is cast to Comparable; a value of any other type throws
                // ClassCastException.
                sortables[row] = (Comparable) getValueAt(row, columnIndex);
            }

            // The loops below read indices as the row order. Ascending walks it forward and
            // descending walks it backwards, so if indices hold 2,0,1, descending gives rows
            // 1,0,2.
            Util.shuttlesort(indices, sortables);

            Vector<SymbolData> newSortedItems = new Vector<SymbolData>(getRowCount());
            if (ascending)
            {
                for (int i=0; i<indices.length; i++)
                {
                    newSortedItems.add(symbolDatas.get(indices[i]));
                }
            }
            else
            {
                for (int i=indices.length-1; i>=0; i--)
                {
                    newSortedItems.add(symbolDatas.get(indices[i]));
                }
            }

            // The same vector is refilled rather than replaced, so the object locked above stays
            // the one that holds the rows.
            symbolDatas.clear();
            symbolDatas.addAll(newSortedItems);

            fireTableDataChanged();
        }
    }

}
