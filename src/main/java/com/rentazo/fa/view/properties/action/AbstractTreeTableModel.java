package com.rentazo.fa.view.properties.action;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree of nodes (a DefaultTreeModel, so nodes can be inserted and removed with events) that is
 * also a TreeTableModel: a subclass describes the columns and each node's value in them.
 */
public abstract class AbstractTreeTableModel extends DefaultTreeModel implements TreeTableModel
{
    public AbstractTreeTableModel(TreeNode root)
    {
        super(root);
    }

    /**
     * Only the column that draws the tree is editable: its editor hands the clicks on to the tree,
     * which expands and selects the nodes.
     */
    public boolean isCellEditable(Object node, int column)
    {
        return getColumnClass(column) == TreeTableModel.class;
    }
}
