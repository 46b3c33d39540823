/*
 * Mouse listener for the overview table's rows that opens a copy menu on a platform popup trigger.
 * Before showing the menu it adjusts the row selection so that the clicked row is included. Plain
 * clicks do nothing.
 */
package com.rentazo.fa.view.tm.overview;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.CopySelectedAction;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class OverviewTableRowMouseListener extends MouseAdapter {
	private final JTable table;
	private static final String COPY_SELECTED_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.copy.selected");

	public OverviewTableRowMouseListener(JTable table) {
		this.table = table;
	}

	public void mousePressed(MouseEvent me) {
		if (me.isPopupTrigger()) {
			showPopup(me);
		}
	}

	public void mouseReleased(MouseEvent me) {
		if (me.isPopupTrigger()) {
			showPopup(me);
		}
	}

	public void mouseClicked(MouseEvent me) {
	}

	/**
	 * Linear scan of the currently selected rows.
	 */
	private boolean isRowSelected(int clickRow) {
		boolean result = false;
		int[] selectedRows = table.getSelectedRows();

		for (int row : selectedRows) {
			if (row == clickRow) {
				result = true;
				break;
			}
		}

		return result;

	}

	private void showPopup(MouseEvent mouseEvent) {
		Point point = mouseEvent.getPoint();

		if (point != null) {
			int x = point.x;
			int y = point.y;
			NPopupMenu popup = new NPopupMenu();

			if (popup != null) {
				int row = table.rowAtPoint(point);

				// rowAtPoint gives -1 below the last row; the selection is then left alone, but
				// the menu still appears.
				if (row > -1) {
					// A right-click on an unselected row without Shift or Ctrl makes that row the
					// only selection. For example, with rows 2 and 3 selected, right-clicking row
					// 7 leaves just row 7, while Ctrl-right-click gives 2, 3 and 7.
					if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
						if (!isRowSelected(row)) {
							int mods = mouseEvent.getModifiers();
							if ((mods & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) == 0) {
								table.clearSelection();
							}
						}
					}
					table.addRowSelectionInterval(row, row);
				}

				// create the copy menu
				JMenuItem copySelectedMenuItem = new JMenuItem(new CopySelectedAction(table, COPY_SELECTED_MENU));
				// Shows Ctrl+C as the shortcut; the menu and its action are rebuilt on every
				// popup.
				copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
				popup.add(copySelectedMenuItem);

				Component comp =  table.getComponentAt(point);
				if(comp!=null){
				popup.show(comp, x, y, false);
                }
			}
		}
	}


}
