/*
 * Backs the report table with a list that ReportManager updates through the ReportListener
 * callbacks, and exposes five fixed columns whose indexes the frame uses to attach renderers.
 * Every cell's value is the whole Report of its row.
 */
package com.rentazo.fa.view.oe.reporting;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ReportManagerTableModel extends AbstractTableModel implements ReportListener
{
    private String[] columnNames = { "Name", "Type", "Delivery Method", "Deliver To", "Status" };

    public final static int NAME = 0;
	public final static int TYPE = 1;
	public final static int DELIVERY_METHOD = 2;
	public final static int DELIVER_TO = 3;
	public final static int STATUS = 4;

    /**
     * Rows are kept in the order reportAdded received them.
     */
    List<Report> reportList = new ArrayList<Report>();

    @Override
    public String getColumnName( int columnIndex )
    {
        return columnNames[columnIndex];
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public int getRowCount()
    {
        return reportList.size();
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        Object value = null;
        // Out-of-range indexes yield null rather than throwing.
        if (rowIndex >= 0 && rowIndex < reportList.size()) {
            Report report = reportList.get(rowIndex);
            value = report;
        }
        return value;
    }
   
    /**
     * Returns null for -1, which is what JTable.getSelectedRow gives when nothing is selected.
     */
    public Report getRow( int row) {
        if (row >= 0 && row < reportList.size())
            return reportList.get(row);
        return null;
    }
    
    @Override
    public void reportAdded(Report report)
    {
        // Added and removed events fire on the caller's thread. reportChanged instead defers its
        // refresh to the event dispatch thread.
        reportList.add(report);
        fireTableDataChanged();
    }

    @Override
    public void reportRemoved(Report report)
    {
        // Removes the first equal element; if the report is absent, the list is unchanged but the
        // table still refreshes.
        reportList.remove(report);
        fireTableDataChanged();
    }

    @Override
    public void reportChanged(Report report)
    {
        // Leaves the list untouched and only schedules a full refresh via invokeLater.
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                fireTableDataChanged();
            }
        });
    }
    
    
}
