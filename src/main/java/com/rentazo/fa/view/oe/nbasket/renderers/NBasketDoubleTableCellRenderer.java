/*
 * Draws price cells by splitting the cell text into a whole part and a fractional part and drawing
 * both left aligned; fractions appear as a small numerator, a fraction slash and a denominator.
 * getTableCellRendererComponent records the row's display price base. Painting runs
 * initPaintVariables, which derives the small fraction font. drawString, which subclasses call
 * while painting, finds the split point through getDecimalIndex and passes both parts to
 * drawLeftAlignedDecimalBasedString, which chooses plain, fraction or 32nd-quarter drawing. The
 * price base, fonts and metrics are shared fields, so a cell's render call must come before its
 * paint.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import com.rentazo.fa.data.DecimalPriceAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.OEBasketSymbolDataAD;
import com.rentazo.fa.view.oe.nbasket.NBasketTable;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.JTable;

public class NBasketDoubleTableCellRenderer extends NBasketTableCellRenderer
{    
    private static final String EMPTY_STRING = ""; 
    private static final String SPACE_STRING = " ";
    private static final String DASH_STRING = "-";
    private static final String SLASH_STRING = "/"; 
    /**
     * This Unicode fraction slash is what gets drawn; SLASH_STRING is only used to find the slash
     * in the text and to measure its width.
     */
    private static final String SLASH_STRING_DIS = "\u2044";
    private static final float FRACTION_SIZE = 5f / 8f;  
    private static final float FRACTION_MIN_SIZE = 6;
    /**
     * Display price base of the last rendered row. It keeps its previous value until a basket
     * entry supplies one, and it decides in drawString whether the text is treated as a fraction.
     */
    private int priceBase = 22;    
    private char decimal_char;
    private String decimalSeparator;
    private NumberFormat currencyFormat;
    private DecimalFormatSymbols symbols;
    private FontMetrics smallFontMetrics;
    private Font smallTableFont;


    /** Creates a new instance of NBasketDoubleTableCellRenderer */
    public NBasketDoubleTableCellRenderer()
    {
        super();
        // The decimal separator is read once, from the default locale, when the renderer is built.
        initCurrency();
     }

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     * java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(
            JTable inTable,
            Object inValue,
            boolean inIsSelected,
            boolean inHasFocus,
            int inRow,
            int inColumn)
    {
        if (inValue == null)
        {
            theCellObject = SPACE_STRING;
        }
        else
        {
            theCellObject = inValue;
        }

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        // theTable was set by the base call. The cast requires the renderer to be installed on a
        // BasketNTable2, and each null check below leaves priceBase unchanged.
        NBasketTable.BasketNTable2 basketNTable = (NBasketTable.BasketNTable2)theTable;

        if (basketNTable != null)
        {
            NBasketTable basketTable = basketNTable.getBasketTable();

            if (basketTable != null)
            {
                BasketEntry basketEntry = basketTable.getEntryAt(inRow);

                if (basketEntry != null)
                {
                    priceBase = basketEntry.getDisplayPriceBase();
                }
            }
        }

        return this;
    }

    /**
     * Reads the decimal separator of the default currency format.
     */
    private void initCurrency()
    {
        currencyFormat = NumberFormat.getCurrencyInstance();
        // The cast assumes the default currency format is a DecimalFormat; otherwise construction
        // fails with a ClassCastException.
        symbols = ((DecimalFormat)currencyFormat).getDecimalFormatSymbols();
        decimal_char = symbols.getDecimalSeparator();
        decimalSeparator = String.valueOf(decimal_char);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
    }

    /**
     * Can be called from a derivative renderer to draw the cell value split into whole and fractional parts
     */
    public void drawString(Graphics g)
    {
        boolean isFraction = false;
        boolean is32QRTRFraction = false;
        String wholeNumberString = EMPTY_STRING;
        String fractionString = EMPTY_STRING;

        // Drawing starts with the regular table font; drawFraction switches to the small font and
        // back again.
        g.setFont(tableFont);

        String cellString = theCellObject.toString();

        isFraction = !(NumberFormatUtil.isDecimal(priceBase));

        if (isFraction)
        {
            is32QRTRFraction = NumberFormatUtil.is32QRTRFraction(priceBase) ||
                    NumberFormatUtil.is64QRTRFraction(priceBase);

            // For non-decimal price bases, the price base attribute is reformatted with
            // roundDoubleToDollarDisplay in the current base instead of using its plain text.
            if (isPriceBaseField())
            {
                cellString = getPriceBaseString(cellString);
            }
        }

        if (cellString != EMPTY_STRING && cellString != null)
        {
            int decimalPoint = getDecimalIndex(cellString, decimalSeparator, priceBase,
                    !NumberFormatUtil.isDecimal(priceBase));

            // The separator stays with the fraction part: for "101.25" with '.' as the separator,
            // whole is "101" and fraction is ".25".
            if (decimalPoint > 0)
            {
                wholeNumberString = cellString.substring(0, decimalPoint);
                fractionString = cellString.substring(decimalPoint);
            }
            else if (decimalPoint == 0 && cellString.length() > 1 &&
                    (cellString.startsWith(decimalSeparator) || cellString.startsWith(SPACE_STRING) ||
                     cellString.contains(SLASH_STRING)))
            {
                // An index of 0 plus a leading separator, a leading space or a slash means the
                // whole text is fractional. For example, "3/8" has no separator, quote, dash or
                // space, so it gets index 0 and goes entirely to fractionString.
                wholeNumberString = EMPTY_STRING;
                fractionString = cellString;
            }
            else
            // there is no separator char, that means it's just a whole digit
            {
                wholeNumberString = cellString;
                fractionString = (wholeNumberString.length() > 0 &&
                        Character.isLetter(wholeNumberString.charAt(0))) ?
                        EMPTY_STRING :
                        EMPTY_STRING;
            }

            // Decimal-priced symbols are drawn as plain text even under a fractional price base.
            // This check runs after the split, so it changes only how the parts are drawn.
            if (theCellObject instanceof OEBasketSymbolDataAD)
            {
                SymbolAttributeData sad =
                    ((OEBasketSymbolDataAD)theCellObject).findSymbolAttributeData();

                if (sad instanceof DecimalPriceAD)
                {
                    is32QRTRFraction = false;
                    isFraction = false;
                }
            }            

            drawLeftAlignedDecimalBasedString(g, wholeNumberString, fractionString, is32QRTRFraction, isFraction);
        }
    }

    /**
     * Checks whether the cell holds the price base attribute.
     */
    private boolean isPriceBaseField()
    {
        if (theCellObject instanceof OEBasketSymbolDataAD)
        {
            int id = ((OEBasketSymbolDataAD)theCellObject).getID().getTypeID();
            // The cell counts as the price base field only when its type ID equals this fixed
            // value.
            return (id == 3888);
        }

        return false;
    }

    /**
     * Formats a numeric cell value in the current price base, otherwise returns the given default.
     */
    private String getPriceBaseString(String defaultString)
    {
        // Reached only after isPriceBaseField has confirmed the cell type; a non-numeric value
        // falls back to the cell's own text.
        Object value = ((OEBasketSymbolDataAD)theCellObject).getValue();

        if (value instanceof Number)
        {
            double priceValue = ((Number)value).doubleValue();
            return NumberFormatUtil.roundDoubleToDollarDisplay(priceValue, priceBase);
        }

        return defaultString;
    }

    /**
     * Draws the whole part and then the fractional part, left aligned and vertically centered.
     */
    private void drawLeftAlignedDecimalBasedString(
            Graphics g,
            String wholeNumberString,
            String fractionString,
            boolean is32QRTRFraction,
            boolean isFraction)
    {
    	
        int ch = getHeight();
        int fh2 = fontMetrics.getAscent() - fontMetrics.getDescent();
        // Centers the band between descent and ascent. For example, cell height 20, ascent 12 and
        // descent 3 give fh2 9, h2 (20-9+1)/2 = 6 and baseline y 14.
        int h2 = (ch - fh2 + 1) / 2;
        fontMetrics.getHeight();
        fontMetrics.getAscent();
        fontMetrics.getDescent();
        fontMetrics.getLeading();
        
        int y = ch - h2; 
        int x = ScaleUtil.deriveSize(3);        
        int wholeStringWidth = 0;

        if (wholeNumberString.length() > 0)
        {
            g.drawString(wholeNumberString, x, y);
            
            wholeStringWidth = fontMetrics.stringWidth(wholeNumberString);
        }

        if (fractionString.length() > 0)
        {
            // The 32nd-quarter style takes precedence when both fraction flags are set.
            if (is32QRTRFraction)
            {
                draw32QRTRFraction(g, fractionString, wholeStringWidth + x, y);
            }
            else if (isFraction)
            {
                drawFraction(g, fractionString, wholeStringWidth + x, y);
            }
            else
            {
                g.drawString(fractionString, wholeStringWidth + x, y);
            }
        }
    }

    /**
     * Gets the location of the decimal separator character to be used to parse the display string
     */
    private int getDecimalIndex(
            String inString,
            String decimalSeparator,
            int displayPriceBase,
            boolean isFraction)
    {
        // Stays -1 only for an empty string.
        int index = -1;

        if (inString.length() > 0)
        {
            // Separators are tried in order (locale decimal separator, quote, dash, space), and
            // the first match wins.
            index = inString.indexOf(decimalSeparator);

            if (index < 0)
            {
                // Quote and dash are searched from index 1, so a leading minus sign as in "-5" is
                // never taken as the split point.
                index = inString.indexOf("\'", 1);
            }

            if (index < 0)
            {
                index = inString.indexOf("-", 1);
            }

            if (index < 0)
            {
                index = inString.indexOf(" ");
            }                        
            
            // exchange format has no separator, so split by the number of fraction digits
            if (index < 0 && isFraction &&
                 NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange)
            {
                // Exchange format keeps the fraction digits at the end of the string. With base
                // 32, "10116" splits at 5-2 = 3 into "101" and "16"; with base 8, "1003" splits at
                // 3 into "100" and "3". Bases 33 to 35 and 65 to 71 keep three trailing digits.
                switch (displayPriceBase)
                {                               
                    case 16: // fall through
                    case 32: // fall through
                    case 64:
                    {
                        index = inString.length() - 2;
                        break;
                    }

                    case 2: // fall through
                    case 4: // fall through
                    case 8:
                    {
                        index = inString.length() - 1;
                        break;
                    }

                    case 33: // fall through
                    case 34: // fall through
                    case 35: // fall through
                    case 65: // fall through
                    case 66: // fall through
                    case 67: // fall through
                    case 68: // fall through
                    case 69: // fall through
                    case 70: // fall through
                    case 71: 
                    {
                        index = inString.length() - 3;
                        break;
                    }

                    default:
                        break;
                }
            }

            if (index < 0)
            {
                // When no split point is found, including for unlisted exchange bases, the result
                // is 0 rather than -1; drawString then treats the text as either all fraction or
                // all whole.
                index = 0;
            }
        }

        return index;
    }

    /**
     * Draws the first three characters as they are and the rest, after the one-character separator, as a fraction.
     * Strings of up to four characters are drawn unchanged.
     */
    private void draw32QRTRFraction(
            Graphics g,
            String inFraction,
            int startX,
            int startY)
    {
        Rectangle2D wholeStringMessageBounds = null;

        if (inFraction.length() > 4)
        {
            // The fourth character is skipped as a separator: for "'16 1/2", "'16" is drawn
            // plainly and "1/2" goes to drawFraction.
            String whole = inFraction.substring(0, 3);
            String fraction = inFraction.substring(4);

            g.drawString(whole, startX, startY);

            wholeStringMessageBounds = fontMetrics.getStringBounds(whole, g);

            int wholeStringWidth = (int)wholeStringMessageBounds.getWidth();

            drawFraction(g, fraction, startX + wholeStringWidth, startY);
        }
        else
        {
            g.drawString(inFraction, startX, startY);
        }
    }

    /**
     * Draws a fraction such as " 3/8" or "6/8" with a smaller numerator and denominator and a fraction slash
     * between them. Strings without a slash are drawn unchanged.
     * 
     * The small font is set up in initPaintVariables; its point size is 62.5% of the table font, but at least 6.
     */
    private void drawFraction(
            Graphics g,
            String inFraction,
            int startX,
            int startY)
    {
        String numeratorString = EMPTY_STRING;
        int spaceWidth = 0;

        // The last space separates leading text from the numerator, so " 3/8" draws " " normally,
        // then numerator "3" and denominator "8".
        int lastSpaceIndex = inFraction.lastIndexOf(SPACE_STRING);

        int slashIndex = inFraction.indexOf(SLASH_STRING);

        if (slashIndex > -1)
        {
            if (lastSpaceIndex > -1)
            {
                String leadingString = inFraction.substring(0, lastSpaceIndex + 1);
                g.drawString(leadingString, startX, startY);
                spaceWidth = fontMetrics.stringWidth(leadingString);

                numeratorString = inFraction.substring(lastSpaceIndex + 1, slashIndex);
            }
            else
            // a fraction that does not start with whole digits i.e. 5/8
            {
                numeratorString = inFraction.substring(0, slashIndex);
            }

            String denominatorString = inFraction.substring(slashIndex + 1);

            // The numerator's top sits at the top of the cell, at the small font's ascent, while
            // the denominator and slash sit on the normal baseline startY.
            int numeratorY = smallFontMetrics.getAscent();

            int numeratorWidth = smallFontMetrics.stringWidth(numeratorString) + 1;
            int numeratorWidth3 = numeratorWidth / 3;

            int slashWidth = fontMetrics.stringWidth(SLASH_STRING);
            int slashWidth3 = slashWidth / 3;

            // With a numerator width of 7 (6 + 1) and a slash width of 5, slashOffset is (2 - 5) /
            // 2 = -1. The slash therefore starts one pixel left of the numerator's end, and the
            // denominator starts at 7 + 1 + 1 = 9.
            int slashOffset = (numeratorWidth3 - slashWidth) / 2;

            // smallTableFont and smallFontMetrics are set only in initPaintVariables when a table
            // is present, so fractions can be drawn only after painting has prepared them.
            g.setFont(smallTableFont);
            g.drawString(numeratorString, startX + spaceWidth, numeratorY);
            g.drawString(denominatorString, startX + spaceWidth + numeratorWidth + slashWidth3 + slashWidth3, startY);

            // The table font is restored before the slash is drawn, which leaves g at full size
            // for whatever the caller draws next.
            g.setFont(tableFont);
            g.drawString(SLASH_STRING_DIS, startX + spaceWidth + numeratorWidth + slashOffset, startY);
        }
        else
        {
            g.drawString(inFraction, startX, startY);
        }
    }

    /**
     * Derives the small font used for fractions from the table font.
     */
    protected void initPaintVariables(Graphics g)
    {
        super.initPaintVariables(g);        

        if (theTable != null)
        {
            // For example, a 12 point table font gives 7.5 points, and an 8 point font gives 5,
            // which is raised to 6.
            float smallFontSize = (FRACTION_SIZE * tableFont.getSize2D());
            smallFontSize = Math.max(smallFontSize, FRACTION_MIN_SIZE);
            smallTableFont = tableFont.deriveFont(smallFontSize);

            smallFontMetrics = getFontMetrics(smallTableFont);
        }
    }    

    public String toString()
    {
        // String.valueOf turns a null cell value into "null" instead of throwing.
        return String.valueOf(value);
    }

}
