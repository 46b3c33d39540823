package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.BasketMutableTreeNode;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree view of a basket. The root is hidden, its children show expand handles, and only one node
 * can be selected at a time.
 */
public class BasketTree extends JTree
{
    protected BasketMutableTreeNode rootNode;


    /**
     * This form leaves rootNode null, so removePath(BasketEntryTreeNode) needs a tree built with
     * the other constructor.
     */
    public BasketTree()
    {
        init();
    }

    public BasketTree( BasketMutableTreeNode rootNode )
    {
        super( rootNode, true );
        this.rootNode = rootNode;

        init();
    }

    protected void init()
    {
        setShowsRootHandles( true );
        setRootVisible( false );
        getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
    }

    /**
     * Notifies listeners that the underlying data structure has been modified.
     */
    public void basketChanged()
    {
        // The cast relies on a DefaultTreeModel, which JTree builds for a root node passed to its
        // constructor.
        DefaultTreeModel treeModel = ( DefaultTreeModel ) getModel();
        TreeNode root = ( TreeNode ) treeModel.getRoot();
        // A structure change from the root rebuilds every row and drops the expanded state of the
        // nodes below it, so callers re-expand what they need afterwards.
        treeModel.nodeStructureChanged( root );
    }

    public void expandPath( BasketEntryTreeNode treeNode )
    {
        TreePath path = new TreePath( treeNode.getPath() );
        expandPath( path );
    }

    /**
     * Removes any path containing the <code>treeNode</code> from the tree.
     *
     * @param treeNode The node to be removed from the tree.
     */
    public void removePath( BasketEntryTreeNode treeNode )
    {
        removePath( rootNode, treeNode );
    }

    /**
     * Locates and removes a node from the tree.
     *
     * @param parentNode The parent node.
     * @param treeNode   The node to be removed.
     * @return <code>true</code> if the node was found, <code>false</code>
     *         otherwise.
     */
    public boolean removePath( DefaultMutableTreeNode parentNode,
                               BasketEntryTreeNode treeNode )
    {
        boolean found = false;

        // Searches depth-first and removes every match below parentNode. Only a match among its
        // direct children sets the returned flag; results from the recursive calls are not
        // returned.
        for( Enumeration enumeration = parentNode.children(); enumeration.hasMoreElements(); )
        {
            DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) enumeration.nextElement();

            // Matches by identity, not equals().
            if( node == treeNode )
            {
                parentNode.remove( treeNode );
                found = true;
            }
            else
            {
                removePath( node, treeNode );
            }
        }

        return found;
    }

    /**
     * Quickly releases resources.
     */
    public void cleanup()
    {
        DefaultTreeModel treeModel = ( DefaultTreeModel ) getModel();
        // Clearing the model root leaves the tree holding no basket nodes.
        treeModel.setRoot( null );
        rootNode = null;
    }
}
