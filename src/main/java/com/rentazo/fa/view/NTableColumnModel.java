/*
 * Column model that replaces each added column's header renderer with a new NTableHeaderRenderer
 * built for the table given at construction, which may be null.
 */
package com.rentazo.fa.view;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class NTableColumnModel extends DefaultTableColumnModel
{
    JTable table;
    public NTableColumnModel(JTable table)
    {
      this.table = table;
    }

    public void addColumn(TableColumn aColumn)
    {
        super.addColumn(aColumn);
        DefaultTableCellRenderer defaultRenderer = null;
        if (table != null)
        {
            defaultRenderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
        }
        // The renderer is set after super.addColumn, so listeners notified of the addition see the
        // column's previous renderer.
        DefaultTableCellRenderer headerRenderer = new NTableHeaderRenderer(table);
        aColumn.setHeaderRenderer(headerRenderer);
    }

}
