package com.rentazo.fa.view.tm.table.tree;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Base tree node wrapping a TreeTableRow.
 */
public abstract class AbstractTreeTableNode implements TreeTableNode, Comparable<AbstractTreeTableNode> {
    /**
     * Resolved once when the class loads. Used as the title field whenever the tree column index
     * lies outside a row's column format.
     */
    private static final TMField DEFAULT_TREE_COLUMN_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65175");

    private static ImmutableList<AbstractTreeTableNode> EMPTY_CHILDREN = ImmutableList.of();
    final RowKey rowKey;
    AbstractTreeTableNode parent;
    TreeTableRow treeTableRow;
    /**
     * Stays null until first needed, so leaf nodes allocate no list. Use getLazyChildren() where a
     * list is required and a null check where it is not.
     */
    private List<AbstractTreeTableNode> children = null;
    /**
     * Holds one ColumnValue per field, created on first request and reused afterwards.
     */
    private Map<TMField, ColumnValue> columnValueCache = null;

    private boolean isExpanded = false;
    /**
     * Number of direct children that are currently expanded. Only expand, collapse and deleteChild
     * on the child side change it.
     */
    private int expandedChildren = 0;

    /**
     * Constructor - stores the TreeTableRow and, for the root node, creates an empty list of child nodes.
     *
     * @param treeTableRow
     *            the calculator row for this node
     */
    public AbstractTreeTableNode(TreeTableRow treeTableRow) {
        // rowKey must be assigned before isRoot() runs, because isRoot reads it through
        // getRowKey().
        this.treeTableRow = treeTableRow;
        this.rowKey = treeTableRow.getRowKey();
        // Only the root gets a child list up front, so a root with no children still has an empty
        // list rather than null.
        if (isRoot()) {
            getLazyChildren();
        }
    }

    /**
     * The existing list and map are cleared in place, so anyone holding the list from
     * getChildren() sees it become empty. expandedChildren is left unchanged.
     */
    public void invalidate() {
        // treeTableRow is kept; only children and cached column values are cleared
        if (children != null) {
            children.clear();
        }
        if (columnValueCache != null) {
            columnValueCache.clear();
        }
    }

    @Override
    public TreeTableRow getTreeTableRow() {
        return treeTableRow;
    }

    /**
     * Sets/replaces the existing treeTableRow with the specified treeTableRow
     *
     * @param treeTableRow
     *            the new row
     * @return the replaced row
     */
    public TreeTableRow setTreeTableRow(TreeTableRow treeTableRow) {
        TreeTableRow oldTreeTableRow = this.treeTableRow;
        this.treeTableRow = treeTableRow;
        return oldTreeTableRow;
    }


    /**
     * Null values are ignored. A non-null value must be a CalculatorValue, or the cast throws
     * ClassCastException. columnIndex may equal the format size but not exceed it. The value is
     * stored only when this node is an EditableTreeTableNode.
     */
    public void setColumnValue(Object value, int columnIndex) {
        if (value == null) {
            return;
        }
        ColumnFormat rowColumnFormat = treeTableRow.getColumnFormat();
        // the column index may be at most directly after the existing columnFormat
        if (columnIndex > rowColumnFormat.size() ||
                !rowColumnFormat.contains(((CalculatorValue) value).getField())) {
            return;
        }

        if (this instanceof EditableTreeTableNode) { // allow userEdit
            ((EditableTreeTableNode) this).setEditedValue((CalculatorValue) value);
        }
    }

    public CalculatorValue getValueByFieldId(TMField field) {
        return getTreeTableRow().getCalculatorValue(field);
    }

    public CalculatorValue getValueById(int fieldID) {
        TMField fid = TMFields.getFieldByIntegerKey(fieldID);
        return getTreeTableRow().getCalculatorValue(fid);
    }

    /**
     * Returns false when the row has no orders. Otherwise returns true as soon as any order's
     * message is pending-canceled or pending-completed.
     */
    public boolean hasCanceledOrCompletedPending() {
        if (!hasOrders()) {
            return false;
        }
        Iterator<OrderCalculatorProvider> iterator = treeTableRow.getRowComposite().getOrders().iterator();
        while (iterator.hasNext()) {
            OrderMessage pendingMessage = iterator.next().getOrderMessage();
            if (PendingCalculators.isPendingCanceled(pendingMessage)) {
                return true;
            }
            if (PendingCalculators.isPendingCompleted(pendingMessage)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRejectedPending() {
        if (!hasOrders()) {
            return false;
        }
        Iterator<OrderCalculatorProvider> iterator = treeTableRow.getRowComposite().getOrders().iterator();
        while (iterator.hasNext()) {
            OrderMessage pendingMessage = iterator.next().getOrderMessage();
            if (PendingCalculators.isPendingRejected(pendingMessage)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getDepth() {
        return rowKey.getLevel();
    }

    @Override
    public boolean isSummary() {
        return rowKey.getKeyDomain() == RowKey.KeyDomain.SUMMARY;
    }

    public int getLevel() {
        return rowKey.getLevel();
    }

    @Override
    public RowKey getRowKey() {
        return rowKey;
    }

    /**
     * The list is stored as given, not copied. It must be mutable, because insertChild and
     * deleteChild change it.
     */
    void setSortedChildren(List<AbstractTreeTableNode> sortedChildren) {
        this.children = sortedChildren;
    }

    @Override
    public int compareTo(AbstractTreeTableNode o) {
        return rowKey.compareTo(o.getRowKey());
    }

    public AbstractTreeTableNode getParent() {
        return parent;
    }

    public void setParent(AbstractTreeTableNode parent) {
        this.parent = parent;
    }

    /**
     * index must be between 0 and the child count, or ArrayList throws IndexOutOfBoundsException.
     * This does not update expandedChildren when an already expanded child is inserted.
     */
    public void insertChild(AbstractTreeTableNode child, int index) {
        getLazyChildren().add(index, child);
        if (child.getParent() != this) {
            child.setParent(this);
        }
    }

    boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Returns false and leaves the parent's counter alone when the node is already expanded, so
     * repeated calls never count it twice.
     */
    boolean expand() {
        if (isExpanded) {
            return false;
        }
        if (parent != null) {
            // tell parent that another child is expanded
            parent.expandedChildren++;
        }
        isExpanded = true;
        return true;
    }

    /**
     * Mirrors expand: the parent's counter is decremented only on a real state change.
     */
    boolean collapse() {
        if (!isExpanded) {
            return false;
        }
        if (parent != null) {
            parent.expandedChildren--;
        }
        isExpanded = false;
        return true;
    }

    boolean isGrandparent() {
        return expandedChildren > 0;
    }

    /**
     * The expanded count is reduced only if the child was actually in the list. The child's parent
     * is cleared even if it was not found, but not when this node has no child list at all.
     */
    public void deleteChild(AbstractTreeTableNode child) {
        if (children == null) {
            return;
        }
        if (getLazyChildren().remove(child)) {
            if (child.isExpanded) {
                // expanded child is deleted
                expandedChildren--;
            }
        }
        child.setParent(null);
    }

    /**
     * Requires a parent. A root or detached node has none, and parent.deleteChild would then throw
     * NullPointerException.
     */
    public void removeFromParent() {
        parent.deleteChild(this);
    }

    /**
     * Reads the field directly so that counting never allocates a list.
     */
    public int getChildCount() {
        return children != null ? children.size() : 0;
    }

    @Override
    public List<? extends TreeTableNode> getChildNodes() {
        return getLazyChildren();
    }

    public List<AbstractTreeTableNode> getChildren() {
        return getLazyChildren();
    }

    /**
     * Returns an iterator over a shared empty list instead of allocating a child list.
     */
    public Iterator<AbstractTreeTableNode> children() {
        if (this.children == null) {
            return EMPTY_CHILDREN.iterator();
        } else {
            return getLazyChildren().iterator();
        }
    }

    @Override
    public boolean hasChildren() {
        return !isLeaf();
    }

    /**
     * Whether or not this node is a leaf node in the tree
     *
     * @return true if this node is a leaf node
     */
    public boolean isLeaf() {
        return children == null || children.isEmpty();
    }

    // safe children getter - lazily instantiates children list if necessary
    private List<AbstractTreeTableNode> getLazyChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public boolean isRoot() {
        // 65488 is the id of the root field
        return (getRowKey().getField().getID() == 65488);
    }

    @Override
    public CalculatorValue getOrCalculateValue(TMField field) {

        return treeTableRow.getOrCalculateValue(field);
    }

    /**
     * Targets are searched before orders, so a field present in both comes from the first target
     * that has it. Returns null when no provider has the field.
     */
    @Override
    public OEField findOEField(int field) {
        OEField oeField = null;
        // Try the targets first
        RowComposite calculationComposite = treeTableRow.getRowComposite();
        Iterable<TargetCalculatorProvider> targets = calculationComposite.getTargets();
        for (TargetCalculatorProvider target : targets) {
            oeField = target.getOEField(field);
            if (oeField != null) {
                // We found what we needed break out and report back the OEField
                return oeField;
            }
        }

        // If we found what we need this code block won't be executed
        Iterable<OrderCalculatorProvider> orderCalculatorProviders = calculationComposite.getOrders();
        for (OrderCalculatorProvider orderCalculatorProvider : orderCalculatorProviders) {
            oeField = orderCalculatorProvider.getOEField(field);
            if (oeField != null) {
                // We found what we needed break out and report back the OEField
                return oeField;
            }
        }
        return oeField;
    }

    /**
     * The field as findOEField(int) finds it, when it is a long field.
     */
    public Optional<OEFieldLong> getOEFieldLong(int fieldId) {
        return Optional.ofNullable(findOEField(fieldId)).filter(OEFieldLong.class::isInstance).map(OEFieldLong.class::cast);
    }

    /**
     * The field as findOEField(int) finds it, when it is a string field.
     */
    public Optional<OEFieldString> getOEFieldString(int fieldId) {
        return Optional.ofNullable(findOEField(fieldId)).filter(OEFieldString.class::isInstance).map(OEFieldString.class::cast);
    }

    /**
     * The number of targets, orders and synthetics aggregated in this node's row.
     */
    public int getSize() {
        return treeTableRow.getRowComposite().getSize();
    }

    /**
     * Searches only the providers of the given domain. Any other domain returns null.
     */
    @Override
    public OEField findOEField(int fieldId, ProviderDomain domain) {
        OEField oeField = null;
        RowComposite calculationComposite = treeTableRow.getRowComposite();
        switch (domain) {
            case TARGET:
                Iterable<TargetCalculatorProvider> targets = calculationComposite.getTargets();
                for (TargetCalculatorProvider target : targets) {
                    oeField = target.getOEField(fieldId);
                    if (oeField != null) {
                        // We found what we needed break out and report back the OEField
                        return oeField;
                    }
                }
                break;
            case ORDER:
                Iterable<OrderCalculatorProvider> orderCalculatorProviders = calculationComposite.getOrders();
                for (OrderCalculatorProvider orderCalculatorProvider : orderCalculatorProviders) {
                    oeField = orderCalculatorProvider.getOEField(fieldId);
                    if (oeField != null) {
                        // We found what we needed break out and report back the OEField
                        return oeField;
                    }
                }
                break;
            default:
                // other domains are not handled here
                break;
        }
        return oeField;
    }

    @Override
    public boolean hasEditedOrCalculatedValue(TMField fid) {
        return hasEditedValue(fid) || hasCalculatedValue(fid);
    }

    @Override
    public boolean hasCalculatedValue(TMField fieldID) {
        return treeTableRow.hasCalculatorValue(fieldID);
    }

    /**
     * Whether this tree node wraps an empty row.
     *
     * @return true if the row composite is empty otherwise false
     */
    @Override
    public boolean isEmpty() {
        RowComposite composite = treeTableRow.getRowComposite();
        return composite.isEmpty();
    }

    /**
     * Returns an immutable snapshot. Later changes to the composite do not show through, and the
     * result cannot be modified.
     */
    @Override
    public Collection<TargetCalculatorProvider> getTargets() {
        RowComposite composite = treeTableRow.getRowComposite();
        return ImmutableList.copyOf(composite.getTargets());
    }

    @Override
    public Collection<OrderCalculatorProvider> getSynthetics() {
        RowComposite composite = treeTableRow.getRowComposite();
        return ImmutableList.copyOf(composite.getSynthetics());
    }

    @Override
    public Collection<OrderCalculatorProvider> getOrders() {
        RowComposite composite = treeTableRow.getRowComposite();
        return ImmutableList.copyOf(composite.getOrders());
    }

    @Override
    public boolean hasTargets() {
        return treeTableRow.hasTargets();
    }

    @Override
    public boolean hasOrders() {
        return treeTableRow.hasOrders();
    }

    @Override
    public boolean hasSynthetics() {
        return treeTableRow.hasSynthetics();
    }

    @Override
    public String getID() {
        RowComposite composite = treeTableRow.getRowComposite();
        return composite.getID();
    }

    /**
     * Counts a fresh copy of the targets, so each call copies the list.
     */
    @Override
    public int getNumTargets() {
        return Iterables.size(getTargets());
    }

    @Override
    public int getNumOrders() {
        return Iterables.size(getOrders());
    }

    @Override
    public boolean isHeadFor(Multileg multileg) {
        RowComposite composite = treeTableRow.getRowComposite();
        return composite.isHeadFor(multileg);
    }

    @Override
    public boolean isTailFor(Multileg multileg) {
        RowComposite composite = treeTableRow.getRowComposite();
        return composite.isTailFor(multileg);
    }

    /**
     * Returns the order side of the row
     *
     * @return the side code of the row
     */
    @Override
    public Integer getSide() {
        return treeTableRow.getSide();
    }

    @Override
    public String toString() {
        if (treeTableRow == null) {
            return "";
        }
        return treeTableRow.toString();
    }

    // === target accept updates ===

    /**
     * If the specified treeTableNode's row has no targets, this function is a no-op. Otherwise it passes the order
     * message of the first target together with the node to TargetUtil for processing the accepted target.
     *
     * @param treeTableNode
     *            the tree node to process
     */
    public static void processAcceptedTarget(AbstractTreeTableNode treeTableNode) {
        // Throws NullPointerException if the node has no row. Only the first target's message is
        // processed.
        TreeTableRow treeTableRow = Objects.requireNonNull(treeTableNode.getTreeTableRow());
        if (!treeTableRow.hasTargets()) {
            return;
        }

        treeTableRow.first(ProviderDomain.TARGET)
                .ifPresent(c -> TargetUtil.processAcceptedTargetMessage(c.getOrderMessage(), treeTableNode));
    }

    public static void updateCalculatedFieldsOnly(AbstractTreeTableNode treeTableNode) {
        TreeTableRow treeTableRow = Objects.requireNonNull(treeTableNode.getTreeTableRow());
        if (!treeTableRow.hasTargets()) {
            return;
        }

        treeTableRow.first(ProviderDomain.TARGET)
                .ifPresent(c -> TargetUtil.updateCalculatedFields(c.getOrderMessage(), treeTableNode));
    }

    /**
     * This checks for a change in the accepted state of the specified newTreeTableRow versus the oldTreeTableRow and if
     * so, calls {@link #processAcceptedTarget(AbstractTreeTableNode)}. Otherwise, if the target size changed, only the
     * calculated fields are updated.
     *
     * @param oldTreeTableRow
     *            the current calculatorRow
     * @param newTreeTableRow
     *            the received incoming calculatorRow
     * @param node
     *            the node to process
     */
    public static void processAcceptedTarget(TreeTableRow oldTreeTableRow,
                                             TreeTableRow newTreeTableRow,
                                             AbstractTreeTableNode node) {
        // An accept change takes precedence. A size change only triggers the lighter
        // calculated-field update. For example, accepted false→true runs the full processing,
        // while true→true with value 2→3 only updates calculated fields.
        if (!isTargetAcceptChange(oldTreeTableRow, newTreeTableRow)) {
            if (isTargetSizeChanged(oldTreeTableRow, newTreeTableRow)) {
                updateCalculatedFieldsOnly(node);
            }
            return;
        }
        processAcceptedTarget(node);
    }

    /**
     * Compares the field with integer key 36872 on both rows. If either value is null or empty,
     * this reports no change.
     */
    private static boolean isTargetSizeChanged(TreeTableRow oldTreeTableRow, TreeTableRow newTreeTableRow) {
        CalculatorValue oldSize = oldTreeTableRow.getOrCalculateValue(TMFields.getFieldByIntegerKey(36872));
        CalculatorValue newSize = newTreeTableRow.getOrCalculateValue(TMFields.getFieldByIntegerKey(36872));
        if (!oldSize.isNullOrEmpty() && !newSize.isNullOrEmpty()) {
            int oSize = oldSize.getInteger();
            int nSize = newSize.getInteger();
            return oSize != nSize;
        }
        return false;
    }

    /**
     * Only a transition from not accepted to accepted counts. A transition from accepted to not
     * accepted returns false.
     */
    private static boolean isTargetAcceptChange(TreeTableRow oldTreeTableRow, TreeTableRow newTreeTableRow) {
        boolean wasAccepted = oldTreeTableRow.isTargetAccepted();
        boolean isAccepted = newTreeTableRow.isTargetAccepted();
        // any change from not-accepted to accepted triggers processAcceptedTarget
        return wasAccepted != isAccepted && isAccepted;
    }

    // --- end target accept update specific functionality ---

    private static final String ROOT_ID = "ROOT_NODE";
    /**
     * The composite key uses the plain id, while the root row key built in createRootNode uses
     * "~ROOT_NODE~".
     */
    private static final RowKey ROOT_AGGREGATE_KEY = RowKey.builder()
            .id(ROOT_ID)
            .build();

    public static DefaultTreeTableNode createRootNode() {
        // Field id 65488 must match the id checked in isRoot(), so that the constructor treats
        // this node as the root.
        TMField rootField = new TMField.TMFieldBuilder(65488)
                .title(ROOT_ID).stringId(ROOT_ID).build();
        RowKey rootKey = RowKey.builder()
                .id("~"+ROOT_ID+"~")
                .title(ROOT_ID)
                .field(rootField)
                .keyDomain(RowKey.KeyDomain.ROOT)
                .build();

        RowComposite rootComposite = createRootComposite();
        TreeTableRow rootTTR = new TreeTableRow(rootKey, ColumnFormat.builder().add(rootField).build(), ImmutableMap.of(),
                rootComposite);
        return new DefaultTreeTableNode(rootTTR);
    }

    private static RowComposite createRootComposite() {
        return new DefaultRowComposite(ROOT_AGGREGATE_KEY, RowKey.KeyDomain.ROOT);
    }

    public static boolean isMultilegHeadNode(AbstractTreeTableNode node, Multileg multileg) {
        return node.getTreeTableRow().getRowComposite().isHeadFor(multileg);
    }

    public static boolean isMultilegTailNode(AbstractTreeTableNode node, Multileg multileg) {
        return node.getTreeTableRow().getRowComposite().isTailFor(multileg);
    }

    /**
     * Returns the key's title for summary rows or rows on the summary-all field, and an empty
     * string for all other rows.
     */
    private static String createTitle(RowKey rowKey) {
        boolean isTitle = (Objects.equals(rowKey.getKeyDomain(), RowKey.KeyDomain.SUMMARY) ||
                Objects.equals(rowKey.getField(), TMFields.getSummaryAllField()));
        return isTitle ? rowKey.getTitle() : "";
    }

    /**
     * Get a CalculatorValue representing the node's title value in the tree column. Summary rows get their row key
     * title, all other rows an empty title.
     *
     * @param treeTableNode
     *            the cell-node to get the title value for
     * @param columnIndex
     *            the index of the tree column; if outside the column format, the default tree column field is used
     * @return the title CalculatorValue for the specified node
     */
    public static CalculatorValue getTitleCalculatorValue(AbstractTreeTableNode treeTableNode, int columnIndex) {
        RowKey rowKey = treeTableNode.getRowKey();
        ColumnFormat columnFormat = treeTableNode.getTreeTableRow().getColumnFormat();
        String titleValue = rowKey.getKeyDomain() == RowKey.KeyDomain.SUMMARY ? createTitle(rowKey) : "";
        // Any index at or beyond the column format size falls back to DEFAULT_TREE_COLUMN_FIELD.
        TMField titleFid = columnIndex < columnFormat.size() ? columnFormat.get(columnIndex) : DEFAULT_TREE_COLUMN_FIELD;
        return CalculatorValues.stringValue(titleFid, titleValue);
    }

    /**
     * True only for a summary row at level 0 whose key field is the summary-all field.
     */
    public static boolean isAllNode(AbstractTreeTableNode treeTableNode) {
        if (!treeTableNode.isSummary()) {
            return false;
        }
        if (treeTableNode.getLevel() > 0) {
            return false;
        }
        TMField rowField = treeTableNode.getRowKey().getField();
        return Objects.equals(rowField, TMFields.getSummaryAllField());
    }

    /**
     * An edited value takes precedence over the row's value. A missing value becomes a null
     * CalculatorValue, because ColumnValue rejects null. The cached ColumnValue is updated in
     * place, so references already handed out keep tracking the field.
     */
    public ColumnValue getColumnValue(TMField field) {
        CalculatorValue value;
        if (hasEditedValue(field)) {
            value = getEditedValue(field);
        } else {
            value = getValueByFieldId(field);
        }

        if (value == null) {
            value = CalculatorValues.nullValue(field);
        }

        if (columnValueCache == null) {
            columnValueCache = new HashMap<>();
        }
        ColumnValue columnValue = columnValueCache.get(field);

        if (columnValue == null) {
            columnValue = new ColumnValue(this, value);
            columnValueCache.put(field, columnValue);
        } else {
            columnValue.setCalculatorValue(value);
        }

        return columnValue;
    }

    /**
     * Gets the ColumnValue for the field of the given calculator value and sets the value on it.
     *
     * @param calculatorValue
     *            the calculator value with which to obtain a column value and set its new calculatorValue
     * @return the ColumnValue which was gotten or (created) set
     */
    public ColumnValue getAndSetColumnValue(CalculatorValue calculatorValue) {
        // The value's own field selects the cache entry. The given value then replaces whatever
        // getColumnValue just set.
        ColumnValue columnValue = getColumnValue(calculatorValue.getField());
        columnValue.setCalculatorValue(calculatorValue);

        return columnValue;
    }
}
