/*
 * Keeps a check state for each node of a JTree in a selection model of its own, which the
 * constructor listens to but does not install on the tree, and draws that state as a full or
 * partial box in front of each row. A click inside the box width toggles the clicked path through
 * the model's single-path add and remove. Those keep the stored set minimal: checking merges a
 * full set of siblings into their parent, and unchecking a node covered by a checked ancestor
 * splits that ancestor into the node's siblings. Every change the model fires repaints the tree
 * and notifies the registered listeners. The casts in the model need the tree's nodes to be
 * TreeNode instances.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.view.algoGenetics.nodes.TriStateCheckBoxTreeCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Puts a check box in front of every node of a tree. Clicking a box checks or clears the node and
 * everything under it; a node some of whose children are checked shows a partial box. The checked
 * nodes are kept in their shortest form: when every child of a node is checked, the node itself
 * stands for them (up to, but not including, the root).
 */
public class CheckTreeManager extends MouseAdapter implements TreeSelectionListener
{
    private final JTree tree;
    private final CheckTreeSelectionModel selectionModel;
    /**
     * Copy-on-write lets a listener add or remove listeners while valueChanged is notifying,
     * without a ConcurrentModificationException; addIfAbsent keeps one listener from being
     * registered, and so called, twice.
     */
    private final CopyOnWriteArrayList<CheckTreeSelectionListener> listeners =
            new CopyOnWriteArrayList<CheckTreeSelectionListener>();
    /** Clicks left of this distance from the node's start hit the check box. */
    private final int hotspot = new TriStateCheckBoxTreeCheckBox().getPreferredSize().width;

    /**
     * The tree's renderer is wrapped rather than replaced, so rows keep their own look with the
     * box added to their left.
     */
    public CheckTreeManager(JTree tree)
    {
        this.tree = tree;
        selectionModel = new CheckTreeSelectionModel(tree.getModel());
        tree.setCellRenderer(new CheckTreeCellRenderer(tree.getCellRenderer()));
        tree.addMouseListener(this);
        selectionModel.addTreeSelectionListener(this);
    }

    public CheckTreeSelectionModel getSelectionModel()
    {
        return selectionModel;
    }

    public void addCheckTreeSelectionListener(CheckTreeSelectionListener listener)
    {
        listeners.addIfAbsent(listener);
    }

    public void removeCheckTreeSelectionListener(CheckTreeSelectionListener listener)
    {
        listeners.remove(listener);
    }

    public void mouseClicked(MouseEvent e)
    {
        // A disabled tree ignores clicks, matching the disabled boxes the renderer draws for it.
        if (!tree.isEnabled())
        {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // A click below the last row or beside all rows gives no path and is ignored.
        if (path == null)
        {
            return;
        }
        Rectangle bounds = tree.getPathBounds(path);
        // Only clicks from the row's left edge up to hotspot pixels right of it toggle: with a box
        // 16 wide and a row starting at x 40, x 56 toggles and x 57, on the label, does not.
        if (bounds == null || e.getX() > bounds.x + hotspot)
        {
            return;
        }
        // A path checked only through a selected ancestor also counts as checked here, so the
        // click unchecks it and the model splits that ancestor.
        if (selectionModel.isPathChecked(path))
        {
            selectionModel.removeSelectionPath(path);
        }
        else
        {
            selectionModel.addSelectionPath(path);
        }
    }

    /**
     * Runs once for each event the model fires, and one click can fire several, for example a
     * removal and an add when siblings merge into their parent.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        tree.repaint();
        for (CheckTreeSelectionListener listener : listeners)
        {
            listener.treeSelectionChanged();
        }
    }

    /**
     * The checked nodes. A path counts as checked when it or one of its ancestors is selected.
     */
    public static class CheckTreeSelectionModel extends DefaultTreeSelectionModel
    {
        /** The tree's model; its root is never selected itself. */
        private final TreeModel model;

        public CheckTreeSelectionModel(TreeModel model)
        {
            this.model = model;
            // Discontiguous tree selection lets the model hold any set of unrelated paths at once,
            // which a set of checked nodes needs.
            setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }

        public boolean isPathChecked(TreePath path)
        {
            // Walks from the path itself up to the root, so with R/A selected, R/A/B/C is checked
            // although it is not selected.
            for (TreePath p = path; p != null; p = p.getParentPath())
            {
                if (isPathSelected(p))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * True when the path is not checked but something under it is.
         */
        public boolean isPartiallyChecked(TreePath path)
        {
            // A checked path is shown full, never partial.
            if (isPathChecked(path))
            {
                return false;
            }
            TreePath[] selected = getSelectionPaths();
            if (selected != null)
            {
                for (TreePath p : selected)
                {
                    // isDescendant is also true for the path itself, but a path that gets here is
                    // not selected, so only strictly lower selected paths count; every selected
                    // path is scanned on each call.
                    if (path.isDescendant(p))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        public void addSelectionPaths(TreePath[] paths)
        {
            if (paths == null)
            {
                return;
            }
            for (TreePath path : paths)
            {
                // A path covered by itself or an ancestor is skipped, as storing it too would
                // break the minimal form.
                if (isPathChecked(path))
                {
                    continue;
                }
                // The new path stands for everything under it.
                removeDescendants(path);
                super.addSelectionPaths(new TreePath[] {path});
                // Climb while every sibling is checked; the root itself is never selected.
                TreePath current = path;
                TreePath parent = current.getParentPath();
                // Example: R has child A with children A1 and A2, and R/A/A1 is selected. Adding
                // R/A/A2 selects it, finds all of A's children selected, drops both and selects
                // R/A; the next parent is R, whose own parent is null, so the climb stops there.
                while (parent != null && parent.getParentPath() != null && areAllChildrenSelected(parent))
                {
                    removeDescendants(parent);
                    super.addSelectionPaths(new TreePath[] {parent});
                    current = parent;
                    parent = current.getParentPath();
                }
            }
        }

        public void removeSelectionPaths(TreePath[] paths)
        {
            if (paths == null)
            {
                return;
            }
            for (TreePath path : paths)
            {
                // Because adding a path removes everything under it, a directly selected path has
                // no selected descendants, so removing it clears its whole subtree; a path neither
                // selected nor checked, even a partial one, is left as it is.
                if (isPathSelected(path))
                {
                    super.removeSelectionPaths(new TreePath[] {path});
                }
                else if (isPathChecked(path))
                {
                    uncheckUnderSelectedAncestor(path);
                }
            }
        }

        /**
         * Checks every node under the root.
         */
        public void selectAllPaths()
        {
            // Clearing first drops any partial state. The root's children then go to the
            // superclass in one call, so one event is fired and no merge is tried; a root with no
            // children leaves nothing checked.
            clearSelection();
            TreePath rootPath = getRootPath();
            if (rootPath == null)
            {
                return;
            }
            TreeNode root = (TreeNode) rootPath.getLastPathComponent();
            List<TreePath> children = new ArrayList<TreePath>();
            for (int i = 0; i < root.getChildCount(); i++)
            {
                children.add(rootPath.pathByAddingChild(root.getChildAt(i)));
            }
            super.addSelectionPaths(children.toArray(new TreePath[0]));
        }

        private TreePath getRootPath()
        {
            Object root = model.getRoot();
            // A model without a root gives no path, and selectAllPaths then only clears.
            return (root == null) ? null : new TreePath(root);
        }

        private boolean areAllChildrenSelected(TreePath parent)
        {
            TreeNode node = (TreeNode) parent.getLastPathComponent();
            // A node with no children is never taken as fully checked.
            if (node.getChildCount() == 0)
            {
                return false;
            }
            for (int i = 0; i < node.getChildCount(); i++)
            {
                if (!isPathSelected(parent.pathByAddingChild(node.getChildAt(i))))
                {
                    return false;
                }
            }
            return true;
        }

        private void removeDescendants(TreePath path)
        {
            TreePath[] selected = getSelectionPaths();
            if (selected == null)
            {
                return;
            }
            List<TreePath> under = new ArrayList<TreePath>();
            for (TreePath p : selected)
            {
                // The path itself is kept; only strictly lower selected paths are collected, then
                // removed in one call.
                if (!p.equals(path) && path.isDescendant(p))
                {
                    under.add(p);
                }
            }
            if (!under.isEmpty())
            {
                super.removeSelectionPaths(under.toArray(new TreePath[0]));
            }
        }

        /**
         * Clears a path that is checked through a selected ancestor: the ancestor gives way to all
         * its other children, level by level down to the path.
         */
        private void uncheckUnderSelectedAncestor(TreePath path)
        {
            TreePath ancestor = path.getParentPath();
            // Finds the nearest selected ancestor; the caller has already seen that the path is
            // checked, so one is expected, and the null case just returns.
            while (ancestor != null && !isPathSelected(ancestor))
            {
                ancestor = ancestor.getParentPath();
            }
            if (ancestor == null)
            {
                return;
            }
            super.removeSelectionPaths(new TreePath[] {ancestor});
            List<TreePath> others = new ArrayList<TreePath>();
            TreePath level = ancestor;
            // Example: R/A is selected, A has children A1 and A2, and A2 has A2a and A2b.
            // Unchecking R/A/A2/A2b removes R/A, at depth 2 adds R/A/A1 and steps to R/A/A2, at
            // depth 3 adds R/A/A2/A2a; everything A covered stays checked except A2b.
            for (int depth = ancestor.getPathCount(); depth < path.getPathCount(); depth++)
            {
                TreeNode node = (TreeNode) level.getLastPathComponent();
                Object onPath = path.getPathComponent(depth);
                for (int i = 0; i < node.getChildCount(); i++)
                {
                    TreeNode child = node.getChildAt(i);
                    // Nodes are compared by identity, so the path must hold the very node objects
                    // of the model.
                    if (child != onPath)
                    {
                        others.add(level.pathByAddingChild(child));
                    }
                }
                level = level.pathByAddingChild(onPath);
            }
            if (!others.isEmpty())
            {
                super.addSelectionPaths(others.toArray(new TreePath[0]));
            }
        }

        /**
         * Routing single paths through the array forms applies the merge and split rules to the
         * calls from mouseClicked as well.
         */
        public void addSelectionPath(TreePath path)
        {
            addSelectionPaths(new TreePath[] {path});
        }

        public void removeSelectionPath(TreePath path)
        {
            removeSelectionPaths(new TreePath[] {path});
        }
    }

    /**
     * Draws the check box, full or partial, in front of what the tree's own renderer draws.
     */
    private class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer
    {
        private final TreeCellRenderer delegate;
        private final TriStateCheckBoxTreeCheckBox checkBox = new TriStateCheckBoxTreeCheckBox();

        CheckTreeCellRenderer(TreeCellRenderer delegate)
        {
            super(new BorderLayout());
            this.delegate = delegate;
            setOpaque(false);
            checkBox.setOpaque(false);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus)
        {
            // The delegate is told the row is neither selected nor focused, so it draws no
            // highlight; the check state shows only in the box.
            Component renderer = delegate.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, false);
            TreePath path = tree.getPathForRow(row);
            boolean checked = path != null && selectionModel.isPathChecked(path);
            boolean partial = path != null && selectionModel.isPartiallyChecked(path);
            checkBox.setSelected(checked);
            checkBox.setPartial(partial);
            checkBox.setEnabled(tree.isEnabled());
            // One panel serves every row, so its children are replaced on each call, as the
            // delegate may return a different component each time.
            removeAll();
            add(checkBox, BorderLayout.WEST);
            add(renderer, BorderLayout.CENTER);
            return this;
        }
    }
}
