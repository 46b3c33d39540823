package com.rentazo.fa.view.blockPrint;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.PriceCell;
import com.rentazo.fa.view.fields.formatting.FormattableTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Renders one block print cell. Swing reuses this single component for every cell, so
 * getTableCellRendererComponent stores the cell's state in fields and paintComponent reads them
 * back.
 */
public class BlockPrintCellRenderer extends FormattableTableCellRenderer
{
    protected static final String EMPTY_STRING = "";
    protected JTable table;
    protected String value;
    protected boolean isSelected;
    protected boolean hasFocus;
    protected int row;
    protected int column;
    protected Font tableFont;
    protected Font boldTableFont;
    protected Font italicsTableFont;
    protected FontMetrics plainFontMetrics = getFontMetrics(tableFont);
    protected FontMetrics boldFontMetrics = getFontMetrics(boldTableFont);
    protected FontMetrics italicsFontMetrics = getFontMetrics(italicsTableFont);
    protected ColorScheme colorScheme;
    protected static Color greenColor = new Color(33, 108, 33);
    protected Map<?, ?> desktopFontHints;

    private PriceCell priceCell = new PriceCell();


    public BlockPrintCellRenderer()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");

    }

    /**
     * This function gets called when the table needs to update the cell report value.
     *
     * @param table the table
     * @param value the object to load
     * @param isSelected whether or not the item is selected
     * @param hasFocus whether or not the renderer has focus
     * @param row the row
     * @param column the column
     * @return the table cell renderer component
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Every field set here is read by paintComponent. Each call overwrites the values left by
        // the previous cell.
        this.table = table;
        if (value == null)
        {
            this.value = EMPTY_STRING;
        } else
        {
            // The column ID is looked up through the model index, so ID 4 is still found after the
            // user reorders columns.
            BlockPrintViewTableModel model = (BlockPrintViewTableModel) table.getModel();
            TableColumnModel columnModel = table.getColumnModel();
            TableColumn tableColumn = columnModel.getColumn(column);
            int modelColumn = tableColumn.getModelIndex();
            int columnID = model.getColumnID(modelColumn);

            // column 4 holds the trade size
            if (columnID == 4)
            {
                // The size is formatted by the model, so this column's value must be a Long.
                this.value = model.getDisplaySizeString((Long) value);
            } else
            {
                this.value = value.toString();
            }
        }
        this.isSelected = isSelected;
        this.hasFocus = hasFocus;
        this.row = row;
        this.column = column;

        return (this);
    }

    /**
     * Helper function which sets the font information.
     *
     * @param tableFont the font that will be set
     */
    @Override
    public void setFont(Font tableFont)
    {
        // Super is not called. Painting reads these font fields rather than getFont().
        this.tableFont = tableFont;
        plainFontMetrics = getFontMetrics(tableFont);
        // Bold and italic are ORed onto the existing style, so a bold base font stays bold in the
        // italic variant.
        italicsTableFont = tableFont.deriveFont(tableFont.getStyle() | Font.ITALIC);
        italicsFontMetrics = getFontMetrics(italicsTableFont);
        boldTableFont = tableFont.deriveFont(tableFont.getStyle() | Font.BOLD);
        boldFontMetrics = getFontMetrics(boldTableFont);
    }

    /**
     * Helper function that sets the current color scheme.
     *
     * @param colorScheme the color scheme
     */
    protected void setColorScheme(ColorScheme colorScheme)
    {
        this.colorScheme = colorScheme;
    }

    /**
     * This function initializes the paint variables.
     */
    protected View initPaintVariables()
    {
        // Get the root view
        View rootView = ViewUtil.getRootView(table);

        // update the color scheme
        if (colorScheme == null)
        {
            ColorScheme currentScheme = rootView.getCurrentColorScheme();
            setColorScheme(currentScheme);
        }

        // update the table font for this renderer
        if (table != null)
        {
            Font newTableFont = table.getFont();

            // This compares references, so a different but equal Font instance still causes the
            // derived fonts to be rebuilt.
            if (tableFont != newTableFont)
            {
                setFont(newTableFont);
            }
        }

        return (rootView);
    }

    /**
     * Draws the cell in the table.
     *
     * @param g the graphics object for the cell
     */
    @Override
    public void paintComponent(Graphics g)
    {
        BlockPrintView bpView = (BlockPrintView) initPaintVariables();
        Color fgColor = colorScheme.getColor("FG");
        Color bgColor;

        // Rows alternate backgrounds: even rows use BG and odd rows use BG1.
        if (row % 2 == 0)
        {
            bgColor = colorScheme.getColor("BG");
        } else
        {
            bgColor = colorScheme.getColor("BG1");
        }

        BlockPrintViewTableModel model = (BlockPrintViewTableModel) table.getModel();
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn tableColumn = columnModel.getColumn(column);
        int modelColumn = tableColumn.getModelIndex();
        int columnID = model.getColumnID(modelColumn);
        int cellRectWidth = getWidth();
        int cellRectHeight = getHeight();
        switch (columnID)
        {
        case 3:
            double tradePrice = model.getTradePrice(row);
            // Double.MAX_VALUE means no price. Without a price the default FG color is kept. With
            // a price but no previous price, SAME is used. Equal prices also stay SAME.
            if (tradePrice != Double.MAX_VALUE)
            {
                fgColor = colorScheme.getColor("SAME");
                double previousPrice = model.getPreviousTradePrice(row);
                if (previousPrice != Double.MAX_VALUE)
                {
                    if (tradePrice > previousPrice)
                    {
                        fgColor = colorScheme.getColor("UP");
                    } else if (tradePrice < previousPrice)
                    {
                        fgColor = colorScheme.getColor("DOWN");
                    }
                }
            }
            break;

        case 4:
            fgColor = colorScheme.getColor("FG");
            break;
        }

        boolean darkenText = false;
        FontMetrics fontMetrics = plainFontMetrics;
        Font theFont = tableFont;

        if(darkenText)
        {
            theFont = italicsTableFont;
            fontMetrics = italicsFontMetrics;
        }
        else
        {
            theFont = boldTableFont;
            fontMetrics = boldFontMetrics;
        }

        // The ascent is the text baseline, so text starts at the top of the cell instead of being
        // centred in its height.
        int fontHeight = fontMetrics.getAscent(); // set up to use font height, not cell height.

        // draw background
        g.setColor(bgColor);
        // The background is filled first so the text is drawn over it.
        g.fillRect(0, 0, cellRectWidth, cellRectHeight);
        // set the foreground color
        g.setColor(fgColor);

        // set the font
        g.setFont(theFont);

        // Desktop text hints are applied only to fonts larger than 10 points.
        if (desktopFontHints != null && theFont.getSize() > 10)
        {
            ((Graphics2D) g).addRenderingHints(desktopFontHints);
        }

        boolean bStringDrawn = false;
        switch (columnID)
        {
        case 3:
            int displayPriceBase;
            bStringDrawn = true;

            displayPriceBase = model.getPriceBase(row);
            boolean isFraction = !NumberFormatUtil.isDecimal(displayPriceBase);
            boolean is32QRTRFraction = NumberFormatUtil.is32QRTRFraction(displayPriceBase) || NumberFormatUtil.is64QRTRFraction(displayPriceBase);

            String leftString;
            String rightString;

            // This splits the price so the part after the separator can go to the price cell. For
            // example, "101.25" gives "101" and ".25". The separator stays on the right-hand part.
            int decimalPoint = getDecimalIndex(this.value, displayPriceBase, isFraction);
            if (decimalPoint >= 0)
            {
                leftString = value.substring(0, decimalPoint);
                rightString = value.substring(decimalPoint);
            } else
            {
                leftString = this.value;
                rightString = EMPTY_STRING;
            }

            drawAlignedFractionString((Graphics2D) g, leftString, rightString, fontMetrics, fontHeight, is32QRTRFraction, isFraction, bpView);

            break;
        }

        if (!bStringDrawn)
            drawAlignedString((Graphics2D) g, this.value, fontMetrics, fontHeight, bpView);

    }


    /**
     * This function draws the given string at the position specified using the FontMetrics and alignment
     * information.
     *
     * @param g2d the graphics context
     * @param cellString the string that will be drawn
     * @param fontMetrics the FontMetrics
     * @param yPosition the y position to start of the string
     * @param bpView the view variable
     */
    private void drawAlignedString(Graphics2D g2d, String cellString, FontMetrics fontMetrics, int yPosition, BlockPrintView bpView)
    {
        int xPos = 2;
        int stringWidth = fontMetrics.stringWidth(this.value);
        Rectangle2D cellStringMessageBounds = fontMetrics.getStringBounds(cellString, g2d);
        int cellStringMessageWidth = (int) cellStringMessageBounds.getWidth();

        AlignmentHint hint = getDefaultAlignmentHint(column, bpView);

        if (getFormattingHints(column, bpView) != null)
        {
            FieldFormattingHints hints = getFormattingHints(column, bpView);
            hint = hints.getAligmentHint();
        }

        xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringMessageWidth, stringWidth);

        g2d.drawString(cellString, xPos, yPosition);
    }

    private void drawAlignedFractionString(Graphics2D g2d, String wholeNumberString, String fractionString, FontMetrics fontMetrics, int yPosition,
            boolean is32QRTRFraction, boolean isFraction, BlockPrintView bpView)
    {
        int xPos = 2;
        Rectangle2D wholeNumberStringBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
        int wholeNumberStringWidth = (int) wholeNumberStringBounds.getWidth();

        // The base font is set on every paint because the table font may have changed since the
        // last paint.
        priceCell.setBaseFont(fontMetrics.getFont(), this);
        int fractionStringWidth = priceCell.getFractionStringWidth(fractionString, is32QRTRFraction, isFraction, ".");
        // The total width combines the whole-number width in this font with the fraction width
        // measured by the price cell.
        int cellStringWidth = wholeNumberStringWidth + fractionStringWidth;

        AlignmentHint hint = getDefaultAlignmentHint(column, bpView);

        if (getFormattingHints(column, bpView) != null)
        {
            FieldFormattingHints hints = getFormattingHints(column, bpView);
            hint = hints.getAligmentHint();
        }

        xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringWidth, wholeNumberStringWidth);

        priceCell.drawAlignedFractionString(g2d, xPos, yPosition, wholeNumberString, fractionString, is32QRTRFraction, isFraction);
    }

    /**
     * Calculates the ideal width needed to display the current value.
     *
     * @param inString the string used to calculate the width
     * @return the width of the string
     */
    public int calcStringWidth(String inString)
    {
        // This measures with the bold font's metrics, which painting uses and setFont keeps current.
        return boldFontMetrics.stringWidth(inString);
    }

    /**
     * Returns the index number of the decimal character.
     *
     * @param inString the string to check
     * @param displayPriceBase the base number the string represents
     * @param isFraction if the number is a fraction
     * @return the decimal index
     */
    protected int getDecimalIndex(String inString, int displayPriceBase, boolean isFraction)
    {
        // Returns -1 for an empty string or when no split point is found. The caller then draws
        // the whole string on the left.
        int index = -1;
        if (inString.length() > 0)
        {
            index = inString.indexOf(".");
            if (index < 0)
            {
                // The search for "'" and "-" starts at index 1, so a first character such as a
                // leading minus sign is never taken as the separator.
                index = inString.indexOf("'", 1);
            }
            if (index < 0)
            {
                index = inString.indexOf("-", 1);
            }
            if (index < 0)
            {
                index = inString.indexOf(" ");
            }

            // override the integrated splitter if we are not using "'" splitter
            if (index < 0 && isFraction && NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange)
            {
                switch (displayPriceBase)
                {
                case 2:
                case 4:
                case 8:
                    index = inString.length() - 1; // one digit after top across in integrated Splitter mode.

                    break;

                case 16:
                case 32:
                case 64:
                    index = inString.length() - 2; // two digits after top across in integrated Splitter mode.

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
                    index = inString.length() - 3; // three digits after top across in integrated Splitter mode.

                    break;
                }
            }
        }
        return index;
    }

    @Override
    public String toString()
    {
        // Returns the value from the most recent render call. This is an empty string if that cell
        // was null.
        return value;
    }
}
