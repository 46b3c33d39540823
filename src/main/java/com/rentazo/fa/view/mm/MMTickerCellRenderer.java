package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Renders one cell at a time. getTableCellRendererComponent stores the cell's state in fields, and
 * paintComponent reads it back. Because of this, each instance holds only the last cell it was
 * given.
 */
public class MMTickerCellRenderer extends DefaultTableCellRenderer {
    public JTable table;
    protected String value;
    protected boolean isSelected;
    protected boolean hasFocus;
    protected int row;
    protected int column;
    protected int fontHeight;
    public Font tableFont;
    public FontMetrics fontMetrics;
    protected ColorScheme colorScheme;
    protected static final String EMPTY_STRING = "";
    protected static final String SPACE_STRING = " ";
    protected static final String DASH_STRING = "-";
    protected static final String SLASH_STRING = "/";
    /**
     * This is the Unicode fraction slash. It is the glyph drawn between numerator and denominator,
     * while SLASH_STRING is used to find the split and measure it.
     */
    protected static final String SLASH_STRING_DIS = "\u2044"; //not '/'
    protected FontMetrics smallFontMetrics;
    private Object cellValue = null;
    protected Font smallFont;
    protected float smallFontSize;
    /**
     * The numerator and denominator font is 72.5% of the table font. A 12pt table font gives
     * 8.7pt.
     */
    protected static final float FRACTION_SIZE = 0.725f;
    /**
     * This is the floor for the small font. A 9pt table font would give 6.525pt, so 7pt is used
     * instead.
     */
    protected static final float FRACTION_MIN_SIZE = 7.0f;

    final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    final DecimalFormatSymbols symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
    /**
     * The separator follows the default locale, so in a comma locale "1,5" splits at the comma
     * rather than the dot.
     */
    final char decimal_char = symbols.getDecimalSeparator();
    final String decimalSeparator = String.valueOf(decimal_char);
    /**
     * Desktop text rendering hints, applied when drawing with larger fonts.
     */
    protected Map<?, ?> desktopFontHints;

    public MMTickerCellRenderer() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The toolkit may supply no hints, leaving this null. paintComponent checks for null
        // before applying them.
        desktopFontHints = (Map) (tk.getDesktopProperty("awt.font.desktophints"));
    }

    /**
     * Primary method, called each time a cell is printed.
     * Stores the cell state used later for painting.
     *
     * @param table        table that holds the information
     * @param value        value to set (will be a string)
     * @param isSelected   true if cell selected
     * @param hasFocus     unused (should we show focus as well as selection?)
     * @param row          which row the cell is in
     * @param column       which column the cell is in
     * @return the renderer component
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        this.table = table;
        // The value must be a String or null. Null becomes "" so the later drawString never
        // receives null.
        this.value = (String) value;
        if (this.value == null) this.value = EMPTY_STRING;
        this.isSelected = isSelected;
        this.hasFocus = hasFocus;
        this.row = row;
        this.column = column;

        // This keeps the raw object, null included, for getCellValue.
        cellValue = value;

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * updates all the font variables if changed.
     */
    public void setTableFont(JTable table) {
        if (table != null) {
            Font newTableFont = table.getFont();
            // This is a reference comparison, so the metrics are rebuilt only when the table hands
            // back a different Font object.
            if (tableFont != newTableFont && newTableFont != null) {
                //Settings information, which is used for drawing.
                //Font size, font metrics, etc.
                tableFont = newTableFont;
                fontMetrics = getFontMetrics(tableFont);
                // The ascent, not the full height, is what getDrawStringYPos centres vertically.
                fontHeight = fontMetrics.getAscent();
                initSmallFontMetrics();
            }
        }
    }

    private void initSmallFontMetrics() {
        smallFontSize = Math.max(tableFont.getSize2D() * FRACTION_SIZE, FRACTION_MIN_SIZE);
        smallFont = tableFont.deriveFont(smallFontSize);
        smallFontMetrics = getFontMetrics(smallFont);
    }

    protected void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Initialization method for the component
     */
    protected void initPaintVariables() {
        //Make sure the color scheme and font are set only if necessary.
        if (colorScheme == null) {
            View rootView = ViewUtil.getRootView(table);
            ColorScheme currentScheme = rootView.getCurrentColorScheme();
            setColorScheme(currentScheme);
        }

        if (table != null) {
            Font newTableFont = table.getFont();
            // setTableFont has already run in paintComponent. This branch is reached only when it
            // skipped the update, for example when the table font is null.
            if (tableFont != newTableFont) {
                setFont(newTableFont);
            }
        }
    }

    /**
     * The main method for drawing a cell.
     *
     * @param g Graphics object that holds information needed for drawing
     */
    @Override
    public void paintComponent(Graphics g) {
        // The order matters. The fonts and metrics must exist before any drawing, and
        // initPaintVariables must set colorScheme before the getColor calls below.
        setTableFont(table);  //sets the fonts here.
        initPaintVariables(); //sets the initial color scheme variables
        Color fgColor = colorScheme.getColor("FG");
        Color bgColor = colorScheme.getColor("BG");
        MMTickerModel model = (MMTickerModel) table.getModel();
        TableColumnModel columnModel = table.getColumnModel();
        // The view column is mapped to a model index and then to a column ID, so colouring follows
        // the column itself even after the user reorders columns.
        TableColumn tableColumn = columnModel.getColumn(column);
        int modelColumn = tableColumn.getModelIndex();
        int columnID = model.getColumnID(modelColumn);
        //Paint based on which column it is.
        //Sometimes we calculate the colors, based on price movement.
        //Directly after this will be the background color,
        //which has to be calculated as well.
        double tradePrice;
        double previousPrice;
        switch (columnID) {
            // These are PRICE_ID and SIZE_ID. Rows run newest first, so a row is compared with the
            // next older row that has a real price. A row with no price, such as a time separator,
            // keeps the plain FG colour.
            case 0:             
            case 1:
                //Set the foreground color based on the difference in price.
                tradePrice = model.getTradePrice(row);
                if (tradePrice != Double.MAX_VALUE) {
                    fgColor = colorScheme.getColor("SAME");
                    previousPrice = model.getPreviousTradePrice(row);
                    if (previousPrice != Double.MAX_VALUE) {
                        if (tradePrice > previousPrice) {
                            fgColor = colorScheme.getColor("UP");
                        } else if (tradePrice < previousPrice) {
                            fgColor = colorScheme.getColor("DOWN");
                        }
                    }
                }
                break;
            default:
                break;
        }
        //Set the background color.
        if ((row % 2) != 0) {
            bgColor = colorScheme.getColor("BG1");
        }

        //Set the font, and draw the string.
        g.setFont(tableFont);
        int cellRectWidth = getWidth();
        int cellRectHeight = getHeight();
        g.setColor(bgColor); //paint the background color
        g.fillRect(0, 0, cellRectWidth, cellRectHeight);
        g.setColor(fgColor);  
        String cellString = getText();
        boolean isFraction = valueIsFraction(cellString);
        int decimalPoint = getDecimalIndex(cellString, decimalSeparator);
        String leftString = EMPTY_STRING;
        String rightString = EMPTY_STRING;
        // An index of 0 means "no split point", so a separator in the first position does not
        // split. For example, "12 3/8" splits at the space into "12" and " 3/8".
        if (decimalPoint > 0) {
            leftString = cellString.substring(0, decimalPoint);
            rightString = cellString.substring(decimalPoint);
        } else if (isFraction) {
            // When a fraction has no split point, it is drawn entirely as a fraction if a slash
            // follows the first character. Otherwise it is drawn entirely as the whole part.
            if (cellString.indexOf(SLASH_STRING) > 0) {
                leftString = EMPTY_STRING;
                rightString = cellString;
            } else {
                leftString = cellString;
                rightString = EMPTY_STRING;
            }
        }
        g.setColor(fgColor);
        // Desktop hints are applied only to fonts larger than 10 points.
        if (desktopFontHints != null &&
            tableFont.getSize() > 10) {
            ((Graphics2D) g).addRenderingHints(desktopFontHints);
        }
        if (isFraction) {
            drawLeftAlignedDecimalBasedString(g, leftString, rightString, isFraction);
        } else {
            // Non-fraction values are drawn from the stored value at x=2. The split strings are
            // used only on the fraction path.
            g.drawString(value, 2, getDrawStringYPos());
        }

        //If the Cell is Selected, draw the top and bottom, in the highlighted color.
        if (isSelected) {
            Color highlightColor = colorScheme.getColor("HILITE");
            g.setColor(highlightColor);
            g.drawLine(0, 0, cellRectWidth - 1, 0);
            g.drawLine(0, cellRectHeight - 1, cellRectWidth - 1, cellRectHeight - 1);
        }


    }

    /**
     * WARNING: only works with left-draw!
     *
     * @param g                     Graphics object use for drawing
     * @param wholeNumberString     left half of string (split at decimal point)
     * @param fractionString        right half of string (split at decimal point)
     * @param isFraction            true if the fraction string is a fraction and not a decimal number
     */
    protected void drawLeftAlignedDecimalBasedString(Graphics g,
                                                     String wholeNumberString,
                                                     String fractionString,
                                                     boolean isFraction) {
        // The whole part starts at x=0. The fraction part begins right after it, using the whole
        // part's width in the table font.
        int yPos = getDrawStringYPos();
        int wholeNumberStringWidth = 0;
        if (wholeNumberString.length() > 0) {
            g.drawString(wholeNumberString, 0, yPos);
            wholeNumberStringWidth = fontMetrics.stringWidth(wholeNumberString);
        }
        if (fractionString.length() > 0) {
            if (isFraction) {
                drawFraction(g, fractionString, wholeNumberStringWidth, yPos);
            } else {
                g.drawString(fractionString, wholeNumberStringWidth, yPos);
            }
        }
    }

    /**
     * @param g             Graphics object use for drawing
     * @param inFraction    String to display
     * @param startX        first reference position
     * @param startY        second reference position
     */
    protected void drawFraction(Graphics g, String inFraction, int startX, int startY) {
        // The fraction part may itself contain a separator, as in " 3/8" after "12". Only a split
        // past index 0 draws a leading whole piece in the large font.
        int decimalPoint = getDecimalIndex(inFraction, decimalSeparator);
        String leftString = EMPTY_STRING;
        String rightString = EMPTY_STRING;

        if (decimalPoint > 0) {
            leftString = inFraction.substring(0, decimalPoint);
            g.setFont(tableFont);   //make sure we are drawing in large letters
            g.drawString(leftString, startX, startY);
            rightString = inFraction.substring(decimalPoint);
            int leftStringWidth = fontMetrics.stringWidth(leftString);
            displayFraction(g, rightString, startX + leftStringWidth, startY);
        } else {
            displayFraction(g, inFraction, startX, startY);            
        }
    }

    /**
     * @param g             Graphics object use for drawing
     * @param inFraction    String to display
     * @param startX        first reference position
     * @param startY        second reference position
     */
    protected void displayFraction(Graphics g, String inFraction, int startX, int startY) {
        // A slash at index 0, or no slash at all, draws the text unchanged in the table font.
        int slashIndex = inFraction.indexOf(SLASH_STRING);
        if (slashIndex > 0) {
            String numeratorString = inFraction.substring(0, slashIndex);
            String denominatorString = inFraction.substring(slashIndex + 1);
            // The numerator's baseline is the small font's ascent, which puts it at the top of the
            // cell. The denominator sits on the normal baseline.
            int numeratorY = smallFontMetrics.getAscent();
            int numeratorWidth = smallFontMetrics.stringWidth(numeratorString) + 1;
            int numeratorWidth3 = numeratorWidth / 3;
            int slashWidth = fontMetrics.stringWidth(SLASH_STRING);
            int slashWidth3 = slashWidth / 3;
            // Here is a worked example. A numerator 9px wide gives numeratorWidth 10, so a third
            // is 3. With slashWidth 4, slashOffset is -1, so the slash starts at startX+9 and the
            // denominator at startX+10+1+1=startX+12.
            int slashOffset = numeratorWidth3 - slashWidth;
            g.setFont(smallFont);
            g.drawString(numeratorString, startX, numeratorY);
            g.drawString(denominatorString,
                         startX + numeratorWidth + slashWidth3 + slashWidth3,
                         startY);
            g.setFont(tableFont);
            // The slash is drawn last, in the large font, so it overlaps the numerator's edge. Its
            // position comes from the width of '/', not of this glyph.
            g.drawString(SLASH_STRING_DIS, startX + numeratorWidth + slashOffset, startY);  //not '/'
        } else {
            g.setFont(tableFont);
            g.drawString(inFraction, startX, startY);
        }
    }


    /**
     *  Helper method to find location of decimal seperator
     *  Returns zero if the string has no decimal seperator
     *
     */
    protected int getDecimalIndex(String inString, String decimalSeparator) {
        // This returns 0 for an empty string and for "not found". The candidates are tried in
        // order: the locale separator, then an apostrophe, then a dash, then a space. The
        // apostrophe and dash searches start at index 1, so a leading dash is not taken as the
        // split.
        int index = 0;
        if (inString.length() > 0) {
            index = inString.indexOf(decimalSeparator);
            if (index < 0) {
                index = inString.indexOf("'", 1); //32nd's
            }
            if (index < 0) {
                index = inString.indexOf("-", 1);
            }
            if (index < 0) {
                index = inString.indexOf(SPACE_STRING); //one blank
            }
            if (index < 0) {
                index = 0;
            }
        }
        return index;
    }

    /**
     * Returns whether or not the cell should display a fraction instead of a decimal number.
     */
    public boolean valueIsFraction(String value) {
        boolean isFraction = false;

        isFraction = NumberFormatUtil.isFractionString(value);

        return isFraction;
    }

    /**
     * Get the object value of the cell.
     */
    public Object getCellValue() {
        return cellValue;
    }

    /**
     *    This creates a single instance to be reused.
    *     It speeds things up a bit avoiding creating new objects every time the table is drawn.
    */
    private Insets performanceInsets = new java.awt.Insets(0, 0, 0, 0);

    private int getDrawStringYPos() {
        // The baseline centres the ascent within the height above the bottom inset. For a height
        // of 18, no inset and an ascent of 12: (18+12+1)/2=15, minus 1 gives 14. The top inset is
        // ignored.
        int cellRectHeight = getHeight() - getInsets(performanceInsets).bottom;
        int yPos = (cellRectHeight + fontHeight + 1) / 2;
        yPos--; //adjust up by a single pixel
        return yPos;
    }
}
