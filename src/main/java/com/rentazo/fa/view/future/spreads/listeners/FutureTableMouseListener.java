/*
 * Handles mouse presses on a FutureCalendarSpreadTable for a FutureSpreadsFrame. Each press takes
 * its symbol from the spread under the pointer or, failing that, from a SpreadPrice cell; with no
 * symbol, nothing happens. A right press replaces the frame's mini montage. Other presses may
 * cycle linked windows to the symbol and then may place a click trade, both decided by click count
 * and user settings.
 */
package com.rentazo.fa.view.future.spreads.listeners;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTable;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSpreadDefaults;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.future.spreads.FutureSpreadsView;
import com.rentazo.fa.view.future.spreads.SpreadMatrixClickTradeUtil;
import com.rentazo.fa.view.future.spreads.SpreadPrice;
import com.rentazo.fa.view.future.spreads.minimontage.MiniMontage;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The Spread Contract table mouse listener.
 * 
 * 
 */
public class FutureTableMouseListener extends MouseAdapter {
	/**
	 * Frame that owns the mini montage and the view, and serves as the parent of the warning
	 * dialog.
	 */
	FutureSpreadsFrame parent;

	public FutureTableMouseListener(FutureSpreadsFrame p) {
		parent = p;
	}

	/**
	 * Only presses are handled, so the press's click count decides between single and double
	 * clicks.
	 */
	public void mousePressed(MouseEvent e) {
		evaluatePopup(e);
	}

	private void doLevelOneClickTrade(MouseEvent e) {
    	// The source must be the spread table; the row and column are looked up again from the
    	// event point.
    	FutureCalendarSpreadTable table = (FutureCalendarSpreadTable) e.getSource();
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        SymbolData symbolData = null;
        FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();
        Object value = model.getValueAt(row, column);
        FutureSpread spread = model.getSpreadAt(row, column);
        
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        boolean isSingleClick = ClickTradingUtil.isSingleClickEnabled(oeDefaults);
        boolean isDoubleClick = ClickTradingUtil.isDoubleClickEnabled(oeDefaults);
        int clickCount = e.getClickCount();
        
        // Trades only when the click count matches an enabled click mode and the cell holds a
        // SpreadPrice; for example, with only double-click enabled, a single press does nothing
        // here.
        if( ( (isSingleClick && clickCount == 1) || (isDoubleClick && clickCount == 2) ) && value instanceof SpreadPrice) {
        	SpreadPrice spreadPrice = (SpreadPrice) value;
        	// A spread that exists but has no exchange instrument gets a warning and no order; a
        	// null spread does not block the trade.
        	if(spread != null && !spread.hasExchangeSpread()) {
        		JOptionPane.showMessageDialog(parent.getFrame(), 
        				"<html>Unable to create order on selected symbol,<br>instrument does not exist on exchange</html>", 
        				"Unable to create order", JOptionPane.WARNING_MESSAGE);
        		return;
        	}
        	
        	symbolData = spreadPrice.getSymbolData();
        	int side = spreadPrice.getSide();
        	double price = spreadPrice.getExchangePrice();
        	long overrideSize = spreadPrice.getSize().intValue();
        	
        	// Price, side and size all come from the clicked SpreadPrice.
        	SpreadMatrixClickTradeUtil.doClickTrade(parent, symbolData, price, 
        			overrideSize, side, true, e);
        } 
	}
	
	private void evaluatePopup(MouseEvent e) {
		FutureCalendarSpreadTable table = (FutureCalendarSpreadTable) e.getSource();
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        SymbolData symbolData = null;
        FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();
        // A spread at the cell takes priority over the cell value as the source of the symbol.
        FutureSpread futureSpread = model.getSpreadAt(row, column);
        if (futureSpread != null) {
        	symbolData = futureSpread.getSymbolData();
        } else {
        	Object value = model.getValueAt(row, column);
        	if(value instanceof SpreadPrice) {
        		SpreadPrice spreadPrice = (SpreadPrice) value;
        		symbolData = spreadPrice.getSymbolData();
        	}
        }

		if (symbolData != null){
			if (SwingUtilities.isRightMouseButton(e)) {
				// At most one mini montage is kept: the previous one is disposed before the new
				// one opens at the pointer's screen position.
				MiniMontage miniMontage = parent.getMiniMontage();
				if (miniMontage != null)
					miniMontage.dispose();
				FutureSpreadDefaults defaultSettings = table.getDefaultSettings();
				// futureSpread is null here when the symbol came from a SpreadPrice.
				miniMontage = new MiniMontage(parent, futureSpread, symbolData, defaultSettings, parent,
						e.getLocationOnScreen());
				parent.setMiniMontage(miniMontage);
			} else {
				int clickCount = e.getClickCount();
				// Cycling happens on a double click when single-click cycling is off, and on a
				// single click when it is on; any other count skips it.
				if(clickCount == 2 && !UserData.isEnableSingleClickCycling()) { // allow double clicking to cycle if single clicking is disabled
					doCycle(symbolData);
				} else if(clickCount == 1 && UserData.isEnableSingleClickCycling()) { // single clicking cycles allowed
					doCycle(symbolData);
				}
				
				// Runs after any cycling on every press that is not a right press, so one press
				// can both cycle and trade.
				doLevelOneClickTrade(e);
			}
		}
	}
	private void doCycle(SymbolData sd) {
		String cycleSymbolString = sd.getSubscribedSymbolString();
		// A null or empty subscribed symbol string skips cycling.
		if (cycleSymbolString != null && cycleSymbolString.length() > 0) {
			FutureSpreadsView parentView = parent.getView();
			if (parentView != null) {
				// Check to see if we are linked; if we are then cycle all linked windows
				FutureSpreadDefaults defaults = parentView.getDefaultsClone();
				// Cycling also needs the enable.symbol.cycling default (false when absent) and a
				// toolbar with a nonzero link setting.
				if (defaults.getBoolean("enable.symbol.cycling", false)) {
					ToolBar toolBar = parentView.getToolBar();
					if( toolBar != null && toolBar.getLinked() != 0 ) {
						CycleEventManager.cycle(parent.getView(), cycleSymbolString);
					}
				}
			}
		}
	}
}
