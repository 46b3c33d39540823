/*
 * Popup menu for a PosReconTable with one item that asks for a reason and writes it into every row
 * of the table's model. After the rows change, the table is told to redraw.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.util.StringOut;

import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

/**
 * Popup menu for applying a reason to all rows in a section.
 */
public class ReasonPopupMenu extends NPopupMenu {

	private static final long serialVersionUID = 1L;

	public static final String APPLY_TO_ALL = "Apply reason to all in section";

	private final PosReconTable table;

	public ReasonPopupMenu(PosReconTable table) {
		this.table = table;
		JMenuItem applyItem = new JMenuItem(APPLY_TO_ALL);
		applyItem.addActionListener(ev -> {
			doApplyToAll();
		});

		add(applyItem);
	}

	public void doApplyToAll() {
		StringOut.println("doApplyToAll");

		// should stop editing, but if one has focus and everything gets
		// wiped out much fast than you expect
		TableCellEditor editor = table.getCellEditor();

		// Ending the edit first lets it settle before the rows are overwritten below.
		if (editor != null) {
			editor.stopCellEditing();
		}

		// The rows are collected before the prompt, so an empty table returns without asking.
		ArrayList<PosReconTableRow> reconRowList = new ArrayList<PosReconTableRow>();

		PosReconTableModel dataModel = (PosReconTableModel) table.getModel();

		for (int row = 0; row < dataModel.getRowCount(); row++) {
			reconRowList.add(dataModel.getRowData(row));
		}

		if (reconRowList.isEmpty()) {
			return;
		}

		String msg = "<html>Enter a reason to apply to all:</html>";

		// Returns null on cancel. A null or empty reason leaves every row unchanged.
		String reason = JOptionPane.showInputDialog(table, msg, "Error", JOptionPane.ERROR_MESSAGE);

		if ((reason == null) || reason.isEmpty()) {
			return;
		}

		reconRowList.forEach(r -> {
			r.setReason(reason);
		});

		// setReason changes the row objects directly, so a full data-changed event is needed to
		// repaint all rows.
		dataModel.fireTableDataChanged();
	}
}
