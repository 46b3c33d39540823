/*
 * Swing table model with two columns, name and ID, backed by a list of RentazoProcess. Rows change
 * only through clear and addProcess, and each fires a full data-changed event so the JTable and
 * its sorter refresh.
 */
package com.rentazo.updater.process;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ProcessTableModel extends AbstractTableModel
{

    /**
     * Package-private and read by index in getValueAt; change it only through clear and addProcess
     * so the table is notified.
     */
    List<RentazoProcess> procList = new ArrayList<>();

    private final int NAME_COL = 0;
    private final int ID_COL = 1;

    @Override
    public int getRowCount()
    {
        return procList.size();
    }

    @Override
    public String getColumnName(int col)
    {
        // Column indexes other than 0 and 1 get an empty header.
        String name = "";
        switch (col)
        {
            case NAME_COL:
                name = "Image Name";
                break;
            case ID_COL:
                name = "ID";
                break;
        }
        return name;
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    /**
     * A row outside the list or an unknown column returns an empty string instead of throwing.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        String retValue = "";
        if ((rowIndex >= 0) && (rowIndex < procList.size()))
        {
            RentazoProcess proc = procList.get(rowIndex);
            if (columnIndex >= 0)
            {
                switch (columnIndex)
                {
                    case NAME_COL:
                        retValue = proc.getName();
                        break;
                    case ID_COL:
                        retValue = proc.getId();
                        break;
                }
            }
        }
        return retValue;
    }

    public void clear()
    {
        procList.clear();
        fireTableDataChanged();
    }

    /**
     * Fires a data-changed event per add, so loading n processes fires n events.
     */
    public void addProcess(RentazoProcess proc)
    {
        procList.add(proc);
        fireTableDataChanged();
    }


}
