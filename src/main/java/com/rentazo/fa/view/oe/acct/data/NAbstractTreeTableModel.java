package com.rentazo.fa.view.oe.acct.data;

import com.rentazo.fa.view.properties.action.TreeTableModel;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree of nodes that can be inserted and moved with events (a DefaultTreeModel) and that also
 * describes columns, so it can back both a tree and a tree table. A subclass gives the column
 * count and each node's value; columns are named A, B, C... and hold objects until it says more.
 * Editing a cell renames its node through valueForPathChanged.
 */
public abstract class NAbstractTreeTableModel extends DefaultTreeModel implements TreeTableModel
{
    /**
     * Fires the whole-tree events of this model to the listeners registered with it.
     */
    protected final ModelSupport modelSupport = new ModelSupport();

    public NAbstractTreeTableModel()
    {
        this(null);
    }

    public NAbstractTreeTableModel(TreeNode root)
    {
        super(root);
    }

    public String getColumnName(int column)
    {
        StringBuilder name = new StringBuilder();
        for (int c = column; c >= 0; c = c / 26 - 1)
        {
            name.insert(0, (char) ('A' + c % 26));
        }
        return name.toString();
    }

    public Class<?> getColumnClass(int column)
    {
        return Object.class;
    }

    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }

    public void setValueAt(Object aValue, Object node, int column)
    {
        if (node instanceof TreeNode)
        {
            valueForPathChanged(new TreePath(getPathToRoot((TreeNode) node)), aValue);
        }
    }

    public void removeValueAt(Object selectedNode, int selectedColumn)
    {
        setValueAt(null, selectedNode, selectedColumn);
    }

    /**
     * Whole-tree change notices, sent through this model's listener list.
     */
    protected class ModelSupport
    {
        /**
         * Tells the listeners that the tree below the root was replaced.
         */
        public void fireNewRoot()
        {
            Object root = getRoot();
            NAbstractTreeTableModel.this.fireTreeStructureChanged(NAbstractTreeTableModel.this, root == null ? null : new Object[] {root}, null, null);
        }

        /**
         * Tells the listeners that the subtree at the path changed its structure.
         */
        public void fireTreeStructureChanged(TreePath path)
        {
            if (path == null)
            {
                fireNewRoot();
            }
            else
            {
                NAbstractTreeTableModel.this.fireTreeStructureChanged(NAbstractTreeTableModel.this, path.getPath(), null, null);
            }
        }
    }
}
