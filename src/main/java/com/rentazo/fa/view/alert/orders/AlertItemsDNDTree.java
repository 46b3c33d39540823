/*
 * Shows alert items in a two-level tree, where each item is filed under a group node named by its
 * group and a hidden root sits above the groups. The constructor builds the nodes through
 * addMethod and stores the full root in the SearchableTreeModel. It then installs a renderer that
 * shows item names only, single selection and a drag handler. setAllowedTopLevelGroups and
 * setSearchText both narrow what is shown; the first keeps the groups it hides in removedNodes so
 * a later call can put them back. Dragging exports the selected item in an
 * AlertGroupableItemTransferable, while drops onto the tree import nothing.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.AlertGroupableItem;
import com.rentazo.fa.view.customfields.SearchableTreeModel;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class has a root with child nodes. Each child node represents an alert group, and further this children are the members of the group.
 */
public class AlertItemsDNDTree<T extends AlertGroupableItem> extends JTree {

    /**
     * The hidden root whose children are the group nodes; it is set once in init and reused by
     * every later call, so groups hidden by filtering are reattached to this same node.
     */
    private DefaultMutableTreeNode root = null;
    /**
     * Group nodes detached from root by the last setAllowedTopLevelGroups call, kept here so the
     * next call can restore them.
     */
    private List<DefaultMutableTreeNode> removedNodes = new ArrayList<DefaultMutableTreeNode>();

    public AlertItemsDNDTree(List<T> itemList) {
        init(itemList);
    }

    /**
     * Keeps only the groups whose name equals one of the given names, compared case-sensitively;
     * null or no names shows every group. Restored groups are appended after the remaining ones,
     * so group order can change between calls. Example: with groups A, B, C, passing "B" hides A
     * and C; a later call with no names gives B, A, C.
     */
    public void setAllowedTopLevelGroups(String... names) {
        SearchableTreeModel model = (SearchableTreeModel) this.getModel();

        // so first put back all the nodes into the tree model root
        for (DefaultMutableTreeNode node : removedNodes) {
            root.add(node);
        }
        removedNodes.clear(); // empty it of its content


        // now remove from the root the nodes which are not in the allowed group
        if (names != null && names.length > 0) {
            Collection<String> nameList = new ArrayList<String>();
            Collections.addAll(nameList, names);
            int childCount = root.getChildCount();
            DefaultMutableTreeNode node;
            // Nodes to hide are collected first and detached in a second loop, because removing by
            // index during this loop would shift later children and skip some.
            for (int i = 0; i < childCount; i++) {
                node = (DefaultMutableTreeNode) root.getChildAt(i);
                if (!nameList.contains(node.getUserObject().toString())) { // remove it
                    removedNodes.add(node);
                }
            }

            for (DefaultMutableTreeNode node1 : removedNodes) {
                root.remove(node1);
            }
        }

        // The trimmed root is given to the model both as the shown root and through saveFullRoot.
        model.setRoot(root);
        model.saveFullRoot(root);
    }
    /**
     * Builds the tree on a fresh model with a hidden root, so only group nodes show at the top and
     * a single click opens or closes a group. Items are grouped as they are added; the full root
     * is then saved and the model reloaded so the view reflects the filled nodes.
     */
    private void init(List<T> methodList) {
        // add a custom model based on SearchableTreeModel
        setModel(new SearchableTreeModel(new DefaultMutableTreeNode()));
        setRootVisible(false);
        setToggleClickCount(1);
        setShowsRootHandles(true);
        // Kept in a field because addMethod and setAllowedTopLevelGroups edit this node directly.
        root = (DefaultMutableTreeNode) getModel().getRoot();
        root.removeAllChildren();
        // now we need to populate this root with the methods, and the method grouping is being done in the "addMethod" method
        for (T method : methodList) {
            addMethod(method);
        }
        DefaultTreeCellRenderer renderer = new FieldTreeCellRenderer();
        // don't show any icons in the tree
        renderer.setClosedIcon(null);
        renderer.setOpenIcon(null);
        renderer.setLeafIcon(null);
        setCellRenderer(renderer);
        TreeModel model = getModel();
        if (model instanceof SearchableTreeModel) {
            ((SearchableTreeModel) model).saveFullRoot(root);
            ((SearchableTreeModel) model).reload();

        }
        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION); // only single selection is allowed
        setSelectionModel(selectionModel);

        setDragEnabled(true);
        FunctionItemTransferHandler transferHandler = new FunctionItemTransferHandler();
        setTransferHandler(transferHandler);
    }

    /**
     * Files the item under an existing group whose name equals its group ignoring case, or else
     * appends a new group node to the root. Example: items with groups "Price" and then "price"
     * share one node labelled "Price".
     */
    public void addMethod(T method) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(method);
        node.setAllowsChildren(false);
        int groupCount = root.getChildCount();
        boolean nodeAdded = false;
        for (int i = 0; i < groupCount; i++) {
            if (root.getChildAt(i) instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode rootChildNode = (DefaultMutableTreeNode) root.getChildAt(i);
                if (rootChildNode.getUserObject().toString().equalsIgnoreCase(method.getGroup())) {
                    rootChildNode.add(node); // add the node to the group node
                    nodeAdded = true;
                }
            }
        }
        if (!nodeAdded) {
            // we need to create the new group node
            DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(method.getGroup());
            DefaultMutableTreeNode methodNode = new DefaultMutableTreeNode(method);
            groupNode.add(methodNode);
            root.add(groupNode);
        }
    }

    /**
     * Labels item nodes with the item's name and every other node, the group nodes, with the text
     * of its user object.
     */
    private class FieldTreeCellRenderer extends DefaultTreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            if (node.getUserObject() instanceof AlertGroupableItem) {
                AlertGroupableItem method = (AlertGroupableItem) node.getUserObject();
                super.getTreeCellRendererComponent(tree, method.getName(), sel, expanded, leaf, row, hasFocus);
            } else {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            }
            // Returns the renderer itself, which the super call has set up with the label text and
            // selection state.
            return this;
        }
    }

    /**
     * Passes the filter to the model and then opens every group if the items left fit within the
     * tree's preferred visible row count, so small result sets are shown expanded.
     */
    public void setSearchText(String text, boolean matchCase) {
        TreeModel model = getModel();
        if (model instanceof SearchableTreeModel) {
            ((SearchableTreeModel) model).setSearchText(text, matchCase);

            if (getMethodCount() <= getVisibleRowCount()) {
                expandAll();
            }
        }
    }

    /**
     * Sums the children of each group under whatever root the model currently returns.
     */
    public int getMethodCount() {
        int count = 0;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            count += root.getChildAt(i).getChildCount();
        }
        return count;
    }

    //A simple method to expand the group rows within the tree
    public void expandAll() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        // Row i is group i only while the groups above it are collapsed. Expanding a row inserts
        // its children below it, so walking from the last group up keeps that true for each row
        // still to expand.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            expandRow(i);
        }
    }


    /**
     * Makes the tree a drag source for single alert items.
     */
    protected class FunctionItemTransferHandler extends TransferHandler {

        private AlertGroupableItemTransferable transferable = null;

        public FunctionItemTransferHandler() {
            // do nothing hook
        }

        @Override
        protected Transferable createTransferable(JComponent component) {
            // Cleared first so a call for a non-tree component never returns the previous drag's
            // data.
            transferable = null;
            if (component instanceof JTree) {
                List<AlertGroupableItem> items = new ArrayList<AlertGroupableItem>();
                AlertGroupableItem item;
                JTree source = (JTree) component;
                TreePath[] treePaths = source.getSelectionPaths();
                if (treePaths == null) {
                    return null;
                }
                Object treeNode, value;
                // Group nodes hold a String rather than an item, so dragging a selected group
                // yields a transferable with an empty item array.
                for (TreePath path : treePaths) {
                    treeNode = path.getLastPathComponent();
                    if (treeNode instanceof DefaultMutableTreeNode) {
                        value = ((DefaultMutableTreeNode) treeNode).getUserObject();
                        if (value != null && value instanceof AlertGroupableItem) {
                            item = (AlertGroupableItem) value;
                            items.add(item);
                        }
                    }
                }
                transferable = new AlertGroupableItemTransferable(AlertItemsDNDTree.this, items.toArray(new AlertGroupableItem[items.size()]));
            }
            return transferable;
        }

        @Override
        public int getSourceActions(JComponent component) {
            // Offers both copy and move, leaving the choice to the drop target.
            return COPY_OR_MOVE;
        }

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            return false;
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            // Any drop is allowed over the tree, but importData declines it, so the tree never
            // changes.
            return support.isDrop();
        }
    }

    /**
     * Orders items by name ignoring case; a null item or name sorts before a named one, and two
     * unnamed ones compare equal.
     */
    AlertItemsDNDTree<T>.FunctionNameComparator comparator = new AlertItemsDNDTree.FunctionNameComparator();

    private class FunctionNameComparator implements Comparator<T> {
        // this should only compare the 'name'
        @Override
        public int compare(T o1, T o2) {
            String name1 = null;
            String name2 = null;
            if (o1 != null) {
                name1 = o1.getName();
            }
            if (o2 != null) {
                name2 = o2.getName();
            }
            int compareTo = 0;
            if (name1 != null && name2 != null) {
                compareTo = name1.compareToIgnoreCase(name2);
            } else if (name1 != null && name2 == null) {
                compareTo = 1;
            } else if (name1 == null && name2 != null) {
                compareTo = -1;
            }
            return compareTo;
        }
    }
}
