/*
 * Draws a per-event overlay over a depth table shown in a scroll pane. handleDepthTableEvent
 * stores the latest event, updates the drag, stop-limit, freeze and highlight state, and requests
 * a repaint. paintLayer then reads that stored event and state to draw preview strings, drag
 * ranges, stop-limit markers, order tooltips and a price-column rectangle, using drawing helpers
 * inherited from the base layer. Paint reads the state that the handler sets, so a DRAG_START must
 * arrive before DRAG_MOVE draws anything, and a STOP_LIMIT_START must arrive before
 * STOP_LIMIT_MOVE. The panel's market value is pushed from preview and drag paints, and reset to
 * zero whenever the arrow is hidden.
 */
package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.depthtrade.DepthOrderData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Layer for the first overlay style: one stored event at a time decides what the next paint draws,
 * and drag and stop-limit fields carry state across several events.
 */
class Style1ScrollPaneLayer extends AbstractDepthScrollPaneLayer {
    private int highlightRow = -1;
    /**
     * NaN means no drag is active; DRAG_MOVE paints its range only while this holds a real price,
     * and CLEAR, DRAG_DROP and DRAG_CANCEL set it back to NaN.
     */
    private Double dragAndDropStartPrice = Double.NaN;
    private DepthTableRow dragAndDropStartRow = null;
    /**
     * Model column where the drag began, or -1 when no drag is active; the drag range is always
     * drawn in this column, not the pointer's current one.
     */
    private int dragAndDropStartColumn = -1;
    private Color dragPreviewBgColor;
    private Color dragPreviewFgColor;
    /**
     * Orders captured at DRAG_START; their share counts are summed into the market value on each
     * DRAG_MOVE paint, and CLEAR empties the collection.
     */
    private Collection<OEMessage> draggedOrders;
    /**
     * Set by FREEZE and reset only by CLEAR.
     */
    private boolean isFrozen = false;
    /**
     * Row captured at STOP_LIMIT_START and reset to null by STOP_LIMIT_END or STOP_LIMIT_CANCEL; a
     * STOP_LIMIT_MOVE paint reads its price, so a start must come first.
     */
    private DepthTableRow stopLimitStartPriceRow = null;
    private final boolean previewAlwaysOnPriceColumn = false;
    private final boolean previewAlwaysOnOrderColumns = true;
    /**
     * One tooltip instance is reused for every paint, and its orders are replaced each time it is
     * shown.
     */
    private final DepthOrderTooltip orderDetailsTooltip = new DepthOrderTooltip();

    /**
     * When false, hovering still resolves and remembers the order, but no tooltip is drawn and
     * previewEvent is not set by that path.
     */
    private boolean showOrderDetailsTooltip = true;

    /**
     * Last order found under an order column; resolveCurrentRow uses it to find that order's row
     * again when the hovered row has no orders.
     */
    private OEMessage lastResolvedOrder = null;

    public Style1ScrollPaneLayer(DepthTablePanel tablePanel, JScrollPane component) {
        super(tablePanel, component);
    }

    @Override
    public void handleDepthTableEvent(DepthTableEvent depthTableEvent) {
        boolean previewArrowHidden = false;
        // Stored before the switch so that CLEAR and HIGHLIGHT can overwrite it with null
        // afterwards.
        this.depthTableEvent = depthTableEvent;
        switch (depthTableEvent.getAction()) {
            case FREEZE:
                isFrozen = true;
                break;
            case CLEAR:
                // CLEAR ends any preview, freeze, drag and remembered order in one step.
                previewEventSaved = null;
                this.depthTableEvent = null;
                isFrozen = false;
                previewArrowHidden = true;
                dragAndDropStartPrice = Double.NaN;
                lastResolvedOrder = null;
                if (draggedOrders != null) {
                    // The captured collection is emptied rather than replaced, so a later
                    // DRAG_MOVE that sums it gets zero shares.
                    draggedOrders.clear();
                }
                break;
            case HIGHLIGHT:
                // The highlight is toggled on the panel right away, and the event is not kept for
                // painting.
                tablePanel.toggleHighlightedCell(this.depthTableEvent.getRowObject());
                this.depthTableEvent = null;
                previewArrowHidden = true;
                break;
            case DRAG_START:
                // Capturing the start price here turns on the drag-range painting in paintLayer,
                // which checks that price against NaN.
                dragAndDropStartRow = this.depthTableEvent.getRowObject();
                dragAndDropStartColumn = this.depthTableEvent.getColumn();
                dragAndDropStartPrice = dragAndDropStartRow.getPrice();
                // The drag colors come from the captured order set, so all rows of one drag share
                // the same tint.
                draggedOrders = tablePanel.getEventHandler().getOrdersToChange();
                dragPreviewBgColor = tablePanel.getDragOrdersBgColor(draggedOrders);
                dragPreviewFgColor = tablePanel.getDragOrdersFgColor(draggedOrders);
                Log.put(this, 17L, "dragAndDropStartPrice = " + dragAndDropStartPrice);
                break;
            case STOP_LIMIT_START:
                stopLimitStartPriceRow = this.depthTableEvent.getRowObject();
                Log.put(this, 17L, "stop limit start price row = " + stopLimitStartPriceRow);
                break;
            case STOP_LIMIT_END:
            case STOP_LIMIT_CANCEL:
                stopLimitStartPriceRow = null;
                break;
            default:
                break;
        }

        // Hiding the arrow zeroes the panel's market value.
        if (previewArrowHidden) {
            orderArrowHidden();
        }
        getComponent().repaint();
    }

    protected DepthTableRow getDragStartRow() {
        return dragAndDropStartRow;
    }

    protected void setDragStartRow(DepthTableRow dragStartRow) {
        this.dragAndDropStartRow = dragStartRow;
    }

    /**
     * Returns 0 when the panel has no row at the index, so the drag offset for such a row becomes
     * 0 minus the start price.
     */
    private double getPriceAtRow(int eventRow) {
        double price = 0;
        DepthTableRow row = tablePanel.getRow(eventRow);
        if (row != null) {
            price = row.getPrice();
        }

        return price;
    }

    @Override
    protected void paintLayer(Graphics2D graphics, JLayer<? extends JComponent> layer) {
        super.paintLayer(graphics, layer);
        // The return comes after the base paint, so an empty table still gets its normal painting.
        if (table.getRowCount() == 0) {
            // Nothing to paint over an empty table.
            return;
        }

        // Desktop text hints are applied only when available, and antialiasing is forced on
        // together with them.
        if (desktopHints != null) {
            graphics.addRenderingHints(desktopHints);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        if (isFrozen) {
        }

        // With no stored event, such as after CLEAR or HIGHLIGHT, only the base painting is shown.
        if (depthTableEvent != null) {
            DepthTableEvent.Action depthTableEventAction = depthTableEvent.getAction();

            // Preview text drawn next to the hovered row.
            String previewText = null;

            DepthTableRow thisRow = depthTableEvent.getRowObject();
            Color dragColor = null;
            // Drag state is reset before the arrow-row and filler-row check, so a drop or cancel
            // over such a row still ends the drag even though nothing is drawn.
            if (depthTableEventAction == DepthTableEvent.Action.DRAG_DROP
                    || depthTableEventAction == DepthTableEvent.Action.DRAG_CANCEL) {
                dragAndDropStartPrice = Double.NaN;
                dragAndDropStartRow = null;
                dragAndDropStartColumn = -1;
                orderArrowHidden();
            }
            if (thisRow != null && (thisRow.isArrowRow() || thisRow.isEmptyFillerRow())) {
                // Arrow and filler rows get no overlay.
                return;
            }
            // A missing row object counts as price 0 when choosing the action side.
            double rowPrice = thisRow == null ? 0 : thisRow.getPrice();
            // During STOP_LIMIT_MOVE the side from the previous paint is kept instead of being
            // worked out again.
            if (depthTableEventAction != DepthTableEvent.Action.STOP_LIMIT_MOVE) {
                // Recalculate the action side for this event.
                actionSide = getActionSide(rowPrice, depthTableEvent, false);
            }
            // A disabled side ends the paint, including the price-column rectangle.
            if (actionSide == DepthTableEvent.Action.DISABLED) {
                return;
            }
            // Shape and string position are read after actionSide is set, and they are read again
            // below each time actionSide is reassigned.
            Shape actionShape = getActionShape();
            StringPosition actionStringPosition = getActionStringPosition();
            int mktRowIndex = -1;
            switch (depthTableEventAction) {
                case STOP_LIMIT_START:
                case STOP_LIMIT_END:
                case STOP_LIMIT_CANCEL:
                    // When the event carries exactly one linked event, the side, shape and
                    // position come from that linked event instead.
                    if (depthTableEvent.getLinkedEvents().size() == 1) {
                        actionSide = getActionSide(rowPrice, depthTableEvent.getLinkedEvents().get(0), false);
                        actionShape = getActionShape();
                        actionStringPosition = getActionStringPosition();
                    }
                    break;
                case STOP_LIMIT_MOVE:
                    DepthTableEvent slMoveEvent = depthTableEvent.getLinkedEvents().get(0);
                    if (actionSide == DepthTableEvent.Action.DISABLED) {
                        return;
                    }
                    actionShape = getActionShape();
                    actionStringPosition = getActionStringPosition();
                    // Paint the start marker at the current row for the stop-limit start price; if that price
                    // is no longer shown, pin it to the first or last row.
                    int stopLimitStartPriceIndex;
                    // Example: if the stored start price is 99.50 and the low base price is
                    // 100.00, the price is below the shown range and the marker goes to the last
                    // row; a missing 101.00 goes to row 0.
                    DepthTableRow stopLimitStartPriceRowUpdated =
                            tablePanel.getParentRowByPrice(stopLimitStartPriceRow.getPrice());
                    if (stopLimitStartPriceRowUpdated == null) {
                        stopLimitStartPriceIndex = tablePanel.getLowBasePrice() > stopLimitStartPriceRow.getPrice()
                                ? (tablePanel.getNumberOfTableRows() - 1)
                                : 0;
                    }
                    else {
                        // The row object holds a model index, which must be converted to a view
                        // index before drawing.
                        stopLimitStartPriceIndex =
                                tablePanel.getTable().convertRowIndexToView(stopLimitStartPriceRowUpdated.getRowIndex());
                    }
                    // The start label is drawn in the current event's column at the start price
                    // row, while the moving end is drawn by the common code below.
                    drawString(table, graphics, DepthTableEvent.Action.STOP_LIMIT_START.getAfterString(),
                            stopLimitStartPriceIndex, depthTableEvent.getColumn(), actionShape, actionStringPosition,
                            true, false, null);

                    break;
                case PREVIEW:
                    // previewEvent stays null unless an order tooltip or stop marker is drawn, and
                    // that decides whether the default order preview is built further down.
                    previewText = null;
                    previewEvent = null;

                    // For a specially handled symbol, break leaves the switch at once, so neither
                    // previewEventSaved nor the default preview is touched.
                    if (tablePanel.isSpeciallyHandledSymbol()) {
                        orderArrowHidden();
                        break;
                    }
                    else if (depthTableEvent.isCancelOrderColumn()) {
                        // If the previous preview was on a size or totals column, moving onto an
                        // order column zeroes the market value that preview had set.
                        if (previewEventSaved != null
                                && (previewEventSaved.isAskSizeColumn() || previewEventSaved.isBidSizeColumn()
                                        || previewEventSaved.isAskTotalsColumn() || previewEventSaved.isBidTotalsColumn())) {
                            orderArrowHidden();
                        }

                        // This code finds the most recent order when you hover over the order column of a row.
                        int orderColumn = depthTableEvent.isCancelBidOrderColumn() ? tablePanel.getBidOrdersIndex()
                                : tablePanel.getAskOrdersIndex();
                        DepthTableRow resolvedCancelRow = resolveCurrentRow(depthTableEvent.getRowObject());
                        final OEMessage msg = tablePanel.getMostRecentOrderAt(resolvedCancelRow, orderColumn);
                        if (msg != null) {
                            // The order is remembered even when the tooltip is switched off, so
                            // later hovers can find its row again.
                            lastResolvedOrder = msg;
                            if (showOrderDetailsTooltip) {
                                showOrderSelector(graphics, resolvedCancelRow, orderColumn);
                                previewEvent = depthTableEvent;
                            }
                        }
                    }
                    else if (depthTableEvent.isOrderColumn()) {
                        if (previewEventSaved != null
                                && (previewEventSaved.isAskSizeColumn() || previewEventSaved.isBidSizeColumn()
                                        || previewEventSaved.isAskTotalsColumn() || previewEventSaved.isBidTotalsColumn())) {
                            orderArrowHidden();
                        }

                        // This code finds the most recent order when you hover over the order column of a row.
                        DepthTableRow resolvedOrderRow = resolveCurrentRow(depthTableEvent.getRowObject());
                        final OEMessage msg = tablePanel.getMostRecentOrderAt(resolvedOrderRow, depthTableEvent.getColumn());
                        if (msg != null) {
                            lastResolvedOrder = msg;
                            if (showOrderDetailsTooltip) {
                                showOrderSelector(graphics, resolvedOrderRow, depthTableEvent.getColumn());
                                previewEvent = depthTableEvent;
                            }

                            final int orderType = msg.getOrderType();

                            // Only an order carrying this value gets an offset marker, and setting
                            // previewEvent here suppresses the default order preview.
                            final Double stopPrice = msg.getDoubleValue(63);
                            if (stopPrice != null) {
                                previewEvent = depthTableEvent;
                                mktRowIndex = -1;
                                DepthTableRow offsetPriceRow = null;
                                String offsetPriceString = null;

                                // A limit order with a specified stop price.
                                if (orderType == 3) {
                                    final double lmtPrice = msg.getDoubleValue(61);
                                    offsetPriceRow = tablePanel.getParentRowByPrice(lmtPrice);
                                    offsetPriceString = "LMT";
                                    previewText = "STOP";
                                    // A market order with a specified stop price.
                                }
                                else if (orderType == 2) {
                                    // In this branch, the marker goes on the current market row
                                    // for the order's side when one exists, and otherwise on the
                                    // row for the stop price.
                                    offsetPriceRow = tablePanel.getParentRowByPrice(stopPrice);
                                    offsetPriceString = "MKT";
                                    previewText = "STOP";

                                    // Find the row object that is the logical price of the market at this time.
                                    final DepthTableRow currentMktRow = ((DepthTablePanel.DepthTableModel) table.getModel())
                                            .getCurrentMarketRow(msg.getSide());
                                    if (currentMktRow != null) {
                                        mktRowIndex = tablePanel.getTable().convertRowIndexToView(currentMktRow.getRowIndex());
                                    }
                                }
                                // Order types that match neither branch leave offsetPriceRow null,
                                // so nothing is drawn; otherwise the label goes in the price
                                // column at the market row if found, else at the offset row.
                                if (offsetPriceRow != null) {
                                    // Paint the arrow at the table row for this price level.
                                    final int previewRowIndex = mktRowIndex == -1
                                            ? (offsetPriceRow == null
                                                    ? -1
                                                    : tablePanel.getTable()
                                                            .convertRowIndexToView(offsetPriceRow.getRowIndex()))
                                            : mktRowIndex;
                                    drawString(table, graphics, offsetPriceString, previewRowIndex, tablePanel.getPriceIndex(),
                                            actionShape, actionStringPosition, true, false, null);
                                }
                            }
                        }
                    }

                    // Saved so that the next PREVIEW can tell whether the previous hover was on a
                    // size or totals column.
                    previewEventSaved = depthTableEvent;
                    // Reached only when no order-specific preview was drawn.
                    if (previewText == null && previewEvent == null) {
                        // Use the last linked event that yields a default preview string.
                        for (DepthTableEvent event : depthTableEvent.getLinkedEvents()) {
                            // Each call also writes into the shared order data and pushes a market
                            // value, so the last linked event that has a side decides both the
                            // text and the market value shown.
                            final String previewStr = getDefaultPreviewString(event);
                            if (previewStr != null) {
                                previewText = previewStr;
                                previewEvent = event;
                                previewEventSaved = depthTableEvent;
                            }
                        }

                        // Recalculate the action side and shape for this specific event.
                        actionSide = getActionSide(rowPrice, depthTableEvent, true);
                        // A side recalculated this way can still be disabled, and in that case the
                        // whole overlay is skipped.
                        if (actionSide == DepthTableEvent.Action.DISABLED) {
                            return;
                        }
                        actionShape = getActionShape();
                        actionStringPosition = getActionStringPosition();
                    }
                    break;
                case DRAG_MOVE:
                    // Drag cells are drawn as faded rectangles without outline, in the colors
                    // captured at DRAG_START.
                    StringPosition dragStringPosition = StringPosition.NEUTRAL;
                    Shape dragShape = Shape.RECT;
                    boolean dragFade = true;
                    boolean dragDrawOutline = false;

                    dragColor = dragPreviewBgColor;

                    // A NaN start price means no DRAG_START has arrived since the last reset, and
                    // then only the tinted price rectangle is drawn.
                    if (!dragAndDropStartPrice.isNaN()) {
                        previewEventSaved = depthTableEvent;
                        int startRow = dragAndDropStartRow.rowIndex;
                        final DepthTableRow dragAndDropEndRow = depthTableEvent.getRowObject();
                        if (dragAndDropEndRow == null) {
                            return;
                        }
                        int endRow = dragAndDropEndRow.rowIndex;

                        boolean useStartRow = false;
                        // The bounds are swapped so that the loop always runs upward. Example:
                        // start 5 and end 2 give rows 2 to 5, and the market value uses the start
                        // row's price, which means it always uses the price at the higher model
                        // index.
                        if (endRow < startRow) {
                            endRow = dragAndDropStartRow.rowIndex;
                            startRow = dragAndDropEndRow.rowIndex;
                            useStartRow = true;
                        }

                        // Total shares of all dragged orders; an emptied collection gives 0.
                        final int marketValue = draggedOrders.stream().mapToInt(OEMessage::getNumShares).sum();

                        updateMarketValue(useStartRow ? dragAndDropStartRow.price : dragAndDropEndRow.price,
                                marketValue);
                        for (int row = startRow; row <= endRow; row++) {
                            // Price offset from the drag start, shown on each row of the dragged range.
                            int rowViewIndex = tablePanel.getTable().convertRowIndexToView(row);
                            final double price = getPriceAtRow(rowViewIndex);
                            // Example: a start price of 10.00 and a row price of 10.05 give the
                            // text for an offset of 0.05; the start row itself gives 0.
                            previewText = getPriceString(price - dragAndDropStartPrice, true);

                            // The start cell gets a plain rectangle only while the pointer is
                            // still in the start column; otherwise it also shows its zero offset
                            // text.
                            if (row == dragAndDropStartRow.rowIndex && depthTableEvent.getColumn() == dragAndDropStartColumn) {
                                drawRectangle(table, graphics, rowViewIndex, dragAndDropStartColumn, 1, dragShape,
                                        dragStringPosition, dragDrawOutline, dragFade, dragColor);
                            }
                            else {
                                drawString(table, graphics, previewText, rowViewIndex, dragAndDropStartColumn, dragShape,
                                        dragStringPosition, dragDrawOutline, dragFade, dragColor, dragPreviewFgColor);
                            }
                        }
                    }
                    // Cleared so that the common code below adds no extra string, and only the
                    // price rectangle in the drag color is drawn.
                    previewText = null;
                    break;
                case DRAG_CANCEL:
                    // Same reset as the pre-check above; these branches are reached only when the
                    // row is not an arrow or filler row and the side is not disabled.
                    previewText = null;
                    dragAndDropStartPrice = Double.NaN;
                    dragAndDropStartRow = null;
                    dragAndDropStartColumn = -1;

                    orderArrowHidden();
                    break;
                case DRAG_DROP:
                    previewText = null;
                    dragAndDropStartPrice = Double.NaN;
                    dragAndDropStartRow = null;
                    dragAndDropStartColumn = -1;

                    orderArrowHidden();
                    break;
                default:
                    break;
            }

            // Use the row object's model index when there is one, otherwise the raw event row.
            int row = depthTableEvent.getRowObject() == null ? depthTableEvent.getRow() : depthTableEvent.getRowObject()
                    .getRowIndex();

            // Row indexes outside the table draw nothing more; a raw event row is used as is, with
            // no view conversion.
            if (row >= 0 && row < table.getRowCount()) {
                // Convert to the view index for display.
                final int drawAtIndex = depthTableEvent.getRowObject() == null ? row
                        : table.convertRowIndexToView(row);

                if (previewText != null) {
                    String targetText = null;
                    // A default preview with a valid target ends in [TGT]; the text before the
                    // bracket is drawn, with the word Target as a second string.
                    int index = previewText.indexOf("[");
                    if (index != -1) {
                        previewText = previewText.substring(0, index);
                        targetText = "Target";
                    }
                    // Order column previews go on the price column; others on the ask or bid size/totals column.
                    int previewColumn = depthTableEvent.getColumn();
                    boolean fadePreviewColumn = false;
                    if (depthTableEvent.getAction() == DepthTableEvent.Action.PREVIEW) {
                        if (depthTableEvent.isOrderColumn()) {
                            previewColumn = tablePanel.getPriceIndex();
                        }
                        else {
                            // An index of -1 means the panel has no totals column, so the size
                            // column is used instead; a left-pointing shape puts the preview on
                            // the ask side and any other shape on the bid side.
                            int askIndex = tablePanel.getAskTotalsIndex() == -1 ? tablePanel.getAskSizeIndex()
                                    : tablePanel.getAskTotalsIndex();
                            int bidIndex = tablePanel.getBidTotalsIndex() == -1 ? tablePanel.getBidSizeIndex()
                                    : tablePanel.getBidTotalsIndex();
                            previewColumn = actionShape == Shape.POINT_LEFT ? askIndex : bidIndex;
                        }
                    }
                    drawString(table, graphics, previewText, targetText, drawAtIndex, previewColumn, actionShape,
                            actionStringPosition, true, fadePreviewColumn, null, null);
                }
                final boolean fadePriceIndexRectangle = true;
                final boolean drawPriceIndexRectOutline = false;
                // Every event that reaches this point marks the price cell of its row, tinted with
                // the drag color only during DRAG_MOVE.
                drawRectangle(table, graphics, drawAtIndex, tablePanel.getPriceIndex(), 1, Shape.RECT,
                        StringPosition.NEUTRAL, drawPriceIndexRectOutline, fadePriceIndexRectangle, dragColor);

                dragColor = null;
            }
        }
    }

    /**
     * Builds the text side, space, size, space, order type name, then an optional [TGT] for BUY,
     * SELL and SEND_ORDER events, and returns null for every other action. It also sets the side
     * on the panel's order data.
     */
    private String getDefaultPreviewString(DepthTableEvent depthTableEvent) {
        String side = null;
        int oeside = 0;
        switch (depthTableEvent.getAction()) {
            case BUY:
                side = "B";
                oeside = 1;
                break;
            case SELL:
                side = "S";
                oeside = 2;
                break;
            case SEND_ORDER:
                // The side comes from the current action side of the book.
                side = actionSide == DepthTableEvent.Action.BUY ? "B" : "S";
                oeside = actionSide == DepthTableEvent.Action.BUY ? 1
                        : actionSide == DepthTableEvent.Action.SELL ? 2 : -1;
                break;
            default:
                break;
        }

        String msg = null;
        if (side != null) {
            final DepthOrderData orderData = tablePanel.getDepthOrderData(true);
            orderData.setOrderSide(oeside);

            if (oeside == 1) {
                // A particular buy-side trade type turns B into BC, and a particular sell-side
                // trade type turns S into SS; these labels also matter for the buy test in
                // getPreviewOrderSize.
                if (orderData.getBuySideTradeType() == 99) {
                    side = "BC";
                }
            }
            else if (oeside == 2) {
                if (orderData.getSellSideTradeType() == 3) {
                    side = "SS";
                }
            }

            final String sizeStr = getPreviewOrderSize(depthTableEvent, orderData, side);
            final String targetStr = orderData.hasValidTarget() ? "[TGT]" : "";

            final StringBuilder builder = new StringBuilder();
            builder.append(side).append(" ").append(sizeStr).append(" ")
                    .append(OEFieldOrderType.mapOrderTypeName(orderData.getOrderType())).append(targetStr);

            msg = builder.toString();
        }

        return msg;
    }

    /**
     * Returns the size text for the preview and stores the matching level or sweep size in the
     * order data. A missing row returns 0 and leaves the order data and market value untouched.
     */
    private String getPreviewOrderSize(DepthTableEvent depthTableEvent, DepthOrderData orderData, String side) {
        final DepthOrderData.OrderSizeType orderSizeType = orderData.getOrderSizeType();

        final DepthTableRow row = depthTableEvent.getRowObject();
        final String sizeZero = "0";
        if (row == null) {
            return sizeZero;
        }

        final double rowPrice = row.getPrice();
        final double bestAsk = tablePanel.getBestAsk();
        final double bestBid = tablePanel.getBestBid();
        String size;

        // Reset level sizes so that no stale value is left behind.
        orderData.setLevelSize(0);
        orderData.setTotalLevelSize(0);
        switch (orderSizeType) {
            case LEVEL_SIZE:
                // MAX_VALUE means that side has no best price. With bid 10.00 and ask 10.05, a row
                // at 10.05 takes the ask size and a row at 10.00 the bid size. A row at 10.02,
                // inside the spread, takes the bid size for a buy ("B" or "BC") and the ask size
                // otherwise.
                size = ((bestAsk != Double.MAX_VALUE && rowPrice >= bestAsk) && (bestBid == Double.MAX_VALUE || rowPrice > bestBid))
                        ? row.getAskSize()
                        : ((bestBid != Double.MAX_VALUE && rowPrice <= bestBid) && (bestAsk == Double.MAX_VALUE || rowPrice < bestAsk))
                                ? row.getBidSize()
                                : (side.startsWith("B") ? row.getBidSize() : row.getAskSize());

                if (size == null) {
                    size = sizeZero;
                }
                if (!size.isEmpty()) {
                    orderData.setLevelSize(Integer.valueOf(size));
                }
                break;
            case LEVEL_SWEEP_SIZE:
                // The same side rule as the level-size case, but the size comes from the panel's
                // sweep from this row at the best price on the chosen side.
                size = ((bestAsk != Double.MAX_VALUE && rowPrice >= bestAsk) && (bestBid == Double.MAX_VALUE || rowPrice > bestBid))
                        ? tablePanel.sweepAskSizesStartingAt(row, bestAsk)
                        : ((bestBid != Double.MAX_VALUE && rowPrice <= bestBid) && (bestAsk == Double.MAX_VALUE || rowPrice < bestAsk))
                                ? tablePanel.sweepBidSizesStartingAt(row, bestBid)
                                : (side.startsWith("B") ? tablePanel.sweepBidSizesStartingAt(row, bestBid)
                                        : tablePanel.sweepAskSizesStartingAt(row, bestAsk));
                if (size == null) {
                    size = sizeZero;
                }
                if (!size.isEmpty()) {
                    orderData.setTotalLevelSize(Integer.valueOf(size));
                }
                break;
            default:
                // Ticket-size mode uses the preview size from the order data, and both level sizes
                // stay zero.
                size = orderData.getTicketOrderSizePreview();
                break;
        }
        // Each call with a row pushes the row price and the order data's order size to the panel's
        // market value.
        updateMarketValue(rowPrice, orderData.getOrderSize());

        return size;
    }

    protected boolean isFrozen() {
        return isFrozen;
    }

    /**
     * Returns the cell rectangle relative to the scroll pane, below its column header.
     *
     * @return the cell rectangle, or null if none.
     */
    public static Rectangle getTableCellRectangle(final DepthTablePanel.DepthTable table, final int row, final int col) {
        // The table rectangle is moved into the scroll pane's coordinates. Example: with a cell at
        // y 240, a view scrolled to y 200 and a header 20 high, the result is y 60.
        Rectangle cellRect = table.getCellRect(row, col, true);
        if (cellRect == null) {
            return null;
        }
        if (table.getParent() instanceof JViewport) {
            cellRect.y -= ((JViewport) table.getParent()).getViewPosition().y;
            cellRect.x -= ((JViewport) table.getParent()).getViewPosition().x;
            // Only a table whose viewport sits directly in a scroll pane gets the header shift; a
            // missing header adds 0.
            if (table.getParent().getParent() instanceof JScrollPane) {
                // Shift below the column header.
                JScrollPane scrollPane = (JScrollPane) table.getParent().getParent();
                int headerHeight = scrollPane.getColumnHeader() == null ? 0
                        : scrollPane.getColumnHeader().getSize().height;
                cellRect.y += headerHeight;
            }
        }
        return cellRect;
    }

    /**
     * Hiding the arrow only resets the panel's market value to price 0 and size 0.
     */
    private void orderArrowHidden() {
        clearMarketValue();
    }

    private void clearMarketValue() {
        tablePanel.updateMarketValue(0, 0);
    }

    private void updateMarketValue(double price, int size) {
        tablePanel.updateMarketValue(price, size);
    }

    /**
     * Paints the order tooltip for every order at the cell. A null row or a negative column draws
     * nothing, and the row's model index is converted to a view index first.
     */
    private void showOrderSelector(Graphics2D graphics, DepthTableRow row, int column) {
        if (row == null || column < 0) {
            return;
        }

        final Rectangle cellRect = getTableCellRectangle(table, tablePanel.getTable().convertRowIndexToView(row.rowIndex),
                column);
        if (cellRect == null) {
            return;
        }
        // The tooltip cannot appear outside the bounds of the column header
        if (cellRect.y >= 0) {
            orderDetailsTooltip.setTableFont(table.getFont());
            orderDetailsTooltip.setOrders(tablePanel.getAllOrdersAt(row, column), tablePanel.getSubscribedSymbolData());
            orderDetailsTooltip.paintSelector(graphics, cellRect);
            // previewEvent is set only when the tooltip is actually painted.
            previewEvent = depthTableEvent;
        }
    }

    /**
     * Finds the row that currently holds the hovered order, since rows can shift between paints. A
     * row with orders is used as is; with a remembered order the result is that order's row at the
     * same price, or null; otherwise it is the parent row at the price, falling back to the event
     * row.
     */
    private DepthTableRow resolveCurrentRow(DepthTableRow eventRow) {
        if (eventRow == null) {
            return null;
        }

        if (eventRow.hasOrders()) {
            return eventRow;
        }

        if (lastResolvedOrder != null) {
            final DepthTableRow currentRow = tablePanel.getRowByPriceAndOrder(eventRow.getPrice(), lastResolvedOrder);
            if (currentRow != null) {
                return currentRow;
            }
            return null;
        }
        else {
            final DepthTableRow currentRow = tablePanel.getParentRowByPrice(eventRow.getPrice());
            return currentRow != null ? currentRow : eventRow;
        }
    }
}
