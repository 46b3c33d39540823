/*
 * Shows an order-entry basket as an editable Swing table in a scroll pane. Rows and column fields
 * live in a BasketTableModel, and the sort column and direction live in a BasketTableColumnModel.
 * The inner BasketNTable takes over key bindings so that arrows, Tab, Shift+Tab and Enter move the
 * editing cell with wraparound, and moving past the last row appends an empty entry. Header
 * presses, drags and a popup menu select whole columns from a stored anchor, restore or choose
 * fields, or sort. Column layouts are saved to and loaded from the master user's settings.
 * Changing fields unsubscribes the old analytic filters before subscribing the new ones. Column 0
 * is a fixed-width row-number column that horizontal navigation wraps past.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.qw.SelectFieldsDialog;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class BasketTable
		extends javax.swing.JPanel
		implements javax.swing.event.ListSelectionListener,
		javax.swing.event.TableColumnModelListener {

	/**
	 * Static fields initialize in textual order, so this bundle must stay declared above the
	 * constants that read their text from it.
	 */
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
																						IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected final static String EXECUTE_STRING = theStringBundle.getString("OEST_Execute");

	/**
	 * FieldMenuItemHandler and SortItemHandler compare action commands against these constants. A
	 * JMenuItem's action command defaults to its text, so each menu label and its constant must
	 * stay identical.
	 */
	private final static String SELECT_FIELDS = "Select Fields...";
	private final static String RESORE_DEFAULTS = theStringBundle.getString("BT_RestoreDefaults");
	private final static String SORT_UP = theStringBundle.getString("BT_SortUp");
	private final static String SORT_DOWN = theStringBundle.getString("BT_SortDown");

	/**
	 * Keys in the saved layout. The column ID and width keys get the model column index appended,
	 * e.g. "ColID0" and "ColWidth3" for columns 0 and 3.
	 */
	private final static String NUM_COLUMNS_LID = "NumCol";
	private final static String COLUMN_ID_LID = "ColID";
	private final static String COLUMN_WIDTH_LID = "ColWidth";
	private final static String EMPTY_STRING = "";

	/**
	 * Read once when the class loads. It becomes the starting value of tableFont for every
	 * instance.
	 */
	private static final java.awt.Font basketFont = com.rentazo.fa.view.FontList.getMasterList().getFont("Basket");

	protected final HeaderMouseListener headerMouseListener = new HeaderMouseListener();
	protected final HeaderMouseMotionListener headerMouseMotionListener = new HeaderMouseMotionListener();
	protected final BasketTableKeyListener keyListener = new BasketTableKeyListener();
	protected final BasketMouseListener mouseListener = new BasketMouseListener();
	protected final FieldMenuItemHandler selectFieldsListener = new FieldMenuItemHandler();
	protected final SortItemHandler sortListener = new SortItemHandler();
	protected final java.awt.Font menuFont = com.rentazo.fa.view.laf.LAFSettings.getMenuFont();
	protected final SortChangedListener sortChangedListener = new SortChangedListener(this);
	/**
	 * Most recent header press, or the event of a popup trigger. SortItemHandler takes its x
	 * position to decide which column to sort. It stays null until the header is first pressed.
	 */
	protected MouseEvent lastMouseEvent;

	private BasketTable.BasketNTable table;
	private BasketTableModel model;
	/**
	 * Set in createTable. The header listeners use it to turn an x position into a view column
	 * index.
	 */
	protected BasketTableColumnModel columnModel;

	protected javax.swing.JScrollPane scrollPane;

	protected java.awt.Font tableFont = basketFont;

	protected boolean isEditable = true;

	protected com.rentazo.fa.view.NPopupMenu fieldPopupMenu;

	/**
	 * Read by clearDefaultLayout and ensureAllColumnsExist. It must be set through
	 * setDefaultFields before defaults are restored or a saved layout is loaded.
	 */
	protected com.rentazo.fa.data.oe.basket.BasketTableField[] defaultFields;
	protected com.rentazo.fa.data.oe.basket.BasketTableField[] requiredFields;

	protected String tableID;

	protected BasketData basketData;

	/**
	 * Order matters here. createTable must build the table before addComponents wraps it in the
	 * scroll pane, and before setTableFont, which only sizes rows when the table exists. The sort
	 * listener is keyed by the column model's toString, so it hears only events posted under that
	 * key.
	 */
	public BasketTable(com.rentazo.fa.data.oe.basket.BasketData basketData) {
		setBasketData(basketData);
		createTable();
		addComponents();
		setTableFont(tableFont);
		table.addMouseListener(getMouseListener());
		com.rentazo.event.EventRegistry.addListener(table.getColumnModel().toString(), sortChangedListener);
	}

	protected void createTable() {
		// The model gets a back reference to this panel, and the column model needs both the table
		// and the model. So the three are built in this order.
		model = new BasketTableModel(this);
		table = new BasketTable.BasketNTable(model);
		columnModel = new BasketTableColumnModel(table, model);
		columnModel.setKeyListener(keyListener);

		// The custom column model is installed before the default columns are created, so those
		// columns land in it rather than in the JTable default model.
		table.setColumnModel(columnModel);
		table.createDefaultColumnsFromModel();

		// With auto-create on, a later structure change in the model rebuilds the columns from the
		// model.
		table.setAutoCreateColumnsFromModel(true);
		table.setRowSelectionAllowed(true);
		// Allowing both row and column selection gives cell selection, which the header column
		// selection and row-number row selection both build on.
		table.setColumnSelectionAllowed(true);

		table.getTableHeader().setResizingAllowed(true);
		// Reordering is disabled so view column positions stay in model order. The indices from
		// getColumnIndexAtX are then passed straight to the selection and sort code.
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().addMouseListener(headerMouseListener);
		table.getTableHeader().addMouseMotionListener(headerMouseMotionListener);
		table.getSelectionModel().addListSelectionListener(this);
		table.getColumnModel().addColumnModelListener(this);

		// With auto-resize off, columns keep their preferred widths and the scroll pane scrolls
		// sideways instead of squeezing them.
		table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		reSetRowNumColumnWidth();
	}

	protected MouseListener getMouseListener() {
		return mouseListener;
	}

	/**
	 * The viewport is painted white so the area below the last row matches the cells. The header
	 * popup is built here, after the table exists.
	 */
	protected void addComponents() {
		scrollPane = new javax.swing.JScrollPane(table);
		setLayout(new java.awt.BorderLayout());
		add(scrollPane, java.awt.BorderLayout.CENTER);
		javax.swing.JViewport viewPort = scrollPane.getViewport();
		viewPort.setBackground(java.awt.Color.white);
		createHeaderPopMenu();
	}

	public javax.swing.ListSelectionModel getSelectionModel() {
		return table.getSelectionModel();
	}

	/**
	 * The two field items share selectFieldsListener, and the two sort items share sortListener.
	 * Each listener tells the items apart by action command.
	 */
	protected void createHeaderPopMenu() {
		fieldPopupMenu = new com.rentazo.fa.view.NPopupMenu();
		fieldPopupMenu.setFont(menuFont);

		javax.swing.JMenuItem restoreDefaultsFieldMI = new javax.swing.JMenuItem(RESORE_DEFAULTS);
		fieldPopupMenu.add(restoreDefaultsFieldMI);
		restoreDefaultsFieldMI.setFont(menuFont);
		restoreDefaultsFieldMI.addActionListener(selectFieldsListener);

		javax.swing.JMenuItem selectFieldsMI = new javax.swing.JMenuItem(SELECT_FIELDS);
		fieldPopupMenu.add(selectFieldsMI);
		selectFieldsMI.setFont(menuFont);
		selectFieldsMI.addActionListener(selectFieldsListener);

		fieldPopupMenu.add(new javax.swing.JSeparator());

		javax.swing.JMenuItem sortUpMI = new javax.swing.JMenuItem(SORT_UP);
		fieldPopupMenu.add(sortUpMI);
		sortUpMI.setFont(menuFont);
		sortUpMI.addActionListener(sortListener);

		javax.swing.JMenuItem sortDownMI = new javax.swing.JMenuItem(SORT_DOWN);
		fieldPopupMenu.add(sortDownMI);
		sortDownMI.setFont(menuFont);
		sortDownMI.addActionListener(sortListener);

	}

	/**
	 * Renderers are looked up per column through row 0. Only BasketTableCellRenderer instances
	 * receive the new font, and other renderers keep their own.
	 */
	protected void setRenderersFont(java.awt.Font newFont) {
		int colCnt = table.getColumnCount();
		for (int i = 0; i < colCnt; i++) {
			javax.swing.table.TableCellRenderer renderer = table.getCellRenderer(0, i);
			if (renderer instanceof com.rentazo.fa.view.oe.basket.BasketTableCellRenderer) {
				((com.rentazo.fa.view.oe.basket.BasketTableCellRenderer) renderer).setTableFont(newFont);
			}
		}
	}

	/**
	 * Sizes column 0 from the width of a sample string chosen by row count, so the row numbers
	 * fit. For example, 500 rows measure "999mm", 5000 rows measure "9999mm", and 20000 rows
	 * measure "99999mm". Exactly 999 rows already takes "9999mm", because the first test is
	 * strictly less than. Column 0 must exist, is made non-resizable, and gets a blank header.
	 */
	protected void reSetRowNumColumnWidth() {
		int count = table.getRowCount();

		String countStr = null;
		if (count < 999) {
			countStr = "999mm";
		}
		else if (count < 9999) {
			countStr = "9999mm";
		}
		else {
			countStr = "99999mm";
		}
		java.awt.FontMetrics fontMetrics = getFontMetrics(tableFont);
		int width = fontMetrics.stringWidth(countStr);
		javax.swing.table.TableColumn rowColumn = table.getColumnModel().getColumn(0);
		rowColumn.setPreferredWidth(width);
		rowColumn.setResizable(false);
		rowColumn.setHeaderValue(" ");
	}

	/**
	 * Stores the font. When the table exists, it sets the row height to the font's line height so
	 * rows fit the glyphs, pushes the font to the renderers, and relays out the header. Then it
	 * resizes the row-number column and revalidates the parent so the panel's new size is picked
	 * up.
	 */
	public void setTableFont(java.awt.Font newFont) {
		tableFont = newFont;
		if (table != null) {
			table.setFont(tableFont);
			java.awt.FontMetrics fontMetrics = getFontMetrics(tableFont);
			int fontHeight = fontMetrics.getHeight();
			table.setRowHeight(fontHeight);

			setRenderersFont(tableFont);
			table.getTableHeader().invalidate();
			table.validate();
			table.getTableHeader().validate();
			table.getTableHeader().resizeAndRepaint();
			table.getTableHeader().revalidate();
			reSetRowNumColumnWidth();
		}

		java.awt.Container parent = getParent();

		if (parent != null) {
			parent.invalidate();
			parent.validate();
		}
	}

	/**
	 * Table whose key handling drives cell-to-cell editing. Navigation methods call editCell, so
	 * moving always starts editing at the target cell rather than just selecting it.
	 */
	class BasketNTable
			extends com.rentazo.fa.view.NTable {

		public BasketNTable() {
			super();
		}

		public BasketNTable(javax.swing.table.TableModel tModel) {
			super(tModel);

		}

		public BasketNTable(javax.swing.table.TableModel tModel,
							javax.swing.table.TableColumnModel tcModel) {
			super(tModel, tcModel);
		}

		/**
		 * The cell value is read before the editor is prepared. For attribute values shown in a
		 * combo box editor, the combo is then set to the item matching the value's text.
		 */
		public java.awt.Component prepareEditor(javax.swing.table.TableCellEditor editor,
												int row,
												int col) {
			Object obj = getValueAt(row, col);

			java.awt.Component c = super.prepareEditor(editor, row, col);

			if (obj instanceof com.rentazo.fa.data.oe.basket.OEBasketAttributeData) {

				OEBasketAttributeData oEBasketAttributeData = (OEBasketAttributeData) obj;

				// select the cell's value in a combo box editor
				if (c instanceof JComboBox) {
					JComboBox combo = (JComboBox) c;
					String selected = oEBasketAttributeData.toString();
					combo.setSelectedItem(selected);
					// Comparing the text of the resulting selection detects when the combo kept
					// its earlier selection because no item equals the value.
					Object item = combo.getSelectedItem();
					// the value couldn't be selected, so clear the selection
					if (item != null && !item.toString().equals(selected)) {
						combo.setSelectedItem(null);
					}
				}
			}
			return c;
		}

		/**
		 * Returns false without moving while a combo editor's popup is open. processKeyBinding
		 * then passes the key to the default handling so the popup list can use it. Otherwise it
		 * moves up one row in the same column and wraps from row 0 to the last row; with 5 rows,
		 * row 0 goes to row 4.
		 */
		protected boolean doUpArrowKey() {

			boolean eventHandled = true;

			// ensure that combo box popup isn't in process
			java.awt.Component comp = getEditorComponent();
			if (comp instanceof javax.swing.JComboBox) {
				if (((javax.swing.JComboBox) comp).isPopupVisible()) {
					eventHandled = false;
				}
			}

			if (eventHandled) {
				int selRow = getSelectedRow();
				int rowCount = getRowCount();
				int selCol = getSelectedColumn();

				if (selRow == 0) {
					selRow = (rowCount - 1);
				}
				else {
					selRow--;
				}

				editCell(selRow, selCol);
			}
			return eventHandled;
		}

		/**
		 * Same popup rule as doUpArrowKey. It moves down one row and wraps from the last row to
		 * row 0; with 5 rows, row 4 goes to row 0.
		 */
		protected boolean doDownArrowKey() {

			boolean eventHandled = true;

			// ensure that combo box popup isn't in process
			java.awt.Component comp = getEditorComponent();
			if (comp instanceof javax.swing.JComboBox) {
				if (((javax.swing.JComboBox) comp).isPopupVisible()) {
					eventHandled = false;
				}
			}

			if (eventHandled) {
				int selRow = getSelectedRow();
				int selCol = getSelectedColumn();

				if ((selRow + 1) == getRowCount()) {
					selRow = 0;
				}
				else {
					selRow++;
				}

				editCell(selRow, selCol);
			}
			return eventHandled;
		}

		/**
		 * Stays on the same row. Past the last column it wraps to column 1, so the row-number
		 * column 0 is never edited; with 4 columns, column 3 goes to column 1.
		 */
		protected void doRightArrowKey() {

			int selRow = getSelectedRow();
			int columnCount = getColumnCount();
			int selCol = getSelectedColumn();

			if ((selCol + 1) == columnCount) {
				selCol = 1;
			}
			else {
				selCol++;
			}

			editCell(selRow, selCol);

		}

		/**
		 * Stays on the same row. From column 1 it wraps to the last column; with 4 columns, column
		 * 1 goes to column 3.
		 */
		protected void doLeftArrowKey() {

			int selRow = getSelectedRow();
			int columnCount = getColumnCount();
			int selCol = getSelectedColumn();

			if (selCol == 1) {
				selCol = (columnCount - 1);
			}
			else {
				selCol--;
			}

			editCell(selRow, selCol);
		}

		/**
		 * Moves down one row in the same column. On the last row it instead queues, with
		 * invokeLater, a task that appends an empty entry and edits column 1 of the new row. That
		 * task runs after the current key event is finished. When canAddEntries is false, Enter
		 * acts like the down arrow and wraps to the top.
		 */
		protected void doEnterKey() {

			boolean canAddRow = com.rentazo.fa.view.oe.basket.BasketTable.this.canAddEntries();

			// case when  we're able to add a row
			if (canAddRow) {
				boolean editNextCell = true;

				int selRow = getSelectedRow();
				int selCol = getSelectedColumn();

				if ((selRow + 1) == getRowCount()) {

					editNextCell = false;

					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							addEmptyEntry();
							int rowCount = getRowCount();
							editCell(rowCount - 1, 1);
						}
					});
				}

				if (editNextCell) {
					editCell(selRow + 1, selCol);
				}
			}

			    // note:  if rows can't be added,
			    // behave as if down arrow was hit.
			else {
				doDownArrowKey();
			}
		}

		/**
		 * Stops the cell editing currently underway, if any.
		 */
		public void stopEditing() {

			// Does nothing when no cell is being edited. Otherwise it stops the editor of the
			// editing cell, which asks the editor to accept its value.
			if (isEditing()) {
				TableCellEditor cellEditor;

				int editingRow = getEditingRow();
				int editingColumn = getEditingColumn();
				cellEditor = getCellEditor(editingRow, editingColumn);

				cellEditor.stopCellEditing();
			}
		}

		/**
		 * Moves left one column. From column 1 it goes to the last column of the previous row, and
		 * from row 0 it goes to the last row. With 3 rows and 4 columns, (2,1) goes to (1,3) and
		 * (0,1) goes to (2,3).
		 */
		protected void doShiftTabKey() {

			int selRow = getSelectedRow();
			int columnCount = getColumnCount();
			int selCol = getSelectedColumn();
			int rowCount;

			if (selCol == 1) {

				selCol = (columnCount - 1);

				if (selRow == 0) {
					rowCount = getRowCount();
					selRow = (rowCount - 1);
				}
				else {
					selRow = selRow - 1;
				}
			}
			else {
				selCol--;
			}

			editCell(selRow, selCol);
		}

		/**
		 * Editing is stopped first so the current value is committed before the selection moves.
		 * From the last column it goes to column 1 of the next row. From the last cell it defers
		 * appending a row and editing its column 1. With 3 rows and 4 columns, (1,3) goes to
		 * (2,1), and (2,3) produces a new row 3 edited at column 1.
		 */
		protected void doTabKey() {

			boolean editNextCell = true;

			int selRow = getSelectedRow();
			int selCol = getSelectedColumn();

			this.stopEditing();

			if ((selCol + 1) == getColumnCount()) {

				if ((selRow + 1) == getRowCount()) {

					editNextCell = false;
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							addEmptyEntry();
							int rowCount = getRowCount();
							editCell(rowCount - 1, 1);
						}
					});
				}

				selCol = 1;
				selRow++;
			}
			else {
				selCol++;
			}

			if (editNextCell) {
				editCell(selRow, selCol);
			}
		}

		protected void selectCell(int row, int column) {
			this.setRowSelectionInterval(row, row);
			this.setColumnSelectionInterval(column, column);
		}

		/**
		 * Editing starts before the selection moves, so the selection follows the edited cell.
		 * Focus then goes to the editor component, if one was created, so that typed keys reach
		 * it.
		 */
		protected void editCell(int row, int column) {
			editCellAt(row, column);
			changeSelection(row, column, false, false);
			if (getEditorComponent() != null) {
				getEditorComponent().requestFocus();
			}
		}

		/**
		 * Enter is acted on when pressed, and navigation keys when released. The isComboBox test
		 * covers a combo box source, a table whose editor at the selected cell is one of the
		 * combo-style editors, or a text field inside an AccountComboBox. For presses, only Enter
		 * is handled here. Other presses and all typed keys return false without reaching
		 * super.processKeyBinding.
		 */
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
											int condition, boolean pressed) {

			boolean keyStrokeHandled = false;

			int eventID = e.getID();

			int modifiers = ks.getModifiers();
			int ksKeyCode = ks.getKeyCode();

			boolean isComboBox = false;
			Object source = e.getComponent();

			if(source instanceof JComboBox) {
				isComboBox = true;
			} else if(source instanceof BasketNTable) {
				BasketNTable table = (BasketNTable) source;
				Object editor = table.getCellEditor(table.getSelectedRow(), table.getSelectedColumn());
				if(editor instanceof ComboBoxBasketTableCellEditor
						|| editor instanceof SlicingStrategyTableCellEditor
						|| (editor instanceof ComboBoxEditor)) isComboBox = true;
			} else if(source instanceof JTextField
					&& (((JTextField) source).getParent() instanceof AccountComboBox)) {
				isComboBox = true;
			}

			if (eventID == KeyEvent.KEY_PRESSED) {
				switch (ksKeyCode) {
					case KeyEvent.VK_ENTER:
						doEnterKey();
						// The flag makes the matching Enter release be skipped. Without it, one
						// Enter would move two rows.
						BasketTable.this.handledKeyPressedEnter = true;
						keyStrokeHandled = true;
						break;
				}
			}

			if (eventID == KeyEvent.KEY_RELEASED) {
				switch (ksKeyCode) {
					case KeyEvent.VK_UP:
						keyStrokeHandled = doUpArrowKey();
						break;
					case KeyEvent.VK_DOWN:
						keyStrokeHandled = doDownArrowKey();
						break;
					case KeyEvent.VK_RIGHT:
						this.doRightArrowKey();
						keyStrokeHandled = true;
						break;
					case KeyEvent.VK_LEFT:
						this.doLeftArrowKey();
						keyStrokeHandled = true;
						break;
					// Example: Enter pressed in the table moves once and sets the flag, so the
					// release only clears the flag. A release with the flag clear and no combo
					// involved does the move itself.
					case KeyEvent.VK_ENTER:
						// handle enter here when the key press didn't
						if(!BasketTable.this.handledKeyPressedEnter && !isComboBox) {
							this.doEnterKey();
							keyStrokeHandled = true;
						} else {
							BasketTable.this.handledKeyPressedEnter = false;
						}
						break;
					case KeyEvent.VK_TAB:
						if ((modifiers & KeyEvent.SHIFT_DOWN_MASK) != 0) {
							this.doShiftTabKey();
						}
						else {
							this.doTabKey();
						}
						keyStrokeHandled = true;
						break;
				}
				// Releases not handled above, including up and down while a combo popup is open,
				// fall through to the default JTable bindings. Handled releases are consumed.
				if (!keyStrokeHandled) {
					keyStrokeHandled = super.processKeyBinding(ks, e,
																condition, pressed);
				}
				else {
					e.consume();
				}
			}

			return keyStrokeHandled;
		}

		public BasketTable getBasketTable() {
			return BasketTable.this;
		}

	}

	/**
	 * Listeners are notified in the order they were added, on both row and column selection
	 * changes. The list has no removal method, and a listener added twice is notified twice.
	 */
	protected java.util.ArrayList<BasketTableSelectionChangedListener> selectionChangedListeners = new java.util.ArrayList<BasketTableSelectionChangedListener>();

	public void addSelectionChangedListener(BasketTableSelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	protected void notifySelectionChanged(javax.swing.event.ListSelectionEvent e) {
		for (int i = 0; i < selectionChangedListeners.size(); i++) {
			BasketTableSelectionChangedListener listener = selectionChangedListeners.get(i);
			listener.selectionChanged(e);
		}
	}

	protected java.util.ArrayList<BasketEntriesUpdatedListener> entriesUpdatedListeners = new java.util.ArrayList<BasketEntriesUpdatedListener>();

	public void addEntriesUpdatedListener(BasketEntriesUpdatedListener listener) {
		entriesUpdatedListeners.add(listener);
	}

	/**
	 * In this class, only fireTableRowsUpdated calls this.
	 */
	protected void notifyEntriesUpdated() {
		for (int i = 0; i < entriesUpdatedListeners.size(); i++) {
			com.rentazo.fa.view.oe.basket.BasketEntriesUpdatedListener listener = entriesUpdatedListeners.get(i);
			listener.entriesUpdated();
		}
	}

	/**
	 * Rows are removed from the highest index down, so each removal leaves the remaining lower
	 * indices valid. With {1,3} selected, row 3 goes first and then row 1; ascending order would
	 * remove row 1 and then the row that was at 4. The selection is cleared afterwards because its
	 * indices no longer fit.
	 */
	public void removeSelectedRows() {
		int[] selectedRows = getSelectedRows();
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			model.removeEntryAt(selectedRows[i]);
		}
		table.getSelectionModel().clearSelection();
	}

	/**
	 * The new entry gets an attribute for every current column, with defaults filled in, before it
	 * reaches the model. So the row has a value in each column when first shown.
	 */
	public void addEmptyEntry() {
		BasketEntry basketEntry = new BasketEntry(model.getAnalyticFieldsIDs());
		addCurrentAttributes(basketEntry);
		model.addRow(basketEntry);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return model.getValueAt(rowIndex, columnIndex);
	}

	// javax.swing.event.TableColumnModelListener Methods
	public void columnAdded(javax.swing.event.TableColumnModelEvent e) {
	}

	public void columnRemoved(javax.swing.event.TableColumnModelEvent e) {
	}

	public void columnMoved(javax.swing.event.TableColumnModelEvent e) {
	}

	public void columnMarginChanged(javax.swing.event.ChangeEvent e) {
	}

	// javax.swing.event.ListSelectionListener Methods
	public void valueChanged(javax.swing.event.ListSelectionEvent e) {

		int column = table.getSelectedColumn();
		if (column == 0) {
			if (e.getValueIsAdjusting()) {
				selectCurrentRow();
			}
		}
		notifySelectionChanged(e);
	}

	/**
	 * Start of shift-click and drag column ranges; -1 means no anchor. It is set by a plain header
	 * click, or by a ctrl-click when no column was selected.
	 */
	protected int columnAnchorIndex;

	{
		columnAnchorIndex = -1;
	}

	public int getColumnAnchorIndex() {
		return columnAnchorIndex;
	}

	public void setColumnAnchorIndex(int columnAnchorIndex) {
		this.columnAnchorIndex = columnAnchorIndex;
	}

	/**
	 * Uses the same logic as valueChanged for column selection events.
	 */
	public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {

		int column = table.getSelectedColumn();
		if (column == 0) {
			if (e.getValueIsAdjusting()) {
				selectCurrentRow();
			}
		}
		notifySelectionChanged(e);
	}

	/**
	 * A ctrl-click on an already selected column removes only that column. Row selection is left
	 * as it is.
	 */
	protected void removeSelectColumn(int columnIndex) {
		if (columnIndex != -1) {
			table.removeColumnSelectionInterval(columnIndex, columnIndex);
		}
	}

	/**
	 * The anchor is set only when no column was selected, so a later shift-click extends from the
	 * first ctrl-clicked column. Adding a column also selects every row, so the whole column is
	 * highlighted.
	 */
	protected void addSelectColumn(int columnIndex) {

		int currentSelectedColumn = table.getSelectedColumn();

		if (currentSelectedColumn == -1) {
			setColumnAnchorIndex(columnIndex);
		}

		if (columnIndex != -1) {
			table.addColumnSelectionInterval(columnIndex, columnIndex);
			if (table.getRowCount() > 0) {
				table.addRowSelectionInterval(0, table.getRowCount() - 1);
			}
		}
	}

	/**
	 * Replaces the column selection with the range from the anchor to the given column, and
	 * selects all rows. With anchor 2, dragging to 5 selects columns 2 to 5 and dragging to 1
	 * selects 1 to 2. With no anchor, only the given column is selected.
	 */
	protected void extendSelectedColumn(int columnIndex) {

		int currentAnchor = getColumnAnchorIndex();

		if (currentAnchor == -1) {
			currentAnchor = columnIndex;
		}

		if (columnIndex != -1) {
			table.setColumnSelectionInterval(currentAnchor, columnIndex);
			if (table.getRowCount() > 0) {
				table.setRowSelectionInterval(0, table.getRowCount() - 1);
			}
		}
	}

	protected void selectCurrentColumn(int columnIndex) {
		if (columnIndex != -1) {
			table.setColumnSelectionInterval(columnIndex, columnIndex);
			if (table.getRowCount() > 0) {
				table.setRowSelectionInterval(0, table.getRowCount() - 1);
			}
		}
	}

	/**
	 * Extends the selection to every column for the selected rows, leaving the rows themselves
	 * unchanged.
	 */
	protected void selectCurrentRow() {
		int row = table.getSelectedRow();
		if (row != -1) {
			table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
		}
	}

	public int[] getSelectedRows() {
		return table.getSelectedRows();
	}

	public int[] getSelectedColumns() {
		return table.getSelectedColumns();
	}

	/**
	 * Runs on every key event from the column model's key listener. It refocuses the table and
	 * collapses the column selection to the lead selected column.
	 */
	public void doKeyEvent() {
		int column = table.getSelectedColumn();
		table.requestFocus();
		table.setColumnSelectionInterval(column, column);
	}

	public BasketEntryList generateBasketEntryList() {
		return model.generateBasketEntryList();
	}

	public BasketEntryList generateClonedBasketEntryList() {
		return model.generateClonedBasketEntryList();
	}

	public BasketEntryList generateViewableBasketEntryList() {
		return model.generateViewableBasketEntryList();
	}

	public BasketEntryList generateFilteredBasketEntryList() {
		return model.generateFilteredBasketEntryList();
	}

	/**
	 * Keeps only entries that match the mask on the order side. Entries that fail
	 * BasketEntry.matchesFilter are removed from the list the model returned.
	 */
	public BasketEntryList generateBasketEntryList(int filterMask) {
		BasketEntryList entryList = model.generateBasketEntryList();
		Iterator iterator = entryList.iterator();
		while (iterator.hasNext()) {
			BasketEntry entry = (BasketEntry) iterator.next();
			if (!entry.matchesFilter(filterMask, com.rentazo.fa.data.oe.basket.BasketConstants.ORDER_SIDE)) {
				entryList.removeEntry(entry);
			}
		}
		return entryList;
	}

	public BasketEntryList generateViewableBasketEntryList(int filterMask) {
		BasketEntryList entryList = model.generateViewableBasketEntryList();
		Iterator iterator = entryList.iterator();
		while (iterator.hasNext()) {
			BasketEntry entry = (BasketEntry) iterator.next();
			if (!entry.matchesFilter(filterMask, com.rentazo.fa.data.oe.basket.BasketConstants.ORDER_SIDE)) {
				entryList.removeEntry(entry);
			}
		}
		return entryList;
	}

	/**
	 * Entries follow selected-row order. Rows with no entry, or with an order side that fails the
	 * mask, are skipped.
	 */
	public BasketEntryList generateSelectedBasketEntryList(int filterMask) {
		BasketEntryList entryList = new BasketEntryList();
		int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			BasketEntry entry = model.getEntryAt(selectedRows[i]);
			if (entry != null && entry.matchesFilter(filterMask, com.rentazo.fa.data.oe.basket.BasketConstants.ORDER_SIDE)) {
				entryList.addEntry(entry);
			}
		}
		return entryList;
	}

	public BasketEntryList generateSelectedBasketEntryList() {
		BasketEntryList entryList = new BasketEntryList();
		int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			BasketEntry entry = model.getEntryAt(selectedRows[i]);
			if (entry != null) {
				entryList.addEntry(entry);
			}
		}
		return entryList;
	}

	/**
	 * Returns the entry of the lowest selected row that has one, or null when no selected row has
	 * an entry.
	 */
	public BasketEntry getSelectedBasketEntry() {
		int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			BasketEntry entry = model.getEntryAt(selectedRows[i]);
			if (entry != null) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The model returns the new indices of the selected rows that survive. Those rows are added to
	 * the table's current selection.
	 */
	public void removeEntriesWithoutSymbols() {
		int[] newSelectedRows = model.removeEntriesWithoutSymbols(getSelectedRows());

		if (newSelectedRows != null) {
			for (int i = 0; i < newSelectedRows.length; i++) {
				table.addRowSelectionInterval(newSelectedRows[i], newSelectedRows[i]);
			}
		}
	}

	/**
	 * When every entry is selected, the scan is skipped and the list is empty. Otherwise each
	 * entry the selected list doesn't contain is kept in model order; with 5 entries and 2
	 * selected, the other 3 are returned.
	 */
	public BasketEntryList generateUnselectedBasketEntryList() {
		BasketEntryList unselectedEntryList = new BasketEntryList();
		BasketEntryList selectedEntryList = generateSelectedBasketEntryList();
		BasketEntryList allEntryList = generateBasketEntryList();

		if (selectedEntryList.size() < allEntryList.size()) {
			Iterator<BasketEntry> allIterator = allEntryList.iterator();
			while (allIterator.hasNext()) {
				BasketEntry basketEntry = allIterator.next();
				if (!selectedEntryList.contains(basketEntry)) {
					unselectedEntryList.addEntry(basketEntry);
				}
			}
		}

		return unselectedEntryList;
	}

	public BasketEntryList generateBasketEntryList(OEBasketAttributeDataID mergeCommonEntriesOnAttributeID) {
		return model.generateBasketEntryList(mergeCommonEntriesOnAttributeID);
	}

	public void addBasketEntryList(com.rentazo.fa.data.oe.basket.BasketEntryList basketList) {
		model.addBasketEntryList(basketList);
	}

	public void setBasketEntryList(com.rentazo.fa.data.oe.basket.BasketEntryList basketList) {
		model.setBasketEntryList(basketList);
	}

	public void setBasketEntryList(com.rentazo.fa.data.oe.basket.BasketEntryList basketList,
									boolean doSubscribeActions) {
		model.setBasketEntryList(basketList, doSubscribeActions);
	}

	public void stopEditing() {
		table.stopEditing();
	}

	public int getSelectedCount() {
		return table.getSelectedRowCount();
	}

	public void applyFilter(int filterMask,
							OEBasketAttributeDataID attributeID) {
		model.applyFilter(filterMask, attributeID);
	}

	public com.rentazo.fa.data.oe.basket.BasketEntry getEntryAt(int index) {
		return model.getEntryAt(index);
	}

	/**
	 * Unlike the other fire methods, this one also notifies the entries-updated listeners.
	 */
	public void fireTableRowsUpdated(int startRow, int endRow) {
		model.fireTableRowsUpdated(startRow, endRow);
		notifyEntriesUpdated();
	}

	public void fireTableDataChanged() {
		model.fireTableDataChanged();
	}

	/**
	 * Deferred with invokeLater, so the column rebuild caused by auto-create runs later on the
	 * event thread instead of inside the caller's current work.
	 */
	public void fireTableStructureChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.fireTableStructureChanged();
			}
		});
	}

	public OEBasketAttributeDataID getColumnID(int columnIndex) {
		return model.getColumnID(columnIndex);
	}

	public OEBasketAttributeDataID getColumnIDFromAbsoluteIndex(int columnIndex) {
		return model.getColumnIDFromAbsoluteIndex(columnIndex);
	}

	public com.rentazo.fa.data.oe.basket.BasketTableField[] getDefaultFields() {
		return defaultFields;
	}

	public void setDefaultFields(com.rentazo.fa.data.oe.basket.BasketTableField[] defaultFields) {
		this.defaultFields = defaultFields;
	}

	public com.rentazo.fa.data.oe.basket.BasketTableField[] getRequiredFields() {
		return requiredFields;
	}

	public void setRequiredFields(com.rentazo.fa.data.oe.basket.BasketTableField[] requiredFields) {
		this.requiredFields = requiredFields;
	}

	/**
	 * Adds an attribute for every non-null current field the entry lacks. Attributes that already
	 * exist are kept.
	 */
	public void addCurrentAttributes(BasketEntry basketEntry) {

		BasketTableField[] currentFields = getCurrentFields();
		for (int i = 0; i < currentFields.length; i++) {
			if (currentFields[i] != null) {
				OEBasketAttributeDataID id = currentFields[i].getID();
				basketEntry.addIfNotExists(id);

				// empty values of these attributes default to 1
				if ((id.getAttributeDomain() == 0
						&& id.getTypeID() == 4)
						|| id.getTypeID() == 8) {

					OEBasketAttributeData attrData = basketEntry.getAttribute(id);

					// Only blank values are replaced, so applying this again never overwrites a
					// value that has been entered.
					if (attrData.toString().trim().length() == 0) {
						attrData.setValue(1);
					}
				}

			}
		}
	}

	/**
	 * Applies the current fields to every entry, so existing rows gain attributes for newly added
	 * columns.
	 */
	public void addCurrentAttributes() {
		int numEntries = model.getEntryCount();
		for (int i = 0; i < numEntries; i++) {
			BasketEntry basketEntry = model.getEntryAt(i);
			addCurrentAttributes(basketEntry);
		}
	}

	/**
	 * Columns whose attribute domain is 2 are read-only, and every other column is editable.
	 */
	public boolean isEditable(OEBasketAttributeDataID columnID) {
		boolean editable = true;

		if (columnID.getAttributeDomain() == 2) {
			editable = false;
		}

		return editable;
	}

	class HeaderMouseMotionListener
			implements java.awt.event.MouseMotionListener {

		public HeaderMouseMotionListener() {
		}

		/**
		 * Dragging over the header with no ctrl or shift extends the column range from the anchor.
		 * An index of 0 (the row-number column) or -1 (no column) is ignored.
		 */
		public void mouseDragged(MouseEvent e) {
			java.awt.Point p = e.getPoint();
			int index = columnModel.getColumnIndexAtX(p.x);
			if (index > 0 && (e.getModifiers() & MouseEvent.CTRL_MASK) == 0 &&
					(e.getModifiers() & MouseEvent.SHIFT_MASK) == 0) {
				extendSelectedColumn(index);
			}
		}

		public void mouseMoved(MouseEvent e) {
		}
	}

	class HeaderMouseListener extends java.awt.event.MouseAdapter {

		public HeaderMouseListener() {
		}

		public void mouseClicked(MouseEvent e) {
		}

		/**
		 * Every press is recorded for the sort handler, but only the left button changes the
		 * selection. Column 0 selects the whole table, shift extends from the anchor, ctrl toggles
		 * one column, and a plain click anchors and selects a single column.
		 */
		protected void handleColumnClick(MouseEvent e) {
			lastMouseEvent = e;
			if (e.getButton() == java.awt.event.MouseEvent.BUTTON1) {
				Point p = e.getPoint();
				int index = columnModel.getColumnIndexAtX(p.x);
				if (index == 0) {
					table.selectAll();
				}
				else if ((e.getModifiers() & MouseEvent.SHIFT_MASK) != 0) {
					extendSelectedColumn(index);
				}
				else if ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
					if (table.isColumnSelected(index) == false) {
						addSelectColumn(index);
					}
					else {
						removeSelectColumn(index);
					}
				}
				else {
					setColumnAnchorIndex(index);
					selectCurrentColumn(index);
				}
			}
		}

		/**
		 * On platforms where the popup trigger comes with the press, the menu opens here.
		 * Otherwise the press goes through handleColumnClick, which still records its position for
		 * the sort handler.
		 */
		public void mousePressed(java.awt.event.MouseEvent e) {
			if (e.isPopupTrigger()) {
				lastMouseEvent = e;
				showPopup(e);
			}
			else {
				handleColumnClick(e);
			}
		}

		/**
		 * Covers platforms where the popup trigger comes with the release. The column is then
		 * taken from the press recorded just before.
		 */
		public void mouseReleased(java.awt.event.MouseEvent me) {
			showPopup(me);
		}

		private void showPopup(java.awt.event.MouseEvent me) {
			if (me.isPopupTrigger()) {
				fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
			}
		}
	}

	/**
	 * Handed to the column model in createTable. Each key press, release and typed key collapses
	 * the column selection through doKeyEvent.
	 */
	class BasketTableKeyListener implements java.awt.event.KeyListener {

		public BasketTableKeyListener() {
		}

		public void keyPressed(java.awt.event.KeyEvent e) {
			doKeyEvent();
		}

		public void keyReleased(java.awt.event.KeyEvent e) {
			doKeyEvent();
		}

		public void keyTyped(java.awt.event.KeyEvent e) {
			doKeyEvent();
		}
	}

	/**
	 * Does nothing. The constructor adds whatever getMouseListener returns, so a subclass can
	 * supply its own mouse handling by overriding that method.
	 */
	private static class BasketMouseListener extends java.awt.event.MouseAdapter {

		public void mousePressed(java.awt.event.MouseEvent me) {
		}

		public void mouseReleased(java.awt.event.MouseEvent me) {
		}
	}

	/**
	 * doEnterKey asks this before appending rows. When it returns false, Enter on the last row
	 * wraps like the down arrow.
	 */
	public boolean canAddEntries() {
		return true;
	}

	public String getTableID() {
		return tableID;
	}

	public void setTableID(String tableID) {
		this.tableID = tableID;
	}

	public boolean removeEntry(BasketEntry baksetEntry) {
		return model.removeEntry(baksetEntry);
	}

	public int getEntryCount() {
		return model.getEntryCount();
	}

	/**
	 * Releases the model and column model and drops the basket data before unregistering from the
	 * event registry.
	 */
	public void cleanup() {
		model.cleanup();
		columnModel.cleanup();
		if (basketData != null) setBasketData(null);
		com.rentazo.event.EventRegistry.removeListener(table.getColumnModel().toString(), this);
	}

	class SortItemHandler implements java.awt.event.ActionListener {

		/**
		 * The column comes from the x position of the last header press. Editing is stopped before
		 * the sort is applied. An unknown command sorts ascending.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e) {
			String command = e.getActionCommand();

			if (lastMouseEvent != null) {
				Point point = new Point(lastMouseEvent.getX(), lastMouseEvent.getY());

				int index = columnModel.getColumnIndexAtX(point.x);

				if (index > -1) {

					stopEditing();
					boolean ascending;

					if (SORT_UP.equals(command)) {
						ascending = true;
					}
					else if (SORT_DOWN.equals(command)) {
						ascending = false;
					}
					else {
						ascending = true;
					}

					columnModel.setSortColumn(index, false);
					columnModel.setAscending(ascending);
					columnModel.setSortColumnAscending(index, ascending);
					// SortChangedListener reads this index and direction back from the column
					// model when it runs the model sort.
					columnModel.notifySortChanged();
				}
			}
		}
	}

	class SortChangedListener extends EREventListener {

		public SortChangedListener(Object target) {
			super(target);
		}

		/**
		 * Skipped when there is no column model. Editing is stopped before the model reorders its
		 * rows.
		 */
		public void doEvent(EventObject e) {
			if (columnModel != null) {
				int sortIndex = columnModel.getSortColumnIndex();
				boolean isAscending = columnModel.getAscending();
				BasketTable.this.stopEditing();
				BasketTable.this.model.sort(sortIndex, isAscending);
			}
		}
	}

	public void loadLayout(String name,
							com.rentazo.fa.data.SettingsData layout) {
	}

	/**
	 * Delegates to the entry list generated from the model, so what gets saved is the entries, not
	 * the column layout.
	 */
	public void saveLayout(String name,
							com.rentazo.fa.data.SettingsData layout) {
		BasketEntryList basketEntryList = model.generateBasketEntryList();
		basketEntryList.saveLayout(name, layout);
	}

	public javax.swing.table.TableColumnModel getColumnModel() {
		return table.getColumnModel();
	}

	public int getModelIndex(int columnIndex) {
		return model.getModelIndex(columnIndex);
	}

	public String getTableLayoutID() {
		return EMPTY_STRING;
	}

	/**
	 * Saves the column count, then each column's field ID and width keyed by model index. With 3
	 * columns that gives NumCol=3, ColID0 to ColID2 and ColWidth0 to ColWidth2. Widths are found
	 * through the column name, and columns with blank names save no width. Nothing is stored
	 * without a master user, and any exception is printed rather than thrown.
	 */
	public void saveDefaultLayout() {

		try {

			com.rentazo.fa.data.SettingsData layout = new com.rentazo.fa.data.SettingsData(0, getTableLayoutID());

			int NumOfColumns = model.getColumnCount();
			layout.put(NUM_COLUMNS_LID, Integer.toString(NumOfColumns));

			for (int i = 0; i < NumOfColumns; i++) {

				BasketTableField tableField = model.getColumnField(i);

				if (tableField != null) {
					OEBasketAttributeDataID fieldID = tableField.getID();
					fieldID.saveLayout(COLUMN_ID_LID + i, layout);
					String columnName = tableField.getColumnName();
					if (columnName != null && !columnName.trim().isEmpty()) {
						TableColumn tableColumn = table.getColumn(columnName);
						int columnWidth = tableColumn.getWidth();
						layout.putInt(COLUMN_WIDTH_LID + i, columnWidth);
					}
				}
			}

			DataSource userData = com.rentazo.fa.data.UserData.getMasterUser();
			if (userData != null) {
				userData.saveSetting(layout);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BasketTableField[] getCurrentFields() {
		return model.getCurrentFields();
	}

	/**
	 * Each field is turned into a FieldID: an analytic BasketTableField is looked up by type ID,
	 * and a FieldID is used as it is. Only fields of type 1 have their named filter unsubscribed.
	 * The portfolio is flushed once, after the loop.
	 */
	protected void unsubscribeFields(List<ILFieldID> currentFields) {
		FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");
		FieldID analyticField;

		for (ILFieldID basketTableField : currentFields) {
			analyticField = null;
			if (basketTableField instanceof BasketTableField) {
				if (((BasketTableField) basketTableField).isAnalyticField()) {
					analyticField = FieldIDList.get(((BasketTableField) basketTableField).getID().getTypeID());
				}
			}
			else if (basketTableField instanceof FieldID) {
				analyticField = (FieldID) basketTableField;
			}

			if (analyticField != null && analyticField.getType() == 1) {
				Filter filter = filterList.getFilter(analyticField.getTitle());
				if (filter != null) {
					filter.unSubscribe(false);
				}
			}
		}
		UserData.getMasterUser().getPortfolio().flush();
	}

	/**
	 * Mirrors unsubscribeFields, but every resolved analytic field also has all symbols subscribed
	 * to it, whatever its type.
	 */
	protected void subscribeFields(List<com.rentazo.fa.data.ILFieldID> currentFields) {
		FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");
		FieldID analyticField;

		for (com.rentazo.fa.data.ILFieldID basketTableField : currentFields) {
			analyticField = null;
			if (basketTableField instanceof com.rentazo.fa.data.oe.basket.BasketTableField) {
				if (((BasketTableField) basketTableField).isAnalyticField()) {
					analyticField = FieldIDList.get(((BasketTableField) basketTableField).getID().getTypeID());
				}
			}
			else if (basketTableField instanceof FieldID) {
				analyticField = (FieldID) basketTableField;
			}

			if (analyticField != null) {
				if (analyticField.getType() == 1) {
					Filter filter = filterList.getFilter(analyticField.getTitle());
					if (filter != null) {
						filter.subscribe(false);
					}
				}
				subscribeAllSymbolsToField(analyticField);
			}
		}
		UserData.getMasterUser().getPortfolio().flush();
	}

	public void subscribeAllSymbolsToField(FieldID analyticField) {
		model.subscribeAllSymbolsToField(analyticField);
	}

	/**
	 * The old field list is captured before the columns change, so the unsubscribe step works on
	 * the previous fields. The order is: unsubscribe old, replace columns, fill the new
	 * attributes, subscribe new. Cancelling leaves everything unchanged.
	 */
	public void doSelectFieldsDialog() {

		List<ILFieldID> currentFields = model.getCurrentFieldsVector();
		SelectFieldsView fieldView = new SelectFieldsView(currentFields, "OEBasket");

		SelectFieldsDialog dialog = new SelectFieldsDialog(View.getParentILFrame(this).getFrame(), theStringBundle.getString("FID_SelectDispFld"), fieldView);
		// The result is read as soon as the dialog constructor returns.
		if (dialog.isOKButtonPressed()) {
			unsubscribeFields(currentFields);
			List<ILFieldID> newlySelectedFields = fieldView.getSelectedValues();
			setColumnFields(newlySelectedFields);
			addCurrentAttributes();
			subscribeFields(newlySelectedFields);
		}
	}

	/**
	 * Existing columns are cleared first, so only the new fields remain. A plain FieldID is
	 * wrapped in a BasketTableField, and other field types are dropped.
	 */
	protected void setColumnFields(List<ILFieldID> newFields) {

		clearColumnData();

		List<BasketTableField> basketFields = new ArrayList<BasketTableField>();
		for (ILFieldID field : newFields) {
			if (field instanceof BasketTableField) {
				basketFields.add((BasketTableField) field);
			}
			else if (field instanceof FieldID) {
				BasketTableField newField = new BasketTableField((FieldID) field);
				basketFields.add(newField);
			}
		}

		model.addColumns(basketFields);

		reSetRowNumColumnWidth();
	}

	/**
	 * Deletes this table's saved layout from settings collection 0 if one exists. It then rebuilds
	 * the columns from defaultFields and resizes the row-number column.
	 */
	public void clearDefaultLayout() {

		DataSource userData = com.rentazo.fa.data.UserData.getMasterUser();
		if (userData != null) {
			SettingsCollection setCollection = userData.getSettingsCollection(0);

			if (setCollection != null) {
				SettingsData layout = setCollection.get(getTableLayoutID());
				if (layout != null) {
					userData.deleteSetting(layout);
				}
			}
		}

		clearColumnData();
		BasketTableField[] defaultFields = getDefaultFields();
		model.addColumns(defaultFields);

		reSetRowNumColumnWidth();
	}

	/**
	 * The column model is cleaned up before the model drops its column data.
	 */
	protected void clearColumnData() {
		columnModel.cleanup();
		model.clearColumnData();
	}

	/**
	 * Columns are replaced only when a saved layout exists. Otherwise only the row-number width is
	 * reset. Exceptions are printed, not thrown.
	 */
	public void loadDefaultLayout() {

		try {

			DataSource userData = UserData.getMasterUser();
			if (userData != null) {

				SettingsCollection setCollection = userData.getSettingsCollection(0);

				if (setCollection != null) {

					SettingsData layout = setCollection.get(getTableLayoutID());

					if (layout != null) {

						clearColumnData();

						int numberOfColumns = layout.getInt(NUM_COLUMNS_LID, 0);

						List<BasketTableField> basketFields = new ArrayList<BasketTableField>();
						for (int i = 0; i < numberOfColumns; i++) {
							// Starting at (-1, -1) means a column ID missing from the layout
							// leaves domain -1, and that column is skipped.
							OEBasketAttributeDataID fieldID = new OEBasketAttributeDataID(-1, -1);
							fieldID.loadLayout(COLUMN_ID_LID + i, layout);
							if (fieldID.getAttributeDomain() != -1) {
								BasketTableField tableField = OEBasketFieldList.get(fieldID);
								basketFields.add(tableField);
							}
						}

						model.addColumns(basketFields);
						// Widths are read by index up to the model's actual column count; -1 means
						// no width was saved for that index.
						numberOfColumns = model.getColumnCount();

						for (int i = 0; i < numberOfColumns; i++) {
							int columnWidth = layout.getInt(COLUMN_WIDTH_LID + i, -1);
							if (columnWidth != -1) {
								String columnName = table.getColumnName(i);
								if (columnName != null && columnName.length() > 0) {
									TableColumn tableColumn = table.getColumn(columnName);
									tableColumn.setPreferredWidth(columnWidth);
								}
							}
						}

						// Any default field the saved layout lacks is added, so the defaults are
						// always present after loading.
						ensureAllColumnsExist();
					}
				}
			}

			reSetRowNumColumnWidth();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void ensureAllColumnsExist() {

		BasketTableField[] copyOfColumns = getDefaultFields();

		List<BasketTableField> basketFields = new ArrayList<BasketTableField>();
		for (int i = 0; i < copyOfColumns.length; i++) {
			if (model.columnExists(copyOfColumns[i]) == false) {
				basketFields.add(copyOfColumns[i]);
			}
		}
		if (!basketFields.isEmpty()) {
			model.addColumns(basketFields);
		}
	}

	/**
	 * The model's state is stored along with the selected row indices. restoreState restores only
	 * the model's part.
	 */
	public void saveState(com.rentazo.fa.view.oe.basket.BasketTableState basketTableState) {
		model.saveState(basketTableState);
		int[] selectedRows = getSelectedRows();
		basketTableState.setSelectedIndecies(selectedRows);
	}

	public void restoreState(com.rentazo.fa.view.oe.basket.BasketTableState basketTableState) {
		model.restoreState(basketTableState);
	}

	class FieldMenuItemHandler implements java.awt.event.ActionListener {

		public FieldMenuItemHandler() {
		}

		/**
		 * Commands match the menu item labels, because each item's action command is its text.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e) {
			String command = e.getActionCommand();

			if (RESORE_DEFAULTS.equals(command)) {
				clearDefaultLayout();
			}
			else if (SELECT_FIELDS.equals(command)) {
				doSelectFieldsDialog();
			}
		}
	}

	public BasketData getBasketData() {
		return basketData;
	}

	public void setBasketData(BasketData basketData) {
		this.basketData = basketData;
	}

	public void addRowSelectionInterval(int rowIndex,
										int rowIndex2) {
		table.addRowSelectionInterval(rowIndex, rowIndex2);
	}

	/**
	 * Needs at least one column, because the interval ends at the column count minus one.
	 */
	public void selectAllColumns() {
		table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
	}

	public List<FieldID> getAnalyticFieldsIDs() {
		return model.getAnalyticFieldsIDs();
	}

	/**
	 * Entry-level check that returns true for every entry here. It is separate from the
	 * column-only overload above.
	 */
	public boolean isEditable(BasketEntry entry, OEBasketAttributeDataID columnID) {
		return true;
	}

	public BasketTableModel getModel() {
		return model;
	}

	public BasketTable.BasketNTable getTable() {
		return table;
	}

	/**
	 * Shared by the press and release branches of BasketNTable.processKeyBinding. It is true from
	 * an Enter press handled there until its release.
	 */
	protected boolean handledKeyPressedEnter = false;

}
