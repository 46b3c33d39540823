package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode;
import com.rentazo.fa.view.FontList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel that shows basketData's root node in a scrolling BasketTree. Selection and expansion work
 * through paths built from the data's own nodes.
 */
public class BasketTreeView extends JPanel
{
    /**
     * The tree representation of a basket.
     */
    protected BasketTree tree;
    /**
     * The underlying data.
     */
    protected BasketData basketData;
    /**
     * The font to be used by buttons on the view.
     */
    protected static Font buttonFont;

    static
    {
        // Read once when the class loads and shared by every view.
        buttonFont = FontList.getMasterList().getFont( "Basket" );
    }

    public BasketTreeView( BasketData basketData )
    {
        this.basketData = basketData;

        addComponents();
    }

    /**
     * Construction of the UI components.
     */
    protected void addComponents()
    {
        JPanel mainPanel = new JPanel( new BorderLayout() );
        tree = new BasketTree( basketData.getRootNode() );
        tree.setFont( buttonFont );
        JScrollPane scrollPane = new JScrollPane( tree );
        mainPanel.add( scrollPane, BorderLayout.CENTER );
        setLayout( new BorderLayout() );
        add( mainPanel, BorderLayout.CENTER );
        expandAll(); // expand the root so its children are visible
        selectFirstRow(); // select the first row initially
    }

    /**
     * Places the selection on the first row of the tree initially.
     */
    protected void selectFirstRow()
    {
        // Null when the tree has no rows, for example an empty basket. The selection is then left
        // unchanged.
        TreePath treePath = tree.getPathForRow( 0 );

        if( treePath != null )
        {
            tree.setSelectionPath( treePath );
        }
    }

    /**
     * Expands the root node of <code>tree</code>.
     */
    public void expandAll()
    {
        // Expands only the root's path. Deeper nodes keep whatever expansion state they have.
        tree.expandPath( new TreePath( basketData.getRootNode().getPath() ) );
    }

    /**
     * Adds a tree selection listener to the tree.
     *
     * @param listener The listener to be added.
     */
    public void addTreeSelectionListener( TreeSelectionListener listener )
    {
        tree.addTreeSelectionListener( listener );
    }

    /**
     * Converts a tree path to a tree node.
     * <p/>
     * @param path The path to be converted.
     *
     * @return The tree node, or <code>null</code> if the last path component
     *         is not a <code>BasketEntryTreeNode</code>.
     */
    public BasketEntryTreeNode getTreeNode( TreePath path )
    {
        BasketEntryTreeNode returnTreeNode = null;

        if( ( path != null ) )
        {
            // Assumes every node in the model is a DefaultMutableTreeNode.
            DefaultMutableTreeNode treeNode = ( DefaultMutableTreeNode ) path.getLastPathComponent();
            // the last component is not always a BasketEntryTreeNode
            if ( treeNode instanceof BasketEntryTreeNode )
            {
                returnTreeNode = ( BasketEntryTreeNode ) treeNode;
            }
        }

        return returnTreeNode;
    }

    /**
     * Sets the blotter node as the currently selected node.
     */
    public void selectBlotterNode()
    {
        // If the blotter is null the selection stays as it is, because setSelectedNode ignores
        // null.
        BasketEntryTreeNode blotterNode = basketData.getRootNode().getBlotter();
        setSelectedNode( blotterNode );
    }

    /**
     * Sets the currently selected node.
     *
     * @param selectedNode The tree node.
     */
    public void setSelectedNode( BasketEntryTreeNode selectedNode )
    {
        if( selectedNode != null )
        {
            // getPath() climbs to the node's root, so the path matches a row only while the node
            // is still attached to this tree's root.
            TreePath path = new TreePath( selectedNode.getPath() );
            tree.setSelectionPath( path );
        }
    }

    /**
     * Retrieves the currently selected node.
     *
     * @return The node.
     */
    public BasketEntryTreeNode getSelectedNode()
    {
        // Null when nothing is selected, in which case getTreeNode also returns null.
        TreePath path = tree.getSelectionPath();
        return getTreeNode( path );
    }

    /**
     * Update the tree to reflect any underlying model changes.
     */
    public void basketChanged()
    {
        tree.basketChanged();
    }

    public void expandPath( BasketEntryTreeNode basketEntryTreeNode )
    {
        tree.expandPath( basketEntryTreeNode );
    }

    public void removeNode( ExecutionBasketEntryTreeNode executionNode )
    {
        // first get the parent, because we are going to delete the executionTreeNode
        // in the next call, after which executionTreeNode.getParent() will return null
        BasketEntryTreeNode parent = ( BasketEntryTreeNode ) executionNode.getParent();

        basketData.removePath( executionNode );
        // The structure change collapses everything below the root, which is why the parent is
        // expanded again below.
        basketChanged();

        // now that the tree is redrawn we can expand the parent on this same node!
        expandPath( parent );
    }

    /**
     * Quickly releases resources for GC.
     */
    public void cleanup()
    {
        // After this, every other method here throws NullPointerException, because the tree and
        // the data are gone.
        basketData = null;
        tree.cleanup();
        tree = null;
    }

    public void selectFirstSlice()
    {
        BasketEntryTreeNode blotterSummaryNode = basketData.getRootNode().getBlotterSummary();
        // Assumes the blotter summary node exists. With no slices nothing is selected.
        if ( blotterSummaryNode.getChildCount() > 0 )
        {
            BasketEntryTreeNode sliceNode = ( BasketEntryTreeNode ) blotterSummaryNode.getChildAt( 0 );
            setSelectedNode( sliceNode );
        }
    }
}
