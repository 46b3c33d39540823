/*
 * Static helpers that locate nodes of a JTree's model and expand, collapse or convert them. Most
 * of them first build the root-to-node path with createNodePath, a depth-first search by
 * reference. They treat a null node as the root and return nothing for a null tree.
 * getPathNamesFromNode and getNodeFromPathNames turn a node into its path of toString names and
 * back again.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class provides common utilities used by JTrees.
 */
public class TreeUtil
{
    /**
     * Expands node, then recurses into its children with the same count, which each call
     * decrements first. Example: childLevels 2 expands node and each direct child, while 1 or less
     * expands only node.
     */
    public static void expand(JTree tree, Object node,  int childLevels)
    {
        if (tree == null)
            return;

        expand(tree, node);

        if (--childLevels <= 0)
            return;

        TreeModel model = tree.getModel();

        if (node == null)
            node = model.getRoot();

        for (int x = 0; x < model.getChildCount(node); x++)
        {
            Object child = model.getChild(node, x);
            expand(tree, child,  childLevels);
        }
    }

    /**
     * Does nothing when node is not found below the root.
     */
    public static void expand(JTree tree, Object node)
    {
        if (tree == null)
            return;

        ArrayList list = new ArrayList();
        TreeModel model = tree.getModel();

        if (node == null)
            node = model.getRoot();

        if (createNodePath(model, list, model.getRoot(), node) == true)
        {
            TreePath path = new TreePath(list.toArray());
            tree.expandPath(path);
        }
    }

    /**
     * Collapses the deepest levels first and node last. A count of 0 collapses only node. A
     * negative count never reaches 0, so the whole subtree is collapsed; any other count drops by
     * one at each level down. Example: a count of 1 collapses each child, then node.
     */
    public static void collapse(JTree tree, Object node,  int childLevels)
    {
        if (tree == null)
            return;

        TreeModel model = tree.getModel();

        if (node == null)
            node = model.getRoot();

        if (childLevels != 0)
        {
            if (childLevels != -1)
                childLevels--;

            for (int x = 0; x < model.getChildCount(node); x++)
            {
                Object child = model.getChild(node, x);
                collapse(tree, child,  childLevels);
            }
        }

        collapse(tree, node);
    }

    public static void collapse(JTree tree, Object node)
    {
        if (tree == null)
            return;

        ArrayList list = new ArrayList();
        TreeModel model = tree.getModel();

        if (node == null)
            node = model.getRoot();

        if (createNodePath(model, list, model.getRoot(), node) == true)
        {
            TreePath path = new TreePath(list.toArray());
            tree.collapsePath(path);
        }
    }

    /**
     * Returns null when the tree is null or the node is not found; a null node gives the root's
     * path.
     */
    public static TreePath getTreePath(JTree tree, Object node)
    {
        if (tree == null)
            return null;

        ArrayList list = new ArrayList();
        TreeModel model = tree.getModel();

        if (node == null)
            node = model.getRoot();

        if (createNodePath(model, list, model.getRoot(), node) == true)
        {
            return new TreePath(list.toArray());
        }

        return null;
    }

    public static Object[] getTreePathNodes(JTree tree, Object node)
    {
        if (tree == null)
            return null;

        ArrayList list = new ArrayList();
        TreeModel model = tree.getModel();

        if (node == null)
            node = model.getRoot();

        if (createNodePath(model, list, model.getRoot(), node) == true)
        {
            return list.toArray();
        }

        return null;
    }

    /**
     * Returns null for a negative row or for a row with no path, such as one past the last visible
     * row.
     */
    public static Object getNodeForRow(JTree tree, int row)
    {
        if (row >= 0)
        {
            TreePath path = tree.getPathForRow(row);
            if (path != null)
            {
                return path.getLastPathComponent();
            }
        }
        return null;
    }

    /**
     * Returns -1 for a null or missing node. Following JTree's rules, it also returns -1 when the
     * node is hidden under a collapsed ancestor.
     */
    public static int getRowForNode(JTree tree, Object node)
    {
        if (node != null)
        {
            TreePath path = getTreePath(tree, node);
            if (path != null)
            {
                return tree.getRowForPath(path);
            }
        }

        return -1;
    }

    /**
     * Depth-first search comparing by reference, not equals, so the first matching instance in
     * child order wins. Nodes are prepended as the recursion unwinds, giving root-first order.
     * Example: for root R, child A and grandchild B, finding B builds [B], then [A, B], then [R,
     * A, B].
     */
    private static boolean createNodePath(TreeModel model, ArrayList path, Object node, Object findNode)
    {
        if (node == null)
            return false;

        if (node == findNode)
        {
            path.add(0, node);
            return true;
        }

        for (int x = 0; x < model.getChildCount(node); x++)
        {
            Object child = model.getChild(node, x);
            if (createNodePath(model, path, child, findNode) == true)
            {
                path.add(0, node);
                return true;
            }
        }

        return false;
    }

    /**
     * Produces the root-first toString names of the path to node, in the form getNodeFromPathNames
     * reads back.
     */
    public static List<String> getPathNamesFromNode(JTree tree, Object node)
    {
        if (tree == null)
            return null;

        ArrayList<String> pathNames = new ArrayList<String>();
        Object[] nodes = getTreePathNodes(tree, node);
        for (int x = 0; x < nodes.length; x++)
        {
            Object pathnode = nodes[x];
            pathNames.add(pathnode.toString());
        }
        return pathNames;
    }

    /**
     * Starts at index 1, because the first name stands for the root and is not compared. A list
     * with one name or none therefore returns the root.
     */
    public static Object getNodeFromPathNames(JTree tree, List<String> pathNames)
    {
        if (tree == null)
            return null;

        TreeModel model = tree.getModel();

        return findChildPathNode(model, model.getRoot(), 1, pathNames);
    }

    /**
     * Matches one name per level with Util.equals and backtracks, so when siblings share a name
     * each is tried until one yields the rest of the path. Example: ["R", "A", "B"] looks for A
     * under the root, then B under A, and returns B once the index reaches 3.
     */
    private static Object findChildPathNode(TreeModel model, Object node, int pathNameIndex, List<String> pathNames)
    {
        if (node == null)
            return null;

        if (pathNameIndex >= pathNames.size())
            return node;

        String findName = pathNames.get(pathNameIndex);
        pathNameIndex++;

        for (int x = 0; x < model.getChildCount(node); x++)
        {
            Object child = model.getChild(node, x);
            if (child != null)
            {
                String childName = child.toString();
                if (Util.equals(findName, childName) == true)
                {
                    Object found = findChildPathNode(model, child, pathNameIndex, pathNames);
                    if (found != null)
                        return found;
                }
            }
        }

        return null;
    }
}
