/*
 * Shows track rows in a JTable whose columns come from the model's field headers, and serves the
 * TM table and formatting-hint contracts. The constructor sets up table behaviour, a renderer per
 * column, the header and row popup menus, and the mouse listeners; the header listener records the
 * clicked point and column that the menu actions then use. Formatting hints are kept per field and
 * pushed into TMRenderer renderers by updateFieldFormattingHints. saveLayout and loadLayout write
 * and read column IDs, scaled widths, sort keys and per-column hints under a key prefix.
 * setSelectedFields swaps headers and keeps widths and sorting through storeColumnWidths and a
 * deferred restoreColumnWidths.
 */
package com.rentazo.fa.view.tm.track;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.treetable.TreeTableRowSpeaker;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.oe.CopySelectedAction;
import com.rentazo.fa.view.tm.action.TMAutoFitAction;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.keyboard.KeyboardCopySelectedAction;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.DViewColor;
import com.rentazo.fa.view.tm.preferences.TMViewColors;
import com.rentazo.fa.view.tm.table.ColumnLayout;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMRenderer;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Base class for track tables. It supports the following gestures:
 * <ul>
 * <li>Right click/dragging row opens menu
 * <li>Right click on column header opens column menu
 * </ul>
 */
public abstract class AbstractTrackTable extends JTable implements FormattingHintable, TMTable {
	private static final long serialVersionUID = 6733816924244150357L;
	/** String table. */
	private static final ResourceHandler TRADE_MANAGER_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	private static final String COPY_SELECTED_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.copy.selected");
	private static final String HIDE_FIELDS = TRADE_MANAGER_STRINGS.getString("tm.table.remove");
	private static final String AUTO_FIT = "Auto-Fit";
	/**
	 * Key suffixes are appended to the caller's prefix, and per-index keys put the index first:
	 * prefix "t" with index 0 gives "t0SortColumn" and "tColumnFormatting0".
	 */
	private static final String SORT_COLUMN = "SortColumn";
	private static final String SORT_ORDER = "SortOrder";
	private static final String NUM_SORTED_COLUMNS = "NumSortedColumns";
	private static final String TOTAL_NUM_COLUMNS = "TotalNumColumns";
	private static final String COLUMN_FORMAT = "ColumnFormatting";
	private static final String COLUMN_IDS = "COLUMNIDS";
	private static final String COLUMN_WIDTHS = "COLUMNWIDTHS";

	/**
	 * Held so cleanup can drop the reference; the listener is registered in addListeners.
	 */
	private TrackRowMouseListener rowMouseListener;
	private TrackHeaderListener headerListener;
	/**
	 * headerMenu appears on a popup trigger over the header, tableMenu on one over the rows.
	 */
	private JPopupMenu headerMenu;
	private JPopupMenu tableMenu;
	/**
	 * Point of the last header press or release. The hide action turns it into a column with
	 * columnAtPoint, which uses only its x, so header coordinates line up with the table's.
	 */
	private Point prevMousePoint;
	/**
	 * Keyed by field rather than column index, so hints follow a field when columns move or
	 * headers are replaced; entries are only added or overwritten here, never removed.
	 */
	private HashMap<TMField, FieldFormattingHints> formatHints = new HashMap<>();
	/**
	 * View index of the column under the last header right-click, or -1 when the click fell past
	 * the last column; reported by getFormattingColumn.
	 */
	private int currentlySelectedColumn = 0;
	/**
	 * Light defaults until setTableColors replaces them; every get*Color method reads from here.
	 */
	private TMViewColors viewColors = TMTableUtil.createDefaultLightColors();
	/**
	 * Column identifier to preferred width, filled by storeColumnWidths and emptied by
	 * restoreColumnWidths.
	 */
	private HashMap<Object, Integer> columnWidths = new HashMap<>();
	private List<? extends RowSorter.SortKey> tempSortKeys;
	/**
	 * Created in addListeners and uninstalled in cleanup, so cleanup relies on the constructor
	 * having run fully.
	 */
	private KeyboardCopySelectedAction copySelectedAction;

	/**
	 * Order matters: super builds the columns from the model, initRenderers needs those columns,
	 * and initPopupMenus calls the abstract getFieldsAction before any subclass constructor body
	 * runs, so an override must not rely on subclass instance fields.
	 */
	public AbstractTrackTable(AbstractTrackTableModel tableModel) {
		super(tableModel);
		init();
		initRenderers();
		initPopupMenus();
		addListeners();
	}

	private void init() {
		// With auto-resize off, widths set by loadLayout or restoreColumnWidths stay as given and
		// the table scrolls sideways instead of squeezing columns.
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setFillsViewportHeight(false);
		// The code below calls getRowSorter() without a null check and relies on this sorter
		// existing.
		setAutoCreateRowSorter(true);
	}

	private void initPopupMenus() {
		headerMenu = new TrackTablePopupMenu(this);
		JMenuItem hideItem = new JMenuItem(HIDE_FIELDS);
		hideItem.addActionListener(new HideColumnActionListener());
		JMenuItem selectFieldsItem = new JMenuItem("Select Fields...");
		selectFieldsItem.addActionListener(getFieldsAction());
		JMenuItem autoFitItem = new JMenuItem(AUTO_FIT);
		autoFitItem.addActionListener(new TMAutoFitAction());

		headerMenu.add(selectFieldsItem);
		headerMenu.add(hideItem);
		headerMenu.add(autoFitItem);
		// The format menu is given this table, whose getFormattingColumn reports the right-clicked
		// column.
		headerMenu.add(new FieldFormatMenu(this, true));
		tableMenu = new NPopupMenu();
		// Copies through the same TMTable; Ctrl+C is shown as the menu item's accelerator.
		JMenuItem copySelectedMenuItem = new JMenuItem(new CopySelectedAction((TMTable) this, COPY_SELECTED_MENU));
		copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		tableMenu.add(copySelectedMenuItem);
	}

	/**
	 * Supplies the listener for "Select Fields..."; called once, from the constructor.
	 */
	protected abstract AbstractTMTrackFieldsAction getFieldsAction();

	@Override
	public void setFont(Font font) {
		// A null font is ignored. Otherwise row height follows the font's line height, so each row
		// fits one line of text, and the header uses the same font.
		if (font != null) {
			super.setFont(font);
			FontMetrics metrics = getFontMetrics(font);
			setRowHeight(metrics.getHeight());
			getTableHeader().setFont(font);
		}
	}

	/**
	 * Only swaps the color set; cells show the new colors the next time they are rendered.
	 */
	public void setTableColors(TMViewColors viewColors) {
		this.viewColors = viewColors;
	}

	/**
	 * Passing true resets every column's hints to the header's alignment.
	 */
	void initRenderers() {
		initRenderers(true);
	}

	/**
	 * Walks the columns in view order and builds each renderer from the header at the column's
	 * model index, so every model index in use must have a header. With defaultAlignment, any
	 * stored hints for a field are replaced by a fresh hint holding only the header alignment;
	 * setSelectedFields passes false to keep them.
	 */
	void initRenderers(boolean defaultAlignment) {
		TableColumnModel tcm = getColumnModel();
		Enumeration<TableColumn> columns = tcm.getColumns();
		while (columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();
			TMFieldHeader header = ((AbstractTrackTableModel) getModel()).getFieldHeaderByModelIndex(column.getModelIndex());
			AlignmentTableCellRenderer renderer = TreeTMTable.createTableCellRenderer(header, this);
			column.setCellRenderer(renderer);
			if (defaultAlignment) {
				AlignmentHint headerAlignment = header.getAlignmentHint();
				renderer.setAlignmentHint(headerAlignment);
				FieldFormattingHints formattingHints = new FieldFormattingHints();
				formattingHints.setAligmentHint(headerAlignment);
				formatHints.put(header.getField(), formattingHints);
				// Runs once per column and pushes hints to all columns each time, so renderers
				// built earlier in the loop get their hints right away.
				updateFieldFormattingHints();
			}
		}
	}

	/**
	 * The row listener watches the table body and the header listener watches the header
	 * component.
	 */
	private void addListeners() {
		rowMouseListener = new TrackRowMouseListener();
		addMouseListener(rowMouseListener);
		headerListener = new TrackHeaderListener();
		getTableHeader().addMouseListener(headerListener);
		copySelectedAction = new KeyboardCopySelectedAction(this);
	}

	/**
	 * Save the current layout to the given Settings.
	 *
	 * @param keyPrefix
	 *            the prefix to use in front of the base keys.
	 * @param layout
	 *            the settings to save the info to.
	 * @see #loadLayout(String, SettingsData)
	 */
	public void saveLayout(String keyPrefix, SettingsData layout) {
		// Both layout methods call this first.
		InvokeSwing.checkAccessThread();

		// The enumeration runs in view order, so IDs and widths are stored in on-screen order, and
		// loadLayout rebuilds the headers in that order.
		TableColumnModel tcm = getColumnModel();
		Enumeration<TableColumn> columns = tcm.getColumns();
		ArrayList<Integer> colWidths = new ArrayList<>();
		ArrayList<Integer> colIDs = new ArrayList<>();

		while (columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();
			// Save widths using the ScaleUtil (so large-scale widths are reverted to standard widths)
			colWidths.add(ScaleUtil.revertSize(column.getWidth()));
			// The field ID is taken from the header at the column's model index, which stays the
			// same when a column is dragged to a new position.
			Integer fieldID = ((AbstractTrackTableModel) getModel()).getHeaderItems().get(column.getModelIndex()).getField().getId();
			colIDs.add(fieldID);
		}

		// ArrayList.toString gives text such as "[12, 7]" for IDs and "[80, 120]" for widths;
		// loadLayout strips the brackets and splits on commas to read it back.
		String data = colIDs.toString();
		layout.put(keyPrefix + COLUMN_IDS, data);
		data = colWidths.toString();
		layout.put(keyPrefix + COLUMN_WIDTHS, data);

		// RowSorter sort keys hold model column indices, and they are stored unchanged.
		List<? extends RowSorter.SortKey> sortKeys = getRowSorter().getSortKeys();
		int sortKeysSize = sortKeys.size();
		layout.putInt(keyPrefix + NUM_SORTED_COLUMNS, sortKeysSize);

		for (int i = 0; i < sortKeysSize; i++) {
			RowSorter.SortKey key = sortKeys.get(i);
			int sortedColumn = key.getColumn();
			SortOrder sortOrder = key.getSortOrder();
			String sortOrderName = sortOrder.name();

			layout.putInt(keyPrefix + i + SORT_COLUMN, sortedColumn);
			layout.put(keyPrefix + i + SORT_ORDER, sortOrderName);
		}

		// Hints are saved by view index. getFormattingHints creates and stores a default for any
		// column that lacks one, so each column with a header gets an entry.
		int numColumns = getColumnCount();
		layout.putInt(keyPrefix + TOTAL_NUM_COLUMNS, numColumns);

		for (int i = 0; i < numColumns; i++) {
			FieldFormattingHints formattingHints = getFormattingHints(i);
			if (formattingHints != null) {
				formattingHints.saveLayout(keyPrefix + COLUMN_FORMAT + i, layout);
			}
		}
	}

	/**
	 * Load the layout to Settings.
	 *
	 * @param keyPrefix
	 *            the prefix to use in front of the base keys.
	 * @param layout
	 *            the settings to load the info from.
	 * @see #saveLayout(String, SettingsData)
	 */
	public void loadLayout(String keyPrefix, SettingsData layout) {
		InvokeSwing.checkAccessThread();
		// Get the list of (Column IDs->Column widths) from the layout file
		String cIDs = layout.get(keyPrefix + COLUMN_IDS);
		String cWidths = layout.get(keyPrefix + COLUMN_WIDTHS);
		if (cIDs == null || cWidths == null) {
			return;
		}
		// Extract the individual values from the list (built from toString() of an ArrayList of Integers)
		String[] colIDs = cIDs.replace("[", "").replace("]", "").trim().split(",");
		String[] colWidths = cWidths.replace("[", "").replace("]", "").split(",");
		if (colIDs == null || colWidths == null || colIDs.length == 0 || colWidths.length == 0) {
			return;
		}
		// Prepare builders for building new field headers and the new list of widths
		ImmutableList.Builder<Integer> columnWidthsBuilder = ImmutableList.builder();
		ImmutableList.Builder<TMFieldHeader> selectedFieldsBuilder = ImmutableList.builder();
		// Entries are paired by position. NumberFormatException is an IllegalArgumentException, so
		// a value that does not parse lands in the catch below and the loop moves on to the next
		// entry.
		for (int index = 0; index < colIDs.length; index++) {
			try {
				Integer width = Integer.parseInt(colWidths[index].trim());

				// Load widths using the ScaleUtil (so standard widths from the layout files are scaled if necessary)
				columnWidthsBuilder.add(ScaleUtil.deriveSize(width));

				Integer fieldID = Integer.parseInt(colIDs[index].trim());
				// Get fields that already exist from the defined Fields
				TMField tmField = TMFields.getFieldByIntegerKey(fieldID);
				// An unknown ID stops the whole load before setHeaderItems runs, so the table
				// keeps its current columns, widths and sorting.
				if (tmField == null) {
					StringOut.println("Error: Unable to load layout " + keyPrefix + " in " + AbstractTrackTable.class.getSimpleName()
							+ ". Missing field for layout ID " + fieldID);
					return;
				}

				// Set field headers with the fields retrieved from the defined Fields
				selectedFieldsBuilder.add(new TMFieldHeader(tmField));
			} catch (IllegalArgumentException ex) {
				ex.getLocalizedMessage();
			}
		}

		// Set the fields headers and re-initialize the renderers for the table. It is important to do these steps first!
		((AbstractTrackTableModel) getModel()).setHeaderItems(selectedFieldsBuilder.build());
		// initRenderers() resets each field's hints to its header alignment. The saved hints read
		// at the end of this method overwrite them, so that step has to stay after this call.
		initRenderers();

		// Fetch the width values from the loaded layout
		Iterator<Integer> widths = columnWidthsBuilder.build().iterator();
		// Apply the loaded widths to the columns
		TableColumnModel tableColumnModel = getColumnModel();
		// Widths are applied by view position: columns beyond the saved list keep their width, and
		// saved widths beyond the column count are ignored.
		for (int index = 0; index < tableColumnModel.getColumnCount(); index++) {
			if (!widths.hasNext()) {
				break;
			}
			int width = widths.next();
			tableColumnModel.getColumn(index).setPreferredWidth(width);
		}

		List<RowSorter.SortKey> sortKeys = new ArrayList<>();
		int sortedColumns = layout.getInt(keyPrefix + NUM_SORTED_COLUMNS, 0);
		for (int i = 0; i < sortedColumns; i++) {
			// Sort columns are restored as the saved model indices, with 0 as the fallback for a
			// missing column entry.
			int column = layout.getInt(keyPrefix + i + SORT_COLUMN, 0);
			String sortOrderName = layout.get(keyPrefix + i + SORT_ORDER);
			SortOrder sortOrder = SortOrder.valueOf(sortOrderName);
			RowSorter.SortKey sortKey = new RowSorter.SortKey(column, sortOrder);

			sortKeys.add(sortKey);
		}

		getRowSorter().setSortKeys(sortKeys);

		// Hints are applied by view index through setFormattingHints, which maps each index to the
		// field now shown there; a missing alignment falls back to CENTER.
		int numColumns = layout.getInt(keyPrefix + TOTAL_NUM_COLUMNS, 0);
		for (int i = 0; i < numColumns; i++) {
			FieldFormattingHints hints = new FieldFormattingHints();

			hints.loadLayout(keyPrefix + COLUMN_FORMAT + i, layout, AlignmentHint.CENTER);

			setFormattingHints(i, hints);
		}
	}

	/**
	 * Popup triggers arrive on press on some platforms and on release on others, so both events go
	 * through showPopup.
	 */
	private class TrackRowMouseListener extends MouseAdapter implements ClipboardOwner {
		@Override
		public void mouseDragged(MouseEvent me) {
			showPopup(me);
		}

		@Override
		public void mousePressed(MouseEvent me) {
			// An event already consumed by another listener does not open the row menu.
			if (me.isConsumed()) {
				return;
			}
			showPopup(me);
		}

		@Override
		public void mouseReleased(MouseEvent me) {
			if (me.isConsumed()) {
				return;
			}
			showPopup(me);
		}

		private void showPopup(MouseEvent mouseEvent) {
			if (mouseEvent.isPopupTrigger()) {
				tableMenu.show(mouseEvent.getComponent(), mouseEvent.getPoint().x, mouseEvent.getPoint().y);
			}
		}

		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
			// Do nothing
		}
	};

	/**
	 * Every press and release updates prevMousePoint. A right-click also updates
	 * currentlySelectedColumn before the menu opens, so the format menu and the hide action act on
	 * the clicked column.
	 */
	private class TrackHeaderListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			prevMousePoint = e.getPoint();
			if (SwingUtilities.isRightMouseButton(e)) {
				int x = e.getX();
				currentlySelectedColumn = getTableHeader().getColumnModel().getColumnIndexAtX(x);
			}
			showPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			prevMousePoint = e.getPoint();
			if (SwingUtilities.isRightMouseButton(e)) {
				int x = e.getX();
				currentlySelectedColumn = getTableHeader().getColumnModel().getColumnIndexAtX(x);
			}
			showPopup(e);
		}

		private void showPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				headerMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	};

	/**
	 * Takes the column at the last header click, so it relies on the header press that opened the
	 * menu having set prevMousePoint.
	 */
	private class HideColumnActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			int columnIndex = columnAtPoint(prevMousePoint);

			// columnAtPoint returns a view index, which the column model uses directly
			TableColumnModel model = getColumnModel();
			if (columnIndex >= 0 && columnIndex < model.getColumnCount()) {
				// Only the view column is removed. The model's header items stay as they are, but
				// getSelectedFields and saveLayout walk the column model and so no longer include
				// it.
				model.removeColumn(model.getColumn(columnIndex));
			}
		}
	}

	/**
	 * Walks the header items by model index. A field with no stored hint gets a temporary one
	 * carrying the field's alignment, and that one is not stored. A hidden column converts to view
	 * index -1 and is skipped, and only TMRenderer renderers receive hints.
	 */
	void updateFieldFormattingHints() {
		List<TMFieldHeader> selectedFields = ((AbstractTrackTableModel) getModel()).getHeaderItems();
		TableColumnModel tableModel = getColumnModel();
		for (int i = 0; i < selectedFields.size(); i++) {
			TMFieldHeader header = selectedFields.get(i);
			TMField fid = null;
			if (header != null) {
				fid = header.getField();
			}
			if (fid != null) {
				FieldFormattingHints formattingHints = formatHints.get(fid);
				if (formattingHints == null) {
					AlignmentHint hint = fid.getAlignmentHint();
					formattingHints = new FieldFormattingHints();
					formattingHints.setAligmentHint(hint);
				}
				int viewIndex = convertColumnIndexToView(i);
				TableColumn column = viewIndex < 0 ? null : tableModel.getColumn(viewIndex);
				if (column != null) {
					TableCellRenderer cellRenderer = column.getCellRenderer();
					if (cellRenderer instanceof TMRenderer) {
						((TMRenderer) cellRenderer).setFieldFormattingHintAlignment(formattingHints);
					}
				}
			}
		}
	}

	@Override
	public void setFormattingHints(int viewColumnIndex, FieldFormattingHints formattingHints) {
		// An out-of-range index or a column without a header has no field to key on, so the call
		// is ignored.
		TMFieldHeader fieldHeader = getFieldHeaderByViewIndex(viewColumnIndex);
		if (fieldHeader == null) {
			return;
		}
		formatHints.put(fieldHeader.getField(), formattingHints);
		updateFieldFormattingHints();
		AbstractTrackTableModel model = (AbstractTrackTableModel) getModel();
		// Fires an update for every model row with the given column index so the renderers pick up
		// the new hints.
		for (int row = 0; row < model.getRowCount(); row++) {
			model.fireTableCellUpdated(row, viewColumnIndex);
		}
	}

	@Override
	public FieldFormattingHints getFormattingHints(int viewColumnIndex) {
		// Negative or too-large view indices return null rather than throwing.
		if (viewColumnIndex < 0) {
			return null;
		}
		if (viewColumnIndex >= getColumnCount()) {
			return null;
		}
		TMFieldHeader fieldHeader = getFieldHeaderByViewIndex(viewColumnIndex);
		if (fieldHeader == null) {
			return null;
		}
		FieldFormattingHints hints = null;
		// computeIfAbsent stores the new default, so later calls return the same object. It uses
		// the header's alignment, or CENTER when the header has none.
		hints = formatHints.computeIfAbsent(fieldHeader.getField(), k -> {
			FieldFormattingHints hint = new FieldFormattingHints();
			AlignmentHint headerHint = fieldHeader.getAlignmentHint();
			hint.setAligmentHint(headerHint == null ? AlignmentHint.CENTER : headerHint);
			return hint;
		});
		return hints;
	}

	@Override
	public int getFormattingColumn() {
		return currentlySelectedColumn;
	}

	@Override
	public void setEditLockedChanged(boolean locked) {
		// Do nothing
	}

	@Override
	public void setColumnFormat(ColumnFormat columnFormat) {
		// Implement if requested
	}

	@Override
	public ColumnFormat getColumnFormat() {
		// Implement if requested
		return null;
	}

	@Override
	public void moveColumnFieldToDestinationIndex(TMField fid, int destinationIndex) {
		// Reordering not implemented
	}

	@Override
	public void showColumnField(int columnIndex, ColumnLayout columnLayout, Collection<FieldPredicate> filterData) {
		// Showing new columns is not implemented
	}

	@Override
	public void removeColumnField(TMField fid) {
		// Removing columns is not implemented
	}

	@Override
	public void addColumnField(int columnIndex, TMField fid) {
		// Adding new columns is not implemented
	}

	@Override
	public TMFieldHeader getFieldHeaderByViewIndex(int viewIndex) {
		// Converts view to model through the column's model index; null for a negative or
		// too-large index.
		if (viewIndex < 0) {
			return null;
		}
		TMFieldHeader header = null;
		TableColumn column = null;
		TableColumnModel model = getColumnModel();
		if (model != null && viewIndex < model.getColumnCount()) {
			column = model.getColumn(viewIndex);
		}
		if (column != null) {
			int modelIndex = column.getModelIndex();
			header = getFieldHeaderByModelIndex(modelIndex);
		}
		return header;
	}

	public TMFieldHeader getFieldHeaderByModelIndex(int modelIndex) {
		return ((AbstractTrackTableModel) getModel()).getFieldHeaderByModelIndex(modelIndex);
	}

	@Override
	public TMFieldHeader getFieldHeaderByFieldID(TMField fid) {
		// Not implemented (returns null)
		return null;
	}

	@Override
	public TMProperties getTMDefaultProperties() {
		return null;
	}

	@Override
	public TreeTableRowSpeaker.FieldCalculatorValues getColumnCalculatorValues(TMField field) {
		// Not implemented (returns null)
		return null;
	}

	@Override
	public void clearColumnSelection() {
		// Not implemented
	}

	@Override
	public void setSelectedColumn(int columnIndex) {
		// Not implemented
	}

	@Override
	public int getSelectedColumnIndex() {
		// Answers only a single, settled column selection: with columns 2 to 4 selected, min 2
		// differs from max 4 and the result is -1; with only 3 selected, the result is 3. With
		// nothing selected, maxIndex is already -1.
		if (getColumnModel().getSelectionModel().getValueIsAdjusting()) {
			return -1; // selection is still changing
		}
		int maxIndex = getColumnModel().getSelectionModel().getMaxSelectionIndex();
		if (maxIndex > -1) {
			int minIndex = getColumnModel().getSelectionModel().getMinSelectionIndex();
			if (minIndex != maxIndex) {
				return -1;
			}
		}
		return maxIndex;
	}

	@Override
	public int getColumnModelIndex(int columnViewIndex) {
		// Not implemented (returns 0)
		return 0;
	}

	@Override
	public Rectangle getColumnBounds(int columnIndex) {
		// Not implemented (returns null)
		return null;
	}

	@Override
	public void setColumnLayouts(ColumnLayout.ColumnLayouts columnLayouts) {
		// Not implemented
	}

	@Override
	public ColumnLayout.ColumnLayouts getColumnLayouts() {
		return null;
	}

	@Override
	public void clearRowSelection() {
		// Not implemented
	}

	@Override
	public void setRowSelectionIntervalSilent(int row1, int row2) {
		// Not implemented
	}

	@Override
	public void commitEdits() {
		// Nothing to edit; do nothing
	}

	@Override
	public TMView getViewType() {
		return TMView.TRACK_TARGET;
	}

	@Override
	public View getParentView() {
		return null;
	}

	@Override
	public JTable getComponent() {
		return this;
	}

	@Override
	public boolean hasCellEditors() {
		return false;
	}

	@Override
	public void cleanup() {
		// Uninstalls the keyboard copy action created in addListeners.
		rowMouseListener = null;
		headerListener = null;
		copySelectedAction.uninstall();
	}

	@Override
	public Color getTargetStatusColor(TreeTableNode rowData, Color initialColor) {
		// Not implemented; return initialColor
		return initialColor;
	}

	@Override
	public Color getTargetStatusForeColor(TreeTableNode rowData, Color initialColor) {
		// Not implemented; return initialColor
		return initialColor;
	}

	@Override
	public Color getBGColor(int rowIndex, int columnIndex) {
		// Row and column are ignored, so every cell gets the same color for each key.
		return viewColors.getViewColor(DViewColor.ColorKey.BG_KEY).getColor();
	}

	@Override
	public Color getAltColor(int rowIndex, int columnIndex) {
		return viewColors.getViewColor(DViewColor.ColorKey.ALT_KEY).getColor();
	}

	@Override
	public Color getFGColor(int rowIndex, int columnIndex) {
		return viewColors.getViewColor(DViewColor.ColorKey.FG_KEY).getColor();
	}

	@Override
	public Color getSideColor(int rowIndex) {
		// Starts from the background color and replaces it with a side color when the model row at
		// rowIndex has OE field 26, using that field's integer value.
		Color bgColor = viewColors.getViewColor(DViewColor.ColorKey.BG_KEY).getColor();
		CalculatorProvider row = ((AbstractTrackTableModel) getModel()).getRowAt(rowIndex);
		OEField targetSide = row.getOEField(26);
		if (targetSide != null) {
			bgColor = TMTableUtil.getSideBackgroundColor(targetSide.getDataAsInt());
		}
		return bgColor;
	}

	@Override
	public Color getSideForeColor(int rowIndex) {
		// Not implemented; request if needed
		return viewColors.getViewColor(DViewColor.ColorKey.FG_KEY).getColor();
	}

	@Override
	public Color getOEForeColor(int rowIndex) {
		return viewColors.getViewColor(DViewColor.ColorKey.OE_KEY).getColor();
	}

	@Override
	public Color getColorByKey(DViewColor.ColorKey colorKey) {
		return viewColors.getViewColor(colorKey).getColor();
	}

	@Override
	public Collection<ConditionalColor> getCellConditionalColors() {
		// Not implemented
		return Collections.emptyList();
	}

	@Override
	public Collection<ConditionalColor> getRowConditionalColors() {
		// Not implemented
		return Collections.emptyList();
	}

	@Override
	public boolean isSideOrEditableColumn(int columnModelIndex) {
		// A model index without a header counts as neither; otherwise only three fixed field IDs
		// answer true.
		TMFieldHeader header = ((AbstractTrackTableModel) getModel()).getFieldHeaderByModelIndex(columnModelIndex);
		if (header == null) {
			return false;
		}
		int fid = header.getField().getID();
		return fid == 26 || fid == 65081 || fid == 36904;
	}

	@Override
	public int getHighlightColumnIndex() {
		// Same rule as getSelectedColumnIndex: one settled selected column, or -1.
		return getSelectedColumnIndex();
	}

	@Override
	public TMField getFieldByViewIndex(int columnIndex) {
		return null;
	}

	@Override
	public TMField getFieldByModelIndex(int modelIndex) {
		return null;
	}

	@Override
	public TreeTableNode getTreeTableNode(int rowIndex) {
		// Not implemented (returns null)
		return null;
	}

	@Override
	public TreeTableNodes getAllNodes() {
		// Not implemented (returns null)
		return null;
	}

	@Override
	public TreeTableNodes getSelectedNodes() {
		// Not implemented (returns null)
		return null;
	}

	/**
	 * Saves the current columns' preferred widths into a private map, and the current sort keys into a private list.
	 * <p>
	 * NOTE: pairs with {@link #restoreColumnWidths()}.
	 * </p>
	 */
	public void storeColumnWidths() {
		// getIdentifier falls back to the header value when no identifier is set, so those columns
		// are matched by their header value.
		Enumeration<TableColumn> columns = getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();
			columnWidths.put(column.getIdentifier(), column.getPreferredWidth());
		}
		// Temporary sort keys
		tempSortKeys = getRowSorter().getSortKeys();
	}

	/**
	 * Puts the stored preferred widths back onto the columns and re-applies the stored sort keys.
	 * <p>
	 * NOTE: pairs with {@link #storeColumnWidths()}.
	 * </p>
	 */
	public void restoreColumnWidths() {
		// Columns are matched by identifier, so new columns not in the map keep their current
		// width.
		Enumeration<TableColumn> columns = getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();
			if (column == null) {
				continue;
			}
			Integer width = columnWidths.get(column.getIdentifier());
			if (width != null) {
				column.setPreferredWidth(width);
			}
		}
		// Cleared so the next storeColumnWidths starts empty and widths from old columns do not
		// carry over.
		columnWidths.clear();
		if (tempSortKeys != null) {
			getRowSorter().setSortKeys(tempSortKeys);
			// the sorter's key list is unmodifiable, so drop the reference instead of clearing it
			tempSortKeys = null;
		}
	}

	/**
	 * Replaces the table's field headers, keeping the column widths and sort keys across the change.
	 *
	 * @param newHeaders
	 *            the list of new field headers.
	 */
	public void setSelectedFields(ImmutableList<TMFieldHeader> newHeaders) {
		// Widths and sort keys must be captured before the headers change and the old columns are
		// replaced.
		storeColumnWidths();
		((AbstractTrackTableModel) getModel()).setHeaderItems(newHeaders);
		// false keeps the per-field hints already stored, so a field that stays selected keeps its
		// formatting.
		initRenderers(false);
		// Deferred with invokeLater so it runs after events already queued by the header change.
		SwingUtilities.invokeLater(this::restoreColumnWidths);

		// initRenderers(false) skips the hint push, so this call hands the stored hints to the new
		// renderers.
		updateFieldFormattingHints();
	}

	/**
	 * Generates a new list of field headers in the current column order and returns it.
	 * 
	 * @return a new list of field headers with the selected fields.
	 */
	public List<TMFieldHeader> getSelectedFields() {
		// Walks columns in view order, so hidden columns are left out and a model index without a
		// header adds a null entry.
		List<TMFieldHeader> headerItems = new ArrayList<>(getColumnCount());
		Enumeration<TableColumn> columns = getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();
			int modelIndex = column.getModelIndex();
			TMFieldHeader header = getFieldHeaderByModelIndex(modelIndex);
			headerItems.add(header);
		}
		return headerItems;

	}
}
