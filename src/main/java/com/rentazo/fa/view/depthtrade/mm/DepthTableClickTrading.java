/*
 * Turns mouse presses on the depth table's price, size and totals columns into level II click
 * trades, and keeps the click-trading icon in those column headers in step with the order-entry
 * defaults. The constructor registers this object as the table's mouse listener and adds a
 * listener that reruns updateClickTradingState when the defaults change; setSymbolData also reruns
 * it. mousePressed runs a chain of checks (enablement, click gesture, cell, row kind, per-column
 * preference) and then hands the built ClickTradingData to
 * ClickTradingUtil.performClickTradeLevelII. lastPressWasClickTrade is shared across the press,
 * release and click callbacks so the events that follow a trade are consumed. dispose removes the
 * mouse listener and unregisters by event string.
 */
package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.mm.MMTableHeaderRenderer;
import com.rentazo.fa.view.oe.mls.MLSClickTrading;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingLevelIIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DepthTableClickTrading implements MouseListener {
	private SymbolData symbolData = null;
	private DepthTablePanel.DepthTable depthTable = null;
	private DepthTablePanel depthTablePanel = null;
	/**
	 * Set only when the current press actually dispatched a trade; it is cleared on the next
	 * press, on click, and on enter or exit.
	 */
	private boolean lastPressWasClickTrade = false;

	/**
	 * depthTablePanel.getTable must return a table here, because a listener is added to it
	 * immediately.
	 */
	DepthTableClickTrading (DepthTablePanel depthTablePanel) {
		super ();
		this.depthTablePanel = depthTablePanel;
		depthTable = depthTablePanel.getTable ();
		depthTable.addMouseListener (this);

		// listen for setting changes (outside of this view)
		EventRegistry.addListener (OEServiceChangedEvent.EVENT_STRING, new ClickTradingChangedListener (this));
	}

	public void dispose () {
		depthTable.removeMouseListener (this);

		EventRegistry.removeListener (OEServiceChangedEvent.EVENT_STRING, this);
	}

	public void setSymbolData (SymbolData sd) {
		symbolData = sd;
		updateClickTradingState ();
	}

	/**
	 * Only the bid size, price and ask size headers are updated here; the totals column headers
	 * are not touched by this method.
	 */
	public void updateClickTradingState () {
		OrderEntryDefaults defaults = OESettingsData.getDefaults ();
		boolean isOldSchoolClickTradingEnabled = isOldSchoolClickTradingEnabled (defaults);

		if (isOldSchoolClickTradingEnabled) {
			installClickTradingColumnIconLevelII (defaults, depthTablePanel.getBidSizeIndex ());
			installClickTradingColumnIconLevelII (defaults, depthTablePanel.getPriceIndex ());
			installClickTradingColumnIconLevelII (defaults, depthTablePanel.getAskSizeIndex ());
		} else {
			uninstallClickTradingColumnIconLevelII (depthTablePanel.getBidSizeIndex ());
			uninstallClickTradingColumnIconLevelII (depthTablePanel.getPriceIndex ());
			uninstallClickTradingColumnIconLevelII (depthTablePanel.getAskSizeIndex ());
		}
	}

	/**
	 * Returns false unless click trading is on in the defaults and a symbol is set; otherwise the
	 * result comes from isClickTradeOnlySymbol.
	 */
	private boolean isOldSchoolClickTradingEnabled (OrderEntryDefaults defaults) {
		boolean enabled = ClickTradingUtil.isClickTradingEnabled (defaults) && (symbolData != null);

		if (enabled) {
			boolean optionsAllowed = false;
			// Options are treated as allowed only when a parent view exists and permits options
			// trading; in every other case they are not allowed.
			if (symbolData.isAnyOption () && ((depthTablePanel != null) && (depthTablePanel.getParentView () != null))) {
				optionsAllowed = depthTablePanel.getParentView ().isOptionsTradingEnabled ();
			}
			enabled = isClickTradeOnlySymbol (symbolData, optionsAllowed);
		}

		return enabled;
	}

	/**
	 * Synthetic symbols are tested first and return true even if they are also options. Options
	 * return the opposite of optionsAllowed. The listed stock, future, spread and LME types return
	 * false, null returns false, and any unlisted type keeps the initial true. For example, a
	 * stock returns false, and an option with optionsAllowed false returns true.
	 */
	public static boolean isClickTradeOnlySymbol (SymbolData symbolData, boolean optionsAllowed) {
		boolean clickTradeOnly = true;

		if (symbolData == null) {
			clickTradeOnly = false;
		} else if (symbolData.isSyntheticSymbol ()) {
			clickTradeOnly = true;
		} else if (symbolData.isAnyOption ()) {
			clickTradeOnly = optionsAllowed ? false : true;
		} else if (symbolData.isStock () ||
				symbolData.isFuture () ||
				symbolData.isFutureSpread () ||
				symbolData.isInterCommoditySpread () ||
				symbolData.isFutureOptionSpread () ||
				symbolData.isFutureMultiLeg () ||
				SymbolDataUtil.isLMEFuture (symbolData) ||
				SymbolDataUtil.isLMEFutureSpread (symbolData)) {
			clickTradeOnly = false;
		}
		return clickTradeOnly;
	}

	/**
	 * The price column gets the icon when either the BID or ASK column is enabled for the ticket
	 * type; size and totals columns follow their side's size setting. Renderers that are neither
	 * MMTableHeaderRenderer nor JLabel are left unchanged.
	 */
	private void installClickTradingColumnIconLevelII (OrderEntryDefaults defaults, int columnIndex) {
		TableColumnModel tableColumnModel = depthTable.getColumnModel ();
		int ticketType = ClickTradingUtil.getClickTradeType (symbolData);

		boolean install = false;
		if (columnIndex == depthTablePanel.getPriceIndex ()) {
			install = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII (ClickTradingPrefsView.BID_STR, ticketType)
					|| ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII (ClickTradingPrefsView.ASK_STR, ticketType);
		} else if (columnIndex == depthTablePanel.getBidSizeIndex () || columnIndex == depthTablePanel.getBidTotalsIndex ()) {
			install = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII (ClickTradingPrefsView.BSIZE_STR, ticketType);
		} else if (columnIndex == depthTablePanel.getAskSizeIndex () || columnIndex == depthTablePanel.getAskTotalsIndex ()) {
			install = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII (ClickTradingPrefsView.ASIZE_STR, ticketType);
		}
		if (install) {
			TableColumn tableColumn = tableColumnModel.getColumn (columnIndex);

			if (tableColumn != null) {
				TableCellRenderer headerCell = tableColumn.getHeaderRenderer ();
				Icon icon = ClickTradingUtil.getClickTradingColumnIcon ();

				if (headerCell instanceof MMTableHeaderRenderer) {
					((MMTableHeaderRenderer) headerCell).setBidAskIcon (icon);
				} else if (headerCell instanceof JLabel) {
					((JLabel) headerCell).setIcon (icon);
				}
			}
		}
	}

	/**
	 * Clears the header's bid/ask icon whatever the preferences are, casting the header renderer
	 * to MMTableHeaderRenderer.
	 */
	private void uninstallClickTradingColumnIconLevelII (int columnIndex) {
		TableColumnModel tableColumnModel = depthTable.getColumnModel ();
		TableColumn tableColumn = tableColumnModel.getColumn (columnIndex);

		if (tableColumn != null) {
			MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer ();

			if (label != null) {
				label.setBidAskIcon (null);
			}
		}
	}

	/**
	 * Reacts only to an OEServiceChangedEvent whose service is the exact string
	 * "global.defaults.changed"; all other events are ignored.
	 */
	private class ClickTradingChangedListener extends EREventListener {
		public ClickTradingChangedListener (Object o) {
			super (o);
		}

		public void doEvent (EventObject e) {
			if (e instanceof OEServiceChangedEvent) {
				OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) e;
				Object service = oeEvent.getService ();

				if (service instanceof String) {
					if (((String) service).equals ("global.defaults.changed")) {
						DepthTableClickTrading.this.updateClickTradingState ();
					}
				}
			}
		}
	}

	// *******************************************************
	// * MouseListener implementation
	// *******************************************************

	public void mousePressed (MouseEvent me) {
		// The flag is reset first, so any press that returns early leaves the following release
		// and click unconsumed.
		lastPressWasClickTrade = false;

		OrderEntryDefaults oeDefaults = OESettingsData.getDefaults ();

		if (!isOldSchoolClickTradingEnabled (oeDefaults)) {
			return;
		}

		int clickCount = me.getClickCount ();
		// A trade needs a click-trading mouse event plus either one click with single-click
		// enabled or two clicks with double-click enabled; a third click never trades.
		boolean isClickMouseEvent = ClickTradingUtil.isClickTradingMouseEvent (me) &&
				(((clickCount == 1) && ClickTradingUtil.isSingleClickEnabled (oeDefaults)) ||
						((clickCount == 2) && ClickTradingUtil.isDoubleClickEnabled (oeDefaults)));

		if (!isClickMouseEvent) {
			return;
		}

		final int column = depthTable.columnAtPoint (me.getPoint ());
		final int row = depthTable.rowAtPoint (me.getPoint ());

		// columnAtPoint and rowAtPoint return -1 when the point lies outside the table's columns
		// or rows.
		if ((column == -1) || (row == -1)) {
			return;
		}

		if (!isPossibleClickTradeColumn (column)) {
			return;
		}

		DepthTableRow depthRow = depthTablePanel.getRow (row);

		// Arrow and empty filler rows carry no price level to trade.
		if ((depthRow == null) || depthRow.isArrowRow () || depthRow.isEmptyFillerRow ()) {
			return;
		}

		// This is null for a price cell that is neither on the bid side nor on the ask side.
		final String clickTradingColumnName = getClickTradingColumnName (depthRow, column);
		if (clickTradingColumnName == null) {
			return;
		}

		if (!ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII (clickTradingColumnName, symbolData)) {
			return;
		}

		// ClickTradingDefaults sets level II, the product type and the left/right button on the
		// defaults from getClonedDefaults; those same defaults then go into the trade data.
		OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults ();
		ClickTradingDefaults wrapper = new ClickTradingDefaults (defaultsClone);
		wrapper.setLevelII ();
		wrapper.setProductType (symbolData);
		wrapper.setLeftRightClick (me);

		// The flag is set before the trade is performed, so the release and click from this press
		// are consumed.
		lastPressWasClickTrade = true;
		ILFrame parentFrame = View.getParentILFrame (depthTable);

		// Multi-leg spreads go through the MLS builder, which passes no size; other symbols pass
		// the size from getClickTradingSize.
		if (MultiLegSpreadMgr.isMultiLegSpread (symbolData)) {
			ClickTradingData data = MLSClickTrading.clickTradeBuilder ().addParentFrame (parentFrame)
					.addMouseEvent (me)
					.addSymbolData (symbolData)
					.addOEDefaults (defaultsClone)
					.addColumnName (clickTradingColumnName)
					.addPrice (depthRow.getPrice ()).build ();

			ClickTradingUtil.performClickTradeLevelII (data);
		} else {
			ClickTradingUtil.performClickTradeLevelII (new ClickTradingData (parentFrame, me, symbolData, defaultsClone, clickTradingColumnName, depthRow.getPrice (),
					getClickTradingSize (depthRow, column)));
		}
	}

	/**
	 * Consumes the release of a trading press so listeners that check consumption do not act on it
	 * as well.
	 */
	public void mouseReleased (MouseEvent me) {
		if (lastPressWasClickTrade) {
			me.consume ();
		}
	}

	/**
	 * The click ends the press-release-click sequence, so the flag is cleared here after consuming
	 * the event.
	 */
	public void mouseClicked (MouseEvent me) {
		if (lastPressWasClickTrade) {
			me.consume ();
			lastPressWasClickTrade = false;
		}
	}

	/**
	 * Resetting on enter and exit stops a stale flag from consuming events from a later, unrelated
	 * press.
	 */
	public void mouseEntered (MouseEvent me) {
		lastPressWasClickTrade = false;
	}

	public void mouseExited (MouseEvent me) {
		lastPressWasClickTrade = false;
	}

	/**
	 * Click trading applies only to price, bid/ask size and bid/ask totals columns.
	 */
	private boolean isPossibleClickTradeColumn (int columnIndex) {
		return ((columnIndex == depthTablePanel.getPriceIndex ()) ||
				(columnIndex == depthTablePanel.getBidSizeIndex ()) ||
				(columnIndex == depthTablePanel.getAskSizeIndex ()) ||
				(columnIndex == depthTablePanel.getAskTotalsIndex ()) ||
				(columnIndex == depthTablePanel.getBidTotalsIndex ()));
	}

	/**
	 * For the price column the bid side is checked first, so a row that counts as both bid and ask
	 * maps to BID.
	 */
	private String getClickTradingColumnName (DepthTableRow depthRow, int column) {
		String clickTradingColumnName = null;

		if (column == depthTablePanel.getPriceIndex ()) {
			boolean isBidSide = depthTablePanel.isBidSidePrice (depthRow, true);
			boolean isAskSide = depthTablePanel.isAskSidePrice (depthRow, true);

			if (isBidSide) {
				clickTradingColumnName = ClickTradingPrefsView.BID_STR;
			} else if (isAskSide) {
				clickTradingColumnName = ClickTradingPrefsView.ASK_STR;
			}
		} else if ((column == depthTablePanel.getBidSizeIndex ()) || (column == depthTablePanel.getBidTotalsIndex ())) {
			clickTradingColumnName = ClickTradingPrefsView.BSIZE_STR;
		} else if ((column == depthTablePanel.getAskSizeIndex ()) || (column == depthTablePanel.getAskTotalsIndex ())) {
			clickTradingColumnName = ClickTradingPrefsView.ASIZE_STR;
		}

		return clickTradingColumnName;
	}

	/**
	 * A size below 1 becomes -1. For example, a bid size of 0 gives -1, an ask total of 300 gives
	 * 300, and a price cell on neither side keeps 0 and so returns -1.
	 */
	private long getClickTradingSize (DepthTableRow depthRow, int column) {
		long size = 0;

		if (column == depthTablePanel.getPriceIndex ()) {
			boolean isBidSide = depthTablePanel.isBidSidePrice (depthRow, true);
			boolean isAskSide = depthTablePanel.isAskSidePrice (depthRow, true);

			if (isBidSide) {
				size = depthRow.getBidSizeLong ();
			} else if (isAskSide) {
				size = depthRow.getAskSizeLong ();
			}
		} else if (column == depthTablePanel.getBidSizeIndex ()) {
			size = depthRow.getBidSizeLong ();
		} else if (column == depthTablePanel.getAskSizeIndex ()) {
			size = depthRow.getAskSizeLong ();
		} else if (column == depthTablePanel.getBidTotalsIndex ()) {
			size = depthRow.getBidTotalsSizeLong ();
		} else if (column == depthTablePanel.getAskTotalsIndex ()) {
			size = depthRow.getAskTotalsSizeLong ();
		}

		if (size < 1) {
			size = -1;
		}

		return size;
	}
}
