package com.rentazo.fa.view.future.spreads.minimontage;

import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.fa.view.MessageUI;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.SpreadPrice;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Two-column, read-only view of spread depth: ask rows on top, one divider row, then bid rows.
 * Rows are rebuilt only when a full sort arrives, never per entry.
 */
public class MiniMontageTableModel extends DefaultTableModel implements NDepthChangedListener {

	private final FutureSpread futureSpread;

	private final SymbolData symbolData;

	private final int askDepth;

	private final int bidDepth;

	private final MessageUI messageUI;

	private int pricingMode;

	private ArrayList<SpreadPrice> askSpreads = null;

	private ArrayList<SpreadPrice> bidSpreads = null;

	public MiniMontageTableModel(int pricingMode, FutureSpread futureSpread, SymbolData symbolData, int askDepth, int bidDepth,
			MessageUI messageUI) {
		this.futureSpread = futureSpread;
		this.symbolData = symbolData;
		this.askDepth = askDepth;
		this.bidDepth = bidDepth;
		this.messageUI = messageUI;
		this.pricingMode = pricingMode;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		// we add one here for a row of cells that represents the middle market line
		return this.askDepth + 1 + this.bidDepth;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// The row at index askDepth is the middle market line and always returns this marker
		// string instead of a price.
		if (row == this.askDepth) {
			return "divider";
		}

		SpreadPrice entry = null;
		if (row <= this.askDepth) {
			if (this.askSpreads != null) {
				// Ask rows are reversed, so list index 0 sits just above the divider. Example with
				// askDepth 5: row 4 gives idx 0 and row 0 gives idx 4. Entries past askDepth are
				// never shown, and missing ones leave the upper rows null.
				int idx = this.askDepth - 1 - row;
				if (idx >= 0 && idx < this.askSpreads.size()) {
					entry = this.askSpreads.get(idx);
				}
			}
		}
		else {
			if (this.bidSpreads != null) {
				// Bid rows run forward from the divider. Example with askDepth 5: row 6 gives idx
				// 0.
				int idx = row - (this.askDepth + 1);
				if (idx >= 0 && idx < this.bidSpreads.size()) {
					entry = this.bidSpreads.get(idx);
				}
			}
		}

		return entry;
	}

	/**
	 * NDepthChangedListener interface
	 */
	public void clearAllEntries(SymbologyInfo symbologyInfo) {
		// With both lists null, every row except the divider returns null until the next sort.
		this.askSpreads = null;
		this.bidSpreads = null;
		fireTableDataChanged();
	}

	/**
	 * Same row mapping as getValueAt, but the divider row gives idx -1 and so returns null.
	 */
	public SpreadPrice getSpreadPriceAtRow(int row) {
		SpreadPrice entry = null;
		if (row <= this.askDepth) {
			if (this.askSpreads != null) {
				int idx = this.askDepth - 1 - row;
				if (idx >= 0 && idx < this.askSpreads.size()) {
					entry = this.askSpreads.get(idx);
				}
			}
		}
		else {
			if (this.bidSpreads != null) {
				int idx = row - (this.askDepth + 1);
				if (idx >= 0 && idx < this.bidSpreads.size()) {
					entry = this.bidSpreads.get(idx);
				}
			}
		}
		return entry;
	}

	/**
	 * NDepthChangedListener interface
	 */
	public void entryChanged(SymbologyInfo symbologyInfo, MontageEntry entry) {
		// we do not handle updates at the entry level, only at a full sort level
	}

	/**
	 * NDepthChangedListener interface
	 */
	public void entryPut(SymbologyInfo symbologyInfo, MontageEntry entry) {
		// we do not handle updates at the entry level, only at a full sort level
	}

	/**
	 * NDepthChangedListener interface
	 */
	public void entryRemoved(SymbologyInfo symbologyInfo, MontageEntry entry) {
		// we do not handle updates at the entry level, only at a full sort level
	}

	/**
	 * NDepthChangedListener interface
	 */
	public void receivedError(SymbologyInfo symbologyInfo, int error) {

	}

	/**
	 * NDepthChangedListener interface
	 */
	public void collectionSorted(final MMSortInfo event) {
		// Rebuilding the lists and firing the change are deferred to the event dispatch thread,
		// where the table reads them through getValueAt.
		SwingUtilities.invokeLater(() -> collectionSortLater(event));
	}
	
	private void collectionSortLater(final MMSortInfo event){
		MontageEntry[] askSort = event.getAskSort();
		MontageEntry[] bidSort = event.getBidSort();

		// we convert each montage entry into a spread price object
		this.askSpreads = new ArrayList<SpreadPrice>();
		this.bidSpreads = new ArrayList<SpreadPrice>();

		for (int i = 0; i < askSort.length; i++) {
			MontageEntry entry = askSort[i];
			SpreadPrice spread = new SpreadPrice(symbolData, Double.valueOf(entry.getPriceDoubleValue()),
					Long.valueOf(entry.getSize(null)), Integer.valueOf(0), 0, 34, false);

			this.askSpreads.add(i, spread);
		}

		for (int i = 0; i < bidSort.length; i++) {
			MontageEntry entry = bidSort[i];
			SpreadPrice spread = new SpreadPrice(symbolData, Double.valueOf(entry.getPriceDoubleValue()),
					Long.valueOf(entry.getSize(null)), Integer.valueOf(0), 0, 35, false);

			this.bidSpreads.add(i, spread);
		}

		// When there is no futureSpread, pricingMode is reset to 0 so no branch below calls
		// futureSpread. The field is final, so the reset also holds for every later sort.
		SpreadPrice impliedAsk = null, impliedBid = null;
		if (this.futureSpread != null) {
			impliedAsk = this.futureSpread.getAskSpread(2);
			impliedBid = this.futureSpread.getBidSpread(2);
		}
		else {
			pricingMode = 0;
		}

		if (askSort.length > 0 && bidSort.length > 0) {

			// we have data so clear the "No Depth" message in case it was set
			this.messageUI.clearMessage();

			if (pricingMode == 2) {
				insertImpliedAsk(impliedAsk);
				insertImpliedBid(impliedBid);
			}
			else if (pricingMode == 1) {
				// In mode 1, each side follows the mode of its best spread. Mode 0 merges the
				// implied price only when the price strings match, mode 2 puts the implied price
				// first, and mode 1 replaces the first entry. set(0) has an entry to replace
				// because both sort arrays are non-empty here.
				SpreadPrice bestAsk = this.futureSpread.getAskSpread(1);
				SpreadPrice bestBid = this.futureSpread.getBidSpread(1);

				if (bestAsk.getMode() == 0) {
					if (impliedAsk != null && bestAsk.getPriceString().equals(impliedAsk.getPriceString())) {
						insertImpliedAsk(impliedAsk);
					}
				}
				else if (bestAsk.getMode() == 2) {
					this.askSpreads.add(0, impliedAsk);
				}
				else if (bestAsk.getMode() == 1) {
					this.askSpreads.set(0, bestAsk);
				}

				if (bestBid.getMode() == 0) {
					if (impliedBid != null && bestBid.getPriceString().equals(impliedBid.getPriceString())) {
						insertImpliedBid(impliedBid);
					}
				}
				else if (bestBid.getMode() == 2) {
					this.bidSpreads.add(0, impliedBid);
				}
				else if (bestBid.getMode() == 1) {
					this.bidSpreads.set(0, bestBid);
				}
			}
		}
		else {
			// At least one side had no depth results, so fall back to the
			// best bid/ask prices of the symbol.

			PriceAD bbidPriceAD = (PriceAD) symbolData.getAttribute(35);
			PriceAD baskPriceAD = (PriceAD) symbolData.getAttribute(34);
			IntegerAD bbidSizeAD = (IntegerAD) this.symbolData.getAttribute(112);
			IntegerAD baskSizeAD = (IntegerAD) this.symbolData.getAttribute(103);

			// The symbol's own best prices are used only if at least one side has a positive size.
			if ((bbidPriceAD != null && bbidSizeAD != null && bbidSizeAD.getIntValue() > 0)
					|| (baskPriceAD != null && baskSizeAD != null && baskSizeAD.getIntValue() > 0)) {

				// we have depth so clear any "No Depth" messages
				this.messageUI.clearMessage();

				if (askSort.length <= 0) {
					this.askSpreads = new ArrayList<SpreadPrice>();
				}

				if (bidSort.length <= 0) {
					this.bidSpreads = new ArrayList<SpreadPrice>();
				}

				if (baskPriceAD != null && baskSizeAD != null && askSort.length <= 0) {
					SpreadPrice spread = new SpreadPrice(symbolData, Double.valueOf(baskPriceAD.getDoubleValue()),
							Integer.valueOf(baskSizeAD.getIntValue()), Integer.valueOf(0), 0, 34, false);

					if (pricingMode == 0) {
						this.askSpreads.add(0, spread);
					}
					else if (pricingMode == 1) {
						if (spread.getMode() == 0) {
							this.askSpreads.add(0, spread);
						}
						else if (spread.getMode() == 2) {
							this.askSpreads.add(0, impliedAsk);
						}
						else if (spread.getMode() == 1) {
							this.askSpreads.set(0, spread);
						}
					}
					else if (pricingMode == 2) {
						if (impliedAsk != null) {

							// The lower of the implied ask and the symbol ask goes to index 0.
							// Example: implied 101 and symbol 100 give [100, 101].
							if (impliedAsk.getExchangePrice() < spread.getExchangePrice()) {
								this.askSpreads.add(0, impliedAsk);
								this.askSpreads.add(1, spread);
							}
							else {
								this.askSpreads.add(0, spread);
								this.askSpreads.add(1, impliedAsk);
							}
						}
						else {
							this.askSpreads.add(0, spread);
						}
					}
				}

				if (bbidPriceAD != null && bbidSizeAD != null && bidSort.length <= 0) {
					SpreadPrice spread = new SpreadPrice(symbolData, Double.valueOf(bbidPriceAD.getDoubleValue()),
							Integer.valueOf(bbidSizeAD.getIntValue()), Integer.valueOf(0), 0, 35, false);

					if (pricingMode == 0) {
						this.bidSpreads.add(0, spread);
					}
					else if (pricingMode == 1) {
						if (spread.getMode() == 0) {
							this.bidSpreads.add(0, spread);
						}
						else if (spread.getMode() == 2) {
							this.bidSpreads.add(0, impliedBid);
						}
						else if (spread.getMode() == 1) {
							this.bidSpreads.set(0, spread);
						}
					}
					else if (pricingMode == 2) {
						if (impliedBid != null) {

							// The higher of the implied bid and the symbol bid goes to index 0.
							// Example: implied 98 and symbol 99 give [99, 98].
							if (impliedBid.getExchangePrice() > spread.getExchangePrice()) {
								this.bidSpreads.add(0, impliedBid);
								this.bidSpreads.add(1, spread);
							}
							else {
								this.bidSpreads.add(0, spread);
								this.bidSpreads.add(1, impliedBid);
							}
						}
						else {
							this.bidSpreads.add(0, spread);
						}
					}
				}
			}
			else if ((pricingMode == 2 || pricingMode == 1)
					&& (impliedAsk != null || impliedBid != null)) {

				// we have an implied bid or ask and since it's the only conveyance
				// for data, we clear the message
				this.messageUI.clearMessage();

				// Both lists exist here because they were created before the depth check. The
				// implied price goes to the front of its side.
				if (impliedAsk != null) {
					this.askSpreads.add(0, impliedAsk);
				}

				if (impliedBid != null) {
					this.bidSpreads.add(0, impliedBid);
				}
			}
			else {
				this.messageUI.postMessage("No Depth");
			}
		}

		// Fired on every path, including "No Depth", so the table always redraws after a sort.
		fireTableDataChanged();
	}

	/**
	 * Scans from the last entry back and inserts right after the first entry priced below the
	 * implied ask, otherwise puts it first. Example: 100, 101, 102 with an implied ask of 101.5
	 * gives 100, 101, 101.5, 102.
	 */
	private void insertImpliedAsk(SpreadPrice impliedAsk) {
		boolean inserted = false;

		for (int i = this.askSpreads.size() - 1; i >= 0; i--) {
			SpreadPrice spread = this.askSpreads.get(i);
			if (impliedAsk != null && impliedAsk.getExchangePrice() > spread.getExchangePrice() && !inserted) {
				inserted = true;
				this.askSpreads.add(i + 1, impliedAsk);
			}
		}
		if (!inserted && impliedAsk != null) {
			this.askSpreads.add(0, impliedAsk);
		}
	}

	/**
	 * Inserts before the first entry priced below the implied bid, otherwise appends it. Example:
	 * 99, 98, 97 with an implied bid of 98.5 gives 99, 98.5, 98, 97.
	 */
	private void insertImpliedBid(SpreadPrice impliedBid) {
		boolean inserted = false;

		for (int i = 0; i < this.bidSpreads.size(); i++) {
			SpreadPrice spread = this.bidSpreads.get(i);
			if (impliedBid != null && impliedBid.getExchangePrice() > spread.getExchangePrice() && !inserted) {
				inserted = true;
				this.bidSpreads.add(i, impliedBid);
			}
		}
		if (!inserted) {
			this.bidSpreads.add(impliedBid);
		}
	}

	/**
	 * NDepthChangedListener interface
	 */
	public void refreshComplete(MMSubCollectionData subCollection) {

	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

}
