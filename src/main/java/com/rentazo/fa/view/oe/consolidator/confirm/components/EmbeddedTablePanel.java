/*
 * Stacks TwoLevelTableRow components vertically, one for each order group, and keeps the rows
 * behaving like a single table. doLayout places the rows top to bottom at their preferred sizes,
 * and getPreferredSize adds up their heights and takes the widest width. Every row shares the same
 * three helpers. One copies column resizes and moves from one row to all others. One keeps a
 * selection in only one row at a time. One tells each row whether another row comes before it.
 * cleanup detaches and disposes the rows and sets the list to null; layout and sizing then treat
 * the panel as empty.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class EmbeddedTablePanel extends JPanel
{
    private TwoLevelTableRow.ColumnListener columnListener = new RowColumnSync();
    private RowSelectionListener rowSelectionListener = new RowSelectionListener();
    private RowHeaderManager adjacencyHint = new RowHeaderManager();
    private TableConfigurator tableConfigurator;
    /**
     * Holds the rows in display order; this order decides vertical placement, adjacency and which
     * row is searched first.
     */
    private ArrayList<TwoLevelTableRow> rows = new ArrayList<TwoLevelTableRow>();

    public EmbeddedTablePanel()
    {
        super();
    }

    public TwoLevelTableRow addRow(OrderGroup group)
    {
        TwoLevelTableRow row = new TwoLevelTableRow();
        // Rows get the configurator that is current at creation; changing it later does not affect
        // rows already added.
        row.setTableConfigurator(tableConfigurator);

        row.setData(group.getSummary(), group.getOrders());

        return addRow(row);
    }

    public TwoLevelTableRow addRow()
    {
        TwoLevelTableRow row = new TwoLevelTableRow();
        return addRow(row);
    }

    /**
     * Every public add path ends here, so each row gets the shared listeners and background colour
     * before it is listed and shown.
     */
    private TwoLevelTableRow addRow(TwoLevelTableRow row)
    {
        initializeRow(row);
        rows.add(row);
        add(row);
        revalidate();
        return row;
    }

    public void resetRow(OrderGroup group)
    {
        TwoLevelTableRow row = findRow(group);
        if (row != null)
        {
            row.setData(group.getSummary(), group.getOrders());
            row.revalidate();
        }
    }

    /**
     * Matches by identity, so resetRow only updates a row whose data is the exact orders model
     * object the group returns now; otherwise it does nothing.
     */
    private TwoLevelTableRow findRow(OrderGroup group)
    {
        for (TwoLevelTableRow row : rows)
        {
            if (row.getData() == group.getOrders())
            {
                return row;
            }
        }
        return null;
    }

    private void initializeRow(TwoLevelTableRow row)
    {
        row.setColumnListener(columnListener);
        row.addParentListSelectionListener(rowSelectionListener);
        row.setAdjacentHint(adjacencyHint);
        row.setDetailBackground(orderBackgroundColor);
    }

    /**
     * Positions are chained: each row starts at the bottom of the last placed row. With heights 40
     * and 60, the rows sit at y = 0 and y = 40, and the panel needs 100.
     */
    public void doLayout()
    {
        if (rows == null)
        {
            return;
        }
        TwoLevelTableRow previous = null;
        for (TwoLevelTableRow current : rows)
        {
            // Rows that are listed but no longer children of this panel are skipped for
            // positioning, and the next row moves up into their place.
            if (current.getParent() == this)
            {
                current.setSize(current.getPreferredSize());
                current.setLocation(0, getLowerY(previous));
                previous = current;
            }
        }
    }

    public Dimension getPreferredSize()
    {
        Dimension d = new Dimension();
        if (rows != null)
        {
            for (TwoLevelTableRow current : rows)
            {
                if (current.getParent() == this)
                {
                    Dimension size = current.getPreferredSize();
                    d.height += size.height;
                    d.width = Math.max(d.width, size.width);
                }
            }
        }
        return d;
    }

    private int getLowerY(Component c)
    {
        return c == null ? 0 : (c.getY() + c.getHeight());
    }

    /**
     * For rows A, B and C, A is not adjacent and B and C are. When the header is suppressed, every
     * listed row, including the first, counts as adjacent. A row that is not in the list is never
     * adjacent.
     */
    private class RowHeaderManager implements TwoLevelTableRow.AdjacencyHint
    {
        private boolean headerSuppressed;

        public boolean isAdjacent(TwoLevelTableRow row)
        {
            TwoLevelTableRow previous = null;
            for (TwoLevelTableRow current : rows)
            {
                if (row == current)
                {
                    return headerSuppressed ? true
                        : previous != null;
                }
                previous = current;
            }
            return false;
        }
    }

    public void setHeaderSuppressed(boolean suppressed)
    {
        adjacencyHint.headerSuppressed = suppressed;
        // Revalidating makes the rows query the hint again, so the change shows up without adding
        // or removing any rows.
        revalidate();
    }

    /**
     * One instance is shared by all rows and uses enabled as a re-entry guard. When another row
     * applies the same width or move, it may report the change back, and those echoes are ignored
     * so the change is not applied again or in a loop.
     */
    private class RowColumnSync implements TwoLevelTableRow.ColumnListener
    {
        private boolean enabled = true;

        public void columnWidthChanged(TwoLevelTableRow srcRow, int columnIndex, int width)
        {
            if (enabled)
            {
                enabled = false;
                for (TwoLevelTableRow currentRow : rows)
                {
                    if (currentRow != srcRow)
                    {
                        currentRow.setParentColumnWidth(columnIndex, width);
                    }
                }
                enabled = true;
            }
        }

        public void columnMoved(TwoLevelTableRow srcRow, int fromIndex, int toIndex)
        {
            if (enabled)
            {
                enabled = false;
                for (TwoLevelTableRow currentRow : rows)
                {
                    if (currentRow != srcRow)
                    {
                        currentRow.moveParentColumn(fromIndex, toIndex);
                    }
                }
                enabled = true;
            }
        }
    }

    /**
     * Keeps a selection in at most one row's parent selection model. When a different model
     * reports a change, the model that was selected before is cleared.
     */
    private class RowSelectionListener implements ListSelectionListener
    {
        private boolean enabled = true;
        private boolean inProgress;
        private ListSelectionModel selectedRow;

        public void valueChanged(ListSelectionEvent e)
        {
            if (enabled && !inProgress)
            {
                // clearSelection on the previous model fires valueChanged again; inProgress makes
                // that nested event return at once, so selectedRow stays set to the new source.
                inProgress = true;
                ListSelectionModel row = (ListSelectionModel) e.getSource();
                if (row != selectedRow)
                {
                    clearSelectedRow();
                }
                selectedRow = row;
                inProgress = false;
            }
        }

        private void clearSelectedRow()
        {
            if (selectedRow != null)
            {
                selectedRow.clearSelection();
            }
        }

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }
    }

    /**
     * Field initializers run before the constructor body, so this default table background is
     * already in place when the first row is initialized.
     */
    private Color orderBackgroundColor = UIManager.getDefaults().getColor("Table.background");

    public Color getOrderBackgroundColor()
    {
        return orderBackgroundColor;
    }

    public void setOrderBackgroundColor(Color orderBackgroundColor)
    {
        this.orderBackgroundColor = orderBackgroundColor;
        // Existing rows are updated right away; rows added later receive the colour in
        // initializeRow.
        for (TwoLevelTableRow row : rows)
        {
            row.setDetailBackground(orderBackgroundColor);
        }
    }

    public boolean hasContent()
    {
        return rows.size() > 0;
    }

    public void expandAll()
    {
        for (TwoLevelTableRow row : rows)
        {
            row.setExpanded(true);
        }
    }

    public TableConfigurator getTableConfigurator()
    {
        return tableConfigurator;
    }

    public void setTableConfigurator(TableConfigurator tableConfigurator)
    {
        this.tableConfigurator = tableConfigurator;
    }

    public List<TableModel> getData()
    {
        List<TableModel> data = new ArrayList<TableModel>();
        for (TwoLevelTableRow row : rows)
        {
            data.add(row.getData());
        }
        return data;
    }

    /**
     * Each row reports the object's position in its own coordinates; this converts the point to
     * panel coordinates. The first row that knows the object wins, and null means none does.
     */
    public Point getLocation(Object object)
    {
        for (TwoLevelTableRow row : rows)
        {
            Point loc = row.getLocation(object);
            if (loc != null)
            {
                loc = SwingUtilities.convertPoint(row, loc, this);
                return loc;
            }
        }
        return null;
    }

    /**
     * Stops at the first row that accepts the selection, so only one row is asked to select the
     * object once a match is found.
     */
    public boolean setRowSelected(Object obj)
    {
        for (TwoLevelTableRow row : rows)
        {
            if (row.setItemSelected(obj))
            {
                return true;
            }
        }
        return false;
    }

    public List<TwoLevelTableRow> getRows()
    {
        // Returns a copy, so callers cannot change the panel's list; after cleanup the copy is
        // empty.
        List<TwoLevelTableRow> returnList = new ArrayList<TwoLevelTableRow>();
        if (rows != null)
        {
            returnList.addAll(rows);
        }
        return returnList;
    }

    public List<TableModel> getTableModels()
    {
        ArrayList<TableModel> models = new ArrayList<TableModel>();
        for (TwoLevelTableRow row : rows)
        {
            models.addAll(row.getTableModels());
        }
        return models;
    }

    public void cleanup()
    {
        if (rows != null)
        {
            for (TwoLevelTableRow row : rows)
            {
                // The shared selection listener is removed before each row is cleaned up, so
                // events fired during teardown do not reach it.
                row.removeParentListSelectionListener(rowSelectionListener);
                row.cleanup();
            }
            rows.clear();
            rows = null;
        }

        if (tableConfigurator != null)
        {
            tableConfigurator.cleanup();
            tableConfigurator = null;
        }

        revalidate();
    }
}
