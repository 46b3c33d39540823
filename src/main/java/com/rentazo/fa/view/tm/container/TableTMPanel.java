/*
 * Builds a Swing panel that shows a tree table inside a scroll pane and can add a second,
 * frozen-column table on the west side of an inner BorderLayout panel. Query lifecycle calls
 * (start, stop, refresh, parameters, shutdown) become asynchronous actor messages sent to the
 * table's channel listener. The freeze and filter layer UIs share the primary table's filter data
 * and column layouts. createFreezePane splits the filters and layouts between the two tables, and
 * destroyFreezePane merges them back. saveTemplate and loadTemplate persist the tree table first
 * and then the freeze flag and freeze state under one key prefix, and an atomic flag makes discard
 * tear everything down once.
 */
package com.rentazo.fa.view.tm.container;

import akka.actor.ActorRef;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.filter.TargetsTableFilter;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.field.TMFieldView;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.filter.ColumnFilterSelect;
import com.rentazo.fa.view.tm.filter.ColumnsFilterableTable;
import com.rentazo.fa.view.tm.filter.DetailsFilterableTable;
import com.rentazo.fa.view.tm.filter.SummaryFilterableTable;
import com.rentazo.fa.view.tm.preferences.ColorTMPanel;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.TMViewColors;
import com.rentazo.fa.view.tm.table.ColumnLayout;
import com.rentazo.fa.view.tm.table.TMTableRowHeader;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.freeze.FreezeComponent;
import com.rentazo.fa.view.tm.table.freeze.FreezeLayerUI;
import com.rentazo.fa.view.tm.table.freeze.FreezeableParent;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;
import com.rentazo.fa.view.ui.FilterLayerUI;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table based TMPanel.
 */
public abstract class TableTMPanel extends AbstractTMPanel implements TMFieldView, FreezeableParent, ColorTMPanel
{
    /**
     * Suffix appended to the view key prefix to store whether a freeze pane was present.
     * saveTemplate writes it, and loadTemplate reads it with a default of false.
     */
    public static final String FREEZE_ENABLED_LID = ".freeze.enabled";
    /**
     * Stays in the center of tablePanel for the panel's whole life. It is handed to freezeLayerUI
     * as the default component and is used to sync header heights with the freeze pane.
     */
    private final TreeTableViewPanel treeTableViewPanel;
    /**
     * Wraps the view's JTable. It also hosts the optional line-number row header and carries the
     * focus mouse listener until discard removes it.
     */
    private final JScrollPane scrollPane;
    /**
     * Both layer UIs are handed out by collectLayerUIs and disposed in discard.
     */
    private final FreezeLayerUI freezeLayerUI;
    private final FilterLayerUI filterLayerUI;
    /**
     * Filter data provider captured from the view at construction. createFreezePane copies
     * per-column filters out of it for the two tables.
     */
    private final ColumnFilterDataProvider columnFilter;
    /**
     * Package-visible view and table. treeTMTable is cached here, while many methods re-read the
     * table through getTreeTMTable.
     */
    final TreeTableView treeTableView;
    final TreeTMTable treeTMTable;

    /**
     * The table panel is a JPanel with BorderLayout manager:
     * - Center: The treetable JScrollPane
     * - West: The freeze table component, if columns are frozen.
     */
    protected final JPanel tablePanel = new JPanel(new BorderLayout());

    /**
     * If the table has frozen columns, this is the table component on the left side of the table panel.
     */
    private Optional<FreezeComponent> freezeComponent = Optional.empty();

    /**
     * Replaced only through setProperties, which rejects null, so this field is never null.
     */
    private TMProperties properties = new TMProperties();

    /**
     * Set once by discard and checked by loadTemplate, which then refuses to restore a template
     * into a torn-down panel.
     */
    private AtomicBoolean isDiscarded = new AtomicBoolean(false);

    /**
     * A null view throws NullPointerException in the super call, which reads its TM view before
     * the requireNonNull check runs.
     */
    public TableTMPanel(TreeTableView treeTableView)
    {
        super(treeTableView.getTMView());
        this.treeTableView = Objects.requireNonNull(treeTableView);
        this.treeTMTable = this.treeTableView.getTreeTMTable();

        setLayout(new BorderLayout());
        setName(treeTableView.getTMView().getDisplayName());

        // The same JTable becomes the scroll pane's view here, and discard later removes it from
        // the scroll pane.
        JTable table = getTableComponent();
        this.scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Only under Nimbus does the viewport get the panel background, which covers the area not
        // filled by table rows.
        if (LAFSettings.isNimbusLookAndFeel())
        {
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        }

        // Order matters here: the filter layer needs columnFilter, and the view panel needs the
        // scroll pane built just above.
        this.columnFilter = treeTableView.getFilterDataProvider();
        this.filterLayerUI = new FilterLayerUI(columnFilter);
        this.freezeLayerUI = new FreezeLayerUI(this);
        this.treeTableViewPanel = new TreeTableViewPanel(treeTableView, scrollPane);

        // Add the default tree component in the center
        tablePanel.add(this.treeTableViewPanel, BorderLayout.CENTER);
        // The inherited focus listener is registered on the scroll pane and removed again in
        // discard.
        scrollPane.addMouseListener(mouseClickFocusListener);
        add(tablePanel, BorderLayout.CENTER);
    }

    @Override
    public void discard()
    {
        // Only the first caller flips false to true, so the teardown body runs at most once
        // however many times discard is called.
        if (isDiscarded.compareAndSet(false, true))
        {
            // Shutdown is sent before components are torn down. tell is fire-and-forget with no
            // sender, so this method does not wait for the channel.
            getChannelRef().tell(ActorInfo.SHUTDOWN, ActorRef.noSender());
            super.discard();
            if (freezeLayerUI != null)
            {
                freezeLayerUI.dispose();
            }
            if (filterLayerUI != null)
            {
                filterLayerUI.dispose();
            }
            // Disposes the freeze pane and resets the freeze layer before the primary table is
            // detached from the scroll pane and cleaned up.
            discardFreezeComponent();
            scrollPane.removeMouseListener(mouseClickFocusListener);
            scrollPane.remove(treeTableView.getTableComponent());
            treeTableView.cleanup();
            treeTableViewPanel.dispose();
            // Removing all children last also detaches tablePanel from this panel.
            removeAll();
        }
    }

    /**
     * Registering with the channel starts the query. Like the other lifecycle calls, it returns
     * before the actor has handled the message.
     */
    @Override
    public void startQuery()
    {
        getChannelRef().tell(ActorInfo.CHANNEL_REGISTER, ActorRef.noSender()); // start
    }

    @Override
    public void stopQuery()
    {
        // Unregistering stops updates. The actor handles it asynchronously.
        getChannelRef().tell(ActorInfo.CHANNEL_UNREGISTER, ActorRef.noSender()); // stop
    }

    @Override
    public void refreshQuery()
    {
        getChannelRef().tell(ActorInfo.QUERY_REFRESH, ActorRef.noSender());
    }

    /**
     * The base class records the parameters first, and then the same object is forwarded to the
     * channel as a message.
     */
    @Override
    public void setQueryParameters(QueryParameters queryParameters)
    {
        super.setQueryParameters(queryParameters);
        getChannelRef().tell(queryParameters, ActorRef.noSender());
    }

    public String getPortfolioId()
    {
        return treeTableView.getPortfolioId();
    }

    /**
     * Combines the basket type with the view's portfolio id through BasketKey.ofEither.
     */
    @Override
    public BasketKey getBasketKey()
    {
        return BasketKey.ofEither(getBasketType(), getPortfolioId());
    }

    public TreeTableRowComponent getTreeTableComponent()
    {
        return getTreeTMTable().getTreeTableComponent();
    }

    /**
     * True exactly while a freeze component is held. createFreezePane sets it, and
     * discardFreezeComponent clears it.
     */
    @Override
    public boolean isFreezePaneVisible()
    {
        return freezeComponent.isPresent();
    }

    public TreeTableView getTreeTableView()
    {
        return treeTableView;
    }

    JTable getTableComponent()
    {
        return treeTableView.getTableComponent();
    }

    public Optional<FreezeComponent> getFreezeComponent()
    {
        return freezeComponent;
    }

    public ColumnFilterDataProvider getFilterDataProvider()
    {
        return columnFilter;
    }

    /**
     * Get the TMTable used by this panel.
     */
    public TreeTMTable getTreeTMTable()
    {
        return treeTableView.getTreeTMTable();
    }

    /**
     * Every query message and the shutdown in discard are sent to this actor, which comes from the
     * table's channel listener.
     */
    public ActorRef getChannelRef()
    {
        return getTreeTMTable().getChannelListenerRef();
    }

    /**
     * Display the row header pane with line numbers.
     */
    public void setLineNumbersVisible(boolean isVisible)
    {
        // A new row header bound to the scroll pane and table is built each time the line numbers
        // are turned on. Passing null removes it.
        if (isVisible)
        {
            TMTableRowHeader rowHeader = new TMTableRowHeader(scrollPane, getJTable());
            scrollPane.setRowHeaderView(rowHeader);
        }
        else
        {
            scrollPane.setRowHeaderView(null);
        }
    }

    @Override
    public void setFont(Font font)
    {
        // Applies the font to this panel and also, through the utility, to the tree table view.
        super.setFont(font);
        TMTableUtil.installFont(getTreeTableView(), font);
    }

    @Override
    public void collectLayerUIs(List<LayerUI<JComponent>> layerUIs)
    {
        layerUIs.add(this.freezeLayerUI);
        layerUIs.add(this.filterLayerUI);
    }

    /**
     * Show or hide the column filter select dialog.
     */
    public void setColumnFilterSelect(ColumnFilterSelect select)
    {
        this.filterLayerUI.setColumnFilterSelect(select);
    }

    /**
     * Closes any open filter select dialog through its cancel path.
     */
    public void disposeColumnFilterSelect()
    {
        this.filterLayerUI.doCloseCancel();
    }

    /**
     * Set the bounds of the column that the filter select dialog will appear below.
     *
     * @param colBounds The clipped bounds of the column, or null if no filter selection should appear.
     */
    public boolean setColumnBounds(Rectangle colBounds)
    {
        return filterLayerUI.setColumnBounds(colBounds);
    }

    /**
     * Does nothing for views that are not order views. When enabled, null is passed as the targets
     * filter; when disabled, a new TargetsTableFilter is passed. Only the details and summary
     * provider types receive it, and other providers are left unchanged.
     */
    public void setShowTargetOrdersEnabled(boolean isShowTargetOrdersEnabled)
    {
        if (!TMView.isOrderView(tmView))
        {
            return;
        }
        TargetsTableFilter targetsFilter = isShowTargetOrdersEnabled ? null : new TargetsTableFilter();
        ColumnFilterDataProvider filterProvider = getTreeTableView().getFilterDataProvider();
        if (filterProvider instanceof DetailsFilterableTable)
        {
            ((DetailsFilterableTable) filterProvider).setTargetsFilter(targetsFilter);
        }
        else if (filterProvider instanceof SummaryFilterableTable)
        {
            ((SummaryFilterableTable) filterProvider).setTargetsTableFilter(targetsFilter);
        }
    }

    /**
     * Create the freeze table pane to show the columns identified by "freezeFields".
     */
    @Override
    public void createFreezePane(List<TMField> freezeFields, boolean isLayout)
    {
        // Layouts are captured before setFreezeColumns changes the table, so they can be reapplied
        // to both tables when not restoring a template.
        final ColumnLayout.ColumnLayouts columnLayoutsCopy = this.treeTMTable.getColumnLayouts();

        // Exclude the freeze fields from the primary table filter data, and put into columnFiltersCopyForFreezeTable.
        Set<TMField> nonFreezeColumns = Sets.newLinkedHashSet(this.treeTMTable.getColumnFormat());
        nonFreezeColumns.removeAll(freezeFields);
        Map<TMField, Iterable<FieldPredicate>> columnFiltersCopyForPrimaryTable =
            ColumnsFilterableTable.copyFiltersForColumns(nonFreezeColumns, getFilterDataProvider());
        Map<TMField, Iterable<FieldPredicate>> columnFiltersCopyForFreezeTable =
            ColumnsFilterableTable.copyFiltersForColumns(freezeFields, getFilterDataProvider());

        // The table learns its freeze columns before its filter data is replaced by the copy that
        // lacks them.
        this.treeTMTable.setFreezeColumns(freezeFields);

        // Remove the freeze column filters for the primary table.
        this.treeTMTable.setColumnFilterData(columnFiltersCopyForPrimaryTable);

        // Remove the existing freeze component.
        discardFreezeComponent();

        final FreezeComponent freezeComponent = new FreezeComponent(this.treeTableView);
        // The freeze table takes the primary table's current font so that both tables render
        // alike.
        freezeComponent.setFont(this.treeTableView.getTableComponent().getFont());

        // Set the initial column filters for the freeze table.
        freezeComponent.setColumnFilterData(columnFiltersCopyForFreezeTable);

        // Set the columns into the freeze pane.
        freezeComponent.setColumns(freezeFields);

        // Now set the freeze component into the freeze LayerUI.
        this.freezeLayerUI.setFreezeComponent(freezeComponent);

        // Set the default component into the freeze LayerUI.
        this.freezeLayerUI.setDefaultComponent(this.treeTableViewPanel);

        // Revalidation makes the BorderLayout give the new west component its preferred width.
        this.tablePanel.add(freezeComponent.getComponent(), BorderLayout.WEST);
        this.tablePanel.revalidate();

        // Synchronize the header heights
        int fHeight = freezeComponent.getTableHeaderHeight();
        int dHeight = this.treeTableViewPanel.getTableHeaderHeight();
        if (fHeight > dHeight)
        {
            SwingUtilities.invokeLater(() -> this.treeTableViewPanel.recalculateTableHeaderHeight(true));
        }
        else if (dHeight > fHeight)
        {
            SwingUtilities.invokeLater(() -> freezeComponent.recalculateTableHeaderHeight(true));
        }

        // Clear the column selection
        this.treeTableViewPanel.setSelectedColumn(-1);

        // isLayout is true when called from loadTemplate, which then loads the freeze layouts from
        // the template itself.
        if (!isLayout)
        {
            // Reset the column layouts in the freeze pane only if not restoring state.
            freezeComponent.setColumnLayouts(columnLayoutsCopy);
            this.treeTMTable.setColumnLayouts(columnLayoutsCopy);
        }

        // The field is assigned last. Until this point discardFreezeComponent has left it empty,
        // so isFreezePaneVisible reports false during the build.
        this.freezeComponent = Optional.of(freezeComponent);
    }

    /**
     * Resets the freeze layer even when no component is held, and always leaves the field empty.
     */
    private void discardFreezeComponent()
    {
        this.freezeLayerUI.reset();
        this.freezeComponent.ifPresent(f ->
        {
            this.tablePanel.remove(f.getComponent());
            this.treeTableView.clearFreezeTable();
            f.dispose();
        });
        this.freezeComponent = Optional.empty();
    }

    /**
     * Destroy the current freeze table pane. Any table columns that moved into the freeze pane will be moved back into the default table.
     */
    @Override
    public void destroyFreezePane()
    {
        // Verifies the calling thread through InvokeSwing before any component is touched.
        InvokeSwing.checkAccessThread();

        // Without a freeze pane there is nothing to merge, so the method returns with no effect.
        if (!this.freezeComponent.isPresent())
        {
            return;
        }

        // The default column layouts are needed to save the freeze column layout changes.
        final TreeTMTable treeTMTable = this.treeTableView.getTreeTMTable();
        // Freeze layouts overwrite default entries with the same key. For example, a freeze entry
        // for field A at width 80 replaces the default entry for A at width 60.
        final Map<String, ColumnLayout> freezeColumnLayouts = this.freezeComponent.get().getColumnLayouts();
        final ColumnLayout.ColumnLayouts defaultColumnLayouts = treeTMTable.getColumnLayouts();

        for (Map.Entry<String, ColumnLayout> entry : freezeColumnLayouts.entrySet())
        {
            defaultColumnLayouts.put(entry.getKey(), entry.getValue());
        }

        // The table drops its freeze columns before the component holding them is disposed.
        treeTMTable.clearFreezeColumns();

        discardFreezeComponent();

        this.treeTableView.clearFreezeTable();

        this.freezeLayerUI.reset();

        // Restore the merged column layouts into the default table.
        treeTMTable.setColumnLayouts(ColumnLayout.ColumnLayouts.copyOf(defaultColumnLayouts));

        this.tablePanel.revalidate();

        // With the freeze header gone, the primary header is recalculated without forcing.
        treeTMTable.recalculateTableHeaderHeight(false);
    }

    /**
     * Get the fields of the columns from index 0 up to and including the given index in the primary table.
     *
     * @param maxIndex The last column index in the primary table.
     */
    @Override
    public List<TMField> getFreezeColumnsFromIndex(int maxIndex)
    {
        // Walks from maxIndex down to 0 and inserts at the front, so the list comes out in column
        // order. For example, maxIndex 2 gives [f0,f1,f2], and a negative maxIndex gives an empty
        // list.
        List<TMField> colFids = Lists.newArrayList();

        final TreeTMTable treeTMTable = getTreeTMTable();
        // With no table, an immutable empty list is returned; otherwise the result is a mutable
        // ArrayList.
        if (treeTMTable == null)
        {
            return ImmutableList.of();
        }
        final TableColumnModel columnModel = treeTMTable.getColumnModel();

        for (int idx = maxIndex; idx >= 0; idx--)
        {
            // The indexes are view positions in the column model, not model indexes.
            final TableColumn column = columnModel.getColumn(idx);
            TMFieldHeader header = treeTMTable.getFieldHeader(column);
            colFids.add(0, header.getField());
        }

        return colFids;
    }

    /**
     * Set the fields to be displayed.
     */
    @Override
    public void setSelectedFields(List<TMField> selectedFields)
    {
        // Verifies the calling thread through InvokeSwing before the column format changes.
        InvokeSwing.checkAccessThread();

        final TreeTMTable treeTMTable = getTreeTMTable();
        if (treeTMTable != null)
        {
            // Save current layouts
            final ColumnLayout.ColumnLayouts columnLayouts = treeTMTable.getColumnLayouts();

            // Set the new column format
            treeTMTable.setColumnFormat(ColumnFormat.of(selectedFields));

            // Restore the layouts
            treeTMTable.setColumnLayouts(columnLayouts);

            // Headers are formatted only after the new format and layouts are in place.
            treeTMTable.formatColumnHeaders(selectedFields);
        }
    }

    /**
     * Update an existing OE table with the new order entry defaults.
     */
    public void updateOrderEntryDefaults(OrderEntryDefaults orderEntryDefaults)
    {
        final TreeTMTable tmTable = getTreeTMTable();
        if (tmTable == null)
        {
            return;
        }
        // Header text is updated only when the table component is a JTable.
        final JComponent table = tmTable.getComponent();
        if (table instanceof JTable)
        {
            // The default headers, not the selected ones, are passed with the new defaults. The
            // header is repainted only when setMutableHeaders reports a change.
            Iterable<TMFieldHeader> colHeaders = getDefaultTMFields();
            boolean repaint = setMutableHeaders(orderEntryDefaults, colHeaders, getTreeTableView().getTableComponent());
            if (repaint)
            {
                JTableHeader tableHeader = ((JTable) table).getTableHeader();
                // The header is invalidated before repaint, so its layout is recomputed for the
                // changed text.
                tableHeader.invalidate();
                tableHeader.repaint();
            }
        }
    }

    /**
     * Get the current picture fields for the select columns dialog.
     */
    @Override
    public List<TMFieldHeader> getSelectedTMFields()
    {
        // Side effect: an open freeze pane is destroyed first, so the headers are read after the
        // freeze columns are cleared and the layouts merged.
        if (isFreezePaneVisible())
        {
            destroyFreezePane();
        }
        final TreeTMTable treeTMTable = getTreeTMTable();
        if (treeTMTable != null)
        {
            // An immutable copy is returned, so callers cannot change the table's header list.
            return ImmutableList.copyOf(treeTMTable.getSelectedFieldHeaders());
        }
        return ImmutableList.of();
    }

    /**
     * Get the default fields for the select columns dialog.
     */
    @Override
    public List<TMFieldHeader> getDefaultTMFields()
    {
        final TreeTMTable treeTMTable = getTreeTMTable();
        if (treeTMTable != null)
        {
            return ImmutableList.copyOf(treeTMTable.getDefaultFieldHeaders());
        }
        return ImmutableList.of();
    }

    /**
     * Save the table view template.
     */
    @Override
    public void saveTemplate(TemplateBuilder templateBuilder)
    {
        // The same prefix is rebuilt on load through templateLayout.keyFrom, so that the freeze
        // keys line up.
        String keyPrefix = templateBuilder.viewKeyOf(getViewType());

        // first save tree table, then freeze columns (if applicable)
        this.treeTMTable.saveTemplate(keyPrefix, templateBuilder);

        // Save freezing pane settings
        templateBuilder.putBoolean(keyPrefix + FREEZE_ENABLED_LID, freezeComponent.isPresent());

        // Freeze state is written under the same prefix only when a pane exists.
        this.freezeComponent.ifPresent(f -> f.saveTemplate(keyPrefix, templateBuilder));
    }

    /**
     * Restore from the view template.
     */
    @Override
    public void loadTemplate(TemplateLayout templateLayout)
    {
        // After discard, the method logs a warning naming the class and its identity hash in hex,
        // then returns without loading.
        if (this.isDiscarded.get())
        {
            StringOut.println(
                "Warning: " + getClass().getSimpleName() + "(" + Integer.toHexString(System.identityHashCode(this)) + ") has already been discarded.");
            return;
        }

        // Any current freeze pane is merged back first, so the template loads into the full table.
        if (isFreezePaneVisible())
        {
            destroyFreezePane();
        }
        String keyPrefix = templateLayout.keyFrom(getViewType());
        this.treeTMTable.loadTemplate(keyPrefix, templateLayout);

        // If the flag is missing, the default false loads the view with no freeze pane.
        boolean isFreezeEnabled = templateLayout.getBoolean(getBasketType(), keyPrefix + FREEZE_ENABLED_LID, false);

        if (isFreezeEnabled)
        {
            List<TMField> freezeFields = TreeTMTable.loadTemplateFreezeFields(getBasketType(), keyPrefix, templateLayout);
            // Passing true keeps createFreezePane from reapplying the current layouts; the freeze
            // layouts come from the template next.
            createFreezePane(freezeFields, true);
            // After the freeze state loads, the preferred width is recomputed and the panel
            // revalidated so the west pane resizes.
            this.freezeComponent.ifPresent(f ->
            {
                f.loadTemplate(getBasketType(), keyPrefix, templateLayout);
                f.updatePreferredWidth();
                this.tablePanel.revalidate();
            });
        }
    }

    /**
     * Get the total width of columns in the column layouts.
     */
    @Override
    public int getTotalColumnWidth(List<TMField> freezeColumns)
    {
        // Sums the widths of the given fields from the primary table's layouts, which
        // destroyFreezePane keeps merged.
        ColumnLayout.ColumnLayouts columnLayouts = this.treeTMTable.getColumnLayouts();
        return columnLayouts.totalWidthOf(freezeColumns);
    }

    /**
     * Update the preferred size of the freeze pane using the existing column layouts. Notify the layout manager that the size has changed.
     */
    @Override
    public void revalidateFreezePane()
    {
        // The panel is revalidated even when no freeze pane exists.
        this.freezeComponent.ifPresent(f -> f.updatePreferredWidth());
        this.tablePanel.revalidate();
    }

    /**
     * Set the colors for rendering the table columns.
     */
    @Override
    public void setViewColors(TMViewColors viewColors)
    {
        final TreeTMTable table = getTreeTMTable();
        if (table != null)
        {
            table.setTableColors(viewColors);
        }
    }

    /**
     * Get the current colors for rendering the table columns.
     */
    @Override
    public TMViewColors getViewColors()
    {
        // Default light colors are returned when there is no table.
        TMViewColors viewColors = TMTableUtil.createDefaultLightColors();
        final TreeTMTable table = getTreeTMTable();
        if (table != null)
        {
            viewColors = table.getTableColors();
        }
        return viewColors;
    }

    @Override
    public void setRowConditionalColors(List<ConditionalColor> list)
    {
        final TreeTMTable table = getTreeTMTable();
        if (table != null)
        {
            table.setRowTableConditionalColors(list);
        }
    }

    @Override
    public List<ConditionalColor> getRowConditionalColors()
    {
        final TreeTMTable table = getTreeTMTable();
        if (table != null)
        {
            return table.getRowConditionalColors();
        }
        // With no table, a new mutable empty list is returned.
        return Lists.newArrayList();
    }

    @Override
    public void setCellConditionalColors(List<ConditionalColor> list)
    {
        final TreeTMTable table = getTreeTMTable();
        if (table != null)
        {
            table.setCellTableConditionalColors(list);
        }
    }

    @Override
    public List<ConditionalColor> getCellConditionalColors()
    {
        final TreeTMTable table = getTreeTMTable();
        if (table != null)
        {
            return table.getCellConditionalColors();
        }
        return Lists.newArrayList();
    }

    public void setProperties(TMProperties properties)
    {
        // Null is rejected before assignment. The table receives the properties as defaults, and
        // invalidate marks this panel's layout as stale.
        this.properties = java.util.Objects.requireNonNull(properties);
        if (getTreeTMTable() != null)
        {
            getTreeTMTable().setTMDefaultProperties(this.properties);
        }
        invalidate();
    }

    public TMProperties getProperties()
    {
        return this.properties;
    }

    /**
     * Adjust the table column widths to fit the column data.
     */
    public void doFitColumnData(boolean preferHeaderWidth)
    {
        // preferHeaderWidth is passed through to the table's width adjustment.
        this.getTreeTMTable().adjustTableColumnWidths(preferHeaderWidth);
    }

    /**
     * Expand all the table rows in the table view.
     */
    public void expandRows()
    {
        this.getTreeTMTable().expandAll();
    }

    /**
     * Collapse all the table rows in the table view.
     */
    public void collapseRows()
    {
        this.getTreeTMTable().collapseAll();
    }

    public JTable getJTable()
    {
        // The same component is used by the line-number row header.
        return getTreeTMTable().getComponent();
    }

    public void addStatusListener(TreeTableRowComponent.StatusListener statusListener)
    {
        getTreeTableComponent().addStatusListener(statusListener);
    }

    public void removeStatusListener(TreeTableRowComponent.StatusListener statusListener)
    {
        getTreeTableComponent().removeStatusListener(statusListener);
    }

    @Override
    public Stream<TableTMPanel> subPanels()
    {
        // A table panel reports only itself as a sub-panel.
        return Stream.of(this);
    }


    /**
     * Acts as the freeze layer's delegate for the primary table: it moves columns in and out,
     * reports filter data and layouts, and relays header-size and vertical-scroll listeners to the
     * table and scroll pane.
     */
    static class TreeTableViewPanel extends JPanel implements FreezeLayerUI.FreezeTableColumnsDelegate
    {
        private final TreeTableView treeTableView;
        private final JScrollPane tableContainer;

        private TreeTableViewPanel(TreeTableView treeTableView, JScrollPane tableContainer)
        {
            this.treeTableView = treeTableView;
            this.tableContainer = tableContainer;
            setLayout(new BorderLayout());
            add(this.tableContainer, BorderLayout.CENTER);
        }

        /**
         * Removes the scroll pane from this panel.
         */
        public void dispose()
        {
            removeAll();
        }

        void setSelectedColumn(int columnIndex)
        {
            this.treeTableView.getTreeTMTable().setSelectedColumn(columnIndex);
        }

        @Override
        public JTable getTableComponent()
        {
            return this.treeTableView.getTableComponent();
        }

        @Override
        public Container getTableContainer()
        {
            return this.tableContainer;
        }

        @Override
        public void addColumn(int columnIndex, ColumnLayout columnLayout, Collection<FieldPredicate> filterData)
        {
            // The column is reinserted at the given index with its saved layout and filter
            // predicates.
            this.treeTableView.getTreeTMTable().showColumnField(columnIndex, columnLayout, filterData);
        }

        @Override
        public ColumnLayout moveColumn(int removeColumnIndex, int destinationIndex)
        {
            // The field's layout is read by its string id before the move and returned; it is null
            // when the layouts hold no entry for that id.
            TMField cbFieldId = getTMTable().getFieldByModelIndex(removeColumnIndex);
            Map<String, ColumnLayout> columnLayouts = getTMTable().getColumnLayouts();
            final ColumnLayout columnLayout = columnLayouts.get(cbFieldId.getStringID());

            getTMTable().moveColumnFieldToDestinationIndex(cbFieldId, destinationIndex);
            return columnLayout;
        }

        @Override
        public void addHeaderSizeListener(TMTableUtil.HeaderSizeListener listener)
        {
            getTMTable().addHeaderSizeListener(listener);
        }

        @Override
        public void removeHeaderSizeListener(TMTableUtil.HeaderSizeListener listener)
        {
            getTMTable().removeHeaderSizeListener(listener);
        }

        @Override
        public void addScrollAdjustmentListener(AdjustmentListener listener)
        {
            // Listeners attach to the scroll pane's vertical scroll bar, so they see every
            // vertical scroll of the primary table.
            this.tableContainer.getVerticalScrollBar().addAdjustmentListener(listener);
        }

        @Override
        public void removeScrollAdjustmentListener(AdjustmentListener listener)
        {
            this.tableContainer.getVerticalScrollBar().removeAdjustmentListener(listener);
        }

        @Override
        public Collection<FieldPredicate> getColumnFilterData(int columnIndex)
        {
            // An unknown model index yields an immutable empty list instead of a provider lookup.
            final TMField fid = getTMTable().getFieldByModelIndex(columnIndex);
            if (fid != null)
            {
                return treeTableView.getFilterDataProvider().getColumnFieldPredicates(fid);
            }
            return ImmutableList.of();
        }

        public int getTableHeaderHeight()
        {
            // Measured from the table component the scroll pane shows.
            return TMTableUtil.getTableHeaderHeight(this.treeTableView.getTableComponent());
        }

        public void recalculateTableHeaderHeight(boolean force)
        {
            getTMTable().recalculateTableHeaderHeight(force);
        }

        private TreeTMTable getTMTable()
        {
            return this.treeTableView.getTreeTMTable();
        }
    }

    /**
     * Propagate the edit lock setting to the freeze layer UI and the tree table view.
     *
     * @param isEditLocked Whether editing is currently locked.
     */
    @Override
    public void setEditLockedChanged(boolean isEditLocked)
    {
        // The base class is updated first, then the freeze layer, then the tree table view.
        super.setEditLockedChanged(isEditLocked);

        this.freezeLayerUI.setEditLockedChanged(isEditLocked);
        this.treeTableView.setEditLockedChanged(isEditLocked);
    }
}
