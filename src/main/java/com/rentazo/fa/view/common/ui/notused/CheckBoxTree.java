/*
 * Tree of check box nodes with a hidden root, where a mouse click on a row toggles that node and
 * every node below it. The click listener sets the node's flag, tells the model the node changed
 * so it is redrawn, and fires an item event to each registered listener. It then repeats this for
 * each child. Listeners get one event per affected node.
 */
package com.rentazo.fa.view.common.ui.notused;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckBoxTree extends JTree implements ItemSelectable {

    private Vector<ItemListener> itemListeners = new Vector<ItemListener>();
    private static Logger log = LoggerFactory.getLogger(CheckBoxTree.class);

    public CheckBoxTree(TreeNode root) {
        super(root);
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new CheckBoxTreeNodeRenderer());
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        putClientProperty("JTree.lineStyle", "Angled");
        addMouseListener(new NodeSelectionListener(this));
        setRowHeight(getRowHeight() + 1);
    }

    class NodeSelectionListener extends MouseAdapter {
        CheckBoxTree tree;

        NodeSelectionListener(CheckBoxTree tree) {
            super();
            this.tree = tree;
        }

        public void mouseClicked(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            // Outside any row the row is -1, getPathForRow gives null, and the click is ignored.
            int row = tree.getRowForLocation(x, y);
            TreePath path = tree.getPathForRow(row);
            if (path != null) {
                // The cast requires every node in the model to be a CheckBoxTreeNode.
                CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
                setNodeSelected(node, !node.isSelected());
            }
        }

        private void setNodeSelected(CheckBoxTreeNode node, boolean isSelected) {
            // When checking a node with children, the path expanded is the tree's current
            // selection path, not the clicked node's path.
            if (isSelected && node.getChildCount() > 0 && !tree.isExpanded(tree.getSelectionPath())) {
                tree.expandPath(tree.getSelectionPath());
            }

            node.setSelected(isSelected);

            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            model.nodeChanged(node);

            // Firing holds the listener vector's lock; a listener that throws a RuntimeException
            // is logged and the rest still get the event.
            synchronized (itemListeners) {
                int stateChange = isSelected ? ItemEvent.SELECTED : ItemEvent.DESELECTED;
                ItemEvent evt = new ItemEvent(tree, 0, node, stateChange);
                for (ItemListener l : itemListeners) {
                    try {
                        l.itemStateChanged(evt);
                    } catch (RuntimeException e) {
                        log.error("Exception in item listener ", e);
                    }
                }
            }

            // Recursion applies the same state to each descendant depth first, so checking a
            // parent checks its whole subtree.
            for (int i = 0; i < node.getChildCount(); i++) {
                CheckBoxTreeNode child = (CheckBoxTreeNode) node.getChildAt(i);
                setNodeSelected(child, isSelected);
            }
        }
    }

    public void addItemListener(ItemListener l) {
        itemListeners.add(l);
    }

    public void removeItemListener(ItemListener l) {
        itemListeners.remove(l);
    }

    /**
     * Always returns null; the checked state lives in the nodes.
     */
    public Object[] getSelectedObjects() {
        return null;
    }

}
