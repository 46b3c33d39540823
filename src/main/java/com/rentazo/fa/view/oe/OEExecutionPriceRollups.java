/*
 * Rolls executed order messages up into rows and shows them in two side-by-side tables, buy-side
 * on the left and sell-side on the right. addMessage turns each OEMessage into a PriceRollupEntry
 * keyed by side, symbol, exchange and formatted price, plus SLED price when grouping by it. A
 * message whose key already has a row is merged into that row, which is then refreshed; otherwise
 * it is appended as a new row. Both tables share one column set: the header popup rebuilds both
 * models together, and the ColumnSynchronizer is detached around every column rebuild or layout
 * load. The disposed flag makes dispose run once and turns later calls into no-ops.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.printing.PrintableTable;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel containing two JTables which display aggregated Orders grouped by Symbol/Side/Price
 */
public class OEExecutionPriceRollups extends JPanel
{
	/**
	 * Keys are built as layout name + this prefix + "column" + index + suffix. For name "Main" and
	 * column 2 that gives "Main.PriceRollups.column2.id" and "Main.PriceRollups.column2.width",
	 * with the count stored under "Main.PriceRollups.columnCount".
	 */
	private static final String LAYOUT_PREFIX = ".PriceRollups.";
	private static final String NUM_COLUMNS_LID = "columnCount";
	private static final String COLUMN_LID = "column";
	private static final String COLUMN_ID_LID = ".id";
	private static final String COLUMN_WIDTH_LID = ".width";

	/**
	 * These strings are both the visible menu labels and the keys that bind each action into the
	 * table's input and action maps.
	 */
	private static final String COPY_SELECTED_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.copy.selected");
	private static final String PRINT_MENU = OrderEntryStrings.MENU_PRINT_STRING;
	private static final String PRINT_PREVIEW_MENU = OrderEntryStrings.MENU_PRINT_PREVIEW_STRING;

	/**
	 * Used for the label above each table and as the print heading when printing selected rows;
	 * full prints use the shorter "Buys" and "Sells".
	 */
	private static final String BUYS_BCOVERS_HEADER = "Buys/Covers";
	private static final String SELLS_SHORTS_HEADER = "Sells/Shorts";

	private static final String PRICE_ROLLUPS_HEADER = "AGGREGATED BY PRICE";

	/**
	 * Column property ids, stored in saved layouts and matched by the model to choose which entry
	 * getter supplies a cell; FieldType pairs each one with a width and a header.
	 */
	private static final String SYMBOL_ID = "symbol";
	private static final String BLOOMBERG_ID = "bloomberg";
	private static final String SIDE_ID = "side";
	private static final String QUANTITY_ID = "qty";
	private static final String PRICE_ID = "price";
	private static final String SLED_PRICE_ID = "sledprice";
	private static final String NUM_ORDERS_ID = "numOrders";

	/**
	 * Header texts, also accepted by FieldType.lookUp, which is how column rebuilds map a header
	 * value back to its field.
	 */
	private static final String SYMBOL_STR = "Symbol";
	private static final String BLOOMBERG_STR = "Bloomberg";
	private static final String SIDE_STR = "Side";
	private static final String QUANTITY_STR = "Qty";
	private static final String PRICE_STR = "Exec Price";
	private static final String SLED_PRICE_STR = "SLED Price";
	private static final String NUM_ORDERS_STR = "#Orders";

	/**
	 * One manager serves the headers of both tables, so a column change made from either header
	 * applies to both.
	 */
	private FieldsMenuManager fieldMenuManager = new FieldsMenuManager();

	/**
	 * addMessage passes the index found in these lists to fireTableRowsUpdated as a model row, so
	 * each list and its table model must receive the same entries in the same order; addMessage
	 * adds to both in one step and clear empties both together.
	 */
	private List<PriceRollupEntry> entryListBuys = new ArrayList<PriceRollupEntry>();
	private List<PriceRollupEntry> entryListSells = new ArrayList<PriceRollupEntry>();

	private PriceRollupTable tableBuys = null;
	private PriceRollupTable tableSells = null;
	private PriceRollupTableModel tableModelBuys = null;
	private PriceRollupTableModel tableModelSells = null;

	/**
	 * Read only when a new entry's key is built; toggling it does not rekey rows that already
	 * exist.
	 */
	private boolean groupBySledPrice = false;

	private NLabel labelHeader;
	private NLabel labelBuys;
	private NLabel labelSells;

	/**
	 * Null while detached; loadLayout and column menu changes drop it and create a fresh one
	 * afterwards.
	 */
	private OEExecutionTrackingView.ColumnSynchronizer columnSynchronizer;

	/**
	 * Atomic so dispose runs its body once even if called repeatedly; most public methods check it
	 * first because the tables are nulled by dispose.
	 */
	private AtomicBoolean disposed = new AtomicBoolean(false);

	/**
	 * initComponents must run first because it creates the two tables that the names, header popup
	 * listeners and column synchronizer attach to.
	 */
	public OEExecutionPriceRollups()
	{
		super();
		initComponents();
		tableBuys.setName("execution.tracking.price.rollups.table.buys");
		tableSells.setName("execution.tracking.price.rollups.table.sells");

		fieldMenuManager.addPopupListener(tableBuys);
		fieldMenuManager.addPopupListener(tableSells);

		addColumnSyncListeners();
	}

	/**
	 * Affects only messages added after the call; existing rows keep the keys they were built
	 * with, so callers typically clear before switching.
	 */
	public void setGroupBySledPrice(boolean groupBySledPrice)
	{
		boolean prev = this.groupBySledPrice;
		this.groupBySledPrice = groupBySledPrice;
	}

	public JTable getTableBuys()
	{
		return tableBuys;
	}

	public JTable getTableSells()
	{
		return tableSells;
	}

	/**
	 * Applied to both tables so their column behaviour stays paired with the column synchronizer.
	 */
	public void setTableAutoResizeMode(int mode)
	{
		tableBuys.setAutoResizeMode(mode);
		tableSells.setAutoResizeMode(mode);
	}

	/**
	 * With doSelectedRows and no selection in either table, a message is shown and mergedTable
	 * stays null, so nothing prints. Otherwise both tables are wrapped, one side possibly with an
	 * empty selection, merged into one JTable and printed in landscape with an empty title. The
	 * popup actions pass (false,false) for print, (true,false) for selection and (false,true) for
	 * preview.
	 */
	private void print(boolean doSelectedRows, boolean showPreview)
	{
		PrintableTable buyTablePrintable = null;
		PrintableTable sellTablePrintable = null;
		JTable mergedTable = null;

		if (doSelectedRows)
		{
			if (tableBuys.getSelectedRows().length <= 0 && tableSells.getSelectedRows().length <= 0)
			{
				JOptionPane.showMessageDialog(this, "Please select at least one row");
			}
			else
			{
				buyTablePrintable = new PrintableTable(tableBuys, tableBuys.getSelectedRows(), BUYS_BCOVERS_HEADER);
				sellTablePrintable = new PrintableTable(tableSells, tableSells.getSelectedRows(), SELLS_SHORTS_HEADER);
				mergedTable = PDFPrint.mergeTables(buyTablePrintable, sellTablePrintable);
			}
		}
		else
		{
			buyTablePrintable = new PrintableTable(tableBuys, null, "Buys");
			sellTablePrintable = new PrintableTable(tableSells, null, "Sells");
			mergedTable = PDFPrint.mergeTables(buyTablePrintable, sellTablePrintable);
		}

		if (mergedTable != null)
		{
			PDFPrint.instance().printTable(mergedTable, "", PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
		}
	}

	/**
	 * Builds the panel: a toolbar header on top, and below it a one-row grid with the buy half on
	 * the left and the sell half on the right, each half being a coloured label above a scroll
	 * pane.
	 */
	private void initComponents()
	{
		tableBuys = new PriceRollupTable(this);
		// The table constructs its own model, so the model reference is taken from the table
		// rather than created here.
		tableModelBuys = (PriceRollupTableModel) tableBuys.getModel();

		JScrollPane scrollPaneBuys = new JScrollPane(tableBuys);
		if (LAFSettings.isNimbusLookAndFeel())
		{
			scrollPaneBuys.getViewport().setBackground(LAFSettings.getPanelBgColor());
		}
		else
		{
			// Outside Nimbus the buy scroll pane gets only a bottom line while the sell pane adds
			// left and right lines, so the shared middle edge is drawn once, by the sell side.
			scrollPaneBuys.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
		}

		labelBuys = new NLabel(BUYS_BCOVERS_HEADER);
		labelBuys.setHorizontalAlignment(SwingConstants.CENTER);
		labelBuys.setFontStyle(Font.BOLD, 1);
		// Label backgrounds use the executed-status trade colour for buy and sell, matching the
		// row colours picked by the cell renderer.
		labelBuys.setBackground(OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.BUY));
		labelBuys.setOpaque(true);
		if (LAFSettings.isNimbusLookAndFeel())
		{
			labelBuys.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.BLACK), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		}
		else
		{
			labelBuys.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.BLACK), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		}

		JPanel panelBuys = new JPanel(new BorderLayout(0, 0));
		panelBuys.add(labelBuys, BorderLayout.NORTH);
		panelBuys.add(scrollPaneBuys, BorderLayout.CENTER);

		tableSells = new PriceRollupTable(this);
		tableModelSells = (PriceRollupTableModel) tableSells.getModel();
		JScrollPane scrollPaneSells = new JScrollPane(tableSells);
		if (LAFSettings.isNimbusLookAndFeel())
		{
			scrollPaneSells.getViewport().setBackground(LAFSettings.getPanelBgColor());
		}
		else
		{
			scrollPaneSells.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, LAFSettings.getWindowBorderColor()));
		}
		labelSells = new NLabel(SELLS_SHORTS_HEADER);
		labelSells.setHorizontalAlignment(SwingConstants.CENTER);
		labelSells.setFontStyle(Font.BOLD, 1);
		labelSells.setBackground(OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL));
		labelSells.setOpaque(true);
		if (LAFSettings.isNimbusLookAndFeel())
		{
			labelSells.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.BLACK), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		}
		else
		{
			labelSells.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.BLACK), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		}

		JPanel panelSells = new JPanel(new BorderLayout(0, 0));
		panelSells.add(labelSells, BorderLayout.NORTH);
		panelSells.add(scrollPaneSells, BorderLayout.CENTER);

		if (LAFSettings.isNimbusLookAndFeel())
		{
			// Under Nimbus the divider between the halves comes from this right border on the buy
			// panel instead of the scroll pane borders.
			panelBuys.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, LAFSettings.getWindowBorderColor()));
		}

		// GridLayout gives the two halves equal width regardless of their contents.
		JPanel panelBuysSells = new JPanel(new GridLayout(1, 2, 0, 0));
		panelBuysSells.add(panelBuys);
		panelBuysSells.add(panelSells);

		labelHeader = new NLabel(PRICE_ROLLUPS_HEADER);
		labelHeader.setFontStyle(Font.BOLD, 1);
		labelHeader.setHorizontalAlignment(SwingConstants.CENTER);
		labelHeader.setVerticalAlignment(SwingConstants.CENTER);
		labelHeader.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

		LAFToolbarPanel headerPanel = new LAFToolbarPanel(new BorderLayout());
		labelHeader.setForeground(LAFSettings.getToolBarFgColor());
		headerPanel.add(labelHeader);

		setLayout(new BorderLayout(0, 0));
		add(headerPanel, BorderLayout.NORTH);
		add(panelBuysSells, BorderLayout.CENTER);
	}

	/**
	 * The synchronizer is removed before the tables are disposed and nulled. After this, clear,
	 * loadLayout, saveLayout and addMessage return early on the flag, since they dereference the
	 * tables without null checks.
	 */
	public void dispose()
	{
		if (disposed.compareAndSet(false, true))
		{
			entryListBuys.clear();
			entryListSells.clear();
			removeColumnSyncListeners();

			if (tableBuys != null)
			{
				fieldMenuManager.removePopupListener(tableBuys);
				tableBuys.dispose();
				tableBuys = null;
			}
			if (tableSells != null)
			{
				fieldMenuManager.removePopupListener(tableSells);
				tableSells.dispose();
				tableSells = null;
			}
		}
	}

	/**
	 * add column resize sync listeners so that changes to either table apply the other table
	 */
	private void addColumnSyncListeners()
	{
		columnSynchronizer = new OEExecutionTrackingView.ColumnSynchronizer();
		columnSynchronizer.setTablePair(tableBuys, tableSells);
	}

	private void removeColumnSyncListeners()
	{
		if (columnSynchronizer != null)
		{
			columnSynchronizer.dispose();
			columnSynchronizer = null;
		}
	}

	/**
	 * Empties the lists and models together, keeping list index and model row aligned for later
	 * addMessage calls.
	 */
	public void clear()
	{
		if (disposed.get())
		{
			return;
		}

		entryListBuys.clear();
		entryListSells.clear();

		tableBuys.clearTable();
		tableSells.clearTable();
	}

	/**
	 * The synchronizer is detached so width changes made while each table rebuilds its columns are
	 * not copied to the other table mid-load, then recreated against the new column models. Both
	 * tables read the same keys, so they end up with matching columns.
	 */
	public void loadLayout(String name, SettingsData layout)
	{
		if (disposed.get())
		{
			return;
		}

		removeColumnSyncListeners();

		tableBuys.loadLayout(name, layout);
		tableSells.loadLayout(name, layout);

		addColumnSyncListeners();
	}

	/**
	 * Both tables write under the same keys, so the sell table's values are written last and are
	 * what the layout finally holds.
	 */
	public void saveLayout(String name, SettingsData layout)
	{
		if (disposed.get())
		{
			return;
		}

		tableBuys.saveLayout(name, layout);
		tableSells.saveLayout(name, layout);
	}

	/**
	 * The null checks are needed because setFont can be called during superclass construction,
	 * before initComponents has created these fields, and after dispose has nulled the tables.
	 */
	public void setFont(Font font)
	{
		super.setFont(font);

		if (tableBuys != null)
		{
			tableBuys.setFont(font);
		}
		if (tableSells != null)
		{
			tableSells.setFont(font);
		}
		if (labelBuys != null)
		{
			labelBuys.setFont(font);
		}
		if (labelSells != null)
		{
			labelSells.setFont(font);
		}
		if (labelHeader != null)
		{
			labelHeader.setFont(font);
		}
	}

	/**
	 * A throwaway entry is built only to learn the message's side and rollup key; equality
	 * compares keys alone, so contains and indexOf find the existing row for the same side,
	 * symbol, exchange and price. Messages whose side is neither buy nor sell are dropped.
	 * Example: two fills of the same symbol, side and displayed price become one row whose
	 * quantity is their sum.
	 */
	public void addMessage(OEMessage message)
	{
		if (disposed.get())
		{
			return;
		}

		PriceRollupTable table = null;
		PriceRollupTableModel model = null;
		List<PriceRollupEntry> entryList = null;

		// The constructor already counts the message into tmpEntry; on a match tmpEntry is
		// discarded and the message is added to the stored entry instead, so it is counted once.
		PriceRollupEntry tmpEntry = new PriceRollupEntry(message, groupBySledPrice);
		if (tmpEntry.isBuySide())
		{
			table = tableBuys;
			model = tableModelBuys;
			entryList = entryListBuys;
		}
		else if (tmpEntry.isSellSide())
		{
			table = tableSells;
			model = tableModelSells;
			entryList = entryListSells;
		}
		else
		{
			return;
		}

		if (entryList.contains(tmpEntry))
		{
			int index = entryList.indexOf(tmpEntry);
			PriceRollupEntry entry = entryList.get(index);
			entry.addMessage(message);
			// The index is a model row; the row sorter re-sorts on this update because
			// sortsOnUpdates is enabled.
			model.fireTableRowsUpdated(index, index);
		}
		else
		{
			entryList.add(tmpEntry);
			table.addEntry(tmpEntry);
		}
		table.repaint();
	}

	// =======================================================================
	// Inner Class - PriceRollupTable
	// =======================================================================
	/**
	 * Table used for storing and displaying execution information
	 */
	private static class PriceRollupTable extends JTable
	{
		/**
		 * Row popup with copy and print actions, shown by RowMouseListener on row right-clicks;
		 * column choices come from the separate header popup.
		 */
		private NPopupMenu rowPopupMenu;
		private RowMouseListener rowMouseListener;

		private PriceRollupTableModel tableModel;

		private OEExecutionPriceRollups parent;

		/**
		 * Each table owns a fresh model. Renderers are registered for Long, String and Object so
		 * every column's values, including the Long quantity, go through PriceRollupCellRenderer.
		 */
		public PriceRollupTable(OEExecutionPriceRollups parent)
		{
			super(new PriceRollupTableModel());
			this.parent = parent;

			tableModel = (PriceRollupTableModel) getModel();
			getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			NSwingUtils.showGrid(this, false);
			setCellSelectionEnabled(false);
			setColumnSelectionAllowed(false);
			setRowSelectionAllowed(true);
			setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			setAutoscrolls(true);
			setMinimumSize(new Dimension(0, 0));

			setDefaultRenderer(Long.class, new PriceRollupCellRenderer());
			setDefaultRenderer(String.class, new PriceRollupCellRenderer());
			setDefaultRenderer(Object.class, new PriceRollupCellRenderer());

			// The auto-created sorter lets users sort by header click; sortsOnUpdates makes rows
			// re-sort when addMessage updates a quantity or count.
			setAutoCreateRowSorter(true);
			((TableRowSorter) getRowSorter()).setSortsOnUpdates(true);

			// Six rows is the initial viewport preference; initRowHeight later changes it to four
			// once the font is set.
			NSwingUtils.setPreferredViewRows(this, 6);

			tableModel.initColumnWidths(this);

			initPopupMenu();
		}

		/**
		 * Clears the model and detaches the row listener; the owner nulls its reference
		 * afterwards.
		 */
		public void dispose()
		{
			clearTable();
			if (rowMouseListener != null)
			{
				removeMouseListener(rowMouseListener);
				rowMouseListener = null;
			}
		}

		/**
		 * The menu shortcut mask is the platform's accelerator modifier. Bindings use
		 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so the keys work while focus is anywhere inside the
		 * table, and the same action objects back both the keystroke and the menu item.
		 */
		private void initPopupMenu()
		{
			int menuKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

			KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKeyMask);
			CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
			this.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(copyKeyStroke, COPY_SELECTED_MENU);
			this.getActionMap().put(COPY_SELECTED_MENU, copyAction);

			KeyStroke printKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, menuKeyMask);
			PrintAction printAction = new PrintAction(PRINT_MENU);
			this.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(printKeyStroke, PRINT_MENU);
			this.getActionMap().put(PRINT_MENU, printAction);

			JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
			copySelectedMenuItem.setAccelerator(copyKeyStroke);
			// Print Selection and Print Preview have menu items only, with no key binding.
			JMenuItem printSelectedRowsMI = new JMenuItem(new PrintSelectedRowsAction("Print Selection"));
			JMenuItem printMI = new JMenuItem(printAction);
			printMI.setAccelerator(printKeyStroke);
			JMenuItem printPreviewMI = new JMenuItem(new PrintPreviewAction(PRINT_PREVIEW_MENU));

			rowPopupMenu = new NPopupMenu();
			rowPopupMenu.add(copySelectedMenuItem);
			rowPopupMenu.add(new JSeparator());
			rowPopupMenu.add(printMI);
			rowPopupMenu.add(printSelectedRowsMI);
			rowPopupMenu.add(printPreviewMI);

			rowMouseListener = new RowMouseListener();
			addMouseListener(rowMouseListener);
		}

		/**
		 * Non-static inner classes, so they reach the table's parent field to call the owning
		 * panel's print method.
		 */
		class PrintAction extends AbstractAction
		{
			public PrintAction(String name)
			{
				putValue(NAME, name);
			}

			public void actionPerformed(ActionEvent e)
			{
				parent.print(false, false);
			}
		}

		class PrintSelectedRowsAction extends AbstractAction
		{
			public PrintSelectedRowsAction(String name)
			{
				putValue(NAME, name);
			}

			public void actionPerformed(ActionEvent e)
			{
				parent.print(true, false);
			}
		}

		class PrintPreviewAction extends AbstractAction
		{
			public PrintPreviewAction(String name)
			{
				putValue(NAME, name);
			}

			public void actionPerformed(ActionEvent e)
			{
				parent.print(false, true);
			}
		}

		public void clearTable()
		{
			tableModel.clearObjectList();
		}

		/**
		 * Takes a view row, as the renderer passes it, and converts it to a model row so sorting
		 * does not show one entry's values in another entry's row.
		 */
		public PriceRollupEntry getEntry(int row)
		{
			int mrow = convertRowIndexToModel(row);
			return tableModel.getObjectAt(mrow);
		}

		public void addEntry(PriceRollupEntry entry)
		{
			tableModel.addObject(entry);
		}

		/**
		 * The header font follows the table font, and row height is recomputed because a larger
		 * font would otherwise clip.
		 */
		public void setFont(Font font)
		{
			super.setFont(font);
			JTableHeader header = getTableHeader();
			if (header != null)
			{
				header.setFont(font);
			}
			initRowHeight();
		}

		/**
		 * Computes an appropriate height for the table rows based on the table's font metrics.
		 */
		private void initRowHeight()
		{
			// The sample string mixes tall capitals with descenders so the measured height covers
			// the full ascent and descent; with a measured height of 15 the row height becomes 19.
			FontMetrics fontMetrics = getFontMetrics(getFont());
			Rectangle2D bounds = fontMetrics.getStringBounds("WXOQgqj", getGraphics()); //$NON-NLS-1$
			int height = (int) bounds.getHeight() + 4;
			setRowHeight(height);
			NSwingUtils.setPreferredViewRows(this, 4);
		}

		/**
		 * Nothing changes if no column count is stored. Each stored id is resolved by id or header
		 * name, ignoring case; unknown ids and repeats are skipped, and a missing width falls back
		 * to the field default. Example: ids "symbol", "bogus", "price" with widths 120, none,
		 * none give Symbol at 120 and Exec Price at 100.
		 */
		public void loadLayout(String name, SettingsData layout)
		{
			name = name + LAYOUT_PREFIX;

			int numberOfColumns = layout.getInt(name + NUM_COLUMNS_LID, -1);
			if (numberOfColumns != -1)
			{
				ArrayList<String> columnHeaders = new ArrayList<String>(numberOfColumns);
				ArrayList<String> columnIDs = new ArrayList<String>(numberOfColumns);
				ArrayList<Integer> columnWidths = new ArrayList<Integer>(numberOfColumns);

				for (int c = 0; c < numberOfColumns; c++)
				{
					String columnKey = layout.get(name + COLUMN_LID + c + COLUMN_ID_LID, null);
					int columnWidth = layout.getInt(name + COLUMN_LID + c + COLUMN_WIDTH_LID, -1);

					FieldType field = FieldType.lookUp(columnKey);
					if (field != null)
					{
						if (!columnIDs.contains(columnKey))
						{
							columnHeaders.add(field.getName());
							columnIDs.add(columnKey);

							if (columnWidth < 0)
							{
								columnWidth = field.getDefaultWidth();
							}
							columnWidths.add(columnWidth);
						}
					}
				}

				// If no stored id resolved, the current columns are kept rather than leaving an
				// empty table.
				if (columnIDs.size() > 0)
				{
					tableModel.setColumns(columnHeaders, columnIDs);
					// Structure change makes JTable recreate its columns from the model, so column
					// index c matches position c in columnIDs before widths are applied.
					tableModel.fireTableStructureChanged();

					for (int c = 0; c < columnIDs.size(); c++)
					{
						TableColumn column = columnModel.getColumn(c);
						int width = columnWidths.get(c);
						column.setWidth(width);
						column.setPreferredWidth(width);
						if (c == columnIDs.size() - 1)
						{
							column.sizeWidthToFit();
						}
					}

					revalidate();
				}
			}
		}

		/**
		 * Walks columns in view order and maps each to its model property, so a user's drag
		 * reordering and resizing are what get stored.
		 */
		public void saveLayout(String name, SettingsData layout)
		{
			name = name + LAYOUT_PREFIX;

			int columnCount = columnModel.getColumnCount();
			layout.putInt(name + NUM_COLUMNS_LID, columnCount);

			for (int c = 0; c < columnCount; c++)
			{
				int modelColumn = convertColumnIndexToModel(c);
				String columnProperty = tableModel.getColumnProperty(modelColumn);
				TableColumn tc = columnModel.getColumn(c);
				int columnWidth = tc.getWidth();

				layout.put(name + COLUMN_LID + c + COLUMN_ID_LID, columnProperty);
				layout.putInt(name + COLUMN_LID + c + COLUMN_WIDTH_LID, columnWidth);
			}
		}

		/**
		 * Popup triggers arrive on press on some platforms and on release on others, so all three
		 * events are checked.
		 */
		private class RowMouseListener extends MouseAdapter
		{
			public void mouseClicked(MouseEvent me)
			{
				checkPopup(me);
			}

			public void mousePressed(MouseEvent me)
			{
				checkPopup(me);
			}

			public void mouseReleased(MouseEvent me)
			{
				checkPopup(me);
			}

			private void checkPopup(MouseEvent me)
			{
				if (me.isPopupTrigger())
				{
					rowPopupMenu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		}
	}

	// =======================================================================
	// Inner Class - PriceRollupTableModel
	// =======================================================================
	/**
	 * TableModel used for storing aggregated (by price) execution information
	 */
	private static class PriceRollupTableModel extends ArrayListTableModel<PriceRollupEntry>
	{
		/**
		 * Starts with the fields flagged as default, in enum order: Symbol, Side, Qty, Exec Price.
		 */
		public PriceRollupTableModel()
		{
			super();

			ArrayList<String> headerList = new ArrayList<String>();
			ArrayList<String> propertyList = new ArrayList<String>();

			//Add all default fields to the list
			FieldType[] all = FieldType.values();
			for (FieldType field : all)
			{
				if (field.isDefaultField())
				{
					headerList.add(field.getName());
					propertyList.add(field.getID());
				}
			}
			setColumns(headerList, propertyList);
			setDefaultEditable(false);
		}

		/**
		 * Alignment follows the column property rather than the index, so it stays right after
		 * columns are added, removed or reordered. Quantity and both prices are right-aligned; the
		 * order count is centred.
		 */
		public int getColumnAlignment(int c)
		{
			String property = getColumnProperty(c);
			if (PRICE_ID.equals(property) || QUANTITY_ID.equals(property) || SLED_PRICE_ID.equals(property))
			{
				return SwingConstants.RIGHT;
			}
			else if (NUM_ORDERS_ID.equals(property))
			{
				return SwingConstants.CENTER;
			}
			else
			{
				return SwingConstants.LEFT;
			}
		}

		/**
		 * Quantity comes back as a Long; the other columns are display strings. Null values, a
		 * null entry or an unknown property all become an empty string, so the renderer never
		 * receives null.
		 */
		protected Object getPropertyValue(PriceRollupEntry entry, String property)
		{
			Object value = null;

			if (entry != null)
			{
				if (property.equals(SYMBOL_ID))
				{
					value = entry.getDisplaySymbol();
				}
				else if (property.equals(BLOOMBERG_ID))
				{
					value = entry.getBloombergSymbol();
				}
				else if (property.equals(SIDE_ID))
				{
					value = entry.getDisplaySide();
				}
				else if (property.equals(QUANTITY_ID))
				{
					value = entry.getTotalQuantity();
				}
				else if (property.equals(PRICE_ID))
				{
					value = entry.getDisplayPrice();
				}
				else if (property.equals(SLED_PRICE_ID))
				{
					value = entry.getDisplaySledPrice();
				}
				else if (property.equals(NUM_ORDERS_ID))
				{
					value = entry.getDisplayNumberOrders();
				}
			}
			if (value == null)
			{
				value = "";
			}
			return value;
		}

		@Override
		protected void setPropertyValue(PriceRollupEntry entry, String property, Object value)
		{
			// read-only table
		}
	}

	// =======================================================================
	// Inner Class - PriceRollupEntry
	// =======================================================================
	/**
	 * Storage class used for storing aggregated (by price) execution information
	 */
	private static class PriceRollupEntry
	{
		/**
		 * Sole basis of equals and hashCode; fixed at construction, so an entry never moves to
		 * another rollup.
		 */
		private String rollupKey;

		private String displaySymbol;
		private String bloombergSymbol;
		/**
		 * The symbol fetched with symbology "T"; it is used only to build the rollup key.
		 */
		private String rentazoSymbol;

		private String displayPrice;
		private String displaySledPrice;
		private String displaySide;
		private String displayNumberOrders;
		private String displayCombinedShares;

		/**
		 * Sum of the latest quantity recorded per execution id, recomputed by recalculate.
		 */
		private Long combinedShares = 0L;

		/**
		 * Raw side code from the first message; codes 1, 2, 3 and 99 get fixed labels and row
		 * colours.
		 */
		private int side = 0;

		private boolean isSideBuy = false;
		private boolean isSideSell = false;

		/**
		 * First message of the rollup; it supplies the price base and the symbol text shown on
		 * every repaint.
		 */
		private OEMessage initialMessage = null;

		/**
		 * Keyed by execution id, so a repeated execution replaces its earlier quantity instead of
		 * adding to it: execution 7 for 100 arriving twice still totals 100.
		 */
		private HashMap<Long, Long> messageQuantityMap = new HashMap<Long, Long>(); //map ExecutionID to quantity
		private HashMap<Long, Double> messageSledPriceMap = new HashMap<Long, Double>(); //map ExecutionID to sled price
		/**
		 * Order ids are upper-cased before insertion, so ids differing only in case count as one
		 * order.
		 */
		private HashSet<String> mainOrderIdsMap = new HashSet<String>(); //map keeping track of unique order ids

		/**
		 * Derives side, symbols and formatted prices from the first message, replaces nulls with
		 * empty strings, builds the key, and only then counts the message through addMessage.
		 */
		public PriceRollupEntry(OEMessage initialMessage, boolean groupBySledPrice)
		{
			this.initialMessage = initialMessage;
			this.side = OEExecutionTrackingView.getOrderSide(initialMessage);

			TradeType tradeType = TradeType.fromValue(Integer.valueOf(side));
			// When the side maps to no TradeType, the side text stays empty and both side flags
			// stay false, so addMessage drops the message.
			if (tradeType != null)
			{
				displaySide = getSideString(side, tradeType.getName());
				isSideBuy = TradeType.isBuy(tradeType);
				isSideSell = TradeType.isSell(tradeType);
			}

			displaySymbol = OEExecutionTrackingView.getPreferredSymbolDisplayString(initialMessage.getSymbol(), initialMessage);
			bloombergSymbol = OEExecutionTrackingView.getAlternateSymbology("BLT", initialMessage.getSymbol(), initialMessage);
			rentazoSymbol = OEExecutionTrackingView.getAlternateSymbology("T", initialMessage.getSymbol(), initialMessage);

			Double dprice = getPriceTraded(initialMessage);
			if (dprice != null)
			{
				double price = dprice.doubleValue();
				int base = getDisplayPriceBase();
				displayPrice = NumberFormatUtil.roundDoubleToDollarDisplay(price, base);
			}

			Double sledPriceD = getSledPrice(initialMessage);
			if (sledPriceD != null)
			{
				double price = sledPriceD.doubleValue();
				int base = getDisplayPriceBase();
				displaySledPrice = NumberFormatUtil.roundDoubleToDollarDisplay(price, base);
			}

			if (rentazoSymbol == null)
			{
				rentazoSymbol = "";
			}
			if (displayPrice == null)
			{
				displayPrice = "";
			}
			if (displaySledPrice == null)
			{
				displaySledPrice = "";
			}
			if (displaySide == null)
			{
				displaySide = "";
			}

			// The key uses the formatted price text, so prices that format to the same string fall
			// into one row.
			this.rollupKey = getRollupKey(rentazoSymbol, displayPrice, displaySledPrice, displaySide, initialMessage, groupBySledPrice);
			addMessage(initialMessage);
		}

		/**
		 * Uses field 350 when present as a long field, otherwise 24; the base controls how
		 * roundDoubleToDollarDisplay formats prices.
		 */
		private int getDisplayPriceBase()
		{
			int base = 24;
			OEField baseField = initialMessage.findField(350); // display price base
			if (baseField instanceof OEFieldLong)
			{
				base = ((OEFieldLong) baseField).getInteger();
			}
			return base;
		}

		/**
		 * The four known codes get fixed past-tense labels; any other code falls back to the
		 * TradeType name.
		 */
		private String getSideString(int side, String defaultSideStr)
		{
			String sideStr = null;
			switch (side)
			{
			case 1:
				sideStr = OrderEntryStrings.BOUGHT_STRING;
				break;
			case 2:
				sideStr = OrderEntryStrings.SOLD_STRING;
				break;
			case 3:
				sideStr = OrderEntryStrings.SHORTED_STRING;
				break;
			case 99:
				sideStr = OrderEntryStrings.COVERED_STRING;
				break;
			default:
				sideStr = defaultSideStr;
			}
			return sideStr;
		}

		public boolean isBuySide()
		{
			return isSideBuy;
		}

		public boolean isSellSide()
		{
			return isSideSell;
		}

		/**
		 * Recomputed from the first message on each call, so the shown symbol follows whatever
		 * getPreferredSymbolDisplayString returns at paint time.
		 */
		public String getDisplaySymbol()
		{
			if (initialMessage != null)
			{
				displaySymbol = OEExecutionTrackingView.getPreferredSymbolDisplayString(initialMessage.getSymbol(), initialMessage);
			}
			return displaySymbol;
		}

		public String getBloombergSymbol()
		{
			return bloombergSymbol;
		}

		public int getSide()
		{
			return side;
		}

		public String getDisplaySide()
		{
			return displaySide;
		}

		public String getDisplayPrice()
		{
			return displayPrice;
		}

		public String getDisplaySledPrice()
		{
			return displaySledPrice;
		}

		public String getDisplayTotalQuantity()
		{
			return displayCombinedShares;
		}

		public Long getTotalQuantity()
		{
			return combinedShares;
		}

		/**
		 * Count of distinct upper-cased main order ids, not of executions.
		 */
		public int getNumberOrders()
		{
			return mainOrderIdsMap.size();
		}

		public String getDisplayNumberOrders()
		{
			return displayNumberOrders;
		}

		/**
		 * Messages without an execution id are ignored entirely. An entry created from such a
		 * message therefore shows zero quantity and an empty order count.
		 */
		public void addMessage(OEMessage message)
		{
			Long execID = message.getLongValue(443); // execution id
			if (execID != null)
			{
				long qty = getQuantityTraded(message);
				messageQuantityMap.put(execID, qty);
				Double sledPrice = getSledPrice(message);
				messageSledPriceMap.put(execID, sledPrice);

				String mainOrderID = message.getString(253); // main order id
				if (mainOrderID != null)
				{
					mainOrderIdsMap.add(mainOrderID.toUpperCase());
					// The count text is refreshed only when an order id is present; otherwise it
					// keeps its previous value, or null, which the model shows as blank.
					displayNumberOrders = Integer.toString(mainOrderIdsMap.size());
				}

				recalculate();
			}
		}

		/**
		 * Sums all quantities, then scans SLED prices with NaN meaning nothing seen yet. The first
		 * value is copied in, even null; a later value that differs, null against non-null
		 * included, marks the rollup as multiple. Examples: 1.5 and 1.5 show 1.5 formatted; 1.5
		 * and null show "multiple"; nulls only or no executions show blank. The result does not
		 * depend on HashMap iteration order.
		 */
		private void recalculate()
		{
			long totalQty = 0;
			for (Long qty : messageQuantityMap.values())
			{
				totalQty += qty;
			}
			combinedShares = totalQty;
			displayCombinedShares = combinedShares.toString();

			Double aggrSledPrice = Double.NaN;
			boolean isMultiple = false;
			for (Double price : messageSledPriceMap.values())
			{
				if (aggrSledPrice == null)
				{
					if (price != null)
					{
						isMultiple = true;
					}
				}
				else if (aggrSledPrice.isNaN())
				{
					aggrSledPrice = price;
				}
				else
				{
					if (!aggrSledPrice.equals(price))
					{
						isMultiple = true;
					}
				}
				if (isMultiple)
				{
					break;
				}
			}

			if (isMultiple)
			{
				displaySledPrice = "multiple";
			}
			else if (aggrSledPrice != null && !aggrSledPrice.isNaN())
			{
				double price = aggrSledPrice.doubleValue();
				int base = getDisplayPriceBase();
				displaySledPrice = NumberFormatUtil.roundDoubleToDollarDisplay(price, base);
			}
			else
			{
				displaySledPrice = "";
			}
		}

		/**
		 * Reads field 36, falling back to field 22; only a long field is read, otherwise the
		 * quantity counts as zero.
		 */
		private long getQuantityTraded(OEMessage message)
		{
			long shares = 0L;
			OEField field = message.findField(36);
			if (field == null)
			{
				field = message.findField(22);
			}
			if (field instanceof OEFieldLong)
			{
				shares = ((OEFieldLong) field).getLongInteger();
			}
			return shares;
		}

		/**
		 * Reads field 62, falling back to field 61; returns null when neither is present, leaving
		 * the displayed price blank.
		 */
		private Double getPriceTraded(OEMessage message)
		{
			Double price = null;
			OEFieldDouble priceField = (OEFieldDouble) message.findField(62);
			if (priceField == null)
			{
				priceField = (OEFieldDouble) message.findField(61);
			}
			if (priceField != null)
			{
				price = Double.valueOf(priceField.getDouble());
			}
			return price;
		}

		/**
		 * Reads field 1343; null when absent, which recalculate treats as its own distinct value.
		 */
		private Double getSledPrice(OEMessage message)
		{
			Double price = null;
			OEFieldDouble priceField = (OEFieldDouble) message.findField(1343);
			if (priceField != null)
			{
				price = Double.valueOf(priceField.getDouble());
			}
			return price;
		}

		/**
		 * Reads field 29 as an integer, or 0 when absent; it separates otherwise identical rollups
		 * in the key.
		 */
		private int getExchange(OEMessage message)
		{
			int exchange = 0;
			OEFieldLong field = (OEFieldLong) message.findField(29);
			if (field != null)
			{
				exchange = field.getInteger();
			}
			return exchange;
		}

		/**
		 * Example: side "Bought", symbol "ABC", exchange 5 and price text "10.25" give
		 * "Bought-ABC(5)-10.25"; with SLED grouping and SLED text "10.20" the key is
		 * "Bought-ABC(5)-10.25,10.20".
		 */
		private String getRollupKey(String rentazoSymbol, String displayPrice, String displaySledPrice, String displaySide, OEMessage message, boolean groupBySledPrice)
		{
			String tmpSymbol = rentazoSymbol;
			String tmpPrice = displayPrice;
			String tmpSledPrice = displaySledPrice;
			String tmpSide = displaySide;
			int exchange = getExchange(message);

			if (tmpSymbol == null)
			{
				tmpSymbol = "";
			}
			if (tmpPrice == null)
			{
				tmpPrice = "";
			}
			if (tmpSledPrice == null)
			{
				tmpSledPrice = "";
			}
			if (tmpSide == null)
			{
				tmpSide = "";
			}

			String key;
			if (groupBySledPrice)
			{
				key = tmpSide + "-" + tmpSymbol + "(" + exchange + ")-" + tmpPrice + "," + tmpSledPrice;
			}
			else
			{
				key = tmpSide + "-" + tmpSymbol + "(" + exchange + ")-" + tmpPrice;
			}

			return key;
		}

		/**
		 * Hash and equality use only the rollup key, which is what lets addMessage find an
		 * existing row with List.contains and indexOf.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((rollupKey == null) ? 0 : rollupKey.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PriceRollupEntry other = (PriceRollupEntry) obj;
			if (rollupKey == null)
			{
				if (other.rollupKey != null)
					return false;
			}
			else if (!rollupKey.equals(other.rollupKey))
				return false;
			return true;
		}
	}

	// =======================================================================
	// Inner Class - PriceRollupCellRenderer
	// =======================================================================
	/**
	 * Cell renderer for the Price Rollup tables.
	 */
	private static class PriceRollupCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * Reapplied on every render so cells keep their horizontal padding.
		 */
		private Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);

		public PriceRollupCellRenderer()
		{
			super();
			setBorder(emptyBorder);
		}

		/**
		 * Row is a view row, which getEntry converts. The base class call may swap in a focus
		 * border, so font and padding border are reset afterwards. Colours come from the entry's
		 * side under executed status, and a selected row uses a darker shade of that colour
		 * instead of the look-and-feel selection colour.
		 */
		public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(inTable, inValue, isSelected, hasFocus, row, column);

			setFont(inTable.getFont());
			setBorder(emptyBorder);

			PriceRollupTable table = (PriceRollupTable) inTable;
			PriceRollupTableModel model = (PriceRollupTableModel) table.getModel();
			PriceRollupEntry entry = table.getEntry(row);

			int modelColumn = table.convertColumnIndexToModel(column);
			int alignment = model.getColumnAlignment(modelColumn);
			setHorizontalAlignment(alignment);

			Color bg = getEntryBackgroundColor(entry);
			Color fg = getEntryForegroundColor(entry);

			setForeground(fg);
			if (isSelected)
			{
				setBackground(bg.darker());
			}
			else
			{
				setBackground(bg);
			}

			return this;
		}

		/**
		 * Falls back to white when the side is not one of the four known codes or the colour
		 * settings return null.
		 */
		private static Color getEntryBackgroundColor(PriceRollupEntry entry)
		{
			Color bg = null;

			if (entry != null)
			{
				LAFOrderColors.SideEnum sideEnum = getSideEnum(entry.getSide());
				if (sideEnum != null)
				{
					bg = LAFSettings.getOrderColors().getTradeRowBgColor(sideEnum, LAFOrderColors.OrderStatusEnum.EXECUTED);
				}
			}

			if (bg == null)
			{
				bg = Color.WHITE;
			}
			return bg;
		}

		/**
		 * Falls back to black under the same conditions as the background.
		 */
		private static Color getEntryForegroundColor(PriceRollupEntry entry)
		{
			Color fg = null;

			if (entry != null)
			{
				LAFOrderColors.SideEnum sideEnum = getSideEnum(entry.getSide());
				if (sideEnum != null)
				{
					fg = LAFSettings.getOrderColors().getTradeRowFgColor(sideEnum, LAFOrderColors.OrderStatusEnum.EXECUTED);
				}
			}

			if (fg == null)
			{
				fg = Color.BLACK;
			}
			return fg;
		}

		private static LAFOrderColors.SideEnum getSideEnum(int side)
		{
			LAFOrderColors.SideEnum sideEnum = null;

			switch (side)
			{
			case 1:
				sideEnum = LAFOrderColors.SideEnum.BUY;
				break;
			case 2:
				sideEnum = LAFOrderColors.SideEnum.SELL;
				break;
			case 3:
				sideEnum = LAFOrderColors.SideEnum.SELLSHORT;
				break;
			case 99:
				sideEnum = LAFOrderColors.SideEnum.BUYCOVER;
				break;
			default:
				break;
			}

			return sideEnum;
		}

		/**
		 * Returns the rendered text, so the cell's formatted value is what shows when this
		 * component is printed as a string.
		 */
		public String toString()
		{
			return getText();
		}
	}

	// =======================================================================
	// Inner Class - CopySelectedAction
	// =======================================================================
	/**
	 * Action used to copy all selected table rows to the global system clipboard
	 */
	private static class CopySelectedAction extends AbstractAction implements ClipboardOwner
	{
		private JTable table;

		public CopySelectedAction(JTable table, String name)
		{
			putValue(NAME, name);
			this.table = table;
		}

		/**
		 * Bound to the copy keystroke and menu item; the text goes to the system clipboard.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (table != null)
			{
				copyDataToClipboard(table, table.getModel());
			}
		}

		/**
		 * Copies the data for the the selected rows in the JTable to the clipboard as Tab-delimited text
		 * 
		 * @param table
		 * @param tableModel
		 */
		private void copyDataToClipboard(JTable table, TableModel tableModel)
		{
			StringBuffer sBuffer = new StringBuffer();

			int colCount = tableModel.getColumnCount();

			//Add all column headers separated by tabs
			for (int c = 0; c < colCount; c++)
			{
				int modelColumn = c;
				if (table != null)
				{
					modelColumn = table.convertColumnIndexToModel(c);
				}
				String colName = tableModel.getColumnName(modelColumn);
				sBuffer.append(colName);
				if (c < colCount - 1)
				{
					sBuffer.append("\t");
				}
			}
			sBuffer.append("\r\n");

			//Add each selected row, column values seperated by tabs
			int[] selectedRows = table.getSelectedRows();
			if (selectedRows != null)
			{
				for (int row : selectedRows)
				{
					for (int column = 0; column < colCount; column++)
					{
						int modelColumn = column;
						if (table != null)
						{
							modelColumn = table.convertColumnIndexToModel(column);
						}
						Object cellValue = tableModel.getValueAt(table.convertRowIndexToModel(row), modelColumn);
						String cellString = (cellValue != null) ? cellValue.toString() : "";
						TableCellRenderer renderer = table.getCellRenderer(row, column);
						if (renderer != null)
						{
							// Rendered as unselected and unfocused, so selection styling cannot
							// affect the text.
							Component comp = renderer.getTableCellRendererComponent(table, cellValue, false, false, row, column);
							if (comp instanceof JLabel)
							{
								cellString = ((JLabel) comp).getText();
							}
						}
						if (cellString == null)
						{
							cellString = "";
						}
						sBuffer.append(cellString);
						if (column < colCount - 1)
						{
							sBuffer.append("\t");
						}
					}
					sBuffer.append("\r\n");
				}
			}

			StringSelection stringSelection = new StringSelection(sBuffer.toString());
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// This action is registered as owner; its lostOwnership does nothing.
			clipboard.setContents(stringSelection, this);
		}

		public void lostOwnership(Clipboard clipboard, Transferable contents)
		{
		}

	}

	// =======================================================================
	// Inner Class - FieldsMenuManager
	// =======================================================================
	/**
	 * Used to manage the dynamic table columns.
	 */
	private class FieldsMenuManager extends MouseAdapter implements ActionListener
	{
		/**
		 * Captured once when the manager is created; later font changes do not reach this menu.
		 */
		private final Font menuFont = LAFSettings.getMenuFont();

		private NPopupMenu fieldPopupMenu;
		private FieldMenuItem[] menuItemArray = null;

		/**
		 * One check item per FieldType in enum order, with the default fields pre-checked.
		 */
		public FieldsMenuManager()
		{
			fieldPopupMenu = new NPopupMenu();
			fieldPopupMenu.setFont(menuFont);

			FieldType[] fields = FieldType.values();
			menuItemArray = new FieldMenuItem[fields.length];

			for (int x = 0; x < fields.length; x++)
			{
				FieldType field = fields[x];
				FieldMenuItem menuItem = new FieldMenuItem(field);
				menuItem.setFont(menuFont);
				menuItem.addActionListener(this);
				if (field.isDefaultField)
				{
					menuItem.setSelected(true);
				}
				fieldPopupMenu.add(menuItem);

				menuItemArray[x] = menuItem;
			}
		}

		/**
		 * Re-syncs the check marks with the buy model's current columns before each popup, since
		 * layout loads change columns without touching the menu.
		 */
		private void initSelections()
		{
			for (int x = 0; x < menuItemArray.length; x++)
			{
				String columnID = menuItemArray[x].getField().getID();
				int c = tableModelBuys.getPropertyColumn(columnID);
				menuItemArray[x].setSelected(c != -1);
			}
		}

		/**
		 * For tables, the listener goes on the column header, so this popup opens from the header
		 * while row clicks show the row menu.
		 */
		public void addPopupListener(JComponent comp)
		{
			if (comp instanceof JTable)
			{
				JTableHeader header = ((JTable) comp).getTableHeader();
				header.addMouseListener(this);
			}
			else
			{
				comp.addMouseListener(this);
			}
		}

		public void removePopupListener(JComponent comp)
		{
			if (comp instanceof JTable)
			{
				JTableHeader header = ((JTable) comp).getTableHeader();
				header.removeMouseListener(this);
			}
			else
			{
				comp.removeMouseListener(this);
			}
		}

		public void mousePressed(MouseEvent me)
		{
			showPopup(me);
		}

		public void mouseReleased(MouseEvent me)
		{
			showPopup(me);
		}

		/**
		 * Popup triggers are checked on both press and release because platforms differ in which
		 * one sets the flag.
		 */
		private void showPopup(MouseEvent me)
		{
			if (me.isPopupTrigger())
			{
				initSelections();

				//Open menu on the same table with column headers
				fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
			}
		}

		/**
		 * The check item has already toggled when this runs, so isSelected is the requested state.
		 * The synchronizer is detached for the rebuild and reattached in finally even if the
		 * rebuild throws. Example: with Symbol, Side, Qty, Exec Price shown, checking SLED Price
		 * appends it last at width 80 and keeps the other widths.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (disposed.get())
			{
				return;
			}

			Object source = e.getSource();
			if (source instanceof FieldMenuItem)
			{
				removeColumnSyncListeners();
				try
				{

					FieldMenuItem menuItem = (FieldMenuItem) e.getSource();
					boolean selected = menuItem.isSelected();

					if (selected)
					{
						FieldType addField = menuItem.getField();

						TableColumnModel columnModel = tableBuys.getColumnModel();
						int columnCount = columnModel.getColumnCount();

						List<String> headerList = new ArrayList<String>();
						List<String> propertyList = new ArrayList<String>();
						List<Integer> columnWidths = new ArrayList<Integer>();

						for (int c = 0; c < columnCount; c++)
						{
							TableColumn tableColumn = columnModel.getColumn(c);

							Object headerValue = tableColumn.getHeaderValue();
							int columnWidth = tableColumn.getWidth();

							if (headerValue instanceof String)
							{
								// Header values are resolved back to fields by their text, so
								// column headers must stay equal to a FieldType name or id.
								FieldType field = FieldType.lookUp((String) headerValue);
								if (field != null)
								{
									if (!propertyList.contains(field.getID()))
									{
										headerList.add((String) headerValue);
										propertyList.add(field.getID());
										columnWidths.add(columnWidth);
									}
								}
							}
						}

						if (!propertyList.contains(addField.getID()))
						{
							headerList.add(addField.getName());
							propertyList.add(addField.getID());
							columnWidths.add(addField.getDefaultWidth());
						}

						// Both models get the lists built from the buy table, so the sell table
						// adopts the buy table's order and widths.
						tableModelBuys.setColumns(headerList, propertyList);
						tableModelBuys.fireTableStructureChanged();

						tableModelSells.setColumns(headerList, propertyList);
						tableModelSells.fireTableStructureChanged();

						setColumnWidths(tableBuys, columnWidths);
						setColumnWidths(tableSells, columnWidths);
					}
					else
					{
						FieldType removeField = menuItem.getField();
						String removeColumnID = removeField.getID();

						// At least one column is kept; unchecking the last one is refused.
						if (tableModelBuys.getColumnCount() > 1)
						{
							TableColumnModel columnModel = tableBuys.getColumnModel();
							int columnCount = columnModel.getColumnCount();

							List<String> headerList = new ArrayList<String>();
							List<String> propertyList = new ArrayList<String>();
							List<Integer> columnWidths = new ArrayList<Integer>();

							for (int c = 0; c < columnCount; c++)
							{
								TableColumn tableColumn = columnModel.getColumn(c);

								Object headerValue = tableColumn.getHeaderValue();
								int columnWidth = tableColumn.getWidth();

								if (headerValue instanceof String)
								{
									FieldType field = FieldType.lookUp((String) headerValue);
									if (field != null)
									{
										if (!field.getID().equals(removeColumnID))
										{
											headerList.add((String) headerValue);
											propertyList.add(field.getID());
											columnWidths.add(columnWidth);
										}
									}
								}
							}
							tableModelBuys.setColumns(headerList, propertyList);
							tableModelBuys.fireTableStructureChanged();

							tableModelSells.setColumns(headerList, propertyList);
							tableModelSells.fireTableStructureChanged();

							setColumnWidths(tableBuys, columnWidths);
							setColumnWidths(tableSells, columnWidths);
						}
						else
						{
							// Restores the check mark the click just cleared, since the column
							// stays.
							menuItem.setSelected(true);
						}
					}
				}
				finally
				{
					addColumnSyncListeners();
				}
			}
		}

		/**
		 * Applies widths by view position, stopping at whichever of the column count and the width
		 * list is shorter.
		 */
		private void setColumnWidths(JTable table, List<Integer> columnWidths)
		{
			TableColumnModel columnModel = table.getColumnModel();
			int count = Math.min(columnModel.getColumnCount(), columnWidths.size());
			for (int c = 0; c < count; c++)
			{
				TableColumn column = columnModel.getColumn(c);
				int width = columnWidths.get(c);
				column.setWidth(width);
				column.setPreferredWidth(width);
				if (c == count - 1)
				{
					column.sizeWidthToFit();
				}
			}
		}

		// inner class
		private class FieldMenuItem extends JCheckBoxMenuItem
		{
			private FieldType field = null;
			// ---------------------------------------------------------------------
			FieldMenuItem(FieldType field)
			{
				this.field = field;
				setText(field.getName());
				setSelected(field.isDefaultField());
			}
			// ---------------------------------------------------------------------
			public FieldType getField()
			{
				return field;
			}
		}
	}

	// =======================================================================
	// Inner Enum - FieldType
	// =======================================================================
	/**
	 * Enum used to describe the (internal) available table fields. This class functions somewhat like a Header class.
	 */
	private enum FieldType
	{
		/**
		 * Enum order is both the default column order and the menu order; the flag marks which
		 * columns a new table shows.
		 */
		SYMBOL		(SYMBOL_ID, 100, SYMBOL_STR, true),
		BLOOMBERG	(BLOOMBERG_ID, 100, BLOOMBERG_STR, false),
		SIDE		(SIDE_ID, 80, SIDE_STR, true),
		QUANTITY	(QUANTITY_ID, 80, QUANTITY_STR, true),
		PRICE2		(PRICE_ID, 100, PRICE_STR, true),
		SLED_PRICE	(SLED_PRICE_ID, 80, SLED_PRICE_STR, false),
		NUM_ORDERS	(NUM_ORDERS_ID, 60, NUM_ORDERS_STR, false);

		final String id;
		final int defaultWidth;
		final String name;
		final boolean isDefaultField;

		/**
		 * Constructor for FieldType
		 * 
		 * @param id Unique string identification
		 * @param defaultWidth Default width of the column
		 * @param name Display name of the column
		 * @param isDefaultField boolean flag whether the Field is a default or optional column
		 */
		FieldType(String id, int defaultWidth, String name, boolean isDefaultField)
		{
			this.id = id;
			this.defaultWidth = defaultWidth;
			this.name = name;
			this.isDefaultField = isDefaultField;
		}

		/**
		 * Gets a String unique identifier for the field. Each map between the {id, name} should remain consistent throughout development.
		 * 
		 * @return String unique ID
		 */
		public String getID()
		{
			return id;
		}

		/**
		 * Gets the default column width to be displayed for this field
		 * 
		 * @return int default width
		 */
		public int getDefaultWidth()
		{
			return defaultWidth;
		}

		/**
		 * Gets the display name for the field.
		 * 
		 * @return String displayed field name
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * Gets whether this field is part of the default columns or an optional addition column
		 * 
		 * @return boolean whether this field is in the default set
		 */
		public boolean isDefaultField()
		{
			return isDefaultField;
		}

		/**
		 * Tries ids first, then header names, both ignoring case, so "PRICE" matches the price id
		 * and "exec price" matches its header. A null or unknown string returns null.
		 */
		public static FieldType lookUp(String str)
		{
			FieldType field = lookUpID(str);
			if (field == null)
			{
				field = lookUpName(str);
			}
			return field;
		}

		public static FieldType lookUpID(String id)
		{
			FieldType[] all = FieldType.values();
			for (FieldType field : all)
			{
				if (field.id.equalsIgnoreCase(id))
				{
					return field;
				}
			}
			return null;
		}

		public static FieldType lookUpName(String name)
		{
			FieldType[] all = FieldType.values();
			for (FieldType field : all)
			{
				if (field.name.equalsIgnoreCase(name))
				{
					return field;
				}
			}
			return null;
		}
	}
}
