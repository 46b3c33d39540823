package com.rentazo.fa.view.ioi.renderers;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.view.ioi.IOITableState;
import com.rentazo.fa.view.ioi.IOITrade;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * cell editor for trade buttons.
 */
public class IOITradeCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	/**
	 * One button serves every edited cell. selectedMessage ties a click to the row that editing
	 * started on.
	 */
	protected static final String TRADE = "Trade";
	protected JButton tradeButton;
	protected IOIMessage selectedMessage;

	public IOITradeCellEditor() {
		tradeButton = new JButton(TRADE);
		tradeButton.setActionCommand(TRADE);
		tradeButton.addActionListener(this);
		tradeButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
	}

	/**
	 * Sets an initial <code>value</code> for the editor. This will cause
	 * the editor to <code>stopEditing</code> and lose any partially edited
	 * value if the editor is editing when this method is called. <p/>
	 * Returns the component that should be added to the client's
	 * <code>Component</code> hierarchy. Once installed in the client's
	 * hierarchy this component will then be able to draw and receive user input.
	 *
	 * @param table      the <code>JTable</code> that is asking the
	 *                   editor to edit; can be <code>null</code>
	 * @param value      the value of the cell to be edited; it is up to the
	 *                   specific editor to interpret and draw the value. For example, if
	 *                   value is the string "true", it could be rendered as a string or
	 *                   it could be rendered as a check box that is checked.
	 *                   <code>null</code> is a valid value
	 * @param isSelected true if the cell is to be rendered with highlighting
	 * @param row        the row of the cell being edited
	 * @param column     the column of the cell being edited
	 * @return the component for editing
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// The table must be an IOITableState. Each edit records that row's message before the
		// button is shown.
		IOITableState ioiTableState = (IOITableState) table;
		selectedMessage = ioiTableState.getIOIMessage(row);
		return tradeButton;
	}

	/**
	 * Returns the value of this cell. The value depends on the
	 * specific editor that we are implementing.
	 *
	 * @return the IOIMessage for this object
	 */
	public Object getCellEditorValue() {
		return selectedMessage;
	}

	/**
	 * Invoked when an action occurs.
	 *
	 * @param e The event we are receiving;
	 */
	public void actionPerformed(ActionEvent e) {
		// The trade runs synchronously on the thread that delivered the click. Editing stops even
		// if the command does not match.
		if (TRADE.equals(e.getActionCommand())) {
			new TradeHelper(selectedMessage).run();
		}
		fireEditingStopped();
	}

	private class TradeHelper implements Runnable {
		IOIMessage message = null;

		TradeHelper(IOIMessage message) {
			this.message = message;
		}

		public void run() {
			// A row with no message does nothing when clicked.
			if (message != null) {
				IOITrade.doTrade(tradeButton, message);
			}
		}
	}
}
