/*
 * Turns mouse activity on a depth trading table into DepthTableEvents. Hovering a column that has
 * a click event freezes the table and throws a PREVIEW event. A press on an order column followed
 * by a drag throws drag start, move, drop or cancel events. With stop limit as the order type, a
 * new-order click opens a two-click sequence that swaps in a second click table until it ends or
 * is cancelled. Each click table maps a click type and column key to an action; globalPrefsChanged
 * rebuilds the tables from order-entry defaults and resolves keys to current column indexes. The
 * inner TimerManager runs three Swing timers whose firings call back into the listener to thaw or
 * recenter the table, using the prefs stored by setDepthTicketPrefs.
 */
package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.depthtrade.DepthOrderData;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.util.StringOut;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Timer;

/**
 * One listener serves one table panel; mouse callbacks and Swing timer actions both run on the
 * event dispatch thread, so the plain state fields below are read and written from that single
 * thread.
 */
public class Style1MouseListener extends AbstractDepthMouseListener {

    // Click Event indexes for special cases
    int leftClickPriceIndex = 0;
    /**
     * Each index is a slot position in defaultMouseClickEvents: 0 price, 1 asize, 2 bsize, 3
     * aTotals, 4 bTotals. globalPrefsChanged overwrites those five slots by these numbers, so
     * reordering the array literal means changing these values as well.
     */
    int leftClickAskSizeIndex = 1;
    int leftClickBidSizeIndex = 2;
    int leftClickAskTotalsIndex = 3;
    int leftClickBidTotalsIndex = 4;

    // Default click events, and the ones used while a stop limit is in progress
    final DepthTableEvent[] defaultMouseClickEvents = {
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "price", DepthTableEvent.Action.SEND_ORDER),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "asize", DepthTableEvent.Action.SELL),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "bsize", DepthTableEvent.Action.BUY),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "aTotals", DepthTableEvent.Action.SELL),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "bTotals", DepthTableEvent.Action.BUY),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "cancelBuys", DepthTableEvent.Action.CANCEL_ALL_AT),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "cancelSells", DepthTableEvent.Action.CANCEL_ALL_AT),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "sellOrders", DepthTableEvent.Action.REPLACE_START),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "buyOrders", DepthTableEvent.Action.REPLACE_START),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_DOUBLE_CLICK, "sellOrders", DepthTableEvent.Action.CHANGE_TICKET_RECENT),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_DOUBLE_CLICK, "buyOrders", DepthTableEvent.Action.CHANGE_TICKET_RECENT),
            new DepthTableEvent(DepthTableEvent.Type.RIGHT_CLICK, "price", DepthTableEvent.Action.HIGHLIGHT),
            new DepthTableEvent(DepthTableEvent.Type.RIGHT_CLICK, "asize", DepthTableEvent.Action.SHOW_HELP),
            new DepthTableEvent(DepthTableEvent.Type.RIGHT_CLICK, "bsize", DepthTableEvent.Action.SHOW_HELP),
            new DepthTableEvent(DepthTableEvent.Type.RIGHT_CLICK, "sellOrders", DepthTableEvent.Action.SHOW_HELP),
            new DepthTableEvent(DepthTableEvent.Type.RIGHT_CLICK, "buyOrders", DepthTableEvent.Action.SHOW_HELP),
            new DepthTableEvent(DepthTableEvent.Type.RIGHT_CLICK, "info", DepthTableEvent.Action.SHOW_HELP),
    };
    /**
     * Any left click on one of these eight columns ends the stop limit. globalPrefsChanged
     * rewrites slots 0 to 7 by position, so the order here has to match that method. Cancel
     * columns and right clicks have no entry in this table.
     */
    final DepthTableEvent[] stopLimitClickEvents = {
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "sellOrders", DepthTableEvent.Action.STOP_LIMIT_END),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "aTotals", DepthTableEvent.Action.STOP_LIMIT_END),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "asize", DepthTableEvent.Action.STOP_LIMIT_END),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "price", DepthTableEvent.Action.STOP_LIMIT_END),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "bsize", DepthTableEvent.Action.STOP_LIMIT_END),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "bTotals", DepthTableEvent.Action.STOP_LIMIT_END),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "buyOrders", DepthTableEvent.Action.STOP_LIMIT_END),
            new DepthTableEvent(DepthTableEvent.Type.LEFT_CLICK, "info", DepthTableEvent.Action.STOP_LIMIT_END),
    };

    // Holds the previous click events while a stop limit is in progress
    protected DepthTableEvent[] tempClickEvents;
    private TimerManager timerManager;                  // Used for all Timers

    // Mouse state variables
    private boolean freezeThrown = false;
    /**
     * Set only by setMouseEnteredOrExited; both recenter timer handlers return early while it is
     * true, so the table is not recentered under the cursor.
     */
    private boolean mouseInTable = false;
    // Drag and drop mouse state variables
    private boolean isDragAndDropEnabled = true;
    /**
     * Becomes true on the first drag event that leaves the pressed cell; cleared on release and by
     * clearInProgressEvents. While true, thaw keeps the table frozen.
     */
    private boolean hasDragStarted = false;
    /**
     * False when the start row holds MLS orders that are not all replace-eligible; no DRAG_START,
     * DRAG_MOVE or DRAG_DROP is then thrown for that gesture.
     */
    private boolean allowDragMove = true;
    /**
     * Blocks the click path on release after a drag has moved rows, even when the button comes up
     * back on the pressed cell.
     */
    private boolean wasDragMoveThrown = false;
    /**
     * Stays -1 unless mousePressed found an order under the press; mouseDragged and mouseReleased
     * treat -1 as no draggable press.
     */
    private int dragAndDropStartRow = -1;
    private int dragAndDropStartColumn = -1;
    /**
     * Last row a DRAG_MOVE was thrown for, so staying in the same row throws nothing new.
     */
    private int dragAndDropCurrentRow = -1;
    // Stop limit state variables
    private boolean isStopLimitInProgress = false;
    /**
     * The new-order event that opened the stop limit; it is linked into each STOP_LIMIT_MOVE and
     * into the STOP_LIMIT_END, and its row and column are used when the stop limit is cancelled.
     */
    private DepthTableEvent stopLimitStartingEvent;
    // user prefs
    private DepthTradingPrefs depthTradingPrefs;

    // -------------------------------------- Class Code

    // --------------- Constructor

    public Style1MouseListener(DepthTablePanel tablePanel) {
        super(tablePanel);
        // The literal defaults are installed first; globalPrefsChanged later replaces them and
        // calls attachTableIndexesToEvents to fill in column indexes from the keys.
        setClickEvents(defaultMouseClickEvents);
        timerManager = new TimerManager();
    }

    /**
     * Delegates to the timer manager, whose flag makes repeat calls do nothing and turns every
     * later timer request into a no-op.
     */
    public void dispose() {
        if (this.timerManager != null) this.timerManager.dispose();
    }

    // actually, is more like handleFreezeTimerCompleted
    void handleFreezeTimerFired() {
        // Runs only when the freeze timer expires with no mouse activity restarting it; thaw still
        // re-freezes if a drag or stop limit is open.
        StringOut.println("Depth Timers - freezeTimer completed - do thaw()");
        thaw();        // re-enables recentering
    }

    void handleRecenterAfterExitTimerFired() {
        // One-shot: fires 3 seconds after mouseExited, or 1 second after prefs enable auto
        // centering, and does nothing if the cursor has come back. thaw runs first so the
        // recentering block is lifted and the preview cleared before the table recenters at
        // market.
        if (this.mouseInTable) return;
        if (this.depthTradingPrefs.isAutoCentering()) {
            StringOut.println("Depth Timers - recenterAfterExitTimer action");
            this.thaw();  // allows recentering to happen....
            if (this.tablePanel != null) this.tablePanel.recenterTableAtMkt();
        }
    }

    void handleRecenterIfCenterPriceOffscreen() {
        // Driven by the repeating offscreen timer, so it runs every 3 seconds while the cursor
        // stays out; it checks the same two prefs TimerManager uses to decide whether to start
        // that timer.
        if (this.mouseInTable) return;
        if (this.depthTradingPrefs.isManualCentering() && this.depthTradingPrefs.isAutoCenterPriceOffscreen()) {
            StringOut.println("Depth Timers - checkCenterPriceOffscreenTimer action");
            if (this.tablePanel != null) this.tablePanel.recenterAtMktIfCenterPriceOffscreen();
        }
    }

    // called when prefs change
    void setDepthTicketPrefs(DepthTradingPrefs prefs) {
        // Prefs are stored before clear and the timer restart, because the timer handlers read
        // this field when they fire; clear ends any drag or stop limit and throws CLEAR first.
        this.depthTradingPrefs = prefs;
        this.clear();
        this.timerManager.setDepthTicketPrefs(prefs);
    }

    void scrollOccurred() {
        // Scrolling counts as activity: restarting the freeze timer pushes its expiry back a full
        // period and starts it if it was stopped.
        this.timerManager.mouseActivity();
    }

    // entered or exited via mouse move
    void setMouseEnteredOrExited(boolean exited) {
        // On exit the flag is cleared, the follow-up timer starts, and clear cancels any pending
        // drag or stop limit and drops the preview. On entry the table freezes at once.
        if (exited) {
            this.mouseInTable = false;
            this.timerManager.mouseExited();
            this.clear();
        } else {
            this.mouseInTable = true;
            this.timerManager.mouseEntered();
            this.freeze();
        }
    }

    // --------------- Mouse Listener Methods

    @Override
    public void mouseEntered(MouseEvent e) {
        // Do nothing as all handling is done by setMouseEnteredOrExited
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Do nothing as all handling is done by setMouseEnteredOrExited
    }

    // Sent on mouse button click
    @Override
    public void mouseClicked(MouseEvent e) {
        this.timerManager.mouseActivity(); // mouseClicked gets called AFTER mouseReleased
        // A middle-button click recenters the table by passing 250 to recenterGlobalAction; left
        // and right clicks are dispatched from mouseReleased through handleMouseClick instead.
        int modifiers = e.getModifiers();
        // 8 is the middle button (BUTTON2_MASK)
        if (this.tablePanel != null && (modifiers & 8) != 0)
            this.tablePanel.recenterGlobalAction(250);
    }

    // Sent on mouse moved regardless of button state
    @Override
    public void mouseMoved(MouseEvent e) {
        this.timerManager.mouseActivity();
        int row = getRowIndex(e);
        int col = getColumnIndex(e);
        DepthTableRow eventRowObject = tablePanel.getRow(row);
        // While a stop limit is open every move throws an event: STOP_LIMIT_MOVE linked to the
        // starting event while the cursor stays in the starting column, otherwise
        // STOP_LIMIT_CANCEL.
        if (this.isStopLimitInProgress) {
            DepthTableEvent depthTableEvent;
            depthTableEvent = new DepthTableEvent(DepthTableEvent.Type.ENTER, row, col,
                    DepthTableEvent.Action.STOP_LIMIT_MOVE, this.tablePanel.getColumnKey(col), eventRowObject);
            depthTableEvent.clearLinkedEvents();
            depthTableEvent.addLinkedEvent(this.stopLimitStartingEvent);
            // The replacement cancel event carries no linked event; STOP_LIMIT_CANCEL is one of
            // the two actions interceptDepthTableEvent uses to leave stop limit mode and restore
            // the saved click table.
            if (col != this.stopLimitStartingEvent.getColumn()) {
                depthTableEvent = new DepthTableEvent(DepthTableEvent.Type.ENTER, row, col,
                        DepthTableEvent.Action.STOP_LIMIT_CANCEL, this.tablePanel.getColumnKey(col), eventRowObject);
            }
            throwDepthTableEvent(row, depthTableEvent, e);
        } else {
            // The inherited cell field records the hovered position only when no stop limit is
            // open.
            this.cell = new Point(row, col);
            boolean doThaw = true;
            // Hovering a column with a click event in the current table blocks recentering,
            // freezes and throws PREVIEW. Any other column thaws, which throws CLEAR and unblocks
            // recentering unless a drag or stop limit keeps the table frozen.
            if (hasClickEvent(col)) {
                tablePanel.setBlockRecenteringOnUpdate(true);
                this.freeze();
                doThaw = false;
                // Create, add and throw the event
                DepthTableEvent depthTableEvent = new DepthTableEvent(DepthTableEvent.Type.ENTER, row, col,
                        DepthTableEvent.Action.PREVIEW, tablePanel.getColumnKey(col), eventRowObject);
                addPreviewEvents(depthTableEvent);
                throwDepthTableEvent(row, depthTableEvent, e);
            }
            if (doThaw)
                this.thaw();
        }
    }

    // Called with the mouse move event occurs while mouse button is down
    @Override
    public void mouseDragged(MouseEvent e) {
        this.timerManager.mouseActivity();
        // With drag and drop disabled, press, drag and release all return here, so no click
        // reaches handleMouseClick either.
        if (!this.isDragAndDropEnabled) return;
        if (isLoud)
            System.out.println("mouse dragged");
        int col = getColumnIndex(e);
        int row = getRowIndex(e);

        DepthTableRow eventRowObject = tablePanel.getRow(row);

        // Dragging from bid orders onto ask orders or ask size, or from ask orders onto bid orders
        // or bid size, throws DRAG_CANCEL for the start cell on each such move. The drag fields
        // are not reset until release.
        if (((col == tablePanel.getAskOrdersIndex() || col == tablePanel.getAskSizeIndex()) &&
                this.dragAndDropStartColumn == tablePanel.getBidOrdersIndex()) ||
                ((col == tablePanel.getBidOrdersIndex() || col == tablePanel.getBidSizeIndex()) &&
                        this.dragAndDropStartColumn == tablePanel.getAskOrdersIndex())) {
            DepthTableEvent depthTableEvent = new DepthTableEvent(DepthTableEvent.Type.DRAG_AND_DROP, row,
                    this.dragAndDropStartColumn, DepthTableEvent.Action.DRAG_CANCEL,
                    this.tablePanel.getColumnKey(this.dragAndDropStartColumn), eventRowObject);
            throwDepthTableEvent(this.dragAndDropStartRow, depthTableEvent, e);
        } else {
            // A drag starts once per valid press, and only after the cursor leaves the pressed
            // cell. For example, after a press at row 5, column 2, moves inside that cell throw
            // nothing, and the first move to row 6 starts the drag.
            if (!this.hasDragStarted && this.dragAndDropStartRow > -1 && this.dragAndDropStartColumn > -1 &&
                    ((row != this.dragAndDropStartRow) || (col != this.dragAndDropStartColumn))) {
                this.hasDragStarted = true;
                Log.put(this, 16L, "Drag and drop started");
                DepthTableRow startRow = tablePanel.getRow(this.dragAndDropStartRow);
                // With blocking MLS orders the drag is marked started but moves are disallowed and
                // DRAG_START is skipped. Release then takes the click path, which calls
                // handleMouseClick only if the button comes up on the pressed cell.
                if (startRow != null && startRow.hasMLSOrders() && !startRow.onlyHasReplaceEligibleMLSOrders()) {
                    this.allowDragMove = false;
                    return;
                } else {
                    this.allowDragMove = true;
                }
                // DRAG_START carries the current row but the start column, key and row object, and
                // is thrown against the start row.
                DepthTableEvent depthTableEvent = new DepthTableEvent(DepthTableEvent.Type.DRAG_AND_DROP, row,
                        this.dragAndDropStartColumn, DepthTableEvent.Action.DRAG_START,
                        this.tablePanel.getColumnKey(this.dragAndDropStartColumn), tablePanel.getRow(this.dragAndDropStartRow));
                throwDepthTableEvent(this.dragAndDropStartRow, depthTableEvent, e);
            }
            if (this.hasDragStarted && this.allowDragMove) {
                // The first move always throws, because the current row starts at -1; later moves
                // throw only when the row changes, and always with the start column.
                if (row != this.dragAndDropCurrentRow) {
                    this.dragAndDropCurrentRow = row;
                    DepthTableEvent depthTableEvent = new DepthTableEvent(DepthTableEvent.Type.DRAG_AND_DROP, row,
                            this.dragAndDropStartColumn, DepthTableEvent.Action.DRAG_MOVE,
                            this.tablePanel.getColumnKey(this.dragAndDropStartColumn), eventRowObject);
                    throwDepthTableEvent(row, depthTableEvent, e);
                    this.wasDragMoveThrown = true;
                }
            }
        }
    }

    // Called when a mouse button is pressed down.
    @Override
    public void mousePressed(MouseEvent e) {
        this.timerManager.mouseActivity();
        if (!isDragAndDropEnabled) return;
        Log.put(this, 16L, "mouse pressed");

        // Cache the row and col where click occurred
        mousePressedRow = this.getRowIndex(e);
        // The press cell is cached for every press so mouseReleased can tell a click, meaning a
        // release on the same cell, from a drag.
        mousePressedCol = this.getColumnIndex(e);

        // See if there are orders to drag.
        if ((mousePressedCol == tablePanel.getAskOrdersIndex() ||
                mousePressedCol == tablePanel.getBidOrdersIndex())
                && hasOrderAt(mousePressedRow, mousePressedCol)) {
            // Start fields are set only for a press on an order column that holds an order; every
            // other press leaves them at -1, so no drag can start from it.
            this.dragAndDropStartRow = mousePressedRow;
            this.dragAndDropStartColumn = mousePressedCol;
        }
    }

    // Called when a mouse key is released
    @Override
    public void mouseReleased(MouseEvent e) {
        this.timerManager.mouseActivity();
        // Returning here also skips handleMouseClick, so disabling drag and drop disables table
        // clicks too.
        if (!isDragAndDropEnabled) return;
        Log.put(this, 16L, "mouse released, clickCount= " + e.getClickCount());
        // mouse up event
        int col = this.getColumnIndex(e);
        int row = this.getRowIndex(e);

        // Create the drop event
        DepthTableEvent depthTableEvent = new DepthTableEvent(DepthTableEvent.Type.DRAG_AND_DROP, row, col,
                DepthTableEvent.Action.DRAG_CANCEL, this.tablePanel.getColumnKey(col), tablePanel.getRow(row));
        // The drop defaults to DRAG_CANCEL and becomes DRAG_DROP only if moves were allowed, at
        // least one row was entered, and the release row differs from the start row. For example,
        // start at row 4, drag to 7, return to 4 and release: the result is DRAG_CANCEL. The event
        // uses the release row and column.
        if (this.hasDragStarted && this.allowDragMove && this.dragAndDropCurrentRow > -1 && row != this.dragAndDropStartRow) {
            depthTableEvent.setAction(DepthTableEvent.Action.DRAG_DROP);
        }
        // If drag progess, throw drop event
        if (this.hasDragStarted && this.allowDragMove && this.dragAndDropStartRow > -1) {
            throwDepthTableEvent(row, depthTableEvent, e);

        // else if NO drag in progress and drag not thrown and row and col match mouse down event, handleMouseClick
        } else {
            // A click is handled only when no drag move was thrown and the button comes up on the
            // pressed cell; mouseClicked fires afterwards but acts only on the middle button.
            if (!this.wasDragMoveThrown && (row == mousePressedRow) && (col == mousePressedCol)) {
                handleMouseClick(e);
            }
        }
        // Finally, reset the drag and drop controls.
        this.hasDragStarted = false;
        // All drag fields return to their idle values on every release, including presses that
        // never started a drag.
        this.allowDragMove = true;
        this.dragAndDropStartRow = -1;
        this.dragAndDropStartColumn = -1;
        this.mousePressedRow = -1;
        this.mousePressedCol = -1;
        this.dragAndDropCurrentRow = -1;
        this.wasDragMoveThrown = false;
    }

    // ---------------- Intercept

    // Checks for stop limit and cancels new order actions on filler or disabled rows
    @Override
    public boolean interceptMouseClick(MouseEvent e, DepthTableEvent depthTableEvent) {
        int row = this.getRowIndex(e);
        // New-order clicks on an empty filler row, or at a price whose side resolves to DISABLED,
        // are consumed by returning true and nothing is sent.
        if (depthTableEvent.isNewOrderEvent()) {
            DepthTableRow eventRow = depthTableEvent.getRowObject();
            // Check to see if this row is a filler or disabled
            if (eventRow != null) {
                if (eventRow.isEmptyFillerRow()) return true;
                // Now retrieve and check the "side" of the ask/bid at the base depth price
                double price = eventRow.getPrice();
                DepthTableEvent.Action side = this.tablePanel.getScrollPaneLayer().getActionSide(price, depthTableEvent, false);
                // If we identified this as a disabled row, stop the processing.
                if (side == DepthTableEvent.Action.DISABLED) return true;
            }
            // Under stop limit the first new-order click is not sent. It is saved, a
            // STOP_LIMIT_START linked to it is thrown, and the current click table is set aside
            // for the stop-limit table, so the next matching click arrives with STOP_LIMIT_END and
            // is handled in the branch below.
            if (this.isStopLimit()) {
                Log.put(this, 16L, "stop limit mode enabled");
                this.isStopLimitInProgress = true;
                depthTableEvent.setRow(row);
                this.stopLimitStartingEvent = depthTableEvent;
                this.stopLimitStartingEvent.setRow(row);
                // The start event takes the row from the mouse position and the column and key
                // from the saved event.
                DepthTableEvent startEvent = new DepthTableEvent(depthTableEvent.getType(), row,
                        this.stopLimitStartingEvent.getColumn(), DepthTableEvent.Action.STOP_LIMIT_START,
                        this.stopLimitStartingEvent.getColumnKey(), eventRow);
                startEvent.addLinkedEvent(this.stopLimitStartingEvent);
                this.throwDepthTableEvent(row, startEvent, e);
                // tempClickEvents holds the table to put back; interceptDepthTableEvent restores
                // it and sets it to null when the stop limit ends or is cancelled.
                this.tempClickEvents = this.clickEvents;
                this.setClickEvents(stopLimitClickEvents); // special array for handling STOP_LIMIT case.
                return true; // Don't handle event
            }
        } else if (depthTableEvent.getAction() == DepthTableEvent.Action.STOP_LIMIT_END) {
            // The end event is relinked to the saved start event so whoever handles it can reach
            // the first click; the click itself is consumed.
            depthTableEvent.clearLinkedEvents();
            depthTableEvent.addLinkedEvent(this.stopLimitStartingEvent);
            this.throwDepthTableEvent(row, depthTableEvent, e);
            return true;
        }
        return false;
    }

    // ---------------- Private Methods

    private boolean isStopLimit() {
        // The order type is read from the panel's order data on every new-order click, so a change
        // of order type applies from the next click.
        DepthOrderData orderData = this.tablePanel.getDepthOrderData();
        int otype = orderData.getOrderType();
        return (otype == 3); // stop limit order type
    }

    protected void freeze() {
        // FREEZE is thrown once per frozen span, guarded by freezeThrown, while the freeze timer
        // is restarted on every call, so repeated hovers keep extending the freeze.
        if (!this.freezeThrown) {
            this.freezeThrown = true;
            DepthTableEvent freezeEvent = new DepthTableEvent(DepthTableEvent.Type.ENTER, 0, 0, DepthTableEvent.Action.FREEZE, null, null);
            throwDepthTableEvent(0, freezeEvent, null);
        }
        this.timerManager.freeze();
    }

    protected void thaw() {
        // While a drag or stop limit is open, thaw turns into freeze. Otherwise it resets the
        // guard so the next freeze throws again, lifts the recentering block, throws CLEAR and
        // stops the freeze timer.
        if (this.hasDragStarted || this.isStopLimitInProgress) {
            this.freeze();
        } else {
            this.freezeThrown = false;
            this.tablePanel.setBlockRecenteringOnUpdate(false);
            DepthTableEvent clearEvent = new DepthTableEvent(DepthTableEvent.Type.ENTER, 0, 0, DepthTableEvent.Action.CLEAR, null, null);
            throwDepthTableEvent(0, clearEvent, null);
            this.timerManager.thaw();
        }
    }

    // ---------------- ActionListener

    @Override
    public void actionPerformed(ActionEvent evt) {
    }

    // ---------------- AbstractMouse Methods

    @Override
    public boolean interceptDepthTableEvent(DepthTableEvent depthTableEvent) {
        // On STOP_LIMIT_CANCEL or STOP_LIMIT_END this leaves stop limit mode and restores the
        // table saved in interceptMouseClick; it always returns false.
        if (depthTableEvent.getAction() == DepthTableEvent.Action.STOP_LIMIT_CANCEL || depthTableEvent.getAction() == DepthTableEvent.Action.STOP_LIMIT_END) {
            Log.put(this, 16L, "stop limit mode disabled");
            this.isStopLimitInProgress = false;
            this.setClickEvents(tempClickEvents);
            this.tempClickEvents = null;
        }
        return false;
    }

    /**
     * Rebuilds both click tables from order-entry defaults: single-click trading picks LEFT_CLICK,
     * otherwise LEFT_DOUBLE_CLICK.
     */
    protected void globalPrefsChanged(OrderEntryDefaults defaults) {
        boolean isSingleClickTrading = DepthTradingPrefs.getIsSingleClickTrading(defaults);
        DepthTradingPrefs.FieldClickAction leftBSizeAction = DepthTradingPrefs.getBSizeLeftClickAction(defaults);
        DepthTradingPrefs.FieldClickAction leftASizeAction = DepthTradingPrefs.getASizeLeftClickAction(defaults);

        // Ask size and ask totals share the ask-size action, and bid size and bid totals share the
        // bid-size action; the price entry always sends an order.
        DepthTableEvent evt;
        evt = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "price",
                DepthTableEvent.Action.SEND_ORDER);
        defaultMouseClickEvents[leftClickPriceIndex] = evt;

        evt = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "asize",
                DepthTableEvent.Action.actionFor(leftASizeAction));
        defaultMouseClickEvents[leftClickAskSizeIndex] = evt;

        evt = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "bsize",
                DepthTableEvent.Action.actionFor(leftBSizeAction));
        defaultMouseClickEvents[leftClickBidSizeIndex] = evt;

        evt = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "aTotals",
                DepthTableEvent.Action.actionFor(leftASizeAction));
        defaultMouseClickEvents[leftClickAskTotalsIndex] = evt;

        evt = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "bTotals",
                DepthTableEvent.Action.actionFor(leftBSizeAction));
        defaultMouseClickEvents[leftClickBidTotalsIndex] = evt;

        this.setClickEvents(defaultMouseClickEvents);

        // Only the click type changes here; the keys and the STOP_LIMIT_END action match the array
        // literal slot for slot.
        stopLimitClickEvents[0] = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK
                : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "sellOrders", DepthTableEvent.Action.STOP_LIMIT_END);
        stopLimitClickEvents[1] = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK
                : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "aTotals", DepthTableEvent.Action.STOP_LIMIT_END);
        stopLimitClickEvents[2] = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK
                : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "asize", DepthTableEvent.Action.STOP_LIMIT_END);
        stopLimitClickEvents[3] = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK
                : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "price", DepthTableEvent.Action.STOP_LIMIT_END);
        stopLimitClickEvents[4] = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK
                : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "bsize", DepthTableEvent.Action.STOP_LIMIT_END);
        stopLimitClickEvents[5] = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK
                : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "bTotals", DepthTableEvent.Action.STOP_LIMIT_END);
        stopLimitClickEvents[6] = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK
                : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "buyOrders", DepthTableEvent.Action.STOP_LIMIT_END);
        stopLimitClickEvents[7] = new DepthTableEvent((isSingleClickTrading ? DepthTableEvent.Type.LEFT_CLICK
                : DepthTableEvent.Type.LEFT_DOUBLE_CLICK), "info", DepthTableEvent.Action.STOP_LIMIT_END);

        // Indexes are resolved after both tables are rebuilt, because the new events are created
        // from column keys alone.
        this.attachTableIndexesToEvents();
    }

    // Add a table index value as column, for each event using the columns key value.  Used to overide the defaults.
    // This allows for event processing to be accurate even when a custom user defined display sequence is enabled.
    void attachTableIndexesToEvents() {
        // Indexes are read from the panel at call time, so events follow a user-defined column
        // order. Keys the lookup does not know are set to -1.
        for (DepthTableEvent event : stopLimitClickEvents) {
            int columnIndex = getIndexFromKey(event.getColumnKey());
            event.setColumn(columnIndex);
        }
        for (DepthTableEvent event : defaultMouseClickEvents) {
            int columnIndex = getIndexFromKey(event.getColumnKey());
            event.setColumn(columnIndex);
        }
    }

    /**
     * Maps a click-table key to the panel's current index for that column. For example, with price
     * shown as the third column, "price" returns 2. Any unlisted key returns -1.
     */
    private int getIndexFromKey(String columnKey) {
        int columnIndex;
        switch (columnKey) {
            case "buyOrders": columnIndex = tablePanel.getBidOrdersIndex();
                break;
            case "bTotals": columnIndex = tablePanel.getBidTotalsIndex();
                break;
            case "bsize": columnIndex = tablePanel.getBidSizeIndex();
                break;
            case "price": columnIndex = tablePanel.getPriceIndex();
                break;
            case "asize": columnIndex = tablePanel.getAskSizeIndex();
                break;
            case "aTotals": columnIndex = tablePanel.getAskTotalsIndex();
                break;
            case "sellOrders": columnIndex = tablePanel.getAskOrdersIndex();
                break;

            case "cancelBuys": columnIndex = tablePanel.getCancelBuysIndex();
                break;
            case "cancelSells": columnIndex = tablePanel.getCancelSellsIndex();
                break;
            case "info": columnIndex = tablePanel.getInfoIndex();
                break;
            default: columnIndex = -1;
                break;
        }
        return columnIndex;
    }

    protected void clearInProgressEvents() {
        // An active drag is cancelled against its start cell with no row object, and only the
        // start row is reset here; mouseReleased resets the other drag fields.
        if (this.hasDragStarted) {
            this.hasDragStarted = false;
            DepthTableEvent depthTableEvent =
                    new DepthTableEvent(DepthTableEvent.Type.DRAG_AND_DROP, this.dragAndDropStartRow, this.dragAndDropStartColumn,
                            DepthTableEvent.Action.DRAG_CANCEL,
                            this.tablePanel.getColumnKey(this.dragAndDropStartColumn), null);
            throwDepthTableEvent(this.dragAndDropStartRow, depthTableEvent, null);
            this.dragAndDropStartRow = -1;
        }
        // A stop limit is cancelled at the starting event's row and column. The saved click table
        // is not restored here; only interceptDepthTableEvent restores it, on STOP_LIMIT_CANCEL or
        // STOP_LIMIT_END.
        if (isStopLimitInProgress) {
            this.isStopLimitInProgress = false;
            DepthTableEvent depthTableEvent = new DepthTableEvent(DepthTableEvent.Type.ENTER,
                    this.stopLimitStartingEvent.getRow(), this.stopLimitStartingEvent.getColumn(),
                    DepthTableEvent.Action.STOP_LIMIT_CANCEL,
                    tablePanel.getColumnKey(this.stopLimitStartingEvent.getColumn()), null);
            throwDepthTableEvent(this.stopLimitStartingEvent.getRow(), depthTableEvent, null);
        }
    }

    protected void clear() {
        // Unlike thaw, clear neither stops the freeze timer nor lifts the recentering block; it
        // cancels pending gestures, resets the freeze guard and throws CLEAR.
        this.clearInProgressEvents();
        this.freezeThrown = false;
        DepthTableEvent clearEvent = new DepthTableEvent(DepthTableEvent.Type.ENTER, 0, 0, DepthTableEvent.Action.CLEAR, null, null);
        throwDepthTableEvent(0, clearEvent, null);
    }

    // -------------------------------------------- Inner Classes

    // ----- TimerManager - manages and business logic for three swing Timers
    private class TimerManager {

        // The Timers we use to help our state management
        private Timer freezeTimer = null;

        /**
         * One-shot: it fires once per start, AUTO_RECENTER_AFTER_EXIT_MSEC after it was started.
         */
        private Timer recenterAfterExitTimer = null;
        /**
         * Repeating and coalescing: while running it calls the offscreen check every period, and
         * delayed fires are merged, so they do not pile up.
         */
        private Timer recenterPriceOffscreenTimer = null;

        // Copy of prefs we use to make decisions on starting/stopping/restarting timers - NOTE these don't change except when prefs change
        private boolean isAutoCentering = true;
        /**
         * Until setDepthTicketPrefs copies real prefs, auto centering is assumed; manual centering
         * is always set to the opposite of auto.
         */
        private boolean isManualCentering = false;
        private boolean isPriceOffscreenCentering = false;

        private static final int FREEZE_MAX_MSEC = 82800000;        // stay frozen practically forever - 23 hours
        private static final int AUTO_RECENTER_AFTER_EXIT_MSEC = 3000;
        private static final int RECENTER_PRICE_OFFSCREEN_MSEC = 3000;

        /**
         * Once set, mouseEntered, mouseExited, freeze, thaw, mouseActivity and setDepthTicketPrefs
         * return at once, and dispose runs its body only for the first caller.
         */
        private AtomicBoolean isDisposed = new AtomicBoolean(false);

        TimerManager() {
            // Each timer action calls back into the outer listener; the freeze timer fires once,
            // FREEZE_MAX_MSEC after its last start or restart.
            this.freezeTimer = new Timer(FREEZE_MAX_MSEC, e -> {
                showTimerStates();
                Style1MouseListener.this.handleFreezeTimerFired();
            });
            this.freezeTimer.setRepeats(false);

            this.recenterAfterExitTimer = new Timer(AUTO_RECENTER_AFTER_EXIT_MSEC, e -> {
                showTimerStates();
                Style1MouseListener.this.handleRecenterAfterExitTimerFired();
            });
            this.recenterAfterExitTimer.setRepeats(false);

            this.recenterPriceOffscreenTimer = new Timer(RECENTER_PRICE_OFFSCREEN_MSEC,
                    e -> Style1MouseListener.this.handleRecenterIfCenterPriceOffscreen());
            this.recenterPriceOffscreenTimer.setRepeats(true);
            this.recenterPriceOffscreenTimer.setCoalesce(true);
        }

        public void dispose() {
            // compareAndSet lets exactly one call stop the timers; each is stopped before being
            // set to null, so it is no longer scheduled.
            if (this.isDisposed.compareAndSet(false, true)) {
                if (this.freezeTimer != null) {
                    this.freezeTimer.stop();
                    this.freezeTimer = null;
                }
                if (this.recenterAfterExitTimer != null) {
                    this.recenterAfterExitTimer.stop();
                    this.recenterAfterExitTimer = null;
                }
                if (this.recenterPriceOffscreenTimer != null) {
                    this.recenterPriceOffscreenTimer.stop();
                    this.recenterPriceOffscreenTimer = null;
                }
            }
        }

        // called when centering prefs of user changed - syncs all
        void setDepthTicketPrefs(DepthTradingPrefs prefs) {
            if (this.isDisposed.get()) return;
            StringOut.println("Depth Timers - prefsChanged()");
            // All timers stop before the new prefs are copied, so none keeps running under the old
            // settings.
            this.stopAllTimers();
            this.isAutoCentering = prefs.isAutoCentering();
            this.isManualCentering = !isAutoCentering;
            this.isPriceOffscreenCentering = this.isManualCentering && prefs.isAutoCenterPriceOffscreen();
            // Auto centering starts the exit timer with a 1 second first delay and then sets its
            // initial delay back to its normal delay for later starts. A prefs change with the
            // cursor outside therefore recenters after about 1 second.
            if (this.isAutoCentering) { // Market will automatically update - restart auto-centering-after-exit timer
                this.recenterAfterExitTimer.setInitialDelay(1000);
                this.recenterAfterExitTimer.start();
                this.recenterAfterExitTimer.setInitialDelay(this.recenterAfterExitTimer.getDelay());
            } else { // Market WON'T automatically update - restart recenter-price-offscreen-during-live-updates timer IF marked that way.
                // Under manual centering the offscreen timer starts only when that option is on,
                // firing first after 1 second and then repeating.
                if (this.isPriceOffscreenCentering) {
                    this.recenterPriceOffscreenTimer.setInitialDelay(1000);
                    this.recenterPriceOffscreenTimer.start();
                    this.recenterPriceOffscreenTimer.setInitialDelay(this.recenterAfterExitTimer.getDelay());
                }
            }
            this.showTimerStates();
        }

        // mouseCursor is entered over a "hot" (user-interactive) part of the table
        // STOPS: recenterAfterExitTimer, recenterPriceOffscreenTimer
        // STARTS: freezeTimer - will self-call handleFreezeTimerFired() after timer expires and STOP until next mouseEnter or mouseActivity
        public void mouseEntered() {
            if (this.isDisposed.get()) return;
            this.stopAllTimers();
            // Stopping everything and then starting the freeze timer gives it a fresh full period
            // and halts both recenter timers while the cursor is inside.
            this.freezeTimer.start();
            this.showTimerStates();
        }

        // mouseCursor is no longer in a "hot" (user-interactive) part of the table
        // STOPS: all timers
        // STARTS: recenterAfterExitTimer or recenterPriceOffscreenTimer
        public void mouseExited() {
            if (this.isDisposed.get()) return;
            this.stopAllTimers();
            // At most one follow-up timer starts: exit recentering under auto centering, offscreen
            // checks under manual centering with that option, otherwise none. The freeze timer
            // stays stopped until activity or a freeze restarts it.
            if (this.isAutoCentering) {
                this.recenterAfterExitTimer.start();
            } else if (this.isPriceOffscreenCentering) {
                this.recenterPriceOffscreenTimer.start();
            }
            this.showTimerStates();
        }

        // we are in a freeze, keep it frozen until explicit thaw() call OR till freezeTimer expires ~23 hrs
        void freeze() {
            if (this.isDisposed.get()) return;
            // restart starts the timer if it was stopped, and otherwise resets its countdown to
            // the full period.
            this.freezeTimer.restart();
            this.showTimerStates();
        }

        // explicitly un-freeze the internals, allowing things like auto-centering on mouseExit to occur, etc.
        // STOP freeze timer
        void thaw() {
            if (this.isDisposed.get()) return;
            if (this.freezeTimer.isRunning()) this.freezeTimer.stop();
            this.showTimerStates();
        }

        // any mouse activity restarts the freeze timer
        public void mouseActivity() {
            if (this.isDisposed.get()) return;
            this.freezeTimer.restart();
        }

        // stop all timers unconditionally - called at start of critical events as prelude to re-enable freshly
        private void stopAllTimers() {
            // No isDisposed check here, because the timers are null after dispose; every caller
            // checks the flag first.
            if (this.freezeTimer.isRunning()) this.freezeTimer.stop();
            if (this.recenterAfterExitTimer.isRunning()) this.recenterAfterExitTimer.stop();
            if (this.recenterPriceOffscreenTimer.isRunning()) this.recenterPriceOffscreenTimer.stop();
        }

        void showTimerStates() {
        }

    }   // ---------------------- End inner class TimerManager

}
