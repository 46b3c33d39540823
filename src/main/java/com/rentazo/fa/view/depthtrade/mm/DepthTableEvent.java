/*
 * Binds one mouse gesture on one depth-table column to a trading Action and carries the data
 * needed to carry that action out. Type names the gesture and Action names what to do, with BUY,
 * SELL and DISABLED linked to a FieldClickAction. isMatch tests an incoming MouseEvent against the
 * stored column and gesture, and the column-key predicates classify the column the event belongs
 * to. Row, price, orders, mouse event and row object are filled in through setters after
 * construction, and further events can be chained through the linked-event list.
 */
package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs.FieldClickAction;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Event object for the depth table
 */
public class DepthTableEvent {

    /**
     * Gesture kinds. toString gives display labels for the click, press and release kinds; ENTER
     * and DRAG_AND_DROP reach the empty default and fall back to the enum name.
     */
    protected enum Type {
        ENTER, LEFT_CLICK, LEFT_DOUBLE_CLICK, RIGHT_CLICK, RIGHT_DOUBLE_CLICK, DRAG_AND_DROP, LEFT_PRESS, LEFT_RELEASE, RIGHT_PRESS;

        @Override
        public String toString() {

            switch (this) {
                case LEFT_CLICK:
                    return "Left Click";

                case LEFT_DOUBLE_CLICK:
                    return "Left Double-Click";

                case RIGHT_CLICK:
                    return "Right Click";

                case RIGHT_DOUBLE_CLICK:
                    return "Right Double-Click";

                case LEFT_PRESS:
                    return "Left Press";

                case LEFT_RELEASE:
                    return "Left Release";

                case RIGHT_PRESS:
                    return "Right Press";

                default:
            }

            return super.toString();
        }
    }

    /**
     * Actions an event can trigger. Only BUY, SELL and DISABLED use the one-argument constructor,
     * so they are the only constants with a corresponding FieldClickAction.
     */
    protected enum Action {

        BUY(FieldClickAction.BUY),
        SELL(FieldClickAction.SELL),
        DISABLED(FieldClickAction.DISABLED),
        SEND_ORDER,
        PREVIEW,
        PREVIEW_BUY,
        PREVIEW_SELL,
        PREVIEW_SEND_ORDER,
        PREVIEW_REPLACE,
        CLICK_TRADE,
        CHANGE_TICKET_RECENT,
        CANCEL_RECENT,
        CANCEL_ALL_AT,
        REPLACE_START,
        REPLACE_END,
        DRAG_START,
        DRAG_MOVE,
        DRAG_DROP,
        DRAG_CANCEL,
        STOP_LIMIT_START,
        STOP_LIMIT_END,
        STOP_LIMIT_MOVE,
        STOP_LIMIT_CANCEL,
        HIGHLIGHT,
        SHOW_HELP,
        FREEZE,
        CLEAR;

        /**
         * Empty unless the one-argument constructor replaced it; actionFor reads it to map a
         * FieldClickAction back to an Action.
         */
        public Optional<FieldClickAction> correspondingAction = Optional.empty();

        Action(final FieldClickAction correspondingAction) {
            this.correspondingAction = Optional.of(correspondingAction);
        }

        Action() {
        }

        /**
         * Get a FieldClickAction object corresponding to this DepthTableEvent Action, if any
         */
        public Optional<FieldClickAction> getCorrespondingFieldClickAction() {
            return this.correspondingAction;
        }

        /**
         * Get the "AFTER" string, that is, the text describing this action once it is done.
         * Example: 'Stop Price' for a STOP_LIMIT_START event
         */
        public String getAfterString() {

            // Several actions share one label, e.g. REPLACE_START and REPLACE_END both give
            // "Replaced". Constants not listed, such as PREVIEW, return their enum name.
            switch (this) {
                case BUY:
                case SELL:
                case SEND_ORDER:
                case STOP_LIMIT_END:
                    return "Order Sent";

                case CANCEL_RECENT:
                    return "Canceled Last";

                case CANCEL_ALL_AT:
                    return "Canceled All";

                case STOP_LIMIT_START:
                    return "Stop Price";

                case STOP_LIMIT_MOVE:
                    return "Limit Price";

                case REPLACE_START:
                case REPLACE_END:
                    return "Replaced";

                default:
                    return super.toString();
            }
        }

        /**
         * Label for the action before it is done. BUY, SELL and SEND_ORDER return text ending in a
         * space, the other labels do not. Unlisted constants such as STOP_LIMIT_START return the
         * enum name.
         */
        public String getBeforeString() {

            switch (this) {
                case BUY:
                    return "Buy ";

                case SELL:
                    return "Sell ";

                case SEND_ORDER:
                    return "Send Order ";

                case CANCEL_RECENT:
                    return "Cancel";

                case CANCEL_ALL_AT:
                    return "Cancel All";

                case REPLACE_START:
                    return "Begin Replace";

                case REPLACE_END:
                    return "Replace";

                case CHANGE_TICKET_RECENT:
                    return "Change Ticket";

                case PREVIEW_BUY:
                    return "Preview Buy";

                case PREVIEW_SELL:
                    return "Preview Sell";

                case PREVIEW_SEND_ORDER:
                    return "Preview Send Order";

                case CLICK_TRADE:
                    return "Click Trade Ticket";

                case SHOW_HELP:
                    return "Show Help";

                default:
                    return super.toString();
            }

        }

        /**
         * Scans values() in declaration order and returns the first constant whose corresponding
         * action is the same constant, e.g. FieldClickAction.SELL gives SELL. A value with no
         * counterpart, or null, matches nothing because a present Optional never holds null, so
         * null is returned.
         */
        public static Action actionFor(final FieldClickAction fieldClickAction) {

            for (final Action action : Action.values()) {
                final Optional<FieldClickAction> thisFieldAction = action.getCorrespondingFieldClickAction();

                if (thisFieldAction.isPresent() && (thisFieldAction.get() == fieldClickAction)) {
                    return action;
                }
            }

            return null;
        }
    }

    /**
     * type and columnKey have no setters and stay as constructed; the remaining state can be
     * changed later.
     */
    private Type type;
    private Action action;
    private int row;
    private int column;
    private String columnKey;
    private MouseEvent mouseEvent;
    /**
     * Created once per event and never replaced, so the getter below hands out this same list.
     */
    private List<DepthTableEvent> linkedEvents = new ArrayList<DepthTableEvent>();
    private String priceString;
    private OEMessage recentOrder;
    /**
     * Stored by reference as passed to setAllOrders.
     */
    private Collection<OEMessage> allOrders;
    private DepthTableRow depthTableRow;

    protected DepthTableEvent(Type t, int r, int c, Action a, String cKey, DepthTableRow rowObject) {

        type = t;
        row = r;
        column = c;
        action = a;
        columnKey = cKey;
        depthTableRow = rowObject;
    }

    /**
     * Builds a binding known only by its column key: row and column are 0 and the row object is
     * null. isMatch therefore compares against column 0 until setColumn is called.
     */
    protected DepthTableEvent(Type t, String columnIndexKey, Action a) {

        this(t, 0, 0, a, columnIndexKey, null);
    }

    /**
     * False unless the column matches. Click types require an exact click count, so a triple click
     * matches none of them; a left double click (count 2, BUTTON1) matches LEFT_DOUBLE_CLICK, not
     * LEFT_CLICK. Press types require the button and its down mask in getModifiersEx. ENTER
     * requires NOBUTTON. LEFT_RELEASE and DRAG_AND_DROP reach the default and never match.
     */
    protected boolean isMatch(MouseEvent evt, int col) {

        if (getColumn() == col) {
            switch (getType()) {
                case LEFT_CLICK:
                    return ((evt.getClickCount() == 1) && (evt.getButton() == MouseEvent.BUTTON1));

                case LEFT_DOUBLE_CLICK:
                    return ((evt.getClickCount() == 2) && (evt.getButton() == MouseEvent.BUTTON1));

                case RIGHT_CLICK:
                    return ((evt.getClickCount() == 1) && (evt.getButton() == MouseEvent.BUTTON3));

                case RIGHT_DOUBLE_CLICK:
                    return ((evt.getClickCount() == 2) && (evt.getButton() == MouseEvent.BUTTON3));

                case LEFT_PRESS:
                    return ((evt.getButton() == MouseEvent.BUTTON1) && (evt.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK);

                case RIGHT_PRESS:
                    return ((evt.getButton() == MouseEvent.BUTTON3) && (evt.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) == MouseEvent.BUTTON3_DOWN_MASK);

                case ENTER:
                    return ((evt.getButton() == MouseEvent.NOBUTTON));

                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Only BUY, SELL and SEND_ORDER count as new orders. The action must be non-null, since
     * switching on null throws NullPointerException.
     */
    protected boolean isNewOrderEvent() {

        switch (this.getAction()) {
            case BUY:
            case SELL:
            case SEND_ORDER:
                return true;

            default:
                return false;

        }

    }

    /**
     * Press, release, enter and drag types are not clicks. As above, the type must be non-null.
     */
    protected boolean isClickEvent() {

        switch (this.getType()) {
            case LEFT_CLICK:
            case LEFT_DOUBLE_CLICK:
            case RIGHT_CLICK:
            case RIGHT_DOUBLE_CLICK:
                return true;

            default:
                return false;

        }

    }

    /**
     * Each column predicate calls equals on the literal, so a null columnKey simply yields false.
     */
    protected boolean isOrderColumn() {

        return ("sellOrders".equals(columnKey) || ("buyOrders".equals(columnKey)));
    }

    protected boolean isAskOrderColumn() {

        return ("sellOrders".equals(columnKey));
    }

    protected boolean isBidOrderColumn() {

        return ("buyOrders".equals(columnKey));
    }

    protected boolean isCancelOrderColumn() {

        return ("cancelBuys".equals(columnKey) || ("cancelSells".equals(columnKey)));
    }

    protected boolean isCancelBidOrderColumn() {

        return ("cancelBuys".equals(columnKey));
    }

    protected boolean isCancelAskOrderColumn() {

        return ("cancelSells".equals(columnKey));
    }

    protected boolean isAskSizeColumn() {

        return ("asize".equals(columnKey));
    }

    protected boolean isBidSizeColumn() {

        return ("bsize".equals(columnKey));
    }

    protected boolean isAskTotalsColumn() {

        return ("aTotals".equals(columnKey));
    }

    protected boolean isBidTotalsColumn() {

        return ("bTotals".equals(columnKey));
    }

    protected boolean isPriceColumn() {

        return ("price".equals(columnKey));
    }

    @Override
    public String toString() {

        // getType goes through Type.toString, so click types print their labels. An unset price
        // prints as "null".
        return "DepthTableEvent: " + getType() + ", row: " + getRow() + ", col: " + getColumn() + ", action= " + getAction() + ", price= " + getPriceString();

    }

    /**
     * Returns the live list, so a caller's changes show up in this event.
     */
    protected List<DepthTableEvent> getLinkedEvents() {

        return linkedEvents;
    }

    protected void clearLinkedEvents() {

        linkedEvents.clear();
    }

    protected void addLinkedEvent(DepthTableEvent le) {

        linkedEvents.add(le);
    }

    protected Type getType() {

        return type;
    }

    protected Action getAction() {

        return action;
    }

    /**
     * Unlike the type, the action can be swapped after construction.
     */
    protected void setAction(Action a) {

        action = a;
    }

    protected int getRow() {

        return row;
    }

    protected void setRow(int r) {

        row = r;
    }

    /**
     * Changes which column isMatch accepts.
     */
    protected void setColumn(int col) {

        column = col;
    }

    protected int getColumn() {

        return column;
    }

    protected String getColumnKey() {

        return columnKey;
    }

    protected MouseEvent getMouseEvent() {

        return mouseEvent;
    }

    /**
     * No constructor sets this; it stays null until assigned here.
     */
    protected void setMouseEvent(MouseEvent mouseEvent) {

        this.mouseEvent = mouseEvent;
    }

    protected String getPriceString() {

        return priceString;
    }

    protected void setPriceString(String p) {

        priceString = p;
    }

    protected OEMessage getRecentOrder() {

        return recentOrder;
    }

    protected void setRecentOrder(OEMessage o) {

        recentOrder = o;
    }

    protected Collection<OEMessage> getAllOrders() {

        return allOrders;
    }

    protected void setAllOrders(Collection<OEMessage> aos) {

        allOrders = aos;
    }

    /**
     * Replaces the row object given to the constructor, which is null when the three-argument
     * constructor was used.
     */
    protected void setRowObject(DepthTableRow rowObject) {

        depthTableRow = rowObject;
    }

    protected DepthTableRow getRowObject() {

        return depthTableRow;
    }
}
