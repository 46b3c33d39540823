package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.data.NumberFormatUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.JLabel;

/**
 * Draws and measures price strings whose fractional part is shown as a smaller numerator before a
 * slash.
 */
public class PriceCell
{
    /**
     * A 12pt base gives an 8.7pt small font; below about 9.66pt the 7pt floor applies.
     */
    private final static float FRACTION_SIZE = (float) 0.725;

    private final static float FRACTION_MIN_SIZE = (float) 7.0;

    private final static String SPACE_STRING = " ";

    private final static String DASH_STRING = "-";

    private final static String SLASH_STRING = "/";

    private Font baseFont = null;

    private FontMetrics baseFontMetrics = null;

    private FontMetrics smallFontMetrics = null;

    private Font smallFont = null;

    private String decimalSeparator;

    public PriceCell()
    {
        // Separator is read once from the default locale's currency format; later locale changes
        // are not picked up.
        initCurrency();
        JLabel label = new JLabel();
        setBaseFont(label.getFont(), label);
    }

    private void initCurrency()
    {
        NumberFormat currency_format = NumberFormat.getCurrencyInstance();
        DecimalFormat decimal_format = (DecimalFormat) currency_format;
        DecimalFormatSymbols decimalFormatSymbols = decimal_format.getDecimalFormatSymbols();
        char decimal_char = decimalFormatSymbols.getDecimalSeparator();
        decimalSeparator = Character.toString(decimal_char);
    }

    public void setBaseFont(Font font, Component comp)
    {
        baseFont = font;
        baseFontMetrics = comp.getFontMetrics(font);

        float smallFontSize = Math.max((font.getSize2D() * FRACTION_SIZE), FRACTION_MIN_SIZE);
        smallFont = font.deriveFont(smallFontSize);
        smallFontMetrics = comp.getFontMetrics(smallFont);
    }

    public void drawAlignedFractionString(Graphics2D g2d, int xPos, int yPos, String wholeNumberString,
            String fractionString, boolean is32QRTRFraction, boolean isFraction)
    {
        // determine width wholeNumberString
        int wholeNumberStringWidth = (wholeNumberString != null) ? baseFontMetrics.stringWidth(wholeNumberString) : 0;

        // draw wholeNumberString
        g2d.setFont(baseFont);
        if (wholeNumberString != null)
        {
            if (wholeNumberString.length() > 0)
            {
                g2d.drawString(wholeNumberString, xPos, yPos);
            }
        }

        // draw fraction string
        if (fractionString != null)
        {
            if (fractionString.length() > 0)
            {
                if (is32QRTRFraction)
                {
                    draw32QRTRFraction(g2d, fractionString, xPos + wholeNumberStringWidth, yPos, decimalSeparator);
                }
                else if (isFraction)
                {
                    drawFraction(g2d, fractionString, xPos + wholeNumberStringWidth, yPos);
                }
                else
                {
                    g2d.drawString(fractionString, xPos + wholeNumberStringWidth, yPos);
                }
            }
        }

    }

    public void draw32QRTRFraction(Graphics g, String fractionString, int x, int y, String decimalSeparator)
    {
        String whole = "";
        String fraction = "";

        g.setFont(baseFont);
        // With isFraction false the price-base branch of getDecimalIndex never runs, so 22 has no
        // effect; only the separator search applies.
        int nextPoint = getDecimalIndex(fractionString, decimalSeparator, 22, false);
        // 0 means no separator or one at the very start; either way the string is drawn plain. The
        // fraction part keeps its separator, e.g. "101'16" splits into "101" and "'16".
        if (nextPoint > 0)
        {
            whole = fractionString.substring(0, nextPoint);
            fraction = fractionString.substring(nextPoint);
            g.drawString(whole, x, y);
            drawFraction(g, fraction, x + baseFontMetrics.stringWidth(whole), y);
        }
        else
        {
            g.drawString(fractionString, x, y);
        }
    }

    public void drawFraction(Graphics g, String inFraction, int x, int y)
    {
        String numeratorString;
        String denominatorString;
        int slashIndex = inFraction.indexOf(SLASH_STRING);
        // Needs a non-empty numerator; a missing or leading slash draws the string unchanged in
        // the current font.
        if (slashIndex > 0)
        {

            numeratorString = inFraction.substring(0, slashIndex);
            denominatorString = inFraction.substring(slashIndex + 1);

            // Numerator baseline is the small font's ascent, independent of y, so it sits at the
            // top of the Graphics coordinate space while the denominator stays on y.
            int numeratorY = smallFontMetrics.getAscent();
            int numeratorWidth = smallFontMetrics.stringWidth(numeratorString);
            int slashWidth = baseFontMetrics.stringWidth(SLASH_STRING);
            int slashWidthQuarter = slashWidth / 4;
            // The slash is pulled left a quarter of its width to overlap the numerator: numerator
            // 10px and slash 8px put the slash at x+8 and the denominator at x+16.
            int slashOffset = numeratorWidth - slashWidthQuarter;

            g.setFont(smallFont);
            g.drawString(numeratorString, x, numeratorY);
            g.drawString(denominatorString, x + slashOffset + slashWidth, y);
            g.setFont(baseFont);
            g.drawString(SLASH_STRING, x + slashOffset, y);
        }
        else
        {
            g.drawString(inFraction, x, y);
        }
    }

    public int getFractionStringWidth(String fractionString, boolean is32QRTRFraction, boolean isFraction,
            String decimalSeparator)
    {
        String whole = "";
        String fraction = "";

        int width = 0;
        int nextPoint = 0;
        boolean doFraction = isFraction;

        if (fractionString.length() > 0)
        {
            if (is32QRTRFraction)
            {
                nextPoint = getDecimalIndex(fractionString, decimalSeparator, 22, false);
                if (nextPoint > 0)
                {
                    whole = fractionString.substring(0, nextPoint);
                    fraction = fractionString.substring(nextPoint);
                    width += baseFontMetrics.stringWidth(whole);
                    doFraction = true;
                    fractionString = fraction;
                }
                else
                {
                    width += baseFontMetrics.stringWidth(whole);
                }
            }
            if (doFraction)
            {
                int slashIndex = fractionString.indexOf(SLASH_STRING);
                if (slashIndex > 0)
                {
                    String numeratorString = fractionString.substring(0, slashIndex);
                    String denominatorString = fractionString.substring(slashIndex + 1);
                    int numeratorWidth = smallFontMetrics.stringWidth(numeratorString) + 1;
                    int denominatorWidth = smallFontMetrics.stringWidth(denominatorString) + 1;
                    int slashWidth = baseFontMetrics.stringWidth(SLASH_STRING);
                    // Each small part gets 1px padding and the slash counts at three quarters:
                    // parts of 10px and an 8px slash give 11 + 6 + 11 = 28.
                    int slashWidthMinusOverlap = (3 * slashWidth) / 4;
                    width += (numeratorWidth + slashWidthMinusOverlap + denominatorWidth);
                }
                else
                {
                    width += baseFontMetrics.stringWidth(fractionString);
                }
            }
            else
            {
                width += baseFontMetrics.stringWidth(fractionString);
            }
        }
        return width;
    }

    /**
     * Parses and identifies the index of the first occurrence of the decimal separator character string in 'inString'. If
     * a decimal separator string is not found then determine the index of a fractional separator in 'inString', then
     * specific ExchangePriceType index. If the appropriate index is not found then the default return will be '0'.
     * 
     * @param inString the in string being parsed
     * @param decimalSeparator the decimal separator string that will be used as input to the index call
     * @param displayPriceBase the price base as established by the ExchangePriceType this is used to determine index for
     *            fractional price bases 2,4,8,16,32,64 or 33-71
     * @param isFraction - if true, then identify the index of the fractional separator
     * @return index of the separator in 'inString', or 0 if none is found
     */
    public int getDecimalIndex(String inString, String decimalSeparator, int displayPriceBase, boolean isFraction)
    {
        // Returns 0 both when nothing is found and when the separator is the first character;
        // callers treat 0 as no split.
        int index = 0;
        if (inString != null && inString.length() > 0)
        {
            // if configured decimal separator string or fractional separator string can't be found, replace with alternate
            // fractional separator string
            index = inString.indexOf(decimalSeparator);
            if (index < 0)
            {
                // Searching from index 1 keeps a leading quote or dash, such as a minus sign, from
                // counting as the separator.
                index = inString.indexOf("'", 1);
            }
            if (index < 0)
            {
                index = inString.indexOf(DASH_STRING, 1);
            }
            if (index < 0)
            {
                index = inString.indexOf(SPACE_STRING);
            }

            // if separator character still not found and we are looking for fractional separator index (i.e. isFraction).
            // Then calculate index boundary (right justify) for fractional separator string based on configured ExchangePriceType
            // price base
            if ((index < 0)
                    && isFraction
                    && (NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange))
            {
                // Right-justified split when no separator exists: base 32 and "10116" give index
                // 3, splitting "101" and "16". Unlisted bases stay at -1.
                switch (displayPriceBase)
                {
                case 33:
                case 65:
                case 34:
                case 66:
                case 67:
                case 35:
                case 68:
                case 69:
                case 70:
                case 71:
                    index = inString.length() - 3;
                    break;
                case 16:
                case 32:
                case 64:
                    index = inString.length() - 2;
                    break;
                case 2:
                case 4:
                case 8:
                    index = inString.length() - 1;
                    break;
                }
            }
            // Also catches strings shorter than the digit count, where the subtraction goes
            // negative.
            if (index < 0)
            {
                index = 0;
            }
        }
        return index;
    }

}
