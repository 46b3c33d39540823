package com.rentazo.fa.view;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The NTable class is essentially a <code>JTable</code> that fills the height of its viewport, so
 * the area below the last row takes the table's background and its drops and clicks.
 */
public class NTable extends JTable
{
    public NTable()
    {
        super();
        init();
    }

    public NTable(TableModel model)
    {
        super(model);
        init();
    }

    public NTable(TableModel model, TableColumnModel columnModel)
    {
        super(model, columnModel);
        init();
    }

    private void init()
    {
        setFillsViewportHeight(true);
    }

    /**
     * Scrolls the table vertically so the row shows, keeping the horizontal position. A row out of
     * range is ignored.
     */
    public void ensureVisibleRow(int row)
    {
        if (row >= 0 && row < getRowCount())
        {
            Rectangle cellRect = getCellRect(row, 0, true);
            cellRect.x = getVisibleRect().x;
            scrollRectToVisible(cellRect);
        }
    }
}
