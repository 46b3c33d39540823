package com.rentazo.fa.view.depthtrade.mm;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.printing.PrintExcluded;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.fields.formatting.FormattableTableCellRenderer;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class DepthTablePanel extends JPanel implements NSymbolChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {

	private static final Icon RED_X_ICON = ViewDefaults.getRedXSmall();

	/**
	 * Defaults follow the layout without totals built in the constructor. -1 marks an absent
	 * column.
	 */
	private int cancelBuysIndex = 0;
	private int buyOrdersIndex = 1;
	private int bidTotalsIndex = -1;
	private int bidSizeIndex = 2;
	private int priceIndex = 3;
	private int askSizeIndex = 4;
	private int askTotalsIndex = -1;
	private int sellOrdersIndex = 5;
	private int cancelSellsIndex = 6;
	private int infoIndex = 7;

	private static final HashMap<String, Integer> indexesWithTotals = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> indexesWithoutTotals = new HashMap<String, Integer>();

	DepthTable table;

	private Style1ScrollPaneLayer layer;

	SymbolData symbolData;
	double tick = 0.01d;
	private ViewModelDepthChangedListener depthChangedListener;
	private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
	private MMViewEntry[] askViewEntries = new MMViewEntry[0];

	private int universalNFMaxDigits = 2;

	private boolean sortLowToHigh = false;
	private Comparator<DepthTableRow> sortRowsPriceHighToLow;
	private Comparator<DepthTableRow> sortRowsPriceLowToHigh;

	private boolean hideWithoutBidsAsks;

	private DepthTableEvent previewEvent;

	private class DepthTableRowRenderer extends FormattableTableCellRenderer {

		private boolean onlyDrawHorizontal = false;
		private HashMap<Integer, Integer> columnCellBorders = new HashMap<Integer, Integer>();

		private Border topLeftBorder;
		private Border topLeftRightBorder;
		private Border topLeftBottomBorder;
		private Border topLeftBottomRightBorder;
		private Border topBorder;
		private Border topBottomBorder;

		private void setColumnGridLines(boolean isLastRow, int column) {
			if (onlyDrawHorizontal) { // Drawing only horizontal lines
				if (isLastRow) {
					setBorder(topBottomBorder);
				} else {
					setBorder(topBorder);
				}
			} else {
				// A value of 2 selects the left-border set, and any other non-null value selects
				// the right-border set. A null value sets no border here.
				Integer borderValue = columnCellBorders.get(column); // null = none, 2 = left, otherwise right
				if (borderValue != null) {
					if (isLastRow) {
						if (borderValue == 2) { // left border
							setBorder(topLeftBottomBorder);
						} else { // must be right
							setBorder(topLeftBottomRightBorder);
						}
					} else {
						if (borderValue == 2) { // left border
							setBorder(topLeftBorder);
						} else { // must be right
							setBorder(topLeftRightBorder);
						}
					}
				}
			}
		}
	}

	private class CancelOrderRenderer extends DepthTableRowRenderer implements PrintExcluded {

		NColoredButton button = new NColoredButton();

		public CancelOrderRenderer() {
			super();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			boolean canCancel = false;
			if (value instanceof Boolean) {
				boolean hasOrders = ((Boolean) value).booleanValue();
				if (hasOrders) {
					canCancel = true;
				}
			}

			// The cell is rendered with empty text so the Boolean value itself is never shown. The
			// button is returned only for a true value.
			Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			if (canCancel) {
				button.setIcon(RED_X_ICON);
				return button;
			}
			return comp;
		}
	}

	private class FieldMenuItem extends JCheckBoxMenuItem {
		private final String header;
		private final String property;
		private final boolean canHide;

		public FieldMenuItem(String label, String header, String property, boolean canHide) {
			super(label, true);
			this.header = header;
			this.property = property;
			this.canHide = canHide;
			// Disabled so the user cannot uncheck a required column.
			if (!canHide) {
				super.setSelected(true);
				super.setEnabled(false);
			}
		}

		@Override
		public void setSelected(boolean selected) {
			// Columns that cannot be hidden always stay checked, whatever is passed in.
			super.setSelected(selected || !canHide);
		}

		public String getHeader() {
			return header;
		}

		public String getProperty() {
			return property;
		}

		public boolean canHide() {
			return canHide;
		}
	}

	private class FieldMenuItemHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();

			if (src instanceof FieldMenuItem) {
				table.fieldSelectionChanged((FieldMenuItem) src);
			}
		}
	}

	class DepthTableModel extends ArrayListTableModel<DepthTableRow> {

		private ArrayList<String> myHeaders = new ArrayList<String>();
		private ArrayList<String> myPropertyList = new ArrayList<String>();

		private double lowBasePrice = 0.0d;
		private double highBasePrice = 0.0d;

		private HashMap<Double, DepthTableRow> rowByPrice = new HashMap<Double, DepthTableRow>();

		public DepthTableModel() {
			setDefaultEditable(false);
			myHeaders.add(" ");
			myHeaders.add("Buy Orders");
			myHeaders.add("BSize");
			myHeaders.add("Price");
			myHeaders.add("ASize");
			myHeaders.add("Sell Orders");
			myHeaders.add(" ");
			myHeaders.add("INFO");

			myPropertyList.add("cancelBuys");
			myPropertyList.add("buyOrders");
			myPropertyList.add("bsize");
			myPropertyList.add("price");
			myPropertyList.add("asize");
			myPropertyList.add("sellOrders");
			myPropertyList.add("cancelSells");
			myPropertyList.add("info");

			setColumns(myHeaders, myPropertyList);
		}

		@Override
		public void dispose() {
			// rowByPrice is nulled here, so adding or deleting rows after dispose throws
			// NullPointerException.
			rowByPrice = null;
		}

		@Override
		public void initColumnWidths(JTable table) {

			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			FontMetrics fm = table.getFontMetrics(table.getFont());

			// Widths are fractions of ten 'm' characters, multiplied before dividing to keep
			// precision. Example: 80 px gives size 40, price 56, and order and info 80.
			int width10 = fm.stringWidth("mmmmmmmmmm");

			int orderWidth = width10;
			int sizeWidth = width10 * 5 / 10;
			int priceWidth = width10 * 7 / 10;
			int infoWidth = width10;

			// Icon columns are the icon width plus ten scaled pixels of padding.
			int iconColumnWidth = RED_X_ICON.getIconWidth() + ScaleUtil.deriveSize(10);

			// order cancel cols
			NSwingUtils.setColumnStaticWidth(table, cancelBuysIndex, iconColumnWidth, false);
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, buyOrdersIndex, orderWidth, orderWidth);
			// size cols
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, bidSizeIndex, sizeWidth, sizeWidth);
			// price col
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, priceIndex, priceWidth, priceWidth);
			// size col
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, askSizeIndex, sizeWidth, sizeWidth);
			// order cancel cols
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, sellOrdersIndex, orderWidth, orderWidth);
			NSwingUtils.setColumnStaticWidth(table, cancelSellsIndex, iconColumnWidth, false);
			// info col
			if (infoIndex >= 0) {
				NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, infoIndex, infoWidth, infoWidth);
			}

			// Both totals columns are sized whenever bidTotalsIndex is set, so they are expected
			// to be present together.
			if (bidTotalsIndex >= 0) {
				NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, bidTotalsIndex, sizeWidth, sizeWidth);
				NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, askTotalsIndex, sizeWidth, sizeWidth);
			}
		}

		@Override
		public void setColumns(List<String> headerList, List<String> propertyList) {

			// Identity check is needed because addColumn and removeColumn pass myHeaders itself.
			// Clearing it and then copying from the same list would leave it empty.
			if (myHeaders != headerList) {
				myHeaders.clear();
				myHeaders.addAll(headerList);
			}
			if (myPropertyList != propertyList) {
				myPropertyList.clear();
				myPropertyList.addAll(propertyList);
			}
			super.setColumns(headerList, propertyList);
		}

		private void updateColumnIndexes() {

			HashMap<String, Integer> indexes;
			if (myHeaders.contains("BTotals")) {
				indexes = indexesWithTotals;
			} else {
				indexes = indexesWithoutTotals;
			}

			// Each index map must hold every key read here. A missing key makes get return null,
			// and intValue then throws NullPointerException. "info" is only read when the INFO
			// header is present.
			cancelBuysIndex = indexes.get("cancelBuys").intValue();
			buyOrdersIndex = indexes.get("buyOrders").intValue();
			bidTotalsIndex = indexes.get("bTotals").intValue();
			bidSizeIndex = indexes.get("bsize").intValue();
			priceIndex = indexes.get("price").intValue();
			askSizeIndex = indexes.get("asize").intValue();
			askTotalsIndex = indexes.get("aTotals").intValue();
			sellOrdersIndex = indexes.get("sellOrders").intValue();
			cancelSellsIndex = indexes.get("cancelSells").intValue();
			if (myHeaders.contains("INFO")) {
				infoIndex = indexes.get("info").intValue();
			} else {
				infoIndex = -1;
			}
		}

		private void clearOldChildRows() {
			List<DepthTableRow> allRows = getObjectListNoCopy();
			ArrayList<DepthTableRow> rowsToDelete = new ArrayList<DepthTableRow>();

			// Each distinct parent of a child row that no longer holds orders is passed once to
			// expandAndInsertOrdersForRow. Every child row must have a parent, because
			// Optional.get throws on an empty parent.
			rowsToDelete.addAll(allRows.stream().filter(row -> row.isChildRow() && !row.hasOrders()).map(r -> r.getParentRow().get()).distinct().collect(Collectors.toList()));

			rowsToDelete.forEach(DepthTablePanel.this::expandAndInsertOrdersForRow);
		}

		private void clearOldSyntheticRows() {

			if (symbolData.isSyntheticSymbol()) {

				// Drop non-arrow rows that no longer hold any view entries.
				List<DepthTableRow> allRows = getObjectListNoCopy();

				ArrayList<DepthTableRow> rowsToDelete = new ArrayList<DepthTableRow>();
				allRows.forEach(row -> {
					if (row.isArrowRow() == false && row.getViewEntryCount() == 0) {
						rowsToDelete.add(row);
					}

				});

				deleteRows(rowsToDelete);

			}

		}

		private void clearOldOutOfRangeRows() {
			if (symbolData.isSyntheticSymbol()) {
				return;
			}

			List<DepthTableRow> allRows = getObjectListNoCopy();
			ArrayList<DepthTableRow> rowsToDelete = new ArrayList<DepthTableRow>();

			DepthTableRow thisRow = null;
			for (int i = 0; i < allRows.size(); i++) {
				thisRow = allRows.get(i);
				// Rows are collected first and deleted afterwards, because deleting changes the
				// live list being iterated. Arrow rows, rows with orders or shown attributes, and
				// the best bid and ask rows are always kept.
				if (!thisRow.isArrowRow() && !thisRow.hasOrders() && !isRowWithShownAttribute(thisRow)
						&& thisRow.getPrice() != depthChangedListener.currentBestBid && thisRow.getPrice() != depthChangedListener.currentBestAsk && isOutOfRangeOfBaseLevels(thisRow.getPrice())) {
					rowsToDelete.add(thisRow);
				}
			}

			deleteRows(rowsToDelete);
		}

		private void deleteRows(ArrayList<DepthTableRow> rowsToDelete) {
			if (rowsToDelete.isEmpty() == false) {
				rowsToDelete.forEach(row -> {
					if (row != null) {
						deleteObject(row);
					}
				});
			}
		}

		@Override
		public void deleteObject(DepthTableRow row) {
			super.deleteObject(row);
			// Keeps the price lookup in step with the row list.
			rowByPrice.remove(Double.valueOf(row.getPrice()));
		}

		@Override
		public void addObject(DepthTableRow row) {
			super.addObject(row);
			DepthTableRow rowForStorage = row;
			// A child row's price maps to its parent, so getRowByPrice returns the parent for
			// child prices. A later row at the same price replaces the earlier mapping.
			if (row.isChildRow() && row.getParentRow().isPresent()) {
				rowForStorage = row.getParentRow().get();
			}

			rowByPrice.put(row.getPrice(), rowForStorage);
		}

		List<DepthTableRow> getProtectedObjectList() {
			return getObjectListNoCopy();
		}

		private void setLowLevelRange(double price) {
			lowBasePrice = price;
		}

		private void setHighLevelRange(double price) {
			highBasePrice = price;
		}

		private boolean isOutOfRangeOfBaseLevels(double price) {
			// Both bounds at zero means no range has been set yet, so no price counts as out of
			// range.
			if (lowBasePrice == 0.0d && highBasePrice == 0.0d) {
				return false;
			}
			return lowBasePrice > price || highBasePrice < price;
		}

		private void addColumn(String column, String property, int index) {
			// A property that is already present is ignored, so a column is never added twice.
			if (!myPropertyList.contains(property)) {
				myHeaders.add(index, column);
				myPropertyList.add(index, property);
				setColumns(myHeaders, myPropertyList);
				fireTableStructureChanged();
			}
		}

		private int findIndexToInsertColumn(String property) {
			int index;
			switch (property) {
				// bTotals goes in front of bsize and aTotals in front of sellOrders. The anchor
				// column must exist, because indexOf returns -1 and add(-1, ...) throws
				// IndexOutOfBoundsException.
				case "bTotals":
					index = myPropertyList.indexOf("bsize");
					break;
				case "aTotals":
					index = myPropertyList.indexOf("sellOrders");
					break;
				case "info":
					index = myPropertyList.size();
					break;
				default:
					index = myPropertyList.size();
					break;
			}
			return index;
		}

		private void removeColumn(String column, String property) {
			if (myPropertyList.contains(property)) {
				int index = myPropertyList.indexOf(property);
				if (index != -1) {
					myHeaders.remove(index);
					myPropertyList.remove(index);
					setColumns(myHeaders, myPropertyList);
					fireTableStructureChanged();
				}
			}
		}

		private ArrayList<String> getPropertyList() {
			return myPropertyList;
		}

		void fireDirtyRowsChanged() {
			for (DepthTableRow row : getObjectListNoCopy()) {
				// getAndClearDirty resets the flag, so each change fires exactly one row update.
				if (row.getAndClearDirty()) {
					fireTableRowsUpdated(row.getRowIndex(), row.getRowIndex());
				}
			}

			// The preview event is re-applied to the layer after every dirty-row flush.
			if( layer != null && previewEvent != null ) {
				layer.handleDepthTableEvent(previewEvent);
			}
		}

		private String sweepAskSizesStartingAt(DepthTableRow row, double bestAsk) {

			// Double.MAX_VALUE means there is no best ask, which yields null rather than "0".
			// Sizes are summed from the best ask up to this row, inclusive. Example: 100 at 10.01
			// and 200 at 10.02, swept from 10.02, gives "300". A row below the best ask gives "0".
			// A non-integer size string throws NumberFormatException.
			if (bestAsk == Double.MAX_VALUE) {
				return null;
			}

			List<DepthTableRow> rowsList = this.getObjectListNoCopy();
			final double sweepFromPrice = row.getPrice();

			return String.valueOf(rowsList.stream().filter(r -> (r.getPrice() >= bestAsk && r.getPrice() <= sweepFromPrice)).filter(r -> r.getAskSize() != null && !r.getAskSize().isEmpty())
					.mapToInt(r -> Integer.valueOf(r.getAskSize())).sum());
		}

		private String sweepBidSizesStartingAt(DepthTableRow row, double bestBid) {

			if (bestBid == Double.MAX_VALUE) {
				return null;
			}

			List<DepthTableRow> rowsList = this.getObjectListNoCopy();
			final double sweepFromPrice = row.getPrice();

			// Sums bid sizes from this row's price up to the best bid, inclusive. It mirrors the
			// ask sweep above.
			return String.valueOf(rowsList.stream().filter(r -> (r.getPrice() <= bestBid && r.getPrice() >= sweepFromPrice)).filter(r -> r.getBidSize() != null && !r.getBidSize().isEmpty())
					.mapToInt(r -> Integer.valueOf(r.getBidSize())).sum());
		}

		private DepthTableRow getRowByPrice(double price) {
			// Lookup uses exact Double equality, so the price must be rounded exactly as it was
			// when the row was stored.
			return rowByPrice.get(price);
		}

		private DepthTableRow getRowByPriceAndOrder(double price, OEMessage order) {
			List<DepthTableRow> list = getAllRowsAtPrice(price);
			if (list == null || list.isEmpty()) {
				return null;
			} else {

				for (DepthTableRow row : list) {
					if (row.containsOrder(order)) {
						return row;
					}
				}
				return null;
			}
		}

		private List<DepthTableRow> getAllRowsAtPrice(double price) {
			List<DepthTableRow> rowsList = this.getObjectListNoCopy();

			return rowsList.stream().filter(row -> row.getPrice() == price).collect(Collectors.toList());
		}

		private DepthTableRow getCurrentMarketRow(MontageEntry inEntry) {

			int orderSide;
			// Sell entries map to side 2, and all others to side 1.
			if (inEntry.getIsSell()) {
				orderSide = 2;
			} else {
				orderSide = 1;
			}
			return getCurrentMarketRow(orderSide);
		}

		DepthTableRow getCurrentMarketRow(int orderSide) {
			double mktPrice = getCurrentMarketPrice(orderSide);
			return getRowByPrice(mktPrice);
		}

		double getCurrentMarketPrice(int orderSide) {

			double marketPrice = 0.0d;

			// Sell sides (2, 3) use the best bid, buy sides (1, 99) the best ask
			if (orderSide == 2 || orderSide == 3) {

				if (depthChangedListener.currentBestBid == Double.MAX_VALUE) {
					marketPrice = getLastPlus();
				} else {
					marketPrice = depthChangedListener.currentBestBid;
				}
			} else if (orderSide == 1 || orderSide == 99) {

				if (depthChangedListener.currentBestAsk == Double.MAX_VALUE) {
					marketPrice = getLastPlus();
				} else {
					marketPrice = depthChangedListener.currentBestAsk;
				}
			}
			return marketPrice;
		}

		private void insertRowsToTop(int numberRowsToAdd) {
			// Extending needs a row at exactly highBasePrice. Without one, nothing is added.
			DepthTableRow firstRow = getRowByPrice(highBasePrice);
			if (firstRow == null) {
				// No row at the upper base price to extend from
				return;
			}
			double startDouble = firstRow.getPrice();
			insertRows(startDouble, askViewEntries, false, "asize", numberRowsToAdd);
		}

		private void insertRowsToBottom(int numberRowsToAdd) {
			DepthTableRow lastRow = getRowByPrice(lowBasePrice);
			if (lastRow == null) {
				// No row at the lower base price to extend from
				return;
			}

			double startDouble = lastRow.getPrice();
			insertRows(startDouble, bidViewEntries, true, "bsize", numberRowsToAdd);
		}

		private void insertRows(double startDouble, MMViewEntry[] viewEntries, boolean addToBottom, String property, int numberRowsToAdd) {
			double lowStartPrice = -1.0d;
			double highEndPrice = -1.0d;
			double roundedStart = Util.strictRound(startDouble, universalNFMaxDigits);

			ArrayList<DepthTableRow> rowsToAdd = new ArrayList<DepthTableRow>(5);
			ArrayList<MMViewEntry> entriesFoundToApply = new ArrayList<MMViewEntry>(5);

			// In this mode the first matching entries in array order are taken, stopping once
			// numberRowsToAdd are found. They need not be adjacent ticks.
			if (hideWithoutBidsAsks) {
				// Just go through and trivially get the entries
				for (MMViewEntry entry : viewEntries) {
					double entryPrice = entry.getPriceDouble();
					if (addToBottom == true) {
						if (entryPrice < startDouble) {
							entriesFoundToApply.add(entry);
						}

					} else { // must be adding to top
						if (entryPrice > startDouble) {
							entriesFoundToApply.add(entry);
						}
					}

					if (entriesFoundToApply.size() == numberRowsToAdd) {
						break;
					}
				}

			} else { // Real price LADDER
				// With zero or negative counts, both bounds stay -1.0 and no entries are
				// collected.
				if (numberRowsToAdd > 0) {
					if (addToBottom == true) {
						// Adding below shifts the start down by one tick more than the row count,
						// so the window sits under the base price. Example: start 10.00, tick
						// 0.01, 3 rows gives 9.96, so the bounds are 9.97 and 9.99. Adding above
						// from 10.00 gives bounds 10.01 and 10.03. Both bounds are exclusive in
						// the entry filter below.
						roundedStart = roundedStart - Util.strictRound((((double) numberRowsToAdd) + 1.0) * tick, universalNFMaxDigits);
					}
					lowStartPrice = Util.strictRound(roundedStart + tick, universalNFMaxDigits);

					// numberRowsToAdd multiplied by the TICK needs to get truncated BACK TO THE RIGHT NUMBER OF DECIMAL PLACES
					highEndPrice = Util.strictRound(roundedStart + ((double) numberRowsToAdd) * tick, universalNFMaxDigits);

					for (MMViewEntry entry : viewEntries) {
						double entryPrice = entry.getPriceDouble();
						if (entryPrice < highEndPrice && entryPrice > lowStartPrice) {
							entriesFoundToApply.add(entry);
						}
					}
				}
			}

			rowsToAdd.addAll(createRowsToAdd(entriesFoundToApply, lowStartPrice, highEndPrice, property));

			rowsToAdd.sort(sortLowToHigh ? sortRowsPriceLowToHigh : sortRowsPriceHighToLow);

			rowsToAdd.forEach(this::addObject);

			if (!rowsToAdd.isEmpty()) {
				double highestAddedPrice = rowsToAdd.get(0).getPrice();
				double lowestAddedPrice = rowsToAdd.get(rowsToAdd.size() - 1).getPrice();

				// The base range only ever widens here. Added rows never shrink it.
				lowBasePrice = (lowestAddedPrice < lowBasePrice) ? lowestAddedPrice : lowBasePrice;
				highBasePrice = (highestAddedPrice > highBasePrice) ? highestAddedPrice : highBasePrice;

			}
			if (addToBottom == true) {
				// Scroll once the current event processing is done

				SwingUtilities.invokeLater(() -> {
					table.scrollToBottomRow(getVisibleLastIndex());
				});
			}
		}
	}
}
