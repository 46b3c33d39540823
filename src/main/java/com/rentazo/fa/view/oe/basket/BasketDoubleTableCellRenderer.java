/*
 * Draws basket table cells as text split into a whole part and a fractional part, left-aligned,
 * with fractional prices shown as a small raised numerator, a fraction slash and a small
 * denominator. getTableCellRendererComponent stores the cell's state and the row entry's display
 * price base in fields. paintComponent then picks colors from the model's color key, refreshes the
 * font fields through intPaintVariables, fills the background and calls drawString. drawString
 * finds the split point with getDecimalIndex and hands both parts to
 * drawLeftAlignedDecimalBasedString, which passes fractions on to drawFraction or
 * draw32QRTRFraction. Painting only reads fields, so getTableCellRendererComponent must run before
 * each paint, and one renderer instance carries these fields from cell to cell.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.DecimalPriceAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.OEBasketSymbolDataAD;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

// cell renderer for the basket table; when the cell is neither selected nor focused,
// its back & fore-ground colors come from the color key the model gives for the cell
public class BasketDoubleTableCellRenderer
    extends DefaultTableCellRenderer
{
    /**
     * State of the cell being rendered, copied in getTableCellRendererComponent and read while
     * painting; theCellObject holds a single space in place of null so drawString can always call
     * toString on it, while value keeps the raw input for toString.
     */
    protected JTable theTable;
    protected Object theCellObject;
    protected boolean isSelected;
    protected boolean isEditable;
    protected boolean hasFocus;
    protected int row;
    protected int column;
    protected Object value;

    /**
     * Table font and its metrics, set through setTableFont; fontHeight is the ascent only, which
     * is what the baseline calculation needs.
     */
    protected Font tableFont;
    protected FontMetrics fontMetrics;
    protected int fontHeight;

    protected static final String EMPTY_STRING = "";
    protected static final String DECIMAL_STRING = ".";
    protected static final String SPACE_STRING = " ";
    protected static final String DASH_STRING = "-";
    protected static final String SLASH_STRING = "/";
    /**
     * Unicode fraction slash, drawn between numerator and denominator, while the plain slash is
     * used for finding and measuring the split.
     */
    protected static final String SLASH_STRING_DIS = "\u2044";
    protected static final String POSITIVE_STRING = "+";

    /**
     * Display price base of the current row's basket entry; it decides between decimal and
     * fractional drawing and keeps its last value when a row has no entry.
     */
    protected int priceBase = 22;

    /**
     * Decimal separator of the default locale's currency format, filled by initCurrency;
     * getDecimalIndex looks for it before any other split character.
     */
    protected char decimal_char;
    protected String decimalSeparator;
    protected NumberFormat currencyFormat;
    protected DecimalFormatSymbols symbols;

    /**
     * Fraction digits are drawn at 62.5% of the table font size but never below 6 points: a
     * 12-point font gives 7.5, while an 8-point font would give 5 and is raised to 6.
     */
    protected static final float FRACTION_SIZE = 0.625f;
    protected static final float FRACTION_MIN_SIZE = 6;
    protected FontMetrics smallFontMetrics;
    protected Font smallTableFont;

    public BasketDoubleTableCellRenderer()
    {
        // initialize the renderer component
        setBorder(new EmptyBorder(0, 0, 0, 0));

        // decimalSeparator must be set before the first paint, since drawString passes it to
        // getDecimalIndex.
        initCurrency();
    }

    /**
     * Runs at the start of each paint. It re-reads the table font only when the table returns a
     * different Font object, then rebuilds the small font and its metrics used for fraction
     * digits. It does nothing until a table has been recorded.
     */
    protected void intPaintVariables()
    {
        if(theTable != null)
        {
            Font newTableFont = theTable.getFont();
            if(tableFont != newTableFont)
            {
                setTableFont(newTableFont);
            }

            float smallFontSize = Math.max(tableFont.getSize2D() * FRACTION_SIZE, FRACTION_MIN_SIZE);
            smallTableFont = tableFont.deriveFont(smallFontSize);
            smallFontMetrics = getFontMetrics(smallTableFont);
        }
    }

    /**
     * getCurrencyInstance follows the default locale, and the cast to DecimalFormat is what gives
     * access to its symbols.
     */
    private void initCurrency()
    {
        currencyFormat = NumberFormat.getCurrencyInstance();
        symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
        decimal_char = symbols.getDecimalSeparator();
        decimalSeparator = String.valueOf(decimal_char);
    }

    /**
     * Records the cell and the display price base of the row's basket entry, then lets
     * DefaultTableCellRenderer set selection colors, font and text. It returns this renderer,
     * whose paintComponent does all the drawing.
     */
    public Component getTableCellRendererComponent(
        JTable inTable,
        Object inValue,
        boolean inIsSelected,
        boolean inHasFocus,
        int inRow,
        int inColumn)
    {
        theTable = inTable;
        if(inValue == null)
        {
            theCellObject = SPACE_STRING;
        }
        else
        {
            theCellObject = inValue;
        }
        isSelected = inIsSelected;
        hasFocus = inHasFocus;
        row = inRow;
        column = inColumn;
        value = inValue;

        // pick up the display price base of the row's basket entry
        BasketTable.BasketNTable basketNTable = (BasketTable.BasketNTable) theTable;
        if(basketNTable != null)
        {
            BasketTable basketTable = basketNTable.getBasketTable();
            if(basketTable != null)
            {
                BasketEntry basketEntry = basketTable.getEntryAt(inRow);
                if(basketEntry != null)
                {
                    priceBase = basketEntry.getDisplayPriceBase();
                }
            }
        }

        // The superclass call sets the selection and focus colors, which paintComponent keeps for
        // selected or focused cells.
        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        return this;
    }

    /**
     * Sends every font set on the renderer, including the table font that DefaultTableCellRenderer
     * applies, into tableFont and its metrics instead of the component's own font.
     */
    public void setFont(Font tableFont)
    {
        setTableFont(tableFont);
    }
    
    public void setTableFont(Font tableFont)
    {
        this.tableFont = tableFont;
        fontMetrics = getFontMetrics(tableFont);
        fontHeight = fontMetrics.getAscent();
    }

    /**
     * Paints the whole cell itself: colors first, then the background fill, then the split text.
     * Any exception thrown while drawing is printed and swallowed, so one bad cell does not stop
     * the table from painting.
     */
    public void paintComponent(Graphics g)
    {
          BasketTableModel theModel = (BasketTableModel)theTable.getModel();
          // Selected or focused cells keep the superclass colors; all other cells take their
          // colors from the model's color key.
          if (!isSelected && !hasFocus)
          {
            Color theBackground = null;
            Color theForeground = null;
            String colorKey = theModel.getColorKeyStringAt(row, column);
            if (colorKey != null && colorKey.length() > 0)
            {
                theBackground = OEColorDefaults.getColor(colorKey);
                theForeground = OEColorDefaults.getColor(colorKey + "." + "foreground");
            }
            // If either color is missing, both fall back to black on white, so a custom background
            // is never paired with a default text color or the reverse.
            if(theBackground == null || theForeground == null)
            {
                // default background & foreground
                theBackground = Color.white;
                theForeground = Color.black;
            }
            setBackground(theBackground);
            setForeground(theForeground);
       }

        try {
            // The font fields must be refreshed before drawing, since drawString and the fraction
            // drawing measure with them.
            intPaintVariables();

            //Draw the background
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());

            //Draw the text in the foreground color
            g.setColor(getForeground());

            // draw string
            drawString(g);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the cell text, splits it at the index from getDecimalIndex into a whole part and a
     * fraction part, and chooses how the fraction is drawn. When the price base is not decimal,
     * price-base fields are first re-formatted from their numeric value.
     */
    public void drawString(Graphics g)
    {
        boolean isFraction = false;
        boolean is32QRTRFraction = false;

        String wholeNumberString = EMPTY_STRING;
        String fractionString = EMPTY_STRING;

        String cellString = theCellObject.toString();

        isFraction = !NumberFormatUtil.isDecimal(priceBase);
        if (isFraction == true)
        {
            // The 32nd and the 64th quarter forms both send the fraction through
            // draw32QRTRFraction.
            is32QRTRFraction = NumberFormatUtil.is32QRTRFraction(priceBase) || NumberFormatUtil.is64QRTRFraction(priceBase);

            if (isPriceBaseField() == true)
            {
                cellString = getPriceBaseString(cellString);
            }
        }

        if(cellString != EMPTY_STRING && cellString != null)
        {

            // With a "." separator, "101.25" gives index 3, so the whole part is "101" and the
            // fraction part is ".25", separator included.
            int decimalPoint = getDecimalIndex(cellString, decimalSeparator, priceBase, (!NumberFormatUtil.isDecimal(priceBase)));

            if(decimalPoint > 0)
            {
                wholeNumberString = cellString.substring(0, decimalPoint);
                fractionString = cellString.substring(decimalPoint);
            }
            else if(decimalPoint == 0 && cellString.length() > 1)
            {
                wholeNumberString = EMPTY_STRING;
                fractionString = cellString;
            }
            else
            {
                // Single-character text is drawn as the whole part with no fraction.
                wholeNumberString = cellString;
                
                if( wholeNumberString.length() > 0 && Character.isLetter(wholeNumberString.charAt(0))) {
                    fractionString= EMPTY_STRING;
                } else {
                	fractionString= EMPTY_STRING;
                }
            }

            if (theCellObject instanceof OEBasketSymbolDataAD)
            {
                OEBasketSymbolDataAD basketAD = (OEBasketSymbolDataAD) theCellObject;
                SymbolAttributeData sad = basketAD.findSymbolAttributeData();

                // When the symbol's attribute data is a DecimalPriceAD, the text is drawn as a
                // plain decimal even if the price base is fractional.
                if (sad instanceof DecimalPriceAD)
                {
                    // overriding 32ths & qrtrs
                    isFraction = false;
                    is32QRTRFraction = false;

                }
            }

            drawLeftAlignedDecimalBasedString((Graphics2D) g, wholeNumberString, fractionString, is32QRTRFraction,isFraction);
        }
    }

    /**
     * True only for OEBasketSymbolDataAD cells whose ID has type 3888; only those cells are
     * re-formatted with the row's price base.
     */
    private boolean isPriceBaseField()
    {
        if (theCellObject instanceof OEBasketSymbolDataAD)
        {
            // check the type of symbol attribute data
            int id = ((OEBasketSymbolDataAD) theCellObject).getID().getTypeID();
            if (id == 3888)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-formats the cell's numeric value with roundDoubleToDollarDisplay for the current price
     * base; a value that is not a Number keeps the text passed in. Call it only after
     * isPriceBaseField, because it casts theCellObject to OEBasketSymbolDataAD.
     */
    private String getPriceBaseString(String defaultString)
    {
        Object value = ((OEBasketSymbolDataAD) theCellObject).getValue();
        if (value instanceof Number)
        {
            double priceValue = ((Number) value).doubleValue();
            return NumberFormatUtil.roundDoubleToDollarDisplay(priceValue, priceBase);
        }
        return defaultString;
    }

    /**
     * Draws the whole part at x = 0 and the fraction right after the whole part's measured width,
     * both on one baseline. The baseline is (height minus bottom inset plus ascent) / 2: an
     * 18-pixel cell with no bottom inset and a 12-pixel ascent gives 15.
     */
    protected void drawLeftAlignedDecimalBasedString(
        Graphics g,
        String wholeNumberString,
        String fractionString,
        boolean is32QRTRFraction,
        boolean isFraction)
    {
        int cellRectHeight = getHeight() - getInsets().bottom;

        Rectangle2D messageBounds = null;
        // h is the y coordinate of the text that goes in the cell
        int h = (cellRectHeight + fontHeight) / 2;
        int wholeStringWidth = 0;

        if(wholeNumberString.length() > 0)
        {
            g.drawString(wholeNumberString , 0, h);
            messageBounds = fontMetrics.getStringBounds(wholeNumberString, g);
            wholeStringWidth = (int) messageBounds.getWidth();
        }

        if(fractionString.length() > 0)
        {
            // The quarter check comes before the plain fraction check, so quarter fractions reach
            // drawFraction only through draw32QRTRFraction.
            if(is32QRTRFraction == true)
            {
                draw32QRTRFraction(g, fractionString, wholeStringWidth, h);
            }
            else if(isFraction == true)
            {
                drawFraction(g, fractionString, wholeStringWidth, h);
            }
            else
            {
                g.drawString(fractionString , wholeStringWidth, h);
            }
        }
    }

    /**
     * Finds where the whole part ends by trying, in order, the locale decimal separator, an
     * apostrophe, a dash and a space. The apostrophe and dash searches start at index 1, so a
     * leading character is never taken as the split. Returns -1 only for empty text and 0 when
     * nothing matches.
     */
    protected int getDecimalIndex(String inString, String decimalSeparator, int displayPriceBase, boolean isFraction)
    {
        int index = -1;

        if(inString.length() > 0)
        {
            index = inString.indexOf(decimalSeparator);

            if(index < 0)
            {
                index = inString.indexOf("'", 1);
            }

            if(index < 0)
            {
                index = inString.indexOf(DASH_STRING, 1);
            }

            if(index < 0)
            {
                index = inString.indexOf(SPACE_STRING);
            }

            // Only for fractional bases in the Exchange format type, text with no separator is
            // split a fixed number of characters from the end: one for bases 2, 4 and 8, two for
            // 16, 32 and 64, three for the listed variants. Base 32 and "10116" split into "101"
            // and "16".
            if(index < 0 && isFraction == true &&
               NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange)
            {
                // price bases 65 to 71 are the 64th variants
                switch(displayPriceBase)
                {

                case 2:
                case 4:
                case 8:
                    index = inString.length() - 1;
                    break;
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
                default:
                    break;

                }
            }

            // The fallback of 0 makes drawString treat the whole text as the fraction part.
            if(index < 0)
            {
                index = 0;
            }
        }

        return index;
    }

    /**
     * For fractions longer than four characters, it draws characters 0 to 2 as a plain prefix and
     * passes the text from index 4 on to drawFraction, skipping the character at index 3. Shorter
     * input is drawn unchanged.
     */
    protected void draw32QRTRFraction(Graphics g, String inFraction, int startX, int startY)
    {
        Rectangle2D wholeStringMessageBounds = null;

        if(inFraction.length() > 4)
        {
            // this is the whole digit in front of the fraction
            String whole = inFraction.substring(0, 3);
            // this is the fraction
            String fraction = inFraction.substring(4);

            g.drawString(whole, startX, startY);
            wholeStringMessageBounds = fontMetrics.getStringBounds(whole, g);
            int wholeStringWidth = (int) wholeStringMessageBounds.getWidth();

            drawFraction(g, fraction, startX + wholeStringWidth, startY);
        }
        else
        {
            // there is no whole number, just the fraction
            g.drawString(inFraction, startX, startY);
        }
    }

    /**
     * Draws text such as "12 3/8": everything up to and including the last space in the table
     * font, the numerator in the small font with its baseline at the small ascent near the top of
     * the cell, the denominator in the small font on the normal baseline, and a full-size fraction
     * slash between them. Text without a "/" is drawn as is.
     */
    protected void drawFraction(Graphics g, String inFraction, int startX, int startY)
    {
        String numeratorString = EMPTY_STRING;
        int spaceWidth = 0;

        int lastSpaceIndex = inFraction.lastIndexOf(SPACE_STRING);
        int slashIndex = inFraction.indexOf(SLASH_STRING);
        if(slashIndex > -1)
        {
            if(lastSpaceIndex > -1)
            {
                // draw the leading numbers and take the space they use
                String leadingString = inFraction.substring(0, lastSpaceIndex + 1);
                g.drawString(leadingString, startX, startY);
                spaceWidth = fontMetrics.stringWidth(leadingString);
                numeratorString = inFraction.substring(lastSpaceIndex + 1, slashIndex);
            }
            else
            {
                numeratorString = inFraction.substring(0, slashIndex);
            }

            // draw the fraction in the small font with the numerator raised

            String denominatorString = inFraction.substring(slashIndex +1);
            // draw the numerator smaller and raised
            int numeratorY = smallFontMetrics.getAscent();
            // Worked numbers: a 7-pixel numerator becomes 8 with the extra pixel, so its third is
            // 2; a 6-pixel slash has a third of 2. The denominator then starts 8 + 2 + 2 = 12
            // pixels in, and the slash starts 8 + (2 - 6) / 2 = 6 pixels in.
            int numeratorWidth = smallFontMetrics.stringWidth(numeratorString) +1;
            int numeratorWidth3 = numeratorWidth / 3;
            // draw the slash
            int slashWidth = fontMetrics.stringWidth(SLASH_STRING);
            int slashWidth3 = slashWidth / 3;
            int slashOffset = (numeratorWidth3 - slashWidth) / 2;

            // set the small font
            g.setFont(smallTableFont);
            // draw the numerator small and raised
            g.drawString(numeratorString, startX + spaceWidth, numeratorY);
            // draw the denominator on the baseline
            g.drawString(denominatorString, startX + spaceWidth + numeratorWidth + slashWidth3 + slashWidth3, startY);

            // reset the standard font
            g.setFont(tableFont);
            // draw the slash
            g.drawString(SLASH_STRING_DIS, startX + spaceWidth + numeratorWidth + slashOffset, startY);
        }
        else
        {
            // there is no slash, just draw a straight fraction
            g.drawString(inFraction, startX, startY);
        }
    }

    public void cleanup()
    {
    }

    /**
     * Returns the raw cell value, or "null" for a null cell, rather than the space drawn in its
     * place.
     */
    @Override public String toString()
    {
        return String.valueOf(value);
    }
}
