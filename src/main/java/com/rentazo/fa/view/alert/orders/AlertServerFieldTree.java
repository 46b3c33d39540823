/*
 * Shows fields in a draggable, single-selection tree grouped under named nodes. init installs a
 * SearchableTreeModel with an empty root, one-click expansion, drag support and a
 * FieldItemTransferHandler. addField then files each AlertServerField under a group node, creating
 * the group on first use. The nodes store only the names; the field's type object is not put in
 * the tree.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.view.customfields.FieldDNDTree;
import com.rentazo.fa.view.customfields.SearchableTreeModel;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;

public class AlertServerFieldTree extends FieldDNDTree {
    public AlertServerFieldTree() {
        init();
    }

    private void init() {
        this.setModel(new SearchableTreeModel(new DefaultMutableTreeNode()));

        // The root is visible, and a single click expands or collapses a node.
        this.setRootVisible(true);
        this.setToggleClickCount(1);
        this.setShowsRootHandles(true);

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getModel().getRoot();
        root.removeAllChildren();

        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);

        this.setSelectionModel(selectionModel);

        this.setDragEnabled(true);

        FieldItemTransferHandler transferHandler = new FieldItemTransferHandler();
        this.setTransferHandler(transferHandler);
    }

    /**
     * Group matching ignores case, so "Price" and "price" share one node named as first added; if
     * several nodes match, the last one found is used. The same field added twice becomes two
     * separate leaves.
     */
    public void addField(AlertServerField field) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getModel().getRoot();
        DefaultMutableTreeNode groupNode = null;

        int rootChildCount = root.getChildCount();
        for (int i = 0; i < rootChildCount; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            Object groupObject = node.getUserObject();

            if (groupObject.toString().equalsIgnoreCase(field.getGroupName())) {
                groupNode = node;
            }
        }

        if (groupNode == null) {
            groupNode = new DefaultMutableTreeNode(field.getGroupName());
            root.add(groupNode);
        }

        // Passing false for allowsChildren makes the field node a leaf that can never hold
        // children.
        DefaultMutableTreeNode fieldNode = new DefaultMutableTreeNode(field.getFieldName(), false);
        groupNode.add(fieldNode);
    }
}
