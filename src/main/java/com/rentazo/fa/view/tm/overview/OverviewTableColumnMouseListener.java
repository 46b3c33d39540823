/*
 * Mouse listener for the overview table's columns: every press, release and click selects the
 * column under the pointer, and a platform popup trigger also opens a context menu for that
 * column. The menu lets the user hide the column through the owning OverviewTable. When the table
 * sits inside an OverviewTMPanel, the menu also gets a field-selection item and a formatting menu.
 */
package com.rentazo.fa.view.tm.overview;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.action.TMFieldsAction;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.OverviewTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTable;

public class OverviewTableColumnMouseListener extends MouseAdapter {
	/**
	 * Read once, when the class loads, from the order-entry resource bundle.
	 */
	private static String DELETE_COL_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.hide.column");
	private final OverviewTable overviewTable;
	private final JTable table;

	public OverviewTableColumnMouseListener(OverviewTable overviewTable, JTable table) {
		this.table = table;
		this.overviewTable = overviewTable;
	}

	/**
	 * The popup trigger comes on press on some platforms and on release on others, so both
	 * handlers check it.
	 */
	public void mousePressed(MouseEvent me) {
		doColumnSelection(me);
		if (me.isPopupTrigger()) {
			showPopup(me);
		}
	}

	public void mouseReleased(MouseEvent me) {
		doColumnSelection(me);
		if (me.isPopupTrigger()) {
			showPopup(me);
		}
	}

	public void mouseClicked(MouseEvent me) {
		doColumnSelection(me);
	}

	private void showPopup(MouseEvent mouseEvent) {
		Point point = mouseEvent.getPoint();

		if (point != null) {
			int x = point.x;
			int y = point.y;
			int col = table.columnAtPoint(point);

			// columnAtPoint gives -1 when the pointer is outside every column, and then no menu is
			// shown.
			if (col >= 0) {
				NPopupMenu popup = new NPopupMenu();

				if (popup != null) {
					// doing the column selection before popping
					// up the column right click menu
					doColumnSelection(mouseEvent);
					// With the single column selected and every row selected, the whole column is
					// highlighted while the menu is open. The guard is needed because an empty
					// table would ask for the interval 0 to -1.
					int rowCount = table.getRowCount();
					if (rowCount > 0) {
						table.setRowSelectionInterval(0, rowCount - 1);
					}
					appendStandardPopupMenu(popup, col, table);
					Component comp =  table.getComponentAt(point);
					if(comp!=null){
					popup.show(comp, x, y, false);
	                }
				}
			}
		}
	}

	/**
	 * Replaces any earlier column selection with just the column under the pointer; a point
	 * outside every column leaves the selection as it was.
	 */
	private void doColumnSelection(MouseEvent me) {
		Point point = me.getPoint();

		if (point != null) {
			int column = table.columnAtPoint(point);

			if (column >= 0) {
				table.setColumnSelectionInterval(column, column);
			}
		}
	}
	
	/**
	 * Walks up the parent chain, starting with comp itself, and returns the nearest
	 * TradeManagerView, or null once it runs past the top container.
	 */
	static TradeManagerView findParentView(final Container comp) {
		if (comp == null) return null;
		if (comp instanceof TradeManagerView) return (TradeManagerView) comp;
		final Container parent = comp.getParent();
		return findParentView(parent);

	}

	/**
	 * columnIndex is captured when the menu is built, so the hide item acts on the view index that
	 * was right-clicked.
	 */
	private NPopupMenu appendStandardPopupMenu(NPopupMenu popup, final int columnIndex,
			JTable table) {

		JMenuItem deleteColMenuItem = new JMenuItem(DELETE_COL_MENU);
		deleteColMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				overviewTable.removeColumn(columnIndex);
			}
		});
		popup.add(deleteColMenuItem);

		// A missing parent becomes null, which fails the instanceof test, so only the hide item is
		// added.
		AbstractTMPanel parentPanel = TMPanel.findParentTMPanel(table).orElse(null);

		if (parentPanel instanceof OverviewTMPanel) {
			TMFieldsAction action = new TMFieldsAction((OverviewTMPanel) parentPanel);
			action.putValue(Action.NAME, "Select Fields...");
			NTBMenuItem insertColumn = new NTBMenuItem();
			insertColumn.setAction(action);
			popup.add(insertColumn);
			TradeManagerView tradeManagerView = findParentView(parentPanel); 
			insertColumn.setParentView(tradeManagerView );

			FieldFormatMenu formattingMI = new FieldFormatMenu(overviewTable, false);
			popup.add(formattingMI);
		}

		return popup;
	}

}
