/*
 * Swing action that selects every row of a JTable and cancels any cell edit in progress. It skips
 * this while a menu is open.
 */
package com.rentazo.fa.view.tm.table.tree;

import com.rentazo.fa.view.InvokeSwing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

public class SelectAllAction extends AbstractAction {

	static final String SELECT_ALL_ACTION = "tm.action.select_all";
	final JTable table;

	public SelectAllAction(JTable table) {
		this.table = table;
		putValue(NAME, SELECT_ALL_ACTION);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		selectAll(table);
	}

	public static void selectAll(JTable table) {
		// Runs the InvokeSwing thread check before touching the table.
		InvokeSwing.checkAccessThread();

		if (table == null)
			return;

		final MenuElement[] menu = MenuSelectionManager.defaultManager().getSelectedPath();
		// An open menu path means the key stroke belongs to the menu, so rows are left unselected.
		if (menu != null && menu.length > 0)
			return;

		table.requestFocusInWindow();

		if (table.getRowCount() > 0)
			table.getSelectionModel().setSelectionInterval(0, 0);
		table.selectAll();
		// removeEditor discards the active editor without committing its value.
		if (table.isEditing())
			table.removeEditor();
	}
}
