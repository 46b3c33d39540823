/*
 * Paints the cells of a Swing JTable backed by an MMViewModel. It draws fills, text, fractions,
 * icons and order outlines straight onto the Graphics. getTableCellRendererComponent only records
 * the table, row, column, value and flags in fields, sets a border and returns this same instance;
 * paint then runs paintComponent, which reads those fields back, so each paint reflects the most
 * recent call. paintComponent takes colors, font style and view entries from the model, settles a
 * background, then picks price, fraction, hold-icon or plain text drawing by column ID. Horizontal
 * placement goes through the inherited alignment helpers, using formatting hints looked up per
 * column.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.EdgeBorder;
import com.rentazo.fa.view.fields.formatting.FormattableTableCellRenderer;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * One instance serves many cells: per-cell state lives in fields that each
 * getTableCellRendererComponent call overwrites, so painting must follow that call.
 */
public class MMViewCellRenderer extends FormattableTableCellRenderer implements TableCellRenderer {

    private static final long serialVersionUID = 7699183778227495455L;

    /**
     * Stays null when loading fails; paintComponent then draws a "P" marker in place of the icon.
     */
    private Icon holdImage;

    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); //$NON-NLS-1$

    /**
     * Built once and shared by all instances; drawIXPIcon centres it vertically and reports its
     * pixel width so alignment can allow for it.
     */
    private static ImageIcon ixpIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(9, Color.blue));

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Added to each RGB channel by calcNYLQColor before clamping to 255.
     */
    private static final int LIGHTEN_AMOUNT = 175;

    /**
     * Fraction parts use 72.5% of the cell font size, but never less than FRACTION_MIN_SIZE
     * points: a 12 pt font gives 8.7 pt, and a 9 pt font gives 6.525, raised to 7 pt.
     */
    private static final float FRACTION_SIZE = 0.725f;

    private static final float FRACTION_MIN_SIZE = 7.0f;

    /**
     * Only used to measure how wide a slash is; the glyph actually drawn is SLASH_STRING_DIS.
     */
    private static final String SLASH_STRING = "/"; //$NON-NLS-1$

    private static final String SLASH_STRING_DIS = "\u2044"; // proper unicode character //$NON-NLS-1$

    private static Color BORDER_COLOR = Color.BLACK;

    /**
     * Outline pieces for a selected order's span of view columns. firstColumnBorder and
     * lastColumnBorder each differ from middleColumnBorder in one flag, so the span's two ends get
     * an extra edge; singleColumnBorder sets all four flags. emptyBorder sets none and is the
     * default from initBorder.
     */
    private static EdgeBorder firstColumnBorder = new EdgeBorder(BORDER_COLOR, 1, true, true, true, false);

    private static EdgeBorder middleColumnBorder = new EdgeBorder(BORDER_COLOR, 1, true, false, true, false);

    private static EdgeBorder lastColumnBorder = new EdgeBorder(BORDER_COLOR, 1, true, false, true, true);

    private static EdgeBorder singleColumnBorder = new EdgeBorder(BORDER_COLOR, 1, true, true, true, true);

    private static EdgeBorder emptyBorder = new EdgeBorder(BORDER_COLOR, 1, false, false, false, false);

    private boolean isTable2 = false; // whether this renders for Table2, whose columns are offset when looking up formatting hints

    /**
     * This field and the five after it are a snapshot of the last getTableCellRendererComponent
     * call, read by paintComponent, initBorder, the drawing helpers and the column-index lookups.
     */
    private JTable theTable;

    private boolean isSelected;

    private boolean hasFocus;

    private int row;

    private int column;

    private Object value;

    /**
     * Null when the toolkit does not provide the desktop font hints property; paintComponent then
     * skips adding rendering hints.
     */
    protected Map<?, ?> desktopFontHints;

    public MMViewCellRenderer(boolean inIsTable2)
    {
        super();
        isTable2 = inIsTable2;
        Toolkit tk = Toolkit.getDefaultToolkit();
        desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");
        try
        {
            // Any failure is swallowed, leaving holdImage null so painting uses the text fallback.
            holdImage = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/hold.svg", 16);
        }
        catch (Exception Ex)
        {
        }
    }

    /**
     * Stores the arguments and returns this; the actual drawing happens later in
     * paint/paintComponent, which rely on these fields.
     */
    @Override
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
    {
        theTable = inTable;
        isSelected = inIsSelected;
        hasFocus = inHasFocus;
        row = inRow;
        column = inColumn;
        value = inValue;
        // When the feature is off, the border is not touched here and keeps whatever was set
        // before.
        if (OEView.isChangeOrderFeatureSupported())
        {
            setBorder(initBorder(row, column));
        }

        return this;
    }

    /**
     * Returns emptyBorder unless change-order mode is on and the entry in this cell belongs to the
     * currently selected order; in that case it returns the outline piece for this cell's position
     * in that order's span.
     */
    private Border initBorder(int row, int column)
    {
        EdgeBorder border = emptyBorder;
        // The table's model must be an MMViewModel; otherwise the cast throws ClassCastException.
        MMViewModel model = (MMViewModel) theTable.getModel();

        int modelColumn = theTable.convertColumnIndexToModel(column);
        MMViewEntry viewEntry = model.getViewEntryAt(row, modelColumn);

        if ((viewEntry != null) && (viewEntry.isIncludesOrder()))
        {
            if (model.isChangeOrderMode())
            {
                MontageEntry selectedOrder = model.getSelectedOrder();
                OEMontageEntry montageEntry = viewEntry.getOrderEntry();
                if (montageEntry != null)
                {
                    // Identity comparison: only the very same entry object as the selected order
                    // qualifies, not an equal one.
                    if (selectedOrder == montageEntry)
                    {
                        boolean isAsk = montageEntry.getIsSell();
                        // getIsSell picks the ask columns, otherwise the bid columns; both helpers
                        // return -1 when that side has no visible columns, and then no column
                        // passes the range test.
                        int firstColumnIndex = isAsk ? getFirstAskColumnIndex() : getFirstBidColumnIndex();
                        int lastColumnIndex = isAsk ? getLastAskColumnIndex() : getLastBidColumnIndex();
                        if (column >= firstColumnIndex && column <= lastColumnIndex)
                        {
                            // With ask columns at view indices 4 to 6, column 4 gets the first
                            // piece, 5 the middle and 6 the last; a span of one column gets
                            // singleColumnBorder.
                            if (firstColumnIndex == lastColumnIndex)
                            {
                                border = singleColumnBorder;
                            }
                            else if (column == firstColumnIndex)
                            {
                                border = firstColumnBorder;
                            }
                            else if (column == lastColumnIndex)
                            {
                                border = lastColumnBorder;
                            }
                            else
                            {
                                border = middleColumnBorder;
                            }
                        }
                    }
                }
            }
        }
        return border;
    }

    /**
     * Fills the whole cell and draws its content. A non-empty value settles the background in
     * order: tier color, then destination-type color, text highlight, NYLQ lightening, and finally
     * multi-color bands if needed. It then draws text with the font and alignment. An empty value
     * only fills with a tier color.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        String cellString;
        boolean held = false;
        boolean unsolicited = false;

        // Model lookups use the model column, so moving columns in the view does not change which
        // data is read.
        int modelColumn = theTable.convertColumnIndexToModel(column);

        MMViewModel model = (MMViewModel) theTable.getModel();
        int fontStyle = model.getStyle(row, modelColumn);
        MMViewOptions viewOptions = model.getViewOptions();
        Color backgroundColor = model.getTierColor(row, modelColumn);
        Color foregroundColor = model.getTierForegroundColor(row, modelColumn);
        int columnID = model.getColumnID(modelColumn);

        int cellRectX = 0;
        int cellRectY = 0;
        int cellRectWidth = getWidth();
        int cellRectHeight = getHeight();

        if (value != null)
        {
            cellString = value.toString();
            // Cells with a non-plain style in columns 1000 or 3000 get a "**" prefix, but only
            // when they have text.
            if (fontStyle != Font.PLAIN)
            {
                if ((cellString != null) && (cellString.length() > 0))
                    if ((columnID == 1000) || (columnID == 3000))
                        cellString = "**" + cellString; //$NON-NLS-1$
            }

            MMViewEntry entry = model.getViewEntryAtColumnID(row, columnID);
            if (entry != null)
            {
                int numEntries = entry.getNumberOfEntries();
                // With several entries, the first non-null one decides held and the rest are
                // ignored; with one, getOrderEntry decides.
                if (numEntries > 1)
                {
                    ArrayList<OEMontageEntry> oemEntries = entry.getOrderEntries();
                    for (OEMontageEntry oemEntry : oemEntries)
                    {
                        if (oemEntry != null)
                        {
                            held = oemEntry.isHeldOrder();
                            break;
                        }
                    }
                }
                else
                {
                    OEMontageEntry oemEntry = entry.getOrderEntry();
                    if (oemEntry != null)
                    {
                        held = oemEntry.isHeldOrder();
                    }
                }
                if ((columnID == 1000) || (columnID == 3000))
                {
                    try
                    {
                        // Skips the first two characters of the mask and parses the rest as
                        // unsigned hex. A null mask, a too-short string or bad digits throw and
                        // are ignored, leaving unsolicited false.
                        int mask = Integer.parseUnsignedInt(entry.getMask().substring(2), 16);
                        // unsolicited attribute bit
                        if ((mask & 0x2000000) != 0)
                        {
                            unsolicited = true;
                        }
                    }
                    catch (Exception ex)
                    {
                        // ignore
                    }
                }
            }
        }
        else
            cellString = EMPTY_STRING;

        if (EMPTY_STRING.equals(cellString) == false)
        {
            // Only ID columns get destination and text-based colors.
            if (model.isIDColumn(modelColumn))
            {
                MMThemeColor themeColors = viewOptions.getThemeColors();
                if (themeColors.isColorDestType() == true)
                {
                    String destination = model.getDestination(row, modelColumn);
                    if (destination != null)
                    {
                        OEFieldDestinationTypeInfo destTypeInfo = OEServerConnection.getDestinations().findBrokerTypeInfo(destination);
                        if (destTypeInfo != null)
                        {
                            int destType = destTypeInfo.getType();
                            // Destination type 1 uses the upstairs broker color, 2 the floor
                            // broker color, any other type the other broker color; an unknown
                            // destination keeps the tier color.
                            switch (destType)
                            {
                                case 1:
                                    backgroundColor = themeColors.getUpstairsBrokerColor();
                                    break;
                                case 2:
                                    backgroundColor = themeColors.getFloorBrokerColor();
                                    break;
                                default:
                                    backgroundColor = themeColors.getOtherBrokerColor();
                                    break;
                            }
                        }

                    }
                }

                // Runs after the destination coloring, so a highlight matched on the cell text
                // wins over it.
                Color hiliteColor = themeColors.getHilightColor(cellString);
                if (hiliteColor != null)
                {
                    backgroundColor = hiliteColor;
                }
                Color textColor = themeColors.getForegroundColor(cellString);
                if (textColor != null)
                {
                    foregroundColor = textColor;
                }
            }

            // Lightens whatever background was chosen so far, including a highlight.
            boolean includesNYLQ = model.doesIncludesNYLQ(row, modelColumn);
            if (includesNYLQ)
            {
                backgroundColor = calcNYLQColor(backgroundColor);
            }

            boolean multiColor = model.isMultiColorNeeded(row, modelColumn);
            if (multiColor == true)
            {
                Color[] backgroundColors = model.getMultiTierColor(row, modelColumn);
                if (backgroundColors != null)
                {
                    // Splits the width into equal bands, one per color. Each band is one pixel
                    // wider than the truncated step so rounding leaves no gaps: width 100 with 3
                    // colors gives step 33.33, bands at x 0, 33 and 67, each 34 wide.
                    float stepSize = ((float) cellRectWidth) / backgroundColors.length;
                    float drawX = 0;
                    for (int i = 0; i < backgroundColors.length; i++)
                    {
                        g.setColor(backgroundColors[i]);
                        g.fillRect(cellRectX + Math.round(drawX), cellRectY, (int) (stepSize) + 1, cellRectHeight);
                        drawX += stepSize;
                    }
                }
                else
                {
                    g.setColor(backgroundColor);
                    g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
                }
            }
            else
            {
                // fill in our standard color.
                g.setColor(backgroundColor);
                g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
            }
            // Italic cells always draw gray text, ignoring the foreground color.
            if (fontStyle == Font.ITALIC)
            {
                g.setColor(Color.gray);
            }
            else
            {
                g.setColor(foregroundColor);
            }
            MMView rootView = model.getMMView(); // TODO, don't we already know this?
            Font font = theTable.getFont();

            int userSelectedStyle = theTable.getFont().getStyle();

            // A plain table font takes the cell's style as is; a styled table font is combined
            // with a non-plain cell style, so a bold table font and an italic cell give
            // BOLD|ITALIC; a styled table font with a plain cell keeps the table font.
            if (userSelectedStyle == Font.PLAIN)
            {
                font = model.getDerivedFont(theTable.getFont(), fontStyle);
            }
            else if (fontStyle != Font.PLAIN)
            {
                font = model.getDerivedFont(theTable.getFont(), fontStyle | userSelectedStyle);
            }

            FontMetrics fontMetrics = this.getFontMetrics(font);

            // The ascent is used as the text baseline, so text hangs from the top of the cell.
            int fontHeight = fontMetrics.getAscent();
            g.setFont(font);
            // Text starts 2 pixels in; ixpWidth stays 0 unless the icon is drawn.
            int xPos = 2, ixpWidth = 0;

            boolean isIXP = model.isIXP(row, modelColumn);
            if (isIXP == true)
            {
                xPos = drawIXPIcon(g, xPos);
                // ixpWidth equals the icon's width, which the alignment helpers add to the
                // measured text width.
                ixpWidth = xPos - 2;
            }
            // Desktop rendering hints are only applied to fonts larger than 10 points.
            if ((desktopFontHints != null) && (font.getSize() > 10))
            {
                ((Graphics2D) g).addRenderingHints(desktopFontHints);
            }
            // /////////// REALLY HACKY //////////
            if (((columnID == 1000) || (columnID == 3000)) && (unsolicited == true) &&
                    !Util.isEmpty(cellString))
            {
                // Unsolicited cells in columns 1000 or 3000 get their trimmed text plus "u", only
                // for grouping type 0; this comes after the "**" prefix, so both can apply.
                if (viewOptions.getGroupCriterea().getGroupingType() == 0)
                {
                    cellString = cellString.trim() + "u";
                }

            }

            // Chooses drawing by column ID: price columns, columns hiding synthetic entries, price
            // columns forced to decimal layout, and everything else.
            switch (model.getColumnID(modelColumn))
            {
                case 1010:
                case 3010:
                case 2500:
                    drawPriceString(g, cellString, xPos, fontHeight, font, fontMetrics, model.getViewEntryAt(row, modelColumn), rootView, ixpWidth);
                    break;
                case 1020:
                case 3020: // we don't display if is synthetic

                    MMViewEntry entry = model.getViewEntryAt(row, modelColumn);
                    if (entry != null)
                    {

                        // An entry whose ID is "SYNTHETIC" gets no visible text, leaving only the
                        // fill.
                        String id = entry.getID();
                        if ("SYNTHETIC".equals(id) == false)
                        {
                            drawAlignedString((Graphics2D) g, cellString, fontMetrics, fontHeight, rootView, xPos, ixpWidth);
                        }
                        else
                        {
                            g.drawString(EMPTY_STRING, row, column);
                        }
                    }
                    else
                    {
                        drawAlignedString((Graphics2D) g, cellString, fontMetrics, fontHeight, rootView, xPos, ixpWidth);
                    }
                    break;
                case 1160:
                case 3160:
                    drawPriceString(g, cellString, xPos, fontHeight, font, fontMetrics, model.getViewEntryAt(row, modelColumn), rootView, ixpWidth, true);
                    break;
                default:
                    // Held orders in columns 1000 or 3000 show the hold icon before the text.
                    if ((held == true) && (cellString != null) && (cellString.length() > 0) && (columnID == 1000 || columnID == 3000))
                    {
                        if (holdImage != null)
                        {
                            // Centres the icon vertically: a 20-pixel cell with a 16-pixel icon
                            // gives y = 10 - 8 = 2.
                            int imageY = (cellRectHeight >> 1) - (holdImage.getIconHeight() >> 1);
                            xPos = drawAlignedImage((Graphics2D) g, holdImage, fontMetrics, xPos, imageY, rootView, cellString, ixpWidth);
                            // Text starts 14 pixels after the icon's x, the same width
                            // drawAlignedImage assumed for the icon.
                            g.drawString(cellString, xPos + 14, fontHeight);
                        }
                        else
                        {
                            // Not sure if we want this or not?
                            xPos = drawAlignedString((Graphics2D) g, "P", fontMetrics, fontHeight, rootView, xPos, "P  " + cellString, ixpWidth);
                            // Without the icon, a "P" is aligned as if the text were "P  " plus
                            // the cell text, and the real text follows 14 pixels after it.
                            g.drawString(cellString, xPos + 14, fontHeight);
                        }
                    }
                    else
                    {
                        drawAlignedString((Graphics2D) g, cellString, fontMetrics, fontHeight, rootView, xPos, ixpWidth);
                    }
                    break;
            }
        }
        else
        {
            // empty column.
            boolean useLastTierColor = true;
            // For an empty cell, the tier color is used only when the row has an ID on that cell's
            // side; otherwise the last tier color is used. The ID strings must not be null, since
            // length() is called on them.
            if (model.isAskColumn(row, columnID))
            {
                String askID = model.getAskID(row);
                if (askID.length() > 0)
                {
                    useLastTierColor = false;
                }
            }
            else
            {
                String bidID = model.getBidID(row);
                if (bidID.length() > 0)
                {
                    useLastTierColor = false;
                }
            }
            if (useLastTierColor)
            {
                g.setColor(model.getLastTierColor(row, columnID));
            }
            else
            {
                g.setColor(backgroundColor);
            }
            g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
        }
    }

    /**
     * Same as the full overload with forceDecimal false.
     */
    private void drawPriceString(Graphics g, String cellString, int xPos, int yPos, Font font, FontMetrics fontMetrics, MMViewEntry viewEntry, MMView mmView, int ixpWidth)
    {
        drawPriceString(g, cellString, xPos, yPos, font, fontMetrics, viewEntry, mmView, ixpWidth, false);
    }

    /**
     * Lays out a price either as whole part plus decimal part, or as whole number plus stacked
     * fraction. Only the whole part goes through alignment; the rest is placed relative to it.
     */
    private void drawPriceString(Graphics g, String cellString, int xPos, int yPos, Font font, FontMetrics fontMetrics, MMViewEntry viewEntry, MMView mmView, int ixpWidth, boolean forceDecimal)
    {
        // A null viewEntry skips the decimal layout even when forceDecimal is set, and goes to the
        // fraction branch.
        if ((viewEntry != null) && (forceDecimal || NumberFormatUtil.isDecimal(viewEntry.getDisplayPriceBase())))
        {
            String wholeNumberStr;
            String decimalStr;

            // "12.50" splits into "12" and ".50"; "125" becomes an empty whole part with the
            // entire text as the decimal part.
            int dotIndex = cellString.indexOf('.');
            if (dotIndex > -1)
            {
                // there is a decimal in this string.
                wholeNumberStr = cellString.substring(0, dotIndex);
                decimalStr = cellString.substring(dotIndex);
            }
            else
            {
                wholeNumberStr = EMPTY_STRING;
                decimalStr = cellString;
            }

            // Alignment is measured on the full text, so ".50" lands right after the aligned "12".
            // drawAlignedString returns the left edge, so the whole part's width is added here.
            xPos = drawAlignedString((Graphics2D) g, wholeNumberStr, fontMetrics, yPos, mmView, xPos, cellString, ixpWidth);
            xPos += fontMetrics.stringWidth(wholeNumberStr);
            g.drawString(decimalStr, xPos, yPos);
        }
        else
        {
            String wholeNumberString;
            String numeratorString = EMPTY_STRING;
            String denominatorString;

            int slashWidth, slashWidth3, slashOffset, numeratorWidth, numeratorWidth3, numeratorY;
            int spaceIndex = cellString.indexOf(' ');
            int slashIndex = cellString.indexOf('/');
            // Text without a slash is drawn as plain aligned text at the full font size.
            if (slashIndex != -1)
            {
                // this is a whole number or sniglet.
                // we must positiion the the slash, but only if we have a whole number or sniglet.
                float smallFontSize = Math.max((font.getSize2D() * FRACTION_SIZE), FRACTION_MIN_SIZE); // a hack to make smaller than orginal font, but not below 7 pt
                Font smallFont = font.deriveFont(smallFontSize);
                FontMetrics smallFontMetrics = this.getFontMetrics(smallFont);
                // The icon width used for aligning the whole part is scaled by this
                // small-to-normal size ratio.
                float ratio = smallFont.getSize2D() / font.getSize2D();
                if (spaceIndex != -1)
                {
                    // For "12 3/8", the whole part is "12 ", the numerator "3" and the denominator
                    // "8". The advance includes the space's width even though the drawn text is
                    // trimmed.
                    wholeNumberString = cellString.substring(0, spaceIndex + 1);
                    // my background shows beyond the width of the space, so I trim it.
                    xPos = drawAlignedString((Graphics2D) g, wholeNumberString.trim(), fontMetrics, yPos, mmView, xPos, cellString, (int) (ixpWidth * ratio));
                    xPos += fontMetrics.stringWidth(wholeNumberString);
                    numeratorString = cellString.substring(spaceIndex + 1, slashIndex);
                }
                else
                {
                    // With no space, as in "3/8", no alignment step runs, so the numerator starts
                    // at the incoming xPos.
                    numeratorString = cellString.substring(0, slashIndex);
                }
                denominatorString = cellString.substring(slashIndex + 1);
                // Drawing the numerator at the small font's ascent puts it at the top of the cell,
                // raised above the denominator, which sits on the normal baseline.
                numeratorY = smallFontMetrics.getAscent();
                numeratorWidth = smallFontMetrics.stringWidth(numeratorString) + 1;
                numeratorWidth3 = numeratorWidth / 3;
                slashWidth = fontMetrics.stringWidth(SLASH_STRING);
                slashWidth3 = slashWidth / 3;
                // If the numerator is 5 pixels wide (6 with the extra pixel) and the slash is 4:
                // numeratorWidth3 is 2, slashWidth3 is 1, slashOffset is (2-4)/2 = -1. The
                // numerator is at x, the denominator at x+8, and the slash at x+5, overlapping the
                // numerator.
                slashOffset = (numeratorWidth3 - slashWidth) / 2;
                // numerator
                g.setFont(smallFont);
                g.drawString(numeratorString, xPos, numeratorY);

                // assuming third length of a slash;
                xPos += numeratorWidth;
                xPos += slashWidth3;

                // denominator
                g.drawString(denominatorString, xPos + slashWidth3, yPos);

                // slash
                xPos -= slashWidth3;
                g.setFont(font);
                g.drawString(SLASH_STRING_DIS, xPos + slashOffset, yPos);
            }
            else
            {
                drawAlignedString((Graphics2D) g, cellString, fontMetrics, yPos, mmView, xPos, ixpWidth);
            }
        }
    }

    /**
     * Same as the full overload, measuring cellString itself.
     */
    private int drawAlignedString(Graphics2D g2d, String cellString, FontMetrics fontMetrics, int yPosition, MMView mmView, int xPos, int ixpWidth)
    {
        return drawAlignedString(g2d, cellString, fontMetrics, yPosition, mmView, xPos, null, ixpWidth);
    }

    /**
     * Draws cellString at xPos plus an alignment offset and returns that x, the string's left
     * edge, not its right end. When fullString is given, alignment uses its width so a part can be
     * placed as if the whole were drawn.
     */
    private int drawAlignedString(Graphics2D g2d, String cellString, FontMetrics fontMetrics, int yPosition, MMView mmView, int xPos, String fullString, int ixpWidth)
    {
        int stringWidth = fontMetrics.stringWidth(cellString);

        Rectangle2D cellStringMessageBounds;
        int cellStringMessageWidth;

        if (fullString == null)
        {
            cellStringMessageBounds = fontMetrics.getStringBounds(cellString, g2d);
        }
        else
        {
            cellStringMessageBounds = fontMetrics.getStringBounds(fullString, g2d);
        }
        // The measured width includes ixpWidth, so an icon drawn before the text counts toward
        // alignment.
        cellStringMessageWidth = (int) cellStringMessageBounds.getWidth() + ixpWidth;

        // The hint comes from the column's formatting hints, or LEFT when there are none.
        AlignmentHint hint = getDefaultAlignmentHint(column, mmView);

        if (getFormattingHints(column, mmView) != null)
        {
            FieldFormattingHints hints = getFormattingHints(column, mmView);
            hint = hints.getAligmentHint();
        }

        xPos += getAlignmentXPos(hint, g2d, fontMetrics, cellStringMessageWidth, stringWidth);

        g2d.drawString(cellString, xPos, yPosition);

        /*
         * for decimal alignment of an empty string the returned x position is pulled back by 2
         */
        if (hint.equals(AlignmentHint.DECIMAL) && cellString.isEmpty())
        {
            // An empty string aligned by DECIMAL hands back an x 2 pixels to the left, and the
            // caller draws the decimal part from there.
            xPos -= 2;
        }

        return xPos;
    }

    /**
     * Paints the icon where text measured as fullString would be aligned, treating the icon as 14
     * pixels wide, and returns the icon's x.
     */
    private int drawAlignedImage(Graphics2D g2d, Icon cellImage, FontMetrics fontMetrics, int xPos, int yPosition, MMView mmView, String fullString, int ixpWidth)
    {

        Rectangle2D cellStringMessageBounds;
        int cellStringMessageWidth;

        cellStringMessageBounds = fontMetrics.getStringBounds(fullString, g2d);
        cellStringMessageWidth = (int) cellStringMessageBounds.getWidth() + ixpWidth;

        AlignmentHint hint = getDefaultAlignmentHint(column, mmView);

        if (getFormattingHints(column, mmView) != null)
        {
            FieldFormattingHints hints = getFormattingHints(column, mmView);
            hint = hints.getAligmentHint();
        }

        xPos += getAlignmentXPos(hint, g2d, fontMetrics, cellStringMessageWidth + 14, 14);

        cellImage.paintIcon(this, g2d, xPos, yPosition);

        return xPos;
    }

    /**
     * Draws the IXP spot at xPos, centred vertically in the cell, and returns the x just past it.
     */
    private int drawIXPIcon(Graphics g, int xPos)
    {
        int returnXPos;
        int cellRectHeight;
        int cellMid;
        int width, halfHeight, height;

        returnXPos = xPos;

        cellRectHeight = getHeight();
        cellMid = cellRectHeight / 2;

        width = ixpIcon.getImage().getWidth(this);
        height = ixpIcon.getImage().getHeight(this);
        halfHeight = height / 2;
        g.drawImage(ixpIcon.getImage(), xPos, cellMid - halfHeight, this);
        returnXPos += width; // x position just past the icon
        return returnXPos;
    }

    /**
     * Brightens a color toward white for NYLQ cells: (40, 100, 200) becomes (215, 255, 255). The
     * new Color is opaque, so any alpha in the input is dropped.
     */
    private Color calcNYLQColor(Color inColor)
    {
        Color returnColor;
        int red, green, blue;

        red = inColor.getRed();
        green = inColor.getGreen();
        blue = inColor.getBlue();

        red += LIGHTEN_AMOUNT;
        green += LIGHTEN_AMOUNT;
        blue += LIGHTEN_AMOUNT;

        if (red > 255)
        {
            red = 255;
        }
        if (green > 255)
        {
            green = 255;
        }
        if (blue > 255)
        {
            blue = 255;
        }
        returnColor = new Color(red, green, blue);

        return returnColor;
    }

    /**
     * Replaces the default paint with a direct sequence: skip zero-size cells, settle a clip
     * within the component's bounds, then paint the component, its border and its children.
     */
    @Override
    public void paint(Graphics g)
    {
        boolean paintCompleted = false;

        if (getWidth() <= 0 || getHeight() <= 0)
        {
            return;
        }

        Graphics componentGraphics = getComponentGraphics(g);
        Graphics paintGraphics = componentGraphics;

        RepaintManager.currentManager(this);
        Rectangle clipRect = paintGraphics.getClipBounds();
        int clipX, clipY, clipW, clipH;

        // With no clip, the whole component is the area; a larger clip is cut down to the
        // component size below.
        if (clipRect == null)
        {
            clipX = 0;
            clipY = 0;
            clipW = getWidth();
            clipH = getHeight();
        }
        else
        {
            clipX = clipRect.x;
            clipY = clipRect.y;
            clipW = clipRect.width;
            clipH = clipRect.height;
        }

        if (clipW > getWidth())
        {
            clipW = getWidth();
        }

        if (clipH > getHeight())
        {
            clipH = getHeight();
        }

        boolean printing = false;

        if (!paintCompleted)
        {
            // A clip is only installed when none was present.
            if (clipRect == null)
            {
                // We only need the clip if we're actually painting children.
                // Painting outside the clip will be ignored by the
                // component, but using the
                // clip is still a win as it prevents the creation of a new
                // Rectangle and limits the drawing
                // the component needs to do.
                paintGraphics.setClip(clipX, clipY, clipW, clipH);
            }

            if (!printing)
            {
                // The border is painted after paintComponent so the outline is drawn over the
                // fill.
                paintComponent(paintGraphics);
                paintBorder(paintGraphics);
            }
            else
            {
                printComponent(paintGraphics);
                printBorder(paintGraphics);
            }
            if (!printing)
            {
                paintChildren(paintGraphics);
            }
            else
            {
                printChildren(paintGraphics);
            }

        }
    }

    /**
     * Returns the current cell value's text, or an empty string when the value or its toString
     * result is null.
     */
    @Override
    public String toString()
    {
        String retString = null;
        if (value != null)
        {
            retString = value.toString();
        }
        if (retString == null)
        {
            retString = EMPTY_STRING;
        }
        return retString;

    }

    /**
     * Returns the smallest view index among the ask columns present in the model, or -1 if none
     * are present; IDs with no model column (-1) are skipped.
     */
    private int getFirstAskColumnIndex()
    {
        MMViewModel model = (MMViewModel) theTable.getModel();
        int[] allAskIDs = model.getAllAskIDs();
        int firstColumn = Integer.MAX_VALUE;

        for (int x = 0; x < allAskIDs.length; x++)
        {
            int id = allAskIDs[x];
            int column = model.getColumnIndexFromID(id);
            if (column != -1)
            {
                column = theTable.convertColumnIndexToView(column);
                firstColumn = Math.min(firstColumn, column);
            }
        }
        if (firstColumn == Integer.MAX_VALUE)
        {
            firstColumn = -1;
        }
        return firstColumn;
    }

    /**
     * Returns the largest view index among present ask columns, or -1 when none are present.
     */
    private int getLastAskColumnIndex()
    {
        MMViewModel model = (MMViewModel) theTable.getModel();
        int[] allAskIDs = model.getAllAskIDs();
        int lastColumn = -1;

        for (int x = 0; x < allAskIDs.length; x++)
        {
            int id = allAskIDs[x];
            int column = model.getColumnIndexFromID(id);
            if (column != -1)
            {
                column = theTable.convertColumnIndexToView(column);
                lastColumn = Math.max(lastColumn, column);
            }
        }

        return lastColumn;
    }

    /**
     * Same as getFirstAskColumnIndex for the bid column IDs.
     */
    private int getFirstBidColumnIndex()
    {
        MMViewModel model = (MMViewModel) theTable.getModel();
        int[] allBidIDs = model.getAllBidIDs();
        int firstColumn = Integer.MAX_VALUE;

        for (int x = 0; x < allBidIDs.length; x++)
        {
            int id = allBidIDs[x];
            int column = model.getColumnIndexFromID(id);
            if (column != -1)
            {
                column = theTable.convertColumnIndexToView(column);
                firstColumn = Math.min(firstColumn, column);
            }
        }
        if (firstColumn == Integer.MAX_VALUE)
        {
            firstColumn = -1;
        }
        return firstColumn;
    }

    /**
     * Same as getLastAskColumnIndex for the bid column IDs.
     */
    private int getLastBidColumnIndex()
    {
        MMViewModel model = (MMViewModel) theTable.getModel();
        int[] allBidIDs = model.getAllBidIDs();
        int lastColumn = -1;

        for (int x = 0; x < allBidIDs.length; x++)
        {
            int id = allBidIDs[x];
            int column = model.getColumnIndexFromID(id);
            if (column != -1)
            {
                column = theTable.convertColumnIndexToView(column);
                lastColumn = Math.max(lastColumn, column);
            }
        }
        return lastColumn;
    }

    /**
     * When this renderer is used for Table2, turns the passed in column into its model column, which lies past the first table's columns.
     */
    private int transformColumn(int column)
    {
        // With 8 columns in the first table, column 3 is looked up as 11 for Table2.
        if (isTable2 && (theTable != null))
        {
            // Maps the view index through the table's column model; when isTable2 is false or no
            // table is set yet, the index is returned unchanged.
            column = theTable.convertColumnIndexToModel(column);
        }
        return column;
    }

    /**
     * Falls back to LEFT when the column has no formatting hints.
     */
    @Override
    protected AlignmentHint getDefaultAlignmentHint(int col, FormattingHintable table)
    {
        FieldFormattingHints hints = getFormattingHints(col, table);
        return (hints != null) ? hints.getAligmentHint() : AlignmentHint.LEFT;
    }

    /**
     * A null table yields null hints, and callers treat that as no formatting.
     */
    @Override
    protected FieldFormattingHints getFormattingHints(int col, FormattingHintable table)
    {
        if (table == null)
        {
            return null;
        }
        col = transformColumn(col);
        return table.getFormattingHints(col);
    }
}
