package com.rentazo.fa.view.properties.action;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows a TreeTableModel as a table: one row per row the tree shows (expanding or collapsing a
 * node changes the rows), the columns those of the model, each cell the node's value in it.
 */
public class TreeTableModelAdapter extends AbstractTableModel
{
    private final TreeTableModel treeTableModel;
    private final JTree tree;

    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
    {
        this.treeTableModel = treeTableModel;
        this.tree = tree;

        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            @Override
            public void treeExpanded(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }
        });

        // The tree updates its rows in its own model listener, so the table is told afterwards.
        treeTableModel.addTreeModelListener(new TreeModelListener()
        {
            @Override
            public void treeNodesChanged(TreeModelEvent e)
            {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e)
            {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e)
            {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e)
            {
                delayedFireTableDataChanged();
            }
        });
    }

    private void delayedFireTableDataChanged()
    {
        SwingUtilities.invokeLater(this::fireTableDataChanged);
    }

    @Override
    public int getColumnCount()
    {
        return treeTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column)
    {
        return treeTableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return treeTableModel.getColumnClass(column);
    }

    @Override
    public int getRowCount()
    {
        return tree.getRowCount();
    }

    /**
     * The node shown on that row, or null.
     */
    public Object getNodeByRow(int row)
    {
        TreePath path = tree.getPathForRow(row);
        return path == null ? null : path.getLastPathComponent();
    }

    /**
     * The row the node is shown on, or -1 when it is not shown.
     */
    public int getRowForNode(Object node)
    {
        if (node instanceof DefaultMutableTreeNode)
        {
            return tree.getRowForPath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
        }
        for (int row = 0; row < tree.getRowCount(); row++)
        {
            if (getNodeByRow(row) == node)
                return row;
        }
        return -1;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Object node = getNodeByRow(row);
        return node == null ? null : treeTableModel.getValueAt(node, column);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        Object node = getNodeByRow(row);
        return node != null && treeTableModel.isCellEditable(node, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        Object node = getNodeByRow(row);
        if (node != null)
        {
            treeTableModel.setValueAt(value, node, column);
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * Sets the node's value in the column, wherever the node is shown.
     */
    public void setValueAt(Object value, Object node, int column)
    {
        treeTableModel.setValueAt(value, node, column);
        int row = getRowForNode(node);
        if (row >= 0)
            fireTableCellUpdated(row, column);
    }

    /**
     * Clears the value of the row's node in the column.
     */
    public void removeValueAt(int row, int column)
    {
        Object node = getNodeByRow(row);
        if (node != null)
        {
            treeTableModel.removeValueAt(node, column);
            fireTableCellUpdated(row, column);
        }
    }
}
