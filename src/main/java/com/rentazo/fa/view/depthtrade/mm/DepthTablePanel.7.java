package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.fields.formatting.FormattableTableCellRenderer;
import com.rentazo.util.ScaleUtil;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicArrowButton;

/*
 * Class encapsulates the MM data, status & operations
 */
public class DepthTablePanel extends JPanel implements NSymbolChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /*
     * Column indexes are based on this ordering of fields
     */
    private int cancelBuysIndex = 0;
    private int buyOrdersIndex = 1;
    /**
     * A value of -1 marks a column that is not part of this layout. Index lookups such as the grid
     * border loop never match -1, so these columns get no border.
     */
    private int bidTotalsIndex = -1;
    private int bidSizeIndex = 2;
    private int priceIndex = 3;
    private int askSizeIndex = 4;
    private int askTotalsIndex = -1;
    private int sellOrdersIndex = 5;
    private int cancelSellsIndex = 6;
    private int infoIndex = 7;

    /*
     * This is the official list of fields for the Depth Ticket
     */
    private static final List<String> supportedFields;

    // the table implementation
    DepthTable table;

    private DepthTableModel model;

    SymbolData symbolData;

    // the symbol attribute info map
    private EnumMap<SymbolAttributeType, DepthFieldInfo> depthFieldInfoMap = new EnumMap<SymbolAttributeType, DepthFieldInfo>(SymbolAttributeType.class);

    // symbol/depth change listener for various symbol related changes: symbol summary, best bid ask, etc...
    private ViewModelDepthChangedListener depthChangedListener;

    // cell row that is to be highlighted
    private DepthTableRow highlightedCellRow;

    // cell row of the last best bid and best ask values
    private DepthTableRow lastCenteredBestBidCellRow;
    private DepthTableRow lastCenteredBestAskCellRow;

    // flags that define whether or not the last best bid/ask values are being initialized
    private boolean lastCenteredBestBidCellRowInitialized;

    private boolean lastCenteredBestAskCellRowInitialized;

    // manager the color formatting from various sources (theme, preferences, etc...)
    private ColoringManager coloringManager = new ColoringManager();

    // reference to the depth ticket preferences (passed in from the view panel)
    private DepthTradingPrefs depthTicketPrefs;

    /**
     * Custom cell renderer used to format and handle how the text of this table is render and
     * aligned by default.
     */
    private class DepthTableRowRenderer extends FormattableTableCellRenderer {

        // context of current cell to be rendered
        private Map desktopHints;
        private boolean drawCellBorders = false;
        private boolean onlyDrawHorizontal = false;
        private HashMap<Integer, Integer> columnCellBorders = new HashMap<Integer, Integer>();
        private DepthTableRow depthRow;
        private int column;
        private Object value;
        private DepthTable table;
        private boolean isInfo;
        private boolean isPriceInfo;
        private boolean isPriceColumn;

        // used for price alignment
        private NumberFormat currencyFormat;
        private DecimalFormatSymbols symbols;
        private char decimal_char;
        private String decimalSeparator;
        private boolean allowSmoothing = true;

        // used to paint the best bid and ask lines for current quotes
        private Color gridLineColor;

        // custom rendering for MM table. North and south buttons rendered for arrows
        private BasicArrowButton northButton;
        private BasicArrowButton southButton;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Converts the view row to a model row through the row sorter, so the table must have
            // a row sorter installed. Without one this call fails.
            int modelEventIndexRow = (table.getRowSorter()).convertRowIndexToModel(row);
            // Rendering state is kept in fields because paintComponent runs after this call. It
            // reads depthRow, column and value from the most recent cell configured here.
            this.depthRow = (DepthTableRow) model.getObjectAt(modelEventIndexRow);
            this.column = column;
            this.value = value;
            this.table = (DepthTable) table;
            Color bgColor = coloringManager.getTierBgColor(this.depthRow, column);
            Color fgColor = coloringManager.getTierFgColor(this.depthRow, column);
            String property = getColumnPropertyName(column);
            // This is the view index of the last model row. When borders are drawn, the row just
            // above it is treated as the last data row.
            int lastViewRowIndex = (table.getRowSorter()).convertRowIndexToView(model.getObjectCount() - 1);
            this.isInfo = "info".equalsIgnoreCase(property);
            this.isPriceColumn = "price".equalsIgnoreCase(property);
            this.isPriceInfo = depthTicketPrefs.getColorPrefs().isColorPriceColumnWithQuotes() && this.isPriceColumn;

            // check if price column and is arrow row
            if (isPriceColumn && depthRow.isArrowRow()) {
                // set the correct arrow button
                if (row == 0)
                    value = this.northButton;
                else
                    value = this.southButton;

                ((BasicArrowButton) value).revalidate();
                return (BasicArrowButton) value;
            }

            // Passes false for selection and focus, so selecting a cell never changes its colors.
            // The tier colors set below always apply.
            Component c = super.getTableCellRendererComponent(table, value, false, false, row, column);

            // Arrow rows outside the price column take the tier background only. They skip
            // highlighting and borders.
            if (depthRow.isArrowRow()) {
                c.setBackground(bgColor);
                return c;
            }

            if (this.depthRow == highlightedCellRow && isPriceColumn) {

                // highlight the row that was selected
                Color tmpBgColor = coloringManager.getPriceHighlightBgColor();

                // A null highlight color keeps the tier color, so either the background or the
                // foreground can be overridden on its own.
                if (tmpBgColor != null) {
                    bgColor = tmpBgColor;
                }

                Color tmpFgColor = coloringManager.getPriceHighlightFgColor();

                if (tmpFgColor != null) {
                    fgColor = tmpFgColor;
                }
            }

            if (drawCellBorders) {
                // The row just above the last model row is passed as the last data row, so border
                // handling can treat it differently.
                int lastDataRow = lastViewRowIndex - 1;
                setColumnGridLines(lastDataRow == row, column);
            }

            c.setBackground(bgColor);

            c.setForeground(fgColor);

            return c;
        }

        /*
         * Paints the cell text or attribute blocks, then the best bid/ask lines.
         */
        @Override
        protected void paintComponent(Graphics g) {

            // Only String values get the custom painting. Other values, such as the arrow buttons,
            // fall back to the default paint.
            if (value instanceof String) {
                if ((desktopHints != null) && allowSmoothing) {
                    ((Graphics2D) g).addRenderingHints(desktopHints);
                }

                // With one matching attribute or none, the cell is painted as plain aligned text.
                // Attribute blocks only appear when two or more attributes apply.
                int attributesToPaint = countPaintInfoAttributes();

                // check for info pane column and paint multi names
                if (isInfo && depthRow != null && attributesToPaint > 1) {
                    paintMultiAttributeInfo(g);
                } else if (isPriceInfo && attributesToPaint > 1) {
                    paintMultiAttributeInfoPrice(g, attributesToPaint);
                } else {
                    // Background is filled by hand because the text is drawn directly rather than
                    // by the default label paint.
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(getForeground());

                    FontMetrics fontMetrics = getFontMetrics(table.getFont());
                    g.setFont(table.getFont());
                    drawAlignedString((Graphics2D) g, (String) value, fontMetrics, fontMetrics.getAscent(), this.table);
                }
            } else {
                // The best bid/ask lines are painted after the cell content so they are drawn on
                // top of it.
                super.paintComponent(g);
            }

            // paint the best bid and ask lines for the current quotes
            paintBestBidAndAskLines(g);

            // paint the reference lines at the last best bid and ask rows
            paintLastBestBidAndAskLines(g);
        }

        /*
         * Paints the symbol attributes of a price cell as equal-width colored
         * blocks, then draws the price text on top.
         */
        void paintMultiAttributeInfoPrice(Graphics g, int numberOfAttributesToPaint) {
            // Draws attribute blocks in a fixed order: HIGH, LOW, LIMIT_UP, LIMIT_DOWN, LAST_PLUS,
            // LAST, OPEN, PCLOSE. Each block takes an equal share of the cell width.
            g.setFont(table.getFont());
            FontMetrics fontMetrics = getFontMetrics(table.getFont());
            int x = 0;
            int h = getHeight();

            // fill background with color where symbol attr colors are not used.
            g.setColor(coloringManager.mmThemeColors.getAskTierBackgroundColor());
            // Integer division of the width can leave a few pixels at the right edge. This fill
            // shows there. For example, a width of 100 with 3 attributes gives blocks of 33,
            // leaving 1 pixel of background.
            g.fillRect(0, 0, getWidth(), h);

            // check for each of the supported info indicator color / text
            if (depthRow.isHigh()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.HIGH, numberOfAttributesToPaint);
            }

            if (depthRow.isLow()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LOW, numberOfAttributesToPaint);
            }

            if (depthRow.isLimitUp()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LIMIT_UP, numberOfAttributesToPaint);
            }

            if (depthRow.isLimitDown()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LIMIT_DOWN, numberOfAttributesToPaint);
            }

            if (depthRow.isLastPlus()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LAST_PLUS, numberOfAttributesToPaint);
            }

            if (depthRow.isLast()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LAST, numberOfAttributesToPaint);
            }

            if (depthRow.isOpen()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.OPEN, numberOfAttributesToPaint);
            }

            if (depthRow.isPClose()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.PCLOSE, numberOfAttributesToPaint);
            }

            // The price text always uses the LAST attribute's foreground, whatever attributes the
            // row has. An entry for LAST must be present in the map or this throws.
            Color fgColor = depthFieldInfoMap.get(SymbolAttributeType.LAST).getFg();
            g.setColor(fgColor);

            // draw
            drawAlignedString((Graphics2D) g, (String) value, fontMetrics, fontMetrics.getAscent(), table);
        }

        /*
         * Paints the multiple symbol attributes for an Info column cell
         * side by side, each with its display text.
         */
        void paintMultiAttributeInfo(Graphics g) {
            // Unlike the price variant, each block here is as wide as its own text plus insets.
            // Blocks that run past the cell width are clipped.
            g.setFont(table.getFont());
            FontMetrics fontMetrics = getFontMetrics(table.getFont());
            int x = 0;
            int h = getHeight();

            // fill background with color where symbol attr colors are not used.
            g.setColor(coloringManager.mmThemeColors.getAskTierBackgroundColor());
            g.fillRect(0, 0, getWidth(), h);

            // The block order here must match the order in paintMultiAttributeInfoPrice so both
            // columns list attributes the same way.
            if (depthRow.isHigh()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.HIGH);
            }

            if (depthRow.isLow()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LOW);
            }

            if (depthRow.isLimitUp()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LIMIT_UP);
            }

            if (depthRow.isLimitDown()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LIMIT_DOWN);
            }

            if (depthRow.isLastPlus()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LAST_PLUS);
            }

            if (depthRow.isLast()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LAST);
            }

            if (depthRow.isOpen()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.OPEN);
            }

            if (depthRow.isPClose()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.PCLOSE);
            }
        }

        /*
         * Paints the symbol attribute display rect given parameters. returns the
         * new left co-ordinate after the painted rect.
         */
        private int paintAttrRectPrice(Graphics2D g, int x, int h, FontMetrics fm, SymbolAttributeType attrType, int attributesToPaint) {
            Color bgColor;
            DepthFieldInfo info = depthFieldInfoMap.get(attrType);
            if (info != null && info.isEnabled()) {
                bgColor = info.getBg();
            } else {
                return x;
            }

            // attributesToPaint comes from countPaintInfoAttributes, which counts exactly the
            // enabled attributes painted here. That keeps the total block width within the cell.
            // The count is always at least 2 on this path, so there is no division by zero.
            int w = getWidth() / attributesToPaint;
            g.setColor(bgColor);
            g.fillRect(x, 0, w, h);

            return x + w;
        }

        /*
         * Paints the symbol attribute display rect given parameters. returns the
         * new left co-ordinate after the painted rect.
         */
        private int paintAttrRect(Graphics2D g, int x, int h, FontMetrics fm, SymbolAttributeType attrType) {
            Color bgColor, fgColor;
            DepthFieldInfo info = depthFieldInfoMap.get(attrType);
            if (info != null && info.isEnabled()) {
                String display = info.getDisplay();
                // A null or empty display text paints nothing and returns x unchanged. The
                // attribute still counts toward the more-than-one test in paintComponent.
                if (display != null && display.length() > 0) {
                    // The inset is applied on both sides. For example, a 20-pixel text with a
                    // 3-pixel scaled inset gives a 26-pixel block.
                    int inset = ScaleUtil.deriveSize(3);
                    bgColor = info.getBg();
                    fgColor = info.getFg();
                    int w = fm.stringWidth(display) + inset + inset;
                    int y = fm.getAscent();

                    g.setColor(bgColor);
                    g.fillRect(x, 0, w, h);
                    g.setColor(fgColor);
                    g.drawString(display, x + inset, y);

                    return x + w;
                }
            }

            return x;
        }

        /**
         * Count the number of attributes for 'symbol attributes' info being depicted.
         *
         * @return count of attributes.
         */
        private int countPaintInfoAttributes() {
            // Counts only attributes the row has and that are enabled in depthFieldInfoMap.
            // Disabled or missing entries are ignored.
            int count = 0;

            if (depthRow.isHigh() && isPaintAttributeInfo(SymbolAttributeType.HIGH)) {
                count++;
            }

            if (depthRow.isLow() && isPaintAttributeInfo(SymbolAttributeType.LOW)) {
                count++;
            }

            if (depthRow.isLimitUp() && isPaintAttributeInfo(SymbolAttributeType.LIMIT_UP)) {
                count++;
            }

            if (depthRow.isLimitDown() && isPaintAttributeInfo(SymbolAttributeType.LIMIT_DOWN)) {
                count++;
            }

            if (depthRow.isLastPlus() && isPaintAttributeInfo(SymbolAttributeType.LAST_PLUS)) {
                count++;
            }

            if (depthRow.isLast() && isPaintAttributeInfo(SymbolAttributeType.LAST)) {
                count++;
            }

            if (depthRow.isOpen() && isPaintAttributeInfo(SymbolAttributeType.OPEN)) {
                count++;
            }

            if (depthRow.isPClose() && isPaintAttributeInfo(SymbolAttributeType.PCLOSE)) {
                count++;
            }

            return count;
        }

        /**
         * Whether the info registered for this attribute exists and is enabled.
         */
        private boolean isPaintAttributeInfo(SymbolAttributeType attrType) {
            DepthFieldInfo info = depthFieldInfoMap.get(attrType);
            return (info != null && info.isEnabled());
        }

        /*
         * Paints the best bid and ask lines, only one row on each side.
         */
        void paintBestBidAndAskLines(Graphics g) {
            // check best bid
            if (depthChangedListener.currentBestBid != Double.MAX_VALUE && depthRow.getPrice() == depthChangedListener.currentBestBid) {

                // When a price is split into child rows, only the oldest child gets the bid line.
                // That way the line appears once per price.
                if (!depthRow.isChildRow() || (depthRow.isChildRow() && depthRow.isOldestChildOfParent())) {
                    g.setColor(gridLineColor);
                    // The bid line goes at the top of the cell, one pixel down.
                    g.drawLine(0, 1, getSize().width, 1);

                    // Only the first row painted at the best bid is remembered. Later matches do
                    // not replace it while the flag stays set.
                    if (lastCenteredBestBidCellRowInitialized == false) {
                        lastCenteredBestBidCellRow = this.depthRow;
                        lastCenteredBestBidCellRowInitialized = true;
                    }
                }
            }

            // check best ask
            if (depthChangedListener.currentBestAsk != Double.MAX_VALUE && depthRow.getPrice() == depthChangedListener.currentBestAsk) {

                // Among child rows, only the youngest child gets the ask line, mirroring the
                // oldest-child rule for bids.
                if (!depthRow.isChildRow() || (depthRow.isChildRow() && depthRow.isYoungestChildOfParent())) {

                    g.setColor(gridLineColor);
                    // The ask line goes along the bottom edge of the cell.
                    g.drawLine(0, (getSize().height - 1), getSize().width, (getSize().height - 1));

                    if (lastCenteredBestAskCellRowInitialized == false) {
                        lastCenteredBestAskCellRow = this.depthRow;
                        lastCenteredBestAskCellRowInitialized = true;
                    }
                }
            }
        }

        /*
         * Paints the reference lines at the last best bid and ask rows in the price column.
         */
        void paintLastBestBidAndAskLines(Graphics g) {
            // Reference lines are drawn only in the price column.
            if (!isPriceColumn) {
                return;
            }

            int w = getWidth();
            int h = getHeight();

            // Rows are matched by row index, not by object identity, so a different row object
            // with the same index also gets the line. The ask line is two pixels thick at the
            // bottom of the cell.
            if (lastCenteredBestAskCellRowInitialized && depthTicketPrefs.getColorPrefs().isDepthBAskRefLine() && this.depthRow.getRowIndex() == lastCenteredBestAskCellRow.getRowIndex()) {
                g.setColor(depthTicketPrefs.getColorPrefs().getDepthBAskRefLineColor());
                g.drawLine(0, (h - 2), w, (h - 2));
                g.drawLine(0, (h - 1), w, (h - 1));
            }

            // The bid reference line is two pixels thick at the top of the cell.
            if (lastCenteredBestBidCellRowInitialized && depthTicketPrefs.getColorPrefs().isDepthBBidRefLine() && this.depthRow.getRowIndex() == lastCenteredBestBidCellRow.getRowIndex()) {
                g.setColor(depthTicketPrefs.getColorPrefs().getDepthBBidRefLineColor());
                g.drawLine(0, 0, w, 0);
                g.drawLine(0, 1, w, 1);
            }
        }

        void setFontSmoothing() {
            // add smoothing
            this.allowSmoothing = UserData.isEnableFontSmoothing();
        }

        private void initCurrency() {

            // The decimal separator comes from the default locale's currency format. The cast
            // assumes that format is a DecimalFormat.
            currencyFormat = NumberFormat.getCurrencyInstance();
            symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
            decimal_char = symbols.getDecimalSeparator();
            decimalSeparator = String.valueOf(decimal_char);
        }

        private void drawAlignedString(Graphics2D g2d, String cellString, FontMetrics fontMetrics, int yPosition, DepthTable table) {
            int stringWidth = fontMetrics.stringWidth(cellString);

            // locate the decimal point
            int decimalPoint = getDecimalIndex(cellString, decimalSeparator, DepthTablePanel.this.symbolData.getDisplayPriceBase(),
                    NumberFormatUtil.isFractionString(cellString));

            // If there is a decimal point, the alignment width is measured from the beginning of the string up to but not
            // including the decimal point character. Otherwise the width of the whole string is used.
            String wholeNumberString;
            Rectangle2D wholeNumberStringMessageBounds;
            int wholeNumberWidth = 0;

            // A separator found at index 0 is treated like no separator. In that case the full
            // string width is used for alignment.
            if (decimalPoint > 0) {
                wholeNumberString = cellString.substring(0, decimalPoint);
                wholeNumberStringMessageBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
                wholeNumberWidth = (int) wholeNumberStringMessageBounds.getWidth();
            }

            Rectangle2D cellStringMessageBounds = fontMetrics.getStringBounds(cellString, g2d);
            int cellStringMessageWidth = (int) cellStringMessageBounds.getWidth();
            AlignmentHint hint = getDefaultAlignmentHint(column, table);
            FieldFormattingHints hints = super.getFormattingHints(column, table);
            if (hints != null) {
                hint = hints.getAligmentHint();
            }

            // The alignment width is the part before the separator when there is one. For "12.50"
            // that is the width of "12", so prices line up on their separators.
            int xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringMessageWidth, wholeNumberWidth > 0 ? wholeNumberWidth : stringWidth, false);

            // add a small buffer between column start/end positions
            int textIndent = ScaleUtil.deriveSize(2);

            // The indent moves text away from the cell edge. Centered text gets no indent.
            if (hint == AlignmentHint.LEFT) {
                xPos += textIndent;
            } else if (hint == AlignmentHint.RIGHT) {
                xPos -= textIndent;
            }

            g2d.drawString(cellString, xPos, yPosition);
        }

        private int getDecimalIndex(String inString, String decimalSeparator, int displayPriceBase, boolean isFraction) {
            int index = 0;
            // An empty string returns 0, which means no separator was found.
            if (inString.length() > 0) {
                index = inString.indexOf(decimalSeparator);

                if (index < 0) {
                    // The search starts at index 1, so a leading apostrophe or minus sign is not
                    // taken as the separator.
                    index = inString.indexOf("'", 1);
                }
                if (index < 0) {
                    index = inString.indexOf("-", 1); // in case system prefers dash fractions
                }
                if (index < 0) {
                    index = inString.indexOf(" "); // in case when exchange fractions type is used
                }

                // Exchange-style fractions may have no separator at all. In that case the position
                // is counted back from the end according to the price base.
                if (index < 0 && isFraction && NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange) // find position after last digit
                {
                    switch (displayPriceBase) {
                        case 2:
                        case 4:
                        case 8:
                            // For example, with base 8 and the string "101", index 2 is returned,
                            // so "10" is the part measured for alignment.
                            index = inString.length() - 1;
                            break;

                        // For example, a 5-character string with base 32 gives index 3.
                        case 16:
                        case 32:
                        case 64:
                            index = inString.length() - 2;
                            break;

                        case 33:
                        case 34:
                        case 35:
                        case 65:
                        case 66:
                        case 67:
                        case 68:
                        case 69:
                        case 70:
                        case 71:
                            index = inString.length() - 3;
                            break;
                        // Any other base leaves the index negative, so it falls back to 0 below.
                        default:
                            break;
                    }
                }

                if (index < 0) // if decimal separator not found, return
                    // default 0 position
                {
                    index = 0;
                }
            }

            return index;
        }

        /**
         * Set the grid line preferences
         */
        void setGridPreferences(DepthTradingPrefs prefs) {
            // check if grid is on/off 1st
            if (prefs.isGridStyleOFF()) {
                // set the draw flag
                this.drawCellBorders = false;
            } else {
                // draw borders
                this.drawCellBorders = true;
                // Borders are rebuilt from scratch on every call, so a column removed from the
                // preferences loses its border.
                columnCellBorders.clear(); // reset

                // if rows drawn instead of columns, then just set the flag; saves processing
                if (prefs.isGridStyleRows()) {
                    // Row-only grids skip the per-column map. Only the horizontal flag is used.
                    this.onlyDrawHorizontal = true;
                } else {
                    // column styles
                    this.onlyDrawHorizontal = false;
                    // Only indexes from 0 up to the number of supported fields are examined. Any
                    // index outside that range gets no border entry.
                    int numberOfColumns = supportedFields.size();
                    ArrayList<Integer> indexesWithBorders = new ArrayList<Integer>(numberOfColumns);

                    // check for selected column mode in order to add appropriate columns
                    if (prefs.isGridStyleSelectColumns()) {
                        // !! Note: prefs are boolean vars so (==) comparisons w/true or false not needed

                        // check for ap & bp columns
                        if (prefs.isGridColumnOrders()) {
                            indexesWithBorders.add(sellOrdersIndex);
                            indexesWithBorders.add(buyOrdersIndex);
                        }

                        // check for price column == price column is center between ap & bp
                        if (prefs.isGridColumnPrice()) {
                            indexesWithBorders.add(priceIndex);
                        }

                        // check for size columns (attached == color code with ap & bp)
                        if (prefs.isGridColumnSizes()) {
                            indexesWithBorders.add(askSizeIndex);
                            indexesWithBorders.add(bidSizeIndex);
                            indexesWithBorders.add(askTotalsIndex);
                            indexesWithBorders.add(bidTotalsIndex);
                        }

                        // check for info field
                        if (prefs.isGridColumnInfo()) {
                            indexesWithBorders.add(infoIndex);
                        }
                    } else if (prefs.isGridStyleAllColumns()) {
                        indexesWithBorders.add(sellOrdersIndex);
                        indexesWithBorders.add(buyOrdersIndex);
                        indexesWithBorders.add(priceIndex);
                        indexesWithBorders.add(askSizeIndex);
                        indexesWithBorders.add(bidSizeIndex);
                        indexesWithBorders.add(askTotalsIndex);
                        indexesWithBorders.add(bidTotalsIndex);
                        indexesWithBorders.add(infoIndex);
                        indexesWithBorders.add(cancelSellsIndex);
                        indexesWithBorders.add(cancelBuysIndex);
                    }

                    for (int index = 0; index < numberOfColumns; index++) {
                        if (indexesWithBorders.contains(index)) {
                            // Adjacent bordered columns share a border. A column gets 2 when the
                            // next column is also bordered, and 3 when it is the last in its run.
                            // For example, with price 3 and ask size 4 both bordered, index 3 gets
                            // 2 and index 4 gets 3.
                            if (indexesWithBorders.contains(index + 1)) // if following column in the list, do not draw right border
                            {
                                columnCellBorders.put(index, 2);
                            } else {
                                columnCellBorders.put(index, 3);
                            }
                        }
                    }
                }
            }
        }
    }
}
