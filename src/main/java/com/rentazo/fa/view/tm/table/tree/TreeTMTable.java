/*
 * Wraps a tree-table row component so it can serve as a TMTable, and stands in for it in the
 * parent panels. The constructor attaches mouse, key, header-height and selection listeners and
 * installs cell renderers; cleanup removes those same listeners and disposes the component. Column
 * edits (show, add, remove, move, freeze) rebuild the component's selected and frozen field lists,
 * reinstall renderers and editors, and reapply column layouts captured before the edit. Templates
 * are read and written as flat keys under a layout-name prefix, covering columns, widths, hints,
 * sorting, conditional colours, rollups and column filters. Most mutators check that they run on
 * the Swing thread.
 */
package com.rentazo.fa.view.tm.table.tree;

import akka.actor.ActorRef;
import akka.actor.Inbox;

import ca.odell.glazedlists.swing.TreeTableCellRenderer;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.DetailsTMFields;
import com.rentazo.fa.data.tm.field.RollupField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.RowFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.treetable.TreeTableRowOracle;
import com.rentazo.fa.data.tm.treetable.TreeTableRowSpeaker;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.ColumnResizer;
import com.rentazo.fa.view.tm.TMNavTooltip;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.container.qe.QuickExpandLevel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.filter.ColumnsFilterableTable;
import com.rentazo.fa.view.tm.filter.DetailsFilterableTable;
import com.rentazo.fa.view.tm.filter.SummaryFilterableTable;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.menu.TMColumnMouseListener;
import com.rentazo.fa.view.tm.menu.TMPopupMenus;
import com.rentazo.fa.view.tm.misc.LayoutNumberParser;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.DViewColor;
import com.rentazo.fa.view.tm.preferences.RollupTMPanel;
import com.rentazo.fa.view.tm.preferences.TMViewColors;
import com.rentazo.fa.view.tm.table.ColumnLayout;
import com.rentazo.fa.view.tm.table.FreezeTableLink;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.ext.TableComparatorChooser;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.resource.TMEditorsBundle;
import com.rentazo.fa.view.tm.table.resource.TMRenderersMap;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.DecimalTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.LiquidityTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMRenderer;
import com.rentazo.fa.view.tm.table.tree.event.FieldRegistrationFinishedEvent;
import com.rentazo.fa.view.tm.table.tree.event.QueryIdEvent;
import com.rentazo.fa.view.tm.table.tree.ext.NTreeTableCellRenderer;
import com.rentazo.fa.view.tm.table.tree.ext.NTreeTableSupport;
import com.rentazo.fa.view.util.ClickTradingKeyListener;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import scala.concurrent.duration.Duration;

/**
 * Glue layer between {@link TreeTableRowComponent} and the {@link TMTable} interface.
 */

public class TreeTMTable implements TMTable, RollupTMPanel {

	/**
	 * Prefix of analytics string field IDs; createCustomCellRenderer looks for it at position 0 of
	 * a field's string ID before trying the liquidity renderer.
	 */
	public static final String ANALYTICS_FIELD_ID = "tm.field.analytics";
	/**
	 * Template key suffixes for rollups. The count is stored under the NUM key, and each level's
	 * field ID and interval are stored under the other two suffixes plus "." and the level index.
	 */
	private static final String NUM_ROLLUPS_LID = "TM_NUM_ROLLUPS_LID";
	private static final String ROLLUP_FIELD_LID = "TM_RANGE_FIELD_LID";
	private static final String INTERVAL_VALUE_LID = "TM_RANGE_VALUE_LID";
	/**
	 * Two pseudo-fields that loadRollupsFromTemplate matches by ID before any general field
	 * lookup, so they become rollup levels with no interval.
	 */
	private static TMField ALL_FIELD = TMFields.getSummaryAllField();
	private static TMField FLAT_FIELD = TMFields.getSummaryFlatField();
	/**
	 * Base colours for background, alternate, foreground and OE text; replaced as a whole by
	 * setTableColors, never merged.
	 */
	private TMViewColors viewColors = TMTableUtil.createDefaultLightColors();
	/**
	 * Conditional colour lists that are cleared and refilled in place, so any caller holding the
	 * list returned by a getter sees later loads.
	 */
	private final List<ConditionalColor> cellConditionalColors = new ArrayList<>();
	private final List<ConditionalColor> rowConditionalColors = new ArrayList<>();
	/**
	 * Copy-on-write set, so listeners may add or remove themselves while the header-height
	 * listener is iterating over it.
	 */
	final CopyOnWriteArraySet<TMTableUtil.HeaderSizeListener> headerSizeListeners = new CopyOnWriteArraySet<>();
	/**
	 * Never holds null: the setter ignores null, and the initial value is a fresh TMProperties.
	 */
	private final AtomicReference<TMProperties> defaultProperties = new AtomicReference<>(new TMProperties());
	private Optional<View> parentView = Optional.empty();
	final TMColumnMouseListener columnMouseListener;
	final CBRowMouseListener defaultRowMouseListener = new CBRowMouseListener(this);
	final ClickTradingKeyListener clickTradingKeyListener = new ClickTradingKeyListener(this);
	final TreeTableRowComponent treeTableRowComponent;
	final BasketType basketType;
	final TMView viewType;
	final String portfolioName;
	final ColumnFilterDataProvider filterDataProvider;
	final PropertyChangeListener headerPropertyChangeListener;
	final ActionButtonSelectionListener actionButtonSelectionListener;
	final TMNavTooltip navTooltip;
	/**
	 * Shared empty result that getSelectedNodes returns whenever nothing is selected, so no new
	 * empty object is built per call.
	 */
	private final TreeTableNodes emptySelectedNodes;
	/**
	 * Server query ID of the most recent POSITION query; -1 until handleQueryIdEvent records one.
	 */
	private final AtomicInteger positionQueryKey = new AtomicInteger(-1);
	// holds the column widths captured before a column change.
	// Applied by formatColumnHeaders and then set to empty;
	private Optional<Map<TMField, Integer>> cachedColumnWidths = Optional.empty();
	/**
	 * Link to a freeze table, if any; clearFreezeTableLink runs its cleanup before dropping it.
	 */
	private Optional<FreezeTableLink> freezeTableLink = Optional.empty();
	/**
	 * Last result of getSelectedNodes, reused while the selection holds the same elements.
	 */
	private TreeTableNodes lastSelectedNodes;
	/**
	 * Per-instance logger tag that includes this object's hash code, so warnings from several
	 * tables can be told apart.
	 */
	private final DebugId debug = DebugId.fromClass(this).showHashCode(this).toDebugId();

	/**
	 * Glue layer between {@link TreeTableRowComponent} and the {@link TMTable} interface.
	 *
	 * @param treeTableRowComponent
	 *            the tree table for the row table / tree layer
	 */
	public TreeTMTable(final TreeTableRowComponent treeTableRowComponent) {
		// emptySelectedNodes must be set before lastSelectedNodes, which starts out pointing at
		// it.
		this.emptySelectedNodes = TreeTableNodes.emptyFrom(treeTableRowComponent);
		this.lastSelectedNodes = emptySelectedNodes;
		this.treeTableRowComponent = treeTableRowComponent;

		final JTable jTable = treeTableRowComponent.getComponent();
		jTable.addMouseListener(defaultRowMouseListener);
		jTable.addKeyListener(clickTradingKeyListener);
		// The filter provider must exist before the column mouse listener, which receives it.
		// Summary views get the summary variant.
		filterDataProvider = createFilterDataProvider(treeTableRowComponent.getViewType());
		columnMouseListener = new TMColumnMouseListener(this, filterDataProvider);
		jTable.getTableHeader().addMouseListener(columnMouseListener);
		viewType = treeTableRowComponent.getViewType();
		portfolioName = treeTableRowComponent.getPortfolioName();
		basketType = viewType.getBasketType();

		// Renderers and editors are installed here, before the header-height and selection
		// listeners that follow exist.
		installCellRenderersAndEditors(this, filterDataProvider, treeTableRowComponent);

		// Header height changed
		headerPropertyChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(@SuppressWarnings("null") PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				// Only the custom header-height property matters; calculateTableHeaderHeight fires
				// it under this name.
				if (!propertyName.equals("table.header.height")) {
					return;
				}

				Object oldValue = evt.getOldValue();
				Object newValue = evt.getNewValue();
				// Equal old and new values are ignored, so a repeated height causes no
				// notification. A null on either side still passes this check.
				if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
					return;
				}

				// Non-integer or null new values are dropped, which makes the later cast to
				// Integer always succeed.
				if (!(newValue instanceof Integer)) {
					return;
				}

				for (TMTableUtil.HeaderSizeListener listener : TreeTMTable.this.headerSizeListeners) {

					listener.headerSizeChanged(evt.getSource(), (Integer) newValue);
				}

			}
		};
		// Listens on the row table itself, so only height events fired on that component reach the
		// header-size listeners.
		treeTableRowComponent.getComponent().addPropertyChangeListener(headerPropertyChangeListener);
		// Enable action buttons on selection changes
		actionButtonSelectionListener = new ActionButtonSelectionListener();
		treeTableRowComponent.addListSelectionListener(actionButtonSelectionListener);
		navTooltip = TMNavTooltip.install(this, treeTableRowComponent);

	}

	/**
	 * Removes the listeners installed by this table and disposes the tree table component.
	 */
	@Override
	public void cleanup() {
		// Removes what the constructor installed, with the filter predicates and shared utility
		// state cleared first. The component is disposed last, after every listener is detached.
		filterDataProvider.clearAllColumnFieldPredicates();
		TMTableUtil.cleanup(this);

		navTooltip.cleanup();
		clickTradingKeyListener.cleanUp();
		treeTableRowComponent.removeListSelectionListener(actionButtonSelectionListener);
		treeTableRowComponent.getComponent().removeKeyListener(clickTradingKeyListener);
		treeTableRowComponent.getComponent().removePropertyChangeListener(headerPropertyChangeListener);
		treeTableRowComponent.getComponent().getTableHeader().removeMouseListener(columnMouseListener);
		treeTableRowComponent.getComponent().removeMouseListener(defaultRowMouseListener);
		treeTableRowComponent.dispose();
	}

	/**
	 * creates the filter data provider for a given view
	 *
	 * @param viewType
	 *            the view type
	 *
	 * @return The data provider
	 */
	private ColumnFilterDataProvider createFilterDataProvider(final TMView viewType) {

		// Summary views filter through the summary provider; every other view type uses the
		// details provider.
		return (TMView.isSummaryView(viewType) ? new SummaryFilterableTable(this)
				: new DetailsFilterableTable(this));
	}

	/**
	 * Gets the filter data provider
	 *
	 * @return the DataProvider for table filter panels
	 */
	public ColumnFilterDataProvider getFilterDataProvider() {
		return filterDataProvider;
	}

	/**
	 * Gets the Tree Layer
	 *
	 * @return the {@link TreeTableRowComponent}
	 */
	public TreeTableRowComponent getTreeTableComponent() {
		return treeTableRowComponent;
	}

	/**
	 * Retrieves the JTable component linked to this table
	 *
	 * @return the JTable row layer
	 */
	@Override
	public JTable getComponent() {

		return treeTableRowComponent.getComponent();
	}

	/**
	 * Gets the tree table row as specified by rowIndex
	 */
	@Override
	public TreeTableNode getTreeTableNode(final int rowIndex) {
		return treeTableRowComponent.getTreeTableNode(rowIndex);
	}

	/**
	 * Gets all tree table rows.
	 */
	@Override
	public TreeTableNodes getAllNodes() {
		return TreeTableNodes.from(treeTableRowComponent.getAllTreeTableNodes(), treeTableRowComponent);
	}

	@Override
	public TreeTableRowSpeaker.FieldCalculatorValues getColumnCalculatorValues(final TMField field) {

		// Synchronous request and reply over an Akka inbox: sends AskFieldValues to the
		// component's channel actor and blocks the caller for up to 15 seconds.
		final Inbox inbox = Inbox.create(TMSystem.system());

		inbox.send(
				// where the command goes
				treeTableRowComponent.getChannelListenerRef(),
				// command message
				new TreeTableRowSpeaker.AskFieldValues(field));
		try {
			final Object result = inbox.receive(Duration.create(15, TimeUnit.SECONDS));
			// A reply of any other type, or a timeout, yields the empty calculator value for the
			// field, so callers always receive a non-null result object.
			if (result instanceof TreeTableRowSpeaker.FieldCalculatorValues) {
				return (TreeTableRowSpeaker.FieldCalculatorValues) result;
			}

			return TreeTableRowSpeaker.emptyFieldCalculatorValue(field);
		} catch (final TimeoutException e) {
			e.printStackTrace();
		}

		return TreeTableRowSpeaker.emptyFieldCalculatorValue(field);

	}

	/**
	 * Gets the selected nodes from the tree table model
	 *
	 * @return the selected nodes
	 */
	@Override
	public TreeTableNodes getSelectedNodes() {

		// The glazed-lists selection model supplies the selected nodes in their current order.
		final List<AbstractTreeTableNode> selectedNodes = treeTableRowComponent.eventSelectionModel.getSelected();

		if (selectedNodes.isEmpty()) {
			lastSelectedNodes = emptySelectedNodes;
			return lastSelectedNodes;

		}

		// A new TreeTableNodes is built only when the selection's elements differ from the cached
		// one; otherwise the same object is returned again.
		if (!lastSelectedNodes.elementsEqual(selectedNodes)) {

			lastSelectedNodes = TMTable.getSelectedNodes(treeTableRowComponent);

		}

		return lastSelectedNodes;

	}

	@Override
	public Color getTargetStatusColor(final TreeTableNode rowData, final Color initialColor) {
		// Only AbstractTreeTableNode rows carry a side. For those, a non-null side colour replaces
		// the caller's colour; every other case returns initialColor unchanged.
		if (rowData instanceof AbstractTreeTableNode) {
			final AbstractTreeTableNode ttNode = (AbstractTreeTableNode) rowData;
			final Integer side = ttNode.getSide();
			final Color sideColor = TMTableUtil.getSideBackgroundColor(side);
			if (sideColor != null) {
				return sideColor;
			}

		}

		return initialColor;
	}

	@Override
	public Color getTargetStatusForeColor(final TreeTableNode rowData, final Color initialColor) {
		return initialColor;
	}

	@Override
	public Color getBGColor(final int rowIndex, final int columnIndex) {
		return viewColors.getViewColor(DViewColor.ColorKey.BG_KEY).getColor();
	}

	@Override
	public Color getAltColor(final int rowIndex, final int columnIndex) {
		return viewColors.getViewColor(DViewColor.ColorKey.ALT_KEY).getColor();
	}

	@Override
	public Color getFGColor(final int rowIndex, final int columnIndex) {
		return viewColors.getViewColor(DViewColor.ColorKey.FG_KEY).getColor();
	}

	@Override
	public Color getSideColor(final int rowIndex) {
		// The background colour is the fallback only for a row index with no node. When a node
		// exists, its side colour is returned as is.
		Color bgColor = viewColors.getViewColor(DViewColor.ColorKey.BG_KEY).getColor();
		AbstractTreeTableNode treeTableNode = treeTableRowComponent.getTreeTableNode(rowIndex);

		if (treeTableNode != null) {
			bgColor = TMTableUtil.getSideBackgroundColor(treeTableNode.getTreeTableRow().getSide());
		}
		return bgColor;
	}

	@Override
	public Color getSideForeColor(final int rowIndex) {
		return viewColors.getViewColor(DViewColor.ColorKey.FG_KEY).getColor();

	}

	@Override
	public Color getOEForeColor(final int rowIndex) {

		return viewColors.getViewColor(DViewColor.ColorKey.OE_KEY).getColor();

	}

	@Override
	public Color getColorByKey(final DViewColor.ColorKey colorKey) {
		return viewColors.getViewColor(colorKey).getColor();
	}

	/**
	 * Maps a view column index to its model index.
	 *
	 * @param viewColumnIndex
	 *            the view column index
	 *
	 * @return TableColumn.getModelIndex(), or -1 if the column does not exist
	 */
	@Override
	public int getColumnModelIndex(final int viewColumnIndex) {
		// Returns -1 for an index at or beyond the column count, or for a null column. A negative
		// index is passed straight to the column model.
		int modelIndex = -1;
		TableColumnModel colModel = getColumnModel();
		if (viewColumnIndex < colModel.getColumnCount()) {
			final TableColumn tableColumn = getColumnModel().getColumn(viewColumnIndex);
			if (tableColumn != null) {
				modelIndex = tableColumn.getModelIndex();
			}
		}
		return modelIndex;
	}

	@Override
	public TMField getFieldByViewIndex(final int viewColumnIndex) {
		TMField fid = null;
		// Null when no header exists at that view index.
		final TMFieldHeader header = getFieldHeaderByViewIndex(viewColumnIndex);
		if (header != null) {
			fid = header.getField();
		}

		return fid;
	}

	public Collection<TMFieldHeader> getDefaultFieldHeaders() {
		return treeTableRowComponent.getAllFieldHeaders();
	}

	public Collection<TMFieldHeader> getSelectedFieldHeaders() {

		return treeTableRowComponent.getSelectedFieldHeaders();

	}

	@Override
	public void setColumnFormat(final ColumnFormat columnFormat) {
		// Renderers, headers and hints are rebuilt only when the component reports that the field
		// list actually changed. This is also the only path from here that consumes cached widths
		// through formatColumnHeaders.
		boolean changed = treeTableRowComponent.setSelectedFields(columnFormat);
		if (changed) {
			installCellRenderersAndEditors(this, filterDataProvider, treeTableRowComponent);
			formatColumnHeaders(columnFormat);
			treeTableRowComponent.updateFieldFormattingHints();
		}
	}

	@Override
	public ColumnFormat getColumnFormat() {
		return TMFieldHeader.columnFormatFrom(treeTableRowComponent.getSelectedFieldHeaders());

	}

	public Map<TMField, FieldFormattingHints> getFieldFormattingHints() {
		return treeTableRowComponent.getAllFieldFormattingHints();
	}

	public void setFreezeColumns(final List<TMField> freezeColumns) {

		// Headers are formatted before renderers are reinstalled here, the reverse of the order
		// used in setColumnFormat.
		final ColumnFormat columnFormat = treeTableRowComponent.setFreezeFields(freezeColumns);

		formatColumnHeaders(columnFormat);
		installCellRenderersAndEditors(this, filterDataProvider, treeTableRowComponent);
	}

	public boolean isTreeColumn(final TableColumn column) {
		return treeTableRowComponent.isTreeColumn(column);
	}

	/**
	 * Moves the frozen columns back into the selected columns
	 */
	public void clearFreezeColumns() {

		InvokeSwing.checkAccessThread();

		// Frozen fields come first, in freeze-table order when it matches, followed by the current
		// selected fields. The result becomes the selected list and the freeze list becomes empty.
		final ImmutableList.Builder<TMField> selectedFieldsBuilder = ImmutableList.<TMField>builder();
		selectedFieldsBuilder.addAll(getFreezeFields(treeTableRowComponent.getTreeFormat()));
		selectedFieldsBuilder.addAll(getColumnFormat());
		final List<TMField> selectedFields = selectedFieldsBuilder.build();
		// The NoRegister variant changes the field lists without the registration step that
		// setSelectedFields performs.
		treeTableRowComponent.setSelectedFieldsNoRegister(selectedFields, ImmutableList.of());

		formatColumnHeaders(selectedFields);

		installCellRenderersAndEditors(this, filterDataProvider, treeTableRowComponent);
	}

	/**
	 * Guava EventBus handler. The source check limits it to registrations finished by this table's
	 * own component; it then realigns column filters with the selected and frozen columns.
	 */
	@Subscribe
	public void handleFieldRegistrationFinishedEvent(final FieldRegistrationFinishedEvent fieldRegistrationFinishedEvent) {

		InvokeSwing.checkAccessThread();

		final Object source = fieldRegistrationFinishedEvent.getSource();
		if (!Objects.equals(treeTableRowComponent, source)) {
			return;
		}

		final List<TMField> selectedColumns = fieldRegistrationFinishedEvent.getSelectedColumns();
		filterDataProvider.verifyColumnFiltersMatchSelected(selectedColumns, treeTableRowComponent.getTreeFormat()
				.getFreezeFields());

	}

	/**
	 * Forwards the query start's service domain to the parent panel, only when that parent is a
	 * details panel.
	 */
	@Subscribe
	public void handleQueryStartEvent(final TreeTableRowComponent.QueryStartEvent queryStartEvent) {

		InvokeSwing.checkAccessThread();

		final TreeTableRowComponent source = queryStartEvent.getSource();
		if (source != treeTableRowComponent) {
			return;
		}

		final AbstractTMPanel parentPanel = TMTableUtil.getParentContainer(this);
		if (parentPanel instanceof DetailsTMPanel) {
			final DetailsTMPanel basketDetailsPanel = (DetailsTMPanel) parentPanel;
			basketDetailsPanel.setQueryStart(queryStartEvent.getQueryStart().getServiceDomain());
		}

	}

	/**
	 * Passes the completed query to a details-panel parent; with any other parent the event is
	 * consumed with no effect.
	 */
	@Subscribe
	public void handleQueryCompleteEvent(final TreeTableRowComponent.QueryCompleteEvent queryCompleteEvent) {

		InvokeSwing.checkAccessThread();

		final TreeTableRowComponent source = queryCompleteEvent.getSource();
		if (source != treeTableRowComponent) {
			return;
		}

		final TreeTableRowOracle.QueryComplete queryComplete = queryCompleteEvent.getQueryComplete();

		final AbstractTMPanel parentPanel = TMTableUtil.getParentContainer(this);
		if (parentPanel instanceof DetailsTMPanel) {
			final DetailsTMPanel basketDetailsPanel = (DetailsTMPanel) parentPanel;
			basketDetailsPanel.setQueryComplete(queryComplete);
		}

	}

	/**
	 * Only POSITION queries update positionQueryKey; IDs from other basket types are ignored.
	 */
	@Subscribe
	public void handleQueryIdEvent(final QueryIdEvent queryIdEvent) {

		InvokeSwing.checkAccessThread();

		final Object source = queryIdEvent.getSource();
		if (source != this.treeTableRowComponent) {
			return;
		}

		if (queryIdEvent.getBasketType() == BasketType.POSITION) {
			positionQueryKey.set(queryIdEvent.getQueryId().serverQueryId);
		}
	}

	/**
	 * Gives each column its field header as the header value and its preferred width. Widths come
	 * from the cache left by saveTemporaryColumnWidths, otherwise from the component's current
	 * widths.
	 */
	public void formatColumnHeaders(final List<TMField> selectedColumns) {
		final Map<TMField, Integer> columnWidths = this.cachedColumnWidths.orElse(treeTableRowComponent.getColumnWidths());
		TableColumnModel tableColumnModel = this.getColumnModel();
		TreeTableFormat treeTableFormat = treeTableRowComponent.getTreeFormat();
		int tableColumnCount = tableColumnModel.getColumnCount();
		int formatColumnCount = treeTableFormat.getColumnCount();
		// A mismatch is only logged. The loop covers the smaller count, so with 5 table columns
		// and 4 format columns only columns 0–3 are formatted.
		if (tableColumnCount != formatColumnCount) {
			debug.warnFormat("<formatColumnHeaders> tableColumnCount=%d != formatColumnCount=%d", tableColumnCount, formatColumnCount);
		}
		int columnCount = Math.min(tableColumnCount, formatColumnCount);
		for (int i = 0; i < columnCount; i++) {
			final TableColumn column = tableColumnModel.getColumn(i);
			if (column == null) {
				debug.warnFormat("<formatColumnHeaders> TableColumn is null at index=%d", i);
				continue;
			}
			// The tree column keeps its tree renderer; only its delegate is forced to left
			// alignment.
			if (treeTableFormat.getTreeIndex() == column.getModelIndex()) {
				fixTreeCellRendererAlignment(column);
			}

			TMFieldHeader tmFieldHeader = treeTableFormat.getFieldHeaderByModelIndex(column.getModelIndex());
			if (tmFieldHeader == null) {
				debug.warnFormat("<formatColumnHeaders> TMFieldHeader is null at model index=%d", column.getModelIndex());
				continue;
			}
			column.setHeaderValue(tmFieldHeader);

			final Integer columnWidth = columnWidths.get(tmFieldHeader.getField());
			// Fields with no known width keep their existing preferred width.
			if (columnWidth != null) {
				column.setPreferredWidth(columnWidth.intValue());
			}
		}
		// The cache is single-use: cleared even when no width from it was applied.
		this.cachedColumnWidths = Optional.empty();
	}

	/**
	 * @return the selected column index or -1
	 */
	@Override
	public int getSelectedColumnIndex() {
		// Reports nothing while a column selection is still being adjusted.
		if (this.getColumnModel().getSelectionModel().getValueIsAdjusting()) {
			return -1;
		}

		// Returns an index only when exactly one column is selected. Min 2 and max 2 gives 2; min
		// 1 and max 3 gives -1; an empty selection gives -1 through maxIndex.
		int maxIndex = this.getColumnModel().getSelectionModel().getMaxSelectionIndex();
		// Only single-column selections count
		if (maxIndex > -1) {
			final int minIndex = this.getColumnModel().getSelectionModel().getMinSelectionIndex();
			if (minIndex != maxIndex) {
				return -1;
			}
		}

		return maxIndex;
	}

	@Override
	public void setSelectedColumn(final int columnIndex) {
		// Any negative index clears the selection; otherwise exactly one column is selected.
		if (columnIndex < 0) {
			this.getColumnModel().getSelectionModel().clearSelection();
		} else {
			this.getColumnModel().getSelectionModel().setSelectionInterval(columnIndex, columnIndex);
		}
	}

	@Override
	public void clearColumnSelection() {
		this.getColumnModel().getSelectionModel().clearSelection();
	}

	@Override
	public String getColumnName(final int columnIndex) {
		return treeTableRowComponent.getComponent().getColumnName(columnIndex);
	}

	@Override
	public int getRowCount() {
		return treeTableRowComponent.getComponent().getRowCount();
	}

	@Override
	public int getSelectedRowCount() {
		return treeTableRowComponent.getComponent().getSelectedRowCount();
	}

	@Override
	public int getSelectedRow() {
		return treeTableRowComponent.getComponent().getSelectedRow();
	}

	@Override
	public int[] getSelectedRows() {
		return treeTableRowComponent.getComponent().getSelectedRows();
	}

	@Override
	public void clearRowSelection() {
		treeTableRowComponent.getComponent().clearSelection();
	}

	@Override
	public boolean isRowSelected(final int row) {
		return treeTableRowComponent.getComponent().isRowSelected(row);
	}

	@Override
	public void removeRowSelectionInterval(final int index0, final int index1) {
		treeTableRowComponent.getComponent().removeRowSelectionInterval(index0, index1);
	}

	@Override
	public void setRowSelectionInterval(final int row1, final int row2) {
		// Clears the adjusting flag first, so listeners such as the action-button listener handle
		// this selection change.
		treeTableRowComponent.getComponent().getSelectionModel().setValueIsAdjusting(false);
		treeTableRowComponent.getComponent().setRowSelectionInterval(row1, row2);
	}

	@Override
	public void setRowSelectionIntervalSilent(final int row1, final int row2) {
		// Marks the change as adjusting, so listeners that wait for a settled selection ignore it.
		// The flag stays set until something resets it, such as setRowSelectionInterval.
		treeTableRowComponent.getComponent().getSelectionModel().setValueIsAdjusting(true);
		treeTableRowComponent.getComponent().setRowSelectionInterval(row1, row2);

	}

	@Override
	public void addRowSelectionInterval(final int row1, final int row2) {
		treeTableRowComponent.getComponent().addRowSelectionInterval(row1, row2);

	}

	@Override
	public int columnAtPoint(final Point point) {
		return treeTableRowComponent.getComponent().columnAtPoint(point);
	}

	@Override
	public int rowAtPoint(final Point point) {
		return treeTableRowComponent.getComponent().rowAtPoint(point);
	}

	@Override
	public boolean isSideOrEditableColumn(final int columnModelIndex) {
		// False for an unknown model index. Non-editable columns qualify only through the two
		// field IDs listed below.
		TMFieldHeader header = getFieldHeaderByModelIndex(columnModelIndex);
		if (header == null) {
			return false;
		}
		if (header.isEditable()) {
			return true;

		}
		final int fid = header.getField().getID();
		return (fid == 26 || fid == 65081);
	}

	@Override
	public int getHighlightColumnIndex() {
		return getSelectedColumnIndex();
	}

	@Override
	public void requestFocus() {
		treeTableRowComponent.getComponent().requestFocus();
	}

	@Override
	@SuppressWarnings("null")
	public void commitEdits() {
		InvokeSwing.checkAccessThread();

		final JTable table = treeTableRowComponent.getComponent();
		// Does nothing when no cell is in edit. Otherwise the edit stops only if its row and
		// column still fall inside the table's current bounds, which keeps getCellEditor from
		// receiving stale indexes.
		if (!table.isEditing()) {
			return;
		}
		int editingRow = table.getEditingRow();
		int editingColumn = table.getEditingColumn();

		if (editingRow < getRowCount() && editingColumn < getColumnCount()) {
			final TableCellEditor tableCellEditor = table.getCellEditor(editingRow, editingColumn);
			if (tableCellEditor != null) {
				tableCellEditor.stopCellEditing();
			}
		}
	}

	@Override
	public TMView getViewType() {
		return viewType;
	}

	@Override
	public Rectangle getColumnBounds(final int columnIndex) {

		// The rectangle sits at header level: y is 0, the width is the preferred width rather than
		// the actual width, and the height is the header's current height.
		final TableColumn column = getColumnModel().getColumn(columnIndex);
		final int colWidth = column.getPreferredWidth();
		final JTable table = treeTableRowComponent.getComponent();
		final int colHeight = table.getTableHeader().getHeight();
		final int columnLocX = TMTableUtil.getColumnLocation(columnIndex, table);

		return new Rectangle(columnLocX, 0, colWidth, colHeight);
	}

	private List<FieldPredicate> getColumnFieldPredicates(final TMField fid) {
		return filterDataProvider.getColumnFieldPredicates(fid);
	}

	@Override
	public ColumnLayout.ColumnLayouts getColumnLayouts() {
		return ColumnLayout.ColumnLayouts.from(treeTableRowComponent);
	}

	@Override
	public void setColumnLayouts(final ColumnLayout.ColumnLayouts columnLayouts) {
		columnLayouts.restoreTo(treeTableRowComponent);

	}

	private void saveTemporaryColumnWidths() {
		this.cachedColumnWidths = Optional.of(treeTableRowComponent.getColumnWidths());
	}

	public TableColumnModel getColumnModel() {
		return treeTableRowComponent.getComponent().getColumnModel();
	}

	@Override
	public TableModel getModel() {
		return treeTableRowComponent.getComponent().getModel();
	}

	@Override
	public TableCellEditor getCellEditor(final int row, final int column) {
		return treeTableRowComponent.getComponent().getCellEditor(row, column);
	}

	// TMTable HeaderSize Methods
	public void addHeaderSizeListener(final TMTableUtil.HeaderSizeListener listener) {
		headerSizeListeners.add(listener);
	}

	public void removeHeaderSizeListener(final TMTableUtil.HeaderSizeListener listener) {
		headerSizeListeners.remove(listener);
	}

	@Override
	public void showColumnField(final int columnIndex, final ColumnLayout columnLayout,
			final Collection<FieldPredicate> fieldPredicates) {
		// Capture column settings prior to making any changes
		final ColumnLayout.ColumnLayouts columnLayouts = getColumnLayouts();

		columnLayouts.put(columnLayout.getColumnId(), columnLayout);
		TMField showField = null;
		// The column ID is resolved three ways: analytics IDs by string key, sector IDs through
		// their integer form, and anything else by string key with a fallback to title when the
		// lookup misses or gives a negative ID.
		if (TMFields.isAnalyticsStringId(columnLayout.getColumnId())) {
			showField = TMFields.getFieldByStringKey(columnLayout.getColumnId());
		} else if (TMFields.isSectorStringId(columnLayout.getColumnId())) {
			showField = TMFields.getFieldByIntegerKey(TMFields.stringIdToIntegerId(columnLayout.getColumnId()));
		} else {
			// Look up by string key, falling back to the field title.
			showField = TMFields.getFieldByStringKey(columnLayout.getColumnId());
			if (showField == null || showField.getID() < 0) {
				showField = TMFields.getFieldByTitle(columnLayout.getColumnId());
			}
		}

		final TreeTableFormat treeTableFormat = treeTableRowComponent.getTreeFormat();
		final List<TMField> selectedFields = Lists.newArrayList(getColumnFormat());
		final List<TMField> freezeFields = Lists.newArrayList(treeTableFormat.getFreezeFields());
		// Indexes past the end are clamped. With 3 selected fields, an index of 7 inserts at
		// position 3 (the end).
		final int insertIndex = (columnIndex >= selectedFields.size() ? selectedFields.size() : columnIndex);
		selectedFields.add(insertIndex, showField);
		// A shown field is taken out of the frozen list, so it does not appear both frozen and
		// selected.
		freezeFields.remove(showField);
		treeTableRowComponent.setSelectedFieldsNoRegister(selectedFields, freezeFields);

		setColumnLayouts(columnLayouts);

		// Predicates are appended to the field's existing filters, never replacing them.
		if (!fieldPredicates.isEmpty()) {
			filterDataProvider.appendColumnFieldPredicates(showField, fieldPredicates);
		}

		installCellRenderersAndEditors(this, filterDataProvider, treeTableRowComponent);
	}

	@Override
	public void moveColumnFieldToDestinationIndex(final TMField field, final int destinationIndex) {
		final TreeTableFormat treeTableFormat = treeTableRowComponent.getTreeFormat();
		// Valid destinations run from 0 to the freeze list size inclusive. With 2 frozen fields, 2
		// appends at the end and 3 is rejected with a message and no change.
		final List<TMField> freezeFields = Lists.newArrayList(getFreezeFields(treeTableFormat));
		if (destinationIndex < 0 || destinationIndex > freezeFields.size()) {
			StringOut.println("Error: desinationIndex is out of bounds for field " + field.getTitle());
			return;
		}
		final ColumnLayout.ColumnLayouts columnLayouts = getColumnLayouts();
		final List<TMField> selectedFields = Lists.newArrayList(getColumnFormat());
		// Moves the field from the selected list into the frozen list at the destination, then
		// reapplies layouts captured before the move.
		selectedFields.remove(field);
		freezeFields.add(destinationIndex, field);
		treeTableRowComponent.setSelectedFieldsNoRegister(selectedFields, freezeFields);

		setColumnLayouts(columnLayouts);

		installCellRenderersAndEditors(this, filterDataProvider, treeTableRowComponent);

	}

	/**
	 * Returns the frozen fields in the freeze table's order when that table holds exactly the same
	 * set; otherwise in the format's order.
	 */
	private List<TMField> getFreezeFields(final TreeTableFormat treeTableFormat) {
		boolean useOrdered = false;
		List<TMField> orderedFreezeFields = Lists.newArrayList();
		final List<TMField> selectedFreezeFields = Lists.newArrayList(treeTableFormat.getFreezeFields());
		final AbstractTMPanel parentTMPanel = TMTableUtil.getParentContainer(this);
		// Only a TableTMPanel parent offers a freeze table; getOrCreate may build one as a side
		// effect.
		if (parentTMPanel instanceof TableTMPanel) {
			final TableTMPanel positionTMPanel = (TableTMPanel) parentTMPanel;
			final TreeTableView tableView = positionTMPanel.getTreeTableView();

			final FreezeTMTable freezeTable = tableView.getOrCreateFreezeTMTable();
			if (freezeTable != null) {
				useOrdered = true;
				orderedFreezeFields = freezeTable.getFreezeColumnFormat();
			}
		}

		// Same size plus every selected field present means the same set. Format [A,B] and freeze
		// table [B,A] gives [B,A]; format [A,B] and table [A,C] falls back to [A,B].
		loop: if (selectedFreezeFields.size() == orderedFreezeFields.size() && useOrdered) {
			for (final TMField fid : selectedFreezeFields) {
				if (!orderedFreezeFields.contains(fid)) {
					useOrdered = false;
					break loop;
				}
			}
		}
		return useOrdered ? orderedFreezeFields : selectedFreezeFields;
	}

	@Override
	public void addColumnField(final int index, final TMField fid) {
		// Capture column settings prior to making any changes
		final ColumnLayout.ColumnLayouts columnLayouts = getColumnLayouts();

		final TreeTableFormat treeTableFormat = treeTableRowComponent.getTreeFormat();
		final List<TMField> selectedFields = Lists.newArrayList(treeTableFormat.getSelectedFields());
		// Out-of-range indexes are clamped to the end of the selected field list.
		final int insertIndex = (index >= selectedFields.size() ? selectedFields.size() : index);
		selectedFields.add(insertIndex, fid);

		setColumnFormat(ColumnFormat.of(selectedFields));
		setColumnLayouts(columnLayouts);
	}

	private boolean isColumnSorted(final TMField fid) {
		// A field with no column is never reported as sorted.
		final int columnIndex = treeTableRowComponent.getColumnModelIndexByFieldID(fid);
		if (columnIndex < 0) {
			// Column not found
			return false;

		}
		final TableComparatorChooser<AbstractTreeTableNode> tcc = treeTableRowComponent
				.getTableComparatorChooser();
		if (tcc != null) {
			// The field counts as sorted when the comparator chooser gives its column a comparator
			// index of 0 or more.
			return (tcc.getColumnComparatorIndex(columnIndex) >= 0);
		}

		return false;

	}

	@Override
	public void removeColumnField(final TMField fid) {
		// When the removed field is among the sorted columns, all sorting is cleared, not only
		// that column.
		final TableComparatorChooser<AbstractTreeTableNode> tcc = treeTableRowComponent.getTableComparatorChooser();
		if (tcc != null) {
			if (isColumnSorted(fid)) {
				tcc.clearComparator();
			}
		}

		// Capture column settings prior to making any changes
		final ColumnLayout.ColumnLayouts columnLayouts = getColumnLayouts();

		final TreeTableFormat treeTableFormat = treeTableRowComponent.getTreeFormat();
		final List<TMField> selectedFields = Lists.newArrayList(getColumnFormat());
		final List<TMField> freezeFields = Lists.<TMField>newArrayList(treeTableFormat.getFreezeFields());
		selectedFields.remove(fid);

		// Widths are cached before the format changes; formatColumnHeaders then applies the
		// pre-removal widths to the remaining columns by field.
		saveTemporaryColumnWidths();
		// Frozen fields are placed before the selected fields in the new format.
		setColumnFormat(ColumnFormat.builder().addAll(freezeFields).addAll(selectedFields).build());

		setColumnLayouts(columnLayouts);

	}

	public void setTableColors(final TMViewColors viewColors) {
		this.viewColors = viewColors;
	}

	public TMViewColors getTableColors() {
		return viewColors;
	}

	public void setRowTableConditionalColors(final List<ConditionalColor> conditionalColors) {
		rowConditionalColors.clear();
		rowConditionalColors.addAll(conditionalColors);

	}

	@Override
	public List<ConditionalColor> getRowConditionalColors() {
		return rowConditionalColors;
	}

	public void setCellTableConditionalColors(final List<ConditionalColor> conditionalColors) {
		cellConditionalColors.clear();
		cellConditionalColors.addAll(conditionalColors);
	}

	@Override
	public List<ConditionalColor> getCellConditionalColors() {
		return cellConditionalColors;
	}

	/**
	 * Runs on the Swing thread through InvokeSwing.now, passing the tree column index to the
	 * resizer.
	 */
	public void adjustTableColumnWidths(final boolean isPreferHeaderWidth) {
		final int treeColumnIndex = treeTableRowComponent.getTreeTableModel().getTreeColumnIndex();
		InvokeSwing.now(() -> new ColumnResizer(this, isPreferHeaderWidth, Optional.of(treeColumnIndex)).doResizing());

	}

	public void adjustTableColumnWidth(final int columnIndex) {
		final int treeColumnIndex = treeTableRowComponent.getTreeTableModel().getTreeColumnIndex();
		InvokeSwing
				.now(() -> new ColumnResizer(this, columnIndex, true, Optional.of(treeColumnIndex)).doResizing());
	}

	@Override
	public View getParentView() {
		// The ancestor lookup runs only while nothing is cached. A found View is kept for later
		// calls; when none is found the cache stays empty and the search repeats on the next call.
		this.parentView = Optional.ofNullable(this.parentView.orElseGet(() -> {
			View findParentView = null;
			Container parent = treeTableRowComponent.getComponent().getParent();
			while (parent != null) {
				// The loop moves up one level before testing, so the immediate parent is never
				// itself tested as a View.
				parent = parent.getParent();
				if (parent instanceof View) {
					findParentView = (View) parent;
					break;
				}
			}

			return findParentView;
		}));

		return this.parentView.orElse(null);
	}

	@Override
	public boolean hasCellEditors() {
		// Matches installCellRenderersAndEditors, which installs editors only for non-summary
		// views.
		return !isSummary();
	}

	/**
	 * Reads column filters saved under the prefix for each selected field. The count and left
	 * operand are looked up by layout ID first, then by numeric ID; the right operand, operator
	 * and type use the layout ID only.
	 */
	private Multimap<TMField, FieldPredicate> loadColumnFilters(final String keyPrefix, final TemplateLayout templateLayout,
			final List<TMField> selectedFields) {

		final ImmutableSetMultimap.Builder<TMField, FieldPredicate> columnFilters = ImmutableSetMultimap
				.<TMField, FieldPredicate>builder();
		for (final TMField fid : selectedFields) {
			String numKey = keyPrefix + ".col.filter.num.values." + fid.getLayoutID();
			int numColFilterValues = templateLayout.getInt(basketType, numKey, 0);
			// A count of 0 under the layout ID triggers the numeric-ID key. With neither key
			// present the count stays 0 and the field gets no filters.
			if (numColFilterValues == 0) {
				numKey = keyPrefix + ".col.filter.num.values." + fid.getID();
				numColFilterValues = templateLayout.getInt(basketType, numKey, 0);
			}

			for (int idx = 0; idx < numColFilterValues; idx++) {
				String leftKey = keyPrefix + ".col.filter.value." + fid.getLayoutID() + "." + idx;
				String leftValue = templateLayout.getString(basketType, leftKey, "");
				if (leftValue.isEmpty()) {
					leftKey = keyPrefix + ".col.filter.value." + fid.getID() + "." + idx;
					leftValue = templateLayout.getString(basketType, leftKey, "");
				}
				final String rightKey = keyPrefix + ".col.filter_value_right." + fid.getLayoutID() + "." + idx;
				final String opKey = keyPrefix + ".col.filter.operand." + fid.getLayoutID() + "." + idx;
				final String typeKey = keyPrefix + ".col.filter.type." + fid.getLayoutID() + "." + idx;
				final String rightValue = templateLayout.getString(basketType, rightKey, "");
				final String opValue = templateLayout.getString(basketType, opKey, "");
				final String typeValue = templateLayout.getString(basketType, typeKey, "");
				// Entries whose left operand is blank under both keys are skipped, so fewer
				// predicates than the saved count may load. The set multimap also drops exact
				// duplicates.
				if (!leftValue.isEmpty()) {
					final FieldPredicate fieldPredicate = new FieldPredicate.Builder(fid)
							.leftOperand(leftValue)
							.rightOperand(rightValue)
							.compareOperatorOf(opValue)
							.filterDataSourceOf(typeValue)
							.build();
					columnFilters.put(fid, fieldPredicate);
				}
			}
		}

		return columnFilters.build();
	}

	/**
	 * Writes filters for every field of the view's basket type that has predicates, not only the
	 * visible columns, always keyed by layout ID.
	 */
	private void saveColumnFilters(final String keyPrefix, final TemplateBuilder templateLayout) {

		final BasketType basketType = TMView.getBasketType(viewType);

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

				final String leftOperand = fieldPredicate.getDisplayStringOrBlank(fieldPredicate
						.getLeftOperand());
				// An absent right operand is written as an empty string, so every index gets all
				// four keys.
				String rightOperand = fieldPredicate.getRightOperand().map(v -> v.getDisplayString()).orElse("");


				final String operator = fieldPredicate.getOperator().toString();
				final String type = fieldPredicate.getFilterDataSource().toString();

				final String leftKey = keyPrefix + ".col.filter.value." + fid.getLayoutID() + "." + i;
				final String rightKey = keyPrefix + ".col.filter_value_right." + fid.getLayoutID() + "."
						+ i;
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
	 * Load order matters: rollups first for summary views, then the column format, filters,
	 * sorting, colours, headers, hints and widths. Sorting follows the format because
	 * addSortingColumn ignores indexes beyond the current column count.
	 */
	public void loadTemplate(final String layoutName, final TemplateLayout templateLayout) {

		InvokeSwing.checkAccessThread();

		// Summary Rollup view? Create rollup level
		if (isSummary()) {
			final RowFormat rowFormat = loadRollupsFromTemplate(layoutName, templateLayout);
			treeTableRowComponent.setRowFormat(rowFormat);
		}

		final ColumnFormat columnFormat = loadColumnFormatWithFreezeFields(layoutName, templateLayout);
		setColumnFormat(columnFormat);

		final Multimap<TMField, FieldPredicate> columnFieldPredicates = loadColumnFilters(layoutName, templateLayout,
				columnFormat);
		filterDataProvider.setColumnFieldPredicates(columnFieldPredicates);

		loadSortedColumns(layoutName, templateLayout);
		loadConditionColors(layoutName, templateLayout);

		// Called after setColumnFormat, which may already have formatted headers; this pass covers
		// the case where the format was unchanged.
		formatColumnHeaders(columnFormat);


		final Map<TMField, FieldFormattingHints> formattingHints = loadFieldFormattingHints(columnFormat, layoutName,
				templateLayout);
		treeTableRowComponent.setFieldFormattingHints(formattingHints);


		final Map<TMField, Integer> columnWidths = loadColumnWidths(columnFormat, layoutName, templateLayout);
		treeTableRowComponent.setColumnWidths(columnWidths);

		// Records the loaded template on the component only after every setting has been applied.
		treeTableRowComponent.setLoadedTemplateLayout(this, layoutName, templateLayout);

	}

	private void loadConditionColors(final String layoutName, final TemplateLayout templateLayout) {
		// Both lists are emptied before reading, so a template with no colours clears the previous
		// ones.
		cellConditionalColors.clear();
		rowConditionalColors.clear();

		final int cellColorsCount = templateLayout.getInt(basketType, layoutName + "." + "LID_NumberOfCellConditionalColors",
				0);
		if (cellColorsCount > 0) {
			for (int index = 0; index < cellColorsCount; index++) {
				// A malformed entry is logged and skipped, and the other entries still load, so
				// the list may end shorter than the saved count.
				try {
					final ConditionalColor colors = ConditionalColor.loadLayout(basketType, layoutName, templateLayout, index,
							true);
					cellConditionalColors.add(colors);
				} catch (final Exception e) {
					StringOut
							.format("Error: <loadConditionalColors> Could not load CELL conditional colors.  Malformed property.  layoutName=%s, templateId=%s, colorIndex=%d, basketType=%s%n",
									layoutName, templateLayout.getLayoutId(), index, basketType.toString());
					StringOut.printException(e);
				}
			}
		}

		final int rowColorsCount = templateLayout.getInt(basketType, layoutName + "." + "LID_NumberOfRowConditionalColors",
				0);
		if (rowColorsCount > 0) {
			for (int index = 0; index < rowColorsCount; index++) {
				try {
					final ConditionalColor colors = ConditionalColor.loadLayout(basketType, layoutName, templateLayout, index,
							false);
					rowConditionalColors.add(colors);
				} catch (final Exception e) {
					StringOut
							.format("Error: <loadConditionalColors> Could not load ROW conditional colors.  Malformed property.  layoutName=%s, templateId=%s, colorIndex=%d, basketType=%s%n",
									layoutName, templateLayout.getLayoutId(), index, basketType.toString());
					StringOut.printException(e);
				}
			}
		}
	}

	private void loadSortedColumns(final String layoutName, final TemplateLayout templateLayout) {
		final int sortedCount = templateLayout.getInt(basketType, layoutName + "." + "LID_NumberOfSorted", 0);
		// A count of 0 clears all sorting instead of keeping the current sort.
		if (sortedCount > 0) {
			final List<Integer> columnSortedList = new ArrayList<>(sortedCount);
			final List<Boolean> reverseList = new ArrayList<>(sortedCount);
			for (int index = 0; index < sortedCount; index++) {
				final int sortedColumn = templateLayout.getInt(basketType, layoutName + "." + "LID_ColumnSorted" + index, -1);
				// Entries saved as -1 are skipped. The reversed flag defaults to true when
				// missing, and the two lists stay parallel because they grow together.
				if (sortedColumn > -1) {
					columnSortedList.add(sortedColumn);
					final boolean isReversed = templateLayout.getBoolean(basketType, layoutName + "." + "LID_ColumnReversed"
							+ index, true);
					reverseList.add(isReversed);
				}
			}

			setLayoutSortingColumns(columnSortedList, reverseList);
		} else {
			clearSortingColumns();
		}
	}

	private Map<TMField, FieldFormattingHints> loadFieldFormattingHints(final ColumnFormat columnFormat,
			final String layoutName, final TemplateLayout templateLayout) {
		final Map<TMField, FieldFormattingHints> formattingHints = new HashMap<>();
		// Hints are keyed by position in the column format ("FieldFormat" plus the index) and
		// loaded into the field's existing hints object when it has one.
		for (int i = 0; i < columnFormat.size(); i++) {
			final TMField fieldID = columnFormat.get(i);
			FieldFormattingHints hints = treeTableRowComponent.getColumnFieldFormattingHints(fieldID);
			if (hints == null) {
				hints = new FieldFormattingHints();
			}

			FieldFormattingHints.loadTemplate(basketType, layoutName + "." + "FieldFormat" + i, templateLayout,
					fieldID.getAlignmentHint(), hints);
			formattingHints.put(fieldID, hints);
		}
		return formattingHints;
	}

	private Map<TMField, Integer> loadColumnWidths(final ColumnFormat columnFormat, final String layoutName,
			final TemplateLayout templateLayout) {
		final List<TMField> baseFields = columnFormat.getBaseFields();
		final ImmutableMap.Builder<TMField, Integer> builder = ImmutableMap.<TMField, Integer>builder();
		for (int i = 0; i < baseFields.size(); i++) {
			// Widths are read by position among the base fields; a missing width defaults to 45.
			final int columnWidth = templateLayout.getInt(basketType, layoutName + "." + "LID_ColumnWidth" + i, 45);
			final TMField field = baseFields.get(i);
			builder.put(field, columnWidth);
		}
		return builder.build();
	}

	/**
	 * Builds the column format from the saved columns and, when freezing is enabled, adds the
	 * saved frozen fields.
	 */
	ColumnFormat loadColumnFormatWithFreezeFields(final String layoutName, final TemplateLayout templateLayout) {
		final ColumnFormat.Builder builder = ColumnFormat.builder();

		final BasketType basketType = getBasketType();
		final List<TMField> selectedFields = loadTemplateFields(basketType, layoutName, templateLayout);
		builder.addAll(selectedFields);

		// The enabled flag is read from the plain "prefix.freeze.enabled" key when it exists;
		// otherwise from the key built by the layout joiner, defaulting to false.
		final String updatedNamingConvention = templateLayout.getString(basketType, layoutName + ".freeze.enabled");

		boolean isFreezeEnabled;
		if (updatedNamingConvention == null) {
			isFreezeEnabled = templateLayout.getBoolean(basketType, TMLayout.LID_JOINER.join(layoutName, ".freeze.enabled"), false);
		} else {
			isFreezeEnabled = templateLayout.getBoolean(basketType, layoutName + ".freeze.enabled", false);
		}
		if (isFreezeEnabled) {
			final List<TMField> freezeFields = loadTemplateFreezeFields(basketType, layoutName, templateLayout);
			builder.setFreezeFields(freezeFields);
		}
		return builder.build();
	}

	public void saveTemplate(final String name, final TemplateBuilder templateLayout) {

		InvokeSwing.checkAccessThread();

		final TableColumnModel tableColumnModel = getColumnModel();

		final ImmutableMap<TMField, Integer> columnWidths = treeTableRowComponent.getColumnWidths();

		// The column count equals the number of width entries, and the per-column keys below are
		// indexed by the map's iteration order.
		templateLayout.putInt(name + "." + "LID_NumberOfColumns", columnWidths.values().size());

		int colIndex = 0;
		final Iterator<Map.Entry<TMField, Integer>> iterator = columnWidths.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<TMField, Integer> entry = iterator.next();
			final TMField field = entry.getKey();
			final String layoutId = field.getStringID();

			templateLayout.putString(name + "." + "LID_ColumnIndex" + colIndex, layoutId);
			// Width and hints are taken from the column model at the same position as the map
			// entry, and the actual width is stored, not the preferred width.
			final TableColumn column = tableColumnModel.getColumn(colIndex);

			final int columnWidth = column.getWidth();
			templateLayout.putInt(name + "." + "LID_ColumnWidth" + colIndex, columnWidth);
			final FieldFormattingHints hints = treeTableRowComponent.getColumnFieldFormattingHints(field);
			if (hints != null) {
				FieldFormattingHints.saveTemplate(name + "." + "FieldFormat" + colIndex, templateLayout, hints);
			}
			colIndex++;

		}

		// Sorted columns
		final List<Integer> columnList = getSortingColumnIndices();
		templateLayout.putInt(name + "." + "LID_NumberOfSorted", columnList.size());

		for (int index = 0; index < columnList.size(); index++) {
			final int modelIndex = columnList.get(index);
			final int viewIndex = treeTableRowComponent.getComponent().convertColumnIndexToView(modelIndex);
			templateLayout.putInt(name + "." + "LID_ColumnSorted" + index, viewIndex);

			final boolean reversed = isSortingColumnReversed(modelIndex);
			templateLayout.putBoolean(name + "." + "LID_ColumnReversed" + index, reversed);
		}

		// Conditional Cell color
		final int cellColorsCount = cellConditionalColors.size();
		templateLayout.putInt(name + "." + "LID_NumberOfCellConditionalColors", cellColorsCount);
		if (cellColorsCount > 0) {
			for (int index = 0; index < cellColorsCount; index++) {
				final ConditionalColor colors = cellConditionalColors.get(index);
				colors.saveLayout(name, templateLayout, index, true);
			}
		}

		// Conditional Row color
		final int rowColorsCount = rowConditionalColors.size();
		templateLayout.putInt(name + "." + "LID_NumberOfRowConditionalColors", rowColorsCount);
		if (rowColorsCount > 0) {
			for (int index = 0; index < rowColorsCount; index++) {
				final ConditionalColor colors = rowConditionalColors.get(index);
				colors.saveLayout(name, templateLayout, index, false);
			}
		}

		// Summary Rollup view? Save rollup levels
		if (isSummary()) {
			saveRollupsToTemplate(name, templateLayout);
		}

		saveColumnFilters(name, templateLayout);

	}

	private void saveRollupsToTemplate(final String name, final TemplateBuilder layout) {
		final List<RollupField> rollupFids = treeTableRowComponent.getRollupFields();

		layout.putInt(name + "." + NUM_ROLLUPS_LID, rollupFids.size());

		for (int index = 0; index < rollupFids.size(); index++) {
			final RollupField rollup = rollupFids.get(index);
			final TMField fid = rollup.getField();
			layout.putInt(name + "." + ROLLUP_FIELD_LID + "." + index, fid.getID());

			// Only levels with an interval get an interval key; loadRollupsFromTemplate treats a
			// missing key as no interval.
			final Optional<Number> interval = rollup.getInterval();
			if (interval.isPresent()) {
				layout.putString(name + "." + INTERVAL_VALUE_LID + "." + index, interval.get().toString());
			}
		}

	}

	private RowFormat loadRollupsFromTemplate(final String keyPrefix, final TemplateLayout layout) {
		final ImmutableList.Builder<RollupField> rollupFids = ImmutableList.<RollupField>builder();
		// Levels saved as -1 or with unknown field IDs are dropped, so the row format can hold
		// fewer levels than the saved count.
		final int rollupCount = layout.getInt(basketType, keyPrefix + "." + NUM_ROLLUPS_LID, 0);
		for (int index = 0; index < rollupCount; index++) {
			RollupField rollupFid = null;
			final int fieldID = layout.getInt(basketType, keyPrefix + "." + ROLLUP_FIELD_LID + "." + index, -1);

			if (fieldID != -1) {
				if (fieldID == ALL_FIELD.getID()) {
					final TMField fid = ALL_FIELD;
					rollupFid = new RollupField(fid);
					rollupFids.add(rollupFid);
				} else if (fieldID == FLAT_FIELD.getID()) {
					final TMField fid = FLAT_FIELD;
					rollupFid = new RollupField(fid);
					rollupFids.add(rollupFid);
				} else {
					final TMField fid = TMFields.getFieldByIntegerKey(fieldID);
					if (fid != null) {
						final String rangeText = layout.getString(basketType, keyPrefix + "."
								+ INTERVAL_VALUE_LID + "." + index);
						// The interval text is tried as an integer first, then as a double. "5"
						// gives an integer 5 and "2.5" a double 2.5; text that parses as neither
						// leaves the interval null.
						Number rangeValue = null;
						if (rangeText != null) {
							rangeValue = LayoutNumberParser.parseAsInteger(rangeText);
							if (rangeValue == null) {
								rangeValue = LayoutNumberParser.parseAsDouble(rangeText);
							}
						}

						rollupFid = new RollupField(fid, rangeValue);
						rollupFids.add(rollupFid);

					}
				}

			}
		}

		return RowFormat.of(rollupFids.build());
	}

	private int getColumnCount() {
		return this.getColumnModel().getColumnCount();
	}

	/**
	 * The two lists are parallel, and reverseList must hold at least as many entries as
	 * sortingColumns. With no chooser nothing changes, including the existing sort.
	 */
	public void setLayoutSortingColumns(final List<Integer> sortingColumns, final List<Boolean> reverseList) {
		final TableComparatorChooser<AbstractTreeTableNode> chooser = treeTableRowComponent
				.getTableComparatorChooser();
		if (chooser != null) {
			chooser.clearComparator();
			for (int index = 0; index < sortingColumns.size(); index++) {
				this.addSortingColumn(sortingColumns.get(index), reverseList.get(index));
			}
		}
	}

	public void clearSortingColumns() {
		final TableComparatorChooser<AbstractTreeTableNode> chooser = treeTableRowComponent
				.getTableComparatorChooser();
		if (chooser != null) {
			chooser.clearComparator();
		}
	}

	public void addSortingColumn(final int columnIndex, final boolean reverse) {
		// Indexes at or beyond the column count are ignored. Unlike the other sort methods, this
		// one needs a non-null comparator chooser.
		if (columnIndex < getColumnCount()) {
			treeTableRowComponent.getTableComparatorChooser().appendComparator(columnIndex, 0, reverse);
		}
	}

	public List<Integer> getSortingColumnIndices() {
		final List<Integer> columnList = Lists.newArrayList();
		final TableComparatorChooser<AbstractTreeTableNode> tcc = treeTableRowComponent
				.getTableComparatorChooser();
		if (tcc != null) {

			final List<Integer> sortingColumns = tcc.getSortingColumns();
			for (final Integer columnIndex : sortingColumns) {
				// Null entries from the chooser are left out of the result.
				if (columnIndex != null) {
					columnList.add(columnIndex);
				}
			}
		}
		return columnList;
	}

	public boolean isSortingColumnReversed(final int columnIndex) {
		return treeTableRowComponent.getTableComparatorChooser().isColumnReverse(columnIndex);
	}

	@Override
	public TMProperties getTMDefaultProperties() {
		return defaultProperties.get();
	}

	public void setTMDefaultProperties(final TMProperties defaults) {
		// Null is ignored, so the stored defaults are never null.
		if (defaults == null) {
			return;
		}
		defaultProperties.set(defaults);
	}

	public void expandAll() {
		treeTableRowComponent.expandAll();
	}

	public void collapseAll() {
		treeTableRowComponent.collapseAll();
	}

	public boolean toggleLevelExpanded(final int level) {
		return treeTableRowComponent.toggleLevelExpanded(level);
	}

	public void setLevelExpansion(final int level, final boolean isExpanded) {
		// True expands every node at that level; false collapses them.
		if (isExpanded) {
			treeTableRowComponent.setLevelExpanded(level);
		} else {
			treeTableRowComponent.setLevelCollapsed(level);
		}
	}

	public void toggleRowExpanded(final int row) {
		treeTableRowComponent.toggleRowExpanded(row);
	}

	public int calculateCurrentHeaderHeight() {
		// Takes the tallest preferred height among header renderers, each asked to render its
		// column's header value. Columns without a header renderer are skipped, and 0 is returned
		// when none has one.
		final JTable table = treeTableRowComponent.getHeaderTable();
		final JTableHeader header = table.getTableHeader();

		int currentHeight = 0;
		final Enumeration<TableColumn> enumeration = header.getColumnModel().getColumns();
		while (enumeration.hasMoreElements()) {
			final TableColumn aColumn = enumeration.nextElement();
			if ((aColumn == null) || (aColumn.getHeaderRenderer() == null)) {
				continue;
			}

			final Component comp = aColumn.getHeaderRenderer().getTableCellRendererComponent(table, aColumn.getHeaderValue(),
					false, header.hasFocus(), -1, aColumn.getModelIndex());

			currentHeight = Math.max(currentHeight, comp.getPreferredSize().height);
		}
		return currentHeight;
	}

	public void setCurrentHeight(final int height) {
		final JTable table = treeTableRowComponent.getHeaderTable();
		final JTableHeader header = table.getTableHeader();
		// Sets the preferred size and the current size together, and only when the height differs
		// from the header's present height.
		if (height != header.getSize().getHeight()) {
			header.setPreferredSize(new Dimension(header.getSize().width, height));
			header.setSize(new Dimension(header.getSize().width, height));
		}

	}

	public int recalculateTableHeaderHeight(final boolean force) {
		// The computed height is stored on the component as its last height, and the next unforced
		// call compares against it.
		final int lastHeaderHeight = this.calculateTableHeaderHeight(treeTableRowComponent, force);
		treeTableRowComponent.setLastHeaderHeight(lastHeaderHeight);

		return lastHeaderHeight;

	}

	/**
	 * Recalculates the header height and fires a header height change when it differs from the last one.
	 *
	 * @return the calculated header height, or -1 if the table has no header
	 */
	public int calculateTableHeaderHeight(final TableHeaderHeightProvider treeTable, final boolean force) {

		// The header height is measured from this table's own headers, whatever provider is passed
		// in; the provider supplies only the last height and the header table.
		int lastHeaderHeight = treeTable.getLastHeaderHeight();

		final JTable table = treeTable.getHeaderTable();
		final JTableHeader header = table.getTableHeader();
		if (header == null) {
			return -1;
		}

		int calculatedHeight = this.calculateCurrentHeaderHeight();
		// A forced call compares against -99, which the measured height (0 or more) can never
		// equal, so a change event is always fired.
		int lHeaderHeight = (force ? -99 : lastHeaderHeight);
		if (calculatedHeight != lHeaderHeight) {
			int oldHeight = lHeaderHeight;

			// Clearing the preferred size lets the header size itself from its renderers. The
			// fired property is the one the constructor's listener forwards to header-size
			// listeners.
			header.setPreferredSize(null);

			table.firePropertyChange("table.header.height", oldHeight, calculatedHeight);

		} else {
			// When the height is unchanged and positive, the preferred size is cleared but the
			// current height is kept by setting the size back explicitly.
			if (lastHeaderHeight > 0) {
				int height = header.getSize().height;
				header.setPreferredSize(null);
				header.setSize(new Dimension(header.getSize().width, height));
			}

		}
		return calculatedHeight;
	}

	public void addListSelectionListener(final ListSelectionListener listener) {
		treeTableRowComponent.addListSelectionListener(listener);
	}

	public void removeListSelectionListener(final ListSelectionListener listener) {
		treeTableRowComponent.removeListSelectionListener(listener);
	}

	public BasketType getBasketType() {
		return basketType;
	}

	@Override
	public TMField getFieldByModelIndex(final int modelIndex) {

		return treeTableRowComponent.getFieldByModelIndex(modelIndex);
	}

	@Override
	public TMFieldHeader getFieldHeaderByFieldID(final TMField fid) {
		return treeTableRowComponent.getFieldHeaderByFieldID(fid);
	}

	public TMFieldHeader getFieldHeader(final TableColumn column) {
		final int columnIndex = column.getModelIndex();
		return treeTableRowComponent.getFieldHeaderByModelIndex(columnIndex);
	}

	@Override
	public TMFieldHeader getFieldHeaderByViewIndex(final int viewIndex) {
		return treeTableRowComponent.getFieldHeaderByViewIndex(viewIndex);
	}

	public TMFieldHeader getFieldHeaderByModelIndex(final int modelIndex) {
		return treeTableRowComponent.getFieldHeaderByModelIndex(modelIndex);
	}

	public String getPortfolioName() {
		return portfolioName;
	}

	public CBRowMouseListener getRowMouseListener() {
		return defaultRowMouseListener;
	}

	@Override
	public List<TMField> getAvailableRollupFields() {
		return treeTableRowComponent.getAvailableRollupFields();
	}

	@Override
	public RowFormat getRowFormat() {
		return treeTableRowComponent.getRowFormat();
	}

	@Override
	public void setRowFormat(RowFormat selectedRollupFields) {
		treeTableRowComponent.setRowFormat(selectedRollupFields);
	}

	@Override
	public QuickExpandLevel getQuickExpandLevel() {
		// Quick expand is always reported as disabled, and setQuickExpandLevel accepts any value
		// with no effect.
		return QuickExpandLevel.DISABLE;
	}

	@Override
	public void setQuickExpandLevel(final QuickExpandLevel quickExpandLevel) {
		// no-op. Quick-expand is disabled for this table
	}

	public void setTableFilter(final TableFilter tableFilter) {

		// An empty filter clears every filter in its domain instead of being installed.
		if (tableFilter.isEmpty()) {
			clearTableFilter(tableFilter.getFilterDomain());
		} else {
			treeTableRowComponent.setTableFilter(tableFilter);
		}
	}

	public TreeTableRowModel getTreeTableModel() {
		return treeTableRowComponent.getTreeTableModel();
	}

	public static AlignmentTableCellRenderer createTableCellRenderer(final TMFieldHeader header, final TMTable displayProvider) {
		final TMField fid = header.getField();
		AlignmentTableCellRenderer renderer = null;
		// A custom renderer by string ID comes first, with the type-based default as fallback;
		// either way the header's alignment hint is applied.
		renderer = createCustomCellRenderer(fid.getStringID(), displayProvider);
		if (renderer == null) {
			renderer = createDefaultCellRenderer(fid, displayProvider);
		}
		renderer.setAlignmentHint(header.getAlignmentHint());
		return renderer;
	}

	static AlignmentTableCellRenderer createDefaultCellRenderer(final TMField fid, final TMTable displayProvider) {
		AlignmentTableCellRenderer delegate;
		// Fields whose format is a DecimalFormat get the decimal renderer; all others get the
		// plain renderer.
		if (fid.getFormat() instanceof DecimalFormat) {
			delegate = new DecimalTMRenderer(displayProvider);
		} else {
			delegate = new TMRenderer(displayProvider);
		}
		return delegate;
	}

	static AlignmentTableCellRenderer createCustomCellRenderer(final String fieldId, final TMTable displayProvider) {
		if (fieldId == null) {
			return null;
		}

		AlignmentTableCellRenderer renderer = null;

		// Liquidity applies only when the ID starts with the analytics prefix and contains the
		// number after position 0.
		if (fieldId.indexOf(ANALYTICS_FIELD_ID) == 0) {
			// Liquidity Field
			final String liquidityId = String.valueOf(41480);
			if (fieldId.indexOf(liquidityId) > 0) {
				renderer = new LiquidityTMRenderer(displayProvider);
			}
		}

		if (renderer == null) {
			// A map entry may be a renderer instance or a Guava or JDK function that builds one
			// from the table. A miss yields a plain TMRenderer, so null comes back only for a null
			// ID or a function that returns null.
			Object obj = TMRenderersMap.getCustomCellRenderer(fieldId);
			if (obj instanceof AlignmentTableCellRenderer) {
				renderer = (AlignmentTableCellRenderer) obj;
			} else if (obj instanceof Function) {
				renderer = (AlignmentTableCellRenderer) ((Function<TMTable, Object>) obj).apply(displayProvider);
			} else if (obj instanceof java.util.function.Function) {
				renderer = (AlignmentTableCellRenderer) ((java.util.function.Function<TMTable, Object>) obj)
						.apply(displayProvider);
			} else {
				renderer = new TMRenderer(displayProvider);
			}
		}
		return renderer;
	}

	public static void installCellRenderersAndEditors(final TMTable displayProvider,
			final ColumnFilterDataProvider filterDataProvider, final TreeTableRowComponent treeTable) {

		InvokeSwing.checkAccessThread();

		// Nothing is installed when the tree column cannot be installed.
		final Optional<NTreeTableSupport> treeTableSupportOptional = TreeTableRowComponent.installTreeColumn(treeTable);
		if (!treeTableSupportOptional.isPresent()) {
			return;
		}

		final TreeTableFormat treeTableFormat = treeTable.getTreeFormat();

		final JTable table = treeTable.getComponent();
		// Editors and popup menus are skipped for summary views.
		final boolean installEditors = !TMView.isSummaryView(treeTable.getViewType());

		setCellRenderersAndEditors(filterDataProvider, displayProvider, treeTable, treeTableFormat, treeTableSupportOptional,
				table, installEditors);

	}

	public static void setCellRenderersAndEditors(final ColumnFilterDataProvider filterDataProvider,
			final TMTable displayProvider, final TableHeaderHeightProvider tableHeaderProvider,
			final TreeTableFormat treeTableFormat, final Optional<NTreeTableSupport> treeTableSupport, final JTable table,
			final boolean installEditors) {

		// One header renderer is shared by every column, and popup menus are loaded once per call.
		final TableCellRenderer headerRenderer = TMTableUtil.createHeaderCellRenderer(displayProvider, filterDataProvider);

		final Enumeration<TableColumn> columns = table.getColumnModel().getColumns();

		Map<String, NPopupMenu> popupMenus = TMPopupMenus.loadPopupMenus(displayProvider);

		while (columns.hasMoreElements()) {
			final TableColumn column = columns.nextElement();
			column.setHeaderRenderer(headerRenderer);
			final TMFieldHeader header = treeTableFormat.getFieldHeaderByModelIndex(column.getModelIndex());
			// Columns with no field header are logged and left with only the header renderer.
			if (header == null) {
				StringOut.format("NULL %s at column index: %d%n", TMFieldHeader.class.getSimpleName(),
						Integer.valueOf(column.getModelIndex()));
				continue;
			}
			final AlignmentTableCellRenderer renderer = createTableCellRenderer(header, displayProvider);
			final TableCellRenderer oldRenderer = column.getCellRenderer();
			// The tree column keeps its tree renderer; the new renderer becomes its delegate when
			// tree support is present, and is otherwise unused.
			if ((oldRenderer instanceof TreeTableCellRenderer) || (oldRenderer instanceof NTreeTableCellRenderer)) {
				if (treeTableSupport.isPresent()) {
					treeTableSupport.get().setDelegateRenderer(renderer);
				}
			} else {
				column.setCellRenderer(renderer);
			}

			renderer.setAlignmentHint(header.getAlignmentHint());
			if (installEditors) {
				TMEditorsBundle.installCellEditor(column, header, displayProvider);

				// Install the column's popup menu, if any
				final TMField tmField = header.getField();
				final String id = tmField.getStringID();

				// A popup menu is attached only when one is registered under the field's string
				// ID.
				if (popupMenus.containsKey(id)) {
					header.setPopupMenu(popupMenus.get(id));
				}
			}
		}
	}

	@Override
	public void setFormattingHints(final int column, final FieldFormattingHints fieldFormattingHints) {
		// A null hints object is ignored, so existing hints are never cleared through this method.
		if (fieldFormattingHints == null) {
			return;
		}
		treeTableRowComponent.setColumnFieldFormattingHints(column, fieldFormattingHints);
	}

	@Override
	public FieldFormattingHints getFormattingHints(final int column) {
		// Returns null for an out-of-range view index and for the tree column, which the check
		// identifies by converting the view index to a model index.
		if (column < 0) {
			return null;
		}
		if (column >= getColumnCount()) {
			return null;
		}

		// No Formatting hints for TreeColumn
		final int treeColumnIndex = treeTableRowComponent.getTreeTableModel().getTreeColumnIndex();
		final int columnModelIndex = treeTableRowComponent.getHeaderTable().convertColumnIndexToModel(column);
		if (columnModelIndex == treeColumnIndex) {
			return null;
		}

		return treeTableRowComponent.getColumnFieldFormattingHints(column);
	}

	@Override
	public int getFormattingColumn() {
		return getSelectedColumnIndex();
	}

	/**
	 * Enables the parent panel's action buttons once the row selection settles
	 */
	class ActionButtonSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(@SuppressWarnings("null") final ListSelectionEvent e) {
			// Acts only once the selection stops adjusting, so the silent selection setter does
			// not enable buttons.
			if (!e.getValueIsAdjusting()) {
				enableActionButtons();
			}

		}

		void enableActionButtons() {
			// Enables buttons only when the nearest parent TM panel is an ActionButtonTMPanel; any
			// other parent is left alone.
			TMPanel.findParentTMPanel(getComponent()).map(
					p -> p instanceof ActionButtonTMPanel ? (ActionButtonTMPanel) p : null).filter(Objects::nonNull).ifPresent(
					b -> b.enableActionButtons());
		}

	}

	/**
	 * Clears any table filters attached to the filterDomain.
	 */
	public void clearTableFilter(final TableFilter.FilterDomain filterDomain) {
		treeTableRowComponent.clearTableFilter(filterDomain);
	}

	/**
	 * Adds a column filter listener to the column headers
	 *
	 * @param columnFilterListener
	 *            the listener to add
	 */
	public void addColumnFilterListener(final TMTableUtil.ColumnFilterListener columnFilterListener) {

		((ColumnsFilterableTable) filterDataProvider).addColumnFilterListener(columnFilterListener);

	}

	/**
	 * removes a column filter listener from the column headers
	 *
	 * @param columnFilterListener
	 *            the listener to remove
	 */
	public void removeColumnFilterListener(final TMTableUtil.ColumnFilterListener columnFilterListener) {

		((ColumnsFilterableTable) filterDataProvider).removeColumnFilterListener(columnFilterListener);

	}

	/**
	 * Loads the column fields saved in a template, keyed by string field ID.
	 *
	 * @return list of fields (in order)
	 */

	public static List<TMField> loadTemplateFields(final BasketType basketType, final String keyPrefix, final TemplateLayout templateLayout) {
		final ImmutableList.Builder<TMField> builder = ImmutableList.<TMField>builder();

		// Reads the saved column count, then each column's string field ID. IDs that match no
		// field are logged and skipped; disabled fields are skipped silently.
		final int savedColumnCount = templateLayout.getInt(basketType, keyPrefix + "." + "LID_NumberOfColumns", 0);
		for (int columnIndex = 0; columnIndex < savedColumnCount; columnIndex++) {

			final String columnName = templateLayout.getString(basketType, keyPrefix + "." + "LID_ColumnIndex"
					+ columnIndex);

			final TMField fid = TMFields.getFieldByStringKey(columnName);

			if (fid == null) {
				StringOut
						.format("Warn: TemplateLayout \"%s\" contains NULL TMField reference for column \"%s\" at column index=%d%n",
								keyPrefix, columnName, columnIndex);
			} else if (TMFields.isEnabled(fid)) {
				builder.add(fid);
			}

		}

		return builder.build();

	}

	/**
	 * Loads the frozen column fields saved in a template, keyed by string field ID.
	 */
	public static List<TMField> loadTemplateFreezeFields(final BasketType basketType, final String keyPrefix, final TemplateLayout layout) {

		// Frozen columns are stored under their own sub-prefix using the same count and per-index
		// keys as the main columns.
		final String freezeLayoutName = keyPrefix + ".table.freeze.id";

		final ImmutableList.Builder<TMField> builder = ImmutableList.<TMField>builder();

		final int savedColumnCount = layout.getInt(basketType, freezeLayoutName + "." + "LID_NumberOfColumns",
				0);
		for (int columnIndex = 0; columnIndex < savedColumnCount; columnIndex++) {

			final String columnName = layout.getString(basketType, freezeLayoutName + "." + "LID_ColumnIndex"
					+ columnIndex);

			final TMField fid = TMFields.getFieldByStringKey(columnName);

			// Unknown IDs are dropped silently, and unlike loadTemplateFields the enabled check is
			// not applied.
			if (fid != null) {
				builder.add(fid);
			}
		}

		return builder.build();

	}

	/**
	 * Holds a layout name, its template and the selected fields together as one value.
	 */
	static class TemplateSettingsData {
		final String layoutName;
		final TemplateLayout templateLayout;
		final List<TMField> selectedFields;

		public TemplateSettingsData(final String layoutName, final TemplateLayout templateLayout, final List<TMField> selectedFields) {
			this.layoutName = layoutName;
			this.templateLayout = templateLayout;
			this.selectedFields = selectedFields;
		}
	}

	public void setColumnFilterData(final Map<TMField, Iterable<FieldPredicate>> columnFilters) {

		final ColumnFilterDataProvider filterProvider = getFilterDataProvider();

		// Replaces the whole filter state: every existing predicate is cleared before the given
		// ones are appended field by field.
		filterProvider.clearAllColumnFieldPredicates();

		for (final Map.Entry<TMField, Iterable<FieldPredicate>> entry : columnFilters.entrySet()) {
			filterProvider.appendColumnFieldPredicates(entry.getKey(), entry.getValue());
		}

	}

	public ActorRef getChannelListenerRef() {
		return treeTableRowComponent.getChannelListenerRef();
	}

	public int getPositionQueryKey() {
		// -1 until a POSITION query ID has arrived.
		return positionQueryKey.get();
	}

	public boolean isSummary() {
		return TMView.isSummaryView(viewType);
	}

	public static void fixTreeCellRendererAlignment(final TableColumn column) {
		final TableCellRenderer cellRenderer = column.getCellRenderer();
		// Applies only to the tree renderer's TMRenderer delegate: alignment hints are switched
		// off and the text is pinned to the left. Other renderers are left unchanged.
		if (cellRenderer instanceof NTreeTableCellRenderer) {
			final NTreeTableCellRenderer treeCellRenderer = (NTreeTableCellRenderer) cellRenderer;
			final TableCellRenderer delegate = treeCellRenderer.getDelegate();
			if (delegate instanceof TMRenderer) {
				final TMRenderer defaultRenderer = (TMRenderer) delegate;
				defaultRenderer.setAlignmentHint(AlignmentHint.IGNORE);
				defaultRenderer.setHorizontalAlignment(SwingConstants.LEFT);
				defaultRenderer.setHorizontalTextPosition(SwingConstants.LEFT);
			}
		}
	}

	public void clearFreezeTableLink() {
		// Cleans up the current link, if any, before dropping it; setFreezeTableLink with null
		// also empties the link, but without cleanup.
		this.freezeTableLink.ifPresent(l -> l.cleanup());
		this.freezeTableLink = Optional.empty();
	}

	public void setFreezeTableLink(final FreezeTableLink freezeTableLink) {
		this.freezeTableLink = Optional.ofNullable(freezeTableLink);
	}

	@Override
	public void setEditLockedChanged(final boolean locked) {

		// Locking disables the header and passes the flag to the column mouse listener and the
		// comparator chooser; the chooser must be non-null.
		columnMouseListener.setEditLockedChanged(locked);

		final JTable jTable = treeTableRowComponent.getComponent();
		jTable.getTableHeader().setEnabled(!locked);

		treeTableRowComponent.getTableComparatorChooser().setEditLockedChanged(locked);
	}

}
