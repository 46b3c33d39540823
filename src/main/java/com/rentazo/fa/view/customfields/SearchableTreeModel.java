/*
 * Keeps a private copy of a tree and, on each search, rebuilds the visible tree from that copy. A
 * node is kept when its text contains the search string or when any node below it does, so matches
 * always appear under their full path of ancestors. saveFullRoot must be called before
 * setSearchText; until then a search does nothing. Both go through addAllChildren, which copies a
 * subtree recursively and reports whether anything in it matched.
 */
package com.rentazo.fa.view.customfields;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class SearchableTreeModel extends DefaultTreeModel
{
    private DefaultMutableTreeNode fullRoot = null;

    public SearchableTreeModel(TreeNode root)
    {
        super(root);
    }

    public SearchableTreeModel(TreeNode root, boolean asksAllowsChildren)
    {
        super(root, asksAllowsChildren);
    }

    public void saveFullRoot(DefaultMutableTreeNode root)
    {
        // Only the children of the given root are copied, under a fresh empty node. The null match
        // keeps every node.
        fullRoot = new DefaultMutableTreeNode();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            addAllChildren(fullRoot, (DefaultMutableTreeNode) root.getChildAt(i), null, true);
        }
    }

    public void setSearchText(String text, boolean matchCase)
    {
        if (fullRoot == null)
        {
            return;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        // The existing root object stays in place and only its children are replaced, so listeners
        // keep the same root.
        root.removeAllChildren();

        String matchText;
        if (text == null || text.isEmpty())
        {
            matchText = null;
        }
        else
        {
            // In case-insensitive mode the search text is lowercased here, and addAllChildren
            // lowercases each node's text to compare.
            matchText = (!matchCase) ? text.toLowerCase() : text.toString();
        }

        for (int i = 0; i < fullRoot.getChildCount(); i++)
        {
            addAllChildren(root, (DefaultMutableTreeNode) fullRoot.getChildAt(i), matchText, matchCase);
        }
        reload();
    }


    /**
     * Children are copied before this node is tested, so a parent is kept whenever a descendant
     * matched. Example: searching "ab" over A with child "xab" keeps "xab", returns true, and A is
     * then kept as well.
     */
    private boolean addAllChildren(DefaultMutableTreeNode toNode, DefaultMutableTreeNode fromNode, String match, boolean matchCase)
    {
        boolean foundMatch = false;
        if (fromNode != null)
        {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(fromNode.getUserObject(), fromNode.getAllowsChildren());

            if (fromNode.getAllowsChildren() && fromNode.getChildCount() > 0)
            {
                for (int i = 0; i < fromNode.getChildCount(); i++)
                {
                    // The call comes before the "||" so every child is still visited after an
                    // earlier match.
                    foundMatch = addAllChildren(newNode, (DefaultMutableTreeNode) fromNode.getChildAt(i), match, matchCase) || foundMatch;
                }
            }

            // check for match
            if (match == null || foundMatch || (matchCase && newNode.toString().contains(match)) || (!matchCase && newNode.toString().toLowerCase().contains(match)))
            {
                toNode.add(newNode);
                foundMatch = true;
            }
        }
        return foundMatch;
    }
}
