package com.rentazo.fa.view.tm.table.tree;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.tm.collections.IndexList;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.util.StringOut;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class TreeTableNodeList implements NTreeList
{
    /**
     * Read once at class load from the system property InsertNewAtTop. It is true only when that
     * property is "true", in any case, and then new children go first under their parent instead
     * of last.
     */
    private static final boolean INSERT_AT_TOP = Boolean.getBoolean( "InsertNewAtTop" );
    private static final String INSERT_WARN = "Warn [insertNodeInto]: Parent insertion failed. parentNode: %s, childNode: %s, childIndex: %d, insertionIndex: %d, visibleList.size(): %d%n";
    public static String PROPERTY_ROW_EXPANDED = "row.expanded";
    final IndexList<AbstractTreeTableNode> visibleList;
    final AbstractTreeTableNode sRoot;
    /**
     * Scratch buffer for updateSortedChildren. It is filled and cleared within one call, so it
     * must be empty between calls.
     */
    final List<AbstractTreeTableNode> workingPath = Lists.newArrayList();
    private boolean expandOnInsert = false;
    /**
     * Integer.MIN_VALUE means neither expandToLevel nor collapseToLevel has set a level, so
     * expand-on-insert applies at every depth.
     */
    private int rowExpColLevel = Integer.MIN_VALUE;
    private final PropertyChangeSupport support = new PropertyChangeSupport( this );

    /**
     * Creates a new TreeTableNodeList.
     * 
     * @param root
     * @param visibleList
     */
    public TreeTableNodeList( AbstractTreeTableNode root,
            IndexList<AbstractTreeTableNode> visibleList )
    {
        sRoot = root;
        this.visibleList = visibleList;
    }

    @Override
    public boolean getAllowsChildren( int row )
    {
        return true;
    }

    @Override
    public boolean hasChildren( int row )
    {
        return visibleList.get( row ).getChildCount() > 0;
    }

    @Override
    public boolean isExpanded( int row )
    {
        return isExpanded( visibleList.get( row ) );
    }

    @Override
    public void toggleExpanded( int rowIndex )
    {
        final AbstractTreeTableNode rowNode = visibleList.get( rowIndex );
        // collapse() reports whether the node was expanded. True means this toggle collapses it;
        // otherwise the node is expanded here instead.
        final boolean isCollapse = rowNode.collapse();
        if( isCollapse )
        {
            collapseRow( rowNode, rowIndex );
        }
        else
        {
            rowNode.expand();
            expandRow( rowNode, rowIndex );
        }

        // Old and new values always differ, so PropertyChangeSupport never suppresses this event.
        support.firePropertyChange( PROPERTY_ROW_EXPANDED, isCollapse, !isCollapse );
    }

    void addPropertyChangeListener( String propertyName,
            PropertyChangeListener listener )
    {
        InvokeSwing.checkAccessThread();
        support.addPropertyChangeListener( propertyName, listener );
    }

    void removePropertyChangeListener( String propertyName,
            PropertyChangeListener listener )
    {
        InvokeSwing.checkAccessThread();
        support.removePropertyChangeListener( propertyName, listener );
    }

    @Override
    public int depth( int rowIndex )
    {
        final AbstractTreeTableNode rowNode = visibleList.get( rowIndex );
        return rowNode.getRowKey().getLevel();
    }

    /**
     * True when the children of node have rows in visibleList: node is the root, or node and every
     * ancestor below the root are expanded. A null node also counts as visible.
     */
    private boolean isPathVisibleToRoot( AbstractTreeTableNode node )
    {
        if( node == null )
        {
            return true;
        }
        if( node.equals( sRoot ) )
        {
            return true;
        }

        if( isExpanded( node ) )
        {
            return isPathVisibleToRoot( node.getParent() );
        }

        return false;
    }

    /**
     * The child is always added to the tree model, but visibleList changes only when parentNode's
     * children are shown.
     */
    void insertNodeInto( final AbstractTreeTableNode childNode,
            final AbstractTreeTableNode parentNode )
    {
        // adds the child node to the parent at its insertion index
        final int childIndex = getInsertionIndex( childNode, parentNode );
        parentNode.insertChild( childNode, childIndex );

        if( !isPathVisibleToRoot( parentNode ) )
        {
            return;
        }

        final int insertionIndex = getVisibleInsertionIndex( parentNode, childIndex );
        // An out-of-range index is logged and the row is appended at the end instead.
        if( visibleList.isInBoundsOpen( insertionIndex ) )
        {
            visibleList.add( insertionIndex, childNode );
        }
        else
        {
            StringOut.format(
                    INSERT_WARN,
                    parentNode.getRowKey(),
                    childNode.getRowKey(),
                    childIndex,
                    insertionIndex,
                    visibleList.size() );
            visibleList.add( childNode );
        }

        // With a level set, only new nodes at or above that level expand. After collapseToLevel(3)
        // the limit is 2, so new level-3 nodes stay collapsed.
        if( expandOnInsert
                && (rowExpColLevel == Integer.MIN_VALUE || childNode.getLevel() <= rowExpColLevel) )
        {
            doExpansion( childNode );
        }
    }

    private int getInsertionIndex( AbstractTreeTableNode childNode,
            AbstractTreeTableNode parentNode )
    {
        // An All node is always placed first among its siblings.
        if( AbstractTreeTableNode.isAllNode( childNode ) )
        {
            return 0;
        }

        return INSERT_AT_TOP ? 0 : parentNode.getChildCount();
    }

    protected void clearNodes()
    {
        visibleList.clear();
    }

    /**
     * Removes the node from its parent.
     */
    public void removeNodeFromParent( AbstractTreeTableNode node )
    {
        final AbstractTreeTableNode parentNode = node.getParent();
        if( parentNode == null )
        {
            throw new IllegalArgumentException( "node does not have a parent." );
        }

        // Detach first so the node leaves the model even when no row has to be removed.
        node.removeFromParent();
        // This also clears the node's expanded flag. The prior state says whether descendant rows
        // follow the node's row.
        final boolean wasExpanded = node.collapse();

        if( !isPathVisibleToRoot( parentNode ) )
        {
            return;
        }

        /**
         * Get the index of the first visible child and the number of visible children, including
         * grand children. The total number visible includes those from expanded nodes. The difference
         * in indexes is the number to remove. Looking at the visible list, it can be noted that the
         * node path from the top node to a selected node will be contiguous.
         */
        final int visibleIndex = visibleList.indexOf( node );
        if( visibleIndex > -1 )
        {
            int numVisibleRows = 1;
            if( wasExpanded )
            {
                numVisibleRows += visibleChildCount( node.getChildren() );
            }
            // For a node at row 4 with two visible leaf children, rows 4 to 6 are cleared (end
            // index 7 is exclusive).
            final int endIndex = visibleIndex + numVisibleRows;
            visibleList.clearRange( visibleIndex, endIndex );
        }
    }

    void updateNode( AbstractTreeTableNode node )
    {
        final AbstractTreeTableNode parentNode = node.getParent();
        if( !isPathVisibleToRoot( parentNode ) )
        {
            return;
        }

        final int updateIndex = visibleList.indexOf( node );
        if( updateIndex > -1 )
        {
            visibleList.set( updateIndex, node );
        }
        else
        {
            StringOut.println( "<updateNode> Error: visibleList does not contain node="
                    + node.toString() );
        }
    }

    private void doExpansion( AbstractTreeTableNode node )
    {
        // The root has no row of its own, so it is never expanded here.
        if( node == sRoot )
        {
            return;
        }
        // Skips nodes already expanded and nodes whose row is hidden, because expandRow needs the
        // node's own row index.
        if( isExpanded( node ) || !isPathVisibleToRoot( node.getParent() ) )
        {
            return;
        }

        final int visibleIndex = visibleList.indexOf( node );
        if( visibleIndex > -1 )
        {
            setRowExpanded( node, visibleIndex );
        }
    }

    private void doCollapse( AbstractTreeTableNode node )
    {
        if( node == sRoot )
        {
            return;
        }
        if( !isExpanded( node ) || !isPathVisibleToRoot( node.getParent() ) )
        {
            return;
        }

        final int visibleIndex = visibleList.indexOf( node );
        if( visibleIndex > -1 )
        {
            setRowCollapsed( node, visibleIndex );
        }
    }

    /**
     * Called after the child is inserted into parentNode, so the range 0..childIndex counts only
     * earlier siblings. A parent without a row gives index -1, and rows count from 0.
     */
    private int getVisibleInsertionIndex( final AbstractTreeTableNode parentNode,
            final int childIndex )
    {
        final int parentIndex = visibleList.indexOf( parentNode );
        // Without grandchildren each earlier sibling takes one row: a parent at row 3 with
        // childIndex 2 gives row 6.
        if( !parentNode.isGrandparent() )
        {
            return parentIndex + childIndex + 1;
        }

        // count the visible rows of the siblings before the insertion point
        final int deeplyVisibleIndex = visibleChildCountInRange( parentNode.getChildren(), 0,
                childIndex );
        return parentIndex + deeplyVisibleIndex + 1;
    }

    /**
     * Returns the number of visible rows of the nodes in the given range, including their visible
     * descendants. Not counting the parent node if it is itself visible.
     * 
     * @param nodes
     * @param startIndex
     * @param endIndex
     * @return count
     */
    private int visibleChildCountInRange( final List<AbstractTreeTableNode> nodes,
            final int startIndex,
            final int endIndex )
    {
        int count = 0;
        for(int i = startIndex; i < endIndex; ++i )
        {
            final AbstractTreeTableNode node = nodes.get( i );
            if( isExpanded( node ) )
            {
                // we counted it directly, now count the children within
                count += visibleChildCount( node.getChildren() ) + 1;
            }
            else
            {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns the number of visible descendants. Not counting the parent node if it is itself visible.
     * 
     * @param nodes
     * @return count
     */
    private int visibleChildCount( final List<AbstractTreeTableNode> nodes )
    {
        // Two children, the first expanded with three leaf children, count as 1 + 3 + 1 = 5 rows.
        int count = 0;
        for( AbstractTreeTableNode node : nodes )
        {
            if( isExpanded( node ) )
            {
                // we counted it directly, now count the children within
                count += visibleChildCount( node.getChildren() ) + 1;
            }
            else
            {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns number of rows the passed in node occupies. Does this by adding the node's visible
     * children at the appropriate place into the visibleList. The internal node state is not
     * modified. Insertions into visibleList are directly at successive indexes.
     * 
     * @param parentNode
     * @param parentNodeIndex
     * @return numRows number of rows the passed in node occupies
     */
    private int expandRow( AbstractTreeTableNode parentNode, int parentNodeIndex )
    {
        if( parentNode.isLeaf() )
        {
            return 0;
        }

        // Each child goes right after the previous child's block of rows. The result counts
        // descendant rows only: a node at row 5 with two leaf children gets rows 6 and 7 and
        // returns 2.
        int insertIndex = parentNodeIndex;
        for(Iterator<AbstractTreeTableNode> iterator = parentNode.children(); iterator.hasNext();)
        {
            final AbstractTreeTableNode childNode = iterator.next();
            ++insertIndex;
            visibleList.add( insertIndex, childNode );

            // check to see if the child was expanded or not
            if( childNode.isExpanded() )
            {
                // Moving past the expanded child's rows keeps the next sibling after them.
                insertIndex += expandRow( childNode, insertIndex );
            }
        }

        return insertIndex - parentNodeIndex;
    }

    /**
     * Removes all descendants from the visibleList for the passed in node. Does not modify the
     * internal node state.
     * 
     * @param node
     * @param nodeIndex
     */
    private void collapseRow( AbstractTreeTableNode node, int nodeIndex )
    {
        if( node.isLeaf() )
        {
            return;
        }

        // Every child is removed at this same index; once a child and its rows are gone, the next
        // sibling slides into it.
        int removeIndex = nodeIndex + 1;
        for(Iterator<AbstractTreeTableNode> iterator = node.children(); iterator.hasNext();)
        {
            final AbstractTreeTableNode childNode = iterator.next();

            // check to see if the child was expanded or not
            if( childNode.isExpanded() )
            {
                // Descendants go before the child itself, because the recursion finds them from
                // the child's row at removeIndex.
                collapseRow( childNode, removeIndex );
            }

            visibleList.remove( removeIndex );
        }
    }

    public boolean isExpanded( AbstractTreeTableNode node )
    {
        return node.isExpanded();
    }

    public void setRowExpanded( AbstractTreeTableNode node, int visibleIndex )
    {
        node.expand();
        expandRow( node, visibleIndex );
    }

    public void setRowCollapsed( AbstractTreeTableNode node, int visibleIndex )
    {
        collapseRow( node, visibleIndex );
        node.collapse();
    }

    public void expandAll()
    {
        expandAll( sRoot, 0 );
    }

    public void collapseAll()
    {
        collapseAll( sRoot );
    }

    /**
     * Returns whether the top level (data) is expanded through the given level. If all nodes in that
     * level are expanded, returns true. Level 1 passed in will return whether all nodes in the parent
     * group are all expanded.
     * 
     * @param level
     */
    public boolean isLevelExpanded( int level )
    {
        return isNodeExpandedToLevel( sRoot, level );
    }

    /**
     * Returns whether the given node is expanded through the given level. If all nodes in that
     * level are expanded, returns true. Level 1 passed in will return whether all nodes in the parent
     * group are all expanded.
     * 
     * @param node
     * @param endLevel
     */
    public boolean isNodeExpandedToLevel( AbstractTreeTableNode node, int endLevel )
    {
        // Leaves and nodes deeper than endLevel count as expanded, which ends the descent.
        final boolean keepGoing = !node.isLeaf() && node.getLevel() <= endLevel;

        if( keepGoing )
        {
            boolean isNodeExpanded = false;
            for(Iterator<AbstractTreeTableNode> children = node.children(); children.hasNext();)
            {
                final AbstractTreeTableNode child = children.next();
                isNodeExpanded = isNodeExpandedToLevel( child, endLevel );
                if( !isNodeExpanded )
                {
                    return false;
                }
            }

            // The root counts as expanded since it has no row to toggle.
            return node != sRoot ? node.isExpanded() : true;
        }

        return true;
    }

    /**
     * Expands all nodes in the tree down to the given level. Level 1 expands all nodes in the parent
     * group.
     * 
     * @param level
     */
    public void expandToLevel( int level )
    {
        expandDownToLevel( sRoot, level );
        rowExpColLevel = level;
    }

    /**
     * Parents are expanded before their children, because doExpansion skips any node whose
     * parent's rows are hidden.
     */
    private void expandDownToLevel( AbstractTreeTableNode node, int endLevel )
    {
        if( node.isLeaf() )
        {
            return;
        }
        if( node.getLevel() <= endLevel )
        {
            doExpansion( node );
        }

        // The descent continues below endLevel, but those deeper nodes are not expanded.
        for(Iterator<AbstractTreeTableNode> children = node.children(); children.hasNext();)
        {
            final AbstractTreeTableNode child = children.next();
            expandDownToLevel( child, endLevel );
        }
    }

    /**
     * Collapses all nodes in the tree down to the given level. Level 1 collapses all non-leaf children
     * in the parent group.
     * 
     * @param level
     */
    public void collapseToLevel( int level )
    {
        collapseUpToLevel( sRoot, level );
        // Nodes at level and deeper are collapsed, so nodes inserted later expand only through
        // level - 1.
        rowExpColLevel = level - 1;
    }

    private void collapseUpToLevel( AbstractTreeTableNode node, int endLevel )
    {
        if( node.isLeaf() )
        {
            return;
        }

        // Children are collapsed before their parent; with the parent collapsed first, doCollapse
        // would skip them as hidden and they would stay expanded.
        for(Iterator<AbstractTreeTableNode> children = node.children(); children.hasNext();)
        {
            final AbstractTreeTableNode child = children.next();
            collapseUpToLevel( child, endLevel );
        }

        if( node.getLevel() >= endLevel )
        {
            doCollapse( node );
        }
    }

    /**
     * index is the row of node's next child; the root's first child is at row 0.
     */
    private void expandAll( AbstractTreeTableNode node, int index )
    {
        for(Iterator<AbstractTreeTableNode> children = node.children(); children.hasNext();)
        {
            final AbstractTreeTableNode child = children.next();
            if( !child.isLeaf() )
            {
                if( child.expand() )
                {
                    expandRow( child, index );
                }
                expandAll( child, index + 1 );
                index += visibleChildCount( child.getChildren() ) + 1;
            }
            else
            {
                ++index;
            }
        }
    }

    private void collapseAll( AbstractTreeTableNode node )
    {
        // If node has no row, as with the root, indexOf gives -1 and its first child is at row 0.
        int index = visibleList.indexOf( node ) + 1;
        for(Iterator<AbstractTreeTableNode> children = node.children(); children.hasNext();)
        {
            final AbstractTreeTableNode child = children.next();
            // Only direct children are collapsed. Deeper nodes keep their expanded flags, so
            // expanding a child again restores their rows.
            if( isExpanded( child ) )
            {
                setRowCollapsed( child, index );
            }
            // A collapsed child takes one row, so the next sibling is at the next index.
            ++index;
        }
    }

    public void setExpandOnInsertion( boolean isExpandOnInsert )
    {
        InvokeSwing.checkAccessThread();
        final boolean oldState = expandOnInsert;
        expandOnInsert = isExpandOnInsert;
        // Only a change of setting acts. Turning it on expands the whole tree; turning it off
        // collapses only the root's children.
        if( oldState != expandOnInsert )
        {
            if( !expandOnInsert )
            {
                collapseAll();
            }
            else
            {
                expandAll();
            }
        }
    }

    /**
     * Sorts the children of node recursively.
     * 
     * @param node
     * @param ordering
     */
    private void sortNode( AbstractTreeTableNode node, TreeTableNodeOrdering ordering )
    {
        if( !node.hasChildren() )
        {
            return;
        }
        final List<AbstractTreeTableNode> sortedChildNodes = node.getChildren()
                .stream()
                .sorted( ordering )
                .collect( Collectors.toList() );
        node.setSortedChildren( sortedChildNodes );

        for( AbstractTreeTableNode dataTreeTableNode : sortedChildNodes )
        {
            sortNode( dataTreeTableNode, ordering );
        }
    }

    /**
     * Sorts the children of node recursively and updates their rows in the view.
     * 
     * @param node
     * @param ordering
     */
    public void sortAtNode( AbstractTreeTableNode node, TreeTableNodeOrdering ordering )
    {
        sortNode( node, ordering );
        updateSortedChildren( node );
    }

    private void updateSortedChildren( AbstractTreeTableNode node )
    {
        if( visibleList.isEmpty() )
        {
            return;
        }
        if( !isPathVisibleToRoot( node ) )
        {
            return;
        }

        // get the set of children we need to replace
        accumulateVisibleChildrenFrom( node, workingPath );

        // replace the children at this level
        final int visibleStartIndex = visibleList.indexOf( node ) + 1;
        // Sorting does not change which nodes are visible, so the new order exactly refills the
        // rows already under node.
        final int visibleEndIndex = visibleStartIndex + workingPath.size();
        // If the range does not fit, no rows are written, but the buffer is still cleared.
        if( visibleList.isInBoundsRange( visibleStartIndex, visibleEndIndex ) )
        {
            for(int i = visibleStartIndex; i < visibleEndIndex; ++i )
            {
                visibleList.set( i, workingPath.get( i - visibleStartIndex ) );
            }
        }
        workingPath.clear();
    }

    /**
     * Descends into the expanded children of node and collects all rows traversed. accumulator is
     * filled in after this method completes.
     * 
     * @param node parent node of the children whose rows we wish to collect
     * @param accumulator the rows of the node's expanded children
     */
    private void accumulateVisibleChildrenFrom( AbstractTreeTableNode node,
            List<AbstractTreeTableNode> accumulator )
    {
        if( !node.hasChildren() )
        {
            return;
        }

        final List<AbstractTreeTableNode> children = node.getChildren();
        // Pre-order, each parent before its descendants, matching the row order of visibleList.
        for( AbstractTreeTableNode child : children )
        {
            if( isExpanded( child ) )
            {
                accumulator.add( child );
                accumulateVisibleChildrenFrom( child, accumulator );
            }
            else
            {
                accumulator.add( child );
            }
        }
    }

    public boolean isExpandOnInsertion()
    {
        return expandOnInsert;
    }
}
