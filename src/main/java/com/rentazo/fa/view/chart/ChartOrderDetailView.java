/*
 * Shows the orders of a ChartOrderList as a table whose columns the user can pick, reorder and
 * resize, and writes that layout back to settings. The constructor builds the table over a
 * ChartOrderTabularTableModel and loads columns either from saved ids and widths or from the
 * model's defaults. A popup on the header or the empty viewport opens
 * ChartOrderFieldSelectionDialog, whose OK button hands the chosen list to
 * UpdateColumnSelectionListener to rebuild the model's columns. saveLayout stores columns in their
 * on-screen order, so loading the same ids and widths brings them back.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.chart.ChartOrderTabularTableModel.COLUMN;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class ChartOrderDetailView extends JPanel {
	/**
	 * Middle part of every key saveLayout writes: with name "Main" the keys become
	 * MainODColumnsColumnCount, MainODColumnsColumnId0, MainODColumnsWidth0 and so on.
	 */
	private static final String ORDER_DETAIL_COLUMNS = "ODColumns";

	private JTable table;

	private JPopupMenu popupMenu = new JPopupMenu();
	private ChartOrderTabularTableModel tableModel;
	

	private HeaderPopupMenuListener menuPopupListener = new HeaderPopupMenuListener();
	private ColumnSelectionMenuAction columnSelectionAction = new ColumnSelectionMenuAction();

	public ChartOrderDetailView(ChartOrderList chartOrderList, OrderAnalyzeSettings settings) {
		addComponents(chartOrderList, settings);
	}

	private void addComponents(ChartOrderList chartOrderList, OrderAnalyzeSettings data) {
		setLayout(new BorderLayout());
		tableModel = new ChartOrderTabularTableModel(chartOrderList);

		table = new JTable(tableModel);
		// With auto-creation on, every fireTableStructureChanged makes the table drop its
		// TableColumns and build new ones from the model, so widths must be set after each
		// structure change and any manual order or sizes are lost.
		table.setAutoCreateColumnsFromModel(true);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.getTableHeader().setResizingAllowed(true);
		table.getTableHeader().setReorderingAllowed(true);
		table.getTableHeader().setUpdateTableInRealTime(false);
		table.getTableHeader().addMouseListener(menuPopupListener);

		// Falls back to DEFAULT_FIELDS when there are no settings or they hold no column ids.
		if (data == null) {
			loadDefaultColumns();
		} else {
			if (data.getIds().size() > 0) {
				loadColumns(data.getIds(), data.getWidths());
			} else {
				loadDefaultColumns();
			}
		}

		JScrollPane scrollpane = new JScrollPane(table);
		// The same listener sits on the viewport, so the popup also opens in the empty area below
		// the last row, not only on the header.
		scrollpane.getViewport().addMouseListener(menuPopupListener);
		scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollpane, BorderLayout.CENTER);

		// ////////////////////////////////////////////////////////////
		// Pop up menu items
		// ////////////////////////////////////////////////////////////
		JMenuItem columnMenuItem = new JMenuItem(columnSelectionAction);
		popupMenu.add(columnMenuItem);
	}

	public void fireTableDataChanged() {
		// Rows are re-read from the model, while columns and their widths stay as they are.
		InvokeSwing.now(() -> tableModel.fireTableDataChanged());
	}

	private void loadDefaultColumns() {
		tableModel.clearColumns();
		for (ChartOrderTabularTableModel.COLUMN column : ChartOrderTabularTableModel.DEFAULT_FIELDS) {
			tableModel.addColumn(column);
		}
		tableModel.fireTableStructureChanged();
	}

	/**
	 * Ids below zero add no column, and their widths are skipped. The remaining widths are applied
	 * in order to the columns as loaded.
	 */
	private void loadColumns(List<Integer> columnIds, List<Integer> widths) {
		int size = columnIds.size();
		for (int i = 0; i < size; i++) {
			int id = columnIds.get(i);
			if (id >= 0) {
				COLUMN col = COLUMN.findById(id);
				tableModel.addColumn(col);
			}
		}
		tableModel.fireTableStructureChanged();

		// Walks the widths by their own count but reads the id at the same position, so columnIds
		// must be at least as long as widths. Example: ids [3, -1, 5] and widths [80, 50, 120]
		// give two columns with widths 80 and 120, and 50 is skipped.
		size = widths.size();
		int index = 0;
		for (int i = 0; i < size; i++) {
			if (columnIds.get(i) < 0) {
				continue;
			}
			int width = widths.get(i);
			// index counts only the loaded columns, so it stays in step with the columns added
			// above even when some ids were negative.
			TableColumn tableColumn = table.getColumnModel().getColumn(index++);
			if (tableColumn != null) {
				tableColumn.setPreferredWidth(width);
			}
		}
	}

	public void saveLayout(String name, SettingsData layout) {
		TableColumnModel columnModel = table.getColumnModel();
		int size = columnModel.getColumnCount();
		layout.putInt(name + ORDER_DETAIL_COLUMNS + "ColumnCount", size);
		for (int i = 0; i < size; i++) {
			TableColumn column = columnModel.getColumn(i);
			// Reads the view's column model, so the order the user dragged the columns into is
			// what gets saved; the id is recovered from the header text.
			int id = COLUMN.findByName(column.getHeaderValue().toString());
			// Uses the current width, not the preferred one, so manual resizing is kept.
			int width = column.getWidth();
			layout.putInt(name + ORDER_DETAIL_COLUMNS + "ColumnId" + i, id);
			layout.putInt(name + ORDER_DETAIL_COLUMNS + "Width" + i, width);
		}
	}

	class ColumnSelectionMenuAction extends AbstractAction {
		public ColumnSelectionMenuAction() {
			putValue(Action.NAME, "Select Columns");
		}

		public void actionPerformed(ActionEvent e) {
			List<COLUMN> allColumns = tableModel.getAllColumns();
			List<COLUMN> currentColumns = tableModel.getCurrentColumns();
			Window window = SwingUtilities.windowForComponent(ChartOrderDetailView.this);
			// The dialog shows itself from its constructor; the chosen columns arrive later
			// through the listener passed here, and Cancel changes nothing.
			new ChartOrderFieldSelectionDialog(window, currentColumns, allColumns, new UpdateColumnSelectionListener());
		}
	}

	class UpdateColumnSelectionListener {
		public void updateColumns(List<COLUMN> columns) {
			// Replaces the whole column set in the order chosen in the dialog; earlier widths are
			// not carried over to the rebuilt columns.
			tableModel.clearColumns();
			for (COLUMN column : columns) {
				tableModel.addColumn(column);
			}
			tableModel.fireTableStructureChanged();
		}
	}

	class HeaderPopupMenuListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
			
		}

		public void mouseEntered(MouseEvent e) {
			
		}

		public void mouseExited(MouseEvent e) {
			
		}

		public void mousePressed(MouseEvent e) {
			showPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			showPopup(e);
		}

		/**
		 * Called on both press and release because platforms differ in which of the two reports
		 * the popup trigger.
		 */
		private void showPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
