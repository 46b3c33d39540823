/*
 * Shows the frozen columns of a tree table in a second JTable that shares the main table's event
 * list, row selection model and tree model, so both panes show, select and expand the same rows.
 * The constructor copies font and row height from the delegate table and keeps them in step
 * through property-change events. setColumnFormat rebuilds the columns, the sort chooser and the
 * tree column whenever the frozen fields change. Column filters are forwarded to the delegate's
 * filter provider and also mirrored in a local multimap, which is pushed back after each rebuild
 * and answers per-column filter queries. Colors, nodes and formatting hints come from the delegate
 * tree table, and templates are saved and loaded through string keys built from the template name.
 */
package com.rentazo.fa.view.tm.table.freeze;

import akka.actor.ActorRef;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.DetailsTMFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.treetable.TreeTableRowSpeaker;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.TMNavTooltip;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.menu.TMColumnMouseListener;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.DViewColor;
import com.rentazo.fa.view.tm.preferences.TMViewColors;
import com.rentazo.fa.view.tm.table.ColumnLayout;
import com.rentazo.fa.view.tm.table.FreezeTableLink;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import com.rentazo.fa.view.tm.table.ext.TableComparatorChooser;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TableHeaderHeightProvider;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableFormat;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowModel;
import com.rentazo.fa.view.tm.table.tree.ext.NTreeTableSupport;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Proxy to {@link TreeTMTable} for the frozen columns.
 */
public class FreezeTMTable implements TMTable,
        PropertyChangeListener, TableHeaderHeightProvider, TMTableUtil.ColumnFilterListener, ColumnFilterDataProvider,
        FormattingHintable {

    /**
     * The frozen-column JTable built over eventTableModel; row selection, row queries, header
     * measurement and column layout in this class all go through it.
     */
    final JTable fTable;

    /**
     * The containing view; its table component, tree table and filter provider are read once in
     * the constructor, while setFormattingHints and getFormattingHints ask it for the tree table
     * again on each call.
     */
    final TreeTableView delegate;
    final JTable delegateTable;
    final TreeTMTable delegateTMTable;
    final ColumnFilterDataProvider delegateFilterProvider;
    /**
     * Local mirror of per-field filter predicates, kept in step by the append, set and clear
     * methods and by both filter-change callbacks; applyColumnFilters pushes it back to the
     * delegate provider after each column rebuild. Being a set multimap, adding the same predicate
     * twice for a field keeps one copy.
     */
    final SetMultimap<TMField, FieldPredicate> allColumnFilterData = Multimaps.synchronizedSetMultimap(HashMultimap.create());
    /**
     * Copy-on-write, so the header-height listener can iterate over it while listeners are added
     * or removed without a ConcurrentModificationException.
     */
    final CopyOnWriteArraySet<TMTableUtil.HeaderSizeListener> headerSizeListeners = new CopyOnWriteArraySet<>();

    /**
     * May be null from the constructor; getTMDefaultProperties replaces null with a new
     * TMProperties on first use.
     */
    private TMProperties defaults;
    /**
     * Glazed Lists model over the delegate's event list; setColumnFormat swaps its table format
     * instead of building a new model, so the JTable keeps the same model object.
     */
    private final DefaultEventTableModel<AbstractTreeTableNode> eventTableModel;
    /**
     * Shared row model that supplies the event list, the tree list and row nodes, and receives the
     * frozen sort fields from setSortedColumn and cleanup.
     */
    private final TreeTableRowModel delegateTreeTableModel;
    private final CBRowMouseListener defaultRowMouseListener = new CBRowMouseListener(this);
    /**
     * Null until the first setColumnFormat; isSortingColumnReversed, getSortingColumnIndices,
     * setSortedColumn and setEditLockedChanged dereference it, so they need a format to have been
     * set first.
     */
    private TableComparatorChooser<AbstractTreeTableNode> tcc;
    /**
     * Non-null only while a tree column is installed; uninstallTreeTableSupport resets it to null.
     */
    private NTreeTableSupport treeTableSupport;
    private TreeTableFormat treeTableFormat;
    private final TMView viewType;
    private final TMNavTooltip navTooltip;
    /**
     * Height last applied by recalculateTableHeaderHeight; while it stays 0 the resize-only branch
     * there does not run.
     */
    private int lastHeaderHeight = 0;
    private int treeColumnIndex = 0;
    /**
     * -1 means no column is marked; the same value is returned as the highlight column and the
     * formatting column.
     */
    private int selectedColumnIndex = -1;
    /**
     * Flipped once by cleanup, so a second cleanup only prints a warning.
     */
    AtomicBoolean isDisposed = new AtomicBoolean(false);
    private FreezeTableLink tableLinker = null;
    private final DebugId debug = DebugId.fromClass(this).showHashCode(this).toDebugId();
    private TMColumnMouseListener columnMouseListener;
    /**
     * Remembered so that a comparator chooser rebuilt by setColumnFormat starts with the same lock
     * state.
     */
    private boolean editLocked = false;


    /**
     * Constructor.
     *
     * @param delegate            the {@link TreeTableView} containing
     * @param eventSelectionModel {@link DefaultEventSelectionModel} for row selection
     * @param viewType            a {@link TMView} with a freeze pane
     * @param treeTableFormat     a treeTableFormat
     * @param defaults            a {@link TMProperties} properties
     */
    @SuppressWarnings({"FeatureEnvy", "EmptyCatchBlock"})
    public FreezeTMTable(final TreeTableView delegate, final DefaultEventSelectionModel<AbstractTreeTableNode> eventSelectionModel,
                         final TreeTableFormat treeTableFormat, final TMView viewType, final TMProperties defaults) {
        this.delegate = delegate;
        this.delegateTable = delegate.getTableComponent();
        this.delegateTMTable = delegate.getTreeTMTable();
        delegateFilterProvider = delegate.getFilterDataProvider();
        this.defaults = defaults;
        this.viewType = viewType;
        this.treeTableFormat = treeTableFormat;
        this.delegateTreeTableModel = delegate.getTreeTMTable().getTreeTableModel();
        // Using the delegate's own event list means the frozen table has the same rows in the same
        // order as the main table, with no copy to keep in sync.
        final EventList<AbstractTreeTableNode> eventList = this.delegateTreeTableModel.getEventList();
        this.eventTableModel = new DefaultEventTableModel<>(eventList, treeTableFormat.getTableFormat());
        this.fTable = new JTable(eventTableModel);
        // AUTO_RESIZE_OFF keeps the widths set by templates and layouts instead of stretching
        // columns to fill the viewport.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fTable.setShowGrid(false);
        // Zero intercell spacing with the grid turned off, and the table non-opaque, so cells are
        // drawn edge to edge over whatever paints behind the table.
        fTable.setIntercellSpacing(new Dimension(0, 0));
        fTable.setFillsViewportHeight(false);
        fTable.setOpaque(false);
        fTable.setFont(this.delegateTable.getFont());
        // Sharing the selection model means a row selected in either pane is selected in both.
        fTable.setSelectionModel(eventSelectionModel);
        fTable.setRowHeight(this.delegateTable.getRowHeight());
        fTable.setRowHeight(this.delegateTable.getRowHeight());
        fTable.setSelectionModel(eventSelectionModel);
        fTable.addMouseListener(defaultRowMouseListener);
        // Header mouse events go to TMColumnMouseListener, which gets this object in both argument
        // positions; setEditLockedChanged later passes the lock state to it.
        columnMouseListener = new TMColumnMouseListener(this, this);
        fTable.getTableHeader().addMouseListener(columnMouseListener);

        // support the navigation tooltip
        navTooltip = TMNavTooltip.install(getDelegateTreeTMTable(), delegate.getTreeTableRowComponent(), fTable);

        /* register for propertyChange events */
        this.delegateTable.addPropertyChangeListener(this);
        // Filter changes made on the delegate tree table arrive in columnFilterChanged and update
        // allColumnFilterData.
        this.delegateTMTable.addColumnFilterListener(this);

        // Remove the table and header from the tooltip manager
        ToolTipManager.sharedInstance().unregisterComponent(fTable);
        ToolTipManager.sharedInstance().unregisterComponent(fTable.getTableHeader());

        // Relays the custom table.header.height property, fired by recalculateTableHeaderHeight,
        // to every registered HeaderSizeListener with the table as source and the new height.
        fTable.addPropertyChangeListener("table.header.height", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                for (TMTableUtil.HeaderSizeListener listener : headerSizeListeners) {
                    // The cast holds for the firing in this class, which always passes an int
                    // height.
                    listener.headerSizeChanged(evt.getSource(), (Integer) evt.getNewValue());
                }
            }
        });

        // Starts with no column marked and an empty column selection, before any format or sort
        // chooser exists.
        clearColumnSelection();
    }

    /**
     * Setter.
     *
     * @param columnFormat the new column format
     */
    @Override
    public void setColumnFormat(final ColumnFormat columnFormat) {
        // Held so that its cleanup runs only after the new format's renderers and headers are in
        // place.
        final TreeTableFormat oldFormat = treeTableFormat;
        treeTableFormat = TreeTableFormat.createTreeFormat(viewType, columnFormat);
        // The old tree support is bound to the old columns, so it is removed before the columns
        // are deleted.
        uninstallTreeTableSupport();
        // remove all columns from the table
        deleteAllColumns();
        // The previous comparator chooser is disposed before a new one is installed, so two
        // choosers are never attached to the same header at once.
        if (tcc != null) {
            tcc.dispose();
        }
        final WritableTableFormat<AbstractTreeTableNode> glTableFormat = treeTableFormat.getTableFormat();
        eventTableModel.setTableFormat(glTableFormat);
        // MULTIPLE_COLUMN_KEYBOARD lets several columns take part in sorting, with a keyboard
        // modifier used to add further sort keys.
        tcc = TableComparatorChooser.install(fTable, delegateTreeTableModel, AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD, glTableFormat);
        // keep the current edit lock state
        tcc.setEditLockedChanged(editLocked);
        // Tree support has to be installed first, because the resulting optional is passed on to
        // setCellRenderersAndEditors.
        final Optional<NTreeTableSupport> treeTableSupportOptional = installTreeColumn(treeTableFormat);
        // This object serves as all three of the first arguments; the last argument is false for
        // summary views.
        TreeTMTable.setCellRenderersAndEditors(this, this, this, treeTableFormat, treeTableSupportOptional, fTable, !TMView.isSummaryView(viewType));
        formatColumnHeaders(treeTableFormat);
        if (oldFormat != null) {
            oldFormat.cleanup();
        }
        // Sends every locally mirrored filter to the delegate provider again after the rebuild.
        applyColumnFilters();
    }

    /**
     * Sets each column's header value to its TMFieldHeader and fixes the renderer alignment of the
     * tree column. If the table and the format disagree on column count, it logs a warning and
     * handles only the shorter range; for example, 5 table columns and 4 format columns handle
     * indices 0 to 3. Null columns or headers are logged and skipped rather than throwing.
     */
    private void formatColumnHeaders(final TreeTableFormat treeTableFormat) {
        final TableColumnModel tableColumnModel = getColumnModel();
        final int tableColumnCount = tableColumnModel.getColumnCount();
        final int formatColumnCount = treeTableFormat.getColumnCount();
        if (tableColumnCount != formatColumnCount) {
            debug.warnFormat("<formatColumnHeaders> tableColumnCount=%d != formatColumnCount=%d", tableColumnCount, formatColumnCount);
        }
        final int columnCount = Math.min(tableColumnCount, formatColumnCount);
        for (int i = 0; i < columnCount; i++) {
            final TableColumn column = tableColumnModel.getColumn(i);
            if (column == null) {
                debug.warnFormat("<formatColumnHeaders> TableColumn is null at index=%d", i);
            } else {
                if (treeTableFormat.getTreeIndex() == column.getModelIndex()) {
                    TreeTMTable.fixTreeCellRendererAlignment(column);
                }
                final TMFieldHeader tMFieldHeader = treeTableFormat.getFieldHeaderByModelIndex(i);
                if (tMFieldHeader == null) {
                    debug.warnFormat("<TreeTMTable#formatColumnHeaders> TMFieldHeader is null at index=%d", i);
                } else {
                    column.setHeaderValue(tMFieldHeader);
                }
            }
        }
    }

    /**
     * Does nothing when no filters are held; otherwise it appends each field's whole predicate set
     * to the delegate provider.
     */
    void applyColumnFilters() {
        if (allColumnFilterData.isEmpty()) {
            return;
        }
        for (final TMField fid : allColumnFilterData.keySet()) {
            delegateFilterProvider.appendColumnFieldPredicates(fid, allColumnFilterData.get(fid));
        }
    }

    /**
     * Replaces only the local mirror and does not notify the delegate; applyColumnFilters, run at
     * the end of setColumnFormat, is what sends it out. An empty map clears every local filter.
     */
    public void setColumnFilterData(final Map<TMField, Iterable<FieldPredicate>> columnFilters) {
        allColumnFilterData.clear();
        for (Map.Entry<TMField, Iterable<FieldPredicate>> entry : columnFilters.entrySet()) {
            allColumnFilterData.putAll(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Forwards first, then mirrors the change: an empty iterable removes all of the field's local
     * predicates, while a non-empty one is added to the existing set rather than replacing it.
     */
    @Override
    public void appendColumnFieldPredicates(final TMField field, final Iterable<FieldPredicate> fieldPredicates) {
        delegateFilterProvider.appendColumnFieldPredicates(field, fieldPredicates);
        if (Iterables.isEmpty(fieldPredicates)) {
            allColumnFilterData.removeAll(field);
        } else {
            allColumnFilterData.putAll(field, fieldPredicates);
        }
    }

    /**
     * Full replacement on both sides: the delegate gets the whole multimap, and the local mirror
     * is cleared and refilled from it.
     */
    @Override
    public void setColumnFieldPredicates(final Multimap<TMField, FieldPredicate> fieldPredicates) {
        delegateFilterProvider.setColumnFieldPredicates(fieldPredicates);
        allColumnFilterData.clear();
        allColumnFilterData.putAll(fieldPredicates);
    }

    /**
     * Built from the visible headers in view order, so a column the user has dragged appears at
     * its new position.
     */
    @Override
    public ColumnFormat getColumnFormat() {
        return TMFieldHeader.columnFormatFrom(getSelectedFieldHeaders());
    }

    /**
     * Get the visible, selected headers.
     *
     * @return Collection of {@link TMFieldHeader}
     */
    @SuppressWarnings("ObjectAllocationInLoop")
    public Collection<TMFieldHeader> getSelectedFieldHeaders() {
        // Walks the table columns in view order and maps each column's model index into the
        // format's selected headers, so the result follows drag order. Columns whose model index
        // is at or past the selected count are skipped. For example, 3 columns with model indices
        // 2, 0, 1 and headers [A, B, C] give [C, A, B].
        final List<TMFieldHeader> selectedList = Lists.newArrayList(treeTableFormat.getSelectedFieldHeaders());
        final int selectedSize = selectedList.size();
        final List<TMFieldHeader> visibleList = Lists.newArrayListWithExpectedSize(selectedSize);
        final List<TableColumn> colList = Collections.list(getColumnModel().getColumns());
        final int columnCount = colList.size();
        // A count mismatch is only printed; the loop below stops at the smaller of the two counts.
        if (columnCount != selectedSize) {
            StringOut.format("<TreeFreeTMTable#getSelectedFieldHeaders> columnCount (%d) is not equal to selectedSize (%d)%n", columnCount, selectedSize);
        }

        for (int columnIndex = 0; columnIndex < columnCount && columnIndex < selectedSize; columnIndex++) {
            final TableColumn column = colList.get(columnIndex);
            final int modelIndex = column.getModelIndex();
            if (modelIndex >= selectedSize) {
                continue;
            }
            visibleList.add(selectedList.get(modelIndex));
        }
        return visibleList;
    }

    /**
     * Release this table's listeners and resources.
     */
    @Override
    public void cleanup() {
        // Must run on the thread that InvokeSwing checks for.
        InvokeSwing.checkAccessThread();
        // compareAndSet lets only the first call release listeners and resources.
        if (isDisposed.compareAndSet(false, true)) {
            navTooltip.cleanup();
            // Gives the shared model an empty list of frozen sort fields.
            delegateTreeTableModel.setFreezeSortFields(ImmutableList.<TMField>of());
            delegateTable.removePropertyChangeListener(this);
            delegateTMTable.removeColumnFilterListener(this);
            treeTableFormat.cleanup();
            uninstallTreeTableSupport();
            if (tcc != null) {
                tcc.dispose();
            }
            if (tableLinker != null) {
                tableLinker.cleanup();
            }
        } else {
            StringOut.println("Warning: " + getClass().getSimpleName() + " has already been disposed");
        }
    }

    /**
     * Is a sorting column reversed?
     *
     * @param index the column's model index
     *
     * @return {@code true} if reversed; else {@code false}
     */
    public boolean isSortingColumnReversed(final int index) {
        // The index is a model index; tcc must already exist.
        return tcc.isColumnReverse(index);
    }

    /**
     * Get a sorted list of the sorting columns.
     *
     * @return List of Integers
     */
    public List<Integer> getSortingColumnIndices() {
        return tcc.getSortingColumns();
    }

    /**
     * Sort a column.
     *
     * @param columnIndex     the column's viewable index
     * @param comparatorIndex the comparator to use for sorting, with 0 being the primary, 1 secondary, etc.
     * @param reverse         {@code true} if sorting in reverse order is desired, or {@code false} to sort
     *                        in the normal order
     */
    public void setSortedColumn(final int columnIndex, final int comparatorIndex, final boolean reverse) {
        // Appends the comparator on tcc, then hands the fields tcc now sorts by to the shared
        // model as its frozen sort fields.
        tcc.appendComparator(columnIndex, comparatorIndex, reverse);
        final List<TMField> sortFields = getTccSortedFields();
        delegateTreeTableModel.setFreezeSortFields(sortFields);
        tcc.appendComparator(columnIndex, comparatorIndex, reverse);
    }

    /**
     * get the {@link List} of {@link TMField} from the tcc.
     *
     * @return a not null List
     */
    @SuppressWarnings({"FeatureEnvy", "ObjectAllocationInLoop"})
    private List<TMField> getTccSortedFields() {
        final List<Integer> sortingColumns = getSortingColumnIndices();
        final List<TMField> sortedFields = Lists.newArrayListWithExpectedSize(sortingColumns.size());
        // build the List<TMField> to sort on using the treeTableFormat
        final int columnCount = treeTableFormat.getColumnCount();
        for (final Integer sortedColumn : sortingColumns) {
            final int columnIndex = sortedColumn;
            // Sort indices come from tcc and are mapped to fields through the format; an index at
            // or past the format's column count is dropped, so with 3 columns a sort index of 4
            // adds nothing.
            if (columnIndex >= columnCount) {
                continue;
            }
            final TMField fid = treeTableFormat.getFieldByModelIndex(columnIndex);
            sortedFields.add(fid);
        }
        return sortedFields;
    }

    /**
     * Get the {@link TMField} for the column header.
     *
     * @param column the column model index
     *
     * @return a {@link TMField}
     */
    public TMField getColumnFID(final int column) {
        // Takes a model index, not a view index; for a dragged column, convert it first with
        // getColumnModelIndex.
        return treeTableFormat.getFieldByModelIndex(column);
    }

    /**
     * Gets FG.
     *
     * @param rowIndex    the row index
     * @param columnIndex the column index
     *
     * @return the FG
     */
    @Override
    public Color getFGColor(final int rowIndex, final int columnIndex) {
        // Starts from the delegate's foreground color and switches to the OE color when the
        // column's field is in COLOR_OE_FIELDS; rowIndex is not read.
        final TMViewColors delegateColors = delegateTMTable.getTableColors();
        Color fgColor = delegateColors.getColor(DViewColor.ColorKey.FG_KEY);
        final TMField fid = treeTableFormat.getFieldByModelIndex(columnIndex);
        if (TMFields.COLOR_OE_FIELDS.contains(fid)) {
            fgColor = delegateColors.getColor(DViewColor.ColorKey.OE_KEY);
        }
        return fgColor;
    }

    /**
     * get the {@link TMFieldHeader} for the view column display index.
     *
     * @param viewIndex the column view index
     *
     * @return a {@link TMFieldHeader}
     */
    public TMFieldHeader getFieldHeaderByColumnDisplayIndex(final int viewIndex) {
        // Converts the view index to the column's model index, then to its header; returns null
        // for an index past the last column, and callers must pass a non-negative index.
        TMFieldHeader header = null;
        TableColumn column = null;
        final TableColumnModel model = getColumnModel();
        if (model != null && viewIndex < model.getColumnCount()) {
            column = model.getColumn(viewIndex);
        }
        if (column != null) {
            final int modelIndex = column.getModelIndex();
            header = treeTableFormat.getFieldHeaderByModelIndex(modelIndex);
        }
        return header;
    }

    /**
     * get the {@link TMFieldHeader} from a {@link TableColumn}.
     *
     * @param column the {@link TableColumn}
     *
     * @return a {@link TMFieldHeader}
     */
    public TMFieldHeader getFieldHeader(final TableColumn column) {
        // Uses the column's model index, so the result stays right after the user reorders
        // columns.
        final int columnIndex = column.getModelIndex();
        return treeTableFormat.getFieldHeaderByModelIndex(columnIndex);
    }

    /**
     * get the {@link TMField} for the column model index.
     *
     * @param modelIndex the column model index
     *
     * @return a {@link TMField}
     */
    @Override
    public TMField getFieldByModelIndex(final int modelIndex) {
        // Unlike getFieldByViewIndex, this calls getField on the header directly, so the model
        // index must map to a header.
        return treeTableFormat.getFieldHeaderByModelIndex(modelIndex).getField();
    }

    /**
     * Get the {@link TMFieldHeader} for the column view index.
     *
     * @param viewIndex the column index as shown
     *
     * @return a {@link TMFieldHeader}
     */
    @Override
    public TMFieldHeader getFieldHeaderByViewIndex(final int viewIndex) {
        // Same lookup as getFieldHeaderByColumnDisplayIndex: view index to model index to header,
        // or null when out of range.
        TMFieldHeader header = null;
        TableColumn column = null;
        final TableColumnModel model = getColumnModel();
        if (model != null && viewIndex < model.getColumnCount()) {
            column = model.getColumn(viewIndex);
        }
        if (column != null) {
            final int modelIndex = column.getModelIndex();
            header = treeTableFormat.getFieldHeaderByModelIndex(modelIndex);
        }
        return header;
    }

    /**
     * Get the {@link TreeTableNode} for the row.
     *
     * @param rowIndex the row model index
     *
     * @return a {@link TreeTableNode}
     */
    @Override
    public TreeTableNode getTreeTableNode(final int rowIndex) {
        // The row index is that of the shared model, which lines up with this table's rows because
        // both read the same event list.
        return delegateTreeTableModel.getTreeTableNode(rowIndex);
    }

    @Override
    public boolean isSideOrEditableColumn(final int column) {
        // Treats the argument as a model index; a column with no header is neither a side column
        // nor editable.
        final TMFieldHeader header = treeTableFormat.getFieldHeaderByModelIndex(column);
        if (header == null) {
            return false;
        }
        final boolean editable = header.isEditable();
        final TMField fid = header.getField();
        // fields 26 and 65081 also count as side columns
        return editable || fid.getID() == 26 || fid.getID() == 65081;
    }

    /**
     * Get the {@link TMFieldHeader} based on it's {@link TMField} field id.
     *
     * @param fid the {@link TMField}
     *
     * @return a {@link TMFieldHeader} or {@code null}
     */
    @Override
    public TMFieldHeader getFieldHeaderByFieldID(final TMField fid) {
        return treeTableFormat.getFieldHeaderByFieldID(fid);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("FeatureEnvy")
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Listens on the delegate JTable. Font and row height are copied so that both panes line
        // up row for row, and column.filters.changed events update the local mirror the same way
        // columnFilterChanged does.
        if (evt.getPropertyName().equals("font")) {
            fTable.setFont(delegateTable.getFont());
            // The header is a separate component from the table, so it is given the font as well.
            fTable.getTableHeader().setFont(delegateTable.getFont());
        } else if (evt.getPropertyName().equals("rowHeight")) {
            fTable.setRowHeight(delegateTable.getRowHeight());
        } else if (evt.getPropertyName().equals("column.filters.changed")) {
            // The event's new value must be a ColumnFilterPair; any other type would throw a
            // ClassCastException here.
            final TMTableUtil.ColumnFilterPair colFilterPair = (TMTableUtil.ColumnFilterPair) evt.getNewValue();
            final TMField colFid = colFilterPair.getColumnFieldId();
            final Iterable<FieldPredicate> fd = colFilterPair.getFilterData();
            if (Iterables.isEmpty(fd)) {
                allColumnFilterData.removeAll(colFid);
            } else {
                allColumnFilterData.putAll(colFid, fd);
            }
        }
    }

    /**
     * Get the existing show column layouts for this template.
     *
     * @return an {@link ColumnLayout.ColumnLayouts}
     */
    @Override
    public ColumnLayout.ColumnLayouts getColumnLayouts() {
        return ColumnLayout.ColumnLayouts.fromFreezeTable(this);
    }

    /**
     * set the show column layouts for this template.
     *
     * @param columnLayouts {@link ColumnLayout.ColumnLayouts}
     */
    @Override
    public void setColumnLayouts(final ColumnLayout.ColumnLayouts columnLayouts) {
        // Applies widths and sort state from saved layouts, keyed by each visible header's layout
        // id. Headers are taken in view order, and each width goes to the column at the same view
        // position. Sorted layouts are tagged with that position, ordered by comparator index and
        // then appended one at a time through setSortedColumn, so the primary key is applied
        // first.
        final TableColumnModel tableColumnModel = fTable.getColumnModel();
        final List<TMFieldHeader> columnHeaders = Lists.newArrayList(getSelectedFieldHeaders());

        final List<ColumnLayout> sortedColumns = Lists.newArrayList();
        for (int colIndex = 0; colIndex < columnHeaders.size(); colIndex++) {
            final TMFieldHeader fieldHeader = columnHeaders.get(colIndex);
            final String layoutId = fieldHeader.getLayoutID();
            final ColumnLayout columnLayout = columnLayouts.get(layoutId);
            if (columnLayout != null) {
                final TableColumn column = tableColumnModel.getColumn(colIndex);
                column.setPreferredWidth(columnLayout.getColumnWidth());
                if (columnLayout.isSorted()) {
                    sortedColumns.add(columnLayout);
                    // This changes the caller's ColumnLayout object itself, not a copy.
                    columnLayout.setLayoutIndex(colIndex);
                }
            }
        }
        // sort it
        if (!sortedColumns.isEmpty()) {
            Collections.sort(sortedColumns, new Comparator<ColumnLayout>() {
                @Override
                public int compare(final ColumnLayout alpha, final ColumnLayout beta) {
                    return Integer.valueOf(alpha.getComparatorIndex()).compareTo(Integer.valueOf(beta.getComparatorIndex()));
                }
            });
        }
        // now set up sorting
        for (ColumnLayout columnLayout : sortedColumns) {
            final int layoutIndex = columnLayout.getLayoutIndex();
            if (layoutIndex > -1) {
                setSortedColumn(layoutIndex, 0, columnLayout.isReversed());
            }
        }
    }

    /**
     * Show a column.
     *
     * @param index        the index of where to show the column
     * @param columnLayout a column layout
     * @param fd           the column's {@link FieldPredicate}s
     */
    @SuppressWarnings("ObjectAllocationInLoop")
    @Override
    public void showColumnField(int index, final ColumnLayout columnLayout, final Collection<FieldPredicate> fd) {
        /* put together column format */
        final ColumnLayout.ColumnLayouts columnLayouts = this.getColumnLayouts();
        // The new layout joins the current snapshot before the format changes, so its width and
        // sort state are applied after the rebuild.
        columnLayouts.put(columnLayout.getColumnId(), columnLayout);
        /* modify existing column format */
        TMField showField = null;
        // The column id becomes a field by analytics string key, by sector id converted to an
        // integer key, or by plain string key, with a lookup by title when that key gives null or
        // a negative id.
        if (TMFields.isAnalyticsStringId(columnLayout.getColumnId())) {
            showField = TMFields.getFieldByStringKey(columnLayout.getColumnId());
        } else if (TMFields.isSectorStringId(columnLayout.getColumnId())) {
            showField = TMFields.getFieldByIntegerKey(TMFields.stringIdToIntegerId(columnLayout.getColumnId()));
        } else {
            showField = TMFields.getFieldByStringKey(columnLayout.getColumnId());
            if (showField == null || showField.getID() < 0) { // unknown field; look it up by title
                showField = TMFields.getFieldByTitle(columnLayout.getColumnId());
            }
        }
        final List<TMField> fields = Lists.newArrayList(this.getColumnFormat());
        final int listIdx = fields.size();
        if (index > listIdx) { //append the column to the end of the list
            index = listIdx;
        }
        // With 4 current fields, an index of 9 is clamped to 4, so the field goes last.
        fields.add(index, showField);
        // Rebuilding creates fresh columns, so the saved layouts are applied again afterwards from
        // the copy.
        this.setColumnFormat(ColumnFormat.of(fields));
        this.setColumnLayouts(ColumnLayout.ColumnLayouts.copyOf(columnLayouts));
        // Filters are added only after the field's column exists.
        if (!fd.isEmpty()) {
            this.appendColumnFieldPredicates(showField, fd);
        }
    }

    /**
     * Remove the column for a field from this table, keeping the other column layouts.
     *
     * @param field            the {@link TMField} to move
     * @param destinationIndex index in which the column is to be moved
     */
    @Override
    public void moveColumnFieldToDestinationIndex(final TMField field, final int destinationIndex) {
        /* put together column format */
        final ColumnLayout.ColumnLayouts columnLayouts = this.getColumnLayouts();
        /* get the existing column format */
        final List<TMField> fields = Lists.newArrayList(this.getColumnFormat());
        // Only removes the field from the frozen format; destinationIndex is not read here, and
        // the layouts captured beforehand are applied again to the remaining columns.
        fields.remove(field);
        this.setColumnFormat(ColumnFormat.of(fields));
        this.setColumnLayouts(columnLayouts);
    }

    /**
     * Does nothing for this table.
     *
     * @param fid the field id
     */
    @Override
    public void removeColumnField(final TMField fid) {
    }

    @Override
    public void addColumnField(final int columnIndex, final TMField fid) {

    }

    /**
     * Returns the header's laid-out height, -1 when the table has no header, or 0 before the
     * header has been sized.
     */
    public int getTableHeaderHeight() {
        int height = -1;
        final JTableHeader header = fTable.getTableHeader();
        if (header != null) {
            height = header.getSize().height;
        }
        return height;
    }

    /**
     * Measures the tallest header renderer. When that height differs from lastHeaderHeight, it
     * fixes the header's minimum, preferred and actual size to it and fires table.header.height
     * for the listeners. force compares against -99, which no measured height (at least 0) can
     * equal, so the update and event always happen. When the height is unchanged and one was
     * already set, only the width is refreshed.
     */
    public int recalculateTableHeaderHeight(final boolean force) {
        final JTableHeader header = fTable.getTableHeader();
        if (header == null) {
            return -1;
        }
        final int calculatedHeight = calculateCurrentHeaderHeight();
        Dimension newDim;

        final int lHeaderHeight = force ? -99 : lastHeaderHeight; // force it!

        if (calculatedHeight != lHeaderHeight) {
            // When forced, the old value sent with the event is -99.
            final int oldHeight = lHeaderHeight;
            lastHeaderHeight = calculatedHeight;
            newDim = new Dimension(header.getSize().width, calculatedHeight);
            header.setMinimumSize(newDim);
            header.setPreferredSize(newDim);
            header.setSize(newDim);
            fTable.firePropertyChange("table.header.height", oldHeight, calculatedHeight); // notify the header size listeners
        } else if (lastHeaderHeight > 0) { // nothing has changed BUT the table may have resized
            final int height = header.getSize().height;
            // This branch takes its width from the table, while the changed-height branch keeps
            // the header's own width.
            newDim = new Dimension(fTable.getSize().width, height);
            header.setMinimumSize(newDim);
            header.setPreferredSize(newDim);
            header.setSize(newDim);
        }
        return calculatedHeight;
    }

    /**
     * Asks each column's own header renderer for its preferred height with that column's header
     * value and keeps the maximum, or 0 when there are no columns. Row -1 is Swing's convention
     * for a header cell. Every column must have a header renderer set, since it is used without a
     * null check.
     */
    public int calculateCurrentHeaderHeight() {
        final JTableHeader header = fTable.getTableHeader();
        int currentHeight = 0;
        final Enumeration<TableColumn> enumeration = header.getColumnModel().getColumns();

        while (enumeration.hasMoreElements()) {
            final TableColumn aColumn = enumeration.nextElement();
            final Component comp = aColumn.getHeaderRenderer()
                    .getTableCellRendererComponent(fTable, aColumn.getHeaderValue(), false, header.hasFocus(), -1, aColumn.getModelIndex());
            currentHeight = Math.max(currentHeight, comp.getPreferredSize().height);
        }
        return currentHeight;
    }

    @SuppressWarnings({"ObjectAllocationInLoop", "AutoUnboxing"})
    public void setCurrentHeight(final int height) {
        final JTableHeader header = fTable.getTableHeader();
        // Applies a height given by the caller, without updating lastHeaderHeight or firing the
        // height event.
        if (height != header.getSize().getHeight()) {
            header.setPreferredSize(new Dimension(header.getSize().width, height));
            header.setSize(new Dimension(header.getSize().width, height));
        }
    }

    /**
     * @return a {@link ColumnFormat}.
     */
    @SuppressWarnings("ObjectAllocationInLoop")
    public ColumnFormat getFreezeColumnFormat() {
        /* get the existing column format */
        final List<TMField> colFids = Lists.newArrayList();
        // Lists the fields of every column in current view order; each column is expected to have
        // a header.
        final TableColumnModel columnModel = getColumnModel();
        final int lastIndex = columnModel.getColumnCount();
        for (int idx = 0; idx < lastIndex; idx++) {
            final TableColumn column = columnModel.getColumn(idx);
            final TMFieldHeader header = getFieldHeader(column);
            colFids.add(header.getField());
        }
        return ColumnFormat.of(colFids);
    }

    /**
     * Gets BG.
     *
     * @param rowIndex    the row index
     * @param columnIndex the column index
     *
     * @return the BG
     */
    @Override
    public Color getBGColor(final int rowIndex, final int columnIndex) {
        // The background comes from the delegate's colors, so both panes share one palette.
        final TMViewColors delegateColors = delegateTMTable.getTableColors();
        return delegateColors.getColor(DViewColor.ColorKey.BG_KEY);
    }

    /**
     * @param rowIndex    the row index
     * @param columnIndex the column index
     *
     * @return the alt row background color
     */
    @Override
    public Color getAltColor(final int rowIndex, final int columnIndex) {
        final TMViewColors delegateColors = delegateTMTable.getTableColors();
        return delegateColors.getColor(DViewColor.ColorKey.ALT_KEY);
    }

    /**
     * @param rowIndex the row index
     *
     * @return the color for the side column
     */
    @Override
    public Color getSideColor(final int rowIndex) {
        // Starts from the background color and lets the delegate's target-status color for the
        // row's node override it, when the row has a node.
        final TMViewColors delegateColors = delegateTMTable.getTableColors();
        Color bgColor = delegateColors.getColor(DViewColor.ColorKey.BG_KEY);
        final TreeTableNode node = getTreeTableNode(rowIndex);
        if (node != null) {
            bgColor = delegateTMTable.getTargetStatusColor(node, bgColor);
        }
        return bgColor;
    }

    /**
     * @param rowIndex the row index
     *
     * @return the color for the side foreground
     */
    @Override
    public Color getSideForeColor(final int rowIndex) {
        final TMViewColors delegateColors = delegateTMTable.getTableColors();
        Color fgColor = delegateColors.getColor(DViewColor.ColorKey.FG_KEY);
        final TreeTableNode node = getTreeTableNode(rowIndex);
        if (node != null) {
            fgColor = delegateTMTable.getTargetStatusForeColor(node, fgColor);
        }
        return fgColor;
    }

    @Override
    public Color getOEForeColor(final int rowIndex) {
        final TMViewColors delegateColors = delegateTMTable.getTableColors();
        // Starts from the OE foreground color, then applies the same target-status override as
        // getSideForeColor.
        Color fgColor = delegateColors.getColor(DViewColor.ColorKey.OE_KEY);
        final TreeTableNode node = getTreeTableNode(rowIndex);
        if (node != null) {
            fgColor = delegateTMTable.getTargetStatusForeColor(node, fgColor);
        }
        return fgColor;
    }

    /**
     * @param rowData      the {@link TreeTableNode}
     * @param initialColor the existing bg color
     *
     * @return the {@link Color} for the row
     */
    @Override
    public Color getTargetStatusColor(final TreeTableNode rowData, final Color initialColor) {
        return delegateTMTable.getTargetStatusColor(rowData, initialColor);
    }

    /**
     * @param rowData      the {@link TreeTableNode}
     * @param initialColor the existing foreground color
     *
     * @return the {@link Color} for the row
     */
    @Override
    public Color getTargetStatusForeColor(final TreeTableNode rowData, final Color initialColor) {
        return delegateTMTable.getTargetStatusForeColor(rowData, initialColor);

    }

    /**
     * get the {@link TMField} for the view column index.
     *
     * @param viewIndex the column view index
     *
     * @return a {@link TMField}
     */
    @Override
    public TMField getFieldByViewIndex(final int viewIndex) {
        // Null when the view index has no column or the column has no header.
        TMField fid = null;
        final TMFieldHeader header = getFieldHeaderByViewIndex(viewIndex);
        if (header != null) {
            fid = header.getField();
        }
        return fid;
    }

    /**
     * Get the column model index for the view index.
     *
     * @param viewIndex the column view index
     *
     * @return the column model index
     */
    @Override
    public int getColumnModelIndex(final int viewIndex) {
        // -1 for a view index at or past the column count.
        int modelIndex = -1;
        final TableColumnModel colModel = getColumnModel();
        if (colModel.getColumnCount() > viewIndex) {
            final TableColumn tableColumn = getColumnModel().getColumn(viewIndex);
            if (tableColumn != null) {
                modelIndex = tableColumn.getModelIndex();
            }
        }
        return modelIndex;
    }

    /**
     * Get the template defaults.
     *
     * @return the defaults
     */
    @Override
    public TMProperties getTMDefaultProperties() {
        if (defaults == null) {
            defaults = new TMProperties();
        }
        return defaults;
    }

    /**
     * mark the given column as selected.
     *
     * @param columnIndex the column index to select or -1 for none.
     *
     * @see #getSelectedColumnIndex
     */
    @Override
    public void setSelectedColumn(final int columnIndex) {
        // Stores the index for highlighting and formatting, and mirrors it in the column selection
        // model; any negative value clears the selection.
        selectedColumnIndex = columnIndex;

        if (columnIndex < 0) {
            getColumnModel().getSelectionModel().clearSelection();
        } else {
            getColumnModel().getSelectionModel().setSelectionInterval(columnIndex, columnIndex);
        }
    }

    /**
     * clear/un-mark the column selection.
     *
     * @see #setSelectedColumn(int)
     */
    @Override
    public void clearColumnSelection() {
        selectedColumnIndex = -1;
        getColumnModel().getSelectionModel().clearSelection();
    }

    /**
     * get the marked selected column.
     *
     * @return the {@code >= 0} index or -1 for none
     *
     * @see #setSelectedColumn(int)
     */
    @Override
    public int getSelectedColumnIndex() {
        return selectedColumnIndex;
    }

    /**
     * Get the cell conditional colors.
     *
     * @return a {@link List} of {@link ConditionalColor}
     */
    @Override
    public List<ConditionalColor> getCellConditionalColors() {
        return delegateTMTable.getCellConditionalColors();
    }

    /**
     * Get the row conditional colors.
     *
     * @return a {@link List} of {@link ConditionalColor}
     */
    @Override
    public List<ConditionalColor> getRowConditionalColors() {
        return delegateTMTable.getRowConditionalColors();
    }

    @Override
    public String getColumnName(final int column) {
        return fTable.getColumnName(column);
    }

    @Override
    public int getSelectedRowCount() {
        // Row queries go to fTable, whose selection model is shared with the main table, so the
        // answers hold for both panes.
        return fTable.getSelectedRowCount();
    }

    @Override
    public int getSelectedRow() {
        return fTable.getSelectedRow();
    }

    @Override
    public int[] getSelectedRows() {
        return fTable.getSelectedRows();
    }

    @Override
    public void clearRowSelection() {
        fTable.clearSelection();
    }

    @Override
    public void setRowSelectionInterval(final int selectedRow1, final int row2) {
        fTable.setRowSelectionInterval(selectedRow1, row2);
    }

    @Override
    public void addRowSelectionInterval(final int row1, final int row2) {
        fTable.addRowSelectionInterval(row1, row2);
    }

    /**
     * Toggles the node, specified by row, between the expanded and collapsed states in the delegate table.
     *
     * @param row the node index to toggle
     */
    public void toggleRowExpanded(int row) {
        // Expansion is done through the delegate tree table.
        delegateTMTable.toggleRowExpanded(row);
    }

    /**
     * Gets the column index at {@code Point}.
     *
     * @return the column index at {@code Point}
     */
    @Override
    public int columnAtPoint(final Point point) {
        return fTable.columnAtPoint(point);
    }

    /**
     * Gets the row index at {@code Point}.
     *
     * @return the row index at {@code Point}
     */
    @Override
    public int rowAtPoint(final Point point) {
        return fTable.rowAtPoint(point);
    }

    @Override
    public void requestFocus() {
        fTable.requestFocus();
    }

    @Override
    public void commitEdits() {
        // Stops the active editor, which hands its value to the table model; it does nothing when
        // no cell is being edited.
        if (fTable.isEditing()) {
            final int editingRow = fTable.getEditingRow();
            final int editingColumn = fTable.getEditingColumn();
            fTable.getCellEditor(editingRow, editingColumn).stopCellEditing();
        }
    }

    @Override
    public TMView getViewType() {
        return delegateTMTable.getViewType();
    }

    @Override
    public View getParentView() {
        return delegateTMTable.getParentView();
    }

    @Override
    public JTable getComponent() {
        return fTable;
    }

    @Override
    public TableModel getModel() {
        return fTable.getModel();
    }

    @Override
    public TableCellEditor getCellEditor(final int row, final int column) {
        return fTable.getCellEditor(row, column);
    }

    @Override
    public JTable getHeaderTable() {
        // The frozen table is its own header table, so this returns the same component as
        // getComponent.
        return fTable;
    }

    @Override
    public TreeTableNodes getSelectedNodes() {
        return TMTable.getSelectedNodes(this);
    }

    @Override
    public TreeTableNodes getAllNodes() {
        return delegateTMTable.getAllNodes();
    }

    @Override
    public int getRowCount() {
        return fTable.getRowCount();
    }

    @Override
    public int getHighlightColumnIndex() {
        // Same value as getSelectedColumnIndex.
        return selectedColumnIndex;
    }

    @Override
    public Rectangle getColumnBounds(int columnIndex) {
        // A rectangle in header space for the view column: x is the sum of the widths of the
        // columns before it, width is its preferred width, and height is the header's height.
        final TableColumn column = getColumnModel().getColumn(columnIndex);
        final int colWidth = column.getPreferredWidth();
        final int colHeight = fTable.getTableHeader().getHeight();
        final int columnLocX = getColumnLocation(columnIndex);
        return new Rectangle(columnLocX, 0, colWidth, colHeight);
    }

    /**
     * Sums the actual widths of the columns before the given one when left-to-right, or of those
     * after it when right-to-left. For example, widths 50, 80, 60 give x = 130 for column 2
     * left-to-right and x = 60 for column 1 right-to-left.
     */
    private int getColumnLocation(final int column) {
        int x = 0;
        final TableColumnModel cm = getColumnModel();
        if (fTable.getComponentOrientation().isLeftToRight()) {
            for (int i = 0; i < column; i++) {
                x += cm.getColumn(i).getWidth();
            }
        } else {
            for (int i = cm.getColumnCount() - 1; i > column; i--) {
                x += cm.getColumn(i).getWidth();
            }
        }
        return x;
    }

    @Override
    public Color getColorByKey(DViewColor.ColorKey colorKey) {
        return delegateTMTable.getColorByKey(colorKey);
    }

    public void addHeaderSizeListener(TMTableUtil.HeaderSizeListener listener) {
        headerSizeListeners.add(listener);
    }

    public void removeHeaderSizeListener(TMTableUtil.HeaderSizeListener listener) {
        headerSizeListeners.remove(listener);
    }

    @Override
    public TreeTableRowSpeaker.FieldCalculatorValues getColumnCalculatorValues(final TMField field) {
        // Reads go straight to the delegate provider, not to allColumnFilterData.
        return delegateFilterProvider.getColumnCalculatorValues(field);
    }

    @Override
    public List<FieldPredicate> getColumnFieldPredicates(TMField field) {
        return delegateFilterProvider.getColumnFieldPredicates(field);
    }

    @Override
    public void clearColumnFieldPredicates(final TMField field) {
        delegateFilterProvider.clearColumnFieldPredicates(field);
    }

    @Override
    public Set<TMField> getColumnFilterFields() {
        return delegateFilterProvider.getColumnFilterFields();
    }

    @Override
    public void clearAllColumnFieldPredicates() {
        // Clears the mirror and the delegate together, so isColumnFiltered reports false for every
        // column afterwards.
        allColumnFilterData.clear();
        delegateFilterProvider.clearAllColumnFieldPredicates();
    }

    @Override
    public boolean isColumnFiltered(final int column) {
        // Answers from the local mirror by view index: a column counts as filtered when its field
        // has any predicate held here.
        final TMField fid = getFieldByViewIndex(column);
        if (fid != null) {
            return allColumnFilterData.containsKey(fid);
        }
        return false;
    }

    @Override
    public void verifyColumnFiltersMatchSelected(Collection<TMField> selectedColumnFields, Collection<TMField> selectedFrozenColumnFields) {
    }

    /**
     * For each field of the view's basket type that has predicates, writes a count key and then
     * four keys per predicate (left operand, right operand, operator and data source), each ending
     * with the field's layout id and the predicate index. For example, prefix T, layout id X and
     * two predicates write T.col.filter.num.values.X = 2 and T.col.filter.value.X.0 and .1.
     */
    private void saveColumnFilters(final String keyPrefix, final TemplateBuilder templateLayout) {
        final BasketType basketType = TMView.getBasketType(viewType);

        // save ALL the filters for ALL Fields not just those on the Columns
        final Collection<TMField> fields = DetailsTMFields.getAllFieldsByBasketType(basketType);
        for (final TMField fid : fields) {
            final List<FieldPredicate> fieldPredicates = getColumnFieldPredicates(fid);
            if (fieldPredicates.isEmpty()) {
                continue;
            }
            final String numKey = keyPrefix + ".col.filter.num.values." + fid.getLayoutID();
            templateLayout.putInt(numKey, fieldPredicates.size());
            for (int i = 0; i < fieldPredicates.size(); i++) {
                final FieldPredicate fieldPredicate = fieldPredicates.get(i);
                final String leftOperand = fieldPredicate.getLeftOperand().getDisplayString();
                // A predicate with no right operand is saved as an empty string.
                final String rightOperand = fieldPredicate.getRightOperand().map(v -> v.getDisplayString()).orElse("");
                final String operator = fieldPredicate.getOperator().toString();
                final String type = fieldPredicate.getFilterDataSource().toString();
                final String leftKey = keyPrefix + ".col.filter.value." + fid.getLayoutID() + "." + i;
                final String rightKey = keyPrefix + ".col.filter_value_right." + fid.getLayoutID() + "." + i;
                final String opKey = keyPrefix + ".col.filter.operand." + fid.getLayoutID() + "." + i;
                final String typeKey = keyPrefix + ".col.filter.type." + fid.getLayoutID() + "." + i;
                templateLayout.putString(leftKey, leftOperand);
                templateLayout.putString(rightKey, rightOperand);
                templateLayout.putString(opKey, operator);
                templateLayout.putString(typeKey, type);
            }
        }
    }

    /**
     * Reads back only the left operand of each saved predicate, and only for fields now shown as
     * frozen columns. Keys are built as name plus the same suffixes saveColumnFilters writes.
     * Empty values are skipped, and a field left with no values gets no predicates.
     */
    private void loadColumnFilters(final BasketType basketType, final String name, final TemplateLayout templateLayout) {
        final ColumnFormat fields = getFreezeColumnFormat();
        for (final TMField fid : fields) {
            final int numColFilterValues = templateLayout.getInt(basketType, name + "." + "col.filter.num.values" + "." + fid.getLayoutID(), 0);
            if (numColFilterValues <= 0) {
                continue;
            }
            final List<FieldPredicate> filterData = Lists.newArrayListWithExpectedSize(numColFilterValues);
            for (int idx = 0; idx < numColFilterValues; idx++) {
                final String filterDataValue = templateLayout.getString(basketType, name + "." + "col.filter.value" + "." + fid.getLayoutID() + "." + idx,
                                                                        "");
                if (!filterDataValue.isEmpty()) {
                    final FieldPredicate fd = new FieldPredicate.Builder(fid).leftOperand(filterDataValue).build();
                    filterData.add(fd);
                }
            }
            if (!filterData.isEmpty()) {
                appendColumnFieldPredicates(fid, filterData);
            }
        }
    }

    @SuppressWarnings({"ObjectAllocationInLoop", "AutoUnboxing"})
    public void saveTemplate(final String name, final TemplateBuilder templateLayout) {
        final TableColumnModel tableColumnModel = getColumnModel();
        final List<TMFieldHeader> columnHeaders = Lists.newArrayList(getSelectedFieldHeaders());
        // Stores the column count, then the layout id and current width at each view position,
        // then the sort keys and their reverse flags, and finally the filters.
        templateLayout.putInt(name + "." + "LID_NumberOfColumns", columnHeaders.size());

        for (int colIndex = 0; colIndex < columnHeaders.size(); colIndex++) {
            final TMFieldHeader fieldHeader = columnHeaders.get(colIndex);
            final String layoutId = fieldHeader.getLayoutID();
            templateLayout.putString(name + "." + "LID_ColumnIndex" + colIndex, layoutId);
            final TableColumn column = tableColumnModel.getColumn(colIndex);
            final int columnWidth = column.getWidth();
            templateLayout.putInt(name + "." + "LID_ColumnWidth" + colIndex, columnWidth);
        }
        final List<Integer> columnList = getSortingColumnIndices();
        templateLayout.putInt(name + "." + "LID_NumberOfSorted", columnList.size());
        for (int index = 0; index < columnList.size(); index++) {
            final int modelIndex = columnList.get(index);
            // tcc reports model indices; the template stores view positions, which loadTemplate
            // hands to setSortedColumn.
            final int viewIndex = fTable.convertColumnIndexToView(modelIndex);  // get the view index for the sorted column
            templateLayout.putInt(name + "." + "LID_ColumnSorted" + index, viewIndex);
            final boolean reversed = isSortingColumnReversed(modelIndex);
            templateLayout.putBoolean(name + "." + "LID_ColumnReversed" + index, reversed);
        }
        saveColumnFilters(name, templateLayout);
    }

    @SuppressWarnings("AutoUnboxing")
    public void loadTemplate(BasketType basketType, String name, TemplateLayout templateLayout) {
        // Applies saved widths by position to the existing columns and skips zero or missing
        // widths; it does not change which fields are shown. Sort entries with a negative column
        // are skipped, a missing reverse flag defaults to true, and the rest are appended in saved
        // order. Filters are loaded last.
        final TableColumnModel tableColumnModel = getColumnModel();
        final int tableColumnCount = tableColumnModel.getColumnCount();
        for (int i = 0; i < tableColumnCount; i++) {
            TableColumn column = tableColumnModel.getColumn(i);
            if (column == null) {
                debug.warnFormat("<loadTemplate> TableColumn is null at index=%d", i);
            } else {
                final int columnWidth = templateLayout.getInt(basketType, name + "." + "LID_ColumnWidth" + i, 0);
                if (columnWidth > 0) {
                    column.setPreferredWidth(columnWidth);
                }
            }
        }
        final int sortedCount = templateLayout.getInt(basketType, name + "." + "LID_NumberOfSorted", 0);
        if (sortedCount > 0) {
            final List<Integer> columnSortedList = new ArrayList<>(sortedCount);
            final List<Boolean> reverseList = new ArrayList<>(sortedCount);
            for (int index = 0; index < sortedCount; index++) {
                final int sortedColumn = templateLayout.getInt(basketType, name + "." + "LID_ColumnSorted" + index, -1);
                if (sortedColumn > -1) {
                    columnSortedList.add(sortedColumn);
                    final boolean isReversed = templateLayout.getBoolean(basketType, name + "." + "LID_ColumnReversed" + index, true);
                    reverseList.add(isReversed);
                }
            }
            for (int i = 0; i < columnSortedList.size(); i++) {
                setSortedColumn(columnSortedList.get(i), 0, reverseList.get(i));
            }
        }
        loadColumnFilters(basketType, name, templateLayout);
    }

    @Override
    public boolean hasCellEditors() {
        return delegateTMTable.hasCellEditors();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
//  internals
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public TreeTMTable getDelegateTreeTMTable() {
        return delegateTMTable;
    }

    public JTable getTableComponent() {
        return fTable;
    }

    @Override
    public boolean isRowSelected(int row) {
        return fTable.isRowSelected(row);
    }

    @Override
    public void removeRowSelectionInterval(int index0, int index1) {
        fTable.removeRowSelectionInterval(index0, index1);
    }

    @SuppressWarnings({"ObjectAllocationInLoop", "ConstantConditions"})
    private void deleteAllColumns() {
        // copy first; removing while enumerating the column model would skip columns
        final List<TableColumn> columns = Collections.list(fTable.getColumnModel().getColumns());
        for (final TableColumn column : columns) {
            fTable.removeColumn(column);
        }
    }

    /**
     * Returns empty when the format has no tree column (a negative tree index), which leaves
     * treeTableSupport null.
     */
    private Optional<NTreeTableSupport> installTreeColumn(final TreeTableFormat treeTableFormat) {
        NTreeTableSupport treeTableSupport = null;
        uninstallTreeTableSupport();
        final int treeColumnIndex = treeTableFormat.getTreeIndex();
        if (treeColumnIndex >= 0) {
            treeTableSupport = installTreeTableSupport(treeColumnIndex);
        }
        return Optional.ofNullable(treeTableSupport);
    }

    @SuppressWarnings("LocalVariableHidesMemberVariable")
    private NTreeTableSupport installTreeTableSupport(final int treeColumnIndex) {
        uninstallTreeTableSupport();
        this.treeColumnIndex = treeColumnIndex;
        // Binds the shared tree list to this table at the given column, so rows can be expanded
        // and collapsed from the frozen pane.
        treeTableSupport = NTreeTableSupport.install(fTable, delegateTreeTableModel.getTreeList(), this.treeColumnIndex);
        return treeTableSupport;
    }

    private void uninstallTreeTableSupport() {
        if (treeTableSupport == null) {
            return;
        }
        // Exceptions from uninstall are printed and not rethrown, and the field is reset to null
        // either way, so cleanup and format changes carry on.
        try {
            treeTableSupport.uninstall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        treeTableSupport = null;
    }

    /**
     * getLastHeaderHeight.
     *
     * @return a int.
     */
    @Override
    public int getLastHeaderHeight() {
        return lastHeaderHeight;
    }

    /**
     * setLastHeaderHeight.
     */
    @Override
    public void setLastHeaderHeight(int lastHeaderHeight) {
        this.lastHeaderHeight = lastHeaderHeight;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("FeatureEnvy")
    @Override
    public void columnFilterChanged(TMTableUtil.ColumnFilterPair columnFilterPair) {
        // Same mirror update as the column.filters.changed property event: empty data removes the
        // field, otherwise the predicates are added.
        final TMField columnFieldId = columnFilterPair.getColumnFieldId();
        final Iterable<FieldPredicate> filterData = columnFilterPair.getFilterData();
        if (Iterables.isEmpty(filterData)) {
            allColumnFilterData.removeAll(columnFieldId);
        } else {
            allColumnFilterData.putAll(columnFieldId, filterData);
        }
    }

    /**
     * Sets formatting hints.
     *
     * @param column         a column
     * @param formattingHint a formatting hint
     */
    @SuppressWarnings("FeatureEnvy")
    @Override
    public void setFormattingHints(final int column, final FieldFormattingHints formattingHint) {
        // Hints go into the delegate's per-field map, keyed by the field at this view index, so
        // the frozen pane and the main table share them. The instanceof test also excludes a null
        // table.
        final TreeTMTable table = delegate.getTreeTMTable();
        if (table instanceof TreeTMTable) {
            final TMField fid = getFieldByViewIndex(column);
            if (fid != null) {
                table.getFieldFormattingHints().put(fid, formattingHint);
            }
        }
    }

    @SuppressWarnings("FeatureEnvy")
    @Override
    public FieldFormattingHints getFormattingHints(final int column) {
        FieldFormattingHints hints = null;
        final TreeTMTable table = delegate.getTreeTMTable();
        if (table instanceof TreeTMTable) {
            final TMField fid = getFieldByViewIndex(column);
            if (fid != null) {
                hints = table.getFieldFormattingHints().get(fid);
            }
        }
        return hints;
    }

    @Override
    public int getFormattingColumn() {
        return getSelectedColumnIndex();
    }

    public TableColumnModel getColumnModel() {
        return fTable.getColumnModel();
    }

    public ActorRef getChannelRef() {
        return delegateTMTable.getChannelListenerRef();
    }

    /**
     * Does nothing for this table.
     */
    @Override
    public void setRowSelectionIntervalSilent(final int row1, final int row2) {
    }

    /**
     * Clear the table link and clean up the linker.
     */
    @SuppressWarnings({"LocalVariableHidesMemberVariable", "AssignmentToNull"})
    public void clearTableLink() {
        // The field is cleared before cleanup, so a call made during cleanup sees no linker and
        // returns.
        FreezeTableLink tempLinker = tableLinker;
        if (tempLinker == null) {
            return;
        }
        tableLinker = null;
        tempLinker.cleanup();
        tempLinker = null;
    }

    public void setTableLinker(final FreezeTableLink linker) {
        // Replaces the reference without cleaning up a previous linker; cleanup and clearTableLink
        // are what release it.
        tableLinker = linker;
    }

    /**
     * Lock or unlock editing and header sorting.
     *
     * @param locked {@code true} to lock
     */
    @Override
    public void setEditLockedChanged(final boolean locked) {
        // Stores the state for later tcc rebuilds, then applies it to the column mouse listener,
        // the header's enabled flag and the current tcc, which must already exist.
        editLocked = locked;
        columnMouseListener.setEditLockedChanged(locked);
        getTableComponent().getTableHeader().setEnabled(!locked);
        tcc.setEditLockedChanged(locked);
    }
}
