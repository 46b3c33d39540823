package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NetChangePercentAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.TradeAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.preferences.FieldColoringBehavior;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.data.ts.TSPeriodAD;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.KeyedTable;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.PriceCell;
import com.rentazo.fa.view.fields.formatting.FormattableTableCellRenderer;
import com.rentazo.fa.view.laf.JPMMLookAndFeel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.qw.QWSortTableColumnModel;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Provides formatted painting of QuickQuote field values.
 *
 */

public abstract class QuoteTableCellRenderer
        extends FormattableTableCellRenderer {
    /** static string constants */
    protected static final String EMPTY_STRING = "";
    protected static final String SPACE_STRING = " ";
    protected static final String SLASH_STRING = "/";
    protected static final String POSITIVE_STRING = "+";
    protected static final String QUESTION_STRING = "?";
    protected static final String DOUBLE_ZERO = "00";
    /** The objects and fields for the data to be drawn */
    protected JTable theTable;                       // Note: Not always set!
    protected JTableHeader header;                   // Note: Not always set!
    protected SortTableColumnModel columnModel;      // Note: Not always set!
    protected SymbolAttributeData theCellObject;
    protected Object theCellValue;
    protected boolean isSelected;
    protected boolean isTopDividerRow;
    protected boolean isBottomDividerRow;
    protected boolean isEditable;
    protected boolean isAutocycleRow;
    protected boolean hasFocus;
    protected boolean useCachedValuesForCustomFields = false;
    protected int row;
    protected int column;

    /** Color/Font related painting objects */
    protected ColorScheme colorScheme;
    protected Font tableFont;
    protected FontMetrics fontMetrics;
    protected int fontHeight;

    /** Binds the cell object to a field in the data */
    protected int iD;

    /** The ticker manager to indicate to repaint when needed (may be null) */
    protected TickCellUpdater tickCellUpdater;

    /** Currency/Decimal format objects */
    protected NumberFormat currencyFormat;
    protected String decimalSeparator;

    /** Set rightAlign if rendering in Symbol and ACtion Columns in Quite Quote */
    protected boolean rightJustifySACQuickQuote = false;
    protected boolean doInsetClip = true;
    protected FieldColoringBehavior foregroundColoringBehavior = FieldColoringBehavior.NONE;
    protected FieldColoringBehavior backgroundColoringBehavior = FieldColoringBehavior.NONE;
    /**
     * Used to indicate whether the cell's font should be changed when it
     * is associated with a field with meta data that indicates that it
     * is expired.
     */
    private boolean useExpireForFontStyle;
    private boolean useStrikeThruIfSymbolNotFound;
    /** Selection bits used to determine which part to color */
    protected static final int BACKGROUND = 1;      // background color selection bit
    protected static final int FOREGROUND = 2;      //  foreground color selection bit
    /**
     * Used as a parameter in the calls to GetInsets to avoid allocation of
     * Insets objects in the instances where it is not desirable to modify the
     * input Insets object.
     */
    private Insets performanceInsets = new Insets(0, 0, 0, 0);

    //------------------------------------------------------------------------------------------------------------------
    protected Map<?, ?> desktopFontHints;
    protected static boolean doSmoothFontPainting = true;  // used to not do paint timings on every column
    protected boolean enableFontSmoothing = false;
    protected boolean enableFontSmoothingAlways = false;

    // Paints the whole number and fraction parts of prices
    private PriceCell priceCell = new PriceCell();

    // Use this in Subclass as need to as some use number model like ASK where others do not
    protected int fieldType;          // 0:Bid   1:Ask  2:Last  3:Last_Plus 4:LSize  5:LSize_Plus 6:Net_Change 7:Net_Change_Plus 8:ASize 9:BSize
    /**
     * Compared only with fieldType, to pick a shared background slot in getBackgroundColor.
     */
    public static final int BID = 0;
    public static final int ASK = 1;
    public static final int LAST = 2;
    public static final int LAST_PLUS = 3;
    public static final int LSIZE = 4;
    public static final int LSIZE_PLUS = 5;
    public static final int NET_FIELD = 6;
    public static final int NET_PLUS = 7;
    public static final int ASIZE = 8;
    public static final int BSIZE = 9;
    // Column Colors -- only used when coloring background colors where each field has a default
    protected static Color bidBackground; // field_id = 0
    protected static Color askBackground; //field_id = 1
    protected static Color lastBackground; // field_id = 2
    protected static Color lastPlusBackground;  //field_id = 3
    protected static Color lSizeBackground; //field_id = 4
    protected static Color lSizePlusBackground; // field = 5
    protected static Color netBackground;  // field = 6
    protected static Color netPlusBackground; // field = 7
    protected static Color aSizeBackground; // field = 8
    protected static Color bSizeBackground;  // field = 9
    // used for timing the paint events (QQ and wachlists cols)
    static final int PERCENT_WEIGHT_NEW = 10;
    static final int PERCENT_WEIGHT_OLD = 90;
    static final int UPPER_THRESHHOLD = 2400;  // 24% times 100
    static final int LOWER_THRESHHOLD = 2000;  // 20%
    //------------------------------------------------------------------------------------------------------------------

    public QuoteTableCellRenderer() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Read once per renderer; null when the platform provides no desktop font hints.
        desktopFontHints = (Map<?, ?>) tk.getDesktopProperty(
                "awt.font.desktophints");

        setBorder(new EmptyBorder(0, 0, 0, 0));

        initCurrency();
        // -1 matches none of the field constants, so no shared background slot is used.
        fieldType = -1;   // no specific field type
    }

    public QuoteTableCellRenderer(int typeField) {
        this();
        // typeField must be one of BID..BSIZE for the shared per-field background slots to apply.
        fieldType = typeField;
    }

    /**
     * Compute the appropriate color by which to render this symbol data string.
     *
     * @return Color
     *         used to paint the symbol data.
     */
    protected Color computeForegroundColor() {
        // FG is the result for NONE, for behaviors not listed, and for temporary behaviors whose
        // fade delay has passed.
        Color result = colorScheme.getColor("FG");

        switch (foregroundColoringBehavior) {
            case STATICF1:
                result = colorScheme.getColor("STATICF1");
                break;
            case STATICF2:
                result = colorScheme.getColor("STATICF2");
                break;
            case STATICF3:
                result = colorScheme.getColor("STATICF3");
                break;
            case STATICF4:
                result = colorScheme.getColor("STATICF4");
                break;
            case DIRECTIONAL_TEMPORARY: {
                // Once the fade delay since the last local update has passed, break leaves the FG
                // color. Otherwise control falls through into the permanent case, so both share
                // one color rule. The two NET temporary cases below follow the same pattern.
                if (System.currentTimeMillis() > (theCellObject.getLastUpdateLocalTime() + FieldColoringDefaults.getFadeDelay())) {
                    break;
                }
                // no break required.
            }
            // getDirectionalColor receives the temporary or permanent value as is and treats both
            // alike.
            case DIRECTIONAL: {
                result = getDirectionalColor(foregroundColoringBehavior);
                break;
            }
            case NET_FOR_DAY_TEMPORARY: {
                if (System.currentTimeMillis() > (theCellObject.getLastUpdateLocalTime() + FieldColoringDefaults.getFadeDelay())) {
                    break;
                }
                // no break required.
            }
            case NET_FOR_DAY: {
                result = getNetForDayColor();
                break;
            }
            case NET_PLUS_FOR_DAY_TEMPORARY: {
                if (System.currentTimeMillis() > (theCellObject.getLastUpdateLocalTime() + FieldColoringDefaults.getFadeDelay())) {
                    break;
                }
                // no break required.
            }
            case NET_PLUS_FOR_DAY: {
                result = getNetPlusForDayColor();
                break;
            }
            case PERCENTAGE_VALUE:
            case PERCENTAGE_RANGES: {
                Object value = theCellObject.getValue();

                if (value instanceof Number) {
                    // Both boundaries default to 0.0f, so by default any positive value is UP, any
                    // negative value is DOWN, and exactly 0 is SAME. Subclasses override the
                    // boundary getters for other ranges. Non-numeric values keep FG.
                    result = getColorFromBoundaries(((Number) value).floatValue(), getLowToMidBoundary(), getMidToHighBoundary());
                }
                break;
            }
            default:
                break;
        }

        return result;
    }

    protected void draw32QRTRFraction(Graphics g, String fractionString, int startX, int startY) {
        priceCell.draw32QRTRFraction(g, fractionString, startX, startY, decimalSeparator);
    }

    /**
     * Paint the whole number and fraction parts aligned according to the column's alignment hint.
     *
     * @param g2d                    - The Graphics2D context to use for painting.
     * @param wholeNumberString      - The String holding the whole number part of the price data.
     * @param fractionString         - The String displaying the remainder of the price data
     *                               after the decimal point.
     * @param is32QRTRFraction       - Use the 32th QRTR painting routine
     * @param isFraction             - True if a price that should be shown as a fraction
     *                               ( such as a m/n format ).
     */
    protected void drawAlignedFractionString(Graphics2D g2d, String wholeNumberString, String fractionString, boolean is32QRTRFraction, boolean isFraction) {
        // Determine the baseline position for painting the whole number and fraction strings.
        int yPos = getAlignmentYPos();

        // Only tables supplying formatting hints are painted here.
        if (theTable instanceof FormattingHintable) {
            Rectangle2D wholeNumberStringBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
            int wholeNumberStringWidth = (int) wholeNumberStringBounds.getWidth();
            // Total width is the measured whole part plus the fraction width PriceCell computes
            // for the chosen fraction form.
            int fractionStringWidth = getFractionStringWidth(fractionString, is32QRTRFraction, isFraction);
            int cellStringWidth = wholeNumberStringWidth + fractionStringWidth;

            AlignmentHint hint;
            hint = getAlignmentHint(null);
            int xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringWidth, wholeNumberStringWidth);

            priceCell.drawAlignedFractionString(g2d, xPos, yPos, wholeNumberString, fractionString, is32QRTRFraction, isFraction);
        }
    }

    /**
     * Actually paint the cell data.
     * <p/>
     * They should paint their intended content at the point within the cell
     * rectangle and with the given graphics context as specified.
     *
     * @param cellString The String describing the cell to be drawn.
     */
    protected void drawAlignedString(Graphics2D g2d, String cellString, AlignmentHint hint) {
        int cellStringWidth, xPos;
        cellStringWidth = fontMetrics.stringWidth(cellString);

        // Determine the point at which to start painting the whole number part of
        // the string to enable right-aligning the data.  Do this by determining
        // the index at which this method should perform the separate
        // painting of whole number and fractional parts of the string.
        int decimalIndex = getDecimalIndex(cellString, decimalSeparator, 22, false);
        int slashIndex = cellString.indexOf(SLASH_STRING);
        int wholeNumberWidth;
        // A separator at index 0 does not count. A slash at index 0 falls to the whole-string rule
        // here as well.
        if (decimalIndex > 0) {
            wholeNumberWidth = fontMetrics.stringWidth(cellString.
                    substring(0, decimalIndex));
        } else if (slashIndex > 0) {
            wholeNumberWidth = 0;
        } else {
            wholeNumberWidth = cellStringWidth;
        }

        // getAlignmentHint already forces RIGHT for the Symbol and Action columns.
        if (hint == null) {
            hint = getAlignmentHint(null);
        }

        // If we are rendering in the Symbol and ACtion Column of Quick Quote, force
        // the AlignMent to be right.
        if (rightJustifySACQuickQuote) {
            xPos = getAlignmentXPos(AlignmentHint.RIGHT, g2d, fontMetrics, cellStringWidth, wholeNumberWidth);
        } else {
            xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringWidth, wholeNumberWidth);
        }
        g2d.drawString(cellString, xPos, getAlignmentYPos());
    }

    protected void drawAlignedString(Graphics2D g2d, String cellString, int wholeNumberWidth) {
        Rectangle2D cellStringBounds = fontMetrics.getStringBounds(cellString, g2d);
        int cellStringWidth = (int) cellStringBounds.getWidth();

        AlignmentHint hint = getAlignmentHint(null);
        int xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringWidth, wholeNumberWidth);
        g2d.drawString(cellString, xPos, getAlignmentYPos());
    }

    protected void drawAlignedString(Graphics2D g2d, String cellString, int cellStringWidth, int wholeNumberWidth) {
        AlignmentHint hint = getAlignmentHint(null);
        int xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringWidth, wholeNumberWidth);
        g2d.drawString(cellString, xPos, getAlignmentYPos());
    }

    /**
     * Center the decimal point at the middle of the cell space.
     *
     * @param g                      - The Graphics2D context to use for painting.
     * @param wholeNumberString      - The String whose decimal point will be aligned with the middle of the cell x position.
     * @param fractionString         - The String displaying the remainder of the price data
     *                               after the decimal point.
     * @param midPoint               The center of the cell along the x-axis.
     * @param is32QRTRFraction       - True if drawing a fractional price on the 1/32 (or 32DDS).
     * @param isFraction             - True if a price that should be shown as a fraction
     *                               ( such as a m/n format ).
     */

    protected void drawDecimalAlignedString(Graphics g,
                                            String wholeNumberString,
                                            String fractionString,
                                            int midPoint,
                                            boolean is32QRTRFraction,
                                            boolean isFraction) {
        // Determine the baseline position for painting the whole number and fraction strings.
        int yPos = getAlignmentYPos();

        // Paint the whole number part so that it ends at the mid point.
        if ((wholeNumberString != null) && (wholeNumberString.length() > 0)) {
            int wholeNumberWidth = fontMetrics.stringWidth(wholeNumberString);
            // The whole part ends exactly at midPoint and the fraction starts there, so the split
            // point sits at the same x in every row. Null or empty parts are skipped
            // independently.
            g.drawString(wholeNumberString, midPoint - wholeNumberWidth, yPos);
        }

        // Render the decimal point as appropriate.
        if ((fractionString != null) && (fractionString.length() > 0)) {
            // Check if this is to be paints as a fraction.
            if (is32QRTRFraction) {
                draw32QRTRFraction(g, fractionString, midPoint, yPos);
                // Check if drawing a fractional price such as a m/n format.
            } else if (isFraction) {
                drawFraction(g, fractionString, midPoint, yPos);
            } else {
                g.drawString(fractionString, midPoint, yPos);
            }
        }
    }

    protected void drawFraction(Graphics g, String inFraction, int x, int y) {
        priceCell.drawFraction(g, inFraction, x, y);
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Actually paint any highlight for row dividers, selection, etc.
     * <p/>
     * They should paint their intended content at the point within the cell
     * rectangle and with the given graphics context as specified.
     *
     * @param g              The Graphics context used to draw the highlight.
     * @param cellRectX      The x position of the cell rectangle to draw within.
     * @param cellRectHeight The height of the cell rectangle to draw within.
     * @param cellRectWidth  The width of the cell rectangle to draw within.
     * @param cellRectY      The y position of the cell rectangle to draw within.
     */
    protected void drawHighlight(Graphics g, int cellRectX, int cellRectY,
                                 int cellRectWidth, int cellRectHeight) {
        // Lines run from cellRectX to the right edge coordinate minus 1. The top line is on
        // cellRectY and the bottom line on the last row above the bottom inset.
        if (isTopDividerRow && colorScheme.isShowDateDividers()) {
            Color dateDividerColor = colorScheme.getColor("DATEDIVIDERS");
            g.setColor(dateDividerColor);
            g.drawLine(cellRectX, cellRectY,
                    cellRectWidth - 1, cellRectY);
        }

        if (isBottomDividerRow && colorScheme.isShowDateDividers()) {
            Color dateDividerColor = colorScheme.getColor("DATEDIVIDERS");
            g.setColor(dateDividerColor);
            g.drawLine(cellRectX, cellRectHeight - 1,
                    cellRectWidth - 1, cellRectHeight - 1);
        }

        // Selection is drawn after the dividers on the same top and bottom lines, so on a selected
        // divider row HILITE wins.
        if (isSelected) {
            Color highlightColor = colorScheme.getColor("HILITE");
            g.setColor(highlightColor);
            g.drawLine(cellRectX, cellRectY, cellRectWidth - 1, cellRectY);
            g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth - 1, cellRectHeight - 1);
        }
    }

    /**
     * Called to conditionally paint the expired warning line(s) over a row in a
     * table that indicate that the symbol is expired or that the symbol is not
     * found.  The graphics context is saved and modified only as needed to
     * paint the expired line.
     *
     * @param g          The graphics object being used for painting.
     * @param cellRectX      The leftmost x position of the area to be used for painting
     *                   this cell.
     * @param cellRectY The topmost y position of the area to be used for painting
     *                   this cell.
     * @param cellRectWidth  The rightmost x position of the area to be used for painting
     *                   this cell.
     * @param cellRectHeight The yBottom y position of the area to be used for painting
     *                   this cell.
     */
    protected void drawExpiredLineIfNeeded(Graphics g, int cellRectX,
                                           int cellRectY, int cellRectWidth,
                                           int cellRectHeight) {
        // Check if the line should be rendered (symbol expired or not found).
        if (shouldDoExpiredPaint()) {
            Graphics2D g2d = (Graphics2D) g;
            Color c = g2d.getColor();
            Color color = LAFSettings.getExpiredLineColorQW();
            g.setColor(color);

            // Two adjacent one-pixel lines give a two-pixel strike at the middle; top 0 and bottom
            // edge 20 give lines at y 10 and 11.
            int middleY = cellRectY + cellRectHeight / 2;
            g.drawLine(cellRectX, middleY, cellRectWidth - 1, middleY);
            g.drawLine(cellRectX, middleY + 1, cellRectWidth - 1, middleY + 1);
            g2d.setColor(c);
        }
        // The look-and-feel edge lines are drawn whether or not the strike was.
        drawJPMMLinesIfNeeded(g, cellRectX, cellRectY, cellRectWidth, cellRectHeight);
    }

    protected void drawJPMMLinesIfNeeded(Graphics g, int cellRectX, int cellRectY,
                                         int cellRectWidth, int cellRectHeight) {
        // Section title renderers and table-less renderers draw no edge lines. Otherwise the right
        // and bottom edges each get a one-pixel line and the previous color is restored.
        if (LookAndFeelUtil.isMorganMarketsLAF() && (!(this instanceof SectionTitleTableCellRenderer))) {
            if (theTable == null) {
                return;
            }
            Graphics2D g2d = (Graphics2D) g;
            Color c = g2d.getColor();
            g.setColor(JPMMLookAndFeel.GRAY_SILVER);

            int x2 = cellRectWidth - 1;
            int y2 = cellRectHeight - 1;
            g.drawLine(x2, cellRectY, x2, y2);
            g.drawLine(cellRectX, y2, x2, y2);
            g2d.setColor(c);
            return;
        }

    }

    /**
     * Paint the separate whole number and fractional parts of a
     * price decimal-based data string where the fractional part to the right of the
     * decimal point must be aligned with the left edge of the table cell.
     *
     * @param g                      - The Graphics2D context to use for painting.
     * @param wholeNumberString      - The String whose decimal point will be aligned with the left edge of the cell.
     * @param fractionString         - The String displaying the remainder of the price data
     *                               after the decimal point.
     * @param is32QRTRFraction       - True if drawing a fractional price on the 1/32 (or 32DDS).
     * @param isFraction             - True if a price that should be shown as a fraction
     *                               ( such as a m/n format ).
     */
    protected void drawLeftAlignedDecimalBasedString(Graphics g,
                                                     String wholeNumberString,
                                                     String fractionString,
                                                     boolean is32QRTRFraction,
                                                     boolean isFraction) {
        // Determine the whole number string width used to place the fraction part.
        int wholeNumberWidth = 0;
        if ((wholeNumberString != null) && (wholeNumberString.length() > 0)) {
            Rectangle2D wholeNumberBounds = fontMetrics.getStringBounds(wholeNumberString, g);
            wholeNumberWidth = (int) wholeNumberBounds.getWidth();
        }

        // Determine the baseline position for painting the whole number and fraction strings.
        int yPos = getAlignmentYPos();

        // Start painting at a small fixed offset from the left edge of the cell.
        int xPos = 2;

        // Paint the whole number part of the string.
        if ((wholeNumberString != null) && (wholeNumberString.length() > 0)) {
            g.drawString(wholeNumberString, xPos, yPos);
        }

        // Paint the fractional part of the string.
        if ((fractionString != null) && (fractionString.length() > 0)) {

            // The fraction starts where the measured whole part ends. With no whole part it starts
            // at the fixed x of 2.
            int fractionX = xPos + wholeNumberWidth;
            // Determine if the fractional part of the string must be painted as a string
            // and not data rendered in fraction form.
            if (is32QRTRFraction) {
                draw32QRTRFraction(g, fractionString, fractionX, yPos);
            } else if (isFraction) {
                drawFraction(g, fractionString, fractionX, yPos);
            } else {
                g.drawString(fractionString, fractionX, yPos);
            }
        }
    }

    /**
     * Paint the actual data string for this cell.
     * This will be called only if the data string length is greater than 0 (has content).
     *
     * @param g The graphics context used for painting this cell's data string.
     */
    protected void drawString(Graphics g) {
        String cellString = getCellText();
        // If the data string has data, attempt to process it for painting.
        if ((cellString != null) && (cellString.length() > 0)) {
            // Determine if the cell renderer must paint the string data in
            // the cell's alternate 'focused' foreground color (black).
            if (hasFocus && isEditable) {
                // Black text goes on the white background that paintBackground uses for focused
                // editable cells.
                g.setColor(Color.BLACK);
            } else {
                g.setColor(computeForegroundColor());
            }

            // Get the decimal index for the string.
            int displayPriceBase = getDisplayPriceBase();
            // The display base is 22 unless the field is a price field with symbol data. Fraction
            // bases change how getDecimalIndex finds the split point.
            boolean isFraction = isFractionDisplayPriceBase(displayPriceBase);
            int decimalIndex = getDecimalIndex(cellString, decimalSeparator,
                    displayPriceBase, isFraction);
            // A separator past index 0 takes precedence over a slash. Unlike drawAlignedString
            // with a hint, a slash at index 0 counts as an M/N fraction here.
            int slashIndex = cellString.indexOf(SLASH_STRING);
            Rectangle2D cellStringBounds = fontMetrics.getStringBounds(cellString, g);
            int cellStringWidth = (int) cellStringBounds.getWidth();
            // Determine the point at which to start painting the whole number part of
            // the string to enable right-aligning the data.
            if (decimalIndex > 0) {
                // Align with the position of the decimal point.
                int wholeNumberWidth = fontMetrics.stringWidth(cellString.
                        substring(0, decimalIndex));

                // wholeNumberWidth is the pixel width of the text before the separator; for 12.50
                // it is the width of "12".
                drawAlignedString((Graphics2D) g, cellString, cellStringWidth, wholeNumberWidth);
            }
            // This is a fraction in the M/N Form.
            else if (slashIndex > -1) {
                drawAlignedString((Graphics2D) g, cellString, cellStringWidth, 0);

            }
            // This is a String without a decimal or slash.
            // Most like just characters such as the sym on the quick quote
            // page
            else {
                drawAlignedString((Graphics2D) g, cellString, cellStringWidth, cellStringWidth);
            }
        }
    }

    /**
     * Allow cell renderer to get the alignment hint of this column, if specified
     *
     * @return the Alignment enum with the default or specified alignment hint.
     */
    public AlignmentHint getAlignmentHint(AlignmentHint inDefault) {
        // Precedence is column hint, then the table's default hint, then forced RIGHT for the
        // Symbol and Action columns (which overrides both), then inDefault, then LEFT. The result
        // is never null.
        AlignmentHint hint = null;
        if (theTable instanceof FormattingHintable) {
            FieldFormattingHints fieldHint = getFormattingHints(column, (FormattingHintable) theTable);
            if (fieldHint != null) {
                // check for column specific hints
                hint = fieldHint.getAligmentHint();
            }
            if (hint == null) {
                // no column hint - check for default table hint
                hint = getDefaultAlignmentHint(column, (FormattingHintable) theTable);
            }

        }
        // If we are rendering in the Symbol and ACtion Column of Quick Quote, force
        // the AlignMent to be right.
        if (rightJustifySACQuickQuote) {
            hint = AlignmentHint.RIGHT;
        }
        // if no hint - use default
        if (hint == null) {
            hint = inDefault;
        }
        if (hint == null) {
            hint = AlignmentHint.LEFT;
        }

        return hint;
    }

    /**
     * Baseline that centers the font ascent in the area above the bottom inset. For example,
     * height 20, bottom inset 1 and ascent 12 give (19 + 12) / 2 - 1 = 14. fontHeight is the
     * ascent only, so descenders are not counted.
     */
    protected int getAlignmentYPos() {
        // Determine the bottom of the area not used for border insets.
        int cellRectHeight = getHeight() - getInsets(performanceInsets).bottom;

        // Determine the yBaseline position for painting the string such that
        // the text is vertically centered in the cell rectangle.
        return (cellRectHeight + fontHeight) / 2 - 1;
    }

    /**
     * Return the background color to use when painting cell backgrounds.
     *
     * @return background color for cell
     */
    protected Color getBackgroundColor() {
        // A static background behavior picks a scheme color and also stores it in the static slot
        // for this renderer's fieldType. Every other behavior reuses that slot when it is set.
        // Slots are shared by all renderers with the same fieldType and last until fireRepaint
        // clears them.
        Color bgColor = null;
        boolean usedStaticColor = false;

        switch (backgroundColoringBehavior) {
            case STATICB1:
                bgColor = colorScheme.getColor("STATICB1");
                usedStaticColor = true;
                break;
            case STATICB2:
                bgColor = colorScheme.getColor("STATICB2");
                usedStaticColor = true;
                break;
            case STATICB3:
                bgColor = colorScheme.getColor("STATICB3");
                usedStaticColor = true;
                break;
            case STATICB4:
                bgColor = colorScheme.getColor("STATICB4");
                usedStaticColor = true;
                break;
            default:
                // fieldType -1, set by the no-arg constructor, matches no slot, so such renderers
                // never read or write the shared colors.
                switch (fieldType) {

                    case BID:
                        if (bidBackground != null) {
                            bgColor = bidBackground;
                        }
                        break;
                    case ASK:
                        if (askBackground != null) {
                            bgColor = askBackground;
                        }
                        break;

                    case LAST:
                        if (lastBackground != null) {
                            bgColor = lastBackground;
                        }
                        break;
                    case LAST_PLUS:
                        if (lastPlusBackground != null) {
                            bgColor = lastPlusBackground;
                        }
                        break;
                    case LSIZE:
                        if (lSizeBackground != null) {
                            bgColor = lSizeBackground;
                        }
                        break;
                    case LSIZE_PLUS:
                        if (lSizePlusBackground != null) {
                            bgColor = lSizePlusBackground;
                        }
                        break;
                    case NET_FIELD:
                        if (netBackground != null) {
                            bgColor = netBackground;
                        }
                        break;
                    case NET_PLUS:
                        if (netPlusBackground != null) {
                            bgColor = netPlusBackground;
                        }
                        break;
                    case ASIZE:
                        if (aSizeBackground != null) {
                            bgColor = aSizeBackground;
                        }
                        break;
                    case BSIZE:
                        if (bSizeBackground != null) {
                            bgColor = bSizeBackground;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        if (usedStaticColor) {
            // If the scheme returns null for the static key, null is stored and the slot is
            // emptied.
            switch (fieldType) {

                case BID:
                    bidBackground = bgColor;
                    break;
                case ASK:
                    askBackground = bgColor;
                    break;
                case LAST:
                    lastBackground = bgColor;
                    break;
                case LAST_PLUS:
                    lastPlusBackground = bgColor;
                    break;
                case LSIZE:
                    lSizeBackground = bgColor;
                    break;
                case LSIZE_PLUS:
                    lSizePlusBackground = bgColor;
                    break;
                case NET_FIELD:
                    netBackground = bgColor;
                    break;
                case NET_PLUS:
                    netPlusBackground = bgColor;
                    break;
                case ASIZE:
                    aSizeBackground = bgColor;
                    break;
                case BSIZE:
                    bSizeBackground = bgColor;
                    break;
                default:
                    break;
            }
        }

        // Only use the default background color if no color was determined above.
        if (bgColor == null) {
            // Null here means there is no static color and no cached slot, so the striped row
            // default applies.
            bgColor = getDefaultBackgroundColor();
        }
        return bgColor;
    }

    /**
     * Returns the default background color based on the current color scheme.
     * If none set, falls back to Navy (build-in) or WHITE color scheme values.
     *
     * @return default background color
     */
    protected Color getDefaultBackgroundColor() {
        Color bgColor = null;

        // Odd rows use BG1 and even rows use BG, which gives alternating stripes; row 0 uses BG.
        if ((row % 2) != 0) {
            bgColor = colorScheme.getColor("BG1");
        } else {
            bgColor = colorScheme.getColor("BG");
        }

        if (bgColor == null) {
            // The fallback replaces this renderer's color scheme for all later paints, not just
            // for this color. initPaintVariables does not resolve it again because colorScheme is
            // no longer null.
            ColorScheme cs = ColorSchemeCollection.getMasterList().getColorScheme("Navy");
            if (cs != null) {
                setCurrentColorScheme(cs);
                bgColor = colorScheme.getColor("BG");
            }
            if (bgColor == null) {
                bgColor = Color.WHITE;
            }
        }
        return bgColor;
    }

    /**
     * Return the border color to use when painting cell borders.
     *
     * @return border color for cell
     */
    protected Color getGridBorderColor() {
        Color gridColor = null;
        if (colorScheme != null) {
            gridColor = colorScheme.getColor("QQGRID");
        }
        if (gridColor == null) {
            gridColor = Color.DARK_GRAY;
        }
        return gridColor;
    }

    /**
     * Returns text to be drawn for the cell -- supporting Strings or Numbers.
     */
    abstract String getCellText();

    /**
     * Provides access to the current cell object or value for this renderer.
     * <p/>
     * Note: The stored value object MUST be free of any UI references to the data
     * source (such as passing in a QQSymbolData object).  This could lead to a memory leak.
     *
     * @return Object -
     */
    public Object getCellValue() {
        // A plain value stored by setCellValue takes precedence. Only SymbolAttributeData values
        // reach the error-code check below.
        if (theCellValue != null) {
            return theCellValue;
        } else if (theCellObject != null) {
            SymbolData symbolData = getSymbolData();
            if (symbolData != null) {
                // If the symbol reports this error code, blank this field out.
                if (symbolData.getErrorCode() == 4119) {
                    // Except for attribute 3841, whose data string is still displayed.
                    if (theCellObject.getID().getAttributeID() != 3841) {
                        // This clears the field itself, not just the return value. Until the next
                        // setCellValue, getSymbolData falls back to theCellValue, isPriceBaseField
                        // is false, and paintBackground sees no cell object. In paintComponent the
                        // background and expired line are drawn before this runs, so only the text
                        // is skipped. toString also goes through here.
                        theCellObject = null;
                    }
                }
            }
        }
        return theCellObject;
    }

    /**
     * Get color based on comparing current and previous long value.
     */
    private Color getColorForCurrentAndPrevious(long current, long previous) {
        return getColorForDelta(current - previous);
    }

    /**
     * Get color based on the difference of current and previous long value.
     */
    private Color getColorForDelta(long delta) {
        Color result;
        // This is an exact comparison, so any nonzero difference colors UP or DOWN.
        if (delta > 0) {
            result = colorScheme.getColor("UP");
        } else if (delta < 0) {
            result = colorScheme.getColor("DOWN");
        } else {
            result = colorScheme.getColor("SAME");
        }
        return result;
    }

    /**
     * Get color based on comparing current and older double value.
     */
    private Color getColorForDeltaAndTolerance(double delta, double tolerance) {
        Color result;
        // The tolerance is a dead band on both sides. With 0.001, a delta of 0.0005 or -0.001
        // gives SAME, while 0.0011 gives UP.
        if (delta > tolerance) {
            result = colorScheme.getColor("UP");
        } else if (delta < -tolerance) {
            result = colorScheme.getColor("DOWN");
        } else {
            result = colorScheme.getColor("SAME");
        }
        return result;
    }

    /**
     * Get the color based on where the current value falls with respect to
     * the two given boundary values.
     *
     * @param currentValue    value comparison to boundaries
     * @param lowToMidBoundary low/mid boundary
     * @param midToHighBoundary mid/high boundary
     */
    private Color getColorFromBoundaries(float currentValue, float lowToMidBoundary, float midToHighBoundary) {
        // Both comparisons are strict, so a value equal to either boundary is SAME.
        Color result = colorScheme.getColor("SAME");

        if (currentValue > midToHighBoundary) {
            result = colorScheme.getColor("UP");
        } else if (currentValue < lowToMidBoundary) {
            result = colorScheme.getColor("DOWN");
        }
        return result;
    }

    /**
     * Extract the decimal index point for the specified string (such as the data
     * returned by getCellText in derived classes).
     *
     * @param inString       String to be examined.
     * @param decimalSeparator Character representing the decimal separator.
     * @param displayPriceBase Integer specifying the decimal base of the number.
     * @param isFraction       Flag indicating if the display price base is a fraction type.
     *
     * @return index of the position where the decimal point occurs in the string.
     */

    protected int getDecimalIndex(String inString, String decimalSeparator,
                                  int displayPriceBase, boolean isFraction) {
        return priceCell.getDecimalIndex(inString, decimalSeparator, displayPriceBase, isFraction);
    }

    protected Color getDirectionalColor(FieldColoringBehavior coloringBehavior) {
        // FG means no direction; paintBackground treats an FG result as no tint.
        Color result = colorScheme.getColor("FG");

        switch (coloringBehavior) {
            case DIRECTIONAL_TEMPORARY:
            case DIRECTIONAL:
                // The first matching type decides, in this order. NetChangePercentAD values are
                // unboxed as Double, so both current and previous must be non-null Double
                // instances.
                if (theCellObject instanceof NetChangePercentAD) {
                    double current = (Double) theCellObject.getValue();
                    double previous = (Double) theCellObject.getPreviousValue();
                    result = getColorForDeltaAndTolerance(current - previous, 0.0001);
                } else if (theCellObject instanceof TradeAD) {
                    TradeAD tAD = (TradeAD) theCellObject;
                    long[] lastTrades = tAD.getLastTrades();
                    // Index 0 is compared against index 1. With fewer than two entries the tick
                    // flag decides, so that path never yields SAME.
                    if (lastTrades.length >= 2) {
                        long ultimate = lastTrades[0];
                        long penultimate = lastTrades[1];
                        result = getColorForCurrentAndPrevious(ultimate, penultimate);
                    } else {
                        // not enough data found so go by the tick
                        if (tAD.getIsOnUpTick()) {
                            result = colorScheme.getColor("UP");
                        } else {
                            result = colorScheme.getColor("DOWN");
                        }
                    }
                } else if (theCellObject instanceof IntegerAD) {
                    IntegerAD longAttribute = (IntegerAD) theCellObject;
                    long current = longAttribute.getLongValue();
                    long previous = longAttribute.getPreviousLongValue();

                    result = getColorForCurrentAndPrevious(current, previous);
                } else if (theCellObject instanceof DoubleAD) {
                    DoubleAD attribute = (DoubleAD) theCellObject;
                    double delta = attribute.getDoubleValue() - attribute.getPreviousDoubleValue();
                    // DoubleAD uses a tolerance of 0.001, ten times the 0.0001 used for
                    // NetChangePercentAD.
                    result = getColorForDeltaAndTolerance(delta, 0.001);
                } else if (theCellObject instanceof TSPeriodAD) {
                    TSPeriodAD periodAD = (TSPeriodAD) theCellObject;
                    // Non-delta period fields, and attribute types not listed, keep FG.
                    if (periodAD.isDeltaField()) {
                        if (periodAD.isPositiveValue()) {
                            result = colorScheme.getColor("UP");
                        } else if (periodAD.isNegativeValue()) {
                            result = colorScheme.getColor("DOWN");
                        } else {
                            result = colorScheme.getColor("SAME");
                        }
                    }
                }
                break;
            case NET_FOR_DAY_TEMPORARY:
            case NET_FOR_DAY:
                result = getNetForDayColor();
                break;
            case NET_PLUS_FOR_DAY_TEMPORARY:
            case NET_PLUS_FOR_DAY:
                result = getNetPlusForDayColor();
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Retrieve the current display price base of the QQSymbolData object bound to this cell (if any).
     *
     * @return -int representing the decimal base of the number to display.
     *         Note: If no QQSymbolData object is bound to this cell the return value is defaulted
     *         to the avalible decimal field.
     */
    public int getDisplayPriceBase() {
        // 22 is returned whenever there is no symbol data or the field is not a price field.
        int displayPriceBase = 22;
        SymbolData symbolData = getSymbolData();
        if (symbolData != null) {
            // If the field being handled is of industry price data,
            // apply the symbol's formatting attributes to the new data string.
            if (isPriceBaseField()) {
                displayPriceBase = symbolData.getDisplayPriceBase();
            }
        }
        return displayPriceBase;
    }

    /**
     * Retrieve the server based price base for the price field being handled by this cell (unlike the display base which is sometime not the same).
     *
     * @return -int representing the decimal base of the number recieved from the data feed.
     *         Note: If no QQSymbolData object is bound to this cell the return value is defaulted
     *         to -1 (a invalid index).
     */
    public int getServerPriceBase() {
        int serverPriceBase = -1;
        SymbolData symbolData = getSymbolData();
        if (symbolData != null) {
            // If the field being handled is of industry price data,
            // apply the symbol's formatting attributes to the new data string.
            if (isPriceBaseField()) {
                serverPriceBase = symbolData.getServerPriceBase();
            }
        }
        return serverPriceBase;
    }

    /**
     * Provides access to the field ID of this cell renderer.
     * This is an industry or custom field ID defined for a field of data and
     * could be used as the key used in a cell renderer lookup table in a final
     * implementation.  This ID is of the form: FieldAliasID.
     *
     * @return int  The field ID.
     */
    public int getFieldID() {
        return iD;
    }

    /**
     * Retrieve the current width of the String that might be dieplayed in the fraction form (i.e. 1/32DDS string) of
     * the given string (such as the data returned by getCellText in derived classes).
     * <p/>
     * This will be computed as the total string width in characters minus the length leading up to the decimal point in the
     * case of a decimal data string.  In the case of a fraction string the 'length' of the fraction string
     * is simply the width of the string as there are no characters counted that should rendered inside the
     * whole number area.  Also, if painting using the 32nd or 32DDS symbology, the painting area used will
     * be larger (not direct multiple of the painting area for normal 10 DDS symbology) and additional painting
     * area in pixels is required as well.
     *
     * @param fractionString   The fraction  String.
     * @param is32QRTRFraction Indicates if the fraction char painting area should be multiplied.
     * @param isFraction       Flag indicating if the display price base is a fraction type.
     * @return the length of the formatted quantities String.
     */

    private int getFractionStringWidth(String fractionString, boolean is32QRTRFraction, boolean isFraction) {
        return priceCell.getFractionStringWidth(fractionString, is32QRTRFraction, isFraction, decimalSeparator);
    }

    /**
     * Returns the low to mid value boundary to be used when processing
     * percentage range based color values.
     *
     * @return float The low to mid value boundary.
     */

    protected float getLowToMidBoundary() {
        return 0.0f;
    }

    /**
     * Returns this cell renderer's maximum size calculated based on the preferred size.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Returns the mid to high value boundary to be used when processing
     * percentage range based color values.
     *
     * @return float The mid to high value boundary.
     */

    protected float getMidToHighBoundary() {
        return 0.0f;
    }

    /**
     * Returns this cell renderer's minimum size calculated based on the preferred size.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    private Color getNetForDayColor() {
        Color result = colorScheme.getColor("FG");

        // This needs a non-null cell object with a parent, and attribute 3845 must be a PriceAD or
        // absent. A net of exactly 0 stays FG rather than SAME.
        SymbolData symbol = theCellObject.getParent();
        PriceAD netAD = (PriceAD) symbol.getAttribute(3845);
        if (netAD != null) {
            double netValue = netAD.getDoubleValue();
            if (netValue > 0d) {
                result = colorScheme.getColor("UP");
            } else if (netValue < 0d) {
                result = colorScheme.getColor("DOWN");
            }
        }
        return result;
    }

    private Color getNetPlusForDayColor() {
        Color result = colorScheme.getColor("FG");

        SymbolData symbol = theCellObject.getParent();
        PriceAD netAD = (PriceAD) symbol.getAttribute(3865);
        // Without attribute 3865 the color falls back to the 3845-based rule.
        if (netAD == null) {
            result = getNetForDayColor();
        } else {
            double netValue = netAD.getDoubleValue();

            if (netValue > 0d) {
                result = colorScheme.getColor("UP");
            } else if (netValue < 0d) {
                result = colorScheme.getColor("DOWN");
            }
        }
        return result;
    }

    /**
     * Return the preferred size for this renderer.
     */
    public Dimension getPreferredSize() {
        // Fixed at 20 by 20. Minimum and maximum return the same size, so the table's row and
        // column sizes decide the actual area.
        int width = 20;
        int height = 20;

        return new Dimension(width, height);
    }

    /**
     * Retrieves the symbol data object used to provide a constant link for
     * the formatting context in which data is handled by this class and the
     * real data source of the cell.
     *
     * @return SymbolData The symbol data object for this table cell.
     */
    public SymbolData getSymbolData() {
        SymbolData symbolData = null;
        if (theCellObject != null) {
            symbolData = theCellObject.getParent();
        }
        // A SymbolData passed as a plain value is used only when there is no cell object parent.
        if ((symbolData == null) && (theCellValue instanceof SymbolData)) {
            symbolData = (SymbolData) theCellValue;
        }
        return symbolData;
    }

    /**
     * Provides the field attribute ID of the data associated with this table cell.
     * By default, this will return the field ID of the cell.  Derived (specialized)
     * cells may override this method to provide a proper attribute ID (if different
     * than the combination of a field ID and flags encoded in the field ID used to
     * locate the field ID list entry.
     *
     * @return int  The field attribute ID of the backing data object.
     */
    public int getSymbolDataAttributeID() {
        return getFieldID();
    }

    /**
     * Implements {@link javax.swing.table.TableCellRenderer#getTableCellRendererComponent}.
     *
     * @param table the JTable that's calling
     * @param value the value to be assigned to this component for painting
     * @param isSelected true if that cell is selected
     * @param hasFocus true if that cell has focus
     * @param rowIndex number of the row to paint
     * @param colIndex number of the column to paint
     *
     * @return a reference to this object assuming no null pointers
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int rowIndex, int colIndex) {
        // One renderer instance is reused for every cell, so per-cell state must be set or reset
        // here. Fields not touched in the null-table branch (isEditable, header, columnModel,
        // tickCellUpdater) keep their values from the previous call.
        this.theTable = table;
        this.isSelected = isSelected;
        this.hasFocus = hasFocus;
        this.row = rowIndex;
        this.column = colIndex;

        if (theTable != null) {
            // Note: table may be KeyedTable but autocycleTableRow may not have been set!... like in QuickQuote Lazy loading case
            this.isAutocycleRow = (theTable instanceof KeyedTable) && (rowIndex == ((KeyedTable) theTable).getAutocycleRow());
            this.isTopDividerRow = (theTable instanceof KeyedTable) && (((KeyedTable) theTable).isTopDividerRow(rowIndex));
            this.isBottomDividerRow = (theTable instanceof KeyedTable) && (((KeyedTable) theTable).isBottomDividerRow(rowIndex));
            // Reset on each call because the same renderer can serve tables with different models.
            useCachedValuesForCustomFields = false;
            if (table.getModel() instanceof QuoteTableModel) {
                useCachedValuesForCustomFields = true;
            }

            this.header = theTable.getTableHeader();
            // getTableHeader must not be null here. columnModel is assigned only when the header's
            // model is a SortTableColumnModel and is never cleared, so otherwise the earlier value
            // remains.
            if (header.getColumnModel() instanceof SortTableColumnModel) {
                this.columnModel = (SortTableColumnModel) header.getColumnModel();
            }
            // setCellValue runs before isCellEditable and resets the coloring behaviors for the
            // new value.
            setCellValue(value);
            this.isEditable = theTable.isCellEditable(row, column);
            // The table model must implement TickCellUpdater, or this cast throws
            // ClassCastException. It replaces any updater set through setTickCellUpdater.
            this.tickCellUpdater = (TickCellUpdater) theTable.getModel();
        } else {
            this.isAutocycleRow = false;
            this.isTopDividerRow = false;
            this.isBottomDividerRow = false;
            this.useCachedValuesForCustomFields = false;
            setCellValue(value);
        }

        return this;
    }

    /**
     * Only '+' or '-' yields a color; any other character returns null, which callers must handle.
     */
    protected Color getTrendColor(char inChar, Color upColor, Color downColor) {
        Color trendColor = null;

        if (inChar == POSITIVE_STRING.charAt(0)) {
            trendColor = upColor;
        } else if (inChar == '-') {
            trendColor = downColor;
        }
        return trendColor;
    }

    /**
     * Initializes the currency and decimal formatting objects used to format displayed data.
     */
    private void initCurrency() {
        // The decimal separator comes from the default locale's currency format and is used for
        // every decimal split in this renderer.
        currencyFormat = NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols =
                ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
        char decimal_char = symbols.getDecimalSeparator();
        decimalSeparator = String.valueOf(decimal_char);
    }

    /**
     * Initialize local paint variables (such as the color scheme) as needed
     * on any paintComponent() call by checking for a model change or other event.
     * This method should be deferred until a call to paintComponent() or a method that
     * uses graphics state variables such as fontMetrics.
     */
    protected void initPaintVariables() {
        // The scheme is resolved only while colorScheme is null, from the table's root view or
        // otherwise from the look-and-feel settings. After that it changes only through
        // setCurrentColorScheme.
        if (colorScheme == null) {
            View rootView = null;
            if (theTable != null) {
                rootView = ViewUtil.getRootView(theTable);
            }
            if (rootView == null) {
                setCurrentColorScheme(LAFSettings.getColorScheme());
            } else {
                ColorScheme currentScheme = rootView.getCurrentColorScheme();
                setCurrentColorScheme(currentScheme);
            }
        }

        if (theTable != null) {
            Font newTableFont = theTable.getFont();
            // This is an identity comparison, so metrics are recomputed only when the table
            // returns a different Font object.
            if (tableFont != newTableFont) {
                setTableFont(newTableFont);
            }
        }
    }

    /** check the user's preferences for whether font smoothing is enabled */
    private void initFontSmoothingSettings() {
        boolean smoothFonts = UserData.isEnableFontSmoothing();

        // disable font smoothing if the font size is small
        if (smoothFonts && tableFont != null) {
            // Fonts under 11 points never smooth, whatever the preferences say, which also turns
            // off the always-on setting below.
            if (tableFont.getSize() < 11) {
                smoothFonts = false;
            }
        }

        enableFontSmoothing = smoothFonts;

        enableFontSmoothingAlways = (smoothFonts && UserData.isEnableFontSmoothingAlways());
    }

    /**
     * Determines if the symbol bound to this cell renderer is expired.
     *
     * @return True if the bound symbol is expired.
     */
    protected boolean isExpired() {
        boolean isExpired = false;
        SymbolData symData = getSymbolData();
        if (symData != null) {
            isExpired = symData.isExpired();
        }

        return isExpired;
    }

    /**
     * Determines if the symbol bound to this cell renderer has not been found by the server (invalid) yet.
     *
     * @return True if the bound symbol is not found.
     */
    protected boolean isSymbolNotFound() {
        boolean isNotFound = false;

        SymbolData symData = getSymbolData();
        // Missing symbol data counts as not found, so a cell with neither a parent nor a
        // SymbolData value is struck through when useStrikeThruIfSymbolNotFound is set.
        if ((symData == null)
                || (symData.getTSymInfo() == null)
                || (symData.getErrorCode() == 4352)) {
            isNotFound = true;
        }

        return isNotFound;
    }

    /**
     * Determines if the display price data for the symbol bound to this cell renderer is in a fraction form (i.e. M/N display format).
     *
     * @param displayPriceBase - The display base for the bound symbol.
     *
     * @return True if the bound symbol's display price data is in a fraction form (i.e. M/N form).
     */
    public boolean isFractionDisplayPriceBase(int displayPriceBase) {
        return !NumberFormatUtil.isDecimal(displayPriceBase);
    }

    /**
     * Determines if the data (or value) associated with this cell renderer
     * is a price field.  This treats a tickIncrement also as a price field.
     *
     * @return True if the bound data is a price field.
     */

    public boolean isPriceBaseField() {
        boolean isPriceField = false;
        SymbolData symbolData = getSymbolData();
        // Without symbol data nothing counts as a price field, not even a PriceAD.
        if (symbolData != null) {
            // If the field being handled is of industry price data,
            // apply the symbol's formatting attributes to the new data string.
            if ((theCellObject instanceof PriceAD) || (theCellObject instanceof TickIncrementAD)) {
                isPriceField = true;
            } else if (theCellObject instanceof CustomAD) {
                // If the ID is a custom expression formatted as a price,
                // apply the symbol's formatting attributes to the new data string.
                CustomAD customAD = (CustomAD) theCellObject;
                // A custom field counts as a price only when its definition is found and its
                // expression format is Price.
                CustomFieldID customFieldID =
                        (CustomFieldID) FieldIDList.
                                get(customAD.getID().getAttributeID(), 2);
                if ((customFieldID != null) &&
                        (customFieldID.getExpressionFormat() ==
                            CustomFieldID.FormatType.Price)) {
                    isPriceField = true;
                }
            } else if (theCellObject instanceof TSPeriodAD) {
                TSPeriodAD tsPeriodAD = (TSPeriodAD) theCellObject;
                if (tsPeriodAD.isPriceField()) {
                    isPriceField = true;
                }
            }
        }
        return isPriceField;
    }

    /**
     * Determines if the display price data for the symbol bound to this cell renderer is in a 32
     * 32nd fraction form.
     *
     * @param displayPriceBase - The display base for the bound symbol.
     *
     * @return True if the bound symbol's display price data is in a quarter 32nd or 64th fraction form.
     */
    public boolean isQtr32ndFractionDisplayPriceBase(int displayPriceBase) {
        return NumberFormatUtil.is32QRTRFraction(displayPriceBase) ||
                NumberFormatUtil.is64QRTRFraction(displayPriceBase);
    }

    /**
     * Returns true if the AD for this cell is in the Sym column.
     * To be used for red coloring of expired symbols.
     */
    protected boolean isSymColumn() {
        boolean isSym = false;
        // Only QW column models identify the symbol column. With any other model, or none, this is
        // false and expired text is not colored red.
        if (columnModel instanceof QWSortTableColumnModel) {
            QWSortTableColumnModel m = (QWSortTableColumnModel) columnModel;
            isSym = m.isSymbolColumn(column);
        }
        return isSym;
    }

    /* paint timing state, static so it is shared across all renderers */
    static long paintTimeTotalCalls = 0L;  // accumulate the number of calls to paint
    static long paintTimeTotalNano = 0L;   // accumulate the total time a paint takes within a calls
    static long periodStartMsec = 0L;      // start date of 5 second period
    /**
     * Kept as percent times 100, so 2400 means 24%.
     */
    static long percentAverage = 0L;       // running weighted average
    // constants used for repeated detection (hysterisis without looking at smoothing mode)
    static final int MODE_ON_VALUE = 3;
    static final int MODE_OFF_VALUE = -3;
    static final int NANO_SAMPLE_INTERVAL = 10;  // Interval in calls for measuring paint
    static int modeTriggerValue = MODE_ON_VALUE;

    /**
     * Overridden so we can periodically time the calls to paint
     * and turn off the font smoothing when painting takes too long.
     */
    public void paint(Graphics g) {
        initFontSmoothingSettings();

        boolean alwaysOff = (!enableFontSmoothing);  // one check
        boolean alwaysOn = (enableFontSmoothingAlways);

        // Preferences override the measured mode: off forces plain text and always forces
        // smoothing. Paint time is measured only when neither applies.
        if (alwaysOff) {
            doSmoothFontPainting = false;
        } else if (alwaysOn) {
            doSmoothFontPainting = true;
        }

        // desktopFontHints is null when the toolkit supplies no desktop font hints, and then no
        // hints are added here.
        if (doSmoothFontPainting && (desktopFontHints != null)) {
            // apply the desktop font rendering hints
            ((Graphics2D) g).addRenderingHints(desktopFontHints);
        }

        if (alwaysOff || alwaysOn) {
            // paint without measuring timing when the mode is fixed
            super.paint(g);
            // A fixed mode drops any period in progress, so a later return to adaptive mode starts
            // a fresh five-second period and reseeds the average. modeTriggerValue is not reset.
            paintTimeTotalCalls = 0;
            paintTimeTotalNano = 0;
            periodStartMsec = 0;
            percentAverage = 0;
            return;
        }
        // only every NANO_SAMPLE_INTERVAL-th call is timed
        boolean sample = ((paintTimeTotalCalls % NANO_SAMPLE_INTERVAL) == 0);
        // The counter is tested before it is incremented, so calls 0, 10, 20 and so on are timed.
        // All other calls skip System.nanoTime.
        long t0 = (sample) ? System.nanoTime() : 0;

        // execute painting stuff
        super.paint(g);

        long t1 = (sample) ? System.nanoTime() : 0;
        paintTimeTotalCalls++;

        // Each timed call stands for NANO_SAMPLE_INTERVAL calls, so its duration is multiplied by
        // 10 to estimate total paint time for the period.
        if (sample) {
            // time calculation (adjusted for sampling as we're not always measuring a paint)
            paintTimeTotalNano += (t1 - t0) * NANO_SAMPLE_INTERVAL;
        }
        // initialize period start to current time
        if (periodStartMsec == 0) {
            // A zero start marks a period that has not begun. A period begins at the first paint
            // after a reset, not on a fixed clock, and it only closes when some renderer paints
            // again after 5000 ms.
            periodStartMsec = System.currentTimeMillis();
        }
        // get elapsed time for period in mSeconds
        long elapsedMsec = System.currentTimeMillis() - periodStartMsec;

        // Check if 5 seconds elapsed
        if (elapsedMsec >= 5000) {
            // take percent
            long percent = paintTimeTotalNano / (elapsedMsec * 100);  // convert (%) to percentage times 100

            // calculate ongoing average using 10/90% rule
            if (percentAverage == 0) {
                // The percent above is paint nanoseconds divided by elapsed milliseconds times
                // 100, which is percent of wall time times 100. For example, 1,200,000,000 ns
                // painted in 5,000 ms gives 1.2e9 / 500,000 = 2400, that is 24%. A zero average
                // counts as no average yet, so the first period seeds it at 90% of its own value
                // (2400 becomes 2160). A period that leaves the average at 0 causes a reseed on
                // the next one.
                percentAverage = (percent * PERCENT_WEIGHT_OLD) / 100;
            } else {
                // The average is weighted 90/10 toward history. An average of 2000 followed by a
                // period of 3000 gives (2000*90 + 3000*10)/100 = 2100, so one slow period moves it
                // a tenth of the way.
                percentAverage = ((percentAverage * PERCENT_WEIGHT_OLD) + (percent * PERCENT_WEIGHT_NEW)) / 100;
            }

            // hysteresis method -- count the number of time we're high or low
            if (!doSmoothFontPainting && (percentAverage < LOWER_THRESHHOLD)) {  // (off, low)
                // The trigger moves only when the average is outside the band for the current
                // mode: below 2000 while off, above 2400 while on. Inside the band it holds its
                // value, and it is clamped to MODE_OFF_VALUE..MODE_ON_VALUE.
                if (modeTriggerValue < MODE_ON_VALUE) modeTriggerValue++;
            } else if (doSmoothFontPainting && (percentAverage > UPPER_THRESHHOLD)) {  // (on, hi)
                if (modeTriggerValue > MODE_OFF_VALUE) modeTriggerValue--;
            }

            // Starting at 3 with smoothing on, six counted slow periods (3 down to -3) turn
            // smoothing off, and six counted fast periods turn it back on. The counted periods
            // need not be consecutive, since in-band periods leave the trigger alone.
            boolean lastHints = doSmoothFontPainting;
            // switch the mode only once the trigger reaches a limit
            if (modeTriggerValue >= MODE_ON_VALUE)
                doSmoothFontPainting = true;
            else if (modeTriggerValue <= MODE_OFF_VALUE)
                doSmoothFontPainting = false;

            // if mode changes...
            if (lastHints != doSmoothFontPainting) {
                // notify the table so it repaints with the new mode
                if (theTable != null) {
                    // A renderer cannot repaint the table itself, so the model reports all data
                    // changed once the current paint returns. Only models derived from
                    // AbstractTableModel are notified; other tables show the new mode on their
                    // next repaint.
                    final TableModel model = theTable.getModel();
                    if (model instanceof AbstractTableModel) {
                        // call on event queue because it's the event queue that is calling us here
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                ((AbstractTableModel) model).fireTableDataChanged();
                            }
                        });
                    }
                }
            }

            // reset values
            paintTimeTotalCalls = 0;
            // percentAverage and modeTriggerValue survive this reset, so their history carries
            // into the next period.
            paintTimeTotalNano = 0;
            periodStartMsec = 0;
        }

    }

    /**
     * Paints the cell's background area.
     * This will use the current fill properties of the supplied graphics object.
     *
     * @param g             - The graphics context to use for painting.
     * @param bgColor       - The color to use when filling the background area.
     * @param cellRectHeight     - The height of the bounding rectangle for the cell to paint into.
     * @param cellRectX           - The x position of the bounding rectangle for the cell to paint into.
     * @param cellRectWidth            - The width of the bounding rectangle for the cell to paint into.
     * @param cellRectY           - The y position of the bounding rectangle for the cell to paint into.
     */

    protected void paintBackground(Graphics g, Color bgColor, int cellRectX, int cellRectY, int cellRectWidth, int cellRectHeight) {
        // Check if this cell is being edited or is the focused cell
        // of the table.
        if (hasFocus && isEditable) {
            // Paint the cell background in white to indicate that
            // it has input focus for editing.
            g.setColor(Color.white);
            // Focused editable cells always get a plain white fill with no tint or frame.
            // drawString pairs this with black text.
            g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
        } else {
            /// fill bounding rectangle.
            boolean filled = false;
            // Without a cell object, whether from a plain value or one cleared by getCellValue,
            // the plain fill at the end is used.
            if (theCellObject != null) {
                String cellString = null;
                try {
                    // Custom fields in a QuoteTableModel use the cached string, as flagged by
                    // getTableCellRendererComponent. The string only decides whether the cell
                    // counts as empty.
                    if (theCellObject instanceof CustomAD && useCachedValuesForCustomFields) {
                        cellString = ((CustomAD) theCellObject).toStringCached();
                    } else {
                        cellString = theCellObject.toString();
                    }
                } catch (ClassCastException ex) {
                    // A ClassCastException during string conversion is printed and leaves
                    // cellString null, which leads to the plain fill.
                    StringOut.printException(ex);
                }
                if (cellString != null && cellString.length() > 0) {
                    Color frameColor = bgColor;
                    Color newBgColor = null;

                    switch (backgroundColoringBehavior) {
                        case DIRECTIONAL_TEMPORARY:
                        case DIRECTIONAL:
                        case NET_FOR_DAY_TEMPORARY:
                        case NET_FOR_DAY:
                        case NET_PLUS_FOR_DAY_TEMPORARY:
                        case NET_PLUS_FOR_DAY: {
                            long nowTime = System.currentTimeMillis();
                            long lastUpdate = theCellObject.getLastUpdateLocalTime();
                            // Permanent behaviors tint on every paint. Temporary ones tint only
                            // while lastUpdate plus the fade delay is still in the future.
                            if ((backgroundColoringBehavior == FieldColoringBehavior.DIRECTIONAL) //ALWAYS
                                    || (backgroundColoringBehavior == FieldColoringBehavior.NET_PLUS_FOR_DAY)
                                    || (backgroundColoringBehavior == FieldColoringBehavior.NET_FOR_DAY)
                                    || ((lastUpdate + FieldColoringDefaults.getFadeDelay()) > nowTime)) {

                                // Temporary tints mark the row as needing an update, so the cell
                                // is painted again and the tint can end after the delay. Without a
                                // tickCellUpdater, nothing here requests that repaint.
                                if ((tickCellUpdater != null) &&
                                        ((backgroundColoringBehavior == FieldColoringBehavior.DIRECTIONAL_TEMPORARY)
                                                || (backgroundColoringBehavior == FieldColoringBehavior.NET_PLUS_FOR_DAY_TEMPORARY)
                                                || (backgroundColoringBehavior == FieldColoringBehavior.NET_FOR_DAY_TEMPORARY))) {
                                    tickCellUpdater.setNeedsUpdate(row, true);
                                }

                                frameColor = getDirectionalColor(backgroundColoringBehavior);
                                // getDirectionalColor returns FG when it has no direction, and FG
                                // means no tint and no frame. A SAME color is still blended in.
                                if (!frameColor.equals(colorScheme.getColor("FG"))) {
                                    // Color the background by linear interpolation between the symbol
                                    // table's background color and the desired directional color.
                                    int red = bgColor.getRed();
                                    int green = bgColor.getGreen();
                                    int blue = bgColor.getBlue();

                                    // Each channel moves a quarter of the way toward the target,
                                    // and integer division truncates toward zero. For example,
                                    // background red 0 and target 255 give 0 + 63 = 63, while
                                    // background 255 and target 0 give 255 - 63 = 192. The result
                                    // always stays within 0..255.
                                    int diffRed = (frameColor.getRed() - red) / 4;
                                    int diffGreen = (frameColor.getGreen() - green) / 4;
                                    int diffBlue = (frameColor.getBlue() - blue) / 4;

                                    red += diffRed;
                                    green += diffGreen;
                                    blue += diffBlue;

                                    newBgColor = new Color(red, green, blue);
                                }
                            }
                            break;
                        }
                        case PERCENTAGE_VALUE:
                        case PERCENTAGE_RANGES: {
                            Object value = theCellObject.getValue();
                            if (value instanceof Number) {
                                // These are the same boundaries as computeForegroundColor. Every
                                // numeric value is tinted here, since no FG check is made.
                                frameColor = getColorFromBoundaries(((Number) value).floatValue(), getLowToMidBoundary(), getMidToHighBoundary());

                                // Color the background by linear interpolation between the symbol
                                // table's background color and the desired directional color.
                                int red = bgColor.getRed();
                                int green = bgColor.getGreen();
                                int blue = bgColor.getBlue();

                                int diffRed = (frameColor.getRed() - red) / 4;
                                int diffGreen = (frameColor.getGreen() - green) / 4;
                                int diffBlue = (frameColor.getBlue() - blue) / 4;

                                red += diffRed;
                                green += diffGreen;
                                blue += diffBlue;

                                newBgColor = new Color(red, green, blue);
                            }
                            break;
                        }
                        case BREAK_HIGH:
                        case BREAK_LOW:
                        case BREAK_HIGH_LOW: {
                            frameColor = bgColor;
                            Color bg;
                            // Break behaviors tint only when the computed background equals the
                            // computed foreground color. In that case the striped default
                            // background is moved a quarter of the way toward that color, and the
                            // frame is drawn in it.
                            if (frameColor.equals(computeForegroundColor())) {
                                bg = getDefaultBackgroundColor();

                                // Color the background by linear interpolation between the symbol
                                // table's background color and the desired directional color.
                                int red = bg.getRed();
                                int green = bg.getGreen();
                                int blue = bg.getBlue();

                                int diffRed = (frameColor.getRed() - red) / 4;
                                int diffGreen = (frameColor.getGreen() - green) / 4;
                                int diffBlue = (frameColor.getBlue() - blue) / 4;

                                red += diffRed;
                                green += diffGreen;
                                blue += diffBlue;

                                newBgColor = new Color(red, green, blue);
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    if (newBgColor != null) {
                        g.setColor(newBgColor);
                    } else {
                        g.setColor(bgColor);
                    }
                    g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
                    filled = true;

                    // The frame uses the full target color, one pixel inside the right and bottom
                    // edges, and is drawn only when a tint was applied.
                    if (newBgColor != null) {
                        g.setColor(frameColor);
                        g.drawRect(cellRectX, cellRectY, cellRectWidth - 1, cellRectHeight - 1);
                    }
                }
            }

            // Reached for empty strings, missing cell objects, and behaviors that produced no
            // tint.
            if (!filled) {
                g.setColor(bgColor);
                g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
            }
        }
    }				// paintBackground

    /**
     * These border caches are static and shared by all renderers, so a grid change builds one new
     * border that every cell then reuses instead of allocating one per paint.
     */
    private static Border cachedQQGridBorder = null;
    private static Color cachedQQGridBorderColor = null;
    private static Border cachedQWGridBorder = null;
    private static Color cachedQWGridBorderColor = null;
    private static int cachedQWGridHorz = -1;
    private static int cachedQWGridVert = -1;

    public void paintComponent(Graphics g) {
        // Wrapping everything in try/catch to keep a painting
        // issue from taking down the app.
        try {
            // Initialize the painting variables (such as colorScheme) if needed.
            initPaintVariables();

            // Determine the background color to use when painting the cell.
            Color bgColor = getBackgroundColor();

            // Apply any changes to the default cell border for the grid color setting
            if (colorScheme.isShowQQGrid() && (theTable == null)) {
                Color gridColor = getGridBorderColor();

                // Cache the border if it does not exist or the grid color has changed.
                if ((cachedQQGridBorder == null) || !gridColor.equals(cachedQQGridBorderColor)) {
                    cachedQQGridBorder = BorderFactory.createMatteBorder(0, 0, 1, 1, gridColor);
                    cachedQQGridBorderColor = gridColor;
                }
                setBorder(cachedQQGridBorder);
            } else if (theTable != null) {
                Color gridColor = getGridBorderColor();
                // The matte border's bottom and right thickness is 1 or 0, so a hidden grid line
                // takes no space in the insets.
                int showHorzGrid = colorScheme.isShowQWHGrid() ? 1 : 0;
                int showVertGrid = colorScheme.isShowQWVGrid() ? 1 : 0;

                // Cache the border if it does not exist or the grid settings have changed.
                if ((cachedQWGridBorder == null) ||
                        !gridColor.equals(cachedQWGridBorderColor) ||
                        (showHorzGrid != cachedQWGridHorz) ||
                        (showVertGrid != cachedQWGridVert)) {
                    cachedQWGridBorder = BorderFactory.createMatteBorder(0, 0, showHorzGrid, showVertGrid, gridColor);
                    cachedQWGridBorderColor = gridColor;
                    cachedQWGridHorz = showHorzGrid;
                    cachedQWGridVert = showVertGrid;
                }
                setBorder(cachedQWGridBorder);
            }

            // Set the font to be used from the specified font attributes.
            setFontStyleForExpired(g);

            // Initialize a rectangle (with variables) describing the bounding area of the cell to paint in.
            Insets insets = getInsets(performanceInsets);
            // The border is replaced above before the insets are read, so the paint area always
            // matches the current grid. Without a table and with the QQ grid off, the border is
            // left as it was, initially the empty one from the constructor.
            int cellRectX = insets.left;
            int cellRectY = insets.top;
            // cellRectWidth and cellRectHeight are right and bottom edge coordinates measured from
            // 0, not sizes. The drawing helpers use width - 1 and height - 1 as the last pixel.
            int cellRectWidth = getWidth() - insets.right;
            int cellRectHeight = getHeight() - insets.bottom;

            // Paint the background area (with a possible painted border as well).
            paintBackground(g, bgColor, cellRectX, cellRectY, cellRectWidth, cellRectHeight);

            // Check if the symbol is exprired and thus the cell should be
            // struck-thru with a line.
            drawExpiredLineIfNeeded(g, cellRectX, cellRectY, cellRectWidth,
                    cellRectHeight);

            // Painting order is background, expired line, text, then highlight, so selection and
            // divider lines end up on top.
            Object cellValue = getCellValue();
            if (cellValue != null) {
                if (cellValue instanceof SymbolAttributeData) {
                    // An attribute whose isDisplayValue is false keeps its background and lines
                    // but draws no text.
                    if (((SymbolAttributeData) cellValue).isDisplayValue()) {
                        drawString(g);
                    }
                } else {
                    drawString(g);
                }
            }

            // Use template method to paint currently selected row or
            // top/bottom date dividers if present.
            drawHighlight(g, cellRectX, cellRectY, cellRectWidth, cellRectHeight);
        } catch (Exception e) {
            // On an exception the cell keeps whatever was drawn so far and the stack trace is
            // printed. Painting of other cells goes on.
            e.printStackTrace();
        }
    }				// paintComponent

    /**
     * Notify the QuoteTableCellRenderer class to clear out its colors since the theme may have changed.
     */
    public static void fireRepaint() {
        // Clear the cached painting colors so that they are refreshed when
        // needed (at the next painting).
        bidBackground = null;
        askBackground = null;
        lastBackground = null; // field_id = 2
        lastPlusBackground = null;  //field_id = 3
        lSizeBackground = null; //field_id = 4
        lSizePlusBackground = null; // field = 5
        netBackground = null;  // field = 6
        netPlusBackground = null; // field = 7
        aSizeBackground = null; // field = 8
        bSizeBackground = null;  // field = 9
    }

    public void setCellValue(Object value) {
        // Both slots and both coloring behaviors are reset first, so a null value leaves the
        // renderer empty and uncolored, and nothing carries over from the previous cell.
        theCellObject = null;
        theCellValue = null;
        foregroundColoringBehavior = FieldColoringBehavior.NONE;
        backgroundColoringBehavior = FieldColoringBehavior.NONE;

        // Only SymbolAttributeData gets coloring behaviors and can later be cleared by
        // getCellValue. Any other non-null value is kept as is.
        if (value instanceof SymbolAttributeData) {
            theCellObject = (SymbolAttributeData) value;
            foregroundColoringBehavior = FieldColoringDefaults.getForegroundColoringBehavior(theCellObject);
            backgroundColoringBehavior = FieldColoringDefaults.getBackgroundColoringBehavior(theCellObject);
        } else if (value != null) {
            // Note:NEVER cache UI references to the data source here!!!
            // because (the cached object could be a reference like QQSymbolData) and has UI references (recursively).
            theCellValue = value;
        }
    }

    /**
     * Set the bounding color scheme for this renderer.
     *
     * @param colorScheme
     */
    public void setCurrentColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Set the field ID which this cell handles rendering for its data.
     * This is an industry or custom field ID defined for a field of data.
     *
     * @param iD int - The field ID used to bind this table cell to a ticker data field.
     *               This ID is of the form: FieldAliasID.
     */
    public void setFieldID(int iD) {
        this.iD = iD;
    }

    public void setFont(Font tableFont) {
        setTableFont(tableFont);
    }

    /**
     * Set the font appropriately for "expired" handling.
     * These font modifications are intended to be one time
     * modifications to this cell at the start of paintComponent.
     *
     * @param g that will be used to paint the string
     */
    protected void setFontStyleForExpired(Graphics g) {
        Font newFont = tableFont;  // default
        // Without the expired condition the plain table font is set. With it, a derived font is
        // set even when no attribute is added, which happens outside the symbol column.
        if (shouldDoExpiredPaint()) {
            // note: not changing font size, thus no get/set
            Map<TextAttribute, Object> txtAttrs = new HashMap<TextAttribute, Object>();

            // color in red -- only for column where expired!
            if (isSymColumn()) {
                txtAttrs.put(TextAttribute.FOREGROUND, Color.RED);
            }
            // derive the font
            newFont = tableFont.deriveFont(txtAttrs);
        }

        // set the font
        g.setFont(newFont);
    }

    /* Returns true if we find isExpired or is Symbol is not found and it's applicable */
    protected boolean shouldDoExpiredPaint() {
        // Both flags start false, so nothing is struck through until a setter enables it. Expired
        // and not-found are independent conditions.
        return (useExpireForFontStyle && isExpired()) || (useStrikeThruIfSymbolNotFound && isSymbolNotFound());
    }

    public void setRightJustify(boolean rightJustify) {
        this.rightJustifySACQuickQuote = rightJustify;
    }

    public void setTableFont(Font tableFont) {
        this.tableFont = tableFont;
        this.fontMetrics = this.getFontMetrics(tableFont);
        // fontHeight holds only the ascent, which getAlignmentYPos centers on.
        this.fontHeight = fontMetrics.getAscent();

        // Set the base fonts for any PriceCell painting supported by this renderer.
        if (priceCell != null) {
            // When reached from a superclass constructor, field initializers have not run yet and
            // priceCell is still null.
            priceCell.setBaseFont(tableFont, this);
        }
    }

    /**
     * Sets the optional TickCellUpdater object bound to this renderer's table
     * as needed to update (mark) table cell painting context for fieldss handled directly
     * by this renderer's table.  This must be set by derived or user-defined table cell
     * renderers that are used to display 'live' data during update notifications.
     *
     * @param tickCellUpdater The TickCellUpdater object used to mark the context of
     *                        table cells displaying real-time data as needing to be
     *                        updated before next painting.
     */

    public void setTickCellUpdater(TickCellUpdater tickCellUpdater) {
        this.tickCellUpdater = tickCellUpdater;
    }

    public void setUseExpireForFontStyle(boolean useExpireForFontStyle) {
        this.useExpireForFontStyle = useExpireForFontStyle;
    }

    /**
     * Set the flag that indicates that renderers should use strike through.
     */
    public void setUseStrikeThruIfSymbolNotFound(boolean useStrikeThruIfSymbolNotFound) {
        this.useStrikeThruIfSymbolNotFound = useStrikeThruIfSymbolNotFound;
    }

    public String toString() {
        String cellString = null;
        Object value = getCellValue();
        if (value != null) {
            cellString = value.toString();
        }

        if (cellString == null) {
            cellString = EMPTY_STRING;
        }
        return cellString;
    }

    boolean shouldUseBreakHighLow(int partToColor) {
        // partToColor must be exactly BACKGROUND or FOREGROUND. Any other value, including both
        // bits together (3), returns false.
        switch (partToColor) {
            case BACKGROUND:
                return backgroundColoringBehavior.equals(FieldColoringBehavior.BREAK_HIGH_LOW);
            case FOREGROUND:
                return foregroundColoringBehavior.equals(FieldColoringBehavior.BREAK_HIGH_LOW);
            default:
                return false;
        }
    }

    boolean shouldUseBreakHigh(int partToColor) {
        switch (partToColor) {
            case BACKGROUND:
                return backgroundColoringBehavior.equals(FieldColoringBehavior.BREAK_HIGH);
            case FOREGROUND:
                return foregroundColoringBehavior.equals(FieldColoringBehavior.BREAK_HIGH);
            default:
                return false;
        }
    }

    boolean shouldUseBreakLow(int partToColor) {
        switch (partToColor) {
            case BACKGROUND:
                return backgroundColoringBehavior.equals(FieldColoringBehavior.BREAK_LOW);
            case FOREGROUND:
                return foregroundColoringBehavior.equals(FieldColoringBehavior.BREAK_LOW);
            default:
                return false;
        }
    }
}
