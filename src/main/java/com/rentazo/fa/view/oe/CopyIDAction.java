/*
 * Copies the display text of one chosen field from the selected rows of a table into the system
 * clipboard, one value per line. Which constructor is used fixes the source: either an account
 * view's log table or a tree table whose nodes yield orders or targets. actionPerformed picks the
 * path by which of the two references is set. Each path joins the found values with the platform
 * line separator and hands the string to the clipboard with this action as owner.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

public class CopyIDAction extends AbstractAction implements ClipboardOwner {

	private OEAccountView accountView;
	private final int oeFieldID;
	private TMTable table;

	/**
	 * Leaves table null, so actionPerformed takes the account-view path.
	 */
	public CopyIDAction(OEAccountView accountView, int oeFieldID, String menuName) {
		putValue(NAME, menuName);
		this.accountView = accountView;
		this.oeFieldID = oeFieldID;
	}

	/**
	 * Leaves accountView null, so actionPerformed takes the tree-table path.
	 */
	public CopyIDAction(TMTable table, int oeFieldID, String menuName) {
		putValue(NAME, menuName);
		this.table = table;
		this.oeFieldID = oeFieldID;
	}

	public void actionPerformed(ActionEvent e) {
		// If both references or neither are set, nothing is copied.
		if (table != null && accountView == null) {
			launchedFromTradeManager();
		} else if (table == null && accountView != null) {
			launchedFromAccountPlus();
		}
	}

	private void launchedFromAccountPlus() {
		String lineFeed = System.getProperty("line.separator");

		if (lineFeed == null) {
			lineFeed = "\n";
		}

		int[] selectedRows = this.accountView.getTableView().getSelectedRows();

		OELogTableModel tableModel = accountView.getTableModel();

		StringBuffer stringBuffer = new StringBuffer();

		// Rows with no message or no matching field add nothing to the buffer.
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];

			OEMessage message = tableModel.getRowMessage(row);

			if (message != null) {
				OEField field = message.findField(this.oeFieldID);

				if (field != null) {
					String displayString = field.getDisplayString();

					// Wrapping the buffer in separators matches whole lines only, so repeated
					// values are copied once: with buffer "A\nB\n", the search text "\nA\nB\n"
					// contains "\nB\n", so a second B is skipped.
					if ((lineFeed + stringBuffer).indexOf(lineFeed + displayString + lineFeed) == -1) {
						stringBuffer.append(displayString);
						// don't add a lineFeed on the end of the stringBuffer
						if (i < selectedRows.length - 1) {
							stringBuffer.append(lineFeed);
						}
					}
				}
			}
		}

		StringSelection stringSelection = new StringSelection(stringBuffer.toString());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, this);
	}

	private void launchedFromTradeManager() {
		String lineFeed = System.getProperty("line.separator");

		if (lineFeed == null) {
			lineFeed = "\n";
		}

		StringBuffer stringBuffer = new StringBuffer();
		boolean atLeastOneTicketIsFound = false;

		Iterable<TreeTableNode> nodes = table.getSelectedNodes();

		for (TreeTableNode node : nodes) {
			// Summary nodes always use their orders, even if they have targets.
			boolean nodeHasTargets = !node.isSummary() && node.hasTargets();
			OrderMessage message = null;
			Iterable<? extends AbstractCalculatorProvider> list;
			// for target children grab the ticket from the target rather than
			// its parent order
			if (nodeHasTargets) {
				list = node.getTargets();
			} else {
				list = node.getOrders();
			}
			// Only the first provider is read, even when several are present.
			if (Iterables.size(list) > 0) {
				// There is a chance that node might have more than one target
				// loop only once and exit at first
				Iterator<? extends AbstractCalculatorProvider> iter = list.iterator();
				AbstractCalculatorProvider entry = iter.next();
				message = entry.getOrderMessage();
				if (message != null) {
					OEField field = message.findField(oeFieldID);
					if (field != null) {
						// The separator goes before every value after the first, so the result has
						// no trailing separator.
						if (atLeastOneTicketIsFound) {
							stringBuffer.append(lineFeed);
						} else {
							atLeastOneTicketIsFound = true;
						}
						String displayString = field.getDisplayString();
						stringBuffer.append(displayString);
					}
				}
			}
		}

		StringSelection stringSelection = new StringSelection(stringBuffer.toString());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, this);
	}

	/**
	 * Losing the clipboard to another owner needs no handling here.
	 */
	@Override
	public void lostOwnership(Clipboard clip, Transferable contents) {
	}
}
