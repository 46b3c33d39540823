/*
 * Shows the bunched FX trades for the frame's selected account in a sortable table that allows one
 * selected row at a time, with a right-click item that opens an allocation dialog for the selected
 * trade. Frame message events are filtered by field 60 against the selected account. BUNCHED_ORDER
 * adds or replaces one row by its row id, and BUNCHED_ORDER_COMPLETE rebuilds the model from the
 * handler's stored bunched trades and restores a clamped selection. The inner row class turns raw
 * message fields into display text: the account name, the allocated percentage, the settlement
 * date and the rates.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.xtable.AlignCharRenditor;
import com.rentazo.fa.view.common.ui.xtable.RenditorFactory;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRowMessage;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.fx.ui.DefaultXTableRowSorter;
import com.rentazo.fa.view.oe.fx.ui.PctAllocatedRenderer;
import com.rentazo.fa.view.oe.renderers.SettlementDateOETableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

public class FxBunchedOrderTablePanel extends JPanel implements FxAllocationMsgHandler.Listener {
	public static final String TITLE = "Trades";
	private static final String MENU_ALLOCATE = "Allocate...";
	private static final String ALLOCATE_DLG_TITLE = "Allocate FX";
	private static final String BTN_CLOSE = "Close";
	private static final String ORDER_ID = "Order ID";
	private static final String SPOT_RATE = "Spot Rate";
	private static final String FWD_PTS = "Fwd Pts";
	private static final String DEAL_RATE = "Deal Rate";
	private static final String CCY_PAIR = "Ccy Pair";
	private static final String CCY_AMOUNT = "Dealt Amount";
	private static final String CCY = "Dealt Ccy";
	private static final String STL_DATE = "Stl Date";
	private static final String USER_NAME = "User Name";

	/**
	 * With this pattern zero would print as ".0", which is why the percentage code writes "0"
	 * itself.
	 */
	private static DecimalFormat pctFormat = new DecimalFormat("#.0");

	/**
	 * The column order matters: toString reads columns by position, 5 for Side, 10 and 11 for the
	 * dealt amount and currency, 12 and 13 for the contra amount and currency.
	 */
	private static XTableColumn[] tradeColumns = { new XTableColumn("Time", 110, RenditorFactory.getTimeRenditor()),
			new XTableColumn(ORDER_ID, 17), new XTableColumn("Account", 60), new XTableColumn("% Alloc'd", 1301, null, new PctAllocatedRenderer()),
			new XTableColumn("Tenor", 1103), new XTableColumn("Side", 26),
			new XTableColumn(SPOT_RATE, 1132, new AlignCharRenditor(0.3f, '.')), new XTableColumn(FWD_PTS, 1109, new AlignCharRenditor(0.4f, '.')),
			new XTableColumn(DEAL_RATE, 1124, new AlignCharRenditor(0.3f, '.')), new XTableColumn(CCY_PAIR, 1107),
			new XTableColumn(CCY_AMOUNT, 1101, 1100, RenditorFactory.getAmountRenditor()), new XTableColumn(CCY, 1100),
			new XTableColumn("Contra Amount", 1104, 1102, RenditorFactory.getAmountRenditor()), new XTableColumn("Contra Ccy", 1102), new XTableColumn(STL_DATE, 1105),
			new XTableColumn(USER_NAME, 9) };

	/**
	 * One default width per trade column, in the same order; both arrays hold 16 entries.
	 */
	private int[] defaultWidths = { 70, 130, 70, 100, 150, 80, 100, 150, 150, 150, 110, 110, 110, 100, 100, 100 };

	FxTradingFrame frame;
	XTable table;
	XTableModel<FxBunchedOrderRow> model;

	private static final String BUNCHED_LID = ".bunchedOrder";

	public FxBunchedOrderTablePanel(FxTradingFrame frame) {
		this.frame = frame;
		model = new XTableModel<FxBunchedOrderRow>(tradeColumns);
		table = new XTable(model, defaultWidths);
		table.setName("fx.table");
		JScrollPane spTrades = new JScrollPane(table);
		setLayout(new BorderLayout());
		add(spTrades, BorderLayout.CENTER);
		spTrades.getViewport().setBackground(LAFSettings.getPanelBgColor());
		frame.addMsgListener(this);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowSorter(new DefaultXTableRowSorter(model));
	}

	public void addSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().addListSelectionListener(listener);
	}

	public void removeSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().removeListSelectionListener(listener);
	}

	public FxBunchedOrderRow getRow(int index) {
		return model.getRow(index);
	}

	public void cleanup() {
		frame.removeMsgListener(this);
	}

	public void dataReceived(FxAllocationMsgHandler.EventType eventType, OEMessage msg) {
		Long acct = msg == null ? null : msg.getLongValue(Integer.valueOf(60));
		if (acct == null || this.frame.getSelectedAccountNumber() == null || acct.longValue() != this.frame.getSelectedAccountNumber().longValue()) {
			return;
		}
		if (eventType == FxAllocationMsgHandler.EventType.BUNCHED_ORDER) {
			addOrReplaceBunchedOrder(msg);
			// The first row is selected once the table holds exactly one row, which also happens
			// when a lone row is replaced.
			if (model.getRowCount() == 1)
				table.setRowSelectionInterval(0, 0);
		} else if (eventType == FxAllocationMsgHandler.EventType.BUNCHED_ORDER_COMPLETE) {
			// The view index is saved before clearing; it is clamped below so that -1 selects row
			// 0 and an index past the end selects the last row.
			int idx = table.getSelectedRow();
			model.deleteAll();
			for (OEMessage m : this.frame.getMsgHandler().getBunchedTrades()) {
				addOrReplaceBunchedOrder(m);
			}

			if (model.getRowCount() == 0)
				model.fireTableDataChanged();
			else {
				idx = Math.min(Math.max(idx, 0), model.getRowCount() - 1);
				table.setRowSelectionInterval(idx, idx);
			}
		}
	}

	/**
	 * Rows are keyed by the row id taken from the message, so a repeated id replaces the existing
	 * row instead of adding a second one.
	 */
	private void addOrReplaceBunchedOrder(OEMessage msg) {
		FxBunchedOrderRow row = new FxBunchedOrderRow(msg);

		if (model.contains(row.getRowId())) {
			Log.put(this, 8L, "replacing bunched order row= " + row.getRowId());
			model.replaceRow(row.getRowId(), row);
		} else {
			Log.put(this, 8L, "adding bunched order row= " + row.getRowId());
			model.addRow(row);
		}

	}

	public void saveLayout(String name, SettingsData layout) {
		Log.put(this, 3L, "save layout = " + name);
		table.saveLayout(name + BUNCHED_LID, layout);
	}

	public void loadLayout(String name, SettingsData layout) {
		Log.put(this, 3L, "load layout = " + name);
		table.loadLayout(name + BUNCHED_LID, layout);
	}

	public void setOEConnectionStatus(boolean isConnected) {
		Log.put(this, 1L, "oe connected= " + isConnected);
		if (!isConnected) {
			model.deleteAll();
			model.fireTableDataChanged();
		}
	}

	/**
	 * Wraps one bunched-trade message and overrides display values per column, and it repaints its
	 * own table row when it receives a rate update.
	 */
	public class FxBunchedOrderRow extends XTableRowMessage implements PropertyChangeListener {

		String accountName = "";

		public FxBunchedOrderRow(OEMessage msg) {
			super(msg);
			setFlags(1l);
		}

		@Override
		public JPopupMenu getRightClickMenu(XTableColumn col) {
			JPopupMenu menu = super.getRightClickMenu(col);
			if (menu == null)
				menu = new JPopupMenu();

			JMenuItem item = new JMenuItem(MENU_ALLOCATE);

			// The item acts on the table's currently selected row, converted from a view to a
			// model index because the sorter may reorder rows.
			int selectedIndex = table.getSelectedRow();
			FxBunchedOrderRow selectedRow = model.getRow(table.convertRowIndexToModel(selectedIndex));
			item.addActionListener(new ShowAllocateDialogActionListener(selectedRow));

			menu.add(item);

			return menu;

		}

		@Override
		public String toString() {
			// Any side other than "SELL" gets "SELL" as its contra side; side BUY with dealt
			// 1000000 EUR and contra 1100000 USD reads "BUY 1000000 EUR, SELL 1100000 USD", using
			// each value's own text.
			String side = this.getValueAt(tradeColumns[5]).toString();
			String contraSide = (side.equals("SELL")) ? "BUY" : "SELL";
			side += " " + this.getValueAt(tradeColumns[10]) + " " + this.getValueAt(tradeColumns[11]) + ", ";
			side += contraSide + " " + this.getValueAt(tradeColumns[12]) + " " + this.getValueAt(tradeColumns[13]);

			return side;
		}

		@Override
		public Object getValueAt(XTableColumn col) {
			Object value = super.getValueAt(col);

			if (col.isNamed("Account")) {
				// account name is looked up once and cached for the row
				if (accountName.isEmpty()) {
					// The account column holds the account number as text; a null account or a
					// failed lookup is caught and leaves the name empty, so the lookup runs again
					// on the next call.
					int acctNo = Integer.valueOf((String) value);
					OEMessageAccount acct = OEServerConnection.getAccountCollection().getAccount(acctNo);
					try {
						accountName = acct.getDisplayName();
					} catch (Exception e) {
						System.out.println("no acct name found for: " + value);
					}
				}
				value = accountName;
			} else if (col.isNamed("% Alloc'd")) {
				OEFieldDouble dealtAmount = (OEFieldDouble) this.getMessage().findField(1101);
				OEFieldDouble allocatedAmount = (OEFieldDouble) this.getMessage().findField(1301);

				if (dealtAmount == null || allocatedAmount == null)
					return value;

				// Allocated 250000 of 1000000 dealt gives 25.0, which a SELL side turns into -25.0
				// and the format shows as "-25.0".
				Double pct = allocatedAmount.getDataAsDouble() / dealtAmount.getDataAsDouble() * 100d;
				// Side has no override branch, so this recursive call returns the plain message
				// value.
				String side = this.getValueAt(model.getColumn("Side")).toString();
				if (side.equalsIgnoreCase("SELL"))
					pct *= -1;

				if (pct.doubleValue() == 0)
					value = "0";
				else
					value = pctFormat.format(pct);
			} else if (col.isNamed(STL_DATE)) {
				value = SettlementDateOETableCellRenderer.getDisplayString(value.toString());
			} else if (col.isNamed(DEAL_RATE) || col.isNamed(SPOT_RATE)) {
				// Field 1107 is the same field shown in the Ccy Pair column; the rate and pair go
				// through Ccy.getRateParts and its three parts are joined back into a single
				// string.
				String rateSymbol = this.getMessage().getString(1107);
				Double rate = this.getMessage().getDoubleValue(col.getOeFieldId());

				String[] parts = Ccy.getRateParts(rateSymbol, rate);
				value = parts[0] + parts[1] + parts[2];
			}

			return value;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only RATE_UPDATE events repaint, and a row index past the table's row count is
			// skipped, for example after the model has been cleared.
			if (!evt.getPropertyName().equals("RATE_UPDATE") || getRowIndex() >= table.getRowCount())
				return;

			model.fireTableRowsUpdated(getRowIndex(), getRowIndex());
		}

	}

	/**
	 * Opens the allocation dialog for the row it was created with, which is the row selected when
	 * the menu was built.
	 */
	class ShowAllocateDialogActionListener implements ActionListener {

		FxBunchedOrderRow row;

		public ShowAllocateDialogActionListener(FxBunchedOrderRow row) {
			this.row = row;
		}

		public void actionPerformed(ActionEvent e) {
			// The allocation panel is built from the row's message at click time.
			final FxAllocatePanel p = new FxAllocatePanel(frame, row.getMessage());
			String[] btn = new String[] { BTN_CLOSE };

			View.changeFontStatic(p, frame.getView().getFont());

			// make the dialog that hosts the panel resizable
			p.addHierarchyListener(new HierarchyListener() {
				// JOptionPane creates its dialog only when it is shown, so the hosting Dialog can
				// be found here once the panel is added to it.
				public void hierarchyChanged(HierarchyEvent e) {
					Window window = SwingUtilities.getWindowAncestor(p);
					if (window instanceof Dialog) {
						Dialog dialog = (Dialog) window;
						if (!dialog.isResizable())
							dialog.setResizable(true);
					}
				}
			});

			// -1 is JOptionPane's plain-message type, so no icon appears; the only button is Close
			// and the returned choice is not used.
			JOptionPane.showOptionDialog(table, p, ALLOCATE_DLG_TITLE, JOptionPane.YES_NO_OPTION, -1, null, btn, btn[0]);
		}
	}
}
