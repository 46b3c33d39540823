/*
 * Turns user actions on a market-depth table into order operations: handleDepthTableEvent
 * dispatches each DepthTableEvent by action to order sending, drag-and-drop price changes, click
 * trading, cancels or a right-click menu. Prices come from the clicked DepthTableRow and order
 * settings from the panel's DepthOrderData. All order work is delegated to the DepthOrderHandler,
 * and cancel prompts are shown through the panel's parent DepthTicketView. A drag or replace needs
 * a start event before its end event: the start records the orders to move and the subscribed
 * symbol in fields, and the end replaces them only if the symbol is unchanged. The inner
 * PopupMenuHandler builds and shows a context menu of change, pause, release and cancel actions
 * for the clicked cell's price level.
 */
package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.depthtrade.DepthOrderData;
import com.rentazo.fa.view.depthtrade.DepthOrderHandler;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.depthtrade.UIStyle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingLevelIIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Optional;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Holds the order handler and table panel it was built with, plus the drag state shared between
 * start and end events; uiStyle selects how prices and orders are read from an event and starts as
 * STYLE_1.
 */
public class DepthTableEventHandler {
    /**
     * Messages logged through the order handler when a price or side can't be resolved; the three
     * Price-column ones name the market state that blocked the order in
     * preventOrderInLockedOrSpreadMarket.
     */
    private static final String ERR_ROW_PRICE = "Unable to determine row price, no order sent";
    private static final String ERR_LMT_PRICE = "Unable to determine limit price, no order sent";
    private static final String ERR_STOP_PRICE = "Unable to determine stop price, no order sent";
    private static final String ERR_SIDE = "Unable to determine trade type, no order sent";
    private static final String ERR_SIDE_FROM_PRICE_IN_SPREAD = "Unable to determine order side from Price column in between market prices. \nPlease trade from the BSize or ASize columns.";
    private static final String ERR_SIDE_FROM_PRICE_LOCKED_MKT = "Unable to determine order side from Price column in locked market. \nPlease trade from the BSize or ASize columns.";
    private static final String ERR_SIDE_FROM_NO_MKT = "Unable to determine order side from Price column in market without bids and asks. \nPlease trade from the BSize or ASize columns.";
    /**
     * Prompts for confirmCancel; CONFIRM_CANCEL_NNN_ORDERS is a MessageFormat pattern whose {0} is
     * filled with the order count, so 3 gives "Cancel all 3 orders at this level?".
     */
    private static final String CONFIRM_CANCEL_ORDER = "Cancel order?";
    private static final String CONFIRM_CANCEL_SELECTED_ORDER = "Cancel the selected order?";
    private static final String CONFIRM_CANCEL_NNN_ORDERS = "Cancel all {0} orders at this level?";
    private static final String CONFIRM_CANCEL_ALL_ORDERS = "Cancel all orders?";
    private static final String CONFIRM_CANCEL_ALL_BUYS = "Cancel all Buy orders?";
    private static final String CONFIRM_CANCEL_ALL_SELLS = "Cancel all Sell orders?";
    private static final String CONFIRM_CANCEL_MY_ORDERS = "Cancel all your orders?";
    private static final String CONFIRM_CANCEL_MY_BUYS = "Cancel your Buy orders?";
    private static final String CONFIRM_CANCEL_MY_SELLS = "Cancel your Sell orders?";
    private static final String CONFIRM_CANCEL_MOST_RECENT = "Cancel most recent order at this level?";
    /**
     * Labels of the popup menu items built by PopupMenuHandler.
     */
    private static final String CANCEL_ORDER_MI = "Cancel order";
    private static final String CANCEL_MOST_RECENT_MI = "Cancel most recent order at this level";
    private static final String CANCEL_LEVEL_ORDERS_MI = "Cancel all orders at this level";
    private static final String CHANGE_ORDER_MI = "Change order";
    private static final String CHANGE_MOST_RECENT_MI = "Change most recent order at this level";
    private static final String PAUSE_ORDER_MI = "Pause order";
    private static final String PAUSE_LEVEL_ORDERS_MI = "Pause all orders at this level";
    private static final String RELEASE_ORDER_MI = "Release order";
    private static final String RELEASE_LEVEL_ORDERS_MI = "Release all orders at this level";
    private static final String CANCEL_MY_ORDERS_MI = "Cancel my orders";
    private static final String CANCEL_MY_BUYS_MI = "Cancel my buy orders";
    private static final String CANCEL_MY_SELLS_MI = "Cancel my sell orders";
    private static final String CANCEL_ALL_ORDERS_MI = "Cancel all orders";
    private static final String CANCEL_ALL_BUYS_MI = "Cancel all buy orders";
    private static final String CANCEL_ALL_SELLS_MI = "Cancel all sell orders";
    private static final String SHOW_HIDE_SPREAD_MI = "Show/Hide Spread";
    private static final String CENTER_DEPTH_MI = "Center Depth";
    private DepthOrderHandler orderHandler;
    private UIStyle uiStyle = UIStyle.STYLE_1;
    private DepthTablePanel depthTablePanel;
    /**
     * Set from the preferences in globalPrefsChanged; when true, a drag or replace start takes
     * every order at the price level rather than only those at the clicked cell.
     */
    private boolean changeAllOrdersAtLevel = false;
    /**
     * Orders captured at a drag or replace start and handed to the order handler at the drop;
     * cleared on cancel and exposed through getOrdersToChange.
     */
    private Collection<OEMessage> ordersToChange;
	/**
	 * Symbol subscribed when the drag started; a drop replaces orders only if the panel is still
	 * subscribed to an equal symbol, and this is reset to null after every drop or cancel.
	 */
	SymbolData startDragSymbolData;

	/**
	 * Keeps references only; nothing is read from the panel until an event arrives.
	 */
	protected DepthTableEventHandler(DepthOrderHandler orderHandler, DepthTablePanel depthTablePanel) {
        this.orderHandler = orderHandler;
        this.depthTablePanel = depthTablePanel;
    }

    /**
     * Drops the references to the handler and panel; any later event or menu action would then
     * dereference null, so call this only when the table is torn down.
     */
    public void dispose() {
        orderHandler = null;
        depthTablePanel = null;
    }

    /**
     * Dispatches on the event's action; actions not listed fall through to default and are
     * ignored.
     */
    protected void handleDepthTableEvent(DepthTableEvent event) {
        switch (event.getAction()) {
            case BUY:
            case SELL:
                sendOrder(event);
                break;

            case SEND_ORDER:
                // Only SEND_ORDER goes through the market check, because BUY and SELL already fix
                // the side while SEND_ORDER from the Price column cannot take one from the market.
                if (preventOrderInLockedOrSpreadMarket(event)) return;
                sendOrder(event);
                break;

            case STOP_LIMIT_END:
                sendStopLimitOrder(event);
                break;

            case REPLACE_START:
            case DRAG_START:
				// Start of a move: take the orders at the cell, or at the whole level if the
				// preference is on, and remember the symbol so that a drop after a symbol change
				// is ignored.
				if (changeAllOrdersAtLevel)
					ordersToChange = depthTablePanel.getAllOrdersAtLevel(event.getRowObject(), event.getColumn());
				else
					ordersToChange = depthTablePanel.getAllOrdersAt(event.getRowObject(), event.getColumn());

				startDragSymbolData = depthTablePanel.getSubscribedSymbolData();
                break;

            case DRAG_CANCEL:
                // Clears the captured collection in place and forgets the start symbol, then tells
                // the handler to drop any pending replace.
                if (ordersToChange != null && !ordersToChange.isEmpty()) {
                    ordersToChange.clear();
                }
					startDragSymbolData = null;
                orderHandler.clearReplaceOrder();
                break;

            case DRAG_DROP:
            case REPLACE_END:
				// Replace only if a start was seen and the symbol still matches; the handler must
				// receive the captured orders before replaceOrders supplies the new price.
				if(startDragSymbolData != null && startDragSymbolData.equals(depthTablePanel.getSubscribedSymbolData())){
					orderHandler.setReplaceOrders(ordersToChange);
					replaceOrders(event);
				}
				// Reset even when nothing was replaced, so a later end without a new start does
				// nothing.
				startDragSymbolData = null;
                break;

            case CHANGE_TICKET_RECENT:
                showChangeTicket(event);
                break;

            case CLICK_TRADE:
                clickTrade(event);
                break;

            case CANCEL_RECENT:
                cancelMostRecent(event);
                break;

            case CANCEL_ALL_AT:
                cancelAllAt(event);
                break;

            case SHOW_HELP:
                handlePopupMenuEvent(event);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true, after logging why, when a SEND_ORDER from the Price column can't be given a
     * side from the market: no bids and no asks (both best prices equal Double.MAX_VALUE), a price
     * strictly inside the spread, or a price at or through both best prices. With bid 10.00 and
     * ask 10.05, a price of 10.02 is blocked as in-spread; with bid and ask both at 10.00, a price
     * of 10.00 is blocked as locked. If only one side has a best price, nothing is blocked.
     */
    private boolean preventOrderInLockedOrSpreadMarket(DepthTableEvent event) {
        if (event.getAction() == DepthTableEvent.Action.SEND_ORDER && event.isPriceColumn()) {
            final DepthTableRow row = event.getRowObject();
            // A missing row is priced as 0.0.
            final double price = (row == null) ? 0.0D : row.getPrice();
            final double bestBid = depthTablePanel.getBestBid();
            final double bestAsk = depthTablePanel.getBestAsk();
            if ((bestBid == Double.MAX_VALUE) && (bestAsk == Double.MAX_VALUE)) {
                orderHandler.logErrorMessage(ERR_SIDE_FROM_NO_MKT);
                return true;
            } else if ((bestBid != Double.MAX_VALUE) && (price > bestBid) && (bestAsk != Double.MAX_VALUE) && (price < bestAsk)) {
                orderHandler.logErrorMessage(ERR_SIDE_FROM_PRICE_IN_SPREAD);
                return true;
            } else if ((bestBid != Double.MAX_VALUE) && (price <= bestBid) && (bestAsk != Double.MAX_VALUE) && (price >= bestAsk)) {
                orderHandler.logErrorMessage(ERR_SIDE_FROM_PRICE_LOCKED_MKT);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a limit order at the clicked row's price and returns whether the handler accepted it;
     * every failure path logs a message and returns false. BUY gives side 1, SELL gives side 2,
     * and SEND_ORDER keeps the side already held in the order data; any other action leaves -1 and
     * is rejected.
     */
    private boolean sendOrder(DepthTableEvent event) {
        final AbstractDepthScrollPaneLayer layer = depthTablePanel.getScrollPaneLayer();
        // With a Style1ScrollPaneLayer the order is refused unless the layer is frozen, and the
        // log says the price was indeterminate.
        if (layer instanceof Style1ScrollPaneLayer && !((Style1ScrollPaneLayer) layer).isFrozen()) {
            orderHandler.logErrorMessage("Order not sent. Price was indeterminate.");
            return false;
        }
        // Double.MIN_VALUE and -1 are the "not found" markers checked below; a row whose price is
        // exactly Double.MIN_VALUE is rejected as well.
        double price = Double.MIN_VALUE;
        int ttype = -1;


        final DepthTableRow row = event.getRowObject();
        if (row != null) {
            price = row.getPrice();
        }
        if (price == Double.MIN_VALUE) {
            orderHandler.logInfoMessage(ERR_ROW_PRICE);
            return false;
        }

        // Order type, side and the other settings come from the panel's order data; price and side
        // are overwritten below.
        final DepthOrderData orderData = depthTablePanel.getDepthOrderDataCopy();


        switch (event.getAction()) {
            case BUY:
                ttype = 1;
                break;

            case SELL:
                ttype = 2;
                break;

            case SEND_ORDER:
                ttype = orderData.getOrderSide();
                break;
            default:
                break;
        }

        if (ttype == -1) {
            orderHandler.logInfoMessage(ERR_SIDE);
            return false;
        }

        // Set params for Limit
        orderData.setLimitPrice(price);

        // Set Stop price if it's a stop order
        if (orderData.getOrderType() == 2) {
            // When the order type is 2, stop and limit both get the same row price.
            orderData.setStopPrice(price);
        }

        // Set trade type from event
        orderData.setOrderSide(ttype);

        return orderHandler.sendLimitOrder(orderData);
    }
    /**
     * Returns the collection captured at the last drag or replace start; it may be null before the
     * first start and empty after a cancel.
     */
    protected Collection<OEMessage> getOrdersToChange() {
    	return ordersToChange;
	}

	/**
	 * Sends a stop-limit order from a two-point gesture: the single linked start event supplies
	 * the stop price and side, and this end event's row supplies the limit price. For example,
	 * starting on a BUY at 10.10 and ending at 10.15 sends side 1 with stop 10.10 and limit 10.15.
	 * Any other number of linked events is only printed, not logged to the user.
	 */
	private boolean sendStopLimitOrder(DepthTableEvent event) {
        if (event.getLinkedEvents().size() != 1) {
            StringOut.println("DepthTrader - No starting event linked, no order sent");
            return false;
        }
        int ttype = -1;

        final DepthTableEvent startEvent = event.getLinkedEvents().get(0);
        final DepthTableRow startRow = startEvent.getRowObject();
        // A missing start row means the stop price is unknown, so ERR_STOP_PRICE is logged; a
        // missing end row logs ERR_LMT_PRICE instead.
        if (startRow == null) {
            orderHandler.logInfoMessage(ERR_STOP_PRICE);
            return false;
        }

        final DepthTableRow stopRow = event.getRowObject();
        if (stopRow == null) {
            orderHandler.logInfoMessage(ERR_LMT_PRICE);
            return false;
        }

        final double stopPrice = startRow.getPrice();
        final double limitPrice = stopRow.getPrice();

        final DepthOrderData orderData = depthTablePanel.getDepthOrderDataCopy();

        // The side comes from the start event, not the end one, with the same mapping as
        // sendOrder.
        switch (startEvent.getAction()) {
            case BUY:
                ttype = 1;
                break;

            case SELL:
                ttype = 2;
                break;

            case SEND_ORDER:
                ttype = orderData.getOrderSide();
                break;

            default:
                break;
        }

        if (ttype == -1) {
            orderHandler.logInfoMessage(ERR_SIDE);
            return false;
        }

        // Set limit/stop price
        orderData.setLimitPrice(limitPrice);
        orderData.setStopPrice(stopPrice);

        // Set trade type from event
        orderData.setOrderSide(ttype);

        return orderHandler.sendStopLimitOrder(orderData);
    }

    /**
     * Finds the drop price and passes it to the handler, which applies it to the orders given by
     * setReplaceOrders. STYLE_2 parses the event's price text; other styles read the drop row and
     * refuse arrow rows, empty filler rows and a missing row.
     */
    private void replaceOrders(DepthTableEvent event) {
        double price = Double.MIN_VALUE;
        if (uiStyle == UIStyle.STYLE_2) {
            price = Double.parseDouble(event.getPriceString());
        } else {
            int rowIndex = event.getRow();
            // For REPLACE_END the row index is read from the panel's STYLE_3 client property;
            // without it the replace is abandoned with no message. The index is used only in the
            // printed message.
            if (event.getAction() == DepthTableEvent.Action.REPLACE_END) {
                final Object clientProperty = depthTablePanel.getClientProperty(UIStyle.STYLE_3);
                if (clientProperty == null) {
                    return;
                }
                rowIndex = ((Integer) clientProperty).intValue();
            }
            final DepthTableRow rowObject = event.getRowObject();
            if (rowObject == null || rowObject.isArrowRow() || rowObject.isEmptyFillerRow()) {
                StringOut.println("Cannot move order to row: " + rowIndex);
                orderHandler.logErrorMessage("Cannot move order to an indeterminate price.");
                return;
            }
            price = rowObject.getPrice();
        }

        // Guards against the initial marker, so the handler is only called with a price actually
        // read.
        if (price != Double.MIN_VALUE) {
            orderHandler.replaceOrders(price);
        }
    }

    /**
     * Opens the change ticket for the newest order at the clicked cell; nothing happens if there
     * is none.
     */
    private void showChangeTicket(DepthTableEvent event) {
        final OEMessage message = depthTablePanel.getMostRecentOrderAt(event.getRowObject(), event.getColumn());
        if (message != null) {
            orderHandler.showChangeTicket(message);
        }
    }

    /**
     * Sends a click trade when click trading is on, the column is enabled for it and the click
     * count matches an enabled mode: one click needs single-click trading, two need double-click
     * trading, and any other count does nothing. The row, its price and a size from getLevelIISize
     * go into a ClickTradingData for ClickTradingUtil.
     */
    private void clickTrade(DepthTableEvent event) {

        final OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
        final int clickCount = event.getMouseEvent().getClickCount();
        boolean clickTradingEnabledForColumn = false;
        final String columnName = depthTablePanel.getColumnName(event.getColumn());
        final String propertyName = depthTablePanel.getColumnPropertyName(event.getColumn());

        if (ClickTradingUtil.isClickTradingEnabled(defaultsClone)) {

            clickTradingEnabledForColumn = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(columnName);
        }
        // Click trading is enabled and single click trading is enabled or it's a double click and double click trading is turned on.
        if (clickTradingEnabledForColumn && ((clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(defaultsClone)) || (clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(defaultsClone)))) {
            final DepthTicketView view = depthTablePanel.getParentView();
            final ILFrame parentFrame = view.getParentILFrame();
            final SymbolData symbolData = view.getSymbolData();
            DepthTableRow row = event.getRowObject();
            // STYLE_2 looks up the parent row from the event's price text; a parse or lookup
            // failure is printed and the event's own row is kept.
            if (uiStyle == UIStyle.STYLE_2) {
                try {
                    final double price = Double.parseDouble(event.getPriceString());
                    row = depthTablePanel.getParentRowByPrice(price);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Without a frame, symbol or row, no trade is made.
            if (parentFrame != null && symbolData != null && row != null) {
                final long size = getLevelIISize(row, symbolData, defaultsClone, event.getMouseEvent(), columnName, propertyName);
                final ClickTradingData clickData = new ClickTradingData(parentFrame, event.getMouseEvent(), symbolData, defaultsClone, columnName, row.getPrice(), size);
                ClickTradingUtil.performClickTradeLevelII(clickData);
            }
        }
    }

    /**
     * Picks the order size from the column's click settings for this product type and mouse
     * button. With also-load and no totals it reads the cell value, so "150.0" becomes 150 after
     * truncation by longValue. With also-load and totals it uses the view entry's total size, or 0
     * if the cell has no entry. Otherwise it uses the default size for the symbol.
     */
    private long getLevelIISize(DepthTableRow row, SymbolData symbolData, OrderEntryDefaults defaults, MouseEvent mouseEvent, String columnName, String propertyName) {
        // Wrapper resolving the click trading settings for this product and mouse button
        boolean alsoLoad = false;
        boolean useTotals = false;
        long sizeLong = 0;
        final ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.II, defaults);
        wrapper.setProductType(symbolData);
        wrapper.setLeftRightClick(mouseEvent);

        alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
        useTotals = wrapper.isUseTotalsForColumn(columnName);
        if (alsoLoad && !useTotals) {
            Double size = Double.valueOf(row.getValueAt(propertyName).toString());
            sizeLong = size.longValue();
        } else if (alsoLoad && useTotals) {
            MMViewEntry rowViewEntry = row.getViewEntry(propertyName);
            if (rowViewEntry != null) {
                sizeLong = rowViewEntry.getTotalSize();
            }
        } else {
            sizeLong = ClickTradingUtil.getDefaultSize(defaults, symbolData);
        }

        return sizeLong;
    }

    /**
     * Cancels the newest order at the cell, passing false as the handler's confirm flag; a null
     * order is passed on to the handler as it is.
     */
    private void cancelMostRecent(DepthTableEvent event) {
        OEMessage msg = null;
        if (uiStyle == UIStyle.STYLE_2) {

            msg = event.getRecentOrder();
        } else {
            msg = depthTablePanel.getMostRecentOrderAt(event.getRowObject(), event.getColumn());
        }

        cancelOrder(msg, false);
    }

    /**
     * Cancels every order at the clicked cell after one prompt: a single order is shown in the
     * prompt, and several get the counted message. Declining returns without cancelling; an empty
     * or null collection does nothing.
     */
    private void cancelAllAt(DepthTableEvent event) {
        Collection<OEMessage> orders = null;
        if (uiStyle == UIStyle.STYLE_2) {
            orders = event.getAllOrders();
        } else {
            orders = depthTablePanel.getAllOrdersAt(event.getRowObject(), event.getColumn());
        }

        if (orders != null && !orders.isEmpty()) {
            if (orders.size() == 1) {
                if (!confirmCancel(CONFIRM_CANCEL_ORDER, orders.iterator().next())) return;
            } else {
                // MessageFormat formats the count with the default locale's number format, so 1200
                // orders read as 1,200 in an English locale.
                final String msg = MessageFormat.format(CONFIRM_CANCEL_NNN_ORDERS, Integer.valueOf(orders.size()));
                if (!confirmCancel(msg)) return;
            }
            orderHandler.cancelAll(orders);
        }
    }

    /**
     * These public methods pass straight to the handler; cancelAll and cancelOrders both call the
     * handler's cancelAll, cancelMy calls its cancelMy, and none of them prompts here.
     */
    public boolean cancelAll(Collection<OEMessage> orders) {
        return orderHandler.cancelAll(orders);
    }

    public boolean cancelMy(Collection<OEMessage> orders) {
        return orderHandler.cancelMy(orders);
    }

    public boolean cancelOrders(Collection<OEMessage> orders) {
        return orderHandler.cancelAll(orders);
    }

    public boolean cancelOrder(OEMessage order, boolean confirm) {
        return orderHandler.cancel(order, confirm);
    }

    public void pauseOrder(OEMessage orderMessage) {
        orderHandler.pauseOrder(orderMessage);
    }

    public void releaseOrder(OEMessage orderMessage) {
        orderHandler.releaseOrder(orderMessage);
    }

    /**
     * The menu shows itself from its constructor, so creating it is all that is needed.
     */
    public void handlePopupMenuEvent(DepthTableEvent event) {
        new PopupMenuHandler(event);
    }

    /**
     * Context menu built for one right-clicked cell: the cell part covers orders at the clicked
     * row and its price level, and the common part covers all orders and view actions. The column
     * and the rows chosen at build time are kept in fields, so the item actions, which run later,
     * act on the same level.
     */
    private class PopupMenuHandler extends JPopupMenu {

        /**
         * Index of the clicked column; only the ask-orders and bid-orders columns give order
         * counts, so other columns get disabled order items.
         */
        private int column = -1;
        /**
         * The only order on the clicked side of the clicked row, or null when there are none or
         * several.
         */
        private OEMessage rowSingleOrder = null;
        /**
         * Level row the actions apply to: the clicked row, or its parent when the clicked row is a
         * child.
         */
        private DepthTableRow depthRow;

        /**
         * Builds the items first, then picks the level row and single order, and only then shows
         * the menu at the mouse point. Because the common items are always added, the menu is
         * shown for every non-null row; a null row shows nothing.
         */
        public PopupMenuHandler(DepthTableEvent depthEvent) {
            this.column = depthEvent.getColumn();
            final DepthTableRow inDepthRow = depthEvent.getRowObject();
            if (inDepthRow != null) {
                getCellPopupMenuItems(inDepthRow);

                getCommonPopupMenuItems();

                if (getComponentCount() > 0) {
                    depthRow = inDepthRow;
                    if (inDepthRow.isChildRow()) {
                        final Optional<DepthTableRow> parent = inDepthRow.getParentRow();
                        if (parent.isPresent()) {
                            depthRow = parent.get();
                        }
                    }

                    // Taken from the clicked row itself, not the parent, so a child row's single
                    // order is the one changed, paused or cancelled.
                    rowSingleOrder = getRowSingleOrder(inDepthRow);

                    // change the font used by the popup menu to use the preferred font for menus
                    View.changeFontStatic(this, LAFSettings.getMenuFont());

                    final MouseEvent me = depthEvent.getMouseEvent();
                    show(me.getComponent(), me.getX(), me.getY());
                }
            }
        }

        /**
         * Adds the order items for the clicked side in this order: optional debug item, change
         * items, pause and release items, then the cancel items, with separators between groups.
         * Row counts come from the clicked row and level counts from its price level. For example,
         * one sell order in the row and three at the level enable Change order, enable Cancel
         * order if the level allows a cancel, and add both level pause and release items if the
         * feature check passes.
         */
        private void getCellPopupMenuItems(DepthTableRow depthRow) {
            int rowOrderCount = 0;
            int levelOrderCount = 0;
            // Set to true when a cancel can be sent to any orders at the price level
            boolean canCancelOneOrMore = false;

            if (column == depthTablePanel.getAskOrdersIndex()) {
                rowOrderCount = depthRow.getRowSellOrderCount();
                levelOrderCount = depthRow.getLevelSellOrderCount();
                // 2 is passed for the ask column and 1 for the bid column, the same codes
                // sendOrder uses for SELL and BUY.
                canCancelOneOrMore = (rowOrderCount > 0 || levelOrderCount > 0) && depthRow.canCancelOneOrMoreOrders(2);
            } else if (column == depthTablePanel.getBidOrdersIndex()) {
                rowOrderCount = depthRow.getRowBuyOrderCount();
                levelOrderCount = depthRow.getLevelBuyOrderCount();
                canCancelOneOrMore = (rowOrderCount > 0 || levelOrderCount > 0) && depthRow.canCancelOneOrMoreOrders(1);
            }

            // Boolean.getBoolean reads the system property DebugOEMessages, so the debug item
            // appears only when that property is set to true.
            if (Boolean.getBoolean("DebugOEMessages")) {
                final JMenuItem showMessageMenuItem = new JMenuItem("Show OE Message (Debug)");
                showMessageMenuItem.addActionListener(e -> showOEMessageInDebug());
                showMessageMenuItem.setEnabled(rowOrderCount == 1);
                add(showMessageMenuItem);
                addSeparator();
            }

            // The cancel items are created and enabled here but added last, after the change and
            // pause groups.
            final JMenuItem cancelOrderMenuItem = new JMenuItem(CANCEL_ORDER_MI);
            cancelOrderMenuItem.addActionListener(e -> cancelRowOrders());

            final JMenuItem cancelMostRecentMenuItem = new JMenuItem(CANCEL_MOST_RECENT_MI);
            cancelMostRecentMenuItem.addActionListener(e -> cancelMostRecentOrder());

            final JMenuItem cancelLevelMenuItem = new JMenuItem(CANCEL_LEVEL_ORDERS_MI);
            cancelLevelMenuItem.addActionListener(e -> cancelLevelOrders());

            cancelOrderMenuItem.setEnabled(rowOrderCount == 1 && canCancelOneOrMore);
            cancelLevelMenuItem.setEnabled((rowOrderCount > 0 || levelOrderCount > 0) && canCancelOneOrMore);
            // The most recent order is looked up across the whole level, so that order's own
            // canCancel decides this item, not the level-wide flag.
            final OEMessage mostRecentOrder = depthTablePanel.getMostRecentOrderAtLevel(depthRow, column);
            final boolean canCancelMostRecent = mostRecentOrder != null && mostRecentOrder.canCancel();
            cancelMostRecentMenuItem.setEnabled((rowOrderCount > 0 || levelOrderCount > 0) && canCancelMostRecent);

            final JMenuItem changeOrderMenuItem = new JMenuItem(CHANGE_ORDER_MI);
            changeOrderMenuItem.addActionListener(e -> changeOrder());
            final JMenuItem changeMostRecentMenuItem = new JMenuItem(CHANGE_MOST_RECENT_MI);
            changeMostRecentMenuItem.addActionListener(e -> changeMostRecentOrder());

            changeOrderMenuItem.setEnabled(rowOrderCount == 1);
            changeMostRecentMenuItem.setEnabled(rowOrderCount > 0 || levelOrderCount > 0);
            add(changeOrderMenuItem);
            add(changeMostRecentMenuItem);
            addSeparator();
            // Pause and release items appear only if the master user has this feature: a single
            // row order gets Release when it is paused and Pause otherwise, and a level with more
            // than one order gets both level items.
            if (UserData.getMasterUser().isFeatureEnabled(74)) {
                boolean addPause = false;
                boolean addRelease = false;
                if (rowOrderCount == 1) {
                    final OEMessage order = getRowSingleOrder(depthRow);
                    boolean b = OEUtil.isPausedOrder(order);
                    if (b) {
                        addRelease = true;
                    } else {
                        addPause = true;
                    }
                    if (addPause) {
                        final JMenuItem pauseMenuItem = new JMenuItem(PAUSE_ORDER_MI);
                        pauseMenuItem.addActionListener(e -> pauseOrder());
                        add(pauseMenuItem);
                    }
                    if (addRelease) {
                        final JMenuItem releaseMenuItem = new JMenuItem(RELEASE_ORDER_MI);
                        releaseMenuItem.addActionListener(e -> releaseOrder());
                        add(releaseMenuItem);

                    }
                }
                if (levelOrderCount > 1) {
                    final JMenuItem pauseMenuItem = new JMenuItem(PAUSE_LEVEL_ORDERS_MI);
                    pauseMenuItem.addActionListener(e -> pauseLevelOrders());
                    add(pauseMenuItem);

                    final JMenuItem releaseMenuItem = new JMenuItem(RELEASE_LEVEL_ORDERS_MI);
                    releaseMenuItem.addActionListener(e -> releaseLevelOrders());
                    add(releaseMenuItem);
                }

                // A separator is added only when some pause or release item was added, so no empty
                // group shows.
                if (addPause || addRelease || levelOrderCount > 1) {
                    addSeparator();

                }
            }
            add(cancelOrderMenuItem);
            add(cancelMostRecentMenuItem);
            add(cancelLevelMenuItem);
        }

        /**
         * Adds the account-wide cancel items, enabled by whether the panel holds any buy or sell
         * orders, then Show/Hide Spread and Center Depth, which are always enabled. A separator
         * comes first only if cell items were already added.
         */
        private void getCommonPopupMenuItems() {
            if (getComponentCount() > 0) {
                addSeparator();
            }
            final JMenuItem cancelMyOrders = new JMenuItem(CANCEL_MY_ORDERS_MI);
            cancelMyOrders.addActionListener(e -> cancelAllMyOrders());
            add(cancelMyOrders);

            final JMenuItem cancelMyBuyOrders = new JMenuItem(CANCEL_MY_BUYS_MI);
            cancelMyBuyOrders.addActionListener(e -> cancelMyBuyOrders());
            add(cancelMyBuyOrders);

            final JMenuItem cancelMySellOrders = new JMenuItem(CANCEL_MY_SELLS_MI);
            cancelMySellOrders.addActionListener(e -> cancelMySellOrders());
            add(cancelMySellOrders);
            addSeparator();
            final JMenuItem cancelAllOrders = new JMenuItem(CANCEL_ALL_ORDERS_MI);
            cancelAllOrders.addActionListener(e -> cancelAllOrders());
            add(cancelAllOrders);

            final JMenuItem cancelBuyOrders = new JMenuItem(CANCEL_ALL_BUYS_MI);
            cancelBuyOrders.addActionListener(e -> cancelAllBuyOrders());
            add(cancelBuyOrders);

            final JMenuItem cancelSellOrders = new JMenuItem(CANCEL_ALL_SELLS_MI);
            cancelSellOrders.addActionListener(e -> cancelAllSellOrders());
            add(cancelSellOrders);

            final boolean hasBuys = depthTablePanel.hasBuyOrders();
            final boolean hasSells = depthTablePanel.hasSellOrders();

            cancelAllOrders.setEnabled(hasBuys || hasSells);
            cancelBuyOrders.setEnabled(hasBuys);
            cancelSellOrders.setEnabled(hasSells);
            cancelMyOrders.setEnabled(hasBuys || hasSells);
            cancelMyBuyOrders.setEnabled(hasBuys);
            cancelMySellOrders.setEnabled(hasSells);

            addSeparator();

            JMenuItem showHideSpread = new JMenuItem(SHOW_HIDE_SPREAD_MI);
            showHideSpread.addActionListener(e -> toggleHideSpreadAction());
            add(showHideSpread);

            JMenuItem centerDepth = new JMenuItem(CENTER_DEPTH_MI);
            centerDepth.addActionListener(e -> centerDepthAction());
            add(centerDepth);
        }

        private void centerDepthAction() {
            depthTablePanel.recenterGlobalAction();
        }

        private void toggleHideSpreadAction() {
            depthTablePanel.toggleHideSpread();
        }

        /**
         * Picks the clicked side's orders by column and returns one only when exactly one exists;
         * any other column gives null.
         */
        private OEMessage getRowSingleOrder(DepthTableRow depthRow) {
            Collection<OEMessage> orders = null;
            if (column == depthTablePanel.getAskOrdersIndex()) {
                orders = depthRow.getSellOrders();
            } else if (column == depthTablePanel.getBidOrdersIndex()) {
                orders = depthRow.getBuyOrders();
            }

            if (orders != null && orders.size() == 1) {
                return orders.iterator().next();
            } else {
                return null;
            }
        }

        /**
         * Each account-wide cancel asks first and returns false if declined; the "my" variants
         * pass the same order sets to cancelMy instead of cancelAll.
         */
        private boolean cancelAllOrders() {
            if (!confirmCancel(CONFIRM_CANCEL_ALL_ORDERS)) return false;
            return cancelAll(depthTablePanel.getAllOrders());
        }

        private boolean cancelAllBuyOrders() {
            if (!confirmCancel(CONFIRM_CANCEL_ALL_BUYS)) return false;
            return cancelAll(depthTablePanel.getAllBuyOrders());
        }

        private boolean cancelAllSellOrders() {
            if (!confirmCancel(CONFIRM_CANCEL_ALL_SELLS)) return false;
            return cancelAll(depthTablePanel.getAllSellOrders());
        }

        private boolean cancelAllMyOrders() {
            if (!confirmCancel(CONFIRM_CANCEL_MY_ORDERS)) return false;
            return cancelMy(depthTablePanel.getAllOrders());
        }

        private boolean cancelMyBuyOrders() {
            if (!confirmCancel(CONFIRM_CANCEL_MY_BUYS)) return false;
            return cancelMy(depthTablePanel.getAllBuyOrders());
        }

        private boolean cancelMySellOrders() {
            if (!confirmCancel(CONFIRM_CANCEL_MY_SELLS)) return false;
            return cancelMy(depthTablePanel.getAllSellOrders());
        }

        /**
         * Cancels the single row order, or falls back to the whole level when the row has no
         * single order.
         */
        private void cancelRowOrders() {
            if (rowSingleOrder != null) {
                cancelOrder();
            } else {
                cancelLevelOrders();
            }
        }

        /**
         * Re-reads the level's orders when the item is clicked, so orders that arrived after the
         * menu opened are included; one order is named in the prompt, and several get the counted
         * prompt.
         */
        private void cancelLevelOrders() {

            final Collection<OEMessage> orders = depthTablePanel.getAllOrdersAtLevel(depthRow, column);

            if (orders != null && !orders.isEmpty()) {

                boolean confirmed = false;

                if (orders.size() == 1) {
                    final OEMessage order = orders.iterator().next();
                    confirmed = confirmCancel(CONFIRM_CANCEL_SELECTED_ORDER, order);
                } else {
                    final String msg = MessageFormat.format(CONFIRM_CANCEL_NNN_ORDERS, Integer.valueOf(orders.size()));
                    confirmed = confirmCancel(msg);
                }

                if (confirmed) {
                    cancelOrders(orders);
                }
            }
        }

        /**
         * Releases each level order in turn with no prompt; pauseLevelOrders below does the same
         * for pausing.
         */
        private void releaseLevelOrders() {

            final Collection<OEMessage> orders = depthTablePanel.getAllOrdersAtLevel(depthRow, column);

            if (orders != null && !orders.isEmpty()) {

                for (OEMessage o : orders) {
                    orderHandler.releaseOrder(o);
                }
            }
        }

        private void pauseLevelOrders() {

            final Collection<OEMessage> orders = depthTablePanel.getAllOrdersAtLevel(depthRow, column);

            if (orders != null && !orders.isEmpty()) {

                for (OEMessage o : orders) {
                    orderHandler.pauseOrder(o);
                }
            }
        }

        /**
         * Prompts with the order, then passes false as the handler's confirm flag, as
         * cancelMostRecent does.
         */
        private void cancelMostRecentOrder() {
            final OEMessage order = depthTablePanel.getMostRecentOrderAtLevel(depthRow, column);
            if (order != null) {
                if (confirmCancel(CONFIRM_CANCEL_MOST_RECENT, order)) {
                    orderHandler.cancel(order, false);
                }
            }
        }

        private void changeMostRecentOrder() {
            final OEMessage order = depthTablePanel.getMostRecentOrderAtLevel(depthRow, column);
            if (order != null) {

                orderHandler.showChangeTicket(order);
            }
        }

        /**
         * Replaces the stored single order with the latest message the level row holds for it, so
         * actions use that newer message; null stays null.
         */
        private OEMessage getSingleOrderMessage() {
            OEMessage message = rowSingleOrder;
            if (rowSingleOrder != null) {
                message = depthRow.getLatestOEMessageForOrder(rowSingleOrder);
            }
            return message;
        }

        /**
         * Shows the order in a debug dialog and prints its toString(5) form.
         */
        private void showOEMessageInDebug() {
            final OEMessage order = getSingleOrderMessage();
            if (order != null) {
                OEUtil.showInDebugDialog(depthTablePanel, order);
                StringOut.println(order.toString(5));
            }
        }

        private void changeOrder() {
            final OEMessage order = getSingleOrderMessage();

            if (order != null) {
                orderHandler.showChangeTicket(order);
            }
        }

        private void cancelOrder() {

            final OEMessage order = getSingleOrderMessage();

            if (order != null) {
                if (confirmCancel(CONFIRM_CANCEL_SELECTED_ORDER, order)) {
                    orderHandler.cancel(order, false);
                }
            }
        }

        private void pauseOrder() {
            final OEMessage order = getSingleOrderMessage();
            if (order != null) {
                orderHandler.pauseOrder(order);
            }
        }

        private void releaseOrder() {
            final OEMessage order = getSingleOrderMessage();
            if (order != null) {
                orderHandler.releaseOrder(order);
            }
        }
    }

    /**
     * Both overloads prompt through the parent DepthTicketView and return its answer; the
     * one-argument form passes null as the order and is used for the multi-order prompts.
     */
    private boolean confirmCancel(String prompt) {
        final DepthTicketView view = depthTablePanel.getParentView();
        return view.confirmCancel(prompt, null);
    }

    private boolean confirmCancel(String prompt, OEMessage singleOrderCancel) {
        final DepthTicketView view = depthTablePanel.getParentView();
        return view.confirmCancel(prompt, singleOrderCancel);
    }

    /**
     * Called with new order entry defaults; only the level drag-and-drop preference is read here,
     * and it takes effect at the next drag or replace start.
     */
    protected void globalPrefsChanged(OrderEntryDefaults defaults) {
        changeAllOrdersAtLevel = DepthTradingPrefs.isEnableLevelDNDChangePrice(defaults);
    }
}
