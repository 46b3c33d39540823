package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.fx.ui.AnimationLayerUI;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Paints trade-preview overlays (cell boxes and arrow polygons) over a depth table inside a
 * JScrollPane. Subclasses handle the table events. The viewport's view must be a DepthTable or the
 * cast at construction fails.
 */
@SuppressWarnings({"OverriddenMethodCallDuringObjectConstruction", "NonReusableObjectInLoop"})
public abstract class AbstractDepthScrollPaneLayer extends AnimationLayerUI {
    protected DepthTablePanel tablePanel;
    protected DepthTableEvent depthTableEvent;
    protected Map<?, ?> desktopHints;
    //preview depth table event under cursor when drag is complete
    protected DepthTableEvent previewEvent;
    protected DepthTableEvent.Action actionSide;
    // Changed only by getActionSide with setShape true; otherwise it keeps the last value.
    private Shape actionSideShape = Shape.RECT;
    private StringPosition actionStrPosition = StringPosition.NEUTRAL;
    // Defaults until globalPrefsChanged replaces them from the left-click preferences.
    private DepthTableEvent.Action bidPriceAction = DepthTableEvent.Action.BUY;
    private DepthTableEvent.Action askPriceAction = DepthTableEvent.Action.SELL;
    private DepthTableEvent.Action bidSizeAction = DepthTableEvent.Action.BUY;
    private DepthTableEvent.Action askSizeAction = DepthTableEvent.Action.SELL;
    private boolean isSingleClickTrading = true;

    // Half-transparent source-over composite shared by drag-and-drop fades and fadeBackground.
    private AlphaComposite alphaFadedOverlay = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
    private UniversalNumberFormat universalNF;
    // preview event last time this was painted
    protected DepthTableEvent previewEventSaved;
    private JScrollPane scrollPane;
    private JScrollBar verticalScrollbar = null;
    private JScrollBar horizontalScrollbar = null;
    // Arrow point width, a third of a cell height (row height 18 gives 6). drawRectangle
    // overwrites it on every arrow it draws, and drawString uses the value from the most recent
    // draw.
    private int pointSize = 0;
    protected DepthTablePanel.DepthTable table;

    protected enum Shape {
        RECT,
        POINT_LEFT,
        POINT_RIGHT}

    // position for string within polygon
    protected enum StringPosition {
        NEUTRAL, // string in center of polygon
        LEFT_ALIGN_MID, // string on left side (for sell cells)
        RIGHT_ALIGN_MID // string on right side (for buy cells)
    }

    protected AbstractDepthScrollPaneLayer(DepthTablePanel tablePanel, JScrollPane component) {

        super(component);
        this.tablePanel = tablePanel;
        scrollPane = component;
        if (scrollPane != null) {
            verticalScrollbar = scrollPane.getVerticalScrollBar();
            horizontalScrollbar = scrollPane.getHorizontalScrollBar();
        }
        table = (DepthTablePanel.DepthTable) component.getViewport().getView();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The toolkit may not supply this property, leaving the hints null.
        desktopHints = (Map<?, ?>) toolkit.getDesktopProperty("awt.font.desktophints");
        universalNF = tablePanel.getUniversalNF();
    }

    protected abstract void handleDepthTableEvent(DepthTableEvent event);

    // The plus sign is added only for strictly positive prices, e.g. 1.5 becomes "+" followed by
    // the formatted value. Zero gets no sign.
    protected String getPriceString(double price, boolean showPlusSign) {
        String priceString = "";
        if (showPlusSign && price > 0) {
            priceString = "+";
        }
        priceString += universalNF.format(Double.valueOf(price));
        return priceString;
    }

    protected void drawString(DepthTablePanel.DepthTable table, Graphics2D g2, String str, int row, int col,
                              Shape shape, StringPosition stringPosition, boolean drawOutline,
                              boolean fadeForDragAndDrop, Color specialPreviewColor) {
        drawString(table, g2, str, null, row, col, shape, stringPosition, drawOutline, fadeForDragAndDrop, specialPreviewColor, null);
    }

    protected void drawString(DepthTablePanel.DepthTable table, Graphics2D g2, String str, int row, int col,
                              Shape shape, StringPosition stringPosition, boolean drawOutline,
                              boolean fadeForDragAndDrop, Color specialPreviewColor, Color specialPreviewFgColor) {
        drawString(table, g2, str, null, row, col, shape, stringPosition, drawOutline, fadeForDragAndDrop, specialPreviewColor, specialPreviewFgColor);
    }
    /**
     * Draw string in cell rectangle in scroll panel.
     *
     * @param table                  table to draw into.
     * @param g2                     graphics object.
     * @param str                    String to draw.
     * @param str2                   Extra string to draw.
     * @param row                    row in table where string is drawn.
     * @param col                    column in table where string is drawn
     * @param shape                  Shape to draw background in (Rectangle/left pointing arrow/ right pointing
     *                               arrow)
     * @param stringPosition         Position for the supplied text string in the returned rectangle.
     * @param drawOutline            <code>true</code> outline the Rectangle.
     * @param fadeForDragAndDrop     <code>true</code> fade the Rectangle.
     * @param specialPreviewColor    Null to use column styles or the supplied color.
     * @param specialPreviewFgColor  Null to use column styles or the supplied color for font foreground.
     */

    protected void drawString(DepthTablePanel.DepthTable table, Graphics2D g2, String str, String str2, int row, int col,
                              Shape shape, StringPosition stringPosition, boolean drawOutline,
                              boolean fadeForDragAndDrop, Color specialPreviewColor, Color specialPreviewFgColor) {
        // Nothing is drawn for a null str. With str2, the box fits the wider string and grows by
        // one ascent so both lines fit.
        if (str != null) {
            java.awt.Shape orignalClip = g2.getClip();
            java.awt.Shape adjustedClip = getAdjustedScrollbarClip();
            int strlen = 0;
            int lineHeight = g2.getFontMetrics().getHeight();
            int mainFontHeight = g2.getFontMetrics().getAscent();
            int heightAdj = 0;
            if (str2 != null) {
                strlen = Math.max(g2.getFontMetrics().stringWidth(str), g2.getFontMetrics().stringWidth(str2));
                heightAdj = mainFontHeight;
            } else {
                strlen = g2.getFontMetrics().stringWidth(str);
            }
            // The background is clipped to the area left of and above visible scrollbars, or to
            // the current clip if none are shown.
            java.awt.Shape rectangleClip = adjustedClip == null ? orignalClip : adjustedClip;

            Rectangle r = drawRectangle(table, g2, row, col, strlen, shape, stringPosition, drawOutline,
                                        fadeForDragAndDrop, specialPreviewColor, heightAdj, rectangleClip);
            // The clip is applied for the text and restored at the end so text does not cover the
            // scrollbars.
            if (adjustedClip != null) {
                g2.setClip(adjustedClip);
            }
            if (specialPreviewFgColor == null) {
                specialPreviewFgColor = getPreviewForeGroundColor();
            }
            g2.setColor(specialPreviewFgColor);

            if (r != null) {
                // Text keeps the width of a space plus 2 pixels from the flat end.
                int strInset = g2.getFontMetrics().stringWidth(" ") + 2;
                // draw string
                int x = r.x;
                // The arrow body is shifted by pointSize relative to the returned rectangle (see
                // getArrowPolygon), so the text moves by the same amount to stay inside the body.
                // It sits one inset from the flat end.
                if (shape == Shape.POINT_RIGHT) {
                    x = r.x + strInset;
                    x -= pointSize;
                } else if (shape == Shape.POINT_LEFT) {
                    x = r.x + r.width - strInset - strlen;
                    x += pointSize;
                } else {
                    x = r.x + (r.width - strlen) / 2; // center string on poly
                }
                if (str2 != null) {
                    // Two lines: with line height 16 and ascent 12 the spacing is 4. The first
                    // baseline is 4 above the middle and the second 16 below the first.
                    int spacing = (lineHeight - mainFontHeight);
                    int y1 = r.y + r.height / 2 - spacing;
                    int y2 = y1 + mainFontHeight + spacing;
                    g2.drawString(str, x, y1);
                    g2.drawString(str2, x, y2);
                } else {
                    // Centers the ascent, one pixel up. Example: height 20, ascent 12 gives a
                    // baseline 15 below the top. Arrows on Windows go one more pixel up.
                    int y = r.y + (r.height + mainFontHeight) / 2 - 1;
                    if ((shape == Shape.POINT_RIGHT || shape == Shape.POINT_LEFT) && LookAndFeelUtil.isWindows()) {
                        --y;
                    }
                    g2.drawString(str, x, y);
                }
            }
            if (adjustedClip != null) {
                g2.setClip(orignalClip);
            }
        }
    }

    /**
     * Draws a Rectangle in table cell (possibly outlining or filling Rectangle)
     *
     * @param table                  table where string is drawn.
     * @param g2                     Graphics object.
     * @param row                    row in table where string is drawn.
     * @param col                    column in table where string is drawn
     * @param stringWidth            String canvas width to draw into Rectangle.
     * @param shape                  Shape to draw background in (Rectangle/left pointing arrow/ right pointing
     *                               arrow)
     * @param stringPosition         Position for the supplied text string in the returned rectangle.
     * @param drawOutline            <code>true</code> outline the Rectangle.
     * @param fadeForDragAndDrop     <code>true</code> fade the Rectangle.
     * @param specialPreviewColor    Null to use column styles or the supplied color.
     * @return rectangle at the location in the table where the Rectangle is drawn.
     */
    protected Rectangle drawRectangle(DepthTablePanel.DepthTable table, Graphics2D g2, int row, int col,
                                      int stringWidth, Shape shape, StringPosition stringPosition, boolean drawOutline,
                                      boolean fadeForDragAndDrop, Color specialPreviewColor) {
        return drawRectangle(table, g2, row, col, stringWidth, shape, stringPosition, drawOutline,
                             fadeForDragAndDrop, specialPreviewColor, 0, null);
    }
    /**
     * Draws a Rectangle in table cell (possibly outlining or filling Rectangle)
     *
     * @param table                  table where string is drawn.
     * @param g2                     Graphics object.
     * @param row                    row in table where string is drawn.
     * @param col                    column in table where string is drawn
     * @param stringWidth            String canvas width to draw into Rectangle.
     * @param shape                  Shape to draw background in (Rectangle/left pointing arrow/ right pointing
     *                               arrow)
     * @param stringPosition         Position for the supplied text string in the returned rectangle.
     * @param drawOutline            <code>true</code> outline the Rectangle.
     * @param fadeForDragAndDrop     <code>true</code> fade the Rectangle.
     * @param specialPreviewColor    Null to use column styles or the supplied color.
     * @param heightAdj              adjustment to make rectangle shape taller (if used with a centered
     *                               string).
     * @param adjustedClip           clipping shape to use.
     * @return rectangle at the location in the table where the Rectangle is drawn.
     */
    private Rectangle drawRectangle(DepthTablePanel.DepthTable table, Graphics2D g2, int row, int col,
                                    int stringWidth, Shape shape, StringPosition stringPosition, boolean drawOutline,
                                    boolean fadeForDragAndDrop, Color specialPreviewColor, int heightAdj,
                                    java.awt.Shape adjustedClip) {

        // Clip priority is the passed clip, then the scrollbar clip, then the current clip.
        java.awt.Shape orignalClip = g2.getClip();
        if (adjustedClip == null) {
            adjustedClip = getAdjustedScrollbarClip();
        }
        if (adjustedClip == null) {
            adjustedClip = orignalClip;
        }
        g2.setClip(adjustedClip);
        // The cell rect is in table coordinates. Subtracting the view position converts it to
        // scroll pane coordinates, which is where this layer paints.
        Rectangle cellRect = table.getCellRect(row, col, true);
        if (cellRect == null) {
            return null;
        }
        if (table.getParent() instanceof JViewport) {
            cellRect.y -= ((JViewport) table.getParent()).getViewPosition().y;
            cellRect.x -= ((JViewport) table.getParent()).getViewPosition().x;
        }
        // Rows scrolled above the view get a negative y and nothing is drawn. A null result makes
        // drawString skip the text.
        if (cellRect.y < 0) {
            return null;   //out below table rows currently viewing (dropping outside of table)
        }

        // offset for the column header
        JScrollPane scrollPane = (JScrollPane) getComponent();
        // The viewport sits below the column header, so the header height shifts all y values
        // down.
        int headerHeight = scrollPane.getColumnHeader() == null ? 0
                : scrollPane.getColumnHeader().getSize().height;

        // fill from column to end of con wid
        int x = cellRect.x;
        int w = cellRect.width;
        // Box width is the text width plus 10 pixels. LEFT_ALIGN_MID places the box just right of
        // the cell and RIGHT_ALIGN_MID just left of it, while NEUTRAL covers the cell itself.
        // Example: text 40 wide gives a 50-pixel box.
        int contentW = stringWidth + 0 + 10;  //arb 10 pixels
        switch (stringPosition) {
            case NEUTRAL:   //string centered in cell
                x = cellRect.x;
                w = cellRect.width;
                break;
            case LEFT_ALIGN_MID: // string on left side (for sell cells)
                x = cellRect.x + cellRect.width;
                w = contentW;
                break;
            case RIGHT_ALIGN_MID: // string on right side (for buy cells)
                x = cellRect.x - contentW;
                w = contentW;
                break;
            default:
                break;
        }

        Composite origComposite = g2.getComposite();
        Stroke origStroke = g2.getStroke();
        Paint origPaint = g2.getPaint();

        if (fadeForDragAndDrop) {
            g2.setComposite(alphaFadedOverlay);
        }

        if (specialPreviewColor == null) {
            specialPreviewColor = getPreviewBackGroundColor();
        }

        Polygon fillPolygon = null;
        Polygon outlinePolygon = null;
        int y;
        int h;
        // heightAdj makes the box taller and moves it up by half to stay centered. The arrow then
        // reaches h/5 above and below. Example: cell height 18, no adjustment: pointSize 6, adj 3,
        // and the polygon is 24 tall starting 3 above the cell.
        if (shape == Shape.POINT_LEFT || shape == Shape.POINT_RIGHT) {
            y = cellRect.y + headerHeight - heightAdj / 2;
            h = cellRect.height + heightAdj;
            pointSize = cellRect.height / 3;
            int adj = h / 5;
            int width = w;
            int height = h + adj + adj;
            // On Mac the fill is one pixel wider and taller.
            if (LookAndFeelUtil.isMac()) {
                ++width;
                ++height;
            }
            fillPolygon = getArrowPolygon(x, y - adj, width, height, pointSize, shape);
            if (drawOutline) {
                // The outline is one pixel smaller than the fill so the stroke stays on the filled
                // area.
                outlinePolygon = getArrowPolygon(x, y - adj, width - 1, height - 1, pointSize, shape);
            }

        } else {
            y = cellRect.y + headerHeight;
            h = cellRect.height;
            int width = w;
            int height = h;
            if (LookAndFeelUtil.isMac()) {
                ++width;
                ++height;
            }
            fillPolygon = getPolygon(x, y, width, height, shape);
            if (drawOutline) {
                outlinePolygon = getPolygon(x, y, width - 1, height - 1, shape);
            }
        }

        g2.setColor(specialPreviewColor);
        g2.fillPolygon(fillPolygon);
        // Paint and composite are restored before the edge is drawn, so the edge is opaque even
        // for faded previews.
        g2.setPaint(origPaint);
        g2.setComposite(origComposite);

        // A faded preview keeps its edge the fill color. Otherwise the edge is two steps darker.
        if (fadeForDragAndDrop) {
            //nothing, leave bg color same as table
            g2.setColor(specialPreviewColor);
        } else {
            //special color is for selecting, and table selections show as bg darker, so make ref the
            // selected color
            g2.setColor(specialPreviewColor.darker().darker());
        }

        if (drawOutline) {
            g2.setStroke(new BasicStroke(0.8f));
            g2.drawPolygon(outlinePolygon);
        } else if (shape == Shape.RECT) {
            int x2 = x + w;
            int y2 = y + h;
            g2.setStroke(new BasicStroke(0.8f));
            g2.drawLine(x, y, x, y2); //vert
            g2.drawLine(x2, y, x2, y2); //vert dkd
            g2.drawLine(x, y2, x2, y2); //horiz
        }

        g2.setStroke(origStroke);
        if (adjustedClip != null) {
            g2.setClip(orignalClip);
        }

        // The plain box is returned, not the arrow polygon, and drawString positions text against
        // it.
        return new Rectangle(x, y, w, h);

    }

    // Computes the point width once from row 0 when no arrow has been drawn yet. Stays 0 while
    // table is null.
    protected int getPointSize(int column) {
        if (pointSize == 0 && table != null) {
            Rectangle cellRect = table.getCellRect(0, column, true);
            if (cellRect != null) {
                pointSize = cellRect.height / 3;
            }
        }
        return pointSize;
    }

    // Null unless both scrollbars exist and at least one is visible. The clip starts at 0,0, so it
    // only excludes scrollbars on the right and bottom edges.
    private java.awt.Shape getAdjustedScrollbarClip() {
        java.awt.Shape adjustedClip = null;
        if (verticalScrollbar != null && horizontalScrollbar != null) {
            boolean horizontalScrollbarVisible = horizontalScrollbar.isVisible();
            boolean verticalScrollbarVisible = verticalScrollbar.isVisible();
            int scrollPaneWidth = scrollPane.getWidth();
            int scrollPaneHeight = scrollPane.getHeight();
            if (horizontalScrollbarVisible && verticalScrollbarVisible) {
                adjustedClip = new Rectangle(0, 0, scrollPaneWidth - verticalScrollbar.getWidth(),
                                             scrollPaneHeight - horizontalScrollbar.getHeight());
            } else if (horizontalScrollbarVisible) {
                adjustedClip =
                    new Rectangle(0, 0, scrollPaneWidth, scrollPaneHeight - horizontalScrollbar.getHeight());
            } else if (verticalScrollbarVisible) {
                adjustedClip = new Rectangle(0, 0, scrollPaneWidth - verticalScrollbar.getWidth(), scrollPaneHeight);
            }
        }
        return adjustedClip;
    }

    // Drag moves take the color of the column under the cursor: bid orders buy, ask orders sell,
    // otherwise gold. A new-order preview outside order columns uses the preview side, falling
    // back to actionSide. Anything else is gray. depthTableEvent must be set.
    private Color getPreviewBackGroundColor() {
        Color buyColor = tablePanel.getBuyOrderBgColor();
        Color sellColor = tablePanel.getSellOrderBgColor();

        if (depthTableEvent.getAction() == DepthTableEvent.Action.DRAG_MOVE) {
            int column = depthTableEvent.getColumn(); //col under cursor
            if (column == tablePanel.getBidOrdersIndex()) {
                return buyColor;
            } else if (column == tablePanel.getAskOrdersIndex()) {
                return sellColor;
            } else {
                return new Color(184, 139, 46); //gold
            }
        } else if (previewEvent != null && previewEvent.isNewOrderEvent() && !depthTableEvent
            .isOrderColumn()) {

            if (previewEvent.getAction() == DepthTableEvent.Action.BUY) {
                return buyColor;
            } else if (previewEvent.getAction() == DepthTableEvent.Action.SELL) {
                return sellColor;
            } else {
                return actionSide == DepthTableEvent.Action.BUY ? buyColor : sellColor;
            }
        }
        return Color.gray;
    }

    // Same rules as the background color, except an event in an order column falls back to the buy
    // foreground before gray.
    private Color getPreviewForeGroundColor() {
        Color buyColor = tablePanel.getBuyOrderFgColor();
        Color sellColor = tablePanel.getSellOrderFgColor();

        if (depthTableEvent.getAction() == DepthTableEvent.Action.DRAG_MOVE) {
            int column = depthTableEvent.getColumn(); //col under cursor
            if (column == tablePanel.getBidOrdersIndex()) {
                return buyColor;
            } else if (column == tablePanel.getAskOrdersIndex()) {
                return sellColor;
            } else {
                return new Color(184, 139, 46); //gold
            }
        } else if (previewEvent != null && previewEvent.isNewOrderEvent() && !depthTableEvent
            .isOrderColumn()) {
            if (previewEvent.getAction() == DepthTableEvent.Action.BUY) {
                return buyColor;
            } else if (previewEvent.getAction() == DepthTableEvent.Action.SELL) {
                return sellColor;
            } else {
                return actionSide == DepthTableEvent.Action.BUY ? buyColor : sellColor;
            }
        }
        if (depthTableEvent.isOrderColumn()) {
            return buyColor;
        }
        return Color.gray;
    }

    protected Color getBuySellColor(DepthTableEvent.Action action) {
        Color sellColor =
            OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED,
                                              OEColorDefaults.TRADE_TYPES.BUY);
        Color buyColor =
            OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED,
                                              OEColorDefaults.TRADE_TYPES.SELL);
        return action == DepthTableEvent.Action.BUY ? buyColor : sellColor;
    }

    // Covers the whole layer with the table background at half opacity.
    protected void fadeBackground(Graphics2D g2) {
        // could cache overlay image if performance is an problem
        Composite origComposite = g2.getComposite();
        g2.setComposite(alphaFadedOverlay);
        g2.setColor(table.getBackground());
        g2.fillRect(0, 0, getComponent().getSize().width, getComponent().getSize().height);
        g2.setComposite(origComposite);
    }

    // Arrows get a point width of half their height.
    protected Polygon getPolygon(int x, int y, int w, int h, Shape shape) {
        Polygon polygon = null;
        switch (shape) {
            case POINT_LEFT:
                // getLeftPolygon
                polygon = getArrowPolygon(x, y, w, h, h / 2, shape);
                break;
            case POINT_RIGHT:
                // getRightPolygon
                polygon = getArrowPolygon(x, y, w, h, h / 2, shape);
                break;
            default:
                polygon = getRectanglePolygon(x, y, w, h);
        }
        return polygon;
    }

    protected Polygon getRectanglePolygon(int x, int y, int w, int h) {
        Polygon polygon = new Polygon();
        polygon.addPoint(x, y);
        polygon.addPoint(x + w, y);
        polygon.addPoint(x + w, y + h);
        polygon.addPoint(x, y + h);
        return polygon;
    }

    // halfH is h/2 rounded down with a quarter added, e.g. h=24 gives 12 and h=7 gives 3.
    // POINT_LEFT moves the body right so the tip lands on the given x. POINT_RIGHT moves it left
    // so the tip lands on x+w. The total span is w plus pointWidth.
    protected Polygon getArrowPolygon(int x, int y, int w, int h, int pointWidth, Shape shape) {
        int halfH = (2 * h + 1) / 4;
        Polygon polygon = null;

        if (shape == Shape.POINT_LEFT) {
            x += pointWidth;
            polygon = new Polygon();
            polygon.addPoint(x, y + h);
            polygon.addPoint(x - pointWidth, y + halfH);
            polygon.addPoint(x, y);
            polygon.addPoint(x + w, y);
            polygon.addPoint(x + w, y + h);
        } else if (shape == Shape.POINT_RIGHT) {
            x -= pointWidth;
            polygon = new Polygon();
            polygon.addPoint(x, y);
            polygon.addPoint(x + w, y);
            polygon.addPoint(x + w + pointWidth, y + halfH);
            polygon.addPoint(x + w, y + h);
            polygon.addPoint(x, y + h);
        } else {
            polygon = getRectanglePolygon(x, y, w, h);
        }
        return polygon;
    }

    /****
     * Set "actionSide" of BUY or SELL, indicates whether string for bid/offer is for buying or
     * selling. Side is determined by previous click, existing order, or position for row of
     * table relative to best_bid/offer ref.  Set the shape and alignment for how text
     * is displayed (arrows pointing on both sides when bid and offer is the same)
     *
     * @param rowPrice price field for row
     * @param event    previous event associated with row
     * @param setShape if shape and position to draw with is set
     */
    protected DepthTableEvent.Action getActionSide(double rowPrice, DepthTableEvent event, boolean setShape) {

        actionSide = DepthTableEvent.Action.BUY; //dflt
        if (event != null && (event.getAction() == DepthTableEvent.Action.BUY || event.getAction() == DepthTableEvent.Action.PREVIEW_BUY)) { // buy order overrides
            actionSide = DepthTableEvent.Action.BUY;
            actionSideShape = setShape ? Shape.POINT_RIGHT : actionSideShape;
            actionStrPosition = setShape ? StringPosition.RIGHT_ALIGN_MID : actionStrPosition;
        } else if (event != null && (event.getAction() == DepthTableEvent.Action.SELL || event.getAction() == DepthTableEvent.Action.PREVIEW_SELL)) {  //ord sell overrides position&prev buy
            actionSide = DepthTableEvent.Action.SELL;
            actionSideShape = setShape ? Shape.POINT_LEFT : actionSideShape;
            actionStrPosition = setShape ? StringPosition.LEFT_ALIGN_MID : actionStrPosition; //->left arrow
        } else if (event == null || (event.getAction() == DepthTableEvent.Action.SEND_ORDER || event.getAction() == DepthTableEvent.Action.PREVIEW)) {   //modties get buy/sell from other than rowPrice (ignore order)
            //no prev buy/sell click and no buy/sell order for row in table row,so base shape buy/sell on price
            // position vs best_bid/best_offer
            double bestBid = tablePanel.getBestBid();
            double bestAsk = tablePanel.getBestAsk();
            if (event != null && (event.isBidSizeColumn() || event.isBidOrderColumn() || event.isBidTotalsColumn())) { // left of price column
                actionSide = bidSizeAction;
                actionSideShape = setShape ? Shape.POINT_RIGHT : actionSideShape;
                actionStrPosition = setShape ? StringPosition.RIGHT_ALIGN_MID : actionStrPosition;
            } else if (event != null && event.isPriceColumn() && bestBid != Double.MAX_VALUE && rowPrice <= bestBid
                && (bestAsk == Double.MAX_VALUE || rowPrice < bestAsk)) {

                actionSide = bidPriceAction;
                actionSideShape = setShape ? Shape.POINT_RIGHT : actionSideShape;
                actionStrPosition = setShape ? StringPosition.RIGHT_ALIGN_MID : actionStrPosition;
            } else if (event != null && (event.isAskSizeColumn() || event.isAskOrderColumn() || event.isAskTotalsColumn())) { //right of price column
                actionSide = askSizeAction;
                actionSideShape = setShape ? Shape.POINT_LEFT : actionSideShape;
                actionStrPosition = setShape ? StringPosition.LEFT_ALIGN_MID : actionStrPosition;
            } else if (event != null && event.isPriceColumn() && bestAsk != Double.MAX_VALUE && rowPrice >= bestAsk
                && (bestBid == Double.MAX_VALUE || rowPrice > bestBid)) {

                actionSide = askPriceAction;
                actionSideShape = setShape ? Shape.POINT_LEFT : actionSideShape;
                actionStrPosition = setShape ? StringPosition.LEFT_ALIGN_MID : actionStrPosition;
            } else if ((bestBid == Double.MAX_VALUE && bestAsk == Double.MAX_VALUE)
                || (bestBid != Double.MAX_VALUE && bestAsk != Double.MAX_VALUE)
                && ((rowPrice > bestBid && rowPrice < bestAsk) || (rowPrice <= bestBid
                && rowPrice >= bestAsk))
                && event != null && event.isPriceColumn()) {

                actionSide = DepthTableEvent.Action.DISABLED;
            }
        }
        return actionSide;
    }

    /**
     * Shape to use to display bid/offer order string for row.
     *
     * @return Shape
     */
    protected Shape getActionShape() {
        return actionSideShape;
    }

    /**
     * Position for string in shape to display bid/offer order string for row.
     *
     * @return StringPosition
     */

    protected StringPosition getActionStringPosition() {
        return actionStrPosition;
    }

    /**
     * Method getPreviewEvent returns the saved preview event of this layer.
     *
     * @return the saved preview event (type DepthTableEvent) of this layer.
     */
    protected DepthTableEvent getPreviewEvent() {
        return previewEventSaved;
    }

    // Maps the left-click preferences for price and size on each side to the actions used by
    // getActionSide.
    protected void globalPrefsChanged(OrderEntryDefaults currentGlobalPrefs) {

        DepthTradingPrefs.FieldClickAction priceBidLeftClickAction =
            DepthTradingPrefs.getBidLeftClickAction(currentGlobalPrefs);
        DepthTradingPrefs.FieldClickAction priceAskLeftClickAction =
            DepthTradingPrefs.getAskLeftClickAction(currentGlobalPrefs);
        DepthTradingPrefs.FieldClickAction bidSizeLeftClickAction =
            DepthTradingPrefs.getBSizeLeftClickAction(currentGlobalPrefs);
        DepthTradingPrefs.FieldClickAction askSizeLeftClickAction =
            DepthTradingPrefs.getASizeLeftClickAction(currentGlobalPrefs);

        bidPriceAction = DepthTableEvent.Action.actionFor(priceBidLeftClickAction);
        askPriceAction = DepthTableEvent.Action.actionFor(priceAskLeftClickAction);
        bidSizeAction = DepthTableEvent.Action.actionFor(bidSizeLeftClickAction);
        askSizeAction = DepthTableEvent.Action.actionFor(askSizeLeftClickAction);
        isSingleClickTrading = DepthTradingPrefs.getIsSingleClickTrading(currentGlobalPrefs);
    }
}
