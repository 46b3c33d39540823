/*
 * Backs a Swing table that lays out futures contracts as a calendar-spread matrix. Each sorted
 * contract owns a block of rowsPerSpread rows and columnSpread columns: the diagonal block shows
 * the contract, blocks above the diagonal show the spread between the row and column contracts,
 * and the block one row below the diagonal shows the column contract's own quotes. In fixed-column
 * mode there is only one block of columns, with the contract in column 0 and its quotes beside it.
 * A FutureSubscriptionWorker delivers the contract and spread lists through futuresSubscribed,
 * which rebuilds the table; later quote changes only record IDs in dirty sets under dirtyLock. A
 * repeating Swing timer drains those sets, marks the affected cells in per-row BitSets and fires
 * cell or row updates, and it reads the property button and table, so both must be set before
 * results arrive.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.MessageUI;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersConstants;
import com.rentazo.fa.view.future.spreads.jxlayers.WaitStateLayerUI;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.future.spreads.listeners.FutureDataChangedListener;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as the worker's subscription and data-change listener and as a property listener for
 * layout, pricing, colour and font settings.
 */
public class FutureCalendarSpreadTableModel extends DefaultTableModel implements
		FutureContractsSubscribedListener, FutureDataChangedListener,
		PropertyChangeListener, SpreadMatrixExpiryFiltersConstants {
	private static final long serialVersionUID = 1L;
	/**
	 * Redraw timer delays in milliseconds: the timer starts at the maximum, and both bounds are
	 * passed to UserData.getSleepTime on every tick.
	 */
	private static final int MAX_SLEEP_TIME = 1000;
	private static final int MIN_SLEEP_TIME = 50;

	// if the following percentage of contracts and spreads is supposed to have
	// dirty flag it is redrawn as the whole table
	private static final double FULL_REDRAW_THRESHOLD = 66;
	/**
	 * Layout flags such as show.upper.row.contract, show.last.price and show.row.headers are read
	 * from here on every call, so a flag change alters the layout immediately; propertyChange then
	 * rebuilds the cached row count.
	 */
	private FutureSpreadDefaults allViewsDefaults;
	/**
	 * Index in this list is the block index for both rows and columns, so its order (sorted in
	 * futuresSubscribed) fixes the matrix layout.
	 */
	private List<FutureContract> contracts = new ArrayList<>();
	/**
	 * Keyed by spread ID; getSpread also inserts spreads it creates on demand while cells are
	 * being read.
	 */
	private HashMap<String, FutureSpread> spreads = new HashMap<>();
	private final MessageUI messageUI;
	private final WaitStateLayerUI waitLayerUI;

	private FutureCalendarSpreadTable futureCalendarSpreadTable;
	private FutureSpreadsSymbolPropertyButton propertyButton;

	/**
	 * Column positions inside one column block; CSIZE only exists when the block is three columns
	 * wide.
	 */
	private int PRICE_COLUMN_OFFSET = 0;
	private int SIZE_COLUMN_OFFSET = 1;
	private int CSIZE_COLUMN_OFFSET = 2;

	/**
	 * Row positions inside one row block, counted after the header row when row headers are shown.
	 */
	private int ASK_ROW = 0;
	private int BID_ROW = 1;
	private int LAST_ROW = 2;

	/**
	 * Cached by updateRowCount as contracts times rowsPerSpread plus the upper contract rows; it
	 * is zero until contracts arrive.
	 */
	private int rowCount = 0;

	/**
	 * Two quote rows, plus one for the last price and one for the header row, so it ranges from 2
	 * to 4.
	 */
	private int rowsPerSpread = 2;

	private int mouseRow = 0;
	private int mouseCol = 0;

	/**
	 * Cached once found; it stays null, and is searched again on the next call, while no spread
	 * qualifies.
	 */
	private Boolean isSellTheNearContract = null;

	private Timer dirtyRedrawTimer;
	/**
	 * Guards dirtyContracts and dirtySpreads, which the data-change callbacks fill and the redraw
	 * timer drains.
	 */
	private Object dirtyLock = new Object();
	private HashSet<String> dirtyContracts = new HashSet<>();
	private HashSet<String> dirtySpreads = new HashSet<>();
	/**
	 * Scratch sets that the timer copies the dirty IDs into, so cell mapping runs outside the
	 * lock.
	 */
	private HashSet<String> dirtyContractsCopy = new HashSet<>();
	private HashSet<String> dirtySpreadsCopy = new HashSet<>();
	private ResizeColumnsTimer resizeColumnsTimer = new ResizeColumnsTimer();

	/**
	 * One BitSet per row; a set bit is a column whose cell must be repainted on the next redraw
	 * tick.
	 */
	private List<BitSet> changedCellsList = new ArrayList<>();

	private String contractSymbol;
	private int numContracts;
	private int exchange;

	/**
	 * Kept so cleanup can reach the worker.
	 */
	private FutureSubscriptionWorker worker = null;

	/**
	 * True for the narrow table that shows only one block of columns per contract row instead of
	 * the full matrix.
	 */
	private final boolean isFixedColumn;

	/**
	 * The wait overlay is switched on here and is only turned off by futuresSubscribed or
	 * postMessage.
	 */
	public FutureCalendarSpreadTableModel(FutureSpreadDefaults spreadDefaults,
			WaitStateLayerUI waitUI, MessageUI messageUI, boolean isFixedColumn) {
		this.messageUI = messageUI;
		this.waitLayerUI = waitUI;
		waitUI.setWait(true);
		allViewsDefaults = spreadDefaults;

		this.isFixedColumn = isFixedColumn;

	}

	/**
	 * Only spreads is cleared; contracts keeps the old list until futuresSubscribed replaces it.
	 */
	public void unsubscribeToContract() {
		// unsubscribe according to the current disctionarys
		for (Iterator<FutureContract> iter = contracts.iterator(); iter
				.hasNext();) {
			FutureContract contract = iter.next();
			contract.unsubscribe();
		}

		Collection<FutureSpread> spreadValues = spreads.values();
		for (Iterator<FutureSpread> spreadIter = spreadValues.iterator(); spreadIter
				.hasNext();) {
			FutureSpread spread = spreadIter.next();
			spread.unsubscribe();
		}

		// clear the spread dictionary
		spreads.clear();
	}

	/**
	 * Launches a background worker subscribing to the contracts of the given
	 * root symbol and starts the timer that redraws changed cells.
	 */
	public void subscribeToContract(String contractSymbol, int exchange,
			int numContracts, List<String> spreadMatrixFilter) {
		this.contractSymbol = contractSymbol;
		this.exchange = exchange;
		this.numContracts = numContracts;
		launchWorker(contractSymbol, exchange, numContracts, true,
				spreadMatrixFilter);

		// Starts at the maximum delay; checkSleepTime changes it on later ticks, and coalescing
		// merges ticks that queue up while a redraw is slow.
		dirtyRedrawTimer = new Timer(MAX_SLEEP_TIME, new RedrawRowsAction());
		dirtyRedrawTimer.setCoalesce(true);
		dirtyRedrawTimer.setRepeats(true);
		dirtyRedrawTimer.start();
	}

	/**
	 * Passes this model as both listener arguments, so results come back through
	 * futuresSubscribed, postMessage and the data-changed callbacks.
	 */
	public void launchWorker(String root, int exchange, int numContracts,
			boolean enabled, List<String> spreadMatrixFilter) {
		worker = new FutureSubscriptionWorker(root, exchange, this, this,
				numContracts, true, spreadMatrixFilter);
	}

	/**
	 * Unsubscribes every contract and spread and stops both timers; the worker itself is released
	 * separately by cleanup.
	 */
	public void dispose() {
		unsubscribeToContract();
		if (dirtyRedrawTimer != null) {
			dirtyRedrawTimer.stop();
			dirtyRedrawTimer = null;
		}
		if (resizeColumnsTimer != null) {
			resizeColumnsTimer.stop();
		}
	}

	/**
	 * Runs on the Swing event thread on each timer tick, turning the dirty IDs into repaint
	 * events.
	 */
	private class RedrawRowsAction implements ActionListener {

		private int sleepTime = MAX_SLEEP_TIME;

		/**
		 * Changes the timer delay only when the configured value differs, so it is not reset on
		 * every tick.
		 */
		private void checkSleepTime() {
			int newSleepTime = UserData.getSleepTime(MAX_SLEEP_TIME,
					MIN_SLEEP_TIME);
			if (newSleepTime != sleepTime) {
				StringOut.println("Spread Matrix Redraw Delay " + newSleepTime);
				dirtyRedrawTimer.setDelay(newSleepTime);
				sleepTime = newSleepTime;
			}
		}

		/**
		 * Only rows below rowCount are visited; each set bit fires one cell update and the set is
		 * then cleared for the next tick.
		 */
		private void updateChangedCells() {
			// reset the change cells accordingly
			for (int i = 0; i < rowCount && i < changedCellsList.size(); i++) {
				BitSet bs = changedCellsList.get(i);
				if (!bs.isEmpty()) {
					final int row = i;
					bs.stream().forEach(col -> fireTableCellUpdated(row, col));
					bs.clear();
				}
			}
		}

		/**
		 * Contract IDs map to their row block, and to their upper quote rows when those are shown;
		 * spread IDs map to the matrix cell block of that spread.
		 */
		private void populateChangeCellsList(String symbolString,
				boolean isContract) {
			boolean showUpperRowContract = allViewsDefaults
					.getBoolean("show.upper.row.contract");
			if (isContract) {
				populateLeftContractCells(symbolString);
				if (showUpperRowContract) {
					populateUpperContractCells(symbolString);
				}
			} else {
				populateSpreadCells(symbolString);
			}
		}

		/**
		 * Finds the row block of the near contract and the column block of the far contract, then
		 * marks their intersection.
		 */
		private void populateSpreadCells(String symbolString) {
			if (isFixedColumn) {
				return;
			}
			int columnCount = getColumnCount();
			int columnSpread = getColumnSpread();

			// Remain -1 when a leg is not in the current layout, in which case nothing is marked.
			int nearContractRow = -1;
			int farContractColumn = -1;
			FutureSpread fs = spreads.get(symbolString);
			if (fs == null) {
				return;
			}
			FutureContract fc1 = fs.getNearContract();
			FutureContract fc2 = fs.getFarContract();

			// Starts at the first block row below the upper contract rows and steps one block at a
			// time.
			int startRowOffset = getRowOffset();
			for (int row = startRowOffset; row < rowCount; row += rowsPerSpread) {

				FutureContract contract = getRowContractMonth(row);
				if (contract != null
						&& contract.getContractID()
								.equals(fc1.getContractID())) {
					nearContractRow = row;
					break;
				}
			}

			boolean isShowCSize = propertyButton.isShowCSize();
			// Equals the non-fixed columnSpread, so the scan starts at the second column block.
			int startColumn = isShowCSize ? 3 : 2;
			for (int column = startColumn; column < columnCount; column += columnSpread) {
				FutureContract contract = getColumnContractMonth(column,
						columnSpread);
				if (contract != null
						&& contract.getContractID().equals(
								fc2.getContractID())) {
					farContractColumn = column;
					break;
				}
			}

			// now the bits for all cells ... from the uppermost point to the
			// bottom
			if (nearContractRow != -1 && farContractColumn != -1) {
				boolean showHeaders = allViewsDefaults
						.getBoolean("show.row.headers");
				int headerRowOffset = showHeaders ? 1 : 0;
				// The header row is skipped because its text comes from expiry dates, not from
				// quotes.
				for (int r = headerRowOffset; r < rowsPerSpread; r++) {
					BitSet bitset = changedCellsList.get(nearContractRow + r);
					for (int col = 0; col < columnSpread; col++) {
						bitset.set(farContractColumn + col);
					}
				}
			}
		}

		/**
		 * Marks columns 1, 2 and, with CSize, 3 in every row of the contract's block; these are
		 * the quote columns beside column 0 in the fixed-column layout.
		 */
		private void populateLeftContractCells(String symbolString) {
			boolean isShowCSize = propertyButton.isShowCSize();

			int startRowOffset = getRowOffset();
			for (int row = startRowOffset; row < rowCount; row += rowsPerSpread) {
				FutureContract contract = getRowContractMonth(row);
				if (contract != null
						&& contract.getContractID().equals(symbolString)) {
					for (int rowOffset = 0; rowOffset < rowsPerSpread; rowOffset++) {
						int r = row + rowOffset;
						BitSet bitset = changedCellsList.get(r);
						bitset.set(1);
						bitset.set(2);
						if (isShowCSize) {
							bitset.set(3);
						}
					}
					break;
				}
			}
		}

		/**
		 * Marks the top rows of the contract's column block, where the contract's own ask, bid and
		 * last are shown.
		 */
		private void populateUpperContractCells(String symbolString) {
			if (isFixedColumn) {
				return;
			}
			int columnCount = getColumnCount();
			int columnSpread = getColumnSpread();

			boolean isShowCSize = propertyButton.isShowCSize();
			int startColumn = isShowCSize ? 3 : 2;
			for (int column = startColumn; column < columnCount; column += columnSpread) {
				FutureContract contract = getColumnContractMonth(column,
						columnSpread);
				if (contract != null
						&& contract.getContractID().equals(symbolString)) {
					for (int row = 0; row < rowsPerSpread; row++) {
						BitSet bitset = changedCellsList.get(row);
						for (int columnOffset = 0; columnOffset < columnSpread; columnOffset++) {
							int col = column + columnOffset;
							bitset.set(col);
						}
					}
					break;
				}
			}
		}

		@Override
		public void actionPerformed(ActionEvent event) {

			// The delay is checked before the null test so a changed setting takes effect even
			// when nothing is dirty.
			checkSleepTime();

			if (contracts == null || spreads == null) {
				return;
			}

			dirtySpreadsCopy.clear();
			dirtyContractsCopy.clear();

			// Copy and clear happen together under the lock, so an ID added by a callback is
			// either in this batch or in the next one, never lost.
			synchronized (dirtyLock) {
				dirtySpreadsCopy.addAll(dirtySpreads);
				dirtyContractsCopy.addAll(dirtyContracts);
				dirtyContracts.clear();
				dirtySpreads.clear();
			}

			if (dirtySpreadsCopy.isEmpty() && dirtyContractsCopy.isEmpty()) {
				return;
			}

			// Example: 21 of 30 spreads dirty is 70% and 7 of 10 contracts is 70%; both exceed 66,
			// so all rows are refreshed at once instead of cell by cell.
			double spreadPct = dirtySpreadsCopy.size() * 100.0
					/ spreads.size();
			double contractPct = dirtyContractsCopy.size() * 100.0
					/ contracts.size();

			if (spreadPct > FULL_REDRAW_THRESHOLD
					&& contractPct > FULL_REDRAW_THRESHOLD) {
				fireTableRowsUpdated(0, getRowCount() - 1);
			} else {
				// The fixed-column table shows no spread cells, so dirty spreads are ignored
				// there.
				if (!isFixedColumn) {
					for (String symbolStr : dirtySpreadsCopy) {
						populateChangeCellsList(symbolStr, false);
					}
				}
				for (String symbolStr : dirtyContractsCopy) {
					populateChangeCellsList(symbolStr, true);
				}
				updateChangedCells();
			}
		}
	}

	public boolean isShowCSize() {
		return propertyButton.isShowCSize();
	}

	public List<FutureContract> getContracts() {
		return contracts;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * A non-fixed table has one column block per contract; the fixed table has a single block.
	 */
	public int getColumnCount() {
		if(isFixedColumn) {
			return contracts != null ? getColumnSpread() : 0;
		}
		return contracts != null ? contracts.size() * getColumnSpread() : 0;
	}

	/**
	 * Uses the contract of the column's block, preferring the display symbol and falling back to
	 * the contract ID; cells with no contract get a blank name.
	 */
	public String getColumnName(int column) {

		String name = " ";
		if (contracts != null) {
			FutureContract contract = getColumnContractMonth(column);
			if (contract != null) {
				SymbolData symData = contract.getSymbolData();
				if (symData != null) {
					name = symData.getDisplaySymbolString();
				} else {
					name = contract.getContractID();
				}
			}
		}

		return name;
	}

	public FutureSpread getSpreadAt(int row, int column) {
		return getSpreadAt(row, column, getColumnCount(), getColumnSpread());
	}

	/**
	 * Returns the spread shown in a cell above the diagonal, or null for contract cells, header
	 * cells and cells outside the quote rows and columns.
	 */
	public FutureSpread getSpreadAt(int row, int column, int columnCount,
			int columnSpread) {
		if (row < getRowCount() && column < columnCount) {
			int contractOffset = 0;

			// Example: column 7 with a spread of 3 gives base column 6, which is block 2.
			int baseCol = column - column % columnSpread;

			// The first two upper rows hold contract quotes and never map to a spread.
			if (allViewsDefaults.getBoolean("show.upper.row.contract")) {
				if (row == contractOffset || row == contractOffset + 1) {
					return null;
				}
				if (allViewsDefaults.getBoolean("show.last.price")) {
					contractOffset += 3;
				} else {
					contractOffset += 2;
				}
			}

			int baseRow = getBaseRow(row, contractOffset);

			if (baseRow >= 0) {
				int colInterval = baseCol / columnSpread;
				int rowInterval = (baseRow - contractOffset) / rowsPerSpread;

				// Example: three rows per block and no upper rows, row 4 gives base row 3 and
				// block 1; with column block 2 it is above the diagonal and reads the spread of
				// contracts 1 and 2.
				if (colInterval == rowInterval) {
					return null;
				} else if (colInterval > rowInterval && rowInterval >= 0) {
					FutureContract symData1 = getRowContractMonth(row);
					FutureContract symData2 = getColumnContractMonth(column);

					if (symData1 != null && symData2 != null) {
						int rowOffset = row - baseRow;
						if (allViewsDefaults.getBoolean("show.row.headers")) {
							rowOffset--;
						}
						int colOffset = column - baseCol;

						if ((colOffset == PRICE_COLUMN_OFFSET
								|| colOffset == SIZE_COLUMN_OFFSET || colOffset == CSIZE_COLUMN_OFFSET)
								&& (rowOffset == ASK_ROW
										|| rowOffset == BID_ROW || rowOffset == LAST_ROW)) {
							FutureSpread spread = getSpread(symData1, symData2);
							if (spread != null) {
								return spread;
							}
						}
						return null;
					}

				} else if ((colInterval + 1) == rowInterval) {
					int rowOffset = row - baseRow;
					if (rowOffset == ASK_ROW || rowOffset == BID_ROW) {
						return null;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Looks the spread up by "rowID-colID" only; the price comes from attribute 116 and the size
	 * from attribute 3867, which defaults to 0 when absent.
	 */
	public SpreadPrice getLastPriceForSpread(
			FutureContract rowFutureContract,
			FutureContract colFutureContract) {
		SpreadPrice value = null;
		if (rowFutureContract != null && colFutureContract != null) {
			String spread = rowFutureContract.getContractID() + "-"
					+ colFutureContract.getContractID();

			FutureSpread futureSpread = spreads.get(spread);
			if (futureSpread != null) {
				SymbolData symData = futureSpread.getSymbolData();

				if (symData != null) {
					PriceAD symAttr = (PriceAD) symData
							.getAttribute(116);
					if (symAttr != null) {
						SymbolAttributeData lastSize = symData
								.getAttribute(3867);
						Long lsize = (lastSize == null) ? 0 : (Long) lastSize
								.getValue();
						value = new SpreadPrice(symData, symAttr
								.getDoubleValue(), lsize, 0, propertyButton
								.getPricingMode(), 116, true);
					}
				}
			}
		}

		return value;
	}

	public int getPricingMode() {
		return propertyButton.getPricingMode();
	}

	/**
	 * Picks what a cell shows from its block position: upper quote rows, the contract itself, a
	 * spread price or header, or the column contract's quotes just below the diagonal.
	 */
	public Object getValueAt(int row, int column) {
		if (row < getRowCount() && column < getColumnCount()) {
			int contractOffset = 0;
			int columnSpread = getColumnSpread();
			int contractIndex = column / columnSpread;
			int baseCol = column - column % columnSpread;
			int pricingMode = propertyButton.getPricingMode();
			int upperRowsAdd = 0;
			// In fixed mode the in-block row is later shifted by this amount so it lines up with
			// contractOffset in extractSpreadPriceFromContract.
			if (isFixedColumn) {
				if (allViewsDefaults.getBoolean("show.upper.row.contract")) {
					upperRowsAdd = allViewsDefaults.getBoolean("show.last.price") ? 3 : 2;
				}
			}
			// Upper rows are tried first; any row past the quote rows returns null here and falls
			// through to the block layout.
			if (allViewsDefaults.getBoolean("show.upper.row.contract")) {
				SpreadPrice spread = extractSpreadPriceFromContract(row,
						contractIndex, pricingMode, contractOffset);
				if (spread != null) {
					return spread;
				}

				if (allViewsDefaults.getBoolean("show.last.price")) {
					contractOffset += 3;
				} else {
					contractOffset += 2;
				}
			}

			int baseRow = getBaseRow(row, contractOffset);

			if (baseRow >= 0) {
				int colInterval = baseCol / columnSpread;
				int rowInterval = (baseRow - contractOffset) / rowsPerSpread;

				// Fixed mode: column 0 shows the row's contract and the other columns show its
				// ask, bid and last, one per row of the block.
				if(isFixedColumn) {
					if (column == 0) {
						if (rowInterval < contracts.size()) {
							return contracts.get(rowInterval);
						}
					} else {
						if (rowInterval < contracts.size()) {
							if (allViewsDefaults.getBoolean("show.row.headers")) {
								return extractSpreadPriceFromContract(row - baseRow - 1 + upperRowsAdd,
										rowInterval, pricingMode, contractOffset);
							}
							return extractSpreadPriceFromContract(row - baseRow + upperRowsAdd,
									rowInterval, pricingMode, contractOffset);
						}
					}
				} else {
					// On the diagonal the contract object itself is returned for the renderer.
					if (colInterval == rowInterval) {
						return contracts.get(contractIndex);
					} else if (colInterval > rowInterval && rowInterval >= 0) {
						FutureContract rowFutureContract = getRowContractMonth(row);
						FutureContract colFutureContract = getColumnContractMonth(column);

						if (rowFutureContract != null && colFutureContract != null) {
							// calcRow is the row counted from the first block, so its remainder by
							// rowsPerSpread is the row's place inside its block.
							int upperRowSubtract = allViewsDefaults
									.getBoolean("show.last.price") ? 3 : 2;
							int calcRow = allViewsDefaults
									.getBoolean("show.upper.row.contract") ? (row - upperRowSubtract) : row;
							if (allViewsDefaults.getBoolean("show.row.headers")
									&& calcRow % rowsPerSpread == 0) {
								if (column % columnSpread == 0) {
									return extractHeaderDescValue(rowFutureContract,
											colFutureContract);
								} else if (column % columnSpread == 1) {
									return "";
								}
							}
							// Without headers the last price is the third row of the block; with
							// headers (next check) it is the fourth.
							if (allViewsDefaults.getBoolean("show.last.price")
									&& !allViewsDefaults.getBoolean("show.row.headers")
									&& calcRow % rowsPerSpread == 2
									&& (column % columnSpread == 0 || column
											% columnSpread == 1)) {
								SpreadPrice last = getLastPriceForSpread(rowFutureContract,
										colFutureContract);
								return (last == null) ? "" : last;
							}
							if (allViewsDefaults.getBoolean("show.last.price")
									&& allViewsDefaults.getBoolean("show.row.headers")
									&& calcRow % rowsPerSpread == 3
									&& (column % columnSpread == 0 || column
											% columnSpread == 1)) {
								SpreadPrice last = getLastPriceForSpread(rowFutureContract,
										colFutureContract);
								return (last == null) ? "" : last;
							}

							// May create and cache a new FutureSpread if none exists for this pair
							// yet.
							FutureSpread spread = getSpread(rowFutureContract, colFutureContract);
							SpreadPrice value = null;

							if (spread != null) {
								int rowOffset = row - baseRow;
								int colOffset = column - baseCol;
								if (allViewsDefaults.getBoolean("show.row.headers")) {
									rowOffset--;
								}

								if (colOffset == PRICE_COLUMN_OFFSET
										|| colOffset == SIZE_COLUMN_OFFSET
										|| colOffset == CSIZE_COLUMN_OFFSET) {
									if (rowOffset == ASK_ROW) {
										value = spread.getAskSpread(pricingMode);
									} else if (rowOffset == BID_ROW) {
										value = spread.getBidSpread(pricingMode);
									} else if (rowOffset == LAST_ROW) {
										value = getLastPriceForSpread(rowFutureContract,
												colFutureContract);
									}
								}
							}
							return value;
						}
					} else if ((colInterval + 1) == rowInterval) {
						FutureContract contract = contracts.get(contractIndex);
						SpreadPrice spread = null;
						int rowOffset = row - baseRow;
						if (rowOffset == ASK_ROW) {
							spread = new SpreadPrice(contract.getSymbolData(), contract
									.getAsk(), contract.getAskSize(), contract
									.getAskCSize(), pricingMode, 34,
									true);
						} else if (rowOffset == BID_ROW) {
							spread = new SpreadPrice(contract.getSymbolData(), contract
									.getBid(), contract.getBidSize(), contract
									.getBidCSize(), pricingMode, 35,
									true);
						} else if (allViewsDefaults.getBoolean("show.last.price")
								&& rowOffset == LAST_ROW) {

							spread = new SpreadPrice(contract.getSymbolData(),
									contract.getLast(), contract.getLastSize(), 0,
									pricingMode, 116, false);

						}
						return spread;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Builds "month+yy/month+yy" from each contract's month string and two-digit expiry year; a
	 * missing expiry date leaves its year empty.
	 */
	private String extractHeaderDescValue(
			FutureContract futureContractRow,
			FutureContract futureContractCol) {
		String pattern = "yy";
		String rowYear = "";
		String rowMonth = FutureSpreadsUtil.getMonthStringFromContract(futureContractRow
				.getContractID());
		Calendar rowCalendar = futureContractRow.getExpirationDate();
		if (rowCalendar != null) {
			rowYear = new SimpleDateFormat(pattern).format(rowCalendar
					.getTime());
		}

		String colYear = "";
		String colMonth = FutureSpreadsUtil.getMonthStringFromContract(futureContractCol
				.getContractID());
		Calendar colCalendar = futureContractCol.getExpirationDate();
		if (colCalendar != null) {
			colYear = new SimpleDateFormat(pattern).format(colCalendar
					.getTime());
		}

		return rowMonth + rowYear + "/" + colMonth + colYear;
	}

	/**
	 * Without a break the last qualifying spread in map iteration order decides the value.
	 */
	private Boolean getIsSellTheNearContract() {
		if (isSellTheNearContract == null) {
			Collection<FutureSpread> spreadList = spreads.values();
			for (Iterator<FutureSpread> iter = spreadList.iterator(); iter
					.hasNext();) {
				FutureSpread _spread = iter.next();
				if (_spread.hasExchangeSpread() && _spread.isSubscribed()) {
					isSellTheNearContract = _spread.isSellTheNearContract();
				}
			}
		}
		return isSellTheNearContract;
	}

	/**
	 * Compares row against contractOffset: offset+0 is the ask, offset+1 the bid and offset+2 the
	 * last when last prices are shown; any other row gives null.
	 */
	private SpreadPrice extractSpreadPriceFromContract(int row,
			int contractIndex, int pricingMode, int contractOffset) {
		FutureContract contract = contracts.get(contractIndex);
		if (row == contractOffset) {
			return new SpreadPrice(contract.getSymbolData(),
					contract.getAsk(), contract.getAskSize(), contract
							.getAskCSize(), pricingMode, 34,
					true);
		} else if (row == (contractOffset + 1)) {
			return new SpreadPrice(contract.getSymbolData(),
					contract.getBid(), contract.getBidSize(), contract
							.getBidCSize(), pricingMode, 35,
					true);
		} else if (allViewsDefaults.getBoolean("show.last.price")
				&& row == contractOffset + 2) {
			return new SpreadPrice(contract.getSymbolData(),
					contract.getLast(), contract.getLastSize(), 0,
					pricingMode, 116, false);
		}
		return null;
	}

	/**
	 * Tries both key orders, so a spread is found whichever leg came first; a hit gets its legs
	 * and sell-near flag filled in, and a miss creates and caches a new spread.
	 */
	public FutureSpread getSpread(FutureContract futureContract1,
			FutureContract futureContract2) {

		String key1 = futureContract1.getRentazoSymbol();
		String key2 = futureContract2.getRentazoSymbol();

		FutureSpread spread = spreads.get(key1 + "-" + key2);
		if (spread == null) {
			spread = spreads.get(key2 + "-" + key1);
		}

		if (spread != null) {
			if (!spread.areLegsSet()) {
				spread.setContractLegs(futureContract1, futureContract2);
			}
			if (spread.isSellTheNearContract() == null) {
				Boolean bool = getIsSellTheNearContract();
				spread.setSellIsNearContract(bool);
			}
		} else {
			spread = new FutureSpread(futureContract1, futureContract2);
			spread.setSellIsNearContract(getIsSellTheNearContract());
			spreads.put(spread.getID(), spread);
		}

		return spread;
	}

	/**
	 * Example: three upper rows and four rows per block, row 9 gives (9 - 3) / 4 = 1, so
	 * contracts[1]; out-of-range indexes give null.
	 */
	public FutureContract getRowContractMonth(int row) {
		FutureContract futureContract = null;
		int offset = 0;
		if (allViewsDefaults.getBoolean("show.upper.row.contract")) {
			if (allViewsDefaults.getBoolean("show.last.price")) {
				offset += 3;
			} else {
				offset += 2;
			}
		}
		int newRow = (row - offset) / rowsPerSpread;

		if (newRow >= 0 && newRow < contracts.size()) {
			futureContract = contracts.get(newRow);
		}
		return futureContract;
	}

	public FutureContract getColumnContractMonth(int column) {
		return getColumnContractMonth(column, getColumnSpread());
	}

	/**
	 * Integer division picks the block; an index past the list gives null.
	 */
	public FutureContract getColumnContractMonth(int column, int columnSpread) {
		FutureContract futureContract = null;
		int contractIndex = column / columnSpread;
		if (contractIndex < contracts.size()) {
			futureContract = contracts.get(contractIndex);
		}
		return futureContract;
	}

	/**
	 * The order matters: rowCount must be updated before the BitSets are rebuilt, and the
	 * structure change recreates the table columns before widths and resizable flags are applied
	 * to them.
	 */
	public void futuresSubscribed(List<FutureContract> contractList,
			List<FutureSpread> spreadList) {
		unsubscribeToContract();
		Collections.sort(contractList);
		propertyButton.setContractList(contractList);
		contracts = contractList;
		for (FutureSpread spread : spreadList) {
			spreads.put(spread.getID(), spread);
		}

		waitLayerUI.setWait(false);
		// Row count, change tracking and columns all depend on the new contract list.
		updateRowCount();
		resetChangedCells();
		fireTableStructureChanged();
		messageUI.clearMessage();
		setColumnWidths();
		int columnSpread = getColumnSpread();
		if (isFixedColumn) {
			// The fixed table's viewport is sized to the table so it does not stretch, and every
			// column but the last is locked.
			Dimension fixedSize = futureCalendarSpreadTable.getPreferredSize();
			fixedSize.width -= 1; // subtract the resizing point width
			JViewport viewport = (JViewport) futureCalendarSpreadTable
					.getParent();
			viewport.setPreferredSize(fixedSize);
			viewport.setMaximumSize(fixedSize);
			for (int i = 0; i < columnSpread - 1; i++) {
				futureCalendarSpreadTable.getColumnModel().getColumn(i)
						.setResizable(false);
			}
		} else {
			// The first block is collapsed to zero width in the full matrix.
			pinFirstColumnBlock();
			setHiddenColumnsNonResizable();
		}
		// trigger a delayed resizeColumns
		resizeColumnsTimer.trigger();
	}

	/**
	 * The fixed and full tables read separate width settings.
	 */
	public void setColumnWidths() {
		int columnWidth = isFixedColumn ? allViewsDefaults
				.getInteger("fixed.column.width") : allViewsDefaults
				.getInteger("column.width");

		futureCalendarSpreadTable
				.setColumnWidth(columnWidth);
		futureCalendarSpreadTable.resizeColumns();
	}

	/**
	 * Also ends the wait state, so a failed subscription does not leave the overlay on.
	 */
	public void postMessage(String message) {
		waitLayerUI.setWait(false);
		messageUI.postMessage(message);
	}

	/**
	 * May be called often; only the ID is recorded and the repaint waits for the next timer tick.
	 */
	public void contractDataChanged(FutureContract contract) {
		synchronized (dirtyLock) {
			dirtyContracts.add(contract.getContractID());
		}
	}

	public void spreadDataChanged(FutureSpread spread) {
		synchronized (dirtyLock) {
			dirtySpreads.add(spread.getID());
		}
	}

	/**
	 * Settings that change row layout rebuild rows and BitSets; CSize and pricing mode change
	 * column blocks; colours and a real font change only force a structure refresh.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("show.last.price")
				|| evt.getPropertyName().equals("show.upper.row.contract")
				|| evt.getPropertyName().equals("show.row.headers")) {
			// Skips the rebuild when the value did not actually change.
			if (!evt.getNewValue().equals(evt.getOldValue())) {

				updateRowCount();
				resetChangedCells();
				fireTableStructureChanged();
				pinFirstColumnBlock();
				// Deferred to a later event so it runs on the rebuilt columns.
				SwingUtilities
						.invokeLater(() -> futureCalendarSpreadTable
								.resizeColumns());
			}
		} else if (evt.getPropertyName().equals("show.csize")
				|| evt.getPropertyName().equals("pricing.mode")) {
			// Column count depends on CSize, so column constraints are applied again after the
			// structure change.
			fireTableStructureChanged();
			setHiddenColumnsNonResizable();
			pinFirstColumnBlock();
			SwingUtilities.invokeLater(() -> futureCalendarSpreadTable
					.resizeColumns());
		} else if (evt.getNewValue() instanceof Color) {
			fireTableStructureChanged();
		} else if (evt.getPropertyName().equals("font")
				&& evt.getNewValue() instanceof Font
				&& evt.getOldValue() instanceof Font) {
			Font newFont = (Font) evt.getNewValue();
			Font oldFont = (Font) evt.getOldValue();
			if (!newFont.equals(oldFont)) {
				fireTableStructureChanged();
			}
		}
	}

	/**
	 * Rebuilds row count, change tracking and columns from the current settings.
	 */
	public void refreshTable() {
		updateRowCount();
		resetChangedCells();
		fireTableStructureChanged();
	}

	/**
	 * Example: four contracts with last price, row headers and upper rows give four rows per block
	 * and three upper rows, so 4 * 4 + 3 = 19 rows.
	 */
	private void updateRowCount() {
		rowsPerSpread = 2;
		if (contracts != null) {
			// upper row(s) for contract rows
			int offset = 0;
			if (allViewsDefaults.getBoolean("show.upper.row.contract")) {
				offset += 2;
				if (allViewsDefaults.getBoolean("show.last.price")) {
					offset++;
				}
			}
			if (allViewsDefaults.getBoolean("show.last.price")) {
				rowsPerSpread++;
			}
			if (allViewsDefaults.getBoolean("show.row.headers")) {
				rowsPerSpread++;
			}
			rowCount = contracts.size() * rowsPerSpread + offset;
		} else {
			rowCount = 0;
		}
	}

	private int getRowsPerSpread() {
		int rowsPerSpread = 2;
		if (allViewsDefaults.getBoolean("show.last.price")) {
			rowsPerSpread++;
		}
		if (allViewsDefaults.getBoolean("show.row.headers")) {
			rowsPerSpread++;
		}
		return rowsPerSpread;
	}

	/**
	 * Builds rowCount + 1 empty sets sized for the current column count; it must run after
	 * updateRowCount.
	 */
	private void resetChangedCells() {
		changedCellsList.clear();
		for (int i = 0; i <= rowCount; i++) {
			changedCellsList.add(new BitSet(getColumnCount()));
		}

	}

	/**
	 * Skips the first block and locks every column but the last one of each later block; with a
	 * spread of 3, columns 3 and 4 are locked and 5 can be resized.
	 */
	private void setHiddenColumnsNonResizable() {
		int colCount = getColumnCount();
		int columnSpread = getColumnSpread();

		for (int i = columnSpread; i < colCount; i++) {
			if (i % columnSpread < columnSpread - 1) {
				futureCalendarSpreadTable.getColumnModel().getColumn(i)
						.setResizable(false);
			}
		}
	}

	/**
	 * Sets minimum and maximum width to zero and locks resizing, so the first contract's column
	 * block is hidden in the full matrix.
	 */
	private void pinFirstColumnBlock() {
		if (isFixedColumn) {
			return;
		}
		int count = Math.min(getColumnSpread(), futureCalendarSpreadTable
				.getColumnModel().getColumnCount());
		for (int i = 0; i < count; i++) {
			futureCalendarSpreadTable.getColumnModel().getColumn(i)
					.setMinWidth(0);
			futureCalendarSpreadTable.getColumnModel().getColumn(i)
					.setMaxWidth(0);
			futureCalendarSpreadTable.getColumnModel().getColumn(i)
					.setResizable(false);
		}
	}

	public int getRowSpread() {
		return rowsPerSpread;
	}

	public int getMouseRow() {
		return mouseRow;
	}

	public void setMouseRow(int value) {
		mouseRow = value;
	}

	public int getMouseCol() {
		return mouseCol;
	}

	public void setMouseCol(int value) {
		mouseCol = value;
	}

	/**
	 * The fixed layout adds column 0 for the contract to the two or three quote columns.
	 */
	public int getColumnSpread() {
		boolean isShow = propertyButton.isShowCSize();
		if(isFixedColumn) {
			return isShow ? 4 : 3;
		}
		return isShow ? 3 : 2;
	}

	public boolean isShowLastPrice() {
		return allViewsDefaults.getBoolean("show.last.price");
	}

	/**
	 * Returns the merged area for a cell: the whole block on the diagonal or in fixed mode, and
	 * one row of block width above the diagonal when headers are shown; otherwise null.
	 */
	public SpanData getSpan(int row, int col) {
		int columnSpread = getColumnSpread();
		int rowOffset = 0;
		if (allViewsDefaults.getBoolean("show.upper.row.contract")) {
			rowOffset += 2;
			if (allViewsDefaults.getBoolean("show.last.price")) {
				rowOffset++;
			}
		}

		int baseRow = getBaseRow(row, rowOffset);

		if (baseRow >= 0) {
			int baseCol = col - col % columnSpread;
			int colInterval = baseCol / columnSpread;
			int rowInterval = (baseRow - rowOffset) / rowsPerSpread;

			if (colInterval == rowInterval) {
				return new SpanData(baseCol, baseRow, columnSpread,
						rowsPerSpread);
			}
			
			if(isFixedColumn) {
				return new SpanData(baseCol, baseRow, columnSpread,
						rowsPerSpread);				
			}

			if (colInterval > rowInterval && rowInterval >= 0) {
				if (allViewsDefaults.getBoolean("show.row.headers")) {
					return new SpanData(baseCol, baseRow, columnSpread, 1);
				}
				return null;
			}

		}
		return null;
	}

	/**
	 * Two upper contract rows, three with last price, none when upper rows are hidden.
	 */
	public int getRowOffset() {
		int rowOffset = 0;
		if (allViewsDefaults.getBoolean("show.upper.row.contract")) {
			rowOffset += 2;
			if (allViewsDefaults.getBoolean("show.last.price")) {
				rowOffset++;
			}
		}
		return rowOffset;
	}

	/**
	 * Returns the top-left cell (x is the column, y the row) of the spread block containing the
	 * cell, or null outside the upper triangle and in the upper rows.
	 */
	public Point getRootCellForSpread(int row, int column) {
		if (row < getRowCount() && column < getColumnCount()) {
			int contractOffset = 0;
			int columnSpread = getColumnSpread();

			int baseCol = column - column % columnSpread;

			if (allViewsDefaults.getBoolean("show.upper.row.contract")) {
				if (row == contractOffset || row == contractOffset + 1) {
					return null;
				}
				if (allViewsDefaults.getBoolean("show.last.price")
						&& row == contractOffset + 2) {
					return null;
				}
				if (allViewsDefaults.getBoolean("show.last.price")) {
					contractOffset += 3;
				} else {
					contractOffset += 2;
				}
			}

			int baseRow = getBaseRow(row, contractOffset);

			if (baseRow >= 0) {
				int colInterval = baseCol / columnSpread;
				int rowInterval = (baseRow - contractOffset) / rowsPerSpread;

				if (colInterval == rowInterval) {
					return null;
				} else if (colInterval > rowInterval && rowInterval >= 0) {
					// treat the "actual" price column as the base for the
					// spread
					return new Point(baseCol, baseRow);
				}

			}
		}

		return null;
	}

	/**
	 * Returns the first row of the block containing row, scanning upward for the row whose
	 * remainder marks a block start; rows above rowOffset give -1.
	 */
	public int getBaseRow(int row, int rowOffset) {

		int baseRow = -1;
		if (rowsPerSpread > 1) {
			if (row >= rowOffset) {
				// Blocks start where row % rowsPerSpread equals rowOffset. Example: offset 2,
				// three rows per block, starts are 2, 5, 8; row 6 has remainder 0 and scans up to
				// 5.
				if (rowOffset < rowsPerSpread) {
					if (row % rowsPerSpread - rowOffset == 0) {
						baseRow = row;
					} else if (row % rowsPerSpread - rowOffset != 0) {
						for (int i = row; i >= 0; i--) {
							if (i % rowsPerSpread - rowOffset == 0) {
								baseRow = i;
								break;
							}

						}
					}
				} else if (rowOffset == rowsPerSpread) {
					// Blocks start at multiples of rowsPerSpread. Example: offset 2 and two rows
					// per block, row 5 scans down to 4.
					if (row % rowsPerSpread == 0) {
						baseRow = row;
					} else if (row % rowsPerSpread != 0) {
						for (int i = row; i > 0; i--) {
							if (i % rowsPerSpread == 0) {
								baseRow = i;
								break;
							}
						}
					}
				} else {
					// Blocks start where row % rowsPerSpread is 1.
					if (row % rowsPerSpread == 1) {
						baseRow = row;
					} else if (row % rowsPerSpread != 1) {
						for (int i = row; i > 0; i--) {
							if (i % rowsPerSpread == 1) {
								baseRow = i;
								break;
							}
						}
					}
				}
			}
		} else {
			if (row >= rowOffset) {
				baseRow = row;
			}
		}

		return baseRow;
	}

	public String getContractSymbol() {
		return contractSymbol;
	}

	public FutureSpreadDefaults getSpreadDefaults() {
		return allViewsDefaults;
	}

	public int getContractCount() {
		return numContracts;
	}

	public int getExchange() {
		return exchange;
	}

	/**
	 * Releases the subscription worker; dispose handles the timers and subscriptions.
	 */
	public void cleanup() {
		if (worker != null) {
			worker.cleanup();
		}
	}

	public void setTable(FutureCalendarSpreadTable futureCalendarSpreadTable) {
		this.futureCalendarSpreadTable = futureCalendarSpreadTable;
	}

	/**
	 * Must be called before the table reads the model, since column counts and prices dereference
	 * propertyButton; it also takes the frame's default settings when a panel is present.
	 */
	public void setPropertyButton(FutureSpreadsSymbolPropertyButton propBtn) {
		propertyButton = propBtn;
		if (propertyButton.getSpreadMatrixTablePanel() != null) {
			allViewsDefaults = propertyButton.getSpreadMatrixTablePanel()
					.getFrame().getDefaultSettings();
		}
	}

	public FutureSpreadsSymbolPropertyButton getPropertyButton() {
		return this.propertyButton;
	}

	public boolean isFixedColumn() {
		return isFixedColumn;
	}
	
	// turn on a timer of 500ms for 3 times to update the columns size.
	private class ResizeColumnsTimer {
		Timer timer;
		int count = 0;
		
		/**
		 * Each tick resizes; the third tick stops the timer after that resize, giving three
		 * resizes per trigger.
		 */
		public ResizeColumnsTimer() {
			timer = new Timer(500, e -> {
				count++;
				if(count >= 3) {
					timer.stop();
				}
				futureCalendarSpreadTable.resizeColumns();
			});
			timer.setRepeats(true);
		}
		public void stop() {
			timer.stop();
		}
        // restarts the timer (start from the beginning with 200ms initial delay)
		public void trigger() {
			// Resetting count here lets a new trigger run the full three resizes even after an
			// earlier run stopped.
			count = 0;
			timer.setInitialDelay(200);
			timer.setDelay(500);
			timer.restart();
		}
	}

}
