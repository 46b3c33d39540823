/*
 * Shows the confirmed allocations for the frame's selected account in a sortable table that allows
 * one selected row at a time, fed by message events the panel registers for with the frame.
 * dataReceived drops any message whose field 60 does not match the selected account. It then
 * appends one row for ALLOC, removes a row by allocation id for ALLOC_DELETED, or rebuilds every
 * row from the handler's stored allocations for ALLOC_COMPLETE. A disconnect empties the table,
 * and cleanup unregisters the panel from the frame.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.common.ui.xtable.RenditorFactory;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.fx.ui.DefaultXTableRowSorter;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class FxAllocationsTablePanel extends JPanel implements FxAllocationMsgHandler.Listener {
	private static final String TITLE = "Confirmed Allocations";

	/**
	 * Static and shared by every panel; each number is the message field the column reads, and
	 * both amount columns also pass the field of their matching currency column.
	 */
	private static XTableColumn[] columns = { new XTableColumn("Time", 110, RenditorFactory.getTimeRenditor()), new XTableColumn("Account", 24),
			new XTableColumn("Acct Short", 145, new XTableRenditor(2)), new XTableColumn("Side", 26),
			new XTableColumn("Amount", 1101, 1100, RenditorFactory.getAmountRenditor()), new XTableColumn("Ccy", 1100),
			new XTableColumn("Contra Ccy", 1102), new XTableColumn("Contra Amount", 1104, 1102, RenditorFactory.getAmountRenditor()),
			new XTableColumn("All-In Rate", 1124, RenditorFactory.getRateRenditor(false)), new XTableColumn("Tenor", 1103), new XTableColumn("Stl Date", 1105) };

	private final FxTradingFrame frame;
	private final XTable table;
	private final XTableModel<FxAllocation> model = new XTableModel<FxAllocation>(columns);

	private static final String LID = ".viewAllocations";

	public FxAllocationsTablePanel(FxTradingFrame frame) {
		this.frame = frame;
		table = new XTable(model);

		JScrollPane scrollPane = new JScrollPane(table);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
		// The frame keeps this panel as a listener until cleanup is called.
		frame.addMsgListener(this);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With a sorter installed, view row indices can differ from model indices.
		table.setRowSorter(new DefaultXTableRowSorter(model));
		setBorder(frame.getDefaultBorder(TITLE));
	}

	public void addSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().addListSelectionListener(listener);
	}

	public void removeSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().removeListSelectionListener(listener);
	}

	/**
	 * The index goes straight to the model, so a view index taken from the selection must be
	 * converted to a model index first.
	 */
	public FxAllocation getRow(int index) {
		return model.getRow(index);
	}

	public void cleanup() {
		Log.put(this, 6L, "disposed");
		frame.removeMsgListener(this);
	}

	public void dataReceived(FxAllocationMsgHandler.EventType eventType, OEMessage msg) {
		// A null message, a message without field 60, or no selected account all lead to the early
		// return below.
		Long acct = msg == null ? null : msg.getLongValue(Integer.valueOf(60));
		if (acct == null || frame.getSelectedAccountNumber() == null || acct.longValue() != frame.getSelectedAccountNumber().longValue()) {
			return;
		}
		if (eventType == FxAllocationMsgHandler.EventType.ALLOC) {
			Log.put(this, 9L, "alloc received");
			FxAllocation row = new FxAllocation(frame, msg);
			row.setEditable(false);
			model.addRow(row);
			// The new row is always last in the model, so only that index is reported as inserted.
			int i = model.getRowCount() - 1;
			model.fireTableRowsInserted(i, i);
		} else if (eventType == FxAllocationMsgHandler.EventType.ALLOC_DELETED) {
			Log.put(this, 9L, "alloc deletion received");
			// Field 237 identifies which allocation row to remove.
			Long rowId = msg.getLongValue(237);
			if (rowId != null)
				model.deleteRowById(rowId);
			else
				Log.err("Delete failed, expecting iOE_ALLOCATION_ID in message", null);
		} else if (eventType == FxAllocationMsgHandler.EventType.ALLOC_COMPLETE) {
			Log.put(this, 9L, "alloc fetch complete");
			// The view index is taken before the model is cleared so the selection can be put back
			// after the rebuild.
			int idx = table.getSelectedRow();
			model.deleteAll();
			for (OEMessage m : this.frame.getMsgHandler().getAllocations()) {
				FxAllocation row = new FxAllocation(frame, m);
				row.setEditable(false);
				model.addRow(row);
			}
			if (model.getRowCount() == 0)
				model.fireTableDataChanged();
			else {
				// Clamps the old index into the new range: row 5 with 3 rows left selects row 2,
				// and no selection (-1) selects row 0.
				idx = Math.min(Math.max(idx, 0), model.getRowCount() - 1);
				table.setRowSelectionInterval(idx, idx);
			}
		}
	}

	public void saveLayout(String name, SettingsData layout) {
		Log.put(this, 3L, "save layout = " + name);
		table.saveLayout(name + LID, layout);
	}

	public void loadLayout(String name, SettingsData layout) {
		Log.put(this, 3L, "load layout = " + name);
		table.loadLayout(name + LID, layout);
	}

	public void setOEConnectionStatus(boolean isConnected) {
		Log.put(this, 1L, "oe connected= " + isConnected);
		// A true status leaves the rows as they are.
		if (!isConnected) {
			model.deleteAll();
			model.fireTableDataChanged();
		}
	}
}
