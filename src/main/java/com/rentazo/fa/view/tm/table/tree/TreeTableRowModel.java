/*
 * Keeps a tree of row nodes for a Swing table, indexed by row key, and flattens it into a Glazed
 * Lists event list that both the table model and the selection model read. Incoming rows either
 * update a known node in place or are inserted under their parent, and any missing ancestors are
 * created as blank placeholder rows. Removal detaches nodes, drops them from the key map and
 * disposes their pairs calculators. Sorting is deferred: a change marks one node and restarts a
 * 100 ms one-shot Swing timer that later sorts that node's children, while comparator or format
 * changes resort the whole tree at once. Node updates posted on a shared static event bus refresh
 * the matching table row, and many public mutators first call InvokeSwing.checkAccessThread.
 */
package com.rentazo.fa.view.tm.table.tree;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.collections.MapIndexList;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.PairsTMUtil;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.table.SortableCollection;
import com.rentazo.fa.view.tm.table.ext.TableComparatorChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.Timer;

/**
 * This class represents the backend and abstracts away direct calls to
 * model/backend objects.
 * 
 * Supports inserting, updating, and removing rows in/from the table model.
 * 
 * Provides access to the underlying 'backend' collection of nodes and the
 * model's associated event list and selection model.
 * 
 */
public class TreeTableRowModel implements SortableCollection<AbstractTreeTableNode>, ActionListener {

    /**
     * Shared by every instance: each model registers in the constructor and unregisters in
     * cleanup, so every live model receives every posted node and must filter out nodes it does
     * not own.
     */
    static final EventBus ROW_UPDATE_EVENT_BUS = new EventBus();
    /**
     * Used whenever no comparator is set; the empty default sorting fields make the change check
     * in updateNode loop over nothing.
     */
    static final TreeTableNodeOrdering DEFAULT_ORDERING = new TreeTableNodeOrdering();
    static final SortingFields DEFAULT_SORTING_FIELDS = new SortingFields();

    /**
     * The flat list that the table model and selection model both read; it is also wrapped by
     * visibleList, which the tree node list writes into.
     */
    private final BasicEventList<AbstractTreeTableNode> basicList;
    private final MapIndexList<AbstractTreeTableNode> visibleList;
    private final DefaultEventTableModel<AbstractTreeTableNode> tableModel;
    /**
     * Invisible root and parent of every row whose key has no parent key; it is never stored in
     * allNodes.
     */
    private final AbstractTreeTableNode sRoot;
    /**
     * Holds every node by row key, including placeholder ancestors built by createParentNode, so a
     * later real row for such a key updates the placeholder in place.
     */
    private final HashMap<RowKey, AbstractTreeTableNode> allNodes;
    private final TreeTableNodeList treeModel;
    private final DefaultEventSelectionModel<AbstractTreeTableNode> eventSelectionModel;

    private final TMView tmView;
    private TreeTableFormat treeTableFormat;

    private TableComparatorChooser<AbstractTreeTableNode> tcc;
    /**
     * A null comparator turns sorting off: sortNode returns early and no deferred sort is ever
     * scheduled.
     */
    private Comparator<AbstractTreeTableNode> comparator = null;
    private TreeTableNodeOrdering ordering = DEFAULT_ORDERING;
    private SortingFields sortingFields = DEFAULT_SORTING_FIELDS;

    private int treeColumnIndex = 0;

    /**
     * When non-empty, these fields replace the chooser's sort columns in getTccSortingFields, with
     * none treated as reversed.
     */
    private final List<TMField> freezeSortFields = new ArrayList<>();
    /**
     * The single node whose children await a deferred sort; null when nothing is pending, sRoot
     * when the whole tree is pending.
     */
    private AbstractTreeTableNode sortNode = null;
    /**
     * One-shot 100 ms timer; each restart pushes the sort back, so a burst of updates causes just
     * one sort once it goes quiet.
     */
    private final Timer sortTimer;

    /**
     * Reused buffer and also the collection addRows returns, so the next addRows or clearRows call
     * empties what a caller received; callers that keep the result must copy it.
     */
    private final List<AbstractTreeTableNode> addNodesCache = new ArrayList<>();

    private final DebugId debug;

    public TreeTableRowModel(final TreeTableFormat treeTableFormat, final TMView tmView) {
        basicList = new BasicEventList<AbstractTreeTableNode>();
        visibleList = new MapIndexList<AbstractTreeTableNode>(basicList);
        sRoot = AbstractTreeTableNode.createRootNode();
        allNodes = new HashMap<RowKey, AbstractTreeTableNode>();
        treeModel = new TreeTableNodeList(sRoot, visibleList);
        eventSelectionModel = new DefaultEventSelectionModel<AbstractTreeTableNode>(basicList);

        this.treeTableFormat = treeTableFormat;
        this.tmView = tmView;
        // The timer's listener is this model, so when it fires actionPerformed sorts the pending
        // node.
        sortTimer = new Timer(100, this);
        sortTimer.setRepeats(false);

        this.tableModel = new DefaultEventTableModel<AbstractTreeTableNode>(basicList, treeTableFormat.getTableFormat());
        // From here on the model receives node posts through handleExternalNodeUpdate until
        // cleanup unregisters it.
        ROW_UPDATE_EVENT_BUS.register(this);
        this.debug = DebugId.fromClass(this).showHashCode(this).showAttribute(tmView).toDebugId();
    }

    /**
     * Ensure there are no leaks here!
     */
    public void cleanup() {
        // Unregistering first stops bus posts from reaching a model whose maps and list are being
        // cleared and disposed.
        InvokeSwing.checkAccessThread();
        ROW_UPDATE_EVENT_BUS.unregister(this);
        clearRows();
        tableModel.dispose();
        eventSelectionModel.dispose();
        freezeSortFields.clear();
        treeTableFormat = null;
        tcc = null;
    }

    public DefaultEventTableModel<AbstractTreeTableNode> getEventModel() {
        return tableModel;
    }

    public EventList<AbstractTreeTableNode> getEventList() {
        return basicList;
    }

    public DefaultEventSelectionModel<AbstractTreeTableNode> getEventSelectionModel() {
        return eventSelectionModel;
    }

    public void setTreeTableFormat(final TreeTableFormat treeTableFormat) {
        this.treeTableFormat = treeTableFormat;
        tableModel.setTableFormat(treeTableFormat.getTableFormat());
        // Sorting fields are recomputed against the new format; if they equal the current ones
        // (same fields, order and reversal), nothing is resorted.
        final SortingFields newSortingFields = getTccSortingFields();
        if (!newSortingFields.equals(sortingFields)) {
            // No sort columns left: everything returns to defaults and the comparator is dropped,
            // which also turns off later deferred sorts.
            if (newSortingFields.isEmpty()) {
                sortingFields = DEFAULT_SORTING_FIELDS;
                ordering = DEFAULT_ORDERING;
                comparator = null;
            } else {
                sortingFields = newSortingFields;
                ordering = new TreeTableNodeOrdering(comparator);
            }
            // have to force node sort now
            sortNodeNow(sRoot);
        }
    }

    /**
     * Returns the touched nodes in processing order, placeholders included: for known row A, then
     * new row C whose parent B is unknown, the result is A, B, C.
     */
    public Collection<AbstractTreeTableNode> addRows(final Collection<TreeTableRow> treeTableRows) {
        addNodesCache.clear();
        AbstractTreeTableNode addNode;
        for (final TreeTableRow treeTableRow : treeTableRows) {
            addNode = allNodes.get(treeTableRow.getRowKey());
            if (addNode != null) {  // an already known row is updated in place
                updateNode(addNode, treeTableRow);
            } else {
                addNode = addRow(treeTableRow);
            }
            if (addNode != null) {
                addNodesCache.add(addNode);
            }
        }
        return addNodesCache;
    }

    /**
     * The node is put into allNodes before its parent is resolved; only its immediate parent gets
     * a deferred resort, not any newly created ancestors.
     */
    private AbstractTreeTableNode addRow(final TreeTableRow treeTableRow) {
        final RowKey rowKey = treeTableRow.getRowKey();
        final AbstractTreeTableNode treeTableNode = createTreeTableNode(treeTableRow);
        allNodes.put(rowKey, treeTableNode);
        // insert and invalidate/sort Parent
        final RowKey parentKey = rowKey.getParentKey();
        AbstractTreeTableNode parentNode;
        if (parentKey != null) {
            parentNode = allNodes.get(parentKey);
            if (parentNode == null) {
                // need to create parent node
                parentNode = createParentNode(parentKey, treeTableRow.getColumnFormat());
            }
        } else {
            parentNode = sRoot;
        }
        treeModel.insertNodeInto(treeTableNode, parentNode);
        sortNode(parentNode);
        return treeTableNode;
    }

    /**
     * Recurses up the key chain; each missing ancestor gets an empty value map, the child's column
     * format and a default composite, and is added to addNodesCache when created. Insertion
     * happens after the recursion returns, so ancestors attach top-down: for key C with unknown B
     * and A, B is created, A is created and inserted under sRoot, then B is inserted under A.
     * Existing nodes are not reinserted, though the walk still continues up to sRoot.
     */
    private AbstractTreeTableNode createParentNode(final RowKey rowKey, final ColumnFormat columnFormat) {
        boolean isNewNode = false;
        AbstractTreeTableNode parentNode = allNodes.get(rowKey);
        if (parentNode == null) {
            // create the missing node
            final TreeTableRow treeTableRow = new TreeTableRow(rowKey,
                                                               columnFormat,
                                                               ImmutableMap.<TMField, CalculatorValue>of(),
                                                               new DefaultRowComposite(rowKey, rowKey.getKeyDomain()));
            parentNode = createTreeTableNode(treeTableRow);
            allNodes.put(rowKey, parentNode);
            addNodesCache.add(parentNode);
            isNewNode = true;
        }
        final AbstractTreeTableNode childNode = parentNode;
        final RowKey parentKey = rowKey.getParentKey();
        parentNode = (parentKey != null) ? createParentNode(parentKey, columnFormat) : sRoot;
        if (isNewNode) {
            treeModel.insertNodeInto(childNode, parentNode);
        }
        return childNode;
    }

    /**
     * Get the node type for the current view. Most views use a default node,
     * the target, portfolio details and task target views use editable nodes.
     *
     * @param treeTableRow Row to make a node for.
     * @return New node for the row
     */
    private AbstractTreeTableNode createTreeTableNode(final TreeTableRow treeTableRow) {
        AbstractTreeTableNode treeTableNode;
        // Nodes for the three listed views are editable, which makes updateNode pass their row
        // changes through processAcceptedTarget.
        switch (tmView) {
            case TARGETS_DETAILS:
            case PORTFOLIO_DETAILS:
            case TASKS_TARGETS:
                treeTableNode = new EditableTreeTableNode(treeTableRow);
                break;
            default:// not specialized
                treeTableNode = new DefaultTreeTableNode(treeTableRow);
        }
        return treeTableNode;
    }

    @Override
    public void actionPerformed(final ActionEvent e) { // sort timer fired
        // Swing timers fire on the event dispatch thread, so this sort runs there, on whichever
        // node was marked last.
        sortNodeNow(sortNode);
    }

    // mark the node to be resorted, but wait briefly until updates stop
    // coming and then do the actual sorting of the node
    private void sortNode(final AbstractTreeTableNode node) {
        // Only one node is tracked: a pending sRoot is kept, a node whose parent is pending leaves
        // the mark unchanged, and any other node replaces the marked one. Each call restarts the
        // timer either way.
        if (comparator == null) {
            return;
        }
        // unless the whole tree is already pending, pick this node
        // unless its parent is already pending
        if (sRoot != sortNode) {
            final AbstractTreeTableNode parentNode = node.getParent();
            if ((parentNode == null) || (parentNode != sortNode)) {
                sortNode = node;
            }
        }
        sortTimer.restart();
    }

    /**
     * The parameter shadows the field; the field is cleared and the timer stopped even when no
     * sort runs, so a forced sort also cancels the pending one.
     */
    private void sortNodeNow(AbstractTreeTableNode sortNode) {
        if ((sortNode != null) && (ordering != null)) {
            treeModel.sortAtNode(sortNode, ordering);
        }
        this.sortNode = null;
        sortTimer.stop();
    }

    /**
     * Updates the underlying data collection backing the table with one
     * of the updated Rows (in place).
     */
    void updateRows(final Collection<TreeTableRow> updatedRows) {
        // Rows with unknown keys give a null node, which updateNode ignores silently.
        for (final TreeTableRow updatedRow : updatedRows) {
            updateNode(allNodes.get(updatedRow.getRowKey()), updatedRow);
        }
    }

    // refreshes the visible row of a node posted on the row update bus
    @Subscribe
    public void handleExternalNodeUpdate(final AbstractTreeTableNode node) {
        InvokeSwing.checkAccessThread();
        if (node == null) {
            return;
        }
        // The node must be the exact instance this model holds for its key; that identity check is
        // how a model ignores nodes posted for other models on the shared bus.
        final AbstractTreeTableNode updateNode = allNodes.get(node.getRowKey());
        if (updateNode == null) {
            return;
        }
        if (updateNode != node) {
            return;
        }
        final int index = visibleList.indexOf(node);
        if (index < 0) {
            return;
        }
        // Writing the node back at its own index is the step that signals the row change; nodes
        // not in the visible list (index below zero) are skipped.
        visibleList.set(index, node);
    }

    private void updateNode(final AbstractTreeTableNode node, final TreeTableRow newTreeTableRow) {
        if (node == null) {
            return;
        }
        // The previous row is returned here and is needed both for the sort check and for
        // disposing the old pairs calculator.
        final TreeTableRow oldTreeTableRow = node.setTreeTableRow(newTreeTableRow);
        if (node.isEditable()) {
            AbstractTreeTableNode.processAcceptedTarget(oldTreeTableRow, newTreeTableRow, node);
        }
        treeModel.updateNode(node);
        // check if this node's parent should be resorted because
        // any of sorting column values changed
        for (final TMField fid : sortingFields) {
            final CalculatorValue oldValue = oldTreeTableRow.getCalculatorValue(fid);
            final CalculatorValue newValue = newTreeTableRow.getCalculatorValue(fid);
            // check if a resort of node's parent is needed for any single column update
            if (!shouldSort(oldValue, newValue)) {
                continue;
            }
            AbstractTreeTableNode sortNode = node.getParent();
            if (sortNode == null) {
                sortNode = sRoot;
            }
            sortNode(sortNode);
            break;
        }
        // remove possible pairs calculator
        PairsTMUtil.disposePairsCalculatorProvider(oldTreeTableRow, newTreeTableRow);
    }

    /**
     * Removes a single node from model.
     *
     * @param rowKey IdFields used to identify cached node (old treetableNode)
     * @return the old treetablenode that was previously mapped to cache/tmodel index value
     */
    public AbstractTreeTableNode removeRow(final RowKey rowKey) {
        // Returns null for an unknown key; a pending sort on this node is cancelled so the timer
        // will not sort a detached node.
        InvokeSwing.checkAccessThread();
        final AbstractTreeTableNode removedNode = allNodes.remove(rowKey);

        if (removedNode != null) {
            if (removedNode == sortNode) {
                sortNode = null;
                sortTimer.stop();
            }
            final AbstractTreeTableNode parentNode = removedNode.getParent();
            // A node with no parent is dropped from the map only, and no resort is scheduled.
            if (parentNode != null) {
                treeModel.removeNodeFromParent(removedNode);
                // sort the parent
                sortNode(parentNode);
            }

            // remove possible pairs calculator
            PairsTMUtil.disposePairsCalculatorProvider(removedNode.getTreeTableRow());
        }
        return removedNode;
    }

    /**
     * Remove the specified rows from the TreeTableRowModel. If a row to remove has children,
     * then remove the children first.
     *
     * @param rowKeys List of RowKeys to remove
     */
    public void removeRows(final Collection<RowKey> rowKeys) {
        // Each node's descendants are removed first so the node becomes a leaf before it is
        // detached; pairs calculators are disposed and the key removed even when detaching fails.
        // Unlike removeRow, no resort of the parent is scheduled.
        InvokeSwing.checkAccessThread();
        for (final RowKey rowKey : rowKeys) {
            final AbstractTreeTableNode node = allNodes.get(rowKey);
            if (node == null) {
                continue;
            }
            if (!node.isLeaf()) {
                removeChildNodes(node);
            }

            if (node.isLeaf()) {
                if (node.getParent() != null) {
                    treeModel.removeNodeFromParent(node);
                } else {
                    // Should never get here!!
                    debug.errorFormat("<removeRows> Failed to remove node.  Node's parent is NULL. node=%s, rowKey=%s",
                                      node.toString(),
                                      rowKey.toString());
                }
            } else {
                // Should never get here!!
                debug.errorFormat("<removeRows> Failed to remove node. Node still has children.  node=%s, rowKey=%s, children=%s",
                                  node.toString(),
                                  rowKey.toString(),
                                  node.getChildren().toString());
            }

            // remove possible pairs calculator
            PairsTMUtil.disposePairsCalculatorProvider(node.getTreeTableRow());

            allNodes.remove(rowKey);
        }
    }

    /**
     * Remove all children of the specified parent
     *
     * @param parentNode Node whose children need to be removed
     */
    private void removeChildNodes(final AbstractTreeTableNode parentNode) {
        // A snapshot of the children is iterated, so detaching them does not change the list being
        // walked; recursion removes grandchildren before their parent.
        final List<AbstractTreeTableNode> children = ImmutableList.copyOf(parentNode.getChildren());
        for (AbstractTreeTableNode child : children) {
            if (!child.isLeaf()) {
                removeChildNodes(child);
            }
            if (child.getParent() != null) {
                treeModel.removeNodeFromParent(child);
            }
            allNodes.remove(child.getRowKey());
            PairsTMUtil.disposePairsCalculatorProvider(child.getTreeTableRow());
        }
    }

    /**
     * Removes all rows for model's map + rows and clears
     * event list of tNodes.
     */
    public void clearRows() {
        InvokeSwing.checkAccessThread();
        debug.info("<clearRows> CLEARED all nodes and row caches.");
        addNodesCache.clear();
        // Calculators are disposed before allNodes is cleared, since the map is the only handle on
        // every node.
        sRoot.invalidate();
        treeModel.clearNodes();
        // remove possible pairs calculator for affected rows
        for (AbstractTreeTableNode node : allNodes.values()) {
            if (node != null) {
                PairsTMUtil.disposePairsCalculatorProvider(node.getTreeTableRow());
            }
        }
        allNodes.clear();
        visibleList.clear();
    }

    public void setTreeColumn(final int treeColumnIndex) {
        InvokeSwing.checkAccessThread();
        this.treeColumnIndex = treeColumnIndex;
    }

    public int getTreeColumnIndex() {
        return this.treeColumnIndex;
    }

    /**
     * Only stored; it is read the next time sorting fields are recomputed and causes no resort
     * itself.
     */
    void setTableComparatorChooser(final TableComparatorChooser<AbstractTreeTableNode> tcc) {
        this.tcc = tcc;
    }

    /**
     * Copied into the model's own list; it takes effect on the next setComparator or
     * setTreeTableFormat call, not immediately.
     */
    public void setFreezeSortFields(final List<TMField> freezeSortFields) {
        this.freezeSortFields.clear();
        this.freezeSortFields.addAll(freezeSortFields);
    }

    /**
     * Frozen fields take priority, then no chooser gives empty fields, otherwise chooser columns
     * map to fields in sort order. Columns at or beyond the column count are skipped: with five
     * columns and sorting columns 2 and 7, column 2 reversed, the result is field 2 only, marked
     * reversed.
     */
    private SortingFields getTccSortingFields() {
        if (!freezeSortFields.isEmpty()) {
            return new SortingFields(freezeSortFields, ImmutableSet.<TMField>of());
        }
        if (tcc == null) {
            return DEFAULT_SORTING_FIELDS;
        }
        final List<Integer> sortingColumns = tcc.getSortingColumns();
        final ImmutableList.Builder<TMField> sortingFieldsBuilder = ImmutableList.builder();
        final ImmutableSet.Builder<TMField> reversedFieldsBuilder = ImmutableSet.builder();
        TMField fid;
        int columnCount = treeTableFormat.getColumnCount();
        for (Integer sortedColumn : sortingColumns) {
            final int columnIndex = sortedColumn;
            if (columnIndex < columnCount) {
                fid = treeTableFormat.getFieldByModelIndex(columnIndex);
                sortingFieldsBuilder.add(fid);
                if (tcc.isColumnReverse(columnIndex)) {
                    reversedFieldsBuilder.add(fid);
                }
            }
        }
        return new SortingFields(sortingFieldsBuilder.build(), reversedFieldsBuilder.build());
    }

    @Override
    public void setComparator(final Comparator<AbstractTreeTableNode> comparator) {
        // Every call, null included, resorts the entire tree immediately; a null comparator resets
        // ordering and fields to the defaults.
        InvokeSwing.checkAccessThread();
        this.comparator = comparator;
        SortingFields sortingFields = TreeTableRowModel.DEFAULT_SORTING_FIELDS;
        if (comparator != null) {
            sortingFields = getTccSortingFields();
        }
        this.ordering = (comparator == null) ? DEFAULT_ORDERING : new TreeTableNodeOrdering(comparator);
        this.sortingFields = sortingFields;
        sortNodeNow(sRoot); // just resort entire tree here
    }

    @Override
    public Comparator<? super AbstractTreeTableNode> getComparator() {
        return comparator;
    }

    ImmutableList<AbstractTreeTableNode> getTreeTableNodesCopy() {
        // An unordered snapshot of every keyed node, placeholders included and sRoot excluded.
        return ImmutableList.copyOf(allNodes.values());
    }

    // treelist handling
    public void setAllExpanded() {
        InvokeSwing.checkAccessThread();
        treeModel.expandAll();
    }

    public void setAllCollapsed() {
        InvokeSwing.checkAccessThread();
        treeModel.collapseAll();
    }

    public void setLevelExpanded(final int level) {
        InvokeSwing.checkAccessThread();
        treeModel.expandToLevel(level);
    }

    public void setLevelCollapsed(final int level) {
        InvokeSwing.checkAccessThread();
        treeModel.collapseToLevel(level);
    }

    public boolean isLevelExpanded(final int level) {
        InvokeSwing.checkAccessThread();
        return treeModel.isLevelExpanded(level);
    }

    /**
     * Walks parent links up to sRoot, then reverses: for C under B under sRoot the result is
     * sRoot, B, C. The node must be attached beneath sRoot, or the walk reaches a null parent.
     */
    List<AbstractTreeTableNode> getPathToRoot(final AbstractTreeTableNode pathNode) {
        final ImmutableList.Builder<AbstractTreeTableNode> pathBuilder = ImmutableList.builder();
        AbstractTreeTableNode node = pathNode;
        while (node != sRoot) {
            pathBuilder.add(node);
            node = node.getParent();
        }
        pathBuilder.add(sRoot);
        return pathBuilder.build().reverse();
    }

    public AbstractTreeTableNode getTreeTableNode(final int rowIndex) {
        // The index is a row of the flattened list the table shows, not a position in allNodes.
        return visibleList.get(rowIndex);
    }

    public AbstractTreeTableNode getTreeTableNode(final RowKey rowKey) {
        return allNodes.get(rowKey);
    }

    public void setExpandOnInsertion(final boolean isExpandOnInsert) {
        InvokeSwing.checkAccessThread();
        treeModel.setExpandOnInsertion(isExpandOnInsert);
    }

    public boolean isExpandOnInsertion() {
        return treeModel.isExpandOnInsertion();
    }

    public NTreeList getTreeList() {
        return treeModel;
    }

    /**
     * True when exactly one value is null or compareTo is non-zero: null to 5 gives true, 5 to 5
     * false. Reaching compareTo means oldValue is non-null, since both null-case checks come
     * first.
     */
    static boolean shouldSort(final CalculatorValue oldValue, final CalculatorValue newValue) {
        if ((oldValue == null) && (newValue == null)) {
            return false;
        }
        boolean doSort = ((oldValue == null) && (newValue != null));
        if (!doSort) {
            doSort = ((oldValue != null) && (newValue == null));
        }
        if (!doSort) {
            doSort = oldValue.compareTo(newValue) != 0;
        }
        return doSort;
    }

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        // Only the row-expanded property is forwarded to the tree list; any other name is silently
        // ignored.
        if (propertyName.equals(TreeTableNodeList.PROPERTY_ROW_EXPANDED)) {
            treeModel.addPropertyChangeListener(propertyName, listener);
        }
    }

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        if (propertyName.equals(TreeTableNodeList.PROPERTY_ROW_EXPANDED)) {
            treeModel.removePropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * Sort fields in priority order plus the set of reversed ones, both copied into immutable
     * collections. Equality covers both parts, so a direction change alone counts as a change in
     * setTreeTableFormat, and hashCode combines the same two parts to stay consistent with equals.
     */
    public static class SortingFields extends ForwardingList<TMField> {
        final List<TMField> delegate;
        final Set<TMField> reversedFields;

        public SortingFields(final Iterable<TMField> sortedFields, final Iterable<TMField> reversedFields) {
            this.delegate = ImmutableList.copyOf(sortedFields);
            this.reversedFields = ImmutableSet.copyOf(reversedFields);
        }

        public SortingFields() {
            this.delegate = ImmutableList.of();
            this.reversedFields = ImmutableSet.of();
        }

        public boolean isReversed(final TMField field) {
            return reversedFields.contains(field);
        }

        @Override
        public boolean equals(final Object object) {
            if (object == this) {
                return true;
            } else if (object instanceof SortingFields == false) {
                return false;
            }
            final SortingFields other = (SortingFields) object;
            return other.delegate.equals(delegate) && other.reversedFields.equals(reversedFields);
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + delegate.hashCode();
            result = 31 * result + reversedFields.hashCode();
            return result;
        }

        /**
         * List operations, including the iteration in updateNode, go to the immutable field list,
         * so the list cannot be changed through this object.
         */
        @Override
        protected List<TMField> delegate() {
            return delegate;
        }
    }

}
