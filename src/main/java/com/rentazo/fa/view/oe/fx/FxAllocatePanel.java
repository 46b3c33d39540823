/*
 * Swing panel for splitting one FX trade across allocation accounts, with a table of allocation
 * rows, a summary of trade, allocated and remaining amounts, a keypad deal pad and action buttons.
 * setTradeToAllocate loads a trade and builds rows from the message handler's existing
 * allocations. Edits come from table cells, the deal pad, the mark-up spinner or the
 * allocate-remaining button, and each one ends in recalc. recalc sums the signed row amounts,
 * refreshes the summary and decides whether confirming is allowed. Confirmed rows go back through
 * the frame's message handler, and its callbacks to dataReceived replace or rebuild rows.
 * currentTrade, currentBunchId, remainingAmount, remainingSide, lastSelectedAlloc and isRecalc are
 * shared across these paths.
 */
package com.rentazo.fa.view.oe.fx;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.msg.FxTrading.FxTrade;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.xtable.DoubleRenditor;
import com.rentazo.fa.view.common.ui.xtable.RenditorFactory;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.oe.fx.ui.ButtonPanel;
import com.rentazo.fa.view.oe.fx.ui.PctAllocatedRenderer;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the action listener for the button panel and the deal pad, and registers itself with the
 * frame as the allocation message listener so server updates reach dataReceived.
 */
public class FxAllocatePanel extends JPanel implements ActionListener,
		FxAllocationMsgHandler.Listener {
	private static final String ALLOCATION_PANEL_TITLE = "Allocations";
	private static final String AMOUNT_COL_HDR = " Amount";
	private static final String SIDE_COL_HDR = " Side";
	private static final String TOTAL_REMAINING_TOOLTIP = "Click to add this amount to current row";
	private static final String CONFIRM_DELETE_TITLE = "Confirm Delete";
	private static final String CONFIRM_DELETE_TEXT = "This allocation has been confirmed.\r\nAre you sure you want to delete it?";
	private static final String BTN_NEXT = "Next";
	private static final String BTN_DELETE = "Delete Row";
	private static final String BTN_ADD = "Add Row";
	private static final String BTN_CONFIRM = "Confirm Allocations";
	private static final String EMPTY = "";
	private static final String P_L_LABEL = "P&L";

	
	/**
	 * The mark-up column uses this shared instance because the constructor later gives it a
	 * spinner model and a change listener that writes into the selected row.
	 */
	private final DoubleRenditor markupRenditor = new DoubleRenditor();

	private final XTableColumn statusCol = new XTableColumn("Status",
			new XTableRenditor(4));
	private final XTableColumn acctCol = new XTableColumn("Account",
			new XTableRenditor(2));
	private final XTableColumn acctShortCol = new XTableColumn("Acct Short",
			new XTableRenditor(2));
	private final XTableColumn sideCol = new XTableColumn("Side");
	private final XTableColumn amtCol = new XTableColumn("Amount",
			RenditorFactory.getAmountRenditor());
	private final XTableColumn contraCol = new XTableColumn("Contra Amount",
			RenditorFactory.getAmountRenditor());
	private final XTableColumn pctCol = new XTableColumn("% Alloc'd", (TableCellEditor) null,
			new PctAllocatedRenderer());
	private final XTableColumn dealRateCol = new XTableColumn("Deal Rate",
			RenditorFactory.getRateRenditor(false));
	private final XTableColumn markUpTypeCol = new XTableColumn("Mark-up Type");
	private final XTableColumn markUpCol = new XTableColumn("Mark-up",
			markupRenditor);
	private final XTableColumn rateCol = new XTableColumn("All-In Rate",
			RenditorFactory.getRateRenditor(false));
	/**
	 * Column order here sets the model column indexes that getColIndex returns and that the table
	 * listener, handleDealPadEvent and setValueAt compare against.
	 */
	private final XTableColumn allocColumns[] = { statusCol, acctCol, acctShortCol, sideCol,
			amtCol, contraCol, pctCol, dealRateCol, markUpTypeCol, markUpCol, rateCol };

	private final FxTradingFrame frame;

	/**
	 * Null when no trade is selected. recalc, confirmAllocations and getSignedAmount check for
	 * null and do nothing useful in that case.
	 */
	private FxTrade currentTrade;

	/**
	 * Read from the selected trade message. dataReceived compares it with the same field of
	 * incoming messages to decide whether an update belongs to the displayed trade.
	 */
	private Long currentBunchId;
	private final SummaryPanel summaryPanel = new SummaryPanel();
	private final XTable allocTable;
	private FxAllocatePanel.AllocTableModel allocModel;
	private FxDealPad dealPad;
	private JSplitPane splitPane;
	private static final String SPLIT_PANE_DIV_LID = ".split";
	private static final String ALLOC_PANEL_LID = ".allocPanel";
	private ButtonPanel btnPanel;
	/**
	 * Updated by the selection listener only when a selection settles. The allocate-remaining
	 * button uses it, so that button still targets the last chosen row after focus moves to the
	 * button.
	 */
	private int lastSelectedAlloc = -1;
	/**
	 * Set true for the whole of recalc, so table-model updates fired while it runs do not start
	 * another recalc.
	 */
	private boolean isRecalc = false;
	/**
	 * Parses the typed amount strings in recalc using the default locale's grouping and decimal
	 * symbols, so "1,000,000" parses as 1000000.
	 */
	private DecimalFormat inputAmountFormat = new DecimalFormat();
	/**
	 * Both are written by recalc and read by the allocate-remaining button, so they describe the
	 * totals as of the last recalc.
	 */
	private Double remainingAmount;
	private String remainingSide;

	public FxAllocatePanel(FxTradingFrame frame, OEMessage initialTrade) {
		this.frame = frame;
		this.allocModel = new FxAllocatePanel.AllocTableModel(allocColumns);
		this.allocTable = new XTable(allocModel);
		this.allocTable.setName("table.alloc");
		this.allocTable.setEnableScrollablePopups(true);
		this.allocTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.allocTable.setRowHeightPadding(4);

		String[] actions = { BTN_NEXT };
		// The deal pad offers a single Next action. Its key presses arrive in actionPerformed as
		// FxDealPadEvent instances.
		this.dealPad = new FxDealPad(frame, actions, this, false, false, false);

		String[] buttons = { BTN_ADD, BTN_DELETE, BTN_CONFIRM };
		int[] mnemonics = { KeyEvent.VK_A, KeyEvent.VK_D, KeyEvent.VK_C };
		btnPanel = new ButtonPanel(this, buttons, mnemonics);

		// add sub-panels
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(btnPanel, BorderLayout.CENTER);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(summaryPanel, BorderLayout.NORTH);
		tablePanel.add(allocTable.getAnimatedScrollPaneLayer(),
				BorderLayout.CENTER);
		tablePanel.add(bottomPanel, BorderLayout.SOUTH);

		this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		this.splitPane.add(tablePanel);
		this.splitPane.add(this.dealPad);
		this.splitPane.setOneTouchExpandable(true);
		this.splitPane.setDividerSize(8);
		this.splitPane.setResizeWeight(1);

		JPanel allocPanel = new JPanel(new BorderLayout());
		allocPanel.add(this.splitPane, BorderLayout.CENTER);
		allocPanel.setBorder(getBorder(ALLOCATION_PANEL_TITLE));
		
		// Called before the selection, table-model and spinner listeners are attached, so building
		// the first rows here does not trigger them.
		setTradeToAllocate(initialTrade);

		// Once the table is left, focus moves on to the Add Row button.
		this.allocTable.setNextComponent(this.btnPanel.getButton(BTN_ADD));

		// add the content
		setLayout(new BorderLayout(5, 5));
		// Only the split pane is added to this panel. allocPanel, with its titled border, is built
		// but never placed in the hierarchy.
		add(this.splitPane, BorderLayout.CENTER);

		this.allocTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (!e.getValueIsAdjusting()) {
							lastSelectedAlloc = allocTable.getSelectedRow();
						}
					}
				});
		allocModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// Recalculates only for cell updates in the Side or Amount columns. Other columns
				// and row inserts or deletes are ignored here, and the isRecalc guard stops
				// re-entry from within recalc.
				if (!isRecalc
						&& e.getType() == TableModelEvent.UPDATE
						&& (e.getColumn() == sideCol.getColIndex() || e
								.getColumn() == amtCol.getColIndex())) {
					recalc();
				}
			}
		});
		// The spinner allows mark-ups from -1,000,000 to 1,000,000 in steps of 1.0, starting at 0.
		markupRenditor.setSpinnerModel(new SpinnerNumberModel(0.0, -1e6, 1e6, 1.0));
		markupRenditor.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Assumes a row is selected while the spinner edits. The value is stored on that
				// row's mark-up column before totals are recomputed.
				FxAllocation alloc = allocModel.getRow(allocTable.getSelectedRow());
				alloc.setValueAt(((JSpinner) e.getSource()).getValue(), markUpCol);
				recalc();
			}
		});
		frame.addMsgListener(this);
	}

	/**
	 * Clears all state first, so a null message leaves an empty table with blank summary labels.
	 * Otherwise it copies the message into a new FxTrade, then rebuilds the rows and recomputes
	 * totals.
	 */
	public void setTradeToAllocate(OEMessage selectedTrade ) {
		this.currentTrade = null;
		this.currentBunchId = null;
		this.allocModel.deleteAll();
		this.allocTable.clearCellToAnimate();
		
		if (selectedTrade != null) {
			this.currentTrade = new FxTrade();
			this.currentTrade.fromOEMessage(selectedTrade);
			this.currentBunchId = selectedTrade.getLongValue(85);
		}

		this.summaryPanel.setTrade(currentTrade);

		// put the trading currency code into the header
		TableColumnModel cols = this.allocTable.getColumnModel();
		// Every column whose identifier contains "Side" or "Amount", including "Contra Amount",
		// gets its header from getColumnName so it shows the trade's currency code above the
		// label.
		for (int i = 0; i < cols.getColumnCount(); i++) {
			TableColumn col = cols.getColumn(i);
			String name = col.getIdentifier().toString();
			if (name.indexOf(SIDE_COL_HDR.trim()) >= 0
					|| name.indexOf(AMOUNT_COL_HDR.trim()) >= 0)
				col.setHeaderValue(this.allocModel.getColumnName(col
						.getModelIndex()));
		}
		// The headers now hold HTML with a line break, so the table must size them for two lines.
		allocTable.setHasMultiLineColumnHeader(true);

		FxAllocationMsgHandler handler = frame.getMsgHandler();
		List<OEMessage> acctList = handler.getAllocationAccounts();
		// With no bunch id there is nothing to look up, so an empty list stands in and only the
		// starter row below can appear.
		List<OEMessage> allocs = this.currentBunchId == null ? new ArrayList<OEMessage>()
				: handler.getAllocationsForTrade(this.currentBunchId
						.longValue());

		// for each acct, add the existing allocs of this trade
		for (OEMessage msg : acctList) {
			String allocAcct = msg.getString(24);
			boolean found = false;

			// if there is an alloc for this acct, add it
			for (OEMessage allocMsg : allocs) {
				String acct = allocMsg.getString(24);
				if (acct.equals(allocAcct)) {
					FxAllocation alloc = new FxAllocation(this.frame, allocMsg);
					allocModel.addRow(alloc);
					found = true;
				}
			}
		}

		// insert first row if none yet
		if (allocModel.getRowCount() == 0 && acctList != null && acctList.size() > 0) {
			OEMessage msg = acctList.get(0);
			String allocAcct = msg.getString(24);
			addRow(allocAcct);
		}
		
		// update summary panel fields
		this.recalc();

		// Tells the table that all the rows and the HTML header names may have changed.
		this.allocModel.fireTableDataChanged();
		
		this.summaryPanel.revalidate();
		
		// Selecting row 0 also seeds lastSelectedAlloc so the allocate-remaining button has a
		// target straight away.
		if (this.allocModel.getRowCount() > 0) {
			this.allocTable.setRowSelectionInterval(0, 0);
			this.lastSelectedAlloc=0;
		}
	}

	/**
	 * Creates a blank allocation based on the current trade, fills in the account and its short
	 * name from the message handler, appends it and selects the new last row.
	 */
	private void addRow(String allocAcct) {
		FxAllocation alloc = new FxAllocation(this.currentTrade);
		alloc.setAccount(allocAcct);
		alloc.setAccountShortName(this.frame.getMsgHandler().getAccountShortName(allocAcct));
		allocModel.addRow(alloc);
		allocTable.setRowSelectionInterval(allocTable.getRowCount()-1, allocTable.getRowCount()-1);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
	}

	// workspace methods
	public void saveLayout(String name, SettingsData layout) {
		Log.put(this, 3, "saving layout: " + name);
		if (this.splitPane != null)
			layout.putInt(name + SPLIT_PANE_DIV_LID,
					this.splitPane.getDividerLocation());
		allocTable.saveLayout(name + ALLOC_PANEL_LID, layout);
	}

	// workspace methods
	public void loadLayout(String name, SettingsData layout) {
		Log.put(this, 3, "loading layout: " + name);
		// -1 marks a missing setting, and in that case the divider keeps its current position.
		int loc = layout.getInt(name + SPLIT_PANE_DIV_LID, -1);
		if (loc > -1)
			this.splitPane.setDividerLocation(loc);
		allocTable.loadLayout(name + ALLOC_PANEL_LID, layout);
	}

	/**
	 * Sums every row that has a side and a non-empty amount. Amounts are signed so that BUY is
	 * positive and SELL is negative, while contra amounts get the opposite sign. It then updates
	 * the allocated and remaining labels, the allocate-remaining button and the Confirm button.
	 */
	private void recalc() {
		Double allocTotal = 0.0;
		Double contraTotal = 0.0;

		// With no trade, both buttons are disabled and the method returns before isRecalc is set.
		if (this.currentTrade == null) {
			if (btnPanel != null){
				btnPanel.getButton(BTN_CONFIRM).setEnabled(false);
			}
			this.summaryPanel.btnTotalRemaining.setEnabled(false);
			this.summaryPanel.btnTotalRemaining.setText(EMPTY);
			Log.put(this, 5, "trade is null");
			return;
		}

		this.isRecalc = true;
		int needConfirmCount = 0;
		FxTrade t = currentTrade;

		for (FxAllocation alloc : allocModel.getRows()) {
			// A row needs confirming if it is New and not entirely blank, or if it is Edited.
			// Confirmed rows do not count.
			if (alloc.getStatus() == FxAllocation.Status.New
					&& !alloc.isAllBlank()
					|| alloc.getStatus() == FxAllocation.Status.Edited) {
				needConfirmCount++;
			}

			if (alloc.getSide() != null && alloc.getAmountString() != null
					&& alloc.getAmountString().trim().length() > 0) {
				try {
					Double allocAmount = this.inputAmountFormat.parse(
							alloc.getAmountString()).doubleValue();
					Double contraAmount = alloc.getContraAmount();
					// Example: a BUY row of 400,000 with contra 440,000 adds +400,000 to
					// allocTotal and -440,000 to contraTotal. A SELL row adds -400,000 and
					// +440,000.
					if (alloc.isBuy())
						contraAmount *= -1;
					else
						allocAmount *= -1;
					allocTotal += allocAmount;
					contraTotal += contraAmount;
					
					// The share is taken against the signed trade amount. A BUY 400,000 row on a
					// BUY 1,000,000 trade gives 0.4, and a SELL row on the same trade gives -0.4.
					alloc.setPct(allocAmount / getSignedAmount());

					Log.put(this, 5, alloc.toString());

				} catch (Exception ex) {
					Log.err(this,
							"Exception re-calculating allocation totals "
									+ ex.toString());
				}
			}
		}

		int ccyDecimals = Ccy.getCcy(t.getFxCcy()).getDecimals();
		int contraDecimals = Ccy.getCcy(t.getFxContraCcy()).getDecimals();

		// Rounding each total to its currency's number of decimals keeps the small floating-point
		// residue of repeated additions out of the remaining figures.
		allocTotal = Util.round(allocTotal, ccyDecimals);
		contraTotal = Util.round(contraTotal, contraDecimals);

		Log.put(this, 5,
				"Trade amt: " + getSignedAmount() + ", contra amt: "
						+ t.getFxContraAmount());
		Log.put(this, 5, "Alloc amt: " + allocTotal + ", contra amt: "
				+ contraTotal);

		// allocated
		String zero = Ccy.formatAmount(t.getFxCcy(), 0.0);
		String text = zero;
		if (Math.abs(allocTotal) > 0.001) {
			String side = allocTotal < 0 ? "SELL" : "BUY";
			text = side + " "
					+ Ccy.formatAmount(t.getFxCcy(), Math.abs(allocTotal));
		}

		// allocated
		summaryPanel.lblCcyAllocated.setText(Ccy.formatAmount(t.getFxCcy(),
				Math.abs(allocTotal)));
		summaryPanel.lblContraAllocated.setText(Ccy.formatAmount(t
				.getFxContraCcy(), Math.abs(contraTotal)));

		// remaining
		remainingAmount = getSignedAmount();
		Double remainingContra = t.getFxContraAmount();
		// The contra side of a BUY trade is paid out, so the contra starting value is negated to
		// match the sign used for row contra totals.
		if (t.getSide().equalsIgnoreCase("BUY")){
			remainingContra *= -1;
		}
		remainingAmount -= allocTotal;
		remainingContra -= contraTotal;
		Log.put(this, 5, "Remaining amt: " + remainingAmount + ", contra amt: "
				+ remainingContra);

		text = zero;
		remainingSide = remainingAmount < 0 ? "SELL" : "BUY";
		// Anything within 0.001 counts as fully allocated. The same tolerance is used for the
		// allocate-remaining button's own check.
		boolean isZero = Math.abs(remainingAmount) < 0.001;
		if (!isZero) {
			text = this.remainingSide
					+ " "
					+ Ccy
							.formatAmount(t.getFxCcy(), Math
									.abs(remainingAmount));
			summaryPanel.btnTotalRemaining.setText("Allocate Remaining "
					+ currentTrade.getFxCcy());
		}

		summaryPanel.btnTotalRemaining.setEnabled(!isZero);
		summaryPanel.lblCcyRemaining.setText(Ccy.formatAmount(t.getFxCcy(),
				remainingAmount));
		summaryPanel.lblPnL.setText(String.format("(%s %s)",P_L_LABEL, t.getFxContraCcy()));
		// Reads the numeric-format default, so a negative remaining contra amount is shown in
		// parentheses instead of with a minus sign.
		boolean showNegativeInParens = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.view.numeric.format.neg.paren"));
		if (remainingContra < 0 && showNegativeInParens){
			summaryPanel.lblContraRemaining.setText("(" + Ccy.formatAmount(t.getFxContraCcy(), Math.abs(remainingContra)) + ")");
		}
		else{
			summaryPanel.lblContraRemaining.setText(Ccy.formatAmount(t.getFxContraCcy(), remainingContra));
		}

		// Confirm is enabled only while connected, with at least one row needing confirmation and
		// nothing left to allocate.
		boolean isConfirmable = frame.isOEConnected() && needConfirmCount > 0
				&& isZero;
		btnPanel.getButton(BTN_CONFIRM).setEnabled(isConfirmable);

		Log.put(this, 5, "allocated: " + allocTotal + ", text=" + text);
		this.isRecalc = false;
	}

	private Border getBorder(String title) {
		return BorderFactory.createCompoundBorder(new NTitledBorder(title),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Table model whose column headers include the trade's currency codes, and which fills in the
	 * account short name automatically when the account changes.
	 */
	class AllocTableModel extends XTableModel<FxAllocation> {
		public AllocTableModel(XTableColumn[] columns) {
			super(columns);
		}

		/**
		 * Example: for a trade whose currency is EUR, "Amount" becomes "<html>EUR<br />
		 * Amount</html>". "Contra Amount" uses the contra currency instead. Without a trade, plain
		 * names are returned.
		 */
		public String getColumnName(int i) {
			String name = this.columns[i].getName();
			if (currentTrade != null) {
				if (name.equals("Side"))
					name = "<html>" + currentTrade.getFxCcy() + "<br />"
							+ SIDE_COL_HDR + "</html>";
				else if (name.equals("Amount"))
					name = "<html>" + currentTrade.getFxCcy() + "<br />"
							+ AMOUNT_COL_HDR + "</html>";
				else if (name.equals("Contra Amount"))
					name = "<html>" + currentTrade.getFxContraCcy() + "<br />"
							+ AMOUNT_COL_HDR + "</html>";
			}
			return name;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIdx, int colIdx){
			super.setValueAt(aValue, rowIdx, colIdx);
			
			// The short-name column is written with the superclass setter, so this override does
			// not run again for that write.
			if (getColumnName(colIdx).equals("Account")){
				String shortName = frame.getMsgHandler().getAccountShortName((String)aValue);
				int shortNameIndex = acctShortCol.getColIndex();
				super.setValueAt(shortName, rowIdx, shortNameIndex);
			}
		}
	}

	// //////////// Actions ////////////////
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		if (BTN_CONFIRM.equals(command)) {
			confirmAllocations();
		} else if (BTN_DELETE.equals(command)) {
			deleteCurrentRow();
		} else if (BTN_ADD.equals(command)) {
			addRow();
		} else if (ev instanceof FxDealPadEvent) {
			handleDealPadEvent(ev.getID(), command);
		}
	}

	/**
	 * Checks every fully filled row, collecting error text from each. Any invalid row shows a
	 * dialog and sends nothing. Otherwise Edited rows are passed to deleteAllocations first, then
	 * a list also holding the New rows goes to addAllocations, and the table is cleared.
	 */
	private void confirmAllocations() {
		if (currentTrade == null)
			return;

		List<FxAllocation> allocs = new ArrayList<FxAllocation>();
		StringBuffer errors = new StringBuffer();
		boolean hasErrors = false;

		for (FxAllocation alloc : allocModel.getRows()) {
			// Rows with any blank field are skipped silently instead of being reported as errors.
			if (!alloc.isAnyBlank()) {
				if (alloc.isEntryValid(errors))
					allocs.add(alloc);
				else
					hasErrors = true;
			}
		}

		if (hasErrors) {
			JOptionPane.showMessageDialog(this, errors.toString());
		} else {
			List<FxAllocation> list = new ArrayList<FxAllocation>();
			for (FxAllocation alloc : allocs) {
				if (alloc.getStatus() == FxAllocation.Status.Edited)
					list.add(alloc);
			}
			// Edited allocations are removed before the add call sends the current values.
			frame.getMsgHandler().deleteAllocations(list);

			for (FxAllocation alloc : allocs) {
				if (alloc.getStatus() == FxAllocation.Status.New)
					list.add(alloc);
			}
			frame.getMsgHandler().addAllocations(list,
					currentTrade.getOeMessage());
			// The table is emptied, and it is filled again when the handler's later events call
			// dataReceived or setTradeToAllocate.
			allocModel.deleteAll();
		}
	}

	// //////////// Misc methods
	// /////////////////////////////
	public Double getSignedAmount() {
		if (this.currentTrade == null)
			return null;

		Double amount = this.currentTrade.getFxCcyAmount();
		if (this.currentTrade.getSide().equals("SELL"))
			amount *= -1;

		return amount;
	}

	/**
	 * Adds a signed amount to a row's signed amount and writes back the absolute value and
	 * resulting side. Example: BUY 300,000 plus +700,000 gives BUY 1,000,000. SELL 200,000 plus
	 * +200,000 gives 0, so the row is deleted.
	 */
	private void addToAlloc(FxAllocation alloc, String side, Double amount){
		Log.put(this, 4, "Adding: " + side + " " + amount + " to " + alloc);
		Double amt = 0d;
		// An amount that does not parse is treated as 0 after its stack trace is printed.
		if (alloc.getAmountString() != null && !alloc.getAmountString().isEmpty()){
			try {
				amt = FxTradingFrame.displayFormat2.parse(alloc.getAmountString()).doubleValue();
				amt = (alloc.isBuy() ? amt : amt * -1);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
		amt += amount;
		String newSide = "BUY";
		if (amt < 0){
			amt = Math.abs(amt);
			newSide = "SELL";
		}
		if (!newSide.equals(alloc.getSide())){
			alloc.setValueAt(newSide, this.allocModel.getColumn("Side"));
		}
		
		Log.put(this, 4, "Result: " + alloc);
		// if zero, delete alloc
		if (amt < 0.001){
			deleteRow(alloc, false);
		}
		else{
			alloc.setValueAt(String.valueOf(amt), this.allocModel.getColumn("Amount"));
			allocModel.fireTableRowsUpdated(alloc.getRowIndex(), alloc.getRowIndex());
			recalc();
		}
	}
	
	/**
	 * Applies a deal-pad key to the selected row. ID 1 writes the account, ID 2 the side and ID 3
	 * runs keypad editing on the amount. ID 7 with Next only moves the selection.
	 */
	private void handleDealPadEvent(int eventID, String command) {
		int rowIndex = allocTable.getSelectedRow();
		if (rowIndex == -1)
			return;

		FxAllocation row = allocModel.getRow(rowIndex);
		XTableColumn col = null;

		switch (eventID) {
		case 1:
			col = this.acctCol;
			break;
		case 2:
			col = this.sideCol;
			break;
		case 3: {
			col = this.amtCol;
			String oldValue = (String) row.getValueAt(amtCol);
			// Pressing Back on an empty amount writes the empty string back, leaving the cell
			// unchanged.
			if (oldValue.length() == 0 && "Back".equals(command)) {
				// ignore BACK if amount cell is empty
				command = oldValue;
				break;
			}

			String newValue = dealPad.processKeypadInput(command, oldValue);
			// A null result from the keypad means the input was rejected, so the cell is neither
			// written nor animated.
			if (newValue == null)
				return;
			command = newValue;
			break;
		}
		case 7:
			if (BTN_NEXT.equals(command)) {
				gotoNextRow();
				allocTable.clearCellToAnimate();
			}
			break;
		}

		if (col != null) {
			row.setValueAt(command, col);
			allocModel.fireTableCellUpdated(rowIndex, col.getColIndex());
			// Model indexes are converted to view indexes before animating, so the highlight lands
			// on the right cell when the table is sorted or its columns are moved.
			allocTable.setCellToAnimate(allocTable.convertRowIndexToView(rowIndex),
					allocTable.convertColumnIndexToView(col.getColIndex()), 2);
		}
	}

	private void gotoNextRow() {
		int rowIndex = allocTable.getSelectedRow();
		// The selection stays on the last row instead of wrapping to the first.
		if (rowIndex == -1 || rowIndex == allocModel.getRowCount() - 1)
			return;

		++rowIndex;
		allocTable.setRowSelectionInterval(rowIndex, rowIndex);
	}

	private void addRow() {
		List<OEMessage> msgList = this.frame.getMsgHandler()
				.getAllocationAccounts();
		// Without any allocation accounts there is no account to give the new row, so the user is
		// told and nothing is added.
		if (msgList == null || msgList.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					"There are no allocation accounts for this user.");
			return;
		}

		OEMessage msg = msgList.get(0);
		String allocAcct = msg.getString(24);
		addRow(allocAcct);
		// Editing starts on a later turn of the event queue, after the current button action has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// start editing
				int rowIdx = allocTable.getRowCount() - 1;

				// move to the first editable column
				int firstEditableColumn = 0;
				// If no column is editable, the loop ends at the column count and no cell is
				// edited.
				for (; firstEditableColumn < allocTable.getColumnCount(); ++firstEditableColumn) {
					if (allocTable.isCellEditable(rowIdx, firstEditableColumn))
						break;
				}

				allocTable.changeSelection(rowIdx, firstEditableColumn, false,
						false);
				allocTable.editCellAt(rowIdx, firstEditableColumn);
			}
		});
	}

	private void deleteCurrentRow() {
		int rowIndex = allocTable.getSelectedRow();
		if (rowIndex == -1)
			return;

		FxAllocation allocation = allocModel.getRow(rowIndex);
		deleteRow(allocation, true);
		// After the last row is removed, the selection moves up one. If the table is now empty,
		// the index becomes -1 and nothing is selected.
		rowIndex = ((rowIndex == allocTable.getRowCount()) ? rowIndex - 1
				: rowIndex);
		if (rowIndex >= 0)
			allocTable.setRowSelectionInterval(rowIndex, rowIndex);
	}

	/**
	 * Delete row - will issue dialog if confirmed.
	 * 
	 * If sendDelete is false and the allocation is neither confirmed nor
	 * edited, no delete message is sent.
	 */
	private void deleteRow(FxAllocation allocation, boolean sendDelete) {
		int answer = 0;
		if (allocation.getStatus() == FxAllocation.Status.Confirmed
				|| allocation.getStatus() == FxAllocation.Status.Edited) {
			answer = JOptionPane.showConfirmDialog(this, CONFIRM_DELETE_TEXT,
					CONFIRM_DELETE_TITLE, JOptionPane.YES_NO_OPTION);

			sendDelete = true;
		}

		if (answer == 0) {
			// The row is reset to a blank New allocation before it is removed, so the handler and
			// recalc see it without amount or side.
			allocation.setAmountString(EMPTY);
			allocation.setSide(null);
			allocation.setContraAmount(null);
			allocation.setStatus(FxAllocation.Status.New);
			allocation.setPct(null);
			allocModel.fireTableRowsUpdated(allocation.getRowIndex(),
					allocation.getRowIndex());

			if (sendDelete) {
				frame.getMsgHandler().deleteAllocation(1, 1,
						allocation);
			}
			// Totals are recomputed before the row leaves the model. The row removed is the
			// currently selected row.
			recalc();
			int rowIndex = allocTable.getSelectedRow();
			allocModel.deleteRow(rowIndex);
		}
	}

	/*************************************************************************
	 * FxAllocationMsgHandler.Listener Implementation
	 *************************************************************************/
	public void dataReceived(FxAllocationMsgHandler.EventType eventType,
			OEMessage msg) {
		// ALLOC events for the shown bunch replace each row with a matching allocation id.
		// ACCT_COMPLETE rebuilds the table for the current trade. BUNCHED_ORDER for the shown
		// bunch rebuilds the table from the new message.
		if (eventType == FxAllocationMsgHandler.EventType.ALLOC) {
			if (this.currentTrade != null) {
				Long allocBunchId = msg.getLongValue(85);
				if (this.currentBunchId != null
						&& this.currentBunchId.longValue() == allocBunchId
								.longValue()) {
					Long msgAllocId = msg.getLongValue(237);

					// find any existing rows with the same alloc ID
					for (FxAllocation existingRow : allocModel.getRows()) {
						// The row's allocation ID is compared with the incoming message's ID.
						// Each matching row is replaced by a new row built from the message.
						Object rowAllocId = existingRow.getRowId();
						if (msgAllocId.equals(rowAllocId)) {
							FxAllocation row = new FxAllocation(this.frame, msg);
							Log.put(this, 9, "alloc received, row replaced: " + row.toString());
							allocModel.replaceRow(existingRow.getRowId(), row);
							recalc();
						}
					}
				}
			}
		} else if (eventType == FxAllocationMsgHandler.EventType.ACCT_COMPLETE) {
			Log.put(this, 10, "accounts complete");
			OEMessage tradeMsg = this.currentTrade == null ? null
					: this.currentTrade.getOeMessage();
			// Rebuilding after the account list arrives lets rows be matched to accounts that may
			// not have been loaded before.
			setTradeToAllocate(tradeMsg);
		} else if (eventType == FxAllocationMsgHandler.EventType.BUNCHED_ORDER) {
			if (this.currentTrade != null) {
				Long eventBunchId = msg.getLongValue(85);
				if (this.currentBunchId != null
						&& this.currentBunchId.longValue() == eventBunchId.longValue()) {
					Log.put(this, 9, "updating displayed allocations");
					setTradeToAllocate(msg);
				}
			}
		}
	}

	/**
	 * The Confirm button depends on the connection state, so a change in connection re-runs
	 * recalc.
	 */
	public void setOEConnectionStatus(boolean isConnected) {
		Log.put(this, 1, "oe connected: " + isConnected);
		recalc();
	}

	/**
	 * Three-row grid with trade, allocated and remaining figures. Currency amounts sit in column 6
	 * and contra amounts in column 12, both right-aligned, with the allocate-remaining button
	 * below them.
	 */
	class SummaryPanel extends JPanel {
		class SLabel extends JLabel {
			public SLabel(String s) {
				super(s);
			}

			@Override
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width += 3;
				return d;
			}
		}

		SLabel lblCcySide = new SLabel(EMPTY);
		SLabel lblCcy = new SLabel(EMPTY);
		SLabel lblCcyAmount = new SLabel(EMPTY);
		SLabel lblContraSide = new SLabel(EMPTY);
		SLabel lblContraCcy = new SLabel(EMPTY);
		SLabel lblContraAmount = new SLabel(EMPTY);
		SLabel lblCcyAllocated = new SLabel(EMPTY);
		SLabel lblContraAllocated = new SLabel(EMPTY);
		SLabel lblCcyRemaining = new SLabel(EMPTY);
		SLabel lblContraRemaining = new SLabel(EMPTY);
		/**
		 * Shown beside the remaining contra amount. recalc replaces its text with the label and
		 * contra currency in parentheses.
		 */
		SLabel lblPnL = new SLabel(P_L_LABEL);
		JButton btnTotalRemaining = new JButton("Allocate Remaining");

		public SummaryPanel() {
			CellConstraints cc = new CellConstraints();
			String amountWidth = "pref";
			// Columns 2, 4, 6, 8, 10, 12 and 14 hold components. The odd columns are fixed gaps or
			// spacers that grow, spreading extra width around the two amount groups.
			String colSpec = "2dlu:grow, pref:grow, 10dlu, pref, 2dlu, "
					+ amountWidth
					+ ", 2dlu, pref, 20dlu:grow, pref, 2dlu, "
					+ amountWidth
					+ ", 2dlu, pref, 20dlu:grow";

			String rowSpec = "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu";
			setLayout(new FormLayout(colSpec, rowSpec));

			// build the trade row
			add(new JLabel("Trade:"), cc.xy(2, 2));
			add(lblCcySide, cc.xy(4, 2));
			add(lblCcyAmount, cc.xy(6, 2, CellConstraints.RIGHT,
					CellConstraints.DEFAULT));
			add(lblCcy, cc.xy(8, 2));
			add(lblContraSide, cc.xy(10, 2));
			add(lblContraAmount, cc.xy(12, 2, CellConstraints.RIGHT,
					CellConstraints.DEFAULT));
			add(lblContraCcy, cc.xy(14, 2));

			// allocated row
			add(new JLabel("Allocated:"), cc.xy(2, 4));
			add(lblCcyAllocated, cc.xy(6, 4, CellConstraints.RIGHT,
					CellConstraints.DEFAULT));
			add(lblContraAllocated, cc.xy(12, 4, CellConstraints.RIGHT,
					CellConstraints.DEFAULT));

			// remaining row
			add(new JLabel("Remaining:"), cc.xy(2, 6));
			add(lblCcyRemaining, cc
					.xy(6, 6, CellConstraints.RIGHT, CellConstraints.DEFAULT));
			add(lblContraRemaining, cc.xy(12, 6, CellConstraints.RIGHT,
					CellConstraints.DEFAULT));

			// total remaining button
			add(btnTotalRemaining, cc.xyw(3, 8, 7));
			
			// P&L
			add(lblPnL, cc.xy(14, 6));

			btnTotalRemaining.setMnemonic(KeyEvent.VK_A);
			btnTotalRemaining.setToolTipText(TOTAL_REMAINING_TOOLTIP);
			btnTotalRemaining.setName("button.total.remaining");
			btnTotalRemaining.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// if we are in edit mode on the allocation table, then
					// apply the current value
					if (allocTable.isEditing()) {
						allocTable.getCellEditor().stopCellEditing();
					}

					// apply our "remaining" amount to the last selected row
					if (lastSelectedAlloc != -1 && remainingAmount != null
							&& !(Math.abs(remainingAmount) < 0.001)
							&& currentTrade != null) {
						addToAlloc(allocModel.getRow(lastSelectedAlloc), remainingSide, remainingAmount);
					}
				}
			});
		}

		/**
		 * With a trade, the contra side label shows the opposite of the trade side, and both
		 * amounts are formatted with their own currency's rules.
		 */
		public void setTrade(FxTrade t) {
			if (t == null) {
				this.lblCcySide.setText(EMPTY);
				this.lblCcy.setText(EMPTY);
				this.lblCcyAmount.setText(EMPTY);
				this.lblContraSide.setText(EMPTY);
				this.lblContraCcy.setText(EMPTY);
				this.lblContraAmount.setText(EMPTY);
			} else {
				this.lblCcySide.setText(t.getSide());
				this.lblCcy.setText(t.getFxCcy());
				this.lblCcyAmount.setText(Ccy.formatAmount(t.getFxCcy(), t.getFxCcyAmount()));
				this.lblContraSide.setText(t.getSide().equals("BUY") ? "SELL" : "BUY");
				this.lblContraCcy.setText(t.getFxContraCcy());
				this.lblContraAmount.setText(Ccy.formatAmount(t.getFxContraCcy(), t.getFxContraAmount()));
			}
		}
	}
}
