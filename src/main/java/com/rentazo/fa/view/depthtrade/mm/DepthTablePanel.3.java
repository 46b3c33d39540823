package com.rentazo.fa.view.depthtrade.mm;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.dob.mls.MLSLegType;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingOrderPrefs;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.stream.Collectors;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class DepthTablePanel extends JPanel implements NSymbolChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent>
{
	/**
	 * The property is read once, when the panel is built.
	 */
	private final boolean loadRowsforQA = Boolean.getBoolean("ForceLoadRowsAwayFromMarketForDepthTesting");

	DepthTable table;
	private DepthTableModel model;
	SymbolData symbolData;

	private DepthTableRow[] symbolAttributeRows = SymbolAttributeType.initializeSymbolAttributeRows();
	private EnumMap<SymbolAttributeType, DepthFieldInfo> depthFieldInfoMap = new EnumMap<>(SymbolAttributeType.class);

	double tick = 0.01;
	private double lastPlus = 0.0;
	private double last;
	private double high;
	private double low;
	private double open;
	private double pclose;
	private double limitUp;
	private double limitDown;

	private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
	private MMViewEntry[] askViewEntries = new MMViewEntry[0];
	private int universalNFMaxDigits = 2;
	private boolean highlightedCellRowInitializedForSymbol;
	private DepthTradingPrefs depthTicketPrefs;
	int centerDepthMode = 0;
	private boolean hideWithoutBidsAsks;
	private String orderFormatString = DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING;
	private String orderFormatStringMLSChild = DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD;
	private boolean tableWasExpandedByUser = false;
	private int numberOfLevels = 100;

	private final boolean mlsChildFeatureSupported;

	private class ViewModelDepthChangedListener implements NDepthChangedListener
	{
		private boolean marketChanged = false;
		/**
		 * No real price equals these values until they are assigned, so the best bid/ask test
		 * below cannot match before then.
		 */
		double currentBestBid = Double.MAX_VALUE;
		double currentBestAsk = Double.MAX_VALUE;
		// Allows a full reload of all rows at most once per second
		private Timer volatilityLimiter = new Timer(1000, (e) ->
		{
			this.allowAddAllRows = true;
		});
		private boolean allowAddAllRows = true;

		private void checkIfMarketMovedAndAddRows()
		{
			// This runs only after a market change, or while the user has not expanded the table.
			// Synthetic symbols are skipped because their rows are rebuilt from the entries.
			if((this.marketChanged || !DepthTablePanel.this.tableWasExpandedByUser) &&
					!DepthTablePanel.this.symbolData.isSyntheticSymbol())
			{
				boolean doRecenter = false;
				double minPercentToAllowMarketFromEdge = 15.0D;
				double priceForCentering = DepthTablePanel.this.table.getPriceForCentering();
				// Distances are counted in ticks and truncated by the int cast. With highBasePrice
				// 101.00, a centering price of 100.50 and tick 0.01, this gives 50 rows from the
				// top.
				int rowsAwayFromTop = (int)((DepthTablePanel.this.model.highBasePrice - priceForCentering) / DepthTablePanel.this.tick);
				int rowsAwayFromBottom = (int)((priceForCentering - DepthTablePanel.this.model.lowBasePrice) / DepthTablePanel.this.tick);
				// The two arrow rows at either end of the list are not price levels, so they are
				// left out of the count.
				int priceCount = DepthTablePanel.this.model.getObjectCount() -2;
				// A list holding only the arrow rows would make the percentages below divide by
				// zero, so nothing is done.
				if(priceCount <= 0)
				{
					DepthTablePanel.this.debugDepthPrintln("table model priceCount " + priceCount + " <= 0");
				}
				else
				{
					// Integer percentages: 5 rows from the top of 100 priced rows gives 5, which
					// is within the 15% margin.
					int percentFromTop = rowsAwayFromTop * 100 / priceCount;
					int percentFromBottom = rowsAwayFromBottom * 100 / priceCount;
					// Rows are added only when the centering price has come within the margin of
					// either edge. Otherwise the table is left as it is.
					if(percentFromTop <= minPercentToAllowMarketFromEdge ||
							percentFromBottom <= minPercentToAllowMarketFromEdge)
					{
						DepthTablePanel.this.debugDepthPrintln("table model priceCount=" + priceCount +
								", center price=" + priceForCentering + ", rowsAwayfromTop=" + rowsAwayFromTop +
								", rowsAwayfromBottom=" + rowsAwayFromBottom + ", percentFromTop=" +
								percentFromTop + ", percentFromBottom=" + percentFromBottom);
					}
					else
					{
						return;
					}

					int numberRowsToAddToRecenterMkt;
					if(percentFromTop < minPercentToAllowMarketFromEdge)
					{
						// Rows are added so the market sits about half the levels from the top.
						// With 100 levels and the market 5 rows from the top, 45 rows are added.
						numberRowsToAddToRecenterMkt = DepthTablePanel.this.numberOfLevels / 2 - rowsAwayFromTop;
						// When more rows are needed than the model holds, the whole table is
						// reloaded instead. The timer limits this to once per second, and in
						// between no rows are added.
						if(numberRowsToAddToRecenterMkt > DepthTablePanel.this.model.getRowCount())
						{
							if(this.allowAddAllRows)
							{
								this.volatilityLimiter.start();
								this.allowAddAllRows = false;
								DepthTablePanel.this.table.addAllRowsToTable();
							}

							DepthTablePanel.this.debugDepthPrintln("Inserting rows at top: numberRowsToAddToRecenterMkt > model.getRowCount()");
						}
						else
						{
							DepthTablePanel.this.debugDepthPrintln("Inserting rows at top: " + numberRowsToAddToRecenterMkt);
							doRecenter = true;
							DepthTablePanel.this.model.insertRowsToTop(numberRowsToAddToRecenterMkt);
							if(!DepthTablePanel.this.tableWasExpandedByUser)
							{
								// The low edge moves up by the same number of ticks, so the
								// visible range keeps its size. With lowBasePrice 99.00, 45 rows
								// and tick 0.01, the new low is 99.45. It is rounded to drop
								// floating point error, and the range is only moved when a row
								// exists at that price.
								double newLowPrice = Util.strictRound(
										DepthTablePanel.this.model.lowBasePrice + (double)numberRowsToAddToRecenterMkt *
												DepthTablePanel.this.tick, DepthTablePanel.this.universalNFMaxDigits);
								DepthTableRow parentLowRow = DepthTablePanel.this.getParentRowByPrice(newLowPrice);
								if(parentLowRow != null)
								{
									DepthTablePanel.this.model.setLowLevelRange(DepthTablePanel.this.table.roundAttributeToNearestTickIncrement(
											newLowPrice, DepthTablePanel.this.tick));
								}
							}

							if (DepthTablePanel.this.loadRowsforQA)
							{
								String symbolString = DepthTablePanel.this.symbolData.getDisplaySymbolString();
								if (symbolString.equalsIgnoreCase("AMZN") || symbolString.equalsIgnoreCase("SBUX"))
								{
									StringOut.println("*************Recentered table data by changing rows. Added " + numberRowsToAddToRecenterMkt + " rows to top of the table. New price range is "+DepthTablePanel.this.model.highBasePrice+"-"+DepthTablePanel.this.model.lowBasePrice);
									StringOut.println("************Make sure that the price for centering ("+DepthTablePanel.this.table.getPriceForCentering()+") is in the center of the new range.");
								}
							}
						}
					}

					if(percentFromBottom < minPercentToAllowMarketFromEdge)
					{
						numberRowsToAddToRecenterMkt = DepthTablePanel.this.numberOfLevels / 2 - rowsAwayFromBottom;
						// Math.abs keeps the count non-negative when the market is more than half
						// the levels above the bottom.
						numberRowsToAddToRecenterMkt = Math.abs(numberRowsToAddToRecenterMkt);
						if(numberRowsToAddToRecenterMkt > DepthTablePanel.this.model.getRowCount())
						{
							if(this.allowAddAllRows)
							{
								this.volatilityLimiter.start();
								this.allowAddAllRows = false;
								DepthTablePanel.this.table.addAllRowsToTable();
							}

							DepthTablePanel.this.debugDepthPrintln("Inserting rows at bottom: numberRowsToAddToRecenterMkt > model.getRowCount()");
						}
						else
						{
							DepthTablePanel.this.debugDepthPrintln("Inserting rows at bottom: " + numberRowsToAddToRecenterMkt);
							doRecenter = true;
							DepthTablePanel.this.model.insertRowsToBottom(numberRowsToAddToRecenterMkt);
							if(!DepthTablePanel.this.tableWasExpandedByUser)
							{
								// This mirrors the top case: the high edge moves down by the
								// number of rows inserted at the bottom.
								double newHighPrice = Util.strictRound(DepthTablePanel.this.model.highBasePrice -
												(double)numberRowsToAddToRecenterMkt * DepthTablePanel.this.tick,
										DepthTablePanel.this.universalNFMaxDigits);
								DepthTableRow parentHighRow = DepthTablePanel.this.getParentRowByPrice(newHighPrice);
								if(parentHighRow != null)
								{
									DepthTablePanel.this.model.setHighLevelRange(DepthTablePanel.this.table.roundAttributeToNearestTickIncrement(
											newHighPrice, DepthTablePanel.this.tick));
								}
							}

							if (DepthTablePanel.this.loadRowsforQA)
							{
								String symbolString = DepthTablePanel.this.symbolData.getDisplaySymbolString();
								if (symbolString.equalsIgnoreCase("AMZN") || symbolString.equalsIgnoreCase("SBUX"))
								{
									StringOut.println("*************Recentered table data by changing rows. Added " + numberRowsToAddToRecenterMkt + " rows to bottom of the table. New price range is "+DepthTablePanel.this.model.highBasePrice+"-"+DepthTablePanel.this.model.lowBasePrice);
									StringOut.println("************Make sure that the price for centering ("+DepthTablePanel.this.table.getPriceForCentering()+") is in the center of the new range.");
								}
							}
						}
					}

					if(doRecenter && !DepthTablePanel.this.depthTicketPrefs.isManualCentering())
					{
						// Recentering is deferred to the Swing event thread, after the rows are
						// inserted.
						SwingUtilities.invokeLater(() -> {
							// The manual-scroll state is saved and restored, so the automatic
							// recenter leaves it as it was.
							boolean tempManualScrollOccurred = DepthTablePanel.this.isManualScrollOccurred();
							DepthTablePanel.this.recenterTableAtMkt();
							DepthTablePanel.this.setManualScrollOccurred(tempManualScrollOccurred);
						});
					}
				}
			}
		}

		/**
		 * The whole list is rebuilt: the up arrow, then asks from the last index to the first,
		 * then bids in order, then the down arrow. The high range comes from the last ask entry
		 * and the low range from the last bid entry. With empty arrays, only the two arrow rows
		 * remain and the range is not changed.
		 */
		private void createRowsForSyntheticData(MMViewEntry[] askViewEntries, MMViewEntry[] bidViewEntries)
		{
			DepthTablePanel.this.model.clearObjectList();
			ArrayList<DepthTableRow> allModelRows = new ArrayList();

			DepthTableRow upArrowRow = new DepthTableRow(DepthTablePanel.this.symbolData, true, true);
			allModelRows.add(upArrowRow);

			for (int i = askViewEntries.length-1; i >=0; i--)
			{
				double rowPrice = askViewEntries[i].getPriceDouble();
				if (i == askViewEntries.length - 1)
				{
					DepthTablePanel.this.model.setHighLevelRange(rowPrice);
				}

				DepthTableRow row = new DepthTableRow(DepthTablePanel.this.symbolData, rowPrice);
				row.setViewEntry(askViewEntries[i], "asize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
				allModelRows.add(row);
			}

			for(int i = 0; i < bidViewEntries.length; ++i)
			{
				double rowPrice = bidViewEntries[i].getPriceDouble();
				if (i == bidViewEntries.length - 1)
				{
					DepthTablePanel.this.model.setLowLevelRange(rowPrice);
				}

				DepthTableRow row = new DepthTableRow(DepthTablePanel.this.symbolData, rowPrice);
				row.setViewEntry(bidViewEntries[i], "bsize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
				allModelRows.add(row);
			}

			DepthTableRow downArrowRow = new DepthTableRow(DepthTablePanel.this.symbolData, true);
			allModelRows.add(downArrowRow);
			DepthTablePanel.this.model.setObjectList(allModelRows);
			DepthTablePanel.this.model.updateAllRowIndexes();
		}

		private void matchEntriesWithRows(MMViewEntry[] entriesToIterateThrough, String property)
		{
			for(MMViewEntry viewEntry : entriesToIterateThrough)
			{
				double viewEntryPrice = viewEntry.getPriceDouble();
				double viewEntrySize = viewEntry.getSize();
				int orderCount = viewEntry.getOrderCount();
				double roundedAttribute = -1.0D;
				boolean forceAddNewRow = false;

				// An info attribute whose price falls between ticks is retried at the nearest
				// tick. Entries with a market order (type 0) go to the current market row instead
				// of a price row.
				DepthTableRow row = DepthTablePanel.this.getParentRowByPrice(viewEntryPrice);
				if(row == null && viewEntry.isSymbolFieldFlag() && "info".equals(property))
				{
					roundedAttribute = DepthTablePanel.this.table.roundAttributeToNearestTickIncrement(viewEntryPrice,
							DepthTablePanel.this.tick);
					row = DepthTablePanel.this.getParentRowByPrice(roundedAttribute);
				}
				else if (orderCount > 0 && !viewEntry.getOrderEntries().stream()
						.filter(order -> order.getMessage().getOrderType() == 0).collect(Collectors.toList()).isEmpty())
				{
					row = DepthTablePanel.this.model.getCurrentMarketRow(viewEntry.getOrderEntry());
				}

				if(row != null)
				{
					if("info".equals(property) && viewEntry.isSymbolFieldFlag())
					{
						this.setRowAttribute(row, viewEntry);
					}
					else
					{
						row.setViewEntry(viewEntry, property, DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
					}
				}
				else
				{
					ArrayList<DepthTableRow> rowsToAdd = new ArrayList();
					boolean marketRowAdded = false;
					if(viewEntry.isSymbolFieldFlag())
					{
						row = new DepthTableRow(DepthTablePanel.this.symbolData, roundedAttribute);
						rowsToAdd.add(row);
					}
					else if(DepthTablePanel.this.symbolData.isSyntheticSymbol() && viewEntrySize != 0.0D)
					{
						DepthTableRow syntheticEntryRow = new DepthTableRow(DepthTablePanel.this.symbolData, viewEntryPrice);
						syntheticEntryRow.setViewEntry(viewEntry, property, DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
						rowsToAdd.add(syntheticEntryRow);
						if(viewEntryPrice > DepthTablePanel.this.model.highBasePrice)
						{
							DepthTablePanel.this.model.setHighLevelRange(viewEntryPrice);
						}
						else if(viewEntryPrice < DepthTablePanel.this.model.lowBasePrice)
						{
							DepthTablePanel.this.model.setLowLevelRange(viewEntryPrice);
						}
					}
					else if (orderCount > 0 && !viewEntry.getOrderEntries().stream()
							.filter(order -> order.getMessage().getOrderType() == 0).collect(Collectors.toList()).isEmpty())
					{
						// The market price is looked up by side: 2 for a sell order and 1 for a
						// buy.
						double mktPrice = DepthTablePanel.this.model.getCurrentMarketPrice(viewEntry.getOrderEntry().getIsSell() ? 2 : 1);
						row = new DepthTableRow(DepthTablePanel.this.symbolData, mktPrice);
						rowsToAdd.add(row);
						marketRowAdded = true;
					}
					else if(DepthTablePanel.this.hideWithoutBidsAsks &&
							!DepthTablePanel.this.model.isOutOfRangeOfBaseLevels(viewEntryPrice))
					{
						forceAddNewRow = true;
					}
					else if((viewEntryPrice == currentBestBid || viewEntryPrice == currentBestAsk) &&
								DepthTablePanel.this.model.isOutOfRangeOfBaseLevels(viewEntryPrice))
					{
						forceAddNewRow = true;
					}

					// Entries with orders get a row at their own price unless a market row was
					// just added. Empty levels get a row only when forced above.
					if((orderCount > 0 && !marketRowAdded) || forceAddNewRow)
					{
						row = new DepthTableRow(DepthTablePanel.this.symbolData, viewEntryPrice);
						rowsToAdd.add(row);
					}

					if (!rowsToAdd.isEmpty())
					{
						rowsToAdd.forEach((rowToAdd) -> {
							// The entry is attached only to the row at its exact price. Other
							// rows, such as a market row at a different price, are added empty.
							if(rowToAdd.getPrice() == viewEntryPrice)
							{
								if("info".equals(property) && viewEntry.isSymbolFieldFlag())
								{
									this.setRowAttribute(rowToAdd, viewEntry);
								}
								else
								{
									rowToAdd.setViewEntry(viewEntry, property, DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
								}
							}

							DepthTablePanel.this.model.addObject(rowToAdd);
						});
					}

				}

				DepthTablePanel.this.model.expandAndInsertOrdersForRow(row);
			}
		}

		private void addMLSChildOrderFlags(MMViewEntry viewEntry)
		{
			// The system property is read on every call, so it can change while running.
			if (Boolean.getBoolean("CreateMLSChildOrdersForDepth") && mlsChildFeatureSupported) {
				viewEntry.getOrderEntries().forEach(order -> {
					generateTestMLSChildOrder(order.getMessage());
				});
			}
		}

		/**
		 * Only messages whose share count is 2560, 2561 or 2562 are altered. Each count sets a
		 * different leg type and flag value.
		 */
		public void generateTestMLSChildOrder(OEMessage message)
		{
			if ("PZZA".equalsIgnoreCase(message.getSymbol()))
			{
				int size = message.getNumShares();
				if (size >= 2560 && size <= 2562)
				{
					message.replaceField(new OEFieldString(1348, "#ParentSymbol"));
					message.replaceField(new OEFieldString(1578, "MLS Target"));
					if (size == 2560)
					{
						message.replaceField(new OEFieldString(1580, MLSLegType.MANUAL_HEDGE.legType));
						message.replaceField(new OEFieldBoolean(1581, true));
					}
					else if (size == 2561)
					{
						message.replaceField(new OEFieldString(1580, MLSLegType.IMMEDIATE_HEDGE.legType));
						message.replaceField(new OEFieldBoolean(1581, true));
					}
					else if (size == 2562)
					{
						message.replaceField(new OEFieldString(1580, MLSLegType.WORKING_CLIP.legType));
						message.replaceField(new OEFieldBoolean(1581, false));
					}
				}
			}
		}

		private void setRowAttribute(DepthTableRow row, MMViewEntry viewEntry)
		{
			// IDs that map to no attribute are ignored.
			SymbolAttributeType attribute = SymbolAttributeType.fromSymbolAttrID(viewEntry.getID());
			if(attribute == null)
			{
				return;
			}
			double viewEntryPrice = viewEntry.getPriceDouble();
			// symbolAttributeRows holds, per attribute, the row currently flagged. The old row is
			// cleared after the new one is set. If it is the same row, nothing is cleared. If the
			// old row is a child, its parent is cleared.
			DepthTableRow previousRow = DepthTablePanel.this.symbolAttributeRows[attribute.mmColorIndex];
			if(row == previousRow)
			{
				previousRow = null;
			}
			else if(previousRow != null && previousRow.isChildRow() && previousRow.getParentRow().isPresent())
			{
				previousRow = (DepthTableRow)previousRow.getParentRow().get();
			}

			DepthFieldInfo info = DepthTablePanel.this.depthFieldInfoMap.computeIfAbsent(attribute, k -> new DepthFieldInfo(attribute));
			info.setPrice(viewEntryPrice);
			switch(attribute)
			{
				case LAST_PLUS:
					boolean lastPlusChanged = DepthTablePanel.this.lastPlus != viewEntryPrice;
					// Only in center mode 0 does a new LAST_PLUS price count as a market move.
					if(DepthTablePanel.this.centerDepthMode == 0  && lastPlusChanged)
					{
						this.marketChanged = true;
					}

					DepthTablePanel.this.lastPlus = viewEntryPrice;
					// The highlighted cell follows the first LAST_PLUS seen for the symbol, and
					// only that one.
					if(!DepthTablePanel.this.highlightedCellRowInitializedForSymbol)
					{
						DepthTablePanel.this.highlightedCellRowInitializedForSymbol = true;
						DepthTablePanel.this.setHighlightedCell(row);
					}

					row.setLastPlus(true);
					if(previousRow != null)
					{
						previousRow.setLastPlus(false);
					}
					break;
				case HIGH:
					DepthTablePanel.this.high = viewEntryPrice;
					row.setHigh(true);
					if(previousRow != null)
					{
						previousRow.setHigh(false);
					}
					break;
				case LOW:
					DepthTablePanel.this.low = viewEntryPrice;
					row.setLow(true);
					if(previousRow != null)
					{
						previousRow.setLow(false);
					}
					break;
				case LAST:
					DepthTablePanel.this.last = viewEntryPrice;
					row.setLast(true);
					if(previousRow != null)
					{
						previousRow.setLast(false);
					}
					break;
				case OPEN:
					DepthTablePanel.this.open = viewEntryPrice;
					row.setOpen(true);
					if(previousRow != null)
					{
						previousRow.setOpen(false);
					}
					break;
				case PCLOSE:
					DepthTablePanel.this.pclose = viewEntryPrice;
					row.setPClose(true);
					if(previousRow != null)
					{
						previousRow.setPClose(false);
					}
					break;
				case LIMIT_DOWN:
					DepthTablePanel.this.limitDown = viewEntryPrice;
					row.setLimitDown(true);
					if(previousRow != null)
					{
						previousRow.setLimitDown(false);
					}
					break;
				case LIMIT_UP:
					DepthTablePanel.this.limitUp = viewEntryPrice;
					row.setLimitUp(true);
					if(previousRow != null)
					{
						previousRow.setLimitUp(false);
					}
			}

			DepthTablePanel.this.updateInfoText(previousRow);
			DepthTablePanel.this.updateInfoText(row);
			DepthTablePanel.this.symbolAttributeRows[attribute.mmColorIndex] = row;
		}
	}
}
