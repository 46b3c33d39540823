/*
 * Shows rows of tree-structured data in a Swing JTable whose columns, frozen columns and rollup
 * rows can change at run time. Row callbacks (add, update, remove, clear, query start and
 * complete, validation) can arrive on any thread and are replayed on the event dispatch thread
 * against a TreeTableRowModel. Column, freeze and rollup choices are kept as format objects and
 * sent as messages to a per-instance channel-listener actor, while the table format and comparator
 * chooser are rebuilt whenever the columns change. Status text is computed off the event thread by
 * a SwingWorker, and query, field and filter events go out on the shared TMViews event bus. Most
 * public methods must be called on the event dispatch thread, and dispose() ends the component's
 * life.
 */
package com.rentazo.fa.view.tm.table.tree;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Props;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.RollupField;
import com.rentazo.fa.data.tm.field.SummaryTMFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.filter.TableFilterClear;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.channel.ChannelListener;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.RowFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.data.tm.treetable.TreeTableRowListener;
import com.rentazo.fa.data.tm.treetable.TreeTableRowOracle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.editors.PriceFieldCellEditor;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.banner.event.TableFilterEvent;
import com.rentazo.fa.view.tm.container.qe.QuickExpandLevel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.preferences.RollupTMPanel;
import com.rentazo.fa.view.tm.table.ColumnLayout;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import com.rentazo.fa.view.tm.table.ext.TableComparatorChooser;
import com.rentazo.fa.view.tm.table.resource.renderer.TMRenderer;
import com.rentazo.fa.view.tm.table.tree.event.FieldRegistrationFinishedEvent;
import com.rentazo.fa.view.tm.table.tree.event.QueryIdEvent;
import com.rentazo.fa.view.tm.table.tree.ext.NTreeTableSupport;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves as the row listener that its own channel actor feeds, as a rollup panel exposing row
 * format and view identity, and as a header-height provider. It also listens for expansion changes
 * on its model and for selection changes on its own selection model.
 */
public class TreeTableRowComponent
		implements
			TreeTableRowListener,
			RollupTMPanel,
			TableHeaderHeightProvider,
			PropertyChangeListener,
			ListSelectionListener {
	// region Constants and Utility Methods
	final static String STATUS = "Rows: %d, Nodes: %d, Orders: %d, Targets: %d, Synthetics: %d, Columns: %d";
	final static String ALWAYS_EXPAND_FUNCTION_NAME = "setAlwaysExpandTree";
	final static long DATA_REQUEST_TIMEOUT = 3000;
	/**
	 * Currency-change argument the constructor passes when it registers its initial columns with
	 * the actor.
	 */
	final private static String NO_CURRENCY_CHANGE = "";
	// endregion

	// region Variables.
	private final ActorRef channelListenerRef;
	/**
	 * Fixed for the component's life; it selects default formats, selection mode, editability and
	 * whether edits and order editors are tracked.
	 */
	private final TMView tmView;
	private final String portfolioName;
	/**
	 * Owns the node list, tree list and event-backed table model that every row callback and
	 * expansion call goes through.
	 */
	private final TreeTableRowModel treeTableModel;
	private final JTable fTreeTable;
	/**
	 * Package-visible selection model shared with the JTable; this component listens to it to
	 * remember the selected row key.
	 */
	final DefaultEventSelectionModel<AbstractTreeTableNode> eventSelectionModel;
	/**
	 * Replaced by every column change and nulled by dispose(); the old instance is cleaned up only
	 * after its replacement is installed.
	 */
	private TreeTableFormat treeTableFormat;
	/**
	 * Taken from treeTableFormat each time the format changes; the comparator chooser is installed
	 * against it.
	 */
	private WritableTableFormat<AbstractTreeTableNode> glTableFormat;
	/**
	 * Disposed and reinstalled by setTreeTableFormat, so callers should fetch it again after a
	 * column change rather than keep it.
	 */
	private TableComparatorChooser<AbstractTreeTableNode> tcc;
	/**
	 * Rollup rows currently registered with the actor; setRowFormat resends only when a different
	 * format arrives.
	 */
	private RowFormat selectedRowFormat = RowFormat.empty();
	/**
	 * Columns the user chose, excluding frozen ones once hideRegisteredFields has run; sent to the
	 * actor together with the freeze format.
	 */
	private ColumnFormat selectedColumnFormat = ColumnFormat.empty();
	private ColumnFormat selectedFreezeFormat = ColumnFormat.empty();
	// Last reported table header height.
	private final AtomicInteger lastHeaderHeight = new AtomicInteger(0);
	/**
	 * Non-null only while tree rendering is installed on the tree column;
	 * uninstallTreeTableSupport resets it.
	 */
	private NTreeTableSupport treeTableSupport;
	/**
	 * Per-field formatting hints keyed by field, so they survive column reordering and are
	 * reapplied to renderers by updateFieldFormattingHints.
	 */
	private final Map<TMField, FieldFormattingHints> fieldFormattingHints = new HashMap<>();
	/**
	 * Edited values saved per row before a column change and replayed onto the matching nodes when
	 * those rows are re-added.
	 */
	private final Multimap<RowKey, CalculatorValue> editedValuesCache = HashMultimap.create();
	// Watchers notified when the row they monitor is updated.
	private final Map<RowKey, NodeWatcher> nodeWatchers = Maps.newHashMap();
	/**
	 * Insertion-ordered and duplicate-free; its size decides whether the model's expansion
	 * property listener is attached.
	 */
	private final LinkedHashSet<StatusListener> statusListeners = Sets.newLinkedHashSet();
	/**
	 * Empty from a query start until that query's completion arrives; written only inside
	 * event-thread tasks.
	 */
	private Optional<TreeTableRowOracle.QueryComplete> queryCompleteOptional = Optional.empty();
	/**
	 * Checked at the start of each deferred row task, because callbacks queued before dispose()
	 * can still run after it.
	 */
	boolean isDisposed = false;
	/**
	 * Holds the worker still running, if any; refreshStatus cancels it before starting another.
	 */
	private StatusWorker statusWorker = null;
	/**
	 * Key of the single selected row, remembered so addRows can select the same row again when its
	 * node is re-created.
	 */
	private Optional<RowKey> selectedRowKey = Optional.empty();
	/**
	 * Template this table was loaded from, kept so updateFields can reload it.
	 */
	private Optional<LoadedTemplateLayout> loadedTemplateLayout = Optional.empty();

	private final DebugId debug;
	/**
	 * Copied into each newly installed comparator chooser so the lock survives column changes.
	 */
	private boolean editLocked = false;
	// endregion

	// region Constructors.
	public TreeTableRowComponent(TMView tmView, String portfolioName) {
		// Construction order matters: the formats must exist before the model, the model before
		// the JTable and selection model, and the comparator chooser before installTreeColumn.
		// Because installTreeColumn checks the access thread, the constructor has to run on the
		// event dispatch thread.
		this.tmView = tmView;
		this.portfolioName = portfolioName;
		this.debug = DebugId.fromClass(this).showAttribute(tmView).toDebugId();
		// Summary views start with the default summary rollups; other views start with detail
		// rollups for their basket type.
		this.selectedRowFormat = TMView.isSummaryView(tmView)
				? TMFields.createDefaultSummaryRollupFields()
				: TMFields.createDefaultDetailsRollupFields(TMView.getBasketType(tmView));
		this.treeTableFormat = TreeTableFormat.createDefaultTreeFormat(tmView);
		// Starts equal to the default format's columns, so the registration below has fields to
		// send.
		this.selectedColumnFormat = ColumnFormat.of(treeTableFormat.getSelectedFields());
		this.glTableFormat = treeTableFormat.getTableFormat();
		this.treeTableModel = new TreeTableRowModel(treeTableFormat, tmView);
		this.fTreeTable = new JTable(treeTableModel.getEventModel());
		// With auto-resize off, widths set by setColumnWidths and restored layouts are kept
		// instead of being stretched to fit the viewport.
		this.fTreeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.fTreeTable.setShowGrid(false);
		this.fTreeTable.setIntercellSpacing(new Dimension(0, 0));
		this.fTreeTable.setFillsViewportHeight(false);
		this.fTreeTable.setName(TMView.createComponentId(fTreeTable.getClass().getSimpleName(), tmView));
		this.eventSelectionModel = this.treeTableModel.getEventSelectionModel();
		// 103 is the Glazed Lists defensive multiple-interval selection mode.
		int eventSelectionMode = TMView.isSummaryView(tmView)
				? ListSelectionModel.SINGLE_SELECTION
				: 103;
		eventSelectionModel.setSelectionMode(eventSelectionMode);
		this.fTreeTable.setSelectionModel(eventSelectionModel);
		// Summary views expand new nodes on insertion; other views start collapsed until
		// setAlwaysExpand changes this.
		this.treeTableModel.setExpandOnInsertion(TMView.isSummaryView(tmView));
		tcc = TableComparatorChooser.install(fTreeTable, this.treeTableModel,
				AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD, this.glTableFormat);
		// editLocked is still false here; setEditLockedChanged updates it later.
		tcc.setEditLockedChanged(editLocked);
		treeTableModel.setTableComparatorChooser(tcc);

		// Uses the static helper, which installs tree rendering only if the default format has a
		// tree column index of zero or more.
		installTreeColumn(this);

		// The actor name combines the listener class, the view and this instance's identity hash,
		// so two components for the same view get distinct names. The actor receives column
		// formats, row formats, filters and filter clears from this component.
		channelListenerRef = TMSystem.system().actorOf(Props.create(new ChannelListener.ChannelListenerRef(this)),
				PathId.fromClass(ChannelListener.class).withEnum(tmView).withHashCode(this).toAkkaId());
		// Attached only after the selection mode and model are set up, so setup itself does not
		// overwrite selectedRowKey.
		eventSelectionModel.addListSelectionListener(this);
		registerCalculatedFields(NO_CURRENCY_CHANGE);
		registerCalculatedRollups();
	}
	// endregion

	// region Actor and Event Listener Methods.
	public void dispose() {
		// Must run on the event dispatch thread; a second call only logs a warning.
		InvokeSwing.checkAccessThread();
		if (isDisposed) {
			debug.warn("Already disposed.");
			return;
		}
		// Set first so row tasks still in the event queue see the flag and do nothing.
		isDisposed = true;
		this.loadedTemplateLayout = Optional.empty();
		this.statusListeners.clear();
		// Removes the expansion listener that addStatusListener attached; listeners were cleared
		// on the line above, so it would not be removed later.
		treeTableModel.removePropertyChangeListener(TreeTableNodeList.PROPERTY_ROW_EXPANDED, this);
		// Copies the listener array first so removal does not change what the loop walks over.
		List<FocusListener> focusListeners = Lists.newArrayList(fTreeTable.getFocusListeners());
		for (FocusListener focusListener : focusListeners) {
			fTreeTable.removeFocusListener(focusListener);
		}
		focusListeners.clear();
		focusListeners = null;
		uninstallTreeTableSupport();
		tcc.dispose();
		// Stops the channel actor asynchronously; messages already in its mailbox are handled
		// before the poison pill.
		channelListenerRef.tell(PoisonPill.getInstance(), ActorRef.noSender());
		editedValuesCache.clear();
		selectedColumnFormat = ColumnFormat.empty();
		selectedFreezeFormat = ColumnFormat.empty();
		selectedRowFormat = RowFormat.empty();
		treeTableModel.cleanup();
		glTableFormat = null;
		treeTableFormat.cleanup();
		// After this, getColumnWidths returns an empty map, but most other format-based getters
		// must not be called.
		treeTableFormat = null;
	}

	public boolean isDisposed() {
		InvokeSwing.checkAccessThread();
		return isDisposed;
	}

	public ActorRef getChannelListenerRef() {
		return channelListenerRef;
	}

	/**
	 * Does nothing when both formats are empty. Otherwise frozen fields come first, then column
	 * fields, in one ordered set that drops repeats; for example freeze [A] and columns [A, B]
	 * send [A, B]. The currency change is attached to the message.
	 */
	private void registerCalculatedFields(String currencyChangedTo) {
		if (selectedColumnFormat.isEmpty() && selectedFreezeFormat.isEmpty()) {
			return;
		}
		Collection<TMField> allColumnFields = ImmutableSet.<TMField>builder().addAll(selectedFreezeFormat).addAll(selectedColumnFormat).build();
		ColumnFormat allColumnFormat = ColumnFormat.builder().addAll(allColumnFields).currencyChange(currencyChangedTo).build();
		channelListenerRef.tell(allColumnFormat, ActorRef.noSender());
	}

	/**
	 * Sends the current rollup rows to the actor, which computes their values.
	 */
	private void registerCalculatedRollups() {
		channelListenerRef.tell(selectedRowFormat, ActorRef.noSender());
	}

	/**
	 * Always removes existing tree support first; a negative tree index means the format has no
	 * tree column, so the result is empty.
	 */
	private Optional<NTreeTableSupport> installTreeColumn(TreeTableFormat treeTableFormat) {
		NTreeTableSupport treeTableSupport = null;
		uninstallTreeTableSupport();
		final int treeColumnIndex = treeTableFormat.getTreeIndex();
		if (treeColumnIndex >= 0) {
			treeTableSupport = installTreeTableSupport(treeColumnIndex);
		}
		return Optional.ofNullable(treeTableSupport);
	}
	// endregion

	// region Calculator Related Methods.
	public DefaultEventSelectionModel<AbstractTreeTableNode> getEventSelectionModel() {
		return eventSelectionModel;
	}

	public TreeTableRowModel getTreeTableModel() {
		return treeTableModel;
	}

	/**
	 * A null node is logged and skipped. The single-row repaint happens before the editability
	 * check, so it applies in every view.
	 */
	private void updateEditedValues(RowKey rowKey, AbstractTreeTableNode node) {
		if (node == null) {
			StringOut.println("Error: Null node for rowKey=" + rowKey);
			return;
		}
		if (fTreeTable.getRowCount() == 1) {
			fTreeTable.repaint();
		}
		if (!TMView.isEditableByUserView(tmView)) {
			return;
		}
		// removeAll drains the cached edits for this key, so each is offered once. Edits for
		// fields that are no longer selected, or for nodes that are not editable, are dropped here
		// rather than kept.
		Iterable<CalculatorValue> editedValues = editedValuesCache.removeAll(rowKey);
		for (CalculatorValue value : editedValues) {
			if (treeTableFormat.hasSelectedField(value.getField())) {
				if (node instanceof EditableTreeTableNode) {
					((EditableTreeTableNode) node).setEditedValue(value);
				}
			}
		}
	}
	// endregion

	// region Row Adder/Remover and Mutators
	@Override
	public void addRows(Collection<TreeTableRow> treeTableRows) {
		// Deferred to the event thread because the callback can come from the actor. A component
		// disposed in the meantime ignores the batch.
		SwingUtilities.invokeLater(() -> {
			if (isDisposed) {
				return;
			}
			// The selection listener is detached so selection shifts caused by insertion do not
			// replace selectedRowKey. setSelectedRowKey can then select the remembered row again
			// once its new node exists.
			eventSelectionModel.removeListSelectionListener(this);
			Collection<AbstractTreeTableNode> treeTableNodes = treeTableModel.addRows(treeTableRows);
			for (AbstractTreeTableNode treeTableNode : treeTableNodes) {
				updateEditedValues(treeTableNode.getRowKey(), treeTableNode);
				setSelectedRowKey(selectedRowKey, treeTableNode);
			}
			treeTableNodes.clear();
			eventSelectionModel.addListSelectionListener(this);
			refreshStatus();
		});
	}

	@Override
	public void updateRows(Collection<TreeTableRow> treeTableRows) {
		// Row values are refreshed first, so an open price editor and any node watchers see the
		// updated rows.
		SwingUtilities.invokeLater(() -> {
			if (isDisposed) {
				return;
			}
			treeTableModel.updateRows(treeTableRows);
			updateEditors(treeTableRows);
			updateNodeWatchers(treeTableRows);
		});
	}

	@Override
	public void removeRows(Collection<RowKey> rowKeys) {
		// Exceptions are printed and swallowed so one bad batch does not disrupt the event thread.
		SwingUtilities.invokeLater(() -> {
			try {
				if (isDisposed) {
					return;
				}
				// Must run before the model removal, because removeEditors finds nodes by row key
				// in the model.
				removeEditors(rowKeys);
				eventSelectionModel.removeListSelectionListener(this);
				treeTableModel.removeRows(rowKeys);
				eventSelectionModel.addListSelectionListener(this);
				refreshStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	public void clearRows() {
		// Editors are cleared after the rows; clearEditors reads only the editor, not the model.
		SwingUtilities.invokeLater(() -> {
			try {
				if (isDisposed) {
					return;
				}
				eventSelectionModel.removeListSelectionListener(this);
				treeTableModel.clearRows();
				eventSelectionModel.addListSelectionListener(this);
				clearEditors();
				refreshStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	public void setPositionQueryId(QueryId queryId) {
		// Posted on the event thread so bus subscribers run there as well.
		SwingUtilities.invokeLater(() -> notifyPositionQueryId(queryId));
	}
	// endregion

	// region POSTING Events to TMViews Event Bus.
	private void setTreeTableFormat(TreeTableFormat treeTableFormat) {
		// Column layouts are captured from the current table before it is taken apart and restored
		// afterwards. Renderers and editors are detached, tree support removed, every column
		// deleted and the old comparator chooser disposed before the model receives the new
		// format.
		final ColumnLayout.ColumnLayouts columnLayouts = ColumnLayout.ColumnLayouts.from(this);
		// Clear the renderer and editor of every column.
		for (Enumeration<TableColumn> columns = fTreeTable.getColumnModel().getColumns(); columns.hasMoreElements();) {
			final TableColumn column = columns.nextElement();
			column.setCellRenderer(null);
			column.setCellEditor(null);
		}
		uninstallTreeTableSupport();
		deleteAllColumns();
		if (tcc != null) {
			tcc.dispose();
		}
		// The selection model stays disabled while the model format and comparator chooser are
		// swapped, and is enabled again before layouts are restored.
		eventSelectionModel.setEnabled(false);
		this.glTableFormat = treeTableFormat.getTableFormat();
		treeTableModel.setTreeTableFormat(treeTableFormat);
		tcc = TableComparatorChooser.install(fTreeTable, treeTableModel,
				AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD, this.glTableFormat);
		// Gives the new chooser the stored lock flag so a column change does not unlock editing.
		tcc.setEditLockedChanged(editLocked);
		treeTableModel.setTableComparatorChooser(tcc);
		eventSelectionModel.setEnabled(true);
		columnLayouts.restoreTo(this);
	}

	private void notifySelectedFieldsChanged(List<TMField> selectedFields) {
		// Bus subscribers get this component as the source and the new field list.
		TMViews.TMVIEW_EVENT_BUS.post(new FieldRegistrationFinishedEvent(this, selectedFields));
	}

	private void notifyQueryComplete(TreeTableRowOracle.QueryComplete queryComplete) {
		TMViews.TMVIEW_EVENT_BUS.post(new QueryCompleteEvent(this, queryComplete));
	}

	private void notifyQueryStart(TreeTableRowOracle.QueryStart queryStart) {
		TMViews.TMVIEW_EVENT_BUS.post(new QueryStartEvent(this, queryStart));
	}

	private void notifyPositionQueryId(QueryId queryId) {
		TMViews.TMVIEW_EVENT_BUS.post(new QueryIdEvent(this, BasketType.POSITION, queryId));
	}
	// endregion

	// region TMFIELD Data Operations (selection, saving, etc) Methods.
	private ColumnFormat hideRegisteredFields(List<TMField> hideFields) {
		// An empty list returns the current format unchanged. Otherwise the remaining fields keep
		// their on-screen order; for example columns [A, B, C] with hide [B] give registered
		// fields [A, C] and a master format with B frozen.
		if (hideFields.isEmpty()) {
			return selectedColumnFormat;
		}
		TreeTableFormat oldFormat = treeTableFormat;
		List<TMField> newRegisteredFields = Lists.newArrayList(getSelectedFields(oldFormat));
		newRegisteredFields.removeAll(hideFields);
		this.treeTableFormat = TreeTableFormat.createMasterTreeFormat(this.tmView, hideFields, newRegisteredFields);
		this.selectedColumnFormat = ColumnFormat.of(treeTableFormat.getSelectedFields());
		setTreeTableFormat(treeTableFormat);
		notifySelectedFieldsChanged(newRegisteredFields);
		// The old format is cleaned up only after the new one is installed and announced.
		oldFormat.cleanup();
		return selectedColumnFormat;
	}

	/**
	 * Returns the fields in the table's visual order when that order holds exactly the format's
	 * fields, otherwise the format's own order. For example, selected [A, B, C] with columns shown
	 * as [C, A, B] gives [C, A, B]; columns [C, A] differ in size and give [A, B, C].
	 */
	private List<TMField> getSelectedFields(TreeTableFormat ttf) {
		boolean sameFields = true;
		List<TMField> selected = Lists.newArrayList(ttf.getSelectedFields());
		List<TMField> orderedFields = Lists.newArrayList();
		// PRECONDITION: The headers need to be collected always in the correct order.
		final JTable table = fTreeTable;
		final TableColumnModel cm = table.getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			final TableColumn tc = cm.getColumn(i);
			if (tc == null) {
				continue;
			}
			Object header = tc.getHeaderValue();
			if (header instanceof TMFieldHeader) {
				final TMFieldHeader cbfh = (TMFieldHeader) header;
				if (cbfh != null) {
					orderedFields.add(cbfh.getField());
					continue;
				}
			}
		}
		// The table's column order is used only if it holds exactly the selected fields.
		if (orderedFields.size() == selected.size()) {
			for (TMField fid : selected) {
				if (!orderedFields.contains(fid)) {
					sameFields = false;
					break;
				}
			}
		} else {
			sameFields = false;
		}
		if (sameFields) {
			return orderedFields;
		}
		return selected;
	}

	/**
	 * Like setSelectedFields, but nothing is sent to the actor, so calculated fields stay
	 * registered as they were.
	 */
	public void setSelectedFieldsNoRegister(List<TMField> selectedFields, List<TMField> freezeFields) {
		InvokeSwing.checkAccessThread();
		this.selectedFreezeFormat = ColumnFormat.of(freezeFields);
		TreeTableFormat oldFormat = treeTableFormat;
		this.treeTableFormat = TreeTableFormat.createMasterTreeFormat(this.tmView, freezeFields, selectedFields);
		this.selectedColumnFormat = ColumnFormat.of(treeTableFormat.getSelectedFields());
		setTreeTableFormat(treeTableFormat);
		notifySelectedFieldsChanged(selectedFields);
		if (oldFormat != null) {
			oldFormat.cleanup();
		}
	}

	/**
	 * Pairs the i-th selected field with the i-th view column, so it expects view order to match
	 * the format order. A stored width sets both preferred and current width.
	 */
	void setColumnWidths(Map<TMField, Integer> columnWidths) {
		List<TMField> selectedFields = ImmutableList.copyOf(treeTableFormat.getSelectedFields());
		TableColumnModel tableModel = fTreeTable.getColumnModel();
		for (int i = 0; i < selectedFields.size(); i++) {
			TMField fid = selectedFields.get(i);
			TableColumn column = tableModel.getColumn(i);
			if (column == null) {
				continue;
			}
			Integer width = columnWidths.get(fid);
			if (width != null) {
				column.setPreferredWidth(width);
				column.setWidth(width);
			} else if (fid instanceof ChangeTMField) {
				// A change field without a stored width gets its header text width plus 5 pixels;
				// for example 40 pixels of text gives a preferred width of 45.
				int padding = 5;
				Font treeTableFont = fTreeTable.getFont();
				if (treeTableFont == null) {
					treeTableFont = TMTableUtil.defaultFont();
				}
				FontMetrics fm = fTreeTable.getFontMetrics(treeTableFont);
				int w = fm.stringWidth(((ChangeTMField) fid).getBasicHeaderString()) + padding;
				column.setPreferredWidth(w);
			}
		}

	}

	public int getColumnCount() {
		return glTableFormat.getColumnCount();
	}

	public TableComparatorChooser<AbstractTreeTableNode> getTableComparatorChooser() {
		return tcc;
	}

	public JTable getComponent() {
		return fTreeTable;
	}

	public TreeTableFormat getTreeFormat() {
		return treeTableFormat;
	}

	@Override
	public TMView getViewType() {
		return tmView;
	}

	@Override
	public String getPortfolioName() {
		return portfolioName;
	}

	public Collection<TMFieldHeader> getAllFieldHeaders() {
		return TMFields.getAllFieldsByView(tmView).stream().map(TMFieldHeader::new).collect(ImmutableList.toImmutableList());
	}

	/**
	 * Returns headers in visual column order. A column whose header is not in the selected list is
	 * matched by header name, ignoring case, and a column with no match is left out, so the result
	 * can be shorter than the column count.
	 */
	public Collection<TMFieldHeader> getSelectedFieldHeaders() {
		List<TMFieldHeader> selectedList = Lists.newArrayList(treeTableFormat.getSelectedFieldHeaders());
		int selectedSize = selectedList.size();
		List<TMFieldHeader> visibleList = Lists.newArrayListWithExpectedSize(selectedSize);
		List<TableColumn> colList = Collections.list(this.getComponent().getColumnModel().getColumns());
		int columnCount = colList.size();
		if (columnCount != selectedSize) {
			StringOut.format("<TreeTMTable#getSelectedFieldHeaders> columnCount (%d) is not equal to selectedSize (%d)%n", columnCount,
					selectedSize);
		}
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
			TableColumn column = colList.get(columnIndex);
			int columnIndexInSelectedList = selectedList.indexOf(column.getHeaderValue());
			if (columnIndexInSelectedList >= selectedSize || columnIndexInSelectedList <= -1) {
				// Need to guess what might happen to try to make column and header naming consistent across the table.
				Object header = column.getHeaderValue();
				String columnName = null;
				if (header instanceof TMFieldHeader) {
					columnName = ((TMFieldHeader) column.getHeaderValue()).getHeaderName();
				} else if (header instanceof String) {
					columnName = (String) header;
				}
				for (int i = 0; i < selectedList.size(); i++) {
					TMFieldHeader headerGuess = selectedList.get(i);
					String headerName = headerGuess.getHeaderName();
					if (headerName != null && headerName.equalsIgnoreCase(columnName)) {
						visibleList.add(headerGuess);
						break;
					}
				}
			} else {
				visibleList.add(selectedList.get(columnIndexInSelectedList));
			}
		}
		return visibleList;
	}

	/**
	 * Walks at most the smaller of the column count and the header count. Each column's model
	 * index selects the header, so widths are keyed by field whatever the visual order.
	 */
	public ImmutableMap<TMField, Integer> getColumnWidths() {
		final ImmutableMap.Builder<TMField, Integer> builder = ImmutableMap.builder();
		if (this.treeTableFormat == null) {
			return builder.build();
		}
		List<TMFieldHeader> selectedList = Lists.newArrayList(treeTableFormat.getSelectedFieldHeaders());
		int selectedSize = selectedList.size();
		List<TableColumn> colList = Collections.list(this.getComponent().getColumnModel().getColumns());
		int columnCount = colList.size();
		if (selectedSize != columnCount) {
			StringOut.format("Warn: In 'getColumnWidths' JTable.Column.size(%d) is not equals to TreeTableFormat.size(%d)", columnCount,
					selectedSize);
		}
		int columnSize = Math.min(selectedSize, columnCount);
		for (int columnIndex = 0; columnIndex < columnSize; columnIndex++) {
			TableColumn column = colList.get(columnIndex);
			int modelIndex = column.getModelIndex();
			if (modelIndex < selectedSize) {
				TMFieldHeader header = selectedList.get(modelIndex);
				builder.put(header.getField(), column.getPreferredWidth());
			}
		}
		return builder.build();
	}

	/**
	 * Returns the live format object, not a copy.
	 */
	public Iterable<TMField> getSelectedFields() {
		return selectedColumnFormat;
	}

	public Iterable<TMField> getSelectedFreezeFields() {
		return selectedFreezeFormat;
	}

	/** Re-wires this TreeTable to the new column format. Returns false without changes if the input is empty or matches the current layout. */
	public boolean setSelectedFields(ColumnFormat columnFormat) {
		InvokeSwing.checkAccessThread();
		if (columnFormat.isEmpty()) {
			debug.warn("<setSelectedFields> ColumnFormat is empty and would result in a blank table.  Must select at least one column.");
			return false;
		}
		// A call is skipped only when the format is equal and the visible columns also show it in
		// the same order, so a reordered table is still rebuilt.
		if (selectedColumnFormat.equals(columnFormat) && Iterables.elementsEqual(columnFormat, getTableViewSelectedFields())) {
			debug.infoFormat("<setSelectedFields> Ignoring column format. New selection is the same as the previous selection. TMView=%s, ColumnFormat=%s",
					tmView.toString(), columnFormat.toString());
			return false;
		}
		debug.infoFormat("<setSelectedFields> Applying column format to table. TMView=%s, ColumnFormat=%s", tmView.toString(),
				columnFormat.toString());
		// In editable views, edits are saved per row before the format swap, so updateEditedValues
		// can put them back when rows are re-added.
		if (TMView.isEditableByUserView(tmView)) {
			editedValuesCache.clear();
			editedValuesCache.putAll(TMTableUtil.cacheEditedValues(ImmutableList.copyOf(treeTableModel.getEventList())));
		}
		this.selectedColumnFormat = columnFormat;
		TreeTableFormat oldFormat = treeTableFormat;
		this.treeTableFormat = TreeTableFormat.createTreeFormat(this.tmView, this.selectedColumnFormat);
		setTreeTableFormat(treeTableFormat);
		notifySelectedFieldsChanged(selectedColumnFormat);
		// Frozen fields are applied again, which may rebuild the format a second time and clean up
		// the intermediate one; with no frozen fields the format stays as built here.
		hideRegisteredFields(selectedFreezeFormat);
		// Registers both frozen and column fields, with the currency change carried by the new
		// format.
		registerCalculatedFields(columnFormat.getCurrencyChange());
		if (oldFormat != null) {
			oldFormat.cleanup();
		}
		return true;
	}

	/**
	 * Columns in visual order; columns whose header is not a field header are skipped.
	 */
	private List<TMField> getTableViewSelectedFields() {
		ImmutableList.Builder<TMField> builder = ImmutableList.builder();
		Enumeration<TableColumn> columns = fTreeTable.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();
			Object headerValue = column.getHeaderValue();
			if (headerValue instanceof TMFieldHeader) {
				builder.add(((TMFieldHeader) headerValue).getField());
			}
		}
		return builder.build();
	}

	/**
	 * Updates the freeze format and columns but does not register with the actor; returns the
	 * resulting column format.
	 */
	public ColumnFormat setFreezeFields(List<TMField> freezeFields) {
		InvokeSwing.checkAccessThread();
		this.selectedFreezeFormat = ColumnFormat.of(freezeFields);
		return hideRegisteredFields(selectedFreezeFormat);
	}

	private void deleteAllColumns() {
		for (TableColumn column : Collections.list(fTreeTable.getColumnModel().getColumns())) {
			fTreeTable.removeColumn(column);
		}
	}
	// endregion

	// region TMTableRow Utility Methods.
	public void expandAll() {
		InvokeSwing.checkAccessThread();
		treeTableModel.setAllExpanded();
		refreshStatus();
	}

	public void collapseAll() {
		InvokeSwing.checkAccessThread();
		treeTableModel.setAllCollapsed();
		refreshStatus();
	}

	/**
	 * Returns the state before the toggle, so true means the level has just been collapsed.
	 */
	public boolean toggleLevelExpanded(int level) {
		InvokeSwing.checkAccessThread();
		boolean isLevelExpanded = treeTableModel.isLevelExpanded(level);
		if (isLevelExpanded) {
			treeTableModel.setLevelCollapsed(level);
		} else {
			treeTableModel.setLevelExpanded(level);
		}
		return isLevelExpanded;
	}

	/**
	 * If the level is already expanded, this collapses the next level down if that one is
	 * expanded, which makes repeated calls step back. Status is refreshed only when the level
	 * itself expands.
	 */
	public void setLevelExpanded(int level) {
		InvokeSwing.checkAccessThread();
		boolean isLevelExpanded = treeTableModel.isLevelExpanded(level);
		if (isLevelExpanded) {
			if (treeTableModel.isLevelExpanded(level + 1)) {
				treeTableModel.setLevelCollapsed(level + 1);
			}
		} else {
			treeTableModel.setLevelExpanded(level);
			refreshStatus();
		}
	}

	/**
	 * Only acts, and refreshes status, when the level is currently expanded.
	 */
	public void setLevelCollapsed(int level) {
		InvokeSwing.checkAccessThread();
		boolean isLevelExpanded = treeTableModel.isLevelExpanded(level);
		if (isLevelExpanded) {
			treeTableModel.setLevelCollapsed(level);
			refreshStatus();
		}
	}

	public void toggleRowExpanded(int row) {
		InvokeSwing.checkAccessThread();
		// A row index at or past the row count is ignored, but status is still refreshed.
		if (fTreeTable.getRowCount() > row) {
			treeTableModel.getTreeList().toggleExpanded(row);
		}
		refreshStatus();
	}

	public void setAlwaysExpand(boolean alwaysExpand) {
		InvokeSwing.checkAccessThread();
		treeTableModel.setExpandOnInsertion(alwaysExpand);
	}

	public List<AbstractTreeTableNode> getAllTreeTableNodes() {
		InvokeSwing.checkAccessThread();
		return treeTableModel.getTreeTableNodesCopy();
	}

	public List<AbstractTreeTableNode> getSelectedTreeTableNodes() {
		// Snapshot copy, so later selection changes do not affect the returned list.
		return ImmutableList.copyOf(eventSelectionModel.getSelected());
	}

	public AbstractTreeTableNode getTreeTableNode(int rowIndex) {
		return treeTableModel.getTreeTableNode(rowIndex);
	}

	@Override
	public List<TMField> getAvailableRollupFields() {
		BasketType basketType = TMView.getBasketType(getViewType());
		return ImmutableList.copyOf(SummaryTMFields.getAllFieldsByBasketType(basketType));
	}

	@Override
	public RowFormat getRowFormat() {
		return selectedRowFormat;
	}

	@Override
	public QuickExpandLevel getQuickExpandLevel() {
		return QuickExpandLevel.DISABLE;
	}

	@Override
	public void setQuickExpandLevel(QuickExpandLevel quickExpandLevel) {
		// Quick expand is not supported by this component.
	}

	@Override
	public void setRowFormat(RowFormat rowFormat) {
		// An equal format is not sent to the actor again.
		if (selectedRowFormat.equals(rowFormat)) {
			return;
		}
		this.selectedRowFormat = rowFormat;
		registerCalculatedRollups();
	}

	public TMField getFieldByModelIndex(int modelIndex) {
		return treeTableFormat.getFieldByModelIndex(modelIndex);
	}

	/**
	 * Converts a view index to the column's model index before looking up the header; negative or
	 * out-of-range indexes give null.
	 */
	public TMFieldHeader getFieldHeaderByViewIndex(int viewIndex) {
		if (viewIndex < 0) {
			return null;
		}
		TMFieldHeader header = null;
		TableColumn column = null;
		TableColumnModel model = fTreeTable.getColumnModel();
		if (model != null && viewIndex < model.getColumnCount()) {
			column = model.getColumn(viewIndex);
		}
		if (column != null) {
			int modelIndex = column.getModelIndex();
			header = treeTableFormat.getFieldHeaderByModelIndex(modelIndex);
		}
		return header;
	}

	public TMFieldHeader getFieldHeaderByModelIndex(int modelIndex) {
		return treeTableFormat.getFieldHeaderByModelIndex(modelIndex);
	}

	public TMFieldHeader getFieldHeaderByFieldID(TMField fid) {
		return treeTableFormat.getFieldHeaderByFieldID(fid);
	}

	public int getColumnModelIndexByFieldID(TMField fid) {
		return treeTableFormat.getIndexByFieldId(fid);
	}

	/**
	 * Gives -1 when the field is not in the format or no column shows it.
	 */
	public int getColumnViewIndexByFieldID(TMField fid) {
		int fieldIndex = treeTableFormat.getIndexByFieldId(fid);
		if (fieldIndex > -1) {
			return getColumnViewIndex(fieldIndex);
		}
		return -1;
	}

	/**
	 * Linear scan over view columns; -1 when no column has this model index.
	 */
	public int getColumnViewIndex(int modelIndex) {
		int displayIndex = -1;
		for (int columnIndex = 0; columnIndex < fTreeTable.getColumnCount(); columnIndex++) {
			TableColumn column = fTreeTable.getColumnModel().getColumn(columnIndex);
			if (column.getModelIndex() == modelIndex) {
				displayIndex = columnIndex;
				break;
			}
		}
		return displayIndex;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	boolean isTreeColumn(TableColumn column) {
		return column.getModelIndex() == treeTableModel.getTreeColumnIndex();
	}

	/**
	 * Clears the selection and hands the filter to the actor; only column-domain filters are
	 * announced on the event bus.
	 */
	public void setTableFilter(TableFilter tableFilter) {
		fTreeTable.clearSelection();
		channelListenerRef.tell(tableFilter, ActorRef.noSender());
		if (tableFilter.getFilterDomain() != TableFilter.FilterDomain.COLUMN) {
			return;
		}
		TMViews.TMVIEW_EVENT_BUS.post(new TableFilterEvent(this, tableFilter));
	}

	public void clearTableFilter(TableFilter.FilterDomain filterDomain) {
		fTreeTable.clearSelection();
		channelListenerRef.tell(new TableFilterClear(filterDomain), ActorRef.noSender());
		if (filterDomain != TableFilter.FilterDomain.COLUMN) {
			return;
		}
		// A null filter in the event tells subscribers that column filtering has been cleared.
		TMViews.TMVIEW_EVENT_BUS.post(new TableFilterEvent(this, null));
	}

	public void clearTableFilters() {
		// Clears filters of every domain through the actor, but neither clears the selection nor
		// posts an event.
		channelListenerRef.tell(new TableFilterClear(), ActorRef.noSender());
	}

	/**
	 * The model learns the tree column before tree support is installed on the tree list for that
	 * column.
	 */
	private NTreeTableSupport installTreeTableSupport(int treeColumnIndex) {
		uninstallTreeTableSupport();
		this.treeTableModel.setTreeColumn(treeColumnIndex);
		this.treeTableSupport = NTreeTableSupport.install(fTreeTable, treeTableModel.getTreeList(), treeColumnIndex);
		return treeTableSupport;
	}

	private void uninstallTreeTableSupport() {
		if (treeTableSupport == null) {
			return;
		}
		// Uninstall failures are printed, and the field is still reset so a later install is not
		// blocked.
		try {
			treeTableSupport.uninstall();
		} catch (Exception e) {
			e.printStackTrace();
		}
		treeTableSupport = null;
	}
	// endregion

	// region Getters and Setters
	@Override
	public void setLastHeaderHeight(int lastHeaderHeight) {
		// Atomic, so the height can be read and written from different threads.
		this.lastHeaderHeight.set(lastHeaderHeight);
	}

	@Override
	public int getLastHeaderHeight() {
		return this.lastHeaderHeight.get();
	}

	@Override
	public JTable getHeaderTable() {
		return fTreeTable;
	}

	/**
	 * Only non-summary views count as editable.
	 */
	public static boolean isEditable(TreeTableRowComponent treeTable) {
		return !TMView.isSummaryView(treeTable.getViewType());
	}

	@SuppressWarnings("unused")
	public void addListSelectionListener(ListSelectionListener listener) {
		eventSelectionModel.addListSelectionListener(listener);
	}

	@SuppressWarnings("unused")
	public void removeListSelectionListener(ListSelectionListener listener) {
		eventSelectionModel.removeListSelectionListener(listener);
	}

	public List<RollupField> getRollupFields() {
		return selectedRowFormat;
	}

	public void watchNodeSubscribe(RowKey key, NodeWatcher nodeWatcher) {
		// One watcher per key; subscribing again replaces the earlier watcher, and updateRows
		// notifies it.
		nodeWatchers.put(key, nodeWatcher);
	}

	public void watchNodeUnsubscribe(RowKey key, NodeWatcher nodeWatcher) {
		nodeWatchers.remove(key);
	}
	// endregion

	// region Static Utility Methods.
	public static Optional<NTreeTableSupport> installTreeColumn(TreeTableRowComponent treeTable) {
		// Must run on the event thread; reinstalls tree support for the component's current
		// format.
		InvokeSwing.checkAccessThread();
		return treeTable.installTreeColumn(treeTable.getTreeFormat());
	}
	// endregion

	// region Field Format Hint Methods.
	public void setFieldFormattingHints(Map<TMField, FieldFormattingHints> fieldFormattingHints) {
		// Replaces all stored hints, then pushes them to the renderers of the current columns.
		InvokeSwing.checkAccessThread();
		this.fieldFormattingHints.clear();
		this.fieldFormattingHints.putAll(fieldFormattingHints);
		updateFieldFormattingHints();
	}

	/**
	 * An invalid view index is ignored.
	 */
	public void setColumnFieldFormattingHints(int viewColumnIndex, FieldFormattingHints fieldFormattingHints) {
		TMFieldHeader fieldHeader = getFieldHeaderByViewIndex(viewColumnIndex);
		if (fieldHeader == null) {
			return;
		}
		this.fieldFormattingHints.put(fieldHeader.getField(), fieldFormattingHints);
		updateFieldFormattingHints();
	}

	public Map<TMField, FieldFormattingHints> getAllFieldFormattingHints() {
		// Returns the live map; changes to it reach renderers only on the next
		// updateFieldFormattingHints.
		return fieldFormattingHints;
	}

	public FieldFormattingHints getColumnFieldFormattingHints(int viewColumnIndex) {
		TMFieldHeader fieldHeader = getFieldHeaderByViewIndex(viewColumnIndex);
		if (fieldHeader == null) {
			return null;
		}
		return fieldFormattingHints.get(fieldHeader.getField());
	}

	public FieldFormattingHints getColumnFieldFormattingHints(TMField field) {
		return fieldFormattingHints.get(field);
	}

	/**
	 * Fields with no stored hints get a new hints object carrying the field's own alignment. Each
	 * format index is converted to its view column, and only TMRenderer renderers take the hints.
	 */
	void updateFieldFormattingHints() {
		List<TMField> selectedFields = treeTableFormat.getSelectedFields();
		TableColumnModel tableModel = fTreeTable.getColumnModel();
		for (int i = 0; i < selectedFields.size(); i++) {
			TMField fid = selectedFields.get(i);
			if (fid == null) {
				continue;
			}
			FieldFormattingHints formattingHints = fieldFormattingHints.get(fid);
			if (formattingHints == null) {
				AlignmentHint hint = fid.getAlignmentHint();
				formattingHints = new FieldFormattingHints();
				formattingHints.setAligmentHint(hint);
			}
			TableColumn column = tableModel.getColumn(fTreeTable.convertColumnIndexToView(i));
			if (column == null) {
				continue;
			}
			TableCellRenderer cellRenderer = column.getCellRenderer();
			if (cellRenderer instanceof TMRenderer) {
				((TMRenderer) cellRenderer).setFieldFormattingHintAlignment(formattingHints);
			}
		}
	}
	// endregion

	// region Template Events.
	/**
	 * Runs on the event dispatch thread. Reloads the {@link TemplateLayout} this {@code TreeTableRowComponent} was loaded with
	 * when an updated field is in the template but not among the selected fields.
	 *
	 * @param updatedFields Contains the fields that have been changed.
	 */
	@Override
	public void updateFields(TMFields.UpdatedTMFields updatedFields) {
		InvokeSwing.now(() -> {
			debug.infoFormat("<updateFields> fieldType=%s, updatedFields=%s", updatedFields.fieldType.toString(), updatedFields.fields.toString());
			loadedTemplateLayout.ifPresent(t -> {
				// The template is held weakly; if it has been collected, nothing is reloaded.
				TemplateLayout templateLayout = t.templateLayout.get();
				if (templateLayout == null) {
					debug.info("<updateFields> No template available to reload with updated fields.");
					return;
				}
				Set<TMField> templateFields = ImmutableSet.copyOf(t.treeTMTable.loadColumnFormatWithFreezeFields(t.keyPrefix, templateLayout));
				Set<TMField> selectedFields = ImmutableSet.copyOf(selectedColumnFormat);
				if (updatedFields.stream().anyMatch(f -> templateFields.contains(f) && !selectedFields.contains(f))) {
					debug.info("<updateFields> Reloading template with updated fields.  templateId=" + templateLayout.getLayoutId());
					t.treeTMTable.loadTemplate(t.keyPrefix, templateLayout);
				}
			});
		});
	}
	// endregion

	// region Status Related Methods - Events, Register and Report.
	@Override
	public void setQueryStart(TreeTableRowOracle.QueryStart queryStart) {
		// Clears the stored completion before announcing the start, so getQueryComplete reports
		// empty until this query completes.
		SwingUtilities.invokeLater(() -> {
			queryCompleteOptional = Optional.empty();
			notifyQueryStart(queryStart);
		});
	}

	@Override
	public void setQueryComplete(TreeTableRowOracle.QueryComplete queryComplete) {
		SwingUtilities.invokeLater(() -> {
			queryCompleteOptional = Optional.ofNullable(queryComplete);
			notifyQueryComplete(queryComplete);
		});
	}

	public Optional<TreeTableRowOracle.QueryComplete> getQueryComplete() {
		InvokeSwing.checkAccessThread();
		return queryCompleteOptional;
	}

	/**
	 * The expansion listener is attached only when the first listener arrives; adding a listener
	 * twice changes nothing.
	 */
	public void addStatusListener(StatusListener statusListener) {
		InvokeSwing.checkAccessThread();
		if (statusListeners.add(statusListener)) {
			if (statusListeners.size() == 1) {
				treeTableModel.addPropertyChangeListener(TreeTableNodeList.PROPERTY_ROW_EXPANDED, this);
			}
		}
	}

	@SuppressWarnings("unused")
	public void removeStatusListener(StatusListener statusListener) {
		InvokeSwing.checkAccessThread();
		// The expansion listener is detached only when the last listener leaves.
		if (statusListeners.remove(statusListener)) {
			if (statusListeners.isEmpty()) {
				treeTableModel.removePropertyChangeListener(TreeTableNodeList.PROPERTY_ROW_EXPANDED, this);
			}
		}
	}

	/**
	 * Does nothing without listeners. A running worker is cancelled, and its done() then fails in
	 * get() and publishes nothing.
	 */
	public void refreshStatus() {
		InvokeSwing.checkAccessThread();
		if (statusListeners.isEmpty()) {
			return;
		}
		if (statusWorker != null) {
			statusWorker.cancel(true);
		}
		this.statusWorker = new StatusWorker();
		this.statusWorker.execute();
	}
	// endregion

	// region Watch Management Related Methods.
	/**
	 * @param treeTableRows New collection of {@link TreeTableRow}s.
	 */
	private void updateNodeWatchers(Collection<TreeTableRow> treeTableRows) {
		// Only rows whose key has a subscribed watcher are forwarded.
		if (nodeWatchers.isEmpty()) {
			return;
		}
		for (TreeTableRow treeTableRow : treeTableRows) {
			RowKey rowKey = treeTableRow.getRowKey();
			NodeWatcher watcher = nodeWatchers.get(rowKey);
			if (watcher != null) {
				watcher.updateMonitoredRow(treeTableRow);
			}
		}
	}
	// endregion

	// region Update Editor Related Methods.
	private void updateEditors(Collection<TreeTableRow> treeTableRows) {
		// Order views only: when the price editor is editing an order, any updated order with the
		// same order id is passed to the editor.
		if (TMView.isOrderView(tmView)) {
			OrderMessage editingMessage = PriceFieldCellEditor.getEditingOrder(fTreeTable);
			if (editingMessage != null) {
				treeTableRows.stream()
						.flatMap(t -> t.getRowComposite().getOrders().stream())
						.filter(m -> OrderMessages.getOrderId(m).equals(OrderMessages.getOrderId(editingMessage)))
						.forEach(m -> PriceFieldCellEditor.messageUpdated(fTreeTable, m));
			}
		}
	}

	/**
	 * Looks up nodes in the model, so it must run before they are removed; keys with no node are
	 * skipped.
	 */
	private void removeEditors(Collection<RowKey> rowKeys) {
		if (TMView.isOrderView(tmView)) {
			OrderMessage editingMessage = PriceFieldCellEditor.getEditingOrder(fTreeTable);
			if (editingMessage != null) {
				rowKeys.stream()
						.map(r -> treeTableModel.getTreeTableNode(r))
						.filter(Objects::nonNull)
						.map(AbstractTreeTableNode::getTreeTableRow)
						.flatMap(t -> t.getRowComposite().getOrders().stream())
						.filter(m -> OrderMessages.getOrderId(m).equals(OrderMessages.getOrderId(editingMessage)))
						.forEach(m -> PriceFieldCellEditor.messageRemoved(fTreeTable, m));
			}
		}
	}

	private void clearEditors() {
		// Every row is gone, so any order still in the price editor is reported as removed.
		if (TMView.isOrderView(tmView)) {
			OrderMessage editingMessage = PriceFieldCellEditor.getEditingOrder(fTreeTable);
			if (editingMessage != null) {
				PriceFieldCellEditor.messageRemoved(fTreeTable, editingMessage);
			}
		}
	}
	// endregion

	// region Property and List Selection Change Listener Methods.
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(TreeTableNodeList.PROPERTY_ROW_EXPANDED)) {
			refreshStatus();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate selection events are ignored; only the final selection is stored.
		if (e.getValueIsAdjusting()) {
			return;
		}
		selectedRowKey = getSelectedRowKey();
	}

	/**
	 * Empty when nothing is selected or more than one node is selected, so only a single selection
	 * is remembered.
	 */
	private Optional<RowKey> getSelectedRowKey() {
		InvokeSwing.checkAccessThread();
		int rowIndex = fTreeTable.getSelectedRow();
		if (rowIndex < 0) {
			return Optional.empty();
		}
		EventList<AbstractTreeTableNode> selectedNodes = eventSelectionModel.getSelected();
		if (selectedNodes.isEmpty() || selectedNodes.size() > 1) {
			return Optional.empty();
		}
		AbstractTreeTableNode selectedNode = selectedNodes.get(0);
		return Optional.of(selectedNode.getRowKey());
	}
	// endregion

	private void setSelectedRowKey(Optional<RowKey> rowKeyOptional, AbstractTreeTableNode node) {
		// Selects the node only when its key matches the remembered key and nothing is selected
		// yet, so an existing selection is kept. For example, a re-added node at list index 4
		// selects the interval 4 to 4.
		if (!rowKeyOptional.isPresent()) {
			return;
		}
		RowKey nodeKey = node.getRowKey();
		if (Objects.equals(nodeKey, rowKeyOptional.get()) && eventSelectionModel.getSelected().isEmpty()) {
			int nodeIndex = treeTableModel.getEventList().indexOf(node);
			if (nodeIndex > -1) {
				eventSelectionModel.setSelectionInterval(nodeIndex, nodeIndex);
			}
		}
	}

	void setLoadedTemplateLayout(TreeTMTable treeTMTable, String keyPrefix, TemplateLayout template) {
		// Stored for updateFields, which reloads this template through the given table and key
		// prefix.
		loadedTemplateLayout = Optional.of(new LoadedTemplateLayout(treeTMTable, keyPrefix, template));
	}

	// region Interface
	public interface StatusListener {
		/**
		 * Receives the formatted status text on the event thread.
		 */
		void setStatus(String statusString);
	}
	// endregion

	// region Class Objects.
	private static class LoadedTemplateLayout {
		final TreeTMTable treeTMTable;
		final String keyPrefix;
		/**
		 * Weak, so holding the layout here does not keep the template alive.
		 */
		final WeakReference<TemplateLayout> templateLayout;

		private LoadedTemplateLayout(TreeTMTable treeTMTable, String keyPrefix, TemplateLayout templateLayout) {
			this.treeTMTable = treeTMTable;
			this.keyPrefix = keyPrefix;
			this.templateLayout = new WeakReference<>(templateLayout);
		}
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	private class StatusWorker extends SwingWorker<String, Object> {
		int numRows;
		int numCols;
		final java.util.List<AbstractTreeTableNode> nodes;

		/**
		 * Built on the event thread by refreshStatus, so Swing state and a node copy are captured
		 * here and doInBackground does not touch the table.
		 */
		private StatusWorker() {
			try {
				this.numRows = fTreeTable.getRowCount();
				this.numCols = Iterables.size(getSelectedFieldHeaders());
			} catch (NullPointerException e) {
				this.numRows = 0;
				this.numCols = 0;
				StringOut.println("Warning: " + this.getClass().getSimpleName() + "(" + Integer.toHexString(System.identityHashCode(this)) +
						") has null pointer set rowCount and colCount = 0.");
			}
			this.nodes = TreeTableRowComponent.this.getAllTreeTableNodes();
		}

		@Override
		protected String doInBackground() throws Exception {
			int numNodes = nodes.size();
			List<TreeTableRow> treeTableRows = nodes.stream().map(AbstractTreeTableNode::getTreeTableRow).collect(Collectors.toList());
			// Orders and synthetics are counted by distinct order id and targets by distinct
			// target id, so an order shown in two rows counts once.
			Set<String> orderIDs = treeTableRows.stream()
					.flatMap(t -> StreamSupport.stream(t.getRowComposite().getOrders().spliterator(), false))
					.map(AbstractCalculatorProvider::getOrderMessage)
					.map(OrderMessages::getOrderId)
					.collect(Collectors.toSet());
			int numOrders = orderIDs.size();
			Set<Long> targetIDs = treeTableRows.stream()
					.flatMap(t -> StreamSupport.stream(t.getRowComposite().getTargets().spliterator(), false))
					.map(AbstractCalculatorProvider::getOrderMessage)
					.map(OrderMessages::getTargetId)
					.collect(Collectors.toSet());
			int numTargets = targetIDs.size();
			Set<String> syntheticIDs = treeTableRows.stream()
					.flatMap(t -> StreamSupport.stream(t.getRowComposite().getSynthetics().spliterator(), false))
					.map(AbstractCalculatorProvider::getOrderMessage)
					.map(OrderMessages::getOrderId)
					.collect(Collectors.toSet());
			int numSynthetics = syntheticIDs.size();
			return String.format(STATUS, numRows, numNodes, numOrders, numTargets, numSynthetics, numCols);
		}

		@Override
		protected void done() {
			try {
				// Runs on the event thread; failures, including cancellation, are swallowed and no
				// status is published.
				String status = get();

				for (StatusListener statusListener : statusListeners) {
					statusListener.setStatus(status);
				}
			} catch (Exception e) {
				// ignore
			}
			statusWorker = null;
		}
	}

	/**
	 * Posted on the event bus when a query completes; only this class can create it.
	 */
	public static class QueryCompleteEvent {
		final TreeTableRowComponent source;
		final TreeTableRowOracle.QueryComplete queryComplete;

		private QueryCompleteEvent(TreeTableRowComponent source, TreeTableRowOracle.QueryComplete queryComplete) {
			this.source = source;
			this.queryComplete = queryComplete;
		}

		public TreeTableRowComponent getSource() {
			return source;
		}

		public TreeTableRowOracle.QueryComplete getQueryComplete() {
			return queryComplete;
		}
	}

	/**
	 * Posted on the event bus when a query starts; only this class can create it.
	 */
	public static class QueryStartEvent {
		final TreeTableRowComponent source;
		final TreeTableRowOracle.QueryStart queryStart;

		private QueryStartEvent(TreeTableRowComponent source, TreeTableRowOracle.QueryStart queryStart) {
			this.source = source;
			this.queryStart = queryStart;
		}

		public TreeTableRowComponent getSource() {
			return source;
		}

		public TreeTableRowOracle.QueryStart getQueryStart() {
			return queryStart;
		}
	}
	// endregion

	// region Order Ticket Related Methods.
	@Override
	public void validateMessage(TreeTableRowOracle.ValidateMessages validateMessages) {
		// Built on the caller's thread and keyed by target id; messages without a target id are
		// left out, and a repeated target id makes Guava's collector throw.
		Map<Long, OrderMessage> targetIDs = validateMessages.stream()
				.filter(m -> OrderMessages.getTargetId(m) != null)
				.collect(ImmutableMap.toImmutableMap(OrderMessages::getTargetId, m -> m));
		SwingUtilities.invokeLater(() -> {
			List<AbstractTreeTableNode> nodes = TreeTableRowComponent.this.getAllTreeTableNodes();
			// Each editable node gets the message for its target id, or null when none matches,
			// which replaces any earlier validation.
			for (AbstractTreeTableNode node : nodes) {
				if (node instanceof EditableTreeTableNode) {
					EditableTreeTableNode e = (EditableTreeTableNode) node;
					Long targetId = OrderMessages.getTargetId(e.getTarget());
					OrderMessage validateMessage = targetIDs.get(targetId);
					e.setValidateMessage(validateMessage);
				}
			}
		});
	}
	// endregion

	public void setEditLockedChanged(boolean locked) {
		// Stored so the chooser that setTreeTableFormat installs next gets the same lock.
		editLocked = locked;
		tcc.setEditLockedChanged(locked);
	}
}
