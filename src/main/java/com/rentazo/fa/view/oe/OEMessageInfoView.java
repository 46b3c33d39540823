/*
 * Trade summary tab: a table view, built on OEAccountView with no account, that lists the rows
 * given to writeMessage and sorts them through the column model. Its columns come from
 * TradeSummary. init picks the first shown column as the sort key and builds a row popup whose
 * copy action is also bound to Ctrl+C on the table. The mouse, tracking, refresh and
 * field-calculation hooks are empty, so rows are shown as they arrive.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.TradeSummary;
import com.rentazo.fa.view.NPopupMenu;

import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class OEMessageInfoView extends OEAccountView {
	
	public static String TRADE_SUMMARY_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.trades.summary");
	
	/**
	 * The full column set goes to the superclass, while columnfieldIDs are the columns returned as
	 * shown.
	 */
	private static OELogViewItem[] allColumnfieldIDs = TradeSummary.allColumnfieldIDs;
	private static OELogViewItem[] columnfieldIDs  = TradeSummary.columnfieldIDs;

    public OEMessageInfoView(String frameID) {
        super (null, frameID, allColumnfieldIDs);
    }
  
	public void init() {
		// columnfieldIDs must have at least one entry, because its first element becomes the sort
		// column.
		setSortColumn(columnfieldIDs[0]);   
        rowMenuHandler = new RowMenuItemHandler();
        rowPopupMenu = new NPopupMenu();
        
        // The same action serves the Ctrl+C key binding and the popup item. The accelerator set on
        // the menu item only displays the shortcut; the input map entry is what makes it work.
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        final CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
        getTableView().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
        getTableView().getActionMap().put(COPY_SELECTED_MENU, copyAction);
        JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
        copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        rowPopupMenu.add(copySelectedMenuItem);
	}
	
	public void deinit() {
		super.deinit();
	}
	
	/**
	 * Adds up the current column widths; an empty column list gives 0.
	 */
	public int getTableWidth() {
		List<Integer> widths = getColumnWidths();
		
		int totalWidth = 0;
		
		for (Integer width : widths) {
			totalWidth += width;
		}
		
		return totalWidth;
	}
	
	/**
	 * The height always covers five rows plus half a row. For example, with row height 16, header
	 * 20 and insets 2 and 2, the result is 80 + 20 + 4 + 8 = 112.
	 */
	public int getTableHeight() {
		
		// Find the row count
		int rowCount = 5;
		
		// Calculate the table height
		header = tableView.getTableHeader();
		// Reads the header height as laid out, so before the table is displayed it can be 0.
		int headerHeight = header.getHeight();
		Insets insets = getInsets();
		int rowHeight = tableView.getRowHeight();
		return (rowCount * rowHeight) + headerHeight + insets.top + insets.bottom + (rowHeight/2);
	}
	
	public void sort() {
		columnModel.reSortColumn();
	}
	
	public void doMouseReleased(MouseEvent me) {
	}

	public void doMousePressed(MouseEvent me) {
	}
	
	public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
		tableModel.addRow(rowAdaptor);
	}

	public void doMouseClicked(MouseEvent e) {
	}
	
	public void doMouseDoubleClicked(MouseEvent e) {
	}
	
	public String getViewName() {
		return TRADE_SUMMARY_VIEW_NAME;
	}
	
	public String getViewID() {
		return "trade.summary.view";
	}

	public void trackExecution(int[] rows) {
		// no tracking 	
	}
	
	public void trackOrder(int row) {
		// no tracking
	}
	
	/**
	 * Safe to call before the table model exists.
	 */
	public void clear() {
		if (null != tableModel) {
			tableModel.clearTable();
		}
	}
	
	public JScrollPane createTable() {
		JScrollPane scrollPane = super.createTable();
		// Columns share the width, so getTableWidth reflects the fitted sizes.
		tableView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		return scrollPane;
	}
	private static final Object[] keyIDParts = {
		19, 
		26
	};
	
	@Override
	protected Object[] getKeyIDParts() {
		// Returns the same shared array on every call.
		return keyIDParts;
	}

	@Override
	public Object[] getAllColumnFields() {
		return allColumnfieldIDs;
	}

	@Override
	public OELogViewItem[] getColumnFields() {
		return columnfieldIDs;
	}

	@Override
	protected void handleRefresh() {
	}

	@Override
	protected void _calculateFields(OEMessage message, SymbolData symbolData) {
		// no symbol information needed here
	}
	
	@Override
	protected void _calculateFieldsDone() {
		// nothing to do
	}

}
